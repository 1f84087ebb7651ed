/*
 * Wraps one list of PhoneBookInfoUsers. The constructor and setter keep the caller's list
 * reference, and toString prints the list through its own toString.
 */
package com.fendevel.css.bean;

import java.util.List;

public class PhoneBookInfoMsg {
	private List<PhoneBookInfoUsers> users;

	public PhoneBookInfoMsg() {
		super();
	}

	public PhoneBookInfoMsg(List<PhoneBookInfoUsers> users) {
		super();
		this.users = users;
	}

	public List<PhoneBookInfoUsers> getUsers() {
		return users;
	}

	public void setUsers(List<PhoneBookInfoUsers> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "PhoneBookInfoMsg [users=" + users + "]";
	}
	
	
}
