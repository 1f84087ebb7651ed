/*
 * Builds the calendar entirely in code: a title row, a weekday row and 42 TextView cells, all
 * created once in the constructor. refresh repaints them whenever the month, the selection or the
 * marks change. Three pieces of state drive every repaint: month, which stays on the 1st at
 * midnight; selected; and the marks map. A cell tap reaches onDayClick through the day number
 * stored as the cell's tag, and an arrow tap moves month by one, repaints, then notifies the month
 * listener.
 */
package com.fendevel.css.ui.personnel.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤月历：顶部"<  yyyy年MM月  >"切换月份，下面按周日开头的6x7格子显示当月日期。
 * 点击日期选中并回调onDateSelected，再点一次取消选中（onDateUnselected）；
 * markDatesOfMonth给某月的日期标记：异常标红圈，正常标绿圈
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnMonthChangedListener {
        void onChangedToPreMonth(Date dateOfMonth);

        void onChangedToNextMonth(Date dateOfMonth);
    }

    /**
     * Codes stored in marks; refresh draws MARK_ABNORMAL as a bg_red ring and any other code as a
     * bg_green ring.
     */
    private static final int MARK_ABNORMAL = 1;
    private static final int MARK_NORMAL = 2;

    /**
     * Only ever moved by whole months, so the day stays 1 and the time stays cleared, which the
     * weekday offset in refresh relies on.
     */
    private final Calendar month = Calendar.getInstance(); // 当前显示月份的1号
    /**
     * Kept across month changes but highlighted only while its own year and month are shown.
     */
    private Calendar selected; // 选中的日期，没有为null
    private final Map<String, Integer> marks = new HashMap<>(); // "年-月-日"(月从0开始) -> 标记
    /**
     * Six rows of seven: the longest case, a 31-day month whose 1st is a Saturday (offset 6),
     * fills 37 cells.
     */
    private final TextView[] cells = new TextView[42];
    private TextView tvTitle;
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangedListener onMonthChangedListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Set to the 1st at midnight before the first refresh, so DAY_OF_WEEK gives the weekday of
        // the 1st and clones made in onDayClick compare equal.
        month.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(month);

        // 标题栏
        LinearLayout title = new LinearLayout(context);
        title.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvPre = cellText("<");
        tvTitle = cellText("");
        TextView tvNext = cellText(">");
        // Weights 1:3:1 give the month title three fifths of the row width.
        title.addView(tvPre, new LayoutParams(0, dp(40), 1));
        title.addView(tvTitle, new LayoutParams(0, dp(40), 3));
        title.addView(tvNext, new LayoutParams(0, dp(40), 1));
        addView(title);
        tvPre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar rolls the year, so going back from the first month gives the last month
                // of the previous year; the listener receives the new month's 1st after the
                // redraw.
                month.add(Calendar.MONTH, -1);
                refresh();
                if (onMonthChangedListener != null) {
                    onMonthChangedListener.onChangedToPreMonth(month.getTime());
                }
            }
        });
        tvNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                refresh();
                if (onMonthChangedListener != null) {
                    onMonthChangedListener.onChangedToNextMonth(month.getTime());
                }
            }
        });

        // 星期
        String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
        LinearLayout weekRow = new LinearLayout(context);
        for (String w : weeks) {
            weekRow.addView(cellText(w), new LayoutParams(0, dp(30), 1));
        }
        addView(weekRow);

        // 日期格子
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final TextView cell = cellText("");
                cells[r * 7 + col] = cell;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank cells carry a null tag, which onDayClick ignores.
                        onDayClick((Integer) cell.getTag());
                    }
                });
                row.addView(cell, new LayoutParams(0, dp(40), 1));
            }
            addView(row);
        }
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    /**
     * 标记某月的日期
     *
     * @param year     年
     * @param monthOfYear 月，从0开始
     * @param abnormal 标为异常（红）
     * @param normal   标为正常（绿），两个都为false时清除这些日期的标记
     * @param dates    要标记的日期，不在该年月的忽略
     */
    public void markDatesOfMonth(int year, int monthOfYear, boolean abnormal, boolean normal, List<Calendar> dates) {
        // Dates outside the given year and month are skipped, so marks of other months stay.
        // abnormal wins when both flags are true, and marks build up over calls until cleared with
        // both flags false.
        for (Calendar c : dates) {
            if (c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != monthOfYear) {
                continue;
            }
            String key = key(year, monthOfYear, c.get(Calendar.DAY_OF_MONTH));
            if (abnormal) {
                marks.put(key, MARK_ABNORMAL);
            } else if (normal) {
                marks.put(key, MARK_NORMAL);
            } else {
                marks.remove(key);
            }
        }
        refresh();
    }

    private void onDayClick(Integer day) {
        if (day == null) {
            return;
        }
        // The clone keeps month's cleared time, so a second tap on the same day builds an equal
        // Calendar and unselects it, while a tap on another day replaces the selection.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        if (selected != null && selected.equals(c)) {
            selected = null;
            refresh();
            if (onDateSelectedListener != null) {
                onDateSelectedListener.onDateUnselected(c.getTime());
            }
        } else {
            selected = c;
            refresh();
            if (onDateSelectedListener != null) {
                onDateSelectedListener.onDateSelected(c.getTime());
            }
        }
    }

    /**
     * 按当前月份重画格子
     */
    private void refresh() {
        int year = month.get(Calendar.YEAR);
        int m = month.get(Calendar.MONTH);
        tvTitle.setText(year + "年" + (m + 1) + "月");
        // DAY_OF_WEEK is 1 for Sunday, so offset counts the blank cells before the 1st. Example: a
        // 1st on Wednesday gives DAY_OF_WEEK 4 and offset 3, so cell 3 shows 1 and cell 33 shows
        // 31 in a 31-day month.
        int offset = month.get(Calendar.DAY_OF_WEEK) - 1; // 1号前空几格
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - offset + 1;
            // Cells outside the month are cleared, untagged and disabled, so no text, background
            // or click carries over from the previous month.
            if (day < 1 || day > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setBackground(null);
                cell.setEnabled(false);
                continue;
            }
            cell.setText(String.valueOf(day));
            cell.setTag(day);
            cell.setEnabled(true);
            boolean isSelected = selected != null && selected.get(Calendar.YEAR) == year
                    && selected.get(Calendar.MONTH) == m && selected.get(Calendar.DAY_OF_MONTH) == day;
            Integer mark = marks.get(key(year, m, day));
            GradientDrawable bg = null;
            // A mark draws a 2dp ring and the selection fills the oval, so a selected marked day
            // shows both; a day with neither gets no background.
            if (isSelected || mark != null) {
                bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                if (mark != null) {
                    bg.setStroke(dp(2), getResources().getColor(mark == MARK_ABNORMAL ? R.color.bg_red : R.color.bg_green));
                }
                if (isSelected) {
                    bg.setColor(getResources().getColor(R.color.qh_blue_font));
                }
            }
            cell.setBackground(bg);
            cell.setTextColor(isSelected ? Color.WHITE : Color.DKGRAY);
        }
    }

    private TextView cellText(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    /**
     * The month is zero-based, as Calendar.MONTH returns it, so the 5th of the third month of year
     * y becomes "y-2-5".
     */
    private static String key(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, dp(40) gives 60 and dp(2) gives 3.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
