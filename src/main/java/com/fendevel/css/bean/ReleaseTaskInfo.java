/*
 * Holds one page of task summaries: an error code, and a message carrying the total record count,
 * the current page number, the page count and the tasks on that page. Each class is a mutable bean
 * with one setter and one getter per field. Nothing computes or checks the paging numbers, so
 * totalPage, curPage and the size of tasks agree only if whoever set them made them agree.
 */
package com.fendevel.css.bean;

import java.util.List;

public class ReleaseTaskInfo {

    private int errcode;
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
         * Stored independently of tasks. It can read 45 while the list holds only the current
         * page's entries, so it must not be read as tasks.size().
         */
        private int totalRecorder;
        /**
         * No bounds check is made: 0, or a number above totalPage, is kept as is.
         */
        private int curPage;
        private int totalPage;
        /**
         * Null until setTasks is called, so a caller looping over getTasks must check for null
         * first.
         */
        private List<TasksEntity> tasks;

        public void setTotalRecorder(int totalRecorder) {
            this.totalRecorder = totalRecorder;
        }

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setTasks(List<TasksEntity> tasks) {
            this.tasks = tasks;
        }

        public int getTotalRecorder() {
            return totalRecorder;
        }

        public int getCurPage() {
            return curPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<TasksEntity> getTasks() {
            return tasks;
        }

        /**
         * A summary entry. It shares several field names with ReleaseTaskDetailInfo.TaskEntity but
         * is a separate class with fewer fields and some different types.
         */
        public static class TasksEntity {
            private String task_name;
            private String create_user_unit_name;
            private int extra_task_id;
            private int create_user_id;
            private int task_start;
            private String create_user_title;
            private int task_finish;
            /**
             * An int here but a String in ReleaseTaskDetailInfo.TaskEntity, so code moving the
             * value between the two classes must convert it.
             */
            private int expect_finish_time;
            private int task_confirm;
            private String create_user_name;
            /**
             * Typed as Object, so it can hold null, a String, a number or anything else, and
             * callers must test the runtime type before casting.
             */
            private Object task_finish_time;

            public void setTask_name(String task_name) {
                this.task_name = task_name;
            }

            public void setCreate_user_unit_name(String create_user_unit_name) {
                this.create_user_unit_name = create_user_unit_name;
            }

            public void setExtra_task_id(int extra_task_id) {
                this.extra_task_id = extra_task_id;
            }

            public void setCreate_user_id(int create_user_id) {
                this.create_user_id = create_user_id;
            }

            public void setTask_start(int task_start) {
                this.task_start = task_start;
            }

            public void setCreate_user_title(String create_user_title) {
                this.create_user_title = create_user_title;
            }

            public void setTask_finish(int task_finish) {
                this.task_finish = task_finish;
            }

            public void setExpect_finish_time(int expect_finish_time) {
                this.expect_finish_time = expect_finish_time;
            }

            public void setTask_confirm(int task_confirm) {
                this.task_confirm = task_confirm;
            }

            public void setCreate_user_name(String create_user_name) {
                this.create_user_name = create_user_name;
            }

            public void setTask_finish_time(Object task_finish_time) {
                this.task_finish_time = task_finish_time;
            }

            public String getTask_name() {
                return task_name;
            }

            public String getCreate_user_unit_name() {
                return create_user_unit_name;
            }

            public int getExtra_task_id() {
                return extra_task_id;
            }

            public int getCreate_user_id() {
                return create_user_id;
            }

            public int getTask_start() {
                return task_start;
            }

            public String getCreate_user_title() {
                return create_user_title;
            }

            public int getTask_finish() {
                return task_finish;
            }

            public int getExpect_finish_time() {
                return expect_finish_time;
            }

            public int getTask_confirm() {
                return task_confirm;
            }

            public String getCreate_user_name() {
                return create_user_name;
            }

            /**
             * Returns whatever object was stored. A cast to the wrong type at the caller throws
             * ClassCastException.
             */
            public Object getTask_finish_time() {
                return task_finish_time;
            }
        }
    }
}
