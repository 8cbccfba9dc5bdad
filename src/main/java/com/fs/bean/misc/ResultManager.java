package com.fs.bean.misc;

import java.util.Hashtable;

/**
 * Named result cache. The gathering threads put the results while the requests read them, so
 * the store is a synchronized table.
 */
public class ResultManager extends com.fs.dev.version.VersionAdapter{
	
	/** Results by name */
	private static Hashtable<String,Object> results = new Hashtable<String,Object>();
	
	/**
	 * Construct a ResultManager.
	 */
	private ResultManager(){
		// Every member is static, so the private constructor keeps instances from being made.
		super();
	}
	
	/**
	 * Get a result as text: the rows of a RecordList as bare row elements, a string as it is.
	 *
	 * @param	key	the result name
	 * @return	the text, or null when there is no such result
	 */
	public static Object get(String key){
		Object object = getObject(key);
		if (object == null) return null;
		
		// A RecordList is rendered through toXML; any other non-string goes through toString.
		if (object instanceof RecordList)
			return ((RecordList)object).toXML();
		if (object instanceof String)
			return object;
		return object.toString();
	}
	
	/**
	 * Get a result as it was stored.
	 *
	 * @param	key	the result name
	 * @return	the result, or null when there is no such result
	 */
	public static Object getObject(String key){
		// Hashtable throws NullPointerException on a null key, so a null name answers null here
		// instead.
		if (key == null) return null;
		return results.get(key);
	}
	
	/**
	 * Put a result; a null value removes the name.
	 *
	 * @param	key	the result name
	 * @param	value	the result
	 */
	public static void put(String key, Object value){
		if (key == null) return;
		// Hashtable rejects null values, so a null value clears the name instead of being stored.
		if (value == null) {
			results.remove(key);
			return;
		}
		results.put(key, value);
	}
	
	/**
	 * Remove a result.
	 *
	 * @param	key	the result name
	 */
	public static void remove(String key){
		if (key == null) return;
		results.remove(key);
	}
}
