package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 巡检计划bean(未开始)
 */

public class InspectionPlanListBean implements Serializable{

    /**
     "patrolPlans": [
     {
     "title": "教学楼",
     "patrol_plan_id": "bc56a8261a2f4dac98728128d904dd31",
     "type": "1",
     "status": "2",
     "insert_time": "2017-10-26 14:11",
     "start_time": "2017-10-26",
     "end_time": "2017-10-26",
     "create_user": "26afd6ad6e60449a9e99c0eb7d110c04",
     "create_user_name": "1-26",
     "project_group_names": "",
     "is_member": "1"

     }
     ],
     "totalRecorder": 1,
     "totalPage": 1,
     "curPage": "1"
     */

    public List<PatrolBean> patrolPlans;

    /**
     * Paging counters. The sample has 1 record on 1 page.
     */
    public int totalRecorder;

    public int totalPage;

    /**
     * The sample quotes curPage as "1", so the parser must coerce it into int.
     */
    public int curPage;

    public static class PatrolBean implements Serializable{
        public String title;//标题
        /**
         * content and group_names are absent from the sample; expect them unset.
         */
        public String content;//内容
        public String patrol_plan_id;//巡检计划Id
        /**
         * A string code; compare as text, for example "1".
         */
        public String type;//巡检类型  1日常巡检，2专项巡检，3交叉巡检，4综合巡检
        /**
         * The sample status is "2".
         */
        public String status;//0为待开始，1已开始，2为执行中，3为已完成
        public String insert_time;//插入时间
        public String start_time;//开始时间
        public String end_time;//结束时间
        public String create_user;//创建人id
        public String create_user_name;//创建人名字
        public String project_group_names;//项目组名称
        public String group_names;//巡检组名称
        /**
         * Compare against "0" and "1".
         */
        public String is_member;//当前用户是否在巡检组里面  0不存在  1存在
    }
}
