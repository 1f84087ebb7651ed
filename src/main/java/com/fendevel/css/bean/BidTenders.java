/*
 * Holds one tender file record: the file and invitation ids, a file name, an insert time, the user
 * and unit ids, a MIME type and two int type codes. It is filled either by the no-arg constructor
 * plus setters or all at once by the full constructor. toString lists every field.
 */
package com.fendevel.css.bean;

public class BidTenders {
	private int tender_mime_id;// 投标文件ID
	private int project_invitation_id;// 邀请招标ID
	/**
	 * tender_type and type are separate ints, and nothing here ties one to the other, so each must
	 * be set on its own.
	 */
	private int tender_type;// 投标文件类型
	private String name;// 文件名
	/**
	 * This is an int, so it holds whatever time value callers store rather than a date object, and
	 * it reads 0 when unset.
	 */
	private int insert_time;// 插入时间
	private int user_id;// 用户ID
	private int unit_id;// 单位ID
	private String mime;// MIME类型
	private int type;
	
	/**
	 * This constructor leaves every int at 0 and both Strings null.
	 */
	public BidTenders() {
		super();
	}

	/**
	 * The parameters follow declaration order, and seven of them are ints. For example, user_id
	 * and unit_id can be swapped without a compile error.
	 */
	public BidTenders(int tender_mime_id, int project_invitation_id,
			int tender_type, String name, int insert_time, int user_id,
			int unit_id, String mime, int type) {
		super();
		this.tender_mime_id = tender_mime_id;
		this.project_invitation_id = project_invitation_id;
		this.tender_type = tender_type;
		this.name = name;
		this.insert_time = insert_time;
		this.user_id = user_id;
		this.unit_id = unit_id;
		this.mime = mime;
		this.type = type;
	}

	public int getTender_mime_id() {
		return tender_mime_id;
	}

	public void setTender_mime_id(int tender_mime_id) {
		this.tender_mime_id = tender_mime_id;
	}

	public int getProject_invitation_id() {
		return project_invitation_id;
	}

	public void setProject_invitation_id(int project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
	}

	public int getTender_type() {
		return tender_type;
	}

	public void setTender_type(int tender_type) {
		this.tender_type = tender_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(int insert_time) {
		this.insert_time = insert_time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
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

	@Override
	public String toString() {
		return "BidTenders [tender_mime_id=" + tender_mime_id
				+ ", project_invitation_id=" + project_invitation_id
				+ ", tender_type=" + tender_type + ", name=" + name
				+ ", insert_time=" + insert_time + ", user_id=" + user_id
				+ ", unit_id=" + unit_id + ", mime=" + mime + ", type=" + type
				+ "]";
	}
	
}
