/*
 * Loads one inspection record from the server by the id passed in the launching intent and fills a
 * read-only detail screen with it. onCreate binds the views, reads the intent and saved
 * preferences, then getData sends a GET request. On success the JSON is parsed into
 * patrolDetailBean, and setData fans out to helpers that rebuild the signer lists, problem rows,
 * reply text and reply photos. patrolDetailBean is the shared state: it is null until the first
 * successful load, and the click handlers read it. The reload action from the error view runs the
 * same request again.
 */
package com.fendevel.css.ui.inspectionplan;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.qhjbean.PatrolDetailBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.inform.FilePrePrintfViewActivity;
import com.fendevel.css.ui.routinginspection.InspectionHistoryActivity;
import com.fendevel.css.ui.routinginspection.QualityQuestionDetailActivity;
import com.fendevel.css.ui.routinginspection.SafeQuestionDetailActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener. It uses BaseActivity for context and for
 * the load-state views switched by loadStart, loadSuccess and loadNonet.
 */
public class AboutPatrolDetailActivity extends BaseActivity {


    private static final int TO_SIGN = 2;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_html)
    ImageView ivHtml;
    @BindView(R.id.iv_history)
    ImageView ivHistory;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    /**
     * Holds the parsed server response. It is replaced on each successful request and read by
     * setData, its helpers and the history and record click handlers.
     */
    private PatrolDetailBean patrolDetailBean;
    /**
     * Taken from the intent and appended to the request path. If the extra is missing, string
     * concatenation puts the text null into the URL.
     */
    private String patrol_third_id;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_about_plan)
    TextView tvAboutPlan;
    @BindView(R.id.tv_charge_name)
    TextView tvChargeName;
    @BindView(R.id.tv_in_name)
    TextView tvInName;
    @BindView(R.id.tv_third_name)
    TextView tvThirdName;
    @BindView(R.id.tv_distribute)
    TextView tvDistribute;
    @BindView(R.id.tv_range)
    TextView tvRange;
    @BindView(R.id.iv_project_major)
    ImageView ivProjectMajor;
    @BindView(R.id.iv_project_director)
    ImageView ivProjectDirector;
    @BindView(R.id.tv_occur_time)
    TextView tvOccurTime;
    @BindView(R.id.tv_change_time)
    TextView tvChangeTime;
    @BindView(R.id.tv_stop)
    TextView tvStop;
    @BindView(R.id.tv_reject_content)
    TextView tvRejectContent;
    @BindView(R.id.tv_reject_time)
    TextView tvRejectTime;
    @BindView(R.id.ll_reject)
    LinearLayout llReject;
    @BindView(R.id.tv_reply_time)
    TextView tvReplyTime;
    @BindView(R.id.tv_reply_content)
    TextView tvReplyContent;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.ll_reply)
    LinearLayout llReply;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.ll_charge_sign)
    LinearLayout llChargeSign;
    @BindView(R.id.ll_third_sign)
    LinearLayout llThirdSign;
    private ImageView ivSign;
    @BindView(R.id.ll_question)
    LinearLayout llQuestion;
    private String user_name;
    private String project_name;
    private String url_icon;
    private String picPath;
    private ImageView mSignView;
    private String user_id;
    private String token;
    private boolean sign;
    @BindView(R.id.rl_third_inspection)
    RelativeLayout rlThirdInspection;
    @BindView(R.id.rl_about_plan)
    RelativeLayout rlAboutPlan;
    private String agree = "0";
    /**
     * Read from preferences with a default of -1. In setProblemData, only the values 18 and 19
     * change which controls each problem row shows.
     */
    private String unit_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_about_patrol_detail, R.id.ll_top, R.id.scroll_view);
        // Binding runs after the layout is set, because ButterKnife looks up the annotated ids in
        // the activity's inflated views.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        // Uses the same API-level test as the block above, so viewTop is shown exactly when the
        // status bar has been made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);

        } else {

            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent has to run before getData, because the request needs patrol_third_id and
        // token. setStartData gives tvTime its label before any data arrives.
        fetchIntent();
        setStartData();
        setListener();
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        ivHistory.setOnClickListener(this);
        ivHtml.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_history:
                Intent intent = new Intent(this, InspectionHistoryActivity.class);
                Bundle bundle = new Bundle();
                // The reject history list is cast to Serializable for the bundle. This handler
                // reads patrolDetailBean directly, so it depends on a completed load.
                bundle.putSerializable("reject_history", (Serializable) patrolDetailBean.reject_history);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_html:
                // The record viewer opens only when recordHtml exists and its mime is non-empty.
                // In every other case the tap does nothing.
                if (patrolDetailBean.recordHtml != null && !TextUtils.isEmpty(patrolDetailBean.recordHtml.mime)) {
                    Intent intent1 = new Intent(this, FilePrePrintfViewActivity.class);
                    intent1.putExtra("url", patrolDetailBean.recordHtml.mime);
                    startActivity(intent1);
                }
                break;
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        patrol_third_id = intent.getStringExtra("patrol_third_id");
        project_name = intent.getStringExtra("project_group_name");
        // User details come from SpUtils with empty-string defaults. The token defaults to null
        // and is later placed as-is in the Authorization header.
        user_name = SpUtils.getInstance(context).getString("user_name", "");
        url_icon = SpUtils.getInstance(context).getString("url_icon", "");
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        unit_type = SpUtils.getInstance(this).getString("unit_type", "-1");
        token = SpUtils.getInstance(context).get("token", null);

        // Shows the saved project icon in ivIcon, using the same drawable both while loading and
        // when loading fails.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.project_details_top);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_details_top);
        bitmapUtils.display(ivIcon, url_icon);
    }

    private void setStartData() {
        // This is only the bare label. setData appends the creation date once insert_time is
        // known.
        tvTime.setText("创建时间:");
    }

    private void getData() {
        sign = false;
        // The id is appended as a path segment. For example, id 42 produces getPatrolThirdDetails
        // followed by /42.
        String url = ConstantUtils.getPatrolThirdDetails + "/" + patrol_third_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // loadStart is matched in the callback by loadSuccess or loadNonet. The failure branch,
        // the bad-errcode branch and the JSON-error branch all end in loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                Log.e("TAG", "" + s.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before parsing. If the errcode is not 200 or the JSON is
                // malformed, a later loadNonet call switches the screen to the error view.
                loadSuccess();
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Both keys are required; if either is absent, the catch switches to the
                    // no-network view.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as text, and only "200" counts as success. In that case
                    // msg carries the detail JSON rather than a message, and it is handed to Gson.
                    if (errcode.equals("200")) {
                        patrolDetailBean = JsonUtils.ToGson(msg, PatrolDetailBean.class);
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

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void setData() {
        // The creation date is written only when insert_time is present. substring(0, 11) keeps
        // characters 0 to 10 of the parsed time, so that string must be at least 11 characters
        // long.
        if (!TextUtils.isEmpty(patrolDetailBean.insert_time)) {
            tvTime.setText("创建时间:" + TimeTools.parseTime(patrolDetailBean.insert_time).substring(0, 11));
        }
        // The empty-string concatenation makes a null group name print as the text null instead of
        // throwing.
        tvName.setText("" + patrolDetailBean.project_group_name + "");
        tvPersonName.setText("巡检员:" + patrolDetailBean.create_user_name);
        // type "5" shows the related-plan row, with a fallback label when plan_tile is empty. type
        // "6" hides that row. Any other value leaves tvType and rlAboutPlan as the layout set
        // them.
        if ("5".equals(patrolDetailBean.type)) {
            tvType.setText("计划");
            rlAboutPlan.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(patrolDetailBean.plan_tile)){
                tvAboutPlan.setText("暂无关联计划");
            }else {
                tvAboutPlan.setText(patrolDetailBean.plan_tile);
            }
        } else if ("6".equals(patrolDetailBean.type)) {
            tvType.setText("临时");
            rlAboutPlan.setVisibility(View.GONE);
        }
        tvCode.setText(patrolDetailBean.patrol_number);
        tvChargeName.setText(patrolDetailBean.manager_names);
        tvInName.setText(patrolDetailBean.participant_names);
        if (!TextUtils.isEmpty(patrolDetailBean.third_names)) {
            rlThirdInspection.setVisibility(View.VISIBLE);
            tvThirdName.setText(patrolDetailBean.third_names);
        } else {
            rlThirdInspection.setVisibility(View.GONE);
        }
        // kind is checked in three places: here, in the problem-row text and in the problem click
        // target. Here, values other than "1" and "2" leave tvDistribute unchanged.
        if ("1".equals(patrolDetailBean.kind)) {
            tvDistribute.setText("质量");
        } else if ("2".equals(patrolDetailBean.kind)) {
            tvDistribute.setText("安全");
        }
        // Any is_public value other than "1", including null, selects the second visibility label.
        if ("1".equals(patrolDetailBean.is_public)) {
            tvRange.setText("公开");
        } else {
            tvRange.setText("涉及方可见");
        }
        // Each flag chooses between the selected and unselected drawables. Only "1" counts as set.
        if ("1".equals(patrolDetailBean.majordomo_at)) {
            ivProjectMajor.setBackgroundResource(R.drawable.qh_project_is_select);
        } else {
            ivProjectMajor.setBackgroundResource(R.drawable.qh_project_no_select);
        }
        if ("1".equals(patrolDetailBean.manager_at)) {
            ivProjectDirector.setBackgroundResource(R.drawable.qh_project_is_select);

        } else {
            ivProjectDirector.setBackgroundResource(R.drawable.qh_project_no_select);
        }
        tvOccurTime.setText(TimeTools.parseTime(patrolDetailBean.arise_time).substring(0, 11));
        // When a reply is required, the deadline is shown, and tvStop appears only if is_now is
        // "1". Otherwise tvStop is hidden and the deadline slot shows fixed text instead of a
        // date.
        if ("1".equals(patrolDetailBean.need_replay)) {
            tvChangeTime.setText(TimeTools.parseTime(patrolDetailBean.deadline).substring(0, 11));
            if ("1".equals(patrolDetailBean.is_now)) {
                tvStop.setVisibility(View.VISIBLE);

            } else {
                tvStop.setVisibility(View.GONE);
            }
        } else {
            tvStop.setVisibility(View.GONE);
            tvChangeTime.setText("无需回复");
        }
        // The charge signers are always rebuilt. The third-party list is rebuilt only when
        // third_signs is non-empty, because setThirdSign is the only code that clears llThirdSign.
        setChargeSign();
        if (patrolDetailBean.third_signs != null && patrolDetailBean.third_signs.size() > 0) {
            setThirdSign();
        }
        // This chain sets the status label and the record icon. Its llReply and llReject settings
        // are overridden by the checks below, so reply_content and reject_content decide the final
        // visibility of those two blocks. An unknown status leaves tvStatus and ivHtml unchanged.
        if ("0".equals(patrolDetailBean.status)) {
            tvStatus.setText("未处理");
            llReply.setVisibility(View.GONE);
            llReject.setVisibility(View.GONE);
            ivHtml.setVisibility(View.GONE);
        } else if ("1".equals(patrolDetailBean.status)) {
            tvStatus.setText("待整改");
            llReply.setVisibility(View.GONE);
            ivHtml.setVisibility(View.VISIBLE);
        } else if ("2".equals(patrolDetailBean.status)) {
            tvStatus.setText("已回复");
            llReply.setVisibility(View.VISIBLE);
            ivHtml.setVisibility(View.VISIBLE);
        } else if ("3".equals(patrolDetailBean.status)) {
            tvStatus.setText("已驳回");
            llReply.setVisibility(View.VISIBLE);
            ivHtml.setVisibility(View.VISIBLE);
        } else if ("4".equals(patrolDetailBean.status)) {
            tvStatus.setText("已销项");
            ivHtml.setVisibility(View.VISIBLE);
        }
        if (patrolDetailBean.problemLists != null && patrolDetailBean.problemLists.size() > 0) {
            setProblemData();
        }
        // The reply block is shown whenever reply_content is non-empty, whatever the status.
        if (!TextUtils.isEmpty(patrolDetailBean.reply_content)) {
            llReply.setVisibility(View.VISIBLE);
            replyData();
        } else {
            llReply.setVisibility(View.GONE);
        }
        // The reject block needs both a non-empty reject_content and status "3". Either one alone
        // keeps it hidden.
        if (!TextUtils.isEmpty(patrolDetailBean.reject_content) && "3".equals(patrolDetailBean.status)) {
            rejectData();
            llReject.setVisibility(View.VISIBLE);
        } else {
            llReject.setVisibility(View.GONE);
        }
        // The history icon is shown only when there is at least one earlier rejection to pass to
        // InspectionHistoryActivity.
        if (patrolDetailBean.reject_history != null && patrolDetailBean.reject_history.size() > 0) {
            ivHistory.setVisibility(View.VISIBLE);
        } else {
            ivHistory.setVisibility(View.GONE);
        }
    }

    /**
     * For each unit this adds a header row, then one row per user, then a divider. For example,
     * two units with 3 and 1 users add 2 headers, 4 user rows and 2 dividers, 8 child views in
     * total.
     */
    private void setChargeSign() {
        llChargeSign.removeAllViews();
        List<PatrolDetailBean.ManagerBean> manager_signs = patrolDetailBean.manager_signs;

        for (int i = 0; i < manager_signs.size(); i++) {
            PatrolDetailBean.ManagerBean managerBean = manager_signs.get(i);
            View companyView = View.inflate(this, R.layout.item_manage_company, null);
            TextView tv_company_name = (TextView) companyView.findViewById(R.id.tv_company_name);
            tv_company_name.setText("负责人：" + managerBean.unit_name);
            llChargeSign.addView(companyView);
            for (int j = 0; j < manager_signs.get(i).users.size(); j++) {
                PatrolDetailBean.ManagerBean.UserBean userBean = manager_signs.get(i).users.get(j);
                View view = View.inflate(this, R.layout.item_manage_sign, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                ImageView iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
                ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
                tv_name.setText(userBean.user_name + "(签名)：");
                // The placeholder iv_sign is hidden and the signature loads into image_view. A
                // failed load shows the error drawable, and an empty user_sign leaves image_view
                // as the layout set it.
                iv_sign.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userBean.user_sign)) {
                    Glide.with(this).load(Uri.parse(userBean.user_sign))
                            .error(R.drawable.qh_image_photo).into(image_view);
                }
                llChargeSign.addView(view);
            }
            View line = View.inflate(this, R.layout.item_manage_line, null);
            llChargeSign.addView(line);
        }
    }

    /**
     * Builds the third-party signers with the same row structure as setChargeSign, but with a
     * different header prefix and the ThirdPersonBean users.
     */
    private void setThirdSign() {
        llThirdSign.removeAllViews();
        List<PatrolDetailBean.ThirdPersonBean> third_signs = patrolDetailBean.third_signs;
        for (int i = 0; i < third_signs.size(); i++) {
            PatrolDetailBean.ThirdPersonBean thirdPersonBean = third_signs.get(i);
            View companyView = View.inflate(this, R.layout.item_manage_company, null);
            TextView tv_company_name = (TextView) companyView.findViewById(R.id.tv_company_name);
            tv_company_name.setText("第三方巡检：" + thirdPersonBean.unit_name);
            llThirdSign.addView(companyView);
            for (int j = 0; j < thirdPersonBean.users.size(); j++) {
                PatrolDetailBean.ThirdPersonBean.UserBean userBean = thirdPersonBean.users.get(j);
                View view = View.inflate(this, R.layout.item_manage_sign, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                ImageView iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
                ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
                tv_name.setText(userBean.user_name + "(签名)：");
                iv_sign.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userBean.user_sign)) {
                    Glide.with(this).load(Uri.parse(userBean.user_sign))
                            .error(R.drawable.qh_image_photo).into(image_view);
                }
                llThirdSign.addView(view);
            }
            View line = View.inflate(this, R.layout.item_manage_line, null);
            llThirdSign.addView(line);
        }
    }

    private void replyData() {
        // The reply time uses the same 11-character cut as the other dates, so the parsed
        // reply_time must be at least that long.
        tvReplyTime.setText("回复时间 " + TimeTools.parseTime(patrolDetailBean.reply_time).substring(0, 11));
        tvReplyContent.setText(patrolDetailBean.reply_content);
        // llPhotoList is cleared only inside the non-empty branch. Photos are then added in the
        // order of reply_mimes.
        if (patrolDetailBean.reply_mimes != null && patrolDetailBean.reply_mimes.size() > 0) {
            tvPhoto.setVisibility(View.VISIBLE);
            llPhotoList.removeAllViews();
            for (int i = 0; i < patrolDetailBean.reply_mimes.size(); i++) {
                addPicToList(patrolDetailBean.reply_mimes.get(i).mime);
            }
        } else {
            tvPhoto.setVisibility(View.GONE);
        }
    }

    private void rejectData() {
        tvRejectContent.setText(patrolDetailBean.reject_content);
        tvRejectTime.setText("驳回时间：" + TimeTools.parseTime(patrolDetailBean.reject_time).substring(0, 11));
    }

    /**
     * Each thumbnail is 60 by 85 dp, converted by Util.dip2px, with a 10 dp right margin. mime is
     * final so that the click listener can capture it and pass the same URL to ShowBigImage.
     */
    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        // A new BitmapUtils is created for each photo, with the same placeholder drawable used
        // while loading and on failure.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        llPhotoList.addView(view, params);
    }

    /**
     * Rows are numbered from 1. For example, the third entry in problemLists is labelled with
     * index 3.
     */
    private void setProblemData() {
        llQuestion.removeAllViews();
        List<PatrolDetailBean.ProblemBean> problems = patrolDetailBean.problemLists;
        for (int i = 0; i < problems.size(); i++) {
            // Declared final so that the row's click listener can capture this exact problem and
            // pass it on.
            final PatrolDetailBean.ProblemBean problemBean = problems.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_question, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            ImageView iv_more = (ImageView) view.findViewById(R.id.iv_more);
            RelativeLayout rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
            tv_name.setText("问题" + (i + 1));
            // kind "1" produces quality text. Every other kind produces safety text with a grade
            // label. Grades 1, 2, 3 and 5 get a bracketed label, and any other grade, such as 4 or
            // null, falls through to the unbracketed form.
            if ("1".equals(patrolDetailBean.kind)) {
                tv_content.setText("[质量]" + problemBean.type_name + " > " + problemBean.theme_name);
            } else {
                String grade = problemBean.theme_grade;
                if ("1".equals(grade)) {
                    tv_content.setText("[安全]" + problemBean.type_name + " > 【低】 > " + problemBean.theme_name);
                } else if ("2".equals(grade)) {
                    tv_content.setText("[安全]" + problemBean.type_name + " > 【中】 > " + problemBean.theme_name);
                } else if ("3".equals(grade)) {
                    tv_content.setText("[安全]" + problemBean.type_name + " > 【高】 >" + problemBean.theme_name);
                } else if ("5".equals(grade)) {
                    tv_content.setText("[安全]" + problemBean.type_name + " > 【关键】 > " + problemBean.theme_name);
                } else {
                    tv_content.setText("[安全]" + problemBean.type_name + ">" + problemBean.theme_name);
                }
            }
            // The delete control is always hidden here. For unit types 18 and 19, rl_content is
            // shown and iv_more is hidden, and every other unit type gets the opposite.
            iv_delete.setVisibility(View.GONE);
            if ("18".equals(unit_type) || "19".equals(unit_type)) {
                rl_content.setVisibility(View.VISIBLE);
                iv_more.setVisibility(View.GONE);
            } else {
                rl_content.setVisibility(View.GONE);
                iv_more.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    // The kind picks the detail screen. A kind other than "1" or "2" leaves intent
                    // null, and the tap returns without navigating.
                    if ("1".equals(patrolDetailBean.kind)) {
                        intent = new Intent(context, QualityQuestionDetailActivity.class);
                    } else if ("2".equals(patrolDetailBean.kind)) {
                        intent = new Intent(context, SafeQuestionDetailActivity.class);
                    }
                    if (intent == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The whole ProblemBean goes into the bundle, which the putSerializable
                    // signature allows only because the bean type is Serializable.
                    bundle.putSerializable("problemBean", problemBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            llQuestion.addView(view);
        }
    }
}
