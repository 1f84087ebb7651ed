/*
 * Mutable record of thirteen fields, with a no-argument constructor, a constructor that fills
 * every field, one getter and setter per field, and a toString that prints all of them. The
 * no-argument form leaves Strings null and ints 0. A caller can therefore build an empty instance
 * and fill it through setters, or build it in one call.
 */
package com.fendevel.css.bean;

public class FindO2OInfoCompetitives {

	private String budget;
	private String city_name;
	private String project_name;
	private String keywords;
	/**
	 * Camel case, unlike most fields here, and its accessors follow that spelling
	 * (getProjectUnitId), so code that maps names must match each field's own style.
	 */
	private int projectUnitId;
	private int status;
	/**
	 * An int, like status and is_open; the class stores whatever value it is given and checks no
	 * range.
	 */
	private int end_time;
	private int project_invitation_id;
	private int is_open;
	
	private String project_image;
	private String projectUnitName;
	/**
	 * Three separate image fields rather than a list, so a fourth image would need a new field, a
	 * new accessor pair, a new constructor argument and a new toString entry.
	 */
	private String project_image1;
	private String project_image2;
	
	public FindO2OInfoCompetitives() {
		super();
	}

	/**
	 * Arguments are positional and follow field declaration order. Several neighbours share a
	 * type, so swapping, for example, city_name and project_name, or status and end_time, still
	 * compiles and silently stores values in the wrong fields.
	 */
	public FindO2OInfoCompetitives(String budget, String city_name, String project_name, String keywords, int projectUnitId, int status, int end_time, int project_invitation_id, int is_open, String project_image, String projectUnitName, String project_image1, String project_image2) {
		super();
		this.budget = budget;
		this.city_name = city_name;
		this.project_name = project_name;
		this.keywords = keywords;
		this.projectUnitId = projectUnitId;
		this.status = status;
		this.end_time = end_time;
		this.project_invitation_id = project_invitation_id;
		this.is_open = is_open;
		this.project_image = project_image;
		this.projectUnitName = projectUnitName;
		this.project_image1 = project_image1;
		this.project_image2 = project_image2;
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

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getProjectUnitId() {
		return projectUnitId;
	}

	public void setProjectUnitId(int projectUnitId) {
		this.projectUnitId = projectUnitId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public int getProject_invitation_id() {
		return project_invitation_id;
	}

	public void setProject_invitation_id(int project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
	}

	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}

	public String getProject_image() {
		return project_image;
	}

	public void setProject_image(String project_image) {
		this.project_image = project_image;
	}

	public String getProjectUnitName() {
		return projectUnitName;
	}

	public void setProjectUnitName(String projectUnitName) {
		this.projectUnitName = projectUnitName;
	}

	public String getProject_image1() {
		return project_image1;
	}

	public void setProject_image1(String project_image1) {
		this.project_image1 = project_image1;
	}

	public String getProject_image2() {
		return project_image2;
	}

	public void setProject_image2(String project_image2) {
		this.project_image2 = project_image2;
	}

	@Override
	public String toString() {
		// String concatenation turns any null String field into the text null, so an empty bean
		// prints budget=null alongside status=0.
		return "FindO2OInfoCompetitives [budget=" + budget + ", city_name=" + city_name + ", project_name=" + project_name + ", keywords=" + keywords + ", projectUnitId=" + projectUnitId + ", status=" + status + ", end_time=" + end_time + ", project_invitation_id=" + project_invitation_id + ", is_open=" + is_open + ", project_image=" + project_image + ", projectUnitName=" + projectUnitName + ", project_image1=" + project_image1 + ", project_image2=" + project_image2 + "]";
	}	
}
