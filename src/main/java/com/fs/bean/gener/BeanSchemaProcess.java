package com.fs.bean.gener;

import com.fs.bean.util.Pager;
import com.fs.interfaces.RelatableInterface;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 資料檔繼承類別
 * 
 */
public class BeanSchemaProcess extends BeanSchemaControl {
	/**
	 * The flags are distinct bits, so their sums are unique: 0x0F means all four, 0x0E means all
	 * but the schema.
	 */
	public static int XML_SCHEMA= 0X01;   //-- to-XML schema
	public static int XML_DATAS = 0X02;   //--  to-XML datas
	public static int XML_ELEMENTS  = 0X04;  //--  to-XML beanlist datas
	public static int XML_MASTERS  = 0X08;  //--  to-XML masterlist datas
	/**
	 * beanlist holds the element collection, and masterlist holds the master collection. Both stay
	 * null until first used, and every method treats null as empty.
	 */
	Vector<BeanSchemaInterface> beanlist  = null;
	Vector<BeanSchemaInterface> masterlist  = null;
/**
 * 建構子
 */
public BeanSchemaProcess() { super();	} //--- public BeanSchemaProcess
/**
 * 建構子: 傳入父元件
 * @param parent 父元件
 */
public BeanSchemaProcess(RelatableInterface parent) {	super(parent); }
/**
 * 垃圾回收函數
 * @throws Throwable
 */
protected void finalize() throws Throwable {
	// dispose() runs during finalization as well, so the lists are released when this object is
	// collected.
	dispose();
	super.finalize();
	} //--- protected void finalize
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 轉換 JSON Text 格式
 * @param tag JSON tag
 * @param arrayTag 項目名
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return Json Text 格式置換值
 */
protected String toJSONArray(String tag, String arrayTag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONArray(tag, arrayTag, construct, list, identify, keys, getConvertInterface()); } //--- protected String toJSONArray
/**
 * 轉換 JSON Text 格式
 * @param tag JSON tag
 * @param arrayTag 項目名
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param convertor 轉換值
 * @return Json Text 格式置換值
 */
protected String toJSONArray(String tag, String arrayTag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys, ConvertInterface convertor) {
	// With construct false the result is a bare "key":[...] fragment, which the caller must place
	// inside an object.
	StringBuilder buf = new StringBuilder(construct ? "{" : "");
	BeanSchemaControl   bs   = null;
	Iterator		    it   = null;
	String			    cls = null;
	boolean 		    first = true;

	if (list!=null) {
		// The key falls back from the given tag to getTag() and then to the class name, so it is
		// never null.
		cls = tag==null ? (getTag()==null ? getClass().getName() : getTag()) : tag;
		buf.append("\"").append(cls).append("\":["); //---
		it  = list.iterator(); //--
		while(it!=null && it.hasNext()) {
			bs = (BeanSchemaControl)it.next();
			if (bs!=null) {
				// The first flag, not the loop index, decides whether to write a separator. Null
				// entries are skipped without leaving a leading comma or a doubled comma.
				if (!first) buf.append(",\n");
				buf.append(bs.jsonArray(arrayTag, true, identify, keys, convertor)); //--add json line
				first = false;
				} //--- if
			} //--- while
		// A null list writes neither the key nor the brackets. With construct true the result is
		// "{}", and with construct false it is "".
		buf.append("]"); //--
		} //--- if
	//-- create json  text
	buf.append(construct ? "}" : ""); //--
	// Field values come from each bean's jsonArray and are appended as is.
	return buf.toString();
	} //--- protected String toJSONArray
/**
 * 轉換 JSON Text 格式 for 限制頁次
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param arrayTag 項目名
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return Json Text 格式置換值
 */
protected String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String arrayTag, boolean construct, Collection list, int identify, String[] keys) { 
	// The raw Collection is cast per item to BeanSchemaControl, so any other element type fails
	// with ClassCastException.
	return toJSONArrayWithLimit(pageNo, resultPerpage, tag, arrayTag, construct, list, identify, keys, getConvertInterface()); 
	} //--- protected String toJSONArrayWithLimit
/**
 * 轉換 JSON Text 格式 for 限制頁次
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param arrayTag 項目名
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param converter 轉換值
 * @return Json Text 格式置換值
 */
protected String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String arrayTag, boolean construct, Collection list, int identify, String[] keys, ConvertInterface converter) {
	StringBuilder buf = new StringBuilder(construct ? "{" : "");
	BeanSchemaControl   bs   = null;
	Iterator		    it   = null;
	String			    cls = null;
	Pager pager = null;
	int   fsRows = 0;
	boolean 		    first = true;

	if (list!=null) {
		cls = tag==null ? (getTag()==null ? getClass().getName() : getTag()) : tag;
		if (resultPerpage>0) {
			// The paging values are written as JSON strings, not numbers, and only for a positive
			// page size. total counts nulls in the list.
			buf.append("\"chapter\":\"").append(resultPerpage).append("\"").append(","); //--
			buf.append("\"page\":\"").append(pageNo).append("\"").append(","); //--
			// Each value ends with a comma, so the array key must follow directly after it.
			buf.append("\"total\":\"").append(list.size()).append("\"").append(","); //---
			} //--- if
		pager = new Pager(resultPerpage, pageNo); //--- 設定分頁資訊
		buf.append("\"").append(cls).append("\":["); //---
		it  = list.iterator(); //--
		while(it!=null && it.hasNext()) {
			bs = (BeanSchemaControl)it.next();
			if (bs!=null) {
				// fsRows counts only non-null beans and is incremented before the check, so the
				// first bean is row 1 for the Pager.
				fsRows ++; //--fsRows
				// Beans for which nextChapter returns true are left out of the array. The first
				// flag is unchanged for them, so no comma is written for a skipped row.
				if (pager.nextChapter(fsRows)) continue; //--check limit
				if (!first) buf.append(",\n");
				buf.append(bs.jsonArray(arrayTag, true, identify, keys, converter)); //--add json line
				first = false;
				} //--- if
			} //--- while
		buf.append("]"); //--
		} //--- if
	//-- create json  text
	buf.append(construct ? "}" : ""); //--
	return buf.toString();
	} //--- protected String toJSONArrayWithLimit
/**
 * 轉換 JSON Text 格式
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param arrayTag 是否顯示 arrayTag
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return Json Text 格式置換值
 */
protected String toJSONData(String tag, boolean construct, boolean arrayTag, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONData(tag, construct, arrayTag, list, identify, keys, getConvertInterface()); } //--- protected String toJSONData
/**
 * 轉換 JSON Text 格式
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param arrayTag 是否顯示 arrayTag
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param convertor 轉換值
 * @return Json Text 格式置換值
 */
protected String toJSONData(String tag, boolean construct, boolean arrayTag, Collection<BeanSchemaInterface> list, int identify, String[] keys, ConvertInterface convertor) {
	StringBuilder buf = new StringBuilder(construct ? "{" : "");
	BeanSchemaControl   bs   = null;
	Iterator		    it   = null;
	String			    cls = null;
	boolean 		    first = true;

	if (list!=null) {
		// With arrayTag false only a bare array is written. That is valid inside an enclosing
		// object only if the caller supplies a key.
		if (arrayTag) {
			cls = tag==null ? (getTag()==null ? getClass().getName() : getTag()) : tag;
			buf.append("\"").append(cls).append("\":"); //---
			} //--- if
		buf.append("["); //--
		it  = list.iterator(); //--
		while(it!=null && it.hasNext()) {
			bs = (BeanSchemaControl)it.next();
			if (bs!=null) {
				if (!first) buf.append(",\n");
				buf.append(bs.jsonData(identify, keys, convertor)); //--add json line
				first = false;
				} //--- if
			} //--- while
		buf.append("]"); //--
		} //--- if
	//-- create json  text
	buf.append(construct ? "}" : ""); //--
	// Each bean's jsonData text is joined with ",\n" between the brackets.
	return buf.toString();
	} //--- protected String toJSONData
