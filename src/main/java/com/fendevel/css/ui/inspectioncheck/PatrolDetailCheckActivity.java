/*
 * Shows one saved inspection fetched by the patrol_id extra. onCreate binds views and fills a
 * placeholder header from the stored project and user values. getData then sends an authorized
 * GET; on errcode 200 the msg field is parsed into PatrolDetailCheckBean, and setData replaces the
 * header with the record's number, inspector, time and type label and lists its problems
 * read-only. On failure the base screen switches to its no-network state, and onReloadClick
 * retries getData. Tapping a problem opens QuestionDetailCheckActivity with that problem.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.PatrolDetailCheckBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某次巡检详情
 */
public class PatrolDetailCheckActivity extends BaseActivity {

    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.ll_question)
    LinearLayout llQuestion;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    private String url_icon;
    private String user_name;
    private String project_name;
    private String patrol_id;
    private PatrolDetailCheckBean patrolDetailCheckBean;
    @BindView(R.id.view_top)
    View viewTop;
    private String token;
    private String user_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_patrol_detail_check, R.id.ll_top, R.id.scroll_view);
        // Binding must come after setViewLoad, which sets the layout, and before any use of the
        // @BindView fields.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setStartData();
        setListener();
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 接收传递值
     */
    private void fetchIntent() {
        // patrol_id comes from the launching Intent. If the extra is missing it is null, and the
        // request URL ends in "/null".
        patrol_id = getIntent().getStringExtra("patrol_id");
        project_name = SpUtils.getInstance(context).getString("proname", "");
        user_name = SpUtils.getInstance(context).getString("user_name", "");
        url_icon = SpUtils.getInstance(context).getString("url_icon", "");
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        // Token used as the Authorization header in getData.
        token = SpUtils.getInstance(context).get("token", null);

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.project_details_top);//设置加载中的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_details_top);//设置加载失败的图片
        bitmapUtils.display(ivIcon, url_icon);
    }


    private void setStartData() {
        tvName.setText(project_name);
        tvPersonName.setText("巡检员:" + user_name);
        // This shows the current user and time cut to 11 characters until the record loads;
        // setData then shows the record's inspector and time.
        tvTime.setText("巡检时间:" + TimeTools.getCurTime().substring(0, 11));
    }

    private void getData() {
        // The record id is passed as the last path segment, for example getPatrol + "/42" for
        // patrol_id "42".
        String url = ConstantUtils.getPatrol + "/" + patrol_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // Puts the base screen into its loading state before the request; exactly one of
        // loadSuccess or loadNonet follows in the callbacks.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before parsing. An error code or a JSON error afterwards
                // switches the screen back through loadNonet.
                loadSuccess();
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // On success msg holds the record itself as JSON; on any other errcode it
                        // holds the error text shown below.
                        patrolDetailCheckBean = JsonUtils.ToGson(msg, PatrolDetailCheckBean.class);
                        setData();
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

        });
    }

    /**
     * 获取网络失败重新加载
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Set by setData and read by setProblemData, so setProblemData must only run after setData.
     */
    private PatrolDetailCheckBean.PatrolCheckBean patrolCheckBean;
    private void setData() {
        patrolCheckBean = patrolDetailCheckBean.patrol;
        tvCode.setText(patrolCheckBean.patrol_number);
        tvPersonName.setText("巡检员:" + patrolCheckBean.create_user_name);
        // The record's insert time is parsed and cut to 11 characters, the same way as the
        // placeholder time.
        tvTime.setText("巡检时间:" + TimeTools.parseTime(patrolCheckBean.insert_time).substring(0, 11));
        // Type codes use the same labels as NewInspectionCheckActivity, with the period rebuilt
        // from the record's year, month, date or week fields.
        if ("1".equals(patrolCheckBean.type)) {
            tvType.setText("不定期");
        } else if ("2".equals(patrolCheckBean.type)) {
            tvType.setText("日检-" + patrolCheckBean.year + "年" + patrolCheckBean.month + "月" + patrolCheckBean.date + "日");
        } else if ("3".equals(patrolCheckBean.type)) {
            setWeek(patrolCheckBean.year,patrolCheckBean.week);
        } else if ("4".equals(patrolCheckBean.type)) {
            tvType.setText("月检-" + patrolCheckBean.year + "年" + patrolCheckBean.month + "月");
        }
        // When the record has no problems, the problem list is left untouched.
        if (patrolCheckBean.problems != null && patrolCheckBean.problems.size() > 0){
            setProblemData();
        }
    }

    /**
     * Week N runs Monday to Sunday, week 1 being the week that contains January 1, as
     * InspectionCheckTypeActivity numbers the weeks when the self-check is created. For 2026
     * (January 1 a Thursday) week 3 is January 12 to January 18. A year or week that is not
     * numeric throws NumberFormatException.
     */
    private void setWeek(String year,String week) {
        String w = week;
        String sYear = year;
        // Midnight local time on January 1. The deprecated Date constructor takes the year minus
        // 1900 and a zero-based month.
        Date sDate = new Date(Integer.parseInt(sYear) - 1900, 0, 1);
        // Offsets are passed as days × 24. 先退到含1月1日那一周的周一（getDay 0 为周日）
        sDate = TimeTools.addDateTime(sDate, ((Integer.parseInt(w) - 1) * 7 - (sDate.getDay() + 6) % 7) * 24);
        // The end of the week is six days after its Monday, which is the Sunday.
        Date eDate = TimeTools.addDateTime(sDate, 6 * 24.0);
        String sstr = TimeTools.formatDateTime(sDate, TimeTools.ZI_YMD);
        String estr = TimeTools.formatDateTime(eDate, TimeTools.ZI_YMD);
        // Only characters 5 through 10 of each formatted date are shown inside the brackets.
        tvType.setText("周检-" + year + "年第" + w + "周(" + sstr.substring(5, 11) + "-" + estr.substring(5, 11) + ")");
    }

    private void setProblemData() {
        llQuestion.removeAllViews();
        List<PatrolDetailCheckBean.PatrolCheckBean.ProblemBean> problems = patrolCheckBean.problems;
        for (int i = 0;i < problems.size();i++){
            final PatrolDetailCheckBean.PatrolCheckBean.ProblemBean problemBean = problems.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_question,null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            // The delete icon is hidden because this list is read-only.
            iv_delete.setVisibility(View.GONE);
            tv_name.setText("问题"+(i+1));
            String theme_level = problemBean.theme_level;
            // Levels "1", "2", "3" and "5" add 【低】, 【中】, 【高】 or 【关键】 between the type and the
            // theme.
            if ("1".equals(theme_level)){
                tv_content.setText("[安全]"+problemBean.patrol_type_name+">"+"【低】>"+problemBean.theme_name);
            }else if ("2".equals(theme_level)){
                tv_content.setText("[安全]"+problemBean.patrol_type_name+">"+"【中】>"+problemBean.theme_name);
            }else if ("3".equals(theme_level)){
                tv_content.setText("[安全]" + problemBean.patrol_type_name + ">" + "【高】>" + problemBean.theme_name);
            }else if("5".equals(theme_level)){
                tv_content.setText("[安全]" + problemBean.patrol_type_name + ">" + "【关键】>" + problemBean.theme_name);
            }else {
                tv_content.setText("[安全]" + problemBean.patrol_type_name + ">" + problemBean.theme_name);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole problem bean is passed as a Serializable extra under
                    // "problemBean".
                    Intent intent = new Intent(context, QuestionDetailCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("problemBean", problemBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            llQuestion.addView(view);
        }
    }
}
