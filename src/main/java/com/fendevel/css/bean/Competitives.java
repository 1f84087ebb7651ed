/*
 * Holds one project listing: unit id and name, invitation id, budget, city, project name,
 * keywords, end time and image. It can be built with the all-arguments constructor or built empty
 * and filled with setters. No value is parsed or checked.
 */
package com.fendevel.css.bean;

public class Competitives {
	/**
	 * Field names mix camelCase (projectUnitId, projectUnitName) with underscores
	 * (project_invitation_id and others), and the accessor names follow each field's own style.
	 */
	private int projectUnitId;
	private int project_invitation_id;
	/**
	 * Kept as text; nothing here parses it as a number, so any string is accepted.
	 */
	private String budget;
	private String city_name;
	private String project_name;
	private String keywords;
	/**
	 * An int that starts at 0 when not set, while the other fields of this class start at null.
	 */
	private int end_time;
	private String projectUnitName;
	private String project_image;

	/**
	 * Nine positional arguments. The two ints at the front and the run of Strings in the middle
	 * can each be swapped among themselves without a compile error.
	 */
	public Competitives(int projectUnitId, int project_invitation_id,
			String budget, String city_name, String project_name,
			String keywords, int end_time, String projectUnitName,
			String project_image) {
		super();
		this.projectUnitId = projectUnitId;
		this.project_invitation_id = project_invitation_id;
		this.budget = budget;
		this.city_name = city_name;
		this.project_name = project_name;
		this.keywords = keywords;
		this.end_time = end_time;
		this.projectUnitName = projectUnitName;
		this.project_image = project_image;
	}

	public Competitives() {
		super();
	}

	public int getProjectUnitId() {
		return projectUnitId;
	}

	public void setProjectUnitId(int projectUnitId) {
		this.projectUnitId = projectUnitId;
	}

	public int getProject_invitation_id() {
		return project_invitation_id;
	}

	public void setProject_invitation_id(int project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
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

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public String getProjectUnitName() {
		return projectUnitName;
	}

	public void setProjectUnitName(String projectUnitName) {
		this.projectUnitName = projectUnitName;
	}

	public String getProject_image() {
		return project_image;
	}

	public void setProject_image(String project_image) {
		this.project_image = project_image;
	}

	@Override
	public String toString() {
		// Prints field pairs with no class name or brackets, in declaration order.
		return "projectUnitId=" + projectUnitId + ", project_invitation_id="
				+ project_invitation_id + ", budget=" + budget
				+ ", city_name=" + city_name + ", project_name="
				+ project_name + ", keywords=" + keywords + ", end_time="
				+ end_time + ", projectUnitName=" + projectUnitName
				+ ", project_image=" + project_image;
	}

}
