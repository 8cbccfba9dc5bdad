package com.fs.bean.menu;

import com.fs.bean.gener.ComposeEvent;
import com.fs.bean.gener.ComposeInterface;
import com.fs.bean.gener.MakeupInterface;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MenuItem represents an item in a menu tree.
 *
 * @see com.fs.bean.menu.MenuTree
 */

public class MenuItem extends VersionAdapter implements MenuItemInterface, Cloneable, Serializable {
	/**
	 * LF
	 */
	public static String LF = System.getProperty("line.separator");

	/**
	 * exceptAttributes
	 */
	public static final String[] exceptAttributes = {
		"id",	//$NON-NLS-1$

		//Text
		"text","itemname",	//$NON-NLS-1$ //$NON-NLS-2$
		"url",	//$NON-NLS-1$
		"title",	//$NON-NLS-1$
		"project",	//$NON-NLS-1$
		"open",	//$NON-NLS-1$

		//Compose URL
		"action",	//$NON-NLS-1$
		"program",	//$NON-NLS-1$
		"group",	//$NON-NLS-1$
		"role",	//$NON-NLS-1$
		"parameters"	//$NON-NLS-1$
	};

	//Text
	private String description=null;
	/**
	 * Used by init as the default title, in upper case. A "userdata" child element can later
	 * overwrite it without changing that title.
	 */
	private String itemname=null;
	//MenuItem
	private Vector itemlist=null;
	/**
	 * Set through setParent when the item is added with addItem. A null value marks a root, which
	 * the HTML renderers draw differently.
	 */
	private MenuItemInterface parentItem=null;

	/**
	 * Every item built from a name gets "i0". Ids are therefore unique only if the caller or the
	 * tree assigns them.
	 */
	private String id=null;
	private boolean expand=false;

	//Neighbour
	private MenuItemInterface next,previous,current;
	/**
	 * These three defaults are read from MenuTree when each item is constructed. Changing the
	 * MenuTree values later does not affect items that already exist.
	 */
	private String collapImage=MenuTree.getCollapImage();
	private String expandImage=MenuTree.getExpandImage();
	private String imagePath=MenuTree.getImagePath();

	private String title=null;
	private String url=null;
	private String project=null;
	private String group=null;
	private String role=null;
	private String icon=null;
	private String parameters=null;

	private MenuTree menuTree=null;

	/**
	 * Keys are always lowercased by addAction. A missing key makes canDo answer true, so an empty
	 * map grants every action.
	 */
	private Map permits=new HashMap();
	private String onclick=null;
	private String linkClass=null;
	private String listClass=null;
	/**
	 * When true, descriptions rendered by toListItems are escaped. toLists and toXML always escape
	 * descriptions, and transform never does.
	 */
	private boolean escapeXML=true;

	/**
	 * Constructor
	 */
	public MenuItem(){
		// Delegates with itemName null, so getItemname() stays null until it is set. Code that
		// calls getItemname().trim() must check for null first.
		this("MenuItem");	//$NON-NLS-1$
	}

	/**
	 * Constructor
	 *
	 * @param root
	 * root
	 */
	public MenuItem(Element root){
		super();
		// Builds the whole subtree from the element. This constructor has no MenuTree, so nested
		// "item" elements are built as plain MenuItem objects unless getMenuTree() is non-null.
		this.init(root);
	}

	/**
	 * Constructor
	 *
	 * @param root
	 * root
	 * @param group
	 * group
	 */
	public MenuItem(Element root,String group){
		super();

		// The group is set before init so that nested items created inside init inherit it. init
		// only overrides it when the element has a non-blank "group" attribute.
		this.group=group;

		this.init(root);
	}

	/**
	 * Constructor
	 *
	 * @param menuTree
	 * menuTree
	 */
	public MenuItem(MenuTree menuTree){
		this(menuTree,"MenuItem");	//$NON-NLS-1$
	}

	/**
	 * Constructor
	 *
	 * @param menuTree
	 * menuTree
	 * @param root
	 * root
	 */
	public MenuItem(MenuTree menuTree,Element root){
		super();
		this.menuTree=menuTree;

		// menuTree must be assigned before init, because init calls furnish, role lookup and
		// createMenuItem through it.
		this.init(root);
	}

	/**
	 * Constructor
	 *
	 * @param menuTree
	 * menuTree
	 * @param root
	 * root
	 * @param group
	 * group
	 */
	public MenuItem(MenuTree menuTree,Element root,String group){
		super();
		this.menuTree=menuTree;

		// Same ordering as above: the tree and the group must both be in place before init runs.
		this.group=group;

		this.init(root);
	}

	/**
	 * Constructor
	 *
	 * @param menuTree
	 * menuTree
	 * @param name
	 * name
	 */
	public MenuItem(MenuTree menuTree,String name){
		this(menuTree,name,null);
	}

	/**
	 * Constructor
	 *
	 * @param menuTree
	 * menuTree
	 * @param name
	 * name
	 * @param itemName
	 * itemName
	 */
	public MenuItem(MenuTree menuTree,String name, String itemName){
		super();
		this.menuTree=menuTree;

		this.setDescription(name);
		this.setItemname(itemName);
		// Items built from a name always start with the id "i0".
		this.setId("i0");	//$NON-NLS-1$
	}

	/**
	 * Constructor
	 *
	 * @param name
	 * name
	 */
	public MenuItem(String name){
		this(name,null);
	}

	/**
	 * Constructor
	 *
	 * @param name
	 * name
	 * @param itemName
	 * itemName
	 */
	public MenuItem(String name,String itemName){
		super();

		this.setDescription(name);
		this.setItemname(itemName);
		// Same default id as the tree-based name constructor.
		this.setId("i0");	//$NON-NLS-1$
	}

    /**
     * isExcept
     * @param tag tag
     * @return return
     */
    public static boolean isExcept(String tag){
    	// Reports whether an attribute name is one init handles itself, so the generic attribute
    	// loop skips it. Matching ignores case, and null is never an exception.
    	if (tag==null) return false;
    	
    	for (int i=0;i<exceptAttributes.length;i++){
    		if (tag.equalsIgnoreCase(exceptAttributes[i])) return true; 
    	}    	
    	return false;
    }
	
    /**
     * parseBoolean
     * @param tag tag
     * @return return
     */
    public static boolean parseBoolean(String tag){
    	// Lenient reading: null, and any text that is not a recognised false word, counts as true.
    	// Examples: "off" gives true, "N" gives false, and "0" gives false, but " 0" with a space
    	// gives true.
    	if (tag==null) return true;
    	
    	// "0" is compared exactly, while the word forms ignore case.
    	if (tag.equalsIgnoreCase("false") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("no") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("f") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("n") //$NON-NLS-1$
    	|| tag.equals("0")) //$NON-NLS-1$
    		return false;
    	    	
    	return true;
    }
	
    /**
     * verifyBoolean
     * @param tag tag
     * @return return
     */
    public static boolean verifyBoolean(String tag){
    	// Strict check, unlike parseBoolean: only the ten listed spellings pass, and null fails.
    	// init applies it to the attribute name, not to the value.
    	if (tag==null) return false;
    	
    	if ((tag.equalsIgnoreCase("true") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("false") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("yes") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("no") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("t") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("f") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("y") //$NON-NLS-1$
    	|| tag.equalsIgnoreCase("n") //$NON-NLS-1$
    	|| tag.equals("1") //$NON-NLS-1$
    	|| tag.equals("0")) //$NON-NLS-1$
    		)
    		return true;
    	    	
    	return false;
    }
    
	/**
	 * 产生tab,0个或多个制表符号
	 *
	 * @param out
	 * 输出句柄
	 * @param level
	 * 制表符号个数
	 * @throws java.io.IOException
	 * java.io.IOException异常
	 */
	void addblank(Writer out,int level) throws IOException {
		// A level of zero or less writes nothing.
		for (int i = 0; i < level; i++) {
			out.write("\t"); //$NON-NLS-1$
		}
	}

	/**
	 * Add an action into this menu item
	 *
	 * @param action
	 * action
	 * @param doing
	 * doing
	 */
	protected void addAction(String action,String doing){
		// Removing first and then putting back means the value is replaced under the lowercased
		// key. Two actions that differ only in case therefore share one entry.
		if (action==null) return;

		// Restores the map if something set it to null, which finalize does.
		if (permits==null)
		permits=new Hashtable();
		permits.remove(action.toLowerCase());
		// String.valueOf turns a null doing into the text "null". parseBoolean reads that text as
		// true.
		permits.put(action.toLowerCase(),String.valueOf(doing));
	}

