/*
 * Pairs an int tag with an untyped object, so callers must cast the object. Serializing fails
 * unless the held object is serializable.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;

public class SelectEntity implements Serializable {

	private int Type;

	private Object object;

	public int getType() {
		return Type;
	}

	/**
	 * The unqualified assignment works only because the field is capitalised; a lowercase field
	 * named type would need this.type.
	 */
	public void setType(int type) {
		Type = type;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
