/*
 * Shorter form of a change record with no file list and no description, handling comment, creator,
 * project id or project group id. The remaining fields share names with ChangeDetailsInfoChange.
 * Nothing here converts between the two classes, so any copying has to be done field by field.
 */
package com.fendevel.css.bean;

public class ChangesInfoChanges {
	private String project_name;
	private String publish_unit_name;
	private int status;
	private int publish_unit_id;
	private int handle_result;
	/**
	 * The int time fields start at 0 when left unset, the same as in ChangeDetailsInfoChange.
	 */
	private int finish_time;
	private int insert_time;
	private int change_id;
	private String title;
	private int handle_time;

	public ChangesInfoChanges() {
		super();
	}

	/**
	 * The argument order differs from the ChangeDetailsInfoChange constructor. Here status comes
	 * directly after publish_unit_name, and change_id sits between insert_time and title. Swapping
	 * neighbouring ints such as finish_time, insert_time and change_id compiles without any
	 * warning.
	 */
	public ChangesInfoChanges(String project_name,
			String publish_unit_name, int status, int publish_unit_id,
			int handle_result, int finish_time, int insert_time,
			int change_id, String title, int handle_time) {
		super();
		this.project_name = project_name;
		this.publish_unit_name = publish_unit_name;
		this.status = status;
		this.publish_unit_id = publish_unit_id;
		this.handle_result = handle_result;
		this.finish_time = finish_time;
		this.insert_time = insert_time;
		this.change_id = change_id;
		this.title = title;
		this.handle_time = handle_time;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getPublish_unit_name() {
		return publish_unit_name;
	}

	public void setPublish_unit_name(String publish_unit_name) {
		this.publish_unit_name = publish_unit_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPublish_unit_id() {
		return publish_unit_id;
	}

	public void setPublish_unit_id(int publish_unit_id) {
		this.publish_unit_id = publish_unit_id;
	}

	public int getHandle_result() {
		return handle_result;
	}

	public void setHandle_result(int handle_result) {
		this.handle_result = handle_result;
	}

	public int getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(int finish_time) {
		this.finish_time = finish_time;
	}

	public int getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(int insert_time) {
		this.insert_time = insert_time;
	}

	public int getChange_id() {
		return change_id;
	}

	public void setChange_id(int change_id) {
		this.change_id = change_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHandle_time() {
		return handle_time;
	}

	public void setHandle_time(int handle_time) {
		this.handle_time = handle_time;
	}

	@Override
	public String toString() {
		// Prints all ten fields in declaration order under the class name.
		return "ChangesInfoChanges [project_name=" + project_name
				+ ", publish_unit_name=" + publish_unit_name + ", status="
				+ status + ", publish_unit_id=" + publish_unit_id
				+ ", handle_result=" + handle_result + ", finish_time="
				+ finish_time + ", insert_time=" + insert_time
				+ ", change_id=" + change_id + ", title=" + title
				+ ", handle_time=" + handle_time + "]";
	}

}
