/*
 * Lets the user choose an inspection period and returns it to the caller. The four modes are day
 * ("2"), week ("3"), month ("4") and no fixed time ("1"). Each mode button swaps the visible
 * picker and writes that mode's last value into tvTime. The time picker updates the day and month
 * values, and the year picker rebuilds the week list. Week labels are built from the weekday of 1
 * January. Week 1 ends on the first Sunday of the year, and each later week runs from Monday to
 * Sunday until a week ends in the next January. Finish sends the tvTime text and the mode code
 * back with result code 7.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.NewJournalPickerView;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class InspectionCheckTypeActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_inspection_day)
    ImageView ivInspectionDay;
    @BindView(R.id.iv_inspection_week)
    ImageView ivInspectionWeek;
    @BindView(R.id.iv_inspection_month)
    ImageView ivInspectionMonth;
    @BindView(R.id.iv_inspection_no_time)
    ImageView ivInspectionNoTime;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.time_picker)
    TimePickerView timePicker;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    @BindView(R.id.ll_time_picker)
    LinearLayout llTimePicker;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.week_month)
    NewJournalPickerView weekMonth;
    @BindView(R.id.week_year)
    NewJournalPickerView weekYear;
    @BindView(R.id.ll_time_week)
    LinearLayout llTimeWeek;
    /**
     * The mode code that is sent back. It starts as day, which matches initData selecting the day
     * button.
     */
    private String inspectionType = "2";
    /**
     * The last value chosen in each mode. Switching modes restores that mode's label instead of
     * clearing it.
     */
    private String timeDay = "";
    private String timeWeek = "";
    private String timeMonth = "";
    private String timeYear = "";
    private List<String> yearList = new ArrayList<>();
    private List<String> weekList = new ArrayList<>();
    private String unit_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_type);
        ButterKnife.bind(this);

        // timeYear must be set before setYearData, because setYearData parses it to build the year
        // and week lists.
        timeYear = TimeTools.getCurTime().substring(0, 4);
        timeDay = TimeTools.getCurTime().substring(0, 11);
        timeMonth = TimeTools.getCurTime().substring(0, 8);
        setListener();
        setYearData();
        initData();
    }

    private void initData() {
        unit_type = SpUtils.getInstance(this).getString("unit_type", "-1");

        setSelect(ivInspectionDay);
        tvTime.setText(timeDay);
    }

    private void setYearData() {
        int location = 0;
        // Lists the years 2010 to 2059 and selects the current one. For 2024 the index is 14. A
        // year outside that range leaves index 0.
        for (int i = 0, j = 2010; i < 50; i++) {
            yearList.add((j + i) + "");
            if (timeYear.equals((j + i) + "")) location = i;
        }

        weekYear.setData(yearList);
        weekYear.setSelected(location);
        setWeekData();
    }

    /**
     * Keeps exactly one mode button selected.
     */
    private void setSelect(ImageView iv) {
        ivInspectionDay.setSelected(false);
        ivInspectionWeek.setSelected(false);
        ivInspectionMonth.setSelected(false);
        ivInspectionNoTime.setSelected(false);

        iv.setSelected(true);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        ivInspectionDay.setOnClickListener(this);
        ivInspectionMonth.setOnClickListener(this);
        ivInspectionWeek.setOnClickListener(this);
        ivInspectionNoTime.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        timePicker.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // The same picked time is cut to 11 characters for day mode and to 8 for month
                // mode. Only the label for the active mode is refreshed.
                timeDay = time.substring(0, 11);
                timeMonth = time.substring(0, 8);
                if ("2".equals(inspectionType)) {  //日
                    tvTime.setText(timeDay);
                } else if ("4".equals(inspectionType)) {  //月
                    tvTime.setText(timeMonth);
                }
            }
        });

        weekYear.setOnSelectListener(new NewJournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // A new year rebuilds the week list, which also resets timeWeek to that year's
                // week 1.
                timeYear = text;
                setWeekData();
            }
        });

        weekMonth.setOnSelectListener(new NewJournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                timeWeek = text;
                tvTime.setText(timeYear + "年" + timeWeek);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                // The launching intent is reused to carry the result back.
                Intent intent = getIntent();
                if (TextUtils.isEmpty(tvTime.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, "请选择周期");
                } else {
                    intent.putExtra("patrol_period", tvTime.getText().toString().trim());
                    intent.putExtra("inspectionType", inspectionType);
                    setResult(7, intent);
                    finish();
                }

                break;
            case R.id.iv_inspection_day:
                setSelect(ivInspectionDay);
                llTimePicker.setVisibility(View.VISIBLE);
                llTimeWeek.setVisibility(View.GONE);
                timePicker.setPickerType(2);
                inspectionType = "2";
                tvTime.setText(timeDay);
                break;
            case R.id.iv_inspection_week:
                setSelect(ivInspectionWeek);
                llTimeWeek.setVisibility(View.VISIBLE);
                llTimePicker.setVisibility(View.GONE);
                inspectionType = "3";
                // Week mode shows the year together with the chosen week label.
                tvTime.setText(timeYear + "年" + timeWeek);
                break;
            case R.id.iv_inspection_month:
                setSelect(ivInspectionMonth);
                llTimePicker.setVisibility(View.VISIBLE);
                llTimeWeek.setVisibility(View.GONE);
                timePicker.setPickerType(4);
                inspectionType = "4";
                tvTime.setText(timeMonth);
                break;
            case R.id.iv_inspection_no_time:
                setSelect(ivInspectionNoTime);
                llTimePicker.setVisibility(View.GONE);
                llTimeWeek.setVisibility(View.GONE);
                inspectionType = "1";
                tvTime.setText("不定期");
                break;
        }

    }

    private void setWeekData() {
        // The list must be cleared before getDay runs, because getDay adds the week-1 label as
        // entry 0.
        weekList.clear();
        String weekModel = getDay(timeYear);
        // Builds the Monday that starts week 2. The Date year is stored minus 1900. The day of
        // January is getDay's result plus 1: if 1 January is a Monday, the result "7" gives 8
        // January.
        Date dateModel = new Date(Integer.parseInt(timeYear) - 1900, 0, (Integer.parseInt(weekModel) + 1));

        int position = 0;
        for (int i = 2; i < 54; i++) {
            // Adds 144 hours (six days) to the Monday to get that week's Sunday, for example 8 to
            // 14 January.
            Date dateModel1 = TimeTools.addDateTime(dateModel, 144.0);
            String week1 = TimeTools.formatDateTime(dateModel, TimeTools.ZI_YMD);
            String week2 = TimeTools.formatDateTime(dateModel1, TimeTools.ZI_YMD);

            // Weeks 2 to 9 get a zero-padded number. Characters 5 to 10 of each formatted date go
            // into the label.
            if (i < 10) {
                weekList.add("第0" + i + "周(" + week1.substring(5, 11) + "-" + week2.substring(5, 11) + ")");
            } else {
                // From week 10 on, a week whose Sunday falls in January belongs to the next year,
                // so the list stops there.
                int month = Integer.parseInt(week2.substring(5, 7));
                if (month == 1) {
                    break;
                } else {
                    weekList.add("第" + i + "周(" + week1.substring(5, 11) + "-" + week2.substring(5, 11) + ")");
                }
            }
            // Adds 24 hours to the Sunday to reach the next Monday.
            dateModel = TimeTools.addDateTime(dateModel1, 24.0);
            // The label just added for week i sits at index i - 1. Because getDay just reset
            // timeWeek to week 1, the selection stays at index 0.
            if (timeWeek.equals(weekList.get(i - 1))) position = i - 1;
        }

        weekMonth.setData(weekList);
        weekMonth.setSelected(position);
        tvTime.setText(timeYear + "年" + timeWeek);
    }

    /**
     * Returns the number of January days that week 1 covers, and puts week 1 into timeWeek and
     * weekList. If parsing fails, the calendar keeps the current date.
     */
    private String getDay(String year) {
        String day = "";
        String dayDate = year + "-01-01";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(dayDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar numbers Sunday as 1. A Sunday 1 January makes week 1 run from 26 December to 1
        // January and returns "1", so week 2 starts on Monday 2 January.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekDay) {
            case 1:
                timeWeek = "第01周(12月26日-01月01日)";
                weekList.add(timeWeek);
                day = "1";
                break;
            case 2:
                timeWeek = "第01周(01月01日-01月07日)";
                weekList.add(timeWeek);
                day = "7";
                break;
            case 3:
                timeWeek = "第01周(12月31日-01月06日)";
                weekList.add(timeWeek);
                day = "6";
                break;
            case 4:
                timeWeek = "第01周(12月30日-01月05日)";
                weekList.add(timeWeek);
                day = "5";
                break;
            case 5:
                timeWeek = "第01周(12月29日-01月04日)";
                weekList.add(timeWeek);
                day = "4";
                break;
            case 6:
                timeWeek = "第01周(12月28日-01月03日)";
                weekList.add(timeWeek);
                day = "3";
                break;
            case 7:
                timeWeek = "第01周(12月27日-01月02日)";
                weekList.add(timeWeek);
                day = "2";
                break;
        }
        return day;
    }


    /**
     * 根据日期获得是本年度的第几周
     */
    public static int getWeekOfYear(Date date) {
        Calendar c = new GregorianCalendar();
        // Weeks start on Monday, and a week counts only when all seven of its days fall in the
        // year. Days before the first Monday therefore fall in the previous year's last week.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 根据年获得本年度的最大周数
     */
    public static int getMaxWeekNumOfYear(int year) {
        Calendar c = new GregorianCalendar();
        // The week number of the last second of 31 December.
        c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return getWeekOfYear(c.getTime());
    }
}
