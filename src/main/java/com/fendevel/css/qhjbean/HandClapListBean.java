package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class HandClapListBean implements Serializable{
    /**
     "incShoots": [
     {
     "title": "测试报告",
     "inc_shoot_id": "ab01734915ea4e98ab05e8b6a8fbbe57",
     "status": "2",
     "insert_time": "2017-05-19",
     "mimes": [
     {
     "type": "sys_pic",
     "inc_shoot_id": "ab01734915ea4e98ab05e8b6a8fbbe57",
     "inc_shoot_mime_id": "4a51d86487144a8b971e7d9e07f6d292",
     "mime": "47979408a9869c085682152fcf0f28b1.jpg:/app/0011.jpg",
     "mime_name": "47979408a9869c085682152fcf0f28b1.jpg",
     "insert_time": "2017-06-01"
     },
     {
     "type": "incShoot_pic",
     "inc_shoot_id": "ab01734915ea4e98ab05e8b6a8fbbe57",
     "inc_shoot_mime_id": "fd004b5e313e49f0aa963dbe9ebdc2f6",
     "mime": "614df65b3b2e5c005c8dde744a036c81.jpg:/localLight_0/已接受/20170601/614df65b3b2e5c005c8dde744a036c81.jpg",
     "mime_name": "614df65b3b2e5c005c8dde744a036c81.jpg",
     "insert_time": "2017-06-01"
     }
     ]
     }
     ],
     "totalRecorder": 9,
     "totalPage": 1,
     "curPage": 1
     */


    public List<HandClapBean> incShoots;

    /**
     * Paging counters. The sample has 9 records on a single page.
     */
    public int totalRecorder;

    public int totalPage;

    public int curPage;

    /**
     * One report row, with its images nested inside.
     */
    public static class HandClapBean implements Serializable{
        public String inc_shoot_id;//巡检报告單id
        /**
         * A string code; compare as "0", "1" or "2".
         */
        public String status;//状态  0 未处理,1 已受理，2 回复,
        public String insert_time;//插入时间
        public String title;//标题
        /**
         * Mixes kinds; the sample holds one "sys_pic" and one "incShoot_pic" entry, so filter on
         * type before showing.
         */
        public List<MimeBean> mimes;


        public static class MimeBean implements Serializable {
            public String inc_shoot_id;//巡检报告單id
            public String inc_shoot_mime_id;//图片id
            public String type;//图片类型  (非sys_pic就是提报或者)
            /**
             * Despite being labelled a path, the sample is name, a colon, then the path, for
             * example "x.jpg:/app/0011.jpg".
             */
            public String mime;//图片路径
            public String mime_name;//图片名称
            public String insert_time;//插入时间

        }
    }
}
