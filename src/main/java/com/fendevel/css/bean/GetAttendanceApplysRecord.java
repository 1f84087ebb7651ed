/*
 * Public-field holder for a list of ApplyRecord entries, each with four String values, declared as
 * a non-static inner class.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendanceApplysRecord implements Serializable{

    public List<ApplyRecord> applyRecords;


    public class ApplyRecord implements Serializable {

        public String applied_unit_name;
        public String apply_name;
        public String apply_time;
        public String is_agree;
    }
}
