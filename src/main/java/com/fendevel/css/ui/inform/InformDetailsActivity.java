/*
 * Shows one notice fetched from the server by id as a read-only form, and offers the current user
 * whatever follow-up step the notice's state allows. onCreate binds the views, then fetchIntent
 * reads the user's identity and the notice id, and getDatas runs an authorized GET. On success,
 * setData fills the sections that match the server's status string and sets the tvFinish label and
 * userStatus. Tapping tvFinish opens NewInformReplyActivity, and an OK result triggers a reload.
 * The click handlers read noticeInfoBean, which is set only after a successful load.
 */
package com.fendevel.css.ui.inform;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.SharePeople;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.bean.ShareMessage;
import com.fendevel.css.qhjbean.NewNoticeDetailBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.AnimationUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.FloatingDraftButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each reload rebuilds the screen from one NewNoticeDetailBean; the views are shown but not edited
 * here.
 */
public class InformDetailsActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_finish)
    TextView tvFinish;

    @BindView(R.id.et_inform_title)
    EditText etInformTitle;
    /**
     * The five specialty icons work as a single-choice group: setSelectProfess clears all of them
     * before it selects one.
     */
    @BindView(R.id.iv_civil) //土建
            ImageView ivCivil;
    @BindView(R.id.iv_water) //水暖
            ImageView ivWater;
    @BindView(R.id.iv_electric) //电气
            ImageView ivElectric;
    @BindView(R.id.iv_safe) //安全
            ImageView ivSafe;
    @BindView(R.id.iv_count) //计量
            ImageView ivCount;
    @BindView(R.id.et_inform_content)
    EditText etInformContent;
    @BindView(R.id.hsv_img_list)
    HorizontalScrollView hsvImgList;
    @BindView(R.id.ll_inform_img_list)
    LinearLayout llInformImgList;
    /**
     * The three level icons are a single-choice group handled by setSelectLevel.
     */
    @BindView(R.id.iv_high) //高
            ImageView ivHigh;
    @BindView(R.id.iv_middle) //中
            ImageView ivMiddle;
    @BindView(R.id.iv_low) //低
            ImageView ivLow;
    @BindView(R.id.tv_manage_unit_name)
    TextView tvManageUnitName;
    @BindView(R.id.iv_manage_sign)
    ImageView ivManageSign;
    @BindView(R.id.ll_reply)
    LinearLayout llReply;
    @BindView(R.id.tv_reply_unit_name)
    TextView tvReplyUnitName;
    @BindView(R.id.tv_reply_content)
    TextView tvReplyContent;
    @BindView(R.id.iv_reply_sign)
    ImageView ivReplySign;
    @BindView(R.id.et_reply_content)
    EditText etReplyContent;
    @BindView(R.id.ll_reply_img)
    LinearLayout llReplyImg;
    @BindView(R.id.ll_look)
    LinearLayout llLook;
    @BindView(R.id.tv_look_unit_name)
    TextView tvLookUnitName;
    @BindView(R.id.iv_look_sign)
    ImageView ivLookSign;
    @BindView(R.id.et_look_content)
    EditText etLookContent;
    @BindView(R.id.ll_look_img)
    LinearLayout llLookImg;
    @BindView(R.id.tv_receive)
    TextView tvReceive;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_reply_time)
    TextView tvReplyTime;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_line)
    View viewLine;
    /**
     * This toggle button shows or hides the two FloatingActionButtons registered with it in
     * bindListeners.
     */
    @BindView(R.id.floatingActionButton)
    FloatingDraftButton floatingActionButton;
    @BindView(R.id.floatingActionButton_liveness)
    FloatingActionButton liveness;
    @BindView(R.id.floatingActionButton_3)
    FloatingActionButton floatingActionButton3;
    @BindView(R.id.ll_img_parent)
    LinearLayout llImgParent;
    @BindView(R.id.rl_manage_name)
    RelativeLayout rlManageName;
    @BindView(R.id.tv_manage_name)
    TextView tvManageName;
    @BindView(R.id.tv_manage_unit)
    TextView tvManageUnit;
    @BindView(R.id.iv_manage_sign_icon)
    ImageView ivManageSignIcon;
    @BindView(R.id.ll_inform_profess)
    LinearLayout llInformProfess;
    @BindView(R.id.ll_inform_level)
    LinearLayout llInformLevel;
    @BindView(R.id.iv_notice_reply)
    ImageView ivNoticeReply;
    @BindView(R.id.ll_cancel)
    LinearLayout llCancel;
    @BindView(R.id.tv_cancel_unit_name)
    TextView tvCancelUnitName;
    @BindView(R.id.iv_cancel_sign)
    ImageView ivCancelSign;
    @BindView(R.id.et_cancel_content)
    EditText etCancelContent;
    @BindView(R.id.ll_cancel_img)
    LinearLayout llCancelImg;
    @BindView(R.id.tv_look_time)
    TextView tvLookTime;
    @BindView(R.id.tv_cancel_time)
    TextView tvCancelTime;

    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_new_notice)
    LinearLayout llNewNotice;
    @BindView(R.id.ll_reply_list)
    LinearLayout llReplyList;
    @BindView(R.id.ll_look_list)
    LinearLayout llLookList;
    @BindView(R.id.ll_cancel_list)
    LinearLayout llCancelList;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    private ShareMessage sharemessage;

    private String type;
    private String unitName;
    /**
     * Compared with noticeInfoBean.user_id to tell whether the current user is the notice's
     * sender; it defaults to "" when nothing is stored.
     */
    private String userId;
    private String project_group_id;
    private String extra_notice_id;
    /**
     * setData resets this and then sets it, and onClick reads it to decide whether tvFinish opens
     * the reply screen; the value is passed on to that screen unchanged.
     */
    private String userStatus = "-1";//-1:默认,0:回复,1、2:销项
    /**
     * Read from the intent extra only; setData branches on the server's noticeInfoBean.status, not
     * on this field.
     */
    private int status; //通知单的状态
    /**
     * The value 1 makes an unreceived notice show the "sent" label instead of "received".
     */
    private int tab_type;

    private NewNoticeDetailBean newNoticeDetailBean;
    private NewNoticeDetailBean.NewNoticeInfoBean noticeInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout is passed to BaseActivity together with two view ids, and the views
        // are bound after it.
        setViewLoad(R.layout.notice_details_new, R.id.ll_top, R.id.ll_new_notice);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        // viewTop is shown under the same API 21+ condition that makes the status bar transparent,
        // and is hidden on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        // fetchIntent has to run before getDatas, because the request URL is built from
        // extra_notice_id.
        fetchIntent();
        getDatas();
        bindListeners();

    }

    /**
     * User data comes from shared preferences and defaults to "". A missing int extra gives 0 and
     * a missing string extra gives null.
     */
    private void fetchIntent() {
        type = SpUtils.getInstance(context).get("userlevel", "");
        unitName = SpUtils.getInstance(context).get("unit_name", "");
        userId = SpUtils.getInstance(context).get("user_id", "");
        Intent intent = getIntent();
        status = intent.getIntExtra("status", 0);
        tab_type = intent.getIntExtra("type", 0);
        extra_notice_id = intent.getStringExtra("extraNoticeId");//通知单id
        project_group_id = intent.getStringExtra("project_group_id");
    }

    /**
     * 网络请求获取数据
     */
    private void getDatas() {

        // If no token was ever stored this is null, and it is still sent as the Authorization
        // header.
        String token = SpUtils.getInstance(getApplication()).get("token", null);

        // The notice id is appended directly to the endpoint prefix, so a null id becomes the text
        // "null" in the URL.
        String url = ConstantUtils.getExtraNoticeDetail + extra_notice_id;
        Log.e("tag", url);
        // Every callback path below ends the loading state with either loadSuccess or loadNonet.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("tag", "" + msg.toString());
                ToastUtils.shortgmsg(context, "网络请求失败，请检查网络是否连接");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    // The response is an envelope. When errcode is 200, msg holds the detail JSON
                    // as a string; for any other code, msg is shown as the error text.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    Log.e("tag", responseInfo.result);
                    if (Integer.parseInt(errcode) == 200) {
                        loadSuccess();
                        // Gson parses msg a second time; only its notice member is used to fill
                        // the screen.
                        newNoticeDetailBean = JsonUtils.ToGson(msg, NewNoticeDetailBean.class);
                        noticeInfoBean = newNoticeDetailBean.notice;
                        setData();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                        loadNonet();
                    }

                } catch (JSONException e) {
                    // A malformed response is logged and the no-network view is shown.
                    e.printStackTrace();
                    loadNonet();
                }

            }
        });

    }

    /**
     * Branches on the status string "0", "2", "3" or "1". Each branch sets which reply, recheck
     * and close sections are visible, the state label, the tvFinish text and userStatus. The
     * fields common to every status are filled afterwards. For example, status "2" viewed by the
     * sender shows the reply section and labels tvFinish as closing, with userStatus "2". Any
     * other status leaves the sections and tvFinish text as they were, and userStatus stays "-1".
     */
    private void setData() {
        // The reset keeps a reload after a state change from keeping the previous action.
        userStatus = "-1";
        if ("0".equals(noticeInfoBean.status)) {//发送:未接收
            llReply.setVisibility(View.GONE);
            llLook.setVisibility(View.GONE);
            llCancel.setVisibility(View.GONE);
            // tab_type is compared as text, so only the int 1 matches.
            if ("1".equals("" + tab_type)) {//我发出
                tvState.setText("已发送");
            } else {
                tvState.setText("已接收");
            }
            // The receiver may reply only when doType is "1". The sender always gets the close
            // action with userStatus "1", even when doType is "1". Anyone else sees no label, so a
            // tap does nothing.
            if ("1".equals(noticeInfoBean.doType) && !userId.equals(noticeInfoBean.user_id)) {
                tvFinish.setText("回复");
                userStatus = "0";
            } else if (userId.equals(noticeInfoBean.user_id)) {
                tvFinish.setText("销项");
                userStatus = "1";
            } else {
                tvFinish.setText("");
            }

        } else if ("2".equals(noticeInfoBean.status)) {//已回复
            llReply.setVisibility(View.VISIBLE);
            tvReplyContent.setText("我方接到第（" + noticeInfoBean.num + "）的通知,已按要求完成了（" + noticeInfoBean.reply_work + "）工作");
            if (!TextUtils.isEmpty(noticeInfoBean.reply_time)) {
                // Only the first 11 characters of the formatted time are shown. The time line is
                // set only when reply_time is present.
                tvReplyTime.setText("回复时间：" + TimeTools.parseTime(noticeInfoBean.reply_time).substring(0, 11));
            }
            etReplyContent.setText(noticeInfoBean.reply_content);
            tvReplyUnitName.setText(noticeInfoBean.replay_unit_name);
            // Glide shows the reply signature and falls back to qh_image_photo if loading fails.
            Glide.with(this).load(Uri.parse(noticeInfoBean.sign_reply))
                    .error(R.drawable.qh_image_photo)
                    .into(ivReplySign);
            llLook.setVisibility(View.GONE);
            llCancel.setVisibility(View.GONE);
            tvState.setText("已回复");
            // Only the sender may close here. userStatus "2" marks closing from the replied state,
            // while the other states use "1".
            if (userId.equals(noticeInfoBean.user_id)) {//发起人本人
                tvFinish.setText("销项");
                userStatus = "2";
            } else {
                tvFinish.setText("");
            }
            //addReplyPicToList
            if (noticeInfoBean.replyMimes != null && noticeInfoBean.replyMimes.size() > 0) {
                llReplyImg.removeAllViews();
                for (int i = 0; i < noticeInfoBean.replyMimes.size(); i++) {
                    addReplyPicToList(noticeInfoBean.replyMimes.get(i).mime);//添加图片
                }
                llReplyList.setVisibility(View.VISIBLE);
            } else {
                llReplyList.setVisibility(View.GONE);
            }

        } else if ("3".equals(noticeInfoBean.status)) {//已复检
            // The recheck state shows both the reply section and the recheck section, filled the
            // same way as the status "2" reply.
            llReply.setVisibility(View.VISIBLE);
            tvReplyContent.setText("我方接到第（" + noticeInfoBean.num + "）的通知,已按要求完成了（" + noticeInfoBean.reply_work + "）工作");
            if (!TextUtils.isEmpty(noticeInfoBean.reply_time)) {
                tvReplyTime.setText("回复时间：" + TimeTools.parseTime(noticeInfoBean.reply_time).substring(0, 11));
            }
            etReplyContent.setText(noticeInfoBean.reply_content);
            tvReplyUnitName.setText(noticeInfoBean.replay_unit_name);

            Glide.with(this).load(Uri.parse(noticeInfoBean.sign_reply))
                    .error(R.drawable.qh_image_photo)
                    .into(ivReplySign);

            llLook.setVisibility(View.VISIBLE);
            tvLookTime.setText("复检时间：" + TimeTools.parseTime(noticeInfoBean.recheck_time).substring(0, 11));
            etLookContent.setText(noticeInfoBean.recheck_content);
            // The recheck section takes its unit name from the notice's name field, the same value
            // shown for the sender's unit.
            tvLookUnitName.setText(noticeInfoBean.name);

            Glide.with(this).load(Uri.parse(noticeInfoBean.sign_recheck))
                    .error(R.drawable.qh_image_photo)
                    .into(ivLookSign);

            llCancel.setVisibility(View.GONE);
            tvState.setText("已复检");
            // From the recheck state the sender closes with userStatus "1", not "2".
            if (userId.equals(noticeInfoBean.user_id)) {//发起人本人
                tvFinish.setText("销项");
                userStatus = "1";
            } else {
                tvFinish.setText("");
            }
            //addReplyPicToList
            if (noticeInfoBean.replyMimes != null && noticeInfoBean.replyMimes.size() > 0) {
                llReplyImg.removeAllViews();
                for (int i = 0; i < noticeInfoBean.replyMimes.size(); i++) {
                    addReplyPicToList(noticeInfoBean.replyMimes.get(i).mime);//添加图片
                }
                llReplyList.setVisibility(View.VISIBLE);
            } else {
                llReplyList.setVisibility(View.GONE);
            }
            //addRecheckPicToList
            if (noticeInfoBean.recheckMimes != null && noticeInfoBean.recheckMimes.size() > 0) {
                llLookImg.removeAllViews();
                for (int i = 0; i < noticeInfoBean.recheckMimes.size(); i++) {
                    addRecheckPicToList(noticeInfoBean.recheckMimes.get(i).mime);//添加图片
                }
                llLookList.setVisibility(View.VISIBLE);
            } else {
                llLookList.setVisibility(View.GONE);
            }
        } else if ("1".equals(noticeInfoBean.status)) {//已销项
            // A closed notice shows the reply section only if reply content exists, since a notice
            // can be closed without ever being replied to.
            if (!TextUtils.isEmpty(noticeInfoBean.reply_content)) {
                llReply.setVisibility(View.VISIBLE);
                tvReplyContent.setText("我方接到第（" + noticeInfoBean.num + "）的通知,已按要求完成了（" + noticeInfoBean.reply_work + "）工作");
                if (!TextUtils.isEmpty(noticeInfoBean.reply_time)) {
                    tvReplyTime.setText("回复时间：" + TimeTools.parseTime(noticeInfoBean.reply_time).substring(0, 11));
                }
                etReplyContent.setText(noticeInfoBean.reply_content);
                tvReplyUnitName.setText(noticeInfoBean.replay_unit_name);
                Glide.with(this).load(Uri.parse(noticeInfoBean.sign_reply))
                        .error(R.drawable.qh_image_photo)
                        .into(ivReplySign);
            } else {
                llReply.setVisibility(View.GONE);
            }
            llLook.setVisibility(View.GONE);
            llCancel.setVisibility(View.VISIBLE);
            // The close time is cut to its first 11 characters, the same as the reply time.
            tvCancelTime.setText("销项时间：" + TimeTools.parseTime(noticeInfoBean.end_time).substring(0, 11));
            etCancelContent.setText(noticeInfoBean.output_content);
            tvCancelUnitName.setText(noticeInfoBean.name);

            Glide.with(this).load(Uri.parse(noticeInfoBean.sign_output))
                    .error(R.drawable.qh_image_photo)
                    .into(ivCancelSign);
            tvState.setText("已销项");
            // A closed notice offers no action, so userStatus stays "-1".
            tvFinish.setText("");
            //addReplyPicToList
            if (noticeInfoBean.replyMimes != null && noticeInfoBean.replyMimes.size() > 0) {
                llReplyImg.removeAllViews();
                for (int i = 0; i < noticeInfoBean.replyMimes.size(); i++) {
                    addReplyPicToList(noticeInfoBean.replyMimes.get(i).mime);//添加图片
                }
                llReplyList.setVisibility(View.VISIBLE);
            } else {
                llReplyList.setVisibility(View.GONE);
            }
            //addOutputPicToList
            if (noticeInfoBean.outMimes != null && noticeInfoBean.outMimes.size() > 0) {
                llCancelImg.removeAllViews();
                for (int i = 0; i < noticeInfoBean.outMimes.size(); i++) {
                    addOutputPicToList(noticeInfoBean.outMimes.get(i).mime);//添加图片
                }
                llCancelList.setVisibility(View.VISIBLE);
            } else {
                llCancelList.setVisibility(View.GONE);
            }

        }
        // Everything from here on is filled the same way for every status.
        etInformTitle.setText(noticeInfoBean.title);
        // The specialty is matched by its exact label text. A value that matches none of the five
        // leaves the icon selection as it was.
        if ("土建".equals(noticeInfoBean.speciaty_desc)) {//土建
            setSelectProfess(ivCivil);
        } else if ("水暖".equals(noticeInfoBean.speciaty_desc)) {//水暖
            setSelectProfess(ivWater);
        } else if ("电气".equals(noticeInfoBean.speciaty_desc)) {//电气
            setSelectProfess(ivElectric);
        } else if ("安全".equals(noticeInfoBean.speciaty_desc)) {//安全
            setSelectProfess(ivSafe);
        } else if ("计量".equals(noticeInfoBean.speciaty_desc)) {//计量
            setSelectProfess(ivCount);
        }
        etInformContent.setText(noticeInfoBean.content);
        // The level codes run "1" low, "2" middle, "3" high, which is the reverse of the order the
        // icons are declared in.
        if ("1".equals(noticeInfoBean.level)) {//低
            setSelectLevel(ivLow);
        } else if ("2".equals(noticeInfoBean.level)) {//中
            setSelectLevel(ivMiddle);
        } else if ("3".equals(noticeInfoBean.level)) {//高
            setSelectLevel(ivHigh);
        }
        // Receiving projects take priority over receiving units, and only one of the two lists is
        // shown. For example, projects A and B give the prefix followed by "A,B"; if both lists
        // are empty, a "none" text is shown.
        if (noticeInfoBean.reciveProjects != null && noticeInfoBean.reciveProjects.size() > 0) {
            String str = "接收方：";
            for (int i = 0; i < noticeInfoBean.reciveProjects.size(); i++) {
                if (i == 0) {
                    str = str + noticeInfoBean.reciveProjects.get(i).name;
                } else {
                    str = str + "," + noticeInfoBean.reciveProjects.get(i).name;
                }
            }
            tvReceive.setText(str);
        } else if (noticeInfoBean.reciveUnits != null && noticeInfoBean.reciveUnits.size() > 0) {
            String str = "接收方：";
            for (int i = 0; i < noticeInfoBean.reciveUnits.size(); i++) {
                if (i == 0) {
                    str = str + noticeInfoBean.reciveUnits.get(i).name;
                } else {
                    str = str + "," + noticeInfoBean.reciveUnits.get(i).name;
                }
            }
            tvReceive.setText(str);
        } else {
            tvReceive.setText("接收方：暂无");
        }
        tvManageUnitName.setText(noticeInfoBean.name);
        // sign1 is the signature shown in the sender's block, with the same placeholder on
        // failure.
        Glide.with(this).load(Uri.parse(noticeInfoBean.sign1))
                .error(R.drawable.qh_image_photo)
                .into(ivManageSign);
        // The main attachments fill llInformImgList, and the whole llImgParent is hidden when
        // there are none.
        if (noticeInfoBean.mimes != null && noticeInfoBean.mimes.size() > 0) {
            llInformImgList.removeAllViews();
            for (int i = 0; i < noticeInfoBean.mimes.size(); i++) {
                addNewPicToList(noticeInfoBean.mimes.get(i).mime);//添加图片
            }
            llImgParent.setVisibility(View.VISIBLE);
        } else {
            llImgParent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a 60×85 dp thumbnail with a 10 dp right margin, converted to pixels by Util.dip2px.
     * xUtils BitmapUtils loads the URL and shows qh_image_photo while loading and on failure. A
     * tap opens ShowBigImage with the same URL. The four add*PicToList methods differ only in
     * which container they append to.
     */
    private void addNewPicToList(String mime) {
        // The layout is inflated without a parent, so its size comes entirely from the params
        // passed to addView below.
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // 布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 85)
        );
        params.rightMargin = Util.dip2px(context, 10);
        //显示图片
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // 加载时的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        // 加载失败的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        // 点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        // 添加布局
        llInformImgList.addView(view, params);
    }

    /**
     * Same as addNewPicToList, but it appends to the reply images container llReplyImg.
     */
    private void addReplyPicToList(String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // 布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 85)
        );
        params.rightMargin = Util.dip2px(context, 10);
        //显示图片
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // 加载时的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        // 加载失败的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        // 点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        // 添加布局
        llReplyImg.addView(view, params);
    }

    /**
     * Same as addNewPicToList, but it appends to the recheck container llLookImg.
     */
    private void addRecheckPicToList(String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // 布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 85)
        );
        params.rightMargin = Util.dip2px(context, 10);
        //显示图片
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // 加载时的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        // 加载失败的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        // 点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        // 添加布局
        llLookImg.addView(view, params);
    }

    /**
     * Same as addNewPicToList, but it appends to the close container llCancelImg.
     */
    private void addOutputPicToList(String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // 布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 85)
        );
        params.rightMargin = Util.dip2px(context, 10);
        //显示图片
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // 加载时的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        // 加载失败的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        // 点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        // 添加布局
        llCancelImg.addView(view, params);
    }

    /**
     * Clears all five specialty icons first so exactly one stays selected, whatever the earlier
     * state was.
     */
    private void setSelectProfess(ImageView imageView) {
        ivCivil.setSelected(false);
        ivWater.setSelected(false);
        ivElectric.setSelected(false);
        ivSafe.setSelected(false);
        ivCount.setSelected(false);
        imageView.setSelected(true);
    }

    /**
     * Clears all three level icons first so exactly one stays selected.
     */
    private void setSelectLevel(ImageView imageView) {
        ivHigh.setSelected(false);
        ivMiddle.setSelected(false);
        ivLow.setSelected(false);
        imageView.setSelected(true);
    }

    /**
     * The back button, tvFinish and ivNoticeReply use the activity itself as their listener, so
     * their clicks arrive in onClick.
     */
    private void bindListeners() {
        rlBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        ivNoticeReply.setOnClickListener(this);

        // Registering the two buttons lets the toggle and AnimationUtil.slideButtons move them as
        // a group.
        floatingActionButton.registerButton(liveness);
        floatingActionButton.registerButton(floatingActionButton3);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is swapped according to isDraftable before the slide animation runs.
                if (floatingActionButton.isDraftable()) {
                    floatingActionButton.setImageResource(R.drawable.button_close);
                } else {
                    floatingActionButton.setImageResource(R.drawable.button_open);
                }
                AnimationUtil.slideButtons(InformDetailsActivity.this, floatingActionButton);
            }
        });
        liveness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the notice template URL from the loaded notice.
                Intent intent = new Intent(InformDetailsActivity.this, FilePrePrintfViewActivity.class);//通知单地址
                intent.putExtra("url", noticeInfoBean.noticeTemplete);
                startActivity(intent);
            }
        });

        floatingActionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group id for sharing comes from shared preferences, not from the
                // project_group_id intent extra.
                String car_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
                Intent intent = new Intent(InformDetailsActivity.this, SharePeople.class);
                intent.putExtra("car_title", noticeInfoBean.title);
                intent.putExtra("car_type", "104");
                // Concatenating with "" passes the id as a String whatever its field type.
                intent.putExtra("car_id", noticeInfoBean.extra_notice_id + "");
                intent.putExtra("car_group_id", car_group_id);
                intent.putExtra("car_content", noticeInfoBean.content);//分享数据
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first, then the ids bound in bindListeners are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish://接收方回复或发送方销项按钮
                // Both branches build the same intent and differ only in the userStatus they
                // forward. When userStatus is "-1", a tap on tvFinish does nothing.
                // project_group_id is added only when it is non-empty.
                if ("0".equals(userStatus)) {//接收方回复
                    Intent intent = new Intent(InformDetailsActivity.this, NewInformReplyActivity.class);
                    intent.putExtra("reply_num", noticeInfoBean.num);
                    intent.putExtra("name", noticeInfoBean.name);//单位名称
                    intent.putExtra("extra_notice_id", extra_notice_id);//通知单id
                    intent.putExtra("userStatus", userStatus);
                    if (!TextUtils.isEmpty(project_group_id)) {
                        intent.putExtra("project_group_id", project_group_id);
                    }
                    // Request code 1 is the code onActivityResult checks before reloading.
                    startActivityForResult(intent, 1);
                } else if ("1".equals(userStatus) || "2".equals(userStatus)) {//发起人销项
                    Intent intent = new Intent(InformDetailsActivity.this, NewInformReplyActivity.class);
                    intent.putExtra("reply_num", noticeInfoBean.num);
                    intent.putExtra("name", noticeInfoBean.name);//单位名称
                    intent.putExtra("extra_notice_id", extra_notice_id);//通知单id
                    intent.putExtra("userStatus", userStatus);
                    if (!TextUtils.isEmpty(project_group_id)) {
                        intent.putExtra("project_group_id", project_group_id);
                    }
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.iv_notice_reply://回复通知单模板
                // If the notice has no reply template URL, the tap is ignored.
                if (!TextUtils.isEmpty(noticeInfoBean.replyTemplete)) {
                    Intent intent = new Intent(InformDetailsActivity.this, ReplyNoticeViewActivity.class);//回复通知单超链接
                    intent.putExtra("url", noticeInfoBean.replyTemplete);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 returning RESULT_OK reloads the notice, so the new status and action are
        // shown; a cancelled return leaves the screen unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getDatas();
        }
    }
}
