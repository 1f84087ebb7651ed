/*
 * Holds one notice attachment record: an int id, a template id string, a mime string and an int
 * type. The values are set either all at once through the four-argument constructor or one by one
 * after the no-argument one.
 */
package com.fendevel.css.bean;

public class NoticeDetailsMimes {

	private int notice_mime_id;
	private String template_id;
	private String mime;
	private int type;
	public NoticeDetailsMimes() {
	}
	public NoticeDetailsMimes(int notice_mime_id, String template_id, String mime, int type) {
		this.notice_mime_id = notice_mime_id;
		this.template_id = template_id;
		this.mime = mime;
		this.type = type;
	}

	public int getNotice_mime_id() {
		return notice_mime_id;
	}
	public void setNotice_mime_id(int notice_mime_id) {
		this.notice_mime_id = notice_mime_id;
	}
	public String getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(String template_id) {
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
	/**
	 * Prints all four fields in declaration order; a null template_id or mime appears as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "NoticeDetailsMimes [notice_mime_id=" + notice_mime_id + ", template_id=" + template_id + ", mime=" + mime + ", type=" + type + "]";
	}
	
}
