/*
 * Public-field page of notices: the paging counters totalRecorder, totalPage and curPage, plus a
 * list of ExtraNoticesBean rows, all directly readable and writable.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class ExtraNoticeResut implements Serializable {
    public int totalRecorder;
    public int totalPage;
    public int curPage;

    public static class ExtraNoticesBean implements Serializable {
        public String num;
        public String reply_num;
        public int level;
        public String end_time;
        public int status;
        public String title;
        public int extra_notice_id;
        public String reply_time;
        public String insert_time;
    }

    /**
     * Null until assigned; nothing ties its size to totalRecorder.
     */
    public List<ExtraNoticesBean> extraNotices;


}
