/*
 * Holds one page of a project listing: an int error code and a message body with total records,
 * current page, total pages and a list of entries. Each entry keeps only three Strings, an image,
 * an area and a name, stored as given.
 */
package com.fendevel.css.bean;

import java.util.List;

public class OtherUnitProject {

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
         * The counts are stored independently; a totalPage of 3 with curPage 5 is kept as is,
         * since no method here compares them.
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
         * Entry with only String fields, so every unset value reads null rather than 0; area is
         * kept as free text with no parsing.
         */
        public static class GroupsEntity {

            private String img1;
            private String area;
            private String name;

            public void setImg1(String img1) {
                this.img1 = img1;
            }

            public void setArea(String area) {
                this.area = area;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImg1() {
                return img1;
            }

            public String getArea() {
                return area;
            }

            public String getName() {
                return name;
            }
        }
    }
}
