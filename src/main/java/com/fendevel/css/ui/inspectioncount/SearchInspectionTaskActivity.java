/*
 * Drives a filter screen for inspection searches. The user picks a time field (time_type), then
 * either one month or a start/end range, an inspection kind (patrol_kind), a set of projects and
 * an optional number; the search button packs these into extras for SearchInspectionListActivity.
 * All handlers share the activity's fields: onClick switches codes and selection styles, and the
 * two popup pickers write startTime, endTime or monthTime only on submit. onActivityResult fills
 * projectList and projectIds from AddProjectActivity. Month mode and range mode exclude each
 * other, because switching modes through setTimeData clears all three time values.
 */
package com.fendevel.css.ui.inspectioncount;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.projectfragment.AddProjectActivity;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 巡检查询页面
 */
public class SearchInspectionTaskActivity extends BaseActivity {
    /**
     * Request code for AddProjectActivity; onActivityResult acts only when this code comes back
     * together with resultCode 2.
     */
    private static final int CHANGE_PROJECT = 1;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.iv_create)
    ImageView ivCreate;
    @BindView(R.id.iv_reply)
    ImageView ivReply;
    @BindView(R.id.iv_output)
    ImageView ivOutput;
    @BindView(R.id.iv_occur)
    ImageView ivOccur;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.iv_one)
    ImageView ivOne;
    @BindView(R.id.tv_month_time)
    TextView tvMonthTime;
    @BindView(R.id.iv_two)
    ImageView ivTwo;
    @BindView(R.id.iv_all)
    ImageView ivAll;
    @BindView(R.id.iv_quality)
    ImageView ivQuality;
    @BindView(R.id.iv_safe)
    ImageView ivSafe;
    @BindView(R.id.tv_project)
    TextView tvProject;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_about_project)
    TextView tvAboutProject;
    @BindView(R.id.ed_num)
    EditText edNum;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.tv_reset)
    TextView tvReset;
    /**
     * Start of the range as a seconds-timestamp string; empty means not chosen, and it is then
     * sent as an empty extra.
     */
    private String startTime;
    /**
     * End of the range, in the same form and with the same empty rule as startTime.
     */
    private String endTime;
    /**
     * Timestamp of the chosen month's start from TimeTools.date2TimeStamp; empty until a month is
     * submitted, and the search handler turns it into period.
     */
    private String monthTime;
    /**
     * Code for which time field the range or month applies to, set by the four time icons in
     * onClick; initData restores "0".
     */
    private String time_type;
    /**
     * Last list returned by AddProjectActivity, unchecked entries included, so it can be handed
     * back to that screen with the previous isCheck flags intact.
     */
    private List<ProjectListBean.ProjectBean> projectList;
    /**
     * Parsed project_group_id of each checked project; the search sends it in List.toString form,
     * for example "[12, 40]".
     */
    private List<Integer> projectIds = new ArrayList<>();
    /**
     * 1: 年月   2: 时间段
     */
    private String timeType = "1";
    /**
     * Filled only inside the search handler, so its value always matches the monthTime present at
     * the moment search is tapped.
     */
    private String period;
    /**
     * Inspection kind code: "0" all, "1" quality, "2" safety, as set by the three type icons.
     */
    private String patrol_kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_inspection_task);
        // Binding must follow setContentView and come before setListener and initData, which both
        // use the bound views.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        // viewTop is shown only on the same API levels where the status bar is made transparent,
        // and is removed from layout otherwise.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        setListener();
        initData();
        // Starts in month mode to match the default timeType "1", clearing the time fields again
        // and selecting ivOne.
        setTimeData(ivOne);
    }

    /**
     * Resets every filter to its default and is also run by the reset button. timeType and period
     * are left as they are; period follows monthTime at the next search.
     */
    private void initData() {
        time_type = "0";
        setTimeSelect(ivCreate);
        patrol_kind = "0";
        setTypeSelect(ivAll);
        tvStartTime.setText("选择开始时间");
        tvMonthTime.setText("选择月");
        tvEndTime.setText("选择结束时间");
        startTime = "";
        endTime = "";
        monthTime = "";
        tvProject.setText("全部项目");
        tvProject.setVisibility(View.VISIBLE);
        edNum.setText("");
        // A fresh empty list makes the next AddProjectActivity launch skip the projectList extra,
        // so no earlier choices reappear there.
        projectList = new ArrayList<>();
        // With the ids cleared, the next search omits the project_groups extra.
        projectIds.clear();
        ivOne.setSelected(true);
        ivTwo.setSelected(false);
    }

    /**
     * 设置时间类型选中样式
     */
    private void setTimeSelect(ImageView view) {
        // Clearing all four icons before selecting one keeps exactly one time field marked.
        ivCreate.setSelected(false);
        ivReply.setSelected(false);
        ivOutput.setSelected(false);
        ivOccur.setSelected(false);
        view.setSelected(true);
    }

    /**
     * 设置巡检类型选中样式
     */
    private void setTypeSelect(ImageView view) {
        // Same single-selection rule for the three inspection-kind icons.
        ivAll.setSelected(false);
        ivQuality.setSelected(false);
        ivSafe.setSelected(false);
        view.setSelected(true);
    }

    private void setListener() {
        // Every view routes to this activity's onClick, which tells them apart by id; a view not
        // registered here gets no handling.
        rlBack.setOnClickListener(this);
        ivCreate.setOnClickListener(this);
        ivReply.setOnClickListener(this);
        ivOutput.setOnClickListener(this);
        ivOccur.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvMonthTime.setOnClickListener(this);
        ivAll.setOnClickListener(this);
        ivQuality.setOnClickListener(this);
        ivSafe.setOnClickListener(this);
        tvAboutProject.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Tapping either range field while in month mode first switches to range mode;
            // setTimeData then clears monthTime and both range ends, so a month and a range are
            // never sent together.
            case R.id.tv_start_time:
                //开始时间
                if ("1".equals(timeType)) {
                    timeType = "2";
                    setTimeData(ivTwo);
                }
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                //结束时间
                if ("1".equals(timeType)) {
                    timeType = "2";
                    setTimeData(ivTwo);
                }
                showTimePicker(2);
                break;
            // The reverse switch: tapping the month field while in range mode clears the range
            // before the month picker opens.
            case R.id.tv_month_time:
                //月份时间
                if ("2".equals(timeType)) {
                    timeType = "1";
                    setTimeData(ivOne);
                }
                showMonthTimePicker();
                break;
            case R.id.tv_search:
                //搜索查询

                if (!TextUtils.isEmpty(monthTime)) {
                    // period is the picked month as a six-digit year-then-month string, taken from
                    // characters 0-4 and 5-7 of the formatted time (for example "yyyy年MM月" gives
                    // "yyyyMM"). It is set only when a month is chosen and cleared otherwise.
                    period = TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7);
                } else {
                    period = "";
                }
                // time_type, startTime, endTime, period and patrol_kind are always sent, as empty
                // strings when unset.
                intent = new Intent(this, SearchInspectionListActivity.class);
                intent.putExtra("time_type", time_type);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("period", period);
                // project_groups is added only when at least one project is checked.
                if (projectIds != null && projectIds.size() > 0) {
                    intent.putExtra("project_groups", projectIds.toString());
                }
                intent.putExtra("patrol_kind", patrol_kind);
                // The number is trimmed and sent only when something other than whitespace
                // remains.
                if (!TextUtils.isEmpty(edNum.getText().toString().trim())) {
                    intent.putExtra("patrol_number", edNum.getText().toString().trim());
                }
                startActivity(intent);
                break;
            case R.id.iv_reply:
                //回复时间
                time_type = "2";
                setTimeSelect(ivReply);
                break;
            case R.id.tv_about_project:
                // Opens the project picker with the previous list when one exists; the choice
                // comes back through onActivityResult under CHANGE_PROJECT.
                intent = new Intent(this, AddProjectActivity.class);
                if (projectList != null && projectList.size() > 0) {
                    Bundle data = new Bundle();
                    data.putSerializable("projectList", ((Serializable) projectList));
                    intent.putExtras(data);
                }
                startActivityForResult(intent, CHANGE_PROJECT);
                break;
            case R.id.iv_create:
                //创建时间
                time_type = "0";
                setTimeSelect(ivCreate);
                break;
            case R.id.iv_occur:
                //发现时间
                time_type = "3";
                setTimeSelect(ivOccur);
                break;
            case R.id.iv_output:
                //输出时间
                time_type = "1";
                setTimeSelect(ivOutput);
                break;
            case R.id.iv_all:
                //全部类型
                patrol_kind = "0";
                setTypeSelect(ivAll);
                break;
            case R.id.iv_quality:
                //质量问题
                patrol_kind = "1";
                setTypeSelect(ivQuality);
                break;
            case R.id.iv_safe:
                //安全问题
                patrol_kind = "2";
                setTypeSelect(ivSafe);
                break;
            case R.id.tv_reset:
                //重置
                initData();
                break;
        }

    }

    /**
     * 设置时间点击
     */
    private void setTimeData(ImageView view) {
        // Resets both modes' values and labels, then marks the given mode icon; callers pass ivOne
        // for month mode and ivTwo for range mode.
        startTime = "";
        endTime = "";
        monthTime = "";
        tvMonthTime.setText("选择月");
        tvStartTime.setText("选择开始时间");
        tvEndTime.setText("选择结束时间");
        ivOne.setSelected(false);
        ivTwo.setSelected(false);
        view.setSelected(true);
    }

    /**
     * 显示月份选择器
     */
    private void showMonthTimePicker() {
        // Builds a bottom popup each time it is called, holding a month picker plus cancel and
        // submit buttons.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tvClear = (TextView) view.findViewById(R.id.tv_clear);
        // The pending value starts at the current monthTime, so submitting without scrolling keeps
        // the earlier month; the one-element array lets the anonymous listener change it.
        final String[] picked = {monthTime};
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String today) {
                // The first 8 characters of the picker text match the 8-character pattern
                // "yyyy年MM月", so the pending month holds the timestamp of that month's start.
                picked[0] = TimeTools.date2TimeStamp(today.substring(0, 8), "yyyy年MM月") + "";
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending month is committed only here; cancelling or tapping outside leaves
                // monthTime unchanged.
                monthTime = picked[0];
                if (!TextUtils.isEmpty(monthTime)) {
                    // The label is the first 8 characters of the formatted timestamp, the same
                    // year-month form the picker produces.
                    tvMonthTime.setText(TimeTools.parseTime(monthTime).substring(0, 8));
                } else {
                    // If no month was ever picked, submit falls back to the current month: its
                    // start timestamp is stored and the first 8 characters of the current time are
                    // shown.
                    monthTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                    tvMonthTime.setText(TimeTools.getCurTime().substring(0, 8));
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

        // Dims the activity to 0.7 alpha while the popup is open; the dismiss listener restores
        // 1.0 however the popup closes, whether by submit, cancel or an outside tap.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // Setting a background drawable together with setOutsideTouchable lets taps outside the
        // popup dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        // 设置动画
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(rlAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 添加pw窗口关闭事件
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SearchInspectionTaskActivity.this, 1.0f);
            }
        });
    }

    /**
     * Range picker: type 1 edits startTime and type 2 edits endTime, using the same popup layout
     * as the month picker.
     */
    private void showTimePicker(final int type) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        // Seeds the pending value with the side being edited, so submitting without scrolling
        // keeps that side's current value.
        final String[] picked = {type == 1 ? startTime : endTime};
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String today) {
                // type 1 holds the pending startTime and type 2 the pending endTime, as seconds
                // timestamps from TimeTools.createTime.
                if (type == 1) {
                    picked[0] = TimeTools.createTime(today);
                } else if (type == 2) {
                    picked[0] = TimeTools.createTime(today);
                }

            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the pending value to the side being edited and shows the first 11
                // characters of its formatted time.
                if (type == 1) {
                    startTime = picked[0];
                    if (!TextUtils.isEmpty(startTime)) {
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 11));
                    } else {
                        // Fallback when nothing was picked: the 13-digit millisecond string cut to
                        // its first 10 digits gives the current time in seconds, the same unit as
                        // the picker's values.
                        startTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvStartTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }

                } else if (type == 2) {
                    endTime = picked[0];
                    if (!TextUtils.isEmpty(endTime)) {
                        tvEndTime.setText(TimeTools.parseTime(endTime).substring(0, 11));
                    } else {
                        endTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvEndTime.setText(TimeTools.getCurTime().substring(0, 11));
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
        // 设置动画
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(rlAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        // 添加pw窗口关闭事件
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SearchInspectionTaskActivity.this, 1.0f);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the project screen without confirming, leaves the
        // project filter as it was.
        if (requestCode == CHANGE_PROJECT && resultCode == 2) {
            projectList = (List<ProjectListBean.ProjectBean>) data.getSerializableExtra("projectList");
            // Joins the names of checked projects with " / ", so with A and B checked the text
            // becomes "A / B"; it stays empty when none are checked.
            String company = "";
            for (int i = 0; i < projectList.size(); i++) {
                if (projectList.get(i).isCheck) {
                    if (TextUtils.isEmpty(company)) {
                        company += projectList.get(i).name;
                    } else {
                        company += " / " + projectList.get(i).name;
                    }
                }
            }
            // 创建字符构建器
            SpannableStringBuilder builderTitle = new SpannableStringBuilder(company);
            // 将分隔符 / 标为蓝色并加粗

            for (int i = 0; i < company.length(); i++) {

                // Each pass finds the next "/" from i and sets i to it, and the loop's i++ then
                // moves past it. For "A / B / C" this colours positions 2 and 6, then indexOf
                // returns -1 and the loop ends. A "/" inside a project name is coloured the same
                // way.
                int indexA = company.indexOf("/", i);
                i = indexA;
                if (indexA < 0) {
                    break;
                }
                ForegroundColorSpan redSpan_1 = new ForegroundColorSpan(getResources().getColor(R.color.qh_blue_font));
                builderTitle.setSpan(redSpan_1, indexA, indexA + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builderTitle.setSpan(new StyleSpan(Typeface.BOLD), indexA, indexA + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗


            }

            tvProject.setText(builderTitle);

            // The project label is hidden when nothing is checked, rather than showing empty text.
            if (TextUtils.isEmpty(tvProject.getText().toString())) {
                tvProject.setVisibility(View.GONE);
            } else {
                tvProject.setVisibility(View.VISIBLE);
            }

            // Rebuilt from the checked entries on each result; Integer.parseInt throws
            // NumberFormatException for an id that is not numeric.
            projectIds.clear();
            for (int i = 0; i < projectList.size(); i++) {
                if (projectList.get(i).isCheck) {
                    projectIds.add(Integer.parseInt(projectList.get(i).project_group_id));
                }
            }
        }
    }
}
