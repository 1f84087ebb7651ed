/*
 * Shows one patrol inspection record and lets the current user act on it. getData fetches the
 * record by patrol_third_id from the server, using the saved token. It unwraps an errcode/msg
 * envelope into patrolDetailBean, and setData then fills the header, the signature lists, the
 * problem list and the reply and reject panels. Which action controls appear depends on the
 * record's status and on whether the user is a listed manager or the record's creator. A signature
 * drawn in BaseSignatureActivity comes back through onActivityResult as a file path and is
 * uploaded by sign(). Child screens started with request code 1 trigger a reload when they return
 * result 1.
 */
package com.fendevel.css.ui.routinginspection;

import android.app.Dialog;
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

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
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
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.PatrolDetailBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.BaseSignatureActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.inform.FilePrePrintfViewActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检详情页
 */

public class PatrolDetailActivity extends BaseActivity {
    /**
     * Every view field below is injected by ButterKnife.bind in onCreate, so none of them may be
     * touched before that call.
     */
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.iv_history)
    ImageView ivHistory;
    @BindView(R.id.iv_html)
    ImageView ivHtml;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_charge_name)
    TextView tvChargeName;
    @BindView(R.id.tv_in_name)
    TextView tvInName;
    @BindView(R.id.tv_distribute)
    TextView tvDistribute;
    @BindView(R.id.tv_range)
    TextView tvRange;
    @BindView(R.id.iv_project_director)
    ImageView ivProjectDirector;
    @BindView(R.id.iv_project_major)
    ImageView ivProjectMajor;
    @BindView(R.id.tv_occur_time)
    TextView tvOccurTime;
    @BindView(R.id.tv_change_time)
    TextView tvChangeTime;
    @BindView(R.id.tv_stop)
    TextView tvStop;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    @BindView(R.id.rl_third_inspection)
    RelativeLayout rlThirdInspection;
    @BindView(R.id.rl_about_plan)
    RelativeLayout rlAboutPlan;
    @BindView(R.id.tv_about_plan)
    TextView tvAboutPlan;
    @BindView(R.id.tv_third_name)
    TextView tvThirdName;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.ll_charge_sign)
    LinearLayout llChargeSign;
    @BindView(R.id.ll_third_sign)
    LinearLayout llThirdSign;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_reject)
    TextView tvReject;
    @BindView(R.id.ll_reject)
    LinearLayout llReject;
    @BindView(R.id.tv_reject_title)
    TextView tvRejectTitle;
    @BindView(R.id.tv_reject_content)
    TextView tvRejectContent;
    @BindView(R.id.tv_reject_time)
    TextView tvRejectTime;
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
    @BindView(R.id.ll_question)
    LinearLayout llQuestion;
    @BindView(R.id.ll_stop)
    RelativeLayout llStop;
    @BindView(R.id.tv_cancel_reply)
    TextView tvCancelReply;
    @BindView(R.id.iv_select)
    ImageView ivSelect;
    @BindView(R.id.ll_select)
    LinearLayout llSelect;
    /**
     * The record parsed by the latest successful getData. It stays null until the first load, and
     * each reload replaces it, so click handlers read whichever record is current when they run.
     */
    private PatrolDetailBean patrolDetailBean;
    /**
     * The record id and project name come from the launching intent; the user name, icon URL, user
     * id and token come from shared preferences. user_id defaults to an empty string, so ownership
     * comparisons simply fail when it is absent, while token defaults to null.
     */
    private String patrol_third_id, project_name, user_name, user_id, token, url_icon;
    /**
     * Defaults to "-1" when the preference is missing; setProblemData compares it against "18" and
     * "19" to choose which part of each problem row is shown.
     */
    private String unit_type;
    /**
     * Acknowledgement flag, always "0" or "1". It starts at "0" for each new screen, ll_select
     * toggles it, and the reply buttons open the reply screen only while it is "1".
     */
    private String agree = "0";
    /**
     * Image view of the signature row the user last tapped. onActivityResult draws the returned
     * signature into it, so it must be set before the signature screen returns.
     */
    private ImageView mSignView;
    /**
     * Request code for the signature screen; it differs from the code 1 used for the reply, reject
     * and problem screens, so onActivityResult can tell the results apart.
     */
    private static final int TO_SIGN = 2;
    /**
     * Local file path of the most recently drawn signature. It is empty until a signature comes
     * back, and tv_sign refuses to upload while it is empty.
     */
    private String picPath;
    private ImageView ivSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout through the base class, passing the top bar and scroll view ids.
        setViewLoad(R.layout.activity_patrol_detail, R.id.ll_top, R.id.scroll_view);
        // Binding must come before any view field is used, including viewTop just below.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21)
            StatusBarUtil.setImgTransparent(this);
        // The viewTop spacer is shown exactly when the transparent status bar has been applied,
        // and hidden on older systems.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // The order matters: fetchIntent loads project_name, user_id and token, which
        // setStartData, setData and getData all read.
        fetchIntent();
        setStartData();
        setListener();
        getData();
    }

    /**
     * Registers only the controls whose behaviour does not depend on the loaded record. The reply,
     * close and reject buttons get their listeners in setData once the status is known.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        ivHistory.setOnClickListener(this);
        ivHtml.setOnClickListener(this);
        tvSign.setOnClickListener(this);
        llSelect.setOnClickListener(this);
        llStop.setOnClickListener(this);
    }

    /**
     * Lets the base class see the click first, then dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_history:
                // Hands the current record's reject history to the history screen as a
                // serializable extra under "reject_history".
                Intent intent = new Intent(this, InspectionHistoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("reject_history", (Serializable) patrolDetailBean.reject_history);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_html:
                // The record sheet opens only when recordHtml exists and its mime field is
                // non-empty; that mime value is passed as the page URL.
                if (patrolDetailBean.recordHtml != null)
                    if (!TextUtils.isEmpty(patrolDetailBean.recordHtml.mime)) {
                        Intent intent1 = new Intent(this, FilePrePrintfViewActivity.class);
                        intent1.putExtra("url", patrolDetailBean.recordHtml.mime);
                        intent1.putExtra("title", "巡检记录单");
                        startActivity(intent1);
                    }
                break;
            case R.id.tv_sign:
                // Upload is possible only after a signature has come back from
                // BaseSignatureActivity and set picPath.
                if (TextUtils.isEmpty(picPath))
                    ToastUtils.shortgmsg(this, "请签名！");
                else sign();

                break;
            case R.id.ll_stop:
                // Opens the rectification notice screen with no extras.
                Intent intent2 = new Intent(this, RectificationNoticeActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_select:
                // Toggles between the two states and swaps the checkbox drawable to match, so the
                // icon always reflects agree.
                if ("0".equals(agree)) {
                    agree = "1";
                    ivSelect.setBackgroundResource(R.drawable.qh_project_is_select);
                } else {
                    agree = "0";
                    ivSelect.setBackgroundResource(R.drawable.qh_project_no_select);
                }
                break;
        }
    }

    /**
     * Reads the per-screen values and the user's stored identity, then starts loading the project
     * header image. BitmapUtils shows project_details_top both while the image loads and if it
     * fails.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        patrol_third_id = intent.getStringExtra("patrol_third_id");
        project_name = intent.getStringExtra("project_group_name");
        user_name = SpUtils.getInstance(context).getString("user_name", "");
        url_icon = SpUtils.getInstance(context).getString("url_icon", "");
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        unit_type = SpUtils.getInstance(this).getString("unit_type", "-1");
        token = SpUtils.getInstance(context).get("token", null);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // 设置默认加载的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.project_details_top);
        // 设置加载失败的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_details_top);
        bitmapUtils.display(ivIcon, url_icon);
    }

    /**
     * Placeholder content shown before the request finishes; setData later appends the real
     * creation time to the label.
     */
    private void setStartData() {
        tvName.setText(project_name);
        tvTime.setText("创建时间:");
    }


    /**
     * Loads the record and redraws the screen; it runs at start, on retry, after child screens
     * return result 1, and after a successful signature upload.
     */
    private void getData() {
        // Reset before rebuilding, so only the signature rows built from the fresh record can turn
        // the sign button back on.
        sign = false;
        // The record id is appended as a path segment, for example id "42" gives the base URL
        // followed by "/42".
        String url = ConstantUtils.getPatrolThirdDetails + "/" + patrol_third_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // Puts the base screen into its loading state; the callbacks below switch it to success or
        // to no-network.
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
                loadSuccess();
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // On success msg carries the record. getString returns JSON text whether
                        // the server nests it as an object or sends it as a string, so Gson parses
                        // either form.
                        patrolDetailBean = JsonUtils.ToGson(msg, PatrolDetailBean.class);
                        setData();
                    } else {
                        // On a non-200 errcode, msg holds the server's message, which is appended
                        // to the toast.
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * True when at least one unsigned signature row belongs to the current user while the status
     * is "0". setChargeSign and setThirdSign set it while building rows, and setData reads it only
     * after both have run.
     */
    private boolean sign;

    /**
     * Fills every section from patrolDetailBean. The header fields come first, then the signature
     * lists, then a status switch that decides which action controls and panels show, and finally
     * the problem, reply, reject and history sections.
     */
    private void setData() {
        if (!TextUtils.isEmpty(patrolDetailBean.insert_time))
            tvTime.setText("创建时间:" + TimeTools.parseTime(patrolDetailBean.insert_time).substring(0, 11));
        tvPersonName.setText("巡检员:" + patrolDetailBean.create_user_name);
        // Type "5" is shown as a plan and reveals the linked-plan row, with a placeholder when
        // plan_tile is empty. Type "6" is temporary and hides the row, and any other type leaves
        // both as they were.
        if ("5".equals(patrolDetailBean.type)) {
            tvType.setText("计划");
            rlAboutPlan.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(patrolDetailBean.plan_tile))
                tvAboutPlan.setText("暂无关联计划");
            else tvAboutPlan.setText(patrolDetailBean.plan_tile);
        } else if ("6".equals(patrolDetailBean.type)) {
            tvType.setText("临时");
            rlAboutPlan.setVisibility(View.GONE);
        }
        tvCode.setText(patrolDetailBean.patrol_number);
        tvChargeName.setText(patrolDetailBean.manager_names);
        tvInName.setText(patrolDetailBean.participant_names);
        // The third-party inspector row appears only when third_names is non-empty.
        if (!TextUtils.isEmpty(patrolDetailBean.third_names)) {
            rlThirdInspection.setVisibility(View.VISIBLE);
            tvThirdName.setText(patrolDetailBean.third_names);
        } else {
            rlThirdInspection.setVisibility(View.GONE);
        }
        // Kind "1" means quality and "2" means safety. Other values leave the label untouched, and
        // the same kind field later drives problem text and the problem detail screen.
        if ("1".equals(patrolDetailBean.kind)) {
            tvDistribute.setText("质量");
        } else if ("2".equals(patrolDetailBean.kind)) {
            tvDistribute.setText("安全");
        }
        // Only "1" counts as public; any other value, including null, shows the restricted label.
        if ("1".equals(patrolDetailBean.is_public)) {
            tvRange.setText("公开");
        } else {
            tvRange.setText("涉及方可见");
        }
        // These two flags are only displayed as checkbox drawables, with no listeners, so the user
        // cannot change them here.
        if ("1".equals(patrolDetailBean.majordomo_at))
            ivProjectMajor.setBackgroundResource(R.drawable.qh_project_is_select);
        else ivProjectMajor.setBackgroundResource(R.drawable.qh_project_no_select);
        if ("1".equals(patrolDetailBean.manager_at))
            ivProjectDirector.setBackgroundResource(R.drawable.qh_project_is_select);
        else ivProjectDirector.setBackgroundResource(R.drawable.qh_project_no_select);
        tvOccurTime.setText(TimeTools.parseTime(patrolDetailBean.arise_time).substring(0, 11));
        // When a reply is required, the deadline is shown and tv_stop appears only if is_now is
        // "1". Otherwise tv_stop is hidden and the deadline field reads that no reply is needed.
        if ("1".equals(patrolDetailBean.need_replay)) {
            tvChangeTime.setText(TimeTools.parseTime(patrolDetailBean.deadline).substring(0, 11));
            if ("1".equals(patrolDetailBean.is_now))
                tvStop.setVisibility(View.VISIBLE);
            else tvStop.setVisibility(View.GONE);
        } else {
            tvStop.setVisibility(View.GONE);
            tvChangeTime.setText("无需回复");
        }
        // The manager list is always rebuilt, while the third-party list is rebuilt only when the
        // record has third-party signers.
        setChargeSign();
        if (patrolDetailBean.third_signs != null && patrolDetailBean.third_signs.size() > 0)
            setThirdSign();
        // This must follow both list builders, since they are what set sign.
        if (sign)
            tvSign.setVisibility(View.VISIBLE);
        else tvSign.setVisibility(View.GONE);
        // Status "0" is unprocessed: signing is the only action, so the reply button, notice link
        // and record sheet are hidden.
        if ("0".equals(patrolDetailBean.status)) {
            tvStatus.setText("未处理");
            llReply.setVisibility(View.GONE);
            llReject.setVisibility(View.GONE);
            llStop.setVisibility(View.GONE);
            tvCancelReply.setVisibility(View.GONE);
            ivHtml.setVisibility(View.GONE);
        } else if ("1".equals(patrolDetailBean.status)) {
            tvStatus.setText("待整改");
            llReply.setVisibility(View.GONE);
            llStop.setVisibility(View.GONE);
            tvCancelReply.setVisibility(View.GONE);
            ivHtml.setVisibility(View.VISIBLE);
            // break leaves only the inner loop, so a user listed under several units gets the same
            // state set again for each one, with the same effect.
            for (int i = 0; i < patrolDetailBean.manager_signs.size(); i++) {
                for (int j = 0; j < patrolDetailBean.manager_signs.get(i).users.size(); j++) {
                    if(user_id.equals(patrolDetailBean.manager_signs.get(i).users.get(j).user_id)){
                        llStop.setVisibility(View.VISIBLE);
                        tvCancelReply.setVisibility(View.VISIBLE);
                        tvCancelReply.setText("回 复");
                        tvCancelReply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reply screen opens only after the rectification notice
                                // checkbox is ticked; it uses request code 1, so returning result
                                // 1 reloads the record.
                                if ("1".equals(agree)) {
                                    Intent intent = new Intent(PatrolDetailActivity.this, PatrolReplyActivity.class);
                                    intent.putExtra("patrol_third_id", patrol_third_id);
                                    startActivityForResult(intent, 1);
                                } else {
                                    ToastUtils.shortgmsg(context, "请勾选整改须知！");
                                }
                            }
                        });
                        break;
                    }

                }
            }
        } else if ("2".equals(patrolDetailBean.status)) {
            tvStatus.setText("已回复");
            llReply.setVisibility(View.VISIBLE);
            tvCancelReply.setVisibility(View.GONE);
            llStop.setVisibility(View.GONE);
            ivHtml.setVisibility(View.VISIBLE);
            if (user_id.equals(patrolDetailBean.create_user)) {
                llBottom.setVisibility(View.VISIBLE);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
                tvReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reject screen receives the number of problems as text, for example
                        // three problems give "3", plus the record id. Request code 1 makes a
                        // result of 1 reload the record.
                        Intent intent = new Intent(context, PatrolRejectActivity.class);
                        intent.putExtra("patrol_third_id", patrol_third_id);
                        intent.putExtra("count", "" + patrolDetailBean.problemLists.size());
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                llBottom.setVisibility(View.GONE);
            }
        } else if ("3".equals(patrolDetailBean.status)) {
            tvStatus.setText("已驳回");
            llReply.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.GONE);
            tvCancelReply.setVisibility(View.GONE);
            llStop.setVisibility(View.GONE);
            ivHtml.setVisibility(View.VISIBLE);
            for (int i = 0; i < patrolDetailBean.manager_signs.size(); i++) {
                for (int j = 0; j < patrolDetailBean.manager_signs.get(i).users.size(); j++) {
                    if(user_id.equals(patrolDetailBean.manager_signs.get(i).users.get(j).user_id)){
                        tvCancelReply.setVisibility(View.VISIBLE);
                        tvCancelReply.setText("回 复");
                        llStop.setVisibility(View.VISIBLE);
                        tvCancelReply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("1".equals(agree)) {
                                    Intent intent = new Intent(PatrolDetailActivity.this, PatrolReplyActivity.class);
                                    intent.putExtra("patrol_third_id", patrol_third_id);
                                    startActivityForResult(intent, 1);
                                } else {
                                    ToastUtils.shortgmsg(context, "请勾选整改须知！");
                                }
                            }
                        });
                        break;
                    }

                }
            }
        } else if ("4".equals(patrolDetailBean.status)) {
            llStop.setVisibility(View.GONE);
            tvStatus.setText("已销项");
            llBottom.setVisibility(View.GONE);
            tvCancelReply.setVisibility(View.GONE);
            ivHtml.setVisibility(View.VISIBLE);
        }
        // Problem rows are rebuilt only when the record has at least one problem.
        if (patrolDetailBean.problemLists != null && patrolDetailBean.problemLists.size() > 0) {
            setProblemData();
        }
        // This check alone decides whether the reply panel is visible, whatever the status branch
        // set earlier.
        if (!TextUtils.isEmpty(patrolDetailBean.reply_content)) {
            llReply.setVisibility(View.VISIBLE);
            replyData();
        } else {
            llReply.setVisibility(View.GONE);
        }
        // The reject panel needs both reject text and status "3", so an older rejection is hidden
        // once the record moves on.
        if (!TextUtils.isEmpty(patrolDetailBean.reject_content) && "3".equals(patrolDetailBean.status)) {
            rejectData();
            llReject.setVisibility(View.VISIBLE);
        } else {
            llReject.setVisibility(View.GONE);
        }
        if (patrolDetailBean.reject_history != null && patrolDetailBean.reject_history.size() > 0) {
            ivHistory.setVisibility(View.VISIBLE);
        } else {
            ivHistory.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds llChargeSign from scratch. For each unit it adds a header, then one signature row
     * per user, then a divider. For example, two units with 3 and 1 users produce 2 headers, 4
     * rows and 2 dividers.
     */
    private void setChargeSign() {
        // Clearing first keeps a reload from appending duplicate rows.
        llChargeSign.removeAllViews();
        final List<PatrolDetailBean.ManagerBean> manager_signs = patrolDetailBean.manager_signs;
        for (int i = 0; i < manager_signs.size(); i++) {
                PatrolDetailBean.ManagerBean managerBean = manager_signs.get(i);
                View companyView = View.inflate(this, R.layout.item_manage_company, null);
                TextView tv_company_name = (TextView) companyView.findViewById(R.id.tv_company_name);
                tv_company_name.setText("负责人：" + managerBean.unit_name);
                llChargeSign.addView(companyView);
                for (int j = 0; j < manager_signs.get(i).users.size(); j++) {
                    final PatrolDetailBean.ManagerBean.UserBean userBean = manager_signs.get(i).users.get(j);
                    View view = View.inflate(this, R.layout.item_manage_sign, null);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    ImageView iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
                    final ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
                    tv_name.setText(userBean.user_name + "(签名)：");
                    // A row without a signature URL becomes tappable only for the current user
                    // while the status is "0", and that case also enables the shared sign button.
                    // Other unsigned rows stay blank without a marker.
                    if (TextUtils.isEmpty(userBean.user_sign)) {
                        if (user_id.equals(userBean.user_id) && "0".equals(patrolDetailBean.status)) {
                            iv_sign.setVisibility(View.VISIBLE);
                            sign = true;
                            // The tapped row's image view is remembered for onActivityResult.
                            // Setting it right after startActivityForResult still comes before the
                            // result arrives, because results are delivered later on the main
                            // thread.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                    startActivityForResult(intent, TO_SIGN);
                                    mSignView = image_view;
                                    ivSign = iv_sign;
                                }
                            });
                        } else {
                            iv_sign.setVisibility(View.GONE);
                        }
                    } else {
                        // An existing signature is loaded from its URL string, with qh_image_photo
                        // shown if loading fails.
                        Glide.with(this).load(Uri.parse(userBean.user_sign)).error(R.drawable.qh_image_photo).into(image_view);
                       iv_sign.setVisibility(View.GONE);
                    }
                    llChargeSign.addView(view);
                }
                View line = View.inflate(this, R.layout.item_manage_line, null);
                llChargeSign.addView(line);

        }
    }

    /**
     * Builds the third-party signature list the same way as setChargeSign, but with a third-party
     * header prefix. Signing here shares mSignView, TO_SIGN and picPath with the manager list, so
     * only the most recent signature from either list is kept and uploaded.
     */
    private void setThirdSign() {
        llThirdSign.removeAllViews();
        final List<PatrolDetailBean.ThirdPersonBean> third_signs = patrolDetailBean.third_signs;
        for (int i = 0; i < third_signs.size(); i++) {
            PatrolDetailBean.ThirdPersonBean thirdPersonBean = third_signs.get(i);
            View companyView = View.inflate(this, R.layout.item_manage_company, null);
            TextView tv_company_name = (TextView) companyView.findViewById(R.id.tv_company_name);
            tv_company_name.setText("第三方巡检：" + thirdPersonBean.unit_name);
            llThirdSign.addView(companyView);
            for (int j = 0; j < thirdPersonBean.users.size(); j++) {
                final PatrolDetailBean.ThirdPersonBean.UserBean userBean = thirdPersonBean.users.get(j);
                View view = View.inflate(this, R.layout.item_manage_sign, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                ImageView iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
                final ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
                tv_name.setText(userBean.user_name + "(签名)：");
                if (TextUtils.isEmpty(userBean.user_sign)) {
                    if (user_id.equals(userBean.user_id) && "0".equals(patrolDetailBean.status)) {
                        iv_sign.setVisibility(View.VISIBLE);
                        sign = true;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, BaseSignatureActivity.class);
                                startActivityForResult(intent, TO_SIGN);
                                mSignView = image_view;
                                ivSign = iv_sign;
                            }
                        });

                    } else {
                        iv_sign.setVisibility(View.GONE);
                    }
                } else {
                    Glide.with(this).load(Uri.parse(userBean.user_sign)).error(R.drawable.qh_image_photo).into(image_view);
                    iv_sign.setVisibility(View.GONE);
                }
                llThirdSign.addView(view);
            }
            View line = View.inflate(this, R.layout.item_manage_line, null);
            llThirdSign.addView(line);
        }
    }


    /**
     * Shows the reply time, trimmed to its first 11 characters, and the reply text. Thumbnails are
     * rebuilt from reply_mimes, and the photo label is hidden when there are none.
     */
    private void replyData() {
        tvReplyTime.setText("回复时间 " + TimeTools.parseTime(patrolDetailBean.reply_time).substring(0, 11));
        tvReplyContent.setText(patrolDetailBean.reply_content);
        if (patrolDetailBean.reply_mimes != null && patrolDetailBean.reply_mimes.size() > 0) {
            tvPhoto.setVisibility(View.VISIBLE);
            llPhotoList.removeAllViews();
            for (int i = 0; i < patrolDetailBean.reply_mimes.size(); i++) {
                addPicToList(patrolDetailBean.reply_mimes.get(i).mime);
            }
        } else tvPhoto.setVisibility(View.GONE);
    }

    private void rejectData() {
        // The title includes the unfinished-problem count only when it is present, for example "2"
        // gives the text with 问题2个; otherwise the layout's default title stays.
        if (!TextUtils.isEmpty(patrolDetailBean.unfinished))
            tvRejectTitle.setText("驳回原因(问题" + patrolDetailBean.unfinished + "个)：");
        tvRejectContent.setText(patrolDetailBean.reject_content);
        // Only the first 11 characters of the formatted reject time are shown.
        tvRejectTime.setText("驳回时间：" + TimeTools.parseTime(patrolDetailBean.reject_time).substring(0, 11));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            getData();
        }
        if (requestCode == TO_SIGN && resultCode == RESULT_OK) {
            picPath = data.getStringExtra("path");
            Glide.with(this).load("file://" + picPath).into(mSignView);
        }
    }

    /**
     * Appends one fixed-size thumbnail for an image URL to llPhotoList. Tapping the thumbnail
     * opens ShowBigImage with the same URL.
     */
    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // The 60 by 85 size and the 10 right margin are in dp, converted to pixels by Util.dip2px,
        // so thumbnails look the same across screen densities.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        // A new BitmapUtils is created for each picture, with qh_image_photo shown while loading
        // and on failure.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // 设置默认加载的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        // 设置加载失败的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        llPhotoList.addView(view, params);
    }

    /**
     * Asks for confirmation, then posts the close request; the "no" button does nothing here.
     */
    private void cancel() {
        Util.showDialog(context, "是否销项?", "是", "否", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ConstantUtils.rejectPatrolThird;
                RequestParams params = new RequestParams();
                params.addHeader("Authorization", token);
                params.addBodyParameter("patrol_third_id", patrol_third_id);
                // The body carries the record id and type "2", with the token sent as the
                // Authorization header.
                params.addBodyParameter("type", "2");
                HttpUtils httpUtils = new HttpUtils();
                final Dialog dialog = Util.createProgressDialog(context, "正在提交");
                dialog.show();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The progress dialog is dismissed first in both callbacks, so it never
                        // outlives the request.
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        Log.e("tag", "" + responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            // On errcode "200" the screen finishes without reloading. Any other
                            // errcode shows a failure toast, while a JSON parse error is only
                            // logged, with no toast.
                            if (str.equals("200")) {
                                ToastUtils.shortgmsg(context, "销项成功");
                                finish();
                            } else {
                                ToastUtils.shortgmsg(context, "销项失败");
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Rebuilds llQuestion with one read-only row per problem, numbered from 1. Each row opens the
     * quality or safety detail screen according to the record's kind.
     */
    private void setProblemData() {
        llQuestion.removeAllViews();
        final List<PatrolDetailBean.ProblemBean> problems = patrolDetailBean.problemLists;
        for (int i = 0; i < problems.size(); i++) {
            final PatrolDetailBean.ProblemBean problemBean = problems.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_question, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            ImageView iv_more = (ImageView) view.findViewById(R.id.iv_more);
            RelativeLayout rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
            tv_name.setText("问题" + (i + 1));

            // For quality records the text is the type name and theme joined by " > ". Any other
            // kind uses the safety format, with a grade label for grades 1, 2, 3 and 5. For
            // example, grade "2" with type A and theme B gives "[安全]A > 【中】 > B". An unknown grade
            // gets no label.
            if ("1".equals(patrolDetailBean.kind))
                tv_content.setText("[质量]" + problemBean.type_name + " > " + problemBean.theme_name);
            else {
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
            // The delete icon is always hidden, since problems cannot be removed from this screen.
            iv_delete.setVisibility(View.GONE);
            // Unit types "18" and "19" see the content area and no more icon; all other unit types
            // see the reverse, including the "-1" default.
            if ("18".equals(unit_type) || "19".equals(unit_type)) {
                rl_content.setVisibility(View.VISIBLE);
                iv_more.setVisibility(View.GONE);
            } else {
                rl_content.setVisibility(View.GONE);
                iv_more.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Only kinds "1" and "2" have a detail screen; for any other kind the click
                    // does nothing.
                    if ("1".equals(patrolDetailBean.kind)) {
                        intent = new Intent(context, QualityQuestionDetailActivity.class);
                    } else if ("2".equals(patrolDetailBean.kind)) {
                        intent = new Intent(context, SafeQuestionDetailActivity.class);
                    }
                    if (intent == null)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("problemBean", problemBean);
                    intent.putExtras(bundle);
                    // The detail screen gets the problem bean and the record's status. Request
                    // code 1 lets it trigger a reload by returning result 1.
                    intent.putExtra("status", patrolDetailBean.status);
                    startActivityForResult(intent, 1);
                }
            });
            llQuestion.addView(view);
        }
    }

    /**
     * Uploads the drawn signature as a multipart request through Volley, using the record id as a
     * form field and the file at picPath. The "sign" argument, the file list and the params go to
     * MultipartRequest.
     */
    private void sign() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("patrol_third_id", patrol_third_id);
        List<File> signFiles = new ArrayList<>();
        signFiles.add(new File(picPath));
        final Dialog dialog = Util.createProgressDialog(context, "正在上传");
        dialog.show();
        // A new request queue is created for each upload and stopped in both listeners once the
        // reply arrives.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.addPatrolThirdSigns,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                        dialog.dismiss();
                        mQueue.stop();
                    }
                },
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        // On errcode "200" the record reloads, which rebuilds the signature rows
                        // and hides the sign button unless another unsigned row still belongs to
                        // the user. Any parse failure is reported as a failed signature.
                        UtilLog.e("tag", "返回的结果" + response);
                        dialog.dismiss();
                        mQueue.stop();
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if ("200".equals(str)) {
                                ToastUtils.imgmsg(context, "签名成功", true);
                                getData();
                            } else {
                                ToastUtils.imgmsg(context, "签名失败", false);
                            }
                        } catch (Exception e) {
                            ToastUtils.imgmsg(context, "签名失败", false);
                        }
                    }
                }, "sign", signFiles, mParams) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }

        };
        mQueue.add(request);
    }
}
