/*
 * Holds the current user's profile response in three nested Serializable levels. The levels are
 * errcode, then msg, then user with IDs, name, title, score, picture, unit and account fields.
 * Every user field has a getter, and all except identity_code also have a setter.
 */
package com.fendevel.css.bean;

import java.io.Serializable;

/**
 * “我的”页面：当前登录用户的个人信息。
 */
public class GetMeInfo implements Serializable {

    private int errcode;
    private GetMeInfoMsg msg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public GetMeInfoMsg getMsg() {
        return msg;
    }

    public void setMsg(GetMeInfoMsg msg) {
        this.msg = msg;
    }

    /**
     * Serializable like its parent, so the nested user is written out along with the whole object.
     */
    public static class GetMeInfoMsg implements Serializable {
        /**
         * Stays null unless set, so getUser must be checked before any profile field is read.
         */
        private GetMeInfoUser user;

        public GetMeInfoUser getUser() {
            return user;
        }

        public void setUser(GetMeInfoUser user) {
            this.user = user;
        }

        public static class GetMeInfoUser implements Serializable {
            /**
             * unit_id and user_id are ints, so an absent value reads as 0, not null.
             */
            private int unit_id;
            private int user_id;
            private String name;
            /** 职务 */
            private String title;
            /** 评价得分 */
            private float appraise_score;
            private String user_pic;
            private String unit_name;
            /** 身份证号 */
            private String identity_code;
            /** 登录账号 */
            private String loginid;

            public int getUnit_id() {
                return unit_id;
            }

            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public float getAppraise_score() {
                return appraise_score;
            }

            public void setAppraise_score(float appraise_score) {
                this.appraise_score = appraise_score;
            }

            public String getUser_pic() {
                return user_pic;
            }

            public void setUser_pic(String user_pic) {
                this.user_pic = user_pic;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            /**
             * There is no setter, so this value can only come from the way the object is first
             * filled, not from later calls.
             */
            public String getIdentity_code() {
                return identity_code;
            }

            public String getLoginid() {
                return loginid;
            }

            public void setLoginid(String loginid) {
                this.loginid = loginid;
            }
        }
    }
}
