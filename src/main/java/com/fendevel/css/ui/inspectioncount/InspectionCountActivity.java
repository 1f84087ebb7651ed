/*
 * Shows inspection statistics for one project group, filtered by inspection kind and by either a
 * single month or a start/end date range. Taps on the kind tabs and the time fields only change
 * state (patrol_kind, timeType, monthTime, startTime, endTime) and their labels. A search button
 * then sends one GET request built from that state. A successful response is flattened by setData
 * into selectEntities, a single list of section titles and rows. The inner adapter reads that list
 * by position and view type. Switching between month and range mode clears every chosen time.
 */
package com.fendevel.css.ui.inspectioncount;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.InspectionCountBean;
import com.fendevel.css.qhjbean.SelectEntity;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for context, the shared onClick dispatch and the load-state views
 * (loadStart, loadSuccess, loadNoData, loadNonet) that cover the list area.
 */
public class InspectionCountActivity extends BaseActivity {
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.tv_quality)
    TextView tvQuality;
    @BindView(R.id.tv_safe)
    TextView tvSafe;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_month_time)
    TextView tvMonthTime;
    @BindView(R.id.tv_search_one)
    TextView tvSearchOne;
    @BindView(R.id.tv_search_two)
    TextView tvSearchTwo;
    @BindView(R.id.tv_line)
    TextView tvLine;
    @BindView(R.id.iv_one)
    ImageView ivOne;
    @BindView(R.id.iv_two)
    ImageView ivTwo;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    /**
     * Row view types stored on each SelectEntity. They must stay distinct, because
     * onCreateViewHolder and onBindViewHolder switch on them to choose the layout and the cast.
     */
    private static final int GRADE_TITLE=1;
    private static final int GRADE_CONTENT=2;
    private static final int  TYPE_TITLE=3;
    private static final int  TYPE__CONTENT=4;
    private InspectionCountAdapter inspectionCountAdapter;
    private String project_group_id;
    private String projectName;
    private String startTime;
    private String endTime;
    /**
     * In month mode this holds the chosen month as a timestamp string from
     * TimeTools.date2TimeStamp. It is empty until a month is submitted, and it is cleared whenever
     * range mode is entered.
     */
    private String monthTime;
    /**
     * Kind sent as the patrol_kind query parameter: "1" when the quality tab is selected, "2" for
     * the safety tab.
     */
    private String patrol_kind;
    private InspectionCountBean inspectionCountBean;
    /**
     * Backing list for the adapter. setData replaces it with a new list, and the adapter reads
     * this field on every call, so the replacement is picked up after notifyDataSetChanged.
     */
    private List<SelectEntity> selectEntities=new ArrayList<>();
    /**
     * "1" means month mode, which uses tvSearchOne and monthTime. "2" means range mode, which uses
     * tvSearchTwo with startTime and endTime.
     */
    private String timeType="1";
    /**
     * Updated only when a response with statistics is about to be shown, so it can differ from
     * patrol_kind while a request is pending or after a failed one.
     */
    private String shownPatrolKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_inspection_count, R.id.ll_top, R.id.super_recycler_view);
        // Must run before fetchIntent and setListener, which use the bound views.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        fetchIntent();
        setListener();
        // The initial state is the quality kind in month mode, with the no-data view showing until
        // the first search.
        setTypeSelect(tvQuality);
        patrol_kind="1";
        loadNoData();
        setTimeData(ivOne,tvSearchOne);
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        // The project name is read from shared preferences, not from the intent. An empty default
        // leaves the header blank.
        projectName = SpUtils.getInstance(this).getString("project_name","");
        tvProjectName.setText(projectName);
    }
    /**
     * Resets the time filter for a mode. Both icons are deselected, both search buttons are
     * hidden, all three time values are cleared and the hint labels are restored. Then only the
     * given icon and search button are turned on, so exactly one search button is visible
     * afterwards.
     */
    private void setTimeData(ImageView iv,TextView tv){
        ivOne.setSelected(false);
        ivTwo.setSelected(false);
        tvSearchOne.setVisibility(View.GONE);
        tvSearchTwo.setVisibility(View.GONE);
        startTime="";
        endTime="";
        monthTime="";
        tvMonthTime.setText("选择月");
        tvStartTime.setText("选择开始时间");
        tvEndTime.setText("选择结束时间");
        iv.setSelected(true);
        tv.setVisibility(View.VISIBLE);

    }
    private void setListener() {
        rlBack.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvMonthTime.setOnClickListener(this);
        tvSearchOne.setOnClickListener(this);
        tvSearchTwo.setOnClickListener(this);
        tvQuality.setOnClickListener(this);
        tvSafe.setOnClickListener(this);
        // The adapter is created and attached here, once. Later refreshes only swap selectEntities
        // and call notifyDataSetChanged.
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        inspectionCountAdapter=new InspectionCountAdapter();
        superRecyclerView.setAdapter(inspectionCountAdapter);

    }
    /**
     * Clears the highlight on both tabs and then highlights tv, so only one tab looks selected.
     * patrol_kind is set separately by each caller.
     */
    private void setTypeSelect(TextView tv){
        tvQuality.setBackgroundResource(0);
        tvSafe.setBackgroundResource(0);
        tvQuality.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));
        tvSafe.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));
        tv.setBackgroundResource(R.drawable.qh_text_blue_border);
        tv.setTextColor(getResources().getColor(R.color.qh_blue_font));


    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_quality:
                setTypeSelect(tvQuality);
                patrol_kind="1";
                break;
            case R.id.tv_safe:
                setTypeSelect(tvSafe);
                patrol_kind="2";
                break;
            case R.id.tv_start_time:
                // Tapping either range field while in month mode switches to range mode first.
                // setTimeData discards any chosen month, so month and range values never coexist.
                if ("1".equals(timeType)){
                    timeType="2";
                    setTimeData(ivTwo,tvSearchTwo);
                }
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                if ("1".equals(timeType)){
                    timeType="2";
                    setTimeData(ivTwo,tvSearchTwo);
                }
                showTimePicker(2);
                break;
            case R.id.tv_month_time:
                // The reverse switch: opening the month picker from range mode clears the start
                // and end times.
                if ("2".equals(timeType)){
                    timeType="1";
                    setTimeData(ivOne,tvSearchOne);
                }
                showMonthTimePicker();
                break;
            case R.id.tv_search_one:
                // Month mode refuses to search without a month and shows a hint toast instead.
                if (!TextUtils.isEmpty(monthTime)){
                    lookThrough();
                }else{
                    ToastUtils.shortgmsg(this,"请选择时间");
                }
                break;
            case R.id.tv_search_two:
                lookThrough();
                break;
        }
    }

    /**
     * Builds and sends the statistics request for the current kind and time filter. The result is
     * handled asynchronously by the callbacks below.
     */
    private void lookThrough(){
        String url = ConstantUtils.getPatrolStatistic;
        // The stored token is sent as the Authorization header. If none is stored, the preference
        // default of null is passed.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("patrol_kind", patrol_kind);
        // The kind is captured now because patrol_kind can change through a tab tap before the
        // response arrives. The rows must be labelled by the kind they were requested with.
        final String requestKind=patrol_kind;
        // The period parameter is six digits, year then month: characters 0–3 of the formatted
        // time are the year and characters 5–6 the month, skipping the 年 at index 4. This assumes
        // parseTime yields the "yyyy年MM…" shape. In range mode monthTime is empty and the range
        // is sent instead.
        if (!TextUtils.isEmpty(monthTime)) {
            params.addQueryStringParameter("period", TimeTools.parseTime(monthTime).substring(0,4)+TimeTools.parseTime(monthTime).substring(5,7));
        } else {
            params.addQueryStringParameter("start_time", startTime);
            params.addQueryStringParameter("end_time", endTime);
        }
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context,"请求失败,请检查网络");
                loadNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // loadSuccess runs before parsing. A JSONException switches to the no-network view.
                Log.e("tag", "" + arg0.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as the string "200". The msg field carries the JSON
                    // payload that is parsed into InspectionCountBean.
                    if (str.equals("200")) {
                        inspectionCountBean = JsonUtils.ToGson(msg,InspectionCountBean.class);
                        // An empty or missing statistics list shows the no-data view and leaves
                        // shownPatrolKind and the list as they were.
                        if (inspectionCountBean.statistics!=null && inspectionCountBean.statistics.size()>0){
                        shownPatrolKind=requestKind;
                        setData();
                        }else{
                            loadNoData();
                        }
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });

    }
    /**
     * Flattens the first statistics entry into title and row entities. For example, 3 grades and 2
     * types give 7 entries: grade title, 3 grade rows, type title, 2 type rows. The grade section
     * always comes before the type section.
     */
    private void setData(){
        selectEntities=new ArrayList<>();

        // Only the first element of statistics is used. The caller has already checked that the
        // list is non-empty.
        InspectionCountBean.InspectionStatisticBean inspectionStatisticBean=inspectionCountBean.statistics.get(0);
        if (inspectionStatisticBean.gradeLists!=null && inspectionStatisticBean.gradeLists.size()>0){
            SelectEntity entity_title=new SelectEntity();
            entity_title.setType(GRADE_TITLE);
            entity_title.setObject("按重量级");
            selectEntities.add(entity_title);
            for (int j=0;j<inspectionStatisticBean.gradeLists.size();j++) {
                SelectEntity entity = new SelectEntity();
                entity.setObject(inspectionStatisticBean.gradeLists.get(j));
                entity.setType(GRADE_CONTENT);
                selectEntities.add(entity);
            }
        }else if (inspectionStatisticBean.typeLists==null || inspectionStatisticBean.typeLists.size()==0){
            loadNoData();
        }
        if (inspectionStatisticBean.typeLists!=null && inspectionStatisticBean.typeLists.size()>0){
            SelectEntity entity_title=new SelectEntity();
            entity_title.setType(TYPE_TITLE);
            entity_title.setObject("按类型");
            selectEntities.add(entity_title);
            for (int j=0;j<inspectionStatisticBean.typeLists.size();j++) {
                SelectEntity entity = new SelectEntity();
                entity.setObject(inspectionStatisticBean.typeLists.get(j));
                entity.setType(TYPE__CONTENT);
                selectEntities.add(entity);
            }
        }else if (selectEntities.isEmpty()){
            loadNoData();
        }
        // Runs in every case, so an empty result leaves the adapter with zero rows.
        inspectionCountAdapter.notifyDataSetChanged();

    }

    /**
     * Bottom popup for choosing a month. The choice is only committed to monthTime when submit is
     * tapped.
     */
    private void showMonthTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        // A one-element array lets the anonymous listeners share the latest picked value, since
        // they can only capture final locals.
        final String[] pickedMonth = new String[1];
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                Log.e("TAG", "timetime" + time);
                // The first 8 characters are parsed with the 8-character pattern "yyyy年MM月", which
                // is why the substring length matches. The timestamp is kept as a string.
                pickedMonth[0]=""+TimeTools.date2TimeStamp(time.substring(0,8),"yyyy年MM月");
                Log.e("TAG", "timetime" + time.substring(0,8));
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wheel was never moved, pickedMonth is null and any earlier monthTime is
                // kept. If that is also empty, the current month is used as the default.
                if (pickedMonth[0]!=null) monthTime=pickedMonth[0];
                if (!TextUtils.isEmpty(monthTime)) {
                    tvMonthTime.setText(TimeTools.parseTime(monthTime).substring(0,8));
                } else {
                    monthTime=""+TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0,8),"yyyy年MM月");
                    tvMonthTime.setText(TimeTools.getCurTime().substring(0,8));
                }
                pw_timepicker.dismiss();
            }


        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // The screen is dimmed while the popup is open. The dismiss listener restores full alpha
        // however the popup closes: submit, cancel or an outside touch.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionCountActivity.this, 1f);
            }
        });
    }
    /**
     * 选择时间弹窗
     */
    private void showTimePicker(final int i) {
        // Same popup layout as the month picker, but for one bound of the date range, chosen by i.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // Holds the value from TimeTools.createTime for the last wheel change. It stays null if
        // the wheel is never moved.
        final String[] picked = new String[1];

        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // i selects which bound submit writes: 1 for start, 2 for end. Other values
                // change nothing.
                picked[0]=TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i==1){
                    if (picked[0]!=null) startTime=picked[0];
                    if (!TextUtils.isEmpty(startTime)) {
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0,11));
                    } else {
                        // With no pick and no earlier value, the default is the current time in
                        // whole seconds: the first 10 digits of the millisecond clock, so
                        // 1234567890123 becomes "1234567890". The label shows the first 11
                        // characters of the formatted current time.
                        startTime=(""+System.currentTimeMillis()).substring(0,10);
                        tvStartTime.setText(TimeTools.getCurTime().substring(0,11));
                    }
                }else if (i==2){
                    if (picked[0]!=null) endTime=picked[0];
                    if (!TextUtils.isEmpty(endTime)) {
                        tvEndTime.setText(TimeTools.parseTime(endTime).substring(0,11));
                    } else {
                        endTime=(""+System.currentTimeMillis()).substring(0,10);
                        tvEndTime.setText(TimeTools.getCurTime().substring(0,11));
                    }
                }
                pw_timepicker.dismiss();
            }


        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Shown at the bottom of llAll, shifted 20 pixels left, unlike the month popup, which uses
        // no offset.
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionCountActivity.this, 1f);
            }
        });
    }
    /**
     * Renders selectEntities as a sectioned list. Both title types share one layout and holder,
     * and both content types share the other.
     */
    class InspectionCountAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemViewType(int position) {
            return selectEntities.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A view type outside the four constants leaves holder null. setData only creates
            // entities with those four types.
            RecyclerView.ViewHolder holder=null;
            View view;
            switch (viewType){
                case GRADE_TITLE:
                    view = LayoutInflater.from(context).inflate(R.layout.item_grade_title, null);
                    holder = new TitleViewHolder(view);
                    break;
                case GRADE_CONTENT:
                    view = LayoutInflater.from(context).inflate(R.layout.item_grade_content, null);
                    holder = new ContentViewHolder(view);
                    break;
                case TYPE_TITLE:
                    view = LayoutInflater.from(context).inflate(R.layout.item_grade_title, null);
                    holder = new TitleViewHolder(view);
                    break;
                case TYPE__CONTENT:
                    view = LayoutInflater.from(context).inflate(R.layout.item_grade_content, null);
                    holder = new ContentViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast of the entity's object depends on its view type. Titles hold a String,
            // grade rows an InspectionGradeBean, and type rows an InspectionTypeBean. The
            // instanceof and null checks skip binding if they do not match.
            SelectEntity entity=selectEntities.get(position);
            Object o =entity.getObject();
            switch (getItemViewType(position)){
                case GRADE_TITLE:
                if (holder instanceof TitleViewHolder && o!=null){
                    TitleViewHolder h= (TitleViewHolder) holder;
                    h.tv_title.setText((String)o);
                }
                    break;
                case GRADE_CONTENT:
                    if (holder instanceof ContentViewHolder && o!=null){
                        InspectionCountBean.InspectionStatisticBean.InspectionGradeBean bean= (InspectionCountBean.InspectionStatisticBean.InspectionGradeBean) o;
                        ContentViewHolder h= (ContentViewHolder) holder;
                        h.tv_count.setText(bean.count_number);
                        // shownPatrolKind is the kind the shown data was requested with.
                        // For "1" the grade text is shown as received. Otherwise codes 1, 2, 3 and
                        // 5 are mapped to labels, and other codes set no text.
                        if ("1".equals(shownPatrolKind)){
                            h.tv_content.setText(bean.grade);
                        }else{
                            if ("1".equals(bean.grade)){
                                h.tv_content.setText("低");
                            }else if ("2".equals(bean.grade)){
                                h.tv_content.setText("中");
                            }else if ("3".equals(bean.grade)){
                                h.tv_content.setText("高");

                            }else if ("5".equals(bean.grade)){
                                h.tv_content.setText("关键");
                            }
                        }
                    }
                    break;
                case TYPE_TITLE:
                    if (holder instanceof TitleViewHolder && o!=null){
                        TitleViewHolder h= (TitleViewHolder) holder;
                        h.tv_title.setText((String)o);
                    }
                    break;
                case TYPE__CONTENT:
                    if (holder instanceof ContentViewHolder && o!=null){
                        // Type rows show the theme name with its count. Unlike grade rows, they do
                        // not depend on the patrol kind.
                        InspectionCountBean.InspectionStatisticBean.InspectionTypeBean bean= (InspectionCountBean.InspectionStatisticBean.InspectionTypeBean) o;
                        ContentViewHolder h= (ContentViewHolder) holder;
                        h.tv_content.setText(bean.theme_name);
                        h.tv_count.setText(bean.count_number);
                    }
                    break;
            }
        }

        /**
         * Follows selectEntities, so the count changes only when setData replaces the list and
         * notifies the adapter.
         */
        @Override
        public int getItemCount() {
            return selectEntities.size();
        }
    }

    /**
     * Caches the label and count views of a content row, so binding does no view lookups.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_content;
        public TextView tv_count;


        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);

        }
    }

    /**
     * Caches the section title view, shared by the grade and type headers.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);

        }
    }
}
