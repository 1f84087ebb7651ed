/*
 * Holds one child task as nine flat fields, filled one by one through setters after the
 * no-argument constructor or all at once through the nine-argument constructor, and printed by
 * toString as the class name followed by name=value pairs in brackets. Its fields have the same
 * names and types as TaskDetailInfo's ChildTasksEntity, so copying between them is a plain
 * field-by-field assignment.
 */
package com.fendevel.css.bean;

public class TaskResultDetailsInfoChildTasks {
	
	private int is_finish;
    private String name;
    private int user_task_id;
    private int project_task_id;
    private int user_id;
    private int type;
    private int expected_end_time;
    private String user_pic;
    private int task_finish;
	public TaskResultDetailsInfoChildTasks() {
		super();
	}
	/**
	 * Arguments come in the same order as the field declarations, with ints and two Strings mixed,
	 * so swapping two int arguments such as user_task_id and project_task_id compiles and stores
	 * the values under the wrong fields.
	 */
	public TaskResultDetailsInfoChildTasks(int is_finish, String name,
			int user_task_id, int project_task_id, int user_id, int type,
			int expected_end_time, String user_pic, int task_finish) {
		super();
		this.is_finish = is_finish;
		this.name = name;
		this.user_task_id = user_task_id;
		this.project_task_id = project_task_id;
		this.user_id = user_id;
		this.type = type;
		this.expected_end_time = expected_end_time;
		this.user_pic = user_pic;
		this.task_finish = task_finish;
	}
	public int getIs_finish() {
		return is_finish;
	}
	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getUser_task_id() {
		return user_task_id;
	}
	public void setUser_task_id(int user_task_id) {
		this.user_task_id = user_task_id;
	}
	public int getProject_task_id() {
		return project_task_id;
	}
	public void setProject_task_id(int project_task_id) {
		this.project_task_id = project_task_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getExpected_end_time() {
		return expected_end_time;
	}
	public void setExpected_end_time(int expected_end_time) {
		this.expected_end_time = expected_end_time;
	}
	public String getUser_pic() {
		return user_pic;
	}
	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
	public int getTask_finish() {
		return task_finish;
	}
	public void setTask_finish(int task_finish) {
		this.task_finish = task_finish;
	}
	/**
	 * Lists every field in declaration order; String fields left unset print as null rather than
	 * throwing.
	 */
	@Override
	public String toString() {
		return "TaskResultDetailsInfoChildTasks [is_finish=" + is_finish
				+ ", name=" + name + ", user_task_id=" + user_task_id
				+ ", project_task_id=" + project_task_id + ", user_id="
				+ user_id + ", type=" + type + ", expected_end_time="
				+ expected_end_time + ", user_pic=" + user_pic
				+ ", task_finish=" + task_finish + "]";
	}
	
}
