/*
 * Holds per-project-group scores: average score, inspection count, grade and grade number, all as
 * strings.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class MainProjectScoreBean implements Serializable{

    /*{
     projectGroupScore:
     [
     {project_group_name:jgsy,
     avg_score:87,
     number:77,
     grade:中等}
     ]
     }*/
    public List<ProjectGroupScore> projectGroupScore;


    public static class ProjectGroupScore implements Serializable{
        public String project_group_name;//工程项目组名称
        public String avg_score;//平均分
        public String number;//总数
        public String grade;//等级
        /**
         * Not in the sample response, so it can be null.
         */
        public String grade_number;//等级序号
    }
}
