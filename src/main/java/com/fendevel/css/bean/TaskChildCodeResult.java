/*
 * Pairs a code_name with a list of Code records; both levels implement Serializable, and isSelect
 * is the only boolean in Code.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class TaskChildCodeResult implements Serializable {

	public String code_name;
	public List<Code> codes;

	/**
	 * Code is an inner class, not static, so creating one needs an enclosing TaskChildCodeResult,
	 * and serializing a Code also writes that enclosing instance.
	 */
	public class Code implements Serializable {

		public String code_tree_id;
		public int floor_or_area;
		public int floor_or_area2;
		public String name;
		public String project_cur_code_id;
		public int status;
		public String section_id;
		public int is_hide;
		public int seq_num;
		public String start_time;
		public String end_time;
		public int init_task;
		public int init_floor;
		public int is_pseudo_node;
		public int is_node;
		public int code_type;
		public int main_code_type;
		public int tree_level;
		public boolean isSelect;

	}
}
