package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class CoordinationListBean implements Serializable{
    /*    {
        "coordinations":[
        {
            "title": "通知",
                "status": "0",
                "insert_time": "2017-05-25",
                "project_group_id": "f9ca57fed1f411e6b8ca00163e0052c1",
                "coordination_id": "c25d50db28214cee8648db72d6b27c0b",
                "project_group_name": "市公共租赁住房项目"
        }
        ],
        "totalRecorder": 2,
            "totalPage": 1,
            "curPage": 1
    }*/
    public List<CoordinationBean> coordinations;

    /**
     * Paging counters. The sample has 2 records on 1 page.
     */
    public int totalRecorder;
    public int totalPage;
    public int curPage;

    /**
     * One row of the coordination list.
     */
    public static class CoordinationBean implements Serializable{
        public String title;//待协调标题
        /**
         * Compare as the strings "0" and "1"; the value is not a number.
         */
        public String status;//状态  0未闭环  1 闭环
        public String insert_time;//插入时间
        public String project_group_id;//工程项目组id
        public String coordination_id;//待协调id
        public String project_group_name;//工程项目组名
    }
}
