/*
 * Holds monthly score rows, each with an average score, grade, grade count and month, all as
 * strings.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class CheckScoreBean implements Serializable{

    /**
     * result : [{"avg_score":"89","grade":"中等","grade_number":"1","month":"9"},
     * {"avg_score":"89","grade":"中等","grade_number":"1","month":"8"}]
     */

    public List<CheckResultBean> result;

    /**
     * The sample lists month "9" before "8", and nothing here sorts the rows, so their order is
     * the response's order.
     */
    public static class CheckResultBean implements Serializable {
        /**
         * avg_score : 89
         * grade : 中等
         * grade_number : 1
         * month : 9
         */

        public String avg_score;//平均分
        public String grade;//等级
        public String grade_number;//一个等级巡检次数
        public String month;//月份
    }
}
