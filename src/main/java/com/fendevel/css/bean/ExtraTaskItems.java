/*
 * Wraps a list of task items in an error code and a message object, as plain beans with accessors
 * only. Reaching an item means calling getMsg().getItems(), and both steps return null on a fresh
 * instance.
 */
package com.fendevel.css.bean;

import java.util.List;

public class ExtraTaskItems {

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
		 * Stored and returned by reference, with no copy and no null check, so an empty list and a
		 * null list stay distinct.
		 */
		private List<ItemsEntity> items;

		public void setItems(List<ItemsEntity> items) {
			this.items = items;
		}

		public List<ItemsEntity> getItems() {
			return items;
		}

		public static class ItemsEntity {
			private int extra_task_item_id;
			private String item_desc;
			private String item_name;
			/**
			 * An int with no range check; this class gives its values no meaning.
			 */
			private int party_type;

			public void setItem_name(String item_name) {
				this.item_name = item_name;
			}

			public void setParty_type(int party_type) {
				this.party_type = party_type;
			}

			public void setExtra_task_item_id(int extra_task_item_id) {
				this.extra_task_item_id = extra_task_item_id;
			}

			public void setItem_desc(String item_desc) {
				this.item_desc = item_desc;
			}

			public String getItem_name() {
				return item_name;
			}

			public int getParty_type() {
				return party_type;
			}

			public int getExtra_task_item_id() {
				return extra_task_item_id;
			}

			public String getItem_desc() {
				return item_desc;
			}
		}
	}
}
