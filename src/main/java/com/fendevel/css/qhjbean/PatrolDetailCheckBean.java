/*
 * Holds one inspection record under a single patrol reference: header fields as strings, then a
 * list of problems, each with its own attachments and the check items it lists. Data nests three
 * levels deep: record, then problem, then attachment or item. Every reference and list starts
 * null, so a reader must null-check patrol, problems and each problem's mimes and items before
 * iterating.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolDetailCheckBean implements Serializable {

    public PatrolCheckBean patrol;

    public static class PatrolCheckBean implements Serializable {

        public String create_user_id;
        public String year;
        public String week;
        public String create_unit_name;
        public String patrol_number;
        public String patrol_id;
        public String month;
        public String date;
        public String score;
        public String deadline_time;
        public String arise_time;
        public String type;
        public String is_public;
        public String insert_time;
        public String patrol_kind;
        public String create_user_name;
        public List<ProblemBean> problems;

        public static class ProblemBean implements Serializable {

            public String patrol_problem_id;
            public String patrol_id;
            /**
             * deduct_score, score and theme_total_score are strings, so any derived figure must be
             * parsed and computed by the caller.
             */
            public String deduct_score;
            public String score;
            public String theme_level;
            public String theme_total_score;
            public String patrol_type_name;
            public String theme_name;
            public String speciaty;
            public String content;
            public List<MineBean> mimes;
            public List<PatrolItemBean> items;

            public static class MineBean implements Serializable {

                public String mime;
                public String type;
                public String user_id;
                public String insert_time;
                public String patrol_problem_mime_id;
                public String patrol_problem_id;
                public String name;
            }

            /**
             * Has the same fields as PatrolCheckItemListBean.PatrolItemBean but is a distinct
             * type, so items from that list cannot be stored here without copying.
             */
            public static class PatrolItemBean implements Serializable {

                public String item_comment;
                public String patrol_item_id;
                public String patrol_theme_id;
                public String item_name;
            }
        }
    }
}
