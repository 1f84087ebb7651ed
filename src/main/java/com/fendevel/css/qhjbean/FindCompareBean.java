/*
 * Compares inspection counts by type between a first period and a next period, with one row per
 * type. All values are strings.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class FindCompareBean implements Serializable{

    /**
     * result : [{"first_count":"0","first_percentage":"0.00","next_count":"101","next_percentage":"1.00","type_name":"日常检查"},
     * {"first_count":"0","first_percentage":"0.00","next_count":"1","next_percentage":"1.00","type_name":"专项检查"},
     * {"first_count":"0","first_percentage":"0.00","next_count":"4","next_percentage":"1.00","type_name":"综合检查"},
     * {"first_count":"0","first_percentage":"0.00","next_count":"0","next_percentage":"0.00","type_name":"交叉检查"}]
     */

    public List<CompareResultBean> result;

    public static class CompareResultBean implements Serializable{
        /**
         * first_count : 0
         * first_percentage : 0.00
         * next_count : 101
         * next_percentage : 1.00
         * type_name : 日常检查
         */

        public String first_count;//上次次数
        /**
         * In the sample these are fractions, not values out of 100: next_count "101" pairs with
         * next_percentage "1.00", and a count of "0" pairs with "0.00".
         */
        public String first_percentage;//上次比例
        public String next_count;//本次次数
        public String next_percentage;//本次比例
        /**
         * The sample has four rows, one per inspection type, including types with zero counts in
         * both periods.
         */
        public String type_name;//巡检类型
    }
}
