package com.fs.bean.gener;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Supplies defaults for values that convert to null: first the default registered for the field
 * name (ignoring case), then the one registered for the requested type. A non-null value is
 * always returned unchanged.
 */
public class VariableAdapter implements VariableInterface, Serializable {

	private Hashtable<Class, Object> transformers = new Hashtable<Class, Object>();
	/**
	 * Field names are stored lower-cased, so "Amount" and "AMOUNT" share one default.
	 */
	private Hashtable<String, Object> variables = new Hashtable<String, Object>();

	public VariableAdapter() {
		super();
	}

	/**
	 * A default that is not of the requested type is skipped, except that a String request gets
	 * its text.
	 */
	private Object fit(Object value, Class type) {
		if (value == null || type == null || type.isInstance(value)) {
			return value;
		}
		// e.g. an Integer 5 asked for as String gives "5"; asked for as Long it gives null.
		if (type == String.class) {
			return value.toString();
		}
		return null;
	}

	/**
	 * A null value removes the default of that type.
	 */
	public void applyTransformer(Class type, Object value) {
		// Hashtable rejects null keys, so a null type is ignored.
		if (type == null) return;
		if (value == null) {
			transformers.remove(type);
		} else {
			transformers.put(type, value);
		}
	}

	public void applyTransformer(Map<Class, Object> values) {
		if (values == null) return;
		for (Map.Entry<Class, Object> entry : values.entrySet()) {
			applyTransformer(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * A null value removes the default of that field.
	 */
	public void applyVariable(String field, Object value) {
		if (field == null) return;
		if (value == null) {
			variables.remove(field.toLowerCase());
		} else {
			variables.put(field.toLowerCase(), value);
		}
	}

	/**
	 * Goes entry by entry, so null values in the map remove defaults.
	 */
	public void applyVariable(Map<String, Object> values) {
		if (values == null) return;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			applyVariable(entry.getKey(), entry.getValue());
		}
	}

	public void clearTransformers() {
		transformers.clear();
	}

	public void clearVariables() {
		variables.clear();
	}

	public Object parseVariable(VariableEvent event) {
		if (event == null) return null;
		// A value that converted is never replaced.
		if (event.getValue() != null) return event.getValue();
		Object result = null;
		if (event.getFactor() != null) {
			// The field default comes first; the type default is tried only when there is none or
			// it does not fit the type.
			result = fit(variables.get(event.getFactor().toLowerCase()), event.getType());
		}
		if (result == null && event.getType() != null) {
			result = fit(transformers.get(event.getType()), event.getType());
		}
		return result;
	}

	/**
	 * Same effect as applyTransformer(type, null).
	 */
	public void removeTrasformer(Class type) {
		if (type == null) return;
		transformers.remove(type);
	}

	public void removeVariable(String field) {
		if (field == null) return;
		variables.remove(field.toLowerCase());
	}
}
