/*
 * Parses XML rows of permission data into caller-supplied maps in one of two passes, chosen by
 * whether a group map is given. The stream load builds a DOM and hands the root to initElement,
 * which visits only the root's direct children named by the element tag. Without a group map each
 * row goes to initGroup, which records groupid to userid for rows of the requested user. With a
 * group map each row becomes a PermitItem via getItem and is filed by initItem as groupid to a
 * Hashtable of progid to item, only for groups present in that map. The connection is opened
 * lazily from the section and closed by release only when this object owns it.
 */
package com.fs.bean.menu;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 權限項目的基礎類別。
 */
public class PermitItemAdapter extends VersionAdapter
	implements PermitItemInterface,
		Serializable {
	/** 使用者群組 */
	public static final String USERGROUP_SECTION = "UserGroupInfo";
	/** 群組項目 */
	public static final String GROUPITEM_SECTION = "GroupItemInfo";
	
	/**
	 * Filled lazily by getConnection or supplied by setConnection; release closes it only when
	 * privateConnection is true.
	 */
	protected Connection connection;
	/** 重要訊息之節點名稱 */
	private String elementTag;
	/** 產品資源檔之 Section 區 */
	private String section;
	
	/**
	 * True while this object owns the connection; setConnection with a non-null connection clears
	 * it so release leaves that connection open, and passing null sets it again.
	 */
	private boolean privateConnection;
	
	/**
	 * 建構子。
	 */
	public PermitItemAdapter() {
		// Default tag, so initElement processes only children named "row".
		elementTag = "row";
		connection = null;
		section = null;
		
		privateConnection = true;
	}	// end of PermitItemAdapter()
	
	/**
	 * 取得程式檔案之版本編號。
	 */
    public String fetchVersion() {
        return super.fetchVersion() + PermitItemAdapter.class
        	+ "=$Revision: 1.2 $\n";
    }	// end of fetchVersion()
	
	/**
	 * 程序釋放之後事件。
	 */
	protected void finalize() throws Throwable {
		// Runs before the fields are nulled because release needs both connection and
		// privateConnection.
		release();
		
		connection = null;
		section = null;
		elementTag = null;
		
		super.finalize();
	}	// end of finalize()
	
	/**
	 * 取得 Connection。
	 */
	public Connection getConnection() throws Exception {
		// Opens from DBConnection with the current section, so setSection should come before the
		// first call unless a connection was supplied.
		if (connection == null)
			connection = DBConnection.getConnection(getSection());
		return connection;
	}	// end of getConnection()
	
	/**
	 * 取得元素之名稱，建構 XML 資料檔格式使用。
	 */
	public String getElementTag() {
		return elementTag;
	}	// end of getElementTag()
	
	/**
	 * 取得元素之相關資料。
	 */
	protected PermitItem getItem(Element element) {
		// Each flag element goes through the PermitItem setters, which store the text under a
		// lowercased action key; an empty element such as <insertflag/> has no first child and
		// leaves that action unset, which canDo treats as allowed.
		PermitItem item = new PermitItem();
		// 遍歷所有子元素
		NodeList nodeList = element.getChildNodes();
		for (int i=0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Skips whitespace text and other non-element nodes between the fields.
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// 指定初始值
			if (node.getNodeName().equals("groupid")
				&& node.getFirstChild() != null)
				item.setGroupid(node.getFirstChild().getNodeValue());
			if (node.getNodeName().equals("progid")
				&& node.getFirstChild() != null)
				item.setProgid(node.getFirstChild().getNodeValue());
			if (node.getNodeName().equals("insertflag")
				&& node.getFirstChild() != null)
				item.setInsert(node.getFirstChild().getNodeValue());
			if (node.getNodeName().equals("updateflag")
				&& node.getFirstChild() != null)
				item.setUpdate(node.getFirstChild().getNodeValue());
			if (node.getNodeName().equals("deleteflag")
				&& node.getFirstChild() != null)
				item.setDelete(node.getFirstChild().getNodeValue());
			if (node.getNodeName().equals("retrieveflag")
				&& node.getFirstChild() != null)
				item.setRetrieve(node.getFirstChild().getNodeValue());
		}
		return item;
	}	// end of getItem()
	
	/**
	 * 取得產品資源檔之 Section 設定。
	 */
	public String getSection() {
		return section;
	}	// end of getSection()
	
	/**
	 * 初始化元素。
	 */
	protected void initElement(Element element, String usrid, Map grouph,
		Map map) {
		// 遍歷子節點並初始化
		NodeList nodeList = element.getChildNodes();
		// Only direct children of the root are visited; rows nested deeper are ignored.
		for (int i=0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// If the tag was set to null, equals fails for every node and nothing is loaded.
			if (!node.getNodeName().equals(getElementTag()))
				continue;
			// 正式開始初始化
			if (grouph == null)
				initGroup((Element)node, usrid, map);
			else
				initItem((Element)node, grouph, map);
		}
	}	// end of initElement()
	
	/**
	 * 取得使用者所屬的群組。
	 * @param usrid - 使用者代碼
	 */
	protected void initGroup(Element element, String usrid, Map map) {
		String grpid = null;
		String value = null;
		
		// 遍歷所有子元素
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// 取得群組代碼
			if (node.getNodeName().equals("groupid")
				&& node.getFirstChild() != null)
				grpid = node.getFirstChild().getNodeValue();
			// 取得使用者代碼
			if (node.getNodeName().equals("userid")
				&& node.getFirstChild() != null)
				value = node.getFirstChild().getNodeValue();
		}
		// 將群組代碼放入 Map 之中
		if (value == null)
			value = "";
		// A row is kept only with a groupid and a userid exactly equal to usrid; a missing userid
		// becomes "" and so matches only an empty usrid. Example: row ADMIN/user01 with usrid
		// "user01" puts ADMIN -> "user01".
		if (grpid == null || !value.equals(usrid))
			return ;
		map.put(grpid, value);
	}	// end of initGroup()
	
	/**
	 * 初始化權限項目。
	 */
	protected void initItem(Element element, Map grouph, Map map) {
		PermitItem item = getItem(element);
		
		if (grouph == null || item == null)
			return ;
		
		// Keys of grouph are cast to String; an item whose groupid is null matches no key.
		Iterator iter = grouph.keySet().iterator();
		while (iter.hasNext()) {
			String grpid = (String) iter.next();
			// 檢查群體編號是否相同
			if (!grpid.equals(item.getGroupid()))
				continue;
			// 正式初始化放入 Map 之中
			Hashtable phat = (Hashtable)(map.get(grpid));
			// One table per group is reused across rows, so two ADMIN rows for tfs001 and tfs002
			// end in the same table; any existing value under that key must be a Hashtable for the
			// cast to succeed.
			if (phat == null) {
				phat = new Hashtable();
				map.put(grpid, phat);
			}	// end of if
			// Hashtable rejects null keys, so a row without progid leaves the group's table in
			// place but adds nothing.
			if (item.getProgid() != null)
				phat.put(item.getProgid(), item);
		}	// end of while
	}	// end of initItem()
	
	/**
	 * 從 InputStream 之中讀取資料，並將這些資料儲存在 map 之中。
	 */
	public void load(InputStream in, String usrid, Map grouph, Map map)
		throws Exception {
		// A null stream leaves the map untouched.
		if (in == null)
			return;
		
	    // Parse the xml stream
	    DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
	    dbf.setNamespaceAware(true);
	    DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
            // A parser configuration failure is rethrown as a SAXException that keeps the original
            // as its cause.
            throw new SAXException("Error creating document builder", e);
		}
	    Document doc = db.parse(in);
		Element element = doc.getDocumentElement();
		// 正式開始初始化程式資訊
		initElement(element, usrid, grouph, map);
	}	// end of load()
	
	/**
	 * 載入權限設定。
	 */
	public void load(String usrid, String site, Map grouph)
		throws Exception {
		// The site is dropped here; the two-argument load is empty in this class, so this call
		// does nothing unless a subclass overrides it.
		load(usrid, grouph);
	}	// end of load()
	
	/**
	 * 載入權限設定。
	 */
	public void load(String usrid, Map grouph) throws Exception {
	}	// end of load()
	
	/**
	 * 將資料庫連線自動釋放。
	 */
	protected void release() {
		Trace.debug(this,
			this + " release (" + privateConnection +") : "
			+ connection);
		
		// Close errors are ignored, and the field is nulled so the next getConnection opens a
		// fresh connection.
		if (privateConnection && connection != null) {
			try {
				connection.close();
			} catch (Exception ex) {}	// end of try-catch
			connection = null;
		}	// end of if
	}	// end of release()
	
	/**
	 * 指定正在使用的連線。
	 */
	public void setConnection(Connection conn) {
		connection = conn;
		privateConnection = (connection == null);
	}	// end of setConnection()
	
	/**
	 * 指定重要訊息之節點名稱，建構 XML 資料檔格式使用。
	 */ 
	public void setElementTag(String tag) {
		elementTag = tag;
	}	// end of setElementTag()
	
	/**
	 * 指定產品資源檔之 Section 設定。
	 */
	public void setSection(String section) {
		this.section = section;
	}	// end of setSection()
}	// end of PermitItemAdapter
