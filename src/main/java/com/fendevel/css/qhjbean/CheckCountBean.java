/*
 * Holds inspection counts per inspection type as result rows; the count arrives as a string such
 * as "106", so it must be parsed before any arithmetic.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class CheckCountBean implements Serializable{

    /**
     * result : [{"count":"106","patrol_type_name":"大检查"}]
     */

    public List<ResultBean> result;

    public static class ResultBean implements Serializable{
        /**
         * count : 106
         * patrol_type_name : 大检查
         */

        public String count;//巡检次数
        public String patrol_type_name;//巡检类型
    }
}
