package com.fs.bean.gener;

import java.util.EventObject;

/**
 * A converted value (possibly null), the field name it belongs to (the factor) and the type the
 * caller asked for. The event source is the field name, or the type when there is no name.
 */
public class VariableEvent extends EventObject {

	private Object value = null;
	private String factor = null;
	private Class type = null;

	public VariableEvent(Object value, String factor, Class type) {
		// EventObject rejects a null source, so Object.class is used when both factor and type are
		// null.
		super(factor != null ? factor : type != null ? type : Object.class);
		this.value = value;
		this.factor = factor;
		this.type = type;
	}

	public String getFactor() {
		return factor;
	}

	public Class getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
