/*
 * Mutable holder for seven task fields, with getters, setters and a toString that prints part of
 * the state.
 */
package com.fendevel.css.bean;

public class EnginCheckListInfoAccepTasks {
	private String code_name;
	/**
	 * A String, unlike real_finish_time, which is an int, so the two times cannot be compared here
	 * without conversion.
	 */
	private String confirmed_time;
	private int link_task_id;
	/**
	 * Spelled manarer_confirmed in the field and in both accessors; renaming it changes the name
	 * that any name-based binding sees.
	 */
	private int manarer_confirmed;
	private String name;
	private int project_task_id;
	private int real_finish_time;
	
	public String getCode_name() {
		return code_name;
	}
	public void setCode_name(String code_name) {
		this.code_name = code_name;
	}
	public String getConfirmed_time() {
		return confirmed_time;
	}
	public void setConfirmed_time(String confirmed_time) {
		this.confirmed_time = confirmed_time;
	}
	public int getManarer_confirmed() {
		return manarer_confirmed;
	}
	public void setManarer_confirmed(int manarer_confirmed) {
		this.manarer_confirmed = manarer_confirmed;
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
	
	
	
	public int getLink_task_id() {
		return link_task_id;
	}
	public void setLink_task_id(int link_task_id) {
		this.link_task_id = link_task_id;
	}
	
	
	public int getReal_finish_time() {
		return real_finish_time;
	}
	public void setReal_finish_time(int real_finish_time) {
		this.real_finish_time = real_finish_time;
	}
	@Override
	public String toString() {
		// Prints five of the seven fields: code_name and confirmed_time are left out, and a null
		// name prints as the text null.
		return "EnginCheckListInfoAccepTasks [manarer_confirmed=" + manarer_confirmed + ", name=" + name + ", project_task_id=" + project_task_id + ", link_task_id=" + link_task_id + ", real_finish_time="+ real_finish_time+ "]";
	}
	
	
	
}
