/*
 * Holds a nested attendance result: an integer errcode beside a msg whose list carries one
 * AttendancesBean per record. Values go in through the setters and come back out through the
 * getters, and nothing is checked or derived along the way. Every int field reads 0 and every
 * reference reads null until it is set. Unlike AttendanceDetails, none of these classes implement
 * Serializable.
 */
package com.fendevel.css.bean;

import java.util.List;

public class AttendanceDayRecord {

	/**
	 * This is a plain int, so an unset code and an explicit 0 look the same.
	 */
	private int errcode;
	private MsgBean msg;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgBean getMsg() {
		return msg;
	}

	public void setMsg(MsgBean msg) {
		this.msg = msg;
	}

	public static class MsgBean {
		/**
		 * This is null until setAttendances is called. The getter returns this same list, so
		 * changes made through it show up in the bean.
		 */
		private List<AttendancesBean> attendances;

		public List<AttendancesBean> getAttendances() {
			return attendances;
		}

		public void setAttendances(List<AttendancesBean> attendances) {
			this.attendances = attendances;
		}

		/**
		 * The class is static nested, so instances can be built without an outer MsgBean or
		 * AttendanceDayRecord.
		 */
		public static class AttendancesBean {
			private int attendance_id;
			private int day;
			/**
			 * This is declared as Object, so the stored value may be of any type or null, and
			 * callers must check its type before casting. The same holds for clock_out, status and
			 * rule.
			 */
			private Object clock_in;
			private Object clock_out;
			private int project_group_id;
			private int user_id;
			private String name;
			private int year;
			private int month;
			private Object status;
			private Object rule;
			private int working_time;
			private int out_attendance;
			private int day_of_week;
			/**
			 * This defaults to 0 when never set, like each int field in this class.
			 */
			private int total_attendance;

			public int getTotal_attendance() {
				return total_attendance;
			}

			public void setTotal_attendance(int total_attendance) {
				this.total_attendance = total_attendance;
			}

			public Object getStatus() {
				return status;
			}

			public void setStatus(Object status) {
				this.status = status;
			}

			public int getWorking_time() {
				return working_time;
			}

			public void setWorking_time(int working_time) {
				this.working_time = working_time;
			}

			public int getOut_attendance() {
				return out_attendance;
			}

			public void setOut_attendance(int out_attendance) {
				this.out_attendance = out_attendance;
			}

			public int getDay_of_week() {
				return day_of_week;
			}

			public void setDay_of_week(int day_of_week) {
				this.day_of_week = day_of_week;
			}

			public Object getClock_out() {
				return clock_out;
			}

			public void setClock_out(Object clock_out) {
				this.clock_out = clock_out;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public Object getRule() {
				return rule;
			}

			public void setRule(Object rule) {
				this.rule = rule;
			}

			public int getMonth() {
				return month;
			}

			public void setMonth(int month) {
				this.month = month;
			}

			public int getProject_group_id() {
				return project_group_id;
			}

			public void setProject_group_id(int project_group_id) {
				this.project_group_id = project_group_id;
			}

			public int getUser_id() {
				return user_id;
			}

			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}

			public int getYear() {
				return year;
			}

			public void setYear(int year) {
				this.year = year;
			}

			public int getAttendance_id() {
				return attendance_id;
			}

			public void setAttendance_id(int attendance_id) {
				this.attendance_id = attendance_id;
			}

			public int getDay() {
				return day;
			}

			public void setDay(int day) {
				this.day = day;
			}

			public Object getClock_in() {
				return clock_in;
			}

			public void setClock_in(Object clock_in) {
				this.clock_in = clock_in;
			}
		}
	}
}
