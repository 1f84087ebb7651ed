/*
 * Holds a month of attendance data: errcode and a msg whose attendances list gives each entry an
 * ID, a day number and a status, all kept as strings.
 */
package com.fendevel.css.bean;

import java.util.List;

/**
 * 一个月的考勤记录：msg.attendances 每天一条。
 */
public class MonthAttendancesInfo {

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

    public static class MsgBean {
        /**
         * Null unless set, so callers must check it before looping over the days.
         */
        private List<AttendancesBean> attendances;

        public List<AttendancesBean> getAttendances() {
            return attendances;
        }

        public void setAttendances(List<AttendancesBean> attendances) {
            this.attendances = attendances;
        }

        public static class AttendancesBean {
            private String attendance_id;
            /** 日，不补零，如 "7" */
            private String day;
            /** "0" 或 "1"，可能为 null */
            private String status;

            public String getAttendance_id() {
                return attendance_id;
            }

            public void setAttendance_id(String attendance_id) {
                this.attendance_id = attendance_id;
            }

            /**
             * Returns the text as stored, e.g. "7", so comparing it with a zero-padded "07" fails.
             */
            public String getDay() {
                return day;
            }

            public void setDay(String day) {
                this.day = day;
            }

            /**
             * Returns the raw text, so callers should check for null before comparing with "0" or
             * "1" using equals.
             */
            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
