/*
 * Flat record of a unit's profile, with the same fields and constructor order as
 * ComInfo.ComMsg.UnitsEntity but without website. The top-level ComMsg carries it. Every setter
 * and the constructor store values as given, with no checks. A mix of int and String fields is
 * used for values with similar names.
 */
package com.fendevel.css.bean;

public class ComUnit {
	private String scale;
	private String responsible_person;
	private String p_name;
	private String desc;
	/**
	 * The int fields auditing_status, unit_id and type start at 0 when unset. The String id fields
	 * pp_unit_id, p_unit_id and user_id start at null.
	 */
	private int auditing_status;
	private String img;
	private int unit_id;
	private String pp_unit_id;
	private int type;
	private String p_unit_id;
	private String unit_telphone;
	private String pp_type;
	private String pp_name;
	private String name;
	private String user_id;
	private String p_type;

	public ComUnit() {
		super();
	}

	/**
	 * Arguments are positional. A run of five Strings at the end (pp_type, pp_name, name, user_id,
	 * p_type) can be reordered by mistake without any compile error, and the fields are then
	 * silently wrong.
	 */
	public ComUnit(String scale, String responsible_person, String p_name,
			String desc, int auditing_status, String img, int unit_id,
			String pp_unit_id, int type, String p_unit_id,
			String unit_telphone, String pp_type, String pp_name,
			String name, String user_id, String p_type) {
		super();
		this.scale = scale;
		this.responsible_person = responsible_person;
		this.p_name = p_name;
		this.desc = desc;
		this.auditing_status = auditing_status;
		this.img = img;
		this.unit_id = unit_id;
		this.pp_unit_id = pp_unit_id;
		this.type = type;
		this.p_unit_id = p_unit_id;
		this.unit_telphone = unit_telphone;
		this.pp_type = pp_type;
		this.pp_name = pp_name;
		this.name = name;
		this.user_id = user_id;
		this.p_type = p_type;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getResponsible_person() {
		return responsible_person;
	}

	public void setResponsible_person(String responsible_person) {
		this.responsible_person = responsible_person;
	}

	public String getP_name() {
		return p_name;
	}

	public void setP_name(String p_name) {
		this.p_name = p_name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getAuditing_status() {
		return auditing_status;
	}

	public void setAuditing_status(int auditing_status) {
		this.auditing_status = auditing_status;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
	}

	public String getPp_unit_id() {
		return pp_unit_id;
	}

	public void setPp_unit_id(String pp_unit_id) {
		this.pp_unit_id = pp_unit_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getP_unit_id() {
		return p_unit_id;
	}

	public void setP_unit_id(String p_unit_id) {
		this.p_unit_id = p_unit_id;
	}

	public String getUnit_telphone() {
		return unit_telphone;
	}

	public void setUnit_telphone(String unit_telphone) {
		this.unit_telphone = unit_telphone;
	}

	public String getPp_type() {
		return pp_type;
	}

	public void setPp_type(String pp_type) {
		this.pp_type = pp_type;
	}

	public String getPp_name() {
		return pp_name;
	}

	public void setPp_name(String pp_name) {
		this.pp_name = pp_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getP_type() {
		return p_type;
	}

	public void setP_type(String p_type) {
		this.p_type = p_type;
	}

	@Override
	public String toString() {
		// Gives bare field pairs with no class name. ComMsg.toString wraps it, so printing a
		// ComMsg gives "ComMsg [unit=scale=..., ...]", or "ComMsg [unit=null]" when no unit is
		// set.
		return "scale=" + scale + ", responsible_person="
				+ responsible_person + ", p_name=" + p_name + ", desc=" + desc
				+ ", auditing_status=" + auditing_status + ", img=" + img
				+ ", unit_id=" + unit_id + ", pp_unit_id=" + pp_unit_id
				+ ", type=" + type + ", p_unit_id=" + p_unit_id
				+ ", unit_telphone=" + unit_telphone + ", pp_type=" + pp_type
				+ ", pp_name=" + pp_name + ", name=" + name
				+ ", user_id=" + user_id + ", p_type=" + p_type;
	}

}
