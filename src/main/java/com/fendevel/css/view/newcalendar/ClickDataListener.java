/*
 * Receives taps from NewCalendarView; month and day arrive zero-padded, e.g. 03.
 */
package com.fendevel.css.view.newcalendar;

/**
 * 日历点击某天的回调：年、月(1-12)、日，以及该天在6x7格子中的位置(从0开始，周日为第一列)
 */
public interface ClickDataListener {
    void clickData(String year, String month, String day, int position);
}
