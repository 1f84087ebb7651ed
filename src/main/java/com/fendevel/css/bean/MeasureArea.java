/*
 * Describes one measured area in a measuring task, together with its measured spots and attached
 * files. All fields are public, serializable and read and written directly. Spot and File are
 * static nested classes, so each can be made without an outer MeasureArea. The spots and files
 * lists stay null until assigned. Only id also has a getter and setter.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class MeasureArea implements Serializable {

    public int id;

    public String actual_measure_area_id;

    public String actual_measure_task_id;

    public String user_id;

    public String fname;

    public String area_name;

    public String design_value;

    public String update_time;

    public String insert_time;

    public String executor_name;

    public int checked;

    public int is_qualified;

    public String qualified_rate;

    public int need_rectification;

    /**
     * Starts true, and isUpload below starts false, on every newly constructed instance, while the
     * other fields start at zero or null.
     */
    public boolean isSelect = true;

    public boolean isUpload = false;

    public List<Spot> spots;

    public List<File> files;

    public String deviate_left;

    public String deviate_right;

    public String comment;

    public int formula;

    public int pot_num_bigger;

    /**
     * Builds the text in its own field order, for example printing isUpload after files rather
     * than next to isSelect.
     */
    @Override
    public String toString() {
        return "MeasureArea [id=" + id + ", actual_measure_area_id=" + actual_measure_area_id + ", actual_measure_task_id=" + actual_measure_task_id + ", user_id=" + user_id + ", fname=" + fname + ", area_name=" + area_name + ", design_value=" + design_value + ", update_time=" + update_time + ", insert_time=" + insert_time + ", executor_name=" + executor_name + ", checked=" + checked + ", is_qualified=" + is_qualified + ", qualified_rate=" + qualified_rate + ", need_rectification=" + need_rectification + ", isSelect=" + isSelect + ", spots=" + spots + ", files=" + files + ", isUpload=" + isUpload + ", deviate_left=" + deviate_left + ", deviate_right=" + deviate_right + "]";
    }

    public static class Spot implements Serializable {

        public String actual_measure_spot_id;

        public String actual_measure_area_id;

        public String update_time;

        public String spot_value;

        public String is_qualified;

        public int valid;

        @Override
        public String toString() {
            return "Spot [actual_measure_spot_id=" + actual_measure_spot_id + ", actual_measure_area_id=" + actual_measure_area_id + ", update_time=" + update_time + ", spot_value=" + spot_value + ", is_qualified=" + is_qualified + "]";
        }

    }

    public static class File implements Serializable {

        public String actual_measure_mime_id;

        public String actual_measure_area_id;

        public String actual_measure_task_id;

        public String name;

        public String insert_time;

        public String user_id;

        public String mime;

        public int type;

        public int is_qualified;

        @Override
        public String toString() {
            return "File [actual_measure_mime_id=" + actual_measure_mime_id + ", actual_measure_area_id=" + actual_measure_area_id + ", actual_measure_task_id=" + actual_measure_task_id + ", name=" + name + ", insert_time=" + insert_time + ", user_id=" + user_id + ", mime=" + mime + ", type=" + type + ", is_qualified=" + is_qualified + "]";
        }
    }

    /**
     * getId and setId wrap the public id field, so reading or writing the field directly has the
     * same effect.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
