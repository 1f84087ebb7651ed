/*
 * Wraps a list of themes, each carrying a patrol_type_id; score and number are strings and need
 * parsing before any arithmetic.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolCheckThemeListBean implements Serializable {

    public List<PatrolThemeBean> patrolThemes;

    public static class PatrolThemeBean implements Serializable {
        public String patrol_theme_id;
        public String theme_name;
        public String theme_level;
        public String score;
        public String number;
        public String patrol_type_id;
    }
}
