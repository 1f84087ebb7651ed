/*
 * Models a paged list response: an int errcode and a MsgEntity holding totalRecorder, curPage,
 * totalPage and a list of GroupsEntity items. Each item has a name, an image, a group id, a unit
 * id and name, and int start and end times. All classes are mutable holders filled through
 * setters, and getters return the stored values, with msg and groups null until set.
 */
package com.fendevel.css.bean;

import java.util.List;

public class ProjectInfo {

	private int errcode;
	private MsgEntity msg;

	public void setMsg(MsgEntity msg) {
		this.msg = msg;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgEntity getMsg() {
		return msg;
	}

	public int getErrcode() {
		return errcode;
	}

	public static class MsgEntity {
		/**
		 * Plain ints with no link in code to totalPage, curPage or the size of groups; each is
		 * whatever its setter last received.
		 */
		private int totalRecorder;
		private int curPage;
		private int totalPage;
		/**
		 * The list passed to setGroups is kept as is, so the caller and this object share it.
		 */
		private List<GroupsEntity> groups;

		public void setTotalRecorder(int totalRecorder) {
			this.totalRecorder = totalRecorder;
		}

		public void setCurPage(int curPage) {
			this.curPage = curPage;
		}

		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}

		public void setGroups(List<GroupsEntity> groups) {
			this.groups = groups;
		}

		public int getTotalRecorder() {
			return totalRecorder;
		}

		public int getCurPage() {
			return curPage;
		}

		public int getTotalPage() {
			return totalPage;
		}

		public List<GroupsEntity> getGroups() {
			return groups;
		}

		/**
		 * Carries a subset of ProjectGroup's fields, but the two classes share no code, so each is
		 * filled separately.
		 */
		public static class GroupsEntity {
			private int end_time;
			private String img1;
			private String name;
			private int project_group_id;
			private int start_time;
			private int unit_id;
			private String unit_name;

			public void setImg1(String img1) {
				this.img1 = img1;
			}

			public void setEnd_time(int end_time) {
				this.end_time = end_time;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setStart_time(int start_time) {
				this.start_time = start_time;
			}

			public void setProject_group_id(int project_group_id) {
				this.project_group_id = project_group_id;
			}

			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}

			public void setUnit_name(String unit_name) {
				this.unit_name = unit_name;
			}

			public String getImg1() {
				return img1;
			}

			public int getEnd_time() {
				return end_time;
			}

			public String getName() {
				return name;
			}

			public int getStart_time() {
				return start_time;
			}

			public int getProject_group_id() {
				return project_group_id;
			}

			public int getUnit_id() {
				return unit_id;
			}

			public String getUnit_name() {
				return unit_name;
			}
		}
	}
}
