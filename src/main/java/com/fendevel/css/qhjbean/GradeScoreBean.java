/*
 * Holds how many inspections fell into each grade.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class GradeScoreBean implements Serializable{


    /**
     * statistics : [{"count_number":"0","grade":"优秀","grade_number":"1"},
     * {"count_number":"73","grade":"良好","grade_number":"2"},
     * {"count_number":"32","grade":"中等","grade_number":"3"},
     * {"count_number":"1","grade":"较差","grade_number":"4"},
     * {"count_number":"0","grade":"极差","grade_number":"5"}]
     */

    public List<GradeStatistic> statistics;

    /**
     * The sample has five rows with grade_number "1" to "5", running from the best grade name to
     * the worst, and includes grades with a count of "0".
     */
    public static class GradeStatistic implements Serializable{
        /**
         * count_number : 0
         * grade : 优秀
         * grade_number : 1
         */

        public String count_number;//次数
        public String grade;//等级
        public String grade_number;//等级序号
    }
}
