/*
 * Holds two parallel score series with identical fields in two distinct types, so a helper for one
 * series cannot accept the other's list without copying. avg_score and grade_number are strings.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class ProjectScoreBean implements Serializable {

    public List<QualityScoreBean> qualityScore;
    public List<SafetyScoreBean> safetyScore;

    public static class QualityScoreBean implements Serializable {

        public String period;
        public String grade;
        public String grade_number;
        public String avg_score;
    }

    public static class SafetyScoreBean implements Serializable {

        public String period;
        public String grade;
        public String grade_number;
        public String avg_score;
    }
}
