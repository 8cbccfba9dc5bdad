package com.fs.bean.gener;

import java.util.Comparator;
import java.util.Locale;

/**
 * Comparator of beans that BeanSchema.sort configures with the fields, direction and string
 * ordering before it sorts.
 */
public interface BeanComparatorInterface extends Comparator {

	public void setComparison(Comparator<String> comparison);

	/**
	 * Single-field form of setId(String[]).
	 */
	public void setId(String id);

	/**
	 * Takes several field names, for sorting on more than one field.
	 */
	public void setId(String[] ids);

	public void setInverse(boolean inverse);

	public void setLocale(Locale locale);

	public void setUsingCollator(boolean using);

	public void setUsingComparison(boolean using);
}
