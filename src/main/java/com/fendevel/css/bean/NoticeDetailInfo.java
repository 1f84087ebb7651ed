/*
 * Models a notice detail: an int error code and a message body whose only field is one
 * NoticeEntity. NoticeEntity holds the notice's text, status, project and unit data and several
 * attachment lists. Each list is typed by its own small nested class with an id, a mime string and
 * an int type. Most fields are public and also have a getter and setter, but a block near the end
 * (reply, recheck, output and extra fields) can be reached only through the public fields. All
 * nested classes are non-static inner classes, so each instance needs an instance of the class
 * around it.
 */
package com.fendevel.css.bean;

import java.util.List;

public class NoticeDetailInfo {
	/**
	 * errcode and msg are public and also have accessors, so the same values can be changed either
	 * way.
	 */
	public int errcode;
	public MsgEntity msg;

	public MsgEntity getMsg() {
		return msg;
	}

	public void setMsg(MsgEntity msg) {
		this.msg = msg;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	/**
	 * Inner class: creating a MsgEntity requires an existing NoticeDetailInfo, as in outer.new
	 * MsgEntity(), and the same holds one level down for NoticeEntity.
	 */
	public class MsgEntity {
		public NoticeEntity notice;

		public NoticeEntity getNotice() {
			return notice;
		}

		public void setNotice(NoticeEntity notice) {
			this.notice = notice;
		}

		public class NoticeEntity {
			public String project_name;
			/**
			 * The copy-unit list and the single receiving unit use two separate classes with the
			 * same two String fields. Values cannot be assigned from one type to the other without
			 * copying.
			 */
			public List<CcUnits> ccUnits;
			public ReciveUnit reciveUnit;

			public String getProject_name() {
				return project_name;
			}

			public void setProject_name(String project_name) {
				this.project_name = project_name;
			}

			public List<CcUnits> getCcUnits() {
				return ccUnits;
			}

			public void setCcUnits(List<CcUnits> ccUnits) {
				this.ccUnits = ccUnits;
			}

			public class CcUnits {
				public String unit_id;
				public String name;
			}

			/**
			 * Held as an int with no set of allowed values enforced here, so any int is stored.
			 */
			public int project_or_group;// 工程群标识

			public int getProject_or_group() {
				return project_or_group;
			}

			public void setProject_or_group(int project_or_group) {
				this.project_or_group = project_or_group;
			}

			public ReciveUnit getReciveUnit() {
				return reciveUnit;
			}

			public void setReciveUnit(ReciveUnit reciveUnit) {
				this.reciveUnit = reciveUnit;
			}

			public class ReciveUnit {
				public String unit_id;
				public String name;
			}

			/**
			 * replyMimes and replyNoticeMime share the ReplyMimesEntity type but are independent
			 * lists. Setting one leaves the other as it was, null by default.
			 */
			public List<ReplyMimesEntity> replyMimes;
			public List<ReplyMimesEntity> getReplyMimes() {
				return replyMimes;
			}

			public void setReplyMimes(List<ReplyMimesEntity> replyMimes) {
				this.replyMimes = replyMimes;
			}

			/**
			 * Attachment entry whose fields are declared after their accessors, which Java allows.
			 * An unset notice_mime_id or type reads 0 and mime reads null.
			 */
			public class ReplyMimesEntity {
				public int getNotice_mime_id() {
					return notice_mime_id;
				}

				public void setNotice_mime_id(int notice_mime_id) {
					this.notice_mime_id = notice_mime_id;
				}

				public String getMime() {
					return mime;
				}

				public void setMime(String mime) {
					this.mime = mime;
				}

				public int getType() {
					return type;
				}

				public void setType(int type) {
					this.type = type;
				}

				public int notice_mime_id;
				public String mime;
				public int type;
			}

			public String project_group_name;

			public String getProject_group_name() {
				return project_group_name;
			}

			public void setProject_group_name(String project_group_name) {
				this.project_group_name = project_group_name;
			}

			public int project_group_id;

			public int getProject_group_id() {
				return project_group_id;
			}

			public void setProject_group_id(int project_group_id) {
				this.project_group_id = project_group_id;
			}

			public String unit_name;

			public String getUnit_name() {
				return unit_name;
			}

			public void setUnit_name(String unit_name) {
				this.unit_name = unit_name;
			}

			/**
			 * Times such as confirm_time, notice_dt and finish_dt are ints here, while reply_time,
			 * rectify_time and end_time are Strings, so readers must handle the two groups
			 * differently.
			 */
			public int confirm_time;

			public int getConfirm_time() {
				return confirm_time;
			}

			public void setConfirm_time(int confirm_time) {
				this.confirm_time = confirm_time;
			}

			public int status;

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			/**
			 * Kept as a String, whereas project_id and project_group_id are ints.
			 */
			public String project_task_id;

			public String getProject_task_id() {
				return project_task_id;
			}

			public void setProject_task_id(String project_task_id) {
				this.project_task_id = project_task_id;
			}

			public int notice_type;

			public int getNotice_type() {
				return notice_type;
			}

			public void setNotice_type(int notice_type) {
				this.notice_type = notice_type;
			}

			public int notice_id;

			public int getNotice_id() {
				return notice_id;
			}

			public void setNotice_id(int notice_id) {
				this.notice_id = notice_id;
			}

			public String reject_reason;

			public String getReject_reason() {
				return reject_reason;
			}

			public void setReject_reason(String reject_reason) {
				this.reject_reason = reject_reason;
			}

			public String notice_type_other;

			public String getNotice_type_other() {
				return notice_type_other;
			}

			public void setNotice_type_other(String notice_type_other) {
				this.notice_type_other = notice_type_other;
			}

			public String content;

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String title;

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public int level;

			public int getLevel() {
				return level;
			}

			public void setLevel(int level) {
				this.level = level;
			}

			public int notice_dt;

			public int getNotice_dt() {
				return notice_dt;
			}

			public void setNotice_dt(int notice_dt) {
				this.notice_dt = notice_dt;
			}

			public String reply_content;

			public String getReply_content() {
				return reply_content;
			}

			public void setReply_content(String reply_content) {
				this.reply_content = reply_content;
			}

			public int project_id;

			public int getProject_id() {
				return project_id;
			}

			public void setProject_id(int project_id) {
				this.project_id = project_id;
			}

			public int finish_dt;

			public int getFinish_dt() {
				return finish_dt;
			}

			public void setFinish_dt(int finish_dt) {
				this.finish_dt = finish_dt;
			}

			/**
			 * Int flag with no check in its setter; an unset value reads 0, the same as an
			 * explicit 0.
			 */
			public int is_reply;

			public int getIs_reply() {
				return is_reply;
			}

			public void setIs_reply(int is_reply) {
				this.is_reply = is_reply;
			}

			public String reply_time;

			public String getReply_time() {
				return reply_time;
			}

			public void setReply_time(String reply_time) {
				this.reply_time = reply_time;
			}

			public int specialty;

			public int getSpecialty() {
				return specialty;
			}

			public void setSpecialty(int specialty) {
				this.specialty = specialty;
			}

			public String sign1;

			public String getSign1() {
				return sign1;
			}

			public void setSign1(String sign1) {
				this.sign1 = sign1;
			}

			public String sign2;

			public String getSign2() {
				return sign2;
			}

			public void setSign2(String sign2) {
				this.sign2 = sign2;
			}

			public String location;

			public String getLocation() {
				return location;
			}

			public void setLocation(String location) {
				this.location = location;
			}

			public String rectify_time;

			public String getRectify_time() {
				return rectify_time;
			}

			public void setRectify_time(String rectify_time) {
				this.rectify_time = rectify_time;
			}

			public String num;

			public String getNum() {
				return num;
			}

			public void setNum(String num) {
				this.num = num;
			}

			public List<MimesEntity> mimes;

			public List<MimesEntity> getMimes() {
				return mimes;
			}

			public void setMimes(List<MimesEntity> mimes) {
				this.mimes = mimes;
			}

			/**
			 * Attachment entry with an extra name field. name has no getter or setter, so it is
			 * read and written only through the public field.
			 */
			public class MimesEntity {
				public int getNotice_mime_id() {
					return notice_mime_id;
				}

				public void setNotice_mime_id(int notice_mime_id) {
					this.notice_mime_id = notice_mime_id;
				}

				public String getMime() {
					return mime;
				}

				public void setMime(String mime) {
					this.mime = mime;
				}

				public int getType() {
					return type;
				}

				public void setType(int type) {
					this.type = type;
				}

				public int notice_mime_id;
				public String mime;
				public int type;
				public String name;
			}
			// 接收单位回复通知
			public List<ReplyMimesEntity> replyNoticeMime;
			
			public List<ReplyMimesEntity> getReplyNoticeMime() {
				return replyNoticeMime;
			}

			public void setReplyNoticeMime(List<ReplyMimesEntity> replyNoticeMime) {
				this.replyNoticeMime = replyNoticeMime;
			}

			/**
			 * From here down the fields have no accessors, so code that works only through getters
			 * and setters never sees them.
			 */
			public String sign_reply;
			public String reply_work;
			public String old_amtask_id;
			public String sign_recheck;
			public String recheck_time;
			public String expect_finish_time;
			public String recheck_amtask_id;
			
			public String end_time;
			public String com_acceptance_task_id;
			public String house_delivery_task_id;
			public String output_user_type;
			/**
			 * Output attachments typed by OutputMimes, which carries id, mime and type but no
			 * name.
			 */
			public List<OutputMimes> outputMimes;
			public  String  output_content;
			
			public String sign_output;
			public String user_id;
			public int extra_notice_id;
			/**
			 * NoticeEntity's own type. Each nested attachment class declares its own type field,
			 * which hides this one inside that class's body, so there this value can be reached
			 * only as NoticeEntity.this.type; getType in those classes reads the attachment's
			 * value.
			 */
			public int type;

			/**
			 * Inner attachment class for outputMimes; like the others, it needs an enclosing
			 * NoticeEntity to be created.
			 */
			public class OutputMimes {
				public int getNotice_mime_id() {
					return notice_mime_id;
				}

				public void setNotice_mime_id(int notice_mime_id) {
					this.notice_mime_id = notice_mime_id;
				}

				public String getMime() {
					return mime;
				}

				public void setMime(String mime) {
					this.mime = mime;
				}

				public int getType() {
					return type;
				}

				public void setType(int type) {
					this.type = type;
				}

				public int notice_mime_id;
				public String mime;
				public int type;

			}
			
		}
	}
}
