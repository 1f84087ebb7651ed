/*
 * Converts between numeric timestamps held in strings and formatted date text in the device time
 * zone. Every parseTime variant funnels into parseTime(String, String), which parses the number,
 * scales it with toMillis and formats it with formatDateTime. date2TimeStamp goes the other way
 * and returns seconds. A new SimpleDateFormat is built on each call, so no formatter is shared
 * between threads.
 */
package com.fendevel.css.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。服务器的时间戳是秒；传进来的时间戳 13 位（毫秒）的也能识别。
 */
public class TimeTools {

    /*默认格式，和时间选择控件给出的文字一致：前8位年月，前11位年月日*/
    public static final String ZI_YMD_HMS = "yyyy年MM月dd日 HH:mm:ss";
    public static final String ZI_YMD = "yyyy年MM月dd日";
    public static final String BAR_YMD_HM = "yyyy-MM-dd HH:mm";
    public static final String BAR_YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    public static final String HM = "HH:mm";

    /**
     * 当前时间，格式 yyyy年MM月dd日 HH:mm:ss
     */
    public static String getCurTime() {
        return formatDateTime(new Date(), ZI_YMD_HMS);
    }

    /**
     * 时间戳转成 yyyy年MM月dd日 HH:mm:ss
     */
    public static String parseTime(String time) {
        return parseTime(time, ZI_YMD_HMS);
    }

    /**
     * 时间戳转成 format 格式；空的或不是数字的（如 "null"）返回 ""
     */
    public static String parseTime(String time, String format) {
        long t;
        try {
            // A null input throws inside the try and is caught, giving "" like any other
            // non-numeric text.
            t = Long.parseLong(time.trim());
        } catch (Exception e) {
            return "";
        }
        return formatDateTime(new Date(toMillis(t)), format);
    }

    /**
     * 时间戳转成 HH:mm
     */
    public static String parseTimeS(String time) {
        return parseTime(time, HM);
    }

    /**
     * 时间戳转成 yyyy-MM-dd HH:mm:ss
     */
    public static String parseTimeBar(String time) {
        return parseTime(time, BAR_YMD_HMS);
    }

    /**
     * 时间戳转成 yyyy-MM-dd HH:mm
     */
    public static String parseTimeYMDHM(String time) {
        return parseTime(time, BAR_YMD_HM);
    }

    /**
     * yyyy年MM月dd日 HH:mm:ss 格式的文字转成秒时间戳，格式不对返回 null
     */
    public static String createTime(String time) {
        return date2TimeStamp(time, ZI_YMD_HMS);
    }

    /**
     * 按 format 解析日期文字，返回秒时间戳；解析不了返回 null
     */
    public static String date2TimeStamp(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            // Milliseconds are divided by 1000 with truncation; parse reads only from the start of
            // the text, so characters after the matched pattern are ignored.
            return String.valueOf(new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatDateTime(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * 在 date 上加 hours 小时
     */
    public static Date addDateTime(Date date, double hours) {
        // Fractional hours are allowed: 1.5 adds 5400000 ms, and the cast drops any
        // sub-millisecond remainder.
        return new Date(date.getTime() + (long) (hours * 60 * 60 * 1000));
    }

    /*小于 10^11 的按秒算（毫秒的话是 1973 年以前）*/
    private static long toMillis(long time) {
        // Values under 100000000000 are taken as seconds, so 1500000000 becomes 1500000000000 ms;
        // larger values are already milliseconds.
        return Math.abs(time) < 100000000000L ? time * 1000 : time;
    }
}
