package com.fs.bean.gener;

import com.fs.bean.util.GlobalBean;

import java.sql.ResultSetMetaData;
import java.util.List;
import java.util.Properties;

/**
 * Form bean as seen by the data beans and the transport: named values, schema, properties and the
 * settings a transport carries (action, tag, identifier, mapped classes).
 */
public interface BeanSchemaInterface {

	/**
	 * bind takes a source and a target name; unbind undoes it by the target name alone.
	 */
	public void bind(String sourceFieldName, String targetFieldName);

	/**
	 * collectClass and containClass are sent along with the bean by the transport.
	 */
	public Class collectClass();

	public Class containClass();

	public String getAction();

	public BeanConvertInterface getFieldByName(String fieldName);

	public ResultSetMetaData getMetaData();

	public Properties getProperties();

	public String getTag();

	public void identify(String identifier);

	public List<Object> list();

	public Class[] mapClasses();

	public void obtain(GlobalBean global, boolean forced);

	public void setAction(String action);

	public void setTag(String tag);

	public void unbind(String targetFieldName);

	/**
	 * BeanSchemaFacade calls this to share another bean's values, schema and rows.
	 */
	public void wrap(BeanSchemaInterface bean);
}
