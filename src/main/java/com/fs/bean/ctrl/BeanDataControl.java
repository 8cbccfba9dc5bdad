/*
 * Holds one record's field values in a table keyed by lower-cased field name, each wrapped in a
 * DataValue, and turns them into JSON or XML text or fills them from XML, maps or another record.
 * Typed setMember overloads write into that table; typed getters return the stored object when its
 * class already matches and otherwise hand its string form to a BeanConvertInterface. Output
 * methods pass each value through fireFilter and then an optional ConvertInterface, whose identify
 * code comes from getDefaultConverter when none is given. Static helpers read ResultSet columns as
 * strings and turn strings into numbers, bytes, readers or streams. The column metadata in meta
 * decides key spelling on output and which fields loadDOM and retain accept.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanConvert;
import com.fs.bean.gener.BeanConvertInterface;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.gener.ComposeEvent;
import com.fs.bean.gener.ComposeInterface;
import com.fs.bean.gener.ConvertAdapter;
import com.fs.bean.gener.ConvertEvent;
import com.fs.bean.gener.ConvertInterface;
import com.fs.bean.gener.VariableAdapter;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.JSONUtility;
import com.fs.bean.util.Pager;
import com.fs.bean.util.THashtable;
import com.fs.bean.xml.DOMBeanInterface;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;
import com.fs.interfaces.RelatableInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * 数据业务控制器
 * </p>
 */

public class BeanDataControl extends VersionAdapter implements BeanResultInterface, DOMBeanInterface, Cloneable, Serializable {
	
	/**
	 * getTable joins alias and tableName with no separator; a null alias adds nothing.
	 */
	private String tableName = null;
	private String alias = null;
	/**
	 * Shared converter that getFieldByName reuses when set; when null, each call makes a new
	 * BeanConvert. clear and dispose drop it.
	 */
	private BeanConvertInterface converter = null;
	private String action = null;
	
	/**
	 * Holds per-class and per-field defaults added through applyDefault and removed through
	 * removeDefault; getFieldByName hands it to every converter it prepares.
	 */
	private VariableAdapter varAdapter = new VariableAdapter();
	/**
	 * Root element name used by the no-argument toXMLData.
	 */
	private String rootTag = "datas";
	/**
	 * When true, toXMLData adds a class attribute with the fully qualified class name to the root
	 * element.
	 */
	private boolean classAttribute = true;
	/**
	 * In toXMLData, true writes each value's fireFilter text and false writes the DataValue's own
	 * toString.
	 */
	private boolean convertedData = false;
	/**
	 * While this stays at UNDEFINED, getDefaultConverter falls back to the global
	 * DEFAULT_CONVERTER setting.
	 */
	private int defaultConverter = BeanDataControl.UNDEFINED;
	
	private String tag = null;
	private boolean blankToNull = true;
	/**
	 * When true, loadDOM(DOMReader) and retain(bean) use a column's label instead of its name
	 * whenever the two differ.
	 */
	private boolean dataLabeled = true;
	private int effectedTransactions = 0;	
	/**
	 * Created lazily as a ConvertAdapter by getConvertInterface.
	 */
	private ConvertInterface convertInterface = null;
	
	/**
	 * Every key is the lower-cased field name, so reads and writes ignore case; the original
	 * spelling is recovered from meta only when the convertor is not key-ignore-case.
	 */
	protected Hashtable<String, DataValue> datahat = new THashtable();
	protected BeanMetaData meta = new BeanMetaData();
	
	/**
	 * Sits below the -1, 0 and 1 codes that getDefaultConverter returns, so any value above it
	 * counts as set.
	 */
	public static int UNDEFINED = -2;	
	
	public BeanDataControl() {
		super();
	}
	
	public BeanDataControl(RelatableInterface parentInterface) {
		super(parentInterface);
	}
	
	/**
	 * The encoding comes from the global DEFAULT_STRING_ENCODING variable; if that is null or
	 * blank, the bytes are decoded with the platform charset.
	 */
	public static String bytesToString(ResultSet rs,String fieldName) throws SQLException {
		String encoding = (String)GlobalVariable.getVariable("DEFAULT_STRING_ENCODING");
		return bytesToString(rs,fieldName,encoding);		
	}
	
	/**
	 * 
	 * <p>
	 * 读取二进制，并按照特定编码读取。
	 * </p>
	 * @param rs
	 * @param fieldName
	 * @param encoding
	 * @return
	 * @throws SQLException
	 */
	public static String bytesToString(ResultSet rs,String fieldName,String encoding) throws SQLException {
		// A null result set or column name yields null instead of an exception.
		if(rs == null)return null;
		if(fieldName == null)return null;		
		try {
			byte[] result = rs.getBytes(fieldName);
			if(result == null)return null;
			// Only a non-blank encoding name is used; otherwise the platform default charset
			// decodes the bytes.
			if(encoding!=null && encoding.trim().length()>0){
				return new String(result,encoding);
			}
			return new String(result);
		}catch(Exception ex){
			// Any failure while fetching or decoding the bytes, such as an unknown encoding name,
			// falls back to the driver's getString for the same column; an SQLException from that
			// call propagates.
			return rs.getString(fieldName);
		}		
	}
	
	/**
	 * Reads a character-stream column line by line and appends each line without its terminator,
	 * so text holding "a", a line break and "b" comes back as "ab". A null reader gives null.
	 */
	public static String readerToString(ResultSet rs,String fieldName) throws SQLException {
		if(rs == null)return null;
		if(fieldName == null)return null;
		try {
			Reader reader = rs.getCharacterStream(fieldName);
			if(reader!=null)		
			{
				StringBuffer strBuf = new StringBuffer();
				String str = null;			
				// When the reader supports marking, its position is marked before reading and
				// reset afterwards; a failing reset is ignored, so the text already read is still
				// returned.
				boolean marked= reader.markSupported();
				if(marked){
					reader.mark(0);
				}
				BufferedReader br = new BufferedReader(reader);							
				str = br.readLine();
				while(str!=null){	
					strBuf.append(str);
					str = br.readLine();				
				}
				try{
					if(marked)reader.reset();
				}catch(IOException ex){
				}				
				return strBuf.toString();
			}else return null;
		}catch(SQLException ex){
			// An SQLException passes through unchanged; any other exception, such as an
			// IOException, is rethrown as an SQLException that keeps only its message.
			throw ex;
		}catch(Exception ex){
			throw new SQLException(ex.getMessage());
		}
	}
	
