/*
 * Holds a paged list of groups behind an int error code. The message body stores total records,
 * current page, total pages and the groups themselves. Each group entry keeps an image string, a
 * name, a unit name, integer start and end times, and integer project group and unit ids.
 * Everything is set through setters and read through getters with no conversion or checking.
 */
package com.fendevel.css.bean;

import java.util.List;

public class OtherHistoryProjectInfo {

    private MsgEntity msg;
    private int errcode;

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
         * Paging values are plain ints that read 0 until set. For example, a body with no setters
         * called reports page 0 of 0 with 0 records and a null group list.
         */
        private int totalRecorder;
        private int curPage;
        private int totalPage;
        private List<GroupsEntity> groups;

        public void setTotalRecorder(int totalRecorder) {
            this.totalRecorder = totalRecorder;
        }

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setGroups(List<GroupsEntity> groups) {
            this.groups = groups;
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

        public List<GroupsEntity> getGroups() {
            return groups;
        }

        /**
         * Group entry. end_time and start_time are both primitive ints, so a missing end cannot be
         * told apart from an end time of 0.
         */
        public static class GroupsEntity {

            private String img1;
            private int end_time;
            private String name;
            private int start_time;
            /**
             * Both ids are ints; an unset id reads 0, the same as an explicit 0.
             */
            private int project_group_id;
            private int unit_id;
            private String unit_name;

            public void setImg1(String img1) {
                this.img1 = img1;
            }

            public void setEnd_time(int end_time) {
                this.end_time = end_time;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStart_time(int start_time) {
                this.start_time = start_time;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            public String getImg1() {
                return img1;
            }

            public int getEnd_time() {
                return end_time;
            }

            public String getName() {
                return name;
            }

            public int getStart_time() {
                return start_time;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public int getUnit_id() {
                return unit_id;
            }

            public String getUnit_name() {
                return unit_name;
            }
        }
    }
}
