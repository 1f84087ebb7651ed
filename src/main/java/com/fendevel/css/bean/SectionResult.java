/*
 * Holds an is_section flag and a list of sections in public, serializable fields.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class SectionResult implements Serializable {
    public int is_section;//0
    public List<Section> sections;

    /**
     * Within this file, Section names this nested class, not the top-level
     * com.fendevel.css.bean.Section.
     */
    public static class Section implements Serializable {
        public String floor_id;//40,
        public String floor_name;//地上29
        public String section_id;//12,
        public int section_num;//101,
        public String section_name;
        /**
         * Starts false on every new instance and is the only field here given an explicit initial
         * value.
         */
        public boolean isSelect = false;
        public String start_time;//1450850400
        public String end_time;//1495735200
        public int can_delete;//0
        public int status;//0
    }
}
