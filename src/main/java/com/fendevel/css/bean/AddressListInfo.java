/*
 * Holds the friend-list response that AddresslistPager parses with JsonUtils.ToGson. It has
 * errcode, then msg with the friend entries. Each entry carries an ID, name, title and picture,
 * plus a local checked flag.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好友列表（通讯录）：msg.friends 为当前用户的好友。
 */
public class AddressListInfo implements Serializable {

    /**
     * Kept as an int here, while AddresslistPager checks errcode as text in the raw JSON before
     * parsing.
     */
    private int errcode;
    private MsgEntity msg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public static class MsgEntity implements Serializable {
        private List<FriendsEntity> friends;

        /**
         * May return null; AddresslistPager checks for that before adding the entries.
         */
        public List<FriendsEntity> getFriends() {
            return friends;
        }

        public static class FriendsEntity implements Serializable {
            /**
             * AddresslistPager passes this as the otherUserId extra, after turning it into a
             * string.
             */
            private int user_id;
            /**
             * Feeds the pinyin sort key in AddresslistPager, so a null name reaches
             * PinYinUtils.getPinYin.
             */
            private String name;
            private String title;
            private String user_pic;
            /** 只在本地使用：列表里是否被勾选，初始为 false */
            private boolean isChecked;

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

            public String getUser_pic() {
                return user_pic;
            }

            public void setUser_pic(String user_pic) {
                this.user_pic = user_pic;
            }

            public boolean getisChecked() {
                return isChecked;
            }

            public void setChecked(boolean checked) {
                this.isChecked = checked;
            }
        }
    }
}