	/**
	 * Fetch all children
	 *
	 * @param menuItem
	 * menuItem
	 * @param vector
	 * vector
	 */
	protected void fetchChilds(MenuItemInterface menuItem,java.util.Vector vector){
		// Walks the tree depth first in document order. Only nodes with no children are collected;
		// inner nodes are walked through but not added. Null entries are skipped.
		if(menuItem==null) return;

		if (menuItem.getItems()==null) return;

		int size=menuItem.getItems().size();
		for (int i=0;i<size;i++){
			MenuItemInterface item=(MenuItemInterface)menuItem.getItems().elementAt(i);
			if(item==null) continue;

			//Leap
			if (item.isLeap())
			vector.addElement(item);

			// Recursing into a node that has no children returns at once, so the recursion depth
			// equals the tree depth.
			fetchChilds(item,vector);
		}
	}

	/**
	 * finalize
	 *
	 * @throws java.lang.Throwable
	 * Throwable
	 */
	protected void finalize() throws java.lang.Throwable{
		// Drops all references held by this item. Children are removed from this list but are not
		// finalized here.
		if (this.itemlist!=null)
		this.itemlist.clear();

		if (this.permits!=null)
		this.permits.clear();

		this.description=null;
		this.itemname=null;
		this.itemlist=null;
		this.parentItem=null;
		this.next=null;
		this.previous=null;
		this.current=null;
		this.collapImage=null;
		this.expandImage=null;
		this.imagePath=null;
		this.title=null;
		this.url=null;
		this.project=null;
		this.group=null;
		this.role=null;
		this.icon=null;
		this.parameters=null;
		this.menuTree=null;
		this.permits=null;

		// The superclass finalizer always runs last, after the fields have been cleared.
		super.finalize();
	}

	/**
	 * Initialize
	 *
	 * @param root
	 * root
	 */
	protected void init(Element root){
		//Text
		setDescription(root.getAttribute("text"));	//$NON-NLS-1$
		// For a missing attribute, DOM getAttribute returns an empty string rather than null.
		// Fields read this way end up "" instead of null.
		setItemname(root.getAttribute("itemname"));	//$NON-NLS-1$

		// The id is taken as is, including "". The null fallback two lines down only fills in a
		// missing value.
		setId(root.getAttribute("id"));	//$NON-NLS-1$
		// The default title is the upper-cased item name, for example "orders" becomes "ORDERS". A
		// non-blank "title" attribute replaces it below.
		setTitle(getItemname().toUpperCase());
		if(id==null) id="i0";	//$NON-NLS-1$

		String attr=root.getAttribute("open");	//$NON-NLS-1$
		// Blank attributes are ignored, so the fields keep their constructor or inherited values.
		// This applies to this block and the blocks that follow.
		if(attr!=null && !attr.trim().equals(""))	//$NON-NLS-1$
		setExpand(parseBoolean(attr));

		attr=root.getAttribute("title");	//$NON-NLS-1$
		if(attr!=null && !attr.trim().equals(""))	//$NON-NLS-1$
		setTitle(attr);

		attr=root.getAttribute("url");	//$NON-NLS-1$
		if(attr!=null && !attr.trim().equals(""))	//$NON-NLS-1$
		setURL(attr);

		attr=root.getAttribute("project");	//$NON-NLS-1$
		if(attr!=null && !attr.trim().equals(""))	//$NON-NLS-1$
		setProject(attr);

		// A non-blank attribute replaces the group passed to the constructor.
		attr=root.getAttribute("group");	//$NON-NLS-1$
		if(attr!=null && !attr.trim().equals(""))	//$NON-NLS-1$
		setGroup(attr);

        //role
        attr=root.getAttribute("role"); //$NON-NLS-1$
        if(attr!=null && !attr.trim().equals(""))   //$NON-NLS-1$
        setRole(attr);

		attr=root.getAttribute("icon");	//$NON-NLS-1$
		if(attr!=null && !attr.trim().equals(""))	//$NON-NLS-1$
		setIcon(attr);

		attr=root.getAttribute("parameters");	//$NON-NLS-1$
		if(attr!=null && !attr.trim().equals(""))	//$NON-NLS-1$
		setParameters(attr);

		//Attribute
		Node attribute;
		// Each attribute not in exceptAttributes becomes a permit entry. If its name is itself a
		// boolean word such as "y" or "1", the value is parsed to "true" or "false". Otherwise the
		// raw value is stored as an action.
		int attrCount=root.getAttributes().getLength();
		for (int k=0;k<attrCount;k++){
			attribute=root.getAttributes().item(k);

			//Except
			if (isExcept(attribute.getNodeName())) continue;
			
			// Either way the entry ends up in permits under the lowercased attribute name.
			if(verifyBoolean(attribute.getNodeName()))
			addPermit(attribute.getNodeName(),parseBoolean(attribute.getNodeValue()));
			else addAction(attribute.getNodeName(),attribute.getNodeValue());
		}

		//Furnish
		if (getMenuTree()!=null){
			//Furnish
			getMenuTree().furnish(this);

			//Role
			if (getGroup()!=null && getRole()==null){
				// Runs after furnish, and only when a group exists and no role was given. The role
				// is looked up from the tree's group-to-role map, and a group with no mapping
				// leaves the role null.
				Map rmap=getMenuTree().getRoles();
				if (rmap!=null){
					String rolename=(String)rmap.get(getGroup());
					if (rolename!=null) setRole(rolename);
				}
			}
		}

		// Child elements are handled after this item's own attributes and permits are complete.
		// Nested items see the final group and role because setParent copies them down.
		Node child;
		NodeList children=root.getChildNodes();
		for (int i=0;i<children.getLength();i++){
			child=children.item(i);
			if(child.getNodeType()!=Node.ELEMENT_NODE) continue;

			if (child.getNodeName().equals("item")){	//$NON-NLS-1$
				// createMenuItem, or a plain MenuItem when there is no tree, receives this item's
				// group as the default. addItem then links the child as a sibling of the previous
				// child and sets this item as its parent.
				if (getMenuTree()!=null)
				addItem(getMenuTree().createMenuItem((Element)child,getGroup()));
				else addItem(new MenuItem((Element)child,getGroup()));
			}
			else
			if (child.getNodeName().equals("userdata")){	//$NON-NLS-1$
				// The element's first child is expected to be a text node. Its value replaces
				// itemname after the title was already derived, and when several userdata elements
				// exist the last one wins.
				Element userdata=(Element)child;
				setItemname(userdata.getFirstChild().getNodeValue());
			}
		}
	}

	/**
	 * Set menuTree
	 *
	 * @param menuTree
	 * menuTree
	 */
	protected void setMenuTree(MenuTree menuTree){
		// Does not propagate to existing children. Each child keeps its own tree reference.
		this.menuTree=menuTree;
	}

	/**
	 * Add item
	 *
	 * @param item
	 * item
	 * @return return
	 */
	public MenuItemInterface addItem(MenuItemInterface item){
		// A null item is ignored and null is returned.
		if(item==null) return null;

		//Contain
		if (this.getItems().contains(item))
		return item;

		//Parent
		item.setParent(this);
		//Item
		this.getItems().addElement(item);
		//Neighbour
		if(current!=null){
			// current is the last item added through addItem. Chaining it to the new item builds
			// the next/previous list that transform uses to find the last sibling.
			current.setNext(item);
			item.setPrevious(current);
		}
		//Current
		current=item;

		return item;
	}

	/**
	 * Get permits.
	 *
	 * @return Returns the permits.
	 * 
	 * @see #getPermit
	 */
	public Map getPermits() {
		// Returns the live map, not a copy. Changes made through it affect canDo and every
		// renderer.
		return permits;
	}

	/**
	 * Add a permit
	 *
	 * @param action
	 * action
	 * @param permit
	 * permit
	 */
	public void addPermit(String action,boolean permit){
		// Stores "true" or "false" as text under the lowercased action name.
		addAction(action,String.valueOf(permit));
	}

	/**
	 * Can alls
	 *
	 * @return return
	 */
	public boolean canAlls(){
		return canDo("all");	//$NON-NLS-1$
	}

	/**
	 * Can delete
	 *
	 * @return return
	 */
	public boolean canDelete(){
		return canDo("delete");	//$NON-NLS-1$
	}

