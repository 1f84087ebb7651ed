/*
 * Holds units and their users for editing the inspection staff. Both the unit and the user carry
 * an isCheck flag that the sample JSON does not contain.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 编辑巡检人员
 */

public class InPersonListBean implements Serializable{


    /**
     * units : [{"unit_name":"市公共租赁住房项目","unit_id":"28aa02c3257d4be3ada56a489824d5b8",
     * "users":[{"user_id":"3b7960dc021911e79ba000163e005de0","name":"pingce"}]}]
     */

    public List<UnitBean> units;

    public static class UnitBean implements Serializable{
        /**
         * unit_name : 市公共租赁住房项目
         * unit_id : 28aa02c3257d4be3ada56a489824d5b8
         * users : [{"user_id":"3b7960dc021911e79ba000163e005de0","name":"pingce"}]
         */

        public String unit_name;
        public String unit_id;
        /**
         * Defaults to false after parsing; it is separate from each user's own isCheck, so
         * checking a unit changes no user flag in this class.
         */
        public boolean isCheck;
        public List<InPersonBean> users;

        public static class InPersonBean implements Serializable{
            /**
             * user_id : 3b7960dc021911e79ba000163e005de0
             * name : pingce
             */

            public String user_id;
            /**
             * Not present in the sample response, so it can stay null.
             */
            public String user_pic;
            public String name;
            /**
             * A per-user flag, default false, held apart from the unit-level flag.
             */
            public boolean isCheck;
        }
    }
}
