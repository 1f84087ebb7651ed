/*
 * Public-field holder for a list of Apply entries; every Apply value, is_agree included, is stored
 * as a String, and Apply is a non-static inner class.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendanceApplys implements Serializable {

    public List<Apply> applys;

    public class Apply implements Serializable {

        public String apply_id;
        public String apply_user_id;
        public String apply_user_name;
        public String apply_time;
        public String apply_unit_name;
        public String is_agree;
    }
}
