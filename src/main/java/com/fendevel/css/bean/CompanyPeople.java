/*
 * Company user listing made of an errcode and a MsgEntity, which carries paging counters and a
 * list of UsersEntity. No class declares a constructor, so only the implicit empty constructor
 * exists and every value goes in through the setters. Each UsersEntity also has a boolean flag
 * that the other fields do not depend on.
 */
package com.fendevel.css.bean;

import java.util.List;

/**
 * @desc：获取某一公司用户的实体类
 */
public class CompanyPeople {

    /**
     * Stored and returned unchanged, and 0 until set.
     */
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
         * curPage, totalPage and totalRecorder are plain ints that start at 0, and nothing checks
         * that curPage stays within totalPage.
         */
        private int curPage;

        private int totalPage;

        private int totalRecorder;

        /**
         * Stored by reference through setUsers, so the caller and this object share one list, and
         * it is null until set.
         */
        private List<UsersEntity> users;

        public void setTotalRecorder(int totalRecorder) {
            this.totalRecorder = totalRecorder;
        }

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setUsers(List<UsersEntity> users) {
            this.users = users;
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

        public List<UsersEntity> getUsers() {
            return users;
        }

        public static class UsersEntity {
            private String title;

            private String name;

            private int user_id;

            private String user_pic;

            /**
             * Defaults to false. Because its accessors are isChecked and setChecked, the JavaBeans
             * naming convention exposes it as a property called "checked", not "isChecked".
             */
            private boolean isChecked;

            public boolean isChecked() {
            	return isChecked;
            }

            public void setChecked(boolean checked) {
            	this.isChecked = checked;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setUser_pic(String user_pic) {
                this.user_pic = user_pic;
            }

            public String getTitle() {
                return title;
            }

            public String getName() {
                return name;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getUser_pic() {
                return user_pic;
            }
        }

    }
}