	/**
	 * Can do
	 *
	 * @param action
	 * action
	 * @return return
	 */
	public boolean canDo(String action){
		// Missing map, null action, or a missing key all give true. Only an explicit false word
		// denies an action.
		if (permits==null || action==null)
		return true;

		String permit=getPermit(action);

		return parseBoolean(permit);
	}

	/**
	 * Can export
	 *
	 * @return return
	 */
	public boolean canExport(){
		return canDo("export");	//$NON-NLS-1$
	}

	/**
	 * Can import
	 *
	 * @return return
	 */
	public boolean canImport(){
		return canDo("import");	//$NON-NLS-1$
	}

	/**
	 * Can insert
	 *
	 * @return return
	 */
	public boolean canInsert(){
		return canDo("insert");	//$NON-NLS-1$
	}

	/**
	 * Can retrieve
	 *
	 * @return return
	 */
	public boolean canRetrieve(){
		return canDo("retrieve");	//$NON-NLS-1$
	}

	/**
	 * Can update
	 *
	 * @return return
	 */
	public boolean canUpdate(){
		return canDo("update");	//$NON-NLS-1$
	}

	/**
	 * Can view group
	 *
	 * @return return
	 */
	public boolean canViewgroup(){
		return canDo("viewgroup");	//$NON-NLS-1$
	}

	/**
	 * Can view hierarchy
	 *
	 * @return return
	 */
	public boolean canViewhierarchy(){
		return canDo("viewhierarchy");	//$NON-NLS-1$
	}

	/**
	 * Clone.
	 *
	 * @see java.lang.Object#clone()
	 * @see java.lang.Object#equals(Object)
	 */
	public Object clone(){
		try {
			// Shallow copy: parent, menuTree and the sibling links are shared with the
			// original.
			MenuItem _val=(MenuItem)super.clone();
			
			// Only the child list and the permit map are copied. The children themselves are
			// shared, and they still point to the original as their parent.
			if (itemlist!=null) _val.itemlist=(Vector)itemlist.clone();
			if (permits!=null) _val.permits=new HashMap(permits);
			
			return _val;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			// The class implements Cloneable, so this branch is not expected to run, but callers
			// must allow for null.
			return null;
		}
	}

	/**
	 * Compose URL.
	 *
	 * @return return
	 */
	public String composeURL(){
		// Same as composeURL(null), so no fsKey parameter is added.
		return composeURL(null);
	}
	
	/**
	 * Compose URL.
	 *
	 * @param key
	 * key
	 * @return return
	 */
	public String composeURL(String key){
		StringBuilder buf=new StringBuilder();
		// Only runs when a non-blank item name and a tree exist. Otherwise the result is "".
		if ((getItemname()!=null && !getItemname().trim().equals(""))	//$NON-NLS-1$
		&& getMenuTree()!=null){
			// The tree builds the base address from the item name and qualifier. The overload
			// below then appends key, permits and parameters.
			String composedURL=this.getMenuTree().compose(this.getItemname(),null,this.getMenuTree().getQualifier());

			//Compose
			return composeURL(key,composedURL);
		}

		return buf.toString();
	}
	
	/**
	 * Compose URL.
	 *
	 * @param key
	 * key
	 * @param baseURL
	 * baseURL
	 * @return return
	 */
	public String composeURL(String key,String baseURL){
		// The result is "" when there is no tree, when the item name is blank, when the base is
		// blank, or when the base equals the item name.
		StringBuilder buf=new StringBuilder();
		if ((getItemname()!=null && !getItemname().trim().equals(""))	//$NON-NLS-1$
		&& getMenuTree()!=null){
			String composedURL=baseURL;

			if ((composedURL!=null && !composedURL.trim().equals(""))	//$NON-NLS-1$
			&& (!composedURL.equals(this.getItemname())))
			{
				buf.append(composedURL);
				String separator="?"; //$NON-NLS-1$
				// When the base has no "?", one is appended and the separator becomes empty, so
				// the first parameter follows directly. For example, base "a.jsp", key "K" and
				// permits {delete=true} give "a.jsp?fsKey=K&delete=true".
				if (composedURL.indexOf("?")<0){ //$NON-NLS-1$
					buf.append(separator);
					separator=""; //$NON-NLS-1$
				}
				else separator="&"; //$NON-NLS-1$

	            //key
				if (key!=null && key.length()>0){
					buf.append(separator);

	                buf.append("fsKey="); //$NON-NLS-1$
	                buf.append(key);

	                separator="&"; //$NON-NLS-1$
	            }

				// Iterates in HashMap order, so the order of the permit parameters is not fixed.
				// Names and values are appended without URL encoding.
				Iterator it=this.permits.keySet().iterator();
				Object action,permit;

				//Filter
				while (it.hasNext()){
					action=it.next();
					permit=this.permits.get(action);

					//Separator
					buf.append(separator);

					buf.append(action).append("=").append(permit); //$NON-NLS-1$
					separator="&";	//$NON-NLS-1$
				}
				if ((getParameters()!=null && !getParameters().trim().equals(""))	//$NON-NLS-1$
				){
					//Separator
					buf.append(separator);

					buf.append("parameters=").append(this.getParameters()); //$NON-NLS-1$
					separator="&";	//$NON-NLS-1$
				}
			}
		}

		return buf.toString();
	}
	
	/**
	 * Get version
	 *
	 * @return Version
	 */
	public String fetchVersion() {
		// Appends this class's revision marker to the chain built by the superclass.
		return super.fetchVersion()+MenuItem.class+"=$Revision: 1.18 $\n"; //$NON-NLS-1$
	}

	/**
	 * Find item
	 *
	 * @param itemName
	 * itemName
	 * @return return
	 *
	 * @see com.fs.bean.menu.MenuItemInterface#getItemname()
	 */
	public MenuItemInterface findItem(String itemName){
		//Do it
		if (itemName==null || itemName.trim().equals(""))	//$NON-NLS-1$
		return null;

		// Searches only nodes with no children, and never this item itself. The first match in
		// depth-first order wins, and matching ignores case.
		Vector vector=getAllChilds();
		if (vector==null) return null;

		int size=vector.size();
		MenuItemInterface item;
		for (int i=0;i<size;i++){
			item=(MenuItemInterface)vector.elementAt(i);
			if(item==null) continue;

			if (itemName.equalsIgnoreCase(item.getItemname())) return item;
		}

		return null;
	}

	/**
	 * Find items
	 *
	 * @param itemName
	 * itemName
	 * @return return
	 */
	public MenuItemInterface[] findItems(String itemName){
		//Do it
		if (itemName==null || itemName.trim().equals(""))	//$NON-NLS-1$
		return null;

		// Collects every matching node with no children, in depth-first order. Returns null rather
		// than an empty array when nothing matches.
		Vector items=new Vector();

		Vector vector=getAllChilds();
		if (vector!=null){
			int size=vector.size();
			MenuItemInterface item;
			for (int i=0;i<size;i++){
				item=(MenuItemInterface)vector.elementAt(i);
				if(item==null) continue;

				if (itemName.equalsIgnoreCase(item.getItemname()))
				items.addElement(item);
			}
		}

		if (items.size()>0){
			MenuItemInterface[] result=new MenuItemInterface[items.size()];

			items.toArray(result);

			//Result
			return result;
		}

		return null;
	}

	/**
	 * Get all childs
	 *
	 * @return return
	 */
	public Vector getAllChilds(){
		// Always returns a new Vector, empty when there are no descendants. Only nodes with no
		// children are included.
		Vector result=new java.util.Vector();

		fetchChilds(this,result);

		return result;
	}

	/**
	 * Get Childs
	 *
	 * @return return
	 */
	public Vector getChilds(){
		// Direct children only, and only those that have no children of their own. Nested nodes
		// are not included.
		Vector result=new Vector();

		int size;
		MenuItemInterface item;
		if(itemlist!=null){
			size=itemlist.size();
			for (int i=0;i<size;i++){
				item=(MenuItemInterface)itemlist.elementAt(i);
				if(item==null) continue;
				if(item.isLeap())
				result.addElement(item);
			}
			return result;
		}

		return result;
	}

	/**
	 * Get collapImage.
	 *
	 * @return Returns the collapImage.
	 */
	public String getCollapImage() {
		return collapImage;
	}

	/**
	 * Get description
	 *
	 * @return return
	 */
	public String getDescription(){
		return description;
	}

