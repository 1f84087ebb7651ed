/*
 * Paged list of task entries, exposed as public fields with no accessors. Both the outer class and
 * TasksEntity implement Serializable.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class ChangeInfo implements Serializable {

	public int curPage;
	public int totalPage;
	public int totalRecorder;

	public List<TasksEntity> tasks;

	/**
	 * Marked Serializable because standard Java serialization of a ChangeInfo also writes each
	 * element of its tasks list. Every field is a String.
	 */
	public static class TasksEntity implements Serializable {
		public String approver_assign;
		public String bqq_main_task_id;
		public String critical;
		public String except_time;
		public String in_executing;
		public String monthly_price_main_task_id;
		public String name;
		public String unit_name;
		public String approver_id;
		public String sponsor_unit;
		public String sponsor_id;
		public String sponsor_unit_kind;
		public String status;
	}

}
