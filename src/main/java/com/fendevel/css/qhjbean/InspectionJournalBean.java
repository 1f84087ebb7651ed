/*
 * Holds two journal lists from one response, logs and patrolLogLists. Their element types have the
 * same nine string fields in a different order, so a change to one type is not applied to the
 * other.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 查看巡检页面(日志)
 */

public class InspectionJournalBean implements Serializable{

    /**
     * logs : [{"day":"03","month":"7","user_log_id":"4a05f0ff102146aba812cb9916ea21b6",
     * "year":"2017","user_id":"90cc727d5ba94a4aad3bdc4a0158a8e2","log_dt":"2017-07-03 00:00:00",
     * "log_content":"今天是个好日子~~~~","log_weather":"晴","file_count":1}]
     */

    public List<CstJournalBean> logs;
    /**
     * day : 04
     * month : 7
     * file_count : 0
     * user_log_id : a5e9ff04910d4909803a97ee97a0eb87
     * year : 2017
     * user_id : 3bba3022958345acaf86a099f24f283d
     * log_dt : 2017-07-04 00:00:00
     * log_content : 日志日志~~~~
     * log_weather : 晴
     */

    public List<JournalBean> patrolLogLists;

    /**
     * day is zero-padded ("03") while month is not ("7"), so rebuilding a date from these parts
     * needs care; log_dt already holds the full timestamp.
     */
    public static class CstJournalBean implements Serializable{
        public String day;
        public String month;
        public String user_log_id;
        public String year;
        public String user_id;
        public String log_dt;
        public String log_content;
        public String log_weather;
        /**
         * A String although the sample sends a bare number (1); it gives the count of files
         * attached to the log, not the files themselves.
         */
        public String file_count;
    }

    /**
     * Same fields as CstJournalBean; the second sample shows file_count 0.
     */
    public static class JournalBean implements Serializable{
        public String day;
        public String month;
        public String file_count;
        public String user_log_id;
        public String year;
        public String user_id;
        public String log_dt;
        public String log_content;
        public String log_weather;
    }
}
