/*
 * One file entry belonging to a change; ChangeDetailsInfoChange keeps a list of these. Plain
 * getters and setters store and return values unchanged.
 */
package com.fendevel.css.bean;

public class ChangeDetailsInfoFiles {
	private int change_mime_id;
	private String name;
	/**
	 * Held as a String here, while ChangeDetailsInfoChange keeps its insert_time as an int, so the
	 * two cannot be compared without a conversion.
	 */
	private String insert_time;
	private int user_id;
	private String mime;
	private int type;
	/**
	 * An int rather than a boolean, and nothing here restricts its range, so any int is accepted.
	 */
	private int is_finish_file;
	/**
	 * Carries a change id of its own; nothing here ties it to the change_id of the
	 * ChangeDetailsInfoChange whose list holds this entry.
	 */
	private int change_id;

	public ChangeDetailsInfoFiles() {
		super();
	}

	public ChangeDetailsInfoFiles(int change_mime_id, String name,
			String insert_time, int user_id, String mime, int type,
			int is_finish_file, int change_id) {
		super();
		this.change_mime_id = change_mime_id;
		this.name = name;
		this.insert_time = insert_time;
		this.user_id = user_id;
		this.mime = mime;
		this.type = type;
		this.is_finish_file = is_finish_file;
		this.change_id = change_id;
	}

	public int getChange_mime_id() {
		return change_mime_id;
	}

	public void setChange_mime_id(int change_mime_id) {
		this.change_mime_id = change_mime_id;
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

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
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

	public int getIs_finish_file() {
		return is_finish_file;
	}

	public void setIs_finish_file(int is_finish_file) {
		this.is_finish_file = is_finish_file;
	}

	public int getChange_id() {
		return change_id;
	}

	public void setChange_id(int change_id) {
		this.change_id = change_id;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, and is what appears for each element when the
		// owning change is printed.
		return "ChangeDetailsInfoFiles [change_mime_id=" + change_mime_id
				+ ", name=" + name + ", insert_time=" + insert_time
				+ ", user_id=" + user_id + ", mime=" + mime + ", type=" + type
				+ ", is_finish_file=" + is_finish_file + ", change_id="
				+ change_id + "]";
	}

}
