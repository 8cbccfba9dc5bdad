/*
 * Holds a menu as a tree of items under one root item, and builds that tree from XML menu
 * documents. It writes the tree back out as XML, as nested HTML lists, or as an HTML tree block.
 * The program, project, group and role maps are filled lazily by a menu initializer, and compose
 * uses them to turn an item name into a page URL. When furnished and given a user, the tree sets
 * each item's insert, update, delete, retrieve and all flags from per-group permit tables that a
 * permit loader fills. Both loaders share one database connection that release closes only when
 * the tree opened it itself, and main drives all of this from the command line.
 */
package com.fs.bean.menu;

import com.fs.bean.gener.ComposeInterface;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalMapping;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;
import com.fs.interfaces.ResettleRelatableInterface;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instances are not safe to share across users, because the lazily built maps and the permit table
 * depend on the user and site that were set before first use.
 */
public class MenuTree extends VersionAdapter implements Cloneable, Serializable {

	/**
	 * Line ending used by toLists, toListItems and transform, taken from the platform.
	 */
	public static String LF = System.getProperty("line.separator");

	/**
	 * These three image settings are static, so they are read once when the class loads, and the
	 * instance setters below change them for every tree.
	 */
	private static String collapImage = (String) GlobalVariable.getVariable("MENU_COLLAPIMAGE");
	private static String expandImage = (String) GlobalVariable.getVariable("MENU_EXPANDIMAGE");
	private static String imagePath = (String) GlobalVariable.getVariable("MENU_IMAGEPATH");

	private MenuItemInterface menuItem = null;

	/**
	 * Each of the four maps stays null until its getter first calls initialize. The compose
	 * methods read progMap as item name to a product string that may be a comma list, projMap as
	 * product to an OptionItem holding a base URL and a capital flag, and groupMap as group to a
	 * product string.
	 */
	private Map progMap = null;
	private Map projMap = null;
	private Map groupMap = null;
	private Map roleMap = null;

	private String user = null;
	private String site = null;

	/**
	 * Keyed by group id, and each value is a Hashtable from item name to PermitItem. It is built
	 * on the first furnish call and reused after that.
	 */
	private Hashtable grphat = null;

	/**
	 * In union mode furnish starts every flag false and passes each matching group's permits to
	 * obtain. Otherwise it starts every flag true and passes them to retain.
	 */
	private boolean union = true;

	private MenuInitializerInterface menuInitializer = null;
	private PermitItemInterface permitItem = null;

	private String section = null;
	private Connection connection = null;
	/**
	 * True while the connection is the tree's own, which release then closes. setConnection with a
	 * non-null value makes it false so a caller's connection stays open.
	 */
	private boolean privateConnection = true;

	private String qualifier = null;
	/**
	 * furnish does nothing unless this is set.
	 */
	private boolean furnished = false;
	private String tagid = null;

	public MenuTree() {
		this((String) null);
	}

	/**
	 * Each direct item child of the element becomes a top-level item with a null group; the
	 * element itself is not added.
	 */
	public MenuTree(Element item) {
		this((String) null);
		initItem(item, null);
	}

	/**
	 * Every other constructor ends here. The root item is expanded so that its children show when
	 * the tree is rendered.
	 */
	public MenuTree(String description) {
		super();
		this.menuItem = createMenuItem(description);
		this.menuItem.setExpand(true);
		init();
	}

	/**
	 * Builds a path of the form url, directory, slash, file. Example with COMPOSE_MAIN unset:
	 * ("ab01", null, null, "../", true) gives "../AB01/ab01.jsp". With COMPOSE_MAIN "true" the
	 * same call gives "../AB01/ab01_main.jsp", and the extension is then ignored. Only the
	 * directory is upper-cased; the file name keeps its case.
	 */
	public static String compose(String itemName, String extension, String qualify, String url, boolean capital) {
		if (extension == null)
			extension = "jsp";
		if (qualify == null || qualify.equals(""))
			qualify = "main";
		String maincompose = (String) GlobalVariable.getVariable("COMPOSE_MAIN");
		boolean mainflag = (maincompose != null) ? maincompose.equalsIgnoreCase("true") : false;
		return url + (capital ? itemName.toUpperCase() : itemName) + "/" + (mainflag ? itemName.concat("_").concat(qualify).concat(".jsp") : itemName.concat(".").concat(extension));
	}

	public static String getCollapImage() {
		return collapImage;
	}

	public static String getExpandImage() {
		return expandImage;
	}

	public static String getImagePath() {
		return imagePath;
	}

