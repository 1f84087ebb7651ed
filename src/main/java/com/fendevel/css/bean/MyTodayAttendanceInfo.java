/*
 * Describes today's attendance as a tree: an integer error code plus a message body carrying the
 * clock settings, today's attendance record, an integer time value and a list of departments. The
 * outer class and MsgBean only lead to the nested beans, which are plain holders filled by setters
 * and read by getters with no checks or conversions. Times and the work day are kept as Strings
 * exactly as set. Ids, range and alert values are primitive ints that read 0 until set.
 */
package com.fendevel.css.bean;

import java.util.List;

/**
 * 我的考勤   今日考勤信息
 */
public class MyTodayAttendanceInfo {

    private int errcode;
    private MsgBean msg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Message body. All four nested beans are static classes, so each can be created on its own
     * without an enclosing MsgBean instance.
     */
    public static class MsgBean {

        private SettingBean setting;
        private AttendanceBean attendance;
        /**
         * Unlike the clock times, which are Strings, this value is a primitive int with no unit
         * recorded here; it reads 0 if never set.
         */
        private int time;
        /**
         * The getter hands back this same list reference, so changes a caller makes to it are seen
         * by every later reader of this bean.
         */
        private List<DepartmentsBean> departments;

        public SettingBean getSetting() {
            return setting;
        }

        public void setSetting(SettingBean setting) {
            this.setting = setting;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public AttendanceBean getAttendance() {
            return attendance;
        }

        public void setAttendance(AttendanceBean attendance) {
            this.attendance = attendance;
        }

        public List<DepartmentsBean> getDepartments() {
            return departments;
        }

        public void setDepartments(List<DepartmentsBean> departments) {
            this.departments = departments;
        }

        /**
         * Attendance rule settings. Every value is stored exactly as given, so any parsing of the
         * time strings or the location string is left to the caller.
         */
        public static class SettingBean {

            private String work_day;
            private int project_group_id;
            /**
             * The location is a single String and is not split into parts here, so its format is
             * whatever the setter received.
             */
            private String clock_location;
            /**
             * Stored as a plain int with no range check; zero or negative values are accepted as
             * given.
             */
            private int clock_range;
            /**
             * clock_in_alert and clock_alert are separate ints and nothing here links them, so
             * setting one leaves the other unchanged.
             */
            private int clock_in_alert;
            private int attendance_setting_id;
            private String clock_location_name;
            /**
             * Start and off-work times are Strings and no order between them is checked, so an off
             * time earlier than the start time is stored as is.
             */
            private String start_work_time;
            private String update_time;
            private String off_work_time;
            private int clock_alert;
            private String clock_location_address;

            public String getClock_location_address() {
                return clock_location_address;
            }

            public void setClock_location_address(String clock_location_address) {
                this.clock_location_address = clock_location_address;
            }

            public String getStart_work_time() {
                return start_work_time;
            }

            public void setStart_work_time(String start_work_time) {
                this.start_work_time = start_work_time;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }

            public String getOff_work_time() {
                return off_work_time;
            }

            public void setOff_work_time(String off_work_time) {
                this.off_work_time = off_work_time;
            }

            public int getClock_alert() {
                return clock_alert;
            }

            public void setClock_alert(int clock_alert) {
                this.clock_alert = clock_alert;
            }

            public int getAttendance_setting_id() {
                return attendance_setting_id;
            }

            public void setAttendance_setting_id(int attendance_setting_id) {
                this.attendance_setting_id = attendance_setting_id;
            }

            public String getClock_location_name() {
                return clock_location_name;
            }

            public void setClock_location_name(String clock_location_name) {
                this.clock_location_name = clock_location_name;
            }

            public String getWork_day() {
                return work_day;
            }

            public void setWork_day(String work_day) {
                this.work_day = work_day;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public String getClock_location() {
                return clock_location;
            }

            public void setClock_location(String clock_location) {
                this.clock_location = clock_location;
            }

            public int getClock_range() {
                return clock_range;
            }

            public void setClock_range(int clock_range) {
                this.clock_range = clock_range;
            }

            public int getClock_in_alert() {
                return clock_in_alert;
            }

            public void setClock_in_alert(int clock_in_alert) {
                this.clock_in_alert = clock_in_alert;
            }
        }

        /**
         * Today's attendance record. clock_in and clock_out are Strings, so a missing clock-out
         * simply reads null, while attendance_id and out_attendance read 0 when not set.
         */
        public static class AttendanceBean {

            private String clock_in;
            private int attendance_id;
            private String clock_out;
            private int out_attendance;

            public String getClock_out() {
                return clock_out;
            }

            public void setClock_out(String clock_out) {
                this.clock_out = clock_out;
            }

            public int getOut_attendance() {
                return out_attendance;
            }

            public void setOut_attendance(int out_attendance) {
                this.out_attendance = out_attendance;
            }

            public String getClock_in() {
                return clock_in;
            }

            public void setClock_in(String clock_in) {
                this.clock_in = clock_in;
            }

            public int getAttendance_id() {
                return attendance_id;
            }

            public void setAttendance_id(int attendance_id) {
                this.attendance_id = attendance_id;
            }
        }

        /**
         * Department entry pairing a name with an integer id. The list may hold duplicates, since
         * nothing here compares entries.
         */
        public static class DepartmentsBean {

            private String department_name;
            private int department_id;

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
