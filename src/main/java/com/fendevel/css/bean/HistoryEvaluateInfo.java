/*
 * Holds one page of appraisal records wrapped in an error code and a message object. MsgEntity
 * carries paging counters alongside the list of AppraisalsEntity rows, and each level is a plain
 * bean whose setters store values unchecked. Reading a row means calling
 * getMsg().getAppraisals().get(i), and both getMsg and getAppraisals return null until set.
 */
package com.fendevel.css.bean;

import java.util.List;

public class HistoryEvaluateInfo {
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
		 * totalRecorder, curPage and totalPage are set independently. Nothing here checks that
		 * curPage stays within totalPage or that the list size fits the totals, so a bean can
		 * report page 3 of 2.
		 */
		private int totalRecorder;
		private int curPage;
		private int totalPage;
		/**
		 * Returned by reference without copying, so sorting or filtering the returned list
		 * reorders this object's own rows.
		 */
		private List<AppraisalsEntity> appraisals;

		public void setTotalRecorder(int totalRecorder) {
			this.totalRecorder = totalRecorder;
		}

		public void setCurPage(int curPage) {
			this.curPage = curPage;
		}

		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}

		public void setAppraisals(List<AppraisalsEntity> appraisals) {
			this.appraisals = appraisals;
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

		public List<AppraisalsEntity> getAppraisals() {
			return appraisals;
		}

		public static class AppraisalsEntity {
			/**
			 * An int stored as given; this class enforces no bound on it.
			 */
			private int appraise_star;
			private int appraiser_unit_id;
			private String appraise_content;
			private String appraiser_name;
			private String appraiser_title;
			private String project_group_name;
			private String appraiser_unit_name;
			/**
			 * appraise_time and the ids are all ints defaulting to 0, so an unset time cannot be
			 * told apart from a stored 0.
			 */
			private int appraise_time;
			private int appraiser_user_id;

			public void setAppraise_star(int appraise_star) {
				this.appraise_star = appraise_star;
			}

			public void setAppraiser_unit_id(int appraiser_unit_id) {
				this.appraiser_unit_id = appraiser_unit_id;
			}

			public void setAppraise_content(String appraise_content) {
				this.appraise_content = appraise_content;
			}

			public void setAppraiser_name(String appraiser_name) {
				this.appraiser_name = appraiser_name;
			}

			public void setAppraiser_title(String appraiser_title) {
				this.appraiser_title = appraiser_title;
			}

			public void setProject_group_name(String project_group_name) {
				this.project_group_name = project_group_name;
			}

			public void setAppraiser_unit_name(String appraiser_unit_name) {
				this.appraiser_unit_name = appraiser_unit_name;
			}

			public void setAppraise_time(int appraise_time) {
				this.appraise_time = appraise_time;
			}

			public void setAppraiser_user_id(int appraiser_user_id) {
				this.appraiser_user_id = appraiser_user_id;
			}

			public int getAppraise_star() {
				return appraise_star;
			}

			public int getAppraiser_unit_id() {
				return appraiser_unit_id;
			}

			public String getAppraise_content() {
				return appraise_content;
			}

			public String getAppraiser_name() {
				return appraiser_name;
			}

			public String getAppraiser_title() {
				return appraiser_title;
			}

			public String getProject_group_name() {
				return project_group_name;
			}

			public String getAppraiser_unit_name() {
				return appraiser_unit_name;
			}

			public int getAppraise_time() {
				return appraise_time;
			}

			public int getAppraiser_user_id() {
				return appraiser_user_id;
			}

		}
	}
}
