/*
 * Models a by-project staff lookup as a tree: the outer object holds errcode and msg, msg holds a
 * list of units, and each unit holds its name, type name, id and a list of users. Every nested
 * class implements Serializable, so the whole tree can be serialized as one object, provided the
 * List implementations placed in it are serializable too.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按工程查询人员的bean对象
 *
 */
public class UserOfProject implements Serializable{

	private MsgEntity msg;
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

	public static class MsgEntity implements Serializable{

		private List<UnitsEntity> units;

		public void setUnits(List<UnitsEntity> units) {
			this.units = units;
		}

		/**
		 * Returns the stored list itself, not a copy, so changes made by callers show up in this
		 * object; it is null until set.
		 */
		public List<UnitsEntity> getUnits() {
			return units;
		}

		public static class UnitsEntity implements Serializable{

			private String name;
			private String unit_type_name;
			private int unit_id;
			private List<UsersEntity> users;

			public void setName(String name) {
				this.name = name;
			}

			public void setUnit_type_name(String unit_type_name) {
				this.unit_type_name = unit_type_name;
			}

			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}

			public void setUsers(List<UsersEntity> users) {
				this.users = users;
			}

			public String getName() {
				return name;
			}

			public String getUnit_type_name() {
				return unit_type_name;
			}

			public int getUnit_id() {
				return unit_id;
			}

			public List<UsersEntity> getUsers() {
				return users;
			}

			public static class UsersEntity implements Serializable{

				private String title;
				private String name;
				private int user_id;
				private String user_pic;

				/**
				 * Not part of the constructor-free data fields' pairs: it defaults to false and is
				 * read through getIsChecked, so one flag per user can be toggled on the objects
				 * held in a unit's users list.
				 */
				private boolean isChecked;

				public boolean getIsChecked() {
					return isChecked;
				}

				public void setIsChecked(boolean isChecked) {
					this.isChecked = isChecked;
				}

				public void setTitle(String title) {
					this.title = title;
				}

				public void setName(String name) {
					this.name = name;
				}

				public void setUser_id(int user_id) {
					this.user_id = user_id;
				}

				public void setUser_pic(String user_pic) {
					this.user_pic = user_pic;
				}

				public String getTitle() {
					return title;
				}

				public String getName() {
					return name;
				}

				public int getUser_id() {
					return user_id;
				}

				public String getUser_pic() {
					return user_pic;
				}
			}
		}
	}
}
