/*
 * Public-field holder for one Task, which in turn holds four lists: files, assignImgs, replyFiles
 * and users. Every scalar value at every level is a String, ids and times included, so comparing
 * or ordering them needs explicit parsing by the caller. Task and its four nested types are
 * non-static inner classes, so each instance is tied to an enclosing instance of the class around
 * it.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetExtraTask implements Serializable {

    public Task task;


    public class Task implements Serializable {

        public String extra_task_id;
        public String task_name;
        public String task_desc;
        public String expect_finish_time;
        public String create_time;
        public String create_user_id;
        public String create_user_name;
        public String create_user_title;
        public String create_user_unit_name;
        public String project_group_id;
        public String leader_id;
        public String party_type;
        public String task_start;
        public String task_start_time;
        public String task_finish;
        public String task_finish_time;
        public String task_confirm;
        public String task_confirm_time;
        public String has_reply;
        public String reply_time;
        public String reply_user_id;
        public String task_result;
        public String task_update_time;
        /**
         * Inside Task, the simple name File means this nested class, not java.io.File; code here
         * that needs the JDK type must write it fully qualified.
         */
        public List<File> files;
        public List<AssignImg> assignImgs;
        public List<ReplyFile> replyFiles;
        public List<User> users;

        public class File implements Serializable {
            public String extra_task_mime_id;
            public String extra_task_id;
            public String user_id;
            public String mime;
            public String type;
            public String insert_time;
            public String name;
            public String is_reply;
            public String checked;
        }

        public class AssignImg implements Serializable {

            public String extra_task_assign_img_id;
            public String extra_task_id;
            public String user_id;
            public String name;
            public String mime;
            public String insert_time;
        }

        /**
         * Declares the same nine fields as File but is a separate type, so a File cannot be placed
         * in replyFiles without copying its values.
         */
        public class ReplyFile implements Serializable {
			public String extra_task_mime_id;
            public String extra_task_id;
            public String user_id;
            public String mime;
            public String type;
            public String insert_time;
            public String name;
            public String is_reply;
            public String checked;
        }

        public class User implements Serializable {

            public String extra_task_user_id;
            public String user_id;
            public String name;
            public String user_start;
            public String assign_time;
            public String user_finish;
            public String executor_type;
        }
    }

}
