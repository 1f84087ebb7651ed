package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 巡检组页面
 */

public class InspectionGroupListBean implements Serializable{
    /**
     "groups": [
     {
     "patrol_plan_group_id": "0006afce26e64a1d969b090d06951a5e",
     "group_name": "dddd",
     "user_names": ""
     },
     {
     "patrol_plan_group_id": "3a18eab3d59145a1bae8b99a270aef02",
     "group_name": "eeeee",
     "user_names": "[0000000002]qhj"
     }
     ]
     */


    public List<GroupBean> groups;

    /**
     * One inspection group.
     */
    public static class GroupBean implements Serializable{
        public String patrol_plan_group_id;//巡检组id
        public String group_name;//巡检组名称
        /**
         * A single display string. It is empty in the first sample and a bracketed prefix followed
         * by a name in the second.
         */
        public String user_names;//巡检组人员
        /**
         * Not in the response; it starts false after parsing and holds the local choice.
         */
        public boolean check;//小号的psn模式选择
    }
}