	/**
	 * Get expandImage.
	 *
	 * @return Returns the expandImage.
	 */
	public String getExpandImage() {
		return expandImage;
	}

	/**
	 * Get grp
	 *
	 * @return return
	 */
	public String getGroup(){
		return group;
	}

    /**
     * Get icon
     *
     * @return return
     */
    public String getIcon() {
        return icon;
    }

    /**
	 * Get id.
	 *
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get imagePath.
	 *
	 * @return Returns the imagePath.
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Get item at
	 *
	 * @param index
	 * index
	 * @return return
	 */
	public MenuItemInterface getItemAt(int index){
		if(itemlist==null) return null;

		// An index at or past the end gives null. A negative index is passed to elementAt, which
		// throws.
		if (itemlist.size()>index)
		return (MenuItemInterface)itemlist.elementAt(index);

		return null;
	}

	/**
	 * Get ID.
	 *
	 * @return ID
	 */
	public String getItemID() {
		// Returns the item name as the tree composes it when a tree exists and the name is
		// non-blank. Otherwise the raw item name, possibly null or blank, is returned.
		String id=getItemname();
		if (id!=null && id.trim().length()>0 && getMenuTree()!=null)
		id=getMenuTree().composeItemName(getItemname(),null);
		
		return id;
	}
	
	/**
	 * Get itemname.
	 *
	 * @return Returns the itemname.
	 */
	public String getItemname() {
		return itemname;
	}

	/**
	 * Get items.
	 *
	 * @return Returns the items.
	 */
	public Vector getItems() {
		// Creates the list on first access, so this never returns null. Calling it makes isEmpty
		// and isLeap depend on the list's contents rather than on its absence.
		if (itemlist==null)
		itemlist=new Vector();

		return itemlist;
	}

	/**
	 * Get link class
	 *
	 * @return linkClass
	 */
	public String getLinkClass() {
		return linkClass;
	}
	
	/**
	 * Get list class
	 *
	 * @return listClass
	 */
	public String getListClass() {
		return listClass;
	}
	
	/**
	 * Get major item
	 *
	 * @return return
	 */
	public MenuItemInterface getMajorItem() {
		//Group
		if (getGroup()!=null && getGroup().length()>0)
		return this;

		// Returns this item or the nearest ancestor with a non-empty group, or null if no item up
		// to the root has one.
		MenuItemInterface p=getParent();
		for (;p!=null;p=p.getParent()){
			//Group
			if (p.getGroup()!=null && p.getGroup().length()>0)
			return p;
		}

		return null;
	}
	
	/**
	 * Get menuTree
	 *
	 * @return return
	 */
	public MenuTree getMenuTree(){
		return menuTree;
	}
	
	/**
	 * Get next
	 *
	 * @return return
	 */
	public MenuItemInterface getNext(){
		return next;
	}
	
	/**
	 * Get on click
	 *
	 * @return return
	 */
	public String getOnClick() {
		return onclick;
	}
	
	/**
	 * Get parameters.
	 *
	 * @return Returns the parameters.
	 */
	public String getParameters() {
		return parameters;
	}
	
	/**
	 * Get parent
	 *
	 * @return return
	 */
	public MenuItemInterface getParent(){
		return parentItem;
	}
	
	/**
	 * Get permit
	 *
	 * @param action
	 * action
	 * @return return
	 * 
	 * @see #getPermits
	 */
	public String getPermit(String action){
		if (action==null)
		return null;

		if (permits==null) return null;

		// The lookup lowercases the action the same way addAction does, so "Delete" finds
		// "delete".
		return (String)permits.get(action.toLowerCase());
	}

	/**
	 * Get previous
	 *
	 * @return return
	 */
	public MenuItemInterface getPrevious(){
		return previous;
	}

	/**
	 * Get project.
	 *
	 * @return Returns the project.
	 */
	public String getProject() {
		return project;
	}

    /**
     * get the role
     * @return role
     */
    public String getRole() {
        return role;
    }

    /**
	 * Get title.
	 *
	 * @return Returns the title.
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Get url.
	 *
	 * @return Returns the url.
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Insert item at
	 *
	 * @param item
	 * item
	 * @param index
	 * index
	 */
	public void insertItemAt(MenuItemInterface item,int index){
		if(item==null) return;

		if(itemlist==null) return;

		// Does nothing until the list exists. The next and previous links, and the parent of the
		// inserted item, are left as they are.
		itemlist.insertElementAt(item,index);
	}
	
	/**
	 * Is empty
	 *
	 * @return return
	 */
	public boolean isEmpty() {
		// true both when no list exists and when the list is empty.
		return (itemlist==null?true:itemlist.isEmpty());
	}
	
	/**
	 * Is escapeXML
	 *
	 * @return Returns the escapeXML.
	 */
	public boolean isEscapeXML() {
		return escapeXML;
	}
	
	/**
	 * Is expand
	 *
	 * @return return
	 */
	public boolean isExpand() {
		return expand;
	}
	
	/**
	 * Is leap
	 *
	 * @return return
	 */
	public boolean isLeap(){
		// true when there are no children; a node with children gives false. getChilds,
		// fetchChilds and transform branch on this.
		if(itemlist==null) return true;

		if (itemlist.size()==0)
		return true;

		return false;
	}

	/**
	 * Obtain
	 *
	 * @param permission
	 * permission
	 * 
	 * @see #retain
	 */
	public void obtain(Map permission){
		// Merges permissions by OR: an action stays allowed if it already was, or if the map
		// allows it. For example, a current value of false with an incoming "yes" gives true.
		// Values must be non-null, because toString is called on them.
		if(permission==null) return;

		Iterator it=permission.keySet().iterator();
		Object key,value;
		boolean can;
		while (it.hasNext()){
			key=it.next();
			if (key==null) continue;
	
			can=canDo(key.toString());
			value=permission.get(key);
	
			//Permit
			addPermit(key.toString(),can || parseBoolean(value.toString()));
		}
	}
	
	/**
	 * Remove item at
	 *
	 * @param index
	 * index
	 */
	public void removeItemAt(int index){
		if(itemlist==null) return;

		// Indexes past the end are ignored, but a negative index throws. Sibling links are not
		// updated.
		if (itemlist.size()>index)
		itemlist.removeElementAt(index);
	}
	
	/**
	 * Remove items
	 */
	public void removeItems(){
		if(itemlist==null) return;

		// Clears the children but keeps current, so a later addItem still links to the last child
		// that was removed.
		itemlist.removeAllElements();
	}
	
	/**
	 * Retain
	 *
	 * @param permission
	 * permission
	 * 
	 * @see #obtain
	 */
	public void retain(Map permission){
		// Narrows permissions by AND: an action stays allowed only if it already was and the map
		// also allows it. For example, a current value of true with an incoming "0" gives false. A
		// missing key counts as true on this side.
		if (permission==null) return;

		Iterator it=permission.keySet().iterator();

		Object key;
		Object value;

		boolean can;
		while(it.hasNext()){
			key=it.next();

			if (key==null) continue;

			can=canDo(key.toString());

			value=permission.get(key);

			//Permit
			addPermit(key.toString(),can && parseBoolean(value.toString()));
		}
	}

	/**
	 * Set can alls
	 *
	 * @param can
	 * can
	 */
	public void setCanAlls(boolean can){
		addPermit("all",can);	//$NON-NLS-1$
	}

	/**
	 * Set can delete
	 *
	 * @param can
	 * can
	 */
	public void setCanDelete(boolean can){
		addPermit("delete",can);	//$NON-NLS-1$
	}

	/**
	 * Set can export
	 *
	 * @param can
	 * can
	 */
	public void setCanExport(boolean can){
		addPermit("export",can);	//$NON-NLS-1$
	}

	/**
	 * Set can import
	 *
	 * @param can
	 * can
	 */
	public void setCanImport(boolean can){
		addPermit("import",can);	//$NON-NLS-1$
	}

	/**
	 * Set can insert
	 *
	 * @param can
	 * can
	 */
	public void setCanInsert(boolean can){
		addPermit("insert",can);	//$NON-NLS-1$
	}

	/**
	 * Set can retrieve
	 *
	 * @param can
	 * can
	 */
	public void setCanRetrieve(boolean can){
		addPermit("retrieve",can);	//$NON-NLS-1$
	}

	/**
	 * Set can update
	 *
	 * @param can
	 * can
	 */
	public void setCanUpdate(boolean can){
		addPermit("update",can);	//$NON-NLS-1$
	}

