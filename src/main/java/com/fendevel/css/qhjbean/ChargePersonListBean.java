/*
 * Holds the selectable responsible-person response: a list of units, each with an id, a name and
 * its users. Fields match the sample JSON keys.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取可选责任人列表
 */

public class ChargePersonListBean implements Serializable{

    /**
     * units : [{"unit_name":"","unit_id":"90101116f02911e680a1782bcb1864b6",
     * "users":[{"user_id":"cf7692783b1911e7b16e00163e005d49",
     * "user_name":"","user_type_name":"","user_pic":""}]}]
     */

    public List<UnitBean> units;

    public static class UnitBean implements Serializable{
        /**
         * unit_id : 90101116f02911e680a1782bcb1864b6
         * users : [{"user_id":"cf7692783b1911e7b16e00163e005d49","user_name":"","user_type_name":"","user_pic":""}]
         */

        public String unit_name;
        public String unit_id;
        public List<PersonBean> users;

        /**
         * One selectable user inside a unit; user_name is read from the response even though the
         * sample omits it.
         */
        public static class PersonBean implements Serializable{
            /**
             * user_id : cf7692783b1911e7b16e00163e005d49
             * user_type_name :
             * user_pic :
             */

            public String user_id;
            public String user_name;
            public String user_type_name;
            public String user_pic;
            /**
             * A local flag that defaults to false because the sample response has no such key; it
             * is set per person, not per unit.
             */
            public boolean isCheck;
        }
    }
}
