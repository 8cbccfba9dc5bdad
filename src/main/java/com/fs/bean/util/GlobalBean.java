package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The per-request context (action, program, DB section, user and free fsVar values). It travels
 * with every BeanTransport and is kept as the "fsGlobal" request/session attribute.
 * Every fs* value lives in one table under its key ("fsAction", "fsProg", "fsUser", ...).
 */
public class GlobalBean extends VersionAdapter implements Cloneable, Serializable {

	/** Action names and their codes; the codes are the ones BeanData and TheTransportor switch on. */
	private static final Hashtable<String, Integer> actions = new Hashtable<String, Integer>();

	static {
		// These codes are fixed values that refreshMode, retrieveMode and the callers' switches
		// test. Changing a number here breaks those switches. Numbers such as 2560 and 2565 have
		// no name.
		actions.put("insert", 2550);
		actions.put("add", 2551);
		actions.put("update", 2552);
		actions.put("delete", 2553);
		actions.put("retrieve", 2554);
		actions.put("view", 2555);
		actions.put("verify", 2556);
		actions.put("collect", 2557);
		actions.put("query", 2558);
		actions.put("show", 2559);
		actions.put("edit", 2561);
		actions.put("erase", 2562);
		actions.put("enter", 2563);
		actions.put("search", 2564);
		actions.put("cancel", 2566);
		actions.put("new", 2568);
		actions.put("save", 2569);
		actions.put("abort", 2571);
		actions.put("reset", 2574);
		actions.put("select", 2575);
		actions.put("import", 2576);
	}

	/**
	 * Code of an action name, case-insensitive; -1 for a null, blank or unknown name.
	 */
	public static int parseAction(String action) {
		if (action == null || action.trim().length() <= 0)
			return -1;
		// The table holds lowercase names only, so the name is lowercased first; "Insert" gives
		// 2550.
		Integer code = actions.get(action.trim().toLowerCase());
		return code == null ? -1 : code.intValue();
	}

