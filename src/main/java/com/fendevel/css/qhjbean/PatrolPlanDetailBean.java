/*
 * Holds one patrol plan's detail under a single patrolPlan reference: text, period and status
 * fields as strings, plus lists of attachments and project groups. Both lists start null.
 * project_group_names is a separate string beside projectGroups, and nothing here keeps the two
 * consistent. start_time and end_time are strings, so ordering plans by them requires parsing.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolPlanDetailBean implements Serializable {

    public PatrolPlanBean patrolPlan;

    public static class PatrolPlanBean implements Serializable {

        public String content;
        public String end_time;
        public String status;
        public String insert_time;
        public String is_member;
        public String type;
        public String project_group_names;
        public String create_user_name;
        public String create_user;
        public String group_names;
        public String patrol_plan_id;
        public String start_time;
        public String title;
        public List<MimeBean> mimes;
        public List<ProjectGroupBean> projectGroups;

        public static class MimeBean implements Serializable {

            public String mime;
            public String type;
            public String user_id;
            public String coordination_id;
            public String insert_time;
            public String name;
            public String patrol_plan_mime_id;
        }

        public static class ProjectGroupBean implements Serializable {

            public String project_group_name;
            public String project_group_id;
            public String patrol_plan_id;
        }
    }
}