/**
 * 轉換 JSON Text 格式 as {jsonObject}
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return Json Text 格式置換值
 */
protected String toJSONData(String tag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONData(tag, construct, true, list, identify, keys); } //--- protected String toJSONData
/**
 * 轉換 JSON Text 格式 as {jsonObject}
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return Json Text 格式置換值
 */
protected String toJSONData(String tag, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONData(tag, true, list, identify, keys); } //--- protected String toJSONData
/**
 * 轉換 JSON Text 格式 for 鍵值配對
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keyField 索引值欄位名
 * @param valueField 資料值欄位名
 * @return Json Text 格式置換值
 */
protected String toJSONElements(boolean construct, Collection<BeanSchemaInterface> list, int identify, String keyField, String valueField) {
	// No brackets are written here. Each bean adds its own key/value text and the parts are joined
	// with commas into one object body. Beans that repeat a key therefore produce duplicate keys.
	StringBuilder buf = new StringBuilder(construct ? "{" : "");
	BeanSchemaControl   bs   = null;
	Iterator		    it   = null;
	boolean 		    first = true;

	if (list!=null) {
		it  = list.iterator(); //--
		while(it!=null && it.hasNext()) {
			bs = (BeanSchemaControl)it.next();
			if (bs!=null) {
				// The separator has no newline here, unlike the array writers.
				if (!first) buf.append(",");
				buf.append(bs.jsonElements(false, identify, keyField, valueField)); //--add json line
				first = false;
				} //--- if
			} //--- while
		} //--- if
	//-- create json  text
	buf.append(construct ? "}" : ""); //--
	return buf.toString();
	} //--- protected String toJSONElements
//--------------------------------------------------------------------------------------------------------------------------
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, int identify, String elementTag, String[] keys) { return toXMLData(list,	null, identify, elementTag, keys); } //--- protected String toXMLData
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toXMLData(list,	null, identify, null, keys); } //--- protected String toXMLData
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(list, null, listTag, identify, elementTag, keys); } //--- protected String toXMLData
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(list, rootTag, listTag, identify, elementTag, keys, (String)null, (String)null); } //--- protected String toXMLData
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行建號
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLData(list, rootTag, listTag, identify, elementTag, keys, composer, getConvertInterface()); } //--- protected String toXMLData
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行資料置換類別
 * @param convertor 轉換器
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer, ConvertInterface convertor ) {
	// Without a root tag the result is only the sequence of row elements, with no single enclosing
	// element.
	StringBuilder buf = new StringBuilder();
	BeanSchemaControl   bs   = null;
	Iterator		    it   = null;
	String			    cls = null;
	String  before  = null;
	String  after   = null;
	int     idx     = 0;

	if (rootTag!=null) { //--
		// The trxs attribute is list.size(), so it counts null entries that are skipped below. A
		// null list gives trxs="0" and an empty root element.
		buf.append("<").append(rootTag).append(" trxs=\"").append(list==null ? 0 : list.size()).append("\">"); //--
		} //--- if
	if (list!=null) {
		// A null or blank list tag falls back to "row" for every row element.
		listTag = listTag==null || listTag.trim().length()<=0 ? "row" : listTag; //--
		// Row ids continue from getElementIndex() and count only non-null items. For example, with
		// an element index of 5 and a list of [a, null, b], the ids are 6 and 7.
		idx  = getElementIndex(); //--
		it   = list.iterator(); //--
		while(it!=null && it.hasNext()) {
			bs = (BeanSchemaControl)it.next();
			if (bs!=null) {
				idx ++; //--加入行號
				cls = bs.getTag()==null ? bs.getClass().getName() : bs.getTag(); //--
				buf.append("<"); //--
				buf.append(listTag); //--
				buf.append(" class=\""); //--
				buf.append(cls); //--
				buf.append("\""); //--
				buf.append(" id=\""); //--
				buf.append(idx); //--
				buf.append("\""); //--
				buf.append(">"); //--
				// The composer is called after the opening row tag is in buf, and its event sees
				// that same buffer. Whatever text it returns is appended inside the row: before
				// the fields for beginElement, after them for afterElement. A null return adds
				// nothing.
				before = composer!=null ? composer.beginElement(new ComposeEvent(this, idx, buf)) : null; //--
				buf.append(before==null ? "" : before); //--
				buf.append(bs.xmlData(identify, elementTag, keys, convertor)); //--add xml line
				after = composer!=null ? composer.afterElement(new ComposeEvent(this, idx, buf)) : null; //--
				buf.append(after==null ? "" : after); //--
				buf.append("</"); //--
				buf.append(listTag); //--
				buf.append(">"); //--
				} //--- if
			} //--- while
		} //--- if
	if (rootTag!=null) { //--
		buf.append("</").append(rootTag).append(">"); //--
		} //--- if
	// Field text comes from each bean's xmlData and is appended as is. Tags and class names are
	// not escaped here.
	return buf.toString();
	} //--- protected String toXMLData
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param convertor 轉換器
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ConvertInterface convertor) { return toXMLData(list, rootTag, listTag, identify, elementTag, keys, null, convertor); } //--- protected String toXMLData
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 欄前標籤
 * @param afterTag 欄喉標籤
 * @return xml 格式置換值
 */
protected String toXMLData(Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, final String beforeTag, final String afterTag) { 
	// The anonymous composer returns the same fixed strings for every row and ignores the event.
	return toXMLData(list, rootTag, listTag, identify, elementTag, keys, new ComposeInterface() {
		public String beginElement(ComposeEvent e) { return beforeTag; } //--- public String beginElement
		public String afterElement(ComposeEvent e) { return afterTag; } //--- public String afterElement
		});  //--- protected String toXMLData
	} //--- protected String toXMLData
