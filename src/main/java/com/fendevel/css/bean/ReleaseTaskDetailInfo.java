/*
 * Holds the detailed view of one task as a tree. At the top are an error code and a message, the
 * message holds a single TaskEntity, and the task holds plain fields plus three lists: one of
 * assigned users and two of attached files. Every class is a mutable bean with one setter and one
 * getter per field and no other logic, so values come back exactly as stored. Ints default to 0
 * and references to null. The two file classes declare the same nine fields but are unrelated
 * types, so an entry of one cannot go into the other's list.
 */
package com.fendevel.css.bean;

import java.util.List;

public class ReleaseTaskDetailInfo {

    /**
     * Stored as given. The class never checks it against msg, so a nonzero value can sit beside a
     * fully populated msg.
     */
    private int errcode;
    /**
     * Null until setMsg is called, so getMsg().getTask() throws a NullPointerException on a bean
     * that was never filled.
     */
    private MsgEntity msg;

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public static class MsgEntity {
        /**
         * This message holds exactly one task, unlike ReleaseTaskInfo.MsgEntity, which holds a
         * list of tasks along with paging counts.
         */
        private TaskEntity task;

        /**
         * Replaces the task reference outright; the previous TaskEntity is not merged with the new
         * one.
         */
        public void setTask(TaskEntity task) {
            this.task = task;
        }

        public TaskEntity getTask() {
            return task;
        }

        public static class TaskEntity {
            /**
             * The time fields in this class mix two types: the ones declared String are kept as
             * text with no parsing, while create_time is an int.
             */
            private String task_start_time;
            /**
             * Creator details are stored flat on the task, as separate id, name, title and unit
             * name fields, rather than as a nested user object.
             */
            private int create_user_id;
            /**
             * task_start, task_finish and task_confirm are plain ints. Nothing here ties them to
             * task_start_time, task_finish_time or task_confirm_time, so code that sets one of a
             * pair must keep the other consistent itself.
             */
            private int task_start;
            private String create_user_name;
            private String task_result;
            private String create_user_unit_name;
            /**
             * Held as text, like the other String times, and independent of has_reply; setting one
             * does not change the other.
             */
            private String reply_time;
            private String create_user_title;
            private String task_update_time;
            private String task_finish_time;
            private String task_name;
            private String task_desc;
            /**
             * String here, while the summary class ReleaseTaskInfo.TasksEntity declares
             * expect_finish_time as int, so a value copied between the two needs an explicit
             * conversion.
             */
            private String expect_finish_time;
            /**
             * Declared as int, unlike reply_user_id, which is a String even though both name a
             * user id.
             */
            private int leader_id;
            private String task_confirm_time;
            private int party_type;
            /**
             * An int, not a boolean, and this class attaches no meaning to any particular value.
             */
            private int has_reply;
            /**
             * A String, unlike create_user_id and leader_id, so comparing it with those ids needs
             * a conversion first.
             */
            private String reply_user_id;
            /**
             * Declared as int, whose largest value is 2147483647, so a ten-digit number such as
             * 1461569522 still fits but larger values cannot be stored.
             */
            private int create_time;
            private int project_group_id;
            /**
             * The same id field also appears on each ReplyFilesEntity and FilesEntity, but nothing
             * here checks that those values match this one.
             */
            private int extra_task_id;
            private int task_finish;
            private int task_confirm;
            /**
             * Kept by reference: the setter stores the caller's list and the getter returns that
             * same list, so edits made through either side are shared.
             */
            private List<UsersEntity> users;
            /**
             * The entries in replyFiles and files have the same shape. Only the list an entry sits
             * in separates the two kinds.
             */
            private List<ReplyFilesEntity> replyFiles;
            /**
             * Null until setFiles is called, even when the task has no files.
             */
            private List<FilesEntity> files;

            public void setTask_start_time(String task_start_time) {
                this.task_start_time = task_start_time;
            }

            public void setCreate_user_id(int create_user_id) {
                this.create_user_id = create_user_id;
            }

            public void setTask_start(int task_start) {
                this.task_start = task_start;
            }

            public void setCreate_user_name(String create_user_name) {
                this.create_user_name = create_user_name;
            }

            public void setTask_result(String task_result) {
                this.task_result = task_result;
            }

            public void setCreate_user_unit_name(String create_user_unit_name) {
                this.create_user_unit_name = create_user_unit_name;
            }

            public void setReply_time(String reply_time) {
                this.reply_time = reply_time;
            }

            public void setCreate_user_title(String create_user_title) {
                this.create_user_title = create_user_title;
            }

            public void setTask_update_time(String task_update_time) {
                this.task_update_time = task_update_time;
            }

            public void setTask_finish_time(String task_finish_time) {
                this.task_finish_time = task_finish_time;
            }

            public void setTask_name(String task_name) {
                this.task_name = task_name;
            }

            public void setTask_desc(String task_desc) {
                this.task_desc = task_desc;
            }

            public void setExpect_finish_time(String expect_finish_time) {
                this.expect_finish_time = expect_finish_time;
            }

            public void setLeader_id(int leader_id) {
                this.leader_id = leader_id;
            }

            public void setTask_confirm_time(String task_confirm_time) {
                this.task_confirm_time = task_confirm_time;
            }

            public void setParty_type(int party_type) {
                this.party_type = party_type;
            }

            public void setHas_reply(int has_reply) {
                this.has_reply = has_reply;
            }

            public void setReply_user_id(String reply_user_id) {
                this.reply_user_id = reply_user_id;
            }

            public void setCreate_time(int create_time) {
                this.create_time = create_time;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public void setExtra_task_id(int extra_task_id) {
                this.extra_task_id = extra_task_id;
            }

            public void setTask_finish(int task_finish) {
                this.task_finish = task_finish;
            }

            public void setTask_confirm(int task_confirm) {
                this.task_confirm = task_confirm;
            }

            /**
             * Stores the given list itself, not a copy. Passing null makes getUsers return null.
             */
            public void setUsers(List<UsersEntity> users) {
                this.users = users;
            }

            public void setReplyFiles(List<ReplyFilesEntity> replyFiles) {
                this.replyFiles = replyFiles;
            }

            public void setFiles(List<FilesEntity> files) {
                this.files = files;
            }

            public String getTask_start_time() {
                return task_start_time;
            }

            public int getCreate_user_id() {
                return create_user_id;
            }

            public int getTask_start() {
                return task_start;
            }

            public String getCreate_user_name() {
                return create_user_name;
            }

            public String getTask_result() {
                return task_result;
            }

            public String getCreate_user_unit_name() {
                return create_user_unit_name;
            }

            public String getReply_time() {
                return reply_time;
            }

            public String getCreate_user_title() {
                return create_user_title;
            }

            public String getTask_update_time() {
                return task_update_time;
            }

            public String getTask_finish_time() {
                return task_finish_time;
            }

            public String getTask_name() {
                return task_name;
            }

            public String getTask_desc() {
                return task_desc;
            }

            public String getExpect_finish_time() {
                return expect_finish_time;
            }

            public int getLeader_id() {
                return leader_id;
            }

            public String getTask_confirm_time() {
                return task_confirm_time;
            }

            public int getParty_type() {
                return party_type;
            }

            public int getHas_reply() {
                return has_reply;
            }

            public String getReply_user_id() {
                return reply_user_id;
            }

            public int getCreate_time() {
                return create_time;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public int getExtra_task_id() {
                return extra_task_id;
            }

            public int getTask_finish() {
                return task_finish;
            }

            public int getTask_confirm() {
                return task_confirm;
            }

            /**
             * Returns null if setUsers was never called, so a caller iterating the result must
             * check for null first.
             */
            public List<UsersEntity> getUsers() {
                return users;
            }

            public List<ReplyFilesEntity> getReplyFiles() {
                return replyFiles;
            }

            /**
             * Returns the stored list unchanged, or null if none was set.
             */
            public List<FilesEntity> getFiles() {
                return files;
            }

            /**
             * One user assigned to the task. All fields except name are ints, so unset values read
             * 0 and cannot be told apart from a real 0.
             */
            public static class UsersEntity {
                /**
                 * Stored as received; no allowed range is enforced.
                 */
                private int executor_type;
                private int user_start;
                /**
                 * A separate id from user_id. The two are set independently and nothing requires
                 * them to agree.
                 */
                private int extra_task_user_id;
                private int assign_time;
                private int user_finish;
                private String name;
                /**
                 * The only field that identifies the user as a number; name is kept beside it with
                 * no check that the two belong together.
                 */
                private int user_id;

                public void setExecutor_type(int executor_type) {
                    this.executor_type = executor_type;
                }

                public void setUser_start(int user_start) {
                    this.user_start = user_start;
                }

                public void setExtra_task_user_id(int extra_task_user_id) {
                    this.extra_task_user_id = extra_task_user_id;
                }

                public void setAssign_time(int assign_time) {
                    this.assign_time = assign_time;
                }

                public void setUser_finish(int user_finish) {
                    this.user_finish = user_finish;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public int getExecutor_type() {
                    return executor_type;
                }

                public int getUser_start() {
                    return user_start;
                }

                public int getExtra_task_user_id() {
                    return extra_task_user_id;
                }

                public int getAssign_time() {
                    return assign_time;
                }

                public int getUser_finish() {
                    return user_finish;
                }

                public String getName() {
                    return name;
                }

                public int getUser_id() {
                    return user_id;
                }
            }

            /**
             * Declares the same fields with the same types as FilesEntity, but as a separate
             * class. A field added or changed in one does not appear in the other, so keeping them
             * in step means editing both.
             */
            public static class ReplyFilesEntity {
                private String name;
                private int extra_task_mime_id;
                private int insert_time;
                private int extra_task_id;
                private int user_id;
                /**
                 * Held as a String with no format check.
                 */
                private String mime;
                private int type;
                /**
                 * checked and is_reply are ints, not booleans, and this class gives their values
                 * no meaning.
                 */
                private int checked;
                private int is_reply;

                public void setName(String name) {
                    this.name = name;
                }

                public void setExtra_task_mime_id(int extra_task_mime_id) {
                    this.extra_task_mime_id = extra_task_mime_id;
                }

                public void setInsert_time(int insert_time) {
                    this.insert_time = insert_time;
                }

                public void setExtra_task_id(int extra_task_id) {
                    this.extra_task_id = extra_task_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public void setChecked(int checked) {
                    this.checked = checked;
                }

                public void setIs_reply(int is_reply) {
                    this.is_reply = is_reply;
                }

                public String getName() {
                    return name;
                }

                public int getExtra_task_mime_id() {
                    return extra_task_mime_id;
                }

                public int getInsert_time() {
                    return insert_time;
                }

                public int getExtra_task_id() {
                    return extra_task_id;
                }

                public int getUser_id() {
                    return user_id;
                }

                public String getMime() {
                    return mime;
                }

                public int getType() {
                    return type;
                }

                public int getChecked() {
                    return checked;
                }

                public int getIs_reply() {
                    return is_reply;
                }
            }

            /**
             * Same nine fields as ReplyFilesEntity. Entries of this type are held in the task's
             * files list.
             */
            public static class FilesEntity {
                private String name;
                private int extra_task_mime_id;
                /**
                 * An int, so any value above 2147483647 cannot be stored.
                 */
                private int insert_time;
                private int extra_task_id;
                private int user_id;
                private String mime;
                private int type;
                private int checked;
                private int is_reply;

                public void setName(String name) {
                    this.name = name;
                }

                public void setExtra_task_mime_id(int extra_task_mime_id) {
                    this.extra_task_mime_id = extra_task_mime_id;
                }

                public void setInsert_time(int insert_time) {
                    this.insert_time = insert_time;
                }

                public void setExtra_task_id(int extra_task_id) {
                    this.extra_task_id = extra_task_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public void setChecked(int checked) {
                    this.checked = checked;
                }

                public void setIs_reply(int is_reply) {
                    this.is_reply = is_reply;
                }

                public String getName() {
                    return name;
                }

                public int getExtra_task_mime_id() {
                    return extra_task_mime_id;
                }

                public int getInsert_time() {
                    return insert_time;
                }

                public int getExtra_task_id() {
                    return extra_task_id;
                }

                public int getUser_id() {
                    return user_id;
                }

                public String getMime() {
                    return mime;
                }

                public int getType() {
                    return type;
                }

                public int getChecked() {
                    return checked;
                }

                public int getIs_reply() {
                    return is_reply;
                }
            }
        }
    }
}
