/*
 * Holds one user's access data as string pairs in a table (user, branch, key, password, dates and
 * so on) and renders it as XML or JSON. Data comes in through the setters, obtain from
 * upload-request parameters or a map, loadXML, or wrap from another bean, and goes out through the
 * getters, toXML and toJSON. The permission checks (canDo and its wrappers) read flag values from
 * the same table. A second table holds PermissionBean objects keyed by program name; the lookup
 * and remote-load hooks return null here and are overridden in AccessorBean.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;
import com.fs.dev.util.SmartUpload;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class AccessBean extends VersionAdapter implements Cloneable, Serializable {
	/**
	 * Command-line check: clears the table, sets only the key, runs validate and prints the XML,
	 * so the output shows what validate added to the table.
	 */
	public static void main(String[] args) {
		try {
			AccessBean accessor = new AccessBean();
			if (args.length > 0) {
				accessor.fshat.clear();
				accessor.setFsKey(args[0]);
				accessor.validate();
				System.out.println(accessor.toXML());
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Whitelist for obtain(SmartUpload); request parameters with other names, fsKey and fsPassword
	 * included, are never copied in.
	 */
	private static String[] fields = new String[] {"fsUser", "fsBranch", "fsDate", "fsActivity", "fsSystemDate", "fsSystem",
		"fsSite", "fsLanguage", "fsCenter"};

	/**
	 * The null or blank check runs on the trimmed text, but Integer.parseInt gets the raw text, so
	 * "12" gives 12 while " 7" and "abc" both give defs.
	 */
	public static int parseInt(String num, int defs) {
		if (num == null || num.trim().equals(""))
			return defs;

		try {
			return Integer.parseInt(num);
		}
		catch (Exception ex) {
			return defs;
		}
	}

	/**
	 * Wraps each comma-separated item in the given tags; a null or empty tag is left out. For
	 * example "a,b" with "<g>" and "</g>" gives "<g>a</g><g>b</g>", and a blank items string gives
	 * "".
	 */
	public static String serializeToTag(String items, String tagstart, String tagend) {
		boolean hasTS = tagstart != null && tagstart.length() > 0;
		boolean hasTE = tagend != null && tagend.length() > 0;
		StringBuilder buf = new StringBuilder();
		if (items != null && items.trim().length() > 0) {
			StringTokenizer token = new StringTokenizer(items, ",");
			while (token.hasMoreTokens()) {
				String group = token.nextToken();
				if (!group.equals("")) {
					if (hasTS)
						buf.append(tagstart);
					buf.append(group);
					if (hasTE)
						buf.append(tagend);
				}
			}
		}

		return buf.toString();
	}

	/**
	 * Access values keyed by variable name; every getFsVar and setFsVar call reads or writes this
	 * table.
	 */
	protected Hashtable fshat;
	/**
	 * PermissionBean objects keyed by program name, filled by addPermission and obtainPermission.
	 */
	protected Hashtable permits;

	/**
	 * Keys left out by toJSON and toXMLWithIgnoreKeys when no explicit filter is passed; null
	 * turns that filtering off.
	 */
	private String[] ignorekeys;

	/**
	 * Default for getFsVar, so turning it on makes every single-argument getter return its value
	 * through BeanUtility.preserveXML.
	 */
	private boolean xmlPreserved;

	/**
	 * initInfo runs last, after both tables exist, because it stores fsCenter through setFsVar.
	 */
	public AccessBean() {
		super();
		fshat = new THashtable();
		permits = new Hashtable();
		ignorekeys = new String[] {"fsKey", "fsPassword"};

		xmlPreserved = false;

		initInfo();
	}

	/**
	 * Clears and nulls both tables; a bean used after dispose fails on the null table.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Hook for fetching a program's permission from elsewhere; it returns null here and
	 * AccessorBean overrides it.
	 */
	protected PermissionBean loadPermission(String program) {
		return null;
	}

	/**
	 * Permits with no program name are ignored, and a new permit for the same program replaces the
	 * stored one.
	 */
	public void addPermission(PermissionBean permit) {
		if (permit == null)
			return;
		if (permit.getProgram() == null)
			return;
		permits.remove(permit.getProgram());
		permits.put(permit.getProgram(), permit);
	}

	public boolean canAlls() {
		return canDo("canAlls");
	}

	public boolean canDelete() {
		return canDo("canDelete");
	}

	/**
	 * An unset flag counts as allowed, and a null action is allowed too. A set flag is true only
	 * when its text equals "true" ignoring case, so "TRUE" gives true while "yes" or "1" give
	 * false.
	 */
	public boolean canDo(String action) {
		if (action == null) {
			return true;
		}

		String val = getFsVar(action);
		Boolean bool = Boolean.TRUE;
		if (val != null)
			bool = new Boolean(val);
		return bool.booleanValue();
	}

	public boolean canExport() {
		return canDo("canExport");
	}

	public boolean canImport() {
		return canDo("canImport");
	}

	public boolean canInsert() {
		return canDo("canInsert");
	}

	/**
	 * Reads the flag "launch", not "canLaunch" like the other wrappers.
	 */
	public boolean canLaunch() {
		return canDo("launch");
	}

	public boolean canRetrieve() {
		return canDo("canRetrieve");
	}

	public boolean canUpdate() {
		return canDo("canUpdate");
	}

	/**
	 * Hashtable.clone is a shallow copy, so the clone gets its own value table, but the permits
	 * table is the same object in both beans.
	 */
	public Object clone() {
		try {
			AccessBean r = (AccessBean) super.clone();
			r.fshat = (Hashtable) this.fshat.clone();
			return r;
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void dispose() {
		if (fshat != null)
			fshat.clear();
		if (permits != null)
			permits.clear();
		fshat = null;
		permits = null;
		ignorekeys = null;
		super.dispose();
	}

	public String fetchVersion() {
		StringBuilder buf = new StringBuilder();
		buf.append(super.fetchVersion()).append(AccessBean.class).append("=$Revision: 1.13 $\n");
		return buf.toString();
	}

	public String getFsActivity() {
		return getFsVar("fsActivity");
	}

	/**
	 * A missing or non-numeric fsAuthlevel gives 0.
	 */
	public int getFsAuthlevel() {
		return parseInt(getFsVar("fsAuthlevel"), 0);
	}

	public String getFsBranch() {
		return getFsVar("fsBranch");
	}

	public String getFsCenter() {
		return getFsVar("fsCenter");
	}

	public String getFsDatasource() {
		return getFsVar("fsDatasource");
	}

	public String getFsDate() {
		return getFsVar("fsDate");
	}

	public String getFsDepartment() {
		return getFsVar("fsDepartment");
	}

	public String getFsDivision() {
		return getFsVar("fsDivision");
	}

	public String getFsEmail() {
		return getFsVar("fsEmail");
	}

	public String getFsExchangeMarket() {
		return getFsVar("fsExchangeMarket");
	}

	/**
	 * An explicit fsFrombranch wins. Otherwise a user without canAlls gets their own branch, and
	 * one with canAlls gets "00"; since an unset canAlls counts as true, a bean holding only
	 * fsBranch still returns "00".
	 */
	public String getFsFrombranch() {
		String value = getFsVar("fsFrombranch");
		if (value == null) {
			if (!canAlls()) {
				return getFsBranch();
			}
			else {
				return "00";
			}
		}
		else {
			return value;
		}
	}

	/**
	 * The stored key is fsUserGroup, not fsGroups; the products, projects and status getters map
	 * to other key names in the same way.
	 */
	public String getFsGroups() {
		return getFsVar("fsUserGroup");
	}

	public String getFsGuest() {
		return getFsVar("fsGuest");
	}

	public String getFsImage() {
		return getFsVar("fsImage");
	}

	public String getFsKey() {
		return getFsVar("fsKey");
	}

	public String getFsLanguage() {
		return getFsVar("fsLanguage");
	}

	public String getFsPassword() {
		return getFsVar("fsPassword");
	}

	public String getFsPosition() {
		return getFsVar("fsPosition");
	}

	public String getFsProducts() {
		return getFsVar("fsUserProduct");
	}

	public String getFsProjects() {
		return getFsVar("fsUserProject");
	}

	public String getFsRoles() {
		return getFsVar("fsRoles");
	}

	public String getFsSite() {
		return getFsVar("fsSite");
	}

	public String getFsStatus() {
		return getFsVar("fsUserStatus");
	}

	public String getFsStyles() {
		return getFsVar("fsStyles");
	}

	public String getFsSupervisor() {
		return getFsVar("fsSupervisor");
	}

	public String getFsSyncos() {
		return getFsVar("fsSyncos");
	}

	public String getFsSystem() {
		return getFsVar("fsSystem");
	}

	public String getFsSystemDate() {
		return getFsVar("fsSystemDate");
	}

	/**
	 * Works like getFsFrombranch, but with "99" as the value when canAlls holds.
	 */
	public String getFsTobranch() {
		String value = getFsVar("fsTobranch");
		if (value == null) {
			if (!canAlls()) {
				return getFsBranch();
			}
			else {
				return "99";
			}
		}
		else {
			return value;
		}
	}

	public String getFsUser() {
		return getFsVar("fsUser");
	}

	public String getFsUsertype() {
		return getFsVar("fsUsertype");
	}

	public String getFsUserName() {
		return getFsVar("fsUserName");
	}

	public String getFsVar(String var) {
		return getFsVar(var, isPreservedXML());
	}

	/**
	 * The parameter hides the field of the same name, so the caller's flag, not the bean setting,
	 * decides whether preserveXML is applied; a null value is returned as it is.
	 */
	public String getFsVar(String var, boolean xmlPreserved) {
		if (var == null)
			return null;
		String rtn = (String) fshat.get(var);
		if (!xmlPreserved)
			return rtn;
		if (rtn != null)
			return BeanUtility.preserveXML(rtn);
		return rtn;
	}

	public String getFsWrapper() {
		return getFsVar("fsWrapper");
	}

	public String getName() {
		return getFsUser();
	}

	public PermissionBean getPermission(String program) {
		return getPermission(program, false);
	}

	/**
	 * Returns null here, and getPermission(program) passes false for detail; AccessorBean
	 * overrides this with the real lookup.
	 */
	public PermissionBean getPermission(String program, boolean detail) {
		return null;
	}

	/**
	 * Falls back in order: the superclass relatable, then fsUser, then the superclass name.
	 */
	public String getRelatable() {
		return (super.getRelatable() == null ? (getFsUser() == null ? super.getName() : getFsUser()) : super.getRelatable());
	}

	/**
	 * Called from the constructor; the CENTER_SITE global is used when its text is non-empty,
	 * otherwise fsCenter becomes "00".
	 */
	public void initInfo() {
		String fs_centersite = "00";
		Object fs_globalsite = GlobalVariable.getVariable("CENTER_SITE");
		if (fs_globalsite != null && fs_globalsite.toString().length() > 0)
			fs_centersite = fs_globalsite.toString();
		setFsCenter(fs_centersite);
	}

	public boolean isPreservedXML() {
		return xmlPreserved;
	}

	/**
	 * Valid means fsUser is set and not only whitespace.
	 */
	public boolean isValid() {
		if (getFsUser() == null || getFsUser().trim().length() <= 0) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Parses the XML and hands its root attributes to obtain; blank input changes nothing.
	 */
	public void loadXML(String xml) throws Exception {
		if (xml == null || xml.trim().equals(""))
			return;

		DOMReader dom = new DOMReader();
		dom.loadXML(xml);
		obtain(dom.getRootAttributes());
	}

	/**
	 * Copies only whitelisted request parameters, each through setFsVar, so a parameter with a
	 * null value removes that key.
	 */
	public void obtain(SmartUpload accessor) {
		if (accessor == null)
			return;

		Enumeration enu = accessor.getRequest().getParameterNames();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			boolean work = false;
			for (int i = 0; i < fields.length; i++) {
				if (key.equals(fields[i])) {
					work = true;
					break;
				}
			}

			if (work) {
				setFsVar(key, accessor.getRequest().getParameter(key));
			}
		}
	}

	/**
	 * Copies every entry except one whose key text is "fsKey", so merging never replaces the
	 * bean's own key; keys must not be null because toString is called on each.
	 */
	public void obtain(Map dashat) {
		if (dashat == null)
			return;
		Iterator it = dashat.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (!"fsKey".equals(key.toString())) {
				fshat.put(key, dashat.get(key));
			}
		}
	}

	public void obtainPermission(PermissionBean permit) {
		obtainPermission(permit, false);
	}

	/**
	 * If a permit for the program already exists, the new one is merged into it using the remark
	 * flag; otherwise the new permit is stored as it is.
	 */
	public void obtainPermission(PermissionBean permit, boolean remark) {
		if (permit == null)
			return;

		PermissionBean lastPermit = getPermission(permit.getProgram());
		if (lastPermit != null) {
			lastPermit.obtain(permit, remark);
		}
		else {
			addPermission(permit);
		}
	}

	public void removePermission(PermissionBean permit) {
		if (permit == null)
			return;
		if (permit.getProgram() == null)
			return;
		permits.remove(permit.getProgram());
	}

	public String serializeGroups(String tagstart, String tagend) {
		return serializeToTag(getFsGroups(), tagstart, tagend);
	}

	public String serializeProducts(String tagstart, String tagend) {
		return serializeToTag(getFsProducts(), tagstart, tagend);
	}

	public String serializeProjects(String tagstart, String tagend) {
		return serializeToTag(getFsProjects(), tagstart, tagend);
	}

	public void setFsActivity(String fsActivity) {
		setFsVar("fsActivity", fsActivity);
	}

	public void setFsBranch(String fsBranch) {
		setFsVar("fsBranch", fsBranch);
	}

	public void setFsCenter(String fsCenter) {
		setFsVar("fsCenter", fsCenter);
	}

	public void setFsDate(String fsDate) {
		setFsVar("fsDate", fsDate);
	}

	public void setFsExchangeMarket(String newFsExchangeMarket) {
		setFsVar("fsExchangeMarket", newFsExchangeMarket);
	}

	public void setFsFrombranch(String fsBranch) {
		setFsVar("fsFrombranch", fsBranch);
	}

	public void setFsGuest(String fsGuest) {
		setFsVar("fsGuest", fsGuest);
	}

	public void setFsKey(String fsKey) {
		setFsVar("fsKey", fsKey);
	}

	public void setFsLanguage(String fsLanguage) {
		setFsVar("fsLanguage", fsLanguage);
	}

	public void setFsSite(String fsSite) {
		setFsVar("fsSite", fsSite);
	}

	public void setFsSyncos(String fsSyncos) {
		setFsVar("fsSyncos", fsSyncos);
	}

	public void setFsSystem(String fsSystem) {
		setFsVar("fsSystem", fsSystem);
	}

	public void setFsSystemDate(String fsSystemDate) {
		setFsVar("fsSystemDate", fsSystemDate);
	}

	public void setFsTobranch(String fsBranch) {
		setFsVar("fsTobranch", fsBranch);
	}

	public void setFsUser(String fsUser) {
		setFsVar("fsUser", fsUser);
	}

	public void setFsUsertype(String fsUsertype) {
		setFsVar("fsUsertype", fsUsertype);
	}

	/**
	 * The old value is always removed first, so a null val clears the key instead of being put
	 * into the Hashtable.
	 */
	public void setFsVar(String var, String val) {
		if (var == null)
			return;
		fshat.remove(var);
		if (val == null)
			return;
		fshat.put(var, val);
	}

	public void setFsWrapper(String fsWrapper) {
		setFsVar("fsWrapper", fsWrapper);
	}

	/**
	 * The array is stored as passed.
	 */
	public void setIgnoreKeys(String[] ikeys) {
		ignorekeys = ikeys;
	}

	public void setPreservedXML(boolean arg) {
		xmlPreserved = arg;
	}

	public String toJSON() {
		return toJSON("accessor");
	}

	public String toJSON(boolean emptyField) {
		return toJSON("accessor", emptyField);
	}

	/**
	 * Goes through toJSON(key, filter), so empty fields are included by default.
	 */
	public String toJSON(String key) {
		return toJSON(key, ignorekeys);
	}

	public String toJSON(String key, boolean emptyField) {
		return toJSON(key, emptyField, ignorekeys);
	}

	/**
	 * Copies the table into a HashMap and removes the filter keys from the copy, so the bean's own
	 * values are never removed.
	 */
	public String toJSON(String key, boolean emptyField, String[] filter) {
		Map map = new HashMap();
		map.putAll(fshat);

		if (filter != null) {
			for (int i = 0; i < filter.length; i++) {
				map.remove(filter[i]);
			}
		}
		return JSONUtility.parseJSON(map, key, emptyField);
	}

	public String toJSON(String key, String[] filter) {
		return toJSON(key, true, filter);
	}

	public String toString() {
		return super.toString() + fshat;
	}

	/**
	 * Every key is written as a tag, fsKey and fsPassword included, and values go through
	 * preserveXML; use toXMLWithIgnoreKeys to leave keys out.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<accessor>\n");
		if (fshat != null) {
			Iterator it = fshat.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object value = fshat.get(key);
				buf.append("\t<").append(key).append(">");
				buf.append(BeanUtility.preserveXML(value.toString()));
				buf.append("</").append(key).append(">\n");
			}
		}
		buf.append("</accessor>");

		return buf.toString();
	}

	public String toXMLWithIgnoreKeys() {
		return toXMLWithIgnoreKeys(this.ignorekeys);
	}

	/**
	 * Keys equal to an entry of ikeys are skipped; a null ikeys writes every key, as toXML does.
	 */
	public String toXMLWithIgnoreKeys(String[] ikeys) {
		StringBuffer buf = new StringBuffer();
		buf.append("<accessor>\n");
		if (fshat != null) {
			Iterator it = fshat.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (ikeys != null) {
					boolean work = false;
					for (int i = 0; i < ikeys.length; i++) {
						if (key.equals(ikeys[i])) {
							work = true;
							break;
						}
					}
					if (work) {
						continue;
					}
				}

				Object value = fshat.get(key);
				buf.append("\t<").append(key).append(">");
				buf.append(BeanUtility.preserveXML(value.toString()));
				buf.append("</").append(key).append(">\n");
			}
		}
		buf.append("</accessor>");

		return buf.toString();
	}

	/**
	 * Does nothing here; AccessorBean overrides it to check the user.
	 */
	public void validate() throws Exception {
	}

	public boolean validate(String progid) throws Exception {
		return validate(progid, true, true);
	}

	public boolean validate(String progid, boolean checkMenu) throws Exception {
		return validate(progid, checkMenu, true);
	}

	/**
	 * Always passes here; AccessorBean overrides it with the menu and launch checks.
	 */
	public boolean validate(String progid, boolean checkMenu, boolean thrower) throws Exception {
		return true;
	}

	/**
	 * Merges the other bean's values over these, except fsKey; keys only this bean has are kept.
	 */
	public void wrap(AccessBean accessor) {
		if (accessor == null)
			return;
		obtain(accessor.fshat);
	}
}
