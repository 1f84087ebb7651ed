/*
 * Public-field holder for a list of DepartmentBean entries whose values, ids and counts included,
 * are all Strings.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendaceUnitDepartment implements Serializable {

    public List<DepartmentBean> departments;


    /**
     * Non-static inner class, so each instance needs an enclosing GetAttendaceUnitDepartment.
     */
    public class DepartmentBean implements Serializable{

        public String department_id;
        public String department_name;
        public String manager_name;
        public String personnel_number;
        public String status;
        public String manager_id;

    }

}
