/*
 * Holds a section listing: an error code plus a message with an is_section flag and a list of
 * SectionsEntity entries. Every class is a mutable bean with one setter and one getter per field.
 * SectionResult declares its own Section class with similar fields but different types; for
 * example, floor_id is a String there and an int here.
 */
package com.fendevel.css.bean;

import java.util.List;

public class Section {


    private int errcode;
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

    public static class MsgEntity {
        /**
         * An int, not a boolean. Nothing here ties its value to whether sections is empty or null.
         */
        private int is_section;
        private List<SectionsEntity> sections;

        public void setIs_section(int is_section) {
            this.is_section = is_section;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show through getSections.
         */
        public void setSections(List<SectionsEntity> sections) {
            this.sections = sections;
        }

        public int getIs_section() {
            return is_section;
        }

        public List<SectionsEntity> getSections() {
            return sections;
        }

        public static class SectionsEntity {
            private int floor_id;
            private int status;
            /**
             * The start and end times are Strings, while section_num, section_id and floor_id are
             * ints that read 0 when never set.
             */
            private String end_time;
            private int section_num;
            private String start_time;
            private int section_id;

            public void setFloor_id(int floor_id) {
                this.floor_id = floor_id;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public void setSection_num(int section_num) {
                this.section_num = section_num;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public void setSection_id(int section_id) {
                this.section_id = section_id;
            }

            public int getFloor_id() {
                return floor_id;
            }

            public int getStatus() {
                return status;
            }

            public String getEnd_time() {
                return end_time;
            }

            public int getSection_num() {
                return section_num;
            }

            public String getStart_time() {
                return start_time;
            }

            public int getSection_id() {
                return section_id;
            }
        }
    }
}
