/*
 * Models a response made of an error code and a message body whose body holds a list of units.
 * Each unit carries ids, a name, a type name, a status, a type, and start and end times. No class
 * here declares a constructor, so a new instance has errcode 0 and msg null, and the nested
 * classes start with null lists and strings and zero ints until setters fill them. Both nested
 * classes are static, so each can be created without an enclosing instance.
 */
package com.fendevel.css.bean;

import java.util.List;

public class InterestedPartyInfo {

    private MsgEntity msg;

    /**
     * A bare int, so an errcode that was never set cannot be told apart from a real 0.
     */
    private int errcode;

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

    public static class MsgEntity {
        private List<UnitsEntity> units;

        public void setUnits(List<UnitsEntity> units) {
            this.units = units;
        }

        public List<UnitsEntity> getUnits() {
            return units;
        }

        public static class UnitsEntity {
            private int project_group_unit_id;
            private int status;
            /**
             * The start and end times are ints whose unit the class does not define; an int tops
             * out at 2,147,483,647, so no larger value can be stored.
             */
            private int end_time;
            private String name;
            private int start_time;
            private int unit_id;
            private String unit_type_name;
            private int type;

            public void setProject_group_unit_id(int project_group_unit_id) {
                this.project_group_unit_id = project_group_unit_id;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setEnd_time(int end_time) {
                this.end_time = end_time;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStart_time(int start_time) {
                this.start_time = start_time;
            }

            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }

            public void setUnit_type_name(String unit_type_name) {
                this.unit_type_name = unit_type_name;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getProject_group_unit_id() {
                return project_group_unit_id;
            }

            public int getStatus() {
                return status;
            }

            public int getEnd_time() {
                return end_time;
            }

            public String getName() {
                return name;
            }

            public int getStart_time() {
                return start_time;
            }

            public int getUnit_id() {
                return unit_id;
            }

            public String getUnit_type_name() {
                return unit_type_name;
            }

            public int getType() {
                return type;
            }
        }

    }
}
