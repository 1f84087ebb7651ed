/*
 * Holds one file reference as a mime string, an int type and an int id, in a plain bean whose
 * toString prints all three fields.
 */
package com.fendevel.css.bean;

public class ReviewDetailsInfoFiles {
    private String mime;
    private int type;
    private int task_mime_id;

    public ReviewDetailsInfoFiles() {
    }

    /**
     * type and task_mime_id are both ints, so passing them in the wrong order compiles without
     * error.
     */
    public ReviewDetailsInfoFiles(String mime, int type, int task_mime_id) {
        this.mime = mime;
        this.type = type;
        this.task_mime_id = task_mime_id;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTask_mime_id() {
        return task_mime_id;
    }

    public void setTask_mime_id(int task_mime_id) {
        this.task_mime_id = task_mime_id;
    }

    @Override
    public String toString() {
        return "ReviewDetailsInfoFiles [mime=" + mime + ", type=" + type + ", task_mime_id=" + task_mime_id + "]";
    }
}