//--------------------------------------------------------------------------------------------------------------------------
/**
 * Convert xml data by list, 自動轉換欄位限制資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list,	null, identify, elementTag, keys); } //--- protected String toXMLDataWithLimit
/**
 * Convert xml data by list, 自動轉換欄位限制資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list,	null, identify, null, keys); } //--- protected String toXMLDataWithLimit
/**
 * Convert xml data by list, 自動轉換欄位限制資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String listTag, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list, null, listTag, identify, elementTag, keys); } //--- protected String toXMLDataWithLimit
/**
 * Convert xml data by list, 自動轉換欄位限制資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, list, rootTag, listTag, identify, elementTag, keys, (String)null, (String)null); } //--- protected String toXMLDataWithLimit
/**
 * Convert xml data by list, 自動轉換欄位限制資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行資料置換類別
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLDataWithLimit(pageNo, resultPerpage, list, rootTag, listTag, identify, elementTag, keys, composer, getConvertInterface()); } //--- protected String toXMLDataWithLimit
/**
 * Convert xml data by list, 自動轉換欄位限制資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行資料置換類別
 * @param convertor 轉換類別
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer, ConvertInterface convertor ) {
	StringBuilder buf = new StringBuilder();
	BeanSchemaControl   bs   = null;
	Iterator		    it   = null;
	String			    cls = null;
	Pager pager = null;
	String  before  = null;
	String  after   = null;
	int     fsRows    = 0;
	int     idx     = 0;

	if (rootTag!=null) { //--
		// trxs holds the full list size, not the number of rows on this page.
		buf.append("<").append(rootTag).append(" trxs=\"").append(list==null ? 0 : list.size()).append("\">"); //--
		} //--- if
	if (list!=null) {
		// The paging header is written only for a positive page size. The Pager is still built and
		// consulted when the page size is zero or negative.
		if (resultPerpage>0) { //--
			buf.append("<chapter>").append(resultPerpage).append("</chapter>");  //--
			buf.append("<page>").append(pageNo).append("</page>");  //--
			// total is list.size() and includes null entries, so it can exceed the number of rows
			// that could ever be paged.
			buf.append("<total>").append(list.size()).append("</total>");  //--
			} //--- 
		pager = new Pager(resultPerpage, pageNo); //--- 設定分頁資訊
		listTag = listTag==null || listTag.trim().length()<=0 ? "row" : listTag; //--
		// Here the ids restart at 1, not at getElementIndex(). This differs from the unpaged
		// toXMLData.
		idx  = 0; //--
		it   = list.iterator(); //--
		while(it!=null && it.hasNext()) {
			bs = (BeanSchemaControl)it.next();
			if (bs!=null) {
				// idx and fsRows both advance before the page check. Rows skipped by the pager
				// still use up an id, so each id is the row's position among the non-null items,
				// not its position on the page.
				idx ++; //--
				fsRows ++; //--fsRows
				// A true result from nextChapter drops this row from the output. Only non-null
				// items are counted toward the page.
				if (pager.nextChapter(fsRows)) continue; //--check limit
				cls = bs.getTag()==null ? bs.getClass().getName() : bs.getTag(); //--
				buf.append("<"); //--
				buf.append(listTag); //--add tag
				buf.append(" class=\""); //--
				buf.append(cls); //--
				buf.append("\""); //--
				buf.append(" id=\""); //--
				buf.append(idx); //--
				buf.append("\""); //--
				buf.append(">"); //--
				before = composer!=null ? composer.beginElement(new ComposeEvent(this, idx, buf)) : null; //--
				buf.append(before==null ? "" : before); //--
				buf.append(bs.xmlData(identify, elementTag, keys, convertor)); //--add xml line
				after = composer!=null ? composer.afterElement(new ComposeEvent(this, idx, buf)) : null; //--
				buf.append(after==null ? "" : after); //--
				buf.append("</"); //--
				buf.append(listTag); //--
				buf.append(">"); //--
				} //--- if
			} //--- while
		} //--- if
	if (rootTag!=null) { //--
		buf.append("</").append(rootTag).append(">"); //--
		} //--- if
	return buf.toString();
	} //--- protected String toXMLDataWithLimit
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param convertor 轉換類別
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, ConvertInterface convertor) { return toXMLDataWithLimit(pageNo, resultPerpage, list, rootTag, listTag, identify, elementTag, keys, null, convertor); } //--- protected String toXMLDataWithLimit
/**
 * Convert xml data by list, 自動轉換欄位資料
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param list 欄位列表
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 欄前標籤
 * @param afterTag 欄喉標籤
 * @return xml 格式置換值
 */
protected String toXMLDataWithLimit(int pageNo, int resultPerpage, Collection<BeanSchemaInterface> list, String rootTag, String listTag, int identify, String elementTag, String[] keys, final String beforeTag, final String afterTag) {
	// This is the same fixed-string composer as in toXMLData, used for the paged output.
	return toXMLDataWithLimit(pageNo, resultPerpage, list, rootTag, listTag, identify, elementTag, keys, new ComposeInterface() {
		public String beginElement(ComposeEvent e) { return beforeTag; } //--- public String beginElement
		public String afterElement(ComposeEvent e) { return afterTag; } //--- public String afterElement
		});  //--- protected String toXMLDataWithLimit
	} //--- protected String toXMLDataWithLimit
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 新增元件
 * @param bean 新增元件
 */
public void add(BeanSchemaInterface bean) {
	// The list is created lazily on the first add. Null beans are stored too; the writers skip
	// them later.
	if (beanlist==null) beanlist = new Vector<BeanSchemaInterface>();
	beanlist.addElement(bean);
	} //--- public void add
/**
 * 匯集收集元件
 * @param beanList 匯集收集元件
 */
public void addAll(List<BeanSchemaInterface> beanList) {
	// A null argument is ignored and does not create the list.
	if (beanList==null) return;
	if (beanlist==null) beanlist = new Vector<BeanSchemaInterface>();
	beanlist.addAll(beanList);
	} //--- public void addAll
/**
 * 與父母類別收集元件欄位連結
 * @param sourceFieldName 父母類別收集元件欄位名稱
 * @param targetFieldName 本物件的欄位名稱
 */
public void bindElement(String sourceFieldName, String targetFieldName) {
	// Blank names are ignored, so no bind is ever called with an empty field name.
	if (sourceFieldName==null || sourceFieldName.trim().length()<=0) return;
	if (targetFieldName==null || targetFieldName.trim().length()<=0) return;
	if (beanlist!=null) { 
		for (BeanSchemaInterface bean: beanlist) {
			// Null entries in the list are skipped and do not stop the loop.
			if (bean==null) continue;
			bean.bind(sourceFieldName, targetFieldName);
			} //---- for
		} //--- if
	} //--- public void bindElement
/**
 * 與父母類別主控元件欄位連結
 * @param sourceFieldName 父母類別收集元件欄位名稱
 * @param targetFieldName 本物件的欄位名稱
 */
public void bindMaster(String sourceFieldName, String targetFieldName) {
	if (sourceFieldName==null || sourceFieldName.trim().length()<=0) return;
	if (targetFieldName==null || targetFieldName.trim().length()<=0) return;
	if (masterlist!=null) { 
		for (BeanSchemaInterface bean: masterlist) {
			if (bean==null) continue;
			bean.bind(sourceFieldName, targetFieldName);
			} //---- for
		} //--- if
	} //--- public void bindMaster
/**
 * 清除匯集主控元件
 * @param bean 清除主控元件
 */
public void delete(BeanSchemaInterface bean) {
	// delete, deleteAlls and deleteAt act on masterlist. remove, removeAlls and removeAt act on
	// beanlist.
	if (masterlist==null) return;
	masterlist.remove(bean);
	} //--- public void delete
/**
 * 清除匯集主控元件
 */
public void deleteAlls() {
	if (masterlist==null) return;
	masterlist.removeAllElements();
	} //--- public void deleteAlls
/**
 * 清除主控元件
 * @param index 清除元件索引
 */
public void deleteAt(int index) {
	if (masterlist==null) return;
	// An out-of-range index is ignored without raising an error.
	if (index>=0 && index<masterlist.size()) {
		masterlist.removeElementAt(index);
	} //--- if
	} //--- public void deleteAt
/**
 * 清除與釋放物件記憶體
 */
public void dispose() {
	// The lists are only released, not cleared, since wrap and elementLists() may share them.
	beanlist   = null;
	masterlist = null;
	// Local lists are released before the superclass cleanup runs.
	super.dispose();
	} //--- public void dispose
