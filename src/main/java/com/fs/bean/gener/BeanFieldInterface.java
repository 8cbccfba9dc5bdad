/*
 * Describes one bean field: name, label, type, scale, precision, key, filter, calculated and
 * nullable flags, default value and named attributes.
 */
package com.fs.bean.gener;

public interface BeanFieldInterface
{
    public String getLabel();
    public String getName();
    public int getType();
    public boolean isCalField();
    public boolean isKeyField();
    public boolean isFilterField();
    public int getScale();
    public int getPrecision();
    public boolean isNullable();
    public boolean isNumeric();
    public String getDefaultValue();
    public String getAttribute(final String name);
    public void setAttribute(final String name, final String value);
}
