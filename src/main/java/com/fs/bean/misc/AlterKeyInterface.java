package com.fs.bean.misc;

/**
 * Lets a caller rename keys while ResultSet columns are mapped to field names.
 */
public
interface	AlterKeyInterface
{

		/**
		* Main method for auto field analyzer of ResultSet. In
		* this method, user decides the mapped field name with
		* ResultSet column name of database query.
		* ex)&nbsp;<i>resultSetField</i> = "userName",
		*	&nbsp;<i>tableField</i> = "user_name";
		*
		* @param entry An instance of AlterEvent.
		*
		* @see com.fs.bean.misc.AlterEvent
		*
		*/
	public
	String		alterKey(AlterEvent entry);
}