/**
 * 取得收集元件
 * @return 收集元件
 */
public List<BeanSchemaInterface> elementLists() { return beanlist; } //--- public List elementLists
/**
 * 取得收集元件
 * @return 收集元件
 */
public Enumeration<BeanSchemaInterface> elements() { return beanlist==null ? null : beanlist.elements(); } //--- public Enumeration elements
/**
 * @see com.fs.bean.gener.BeanSchemaControl#fetchVersion()
 */
public String fetchVersion() { return super.fetchVersion()+BeanSchemaProcess.class+"=$Revision: 1.0 $\n"; } //--- public String fetchVersion
/**
 * 取得收集元件
 * @param index 取得收集元件索引
 * @return 收集元件
 */
public BeanSchemaInterface getBeanAt(int index) {
	if (beanlist==null) return null;
	// Only the upper bound is checked, so callers must pass a non-negative index. An index at or
	// beyond the size returns null.
	if (index<beanlist.size()) { 
		return beanlist.elementAt(index);
	} else {
		return null;
		} //--- if
	} //--- public BeanSchemaInterface getBeanAt
/**
 * 插入收集元件
 * @param bean 插入收集元件
 * @param index 插入元件索引
 */
public void insertBeanAt(BeanSchemaInterface bean, int index) {
	// Unlike add, this does not create the list. Inserting before the first add does nothing.
	if (beanlist==null) return;
	// Vector.insertElementAt throws for an index below zero or above the current size.
	beanlist.insertElementAt(bean, index);
	} //--- public void insertBeanAt
/**
 * 插入收集主控元件
 * @param bean 插入收集主控元件
 * @param index 插入元件索引
 */
public void insertMasterAt(BeanSchemaInterface bean, int index) {
	// As with insertBeanAt, this does nothing until put or putAll has created masterlist.
	if (masterlist==null) return;
	masterlist.insertElementAt(bean, index);
	} //--- public void insertMasterAt
/**
 * 取得收集元件 Iterator
 * @return 收集元件 Iterator
 */
public Iterator<BeanSchemaInterface> iteratorElements() { return beanlist==null ? null : beanlist.iterator(); } //--- public Iterator iteratorElements
/**
 * 取得收集主控元件 Iterator
 * @return 收集主控元件 Iterator
 */
public Iterator<BeanSchemaInterface> iteratorMasters() { return masterlist==null ? null : masterlist.iterator(); } //--- public Iterator iteratorMasters
/**
 * 取得主控元件
 * @return 主控元件
 */
public List<BeanSchemaInterface> masterLists() { return masterlist; } //--- public List masterLists
/**
 * 取得主控元件
 * @return 主控元件
 */
public Enumeration<BeanSchemaInterface> masters() { return masterlist==null ? null : masterlist.elements(); } //--- public Enumeration masters
/**
 * 取得主控元件長度
 * @return 主控元件長度
 */
public int masterSize() { return masterlist==null ? 0 : masterlist.size(); } //--- public int masterSize
/**
 * 新增主控元件
 * @param bean 新增主控元件
 */
public void put(BeanSchemaInterface bean) {
	// masterlist is created lazily, the same way as beanlist in add.
	if (masterlist==null) masterlist = new Vector<BeanSchemaInterface>();
	masterlist.addElement(bean);
	} //--- public void put
/**
 * 匯集主控元件
 * @param beanList 匯集主控元件
 */
public void putAll(List<BeanSchemaInterface> beanList) {
	if (beanList==null) return;
	if (masterlist==null) masterlist = new Vector<BeanSchemaInterface>();
	masterlist.addAll(beanList);
	} //--- public void putAll
/**
 * 清除收集元件
 * @param bean 清除元件
 */
public void remove(BeanSchemaInterface bean) {
	if (beanlist==null) return;
	beanlist.remove(bean);
	} //--- public void remove
/**
 * 清除所有收集元件
 */
public void removeAlls() {
	if (beanlist==null) return;
	beanlist.removeAllElements();
	} //--- public void removeAlls
/**
 * 清除收集元件
 * @param index 清除元件索引
 */
public void removeAt(int index) {
	if (beanlist==null) return;
	// An out-of-range index is ignored.
	if (index>=0 && index<beanlist.size()) {
		beanlist.removeElementAt(index);
	} //--- if
	} //--- public void removeAt
/**
 * 取得收集元件長度
 * @return 收集元件長度
 */
public int size() { return beanlist==null ? 0 : beanlist.size(); } //--- public int size
/**
 * convert json text format
 * @return json text format
 */
public String toJSON() { return toJSON(getDefaultConverter()); } //--- public String toJSON
/**
 * convert json text format
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSON(int identify) { return toJSON(identify, XML_SCHEMA+XML_DATAS+XML_ELEMENTS+XML_MASTERS); } //--- public String toJSON
/**
 * convert json text format
 * @param identify 轉換識別碼
 * @param type then condition can be as: XML_SCHEMA+XML_DATAS+XML_ELEMENTS+XML_MASTERS 
 * @return json text format
 */
public String toJSON(int identify, int type) {
	// All four flags sum to 0x0F. That is the default type used by toJSON(int).
	int alls=XML_SCHEMA+XML_DATAS+XML_ELEMENTS+XML_MASTERS;
	String filter = "";
	StringBuilder	    buf  = null;
	String				text = null;

	buf  = new StringBuilder("{"); //--
	//--
	if (isEffectedOutTransactions()) {
		// When this is written, the transactions count comes first, so later blocks need the
		// leading comma set here.
		buf.append(new StringBuilder("\"transactions\":\"").append(effectedTransactions()).append("\"").toString());
		filter = ",";
		} //--- if
	// The type is tested by exact sum, not by bit masking. Only a single flag, a pair containing
	// XML_DATAS, or all four flags match. For example XML_DATAS+XML_ELEMENTS+XML_MASTERS (0x0E)
	// matches none of these tests, so no data block is written for it.
	if (type==XML_DATAS || type==XML_DATAS+XML_SCHEMA || type==XML_DATAS+XML_ELEMENTS || type==XML_DATAS+XML_MASTERS || type==alls) {
		// Each block is added only if it produced text, and the comma goes before it rather than
		// after, so an empty block leaves no stray comma in the object.
		text = jsonData(false, identify); //--
		if (text.length()>0) {
			buf.append(filter);
			buf.append(text);
			filter = ",";
			} //---  
		} //--- if
	if (type==XML_ELEMENTS || type==XML_ELEMENTS+XML_SCHEMA || type==XML_ELEMENTS+XML_DATAS || type==XML_ELEMENTS+XML_MASTERS || type==alls) {
		if (beanlist!=null && beanlist.size()>0) { //--
			text = toJSONData(getTag(), false, beanlist, identify, null);
			if (text.length()>0) {
				buf.append(filter);
				buf.append(text);
				filter = ",";
				} //--- if
			} //--- if
		} //--- if
	if (type==XML_MASTERS || type==XML_MASTERS+XML_SCHEMA || type==XML_MASTERS+XML_DATAS || type==XML_MASTERS+XML_ELEMENTS || type==alls) {
		if (masterlist!=null && masterlist.size()>0) { //--
			text = toJSONData(getTag(), false, masterlist, identify, null);
			if (text.length()>0) {
				buf.append(filter);
				buf.append(text);
				filter = ",";
				} //--- if
			} //--- if
		} //--- if
	// A newline always follows the closing brace.
	buf.append("}\n"); //--
	return buf.toString();
	} //--- public String toJSON
