package com.fs.interfaces;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holder of holiday dates, filled by an EnsureStoreInterface.
 */
public interface EnsureInterface {
	/**
	 * @return the holidays held, null when they must be loaded.
	 */
	public Map getHolidayMap();
	/**
	 * Reads holiday dates through the given statement; a failing query passes its SQLException to
	 * the caller.
	 */
	public Hashtable collectHolidayDate(Statement statement) throws SQLException;
	/**
	 * @param holidays the holiday dates as keys.
	 */
	public void assignHoliday(Hashtable holidays);
}
