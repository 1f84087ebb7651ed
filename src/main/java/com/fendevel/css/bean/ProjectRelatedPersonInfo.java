/*
 * Holds a response made of an integer error code and a message whose only content is a list of
 * user entries. The three classes nest: the outer object owns one ProjectRelatePersonMsg, which
 * owns a List of ProjectRelatePersonUsers. Each level's toString calls the level below, so
 * printing the outer object prints every user. Nothing here validates or copies data: values are
 * set through the constructors or setters and returned as stored.
 */
package com.fendevel.css.bean;

import java.util.List;

public class ProjectRelatedPersonInfo {
    /**
     * Reads 0 when the no-argument constructor was used and no setter was called.
     */
    private int errcode;
    /**
     * Null until set. toString then prints "msg=null" rather than failing, because string
     * concatenation turns a null reference into "null".
     */
    private ProjectRelatePersonMsg msg;

    public ProjectRelatedPersonInfo() {
    }

    public ProjectRelatedPersonInfo(int errcode, ProjectRelatePersonMsg msg) {
        this.errcode = errcode;
        this.msg = msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public ProjectRelatePersonMsg getMsg() {
        return msg;
    }

    public void setMsg(ProjectRelatePersonMsg msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // With errcode 0 and a message holding an empty list, this yields "errcode=0,
        // msg=users=[]", since msg contributes its own toString text.
        return "errcode=" + errcode + ", msg=" + msg;
    }

    public static class ProjectRelatePersonMsg {
        /**
         * Stored by reference, so later changes a caller makes to the list show through getUsers
         * and toString.
         */
        private List<ProjectRelatePersonUsers> users;

        public ProjectRelatePersonMsg() {
        }

        public ProjectRelatePersonMsg(List<ProjectRelatePersonUsers> users) {
            this.users = users;
        }

        public List<ProjectRelatePersonUsers> getUsers() {
            return users;
        }

        public void setUsers(List<ProjectRelatePersonUsers> users) {
            this.users = users;
        }

        @Override
        public String toString() {
            // Delegates to List.toString, which prints each element through
            // ProjectRelatePersonUsers.toString inside square brackets.
            return "users=" + users;
        }

        /**
         * One user entry. Int fields read 0 and String fields read null when never set, so an
         * unset count cannot be told apart from a real 0.
         */
        public static class ProjectRelatePersonUsers {
            private String title;
            /**
             * Spelled as it stands, and its getter and setter keep the same spelling.
             */
            private int user_projec_status;
            private int appraise_count;
            private int can_appraise;
            private String name;
            /**
             * Held as a String, not a number, so any arithmetic on it needs the caller to parse it
             * first.
             */
            private String appraise_score;
            /**
             * Set only through setLoginid. The all-argument constructor does not take it and
             * toString does not print it.
             */
            private String loginid;
            public String getLoginid() {
				return loginid;
			}

			public void setLoginid(String loginid) {
				this.loginid = loginid;
			}

			private String text;
            private int user_id;
            private int can_appraise_time;

            public ProjectRelatePersonUsers() {

            }

            /**
             * Takes every field except loginid. user_projec_status, appraise_count and
             * can_appraise are adjacent ints, so swapping two of them still compiles and silently
             * stores the wrong values.
             */
            public ProjectRelatePersonUsers(String title, int user_projec_status, int appraise_count, int can_appraise, String name, String appraise_score, String text, int user_id, int can_appraise_time) {
                this.title = title;
                this.user_projec_status = user_projec_status;
                this.appraise_count = appraise_count;
                this.can_appraise = can_appraise;
                this.name = name;
                this.appraise_score = appraise_score;
                this.text = text;
                this.user_id = user_id;
                this.can_appraise_time = can_appraise_time;
            }

            public int getCan_appraise_time() {
                return can_appraise_time;
            }

            public void setCan_appraise_time(int can_appraise_time) {
                this.can_appraise_time = can_appraise_time;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }


            public int getUser_projec_status() {
                return user_projec_status;
            }

            public void setUser_projec_status(int user_projec_status) {
                this.user_projec_status = user_projec_status;
            }

            public int getAppraise_count() {
                return appraise_count;
            }

            public void setAppraise_count(int appraise_count) {
                this.appraise_count = appraise_count;

            }

            public int getCan_appraise() {
                return can_appraise;
            }

            public void setCan_appraise(int can_appraise) {
                this.can_appraise = can_appraise;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAppraise_score() {
                return appraise_score;
            }

            public void setAppraise_score(String appraise_score) {
                this.appraise_score = appraise_score;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            @Override
            public String toString() {
                // Prints every field except loginid. An entry with only name "A" set shows
                // title=null and zeros for all int fields.
                return "ProjectRelatePersonUsers [title=" + title + ", user_projec_status=" + user_projec_status
                        + ", appraise_count=" + appraise_count + ", can_appraise=" + can_appraise + ", name=" + name
                        + ", appraise_score=" + appraise_score + ", text=" + text + ", user_id=" + user_id
                        + ", can_appraise_time=" + can_appraise_time + "]";
            }
        }

    }
}
