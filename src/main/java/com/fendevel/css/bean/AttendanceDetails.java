/*
 * Holds a nested attendance-detail result: errcode, then a msg whose details list holds
 * DetailsBean entries, each of which may carry its own imgs list of ImgsBean. Every level
 * implements Serializable, so a whole tree can go through Java serialization as long as the lists
 * set into it are serializable too. Fields are only stored and returned, and unset references read
 * null.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class AttendanceDetails implements Serializable {

	/**
	 * This is a String here, while AttendanceDayRecord keeps errcode as an int, so code that reads
	 * one cannot be reused for the other without conversion.
	 */
	private String errcode;
	private MsgBean msg;

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public MsgBean getMsg() {
		return msg;
	}

	public void setMsg(MsgBean msg) {
		this.msg = msg;
	}

	public static class MsgBean implements Serializable {
		/**
		 * This is null until set. getDetails returns the same list reference, not a copy.
		 */
		private List<DetailsBean> details;

		public List<DetailsBean> getDetails() {
			return details;
		}

		public void setDetails(List<DetailsBean> details) {
			this.details = details;
		}

		public static class DetailsBean implements Serializable {
			/**
			 * Every detail field is a String, including the ids and times, so any numeric or time
			 * handling needs parsing by the caller.
			 */
			private String clock_time;
			private String status;
			private String attendance_id;
			private String comment;
			private String type;
			private String attendance_detail_id;
			private String clock_location;
			private String clock_location_name;
			private String clock_location_address;
			/**
			 * This reads null until setImgs is called, so callers should test for null as well as
			 * for an empty list.
			 */
			private List<ImgsBean> imgs;

			public String getClock_time() {
				return clock_time;
			}

			public void setClock_time(String clock_time) {
				this.clock_time = clock_time;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public String getClock_location_name() {
				return clock_location_name;
			}

			public void setClock_location_name(String clock_location_name) {
				this.clock_location_name = clock_location_name;
			}

			public String getClock_location_address() {
				return clock_location_address;
			}

			public void setClock_location_address(String clock_location_address) {
				this.clock_location_address = clock_location_address;
			}

			public String getAttendance_id() {
				return attendance_id;
			}

			public void setAttendance_id(String attendance_id) {
				this.attendance_id = attendance_id;
			}

			public String getComment() {
				return comment;
			}

			public void setComment(String comment) {
				this.comment = comment;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getClock_location() {
				return clock_location;
			}

			public void setClock_location(String clock_location) {
				this.clock_location = clock_location;
			}

			public String getAttendance_detail_id() {
				return attendance_detail_id;
			}

			public void setAttendance_detail_id(String attendance_detail_id) {
				this.attendance_detail_id = attendance_detail_id;
			}

			public List<ImgsBean> getImgs() {
				return imgs;
			}

			public void setImgs(List<ImgsBean> imgs) {
				this.imgs = imgs;
			}

			/**
			 * ImgsBean is static nested and Serializable like its parents, so images are
			 * serialized along with the detail that holds them.
			 */
			public static class ImgsBean implements Serializable {
				private String insert_time;
				private String mime;
				/**
				 * This repeats the owning detail's attendance_detail_id, but nothing here keeps
				 * the two values in step.
				 */
				private String attendance_detail_id;
				private String attendance_detail_img_id;

				public String getInsert_time() {
					return insert_time;
				}

				public void setInsert_time(String insert_time) {
					this.insert_time = insert_time;
				}

				public String getAttendance_detail_img_id() {
					return attendance_detail_img_id;
				}

				public void setAttendance_detail_img_id(String attendance_detail_img_id) {
					this.attendance_detail_img_id = attendance_detail_img_id;
				}

				public String getMime() {
					return mime;
				}

				public void setMime(String mime) {
					this.mime = mime;
				}

				public String getAttendance_detail_id() {
					return attendance_detail_id;
				}

				public void setAttendance_detail_id(String attendance_detail_id) {
					this.attendance_detail_id = attendance_detail_id;
				}
			}
		}
	}
}
