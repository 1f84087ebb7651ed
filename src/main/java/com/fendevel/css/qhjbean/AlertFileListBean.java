package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * 报警文件bean
 */

public class AlertFileListBean implements Serializable{
    /**
     "warning": [
     {
     "patrol_statistics_warning_id": "0e143ca9179c4fe4abf126c5e31f5afc",
     "start_time": "2017/8/8 12:57",
     "end_time": "2017/8/8 12:59",
     "type": "2",
     "status": "0",
     "create_user": "fb5614f679c111e6979d00219b722371",
     "insert_time": "2017-08-08 12:57:41.28",
     "name": "20170808125625910.jpg",
     "mime": "20170808125625910.jpg:/SMS/workorder_2/拍照/20170808/4-3/20170808125625910.jpg"
     }
     ],
     "totalRecorder": 88,
     "totalPage": 9,
     "curPage": 1
     */

    public List<WarningBean> warning;

    /**
     * Paging counters. In the sample, 88 records over 9 pages fits pages of 10.
     */
    public int totalRecorder;

    public int totalPage;

    public int curPage;

    /**
     * One warning record. Every value is a string, including numeric ones such as type and status.
     */
    public static class WarningBean implements Serializable{
        public String patrol_statistics_warning_id;//预警id
        public String start_time;//开始时间
        public String end_time;//结束时间
        public String type;//图片id
        /**
         * Compare against the strings "0" and "1", not numbers.
         */
        public String status;//0是待评测  1是已评测
        public String create_user;//创建人id
        public String create_user_name;//创建人姓名
        public String insert_time;//插入时间
        public String name;//名称
        /**
         * Split at the colon to get the file name and the server path.
         */
        public String mime;//名称和路径  名称:/路径
    }
}
