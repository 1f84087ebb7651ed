/*
 * Holds a nested result made of an int errcode and a MsgEntity, which wraps one OtherUserEntity
 * with a person's profile, unit, rating and document fields. All three classes are plain mutable
 * holders with default constructors and field-by-field setters and getters, so whoever builds them
 * fills them after construction. No setter checks or converts its input. Reading a value means
 * walking getMsg(), then getUser(), then the field getter, and each step returns null until its
 * setter has been called.
 */
package com.fendevel.css.bean;

public class OtherUserInfo {

	/**
	 * Stays 0 until setErrcode is called; nothing in this class gives the number a meaning.
	 */
	private int errcode;
	/**
	 * Null until setMsg runs, so callers must check it before calling getUser.
	 */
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

	/**
	 * Static nested, so it can be created without an enclosing OtherUserInfo instance.
	 */
	public static class MsgEntity {
		private OtherUserEntity user;

		/**
		 * Keeps the reference as given, so later changes to that entity object show through
		 * getUser.
		 */
		public void setUser(OtherUserEntity user) {
			this.user = user;
		}

		public OtherUserEntity getUser() {
			return user;
		}

		/**
		 * Int and float fields default to 0 and 0.0f, and String fields default to null. An unset
		 * appraise_score therefore reads as 0.0 and can't be told apart from a real zero score.
		 */
		public static class OtherUserEntity {
			/**
			 * Kept as an int rather than a boolean; no code here limits it to particular values.
			 */
			private int is_friend;
			private String identity_card1;
			private String identity_card2;
			private String diploma1;
			private String loginid;
			private String user_license2;
			private String identity_document1;
			private String user_license1;
			private String identity_document2;
			private String personal_profile;
			private String title_certificate1;
			private String title_certificate2;
			private String title;
			private String sex;
			private int appraise_count;
			private String name;
			/**
			 * A float keeps about seven significant digits, so a score such as 4.75 is held
			 * exactly but long decimals are rounded.
			 */
			private float appraise_score;
			private String unit_type_name;
			private int unit_id;
			private int user_id;
			private String diploma2;
			private String unit_name;
			private String user_pic;
			/**
			 * The only field that toString leaves out.
			 */
			private String level;

			public String getLevel() {
				return level;
			}

			public void setLevel(String level) {
				this.level = level;
			}

			public String getIdentity_card1() {
				return identity_card1;
			}

			public void setIdentity_card1(String identity_card1) {
				this.identity_card1 = identity_card1;
			}

			public String getIdentity_card2() {
				return identity_card2;
			}

			public void setIdentity_card2(String identity_card2) {
				this.identity_card2 = identity_card2;
			}

			public String getDiploma1() {
				return diploma1;
			}

			public void setDiploma1(String diploma1) {
				this.diploma1 = diploma1;
			}

			public String getLoginid() {
				return loginid;
			}

			public void setLoginid(String loginid) {
				this.loginid = loginid;
			}

			public String getUser_license2() {
				return user_license2;
			}

			public void setUser_license2(String user_license2) {
				this.user_license2 = user_license2;
			}

			public String getIdentity_document1() {
				return identity_document1;
			}

			public void setIdentity_document1(String identity_document1) {
				this.identity_document1 = identity_document1;
			}

			public String getUser_license1() {
				return user_license1;
			}

			public void setUser_license1(String user_license1) {
				this.user_license1 = user_license1;
			}

			public String getIdentity_document2() {
				return identity_document2;
			}

			public void setIdentity_document2(String identity_document2) {
				this.identity_document2 = identity_document2;
			}

			public String getPersonal_profile() {
				return personal_profile;
			}

			public void setPersonal_profile(String personal_profile) {
				this.personal_profile = personal_profile;
			}

			public String getTitle_certificate1() {
				return title_certificate1;
			}

			public void setTitle_certificate1(String title_certificate1) {
				this.title_certificate1 = title_certificate1;
			}

			public String getTitle_certificate2() {
				return title_certificate2;
			}

			public void setTitle_certificate2(String title_certificate2) {
				this.title_certificate2 = title_certificate2;
			}

			public String getDiploma2() {
				return diploma2;
			}

			public void setDiploma2(String diploma2) {
				this.diploma2 = diploma2;
			}

			public void setIs_friend(int is_friend) {
				this.is_friend = is_friend;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public void setAppraise_count(int appraise_count) {
				this.appraise_count = appraise_count;
			}

			public void setName(String name) {
				this.name = name;
			}

			/**
			 * Accepts any float, including negative or NaN values; nothing here bounds it.
			 */
			public void setAppraise_score(float appraise_score) {
				this.appraise_score = appraise_score;
			}

			public void setUnit_type_name(String unit_type_name) {
				this.unit_type_name = unit_type_name;
			}

			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}

			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}

			public void setUnit_name(String unit_name) {
				this.unit_name = unit_name;
			}

			public void setUser_pic(String user_pic) {
				this.user_pic = user_pic;
			}

			public int getIs_friend() {
				return is_friend;
			}

			public String getTitle() {
				return title;
			}

			public String getSex() {
				return sex;
			}

			public int getAppraise_count() {
				return appraise_count;
			}

			public String getName() {
				return name;
			}

			public float getAppraise_score() {
				return appraise_score;
			}

			public String getUnit_type_name() {
				return unit_type_name;
			}

			public int getUnit_id() {
				return unit_id;
			}

			public int getUser_id() {
				return user_id;
			}

			public String getUnit_name() {
				return unit_name;
			}

			public String getUser_pic() {
				return user_pic;
			}

			/**
			 * Concatenates every field except level, in declaration order. A null String prints as
			 * "null" and an unset int as 0, so a fresh entity gives "OtherUserEntity [is_friend=0,
			 * identity_card1=null, ...". The identity, licence and document fields are part of the
			 * output, so anything that logs it records them too.
			 */
			@Override
			public String toString() {
				return "OtherUserEntity [is_friend=" + is_friend
						+ ", identity_card1=" + identity_card1
						+ ", identity_card2=" + identity_card2 + ", diploma1="
						+ diploma1 + ", loginid=" + loginid
						+ ", user_license2=" + user_license2
						+ ", identity_document1=" + identity_document1
						+ ", user_license1=" + user_license1
						+ ", identity_document2=" + identity_document2
						+ ", personal_profile=" + personal_profile
						+ ", title_certificate1=" + title_certificate1
						+ ", title_certificate2=" + title_certificate2
						+ ", title=" + title + ", sex=" + sex
						+ ", appraise_count=" + appraise_count + ", name="
						+ name + ", appraise_score=" + appraise_score
						+ ", unit_type_name=" + unit_type_name + ", unit_id="
						+ unit_id + ", user_id=" + user_id + ", diploma2="
						+ diploma2 + ", unit_name=" + unit_name
						+ ", user_pic=" + user_pic + "]";
			}
		}
	}
}
