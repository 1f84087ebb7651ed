/*
 * Holds one site journal entry: its id, date, content, weather, its date split into day, month and
 * year, and its attached files.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 查看工地日志页面(日志)
 */

public class JournalBean implements Serializable{
    public String user_log_id;
    /**
     * type : png
     * user_log_mime_id : 010d753067504aa3b050ce44cff85d9d
     * mime : 8f08cd39b24b135d97adeeab1b2d691a.png:/1-10/综合/施工组织设计/20170704/8f08cd39b24b135d97adeeab1b2d691a.png
     * from : 工地
     * name : 8f08cd39b24b135d97adeeab1b2d691a.png
     */

    public List<PhotoFile> mimes;
    public String log_dt;
    public String log_content;
    public String log_weather;
    public String day;
    public String year;
    public String month;

    /**
     * One attached file; mime joins the file name and the storage path with a colon.
     */
    public static class PhotoFile implements Serializable{
        public String user_log_id;
        public String type;
        public String user_log_mime_id;
        public String mime;
        /**
         * Where the file came from; the sample value is "工地".
         */
        public String from;
        public String name;
        public String time;
        public String user_id;
    }
}
