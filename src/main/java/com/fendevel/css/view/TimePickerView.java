/*
 * Shows five NumberPicker wheels for year, month, day, hour and minute, each in its own column
 * with a unit label, all starting at the current time. One listener, set up in addColumn, handles
 * every value change. When the year or month changes, it first resizes the day range to that
 * month's length. It then sends the formatted text to OnTimeChangeListener. setPickerType only
 * hides columns, so the hidden wheels keep their values and those values still appear in the text.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择控件：年、月、日、时、分五个滚轮，初始为当前时间。
 * 每次滚动后通过OnTimeChangeListener回调"yyyy年MM月dd日 HH:mm:ss"格式的文字（秒为00），
 * 前8位是年月，前11位是年月日，前17位到分钟。
 */
public class TimePickerView extends LinearLayout {

    public interface OnTimeChangeListener {
        void getTime(String time);
    }

    private NumberPicker npYear, npMonth, npDay, npHour, npMinute;
    /**
     * Kept so setPickerType can hide each wheel together with its unit label.
     */
    private LinearLayout colDay, colHour, colMinute;
    private OnTimeChangeListener onTimeChangeListener;

    /**
     * Zero-pads values below 10, e.g. 5 shows as 05; a four-digit year is unchanged.
     */
    private static final NumberPicker.Formatter TWO_DIGIT = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.CHINA, "%02d", value);
        }
    };

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        npYear = new NumberPicker(context);
        npMonth = new NumberPicker(context);
        npDay = new NumberPicker(context);
        npHour = new NumberPicker(context);
        npMinute = new NumberPicker(context);
        // The year wheel covers 41 years, 20 on either side of the current one.
        addColumn(npYear, year - 20, year + 20, year, "年");
        addColumn(npMonth, 1, 12, c.get(Calendar.MONTH) + 1, "月");
        // Starts at the current month's length; updateDayMax keeps it right after later year or
        // month changes.
        colDay = addColumn(npDay, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH), "日");
        colHour = addColumn(npHour, 0, 23, c.get(Calendar.HOUR_OF_DAY), "时");
        colMinute = addColumn(npMinute, 0, 59, c.get(Calendar.MINUTE), "分");
    }

    private LinearLayout addColumn(NumberPicker picker, int min, int max, int value, String unit) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(TWO_DIGIT);
        // Blocks focus on the wheel's inner text field, so values change by scrolling and no
        // keyboard is used.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                if (p == npYear || p == npMonth) {
                    // Runs before the text is built, so a day beyond the new month's length is
                    // already clamped by setMaxValue. For example, day 31 becomes 30 when
                    // switching to a 30-day month.
                    updateDayMax();
                }
                if (onTimeChangeListener != null) {
                    onTimeChangeListener.getTime(getTimeText());
                }
            }
        });
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(HORIZONTAL);
        column.setGravity(Gravity.CENTER_VERTICAL);
        column.addView(picker);
        TextView tv = new TextView(getContext());
        tv.setText(unit);
        column.addView(tv);
        addView(column);
        return column;
    }

    /**
     * 年或月变化后，日的范围改为该月的天数
     */
    private void updateDayMax() {
        Calendar c = Calendar.getInstance();
        // Working from day 1 stops today's date from rolling the month over; on the 31st, a 30-day
        // month would otherwise become the next one. A leap-year February gives 29.
        c.clear();
        c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
        npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private String getTimeText() {
        // Every field is zero-padded and seconds are fixed at 00, so each part sits at the same
        // offset in the text whatever the values.
        return String.format(Locale.CHINA, "%04d年%02d月%02d日 %02d:%02d:00", npYear.getValue(),
                npMonth.getValue(), npDay.getValue(), npHour.getValue(), npMinute.getValue());
    }

    /**
     * 选择类型：2为年月日，4为年月，其它为年月日时分
     */
    public void setPickerType(int type) {
        // A later call with another type shows the columns again; no wheel value changes.
        colDay.setVisibility(type == 4 ? GONE : VISIBLE);
        colHour.setVisibility(type == 2 || type == 4 ? GONE : VISIBLE);
        colMinute.setVisibility(type == 2 || type == 4 ? GONE : VISIBLE);
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        onTimeChangeListener = listener;
    }
}
