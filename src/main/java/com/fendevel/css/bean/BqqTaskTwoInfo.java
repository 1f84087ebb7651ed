/*
 * Holds a task record as public fields nested three levels deep. Task carries the task's own
 * fields, a files list of MyFile and one TaskExcuter; TaskExcuter in turn has an Assingner and its
 * own files list. There are no methods, so readers and writers use the fields directly. Every
 * nested class is inner (non-static), so each instance keeps a hidden reference to its enclosing
 * object, and serializing it writes that enclosing object too.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class BqqTaskTwoInfo implements Serializable {

	public Task task;

	/**
	 * Because Task is a non-static inner class, a Task can only be created through an existing
	 * BqqTaskTwoInfo, as in info.new Task().
	 */
	public class Task implements Serializable {
		public String applicant;
		public String apply_comment;
		public String apply_cost_name;
		public String apply_finish;
		public String apply_money;
		public String apply_time;
		public String name;
		public List<MyFile> files;
		/**
		 * finish_post and critical are ints, while most flags here, such as status and is_hide,
		 * are Strings.
		 */
		public int finish_post;
		public String status;
		public String has_history;

		public String applicant_name;
		public String applicant_unit_name;

		/**
		 * The post1 to post4 fields, their _name, _desc and _time companions, and task_post1 to
		 * task_post4 are numbered slots rather than a list, so each one is read by its own name.
		 */
		public String item_seq;
		public String bqq_main_task_id;
		public String bqq_task_id;
		public String post1;
		public String post1_name;
		public String post2;
		public String post2_name;
		public String post3;
		public String post3_name;
		public String post4;
		public String post4_name;

		public String task_post1;
		public String task_post1_name;
		public String task_post2;
		public String task_post2_name;
		public String task_post3;
		public String task_post3_name;
		public String task_post4;
		public String task_post4_name;

		public String is_assign;
		public String is_hide;
		public String post1_desc;
		public String post1_time;
		public String post2_desc;
		public String post2_time;
		public String post3_desc;
		public String post3_time;
		public String post4_desc;
		public String post4_time;
		public String web_finish;
		public String is_upload_finish;

		public TaskExcuter taskUser;

		public int critical;

		public class MyFile implements Serializable {
			public String bqq_task_id;
			public String bqq_task_mime_id;
			public String insert_time;
			public String mime;
			public String name;
			public int type;
			public String user_id;
			public String sign0;
			public String sign1;
			public String sign2;
			public String sign3;
		}

		public class TaskExcuter implements Serializable {
			public String assign_desc;
			public String assign_time;
			public Assingner assigner;
			public String bqq_task_id;
			public String bqq_task_user_id;
			public String content;

			public String except_time;
			public String executor_id;
			public String executor_level;
			public String executor_name;
			public String executor_title;
			public int executor_type;
			public String executor_unit;
			/**
			 * Inside TaskExcuter, File means the nested TaskExcuter.File rather than java.io.File,
			 * because the nested name takes precedence.
			 */
			public List<File> files;
			public String finish_time;
			public int is_finish;
			public int item_seq;
			public String main_name;
			public String parent_task_user_id;
			public String reject_reason;
			public String reject_time;
			public String task_name;
			public String user_id;
			public int critical;
			public String desc;

			public class Assingner implements Serializable {
				public String user_id;
				public String user_name;
				public String user_title;
				public String user_unit;
			}

			public class File implements Serializable {
				public String bqq_task_id;
				public String bqq_task_mime_id;
				public String bqq_task_user_id;
				public String insert_time;
				public String mime;
				public int kind;
				public String name;
				public int type;
				public String user_id;
				public int checked;
			}
		}
	}
}