	/**
	 * Works like readerToString on a binary-stream column, decoding bytes with the platform
	 * default charset through InputStreamReader and dropping line terminators.
	 */
	public static String streamToString(ResultSet rs,String fieldName) throws SQLException {
		if(rs == null)return null;
		if(fieldName == null)return null;
		try {
			InputStream stream = rs.getBinaryStream(fieldName);
			if(stream!=null)		
			{
				StringBuffer strBuf = new StringBuffer();			
				String str = null;			
				boolean marked= stream.markSupported();
				if(marked){
					stream.mark(0);
				}
				BufferedReader br = new BufferedReader(new InputStreamReader(stream));				
				str = br.readLine();
				while(str!=null){	
					strBuf.append(str);
					str = br.readLine();				
				}				
				try{
					if(marked)stream.reset();
				}catch(IOException ex){
				}				
				return strBuf.toString();
			}else return null;
		}catch(SQLException ex){
			throw ex;
		}catch(Exception ex){
			throw new SQLException(ex.getMessage());
		}
	}
	
	/**
	 * null maps to null and blank text maps to zero. Other text goes to the BigDecimal constructor
	 * untrimmed, so "12.50" parses and " 12" throws NumberFormatException.
	 */
	public static BigDecimal stringToBigDecimal(String values){
		if(values == null)return null;
		if(values.trim().length()<=0)return new BigDecimal(0);
		return new BigDecimal(values);
	}
	
	/**
	 * Encodes with the platform default charset; null stays null.
	 */
	public static byte[] stringToBytes(String values){
		if(values == null)return null;
		return values.getBytes();
	}
	
	public static Reader stringToReader(String values){
		if(values == null)return null;
		return new StringReader(values);
	}	
	
	/**
	 * Wraps the platform-charset bytes of the text in a fresh stream; null stays null.
	 */
	public static InputStream stringToStream(String values){
		if(values == null)return null;
		return new ByteArrayInputStream(values.getBytes());
	}
	
	/**
	 * Runs dispose so the value table and references are cleared before the superclass finalizer.
	 */
	protected void finalize() throws Throwable {		
		dispose();
		super.finalize();
	}
	
	/**
	 * Turns a stored value into text before any convertor sees it: toString, or an empty string
	 * for null. Subclasses may override it per field id.
	 */
	protected String fireFilter(Object source,String id){
		return source==null?"":source.toString();
	}
	
	protected String getAlias() {
		return alias;
	}
	
	/**
	 * Returns the simple class name, e.g. com.fs.bean.ctrl.BeanDataControl gives BeanDataControl;
	 * a name without a dot is returned whole.
	 */
	protected String getClassName(){
		String filename = getClass().getName();
		int idx = filename.lastIndexOf(".");
		if(idx>0){
			filename = filename.substring(idx+1);
		}
		return filename;
	}
	
	/**
	 * Prepares a converter for the typed getters, loaded with the stored value's string form, the
	 * identifier, the field name as given and the variable adapter. When a shared converter is
	 * set, each call reloads that same instance, so a converter kept from one call is changed by
	 * the next.
	 */
	protected BeanConvertInterface getFieldByName(String fieldName){
		if(fieldName==null)return null;		
		DataValue data = datahat.get(fieldName.toLowerCase());
		BeanConvertInterface converter = getBeanConvertInterface();
		if(converter==null)converter = new BeanConvert();			
		
		// A missing entry and a null value both load null; anything else loads
		// String.valueOf(value).
		converter.assign(data==null?null:(data.getValue()==null?null:String.valueOf(data.getValue())));
		converter.identify(this.getIdentifier());
		converter.setFactor(fieldName);
		converter.setVariableInterface(this.getVariableAdapter());
		return converter;
	}	
	
	protected String getIdentifier(){
		return BeanConvert.getInstance().getIdentify();
	}
	
	protected  String getTable(){
		return new StringBuilder().append(getAlias()==null?"":getAlias()).append(getTableName()).toString();
	}
	
	protected VariableAdapter getVariableAdapter(){
		return varAdapter;
	}
	
	protected void setAlias(String newAlias) {
		this.alias = newAlias;
	}
	