/**
 * convert json text format
 * @return json text format
 */
public String toJSONArray() { return toJSONArray(getDefaultConverter()); } //--- public String toJSONArray
/**
 * convert json text format
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSONArray(int identify) { return toJSONArray(identify, null); } //--- public String toJSONArray
/**
 * convert json text format
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONArray(int identify, String[] keys) { return toJSONArray(getTag(), beanlist, identify, keys); } //--- public String toJSONArray
/**
 * convert json text format
 * @param tag JSON tag
 * @return json text format
 */
public String toJSONArray(String tag) { return toJSONArray(tag, getDefaultConverter()); } //--- public String toJSONArray
/**
 * 傳送 json text collection format
 * @param tag JSON tag
 * @param construct 建構標籤
 * @return json text format
 */
public String toJSONArray(String tag, boolean construct) { return toJSONArray(tag, construct, beanlist, getDefaultConverter(), null); } //--- public String toJSONArray
/**
 * 傳送 json text collection format
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param list 來源collections
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 */
public String toJSONArray(String tag, boolean construct, Collection list, int identify, String[] keys) { return toJSONArray(tag, null, construct, list, identify, keys); } //--- public String toJSONArray
/**
 * 傳送 json text collection format
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONArray(String tag, boolean construct, String[] keys) { return toJSONArray(tag, construct, beanlist, getDefaultConverter(), keys); } //--- public String toJSONArray
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSONArray(String tag, int identify) { return toJSONArray(tag, identify, null); } //--- public String toJSONArray
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONArray(String tag, int identify, String[] keys) { return toJSONArray(tag, beanlist, identify, keys); } //--- public String toJSONArray
/**
 * convert json text array format
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @param list 欄位列表
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONArray(String tag, Collection<BeanSchemaInterface> list, int identify, String [] keys) { return toJSONArray(tag, true, list, identify, keys); } //--- public String toJSONArray
/**
 * convert json text array format
 * @param tag JSON tag
 * @param arrayTag 項目名
 * @param construct 建構標籤
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONArray(String tag, String arrayTag, boolean construct, String[] keys) { return toJSONArray(tag, arrayTag, construct, beanlist, getDefaultConverter(), keys); } //--- public String toJSONArray
/**
 * convert json text format
 * @param tag JSON tag
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONArray(String tag, String[] keys) { return toJSONArray(tag, getDefaultConverter(), keys); } //--- public String toJSONArray
/**
 * convert json text format
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONArray(String[] keys) { return toJSONArray(getDefaultConverter(), keys); } //--- public String toJSONArray
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage) { return toJSONArrayWithLimit(pageNo, resultPerpage, getDefaultConverter(), null); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, getTag(), beanlist, identify, keys); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, beanlist, getDefaultConverter(), null); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param construct 建構標籤
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, boolean construct) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, construct, beanlist, getDefaultConverter(), null); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, null, construct, list, identify, keys); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param converter 轉換器
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, boolean construct, Collection<BeanSchemaInterface> list, int identify, String[] keys, ConvertInterface converter) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, null, construct, list, identify, keys, converter); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, boolean construct, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, construct, beanlist, getDefaultConverter(), keys); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, int identify) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, identify, null); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, beanlist, identify, keys); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param converter 轉換器
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, int identify, String[] keys, ConvertInterface converter) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, null, true, beanlist, identify, keys, converter); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param list 欄位列表
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, Collection<BeanSchemaInterface> list, int identify, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, true, list, identify, keys); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param arrayTag 項目名
 * @param construct 建構標籤
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String arrayTag, boolean construct, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, arrayTag, construct, beanlist, getDefaultConverter(), keys); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String[] keys) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, getDefaultConverter(), keys); } //--- public String toJSONArrayWithLimit
/**
 * convert json text with collections by limit data
 * @param pageNo 頁次
 * @param resultPerpage 每頁行數
 * @param tag JSON tag
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param converter 轉換器
 * @return json text format 
 */
public String toJSONArrayWithLimit(int pageNo, int resultPerpage, String tag, String[] keys, ConvertInterface converter) { return toJSONArrayWithLimit(pageNo, resultPerpage, tag, null, true, beanlist, getDefaultConverter(), keys, converter); } //--- public String toJSONArrayWithLimit
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 單行傳送 json text format
 * @return json text format
 */
public String toJSONData() { return toJSONData(getDefaultConverter()); } //--- public String toJSONData
/**
 * 符合條件傳送 json text format
 * @param construct 建構標籤
 * @param arrayTag 是否顯示tag name
 * @return json text format
 */
public String toJSONData(boolean construct, boolean arrayTag) { return toJSONData(getTag(), construct, arrayTag, beanlist, getDefaultConverter(), null); } //--- public String toJSONData
/**
 * 單行傳送 json text format
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSONData(int identify) { return toJSONData(identify, null); } //--- public String toJSONData
/**
 * 單行傳送 json text format
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONData(int identify, String[] keys) { return toJSONData(getTag(), beanlist, identify, keys); } //--- public String toJSONData
/**
 * convert json text format
 * @param tag JSON tag
 * @return json text format
 */
public String toJSONData(String tag) { return toJSONData(tag, getDefaultConverter()); } //--- public String toJSONData
/**
 * 傳送 json text collection datas
 * @param tag JSON tag
 * @param construct 建構標籤
 * @return json text format
 */
public String toJSONData(String tag, boolean construct) { return toJSONData(tag, construct, beanlist, getDefaultConverter(), null); } //--- public String toJSONData
/**
 * 傳送 json text collection datas
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param arrayTag 是否顯示tag name
 * @return json text format
 */
public String toJSONData(String tag, boolean construct, boolean arrayTag) { return toJSONData(tag, construct, arrayTag, beanlist, getDefaultConverter(), null); } //--- public String toJSONData
/**
 * 傳送 json text collection datas
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param arrayTag 是否顯示tag name
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONData(String tag, boolean construct, boolean arrayTag, String[] keys) { return toJSONData(tag, construct, arrayTag, beanlist, getDefaultConverter(), keys); } //--- public String toJSONData
/**
 * 傳送 json text collection datas
 * @param tag JSON tag
 * @param construct 建構標籤
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONData(String tag, boolean construct, String[] keys) { return toJSONData(tag, construct, beanlist, getDefaultConverter(), keys); } //--- public String toJSONData
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSONData(String tag, int identify) { return toJSONData(tag, identify, null); } //--- public String toJSONData
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONData(String tag, int identify, String[] keys) { return toJSONData(tag, beanlist, identify, keys); } //--- public String toJSONData
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONData(String tag, String[] keys) { return toJSONData(tag, getDefaultConverter(), keys); } //--- public String toJSONData
/**
 * 傳送 json text collection data
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONData(String[] keys) { return toJSONData(getDefaultConverter(), keys); } //--- public String toJSONData
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 傳送 json text collection data with key index 
 * @param construct 建構標籤
 * @param identify 轉換識別碼
 * @param keyField 索引值欄位名
 * @param valueField 資料值欄位名
 * @return json text format
 */
