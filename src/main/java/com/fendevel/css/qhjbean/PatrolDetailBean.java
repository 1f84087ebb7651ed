/*
 * Holds the full detail of one patrol record. Flat string fields cover its header, people, times
 * and reply or reject state, and nested lists hold signers grouped by unit, recorded problems with
 * their attachments, reject history and reply attachments. Signers are grouped unit first, then
 * user, so reading one signature means walking manager_signs, participant_signs or third_signs
 * down to a UserBean. Nothing is initialized, so every string and list is null until set, and
 * every nested type implements Serializable so the tree serializes as one graph.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolDetailBean implements Serializable {

    public String type;
    public String kind;
    public String output_time;
    public String deadline;
    public String need_replay;
    public String output_user;
    public String insert_time;
    public String majordomo_at;
    public String create_user;
    /**
     * manager_names, participant_names and third_names are single strings held beside the
     * structured sign lists. Nothing here keeps the two in step, so code that changes one must
     * update the other itself.
     */
    public String manager_names;
    public String participant_names;
    public String unfinished;
    /**
     * score and the other numeric-looking values are strings; parse them before comparing, and
     * handle null or empty text.
     */
    public String score;
    public String patrol_third_id;
    public String is_public;
    public String create_user_name;
    public String output_user_name;
    public String patrol_number;
    public String patrol_plan_id;
    public String project_group_name;
    public String project_group_id;
    public String status;
    public String plan_tile;
    public String manager_at;
    public String arise_time;
    public String is_now;
    public String create_unit;
    public String reject_time;
    public String reject_user;
    public String reject_user_name;
    public String reject_content;
    public String reply_time;
    public String reply_user;
    public String reply_user_name;
    public String reply_content;
    public String reply_status;
    public String third_names;
    /**
     * Null unless set, so check it before reading mime or name.
     */
    public RecordHtml recordHtml;
    /**
     * The three sign lists use three separate UserBean types with identical fields. One helper
     * cannot take all three lists without copying field by field.
     */
    public List<ManagerBean> manager_signs;
    public List<MemberBean> participant_signs;
    public List<ThirdPersonBean> third_signs;
    public List<ProblemBean> problemLists;
    /**
     * Reject attachments sit inside each RejectBean, not in reply_mimes, so a caller gathering all
     * attachments of a record must walk both places.
     */
    public List<RejectBean> reject_history;
    public List<ReplyMimeBean> reply_mimes;

    public static class RecordHtml implements Serializable {

        public String mime;
        public String name;
    }

    public static class ManagerBean implements Serializable {

        public String unit_id;
        public String unit_name;
        public List<UserBean> users;

        public static class UserBean implements Serializable {

            public String user_id;
            public String user_name;
            public String user_sign;
        }
    }

    public static class MemberBean implements Serializable {

        public String unit_id;
        public String unit_name;
        public List<UserBean> users;

        public static class UserBean implements Serializable {

            public String user_id;
            public String user_name;
            public String user_sign;
        }
    }

    public static class ThirdPersonBean implements Serializable {

        public String unit_id;
        public String unit_name;
        public List<UserBean> users;

        public static class UserBean implements Serializable {

            public String user_id;
            public String user_name;
            public String user_sign;
        }
    }

    /**
     * Scores are spread across basic_score, score, all_score and the three grade fields, all
     * strings. Any total must be parsed and computed by the caller.
     */
    public static class ProblemBean implements Serializable {

        public String type_name;
        public String basic_score;
        public String patrol_third_problem_id;
        public String speciaty;
        public String patrol_third_theme_id;
        public String insert_time;
        public String score;
        public String grade;
        public String create_user;
        public String patrol_third_id;
        public String theme_name;
        public String problem_content;
        public String all_score;
        public String item_grade;
        public String item_name;
        public String theme_grade;
        public String patrol_third_item_id;
        public List<MineBean> mimes;

        /**
         * MineBean holds problem attachments and shares no type with the other attachment classes
         * in this file, so its lists are not interchangeable with reply_mimes or reject_mimes.
         */
        public static class MineBean implements Serializable {

            public String name;
            public String mime;
            public String patrol_third_problem_mime_id;
            public String patrol_third_problem_id;
            public String type;
        }
    }

    public static class RejectBean implements Serializable {

        public String patrol_third_reject_id;
        public String reject_time;
        public String reject_user_name;
        public String reject_user;
        public String reply_content;
        public String patrol_third_id;
        public String reply_time;
        public String reply_user_name;
        public String reject_content;
        public String reply_user;
        public List<MimeBean> reject_mimes;



        public static class MimeBean implements Serializable {

            public String name;
            public String mime;
            public String patrol_third_id;
            public String type;
            public String insert_time;
            public String insert_user;
            public String patrol_third_reply_mime_id;
            public String patrol_third_reject_id;
        }

    }

    /**
     * Has the same fields as RejectBean.MimeBean but is a separate type, so entries cannot move
     * between reply_mimes and reject_mimes without copying.
     */
    public static class ReplyMimeBean implements Serializable {
        public String patrol_third_reply_mime_id;
        public String patrol_third_reject_id;
        public String patrol_third_id;
        public String type;
        public String name;
        public String mime;
        public String insert_user;
        public String insert_time;
    }
}
