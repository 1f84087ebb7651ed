/*
 * Holds one notice's detail as a tree of plain public fields. The outer object wraps a single
 * NewNoticeInfoBean, which carries the notice's text, people, times and statuses as strings plus
 * six lists of attachments, receiving projects and receiving units. Every type in the tree
 * implements Serializable, so the whole tree can go through Java serialization in one pass,
 * provided the list objects assigned to it are serializable too. No field is initialized, so every
 * reference starts null and each list must be null-checked before iterating.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class NewNoticeDetailBean implements Serializable {

    /**
     * Null until assigned, and every notice field is reached through it, so check this reference
     * first.
     */
    public NewNoticeInfoBean notice;

    /**
     * Fields such as end_time, num and level are strings, so any comparison or arithmetic on them
     * needs the caller to parse the text and handle null, empty or malformed values.
     */
    public static class NewNoticeInfoBean implements Serializable {

        public String extra_notice_id;
        public String user_id;
        public String name;
        public String sign1;
        public String num;
        public String doType;
        public String end_time;
        public String level;
        public String speciaty_desc;
        public String title;
        public String content;
        public String status;
        public String confirm_time;
        public String output_user;
        public String recheck_time;
        public String recheck_user;
        public String reply_time;
        public String reply_user;
        public String output_user_name;
        public String reply_user_name;
        public String replay_unit_name;
        public String output_content;
        public String recheck_content;
        public String recheck_user_name;
        public String create_user_name;
        public String reply_work;
        public String reply_num;
        public String sign_reply;
        public String sign_output;
        public String sign_recheck;
        public String replyTemplete;
        public String noticeTemplete;
        public String reply_content;
        /**
         * The four attachment lists (mimes, replyMimes, recheckMimes, outMimes) use four distinct
         * nested types with identical fields. A List<MimeBean> cannot be assigned to replyMimes or
         * the others, so code shared across them must copy field by field.
         */
        public List<MimeBean> mimes;
        public List<ReceiveProjectBean> reciveProjects;
        public List<ReceiveUnitBean> reciveUnits;
        public List<ReplyMimeBean> replyMimes;
        public List<RecheckMimeBean> recheckMimes;
        public List<OutMimeBean> outMimes;

        /**
         * No class in this tree declares a serialVersionUID, so the computed default is used.
         * Adding, removing or renaming a field changes that default, and copies serialized before
         * the change then fail to deserialize.
         */
        public static class MimeBean implements Serializable {

            public String extra_notice_mime_id;
            public String extra_notice_id;
            public String mime;
            public String name;
            public String type;
            public String status;
            public String user_id;
            public String unit_id;
            public String insert_time;
            public String is_reply;
        }

        public static class ReceiveProjectBean implements Serializable {

            public String project_group_id;
            public String name;
        }

        public static class ReceiveUnitBean implements Serializable {

            public String unit_id;
            public String name;
        }

        public static class ReplyMimeBean implements Serializable{

            public String extra_notice_mime_id;
            public String extra_notice_id;
            public String mime;
            public String name;
            public String type;
            public String status;
            public String user_id;
            public String unit_id;
            public String insert_time;
            public String is_reply;
        }

        public static class RecheckMimeBean implements Serializable{

            public String extra_notice_mime_id;
            public String extra_notice_id;
            public String mime;
            public String name;
            public String type;
            public String status;
            public String user_id;
            public String unit_id;
            public String insert_time;
            public String is_reply;
        }

        public static class OutMimeBean implements Serializable{

            public String extra_notice_mime_id;
            public String extra_notice_id;
            public String mime;
            public String name;
            public String type;
            public String status;
            public String user_id;
            public String unit_id;
            public String insert_time;
            public String is_reply;
        }
    }
}
