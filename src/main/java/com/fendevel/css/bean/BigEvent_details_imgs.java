/*
 * Holds one image entry made of its own id, the id of the event it belongs to, and an img string.
 * toString prints all three values.
 */
package com.fendevel.css.bean;

public class BigEvent_details_imgs {
	private int event_id;//大事记ID
	private int event_img_id;//大事记图片ID
	private String img;//图片下载地址
	public BigEvent_details_imgs() {
		super();
	}
	/**
	 * Stores the three values as given. img may be null, and toString then prints "img=null".
	 */
	public BigEvent_details_imgs(int event_id, int event_img_id, String img) {
		super();
		this.event_id = event_id;
		this.event_img_id = event_img_id;
		this.img = img;
	}
	
	public int getEvent_id() {
		return event_id;
	}
	public void setEvent_id(int event_id) {
		this.event_id = event_id;
	}
	public int getEvent_img_id() {
		return event_img_id;
	}
	public void setEvent_img_id(int event_img_id) {
		this.event_img_id = event_img_id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	@Override
	public String toString() {
		return "BigEvent_details_imgs [event_id=" + event_id
				+ ", event_img_id=" + event_img_id + ", img=" + img + "]";
	}
}
