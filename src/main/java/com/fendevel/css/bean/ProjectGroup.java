/*
 * Holds 27 fields for one project group: project, city and district names, address parts, and
 * budget, area and period as text. It also has latitude and longitude as floats, several unit ids
 * and names, status and show_calculate codes, int start and end times, and three image strings. It
 * can be created empty and filled by setters, or filled at once by a 27-argument constructor whose
 * parameters follow field order. Getters and setters store and return values unchanged, and
 * toString joins every field into a key=value list.
 */
package com.fendevel.css.bean;

public class ProjectGroup {
	private String pro_name;
	private String budget;
	private String city_name;
	private String street;
	/**
	 * insert_time is a String while start_time and end_time are ints, so the two kinds of time
	 * can't be compared without conversion.
	 */
	private String insert_time;
	private String area;
	private String name;
	private String projectUnitName;
	/**
	 * A float near 116 is only accurate to a few millionths, so a coordinate like 116.397128 comes
	 * back close to that value but not exactly; loc_lon behaves the same way.
	 */
	private float loc_lat;
	private String img2;
	private String img1;
	private int groupUnitId;
	/**
	 * A bare int; no constant or check here gives its values a meaning.
	 */
	private int show_calculate;
	private int projectUnitId;
	private int cityUnitId;
	/**
	 * Same as show_calculate: an int whose values this class neither checks nor names.
	 */
	private int status;
	private int district_id;
	private String cityUnitName;
	private String period;
	private float loc_lon;
	private String district_name;
	/**
	 * An int tops out at 2147483647, so a larger incoming value can't be stored here; the same
	 * holds for start_time.
	 */
	private int end_time;
	/**
	 * A String, while project_group_id and the unit ids are ints, so ids in this class mix two
	 * types.
	 */
	private String project_invitation_id;
	private int start_time;
	private String basicinfo;
	private int project_group_id;
	private String img3;

	/**
	 * Leaves Strings null, ints 0 and floats 0.0f for the setters to fill.
	 */
	public ProjectGroup() {
		super();
	}

	/**
	 * Takes 27 positional parameters mixing String, int and float. Two swapped Strings or two
	 * swapped ints compile silently, so calls must follow the field order exactly.
	 */
	public ProjectGroup(String pro_name, String budget, String city_name,
			String street, String insert_time, String area, String name,
			String projectUnitName, float loc_lat, String img2, String img1,
			int groupUnitId, int show_calculate, int projectUnitId,
			int cityUnitId, int status, int district_id, String cityUnitName,
			String period, float loc_lon, String district_name, int end_time,
			String project_invitation_id, int start_time, String basicinfo,
			int project_group_id, String img3) {
		super();
		this.pro_name = pro_name;
		this.budget = budget;
		this.city_name = city_name;
		this.street = street;
		this.insert_time = insert_time;
		this.area = area;
		this.name = name;
		this.projectUnitName = projectUnitName;
		this.loc_lat = loc_lat;
		this.img2 = img2;
		this.img1 = img1;
		this.groupUnitId = groupUnitId;
		this.show_calculate = show_calculate;
		this.projectUnitId = projectUnitId;
		this.cityUnitId = cityUnitId;
		this.status = status;
		this.district_id = district_id;
		this.cityUnitName = cityUnitName;
		this.period = period;
		this.loc_lon = loc_lon;
		this.district_name = district_name;
		this.end_time = end_time;
		this.project_invitation_id = project_invitation_id;
		this.start_time = start_time;
		this.basicinfo = basicinfo;
		this.project_group_id = project_group_id;
		this.img3 = img3;
	}

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectUnitName() {
		return projectUnitName;
	}

	public void setProjectUnitName(String projectUnitName) {
		this.projectUnitName = projectUnitName;
	}

	public float getLoc_lat() {
		return loc_lat;
	}

	public void setLoc_lat(float loc_lat) {
		this.loc_lat = loc_lat;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public int getGroupUnitId() {
		return groupUnitId;
	}

	public void setGroupUnitId(int groupUnitId) {
		this.groupUnitId = groupUnitId;
	}

	public int getShow_calculate() {
		return show_calculate;
	}

	public void setShow_calculate(int show_calculate) {
		this.show_calculate = show_calculate;
	}

	public int getProjectUnitId() {
		return projectUnitId;
	}

	public void setProjectUnitId(int projectUnitId) {
		this.projectUnitId = projectUnitId;
	}

	public int getCityUnitId() {
		return cityUnitId;
	}

	public void setCityUnitId(int cityUnitId) {
		this.cityUnitId = cityUnitId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(int district_id) {
		this.district_id = district_id;
	}

	public String getCityUnitName() {
		return cityUnitName;
	}

	public void setCityUnitName(String cityUnitName) {
		this.cityUnitName = cityUnitName;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public float getLoc_lon() {
		return loc_lon;
	}

	public void setLoc_lon(float loc_lon) {
		this.loc_lon = loc_lon;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public String getProject_invitation_id() {
		return project_invitation_id;
	}

	public void setProject_invitation_id(String project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public String getBasicinfo() {
		return basicinfo;
	}

	public void setBasicinfo(String basicinfo) {
		this.basicinfo = basicinfo;
	}

	public int getProject_group_id() {
		return project_group_id;
	}

	public void setProject_group_id(int project_group_id) {
		this.project_group_id = project_group_id;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	/**
	 * Unlike the other beans, the result has no class name or brackets, just "pro_name=...,
	 * budget=..., ..." ending at img3. A fresh object prints "pro_name=null, budget=null, ...,
	 * loc_lat=0.0, ...".
	 */
	@Override
	public String toString() {
		return "pro_name=" + pro_name
				+ ", budget=" + budget + ", city_name=" + city_name
				+ ", street=" + street + ", insert_time=" + insert_time
				+ ", area=" + area + ", name=" + name + ", projectUnitName="
				+ projectUnitName + ", loc_lat=" + loc_lat + ", img2=" + img2
				+ ", img1=" + img1 + ", groupUnitId=" + groupUnitId
				+ ", show_calculate=" + show_calculate + ", projectUnitId="
				+ projectUnitId + ", cityUnitId=" + cityUnitId + ", status="
				+ status + ", district_id=" + district_id + ", cityUnitName="
				+ cityUnitName + ", period=" + period + ", loc_lon=" + loc_lon
				+ ", district_name=" + district_name + ", end_time=" + end_time
				+ ", project_invitation_id=" + project_invitation_id
				+ ", start_time=" + start_time + ", basicinfo=" + basicinfo
				+ ", project_group_id=" + project_group_id + ", img3=" + img3;
	}
	
	
}
