package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The user's permission data for a perticular program.<br>
 * <br>
 */
public class PermissionBean extends VersionAdapter implements Cloneable, Serializable {
	/** The program which we want to set the permission. */
	private String program = null;

	/** Permissions are set for perticular parameters. */
	private String parameters = null;

	/** The role programs which are allowed for perticular roles. */
	private String role = null;

	/** The role programs which are allowed for perticular group. */
	private String group = null;

	/** The permission for a perticular action. */
	private Map<String, String> permits = null;

	/** Constructs an instance of PermissionBean. */
	public PermissionBean() {
		super();
	}

	/**
	 * Constructs PermissionBean with the program name, "program".
	 * 
	 * @param program String The program name.
	 */
	public PermissionBean(String program) {
		super();
		this.program = program;
	}

	/**
	 * Testing
	 * 
	 * @param args String[]
	 */
	public static void main(String args[]) {
		try {
			PermissionBean p = new PermissionBean("tso001");

			p.setAlls("true");
			p.setDelete("true");
			p.setExport("true");
			p.setGroup("ADMIN,TESTER");
			p.setImport("true");
			p.setInsert("true");
			p.setParameters("date=20120815&time=10:10:10");
			p.setRetrieve("true");
			p.setRole("ADMIN");
			p.setUpdate("true");
			p.setViewgroup("true");
			p.setViewhierarchy("true");

			String xml = p.toXML();

			System.out.println(xml);

			PermissionBean b = new PermissionBean();

			b.loadXML(xml);

			System.out.println("===================");
			System.out.println(b.toXML());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parse the permission
	 * 
	 * @param permit String
	 * @return boolean
	 */
	public static boolean parsePermit(String permit) {
		if (permit != null) {
			// Only false, no, f and n in any case, or exactly "0", deny. Null, empty text and any
			// other value grant, so "off" and "FALSE " with a trailing space both grant.
			if (permit.equalsIgnoreCase("false") || permit.equalsIgnoreCase("no") || permit.equalsIgnoreCase("f") || permit.equalsIgnoreCase("n") || permit.equals("0")) {
				return false;
			}
		}

		return true;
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

	/**
	 * Initialize object with the root element
	 * 
	 * @param root Element
	 */
	protected void init(Element root) {
		NodeList children = root.getChildNodes();
		Node child = null;

		for (int index = 0; index < children.getLength(); index++) {
			child = children.item(index);

			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("program")) {
					// An element with no child node is skipped and the field keeps its current
					// value. Only the first child's value is read.
					if (child.getFirstChild() != null) {
						this.setProgram(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("parameters")) {
					if (child.getFirstChild() != null) {
						this.setParameters(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("role")) {
					if (child.getFirstChild() != null) {
						this.setRole(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("group")) {
					if (child.getFirstChild() != null) {
						this.setGroup(child.getFirstChild().getNodeValue());
					}
				} else if (child.getNodeName().equals("permits")) {
					this.initPermits((Element) child);
				}
			}
		}
	}

	/**
	 * Initialize object with the root element
	 * 
	 * @param root Element
	 */
	protected void initPermits(Element root) {
		NodeList children = root.getChildNodes();
		Node child = null;

		for (int index = 0; index < children.getLength(); index++) {
			child = children.item(index);

			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getFirstChild() != null) {
					// Each child's element name becomes the action name, lowercased by addPermit.
					// A repeated name overwrites the earlier one.
					this.addPermit(child.getNodeName(), child.getFirstChild().getNodeValue());
				}
			}
		}
	}

	/**
	 * Returns the value of actions. It is the set of names of Permit (action).
	 * 
	 * @return Iterator
	 */
	public Iterator actions() {
		// Null, not an empty iterator, until the first permit is added.
		if (permits == null) {
			return null;
		}
		return permits.keySet().iterator();
	}

	/**
	 * Add the Permit (action) to allow the user perform the action.
	 * 
	 * @param action String The name of action.
	 * @param permit String The permission of action.
	 */
	public void addPermit(String action, String permit) {
		this.addPermit(action, permit, false);
	}

	/**
	 * Add the Permit (action) to allow the user perform the action.
	 * 
	 * @param action String The name of action
	 * @param permit String The permission of action
	 * @param merged boolean True to merge the old and new permits, False to
	 *        overwrite the old one.
	 */
	public void addPermit(String action, String permit, boolean merged) {
		String old_permit;

		// The action is a required field. But the action can be any value.
		if (action == null) {
			return;
		}

		if (permits == null) {
			// Hashtable refuses null keys and values. A null action returns above and a null
			// permit returns below, both before any put.
			permits = new Hashtable<String, String>();
		}

		// Keys are stored in lower case and getPermit lowercases too, so lookups ignore case.
		action = action.toLowerCase();

		// The old entry is removed before the null check, so passing a null permit deletes the
		// action.
		old_permit = permits.remove(action);

		// The permit is a required field. But the permit can be any value.
		if (permit == null) {
			return;
		}

		// Merging ORs the two parsed values and stores "true" or "false", not the given text. Old
		// "no" and new "yes" become "true". An empty old permit counts as absent, so the new text
		// is stored as given.
		if (merged && old_permit != null && old_permit.length() > 0) {
			boolean old_value = PermissionBean.parsePermit(old_permit);
			boolean new_value = PermissionBean.parsePermit(permit);

			permits.put(action, String.valueOf(old_value || new_value));
		} else {
			permits.put(action, permit);
		}
	}

	/**
	 * Check if this user can perform all the actions for this program.
	 * 
	 * @return boolean
	 */
	public boolean canAlls() {
		// "all" is an ordinary key here. It does not affect the answers of canDelete, canInsert
		// and the rest.
		return this.canDo("all");
	}

	/**
	 * Check if this user can delete a record from database.
	 * 
	 * @return boolean
	 */
	public boolean canDelete() {
		return this.canDo("delete");
	}

	/**
	 * Returns true if this user can perform this action.
	 * 
	 * @param action The action name, like "all", "delete", "export", ...
	 * @return boolean
	 */
	public boolean canDo(String action) {
		// With no permits at all, or a null action, every action is allowed.
		if (permits == null || action == null) {
			return true;
		}

		// An action never added has a null permit, which parsePermit treats as granted. Anything
		// not denied explicitly is allowed.
		return PermissionBean.parsePermit(this.getPermit(action));
	}

	/**
	 * Check if this user can export the data for this program.
	 * 
	 * @return boolean
	 */
	public boolean canExport() {
		return this.canDo("export");
	}

	/**
	 * Check if this user can import the data for this program.
	 * 
	 * @return boolean
	 */
	public boolean canImport() {
		return this.canDo("import");
	}

	/**
	 * Check if this user can create a new record.
	 * 
	 * @return boolean
	 */
	public boolean canInsert() {
		return this.canDo("insert");
	}

	/**
	 * Check if this user can launch this program.
	 * 
	 * @return boolean
	 */
	public boolean canLaunch() {
		return this.canDo("launch");
	}

	/**
	 * Check if this user can retrieve the data of a record.
	 * 
	 * @return boolean
	 */
	public boolean canRetrieve() {
		return this.canDo("retrieve");
	}

	/**
	 * Check if this user can update a record.
	 * 
	 * @return boolean
	 */
	public boolean canUpdate() {
		return this.canDo("update");
	}

	/**
	 * Check if this user can view the groups for this program.
	 * 
	 * @return boolean
	 */
	public boolean canViewgroup() {
		return this.canDo("viewgroup");
	}

	/**
	 * Check if this user can view the hierarchy of this program.
	 * 
	 * @return boolean
	 */
	public boolean canViewhierarchy() {
		return this.canDo("viewhierarchy");
	}

	/**
	 * Clears all fields and the permits, so later canDo calls allow every action.
	 */
	public void dispose() {
		program = null;
		parameters = null;
		role = null;
		group = null;
		if (permits != null) {
			permits.clear();
		}
		permits = null;
		super.dispose();
	}

	/*
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	public String fetchVersion() {
		return super.fetchVersion() + PermissionBean.class + "=$Revision: 1.3 $\n";
	}

	/**
	 * Returns the permission for all the actions.
	 * 
	 * @return String
	 */
	public String getAlls() {
		return this.getPermit("all");
	}

	/**
	 * Returns the permission for deleting a record into database.
	 * 
	 * @return String
	 */
	public String getDelete() {
		return this.getPermit("delete");
	}

	/**
	 * Returns the role programs which are allowed for perticular group.
	 * 
	 * @return String
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Returns the permission for creating a new record.
	 * 
	 * @return String
	 */
	public String getInsert() {
		return this.getPermit("insert");
	}

	/**
	 * Returns the prameters for a perticular parogram.
	 * 
	 * @return String
	 */
	public String getParameters() {
		return parameters;
	}

	/**
	 * Returns the permission for a perticular action.
	 * 
	 * @param action String The name of perform action.
	 * @return String The permission of the action.
	 */
	public String getPermit(String action) {
		// The action is a required field. But the action can be any value.
		if (action == null) {
			return null;
		}

		if (permits == null) {
			return null;
		}

		return permits.get(action.toLowerCase());
	}

	/**
	 * Returns the perticular program which we want to set the permission.
	 * 
	 * @return String
	 */
	public String getProgram() {
		return program;
	}

	/**
	 * Returns the permission for retrieving the data of a record.
	 * 
	 * @return String
	 */
	public String getRetrieve() {
		return this.getPermit("retrieve");
	}

	/**
	 * Returns the role programs which are allowed for perticular roles.
	 * 
	 * @return String
	 */
	public String getRole() {
		return role;
	}

	/**
	 * Returns the permission for updating a record into database.
	 * 
	 * @return String
	 */
	public String getUpdate() {
		return this.getPermit("update");
	}

	/**
	 * Returns true if the default permission is empty.
	 * 
	 * @return boolean
	 */
	public boolean isEmpty() {
		// Only the permits count; program, role, group and parameters are not checked.
		if (permits == null || permits.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Load XML data into this bean.
	 * 
	 * @param is InputStream
	 * @throws Exception
	 */
	public void loadXML(InputStream is) throws Exception {
		DOMReader dom = new DOMReader();
		Document doc = dom.parseXML(is);
		Element root = doc.getDocumentElement();

		// Adds to the current state, so fields and permits missing from the XML keep their values.
		this.init(root);
	}

	/**
	 * Load XML data into this bean.
	 * 
	 * @param xml String
	 * @throws Exception
	 */
	public void loadXML(String xml) throws Exception {
		// A null or blank string leaves the bean unchanged.
		if (xml == null || xml.trim().length() <= 0) {
			return;
		}

		DOMReader dom = new DOMReader();
		Document doc = dom.parseXML(xml);
		Element root = doc.getDocumentElement();

		this.init(root);
	}

	/**
	 * Obtain the data from a given Map object.
	 * 
	 * @param permission Map
	 */
	public void obtain(Map permission) {
		this.obtain(permission, false);
	}

	/**
	 * Obtain the data from a given Map object. If two permits are equal, their
	 * Boolean OR operator is then used for the final result.
	 * 
	 * @param permission Map
	 * @param merged boolean Use Boolean OR to define the permit
	 */
	public void obtain(Map permission, boolean merged) {
		if (permission == null) {
			return;
		}

		for (Iterator it = permission.keySet().iterator(); it.hasNext();) {
			Object key = it.next();

			if (key != null) {
				Object value = permission.get(key);

				// A null value is passed on as null and so deletes that action.
				this.addPermit(key.toString(), value == null ? null : value.toString(), merged);
			}
		}
	}

	/**
	 * Obtain the data from a given PermissionBean object.
	 * 
	 * @param permit PermissionBean
	 */
	public void obtain(PermissionBean permit) {
		this.obtain(permit, false);
	}

	/**
	 * Obtain the data from a given PermissionBean object. If two permits are
	 * equal, their Boolean OR operator is then used for the final result.
	 * 
	 * @param permit PermissionBean
	 * @param merged boolean Use Boolean OR to define the permit
	 */
	public void obtain(PermissionBean permit, boolean merged) {
		if (permit == null) {
			return;
		}

		// permits() may be null, which the map overload ignores.
		this.obtain(permit.permits(), merged);
	}

	/**
	 * Returns the object which keeps the permission for a perticular action.
	 * 
	 * @return Map
	 */
	public Map<String, String> permits() {
		// The live internal map, not a copy; changes through it change this bean.
		return permits;
	}

	/**
	 * Retain the data from a given Map object.
	 * 
	 * @param map Map
	 */
	public void retain(Map map) {
		if (map == null) {
			return;
		}

		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			Object key = it.next();

			// Matches keys by their string form and ignores other keys. Values are cast, so
			// program, parameters, role and group must be String and permits a Map.
			if ("program".equals(key.toString())) {
				this.setProgram((String) map.get("program"));
			} else if ("parameters".equals(key.toString())) {
				this.setParameters((String) map.get("parameters"));
			} else if ("role".equals(key.toString())) {
				this.setRole((String) map.get("role"));
			} else if ("group".equals(key.toString())) {
				this.setGroup((String) map.get("group"));
			} else if ("permits".equals(key.toString())) {
				// Permits are added without merging, so same-named actions are overwritten.
				this.obtain((Map) map.get("permits"));
			}
		}
	}

	/**
	 * Set the permission for all the actions.
	 * 
	 * @param alls String
	 */
	public void setAlls(String alls) {
		this.addPermit("all", alls);
	}

	/**
	 * Set the permission for deleting a record into database.
	 * 
	 * @param delete String Default delete option is true.
	 */
	public void setDelete(String delete) {
		this.addPermit("delete", delete);
	}

	/**
	 * Set the permission for exporting the data for this program.
	 * 
	 * @param action String Default export option is true.
	 */
	public void setExport(String action) {
		this.addPermit("export", action);
	}

	/**
	 * Set the role programs which are allowed for perticular group.
	 * 
	 * @param group The name of group.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Set the permission for importing the data for this program.
	 * 
	 * @param action String Default import option is true.
	 */
	public void setImport(String action) {
		this.addPermit("import", action);
	}

	/**
	 * Set the permission for creating a new record.
	 * 
	 * @param insert String Default insert option is true.
	 */
	public void setInsert(String insert) {
		this.addPermit("insert", insert);
	}

	/**
	 * Set the permission for launching this program.
	 * 
	 * @param launch String Default launch option is true.
	 */
	public void setLaunch(String launch) {
		this.addPermit("launch", launch);
	}

	/**
	 * Set the prameters for a perticular parogram.
	 * 
	 * @param parameters String
	 */
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * Set the perticular program which we want to set the permission.
	 * 
	 * @param program String The name of program.
	 */
	public void setProgram(String program) {
		this.program = program;
	}

	/**
	 * Set the permission for retrieving the data of a record.
	 * 
	 * @param retrieve String Default retrieve option is true.
	 */
	public void setRetrieve(String retrieve) {
		this.addPermit("retrieve", retrieve);
	}

	/**
	 * Set the role programs which are allowed for perticular roles.
	 * 
	 * @param role The name of role.
	 */
	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Set the permission for updating a record into database.
	 * 
	 * @param update String Default update option is true.
	 */
	public void setUpdate(String update) {
		this.addPermit("update", update);
	}

	/**
	 * Set the permission for viewing the groups for this program.
	 * 
	 * @param action String Default viewgroup option is true.
	 */
	public void setViewgroup(String action) {
		this.addPermit("viewgroup", action);
	}

	/**
	 * Set the permission for viewing the hierarchy for this program.
	 * 
	 * @param action String Default viewhierarchy option is true.
	 */
	public void setViewhierarchy(String action) {
		this.addPermit("viewhierarchy", action);
	}

	/**
	 * Returns JSON format data.
	 * 
	 * @return String
	 */
	public String toJSON() {
		return this.toJSON("permission");
	}

	/**
	 * Returns JSON format data.
	 * 
	 * @return String
	 */
	public String toJSON(String objectName) {
		// Copies the permits so the JSON map does not share the live map. Null fields become empty
		// strings.
		Map pmap = new HashMap();

		if (this.permits != null) {
			pmap.putAll(this.permits);
		}

		Map map = new HashMap();

		map.put("program", this.program == null ? "" : this.program);
		map.put("parameters", this.parameters == null ? "" : this.parameters);
		map.put("role", this.role == null ? "" : this.role);
		map.put("group", this.group == null ? "" : this.group);
		map.put("permits", pmap);

		return JSONUtility.parseJSON(map, objectName);
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append(super.toString());
		buf.append("{program=");
		buf.append(program);
		buf.append(",");
		buf.append(permits);
		buf.append("}");

		return buf.toString();
	}

	/**
	 * Returns XML format data.
	 * 
	 * @return String
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();

		buf.append("<permission>\n");
		// A null field is written as an empty element. On reading, an empty element is skipped, so
		// the target keeps whatever value it already holds.
		buf.append("	<program>").append(BeanUtility.preserveXML(program == null ? "" : program)).append("</program>\n");
		buf.append("	<parameters>").append(BeanUtility.preserveXML(parameters == null ? "" : parameters)).append("</parameters>\n");
		buf.append("	<role>").append(BeanUtility.preserveXML(role == null ? "" : role)).append("</role>\n");
		buf.append("	<group>").append(BeanUtility.preserveXML(group == null ? "" : group)).append("</group>\n");
		buf.append("	<permits>\n");
		if (permits != null) {
			for (Iterator it = permits.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				Object object = permits.get(key);

				// Action names are written as element names without escaping; only values pass
				// through preserveXML. loadXML turns the element names back into action names.
				buf.append("		<").append(key).append(">");
				buf.append(BeanUtility.preserveXML(object.toString()));
				buf.append("</").append(key).append(">\n");
			}
		}
		buf.append("	</permits>\n");
		buf.append("</permission>");

		return buf.toString();
	}
}