	/**
	 * Set can view group
	 *
	 * @param can
	 * can
	 */
	public void setCanViewgroup(boolean can){
		addPermit("viewgroup",can);	//$NON-NLS-1$
	}

	/**
	 * Set can view hierarchy
	 *
	 * @param can
	 * can
	 */
	public void setCanViewhierarchy(boolean can){
		addPermit("viewhierarchy",can);	//$NON-NLS-1$
	}

	/**
	 * Set collapImage.
	 *
	 * @param image
	 * image
	 */
	public void setCollapImage(String image) {
		// An empty or null value is replaced by "folderClosed.gif" the next time transform draws
		// this item collapsed.
		this.collapImage = image;
	}	

	/**
	 * Set description
	 *
	 * @param description
	 * description
	 */
	public void setDescription(String description) {
		this.description=description;
	}
	
	/**
	 * Set escapeXML.
	 *
	 * @param escapeXML
	 * The escapeXML to set.
	 */
	public void setEscapeXML(boolean escapeXML) {
		this.escapeXML = escapeXML;
	}
	
	/**
	 * Set expand
	 *
	 * @param expand
	 * expand
	 */
	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	
	/**
	 * Set expandImage.
	 *
	 * @param image
	 * image
	 */
	public void setExpandImage(String image) {
		// An empty or null value is replaced by "folderOpen.gif" the next time transform draws
		// this item expanded.
		this.expandImage = image;
	}

	/**
	 * Set grp
	 *
	 * @param group
	 * group
	 *
	 * @see #setRole
	 */
	public void setGroup(String group){
		this.group=group;
	}

	/**
	 * Set icon
	 *
	 * @param icon
	 * icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Set id
	 *
	 * @param ID
	 * ID
	 */
	public void setId(String ID) {
		this.id=ID;
	}

	/**
	 * Set imagePath.
	 *
	 * @param path
	 * path
	 */
	public void setImagePath(String path) {
		this.imagePath = path;
	}

	/**
	 * Set itemname.
	 *
	 * @param name
	 * name
	 */
	public void setItemname(String name) {
		this.itemname=name;
	}

	/**
	 * Set link class
	 *
	 * @param linkClass linkClass
	 */
	public void setLinkClass(String linkClass) {
		this.linkClass = linkClass;
	}
	
	/**
	 * Set list class
	 *
	 * @param listClass listClass
	 */
	public void setListClass(String listClass) {
		this.listClass = listClass;
	}

	/**
	 * Set next
	 *
	 * @param item
	 * item
	 */
	public void setNext(MenuItemInterface item){
		this.next=item;
	}

	/**
	 * Set on click
	 *
	 * @param onclick onclick
	 */
	public void setOnClick(String onclick) {
		this.onclick = onclick;
	}
	
	/**
	 * Set parameters.
	 *
	 * @param parameters
	 * The parameters to set.
	 */
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * Set parent
	 *
	 * @param parent
	 * parent
	 */
	public void setParent(MenuItemInterface parent){
		// A null parent only clears the link. A non-null parent pushes its group and role down,
		// but never clears this item's own values with nulls.
		this.parentItem=parent;

		if (parent!=null){
			if (parent.getGroup()!=null)
			setGroup(parent.getGroup());

			if (parent.getRole()!=null)
			setRole(parent.getRole());
		}
	}

	/**
	 * Set previous
	 *
	 * @param item
	 * item
	 */
	public void setPrevious(MenuItemInterface item){
		this.previous=item;
	}

	/**
	 * Set project.
	 *
	 * @param project
	 * The project to set.
	 */
	public void setProject(String project) {
		this.project = project;
	}

    /**
     * set the role
     * @param role role
     */
    public void setRole(String role) {
        this.role = role;
    }

    /**
	 * Set title.
	 *
	 * @param title
	 * The title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Set url.
	 *
	 * @param url
	 * The url to set.
	 */
	public void setURL(String url) {
		this.url = url;
	}
	
	/**
	 * To list items
	 *
	 * @param level
	 * level
	 * @param polish
	 * polish
	 * @return return
	 */
	public String toListItems(int level,ComposeInterface polish){
		StringBuilder buf = new StringBuilder();

		// An item with a blank name writes no <li> of its own, but its children are still
		// rendered, at one level deeper.
		if (getItemname()!=null && getItemname().trim().length()>0){
			for (int i = 0; i < level; i++) {
				buf.append("\t"); //$NON-NLS-1$
			}
	
			//Polish,before
			String before=(polish!=null?polish.beginElement(new ComposeEvent(this,level,true,buf)):null);
	
			// Extra classes are added after the fixed base classes, separated by a space, and only
			// when they are non-blank.
			String lclass=(getListClass()!=null && getListClass().trim().length()>0?" "+this.getListClass():""); //$NON-NLS-1$ //$NON-NLS-2$
			String aclass=(getLinkClass()!=null && getLinkClass().trim().length()>0?" "+this.getLinkClass():""); //$NON-NLS-1$ //$NON-NLS-2$
			
			buf.append("<li class=\"lilistclass").append(lclass).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append("><a href=\"#0\"").append(" class=\"lilinkclass").append(aclass).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (getGroup()!=null && !getGroup().trim().equals("")){ //$NON-NLS-1$
				buf.append(" group=\""); //$NON-NLS-1$
	
				buf.append(BeanUtility.preserveXML(getGroup()));
				buf.append("\""); //$NON-NLS-1$
			}
	
			if (getTitle()!=null && !getTitle().trim().equals("")){ //$NON-NLS-1$
				buf.append(" title=\""); //$NON-NLS-1$
	
				buf.append(BeanUtility.preserveXML(getTitle()));
				buf.append("\""); //$NON-NLS-1$
			}
	
			if (isExpand())
			buf.append(" open=\"1\""); //$NON-NLS-1$
	
			if (getItemname()!=null && !getItemname().trim().equals("")){ //$NON-NLS-1$
				buf.append(" pid=\""); //$NON-NLS-1$
	
				buf.append(BeanUtility.preserveXML(getItemname()));
				buf.append("\""); //$NON-NLS-1$
			}
	
			//Project
			if (getProject()!=null && !getProject().trim().equals("")){ //$NON-NLS-1$
				buf.append(" project=\""); //$NON-NLS-1$
	
				buf.append(BeanUtility.preserveXML(getProject()));
				buf.append("\""); //$NON-NLS-1$
			}

            //Role
            if (getRole()!=null && !getRole().trim().equals("")){ //$NON-NLS-1$
                buf.append(" role=\""); //$NON-NLS-1$

                buf.append(BeanUtility.preserveXML(getRole()));
                buf.append("\""); //$NON-NLS-1$
            }
	
			//URL
			if (getURL()!=null && !getURL().trim().equals("")){ //$NON-NLS-1$
				buf.append(" url=\""); //$NON-NLS-1$
				// url, the permit values and parameters are written as given, without preserveXML.
				// Group, title, item name, project and role are escaped.
				buf.append(this.getURL());
				buf.append("\""); //$NON-NLS-1$
			}
			else
			if ((getItemname()!=null && !getItemname().trim().equals(""))	//$NON-NLS-1$
			&& getMenuTree()!=null){
				// A composed address is written only when it is non-blank and differs from the
				// item name.
				String composedURL=this.getMenuTree().compose(this.getItemname(),null,this.getMenuTree().getQualifier());
	
				if (composedURL!=null && !composedURL.trim().equals(""))	//$NON-NLS-1$
				if (!composedURL.equals(this.getItemname())){
					buf.append(" url=\""); //$NON-NLS-1$
					buf.append(composedURL);
					buf.append("\""); //$NON-NLS-1$
				}
			}
	
			Iterator it=this.permits.keySet().iterator();
			Object action,permit;
	
			/*
			 * Permit
			 */
			while (it.hasNext()){
				action=it.next();
				permit=this.permits.get(action);
	
				buf.append(" ").append(action).append("=\"").append(permit).append("\""); //$NON-NLS-1$ //$NON-NLS-2$	//$NON-NLS-3$
			}
	
			/*
			* Parameters
			*/
			if (getParameters()!=null && !getParameters().trim().equals("")){	//$NON-NLS-1$
				buf.append(" parameters=\""); //$NON-NLS-1$
				buf.append(this.getParameters());
				buf.append("\""); //$NON-NLS-1$
			}
	
			/*
			 * ONCLICK
			 */
			if (getOnClick()!=null && getOnClick().trim().length()>0){
				buf.append(" onclick=\""); //$NON-NLS-1$
				buf.append(this.getOnClick());
				buf.append("\""); //$NON-NLS-1$
			}
	
			buf.append(">");	//$NON-NLS-1$
			buf.append((before==null?"":before)); //$NON-NLS-1$
	
			//Escape XML
			if (!isEscapeXML())
			buf.append(getDescription());
			else
			buf.append(BeanUtility.preserveXML(getDescription()));
	
			//Polish,after
			String after=(polish!=null?polish.afterElement(new ComposeEvent(this,level,true,buf)):null);
			buf.append((after==null?"":after)); //$NON-NLS-1$
			buf.append("</a>\n"); //$NON-NLS-1$
	
			for (int i = 0; i < level; i++) {
				buf.append("\t"); //$NON-NLS-1$
			}
			buf.append("</li>\n"); //$NON-NLS-1$
	
			// Makeup hooks run after this item's closing tag. The event's flag is true for the
			// item and false for its child list.
			if (polish instanceof MakeupInterface){
				((MakeupInterface)polish).afterMakeup(new ComposeEvent(this,level,true,buf));
			}
		}
	
		//ItemList
		if (itemlist!=null && itemlist.size() > 0) {
			//Polish,before
			String before=(polish!=null?polish.beginElement(new ComposeEvent(this,level,false,buf)):null);
			// Children follow this item directly, framed only by the polish hooks; no <ul> is
			// written here.
			buf.append((before==null?"":before)); //$NON-NLS-1$
	
			int size=itemlist.size();
			MenuItemInterface item;
			for (int i=0;i<size;i++){
				item=(MenuItemInterface)itemlist.elementAt(i);
	
				if(item==null) continue;
				buf.append(item.toListItems(level+1,polish));
			}
	
			//Polish,after
			String after=(polish!=null?polish.afterElement(new ComposeEvent(this,level,false,buf)):null);
			buf.append((after==null?"":after)); //$NON-NLS-1$
	
			if (polish instanceof MakeupInterface){
				((MakeupInterface)polish).afterMakeup(new ComposeEvent(this,level,false,buf));
			}
		}
	
		return buf.toString();
	}
	
