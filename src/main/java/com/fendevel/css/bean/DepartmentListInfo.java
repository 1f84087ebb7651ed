/*
 * Holds one department record wrapped in an error code and a message object, as plain mutable
 * beans with no logic beyond field access. A DepartmentListInfo owns a MsgEntity, which owns one
 * DepartmentEntity, which owns a list of PersonnelsEntity entries. Reaching a person means walking
 * getMsg, getDepartment and getPersonnels, and any of these may return null on an unpopulated
 * instance. Every level implements Serializable with no declared serialVersionUID, so the JVM
 * derives one from each class's shape, and adding, removing or retyping a field changes it.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class DepartmentListInfo implements Serializable{

    /**
     * Defaults to 0 until setErrcode runs; this class gives no value a meaning and never checks it
     * against msg.
     */
    private int errcode;
    /**
     * Null until setMsg is called; getMsg returns the stored reference itself, so edits made
     * through it change this object.
     */
    private MsgEntity msg;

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

    /**
     * Static nested, so it can be created without a DepartmentListInfo instance; it carries only
     * the department reference.
     */
    public static class MsgEntity implements Serializable {
        private DepartmentEntity department;

        public DepartmentEntity getDepartment() {
            return department;
        }

        public void setDepartment(DepartmentEntity department) {
            this.department = department;
        }

        /**
         * Every numeric field, the time fields included, is a plain int defaulting to 0, and the
         * String fields default to null; setters store values unchecked.
         */
        public static class DepartmentEntity implements Serializable {
            private int department_id;
            private String department_name;
            /**
             * PersonnelsEntity declares a field with the same name, and nothing here links the two
             * values.
             */
            private int department_personnel_id;
            private int insert_time;
            private int insert_user;
            private int manager_id;
            private String manager_name;
            /**
             * Stored independently of personnels: nothing keeps it equal to the list's size, so a
             * count of 3 can sit beside a list of 2 or a null list.
             */
            private int personnel_number;
            /**
             * getPersonnels returns this exact list, and setPersonnels keeps the caller's list
             * reference, so both sides see later edits.
             */
            private List<PersonnelsEntity> personnels;
            private int project_group_id;
            private int update_time;
            private int update_user;
            public int getManager_id() {
                return manager_id;
            }

            public void setManager_id(int manager_id) {
                this.manager_id = manager_id;
            }

            public int getUpdate_user() {
                return update_user;
            }

            public void setUpdate_user(int update_user) {
                this.update_user = update_user;
            }

            public int getDepartment_personnel_id() {
                return department_personnel_id;
            }

            public void setDepartment_personnel_id(int department_personnel_id) {
                this.department_personnel_id = department_personnel_id;
            }

            public int getPersonnel_number() {
                return personnel_number;
            }

            public void setPersonnel_number(int personnel_number) {
                this.personnel_number = personnel_number;
            }

            public int getInsert_user() {
                return insert_user;
            }

            public void setInsert_user(int insert_user) {
                this.insert_user = insert_user;
            }

            public int getUpdate_time() {
                return update_time;
            }

            public void setUpdate_time(int update_time) {
                this.update_time = update_time;
            }

            public int getDepartment_id() {
                return department_id;
            }

            public void setDepartment_id(int department_id) {
                this.department_id = department_id;
            }

            public int getInsert_time() {
                return insert_time;
            }

            public void setInsert_time(int insert_time) {
                this.insert_time = insert_time;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public String getManager_name() {
                return manager_name;
            }

            public void setManager_name(String manager_name) {
                this.manager_name = manager_name;
            }

            public String getDepartment_name() {
                return department_name;
            }

            public void setDepartment_name(String department_name) {
                this.department_name = department_name;
            }

            public List<PersonnelsEntity> getPersonnels() {
                return personnels;
            }

            public void setPersonnels(List<PersonnelsEntity> personnels) {
                this.personnels = personnels;
            }

            /**
             * Static nested entry for one person in the department; is_manager is an int rather
             * than a boolean, so callers decide which values count, and the class itself compares
             * nothing.
             */
            public static class PersonnelsEntity implements Serializable{
                private int department_personnel_id;
                private int is_manager;
                private String name;
                private int user_id;
                private String user_pic;


                public int getDepartment_personnel_id() {
                    return department_personnel_id;
                }

                public void setDepartment_personnel_id(int department_personnel_id) {
                    this.department_personnel_id = department_personnel_id;
                }

                public int getIs_manager() {
                    return is_manager;
                }

                public void setIs_manager(int is_manager) {
                    this.is_manager = is_manager;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getUser_pic() {
                    return user_pic;
                }

                public void setUser_pic(String user_pic) {
                    this.user_pic = user_pic;
                }


            }
        }
    }
}
