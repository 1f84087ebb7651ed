/*
 * Holds a response made of an integer error code and a message body whose only content is a list
 * of groups. Each group has a name, a second string id and an integer id. Objects are filled
 * through setters and read back through getters. Nothing is validated, so unset ints read 0 and
 * unset references read null.
 */
package com.fendevel.css.bean;

import java.util.List;

public class MyGroupList {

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
        private List<GroupsEntity> groups;

        public void setGroups(List<GroupsEntity> groups) {
            this.groups = groups;
        }

        public List<GroupsEntity> getGroups() {
            return groups;
        }

        /**
         * Group entry. group_id is a primitive int, so an entry whose id was never set reads 0,
         * while the two strings read null.
         */
        public static class GroupsEntity {

            private String group_name;
            private String em_group_id;
            private int group_id;

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public void setEm_group_id(String em_group_id) {
                this.em_group_id = em_group_id;
            }

            public void setGroup_id(int group_id) {
                this.group_id = group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            public String getEm_group_id() {
                return em_group_id;
            }

            public int getGroup_id() {
                return group_id;
            }
        }
    }
}
