package com.fs.bean.gener;

/**
 * Rewrites a field's text before it is read (separators, calendar years).
 */
public interface ReformAdapter {

	public String reformValue(ReformEvent event);

	public void setRemoveCommaSeparator(boolean removeCommaSeparator);

	public void setRemoveDecimalSeparator(boolean removeDecimalSeparator);

	/**
	 * Varargs, so one call can list several field names.
	 */
	public void setRemoveCommaWithinFieldName(String... fieldNames);
}