	/**
	 * Each setMember overload finds or creates the DataValue under the lower-cased name and
	 * replaces its value, so writes to "Name" and "NAME" hit one entry; a null name is ignored.
	 */
	protected final void setMember(String fieldName,BeanDataControl value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}
		data.setValue(value);
	}		
	
	protected final void setMember(String fieldName,BigDecimal value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}
		data.setValue(value);
	}	
	
	protected final void setMember(String fieldName,BigInteger value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}
		data.setValue(value);
	}
	
	/**
	 * Boxed as Boolean so that getBoolean's instanceof check returns it without a converter.
	 */
	protected final void setMember(String fieldName,boolean value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}		
		data.setValue(new Boolean(value));
	}	
	
	protected final void setMember(String fieldName,byte value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}	
		data.setValue(new Byte(value));
	}
	
	protected final void setMember(String fieldName,double value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}	
		data.setValue(new Double(value));
	}	
	
	protected final void setMember(String fieldName,float value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}	
		data.setValue(new Float(value));
	}
	
	/**
	 * Boxed as Integer: getInt then returns it directly, but getLong on the same field fails the
	 * Long check and converts its text "42" instead.
	 */
	protected final void setMember(String fieldName,int value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}	
		data.setValue(new Integer(value));
	}	
	
	/**
	 * Takes java.sql.Date, so getDate returns it directly only for that type.
	 */
	protected final void setMember(String fieldName,Date value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}
		data.setValue(value);
	}
	
	protected final void setMember(String fieldName,Time value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}
		data.setValue(value);
	}
	
	protected final void setMember(String fieldName,Timestamp value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}
		data.setValue(value);	
	}	
	
	protected final void setMember(String fieldName,long value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}	
		data.setValue(new Long(value));
	}	
	
	protected final void setMember(String fieldName,short value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}		
		data.setValue(new Short(value));
	}	
	
	/**
	 * The text is stored as given; blank text is not turned into null here, which forNull does
	 * separately.
	 */
	protected final void setMember(String fieldName,String value){
		if(fieldName == null)return;
		DataValue data = datahat.get(fieldName.toLowerCase());
		if(data==null){
			data = new DataValue();
			datahat.put(fieldName.toLowerCase(),data);
		}
		data.setValue(value);	
	}
	
	protected void setTable(String newTableName) {
		this.tableName = newTableName;
	}
		
	/**
	 * Builds {"key":[row,row]} when construct is true, where each row is
	 * bs.jsonArray(arrayTag,true,...), a values-only array that a non-blank arrayTag wraps as
	 * {"arrayTag":[...]}. Null elements are skipped; a null list gives "{}", or "" without
	 * construct.
	 */
	protected String toJSONArray(String tag,String arrayTag,boolean construct,Collection<? extends BeanDataControl> list,int identify,String[] keys){
		StringBuilder buf = new StringBuilder(construct?"{":"");
		if(list!=null){
			boolean first = true;					
			// Key choice: the explicit tag, else this bean's tag, else its fully qualified class
			// name.
			String cls = tag==null?getTag()==null?this.getClass().getName():getTag():tag;
			buf.append("\"").append(cls).append("\":[");
			Iterator it = list.iterator();
			while(it!=null && it.hasNext()){
				BeanDataControl bs = (BeanDataControl)it.next();
				if(bs==null)continue;									
				if(!first)buf.append(",\n");
				buf.append(bs.jsonArray(arrayTag,true,identify,keys));
				first = false;
			}
			buf.append("]");						
		}
		buf.append(construct?"}":"");
		return buf.toString();
	}	
	
	/**
	 * Like toJSONArray, but with resultPerpage above zero it first writes chapter, page and total
	 * as quoted strings. Total is list.size(), null elements included, while fsRows counts only
	 * non-null beans.
	 */
	protected String toJSONArrayWithLimit(int pageNo,int resultPerpage,String tag,String arrayTag,boolean construct,Collection<? extends BeanDataControl> list,int identify,String[] keys){
		StringBuilder buf = new StringBuilder(construct?"{":"");
		if(list!=null){
			int fsRows = 0;					
			boolean first = true;					
			String cls = tag==null?getTag()==null?this.getClass().getName():getTag():tag;
			if(resultPerpage>0){
				buf.append("\"chapter\":\"").append(resultPerpage).append("\",");			
				buf.append("\"page\":\"").append(pageNo).append("\",");
				buf.append("\"total\":\"").append(list.size()).append("\",");
			}			
			Pager pager = new Pager(resultPerpage,pageNo);									
			buf.append("\"").append(cls).append("\":[");
			Iterator it = list.iterator();
			while(it!=null && it.hasNext()){
				BeanDataControl bs = (BeanDataControl)it.next();
				if(bs==null)continue;
				fsRows++;					
				// A bean still advances fsRows before the pager check, so skipped rows keep later
				// beans' positions.
				if(pager.nextChapter(fsRows))continue;					
				if(!first)buf.append(",\n");
				buf.append(bs.jsonArray(arrayTag,true,identify,keys));
				first = false;
			}
			buf.append("]");						
		}
		buf.append(construct?"}":"");
		return buf.toString();
	}
		/*构成 JSon 格式*/
	protected String toJSONData(String tag,boolean construct,boolean arrayTag,Collection<? extends BeanDataControl> list,int identify,String[] keys){
		StringBuilder buf = new StringBuilder(construct?"{":"");
		if(list!=null){
			boolean first = true;					
			if(arrayTag){
				String cls = tag==null?getTag()==null?this.getClass().getName():getTag():tag;
				buf.append("\"").append(cls).append("\":");
			}			
			buf.append("[");
			Iterator it = list.iterator();
			while(it!=null && it.hasNext()){
				BeanDataControl bs = (BeanDataControl)it.next();
				if(bs==null)continue;									
				if(!first)buf.append(",\n");
				// Every element is formatted with this container's convert interface, not the
				// element's own.
				buf.append(bs.jsonData(identify,keys,this.getConvertInterface()));
				first = false;
			}
			buf.append("]");						
		}
		buf.append(construct?"}":"");
		return buf.toString();
	}	

	protected String toJSONData(String tag,boolean construct,Collection<? extends BeanDataControl> list,int identify,String[] keys){
		return toJSONData(tag,construct,true,list,identify,keys);
	}
	
	/**
	 * Both construct and the label are on, so the result has the shape {"tag":[{...},{...}]}.
	 */
	protected String toJSONData(String tag,Collection<? extends BeanDataControl> list,int identify,String[] keys){
		return toJSONData(tag,true,list,identify,keys);
	}
	
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,int identify,String elementTag,String[] keys){		
		return toXMLDataWithLimit(pageNo,resultPerpage,list,null,identify,elementTag,keys);
	}
	
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,int identify,String[] keys){		
		return toXMLDataWithLimit(pageNo,resultPerpage,list,null,identify,null,keys);
	}	
	
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,String listTag,int identify,String elementTag,String[] keys){		
		return toXMLDataWithLimit(pageNo,resultPerpage,list,null,listTag,identify,elementTag,keys);
	}	
	
	/**
	 * The two null strings select the beforeTag/afterTag overload, whose composer returns null and
	 * inserts nothing; the casts are needed to tell the overloads apart.
	 */
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,String rootTag,String listTag,int identify,String elementTag,String[] keys){		
		return toXMLDataWithLimit(pageNo,resultPerpage,list,rootTag,listTag,identify,elementTag,keys,(String)null,(String)null);
	}
	
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,String rootTag,String listTag,int identify,String elementTag,String[] keys,ComposeInterface composer){		
		return toXMLDataWithLimit(pageNo,resultPerpage,list,rootTag,listTag,identify,elementTag,keys,composer,null);
	}	
	
	/**
	 * Writes an optional root element whose trxs attribute is the list size (0 for a null list),
	 * optional chapter, page and total counters, then one listTag element per non-null bean that
	 * the pager does not skip. Each row gets the bean's tag or class name as its class attribute
	 * and a 1-based id counting only non-null beans.
	 */
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,String rootTag,String listTag,int identify,String elementTag,String[] keys,ComposeInterface composer,ConvertInterface convertor){
		// trxs and total both use list.size(), so null elements are counted there even though they
		// produce no row.
		StringBuilder buf = new StringBuilder(rootTag==null?"":"<".concat(rootTag).concat(" trxs=\"").concat(String.valueOf(list==null?0:list.size())).concat("\">"));
		if(list!=null){						
			if(resultPerpage>0){
				buf.append("<chapter>").append(resultPerpage).append("</chapter>");			
				buf.append("<page>").append(pageNo).append("</page>");
				buf.append("<total>").append(list.size()).append("</total>");
			}			
			Pager pager = new Pager(resultPerpage,pageNo);									
			int fsRows = 0;
			// A null or blank listTag becomes "row".
			listTag = (listTag!=null && listTag.trim().length()>0)?listTag:"row";
			int idx = 0;
			Iterator it = list.iterator();
			while(it!=null && it.hasNext()){
				BeanDataControl bs = (BeanDataControl)it.next();
				if(bs==null)continue;
				// idx is raised before the pager check, so a row on a later page keeps its
				// position in the whole list as its id.
				idx++;
				fsRows++;					
				if(pager.nextChapter(fsRows))continue;
				String cls = bs.getTag()==null?bs.getClass().getName():bs.getTag();
				buf.append("<").append(listTag).append(" class=\"").append(cls).append("\" id=\"").append(idx).append("\">");
				// The composer receives this container, the row index and the live buffer;
				// whatever it returns is inserted just inside the row element before and after the
				// bean's fields, and null inserts nothing.
				String before = composer!=null?composer.beginElement(new ComposeEvent(this,idx,buf)):null;
				buf.append(before==null?"":before);				
				// A non-blank elementTag makes every field element of the bean use that one name.
				buf.append(bs.xmlData(identify,elementTag,keys,convertor));
				String after = composer!=null?composer.afterElement(new ComposeEvent(this,idx,buf)):null;
				buf.append(after==null?"":after);				
				buf.append("</").append(listTag).append(">");
			}											
		}
		// The root element is closed only when one was opened.
		if(rootTag!=null)buf.append("</").append(rootTag).append(">");
		return buf.toString();
	}	
	
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,String rootTag,String listTag,int identify,String elementTag,String[] keys,ConvertInterface convertor){		
		return toXMLDataWithLimit(pageNo,resultPerpage,list,rootTag,listTag,identify,elementTag,keys,(ComposeInterface)null,convertor);
	}
	
	/**
	 * Wraps the two fixed strings in a composer that returns them for every row. This path calls
	 * xmlData with a null convertor, so field text is fireFilter output only and tags are the
	 * lower-cased keys; the shorter overloads that end here behave the same.
	 */
	protected String toXMLDataWithLimit(int pageNo,int resultPerpage,Collection<? extends BeanDataControl> list,String rootTag,String listTag,int identify,String elementTag,String[] keys,final String beforeTag,final String afterTag){
		
		return toXMLDataWithLimit(pageNo,resultPerpage,list,rootTag,listTag,identify,elementTag,keys,new ComposeInterface(){
			public String afterElement(ComposeEvent e) {
				return afterTag;
			}
			
			
			public String beginElement(ComposeEvent e) {
				return beforeTag;
			}							
		});
	}
	
	/**
	 * Stores the count that effectedTransactions() returns.
	 */
	public void affectTransactions(int effectedTransactions){
		this.effectedTransactions = effectedTransactions;
	}
	
	/**
	 * 
	 * <p>
	 * 加入默认变量：BigDecimal与BigInteger默认为零。
	 * </p>
	 */
	public void applyDefault(){		
		// Registers zero as the default for the BigDecimal and BigInteger classes in the variable
		// adapter.
		applyDefault(java.math.BigDecimal.class,BigDecimal.ZERO);
		applyDefault(java.math.BigInteger.class,BigInteger.ZERO);
	}
	
	/**
	 * With a null adapter, after dispose or setVariableAdapter(null), this and the other default
	 * setters do nothing.
	 */
	public void applyDefault(Class applyClass,Object applyValue){				
		VariableAdapter adapter = getVariableAdapter();
		if(adapter!=null)adapter.applyTransformer(applyClass,applyValue);						
	}
	
	public void applyDefault(Map<Class,Object> applyValues) {
		VariableAdapter adapter = getVariableAdapter();
		if(adapter!=null)adapter.applyTransformer(applyValues);		
	}	
	
	public void applyDefault(String applyField,Object applyValue){
		VariableAdapter adapter = getVariableAdapter();
		if(adapter!=null)adapter.applyVariable(applyField, applyValue);				
	}
	
	public void applyDefaultValues(Map<String ,Object> applyValues) {
		VariableAdapter adapter = getVariableAdapter();
		if(adapter!=null)adapter.applyVariable(applyValues);				
	}	
	
	/**
	 * Empties the values and drops the shared converter, but keeps meta, the convert interface and
	 * the defaults in the variable adapter.
	 */
	public void clear(){		
		this.datahat.clear();
		this.converter = null;
	}
	
	/**
	 * Only datahat is replaced here; the other reference fields keep whatever super.clone gave
	 * them.
	 */
	public Object clone() {
		try {
			BeanDataControl copy = (BeanDataControl)super.clone(); 					
			// deep copy of the stored values
			copy.datahat = (Hashtable<String,DataValue>)this.datahat.clone();
			// Putting a clone under an existing key only swaps its value, so the key set being
			// enumerated does not change.
			Enumeration<String> els = copy.datahat.keys();
			while(els.hasMoreElements()){
				String key = els.nextElement();
				DataValue data = copy.datahat.get(key);
				if(data!=null)copy.datahat.put(key, (DataValue)data.clone());
			}			
			return copy;
		} catch (CloneNotSupportedException e) {
			// Yields null instead of throwing when cloning is not supported.
			return null;
		}		
	}	
	
	/**
	 * Returns a new map of lower-cased field name to value, read from a clone of each DataValue;
	 * entries whose value is null are left out.
	 */
	public Hashtable<String,Object> datas(){		
		Hashtable<String,Object> result = new Hashtable();
		Enumeration<String> els = datahat.keys();
		String key = null;
		while(els.hasMoreElements()){
			key = els.nextElement();
			if(key!=null){			
				DataValue data = datahat.get(key);
				if(data!=null && data.getValue()!=null){
					DataValue cdata = (DataValue)data.clone();
					if(cdata!=null)result.put(key, cdata.getValue());
				}
			}
			
		}				
		return result;
	}	
		
	/**
	 * After this, datahat is null: getMember, setMember, reset and clear fail with
	 * NullPointerException, isEmpty reports true, and the JSON and XML writers emit no fields.
	 */
	public void dispose(){
		if(this.datahat!=null){
			this.datahat.clear();
		}
		
		this.meta = null;
		this.datahat = null;		
		this.converter = null;
		this.varAdapter = null;
		
		this.tableName = null;
		this.alias = null;	
		this.action = null;
		
		this.rootTag = null;
		this.tag = null;
		super.dispose();		
	}
	
	public int effectedTransactions() {
		return effectedTransactions;
	}
	
	/**
	 * Adds this class and its revision marker to the superclass version text.
	 */
	public String fetchVersion() {		
		return new StringBuilder().append(super.fetchVersion())
		.append(BeanDataControl.class)
		.append("=$Revision: FS-20141022-142434 $\n")		
		.toString();
	}	
	
	/**
	 * With blankToNull on, text that trims to empty such as "  " becomes null; other text is
	 * returned untrimmed.
	 */
	public String forNull(String source){		
		if(source==null)return null;
		if(isBlankToNull()){
			if(source.trim().equals(""))return null;
		}
		return source;
	}
	
	public String getAction() {		
		return this.action;
	}	
	
	public BeanConvertInterface getBeanConvertInterface() {

		return converter;
	}
	
	/**
	 * Each typed getter returns the stored object directly when it already has the wanted class;
	 * otherwise it converts the value's string form, e.g. a stored String "12.5" goes to the
	 * converter's asBigDecimal. Only a null field name reaches the final null, because
	 * getFieldByName returns null only for a null name.
	 */
	public BigDecimal getBigDecimal(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof BigDecimal)return (BigDecimal)result;
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asBigDecimal();
		return null;
	}
	
	public BigInteger getBigInteger(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof BigInteger)return (BigInteger)result;
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asBigInteger();
		return null;
	}	
	
	/**
	 * Returns false for a null field name; other misses depend on the converter's asBoolean.
	 */
	public boolean getBoolean(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Boolean)return ((Boolean)result).booleanValue();
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asBoolean();
		return false;
	}
	
	public byte getByte(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Byte)return ((Byte)result).byteValue();
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asByte();
		return 0;
	}	
	
	/**
	 * Creates and keeps a ConvertAdapter on first use; after setConvertInterface(null), the next
	 * call creates a new one.
	 */
	public ConvertInterface getConvertInterface(){
		if(convertInterface==null)return (convertInterface = new ConvertAdapter());
		return convertInterface;
	}
	
	/**
	 * No conversion is tried: anything other than a nested BeanDataControl gives null.
	 */
	public BeanDataControl getDataBean(String fieldName){
		Object result = getMember(fieldName);
		if(result instanceof BeanDataControl)return (BeanDataControl)result;
		return null;		
	}
	
	public Date getDate(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Date)return (Date)result;
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asDate();
		return null;
	}
	
	/**
	 * An explicit value above UNDEFINED wins. Otherwise the global DEFAULT_CONVERTER is matched
	 * ignoring case: UNKNOWN gives -1, UNICODE 0 and NATIVE 1, so "native" yields 1; a missing or
	 * other setting gives -1.
	 */
	public int getDefaultConverter(){
		if(this.defaultConverter>UNDEFINED)return this.defaultConverter;
		Object object = GlobalVariable.getVariable("DEFAULT_CONVERTER");		
		if(object!=null){
			if("UNKNOWN".equalsIgnoreCase(object.toString()))return -1;			
			if("UNICODE".equalsIgnoreCase(object.toString()))return 0;			
			if("NATIVE".equalsIgnoreCase(object.toString()))return 1;
		}		
		return -1;
	}	
	
	public double getDouble(String fieldName) {		
		Object result = getMember(fieldName);
		if(result instanceof Double)return ((Double)result).doubleValue();
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asDouble();
		return 0;
	}	
	
	public float getFloat(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Float)return ((Float)result).floatValue();
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asFloat();
		return 0f;
	}

	/**
	 * Returns an empty string in this class.
	 */
	public String getInfo() {
		
		return "";
	}		
	
	/**
	 * A stored Long or BigDecimal is not an Integer, so its text goes through the converter's
	 * asInt.
	 */
	public int getInt(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Integer)return ((Integer)result).intValue();
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asInt();
		return 0;		
	}
	
	

		public long getLong(String fieldName) {
			Object result = getMember(fieldName);
			if(result instanceof Long)return ((Long)result).longValue();
			BeanConvertInterface bc = getFieldByName(fieldName);
			if(bc!=null)return bc.asLong();
			return 0;
		}
		
		/**
		 * Returns the raw stored object with a case-insensitive lookup, and null for a missing
		 * field or a null name.
		 */
		public final Object getMember(String fieldName){
			if(fieldName == null)return null;
			DataValue data = datahat.get(fieldName.toLowerCase());
			if(data!=null)return data.getValue();
			return null;
		}	

	/**
	 * Returns the BeanMetaData in meta, or null after dispose.
	 */
	public ResultSetMetaData getMetaData() {		
		return meta;
	}
		
	public  String getRootTag(){
		return this.rootTag;
	}	
	
	public short getShort(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Short)return ((Short)result).shortValue();
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asShort();
		return 0;
	}

	/**
	 * Any non-null stored object is turned into text with String.valueOf, so the converter is
	 * reached only when the value is missing or null.
	 */
	public String getString(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof String)return (String)result;
		else if(result!=null)return String.valueOf(result);
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asString();
		return null;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	
	public String getTag(){
		return tag;
	}	
	
	public Time getTime(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Time)return (Time)result;
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asTime();
		return null;
	}
	
	public Timestamp getTimestamp(String fieldName) {
		Object result = getMember(fieldName);
		if(result instanceof Timestamp)return (Timestamp)result;
		BeanConvertInterface bc = getFieldByName(fieldName);
		if(bc!=null)return bc.asTimestamp();
		return null;
	}
	
	public boolean isBlankToNull(){
		return this.blankToNull;
	}
	
	public boolean isClassAttributed(){
		return this.classAttribute;
	}
	
	public boolean isConvertedData(){
		return this.convertedData;
	}
	
	public boolean isDataLabeled(){
		return this.dataLabeled;
	}
	
	/**
	 * Also true after dispose, when the table is null.
	 */
	public boolean isEmpty() {
		return datahat==null?true:datahat.isEmpty();
	}
	
	/**
	 * The no-argument form resolves to construct true, the default identify code, no key filter,
	 * no tag and this bean's convert interface.
	 */
	public String jsonArray(){
		return jsonArray(getDefaultConverter());
	}
	
	public String jsonArray(boolean construct){
		return jsonArray(construct,getDefaultConverter());
	}
	
	

		public String jsonArray(boolean construct,int identify){
			return jsonArray(construct,identify,(String[])null);
		}

	public String jsonArray(boolean construct,int identify,String[] keys){
		return jsonArray(null,construct,identify,keys);
	}
	
	public String jsonArray(int identify){
		return jsonArray(identify,null);
	}
	
	public String jsonArray(int identify,String[] keys){
		return jsonArray(true,identify,keys);
	}	
	
		/**
		 * Supplies this bean's own convert interface.
		 */
		public String jsonArray(String tag,boolean construct,int identify,String[] keys){
			return jsonArray(tag,construct,identify,keys,getConvertInterface());
		}	


		/**
		 * Writes field values only, without names, e.g. tag "r", construct true, a stored "a" and
		 * a value the convertor marks numeric 5 give {"r":["a",5]}. With keys, values follow the
		 * key order and missing keys are skipped; without keys, they follow the table's
		 * enumeration order, not insertion order.
		 */
		public String jsonArray(String tag,boolean construct,int identify,String[] keys,ConvertInterface convertor){
			StringBuilder buf = new StringBuilder();
			if(tag!=null && tag.trim().length()>0)buf.append("{\"").append(tag).append("\":");
			buf.append(construct?"[":"");
			if(keys!=null && keys.length>0){
				if(this.datahat!=null){
					String key  =null;
					String value = null;
					DataValue data = null;
					ConvertEvent evt = null;
					boolean first = true;
					for(int i=0;i<keys.length;i++){
						key = keys[i].toLowerCase();
						data = datahat.get(key);
						if(data!=null){
							// Each value goes through fireFilter first, then the convertor, whose
							// event may mark the value as numeric.
							value = fireFilter(data.getValue(),key);
							evt = null;
							if(convertor!=null){
								evt = new ConvertEvent(this,key,value,identify);							
								value = convertor.convertElement(evt);
							}
							if(!first)buf.append(",");
							// Numeric values are written unquoted and the rest quoted, both
							// escaped by JSONUtility; a null value becomes empty text.
							if(evt!=null && evt.isNumeric())buf.append(value==null?"":JSONUtility.parseJSONString(value));
							else	buf.append("\"").append(value==null?"":JSONUtility.parseJSONString(value)).append("\"");								
							first = false;
						}
					}			
				}
			}else{							
				if(this.datahat!=null){
					String key  =null;
					String value = null;
					DataValue data = null;
					ConvertEvent evt = null;
					boolean first = true;
					Enumeration<String> els = datahat.keys();
					while(els.hasMoreElements()){
						key = els.nextElement();
						data = datahat.get(key);
						if(data!=null){
							value = fireFilter(data.getValue(),key);
							evt = null;
							if(convertor!=null){
								evt = new ConvertEvent(this,key,value,identify);							
								value = convertor.convertElement(evt);
							}
							if(!first)buf.append(",");
							if(evt!=null && evt.isNumeric())buf.append(value==null?"":JSONUtility.parseJSONString(value));
							else	buf.append("\"").append(value==null?"":JSONUtility.parseJSONString(value)).append("\"");								
							first = false;
						}
					}			
				}
			}		
	
			buf.append(construct?"]":"");
			if(tag!=null && tag.trim().length()>0)buf.append("}");
			return buf.toString();
		}	

	

	/**
	 * Filters by keys with construct on and the default identify code.
	 */
	public String jsonArray(String[] keys){	
		return jsonArray(true,getDefaultConverter(),keys);
	}
		
	
	public String jsonData(){
			return jsonData(getDefaultConverter());
		}

	public String jsonData(boolean construct){
		return jsonData(construct,getDefaultConverter());
	}
	
	public String jsonData(boolean construct,int identify){
		return jsonData(construct,identify,(String[])null);
	}	
		
		public String jsonData(boolean construct,int identify,String[] keys){
			return jsonData(construct,identify,keys,getConvertInterface());
		}

		/**
		 * Writes "name":value pairs. Name spelling: with no convertor or a key-ignore-case
		 * convertor it is the lower-cased key; otherwise it is the caller's spelling in keys or,
		 * without keys, the column name from meta. With keys, missing fields are skipped; without
		 * keys, fields follow the table's enumeration order.
		 */
		public String jsonData(boolean construct,int identify,String[] keys,ConvertInterface convertor){
			StringBuilder buf = new StringBuilder(construct?"{":"");
			if(keys!=null && keys.length>0){
				if(this.datahat!=null){
					String key  =null;
					String value = null;
					DataValue data = null;
					ConvertEvent evt = null;
					boolean first = true;
					for(int i=0;i<keys.length;i++){
						key = keys[i].toLowerCase();
						data = datahat.get(key);
						if(data!=null){
							value = fireFilter(data.getValue(),key);
							evt = null;
							if(convertor!=null){
								evt = new ConvertEvent(this,key,value,identify);							
								value = convertor.convertElement(evt);
							}
							if(!first)buf.append(",");						
							buf.append("\"").append(convertor==null?key:(convertor.isKeyIgnoreCase()?key:keys[i])).append("\":");
								// The stored object is checked, not the converted text, so a
								// stored BigDecimal 12 gives "amount":12 even without a convertor,
								// while a stored String "12" stays "amount":"12" unless the event
								// marks it numeric. Numeric text goes through
								// BeanUtility.removeCommaText before escaping.
								if(data.getValue() instanceof Number){
									buf.append(value==null?"":JSONUtility.parseJSONString(BeanUtility.removeCommaText(value)));
								}else if(evt!=null && evt.isNumeric())buf.append(value==null?"":JSONUtility.parseJSONString(BeanUtility.removeCommaText(value)));
								else	buf.append("\"").append(value==null?"":JSONUtility.parseJSONString(value)).append("\"");
							first = false;
						}
					}			
				}
			}else{							
				if(this.datahat!=null){
					String key  =null;
					String keyName = null;
					BeanFieldInterface b = null;
					String value = null;
					DataValue data = null;
					ConvertEvent evt = null;
					boolean first = true;
					Enumeration<String> els = datahat.keys();
					while(els.hasMoreElements()){
						key = els.nextElement();
						keyName = key;
						// meta is consulted only when a case-sensitive convertor is present; a
						// column not found there keeps its lower-cased key.
						if(meta!=null && convertor!=null && !convertor.isKeyIgnoreCase()){
							b = meta.getColumn(key);
							if(b!=null)keyName = b.getName();
						}
						data = datahat.get(key);
						if(data!=null){
							value = fireFilter(data.getValue(),key);
							evt = null;
							if(convertor!=null){
								evt = new ConvertEvent(this,key,value,identify);							
								value = convertor.convertElement(evt);								
							}
							if(!first)buf.append(",");
							buf.append("\"").append(convertor==null?key:(convertor.isKeyIgnoreCase()?key:keyName)).append("\":");
								if(data.getValue() instanceof Number){
									buf.append(value==null?"":JSONUtility.parseJSONString(BeanUtility.removeCommaText(value)));
								}else if(evt!=null && evt.isNumeric())buf.append(value==null?"":JSONUtility.parseJSONString(BeanUtility.removeCommaText(value)));								
								else	buf.append("\"").append(value==null?"":JSONUtility.parseJSONString(value)).append("\"");
							first = false;
						}
					}			
				}
			}
			buf.append(construct?"}":"");
			return buf.toString();
		}	
	
		public String jsonData(int identify){
			return jsonData(identify,null);
		}	
		
	public String jsonData(int identify,String[] keys){
		return jsonData(true,identify,keys);
	}	
	
	public String jsonData(int identify,String[] keys,ConvertInterface convertor){
		return jsonData(true,identify,keys,convertor);
	}	
	
	/**
	 * Filters by keys with construct on and the default identify code.
	 */
	public String jsonData(String[] keys){		
		return jsonData(true,getDefaultConverter(),keys);
	}

	/**
	 * Reads the Hashtable of the first "datas" element and, for every column in meta (1-based),
	 * stores the text found under the column's name or label. Only metadata columns are loaded,
	 * whatever else the table holds.
	 */
	public void loadDOM(DOMReader dom)  throws Exception {		
		if(dom==null)return;
		Vector vec = dom.getElementsByTagName("datas");
		if(vec!=null && vec.size()>0){
			Hashtable hat = (Hashtable)vec.elementAt(0);
			hat.remove("datas");
			ResultSetMetaData met = this.getMetaData();
			if(met!=null){
				String colname = null;
				String label = null;
				int ksz = met.getColumnCount();				
				String value = null;
				for(int k=0;k<ksz;k++){
					colname = met.getColumnName(k+1);					
					if(isDataLabeled()){
						label = met.getColumnLabel(k+1);
						if(label!=null && label.trim().length()>0){
							// e.g. a column named ord_no with label Order is read from the "Order"
							// entry when labels are on.
							if(!colname.equals(label)){
								colname = label;
							}							
						}
					}					
					// A column with no entry stores null, overwriting any value it held.
					value = (String)hat.get(colname);
					this.setMember(colname, value);		
				}
			}
		}
	}
	
	/**
	 * Loads child elements that have a first child and a matching metadata column. JAVA_OBJECT
	 * columns recurse into the nested bean already stored there (none is created), and other
	 * columns store the first child's node value as text. Empty elements and unknown names leave
	 * current values untouched.
	 */
	public void loadDOM(Element element)  throws Exception {
		NodeList children = element.getChildNodes();					
		for (int i = 0; i < children.getLength(); i++) {			
			Node child = children.item(i);
			if(child.getNodeType()==Node.ELEMENT_NODE &&
					child.getFirstChild()!=null){
				BeanFieldInterface bf = meta.getColumn(child.getNodeName());
				if(bf!=null){
					if(bf.getType()==Types.JAVA_OBJECT){
						BeanDataControl bean = this.getDataBean(child.getNodeName());
						if(bean!=null)bean.loadDOM((Element)child);
					}else {						
						// setMember lower-cases the node name, so the value lands under the usual
						// lower-case key.
						this.setMember(child.getNodeName(), child.getFirstChild().getNodeValue());
					}
				}
			}
		}	
	}
	
	/**
	 * Parses the stream and loads from the document's root element; a null stream does nothing.
	 */
	public void loadXML(InputStream stream) throws Exception {
		if(stream==null)return;
		DOMReader dom = new DOMReader();
		Document doc = dom.parseXML(stream);	
		loadDOM(doc.getDocumentElement());
	}
	
	public void loadXML(String xml) throws Exception {
		if(xml==null)return;
		DOMReader dom = new DOMReader();
		Document doc = dom.parseXML(xml);	
		loadDOM(doc.getDocumentElement());
	}
	
	/**
	 * 
	 * <p>
	 * 确保默认变量被清除
	 * </p>
	 *
	 */
	public void removeDefault(){
		VariableAdapter adapter = getVariableAdapter();
		if(adapter!=null){
			adapter.clearTransformers();
			adapter.clearVariables();
		}
	}
	
	public void removeDefault(Class applyClass){				
		VariableAdapter adapter = getVariableAdapter();
		if(adapter!=null)adapter.removeTrasformer(applyClass);
	}
	
	public void removeDefault(String key){
		VariableAdapter adapter = getVariableAdapter();
		if(adapter!=null)adapter.removeVariable(key);
	}
	
	/**
	 * Clears values only; unlike clear, the shared converter is kept.
	 */
	public void reset() {
		this.datahat.clear();		
	}
	

	/**
	 * 
	 * @param bean 实现{@link BeanDataControl}接口
	 */
	public void retain(BeanDataControl bean)  throws Exception{
		// Checks against this bean's metadata.
		retain(bean,true);
	}
	
	/**
	 * 
	 * <p>
	 * 将参考数据bean拷贝(或合并)到该对象,如果传入NULL则不做处理。
	 * </p>
	 * <p>
	 * 不考虑数据验证与反向转化
	 * </p>
	 * @param bean 实现{@link BeanDataControl}接口
	 * @param checkMetaData 是否checkMetaData  
	 */
	public void retain(BeanDataControl bean,boolean checkMetaData) throws Exception{		
		if(bean==null)return;		
		// getMetaData returns the meta field, so this local refers to the same BeanMetaData.
		ResultSetMetaData meta = this.getMetaData();				
		Hashtable<String,DataValue> datas = bean.datahat;		
		if(datas!=null){
			// The source's metadata is used without a null check, so the source must still hold
			// its meta, which dispose removes.
			BeanMetaData beanMeta = (BeanMetaData)bean.getMetaData();			
			// Two modes: with metadata checking, walk this bean's columns and copy those the
			// source declares; otherwise walk the source's keys and copy those its metadata
			// declares.
			if(checkMetaData&&meta!=null){
				int isz = meta.getColumnCount();
				String key = null;
				String label = null;
				DataValue value = null;
				DataValue data = null;
				// ResultSetMetaData columns are numbered from 1.
				for(int i=1;i<=isz;i++){
					key = meta.getColumnName(i);			
					if(isDataLabeled()){
						label = meta.getColumnLabel(i);
						if(label!=null && label.trim().length()>0){
							if(!key.equals(label)){
								key = label;
							}							
						}
					}					
					if(key!=null && beanMeta.hasField(key)){
						// The source's keys were stored lower-cased, so the name is lower-cased
						// for the lookup.
						value = datas.get(key.toLowerCase());					
						data = datahat.get(key.toLowerCase());
						if(data==null){
							data = new DataValue();
							datahat.put(key.toLowerCase(),data);
						}
						
						// A column the source declares but holds no value for sets this bean's
						// value to null.
						data.setValue(value==null?null:value.getValue());						
					}
				}
			}else{
				Iterator<String> it = datas.keySet().iterator();
				String key = null;
				DataValue value = null;
				DataValue data = null;
				while(it.hasNext()){
					key = it.next();
					if(key!=null && beanMeta.hasField(key)){
						value = datas.get(key);										
						data = datahat.get(key.toLowerCase());
						if(data==null){
							data = new DataValue();
							datahat.put(key.toLowerCase(),data);
						}
						data.setValue(value==null?null:value.getValue());
					}
				}
			}
		}
	}
	
	public void retain(Map<String,Object> datas) {
		// Clears existing values first and skips the schema check.
		retain(datas,true,false);
	}	
	
	public void retain(Map<String,Object> datas,boolean reset) {
		retain(datas,reset,false);
	}
	
	/**
	 * reset clears all values first, even when datas is null. Values are stored as given, so a map
	 * value Integer 7 is later returned directly by getInt; keys are lower-cased, and a null key
	 * is ignored.
	 */
	public void retain(Map<String,Object> datas,boolean reset,boolean verifySchemas){
		if(reset)reset();
		if(datas==null)return;
		Iterator<String> it = datas.keySet().iterator();
		String key = null;
		Object value = null;
		DataValue data = null;
		boolean valid = true;
		while(it.hasNext()){
			valid = true;
			key = it.next();			
			if(key!=null){
				// With verifySchemas, keys that meta reports as not existing are skipped.
				if(verifySchemas && !this.meta.exists(key))valid = false;
				if(valid){
					value = datas.get(key);					
					data = datahat.get(key.toLowerCase());
					if(data==null){
						data = new DataValue();
						datahat.put(key.toLowerCase(),data);
					}				
					data.setValue(value);				
				}
			}			
		}
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public void setBeanConvertInterface(BeanConvertInterface converter) {
		this.converter = converter;
	}
	
	public void setBlankToNull(boolean newBlankToNull){
		this.blankToNull = newBlankToNull;
	}
	
	public void setClassAttributed(boolean attributed){
		this.classAttribute = attributed;
	}
	
	public void setConvertInterface(ConvertInterface adapter){
		this.convertInterface = adapter;
	}	
	
	public void setConvertedData(boolean converted){
		this.convertedData = converted;
	}	
	
	public void setDataLabeled(boolean labeling){
		this.dataLabeled = labeling;
	}	
	
	public void setRootTag(String tag){
		this.rootTag = tag;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	/**
	 * Passing null turns every applyDefault and removeDefault call into a no-op.
	 */
	public void setVariableAdapter(VariableAdapter adapter){		
		varAdapter = adapter;
	}
		
	/**
	 * 
	 * <p>
	 * 返回对象描述与当前数据集，两者以"="分隔。
	 * </p>
	 * @return 打印子对象形式="参数集"
	 */
	public String toString() {		
		// Appends the table's own text after "=", or nothing after dispose.
		return super.toString()+"="+(datahat==null?"":datahat.toString());
	}
	
	public String toXML(){
		// Uses the configured root tag.
		return toXMLData();
	}
	
	public String toXMLData(){		
		return toXMLData(getRootTag());
	}
	
	public String toXMLData(String rootTag){
		return toXMLData(rootTag,getConvertInterface());
	}
	
		/**
		 * Writes a root element, optionally with a class attribute, and one element per field in
		 * enumeration order; a nested DOMBeanInterface value writes its own XML in place, with no
		 * wrapper. The convertor here only chooses tag spelling and is never asked to convert
		 * values.
		 */
		public String toXMLData(String rootTag,ConvertInterface convertor){
			StringBuilder buf = new StringBuilder();
			buf.append(new StringBuilder("<").append(rootTag).toString());
			if(isClassAttributed())buf.append(" class=\"").append(this.getClass().getName()).append("\"");
			buf.append(">");
			
			if(datahat!=null){
				Enumeration<String> els = datahat.keys();
				String key  =null;
				String keyName = null;
				BeanFieldInterface b = null;
				String keyTag = null;
				DataValue value = null;
				while(els.hasMoreElements()){
					key = els.nextElement();
					if(key!=null){						
						keyName = key;
						if(meta!=null && convertor!=null && !convertor.isKeyIgnoreCase()){
							b = meta.getColumn(key);
							if(b!=null)keyName = b.getName();
						}
						keyTag = convertor==null?key:(convertor.isKeyIgnoreCase()?key:keyName);
						value = datahat.get(key);
						if(value!=null){
							if(value.getValue() instanceof DOMBeanInterface){
								buf.append(((DOMBeanInterface)value.getValue()).toXMLData());
							}else {
								buf.append("<").append(keyTag).append(">");
								// convertedData chooses between fireFilter text and the
								// DataValue's own toString; both are passed through
								// BeanUtility.preserveXML.
								if(isConvertedData()){
									String v = fireFilter(value.getValue(),key);
									buf.append(v==null?"":BeanUtility.preserveXML(v));
								}else	buf.append(value==null?"":BeanUtility.preserveXML(value.toString()));
								buf.append("</").append(keyTag).append(">\n");
							}
						}else buf.append("<").append(keyTag).append("></").append(keyTag).append(">\n");							
					}
				}			
			}
			buf.append("</").append(rootTag).append(">");
			return buf.toString();
		}

	/*构成 XML 格式*/
	public String xmlData(){
		return xmlData(getDefaultConverter());
	}

	public String xmlData(int identify){
		return xmlData(identify,null,null);
	}
	
	public String xmlData(int identify,String tagName){
		return xmlData(identify,tagName,(String[])null);
	}	
	
	public String xmlData(int identify,String tagName,String[] keys){
		return xmlData(identify,tagName,keys,getConvertInterface());
	}
	
		/**
		 * With keys, every listed key yields an element in key order and missing fields give an
		 * empty one; without keys, only stored fields appear, in enumeration order. A non-blank
		 * tagName renames every element, e.g. tagName "v" gives <v>a</v><v>b</v>.
		 */
		public String xmlData(int identify,String tagName,String[] keys,ConvertInterface convertor){
			StringBuilder buf = new StringBuilder();
			if(keys!=null && keys.length>0){
				if(this.datahat!=null){
					String key  =null;
					String value = null;
					String tagElement = null;
					DataValue data = null;
					for(int i=0;i<keys.length;i++){
						key = keys[i].toLowerCase();
						// Without tagName, the tag is the lower-cased key unless a case-sensitive
						// convertor lets the caller's spelling stand.
						tagElement = ((tagName!=null && tagName.trim().length()>0)?tagName:(convertor==null?key:(convertor.isKeyIgnoreCase()?key:keys[i])));
						data = datahat.get(key);
						if(data!=null){
							value = fireFilter(data.getValue(),key);
							// Unlike toXMLData, the convertor here also rewrites each value after
							// fireFilter.
							if(convertor!=null)value = convertor.convertElement(new ConvertEvent(this,key,value,identify));
							buf.append("<").append(tagElement).append(">").append(value==null?"":BeanUtility.preserveXML(value)).append("</").append(tagElement).append(">");
						}else	buf.append("<").append(tagElement).append("></").append(tagElement).append(">");
					}			
				}
			}else{			
				if(this.datahat!=null){
					String key  =null;
					String keyName = null;
					BeanFieldInterface b = null;
					String value = null;
					String tagElement = null;
					DataValue data = null;
					Enumeration<String> els = datahat.keys();
					while(els.hasMoreElements()){
						key = els.nextElement();
						keyName = key;
						// meta supplies the original column spelling only for a case-sensitive
						// convertor.
						if(meta!=null && convertor!=null && !convertor.isKeyIgnoreCase()){
							b = meta.getColumn(key);
							if(b!=null)keyName = b.getName();
						}
						data = datahat.get(key);
						if(data!=null){
							value = fireFilter(data.getValue(),key);
							tagElement = ((tagName!=null && tagName.trim().length()>0)?tagName:(convertor==null?key:(convertor.isKeyIgnoreCase()?key:keyName)));
							if(convertor!=null)value = convertor.convertElement(new ConvertEvent(this,key,value,identify));
							buf.append("<").append(tagElement).append(">").append(value==null?"":BeanUtility.preserveXML(value)).append("</").append(tagElement).append(">");
						}
					}			
				}
			}
			return buf.toString();
		}
	
	public String xmlData(int identify,String[] keys){
		return xmlData(identify,null,keys);
	}
	
	public String xmlData(String tagName){
		// Uses the default identify code with every element renamed to tagName.
		return xmlData(getDefaultConverter(),tagName);
	}

}
