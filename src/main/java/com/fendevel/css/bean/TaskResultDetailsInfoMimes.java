/*
 * Holds one mime record of five fields, built empty and filled by setters or in one call through
 * the five-argument constructor, and printed in full by toString; it mirrors TaskDetailInfo's
 * MimesEntity field for field.
 */
package com.fendevel.css.bean;

public class TaskResultDetailsInfoMimes {

	private int project_task_id;
    private int template_id;
    private String mime;
    private int type;
    private int task_mime_id;
	public TaskResultDetailsInfoMimes() {
		super();
	}
	/**
	 * Four of the five parameters are ints, so swapping project_task_id, template_id or
	 * task_mime_id in a call compiles and stores the ids under the wrong names.
	 */
	public TaskResultDetailsInfoMimes(int project_task_id, int template_id,
			String mime, int type, int task_mime_id) {
		super();
		this.project_task_id = project_task_id;
		this.template_id = template_id;
		this.mime = mime;
		this.type = type;
		this.task_mime_id = task_mime_id;
	}
	public int getProject_task_id() {
		return project_task_id;
	}
	public void setProject_task_id(int project_task_id) {
		this.project_task_id = project_task_id;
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
		return "TaskResultDetailsInfoMimes [project_task_id=" + project_task_id
				+ ", template_id=" + template_id + ", mime=" + mime + ", type="
				+ type + ", task_mime_id=" + task_mime_id + "]";
	}
    
    
}