public String toJSONDataElements(boolean construct, int identify, String keyField, String valueField) { return toJSONElements(construct, beanlist, identify, keyField, valueField); } //--- public String toJSONDataElements
/**
 * 傳送 json text collection data with key index 
 * @param construct 建構標籤
 * @param keyField 索引值欄位名
 * @param valueField 資料值欄位名
 * @return json text format
 */
public String toJSONDataElements(boolean construct, String keyField, String valueField) { return toJSONElements(construct, beanlist, getDefaultConverter(), keyField, valueField); } //--- public String toJSONDataElements
/**
 * 傳送 json text collection data with key index 
 * @param keyField 索引值欄位名
 * @param valueField 資料值欄位名
 * @return json text format
 */
public String toJSONDataElements(String keyField, String valueField) { return toJSONElements(true, beanlist, getDefaultConverter(), keyField, valueField); } //--- public String toJSONDataElements
/**
 * 傳送 json text collection data with key index 
 * @param keyField 索引值欄位名
 * @param valueField 資料值欄位名
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSONDataElements(String keyField, String valueField, int identify) { return toJSONElements(true, beanlist, identify, keyField, valueField); } //--- public String toJSONDataElements
/**
 * 單行傳送 json text format
 * @return json text format
 */
public String toJSONMasterData() {		return toJSONMasterData(getDefaultConverter()); } //--- public String toJSONMasterData
/**
 * 單行傳送 json text format
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSONMasterData(int identify) {		return toJSONMasterData(identify, null); } //--- public String toJSONMasterData
/**
 * 單行傳送 json text format
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONMasterData(int identify, String[] keys) { return toJSONData(getTag(), masterlist, identify, keys); } //--- public String toJSONMasterData
/**
 * 傳送 json text collection datas
 * @param tag JSON tag
 * @return json text format
 */
public String toJSONMasterData(String tag) { return toJSONMasterData(tag, getDefaultConverter()); } //--- public String toJSONMasterData
/**
 * 傳送 json text collection datas
 * @param tag JSON tag
 * @param construct 建構標籤
 * @return json text format
 */
public String toJSONMasterData(String tag, boolean construct) {	return toJSONData(tag, construct, masterlist, getDefaultConverter(), null); } //--- public String toJSONMasterData
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @return json text format
 */
public String toJSONMasterData(String tag, int identify) { return toJSONMasterData(tag, identify, null); } //--- public String toJSONMasterData
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONMasterData(String tag, int identify, String[] keys) { return toJSONData(tag, masterlist, identify, keys); } //--- public String toJSONMasterData
/**
 * 傳送 json text collection data
 * @param tag JSON tag
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONMasterData(String tag, String[] keys) { return toJSONMasterData(tag, getDefaultConverter(), keys); } //--- public String toJSONMasterData
/**
 * 傳送 json text collection data
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return json text format
 */
public String toJSONMasterData(String[] keys) { return toJSONMasterData(getDefaultConverter(), keys); } //--- public String toJSONMasterData
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 傳送 json text collection data with key index 
 * @param construct 建構標籤
 * @param keyField 索引值欄位名
 * @param valueField 資料值欄位名
 * @return json text format
 */
public String toJSONMasterElements(boolean construct, String keyField, String valueField) { return toJSONElements(construct, masterlist, getDefaultConverter(), keyField, valueField); } //--- public String toJSONMasterElements
/**
 * 傳送 json text collection data with key index 
 * @param keyField 索引值欄位名
 * @param valueField 資料值欄位名
 * @return json text format
 */
public String toJSONMasterElements(String keyField, String valueField) { return toJSONElements(true, masterlist, getDefaultConverter(), keyField, valueField); } //--- public String toJSONMasterElements
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 送出json file
 * @param elementTag 欄位標籤 see getTag()
 * @param masterTag 主控元件標籤
 * @return json text
 */
public String toJSONString(String elementTag, String masterTag) { return toJSONString(elementTag, masterTag, true, getDefaultConverter(), XML_DATAS+XML_ELEMENTS+XML_MASTERS); } //--- public String toJSONString
/**
 * 送出json file
 * @param elementTag 欄位標籤 see getTag()
 * @param masterTag 主控元件標籤
 * @param construct 建構標籤
 * @return json text
 */
public String toJSONString(String elementTag, String masterTag, boolean construct) { return toJSONString(elementTag, masterTag, construct, getDefaultConverter(), XML_DATAS+XML_ELEMENTS+XML_MASTERS); } //--- public String toJSONString
/**
 * 送出json file
 * @param elementTag 欄位標籤 see getTag()
 * @param masterTag 主控元件標籤
 * @param construct 建構標籤
 * @param identify 轉換識別碼
 * @return json text
 */
public String toJSONString(String elementTag, String masterTag, boolean construct, int identify) { return toJSONString(elementTag, masterTag, construct, identify, XML_DATAS+XML_ELEMENTS+XML_MASTERS); } //--- public String toJSONString
/**
 * 送出json file
 * @param elementTag 欄位標籤 see getTag()
 * @param masterTag 主控元件標籤
 * @param construct 建構標籤
 * @param identify 轉換識別碼
 * @param type 傳送類別
 * @return json text
 */
public String toJSONString(String elementTag, String masterTag, boolean construct, int identify, int type) {
	// Unlike toJSON, "all" here means 0x0E and leaves out XML_SCHEMA. Any type that includes
	// XML_SCHEMA matches none of the three blocks and yields only the braces.
	int alls = XML_DATAS+XML_ELEMENTS+XML_MASTERS;
	String filter = "";
	StringBuilder buf = new StringBuilder(construct ? "{" : "");


	// The data block is appended and the comma is armed only when jsonData returns text.
	if (type==XML_DATAS || type==XML_DATAS+XML_ELEMENTS || type==XML_DATAS+XML_MASTERS || type==alls) {
		String text = jsonData(false, identify);//--
		if (text.length()>0) {
			buf.append(text);
			filter = ",";
			} //--- if
		} //--- if
	if (type==XML_ELEMENTS || type==XML_ELEMENTS+XML_DATAS || type==XML_ELEMENTS+XML_MASTERS || type==alls) {
		if (beanlist!=null && beanlist.size()>0) { //-- 
			buf.append(filter);
			buf.append(toJSONData(elementTag, false, beanlist, identify, null));
			filter = ",";
			} //--- if
		} //--- if
	// This is the last block, so filter is not reset after it.
	if (type==XML_MASTERS || type==XML_MASTERS+XML_DATAS || type==XML_MASTERS+XML_ELEMENTS || type==alls) {
		if (masterlist!=null && masterlist.size()>0) { //--
			buf.append(filter);
			buf.append(toJSONData(masterTag, false, masterlist, identify, null));
			} //--- if
		} //--- if
	//--
	buf.append(construct ? "}\n" : "\n");
	return buf.toString(); 
	} //--- public String toJSONString
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 傳送 xml schema format
 * @return xml format
 */
public String toXML() { return toXML(getDefaultConverter()); } //--- public String toXML
/**
 * 傳送 xml schema format
 * @param identify 轉換識別碼
 * @return xml format
 */
public String toXML(int identify) { return toXML(identify, XML_SCHEMA+XML_DATAS+XML_ELEMENTS+XML_MASTERS); } //--- public String toXML
/**
 * 傳送 xml schema format
 * @param identify 轉換識別碼
 * @param type 傳送類別
 * @return xml format
 */
