/*
 * Holds one ComUnit; it is a separate type from ComInfo.ComMsg, which holds a UnitsEntity instead.
 */
package com.fendevel.css.bean;

public class ComMsg {
	private ComUnit unit;

	public ComMsg() {
		super();
	}

	public ComMsg(ComUnit unit) {
		super();
		this.unit = unit;
	}
	@Override
	public String toString() {
		return "ComMsg [unit=" + unit + "]";
	}

	public ComUnit getUnit() {
		return unit;
	}

	public void setUnit(ComUnit unit) {
		this.unit = unit;
	}
}
