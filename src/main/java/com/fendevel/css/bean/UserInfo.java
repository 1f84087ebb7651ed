/*
 * Holds the login response: errcode, then msg with the session token and the user record; each
 * nested class is Serializable. Every field is private with a getter and no setter, except tags,
 * which is public and has neither.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录返回的用户信息：msg 中有 token 和当前用户。整段 JSON 也存在 SP 的 "userinfo" 里，别处再解析回来。
 */
public class UserInfo implements Serializable {

    private int errcode;
    /**
     * Null unless filled, so getMsg and then getUser should be checked before use.
     */
    private MsgEntity msg;

    public int getErrcode() {
        return errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public static class MsgEntity implements Serializable {
        /** 之后的请求放在 Authorization 头里 */
        private String token;
        private UserEntity user;

        public String getToken() {
            return token;
        }

        public UserEntity getUser() {
            return user;
        }

        public static class UserEntity implements Serializable {
            /** 0 未审核，1 已通过，2 被拒绝，3 非法用户 */
            private int status;
            private int user_id;
            /** 被拒绝的原因 */
            private String reject_reason;
            private int unit_id;
            /**
             * unit_type, user_type_id and level are ints, so a missing value reads as 0.
             */
            private int unit_type;
            private String name;
            private int user_type_id;
            private int level;
            private String unit_name;
            private String signature;
            private String user_pic;
            /** 登录账号（手机号） */
            private String loginid;
            /** 推送标签，Login 直接读这个字段 */
            public List<String> tags;

            /**
             * Returns the raw code; for example, 2 means rejected, and getReject_reason then
             * carries the reason.
             */
            public int getStatus() {
                return status;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getReject_reason() {
                return reject_reason;
            }

            public int getUnit_id() {
                return unit_id;
            }

            public int getUnit_type() {
                return unit_type;
            }

            public String getName() {
                return name;
            }

            public int getUser_type_id() {
                return user_type_id;
            }

            public int getLevel() {
                return level;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public String getSignature() {
                return signature;
            }

            public String getUser_pic() {
                return user_pic;
            }

            public String getLoginid() {
                return loginid;
            }
        }
    }
}
