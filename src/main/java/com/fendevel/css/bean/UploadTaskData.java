/*
 * Row object for the upload_task_data table, mapped through the xUtils @Table annotation, holding
 * a task id, three media file paths and text content. Because it is Serializable, it can also be
 * passed around whole.
 */
package com.fendevel.css.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 上传任务反馈数据存储的数据库对象
 */
@Table(name = "upload_task_data")
public class UploadTaskData implements Serializable {
	public int id;
	public String userTaskId;
	/**
	 * The three path fields start as empty strings, so until they are set they read as "" rather
	 * than null.
	 */
	public String picturePath = "";
	public String yinpinPath = "";
	public String shipinPath = "";
	public String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserTaskId() {
		return userTaskId;
	}

	public void setUserTaskId(String userTaskId) {
		this.userTaskId = userTaskId;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getYinpinPath() {
		return yinpinPath;
	}

	public void setYinpinPath(String yinpinPath) {
		this.yinpinPath = yinpinPath;
	}

	public String getShipinPath() {
		return shipinPath;
	}

	public void setShipinPath(String shipinPath) {
		this.shipinPath = shipinPath;
	}

}
