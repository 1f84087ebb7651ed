/*
 * Public-field holder for one UnitManager whose nine values are all Strings. unit_manager stays
 * null until assigned, and UnitManager is a non-static inner class tied to an enclosing instance.
 */
package com.fendevel.css.bean;

import java.io.Serializable;

public class GetAttendanceUnitManager implements Serializable {

    public UnitManager unit_manager;


    public class UnitManager implements Serializable {

        public String kq_auth;
        public String kq_on;
        public String manager;
        public String insert_time;
        public String attendance_on;
        public String open_users;
        public String personal_management_id;
        public String project_group_id;
        public String unit_id;
    }
}