	/**
	 * A non-blank section prefixes each key, so section "HR" reads HR_USER, HR_PASSWORD, HR_URL
	 * and HR_DRIVER, while a null or empty section reads the bare keys. The driver, user, password
	 * and URL are checked in that order, and the first missing one throws with the section in the
	 * message. The returned connection is the caller's to close.
	 */
	public static Connection getNewConnection(String section) throws Exception {
		String user = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("USER"));
		String password = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("PASSWORD"));
		String url = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("URL"));
		String driver = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section.concat("_") : "").concat("DRIVER"));
		if (driver == null)
			throw new SQLException("Driver name is not specified (".concat(String.valueOf(section)).concat(")"));
		if (user == null)
			throw new SQLException("User is not specified (".concat(String.valueOf(section)).concat(")"));
		if (password == null)
			throw new SQLException("Password is not defined (".concat(String.valueOf(section)).concat(")"));
		if (url == null)
			throw new SQLException("URL is not specified (".concat(String.valueOf(section)).concat(")"));
		Trace.info("loading driver ".concat(String.valueOf(driver)));
		Class.forName(driver);
		Trace.info("create connection ...");
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Flags are matched case-insensitively, and each takes the next argument as its value; a flag
	 * in last position is ignored. After parsing, the steps run in a fixed order: open the
	 * connection, load the favourites file, load the XML files, then write the XML, HTML, list and
	 * item outputs that were asked for.
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				String title = "Program Listing";
				String htmlfile = null;
				String outfile = null;
				String listfile = null;
				String favorfile = null;
				String itemfile = null;
				Vector flist = new Vector();
				Vector glist = new Vector();
				MenuTree tree = new MenuTree();
				// The default permit source. A -prm flag replaces it, and furnishing takes effect
				// only once -u has given a user.
				tree.setPermitItemInterface(new PermitItemReader());
				tree.setFurnished(true);
				for (int i = 0, isz = args.length; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-xml")) {
						if (args.length > i + 1)
							flist.addElement(args[i + 1]);
					} else if (para.equalsIgnoreCase("-html")) {
						if (args.length > i + 1)
							htmlfile = args[i + 1];
					} else if (para.equalsIgnoreCase("-list")) {
						if (args.length > i + 1)
							listfile = args[i + 1];
					} else if (para.equalsIgnoreCase("-item")) {
						if (args.length > i + 1)
							itemfile = args[i + 1];
					} else if (para.equalsIgnoreCase("-favor")) {
						if (args.length > i + 1)
							favorfile = args[i + 1];
					} else if (para.equalsIgnoreCase("-s")) {
						if (args.length > i + 1)
							outfile = args[i + 1];
					} else if (para.equalsIgnoreCase("-u")) {
						if (args.length > i + 1)
							tree.setUser(args[i + 1]);
					} else if (para.equalsIgnoreCase("-g")) {
						if (args.length > i + 1)
							glist.addElement(args[i + 1]);
					} else if (para.equalsIgnoreCase("-title")) {
						if (args.length > i + 1)
							title = args[i + 1];
					} else if (para.equalsIgnoreCase("-ms")) {
						if (args.length > i + 1)
							tree.setSection(args[i + 1]);
					} else if (para.equalsIgnoreCase("-prm")) {
						if (args.length > i + 1)
							tree.setPermitItemInterface(args[i + 1]);
					} else if (para.equalsIgnoreCase("-mnu")) {
						if (args.length > i + 1)
							tree.setMenuInitializerInterface(args[i + 1]);
					}
				}
				// The connection passes through setConnection, so release treats it as the
				// caller's and leaves it open.
				if (tree.getSection() != null)
					tree.setConnection(getNewConnection(tree.getSection()));
				if (favorfile != null) {
					File mf = new File(favorfile);
					if (mf.exists()) {
						FileInputStream fin = new FileInputStream(mf);
						// The whole favourites document becomes one child item, and this call also
						// sets the tree's user to the user it already has.
						tree.load(fin, tree.getUser());
					}
				}
				// Files are paired with -g groups by position among the files that exist. In load,
				// a stream whose group is blank or missing is not read, so without any -g no XML
				// file is loaded.
				if (flist.size() > 0) {
					Vector ilist = new Vector();
					String groups[] = new String[glist.size()];
					glist.toArray(groups);
					for (int i = 0, isz = flist.size(); i < isz; i++) {
						String xmlfile = (String) flist.elementAt(i);
						File file = new File(xmlfile);
						if (file.exists())
							ilist.addElement(new FileInputStream(file));
					}
					InputStream is[] = new InputStream[ilist.size()];
					ilist.toArray(is);
					tree.load(is, title, groups);
				}
				if (outfile != null)
					tree.save(outfile);
				if (htmlfile != null) {
					System.out.println("saving as " + htmlfile);
					FileOutputStream fout = new FileOutputStream(htmlfile);
					PrintWriter out = new PrintWriter(fout);
					// The inline script toggles the display of sibling rows when a folder row is
					// clicked, and it swaps the icons stored in the row's img1 and img2
					// attributes.
					out.println("<html>");
					out.println("<head>");
					out.println("<title>Menu Tree</title>");
					out.println("<link rel=\"STYLESHEET\" type=\"text/css\" href=\"../CSS/fstree.css\">");
					out.println("<script>");
					out.println("var openImage = \"../imgs/folderOpen.gif\";");
					out.println("var closeImage = \"../imgs/folderClosed.gif\";");
					out.println("var lastSelected;");
					out.println("function itemDoubleClick(src) {");
					out.println("}");
					out.println("function selectedClick(src) {");
					out.println("\tif(lastSelected && (src==lastSelected)) return;");
					out.println("\tif(src.className==\"standartTreeRow\") {");
					out.println("\t\tsrc.className = \"selectedTreeRow\";");
					out.println("\t}");
					out.println("\tif(lastSelected) lastSelected.className = \"standartTreeRow\";");
					out.println("\tlastSelected = src;");
					out.println("}");
					out.println("function folderClick(src) {");
					out.println("\tvar rowNode = src.parentNode.parentNode;");
					out.println("\tvar tbodyNode = src.parentNode.parentNode.parentNode;");
					out.println("\tvar aNodes=tbodyNode.childNodes;");
					out.println("\tfor(var i=0;i<aNodes.length;i++) {");
					out.println("\t\tif(aNodes[i]!=rowNode) {");
					out.println("\t\t\tif(aNodes[i].style.display==\"none\") {");
					out.println("\t\t\t\taNodes[i].style.display = \"\";");
					out.println("\t\t\t\tsrc.src = rowNode.getAttribute(\"img1\");");
					out.println("\t\t\t\tvar imgNode = rowNode.childNodes[1].childNodes[0];");
					out.println("\t\t\t\timgNode.src = openImage;");
					out.println("\t\t\t} else {");
					out.println("\t\t\t\taNodes[i].style.display = \"none\";");
					out.println("\t\t\t\tsrc.src = rowNode.getAttribute(\"img2\");");
					out.println("\t\t\t\tvar imgNode = rowNode.childNodes[1].childNodes[0];");
					out.println("\t\t\t\timgNode.src = closeImage;");
					out.println("\t\t\t}");
					out.println("\t\t}");
					out.println("\t}");
					out.println("}");
					out.println("function selectedDoubleClick(src) {");
					out.println("\tif(src.tagName==\"TD\") src.childNodes[0].className = \"standartTreeRow\";");
					out.println("\tvar rowNode = src.parentNode.parentNode;");
					out.println("\tif(rowNode.getAttribute(\"leaf\")==\"false\") {");
					out.println("\t\tfolderClick(rowNode.childNodes[0].childNodes[0]);");
					out.println("\t} else itemDoubleClick(src);");
					out.println("}");
					out.println("</script>");
					out.println("</head>");
					out.println("<body style=\"background-color: #E7EFFF;\">");
					out.println("<div id=\"treeboxbox_tree\" style=\"width:100%;height:100%;background-color: #E7EFFF;border :1px solid Silver; overflow:auto;\">");
					// Writes the DIV that holds the rendered tree, inside the page wrapper printed
					// around it.
					tree.transform(out);
					out.println("</div>");
					out.println("</body>");
					out.println("</html>");
					out.close();
					fout.close();
				}
				if (listfile != null) {
					System.out.println("saving as " + listfile);
					FileOutputStream fout = new FileOutputStream(listfile);
					PrintWriter out = new PrintWriter(fout);
					out.println(tree.toLists());
					out.close();
					fout.close();
				}
				if (itemfile != null) {
					System.out.println("saving as " + itemfile);
					FileOutputStream fout = new FileOutputStream(itemfile);
					PrintWriter out = new PrintWriter(fout);
					out.println(tree.toListItems());
					out.close();
					fout.close();
				}
			} else {
				System.out.println("USAGE : " + MenuTree.class);
				System.out.println("\t-xml xml menu file");
				System.out.println("\t-html out put to html file");
				System.out.println("\t-s save xml tree to file");
				System.out.println("\t-ms main section to data base connection");
				System.out.println("\t-u user");
				System.out.println("\t-g group name");
				System.out.println("\t-prm permit interface class");
				System.out.println("\t-mnu menu initializer interface");
				System.out.println("\t-title title");
				System.out.println("\t-favor favourite");
				System.out.println("\t-list list file");
				System.out.println("\t-item list item file");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void init() {
	}

	/**
	 * Closes a tree-owned connection and empties the maps and the permit table before the object
	 * is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		release();
		if (this.progMap != null)
			this.progMap.clear();
		if (this.projMap != null)
			this.projMap.clear();
		if (this.groupMap != null)
			this.groupMap.clear();
		if (this.roleMap != null)
			this.roleMap.clear();
		if (this.grphat != null)
			this.grphat.clear();
		this.menuItem = null;
		this.progMap = null;
		this.projMap = null;
		this.groupMap = null;
		this.roleMap = null;
		this.grphat = null;
		this.user = null;
		this.site = null;
		this.menuInitializer = null;
		this.permitItem = null;
		this.section = null;
		this.connection = null;
		this.qualifier = null;
		this.tagid = null;
		super.finalize();
	}

	/**
	 * Example in union mode: the user is in groups G1 and G2, and only G2's table has an entry for
	 * item "ab01". All five flags start false, and only G2's permits are passed to obtain. Items
	 * with a null name keep the starting flags. The Hashtable gives the groups in no set order.
	 */
	protected void furnish(MenuItem item) {
		if (!isFurnished())
			return;
		if (getUser() == null || getUser().trim().length() <= 0)
			return;
		// Loaded once per tree. loadPermitItems creates the table before anything that can fail,
		// so after this call grphat is non-null even if the load failed.
		if (grphat == null)
			loadPermitItems();
		item.setCanInsert(!isUnion());
		item.setCanUpdate(!isUnion());
		item.setCanDelete(!isUnion());
		item.setCanRetrieve(!isUnion());
		item.setCanAlls(!isUnion());
		Enumeration enu = grphat.keys();
		while (enu.hasMoreElements()) {
			String groupid = (String) enu.nextElement();
			Hashtable phat = (Hashtable) grphat.get(groupid);
			if (phat == null)
				continue;
			String pid = item.getItemname();
			if (pid == null)
				continue;
			PermitItem perm = (PermitItem) phat.get(pid);
			if (perm == null)
				continue;
			if (isUnion())
				item.obtain(perm.permits());
			else
				item.retain(perm.permits());
		}
	}

	/**
	 * A connection opened here keeps privateConnection true, so the release at the end of
	 * initialize or loadPermitItems closes it, and the next call opens a new one.
	 */
	protected Connection getConnection() throws Exception {
		if (this.connection == null) {
			this.connection = DBConnection.getConnection(getSection());
		}
		return this.connection;
	}

	/**
	 * All four maps are recreated together, before any call that can throw. A failed load
	 * therefore leaves them empty or partly filled but non-null, and the getters will not retry.
	 * Without a configured initializer, the class named by the GlobalMapping property is used,
	 * with MenuInitialLoader as its default. If that object is not a MenuInitializerInterface, the
	 * maps stay empty.
	 */
	protected void initialize() {
		try {
			this.progMap = new TreeMap();
			this.projMap = new TreeMap();
			this.groupMap = new TreeMap();
			this.roleMap = new TreeMap();
			if (getMenuInitializerInterface() != null) {
				Trace.debug(this, "menu initializer ".concat(String.valueOf(getMenuInitializerInterface())));
				// An initializer that can relate back gets this tree before initialize runs, so it
				// can call back into it.
				if (getMenuInitializerInterface() instanceof ResettleRelatableInterface) {
					((ResettleRelatableInterface) getMenuInitializerInterface()).setRelatable(this);
				}
				getMenuInitializerInterface().setSection(getSection());
				getMenuInitializerInterface().setConnection(getConnection());
				getMenuInitializerInterface().initialize(getUser(), getSite(), this.progMap, this.projMap, this.groupMap, this.roleMap);
			} else {
				String loader = GlobalMapping.getProperty(MenuInitialLoader.class.getName(), MenuInitialLoader.class.getName());
				Trace.debug(this, "instantiate menu initializer : ".concat(loader));
				Class cls = Class.forName(loader);
				Object object = cls.newInstance();
				if (object instanceof ResettleRelatableInterface) {
					((ResettleRelatableInterface) object).setRelatable(this);
				}
				if (object instanceof MenuInitializerInterface) {
					MenuInitializerInterface instance = (MenuInitializerInterface) object;
					instance.setSection(getSection());
					instance.setConnection(getConnection());
					instance.initialize(getUser(), getSite(), this.progMap, this.projMap, this.groupMap, this.roleMap);
				}
			}
			Trace.info(this, "program : (".concat(String.valueOf(getUser())).concat(")").concat(String.valueOf(this.progMap)));
			Trace.info(this, "project : (".concat(String.valueOf(getUser())).concat(")").concat(String.valueOf(this.projMap)));
			Trace.info(this, "groups  : (".concat(String.valueOf(getUser())).concat(")").concat(String.valueOf(this.groupMap)));
			// Closes the connection if the tree opened it, so no connection stays open between
			// lazy loads.
			release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only element children named item are used; text, comments and other tags are skipped. The
	 * group is handed to createMenuItem as its second argument.
	 */
	protected void initItem(Element root, String group) {
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!child.getNodeName().equals("item"))
				continue;
			addItem(createMenuItem((Element) child, group));
		}
	}

	/**
	 * A blank user returns before grphat is created. Each call replaces the whole table. The
	 * fallback loader class is found the same way as in initialize, with PermitItemLoader as its
	 * default.
	 */
	protected void loadPermitItems() {
		if (getUser() == null || getUser().trim().length() <= 0)
			return;
		try {
			grphat = new Hashtable();
			if (getPermitItemInterface() != null) {
				Trace.debug(this, "permit item interface ".concat(String.valueOf(getPermitItemInterface())));
				getPermitItemInterface().setSection(getSection());
				getPermitItemInterface().setConnection(getConnection());
				getPermitItemInterface().load(getUser(), getSite(), grphat);
			} else {
				String loader = GlobalMapping.getProperty(PermitItemLoader.class.getName(), PermitItemLoader.class.getName());
				Trace.debug(this, "instantiate permit loader : ".concat(loader));
				Class cls = Class.forName(loader);
				Object object = cls.newInstance();
				if (object instanceof PermitItemInterface) {
					PermitItemInterface instance = (PermitItemInterface) object;
					instance.setSection(getSection());
					instance.setConnection(getConnection());
					instance.load(getUser(), getSite(), grphat);
				}
			}
			release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A caller-supplied connection is never closed here. Close errors are ignored, and the field
	 * is cleared so getConnection opens a new one next time.
	 */
	protected void release() {
		Trace.debug(this, this + " release (".concat(String.valueOf(this.privateConnection)).concat(") : ").concat(String.valueOf(this.connection)));
		if (this.privateConnection) {
			if (this.connection != null) {
				try {
					this.connection.close();
				} catch (Exception e) {
				}
				this.connection = null;
			}
		}
	}

	public MenuItemInterface addItem(MenuItemInterface item) {
		return menuItem.addItem(item);
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy: the clone shares the root item and a caller-supplied connection
			// with this tree, but gets its own copies of the maps and permit table.
			MenuTree aobject = (MenuTree) super.clone();
			if (this.progMap != null)
				aobject.progMap = new TreeMap(this.progMap);
			if (this.projMap != null)
				aobject.projMap = new TreeMap(this.projMap);
			if (this.groupMap != null)
				aobject.groupMap = new TreeMap(this.groupMap);
			if (this.roleMap != null)
				aobject.roleMap = new TreeMap(this.roleMap);
			if (this.grphat != null)
				aobject.grphat = new Hashtable(this.grphat);
			// A private connection is dropped from the clone so that each tree opens its own, and
			// a release on one tree cannot close the other's.
			if (aobject.privateConnection)
				aobject.connection = null;
			return aobject;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * If the item has no group of its own, the group of its major item is used instead, which
	 * picks the product when an item belongs to several.
	 */
	public String compose(MenuItemInterface item, String extension, String qualify) {
		if (item == null)
			return null;
		String group = item.getGroup();
		if (group == null || group.trim().length() <= 0) {
			MenuItemInterface major = item.getMajorItem();
			if (major != null)
				group = major.getGroup();
		}
		return compose(item.getItemname(), extension, qualify, group);
	}

	public String compose(String itemName) {
		return compose(itemName, null);
	}

	public String compose(String itemName, String extension) {
		return compose(itemName, extension, null);
	}

	public String compose(String itemName, String extension, String qualify) {
		return compose(itemName, extension, qualify, null);
	}

	/**
	 * Returns null unless AUTO_COMPOSE is "true", and returns the item name itself when any lookup
	 * fails. Example: progMap has "ab01" to "P1,P2", groupMap has "G" to "P2", and projMap has
	 * "P2" with value "web/app" and flag "Y". Then group "G" gives "web/app/AB01/ab01.html" when
	 * COMPOSE_MAIN is unset. Reading the maps may run initialize and open a database connection.
	 */
	public String compose(String itemName, String extension, String qualify, String group) {
		String autocompose = (String) GlobalVariable.getVariable("AUTO_COMPOSE");
		if (autocompose != null) {
			if (autocompose.equalsIgnoreCase("true")) {
				if (itemName == null || itemName.trim().equals(""))
					return itemName;
				if (extension == null)
					extension = "html";
				Map pmap = getPrograms();
				Map jmap = getProjects();
				Map gmap = getGroups();
				if (pmap != null) {
					String product = (String) pmap.get(itemName);
					if (product != null) {
						if (jmap != null) {
							String prod = product;
							// The group's product list replaces the item's own list only when the
							// item lists several products, that is, when a comma appears after the
							// first character.
							if (prod.indexOf(",") > 0) {
								if (group != null) {
									if (gmap != null) {
										String products = (String) gmap.get(group);
										if (products != null)
											prod = products;
									}
								}
							}
							// Only the first product of a comma list is used, so "P2,P3" looks up
							// "P2".
							int idx = prod.indexOf(",");
							if (idx > 0)
								prod = prod.substring(0, idx);
							OptionItem project = (OptionItem) jmap.get(prod);
							if (project != null) {
								String url = project.getValue();
								// An empty project URL falls back to "../", and a trailing slash
								// is added when one is missing, so "web/app" becomes "web/app/".
								if (url == null || url.length() <= 0) {
									url = "../";
								} else {
									char ch = url.charAt(url.length() - 1);
									if (ch != '/')
										url = url.concat("/");
								}
								// The flag values "1" or "Y" upper-case the directory part of the
								// composed path.
								boolean capital = project.getFlag() != null && (project.getFlag().equals("1") || project.getFlag().equals("Y"));
								if (qualify == null || qualify.equals(""))
									qualify = "main";
								return compose(itemName, extension, qualify, url, capital);
							} else {
								Trace.debug(this, prod.concat(" not found in projects, please check tusergrp."));
							}
						} else {
							Trace.debug(this, itemName.concat(" or projects list not found, please check tprod."));
						}
					} else {
						Trace.debug(this, itemName.concat(" or projects list not found, please check tprod."));
					}
				} else {
					Trace.debug(this, "program list not found, please check tprog.");
				}
				return itemName;
			}
			return null;
		}
		return null;
	}

	/**
	 * Resolves the project the same way as compose, but returns only the name, upper-cased when
	 * the project flag is "1" or "Y". It does not depend on AUTO_COMPOSE.
	 */
	public String composeItemName(String itemName, String group) {
		if (itemName == null || itemName.trim().equals(""))
			return itemName;
		Map pmap = getPrograms();
		Map jmap = getProjects();
		Map gmap = getGroups();
		if (pmap != null) {
			String product = (String) pmap.get(itemName);
			if (product != null) {
				if (jmap != null) {
					String prod = product;
					if (prod.indexOf(",") > 0) {
						if (group != null) {
							if (gmap != null) {
								String products = (String) gmap.get(group);
								if (products != null)
									prod = products;
							}
						}
					}
					int idx = prod.indexOf(",");
					if (idx > 0)
						prod = prod.substring(0, idx);
					OptionItem project = (OptionItem) jmap.get(prod);
					if (project != null) {
						String url = project.getValue();
						if (url == null || url.length() <= 0) {
							url = "../";
						} else {
							char ch = url.charAt(url.length() - 1);
							if (ch != '/')
								url = url.concat("/");
						}
						boolean capital = project.getFlag() != null && (project.getFlag().equals("1") || project.getFlag().equals("Y"));
						if (capital) {
							return itemName.toUpperCase();
						} else {
							return itemName;
						}
					}
				}
			}
		}
		return itemName;
	}

	/**
	 * Every factory passes this tree to the new MenuItem, so items can reach the tree's maps and
	 * settings.
	 */
	public MenuItemInterface createMenuItem() {
		return new MenuItem(this);
	}

	public MenuItemInterface createMenuItem(Element element) {
		return new MenuItem(this, element);
	}

	public MenuItemInterface createMenuItem(Element element, String itemName) {
		return new MenuItem(this, element, itemName);
	}

	public MenuItemInterface createMenuItem(String description) {
		return new MenuItem(this, description);
	}

	public MenuItemInterface createMenuItem(String description, String itemName) {
		return new MenuItem(this, description, itemName);
	}

	/**
	 * Appends this class's revision line after the text returned by the parent class.
	 */
	@Override
	public String fetchVersion() {
		StringBuilder buf = new StringBuilder();
		buf.append(super.fetchVersion());
		buf.append(MenuTree.class).append("=$Revision: FS-20140609-184858 $\n");
		return buf.toString();
	}

	public MenuItemInterface findItem(String itemName) {
		return menuItem.findItem(itemName);
	}

	/**
	 * Walks every descendant that getAllChilds returns and gives the first whose group matches,
	 * ignoring case. A blank group or no descendants gives null.
	 */
	public MenuItemInterface findItemByGroup(String group) {
		if (group == null || group.trim().equals(""))
			return null;
		Vector vector = menuItem.getAllChilds();
		if (vector == null)
			return null;
		for (int i = 0, isz = vector.size(); i < isz; i++) {
			MenuItemInterface item = (MenuItemInterface) vector.elementAt(i);
			if (item != null) {
				if (group.equalsIgnoreCase(item.getGroup()))
					return item;
			}
		}
		return null;
	}

	public MenuItemInterface[] findItems(String itemName) {
		return menuItem.findItems(itemName);
	}

	public String getDescription() {
		return menuItem.getDescription();
	}

	/**
	 * Any of the four map getters rebuilds all four when its own map is null. A map supplied
	 * through setPrograms or setProjects is therefore replaced if another getter finds its map
	 * still unset.
	 */
	public Map getGroups() {
		if (this.groupMap == null) {
			initialize();
		}
		return this.groupMap;
	}

	public MenuInitializerInterface getMenuInitializerInterface() {
		return this.menuInitializer;
	}

	public PermitItemInterface getPermitItemInterface() {
		return this.permitItem;
	}

	public Map getPrograms() {
		if (this.progMap == null) {
			initialize();
		}
		return this.progMap;
	}

	public Map getProjects() {
		if (this.projMap == null) {
			initialize();
		}
		return this.projMap;
	}

	public String getQualifier() {
		return qualifier;
	}

	public Map getRoles() {
		if (this.roleMap == null) {
			initialize();
		}
		return this.roleMap;
	}

	public MenuItemInterface getRoot() {
		return this.menuItem;
	}

	public String getSection() {
		return section;
	}

	public String getSite() {
		return site;
	}

	public String getTagid() {
		return tagid;
	}

	public String getUser() {
		return this.user;
	}

	public boolean isEmpty() {
		return menuItem.isEmpty();
	}

	public boolean isFurnished() {
		return this.furnished;
	}

	public boolean isUnion() {
		return this.union;
	}

	/**
	 * Passes null groups, so no stream is read and only the description is set to "Programs".
	 */
	public void load(InputStream[] is) throws Exception {
		load(is, null, null);
	}

	/**
	 * Adds the root element's item children directly under the tree's root with no group. The
	 * document's text attribute is used only when the tree has no description yet. The stream is
	 * not closed here.
	 */
	public void load(InputStream is) throws Exception {
		if (is == null)
			return;
		DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new SAXException("Error creating document builder", e);
		}
		Document doc = db.parse(is);
		Element root = doc.getDocumentElement();
		String text = root.getAttribute("text");
		if (text != null && !text.trim().equals("")) {
			if (menuItem.getDescription() == null || menuItem.getDescription().trim().length() <= 0)
				menuItem.setDescription(text);
		}
		initItem(root, null);
	}

	public void load(InputStream[] is, String title) throws Exception {
		load(is, title, null);
	}

	/**
	 * Unlike the single-stream load, this wraps the whole document root as one child item. The
	 * user is set just before that item is created.
	 */
	public void load(InputStream is, String user) throws Exception {
		if (is == null)
			return;
		DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new SAXException("Error creating document builder", e);
		}
		Document doc = db.parse(is);
		Element root = doc.getDocumentElement();
		String text = root.getAttribute("text");
		if (text != null && !text.trim().equals("")) {
			if (menuItem.getDescription() == null || menuItem.getDescription().trim().length() <= 0)
				menuItem.setDescription(text);
		}
		setUser(user);
		addItem(createMenuItem(root));
	}

	/**
	 * An empty array changes nothing. Otherwise the description is always overwritten with the
	 * title, or "Programs" when the title is blank. Stream i is read only when groups[i] exists
	 * and is not blank.
	 */
	public void load(InputStream[] is, String title, String[] groups) throws Exception {
		if (is == null)
			return;
		if (is.length > 0) {
			if (title == null || title.trim().equals(""))
				title = "Programs";
			menuItem.setDescription(title);
			for (int i = 0; i < is.length; i++) {
				String group = null;
				if (groups != null && i < groups.length)
					group = groups[i];
				if (group != null && group.trim().length() > 0) {
					System.out.println("=========================================================");
					System.out.println("loading group : ".concat(group));
					loading(is[i], group);
				}
			}
		}
	}

	public void load(InputStream[] is, String[] groups) throws Exception {
		load(is, null, groups);
	}

	/**
	 * Wraps the whole document root as one child item, with the group passed to the item factory.
	 * A null stream is ignored.
	 */
	public void loading(InputStream is, String group) throws Exception {
		if (is == null)
			return;
		DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new SAXException("Error creating document builder", e);
		}
		Document doc = db.parse(is);
		Element root = doc.getDocumentElement();
		String text = root.getAttribute("text");
		if (text != null && !text.trim().equals("")) {
			if (menuItem.getDescription() == null || menuItem.getDescription().trim().length() <= 0)
				menuItem.setDescription(text);
		}
		addItem(createMenuItem(root, group));
	}

	/**
	 * The string is turned into bytes with the platform's default charset, then read by the
	 * single-stream load, so its items are added flat under the root.
	 */
	public void loadXML(String xml) throws Exception {
		if (xml == null)
			return;
		load(new ByteArrayInputStream(xml.getBytes()));
	}

	/**
	 * Closing the writer also closes the given output stream.
	 */
	public void save(OutputStream output) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, GlobalVariable.getEncoding()));
		// The declared encoding comes from GlobalVariable, and the writer uses the same charset.
		writer.write("<?xml version=\"1.0\" encoding=\"".concat(GlobalVariable.getEncoding()).concat("\"?>\n"));
		writer.write(toXML());
		writer.close();
	}

	public void save(String filename) throws IOException {
		System.out.println("saving as ".concat(filename));
		FileOutputStream fos = new FileOutputStream(filename);
		save(fos);
		fos.close();
	}

	public void setCollapImage(String image) {
		collapImage = image;
	}

	/**
	 * A null connection switches back to private mode, so the next getConnection opens one and
	 * release closes it.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
		this.privateConnection = this.connection == null;
	}

	public void setDescription(String description) {
		menuItem.setDescription(description);
	}

	public void setExpandImage(String image) {
		expandImage = image;
	}

	public void setFurnished(boolean furnished) {
		this.furnished = furnished;
	}

	public void setImagePath(String path) {
		imagePath = path;
	}

	public void setMenuInitializerInterface(MenuInitializerInterface initializer) {
		this.menuInitializer = initializer;
	}

	/**
	 * The class is loaded by name and created with its no-argument constructor. A class that is
	 * not a MenuInitializerInterface, or any failure, leaves the current initializer in place;
	 * failures print a stack trace.
	 */
	public void setMenuInitializerInterface(String initializer) {
		if (initializer == null)
			return;
		try {
			Class clazz = Class.forName(initializer);
			Object object = clazz.newInstance();
			if (object instanceof MenuInitializerInterface) {
				setMenuInitializerInterface((MenuInitializerInterface) object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setPermitItemInterface(PermitItemInterface permiter) {
		this.permitItem = permiter;
	}

	/**
	 * Works like the string form of setMenuInitializerInterface. A class that is not a
	 * PermitItemInterface, or a failed load, keeps the current permit source.
	 */
	public void setPermitItemInterface(String permiter) {
		if (permiter == null)
			return;
		try {
			Class clazz = Class.forName(permiter);
			Object object = clazz.newInstance();
			if (object instanceof PermitItemInterface) {
				setPermitItemInterface((PermitItemInterface) object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Setting null makes the next getPrograms run initialize, which also replaces the other three
	 * maps.
	 */
	public void setPrograms(Map programs) {
		this.progMap = programs;
	}

	public void setProjects(Map projects) {
		this.projMap = projects;
	}

	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	/**
	 * Applies only to later furnish calls. Items already furnished keep their flags.
	 */
	public void setUnion(boolean union) {
		this.union = union;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * The UL gets an id attribute only when tagid is not blank. The items start at level 1 with no
	 * composer.
	 */
	public String toListItems() {
		StringBuilder buf = new StringBuilder();
		buf.append("<UL ").append((getTagid() != null) && (getTagid().trim().length() > 0) ? "id=\"".concat(getTagid()).concat("\"") : "").append(">").append(LF);
		buf.append(toListItems(null));
		buf.append("</UL>").append(LF);
		return buf.toString();
	}

	public String toListItems(ComposeInterface composer) {
		return menuItem.toListItems(1, composer);
	}

	public String toLists() {
		StringBuilder buf = new StringBuilder();
		buf.append("<UL ").append((getTagid() != null) && (getTagid().trim().length() > 0) ? "id=\"".concat(getTagid()).concat("\"") : "").append(">").append(LF);
		buf.append(menuItem.toLists(1));
		buf.append("</UL>").append(LF);
		return buf.toString();
	}

	/**
	 * The tree element is always written with id 0, around the XML of the root item.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<tree id=\"0\">\n");
		buf.append(menuItem.toXML());
		buf.append("</tree>\n");
		return buf.toString();
	}

	/**
	 * A null writer writes nothing. The tagid rule is the same as for the list output.
	 */
	public void transform(Writer out) throws IOException {
		if (out == null)
			return;
		out.write("<DIV ");
		out.write((getTagid() != null) && (getTagid().trim().length() > 0) ? "id=\"".concat(getTagid()).concat("\"") : "");
		out.write(" class=containerTableStyle style=\"WIDTH: 100%; HEIGHT: 100%\">");
		out.write(LF);
		getRoot().transform(out);
		out.write("</DIV>");
		out.write(LF);
	}

}
