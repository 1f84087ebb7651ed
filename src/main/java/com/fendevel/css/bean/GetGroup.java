/*
 * Public-field holder for one Group with its String attributes and a list of User entries, using
 * non-static inner classes throughout.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetGroup implements Serializable {

    public Group group;


    public class Group implements Serializable {

        public String is_show;
        public String comment;
        public String create_time;
        public String users_count;
        public String group_name;
        public String em_group_id;
        public String max_users_count;
        public String group_id;
        public String title;
        public String user_id;
        public List<User> users;


        public class User implements Serializable {

            public String name;
            public String user_id;
            public String user_pic;
            /**
             * The only non-String field in this file; it starts false on each new User, and
             * nothing in this class sets it.
             */
            public boolean ischecked;

        }

    }


}
