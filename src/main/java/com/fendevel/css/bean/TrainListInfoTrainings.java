/*
 * Holds one training entry as a plain bean: the organising body, the address split into city,
 * district and street, the project name, start and end times, sign-up and pass figures, an
 * expected head count and a status code. Values can be filled all at once through the full
 * constructor or one field at a time through the getter and setter pairs, and toString lists every
 * field.
 */
package com.fendevel.css.bean;

/**
 * 获取培训考试列表 msg的子节点
 */
public class TrainListInfoTrainings {

	/**
	 * 所属培训机构
	 */
	private String pro_name;
	/**
	 * 报名人数
	 */
	private String apply_num;
	/**
	 * 城市名称
	 */
	private String city_name;
	/**
	 * 培训id
	 */
	private int training_id;
	/**
	 * 区名称
	 */
	private String district_name;
	/**
	 * 结束时间
	 */
	private int end_time;
	/**
	 * 报名状态
	 */
	private int status;
	/**
	 * 培训项目
	 */
	private String name;
	/**
	 * 通过率
	 */
	private String pass_rate;
	/**
	 * 街道名称
	 */
	private String street;
	/**
	 * 开始时间
	 */
	private int start_time;
	/**
	 * 应到人数
	 */
	private int number;

	/**
	 * Leaves every String null and every int 0 until the setters run.
	 */
	public TrainListInfoTrainings() {
		super();
	}

	/**
	 * Parameter order matches the field declaration order, and several neighbouring arguments
	 * share a type (apply_num and city_name, or end_time and status), so a swapped argument
	 * compiles without error.
	 */
	public TrainListInfoTrainings(String pro_name, String apply_num,
			String city_name, int training_id, String district_name,
			int end_time, int status, String name, String pass_rate,
			String street, int start_time, int number) {
		super();
		this.pro_name = pro_name;
		this.apply_num = apply_num;
		this.city_name = city_name;
		this.training_id = training_id;
		this.district_name = district_name;
		this.end_time = end_time;
		this.status = status;
		this.name = name;
		this.pass_rate = pass_rate;
		this.street = street;
		this.start_time = start_time;
		this.number = number;
	}

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	/**
	 * apply_num and pass_rate are kept as Strings, unlike the int head count in number, so any
	 * arithmetic on them needs parsing first.
	 */
	public String getApply_num() {
		return apply_num;
	}

	public void setApply_num(String apply_num) {
		this.apply_num = apply_num;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getTraining_id() {
		return training_id;
	}

	public void setTraining_id(int training_id) {
		this.training_id = training_id;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	/**
	 * Both times are plain ints stored as given; nothing here checks that end_time comes after
	 * start_time.
	 */
	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass_rate() {
		return pass_rate;
	}

	public void setPass_rate(String pass_rate) {
		this.pass_rate = pass_rate;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public String toString() {
		// Concatenates every field, so a null String shows up as the text null.
		return "TrainListInfoTrainings [pro_name=" + pro_name + ", apply_num="
				+ apply_num + ", city_name=" + city_name + ", training_id="
				+ training_id + ", district_name=" + district_name
				+ ", end_time=" + end_time + ", status=" + status + ", name="
				+ name + ", pass_rate=" + pass_rate + ", street=" + street
				+ ", start_time=" + start_time + ", number=" + number + "]";
	}

}