	/**
	 * True for the codes that change data: the insert, update and delete groups.
	 */
	public static boolean refreshMode(int action) {
		// The insert group is insert, add, save and import. The update group is update and edit.
		// The delete group is delete and erase.
		switch (action) {
			case 2550:
			case 2551:
			case 2569:
			case 2576:
			case 2552:
			case 2561:
			case 2553:
			case 2562:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Blank or non-numeric text such as "12a" gives the default, never an exception.
	 */
	private static int parseInt(String num, int defs) {
		if (num == null || num.trim().length() <= 0)
			return defs;
		try {
			return Integer.parseInt(num.trim());
		}
		catch (Exception ex) {
			return defs;
		}
	}

	protected Hashtable fshat;

	private boolean throwable;

	public GlobalBean() {
		super();
		fshat = new THashtable();
		throwable = true;
	}

	/**
	 * Bean handling mode for buffered actions; such a bean is not transported.
	 */
	public boolean bufferMode() {
		String action = getFsAction();
		// "buffer" has no code in the actions table, so parseAction returns -1 for it.
		return action != null && action.trim().equalsIgnoreCase("buffer");
	}

	public Object clone() {
		try {
			GlobalBean r = (GlobalBean) super.clone();
			// The table is copied so that setFsVar on the clone leaves the original unchanged.
			r.fshat = (Hashtable) this.fshat.clone();
			return r;
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String fetchVersion() {
		StringBuilder buf = new StringBuilder();
		buf.append(super.fetchVersion()).append(GlobalBean.class).append("=$Revision$\n");
		return buf.toString();
	}

	public String getFsAction() {
		return getFsVar("fsAction");
	}

	public String getFsAddress() {
		return getFsVar("fsAddress");
	}

	public String getFsAgents() {
		return getFsVar("fsAgents");
	}

	public String getFsBranch() {
		return getFsVar("fsBranch");
	}

	public String getFsCenterSection() {
		return getFsVar("fsCenterSection");
	}

	public String getFsDate() {
		return getFsVar("fsDate");
	}

	public String getFsGlobalSection() {
		return getFsVar("fsGlobalSection");
	}

	public String getFsInformation() {
		return getFsVar("fsInformation");
	}

	public String getFsIsolation() {
		return getFsVar("fsIsolation");
	}

	public String getFsLanguage() {
		return getFsVar("fsLanguage");
	}

	public String getFsMessage() {
		return getFsVar("fsMessage");
	}

	public String getFsProg() {
		return getFsVar("fsProg");
	}

	public String getFsSection() {
		return getFsVar("fsSection");
	}

	public String getFsSite() {
		return getFsVar("fsSite");
	}

	public String getFsSystemdate() {
		// The key is "fsSystemDate" with a capital D.
		return getFsVar("fsSystemDate");
	}

	public String getFsUser() {
		return getFsVar("fsUser");
	}

	public String getFsVar(String var) {
		if (var == null)
			return null;
		// The raw table is cast to String, so a non-String value stored under the key throws
		// ClassCastException here.
		return (String) fshat.get(var);
	}

	/**
	 * True when no private connection is wanted (fsIgnore is "true").
	 */
	public boolean isIgnore() {
		// Only "true", in any case, counts; "yes" or "1" give false.
		return "true".equalsIgnoreCase(getFsVar("fsIgnore"));
	}

	/**
	 * True when the transaction is left in autocommit (fsIsolateTransactions is "true").
	 */
	public boolean isIsolateTransactions() {
		return "true".equalsIgnoreCase(getFsVar("fsIsolateTransactions"));
	}

	public int parseAction() {
		return parseAction(getFsAction());
	}

	/**
	 * Rows per page: fsChapter, else the DEFAULT_CHAPTER variable, else 10; never below 1.
	 */
	public int parseFsChapter() {
		// Zero, a negative number or non-numeric text falls through to DEFAULT_CHAPTER. For
		// example, fsChapter "-5" with DEFAULT_CHAPTER unset gives 10.
		int chapter = parseInt(getFsVar("fsChapter"), 0);
		if (chapter <= 0) {
			Object defvalue = GlobalVariable.getVariable("DEFAULT_CHAPTER");
			chapter = parseInt(defvalue == null ? null : defvalue.toString(), 0);
		}
		return chapter > 0 ? chapter : 10;
	}

	/**
	 * Isolation level, -1 when unset or not a number.
	 */
	public int parseFsIsolation() {
		return parseInt(getFsIsolation(), -1);
	}

	/**
	 * Page links per block, 0 when unset.
	 */
	public int parseFsLimit() {
		return parseInt(getFsVar("fsLimit"), 0);
	}

	/**
	 * Current page, 1 when unset.
	 */
	public int parseFsPage() {
		return parseInt(getFsVar("fsPage"), 1);
	}

	/**
	 * True for the read-only actions: the retrieve group and collect.
	 */
	public boolean retrieveMode() {
		// The group is retrieve, query, search and select, plus collect. View is not included, and
		// an unknown action (-1) gives false.
		switch (parseAction()) {
			case 2554:
			case 2558:
			case 2564:
			case 2575:
			case 2557:
				return true;
			default:
				return false;
		}
	}

	public void setFsAction(String fsAction) {
		setFsVar("fsAction", fsAction);
	}

	public void setFsIsolation(String fsIsolation) {
		setFsVar("fsIsolation", fsIsolation);
	}

	public void setFsLanguage(String fsLanguage) {
		setFsVar("fsLanguage", fsLanguage);
	}

	public void setFsMessage(String fsMessage) {
		setFsVar("fsMessage", fsMessage);
	}

	public void setFsPeriodical(String fsPeriodical) {
		setFsVar("fsPeriodical", fsPeriodical);
	}

	public void setFsProg(String fsProg) {
		setFsVar("fsProg", fsProg);
	}

	public void setFsSection(String fsSection) {
		setFsVar("fsSection", fsSection);
	}

	/**
	 * A null value removes the key.
	 */
	public void setFsVar(String var, String val) {
		if (var == null)
			return;
		// The old value is removed before the null check, so a null value clears the key;
		// Hashtable cannot hold null.
		fshat.remove(var);
		if (val == null)
			return;
		fshat.put(var, val);
	}

	public void setThrowable(boolean throwable) {
		this.throwable = throwable;
	}

	public String toString() {
		return super.toString() + fshat;
	}

	/**
	 * Message text of the key from the error configuration, else the default.
	 */
	public String transform(String key, String def) {
		if (key == null)
			return def;
		// A null key returns the default without a lookup.
		return ErrorConfig.getError(key, def);
	}

	/**
	 * True when there is no action to handle.
	 */
	public boolean unknownMode() {
		String action = getFsAction();
		return action == null || action.trim().length() <= 0;
	}

	/**
	 * Copies in the values of the given context (as returned by the server).
	 */
	public void wrap(GlobalBean global) {
		if (global == null || global.fshat == null)
			return;
		// Keys in the given context overwrite ours, and keys it lacks are kept; nothing is
		// removed. The throwable flag is not copied.
		fshat.putAll(global.fshat);
	}
}
