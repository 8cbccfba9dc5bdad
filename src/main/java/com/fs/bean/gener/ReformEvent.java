/*
 * Bundles one field's text with the facts a ReformAdapter uses to rewrite it. The constructor
 * fixes every value and only getters follow, so an adapter cannot change the event and hands the
 * new text back from reformValue instead.
 */
package com.fs.bean.gener;

import java.util.EventObject;

/**
 * A field value to reform, with its java.sql.Types type, the bean's language and the force flag.
 */
public class ReformEvent extends EventObject {

	private String fieldName = null;
	private String value = null;
	private int type = java.sql.Types.VARCHAR;
	private String language = null;
	private boolean forced = false;

	public ReformEvent(Object source, String fieldName, String value, int type, String language,
			boolean forced) {
		super(source);
		this.fieldName = fieldName;
		this.value = value;
		this.type = type;
		this.language = language;
		this.forced = forced;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getLanguage() {
		return language;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public boolean isForced() {
		return forced;
	}
}
