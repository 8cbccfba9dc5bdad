package com.fs.bean.util;

import com.fs.interfaces.DisposeInterface;

import java.io.Serializable;

/**
 * Pager data for the query browser. <br>
 * The rows of a sheet are partitioned into pages of "chapter" rows each.
 * Page n covers the rows from ((n - 1) * chapter) exclusive up to
 * (n * chapter) inclusive.
 */
public class Pager implements Serializable, DisposeInterface {
	/**
	 * The default chapter, its value is 10.
	 */
	public static int DEFAULT_CHAPTER = 10;

	/**
	 * The default limit, its value is 10.
	 */
	public static int DEFAULT_LIMIT = 10;

	/** The default value of the action. */
	private String action = null;

	/** The number of chapter. */
	private int chapter = DEFAULT_CHAPTER;

	/** The number of colspan. */
	private int colspan = 1;

	/** The default value of the function. */
	private String function = null;

	/** The limit of records for a chapter. */
	private int limit = DEFAULT_LIMIT;

	/** The number of current page. */
	private int page = 1;

	/** The number of total rows. */
	private int rows = 0;

	/** Constructs an instance of Pager. */
	public Pager() {
		super();
		// Only the no-argument constructor reads DEFAULT_CHAPTER from the global variables. The
		// other constructors keep the chapter given and read only the limit.
		initChapter();
		initLimit();
	}

	/**
	 * Constrcuts an instance of Pager with the number of chapter and the
	 * current page.
	 * 
	 * @param chapter The number of chapter.
	 * @param page The number of current page.
	 */
	public Pager(int chapter, int page) {
		this(chapter, page, 0);
	}

	/**
	 * Constrcuts an instance of Pager with the number of chapter, the current
	 * page, and the total rows.
	 * 
	 * @param chapter The number of chapter.
	 * @param page The number of current page.
	 * @param rows The total rows.
	 */
	public Pager(int chapter, int page, int rows) {
		super();

		this.chapter = chapter;
		this.page = page;
		this.rows = rows;

		initLimit();
	}

	/** Initialize the value of chapter by the global variable. */
	private void initChapter() {
		Object defvalue = GlobalVariable.getVariable("DEFAULT_CHAPTER");

		// A missing or blank variable, or one that does not parse as an int, leaves the current
		// value. The parse error is ignored.
		if (defvalue != null && defvalue.toString().trim().length() > 0) {
			try {
				chapter = Integer.parseInt(defvalue.toString());
			} catch (Exception e) {
			}
		}
	}

