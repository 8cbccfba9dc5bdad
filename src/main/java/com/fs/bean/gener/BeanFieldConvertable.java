/*
 * Lets a bean hand out a converter per field name and set its converter.
 */
package com.fs.bean.gener;

public interface BeanFieldConvertable {

    public BeanConvertInterface getFieldByName(final String field);

    public void setBeanConvertInterface(BeanConvertInterface convert);
}
