package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 工地日志详情的bean
 */

public class CstJournalDetailBean implements Serializable{
    /*
    {
     "log":{
     "day":"22",
     "year":"2017",
     "user_log_id":"be940e1a75d741aebce6b9d21e2a2d7d",
     "month":"5",
     "log_status":"1",
     "log_dt":"2017-05-22",
     "log_weather":"阴",
     "log_content":"天气看起来很好，风和日丽。",
     "update_time":"2017-05-22",
     "files":[
     {
         "type":"png",
             "user_log_mime_id":"13bcfe4155384b4ab78a987307668ba5",
             "mime":"003d1ebeba1bf96216ab6a76834c4a11.png:/localLight_4/工地日志/20170522/003d1ebeba1bf96216ab6a76834c4a11.png",
             "time":"2017-05-22"
     }
     ]
     }
     }*/

    public LogBean log;

    /**
     * One log entry. year, month and day repeat the parts of log_dt as separate strings, and month
     * is unpadded, for example "5".
     */
    public static class LogBean implements Serializable{
        public String day;//当前阅读的日
        public String year;//当前阅读的年
        public String month;//当前阅读的月
        public String user_log_id;//工地日志id
        /**
         * Kept as a string; the sample sends "1".
         */
        public String log_status;//工地日志状态
        public String log_dt;//工地日志时间
        public String log_weather;//工地日志天气
        public String log_content;//工地日志内容
        public String update_time;//工地日志更新时间
        /**
         * Files of this log. Each one's mime holds the name before the colon.
         */
        public List<PhotoFile> files;//该工地日志所属的文件列表

        /**
         * A separate type from JournalBean.PhotoFile, even though the fields overlap.
         */
        public static class PhotoFile implements Serializable{
            public String user_log_mime_id;//文件id
            public String type;//类型
            /**
             * The sample files carry no name key, so this stays unset; take the name from mime
             * instead.
             */
            public String name;//文件名
            public String time;//时间
            public String mime;//路径
        }
    }
}
