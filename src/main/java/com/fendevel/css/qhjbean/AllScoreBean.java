package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps the result array of score summaries, one row per project group.
 */
public class AllScoreBean implements Serializable{

    /**
     * result : [{"avg_score":"87","grade":"中等","grade_number":"1",
     * "number":"77","project_group_name":"jgsy","project_number":"4"}]
     */

    public List<ResultScoreBean> result;

    public static class ResultScoreBean implements Serializable{
        /**
         * avg_score : 87
         * grade : 中等
         * grade_number : 1
         * number : 77
         * project_group_name : jgsy
         * project_number : 4
         */

        public String avg_score;//平均分
        /**
         * All values arrive as strings, for example avg_score "87", so parse them before
         * arithmetic or sorting.
         */
        public String grade;//等级
        public String grade_number;//等级数量
        public String number;//场次数量
        public String project_group_name;//工程项目组名称
        public String project_number;//工程项目组数量
    }
}
