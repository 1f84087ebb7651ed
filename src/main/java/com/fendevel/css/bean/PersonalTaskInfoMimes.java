/*
 * Carries one record of ten String fields: two ids tied to a house delivery task, a user id and
 * name, a name, an insert time, a mime value, and type, checked and is_reply markers. It can be
 * built empty and filled through setters, or filled at once through the ten-argument constructor.
 * Getters return what was stored, and toString lists every field.
 */
package com.fendevel.css.bean;

public class PersonalTaskInfoMimes {
	private String user_name;
	private String name;
	/**
	 * Held as text, so no date parsing or ordering happens here; comparing records by time needs
	 * parsing elsewhere.
	 */
	private String insert_time;
	private String user_id;
	private String mime;
	private String house_delivery_task_mime_id;
	private String type;
	/**
	 * A String, not a boolean, so any text is accepted and no value is read as true or false here.
	 */
	private String checked;
	private String house_delivery_task_id;
	/**
	 * Same as checked: free text with no fixed set of values in this class.
	 */
	private String is_reply;

	/**
	 * Leaves every field null so the setters can fill them.
	 */
	public PersonalTaskInfoMimes() {
		super();
	}

	/**
	 * Arguments are positional and all String, so swapping two of them, such as user_id and
	 * user_name, still compiles. The order matches the field declarations.
	 */
	public PersonalTaskInfoMimes(String user_name, String name,
			String insert_time, String user_id, String mime,
			String house_delivery_task_mime_id, String type, String checked,
			String house_delivery_task_id, String is_reply) {
		super();
		this.user_name = user_name;
		this.name = name;
		this.insert_time = insert_time;
		this.user_id = user_id;
		this.mime = mime;
		this.house_delivery_task_mime_id = house_delivery_task_mime_id;
		this.type = type;
		this.checked = checked;
		this.house_delivery_task_id = house_delivery_task_id;
		this.is_reply = is_reply;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getHouse_delivery_task_mime_id() {
		return house_delivery_task_mime_id;
	}

	public void setHouse_delivery_task_mime_id(String house_delivery_task_mime_id) {
		this.house_delivery_task_mime_id = house_delivery_task_mime_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getHouse_delivery_task_id() {
		return house_delivery_task_id;
	}

	public void setHouse_delivery_task_id(String house_delivery_task_id) {
		this.house_delivery_task_id = house_delivery_task_id;
	}

	public String getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	/**
	 * Prints each field in declaration order, in brackets after the class name; unset fields
	 * appear as "null".
	 */
	@Override
	public String toString() {
		return "PersonalTaskInfoMimes [user_name=" + user_name + ", name="
				+ name + ", insert_time=" + insert_time + ", user_id="
				+ user_id + ", mime=" + mime
				+ ", house_delivery_task_mime_id="
				+ house_delivery_task_mime_id + ", type=" + type + ", checked="
				+ checked + ", house_delivery_task_id="
				+ house_delivery_task_id + ", is_reply=" + is_reply + "]";
	}
	
	
}