	/**
	 * To lists
	 *
	 * @return return
	 *
	 * @see #toXML()
	 */
	public String toLists(){
		// Starts at one tab of indent.
		return toLists(1);
	}
	
	/**
	 * To lists
	 *
	 * @param level
	 * level
	 * @return return
	 *
	 * @see #toXML(int)
	 */
	public String toLists(int level){
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < level; i++) {
			buf.append("\t"); //$NON-NLS-1$
		}
		// Unlike toListItems, this always writes an <li>, even when the item name is blank.
		buf.append("<li><a href=\"#0\" "); //$NON-NLS-1$
		if (getGroup()!=null && !getGroup().trim().equals("")){ //$NON-NLS-1$
			buf.append(" group=\""); //$NON-NLS-1$

			buf.append(BeanUtility.preserveXML(getGroup()));
			buf.append("\""); //$NON-NLS-1$
		}

		if (getTitle()!=null && !getTitle().trim().equals("")){ //$NON-NLS-1$
			buf.append(" title=\""); //$NON-NLS-1$

			buf.append(BeanUtility.preserveXML(getTitle()));
			buf.append("\""); //$NON-NLS-1$
		}

		if (isExpand())
		buf.append(" open=\"1\""); //$NON-NLS-1$

		if (getItemname()!=null && !getItemname().trim().equals("")){ //$NON-NLS-1$
			buf.append(" pid=\""); //$NON-NLS-1$

			buf.append(BeanUtility.preserveXML(getItemname()));
			buf.append("\""); //$NON-NLS-1$
		}

		//Project
		if (getProject()!=null && !getProject().trim().equals("")){ //$NON-NLS-1$
			buf.append(" project=\""); //$NON-NLS-1$

			buf.append(BeanUtility.preserveXML(getProject()));
			buf.append("\""); //$NON-NLS-1$
		}

        //Role
        if (getRole()!=null && !getRole().trim().equals("")){ //$NON-NLS-1$
            buf.append(" role=\""); //$NON-NLS-1$

            buf.append(BeanUtility.preserveXML(getRole()));
            buf.append("\""); //$NON-NLS-1$
        }

		//URL
		if (getURL()!=null && !getURL().trim().equals("")){ //$NON-NLS-1$
			buf.append(" url=\""); //$NON-NLS-1$
			buf.append(this.getURL());
			buf.append("\""); //$NON-NLS-1$
		}
		else
		if ((getItemname()!=null && !getItemname().trim().equals(""))	//$NON-NLS-1$
		&& getMenuTree()!=null){
			String composedURL=this.getMenuTree().compose(this.getItemname(),null,this.getMenuTree().getQualifier());

			if (composedURL!=null && !composedURL.trim().equals(""))	//$NON-NLS-1$
			if (!composedURL.equals(this.getItemname())){
				buf.append(" url=\""); //$NON-NLS-1$
				buf.append(composedURL);
				buf.append("\""); //$NON-NLS-1$
			}
		}

		Iterator it=this.permits.keySet().iterator();
		Object action,permit;

		/*
		 * Permit
		 */
		while (it.hasNext()){
			action=it.next();
			permit=this.permits.get(action);

			buf.append(" ").append(action).append("=\"").append(permit).append("\""); //$NON-NLS-1$ //$NON-NLS-2$	//$NON-NLS-3$
		}

		/*
		* Parameters
		*/
		if (getParameters()!=null && !getParameters().trim().equals("")){	//$NON-NLS-1$
			buf.append(" parameters=\""); //$NON-NLS-1$
			buf.append(this.getParameters());
			buf.append("\""); //$NON-NLS-1$
		}

		buf.append(">");	//$NON-NLS-1$
		buf.append(BeanUtility.preserveXML(getDescription()));
		buf.append("</a>\n"); //$NON-NLS-1$

		// The nested <ul> is written only when there are children, so a node with no children
		// closes straight after its link.
		if (itemlist!=null && itemlist.size() > 0){
			for (int i = 0; i < level; i++) {
				buf.append("\t"); //$NON-NLS-1$
			}
			buf.append("<ul>\n"); //$NON-NLS-1$

			int size=itemlist.size();
			MenuItemInterface item;
			for (int i=0;i<size;i++){
				item=(MenuItemInterface)itemlist.elementAt(i);

				if(item==null) continue;
				buf.append(item.toLists(level+1));
			}

			for (int i = 0; i < level; i++) {
				buf.append("\t"); //$NON-NLS-1$
			}
			buf.append("</ul>\n"); //$NON-NLS-1$
		}

		for (int i = 0; i < level; i++) {
			buf.append("\t"); //$NON-NLS-1$
		}
		buf.append("</li>\n"); //$NON-NLS-1$

