/*
 * A month calendar built in code: a title row with previous and next arrows, a row of weekday
 * names starting on Sunday, and 42 TextView cells in six rows. year and month give the month
 * shown. selYear, selMonth and selPosition remember the highlighted cell separately, so paging
 * away and back keeps the highlight. Every change goes through refresh, which rewrites all cells
 * from firstDay and offset. Tapping a cell inside the month updates the selection and redraws,
 * then reports the date to the ClickDataListener.
 */
package com.fendevel.css.view.newcalendar;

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

/**
 * 计划日历：顶部"<  yyyy年MM月  >"切换月份，下面是周日开头的6x7日期格子。
 * 点击某天高亮该格并回调ClickDataListener.clickData；setTime显示指定年月并高亮指定格子
 */
public class NewCalendarView extends LinearLayout {

    private int year;
    private int month; // 1-12
    /**
     * selPosition is a cell index from 0 to 41, and -1 means none; selMonth starts at 0, which
     * never matches a shown month.
     */
    private int selYear, selMonth, selPosition = -1; // 高亮的格子
    /**
     * The index is row * 7 + column, the same position given to onCellClick and to
     * ClickDataListener.
     */
    private final TextView[] cells = new TextView[42];
    private TextView tvTitle;
    private ClickDataListener clickDataListener;

    public NewCalendarView(Context context) {
        this(context, null);
    }

    public NewCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;

        LinearLayout title = new LinearLayout(context);
        TextView tvPre = cellText("<");
        tvTitle = cellText("");
        TextView tvNext = cellText(">");
        title.addView(tvPre, new LayoutParams(0, dp(40), 1));
        title.addView(tvTitle, new LayoutParams(0, dp(40), 3));
        title.addView(tvNext, new LayoutParams(0, dp(40), 1));
        addView(title);
        tvPre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        tvNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
        LinearLayout weekRow = new LinearLayout(context);
        for (String w : weeks) {
            weekRow.addView(cellText(w), new LayoutParams(0, dp(30), 1));
        }
        addView(weekRow);

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                // Final copy for the click listener; e.g. row 2, column 3 gives 17.
                final int position = r * 7 + col;
                TextView cell = cellText("");
                cells[position] = cell;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClick(position);
                    }
                });
                row.addView(cell, new LayoutParams(0, dp(40), 1));
            }
            addView(row);
        }
        // Fills the title and cells for the current month; until this runs they are empty.
        refresh();
    }

    /**
     * 显示year年month月(1-12)，并高亮第position格(即day日)
     */
    public void setTime(int year, int month, int day, int position) {
        this.year = year;
        this.month = month;
        selYear = year;
        selMonth = month;
        // The highlight follows position only. For example, the 1st of a month starting on
        // Wednesday is position 3.
        selPosition = position;
        refresh();
    }

    public void setClickDataListener(ClickDataListener listener) {
        clickDataListener = listener;
    }

    private void changeMonth(int delta) {
        Calendar c = firstDay();
        // Starting from the 1st, Calendar.add also rolls the year, e.g. month 12 plus 1 becomes
        // January of the next year.
        c.add(Calendar.MONTH, delta);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        refresh();
    }

    private void onCellClick(int position) {
        // Maps the cell back to a day. With offset 3, cell 3 is the 1st, and cell 2 gives day 0,
        // which is rejected below.
        int day = position - offset() + 1;
        // Blank cells before the 1st and after the last day do nothing and keep the old selection.
        if (day < 1 || day > firstDay().getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        selYear = year;
        selMonth = month;
        selPosition = position;
        refresh();
        if (clickDataListener != null) {
            // Year as-is; month and day padded to two digits, e.g. 3 becomes 03.
            clickDataListener.clickData(String.valueOf(year), String.format("%02d", month),
                    String.format("%02d", day), position);
        }
    }

    private Calendar firstDay() {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time fields, so only the date set next counts; each call
        // returns a new Calendar that callers may change.
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }

    /**
     * 1号前空的格子数（周日为0）
     */
    private int offset() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a month starting on Sunday has
        // offset 0 and one starting on Saturday has 6.
        return firstDay().get(Calendar.DAY_OF_WEEK) - 1;
    }

    private void refresh() {
        tvTitle.setText(year + "年" + month + "月");
        int offset = offset();
        int days = firstDay().getActualMaximum(Calendar.DAY_OF_MONTH);
        // Highlights only when the shown month is the selected one, so other months do not
        // highlight the same cell index.
        boolean selMonthShown = selYear == year && selMonth == month;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - offset + 1;
            // A month needs at most 6 + 31 = 37 cells, so 42 always hold it.
            boolean inMonth = day >= 1 && day <= days;
            cell.setText(inMonth ? String.valueOf(day) : "");
            // Disabling blank cells keeps taps there from clicking.
            cell.setEnabled(inMonth);
            if (inMonth && selMonthShown && i == selPosition) {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                // Each highlighted cell gets a new oval background; the others have theirs removed
                // below.
                bg.setColor(getResources().getColor(R.color.qh_blue_font));
                cell.setBackground(bg);
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackground(null);
                cell.setTextColor(Color.DKGRAY);
            }
        }
    }

    private TextView cellText(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 30dp at density 1.75 is 52.5, which becomes 53.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
