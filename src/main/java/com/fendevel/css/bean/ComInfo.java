/*
 * Wrapper that pairs an int errcode with a nested ComMsg, which holds one nested UnitsEntity. The
 * chain is ComInfo to ComInfo.ComMsg to ComInfo.ComMsg.UnitsEntity. Calling toString on the top
 * walks down through each level's toString. UnitsEntity has the same fields and constructor order
 * as ComUnit, plus one extra field, website.
 */
package com.fendevel.css.bean;

public class ComInfo {
	/**
	 * Stored and returned unchanged; nothing here gives meaning to its values, and it is 0 until
	 * set.
	 */
	private int errcode;
	private ComMsg msg;

	public ComInfo() {
		super();
	}

	public ComInfo(int errcode, ComMsg msg) {
		super();
		this.errcode = errcode;
		this.msg = msg;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public ComMsg getMsg() {
		return msg;
	}

	public void setMsg(ComMsg msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		// Concatenation calls msg's toString, so a missing msg prints as "msg=null" rather than
		// throwing.
		return "ComInfo [errcode=" + errcode + ", msg=" + msg + "]";
	}

	/**
	 * This nested ComMsg is a different type from the top-level com.fendevel.css.bean.ComMsg, and
	 * neither is assignable to the other. Inside ComInfo the simple name ComMsg resolves to this
	 * nested class, and it holds a UnitsEntity rather than a ComUnit.
	 */
	public static class ComMsg {
		/**
		 * Prints the unit through UnitsEntity.toString, which adds no prefix, so the result looks
		 * like "ComMsg [unit=scale=..., ...]".
		 */
		@Override
		public String toString() {
			return "ComMsg [unit=" + unit + "]";
		}
		public ComMsg() {
			super();
		}
		public ComMsg(UnitsEntity unit) {
			super();
			this.unit = unit;
		}
		public UnitsEntity getUnit() {
			return unit;
		}
		public void setUnit(UnitsEntity unit) {
			this.unit = unit;
		}

		/**
		 * Declared after the methods that use it, which Java allows for fields. It is null until
		 * set through the constructor or setUnit.
		 */
		private UnitsEntity unit;

		public static class UnitsEntity {
			/**
			 * Can only be set through setWebsite, because the multi-argument constructor takes no
			 * website and toString does not print it.
			 */
			private String website;
			private String scale;
			private String responsible_person;
			private String p_name;
			private String desc;
			/**
			 * auditing_status, unit_id and type are ints, while the similarly named pp_unit_id,
			 * p_unit_id and user_id are Strings, so ids reach this class in two different forms.
			 */
			private int auditing_status;
			private String img;
			private int unit_id;
			private String pp_unit_id;
			private int type;
			private String p_unit_id;
			private String unit_telphone;
			private String pp_type;
			private String pp_name;
			private String name;
			private String user_id;
			private String p_type;

			public String getWebsite() {
				return website;
			}

			public void setWebsite(String website) {
				this.website = website;
			}

			public String getScale() {
				return scale;
			}

			public void setScale(String scale) {
				this.scale = scale;
			}

			public String getResponsible_person() {
				return responsible_person;
			}

			public void setResponsible_person(String responsible_person) {
				this.responsible_person = responsible_person;
			}

			public String getP_name() {
				return p_name;
			}

			public void setP_name(String p_name) {
				this.p_name = p_name;
			}

			public String getDesc() {
				return desc;
			}

			public void setDesc(String desc) {
				this.desc = desc;
			}

			public int getAuditing_status() {
				return auditing_status;
			}

			public void setAuditing_status(int auditing_status) {
				this.auditing_status = auditing_status;
			}

			public String getImg() {
				return img;
			}

			public void setImg(String img) {
				this.img = img;
			}

			public int getUnit_id() {
				return unit_id;
			}

			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}

			public String getPp_unit_id() {
				return pp_unit_id;
			}

			public void setPp_unit_id(String pp_unit_id) {
				this.pp_unit_id = pp_unit_id;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}

			public String getP_unit_id() {
				return p_unit_id;
			}

			public void setP_unit_id(String p_unit_id) {
				this.p_unit_id = p_unit_id;
			}

			public String getUnit_telphone() {
				return unit_telphone;
			}

			public void setUnit_telphone(String unit_telphone) {
				this.unit_telphone = unit_telphone;
			}

			public String getPp_type() {
				return pp_type;
			}

			public void setPp_type(String pp_type) {
				this.pp_type = pp_type;
			}

			public String getPp_name() {
				return pp_name;
			}

			public void setPp_name(String pp_name) {
				this.pp_name = pp_name;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getUser_id() {
				return user_id;
			}

			public void setUser_id(String user_id) {
				this.user_id = user_id;
			}

			public String getP_type() {
				return p_type;
			}

			public void setP_type(String p_type) {
				this.p_type = p_type;
			}

			/**
			 * Takes sixteen values in the same order as the ComUnit constructor, with String and
			 * int mixed. Neighbouring Strings such as pp_type, pp_name, name, user_id and p_type
			 * can be swapped without a compile error.
			 */
			public UnitsEntity(String scale, String responsible_person,
					String p_name, String desc, int auditing_status,
					String img, int unit_id, String pp_unit_id, int type,
					String p_unit_id, String unit_telphone, String pp_type,
					String pp_name, String name, String user_id,
					String p_type) {
				super();
				this.scale = scale;
				this.responsible_person = responsible_person;
				this.p_name = p_name;
				this.desc = desc;
				this.auditing_status = auditing_status;
				this.img = img;
				this.unit_id = unit_id;
				this.pp_unit_id = pp_unit_id;
				this.type = type;
				this.p_unit_id = p_unit_id;
				this.unit_telphone = unit_telphone;
				this.pp_type = pp_type;
				this.pp_name = pp_name;
				this.name = name;
				this.user_id = user_id;
				this.p_type = p_type;
			}

			/**
			 * Empty constructor that leaves every field at its default, needed when an instance is
			 * created first and filled through setters.
			 */
			public UnitsEntity() {
			}

			@Override
			public String toString() {
				// Has no class name or brackets, unlike ComInfo and ComMsg, so when nested the
				// fields run straight on after "unit=".
				return "scale=" + scale + ", responsible_person="
						+ responsible_person + ", p_name=" + p_name
						+ ", desc=" + desc + ", auditing_status="
						+ auditing_status + ", img=" + img + ", unit_id="
						+ unit_id + ", pp_unit_id=" + pp_unit_id + ", type="
						+ type + ", p_unit_id=" + p_unit_id
						+ ", unit_telphone=" + unit_telphone + ", pp_type="
						+ pp_type + ", pp_name=" + pp_name + ", name=" + name
						+ ", user_id=" + user_id + ", p_type=" + p_type;
			}

		}
	}

}
