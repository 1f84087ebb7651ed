/*
 * Wraps a list of user types, each with an id, name and level plus an isCheck flag that defaults
 * to false.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class RegisterJobBean implements Serializable {

    public List<UserTypeBean> userTypes;

    public static class UserTypeBean implements Serializable{

        public String user_type_id;
        public String name;
        public String level;
        public boolean isCheck;

    }
}