	/** Initialize the value of limit by the global variable. */
	private void initLimit() {
		Object defvalue = GlobalVariable.getVariable("DEFAULT_LIMIT");

		if (defvalue != null && defvalue.toString().trim().length() > 0) {
			try {
				limit = Integer.parseInt(defvalue.toString());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Prepares this object for garbage collection.
	 * 
	 * @throws Throwable
	 */
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/*
	 * @link com.fs.interfaces.DisposeInterface#dispose()
	 */
	public void dispose() {
		// Only the action is cleared; numeric fields and function keep their values.
		action = null;
	}

	/**
	 * Returns the default value of the action.
	 * 
	 * @return String
	 */
	public String getAction() {
		return this.action;
	}

	/**
	 * Returns the number of chapter.
	 * 
	 * @return int
	 */
	public int getChapter() {
		return this.chapter;
	}

	/**
	 * Returns the number of colspan.
	 * 
	 * @return int
	 */
	public int getColspan() {
		return this.colspan;
	}

	/**
	 * Returns the default value of the function.
	 * 
	 * @return String
	 */
	public String getFunction() {
		return this.function;
	}

	/**
	 * Returns the limit of records for a chapter.
	 * 
	 * @return int
	 */
	public int getLimit() {
		return this.limit;
	}

	/**
	 * Returns the number of current page.
	 * 
	 * @return int
	 */
	public int getPage() {
		return this.page;
	}

	/**
	 * Returns the number of total rows.
	 * 
	 * @return int
	 */
	public int getRows() {
		return this.rows;
	}

	/**
	 * Sets the default value of the action.
	 * 
	 * @param action String
	 * @return String
	 */
	public String initAction(String action) {
		// Always returns an empty string; the init methods set the value and yield nothing else.
		setAction(action);
		return "";
	}

	/**
	 * Sets the number of colspan.
	 * 
	 * @param colspan The number of colspan.
	 * @return String
	 */
	public String initColspan(int colspan) {
		setColspan(colspan);
		return "";
	}

	/**
	 * Sets the number of colspan and the default value of the action.
	 * 
	 * @param colspan The number of colspan.
	 * @param action String
	 * @return String
	 */
	public String initControl(int colspan, String action) {
		setColspan(colspan);
		setAction(action);
		return "";
	}

	/**
	 * Sets the number of colspan and the default value of the action and
	 * function.
	 * 
	 * @param colspan The number of colspan.
	 * @param action String
	 * @param function String
	 * @return String
	 */
	public String initControl(int colspan, String action, String function) {
		setColspan(colspan);
		setAction(action);
		setFunction(function);
		return "";
	}

	/**
	 * Sets the default value of the function.
	 * 
	 * @param function String
	 * @return String
	 */
	public String initFunction(String function) {
		setFunction(function);
		return "";
	}

	/**
	 * Initialize the values of chapter and limit.
	 * 
	 * @param chapter The number of chapter.
	 * @param limit The limit of records for a chapter.
	 */
	public void initial(int chapter, int limit) {
		setChapter(chapter);
		setLimit(limit);
	}

	/**
	 * Sets the number of total rows.
	 * 
	 * @param rows The number of total rows.
	 * @return String
	 */
	public String initRows(int rows) {
		setRows(rows);
		return "";
	}

	/**
	 * Returns true if the index of the next row is over the current chapter.
	 * 
	 * @return boolean
	 */
	public boolean nextChapter() {
		// Tests the total row count against the current page.
		return this.nextChapter(getRows());
	}

	/**
	 * Returns true if the index of the given row is over the current chapter.
	 * 
	 * @param rows int The index of a row for testing.
	 * @return boolean
	 */
	public boolean nextChapter(int rows) {
		// Rows of page n are those above (n - 1) * chapter up to n * chapter. With chapter 10 and
		// page 2, rows 11 to 20 give false, while 10 or 21 give true.
		int chapter = getChapter();

		// A chapter of 0 or less disables paging, and the result is always false.
		if (chapter > 0) {
			int page = getPage();
			int min_row = (page - 1) * chapter;
			int max_row = page * chapter;

			// A page of 0 or less would give an empty range, so the upper bound falls back to
			// chapter. With page 0 and chapter 10 the range becomes -10 exclusive to 10 inclusive.
			if (max_row <= 0) {
				max_row = chapter;
			}

			if (rows <= min_row || rows > max_row) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets the default value of the action.
	 * 
	 * @param action String
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Sets the number of chapter.
	 * 
	 * @param chapter The number of chapter.
	 */
	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	/**
	 * Sets the number of colspan
	 * 
	 * @param colspan int
	 */
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	/**
	 * Sets the default value of the function.
	 * 
	 * @param function String
	 */
	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * Sets the limit of records for a chapter.
	 * 
	 * @param limit The limit of records.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Sets the number of current page.
	 * 
	 * @param page The number of current page.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Sets the number of total rows.
	 * 
	 * @param rows The number of total rows.
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * Initialize the values of chapter and limit.
	 * 
	 * @param chapter The number of chapter.
	 * @param limit The limit of records for a chapter.
	 */
	public void setup(int chapter, int limit) {
		setChapter(chapter);
		setLimit(limit);
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();

		// Starts with Object's class name and hash code.
		buf.append(super.toString());
		buf.append("{page=");
		buf.append(this.page);
		buf.append(",chapter=");
		buf.append(this.chapter);
		buf.append(",limit=");
		buf.append(this.limit);
		buf.append(",rows=");
		buf.append(this.rows);
		buf.append("}");

		return buf.toString();
	}
}
