/*
 * Public-field result holding an is_floor flag and a list of Floor entries, each carrying its own
 * list of SectionResult.Section values.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class FloorResult implements Serializable{
	public  int is_floor;
	public  List<Floor> floors;
	
	public static class  Floor implements Serializable{
		public String floor_id;
		public int floor_num;
		public String start_time;
		/**
		 * Starts false, with selectState at 0, on every new Floor.
		 */
		public boolean isSelect =false;//选中状态
		public int selectState = 0;
		public String end_time;
		public int status;
		public String name;
		public List<SectionResult.Section> sections;
		public int can_delete;
	}
}