public String toXML(int identify, int type) {
	int alls=XML_SCHEMA+XML_DATAS+XML_ELEMENTS+XML_MASTERS;
	StringBuilder buf = new StringBuilder();
	String tag = "";

	if (type==XML_SCHEMA || type==XML_SCHEMA+XML_DATAS || type==XML_SCHEMA+XML_ELEMENTS || type==XML_SCHEMA+XML_MASTERS || type==alls) {
		//-- add schema
		buf.append("<schema name=\"").append(getClass().getName()).append("\"");
		if (collectClass()!=null) buf.append(" collectclass=\"").append(collectClass().getName()).append("\"");
		buf.append(" transactions=\"").append(effectedTransactions()).append("\"");
		buf.append(">");
		buf.append(getSchema().toXML());
		// The closing schema tag is held back and appended at the very end. The datas, collects
		// and masters blocks are therefore nested inside the schema element, not placed beside it.
		tag = "</schema>";
		} //--- if
	if (type==XML_DATAS || type==XML_DATAS+XML_SCHEMA || type==XML_DATAS+XML_ELEMENTS || type==XML_DATAS+XML_MASTERS || type==alls) {
		buf.append("<datas>");
		//--add xmldata
		buf.append(xmlData(identify));
		buf.append("</datas>");
		} //--- if
	// The collects wrapper is written even when beanlist is null. In that case it stays empty,
	// because toXMLData returns "" when both the list and the root tag are null.
	if (type==XML_ELEMENTS || type==XML_ELEMENTS+XML_SCHEMA || type==XML_ELEMENTS+XML_DATAS || type==XML_ELEMENTS+XML_MASTERS || type==alls) {
		//--
		buf.append("<collects>");
		buf.append(toXMLData(beanlist, identify, null));
		buf.append("</collects>");
		} //--- if
	// The masters wrapper is written only when masterlist exists, which is not the same rule as
	// for collects.
	if (type==XML_MASTERS || type==XML_MASTERS+XML_SCHEMA || type==XML_MASTERS+XML_DATAS || type==XML_MASTERS+XML_ELEMENTS || type==alls) {
		//--
		if (masterlist!=null) {
			//--
			buf.append("<masters>");
			buf.append(toXMLData(masterlist, identify, null));
			buf.append("</masters>");
			} //--- if
		} //--- if
	buf.append(tag); //--
	return buf.toString();
	} //--- public String toXML
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 傳送 xml data format
 * @return xml format
 */
public String toXMLData() { return toXMLData(getDefaultConverter()); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @param identify 轉換識別碼
 * @return xml format
 */
public String toXMLData(int identify) { return toXMLData(identify, null); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLData(int identify, String[] keys) { return toXMLData(beanlist, identify, keys); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLData(String listTag, int identify, String elementTag) { return toXMLData(listTag, identify, elementTag, null); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLData(String listTag, int identify, String elementTag, String[] keys) { return toXMLData(beanlist, listTag, identify, elementTag, keys); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLData(String listTag, String elementTag) { return toXMLData(listTag, getDefaultConverter(), elementTag); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLData(String listTag, String elementTag, String[] keys) { return toXMLData(listTag, getDefaultConverter(), elementTag, keys); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLData(String[] keys) { return toXMLData(getDefaultConverter(), keys); } //--- public String toXMLData
/**
 * 傳送 xml data format
 * @return xml format
 */
public String toXMLDatas() { return toXMLDatas(getDefaultConverter()); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param identify 轉換識別碼
 * @return xml format
 */
public String toXMLDatas(int identify) { return toXMLDatas(identify, null); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatas(int identify, String[] keys) { return toXMLData(beanlist, getRootTag(), null, identify, null, keys); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @return xml format
 */
public String toXMLDatas(String rootTag) { return toXMLData(beanlist, rootTag, null, getDefaultConverter(), null, null); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLDatas(String listTag, int identify, String elementTag) { return toXMLDatas(getRootTag(), listTag, identify, elementTag, null); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLDatas(String listTag, String elementTag) { return toXMLDatas(listTag, getDefaultConverter(), elementTag); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行置換格式類別
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys, composer); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行置換格式類別
 * @param convertor 轉換值
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer, ConvertInterface convertor) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys, composer, convertor); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param convertor 轉換器
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys, ConvertInterface convertor) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys, convertor); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 欄前標籤
 * @param afterTag 欄喉標籤
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, int identify, String elementTag, String[] keys, String beforeTag, String afterTag) { return toXMLData(beanlist, rootTag, listTag, identify, elementTag, keys, beforeTag, afterTag); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, null); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param counter 是否打標註
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, boolean counter) { 
	// When counter is true, every row begins with an empty marker element: <cell /> by default, or
	// <elementTag /> when a tag is given. afterTag is always null.
	return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, counter ? (elementTag==null ? "<cell />" : new StringBuilder("<").append(elementTag).append(" />").toString()) : null, null); 
	} //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param counter 是否打標註
 * @param beforeTag 行前置換格式
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, boolean counter, String beforeTag) { 
	// The marker is written first and beforeTag follows it. A null beforeTag adds nothing.
	return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, 
		counter ? (elementTag==null ? new StringBuilder("<cell />").append(beforeTag==null ? "" : beforeTag).toString() : new StringBuilder("<").append(elementTag).append(" />").append(beforeTag==null ? "" : beforeTag).toString()) : null, null); 
	} //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行置換格式類別
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, ComposeInterface composer) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, composer); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行置換格式類別
 * @param convertor 轉換器
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, ComposeInterface composer, ConvertInterface convertor) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, composer, convertor); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param convertor 轉換器
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, ConvertInterface convertor) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, null, convertor); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 行前置換格式
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, String beforeTag) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, beforeTag, null); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 行前置換格式
 * @param afterTag 行後置換格式
 * @return xml format
 */
