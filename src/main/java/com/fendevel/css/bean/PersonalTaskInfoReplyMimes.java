/*
 * Same shape as PersonalTaskInfoMimes without user_name and checked: eight String fields, built
 * empty or through one positional constructor, with setters, getters and toString. Nothing links
 * the two classes in code, so a field added to one does not appear in the other.
 */
package com.fendevel.css.bean;

public class PersonalTaskInfoReplyMimes {
	private String name;
	private String insert_time;
	private String user_id;
	private String mime;
	private String house_delivery_task_mime_id;
	private String type;
	private String house_delivery_task_id;
	/**
	 * Held as text; nothing here restricts it to particular values.
	 */
	private String is_reply;

	/**
	 * Leaves all eight fields null until the setters run.
	 */
	public PersonalTaskInfoReplyMimes() {
		super();
	}

	/**
	 * Parameter order follows the field order. Because every parameter is a String, a misordered
	 * call compiles without warning.
	 */
	public PersonalTaskInfoReplyMimes(String name, String insert_time,
			String user_id, String mime, String house_delivery_task_mime_id,
			String type, String house_delivery_task_id, String is_reply) {
		super();
		this.name = name;
		this.insert_time = insert_time;
		this.user_id = user_id;
		this.mime = mime;
		this.house_delivery_task_mime_id = house_delivery_task_mime_id;
		this.type = type;
		this.house_delivery_task_id = house_delivery_task_id;
		this.is_reply = is_reply;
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
	 * Lists all eight fields in declaration order; fields that were never set print as "null".
	 */
	@Override
	public String toString() {
		return "PersonalTaskInfoReplyMimes [name=" + name + ", insert_time="
				+ insert_time + ", user_id=" + user_id + ", mime=" + mime
				+ ", house_delivery_task_mime_id="
				+ house_delivery_task_mime_id + ", type=" + type
				+ ", house_delivery_task_id=" + house_delivery_task_id
				+ ", is_reply=" + is_reply + "]";
	}
	
	
}
