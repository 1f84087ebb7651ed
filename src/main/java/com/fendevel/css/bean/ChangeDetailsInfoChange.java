/*
 * Mutable holder for one change record and the list of file entries attached to it. An instance is
 * filled in one of two ways: by the all-arguments constructor, or by the empty constructor
 * followed by setters. Values are read back through getters or printed with toString. No method
 * validates, converts or copies anything, so each value is kept exactly as it was passed in.
 */
package com.fendevel.css.bean;

import java.util.List;

public class ChangeDetailsInfoChange {
	/**
	 * Stored by reference, so the caller and this object share one list. It is null until set when
	 * the empty constructor is used, and toString then prints "null".
	 */
	private List<ChangeDetailsInfoFiles> files;
	private String project_name;
	private String publish_unit_name;
	private String desc;
	private int status;
	private int publish_unit_id;
	private int handle_result;
	/**
	 * The int time and id fields start at 0 when not set, so a 0 cannot be told apart from a value
	 * that was never supplied; the String fields start at null.
	 */
	private int finish_time;
	private int insert_time;
	private int create_user_id;
	private int change_id;
	private String handle_comment;
	private String title;
	private int handle_time;
	private int project_id;
	private int project_group_id;

	/**
	 * Leaves every field at its default so the instance can be filled field by field through the
	 * setters.
	 */
	public ChangeDetailsInfoChange() {
		super();
	}

	/**
	 * The arguments are positional and mix String and int, with long runs of int. Swapping two
	 * neighbouring ints such as finish_time and insert_time still compiles and silently stores the
	 * wrong values, so match the order to the parameter list when calling.
	 */
	public ChangeDetailsInfoChange(List<ChangeDetailsInfoFiles> files,
			String project_name, String publish_unit_name, String desc,
			int status, int publish_unit_id, int handle_result,
			int finish_time, int insert_time, int create_user_id,
			int change_id, String handle_comment, String title,
			int handle_time, int project_id, int project_group_id) {
		super();
		this.files = files;
		this.project_name = project_name;
		this.publish_unit_name = publish_unit_name;
		this.desc = desc;
		this.status = status;
		this.publish_unit_id = publish_unit_id;
		this.handle_result = handle_result;
		this.finish_time = finish_time;
		this.insert_time = insert_time;
		this.create_user_id = create_user_id;
		this.change_id = change_id;
		this.handle_comment = handle_comment;
		this.title = title;
		this.handle_time = handle_time;
		this.project_id = project_id;
		this.project_group_id = project_group_id;
	}

	public List<ChangeDetailsInfoFiles> getFiles() {
		return files;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes the caller makes to that
	 * list show up here.
	 */
	public void setFiles(List<ChangeDetailsInfoFiles> files) {
		this.files = files;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public int getCreate_user_id() {
		return create_user_id;
	}

	public void setCreate_user_id(int create_user_id) {
		this.create_user_id = create_user_id;
	}

	public int getChange_id() {
		return change_id;
	}

	public void setChange_id(int change_id) {
		this.change_id = change_id;
	}

	public String getHandle_comment() {
		return handle_comment;
	}

	public void setHandle_comment(String handle_comment) {
		this.handle_comment = handle_comment;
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

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public int getProject_group_id() {
		return project_group_id;
	}

	public void setProject_group_id(int project_group_id) {
		this.project_group_id = project_group_id;
	}

	@Override
	public String toString() {
		// Lists the fields in declaration order. The files list is printed through the List's own
		// toString, which in turn calls ChangeDetailsInfoFiles.toString on each element, so one
		// call prints the whole nested structure.
		return "ChangeDetailsInfoChange [files=" + files + ", project_name="
				+ project_name + ", publish_unit_name=" + publish_unit_name
				+ ", desc=" + desc + ", status=" + status
				+ ", publish_unit_id=" + publish_unit_id + ", handle_result="
				+ handle_result + ", finish_time=" + finish_time
				+ ", insert_time=" + insert_time + ", create_user_id="
				+ create_user_id + ", change_id=" + change_id
				+ ", handle_comment=" + handle_comment + ", title=" + title
				+ ", handle_time=" + handle_time + ", project_id=" + project_id
				+ ", project_group_id=" + project_group_id + "]";
	}

}
