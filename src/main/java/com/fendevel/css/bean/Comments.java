/*
 * Holds one comment: its text, an int evaluation value and the id of the user who wrote it.
 */
package com.fendevel.css.bean;

public class Comments {
	private String text;
	/**
	 * No range is enforced, so any int is stored as given.
	 */
	private int evaluation_value;
	/**
	 * Named in camelCase while evaluation_value uses an underscore, so the accessors are getUserId
	 * and getEvaluation_value.
	 */
	private int userId;

	public Comments() {
		super();
	}

	public Comments(String text, int evaluation_value, int userId) {
		super();
		this.text = text;
		this.evaluation_value = evaluation_value;
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public int getEvaluation_value() {
		return evaluation_value;
	}

	public void setEvaluation_value(int evaluation_value) {
		this.evaluation_value = evaluation_value;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "Comments [text=" + text + ", evaluation_value="
				+ evaluation_value + ", userId=" + userId + "]";
	}

}
