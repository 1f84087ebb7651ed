/*
 * Wraps a list of SupervisorDemandInfoUsers, set through the one-argument constructor or setUsers
 * and read back with getUsers; the list reference is stored as given, so later changes by the
 * caller show through.
 */
package com.fendevel.css.bean;

import java.util.List;

public class SupervisorDemandInfoMsg {
	
	private List<SupervisorDemandInfoUsers> users;

	public SupervisorDemandInfoMsg() {
		super();
	}

	public SupervisorDemandInfoMsg(List<SupervisorDemandInfoUsers> users) {
		super();
		this.users = users;
	}

	public List<SupervisorDemandInfoUsers> getUsers() {
		return users;
	}

	public void setUsers(List<SupervisorDemandInfoUsers> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "SupervisorDemandInfoMsg [getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
	
}
