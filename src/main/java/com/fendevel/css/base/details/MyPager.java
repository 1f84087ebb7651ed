/*
 * Shows the signed-in user's profile page and routes taps on its rows to other screens. initView
 * inflates the layout, binds the views and sends an authorised GET for the current user. Only a
 * response whose errcode is 200 fills getMeInfo, unit_id and userid and shows the name, title and
 * avatar. The click handlers read that shared state, so the QR code and person-info taps do
 * nothing until the response has arrived. The QR popup encodes a link built from the encrypted
 * user id and draws the app icon over the code's centre.
 */
package com.fendevel.css.base.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.base.details.mypager.PersonInfoActivity;
import com.fendevel.css.base.details.mypager.SettingActivity;
import com.fendevel.css.bean.GetMeInfo;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.AutographNetActivity;
import com.fendevel.css.ui.LookAutographNetActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.CircleImageView;
import com.fendevel.util.DesUtils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPager extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes for the gallery and camera intents; because they go through
     * getActivity().startActivityForResult, the results reach the host activity's
     * onActivityResult, not this fragment's.
     */
    private static final int TO_XIANGCE = 1;
    private static final int TO_ZHAOXIANGJI = 2;

    private CircleImageView person_icon;
    private RelativeLayout rl_autograph_mypager;

    /**
     * The QR popup; it is kept so that a tap while it is already showing does not open a second
     * one.
     */
    private PopupWindow pw;

    private TextView tv_person_info;
    private TextView person_name;
    private TextView tv_person_job;
    @ViewInject(R.id.rl_person_info_my)
    private RelativeLayout rl_person_info_my;

    @ViewInject(R.id.rl_setting)
    private RelativeLayout rl_setting;
    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;

    private View llyPopView;

    private BitmapUtils bitmapUtils;
    private GetMeInfo getMeInfo;
    private String unit_id;

    private String userid;

    /**
     * Half the side of the square logo area: the logo is scaled to 60 by 60 pixels and pasted over
     * the middle of the code.
     */
    private final static int IMAGE_HALFWIDTH = 30;

    private PopupWindow mPopupwinow = null;

    private GetMeInfo.GetMeInfoMsg.GetMeInfoUser Data;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView() {
        View myPager = View.inflate(activity, R.layout.my_pager, null);
        // Fills the @ViewInject fields from this layout; it must run before initClick, which sets
        // listeners on those fields.
        ViewUtils.inject(this, myPager);
        bitmapUtils = new BitmapUtils(getActivity());
        initUI();
        tv_person_info = (TextView) myPager.findViewById(R.id.tv_person_info);
        person_name = (TextView) myPager.findViewById(R.id.person_name);
        tv_person_job = (TextView) myPager.findViewById(R.id.tv_person_job);
        person_icon = (CircleImageView) myPager.findViewById(R.id.person_icon);
        person_icon.setBorderWidth(0);
        rl_autograph_mypager = (RelativeLayout) myPager.findViewById(R.id.rl_autograph_mypager);
        bitmapUtils = new BitmapUtils(getActivity());
        // Token and level come from stored preferences and are null if nothing was saved; the
        // token is sent as-is in the Authorization header.
        String token = SpUtils.getInstance(context).getString("token", null);
        String userlevel = SpUtils.getInstance(context).getString("userlevel", null);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(5 * 1);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        // The request is asynchronous, so initView returns before getMeInfo and userid are set;
        // onFailure is empty, which leaves them null and keeps the dependent taps inert.
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMe, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("MyPager_succ", "连接成功" + responseInfo.result.toString());
                try {
                    JSONObject jsonObjectinfo = new JSONObject(responseInfo.result);
                    // getString throws JSONException when errcode is missing, which the catch
                    // below absorbs; the value is then parsed as an int and compared with 200.
                    String error = jsonObjectinfo.getString("errcode");

                    String result = responseInfo.result;
                    int parseInt = Integer.parseInt(error);
                    if (parseInt == 200) {
                        Gson gson = new Gson();
                        getMeInfo = gson.fromJson(result, GetMeInfo.class);
                        unit_id = Integer.toString(getMeInfo.getMsg().getUser().getUnit_id());
                        // userid becomes non-null only here, and onClick uses that as the sign
                        // that the QR code can be built.
                        userid = "" + getMeInfo.getMsg().getUser().getUser_id();
                        person_name.setText(getMeInfo.getMsg().getUser().getName());
                        tv_person_job.setText(getMeInfo.getMsg().getUser().getTitle());
                        getMeInfo.getMsg().getUser().getAppraise_score();
                        getMeInfo.getMsg().getUser().getUser_pic();
                        String imageUrl = getMeInfo.getMsg().getUser().getUser_pic();

                        // The fallback and loading images are set before display so the default
                        // person icon shows while the avatar loads or if it fails.
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_person_icon);
                        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_person_icon);
                        // With a null or empty URL no load is started and the avatar keeps the
                        // image from the layout.
                        if (!StringUtil.isNullOrEmpty(imageUrl)) {
                            bitmapUtils.display(person_icon, imageUrl);
                        }
                    } else {
                        UtilLog.e("tag", "-----myPage");
                        Toast.makeText(context, "数据请求不成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        initClick();
        return myPager;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
    }

    /**
     * Every clickable view on the page goes to this fragment's onClick, which tells them apart by
     * view id.
     */
    private void initClick() {
        rl_person_info_my.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        iv_qrcode.setOnClickListener(this);
        rl_autograph_mypager.setOnClickListener(this);
        person_icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qrcode:
                // user info has not been loaded yet
                if (userid == null) {
                    break;
                }
                showPopupWindow();
                break;
            case R.id.person_icon:
                // Two-button dialog: the first button picks an existing image from the gallery,
                // the second opens the camera.
                Util.showDialog(context, "选择图片方式？", "相册", "拍照", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        getActivity().startActivityForResult(intent, TO_XIANGCE);
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The camera is started only when external storage is mounted; otherwise a
                        // long toast is shown and nothing is launched.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                            getActivity().startActivityForResult(getImageByCamera, TO_ZHAOXIANGJI);

                        } else {
                            Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.rl_person_info_my:
                // user info has not been loaded yet
                if (getMeInfo == null || getMeInfo.getMsg() == null) {
                    break;
                }
                // Resets the row's background to white before leaving the page.
                clearRLBG();
                Intent intent = new Intent(activity, PersonInfoActivity.class);
                // The extras are read from the loaded profile, which the check above guarantees is
                // present.
                intent.putExtra("name", getMeInfo.getMsg().getUser().getName());
                intent.putExtra("unit_name", getMeInfo.getMsg().getUser().getUnit_name());
                intent.putExtra("title", getMeInfo.getMsg().getUser().getTitle());
                intent.putExtra("identity_code", getMeInfo.getMsg().getUser().getIdentity_code());
                Log.e("TAG",getMeInfo.getMsg().getUser().getIdentity_code()+"");

                startActivity(intent);
                break;
            case R.id.rl_autograph_mypager:
                // A stored signature decides the screen: if one exists it opens the viewer, if not
                // it opens the screen for drawing one.
                String signature = SpUtils.getInstance(getActivity()).get(SpUtils.SIGNATURE, null);
                if (signature != null) {
                    Intent autographIntent = new Intent(getActivity(), LookAutographNetActivity.class);
                    startActivity(autographIntent);
                } else {
                    Intent autographIntent = new Intent(getActivity(), AutographNetActivity.class);
                    startActivity(autographIntent);
                }
                break;
            case R.id.rl_setting:
                Intent intent1 = new Intent(activity, SettingActivity.class);
                // login_id is attached only after the profile has loaded; before that, settings
                // opens without it.
                if (getMeInfo != null && getMeInfo.getMsg() != null) {
                    intent1.putExtra("login_id", getMeInfo.getMsg().getUser().getLoginid());
                }
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void initUI() {
        llyPopView = LayoutInflater.from(activity).inflate(R.layout.sign_out_dialog, null);
    }

    private void showPopupWindow() {

        // A new popup is built only when none exists or the old one is closed, so each reopening
        // regenerates the code bitmap.
        if (pw == null || !pw.isShowing()) {

            View contentView = LayoutInflater.from(activity).inflate(R.layout.qr_popupwindow, null);
            String link = createUserQRLink(userid);
            Bitmap bitmap = null;
            try {
                // If encoding fails, bitmap stays null and the image view is left empty instead of
                // the popup being skipped.
                bitmap = createCode(link, R.drawable.ic_launcher, BarcodeFormat.QR_CODE);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            ImageView imageview = (ImageView) contentView.findViewById(R.id.imageview);
            imageview.setImageBitmap(bitmap);

            pw = new PopupWindow(activity);
            pw.setWidth(400);
            pw.setHeight(400);
            pw.setContentView(contentView);
            pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable together with focusable and outside-touchable lets a tap
            // outside the popup or the back key dismiss it.
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setFocusable(true);
            pw.setOutsideTouchable(true);
            pw.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            // Dims the activity window to 0.2 alpha while the popup is open; the dismiss listener
            // below sets it back to 1.
            backgroundAlpha(0.2f);
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    activity.getWindow().setAttributes(lp);
                }

            });
        }
    }

    /**
     * Changes the alpha of the whole activity window: 1 is fully opaque, smaller values let more
     * of what is behind show through.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }


    private void clearRLBG() {
        rl_person_info_my.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The link is a fixed address prefix followed by the DES-encrypted user id.
     */
    private String createUserQRLink(String userid) {
        String QRaddress = "http://www.company.example/show/";
        String cipherID = DesUtils.encryptDES(userid, "CHANGEME");
        return QRaddress + cipherID;
    }


    // Draws the code in black and white with the scaled logo over its centre
    public Bitmap createCode(String str, int IC, BarcodeFormat type) throws WriterException {
        // The matrix scales the logo to exactly twice IMAGE_HALFWIDTH on each side, whatever its
        // original size.
        Matrix m = new Matrix();
        // Falls back to the application context when the fragment's context field is still null.
        if (context==null)
        {context = getActivity().getApplicationContext();
        }
        Drawable drawable = context.getResources().getDrawable(IC);
        // The resource must decode to a BitmapDrawable; any other drawable type makes this cast
        // throw.
        BitmapDrawable b = (BitmapDrawable) drawable;
        Bitmap bitmaplogo = b.getBitmap();
        // For example, a 72 by 72 logo gives sx = sy = 60 / 72 ≈ 0.833, and createBitmap returns a
        // 60 by 60 logo.
        float sx = (float) 2 * IMAGE_HALFWIDTH / bitmaplogo.getWidth();
        float sy = (float) 2 * IMAGE_HALFWIDTH / bitmaplogo.getHeight();
        m.setScale(sx, sy);
        bitmaplogo = Bitmap.createBitmap(bitmaplogo, 0, 0, bitmaplogo.getWidth(), bitmaplogo.getHeight(), m, false);
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Encodes the text at a requested 400 by 400 with a UTF-8 hint; the size is read back from
        // the matrix, not assumed.
        BitMatrix matrix = writer.encode(str, type, 400, 400, hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The bounds are strict: with a width of 400, halfW is 200 and x runs from 171 to
                // 229, which maps to logo columns 1 to 59, so the logo's first row and column are
                // never drawn.
                if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
                    pixels[y * width + x] = bitmaplogo.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {

                    // Outside the logo square, set modules become opaque black and unset ones
                    // opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Copies the pixel array into the bitmap with a row stride equal to the width, one int per
        // pixel.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Loads the image at path into the avatar; bitmapUtils is created in initView, so this must
     * only be called after the view exists.
     */
    public void setIcon(String path) {
        bitmapUtils.display(person_icon, path);
        Log.e("TAG", "aaaaaaaaaaa");

    }
}