public String toXMLDatas(String rootTag, String listTag, String elementTag, String[] keys, String beforeTag, String afterTag) { return toXMLDatas(rootTag, listTag, getDefaultConverter(), elementTag, keys, beforeTag, afterTag); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatas(String listTag, String elementTag, String[] keys) { return toXMLDatas(getRootTag(), listTag, getDefaultConverter(), elementTag, keys); } //--- public String toXMLDatas
/**
 * 傳送 xml data format
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatas(String[] keys) { return toXMLDatas(getDefaultConverter(), keys); } //--- public String toXMLDatas
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage) { return toXMLDatasWithLimit(pageNo, resultPerpage, getDefaultConverter()); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param identify 轉換識別碼
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, int identify) { return toXMLDatasWithLimit(pageNo, resultPerpage, identify, null); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, int identify, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, getRootTag(), null, identify, null, keys); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, null, getDefaultConverter(), null, null); } //--- public String toXMLDatasWithLimits
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String listTag, int identify, String elementTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, getRootTag(), listTag, identify, elementTag, null); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String listTag, String elementTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, listTag, getDefaultConverter(), elementTag); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行置換類別
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys, composer); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行置換類別
 * @param convertor 轉換類別
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer, ConvertInterface convertor) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys,composer, convertor); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param convertor 轉換類別
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys, ConvertInterface convertor) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys, null, convertor); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 欄前標籤
 * @param afterTag 欄喉標籤
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, int identify, String elementTag, String[] keys, String beforeTag, String afterTag) { return toXMLDataWithLimit(pageNo, resultPerpage, beanlist, rootTag, listTag, identify, elementTag, keys, beforeTag, afterTag); } //--- public String toXMLDatasWithLimits
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag) { return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, null); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String [] keys) {	return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param counter 是否打標註
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String [] keys, boolean counter) { 
	// This is the same row marker as in toXMLDatas, applied only to the rows on the requested
	// page.
	return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys, counter ? (elementTag==null ? "<cell />" : new StringBuilder("<").append(elementTag).append(" />").toString()) : null, null); 
	} //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param counter 是否打標註
 * @param beforeTag 行前置換格式
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String [] keys, boolean counter, String beforeTag) { 
	return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys, 
		counter ? (elementTag==null ? new StringBuilder("<cell />").append(beforeTag==null ? "" : beforeTag).toString() : new StringBuilder("<").append(elementTag).append(" />").append(beforeTag==null ? "" : beforeTag).toString()) : null, null); 
	} //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 行前置換格式
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String rootTag, String listTag, String elementTag, String [] keys, String beforeTag) {	return toXMLDatasWithLimit(pageNo, resultPerpage, rootTag, listTag, getDefaultConverter(), elementTag, keys, beforeTag, null); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String listTag, String elementTag, String [] keys) { return toXMLDatasWithLimit(pageNo, resultPerpage, getRootTag(), listTag, getDefaultConverter(), elementTag, keys); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param listTag collect的 list 標籤名
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String listTag, String[] keys) { return toXMLDatasWithLimit(pageNo, resultPerpage, getRootTag(), listTag, getDefaultConverter(), null, keys); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pageNo 頁次
 * @param resultPerpage 最大行數
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatasWithLimit(int pageNo, int resultPerpage, String[] keys) { return toXMLDatasWithLimit(pageNo, resultPerpage, getDefaultConverter(), keys); } //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pager 限制資訊
 * @return xml format
 */
public String toXMLDatasWithLimit(Pager pager) {
	// A null pager gives an empty string instead of an unpaged result.
	if (pager==null) return "";
	// Pager supplies the page as pageNo and the chapter as resultPerpage, in that order.
	return toXMLDatasWithLimit(pager.getPage(), pager.getChapter(), getDefaultConverter());
	} //--- public String toXMLDatasWithLimit
/**
 * 傳送 xml data limit by list
 * @param pager 限制資訊
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLDatasWithLimit(Pager pager, String rootTag, String listTag, String[] keys) {
	if (pager==null) return "";
	return toXMLDatasWithLimit(pager.getPage(), pager.getChapter(), rootTag, listTag, getDefaultConverter(), null, keys);
	} //--- public String toXMLDatasWithLimit
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 傳送 xml data format
 * @return xml format
 */
public String toXMLMasterData() { return toXMLMasterData(getDefaultConverter()); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param identify 轉換識別碼
 * @return xml format
 */
public String toXMLMasterData(int identify) { return toXMLMasterData(identify, null); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param identify 轉換識別碼
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLMasterData(int identify, String[] keys) { return toXMLData(masterlist, getRootTag(), null, identify, null, keys); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @return xml data
 */
public String toXMLMasterData(String rootTag) { return toXMLData(masterlist, rootTag, null, getDefaultConverter(), null, null); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLMasterData(String listTag, int identify, String elementTag) { return toXMLMasterData(listTag, identify, elementTag, null); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLMasterData(String listTag, int identify, String elementTag, String[] keys) { return toXMLData(masterlist, listTag, identify, elementTag, keys); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLMasterData(String listTag, String elementTag) { return toXMLMasterData(listTag, getDefaultConverter(), elementTag); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLMasterData(String rootTag, String listTag, int identify, String elementTag, String[] keys) { return toXMLData(masterlist, rootTag, listTag, identify, elementTag, keys); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param composer 行置換格式
 * @return xml format
 */
public String toXMLMasterData(String rootTag, String listTag, int identify, String elementTag, String[] keys, ComposeInterface composer) { return toXMLData(masterlist, rootTag, listTag, identify, elementTag, keys, composer); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param identify 轉換識別碼
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 行前置換格式
 * @param afterTag 行後置換格式
 * @return xml format
 */
public String toXMLMasterData(String rootTag, String listTag, int identify, String elementTag, String[] keys, String beforeTag, String afterTag) { return toXMLData(masterlist, rootTag, listTag, identify, elementTag, keys, beforeTag, afterTag); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @return xml format
 */
public String toXMLMasterData(String rootTag, String listTag, String elementTag) { return toXMLMasterData(rootTag, listTag, getDefaultConverter(), elementTag, null, null, null); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLMasterData(String rootTag, String listTag, String elementTag, String[] keys) { return toXMLMasterData(rootTag, listTag, getDefaultConverter(), elementTag, keys, null, null); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param rootTag xml的根標籤
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @param beforeTag 行前置換格式
 * @return xml format
 */
public String toXMLMasterData(String rootTag, String listTag, String elementTag, String[] keys, String beforeTag) { return toXMLMasterData(rootTag, listTag, getDefaultConverter(), elementTag, keys, beforeTag, null); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param listTag collect的 list 標籤名
 * @param elementTag 欄位標籤 see getTag()
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLMasterData(String listTag, String elementTag, String[] keys) { return toXMLMasterData(listTag, getDefaultConverter(), elementTag, keys); } //--- public String toXMLMasterData
/**
 * 傳送 xml data format
 * @param keys 轉換選取valid欄位值, Ex{"field001", "field002", ...}
 * @return xml format
 */
public String toXMLMasterData(String[] keys) { return toXMLMasterData(getDefaultConverter(), keys); } //--- public String toXMLMasterData
//--------------------------------------------------------------------------------------------------------------------------
/**
 * 與父母類別收集元件欄位解除連結
 * @param targetFieldName 本物件的欄位名稱;
 */
public void unbindElement(String targetFieldName) {
	// Blank names are ignored. Null beans are skipped in the loop.
	if (targetFieldName==null || targetFieldName.trim().length()<=0) return;
	if (beanlist!=null) { 
		for (BeanSchemaInterface bean: beanlist) {
			if (bean==null) continue;
			bean.unbind(targetFieldName);
			} //---- for
		} //--- if
	} //--- public void unbindElement
/**
 * 與父母類別主控元件欄位解除連結
 * @param targetFieldName 本物件的欄位名稱
 */
public void unbindMaster(String targetFieldName) {
	// Same guard as unbindElement, applied to masterlist.
	if (targetFieldName==null || targetFieldName.trim().length()<=0) return;
	if (masterlist!=null) { 
		for (BeanSchemaInterface bean: masterlist) {
			if (bean==null) continue;
			bean.unbind(targetFieldName);
			} //---- for
		} //--- if
	} //--- public void unbindMaster
/**
 * 包覆連結物件
 * @param bean 連結物件
 */
public void wrap(BeanSchemaInterface bean) {
	// The superclass wrap runs first, even for a null bean.
	super.wrap(bean);
	if (bean==null) return;
	// Lists are taken over only from a BeanSchema. Any other bean leaves this object's lists as
	// they were.
	if (bean instanceof BeanSchema) {
		BeanSchema bs = (BeanSchema)bean;
		// The lists are shared by reference, not copied. An add or remove on either object is seen
		// by both; dispose() on either one only releases them.
		beanlist   = bs.beanlist;
		masterlist = bs.masterlist;
		} //--- if
	} //--- public void wrap
} //--- class BeanSchemaProcess
