/*
 * Extends the access bean with a menu tree, session lookup and remote URL handlers.
 * validate(request) first rejects expired sessions, then fills in a missing user from the session
 * store by key, or else from each handler URL in ACCESSOR_URL_HANDLER. getPermission serves
 * program permits from the cache, then from menu items, and falls back to loadPermission, which
 * queries PERMISSION_URL_HANDLER. validate(progid, ...) checks the menu entry and then the launch
 * flag, and valid runs the user check before the program check.
 */
package com.fs.bean.util;

import com.fs.bean.BeanException;
import com.fs.bean.SessionException;
import com.fs.bean.menu.MenuItemInterface;
import com.fs.bean.menu.MenuTree;
import com.fs.bean.misc.Trace;
import com.fs.dev.misc.URLReader;
import com.fs.dev.servlet.TheSession;
import com.fs.dom.DOMReader;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class AccessorBean extends AccessBean implements Cloneable, Serializable {
	/**
	 * Unlike the base version, validate here really checks the key, so the printed XML shows the
	 * user data the key resolved to.
	 */
	public static void main(String[] args) {
		try {
			AccessorBean accessor = new AccessorBean();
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
	 * Source of program permits and of the menu check in validate; while it is null, every permit
	 * comes from loadPermission.
	 */
	private MenuTree menuTree;

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Needs a non-blank handler URL and at least one of key or user; a missing one is sent as an
	 * empty string.
	 */
	@Override
	protected PermissionBean loadPermission(String program) {
		String url = (String) GlobalVariable.getVariable("PERMISSION_URL_HANDLER");

		if (url == null || url.trim().equals("") || (getFsKey() == null && getFsUser() == null))
			return null;

		try {
			// "?" is appended only when the URL has none after its first character.
			if (url.indexOf("?") <= 0) {
				url += "?";
			}

			String fskey = getFsKey();
			String fsuser = getFsUser();
			if (fskey == null) {
				fskey = "";
			}
			if (fsuser == null) {
				fsuser = "";
			}

			// The request string ends up as type=xml&key=K&user=U&program=P&seed=time-hash; the
			// seed makes successive requests differ.
			url += "type=xml&key=" + fskey + "&user=" + fsuser + "&program=" + program;
			url += "&seed=" + System.currentTimeMillis() + "-" + hashCode();
			Trace.debug(this, "invoke : " + url);

			URLReader reader = new URLReader();
			StringBuffer buf = reader.submit(url);
			Trace.debug(this, buf);

			PermissionBean permit = new PermissionBean(program);
			permit.loadXML(buf.toString().trim());
			return permit;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public Object clone() {
		try {
			AccessorBean r = (AccessorBean) super.clone();
			r.fshat = (Hashtable) this.fshat.clone();
			return r;
		}
		catch (Exception e) {
			return null;
		}
	}

	public void dispose() {
		menuTree = null;
		super.dispose();
	}

	public String fetchVersion() {
		StringBuilder buf = new StringBuilder();
		buf.append(super.fetchVersion()).append(AccessorBean.class).append("=$Revision: FS-20150909-151500 $\n");
		return buf.toString();
	}

	public MenuTree getMenuTree() {
		return menuTree;
	}

	/**
	 * A cached permit is returned unless it is empty, in which case it is reloaded. A permit built
	 * from menu items is not stored in the cache, so it is rebuilt on each call, while a loaded
	 * permit is cached through addPermission, which ignores null.
	 */
	public PermissionBean getPermission(String program, boolean detail) {
		if (program == null)
			return null;

		Trace.debug(this, this + ", " + permits);
		PermissionBean permit = (PermissionBean) permits.get(program);
		if (permit == null) {
			if (getMenuTree() != null) {
				if (!detail) {
					MenuItemInterface item = getMenuTree().findItem(program);
					if (item != null) {
						permit = new PermissionBean(program);
						permit.setParameters(item.getParameters());
						permit.obtain(item.getPermits());
					}
					else {
						permit = loadPermission(program);
						addPermission(permit);
					}
				}
				else {
					// In detail mode the permits of all matching items are merged into one bean,
					// and each item's parameters replace the previous ones. An empty array leaves
					// permit null without a remote load.
					MenuItemInterface[] items = getMenuTree().findItems(program);
					if (items != null) {
						for (MenuItemInterface item : items) {
							if (permit == null) {
								permit = new PermissionBean(program);
							}

							permit.setParameters(item.getParameters());
							permit.obtain(item.getPermits(), true);
						}
					}
					else {
						permit = loadPermission(program);
						addPermission(permit);
					}
				}
			}
			else {
				permit = loadPermission(program);
				addPermission(permit);
			}
		}
		else if (permit.isEmpty()) {
			permit = loadPermission(program);
			addPermission(permit);
		}

		return permit;
	}

	/**
	 * A non-blank fsExpired makes the bean invalid even when fsUser is set.
	 */
	public boolean isValid() {

		String expired = getFsVar("fsExpired");
		if (expired != null && expired.trim().length() > 0) {
			return false;
		}

		return super.isValid();
	}

	public void setMenuTree(MenuTree menuTree) {
		this.menuTree = menuTree;
	}

	public void valid(String progid) throws Exception {
		HttpServletRequest request = null;
		valid(progid, request);
	}

	/**
	 * The user check runs first, so a program check never runs for an accessor without a user.
	 */
	public void valid(String progid, HttpServletRequest request) throws Exception {
		validate(request);
		validate(progid);
	}

	public void validate() throws Exception {
		HttpServletRequest request = null;
		validate(request);
	}

	/**
	 * Any fsExpired value, blank ones too, throws -4010 unless VALID_KICKOUT is "false";
	 * VALID_ACCESSOR set to "false" then skips the rest of the checks.
	 */
	public void validate(HttpServletRequest request) throws Exception {
		String expired = getFsVar("fsExpired");
		if (expired != null) {
			String msg = "Accessor's session was expired";
			if (expired.trim().length() > 0) {
				msg = expired;
			}

			String valid = (String) GlobalVariable.getVariable("VALID_KICKOUT");
			if (valid == null || !valid.equalsIgnoreCase("false"))
				throw new SessionException(msg, -4010);
		}

		String valid = (String) GlobalVariable.getVariable("VALID_ACCESSOR");
		if (valid != null && valid.equalsIgnoreCase("false"))
			return;

		Trace.info(getFsUser() + "-FsKey(" + getFsKey() + ")");

		// Runs only when fsUser is blank; a set fsGuest ends the check with no user required.
		if (getFsUser() == null || getFsUser().trim().length() <= 0) {
			if (getFsGuest() == null || getFsGuest().trim().length() <= 0) {
				AccessBean bean = null;
				// wrap copies the session bean's values but keeps this key, and does nothing when
				// the lookup returns null.
				if (getFsKey() != null) {
					bean = TheSession.getAccessorByKey(getFsKey());
					Trace.info(bean);

					wrap(bean);
				}

				Trace.info("accessor bean : " + bean);
				if (bean == null || bean.getFsUser() == null || bean.getFsUser().trim().length() <= 0) {
					Object url = GlobalVariable.getVariable("ACCESSOR_URL_HANDLER");
					Trace.info("validate : " + this + ", accessor-url : " + url);
					if (url != null && url.toString().length() > 0) {
						StringTokenizer token = new StringTokenizer(url.toString(), ",");
						while (token.hasMoreElements()) {
							String temp = token.nextToken();
							// Each handler is tried in turn only while the user is still blank, so
							// the first handler that supplies fsUser ends the queries; a failing
							// handler is printed and the next one is tried.
							if (getFsKey() != null && (getFsUser() == null || getFsUser().trim().length() <= 0)) {
								if (temp != null && temp.trim().length() > 0) {
									try {
										if (temp.indexOf("?") <= 0) {
											temp += "?";
										}

										temp += "type=xml&key=" + getFsKey();
										temp += "&seed=" + System.currentTimeMillis() + "-" + hashCode();

										Trace.debug(this, "invoke : " + temp);
										URLReader reader = new URLReader();
										StringBuffer buf = reader.submit(temp);
										Trace.debug(this, buf);

										DOMReader dom = new DOMReader();
										dom.loadXML(buf.toString().trim());
										obtain(dom.getRootAttributes());
									}
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
			else {
				return;
			}
		}

		// Still no user after the session store and all handlers: -4011.
		if (getFsUser() == null || getFsUser().trim().length() <= 0) {
			throw new BeanException("Accessor not valid", -4011);
		}
	}

	/**
	 * With thrower false, each failure returns false instead of throwing. The menu check needs a
	 * menu tree (-9010) and an item for progid (-9011).
	 */
	public boolean validate(String progid, boolean checkMenu, boolean thrower) throws Exception {
		if (checkMenu) {
			if (getMenuTree() == null) {
				if (thrower) {
					throw new BeanException("Launch permisssion is not allow", -9010);
				}
				else {
					return false;
				}
			}

			MenuItemInterface item = getMenuTree().findItem(progid);
			if (item == null) {
				if (thrower) {
					throw new BeanException("Launch permisssion is not allow", -9011);
				}
				else {
					return false;
				}
			}
		}

		// A null permit passes; only a permit whose canLaunch is false fails, with -9009.
		PermissionBean permit = getPermission(progid);
		if (permit != null) {
			if (!permit.canLaunch()) {
				if (thrower) {
					throw new BeanException("Launch permisssion is not allow", -9009);
				}
				else {
					return false;
				}
			}
		}

		return true;
	}
}
