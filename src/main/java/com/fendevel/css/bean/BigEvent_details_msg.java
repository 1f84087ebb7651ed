/*
 * Wraps a single BigEvent_details_event. toString uses that object's own toString, or prints
 * "event=null" when it is unset.
 */
package com.fendevel.css.bean;

public class BigEvent_details_msg {
	private BigEvent_details_event event;

	public BigEvent_details_msg() {
		super();
	}

	public BigEvent_details_msg(BigEvent_details_event event) {
		super();
		this.event = event;
	}

	public BigEvent_details_event getEvent() {
		return event;
	}

	public void setEvent(BigEvent_details_event event) {
		this.event = event;
	}

	@Override
	public String toString() {
		return "BigEvent_details_msg [event=" + event + "]";
	}
	
}
