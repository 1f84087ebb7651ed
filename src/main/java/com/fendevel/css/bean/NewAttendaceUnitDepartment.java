/*
 * Serializable holder for a public list of department entries whose fields are all Strings, head
 * count included. DepartmentBean is a non-static inner class, so each entry is bound to an
 * enclosing instance.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class NewAttendaceUnitDepartment implements Serializable{
    public List<DepartmentBean> departmentLists;

    public class DepartmentBean implements  Serializable{
        public  String department_id;
        public  String  department_name;
        public  String  manager_id;
        public  String  manager_name;
        public String personnel_number;  //人数
        public String  status;
    }
}
