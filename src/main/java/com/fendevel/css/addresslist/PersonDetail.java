/*
 * Shows another user's profile: it fetches the profile for the id passed in the launching intent,
 * then fills in the avatar, name, title, unit, a five-star rating and the score, and shows or
 * hides the friend buttons according to the friendship flag. onCreate calls initView, initData,
 * initClick and getData in that order, because getData needs both the views and otherUserId. The
 * parsed otherUserInfo is the shared state that the click handlers read to open the info, history
 * and chat screens and to add or delete the friend. A popup shows a QR code for a link built from
 * the DES-encrypted id, with the launcher icon drawn in its center.
 */
package com.fendevel.css.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.details.mypager.PersonInfoActivity;
import com.fendevel.css.bean.OtherUserInfo;
import com.fendevel.css.bean.UserInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.HistoricalEvaluation;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.CircleImageView;
import com.fendevel.util.DesUtils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Only obtained after a deletion succeeds, to notify local receivers that the contact list
     * changed.
     */
    private LocalBroadcastManager broadcastManager;
    private RelativeLayout rl_back, rl_personal_msg_evaluate, rl_history_evaluate,
            rl_history_project;
    private CircleImageView cv_head_icon_person_detail;
    private TextView tv_other_username_person_detail,
            tv_other_usertype_person_detail,
            tv_company_name_person_detail,
            tv_appraise_score,
            tv_qrcode,
            other_personnal_details_qrcode;
    private Button btn_sendmessage_person_detail, btn_addfriend_person_detail, btn_deletefriends_person_detail;
    private LinearLayout ll_starts;
    private ImageView other_user_start1, other_user_start2,
            other_user_start3, other_user_start4, other_user_start5, iv_qrcode;
    /**
     * Set only in getData's success path when errcode is "200"; the onClick branches that read it
     * rely on that load having completed.
     */
    private OtherUserInfo otherUserInfo;
    /**
     * The logged-in user's own info, parsed again from the "userinfo" preference each time Send
     * Message is pressed.
     */
    private UserInfo userinfo;


    /**
     * Kept between calls so that showPopupWindow can tell whether a QR popup is already on screen.
     */
    private PopupWindow pw;
    /**
     * otherUserId and card_id come from the intent; token is read again from preferences before
     * each request; userid holds the other user's numeric id as text for add and delete.
     */
    private String otherUserId, token, card_id, userid;
    /**
     * The activity reference that listeners, the inflater and the popup use instead of an
     * outer-class this.
     */
    private Activity activity = this;

    /* 小图标的宽度的一半 */
    private static final int IMAGE_HALFWIDTH = 30;

    /**
     * Spacer view that stands in for the status bar height when the status bar is transparent.
     */
    private View view_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class receives the layout and the ids of its top and content containers; the
        // inherited loadStart, loadSuccess and loadNonet calls below switch the screen's loading
        // state around the network request.
        setViewLoad(R.layout.activity_person_detail, R.id.ll_top, R.id.ll_content);

        if (Build.VERSION.SDK_INT >= 21) {// 高版本可设置透明状态栏
            StatusBarUtil.setImgTransparent(this);
        }
        view_top = findViewById(R.id.view_top);
        // From API 21 the status bar is made transparent, so the spacer is shown to keep the
        // content below it; on older versions it is removed entirely.
        if (Build.VERSION.SDK_INT >= 21) {
            view_top.setVisibility(View.VISIBLE);
        } else {
            view_top.setVisibility(View.GONE);
        }
        // Order matters: initView must precede initClick and getData, which use the view fields,
        // and initData must precede getData, whose URL is built from otherUserId.
        initView();
        initData();
        initClick();
        getData();
    }


    //初始化View
    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        other_personnal_details_qrcode = (TextView) findViewById(R.id.other_personnal_details_qrcode);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        cv_head_icon_person_detail = (CircleImageView) findViewById(R.id.cv_head_icon_person_detail);
        tv_other_username_person_detail = (TextView) findViewById(R.id.tv_other_username_person_detail);
        tv_other_usertype_person_detail = (TextView) findViewById(R.id.tv_other_usertype_person_detail);
        tv_company_name_person_detail = (TextView) findViewById(R.id.tv_company_name_person_detail);
        ll_starts = (LinearLayout) findViewById(R.id.ll_starts);
        other_user_start1 = (ImageView) findViewById(R.id.other_user_start1);
        other_user_start2 = (ImageView) findViewById(R.id.other_user_start2);
        other_user_start3 = (ImageView) findViewById(R.id.other_user_start3);
        other_user_start4 = (ImageView) findViewById(R.id.other_user_start4);
        other_user_start5 = (ImageView) findViewById(R.id.other_user_start5);
        tv_appraise_score = (TextView) findViewById(R.id.tv_appraise_score);
        rl_personal_msg_evaluate = (RelativeLayout) findViewById(R.id.rl_personal_msg_evaluate);
        rl_history_evaluate = (RelativeLayout) findViewById(R.id.rl_history_evaluate);
        rl_history_project = (RelativeLayout) findViewById(R.id.rl_history_project);
        btn_sendmessage_person_detail = (Button) findViewById(R.id.btn_sendmessage_person_detail);
        btn_addfriend_person_detail = (Button) findViewById(R.id.btn_addfriend_person_detail);
        btn_deletefriends_person_detail = (Button) findViewById(R.id.btn_deletefriends_person_detail);
    }

    //初始化点击监听
    private void initClick() {
        rl_back.setOnClickListener(this);
        btn_deletefriends_person_detail.setOnClickListener(this);
        btn_sendmessage_person_detail.setOnClickListener(this);
        btn_addfriend_person_detail.setOnClickListener(this);
        rl_history_evaluate.setOnClickListener(this);
        rl_history_project.setOnClickListener(this);
        rl_personal_msg_evaluate.setOnClickListener(this);
        other_personnal_details_qrcode.setOnClickListener(this);
    }

    //获取传递过来的参数
    private void initData() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, which would then go into the URL as the
        // text "null".
        otherUserId = intent.getStringExtra("otherUserId");
        card_id = intent.getStringExtra("card_id");
    }

    //获取数据
    private void getData() {
        // Puts the screen into its loading state until one of the request callbacks replaces it.
        loadStart();
        // The viewed id is written to shared preferences under "other_user_id" so that it can be
        // read back from there.
        SpUtils.getInstance(getApplicationContext()).save("other_user_id", otherUserId);

        // Endpoint is the base URL, a slash and the id; for id 42 the request goes to the base
        // followed by "/42".
        String url = ConstantUtils.getotheruserdata_url + "/" + otherUserId;
        token = SpUtils.getInstance(getApplicationContext())
                .get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token is sent as is, with no scheme prefix, in the Authorization header.
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("persondetail", s.toString());
                // A transport failure shows the no-network state; its reload action comes back
                // through onReloadClick to repeat this request.
                loadNonet();
                Toast.makeText(context, "网络连接异常，请检查网络是否可用?", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("persondetail", responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Both errcode and msg must be present, because getString throws JSONException
                    // for a missing key; the msg value is discarded, so that call only checks the
                    // key exists, and a missing key ends in the catch below.
                    String errcode = json.getString("errcode");
                    json.getString("msg");
                    // Only errcode "200" is treated as success; every other code is shown to the
                    // user as a network error.
                    if (errcode.equals("200")) {
                        // The whole body is parsed a second time, into the typed OtherUserInfo
                        // model that the rest of the class reads.
                        otherUserInfo = JsonUtils.ToGson(responseInfo.result, OtherUserInfo.class);//解析相应的接口
                        // The default avatar appears while the picture loads and also if loading
                        // it fails.
                        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                        bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);//加载中显示默认图片
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);//加载失败显示默认图片
                        bitmapUtils.display(cv_head_icon_person_detail, otherUserInfo.getMsg().getUser().getUser_pic());
                        tv_other_username_person_detail.setText(otherUserInfo.getMsg().getUser().getName());
                        tv_other_usertype_person_detail.setText(otherUserInfo.getMsg().getUser().getTitle());
                        tv_company_name_person_detail.setText(otherUserInfo.getMsg().getUser().getUnit_name());
                        // Each score range fills stars one to n with the filled drawable: for
                        // example, 3.2 falls in [2.5, 3.5) and fills three stars, and 4.5 or more
                        // fills all five. A score of 0, or one outside 0 to 5, fills none, and
                        // unfilled stars keep their layout image.
                        float start = otherUserInfo.getMsg().getUser().getAppraise_score();
                        if (start != 0.0f) {
                            if (start > 0.0 && start < 1.5) {
                                other_user_start1.setImageResource(R.drawable.employee_start2);
                            } else if (start >= 1.5 && start < 2.5) {
                                other_user_start1.setImageResource(R.drawable.employee_start2);
                                other_user_start2.setImageResource(R.drawable.employee_start2);
                            } else if (start >= 2.5 && start < 3.5) {
                                other_user_start1.setImageResource(R.drawable.employee_start2);
                                other_user_start2.setImageResource(R.drawable.employee_start2);
                                other_user_start3.setImageResource(R.drawable.employee_start2);
                            } else if (start >= 3.5 && start < 4.5) {
                                other_user_start1.setImageResource(R.drawable.employee_start2);
                                other_user_start2.setImageResource(R.drawable.employee_start2);
                                other_user_start3.setImageResource(R.drawable.employee_start2);
                                other_user_start4.setImageResource(R.drawable.employee_start2);
                            } else if (start >= 4.5 && start <= 5.0f) {
                                other_user_start1.setImageResource(R.drawable.employee_start2);
                                other_user_start2.setImageResource(R.drawable.employee_start2);
                                other_user_start3.setImageResource(R.drawable.employee_start2);
                                other_user_start4.setImageResource(R.drawable.employee_start2);
                                other_user_start5.setImageResource(R.drawable.employee_start2);
                            }
                        }
                        // The float is shown in its default text form, so a score of 3 appears as
                        // "3.0".
                        tv_appraise_score.setText("" + start);
                        // is_friend is compared through its string form: when it is 1 the Add
                        // button is hidden, leaving Send and Delete; any other value hides Delete
                        // and Send and leaves only Add.
                        if (!Integer.toString(otherUserInfo.getMsg().getUser().getIs_friend()).equals("1")) {
                            btn_deletefriends_person_detail.setVisibility(View.GONE);
                            btn_sendmessage_person_detail.setVisibility(View.GONE);
                        } else {
                            btn_addfriend_person_detail.setVisibility(View.GONE);
                        }
                    } else {
                        loadNonet();
                        Toast.makeText(context, "网络连接异常，请检查网络是否可用?", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON also falls back to the no-network state, but no toast is
                    // shown.
                    loadNonet();
                }
            }
        });
    }

    //加载失败页面重新加载数据
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // A reload repeats the whole fetch, including the loading state and the preference write.
        getData();
    }

    //实现事件监听
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.other_personnal_details_qrcode:
                // The QR link is built from the intent's otherUserId, so this branch does not need
                // the profile to have loaded.
                showPopupWindow();
                break;

            case R.id.rl_personal_msg_evaluate://个人信息
                // Passes the profile's name, unit and title on; identity_code is always sent empty
                // from here.
                Intent intent = new Intent(activity, PersonInfoActivity.class);
                intent.putExtra("name", otherUserInfo.getMsg().getUser().getName());
                intent.putExtra("unit_name", otherUserInfo.getMsg().getUser().getUnit_name());
                intent.putExtra("title", otherUserInfo.getMsg().getUser().getTitle());
                intent.putExtra("identity_code", "");
                startActivity(intent);
                break;
            case R.id.rl_history_evaluate://历史评价

                Intent intenthistoryevaluate = new Intent(PersonDetail.this, HistoricalEvaluation.class);
                // The int id is turned into a string by concatenating it with an empty string, so
                // the receiving screen reads it as a string extra.
                intenthistoryevaluate.putExtra("otheruserid", "" + otherUserInfo.getMsg().getUser().getUser_id());
                startActivity(intenthistoryevaluate);
                break;
            case R.id.rl_history_project://历史项目
                Intent intenthistoryproject = new Intent(PersonDetail.this, OtherHistoryProject.class);
                intenthistoryproject.putExtra("otherUserId", "" + otherUserInfo.getMsg().getUser().getUser_id());
                startActivity(intenthistoryproject);
                break;
            case R.id.btn_sendmessage_person_detail:
                // The logged-in user's stored info supplies the local name and avatar that the
                // chat screen needs besides the other user's.
                String str = SpUtils.getInstance(getApplicationContext()).get("userinfo", null);
                userinfo = JsonUtils.ToGson(str, UserInfo.class);
                Intent intent1 = new Intent(PersonDetail.this, ChatActivity2.class);
                intent1.putExtra("userpic", otherUserInfo.getMsg().getUser().getUser_pic());
                intent1.putExtra("username", otherUserInfo.getMsg().getUser().getName());
                intent1.putExtra("userId", "" + otherUserInfo.getMsg().getUser().getUser_id());
                intent1.putExtra("localname", userinfo.getMsg().getUser().getName());
                intent1.putExtra("localurl", userinfo.getMsg().getUser().getUser_pic());
                intent1.putExtra("chatType", 1);
                Log.i("Chatactivity", "" + otherUserInfo.getMsg().getUser().getUser_id());
                startActivity(intent1);
                break;
            case R.id.btn_addfriend_person_detail://添加人为好友

                // The id comes from the loaded profile, not from the intent extra.
                userid = Integer.toString(otherUserInfo.getMsg().getUser().getUser_id());
                Log.i("Persondetails", "执行了111");
                // addFriend returns at once; the request runs in the background behind a progress
                // dialog.
                addFriend(userid);
                Log.i("Persondetails", "执行了22222userid" + userid);
                break;
            case R.id.btn_deletefriends_person_detail:
                userid = Integer.toString(otherUserInfo.getMsg().getUser().getUser_id());
                // On success deleteFriend broadcasts the change and closes this screen.
                deleteFriend(userid);
                break;
        }
    }

    private void deleteFriend(String userid) {
        // Token read again so a token saved since the profile loaded is used.
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);

        // Sends an HTTP DELETE to the delete endpoint followed by "/" and the id.
        String url = ConstantUtils.deletefriend + "/" + userid;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("deletefriend", s.toString());
                ToastUtils.shortgmsg(context, "删除失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("deletefriend", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    json.getString("msg");
                    // On success, receivers registered with LocalBroadcastManager for
                    // "action_contact_changed" are notified, and the activity finishes because the
                    // friend state it shows no longer holds.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "删除成功");
                        broadcastManager = LocalBroadcastManager.getInstance(context);
                        broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, "删除失败");
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged; the user gets no toast in this case.
                    e.printStackTrace();
                }
            }
        });
    }

    //显示二维码
    private void showPopupWindow() {
        // A new popup is built only when there is none or it is not showing, so a second tap while
        // it is open does nothing.
        if (pw == null || !pw.isShowing()) {
            View contentView1 = LayoutInflater.from(activity).inflate(R.layout.qr_popupwindow, null);
            // The encoded content is a link ending in the encrypted form of the id.
            String str = createUserQRLink(otherUserId);
            // createCode returns a 400 by 400 bitmap with the launcher icon in the middle.
            Bitmap bitmap = createCode(str, R.drawable.ic_launcher, BarcodeFormat.QR_CODE);
            ImageView imageview = (ImageView) contentView1.findViewById(R.id.imageview);
            imageview.setImageBitmap(bitmap);
            pw = new PopupWindow(activity);
            // These fixed sizes are superseded by the wrap-content layout mode set just below, so
            // the window takes its size from the inflated content.
            pw.setWidth(400);
            pw.setHeight(400);
            pw.setContentView(contentView1);
            pw.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Setting a non-null background, together with the outside-touchable and focusable
            // settings, lets a touch outside the popup or the back key dismiss it.
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setFocusable(true);
            pw.setOutsideTouchable(true);
            View rootview = getWindow().getDecorView();
            pw.showAtLocation(rootview, Gravity.CENTER, 0, 0);
            // Dims the whole activity window to alpha 0.2 while the popup is up; the dismiss
            // listener restores full opacity.
            backgroundAlpha(0.2f);
            //监听消失的监听
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resets the window alpha to 1.0, undoing the dimming applied when the popup
                    // opened.
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    activity.getWindow().setAttributes(lp);
                }
            });
        }
    }

    //设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the activity's entire window, not just one view.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    //生成二维码链接
    private String createUserQRLink(String userid) {
        String QRaddress = "http://www.qrshow.example/show/";
        // DesUtils encrypts the id under the key given here, and the result is appended to the
        // base link.
        String Cipherid = DesUtils.encryptDES(userid, "CHANGEME");
        QRaddress = QRaddress + Cipherid;
        return QRaddress;
    }

    /**
     * 生成中间带logo的二维码图片
     *
     * @param groupName 二维码的内容
     * @param logo      二维码中间logo
     * @param format    生成二维码的固定形式
     * @return 二维码图片
     */
    public Bitmap createCode(String groupName, int logo, BarcodeFormat format) {
        Matrix matrix = new Matrix();
        // Falls back to the application context when the inherited context field is null.
        if (context == null) {
            context = this.getApplicationContext();
        }
        Drawable drawable = context.getResources().getDrawable(logo);
        // The logo resource must be a bitmap drawable for this cast to succeed.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap mBitmap = bd.getBitmap();
        /** 小图片的宽度缩放的话就按照（60/mBitmap.getWidth()）的比例进行缩放 */
        float scaleW = (float) 60 / mBitmap.getWidth();
        // Scales the logo to exactly 60 by 60, which is twice IMAGE_HALFWIDTH; for example, a 144
        // pixel icon gets a factor of 60/144, about 0.417.
        float scaleH = (float) 60 / mBitmap.getHeight();
        matrix.setScale(scaleW, scaleH);
        // Creates a scaled copy of the logo, which is read pixel by pixel below.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                mBitmap.getHeight(), matrix, false);
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        // UTF-8 is set so that text outside ASCII is encoded correctly.
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 设置字符编码
        BitMatrix matrixs = null;
        // w, h为设置生成二维码的图片的宽度和高度
        int w = 400;
        int h = 400;

        try {
            // The writer's output dimensions become the bitmap size used below; 400 by 400 is
            // requested.
            matrixs = writer.encode(groupName, format, w, h, hst);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // 生成二维码的宽度和高度
        int width = matrixs.getWidth();
        // For a 400 by 400 matrix the center is at (200, 200).
        int height = matrixs.getHeight();
        // 二维码中心位置
        int halfW = width / 2;
        int halfH = height / 2;

        // Row-major ARGB buffer: the pixel at (x, y) is stored at index y * width + x.
        int pixels[] = new int[width * height]; // 二维码的像素数组
        for (int y = 0; y < height; y++) {// 从二维码的左上角一个像素一个像素描下来
            for (int x = 0; x < width; x++) {
                // Bounds are strict, so for a center of 200 the window covers x and y from 171 to
                // 229; 171 maps to logo coordinate 171 - 200 + 30 = 1 and 229 maps to 59, which
                // stays inside the 60 pixel logo.
                if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                        && y > halfH - IMAGE_HALFWIDTH
                        && y < halfH + IMAGE_HALFWIDTH) {// 该位置用于存放图片信息
                    // 记录图片每个像素信息
                    pixels[y * width + x] = mBitmap.getPixel(x - halfW
                            + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {
                    // Outside the logo window, dark modules become opaque black and light ones
                    // opaque white.
                    if (matrixs.get(x, y)) {// 如果有黑块点，记录信息
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
        }
        // 生成二维码图片的格式，使用ARGB_8888
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The stride equals the width because the buffer holds whole rows with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    //添加好友
    private void addFriend(final String userid) {
        // The dialog stays up until onPostExecute dismisses it.
        final Dialog dialog = Util.createProgressDialog(PersonDetail.this, "正在添加...");
        dialog.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean isSuccess = false;
                try {
                    // addContact blocks, so it runs on the background thread; the second argument
                    // is the reason text sent along with the request.
                    EMContactManager.getInstance().addContact("" + userid, "加个好友吧");// 需异步处理
                    // Reaching here only means the request went out without an exception, not that
                    // the other user accepted it.
                    isSuccess = true;
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread, so the dialog and the toast can be handled here
                // directly.
                dialog.dismiss();
                if (result) {
                    ToastUtils.shortgmsg(context, "请求已发送");
                } else {
                    ToastUtils.shortgmsg(context, "请求发送失败");
                }
            }

        }.execute();
    }


}
