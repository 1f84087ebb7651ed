/*
 * Wraps a list of themes, each carrying a patrol_third_type_id; basic_score, score and grade are
 * strings and need parsing before arithmetic.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolThemeListBean implements Serializable {

    public List<PatrolThemeBean> themes;

    public static class PatrolThemeBean implements Serializable {
        public String patrol_third_theme_id;
        public String theme_name;
        public String basic_score;
        public String score;
        public String number;
        public String grade;
        public String patrol_third_type_id;
    }
}
