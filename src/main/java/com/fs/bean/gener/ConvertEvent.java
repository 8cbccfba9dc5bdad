package com.fs.bean.gener;

import java.util.EventObject;

/**
 * A value about to be written to XML or JSON, with its key and the identify mode (0 Unicode,
 * 1 native, other plain). A converter may mark the value numeric so that JSON writes it unquoted.
 */
public class ConvertEvent extends EventObject {

	private String key = null;
	private String value = null;
	/**
	 * Always overwritten by the constructor; 0 means Unicode, 1 native, anything else plain.
	 */
	private int identify = -1;
	private boolean numeric = false;

	public ConvertEvent(Object source, String key, String value, int identify) {
		super(source);
		this.key = key;
		this.value = value;
		this.identify = identify;
	}

	public int getIdentify() {
		return identify;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * False unless a converter has called setNumeric(true).
	 */
	public boolean isNumeric() {
		return numeric;
	}

	/**
	 * A converter sets this inside convertElement, before the value is written.
	 */
	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}
}
