/*
 * Carries one file entry of a task reply as three plain values: a mime string, an integer type and
 * an id. They are filled either by the three-argument constructor or by the setters, and toString
 * prints all three.
 */
package com.fendevel.css.bean;

/**
 * 任务反馈回复文件格式
 */
public class TaskResultDetailsInfoReplyFiles {

	private String mime;
	private int type;
	/**
	 * 任务反馈回复文件id
	 */
	private int task_reply_mime_id;

	public TaskResultDetailsInfoReplyFiles() {
		super();
	}

	/**
	 * Arguments run mime, type, id; type and id are both int, so swapping them still compiles.
	 */
	public TaskResultDetailsInfoReplyFiles(String mime, int type,
			int task_reply_mime_id) {
		super();
		this.mime = mime;
		this.type = type;
		this.task_reply_mime_id = task_reply_mime_id;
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

	public int getTask_reply_mime_id() {
		return task_reply_mime_id;
	}

	public void setTask_reply_mime_id(int task_reply_mime_id) {
		this.task_reply_mime_id = task_reply_mime_id;
	}

	@Override
	public String toString() {
		return "TaskResultDetailsInfoReplyFiles [mime=" + mime + ", type="
				+ type + ", task_reply_mime_id=" + task_reply_mime_id + "]";
	}

}