		return buf.toString();
	}
	
	/**
	 * toString
	 *
	 * @return return
	 */
	public String toString(){
		return super.toString()+"{id="+this.id+",name="+this.itemname+",desc="+this.description+",group="+this.group+"}"; //$NON-NLS-1$ //$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$	//$NON-NLS-5$
	}
	
	/**
	 * To XML string
	 *
	 * @return return
	 *
	 * @see #toXML(int)
	 */
	public String toXML(){
		// Starts at one tab of indent.
		return toXML(1);
	}

	/**
	 * to the XML
	 * @param level level
	 * @return return
	 */
	public String toXML(int level){
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < level; i++) {
			buf.append("\t"); //$NON-NLS-1$
		}
		// The attribute names match what init reads, so the output can be parsed back. Permits are
		// written as plain attributes and return through the generic attribute loop.
		buf.append("<item text=\"").append(BeanUtility.preserveXML(getDescription())).append("\"");	//$NON-NLS-1$ //$NON-NLS-2$
		if (getId()!=null && !getId().trim().equals("")) //$NON-NLS-1$
		buf.append(" id=\"").append(getId()).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		if (getGroup()!=null && !getGroup().trim().equals("")) //$NON-NLS-1$
		buf.append(" group=\"").append(BeanUtility.preserveXML(getGroup())).append("\""); //$NON-NLS-1$ //$NON-NLS-2$

		if (getTitle()!=null && !getTitle().trim().equals("")){ //$NON-NLS-1$
			buf.append(" title=\"").append(BeanUtility.preserveXML(getTitle())).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (isExpand())
		buf.append(" open=\"1\""); //$NON-NLS-1$

		if (getItemname()!=null && !getItemname().trim().equals("")) //$NON-NLS-1$
		buf.append(" itemname=\"").append(BeanUtility.preserveXML(getItemname())).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
        //Project
		if (getProject()!=null && !getProject().trim().equals("")) //$NON-NLS-1$
		buf.append(" project=\"").append(BeanUtility.preserveXML(getProject())).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
        //Role
        if (getRole()!=null && !getRole().trim().equals("")) //$NON-NLS-1$
        buf.append(" role=\"").append(BeanUtility.preserveXML(getRole())).append("\""); //$NON-NLS-1$ //$NON-NLS-2$

		//URL
		if (getURL()!=null && !getURL().trim().equals("")) //$NON-NLS-1$
		buf.append(" url=\"").append(this.getURL()).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		else
		if ((getItemname()!=null && !getItemname().trim().equals(""))	//$NON-NLS-1$
		&& getMenuTree()!=null){
			String composedURL=this.getMenuTree().compose(this.getItemname(),null,this.getMenuTree().getQualifier());

			if (composedURL!=null && !composedURL.trim().equals(""))	//$NON-NLS-1$
			if (!composedURL.equals(this.getItemname()))
			buf.append(" url=\"").append(composedURL).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Iterator it=this.permits.keySet().iterator();
		Object action,permit;

		/*
		 * Permit
		 */
		while (it.hasNext()){
			action=it.next();
			permit=this.permits.get(action);

			buf.append(" ").append(action).append("=\"").append(permit).append("\""); //$NON-NLS-1$ //$NON-NLS-2$	//$NON-NLS-3$
		}

		/*
		* Parameters
		*/
		if (getParameters()!=null && !getParameters().trim().equals("")) //$NON-NLS-1$
		buf.append(" parameters=\"").append(this.getParameters()).append("\""); //$NON-NLS-1$ //$NON-NLS-2$

		buf.append(">\n"); //$NON-NLS-1$

		// An existing but empty list gives an <item> element with no children, closed on its own
		// line.
		if (itemlist!=null){
			int size=itemlist.size();
			MenuItemInterface item;
			for (int i=0;i<size;i++){
				item=(MenuItemInterface)itemlist.elementAt(i);

				if(item==null) continue;
				buf.append(item.toXML(level+1));
			}
		}

		for (int i = 0; i < level; i++) {
			buf.append("\t"); //$NON-NLS-1$
		}
		buf.append("</item>\n"); //$NON-NLS-1$

		return buf.toString();
	}

	/**
	 * transform
	 *
	 * @param out
	 * out
	 * @throws java.io.IOException
	 * IOException
	 */
	public void transform(Writer out) throws IOException {
		transform(out,1);
	}

	/**
	 * @param out
	 * out
	 * @param level
	 * level
	 * @throws java.io.IOException
	 * IOException
	 */
	public void transform(Writer out,int level) throws IOException {
		//Window style
		String ws=(String)GlobalVariable.getVariable("WINDOW_STYLE");	//$NON-NLS-1$
		// WINDOW_STYLE selects the image set. A missing value means "XP", and the comparison
		// ignores case.
		if(ws==null) ws="XP";	//$NON-NLS-1$

		/////////// Global ////////////////
		/////////// Table ////////////////
		addblank(out,level);
		// Write in
		out
		.write("<TABLE style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" cellSpacing=\"0\" cellPadding=\"0\" border=\"0\" class=\"standardTreeTable\">" //$NON-NLS-1$
		+LF);

		addblank(out,level);
		out.write("	<TBODY>"); //$NON-NLS-1$
		out.write(LF);

		/////////// TR ////////////////
		addblank(out,level);
		out.write("		<TR id=\""); //$NON-NLS-1$
		// getId() is written without a null check. Items made by the constructors here always have
		// a non-null id.
		out.write(getId());
		// Write in
		out.write("\" class=\"standardRow\" leaf=\""); //$NON-NLS-1$
		// Write in
		out.write(String.valueOf(this.isLeap()));
		// Write in
		out.write("\""); //$NON-NLS-1$

		// The default image path is stored on the item, so it persists after rendering.
		if (getImagePath()==null || getImagePath().trim().equals(""))	//$NON-NLS-1$
		setImagePath("../imgs/");	//$NON-NLS-1$
		// Write in
		if (this.getParent()==null)
		{
			// Row images depend on position: root, last sibling (next is null), or middle sibling.
			// In XP style all three positions use the same pair.
			if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
				out.write(" img1=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("minus.gif\" img2=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("plus.gif\""); //$NON-NLS-1$
			}
			else{
				out.write(" img1=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("minus5.gif\" img2=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("plus5.gif\""); //$NON-NLS-1$
			}
		}
		else if(this.getNext()==null)
		{
			if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
				out.write(" img1=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("minus.gif\" img2=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("plus.gif\""); //$NON-NLS-1$
			}
			else{
				out.write(" img1=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("minus2.gif\" img2=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("plus2.gif\""); //$NON-NLS-1$
			}
		}
		else
		{
			if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
				out.write(" img1=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("minus.gif\" img2=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("plus.gif\""); //$NON-NLS-1$
			}
			else{
				out.write(" img1=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("minus3.gif\" img2=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write("plus3.gif\""); //$NON-NLS-1$
			}
		}
		out.write(">"); //$NON-NLS-1$
		out.write(LF);
		/////////// TR TD ////////////////
		addblank(out,level);
		out.write("			<TD class=\"standartTreeImage\">"); //$NON-NLS-1$
		// We judge that if it is the leaf
		if(isLeap())
		{
			// For a node with no children, the first cell shows a connector line, or spaces in XP
			// style. A line image is chosen when more siblings follow, line2 when this is the last
			// sibling.
			if(this.getNext() != null)
			{
				if (!ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
					out
					.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
					out.write(this.getImagePath());
					out
					.write("line3.gif\" border=0></IMG>"); //$NON-NLS-1$
				}
				else out.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$
			}
			else
			{
				if (!ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
					out
					.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
					out.write(this.getImagePath());
					out
					.write("line2.gif\" border=0></IMG>"); //$NON-NLS-1$
				}
				else out.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$
			}
		}
		// Not the leaf,we judge whether it is the root node
		else if(this.getParent()==null)
		{
			// If it is the root node to judge whether it is undulation or the first layer is not the undulation icon
			if( this.isExpand() )
			{
				if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
					out
					.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
					out.write(this.getImagePath());
					out
					.write("minus.gif\" border=0></IMG>"); //$NON-NLS-1$
				}
				else{
					out
					.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
					out.write(this.getImagePath());
					out
					.write("minus5.gif\" border=0></IMG>"); //$NON-NLS-1$
				}
			}
			else
			{
				if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
					out
					.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
					out.write(this.getImagePath());
					out
					.write("plus.gif\" border=0></IMG>"); //$NON-NLS-1$
				}
				else{
					out
					.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
					out.write(this.getImagePath());
					out
					.write("plus5.gif\" border=0></IMG>"); //$NON-NLS-1$
				}
			}
		}
		else
		{
			// If the next item be null,it represents it is the last item in the same layer
			if(this.getNext() == null)
			{
				// Then judge it is undulation or collapsed icon
				if(this.isExpand())
				{
					if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("minus.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
					else{
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("minus2.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
				}
				else
				{
					if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("plus.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
					else{
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("plus2.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
				}
			}
			else
			{
				// Then judge it is undulation or collapsed icon
				if(this.isExpand())
				{
					if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("minus.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
					else{
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("minus3.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
				}
				else
				{
					if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("plus.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
					else{
						out
						.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""); //$NON-NLS-1$
						out.write(this.getImagePath());
						out
						.write("plus3.gif\" border=0></IMG>"); //$NON-NLS-1$
					}
				}
			}
		}
		out.write("</TD>"); //$NON-NLS-1$
		out.write(LF);

		/////////// TR TD ////////////////
		addblank(out,level);
		out.write("			<TD class=\"standartTreeImage\">"); //$NON-NLS-1$
		// Whether it is the leaf
		if(isLeap())
		{
			out
			.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; WIDTH: 18px; PADDING-TOP: 0px; HEIGHT: 18px\" src=\""); //$NON-NLS-1$
			out.write(this.getImagePath());
			out
			.write("leaf.gif\" border=0></IMG>"); //$NON-NLS-1$
		}
		else
		{
			if (isExpand()){
				// Default folder images are stored on the item the first time they are needed.
				if (this.getExpandImage()==null || this.getExpandImage().trim().equals("")) //$NON-NLS-1$
				this.setExpandImage("folderOpen.gif"); //$NON-NLS-1$

				out
				.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; WIDTH: 18px; PADDING-TOP: 0px; HEIGHT: 18px\" src=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write(this.getExpandImage());
				out.write("\" border=0></IMG>"); //$NON-NLS-1$
			}
			else
			{
				if (this.getCollapImage()==null || this.getCollapImage().trim().equals("")) //$NON-NLS-1$
				this.setCollapImage("folderClosed.gif"); //$NON-NLS-1$

				out
				.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; WIDTH: 18px; PADDING-TOP: 0px; HEIGHT: 18px\" src=\""); //$NON-NLS-1$
				out.write(this.getImagePath());
				out.write(this.getCollapImage());
				out.write("\" border=0></IMG>"); //$NON-NLS-1$
			}
		}
		out.write("</TD>"); //$NON-NLS-1$
		out.write(LF);

		/////////// TD ////////////////
		addblank(out,level);
		out.write("			<TD "); //$NON-NLS-1$
		// Write in
		if (this.getTitle()!=null && !this.getTitle().equals("")) //$NON-NLS-1$
		{
			out.write(" title=\""); //$NON-NLS-1$
			// The title, item name, group, role, url and description are written without escaping
			// in this table output.
			out.write(this.getTitle());
			out.write("\" "); //$NON-NLS-1$
		}
		out
		.write("ondblclick=\"selectedDoubleClick(this)\" class=\"standartTreeRow\" style=\"FONT-SIZE: 10pt; WIDTH: 100%; CURSOR: pointer\" noWrap>"); //$NON-NLS-1$
		out.write("<SPAN mid=\""); //$NON-NLS-1$

		out
		.write(getId());
		out
		.write("\" onclick=\"selectedClick(this)\" "	//$NON-NLS-1$
		+" ondblclick=\"selectedDoubleClick(this)\" "	//$NON-NLS-1$
		+" class=\"standartTreeRow\" style=\"PADDING-LEFT: 5px; paddinRight: 5px\""); //$NON-NLS-1$

		//ID
		if (this.getItemname()!=null && this.getItemname().length()>0 ){
			out.write(" pid=\"");	//$NON-NLS-1$
			out.write(this.getItemname());
			out.write("\"");	//$NON-NLS-1$
		}

		if (this.getGroup()!=null && this.getGroup().length()>0 ){
			out.write(" group=\"");	//$NON-NLS-1$
			out.write(this.getGroup());
			out.write("\"");	//$NON-NLS-1$
		}

        //Role
        if (this.getRole()!=null && this.getRole().length()>0 ){
            out.write(" role=\"");  //$NON-NLS-1$
            out.write(this.getRole());
            out.write("\""); //$NON-NLS-1$
        }

		if (this.getURL()!=null && !this.getURL().trim().equals("") ){ //$NON-NLS-1$
			out.write(" url=\""); //$NON-NLS-1$
			out.write(this.getURL());
			out.write("\""); //$NON-NLS-1$
		}
		else
		if (isLeap() && this.getMenuTree()!=null){
			// This is the only renderer that composes the address from the item itself rather than
			// from its name. The result is cached with setURL, so later calls reuse it instead of
			// composing again.
			String composedURL=this.getMenuTree().compose(this,null,this.getMenuTree().getQualifier());

			if (composedURL!=null && !composedURL.trim().equals("") ){	//$NON-NLS-1$
				out.write(" url=\"");	//$NON-NLS-1$
				out.write(composedURL);
				out.write("\"");	//$NON-NLS-1$

				this.setURL(composedURL);
			}
		}

		/*
		 * Permit
		 */
		if (isLeap()){
			// Permits and parameters are written only for nodes with no children.
			Iterator it=this.permits.keySet().iterator();
			Object action,permit;
	
			while (it.hasNext()){
				action=it.next();
				permit=this.permits.get(action);
	
				out.write(" "); //$NON-NLS-1$
				out.write((String)action);
				out.write("=\""); //$NON-NLS-1$
				out.write(String.valueOf(permit));
				out.write("\""); //$NON-NLS-1$
			}
			if (getParameters()!=null && getParameters().length()>0){
				out.write(" parameters=\"");	//$NON-NLS-1$
				out.write(getParameters());
				out.write("\"");	//$NON-NLS-1$
			}
		}

		out.write(">");	//$NON-NLS-1$

		// Write in
		if (this.getDescription() == null)
		out.write("");	//$NON-NLS-1$
		else
		out.write(this.getDescription());
		out.write("</SPAN>"); //$NON-NLS-1$

		out.write("</TD>"); //$NON-NLS-1$
		out.write(LF);
		addblank(out,level);	out.write("		</TR>");	//$NON-NLS-1$

		out.write(LF);

		/////////// SubItem ////////////////
		if (itemlist != null) {
			if(itemlist.size() > 0)
			{
				int size = itemlist.size();
				MenuItemInterface item;
				for (int i = 0; i < size; i ++) {
					item = (MenuItemInterface)itemlist.elementAt(i);
					if(item != null)
					{
						addblank(out,level);
						// Children of the root start visible. Deeper child rows are written
						// hidden, for client-side folderClick to reveal.
						if (this.getParent()==null){
							out.write("		<TR class=\"standardRow\">");	//$NON-NLS-1$
							out.write(LF);
						}
						else{
							out.write("		<TR style=\"DISPLAY: none\" class=\"standardRow\">");	//$NON-NLS-1$
							out.write(LF);
						}
						addblank(out,level);	out.write("			"); //$NON-NLS-1$
						if(item.isLeap())
						{
							// A vertical line column is drawn only when this item has a following
							// sibling, so the line continues down to that sibling.
							if (item.getParent()!=null && item.getParent().getNext()!=null){
								if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
									out.write("<TD class=\"standardColumn\">&nbsp;</TD>");	//$NON-NLS-1$
									out.write(LF);
								}
								else{
									out.write("<TD style=\"BACKGROUND-IMAGE: url("); //$NON-NLS-1$
									out.write(this.getImagePath());
									out.write("line1.gif); BACKGROUND-REPEAT: repeat-y\"");	//$NON-NLS-1$
									out.write(" class=\"standardColumn\"></TD>");	//$NON-NLS-1$
									out.write(LF);
								}
							}
							else{
								out.write("<TD class=\"standardColumn\">&nbsp;</TD>");	//$NON-NLS-1$
								out.write(LF);
							}
						}
						else
						{	//If the root parent is not the last item,add the line columns
							if(this.getParent()!=null)
							{
								if (item.getParent()!=null && item.getParent().getNext()!=null){
									if (ws.equalsIgnoreCase("XP")){	//$NON-NLS-1$
										out.write("<TD class=\"standardColumn\">&nbsp;</TD>");	//$NON-NLS-1$
										out.write(LF);
									}
									else{
										out.write("<TD style=\"BACKGROUND-IMAGE: url("); //$NON-NLS-1$
										out.write(this.getImagePath());
										out.write("line1.gif); BACKGROUND-REPEAT: repeat-y\"");	//$NON-NLS-1$
										out.write(" class=\"standardColumn\"></TD>");	//$NON-NLS-1$
										out.write(LF);
									}
								}
								else{
									out
									.write("<TD class=\"standardColumn\">&nbsp;</TD>");	//$NON-NLS-1$
									out.write(LF);
								}
							}
							else{
								out.write("<TD class=\"standardColumn\">&nbsp;</TD>");	//$NON-NLS-1$
								out.write(LF);
							}
						}
						addblank(out,level);	out.write("			"); //$NON-NLS-1$
						out
						.write("<TD colSpan=\"3\" class=\"standardColumn\">");	//$NON-NLS-1$
						out.write(LF);
						// Output recursively the new column object
						item.transform(out,level+3);
						addblank(out,level);	out.write("			"); //$NON-NLS-1$
						out.write("</TD>");	//$NON-NLS-1$
						out.write(LF);
						addblank(out,level);	out.write("		</TR>");	//$NON-NLS-1$
						out.write(LF);
					}
				}
			}
		}

		addblank(out,level);	out.write("	</TBODY>"); //$NON-NLS-1$
		out.write(LF);

		addblank(out,level);out.write("</TABLE>");	//$NON-NLS-1$
		out.write(LF);
	}
}
