/*
 * Carries a department-list response: errcode and a msg whose departments list pairs each
 * department ID with its name. All three nested levels implement Serializable.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 部门列表：msg.departments 中每个部门有 ID 和名称。
 */
public class DepartmentInfo implements Serializable {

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
        /**
         * Stays null unless set, so callers should check it before iterating.
         */
        private List<DepartmentEntity> departments;

        public List<DepartmentEntity> getDepartments() {
            return departments;
        }

        public void setDepartments(List<DepartmentEntity> departments) {
            this.departments = departments;
        }

        public static class DepartmentEntity implements Serializable {
            /**
             * An int, so it reads as 0 when it was never set.
             */
            private int department_id;
            private String department_name;

            public int getDepartment_id() {
                return department_id;
            }

            public void setDepartment_id(int department_id) {
                this.department_id = department_id;
            }

            public String getDepartment_name() {
                return department_name;
            }

            public void setDepartment_name(String department_name) {
                this.department_name = department_name;
            }
        }
    }
}
