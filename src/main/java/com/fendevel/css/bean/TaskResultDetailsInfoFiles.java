/*
 * Holds one task file record of four fields, built empty and filled by setters or in one call
 * through the four-argument constructor; toString prints every field.
 */
package com.fendevel.css.bean;

public class TaskResultDetailsInfoFiles {

	/**
	 * An int here, while TaskDetailInfo's FilesEntity types the same name as Object, so moving a
	 * value across needs a cast or conversion.
	 */
	private int template_id;
    private String mime;
    private int type;
    private int task_mime_id;
	public TaskResultDetailsInfoFiles() {
		super();
	}
	public TaskResultDetailsInfoFiles(int template_id, String mime, int type,
			int task_mime_id) {
		super();
		this.template_id = template_id;
		this.mime = mime;
		this.type = type;
		this.task_mime_id = task_mime_id;
	}
	public int getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(int template_id) {
		this.template_id = template_id;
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
		return "TaskResultDetailsInfoFiles [template_id=" + template_id
				+ ", mime=" + mime + ", type=" + type + ", task_mime_id="
				+ task_mime_id + "]";
	}
    
}
