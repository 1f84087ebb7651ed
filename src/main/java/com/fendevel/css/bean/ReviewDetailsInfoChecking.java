/*
 * Holds one reviewed task and its list of ReviewDetailsInfoFiles entries. Values are set through
 * the constructor or the setters and returned exactly as stored.
 */
package com.fendevel.css.bean;

import java.util.List;

public class ReviewDetailsInfoChecking {
    /**
     * Kept by reference. toString leaves this list out, so printed output never shows the files.
     */
    private List<ReviewDetailsInfoFiles> files;
    /**
     * An int that reads 0 when never set.
     */
    private int real_finish_time;
    private String name;
    private int project_task_id;
    private String code_name;
    private int speciaty_code_id;

    public ReviewDetailsInfoChecking() {
    }

    /**
     * Arguments follow the field order. real_finish_time, project_task_id and speciaty_code_id are
     * all ints, so mixing two of them up still compiles.
     */
    public ReviewDetailsInfoChecking(List<ReviewDetailsInfoFiles> files, int real_finish_time, String name, int project_task_id, String code_name, int speciaty_code_id) {
        this.files = files;
        this.real_finish_time = real_finish_time;
        this.name = name;
        this.project_task_id = project_task_id;
        this.code_name = code_name;
        this.speciaty_code_id = speciaty_code_id;
    }


    public List<ReviewDetailsInfoFiles> getFiles() {
        return files;
    }

    public void setFiles(List<ReviewDetailsInfoFiles> files) {
        this.files = files;
    }

    public int getReal_finish_time() {
        return real_finish_time;
    }

    public void setReal_finish_time(int real_finish_time) {
        this.real_finish_time = real_finish_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProject_task_id() {
        return project_task_id;
    }

    public void setProject_task_id(int project_task_id) {
        this.project_task_id = project_task_id;
    }

    public String getCode_name() {
        return code_name;
    }

    public void setCode_name(String code_name) {
        this.code_name = code_name;
    }

    public int getSpeciaty_code_id() {
        return speciaty_code_id;
    }

    public void setSpeciaty_code_id(int speciaty_code_id) {
        this.speciaty_code_id = speciaty_code_id;
    }

    @Override
    public String toString() {
        // With name "A", project_task_id 3 and every other field unset, this prints
        // "ReviewDetailsInfoChecking [real_finish_time=0, name=A, project_task_id=3,
        // code_name=null, speciaty_code_id=0]".
        return "ReviewDetailsInfoChecking [real_finish_time=" + real_finish_time + ", name=" + name
                + ", project_task_id=" + project_task_id + ", code_name=" + code_name + ", speciaty_code_id="
                + speciaty_code_id + "]";
    }
}
