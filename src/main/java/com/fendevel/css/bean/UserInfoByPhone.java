/*
 * Models a lookup-by-phone response in three nested levels: the outer object carries errcode and
 * msg, msg carries one user, and the user carries profile, unit and rating fields. Callers reach
 * the profile through getMsg().getUser(), and each step returns null if that level was never set.
 * The nested classes are static, so they can be created without an outer instance.
 */
package com.fendevel.css.bean;

/**
 * 根据手机号查询出来的用户信息
 */
public class UserInfoByPhone {

	private MsgEntity msg;
	/**
	 * Defaults to 0 when never set.
	 */
	private int errcode;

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

		private UserEntity user;

		public void setUser(UserEntity user) {
			this.user = user;
		}

		public UserEntity getUser() {
			return user;
		}

		public static class UserEntity {

			/**
			 * is_friend is an int code rather than a boolean, so callers compare it against
			 * numbers.
			 */
			private int is_friend;
			private String title;
			private String sex;
			private int appraise_count;
			private String name;
			/**
			 * appraise_score is a float and appraise_count an int; the score is stored as given
			 * and is not derived from the count here.
			 */
			private float appraise_score;
			private String unit_type_name;
			private int unit_id;
			private int user_id;
			private String unit_name;
			private String user_pic;

			/**
			 * level is a String like the others and stays null until set.
			 */
			private String level;

			public String getLevel() {
				return level;
			}

			public void setLevel(String level) {
				this.level = level;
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
		}
	}
}
