package com.fs.bean.gener;

import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dom.DOMReader;
import com.fs.interfaces.RelatableInterface;
import com.fs.dev.util.SmartUpload;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.w3c.dom.Element;

/**
 * 所有bean 的 list 層的基礎類別。
 * 此類別主要是支援 bean 群聚的集合操作行為，圍繞在資料收集 (collect) 的行為上。
 */

public class BeanSchema extends BeanSchemaProcess implements BeanHandlerInterface, Serializable, Cloneable, Comparable
{
	private List<Object>           enumlist = null;    // Enumeration 包裝用
	private Hashtable<String,Boolean> sorthat = null;  // 排序用
	private Comparator             comparator = null;  // 排序用
	private Locale                sortingLocale = null;// 排序用
	private boolean               usingCollator = false;// 排序用
	private boolean             usingComparison = true;// 排序用
	private Comparator<String>       comparison = null;// 排序用
	private int                     shiftRows = 1;     // 請求的參數與實際 beanlist 的 row 指標差異，預設是 1
/**
 * BeanSchema 建構式。
 */

public BeanSchema()
{
	super();
	initialize();
}
/**
 * BeanSchema 輔助建構式。
 *
 * @param bean BeanSchema
 */

public BeanSchema(BeanSchema bean)
{
	super();
	setSchema(bean.getSchema());
	// The data table and child list are shared with the source bean, not copied, so changes
	// through either bean show in both.
	this.datahat = bean.datahat;
	this.beanlist = bean.beanlist;
	initialize();
}
/**
 * BeanSchema 輔助建構式。
 *
 * @param parent RelatableInterface
 * @param bean BeanSchema
 */

public BeanSchema(RelatableInterface parent,BeanSchema bean)
{
	super(parent);
	setSchema(bean.getSchema());
	this.datahat = bean.datahat;
	this.beanlist = bean.beanlist;
	initialize();
}
/**
 * 將字串陣列串接成單一字串。
 *
 * @param strings String[]
 *
 * @return String
 */

private String serialize(String[] strings)
{
	if (strings == null) return null;
	StringBuffer result = new StringBuffer();
	for (int i = 0; i < strings.length; i ++) result.append(strings[i]);
	return result.toString();
}
/**
 * 處置本物件資源。
 *
 * @exception Throwable
 */

protected void finalize() throws Throwable
{
	this.dispose();
	super.finalize();
}
/**
 * 起始本物件。
 *
 */

protected void initialize()
{
	// 排序設定
	Object sortingCollator = GlobalVariable.getVariable("DEFAULT_SORTING_COLLATOR");
	// Boolean.valueOf gives true only for "true" in any letter case, so any other non-empty text
	// turns the flag off. Null or empty keeps the field default: collator false, comparison true.
	if (sortingCollator != null && sortingCollator.toString().length() > 0) this.usingCollator = Boolean.valueOf(sortingCollator.toString()).booleanValue();
	Object sortingComparison = GlobalVariable.getVariable("DEFAULT_SORTING_COMPARISON");
	if (sortingComparison != null && sortingComparison.toString().length() > 0) this.usingComparison = Boolean.valueOf(sortingComparison.toString()).booleanValue();
}
/**
 * 複製本物件。
 *
 * @return Object
 */

public Object clone()
{
	try
	{
		// The lists and tables are cloned one level deep, so the copy has its own containers but
		// shares the stored elements and values with the original.
		BeanSchema bean = (BeanSchema)super.clone();
		if (this.enumlist != null) bean.enumlist = (List<Object>)((Vector<Object>)this.enumlist).clone();
		if (this.beanlist != null) bean.beanlist = (Vector<BeanSchemaInterface>)this.beanlist.clone();
		if (this.masterlist != null) bean.masterlist = (Vector<BeanSchemaInterface>)this.masterlist.clone();
		if (this.sorthat != null) bean.sorthat = (Hashtable<String,Boolean>)this.sorthat.clone();
		if (this.getSchema() != null) bean.setSchema((BeanMetaData)this.getSchema().clone());
		if (this.datahat != null) bean.datahat = (Hashtable<String,BeanValue>)this.datahat.clone();
		return bean;
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
	return null;
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param elements Enumeration of Map
 */

public void collect(Enumeration elements)
{
	collect(elements,collectClass(),null);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param elements Enumeration of Map
 * @param reset boolean 重置內容。
 */

public void collect(Enumeration elements,boolean reset)
{
	collect(elements,collectClass(),null,reset);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * SUN(JDBC API): The number, types and properties of a ResultSet's columns are provided
 *                by the ResultSetMetaData object returned by ResultSet's getMetaData method.
 *
 * @param elements Enumeration of Map
 * @param collectClass Class
 * @param meta ResultSetMetaData
 */

public void collect(Enumeration elements,Class collectClass,ResultSetMetaData meta)
{
	collect(elements,collectClass,meta,true);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * SUN(JDBC API): The number, types and properties of a ResultSet's columns are provided
 *                by the ResultSetMetaData object returned by ResultSet's getMetaData method.
 *
 * @param elements Enumeration of Map
 * @param collectClass Class
 * @param meta ResultSetMetaData
 * @param reset boolean 重置內容。
 */

public void collect(Enumeration elements,Class collectClass,ResultSetMetaData meta,boolean reset)
{
	// With reset set, the existing contents are cleared before the null check, so a null
	// enumeration with reset still empties this bean.
	if (reset) this.removeAlls();
	if (elements == null) return;
	// Without a collect class, each element becomes a new instance of this bean's own class.
	if (collectClass == null) collectClass = this.getClass();
	while (elements.hasMoreElements())
	{
		Object object = elements.nextElement();
		// Elements that are not Maps are ignored. A failure on one element is printed, and the
		// loop moves on to the next element.
		if (object instanceof Map)
		{
			try
			{
				BeanSchema bean = (BeanSchema)collectClass.newInstance();
				bean.setTag(this.getTag());
				bean.retain((Map<String,String>)object);
				// The given meta data is used only when the new bean has no columns of its own.
				if (bean.getMetaData().getColumnCount() <= 0) bean.addMetaData(meta);

				add(bean);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * SUN(JDBC API): The number, types and properties of a ResultSet's columns are provided
 *                by the ResultSetMetaData object returned by ResultSet's getMetaData method.
 *
 * @param elements Enumeration of Map
 * @param meta ResultSetMetaData
 */

public void collect(Enumeration elements,ResultSetMetaData meta)
{
	collect(elements,collectClass(),meta);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * SUN(JDBC API): The number, types and properties of a ResultSet's columns are provided
 *                by the ResultSetMetaData object returned by ResultSet's getMetaData method.
 *
 * @param elements Enumeration of Map
 * @param meta ResultSetMetaData
 * @param reset boolean 重置內容。
 */

public void collect(Enumeration elements,ResultSetMetaData meta,boolean reset)
{
	collect(elements,collectClass(),meta,reset);
}
/**
 * 比較規則，
 * 先比：隊列的長度是否相等？
 * 再比：依隊列的 fetch key 所取得的資料時否相同？
 *
 * @param object Object
 *
 * @return int
 */

public int compareTo(Object object)
{
	if (object == null) return 1; // 在最後面

	if (object instanceof BeanSchema)
	{
		BeanSchema bean = (BeanSchema)object;
		// Ordering compares the number of stored fields first. For example, a bean with 3 fields
		// sorts after one with 2, whatever the values are.
		if (this.datahat.size() != bean.datahat.size())
		{
			if (this.datahat.size() > bean.datahat.size()) return 1;
			return -1;
		}
		else // 逐一判斷,若其中一個物件小,則其就小
		{
			// Only this bean's keys are visited, and keys whose value is null here are skipped.
			// Iteration order follows Hashtable key order, so the first differing field decides
			// the result.
			Enumeration<String> els = this.datahat.keys();
			while (els.hasMoreElements())
			{
				String key = els.nextElement();
				if (key != null)
				{
					// 取得 meta data 的 key 和其值
					BeanValue data1 = this.datahat.get(key);
					BeanValue data2 = bean.datahat.get(key);
					if (data1 != null)
					{
						// 比較 value 跟傳來的值
						int result = data1.compareTo(data2);
						if (result != 0) return result; // 不相等,回傳結果
					} // end of if (data1 != null)
				} // end of if (key != null)
			} // end of while
			return 0; // 儲存的內容都一樣,那麼物件就相等
		}
	} // end of if (object instanceof BeanSchema)
	// Any object that is not a BeanSchema is treated as greater, so this bean sorts before it.
	return -1; // 在最前面
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param elements Enumeration of Hashtable
 */

public void contain(Enumeration elements)
{
	contain(elements,containClass(),null);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param elements Enumeration of Hashtable
 * @param reset boolean 重置內容。
 */

public void contain(Enumeration elements,boolean reset)
{
	contain(elements,containClass(),null,reset);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內
 *
 * @param elements Enumeration of Hashtable
 * @param containerClass Class of which the datas
 * @param meta ResultSetMetaData
 */

public void contain(Enumeration elements,Class containerClass,ResultSetMetaData meta)
{
	contain(elements,containerClass,meta,true);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內
 *
 * @param elements Enumeration of Hashtable
 * @param containerClass Class of which the datas
 * @param meta ResultSetMetaData
 * @param reset boolean 重置內容。
 */

public void contain(Enumeration elements,Class containerClass,ResultSetMetaData meta,boolean reset)
{
	// contain clears with deleteAlls and stores with put, where collect uses removeAlls and add.
	// Only Hashtable elements are accepted.
	if (reset) this.deleteAlls();
	if (elements == null) return;
	// A null container class returns after the reset, so the old contents are already gone.
	if (containerClass == null) return;
	while (elements.hasMoreElements())
	{
		Object object = elements.nextElement();
		if (object instanceof Hashtable)
		{
			try
			{
				BeanSchema bean = (BeanSchema)containerClass.newInstance();
				bean.setTag(this.getTag());
				bean.retain((Hashtable<String,String>)object);
				if (bean.getMetaData().getColumnCount() <= 0) bean.addMetaData(meta);
				put(bean);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內
 *
 * @param elements Enumeration of Hashtable
 * @param meta ResultSetMetaData
 */

public void contain(Enumeration elements,ResultSetMetaData meta)
{
	contain(elements,containClass(),meta);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內
 *
 * @param elements Enumeration of Hashtable
 * @param meta ResultSetMetaData
 * @param reset boolean 重置內容。
 */

public void contain(Enumeration elements,ResultSetMetaData meta,boolean reset)
{
	contain(elements,containClass(),meta,reset);
}
/**
 * 處置資源。
 */

public void dispose()
{
	// Fields are nulled before the parent dispose runs, so later sort calls start with no
	// remembered directions. The sort table is cleared first; the enumeration list, which wrap
	// may share, is only released.
	if (sorthat != null) sorthat.clear();
	enumlist = null;
	sorthat = null;
	comparator = null;
	sortingLocale = null;
	comparison = null;
	super.dispose();
}
/**
 * 陳列本物件的承裝外的元素組態。 <br>
 * 若要陳列內容，Use dump()。
 *
 * @param msg String
 */

public void dumpElements(String msg)
{
	Enumeration ens = this.elements();
	while (ens != null && ens.hasMoreElements())
	{
		System.out.println(msg + ens.nextElement());
	}
}
/**
 * 取得版本。
 *
 * @return String
 */

public String fetchVersion()
{
	return super.fetchVersion() + BeanSchema.class + "=$Revision: 1.16 $\n";
}
/**
 * 傳回組件欄位資料比較器。
 *
 * @return Comparator
 */

public Comparator getComparator()
{
	return comparator;
}
/**
 * 傳回字串比較介面。
 *
 * @return Comparator
 */

public Comparator<String> getComparison()
{
	return comparison;
}
/**
 * 傳回動態組建時欄位的位移資訊(zero base)。
 *
 * @return int
 */

public int getObtainShiftRows()
{
	return this.shiftRows;
}
/**
 * 取得排序的國際化資訊。
 *
 * @return Locale
 */

public Locale getSortingLocale()
{
	return sortingLocale;
}
/**
 * 是否使用 JRE 的國家語系比較器？
 *
 * @return boolean
 */

public boolean isUsingCollator()
{
	return usingCollator;
}
/**
 * 是否使用比較介面來排序？
 *
 * @return boolean
 */

public boolean isUsingComparison()
{
	return usingComparison;
}
/**
 * 將符合 FS 規範的 Iterator 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Iterator 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param iterator Iterator
 */

public void iterate(Iterator iterator)
{
	iterate(iterator,true);
}
/**
 * 將符合 FS 規範的 Iterator 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Iterator 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param iterator Iterator
 * @param reset boolean 重置內容。
 */

public void iterate(Iterator iterator,boolean reset)
{
	// Without reset the new items are appended to the current list. The list is created only when
	// an iterator is given.
	if (reset && enumlist != null) enumlist.clear();
	if (iterator == null) return;
	if (enumlist == null) enumlist = new Vector<Object>();
	while (iterator.hasNext())
	{
		enumlist.add(iterator.next());
	}
}
/**
 * 取隊列物件,存取方便。<br>
 * 例如 : Vector、ArrayList、Stack ... etc 等本身具隊列結構、屬集合(collection)的儲存物件。<br>
 *
 * @return List
 */

public List list()
{
	if (enumlist == null) enumlist = new Vector<Object>();
	return enumlist;
}
/**
 * 從組態管理工具(Configuration DOM)裡面萃取欄位資訊。 <br>
 *
 * <?xml version='1.0' encoding='Big5'?> <br>
 * <fsbean> <br>
 * <PkgBean> <br>
 *   <PkgSeq>2</PkgSeq> <br>
 *   <bean>PkgBean</bean> <br>
 *   <ExeFP></ExeFP> <br>
 *   <ShtFolderNo1></ShtFolderNo1> <br>
 * </PkgBean> <br>
 * </fsbean> <br>
 *
 * @param dom DOMReader 組態管理工具
 *
 * @exception Exception
 */

public void loadDOM(DOMReader dom) throws Exception
{
	if (dom == null) return;

	// 讀取資料陣列
	Vector vec = dom.getElementsByTagName("datas");
	if (vec != null && vec.size() > 0)
	{
		// Only the first "datas" element is read. The entry keyed by the tag's own name is removed
		// so it is not taken as a field.
		Hashtable hat = (Hashtable)vec.elementAt(0);
		hat.remove("datas"); // 一些自助屬性不需要,須刪除
		// 讀取成員資料,將資料存入到 meta data
		ResultSetMetaData met = this.getMetaData();
		for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
		{
			// 若欄位名不存在,則依據 meta data 來取得
			String fieldName = met.getColumnName(k + 1);
			// 若欄位標記名不存在,則依據 meta data 來取得
			String label = met.getColumnLabel(k + 1);
			// When a column has a label that differs from its name, the label is used both to look
			// up the value and to store it.
			if (label != null && label.trim().length() > 0 && !fieldName.equals(label)) fieldName = label; // 若有標記名,則需要取代欄位名，否則會重複！
			String value = (String)hat.get(fieldName);
			// A column missing from the XML is set with a null value.
			setMember(fieldName,value);
		}
	}
	// 讀取列群資料
	vec = dom.getElementsByTagName("row");
	if (vec != null && vec.size() > 0)
	{
		// 自助屬性不需要,須刪除
		int isz = vec.size();
		for (int i = 0; i < isz; i ++)
		{
			Object obj = vec.elementAt(i);
			if (obj instanceof Hashtable)
			{
				Hashtable hat = (Hashtable)obj;
				// Each row map loses its own "row" entry before collection, for the same reason as
				// "datas" above.
				hat.remove("row");
			}
		}
		// This resolves to collect with null meta data and reset true, so existing children are
		// cleared before the rows are added.
		collect(vec.elements(),null);
	}
}
/**
 * 從組態管理工具(Configuration DOM)裡面萃取欄位資訊。 <br>
 * <?xml version='1.0' encoding='Big5'?> <br>
 * <fsbean> <br>
 * <PkgBean> <br>
 *   <PkgSeq>2</PkgSeq> <br>
 *   <bean>PkgBean</bean> <br>
 *   <ExeFP></ExeFP> <br>
 *   <ShtFolderNo1></ShtFolderNo1> <br>
 * </PkgBean> <br>
 * </fsbean> <br>
 *
 * @param element Element of DOMReader 組態管理工具
 *
 * @exception Exception
 */

public void loadDOM(Element element) throws Exception
{
	if (element == null) return;
	DOMReader dom = new DOMReader();
	dom.extractContent(element);
	loadDOM(dom);
}
/**
 * 從 Xml 格式字串裡面萃取欄位資訊。 <br>
 *
 * <?xml version='1.0' encoding='Big5'?> <br>
 * <fsbean> <br>
 * <PkgBean> <br>
 *   <PkgSeq>2</PkgSeq> <br>
 *   <bean>PkgBean</bean> <br>
 *   <ExeFP></ExeFP> <br>
 *   <ShtFolderNo1></ShtFolderNo1> <br>
 * </PkgBean> <br>
 * </fsbean>  <br>
 *
 * @param xml String
 *
 * @exception Exception
 */

public void loadXML(String xml) throws Exception
{
	if (xml == null) return;
	DOMReader dom = new DOMReader();
	dom.loadXML(xml);
	loadDOM(dom);
}
/**
 * 從網頁的請求物件取得參數資訊。
 *
 * @param uploader SmartUpload
 *
 * @exception Exception
 */

public void obtain(SmartUpload uploader) throws Exception
{
	obtainFrom(uploader);
}
/**
 * 從網頁的請求物件取得參數資訊。
 *
 * @param items List of FileItem
 *
 * @exception Exception
 */

public void obtain(List<FileItem> items) throws Exception
{
	obtain(items,true,false);
}
/**
 * 從網頁的請求物件取得參數資訊。
 *
 * @param items List of FileItem
 * @param reset boolean 重置內容。
 *
 * @exception Exception
 */

public void obtain(List<FileItem> items,boolean reset) throws Exception
{
	obtain(items,reset,false);
}
/**
 * 從網頁的請求物件取得參數資訊。
 *
 * @param items List of FileItem
 * @param reset boolean 重置內容。
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 *
 * @exception Exception
 */

public void obtain(List<FileItem> items,boolean reset,boolean verifyLabel) throws Exception
{
	if (reset) this.reset();
	if (items == null) return;

	ResultSetMetaData met = this.getMetaData();
	if (met == null) return;
	for (FileItem item : items)
	{
		// Only plain form fields are read, and uploaded file parts are skipped. The first column
		// whose name or label matches takes the value.
		if (item.isFormField())
		{
			String parameterName = item.getFieldName();
			for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
			{
				String key = met.getColumnName(k + 1);
				if (verifyLabel)
				{
					String label = met.getColumnLabel(k + 1);
					if (label != null && label.trim().length() > 0 && !key.equals(label)) key = label;
				}
				if (parameterName.equals(key))
				{
					setMember(key,item.getString());
					break;
				}
			}
		}
	}
}
/**
 * 從網頁的請求物件取得參數資訊。
 *
 * @param datas Map
 *
 * @exception Exception
 */

public void obtain(Map<String, String> datas) throws Exception
{
	obtain(datas, true, false);
}
/**
 * 從網頁的請求物件取得參數資訊。
 *
 * @param datas Map
 * @param reset boolean 重置內容。
 *
 * @exception Exception
 */

public void obtain(Map<String, String> datas,boolean reset) throws Exception
{
	obtain(datas,reset,false);
}
/**
 * 從網頁的請求物件取得參數資訊。
 *
 * @param datas Map
 * @param reset boolean 重置內容。
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 *
 * @exception Exception
 */

public void obtain(Map<String, String> datas,boolean reset,boolean verifyLabel) throws Exception
{
	if (reset) this.reset();
	if (datas == null) return;

	ResultSetMetaData met = this.getMetaData();
	if (met == null) return;
	Iterator<String> it = datas.keySet().iterator();
	while (it.hasNext())
	{
		String parameterName = it.next();
		for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
		{
			String key = met.getColumnName(k + 1);
			if (verifyLabel)
			{
				String label = met.getColumnLabel(k + 1);
				if (label != null && label.trim().length() > 0 && !key.equals(label)) key = label;
			}
			if (parameterName.equals(key))
			{
				Object object = datas.get(key);
				// Concatenating with "" turns a null map value into the text "null".
				setMember(key,object + "");
				break;
			}
		}
	}
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 */

public void obtain(HttpServletRequest request)
{
	obtain(request,0);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 */

public void obtain(HttpServletRequest request,boolean verifyLabel)
{
	obtain(request,0,verifyLabel);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 */

public void obtain(HttpServletRequest request,int numOfRows)
{
	obtain(request,numOfRows,(String[])null);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 */

public void obtain(HttpServletRequest request,int numOfRows,boolean verifyLabel)
{
	obtain(request,numOfRows,(String[])null,verifyLabel);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fields Hashtable 可用空的容器，表示由 request 取得時，要有那些欄名可供檢視取得參數資訊
 */

public void obtain(HttpServletRequest request,int numOfRows,Hashtable<String,String> fields)
{
	obtain(request,numOfRows,fields,false);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fields Hashtable 可用空的容器，表示由 request 取得時，要有那些欄名可供檢視取得參數資訊
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 */

public void obtain(HttpServletRequest request,int numOfRows,Hashtable<String,String> fields,boolean verifyLabel)
{
	String[] fieldList = null;
	if (fields != null) // 建立映射關係
	{
		fieldList = new String[fields.size()];
		int index = 0;
		Enumeration<String> en = fields.keys();
		while (en.hasMoreElements())
		{
			fieldList[index ++] = en.nextElement();
		}
	}
	obtain(request,numOfRows,fieldList,verifyLabel);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 */

public void obtain(HttpServletRequest request,int numOfRows,String[] fieldList)
{
	obtain(request,numOfRows,fieldList,false);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 */

public void obtain(HttpServletRequest request,int numOfRows,String[] fieldList,boolean verifyLabel)
{
	if (request == null) return;
	if (this.collectClass() == null) return;
	try
	{
		Object object = this.collectClass().newInstance();
		if (object instanceof BeanHandlerInterface == false) return;
		BeanHandlerInterface bs = (BeanHandlerInterface)object;
		// With no field list, the field names come from the child's meta data. Column labels
		// replace names only when verifyLabel is set.
		if (fieldList == null) // 中斷映射關係，建立新對照數列
		{
			ResultSetMetaData met = bs.getMetaData();
			fieldList = new String[met.getColumnCount()];
			for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
			{
				// 若欄位名不存在,則依據 meta data 來取得
				String colname = met.getColumnName(k + 1);
				if (verifyLabel)
				{
					// 若欄位標記名不存在,則依據 meta data 來取得
					String label = met.getColumnLabel(k + 1);
					if (label != null && label.trim().length() > 0 && !colname.equals(label)) colname = label; // 若有標記名,則需要取代欄位名，否則會重複！
				}
				fieldList[k] = colname;
			}
		}
		if (fieldList != null && fieldList.length > 0) // 開始映射姿態
		{
			// 首先從 advanced input 取得資料
			int index = 1;
			boolean found = true;
			while (found)
			{
				Hashtable<String,String> hat = null;
				for (int k = 0, ksz = fieldList.length; k < ksz; k ++)
				{
					String colname = fieldList[k];
					String value = request.getParameter(colname + "_" + index); // 檢查是否有該欄位的相關資料
					if (value != null) // 置入孕育容器
					{
						if (hat == null) hat = new Hashtable<String,String>();
						hat.put(colname,value);
					}
				}
				if (hat != null) // 設定資料給相依子 bean
				{
					bs.retain(hat);
					this.add(bs); // 新增帶上主隊列
					// The bean just added is stored by reference. A new instance is needed so the
					// next row does not overwrite it.
					bs = (BeanHandlerInterface)this.collectClass().newInstance(); // 需再重新生養孩子！
				}
				else found = false; // 找不到了，結束搜查
				index ++;
				// numOfRows caps the rows read, and 0 or less means no cap. For example, with
				// numOfRows 3 the loop reads suffixes 1 to 3; index then becomes 4, which exceeds
				// 3 and stops the loop.
				if (numOfRows > 0 && numOfRows < index) found = false; // 終止搜查
			} // 收集完成
			// 接著改用陣列搜尋，此姿態必是 List 或 Table 物件資料呈現
			Hashtable<String,String[]> fhat = null;
			for (int k = 0, ksz = fieldList.length; k < ksz; k ++)
			{
				String colname = fieldList[k];
				String[] values = request.getParameterValues(colname);
				if (values != null && values.length > 0) // 置入孕育容器
				{
					if (fhat == null) fhat = new Hashtable<String,String[]>();
					fhat.put(colname,values);
				}
			}
			if (fhat != null) // 設定資料給相依子 bean
			{
				// Array rows are 0-based. Each row takes the i-th value of every column that still
				// has one. For example, name=[a,b] and age=[1] give {name=a, age=1} and then
				// {name=b}. The loop ends when no column has a value at that position.
				index = 0;
				found = true;
				while (found)
				{
					Hashtable<String,String> hat = null;
					Enumeration<String> els = fhat.keys();
					while (els.hasMoreElements())
					{
						String colname = els.nextElement();
						String[] values = fhat.get(colname);
						// Columns with fewer values are skipped for the later rows instead of
						// ending the loop, so rows can carry different sets of fields.
						if (index >= values.length) // 找尋資料
						{
							continue;
						}
						if (hat == null) hat = new Hashtable<String,String>();
						hat.put(colname,values[index]);
					}
					if (hat != null) // 設定資料給相依子 bean
					{
						bs = (BeanHandlerInterface)this.collectClass().newInstance(); // 需再重新生養孩子！
						bs.retain(hat);
						this.add(bs); // 新增帶上主隊列
					}
					else found = false; // 找不到了，結束搜查
					index ++;
					if (numOfRows > 0 && numOfRows <= index) found = false; // 終止搜查
				}
			} // 收集完成
		}
	}
	catch (Exception ex)
	{
		Trace.error(this, ex);
	}
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param fields Hashtable 可用空的容器，表示由 request 取得時，要有那些欄名可供檢視取得參數資訊
 */

public void obtain(HttpServletRequest request,Hashtable<String,String> fields)
{
	obtain(request,0,fields);
}
/**
 * 從網頁的請求物件取得參數資訊。 <br>
 * 陣列(表格清單、表格內容)對照時 key = gridName_row_col 的結構，傳遞行為透過 row index，其對照是列舉 col index 並對映 prop(targetBean 的內容)，  <br>
 * gridName_row_col = fsAction、在最第一 col 就啟始。 <br>
 * 訊號處理是指 actionSignal = fsAction，其值是 if ('+') insert a new row ; else if ('-') delete the old one; else if ('*') delete the old one and insert the new one; else { if (differ) delete old row and insert new one; } <br>
 *
 * @param request HttpServletRequest
 * @param props Properties 用以註冊欄位 col index 和對映內容 prop 的映射行為。
 */

public void obtain(HttpServletRequest request,Properties props)
{
	obtain(request,props,"gridbox","fsAction");
}
/**
 * 從網頁的請求物件取得參數資訊。 <br>
 * 陣列(表格清單、表格內容)對照時 key = gridName_row_col 的結構，傳遞行為透過 row index，其對照是列舉 col index 並對映 prop(targetBean 的內容)，  <br>
 * gridName_row_col = fsAction、在最第一 col 就啟始。 <br>
 * 訊號處理是指 actionSignal = fsAction，其值是 if ('+') insert a new row ; else if ('-') delete the old one; else if ('*') delete the old one and insert the new one; else { if (differ) delete old row and insert new one; } <br>
 *
 * @param request HttpServletRequest
 * @param props Properties 用以註冊欄位 col index 和對映內容 prop 的映射行為。
 * @param gridName String
 */

public void obtain(HttpServletRequest request,Properties props,String gridName)
{
	obtain(request,props,gridName,null);
}
/**
 * 從網頁的請求物件取得參數資訊。 <br>
 * 陣列(表格清單、表格內容)對照時 key = gridName_row_col 的結構，傳遞行為透過 row index，其對照是列舉 col index 並對映 prop(targetBean 的內容)，  <br>
 * gridName_row_col = fsAction、在最第一 col 就啟始。 <br>
 * 訊號處理是指 actionSignal = fsAction，其值是 if ('+') insert a new row ; else if ('-') delete the old one; else if ('*') delete the old one and insert the new one; else { if (differ) delete old row and insert new one; } <br>
 *
 * @param request HttpServletRequest
 * @param props Properties 用以註冊欄位 col index 和對映內容 prop 的映射行為。
 * @param gridName String
 * @param actionSignal String 自助資料行為標記。 <br>
 */

public void obtain(HttpServletRequest request,Properties props,String gridName,String actionSignal)
{
	if (request == null) return;
	if (gridName == null || gridName.trim().equals("")) gridName = "gridbox";
	if (actionSignal == null || actionSignal.trim().equals("")) actionSignal = "fsAction";
	if (this.collectClass() == null) return;
	try
	{
		Object object = this.collectClass().newInstance();
		if (object instanceof BeanHandlerInterface == false) return;
		BeanHandlerInterface bs = (BeanHandlerInterface)object;
		// A TreeMap keyed by the numeric row makes rows come out in ascending number order. For
		// example, rows 1, 2, 10 are processed in that order, not in the text order 1, 10, 2.
		TreeMap<Integer,Map<String,String>> tree = new TreeMap<Integer,Map<String,String>>();
		// 收集資料
		Enumeration ens = request.getParameterNames();
		while (ens.hasMoreElements())
		{
			String key = (String)ens.nextElement();
			String value = request.getParameter(key);
			// Parameter names follow gridName_row_col. For example, "gridbox_2_5" gives grid
			// "gridbox", row "2" and column "5". Column "5" is then looked up in props to find the
			// field name.
			int idx = key.indexOf("_");
			// An index of 0 or less means there is no underscore, or the name starts with one.
			// Either way it cannot carry a grid prefix, so the parameter is skipped.
			if (idx <= 0) continue;
			String gname = key.substring(0,idx);
			if (gname.equals(gridName) == false) continue;
			key = key.substring(idx + 1);
			idx = key.indexOf("_");
			// A missing second underscore, or an empty row part, skips the parameter. Everything
			// after the second underscore is the column key, even if it contains more underscores.
			if (idx <= 0) continue;
			String rowStr = key.substring(0,idx);
			String colStr = key.substring(idx + 1);
			// A non-numeric row part throws NumberFormatException. The outer catch then ends the
			// whole collection, and rows already added stay in the list.
			Integer row = new Integer(rowStr);
			// The row's map is created before the column is checked against props. A row whose
			// columns are all unmapped is still present, with an empty map.
			Map<String,String> hat = tree.get(row);
			if (hat == null)
			{
				hat = new Hashtable<String,String>();
				tree.put(row,hat);
			}
			String fieldName = props.getProperty(colStr);
			if (fieldName == null) continue;
			hat.put(fieldName, value);
		}
		// When no parameter matched the grid, the method returns without touching any child or
		// master.
		if (tree.isEmpty()) return;
		int childSize = this.size();
		int masterSize = this.masterSize();
		Iterator<Integer> it = tree.keySet().iterator();
		while (it.hasNext())
		{
			Integer row = it.next();
			Map<String,String> hat = (Hashtable<String,String>)tree.get(row);
			if (hat == null) continue;
			// Rows the grid posts fall into three cases. A row index within the child list updates
			// an existing child. A row index beyond it becomes a new child with action "insert".
			// Row numbers are compared against the sizes taken before this loop, so children
			// appended here do not move the boundary.
			if (row.intValue() <= childSize - 1)
			{
				// 此時 row 與 index 可能會產生差異
				int rowIdx = row.intValue() - this.getObtainShiftRows();
				bs = (BeanHandlerInterface)this.beanlist.elementAt(rowIdx);
				// Passing false merges the posted fields into the existing child instead of
				// clearing it first, so columns not posted keep their current values.
				bs.retain(hat,false);
				// Only rows that also exist in the master list are compared against their shadow.
				// Rows that exist only in the child list are marked "update".
				if (row.intValue() <= masterSize - 1)
				{
					String fsAction = hat.get(actionSignal);
					if (fsAction != null)
					{
						// The signal "+" keeps the edited child and appends a fresh copy marked
						// "insert", so the original row and the new row are both present
						// afterwards.
						if (fsAction.equals("+"))
						{
							bs = (BeanHandlerInterface)this.collectClass().newInstance();
							bs.retain(hat,true);
							bs.setAction("insert");
							this.add(bs); // 新增帶上主隊列
						}
						else if (fsAction.equals("-"))
						{
							BeanHandlerInterface shadow = (BeanHandlerInterface)this.masterlist.elementAt(rowIdx);
							shadow.setAction("delete");
						}
						else if (fsAction.equals("*"))
						{
							bs.setAction("insert");
							BeanHandlerInterface shadow = (BeanHandlerInterface)this.masterlist.elementAt(rowIdx);
							shadow.setAction("delete");
						}
						else if (fsAction.equals(""))
						{
							BeanHandlerInterface shadow = (BeanHandlerInterface)this.masterlist.elementAt(rowIdx);
							if (bs instanceof Comparable && shadow instanceof Comparable)
							{
								Comparable cbs = (Comparable)bs;
								Comparable csd = (Comparable)shadow;
								int dif = cbs.compareTo(csd);
								if (dif != 0)
								{
									bs.setAction("insert");
									shadow.setAction("delete");
								}
							}
						}
					}
					else
					{
						// With no signal field at all, the row is always treated as a replacement:
						// insert the child and delete the shadow.
						bs.setAction("insert");
						BeanHandlerInterface shadow = (BeanHandlerInterface)this.masterlist.elementAt(rowIdx);
						shadow.setAction("delete");
					}
				}
				else bs.setAction("update");
			} // end of if (row <= childSize - 1)
			else
			{
				bs = (BeanHandlerInterface)this.collectClass().newInstance();
				bs.retain(hat,true);
				bs.setAction("insert");
				this.add(bs); // 新增帶上主隊列
			}
		}
	}
	catch (Exception ex)
	{
		Trace.error(this, ex);
	}
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 */

public void obtain(HttpServletRequest request,String[] fieldList)
{
	obtain(request,0,fieldList);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param elementObject BeanHandlerInterface 來源建立物件
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,BeanHandlerInterface elementObject)
{
	return obtainElements(request,0,elementObject);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param elementObject BeanHandlerInterface 來源建立物件
 * @param prefix String request key 的前綴(prefix + column_name + _ + row_index)
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,BeanHandlerInterface elementObject,String prefix)
{
	return obtainElements(request,0,null,elementObject,prefix);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Class elementClass)
{
	return obtainElements(request,0,elementClass);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param elementClass Class 使用 class 反射來作
 * @param prefix String request key 的前綴(prefix + column_name + _ + row_index)
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Class elementClass,String prefix)
{
	return obtainElements(request,0,null,elementClass,prefix);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param elementObject BeanHandlerInterface 來源建立物件
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,BeanHandlerInterface elementObject)
{
	return obtainElements(request,numOfRows,(String[])null,elementObject);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,Class elementClass)
{
	return obtainElements(request,numOfRows,(String[])null,elementClass);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fields Hashtable 可用空的容器，表示由 request 取得時，要有那些欄名可供檢視取得參數資訊
 * @param elementObject BeanHandlerInterface 來源建立物件
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,Hashtable<String,String> fields,BeanHandlerInterface elementObject)
{
	String[] fieldList = null;
	if (fields != null) // 建立映射關係
	{
		fieldList = new String[fields.size()];
		int index = 0;
		Enumeration en = fields.keys();
		while (en.hasMoreElements())
		{
			fieldList[index ++] = (String)en.nextElement();
		}
	}
	return obtainElements(request,numOfRows,fieldList,elementObject);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fields Hashtable 可用空的容器，表示由 request 取得時，要有那些欄名可供檢視取得參數資訊
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,Hashtable<String,String> fields,Class elementClass)
{
	String[] fieldList = null;
	if (fields != null) // 建立映射關係
	{
		fieldList = new String[fields.size()];
		int index = 0;
		Enumeration<String> en = fields.keys();
		while (en.hasMoreElements())
		{
			fieldList[index ++] = en.nextElement();
		}
	}
	return obtainElements(request,numOfRows,fieldList,elementClass);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 * @param elementObject BeanHandlerInterface 來源建立物件
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,String[] fieldList,BeanHandlerInterface elementObject)
{
	return obtainElements(request,numOfRows,fieldList,elementObject,null);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 * @param elementObject BeanHandlerInterface 來源建立物件
 * @param prefix String request key 的前綴(prefix + column_name + _ + row_index)
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,String[] fieldList,BeanHandlerInterface elementObject,String prefix)
{
	if (request == null) return null;
	Vector<BeanSchemaInterface> result = null;

	if (elementObject != null)
	{
		// A null prefix becomes empty, so the keys are plain colname_index and colname.
		if (prefix == null) prefix = "";
		try
		{
			result = new Vector<BeanSchemaInterface>();
			// The template is cloned for every row and is never filled in itself, so the caller's
			// elementObject stays unchanged.
			BeanHandlerInterface bs = (BeanHandlerInterface)elementObject.clone();
			if (fieldList == null) // 中斷映射關係，建立新對照數列
			{
				ResultSetMetaData met = bs.getMetaData();
				fieldList = new String[met.getColumnCount()];
				for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
				{
					// 若欄位名不存在,則依據 meta data 來取得
					String colname = met.getColumnName(k + 1);
					// 若欄位標記名不存在,則依據 meta data 來取得
					String label = met.getColumnLabel(k + 1);
					// This overload always prefers labels over column names. The Class-based
					// overload does so only when verifyLabel is true.
					if (label != null && label.trim().length() > 0 && !colname.equals(label)) colname = label; // 若有標記名,則需要取代欄位名，否則會重複！
					fieldList[k] = colname;
				}
			}
			if (fieldList != null && fieldList.length > 0) // 開始映射姿態
			{
				// 首先從 advanced input 取得資料
				int index = 1;
				boolean found = true;
				while (found)
				{
					Hashtable<String,String> hat = null;
					for (int k = 0, ksz = fieldList.length; k < ksz; k ++)
					{
						String colname = fieldList[k];
						String value = request.getParameter(prefix + colname + "_" + index); // 檢查是否有該欄位的相關資料
						if (value != null) // 置入孕育容器
						{
							if (hat == null) hat = new Hashtable<String,String>();
							hat.put(colname,value);
						}
					}
					if (hat != null) // 設定資料給相依子 bean
					{
						bs.retain(hat);
						result.addElement(bs);
						bs = (BeanHandlerInterface)elementObject.clone();
					}
					else found = false; // 找不到了，結束搜查
					index ++;
					if (numOfRows > 0 && numOfRows < index) found = false; // 終止搜查
				} // 收集完成
				// 接著改用陣列搜尋，此姿態必是 List 或 Table 物件資料呈現
				Hashtable<String,String[]> fhat = null;
				for (int k = 0, ksz = fieldList.length; k < ksz; k ++)
				{
					String colname = fieldList[k];
					String[] values = request.getParameterValues(prefix + colname);
					if (values != null && values.length > 0) // 置入孕育容器
					{
						if (fhat == null) fhat = new Hashtable<String,String[]>();
						fhat.put(colname,values);
					}
				}
				if (fhat != null) // 設定資料給相依子 bean
				{
					index = 0;
					found = true;
					while (found)
					{
						Hashtable<String,String> hat = null;
						Enumeration<String> els = fhat.keys();
						while (els.hasMoreElements())
						{
							String colname = els.nextElement();
							String[] values = fhat.get(colname);
							if (index >= values.length) // 找尋資料
							{
								continue;
							}
							if (hat == null) hat = new Hashtable<String,String>();
							hat.put(colname,values[index]);
						}
						if (hat != null) // 設定資料給相依子 bean
						{
							// In array mode a fresh clone is made before retain, unlike indexed
							// mode, which fills the current bean and clones afterwards.
							bs = (BeanHandlerInterface)elementObject.clone();
							bs.retain(hat);
							result.addElement(bs);
						}
						else found = false; // 找不到了，結束搜查
						index ++;
						if (numOfRows > 0 && numOfRows <= index) found = false; // 終止搜查
					}
				} // 收集完成
			}
		}
		catch (Exception ex)
		{
			Trace.error(this, ex);
		}
	}
	return result;
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,String[] fieldList,Class elementClass)
{
	return obtainElements(request,numOfRows,fieldList,elementClass,null);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @see #obtain(HttpServletRequest,int,String[])
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 * @param elementClass Class 使用 class 反射來作
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,String[] fieldList,Class elementClass,boolean verifyLabel)
{
	return obtainElements(request,numOfRows,fieldList,elementClass,null,verifyLabel);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 * @param elementClass Class 使用 class 反射來作
 * @param prefix String request key 的前綴(prefix + column_name + _ + row_index)
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,String[] fieldList,Class elementClass,String prefix)
{
	return obtainElements(request,numOfRows,fieldList,elementClass,prefix,false);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @see #obtain(HttpServletRequest,int,String[])
 *
 * @param request HttpServletRequest
 * @param numOfRows int
 * @param fieldList String[] 用以決定子 bean 資料取得時，涵蓋那些欄位，不在數列裏面的欄位則忽略之！
 * @param elementClass Class 使用 class 反射來作
 * @param prefix String request key 的前綴(prefix + column_name + _ + row_index)
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,int numOfRows,String[] fieldList,Class elementClass,String prefix,boolean verifyLabel)
{
	if (request == null) return null;
	Vector<BeanSchemaInterface> result = null;
	if (elementClass != null)
	{
		if (prefix == null) prefix = "";
		try
		{
			Object object = elementClass.newInstance();
			// A class that does not implement BeanHandlerInterface leaves result null, so the
			// caller gets null rather than an empty list.
			if (object instanceof BeanHandlerInterface)
			{
				result = new Vector<BeanSchemaInterface>();
				BeanHandlerInterface bs = (BeanHandlerInterface)object;
				if (fieldList == null) // 中斷映射關係，建立新對照數列
				{
					ResultSetMetaData met = bs.getMetaData();
					fieldList = new String[met.getColumnCount()];
					for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
					{
						// 若欄位名不存在,則依據 meta data 來取得
						String colname = met.getColumnName(k + 1);
						if (verifyLabel)
						{
							// 若欄位標記名不存在,則依據 meta data 來取得
							String label = met.getColumnLabel(k + 1);
							if (label != null && label.trim().length() > 0 && !colname.equals(label)) colname = label; // 若有標記名,則需要取代欄位名，否則會重複！
						}
						fieldList[k] = colname;
					}
				}
				if (fieldList != null && fieldList.length > 0) // 開始映射姿態
				{
					// 首先從 advanced input 取得資料
					int index = 1;
					boolean found = true;
					while (found)
					{
						Hashtable<String,String> hat = null;
						for (int k = 0, ksz = fieldList.length; k < ksz; k ++)
						{
							String colname = fieldList[k];
							String value = request.getParameter(prefix + colname + "_" + index); // 檢查是否有該欄位的相關資料
							if (value != null) // 置入孕育容器
							{
								if (hat == null) hat = new Hashtable<String,String>();
								hat.put(colname,value);
							}
						}
						if (hat != null) // 設定資料給相依子 bean
						{
							bs.retain(hat);
							result.addElement(bs);
							bs = (BeanHandlerInterface)elementClass.newInstance(); // 需再重新生養孩子！
						}
						else found = false; // 找不到了，結束搜查
						index ++;
						if (numOfRows > 0 && numOfRows < index) found = false; // 終止搜查
					} // 收集完成
					// 接著改用陣列搜尋，此姿態必是 List 或 Table 物件資料呈現
					Hashtable<String,String[]> fhat = null;
					for (int k = 0, ksz = fieldList.length; k < ksz; k ++)
					{
						String colname = fieldList[k];
						String[] values = request.getParameterValues(prefix + colname);
						if (values != null && values.length > 0) // 置入孕育容器
						{
							if (fhat == null) fhat = new Hashtable<String,String[]>();
							fhat.put(colname,values);
						}
					}
					if (fhat != null) // 設定資料給相依子 bean
					{
						index = 0;
						found = true;
						while (found)
						{
							Hashtable<String,String> hat = null;
							Enumeration<String> els = fhat.keys();
							while (els.hasMoreElements())
							{
								String colname = els.nextElement();
								String[] values = fhat.get(colname);
								if (index >= values.length) // 找尋資料
								{
									continue;
								}
								if (hat == null) hat = new Hashtable<String,String>();
								hat.put(colname,values[index]);
							}
							if (hat != null) // 設定資料給相依子 bean
							{
								bs = (BeanHandlerInterface)elementClass.newInstance(); // 需再重新生養孩子！
								bs.retain(hat);
								result.addElement(bs);
							}
							else found = false; // 找不到了，結束搜查
							index ++;
							if (numOfRows > 0 && numOfRows <= index) found = false; // 終止搜查
						}
					} // 收集完成
				}
			}
		}
		catch (Exception ex)
		{
			Trace.error(this, ex);
		}
	}
	return result;
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param fields Hashtable 可用空的容器，表示由 request 取得時，要有那些欄名可供檢視取得參數資訊
 * @param elementObject BeanHandlerInterface 來源建立物件
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Hashtable<String,String> fields,BeanHandlerInterface elementObject)
{
	return obtainElements(request,0,fields,elementObject);
}
/**
 * 從網頁的請求物件取得參數資訊(key 指列多筆資料)。<br>
 * 陣列對照時 key '_' 後的數字列為對應列群指標。
 *
 * @param request HttpServletRequest
 * @param fields Hashtable 可用空的容器，表示由 request 取得時，要有那些欄名可供檢視取得參數資訊
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Hashtable<String,String> fields,Class elementClass)
{
	return obtainElements(request,0,fields,elementClass);
}
/**
 * 從網頁的請求物件取得參數資訊。 <br>
 * 陣列(表格清單、表格內容)對照呦 key = gridName_row_col 的結構，傳遞行為透過 row index，其對照是列舉 col index 並對映 prop(targetBean 的內容)，  <br>
 * gridName_row_col = fsAction、在最第一 col 就啟始。 <br>
 * 訊號處理是指 actionSignal = fsAction，其值是 if ('+') insert ; else if ('-') delete ; else if ('*') update ; else { 以訊號值作為資料行為 }，無訊號時為 insert <br>
 * 本方法是從新收集資料行為，為 clear and collect the newest。
 *
 * @param request HttpServletRequest
 * @param props Properties 用以註冊欄位 col index 和對映內容 prop 的映射行為。
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Properties props,Class elementClass)
{
	return obtainElements(request,props,null,null,elementClass);
}
/**
 * 從網頁的請求物件取得參數資訊。 <br>
 * 陣列(表格清單、表格內容)對照呦 key = gridName_row_col 的結構，傳遞行為透過 row index，其對照是列舉 col index 並對映 prop(targetBean 的內容)，  <br>
 * gridName_row_col = fsAction、在最第一 col 就啟始。 <br>
 * 訊號處理是指 actionSignal = fsAction，其值是 if ('+') insert ; else if ('-') delete ; else if ('*') update ; else { 以訊號值作為資料行為 }，無訊號時為 insert <br>
 * 本方法是從新收集資料行為，為 clear and collect the newest。
 *
 * @param request HttpServletRequest
 * @param props Properties 用以註冊欄位 col index 和對映內容 prop 的映射行為。
 * @param gridName String
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Properties props,String gridName,Class elementClass)
{
	return obtainElements(request,props,gridName,null,elementClass);
}
/**
 * 從網頁的請求物件取得參數資訊。 <br>
 * 陣列(表格清單、表格內容)對照呦 key = gridName_row_col 的結構，傳遞行為透過 row index，其對照是列舉 col index 並對映 prop(targetBean 的內容)，  <br>
 * gridName_row_col = fsAction、在最第一 col 就啟始。 <br>
 * 訊號處理是指 actionSignal = fsAction，其值是 if ('+') insert ; else if ('-') delete ; else if ('*') update ; else { 以訊號值作為資料行為 }，無訊號時為 insert <br>
 * 本方法是從新收集資料行為，為 clear and collect the newest。
 *
 * @param request HttpServletRequest
 * @param props Properties 用以註冊欄位 col index 和對映內容 prop 的映射行為。
 * @param gridName String
 * @param actionSignal String 自助資料行為標記。
 * @param elementObject BeanHandlerInterface 來源建立物件
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Properties props,String gridName,String actionSignal,BeanHandlerInterface elementObject)
{
	if (request == null) return null;
	if (props == null) return null;
	if (gridName == null || gridName.trim().equals("")) gridName = "gridbox";
	if (actionSignal == null || actionSignal.trim().equals("")) actionSignal = "fsAction";
	Vector<BeanSchemaInterface> result = null;
	if (elementObject != null)
	{
		try
		{
			result = new Vector<BeanSchemaInterface>();
			BeanHandlerInterface bs = (BeanHandlerInterface)elementObject.clone();
			TreeMap<Long,Map<String,String>> tree = new TreeMap<Long,Map<String,String>>();
			// 收集資料
			Enumeration ens = request.getParameterNames();
			while (ens.hasMoreElements())
			{
				String key = (String)ens.nextElement();
				String value = request.getParameter(key);
				int idx = key.indexOf("_");
				if (idx <= 0) continue;
				String gname = key.substring(0,idx);
				if (gname.equals(gridName) == false) continue;
				key = key.substring(idx + 1);
				idx = key.indexOf("_");
				if (idx <= 0) continue;
				String rowStr = key.substring(0,idx);
				String colStr = key.substring(idx + 1);
				Long row = new Long(rowStr);
				Map<String,String> hat = tree.get(row);
				if (hat == null)
				{
					hat = new Hashtable<String,String>();
					tree.put(row,hat);
				}
				String fieldName = props.getProperty(colStr);
				if (fieldName == null) continue;
				hat.put(fieldName, value);
			}
			// An empty grid returns an empty Vector, not null. Null is returned only for a null
			// request, null props, null element source, or a class that is not a handler.
			if (tree.isEmpty()) return result;
			Iterator<Long> it = tree.keySet().iterator();
			while (it.hasNext())
			{
				Long row = it.next();
				Map<String,String> hat = tree.get(row);
				if (hat == null) continue;
				bs = (BeanHandlerInterface)elementObject.clone();
				bs.retain(hat,true);
				// 指定其資料行為
				bs.setAction("insert");
				String fsAction = hat.get(actionSignal);
				if (fsAction != null)
				{
					bs.setAction(fsAction);
					if (fsAction.equals("+"))
					{
						bs.setAction("insert");
					}
					else if (fsAction.equals("-"))
					{
						bs.setAction("delete");
					}
					else if (fsAction.equals("*"))
					{
						bs.setAction("update");
					}
				} // end of (fsAction != null)
				result.addElement(bs);
			}
		}
		catch (Exception ex)
		{
			Trace.error(this, ex);
		}
	}
	return result;
}
/**
 * 從網頁的請求物件取得參數資訊。 <br>
 * 陣列(表格清單、表格內容)對照呦 key = gridName_row_col 的結構，傳遞行為透過 row index，其對照是列舉 col index 並對映 prop(targetBean 的內容)，  <br>
 * gridName_row_col = fsAction、在最第一 col 就啟始。 <br>
 * 訊號處理是指 actionSignal = fsAction，其值是 if ('+') insert ; else if ('-') delete ; else if ('*') update ; else { 以訊號值作為資料行為 }，無訊號時為 insert <br>
 * 本方法是從新收集資料行為，為 clear and collect the newest。
 *
 * @param request HttpServletRequest
 * @param props Properties 用以註冊欄位 col index 和對映內容 prop 的映射行為。
 * @param gridName String
 * @param actionSignal String 自助資料行為標記。
 * @param elementClass Class 使用 class 反射來作
 *
 * @return List of BeanSchemaInterface
 */

public List<BeanSchemaInterface> obtainElements(HttpServletRequest request,Properties props,String gridName,String actionSignal,Class elementClass)
{
	if (request == null) return null;
	if (props == null) return null;
	if (gridName == null || gridName.trim().equals("")) gridName = "gridbox";
	if (actionSignal == null || actionSignal.trim().equals("")) actionSignal = "fsAction";
	Vector<BeanSchemaInterface> result = null;
	if (elementClass != null)
	{
		try
		{
			Object object = elementClass.newInstance();
			if (object instanceof BeanHandlerInterface)
			{
				result = new Vector<BeanSchemaInterface>();
				BeanHandlerInterface bs = (BeanHandlerInterface)object;
				TreeMap<Long,Map<String,String>> tree = new TreeMap<Long,Map<String,String>>();
				// 收集資料
				Enumeration ens = request.getParameterNames();
				while (ens.hasMoreElements())
				{
					String key = (String)ens.nextElement();
					String value = request.getParameter(key);
					int idx = key.indexOf("_");
					if (idx <= 0) continue;
					String gname = key.substring(0,idx);
					if (gname.equals(gridName) == false) continue;
					key = key.substring(idx + 1);
					idx = key.indexOf("_");
					if (idx <= 0) continue;
					String rowStr = key.substring(0,idx);
					String colStr = key.substring(idx + 1);
					Long row = new Long(rowStr);
					Map<String,String> hat = tree.get(row);
					if (hat == null)
					{
						hat = new Hashtable<String,String>();
						tree.put(row,hat);
					}
					String fieldName = props.getProperty(colStr);
					if (fieldName == null) continue;
					hat.put(fieldName, value);
				}
				if (tree.isEmpty()) return result;
				Iterator<Long> it = tree.keySet().iterator();
				while (it.hasNext())
				{
					Long row = it.next();
					Map<String,String> hat = tree.get(row);
					if (hat == null) continue;
					bs = (BeanHandlerInterface)elementClass.newInstance();
					bs.retain(hat,true);
					// 指定其資料行為
					bs.setAction("insert");
					String fsAction = hat.get(actionSignal);
					if (fsAction != null)
					{
						bs.setAction(fsAction);
						if (fsAction.equals("+"))
						{
							bs.setAction("insert");
						}
						else if (fsAction.equals("-"))
						{
							bs.setAction("delete");
						}
						else if (fsAction.equals("*"))
						{
							bs.setAction("update");
						}
					} // end of (fsAction != null)
					result.addElement(bs);
				}
			}
		}
		catch (Exception ex)
		{
			Trace.error(this, ex);
		}
	}
	return result;
}
/**
 * 從網頁取得參數值，設定到此 bean 物件內(enctype="multipart/form-data" 的表單)。 <br>
 * 此法會更動容器內儲存的物件內容。
 *
 * @param uploader SmartUpload
 *
 * @exception Exception
 */

public void obtainFrom(SmartUpload uploader) throws Exception
{
	obtainFrom(uploader,false);
}
/**
 * 從網頁取得參數值，設定到此 bean 物件內(enctype="multipart/form-data" 的表單)。 <br>
 * 此法會更動容器內儲存的物件內容。
 *
 * @param uploader SmartUpload
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 *
 * @exception Exception
 */

public void obtainFrom(SmartUpload uploader,boolean verifyLabel) throws Exception
{
	if (uploader == null) return;
	ResultSetMetaData met = this.getMetaData();
	if (met == null) return;
	// 取得上傳 key
	Enumeration els = uploader.getRequest().getParameterNames();
	while (els.hasMoreElements())
	{
		String parameterName = (String)els.nextElement();
		// 依據 meta data 取得資料
		for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
		{
			String key = met.getColumnName(k + 1);
			if (verifyLabel)
			{
				String label = met.getColumnLabel(k + 1);
				if (label != null && label.trim().length() > 0 && !key.equals(label)) key = label; // 若有標記名,則需要取代欄位名，否則會重複！
			}
			if (parameterName.equals(key))
			{
				setMember(key,uploader.getRequest().getParameter(key));
				break;
			}
		}
	}
}
/**
 * 從網頁取得參數值，設定到此 bean 物件內。 <br>
 * 此法會更動容器內儲存的物件內容。
 *
 * @param request HttpServletRequest
 *
 * @exception Exception
 */

public void obtainFrom(HttpServletRequest request) throws Exception
{
	obtainFrom(request,false);
}
/**
 * 從網頁取得參數值，設定到此 bean 物件內。 <br>
 * 此法會更動容器內儲存的物件內容。
 *
 * @param request HttpServletRequest
 * @param verifyLabel boolean 是否驗證欄名的標籤值
 *
 * @exception Exception
 */

public void obtainFrom(HttpServletRequest request,boolean verifyLabel) throws Exception
{
	if (request == null) return;
	ResultSetMetaData met = this.getMetaData();
	if (met == null) return;
	// 取得參數 key
	Enumeration els = request.getParameterNames();
	while (els.hasMoreElements())
	{
		String parameterName = (String)els.nextElement();
		// 依據 meta data 取得資料
		for (int k = 0, ksz = met.getColumnCount(); k < ksz; k ++)
		{
			String key = met.getColumnName(k + 1);
			if (verifyLabel)
			{
				String label = met.getColumnLabel(k + 1);
				if (label != null && label.trim().length() > 0 && !key.equals(label)) key = label; // 若有標記名,則需要取代欄位名，否則會重複！
			}
			if (parameterName.equals(key))
			{
				// With verifyLabel the value is stored under the label, not the column name.
				setMember(key,request.getParameter(key));
				break;
			}
		}
	}
}
/**
 * 還原回收處理。
 */

public void reset()
{
	this.datahat.clear();
	// The child, master and list holders are dropped rather than cleared, and the transaction
	// count returns to 0.
	this.beanlist = null;
	this.masterlist = null;
	this.enumlist = null;
	this.sorthat  = null;
	this.affectTransactions(0);
}
/**
 * 接收另一個 BeanSchema bean 物件的資訊內容，將此 bean 內涵 meta data 欄位將以接收的物件為主。
 * @param bean BeanSchema 來源建立物件。
 */

public void retain(BeanSchema bean)
{
	// Retaining from itself is skipped because the reset inside retain would clear the source data
	// before it is copied.
	if (this == bean) return;
	this.retain(bean.datas());
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param datas Map
 */

public void retain(Map<String,String> datas)
{
	retain(datas,true);
}
/**
 * 將符合 FS 規範的 Map 物件的列舉資訊，收集到此 bean 內。
 * 亦即將 Map 物件裡面儲存式對資訊，列入此 bean 的 meta data 欄位裡，其欄位時相對名稱(key)。
 *
 * @param datas Map
 * @param isReset boolean 重置內容。
 */

public void retain(Map<String,String> datas,boolean isReset)
{
	// By default the bean is reset before copying, so fields not present in the map are lost.
	if (isReset) this.reset();
	if (datas == null) return;
	Iterator<String> it = datas.keySet().iterator();
	while (it.hasNext())
	{
		String key = it.next();
		Object object = datas.get(key);
		// A null value becomes the text "null".
		setMember(key,object + "");
	}
}
/**
 * 設定組件欄位資料比較器。
 *
 * @param comparator Comparator
 */

public void setComparator(Comparator comparator)
{
	this.comparator = comparator;
}
/**
 * 設定字串比較介面。
 *
 * @param comparison Comparator
 */

public void setComparison(Comparator<String> comparison)
{
	this.comparison = comparison;
}
/**
 * 設定動態組建時欄位的位移資訊(zero base)。
 *
 * @param shiftRows int
 */

public void setObtainShiftRows(int shiftRows)
{
	this.shiftRows = shiftRows;
}
/**
 * 設定排序的國際化資訊。
 *
 * @param sortingLocale Locale
 */

public void setSortingLocale(Locale sortingLocale)
{
	this.sortingLocale = sortingLocale;
}
/**
 * 是否使用 JRE 的國家語系比較器？
 *
 * @param usingCollator boolean
 */

public void setUsingCollator(boolean usingCollator)
{
	this.usingCollator = usingCollator;
}
/**
 * 是否使用比較介面來排序？
 *
 * @param usingComparison boolean
 */

public void setUsingComparison(boolean usingComparison)
{
	this.usingComparison = usingComparison;
}
/**
 * 配合 BeanHandler 資料隊列配置的狀態，將其主隊列的資訊反映到影子主隊列去。 <br>
 * 此法亦可避免多處理引用資料造成的資料資訊混淆的問題。
 * Align the master list of master host to master shadow.
 *
 * @exception Exception
 */

public void shadowMasters() throws Exception
{
	Class collectClass = this.collectClass();
	if (collectClass == null) collectClass = this.getClass(); // reflection
	Enumeration ems = this.elements();
	if (ems == null) return;
	while (ems.hasMoreElements())
	{
		BeanSchema bean = (BeanSchema)ems.nextElement();
		if (bean == null) continue;
		// Each child's data is copied into a new instance and stored through put, so later edits
		// to a child do not show in its shadow.
		BeanSchema shadow = (BeanSchema)collectClass.newInstance();
		shadow.retain(bean.datas());
		this.put(shadow);
	}
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 預設為大小寫敏感的排序。 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 */

public void sort(String fieldName)
{
	// With no remembered direction the first sort is inverse. Each later call for the same field
	// flips the direction stored in sorthat.
	boolean inverse = true;
	if (this.sorthat != null)
	{
		Boolean bool = this.sorthat.get(fieldName);
		if (bool != null) inverse = !bool.booleanValue(); // 反向，重複就反轉之
	}
	sort(fieldName,inverse,getComparator());
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 預設為大小寫敏感的排序。 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 * @param inverse boolean
 */

public void sort(String fieldName,boolean inverse)
{
	sort(fieldName,inverse,getComparator());
}
/**
 * 明訂排序規則。 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 * @param inverse boolean
 * @param ignoredCase boolean 是否以不分大小寫進行排序？
 */

public void sort(String fieldName,boolean inverse,boolean ignoredCase)
{
	sort(fieldName,inverse,ignoredCase,getComparator());
}
/**
 * 明訂排序規則。 <br>
 * 並採用 Comparator，透過輸入方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 * @param inverse boolean
 * @param ignoredCase boolean 是否以不分大小寫進行排序？
 * @param comparator Comparator
 */

public void sort(String fieldName,boolean inverse,boolean ignoredCase,Comparator comparator)
{
	if (this.beanlist == null) return;
	if (fieldName == null || fieldName.trim().equals("")) return;
	if (this.sorthat == null) this.sorthat = new Hashtable<String,Boolean>();
	this.sorthat.remove(fieldName);
	// The direction is remembered per field, or per joined field list, so the no-direction
	// overloads can toggle it next time.
	this.sorthat.put(fieldName, new Boolean(inverse));
	if (comparator == null) comparator = new BeanComparator(fieldName,inverse,ignoredCase);
	// A comparator of this interface is reconfigured with this field, direction, locale and
	// collator settings, overriding its own settings. Any other comparator is used as it is.
	if (comparator instanceof BeanComparatorInterface)
	{
		BeanComparatorInterface combean = (BeanComparatorInterface)comparator;
		combean.setId(fieldName);
		combean.setInverse(inverse);
		combean.setLocale(this.getSortingLocale());
		combean.setUsingCollator(this.isUsingCollator());
		combean.setUsingComparison(this.isUsingComparison());
		combean.setComparison(this.getComparison());
	}
	// Only the child list is sorted, and the master list keeps its order.
	Collections.sort(this.beanlist,comparator);
}
/**
 * 明訂排序規則。 <br>
 * 並採用 Comparator，透過輸入方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 * @param inverse boolean
 * @param comparator Comparator
 */

public void sort(String fieldName,boolean inverse,Comparator comparator)
{
	sort(fieldName,inverse,false,comparator);
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 預設為大小寫敏感的排序。 <br>
 * 並採用 Comparator，透過輸入方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 * @param comparator Comparator
 */

public void sort(String fieldName,Comparator comparator)
{
	boolean inverse = true;
	if (this.sorthat != null)
	{
		Boolean bool = this.sorthat.get(fieldName);
		if (bool != null) inverse = !bool.booleanValue(); // 反向，重複就反轉之
	}
	sort(fieldName,inverse,comparator);
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 預設為大小寫敏感的排序。 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 */

public void sort(String[] fieldName)
{
	boolean inverse = true;
	if (this.sorthat != null)
	{
		Boolean bool = this.sorthat.get(serialize(fieldName));
		if (bool != null) inverse = !bool.booleanValue(); // 反向，重複就反轉之
	}
	sort(fieldName,inverse,getComparator());
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 預設為大小寫敏感的排序。 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 * @param inverse boolean
 */

public void sort(String[] fieldName,boolean inverse)
{
	sort(fieldName,inverse,getComparator());
}
/**
 * 明訂排序規則。 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 * @param inverse boolean
 * @param ignoredCase boolean 是否以不分大小寫進行排序？
 */

public void sort(String[] fieldName,boolean inverse,boolean ignoredCase)
{
	sort(fieldName,inverse,ignoredCase,getComparator());
}
/**
 * 明訂排序規則。 <br>
 * 並採用 Comparator，透過輸入方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 * @param inverse boolean
 * @param ignoredCase boolean 是否以不分大小寫進行排序？
 * @param comparator Comparator
 */

public void sort(String[] fieldName,boolean inverse,boolean ignoredCase,Comparator comparator)
{
	if (this.beanlist == null) return;
	if (fieldName == null) return;
	if (this.sorthat == null) this.sorthat = new Hashtable<String,Boolean>();
	// Field arrays are remembered under their names joined with no separator. For example,
	// {"a","b"} is stored as "ab".
	String key = serialize(fieldName);
	this.sorthat.remove(key);
	this.sorthat.put(key,new Boolean(inverse));
	if (comparator == null) comparator = new BeanComparator(fieldName,inverse,ignoredCase);
	if (comparator instanceof BeanComparatorInterface)
	{
		BeanComparatorInterface combean = (BeanComparatorInterface)comparator;
		combean.setId(fieldName);
		combean.setInverse(inverse);
		combean.setLocale(this.getSortingLocale());
		combean.setUsingCollator(this.isUsingCollator());
		combean.setUsingComparison(this.isUsingComparison());
		combean.setComparison(this.getComparison());
	}
	Collections.sort(this.beanlist,comparator);
}
/**
 * 明訂排序規則。 <br>
 * 並採用 Comparator，透過輸入方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 * @param inverse boolean
 * @param comparator Comparator
 */

public void sort(String[] fieldName,boolean inverse,Comparator comparator)
{
	sort(fieldName,inverse,false,comparator);
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 並採用 Comparator，透過輸入方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 * @param comparator Comparator
 */

public void sort(String[] fieldName,Comparator comparator)
{
	boolean inverse = true;
	if (this.sorthat != null)
	{
		Boolean bool = this.sorthat.get(serialize(fieldName));
		if (bool != null) inverse = !bool.booleanValue(); // 反向，重複就反轉之
	}
	sort(fieldName,inverse,comparator);
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 排序時任意忽略大小寫 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 */

public void sortIgnoreCase(String fieldName)
{
	boolean inverse = true;
	if (this.sorthat != null)
	{
		Boolean bool = this.sorthat.get(fieldName);
		if (bool != null) inverse = !bool.booleanValue(); // 反向，重複就反轉之
	}
	sort(fieldName,inverse,true,getComparator());
}
/**
 * 明訂排序規則。 <br>
 * 排序時任意忽略大小寫 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String
 * @param inverse boolean
 */

public void sortIgnoreCase(String fieldName,boolean inverse)
{
	sort(fieldName,inverse,true,getComparator());
}
/**
 * 自動判斷排序規則(反轉規則)。 <br>
 * 排序時任意忽略大小寫 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 */

public void sortIgnoreCase(String[] fieldName)
{
	boolean inverse = true;
	if (this.sorthat != null)
	{
		Boolean bool = this.sorthat.get(serialize(fieldName));
		if (bool != null) inverse = !bool.booleanValue(); // 反向，重複就反轉之
	}
	sort(fieldName,inverse,true,getComparator());
}
/**
 * 明訂排序規則。 <br>
 * 排序時任意忽略大小寫 <br>
 * 並採用外部設定的 BeanComparator，透過 setComparator 方法設計疊代的比較器。 <br>
 *
 * @param fieldName String[]
 * @param inverse boolean
 */

public void sortIgnoreCase(String[] fieldName,boolean inverse)
{
	sort(fieldName,inverse,true,getComparator());
}
/**
 * 遞交本物件特徵與存放資料給遠端。
 *
 * @param global GlobalBean
 *
 * @return BeanTransport
 *
 * @exception Exception
 */

public BeanTransport transport(GlobalBean global) throws Exception
{
	return TheTransportor.transport(global,this);
}
/**
 * 遞交本物件特徵與存放資料給遠端。
 *
 * @param global GlobalBean
 * @param remoteHost String
 *
 * @return BeanTransport
 *
 * @exception Exception
 */

public BeanTransport transport(GlobalBean global,String remoteHost) throws Exception
{
	return TheTransportor.transport(global,this,remoteHost);
}
/**
 * 將外部傳入物件的特徵封裝到本物件內。 <br>
 * 在此實作是指承裝屬性。
 * @param bean BeanSchemaInterface
 */

public void wrap(BeanSchemaInterface bean)
{
	super.wrap(bean);
	if (bean == null) return;
	if (bean instanceof BeanSchema)
	{
		BeanSchema bs = (BeanSchema)bean;
		// The enumeration list is shared with the wrapped bean, not copied.
		this.enumlist = bs.enumlist;
	}
}
}
