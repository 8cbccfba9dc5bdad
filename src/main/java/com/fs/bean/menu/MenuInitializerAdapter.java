package com.fs.bean.menu;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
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
 * 初始化菜單的基礎實作類別。
 */
public class MenuInitializerAdapter extends VersionAdapter
								 implements MenuInitializerInterface,
								 			Serializable {
	/** 程式資訊區 */
	public static final String PROGRAM_SECTION = "ProgramInfo";
	/** 系統資訊區 */
	public static final String PRODUCT_SECTION = "ProductInfo";
	
	/**
	 * Left null until getConnection opens one from the section, or setConnection supplies one from
	 * the caller.
	 */
	protected Connection connection;
	/** 重要訊息之節點名稱 */
	private String elementTag;
	/** 產品資源檔之 Section 區 */
	private String section;
	
	/**
	 * True means this object opened the connection itself and release closes it; false means the
	 * caller owns it and it is left open.
	 */
	private boolean privateConnection;
	
	/**
	 * 建構子。
	 */
	public MenuInitializerAdapter() {
		elementTag = "row";
		connection = null;
		section = null;
		privateConnection = true;
	}	// end of MenuInitializerAdapter()
	
	/**
	 * 取得程式檔案之版本編號。
	 */
    public String fetchVersion() {
        return super.fetchVersion() + MenuInitializerAdapter.class
        	+ "=$Revision: 1.3 $\n";
    }	// end of fetchVersion()
	
	/**
	 * 程序釋放之後事件。
	 */
	protected void finalize() throws Throwable {
		release();
		
		elementTag = null;
		connection = null;
		section = null;
		
		super.finalize();
	}	// end of finalize()
	
	/**
	 * 取得 Connection。
	 */
	public Connection getConnection() throws Exception {
		// Lazily opens a connection named by the section on first use; call setSection first,
		// because a null section is passed straight to DBConnection.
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
	 * 取得產品資源檔之 Section 設定。
	 */
	public String getSection() {
		return section;
	}	// end of getSection()
	
	/**
	 * 初始化元素。
	 */
	protected void initElement(Element element, boolean progflag, Map map) {
		// 遍歷子節點並初始化
		NodeList nodeList = element.getChildNodes();
		// Only direct element children whose name equals the element tag ("row" by default) are
		// handled; text, comments and other tags are skipped.
		for (int i=0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!node.getNodeName().equals(getElementTag()))
				continue;
			// 正式開始初始化
			if (progflag)
				initProgram((Element)node, map);
			else
				initProduct((Element)node, map);
		}
	}	// end of initElement()
	
	/**
	 * 初始化產品。
	 */
	protected void initProduct(Element element, Map map) {
		// 建立產品資訊
		OptionItem item = new OptionItem();
		// 遍歷子元素
		NodeList nodeList = element.getChildNodes();
		for (int i=0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// 取得鍵值
			if (node.getNodeName().equals("product")
				&& node.getFirstChild() != null)
				item.setKey(node.getFirstChild().getNodeValue());
			// 取得產品之 URL
			if (node.getNodeName().equals("url")
				&& node.getFirstChild() != null)
				item.setValue(node.getFirstChild().getNodeValue());
			// 取得產品型別
			if (node.getNodeName().equals("capital")
				&& node.getFirstChild() != null)
				item.setFlag(node.getFirstChild().getNodeValue());
		}
		// 將產品加入 Map
		if (item.getKey() != null) {
			// A product with a key but no url or capital still gets stored, with empty strings
			// instead of nulls, so readers of the map need not null-check value or flag.
			if (item.getValue() == null)
				item.setValue("");
			if (item.getFlag() == null)
				item.setFlag("");
			// A later row with the same product key replaces the earlier one; rows without a
			// product element are dropped.
			map.put(item.getKey(), item);
		}
	}	// end of initProduct()
	
	/**
	 * 初始化程式。
	 */
	protected void initProgram(Element element, Map map) {
		String prgid = null;
		String value = null;
		// 遍歷所有子元素
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// 取得程式編號
			if (node.getNodeName().equals("progid")
				&& node.getFirstChild() != null)
				prgid = node.getFirstChild().getNodeValue();
			// 取得產品編號
			if (node.getNodeName().equals("product")
				&& node.getFirstChild() != null)
				value = node.getFirstChild().getNodeValue();
		}
		// 將程式編號與產品編號放入 Map 之中
		if (value == null)
			value = "";
		// Rows without a progid are ignored; a missing product becomes "", so a progid always maps
		// to a non-null string.
		if (prgid != null)
			map.put(prgid, value);
	}	// end of initProgram()
	
	/**
	 * 從 InputStream 之中讀取資料，並將這些資料儲存在 map 之中。
	 */
	public void load(InputStream in, boolean progflag, Map map)
		throws Exception {
		// A null stream is a no-op and leaves the map untouched rather than failing.
		if (in == null)
			return;
		
	    // Parse the xml stream
	    DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
	    dbf.setNamespaceAware(true);
	    DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
            // Builder setup failures are rethrown as SAXException so callers see one parse-error
            // type.
            throw new SAXException("Error creating document builder", e);
		}
	    Document doc = db.parse(in);
		Element element = doc.getDocumentElement();
		// 正式開始初始化程式資訊
		initElement(element, progflag, map);
	}	// end of load()
	
	/**
	 * 將資料庫連線自動釋放。
	 */
	protected void release() {
		Trace.debug(this,
			this + " release (" + privateConnection +") : "
			+ connection);
		
		// Only a connection this object opened is closed; close errors are swallowed, and the
		// field is cleared so the next getConnection opens a new one.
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
		// Passing null hands ownership back to this object, so the next lazily opened connection
		// will be closed by release; a non-null connection is never closed here.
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
	
	/**
	 * 初始化。
	 * @param usrid - 使用者代碼
	 * @param prgmap - HashMap
	 * @param prjmap - HashMap
	 * @param grpmap - HashMap
	 * @param rolmap - HashMap
	 */
	public void initialize(String usrid, Map prgmap, Map prjmap, Map grpmap,
		Map rolmap) throws Exception {
	}	// end of initialize()
	
	/**
	 * 初始化。
	 * @param usrid - 使用者代碼
	 * @param site - 站台
	 * @param prgmap - HashMap
	 * @param prjmap - HashMap
	 * @param grpmap - HashMap
	 * @param rolmap - HashMap
	 */
	public void initialize(String usrid, String site, Map prgmap, Map prjmap,
		Map grpmap, Map rolmap) throws Exception {
		// The site argument is dropped; this base version does nothing unless a subclass overrides
		// the five-argument initialize.
		initialize(usrid, prgmap, prjmap, grpmap, rolmap);
	}	// end of initialize()
}	// end of MenuInitializerAdapter
