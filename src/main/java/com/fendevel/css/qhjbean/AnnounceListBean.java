package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 内部公告.
 */

public class AnnounceListBean implements Serializable{
    /**
     "announcements": [
     {
     "title": "新一轮检查",
     "level": "1的4次方",
     "insert_time": "2017-09-29 09:30",
     "content": "大幅度",
     "announcement_id": "57519ab8010611e799321c417f26f5ac"
     }
     ],
     "totalRecorder": 65,
     "totalPage": 6,
     "curPage": 1
     */

    public List<AnnounceBean> announcements;

    /**
     * Paging counters. They are plain JSON numbers in the sample, so int fits.
     */
    public int totalRecorder;

    public int totalPage;

    public int curPage;

    /**
     * One row of the announcement list; announcement_id identifies the announcement.
     */
    public static class AnnounceBean implements Serializable{
        public String title;//公告标题
        public String level;//公告等级
        public String insert_time;//插入时间
        /**
         * Holds a summary; the sample value is a short text.
         */
        public String content;//摘要
        public String announcement_id;//公告id
    }
}
