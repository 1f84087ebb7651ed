/*
 * Shows a single announcement fetched by its id. onCreate installs the layout with its load
 * states, binds the views, applies the status-bar and top-spacer handling for API 21 and above,
 * reads the id and token, wires the back button, and then sends the request. On errcode 200, the
 * msg payload is parsed into AnnouncementBean. setData then fills in the title, content and time,
 * and adds one tile per attachment. Type "1" attachments load as images that open ShowBigImage;
 * type "5" attachments show a PDF icon and open through a VIEW intent; any other type adds an
 * empty tile with no click action.
 */
package com.fendevel.css.ui.projectfragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.qhjbean.AnnouncementBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情
 */
public class AnnounceDetailActivity extends BaseActivity {
    /**
     * ButterKnife fills these fields in onCreate, so they cannot be used before that call.
     */
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.activity_announce_detail)
    LinearLayout activityAnnounceDetail;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    /**
     * Read from SpUtils and sent as the Authorization header. It is null when nothing is stored.
     */
    private String token;
    private String announcement_id;
    private AnnouncementBean announcementBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_announce_detail, R.id.ll_top, R.id.rl_content);

        // ButterKnife.bind looks views up in the activity's content, so it has to come after
        // setViewLoad.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }

        // On API 21 and above the top spacer view is shown, alongside the transparent status bar
        // set just above. On lower versions it is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        fetchIntent();
        setListener();
        getData();
    }

    private void fetchIntent() {
        // If the extra is absent this is null, and string concatenation in getData then turns the
        // URL's last segment into "null".
        announcement_id = getIntent().getStringExtra("announcement_id");
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void setListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData() {
        String url = ConstantUtils.getAnnouncement + "/" + announcement_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Marks success before parsing. The non-200 branch and the JSON-error branch both
                // switch back to the no-network state.
                loadSuccess();
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Any other errcode shows msg as the error text.
                    if (errcode.equals("200")) {
                        announcementBean = JsonUtils.ToGson(msg, AnnouncementBean.class);
                        setData();
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    private void setData() {
        AnnouncementBean.AnnounceDetailBean announceDetailBean = announcementBean.announcement;
        tvTitle.setText(announceDetailBean.title);
        tvContent.setText("公告内容："+announceDetailBean.content);
        tvTime.setText("公告时间："+TimeTools.parseTimeYMDHM(announceDetailBean.insert_time));
        // One tile per mime entry, added in list order.
        for (int i = 0; i < announceDetailBean.mimes.size(); i++) {
            addPicToList(announceDetailBean.mimes.get(i).mime, announceDetailBean.mimes.get(i).type);
        }
    }

    private void addPicToList(final String mime, final String type) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // Each tile is 60×85 dp with a 10 dp right margin, converted to pixels by dip2px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        lp.rightMargin = Util.dip2px(context, 10);
        // Type "1" loads the image cropped to the tile, with qh_image_photo shown while loading
        // and on error. Tapping it passes the URL to ShowBigImage as the "url" extra.
        if ("1".equals(type)) {
            Glide.with(this).load(Uri.parse(mime)).placeholder(R.drawable.qh_image_photo).error(R.drawable.qh_image_photo).centerCrop().into(iv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent showBigImage = new Intent(context, ShowBigImage.class);
                    showBigImage.putExtra("url", mime);
                    startActivity(showBigImage);
                }
            });
        } else if ("5".equals(type)) {
            // Type "5" shows the history_pdf icon instead of loading the file.
            iv.setBackgroundResource(R.drawable.history_pdf);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Hands the URL to whichever app handles ACTION_VIEW. If no app matches,
                    // the user is told so.
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mime);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.shortgmsg(context, "没有可以打开该文件的应用");
                    }
                }
            });
        }
        // The tile is added for every entry, including types that matched neither branch.
        llPhotoList.addView(view, lp);
    }
}
