/*
 * Carries four Strings and an int car_type behind setters and getters; unset Strings read null and
 * an unset car_type reads 0.
 */
package com.fendevel.css.bean;

import java.io.Serializable;

/**
 * The warning is silenced because no serialVersionUID is declared, so one is computed from the
 * class shape, and any field change breaks reading copies serialized before it.
 */
@SuppressWarnings("serial")
public class ShareMessage implements Serializable{

	private String car_group_id;
	private String car_id;
	private String car_title;
	private String car_navBar_title;
	private int car_type;

	public void setCar_group_id(String car_group_id){
		this.car_group_id = car_group_id;
	}

	public String getCar_group_id(){
		return car_group_id;
	}

	public void setCar_id(String car_id){
		this.car_id = car_id;
	}

	public String getCar_id(){
		return car_id;
	}

	public void setCar_title(String car_title){
		this.car_title = car_title;
	}

	public String getCar_title(){
		return car_title;
	}

	public void setCar_navBar_title(String car_navBar_title){
		this.car_navBar_title = car_navBar_title;
	}

	public String getCar_navBar_title(){
		return car_navBar_title;
	}

	public void setCar_type(int car_type){
		this.car_type = car_type;
	}

	public int getCar_type(){
		return car_type;
	}
}
