/*
 * Holds one page of a group listing: an int error code and a message body with record count,
 * current page, page count and the list of groups on that page. Each group carries an image
 * string, name, unit name, start and end times, and integer project group and unit ids. Values are
 * only stored and returned; no paging arithmetic is done here.
 */
package com.fendevel.css.bean;

import java.util.List;

public class OtherHistoryProject {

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
         * The three paging counts are independent ints. Nothing ties curPage to totalPage or
         * totalPage to totalRecorder, so any consistency must come from whoever sets them.
         */
        private int totalRecorder;
        private int curPage;
        private int totalPage;
        /**
         * getGroups returns this same list, not a copy.
         */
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

        public static class GroupsEntity {

            private String img1;
            /**
             * Typed Object rather than int, so it accepts any value, including null for a group
             * with no end, whereas start_time is a primitive that reads 0 when unset. Callers must
             * check the runtime type before using it as a number.
             */
            private Object end_time;
            private String name;
            private int start_time;
            private int project_group_id;
            private int unit_id;
            private String unit_name;

            public void setImg1(String img1) {
                this.img1 = img1;
            }

            public void setEnd_time(Object end_time) {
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

            public Object getEnd_time() {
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
