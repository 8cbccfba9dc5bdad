/*
 * Holds one table record's field values, plus two lists of related BeanData records, a child list
 * and a master list, and drives database work, audit logging and XML or JSON output for them. A
 * GlobalBean set by init supplies the action code that execute and validate switch on, and the
 * user, branch, program and dates that logging writes. createEnquiry either fetches a configured
 * statement or builds a select from the bean's column metadata; running that statement calls
 * executeEnquiry, which clears the child list and refills it with one bean of the collect class
 * per row. A lower-cased map from database field names to schema field names, filled by map or
 * designMap, decides which fields members exposes and under which names. Neighbor beans are stored
 * only for lookup by class or table name, and no output method in this class writes them.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.gener.ComposeInterface;
import com.fs.bean.gener.ConvertInterface;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBCounter;
import com.fs.bean.misc.DBLog;
import com.fs.bean.misc.EnquiryStatement;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.KnEnquiry;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.QueryFactory;
import com.fs.bean.misc.Trace;
import com.fs.bean.misc.TraceInterface;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.Pager;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * BeanData implements database table field methods and general process when needed.
 */
public class BeanData extends BeanDataProcess implements BeanDataInterface,TraceInterface{

	/**
	 * Flags for toJSON's type argument, valued 1, 2, 4 and 8. toJSON tests their sum by exact
	 * equality rather than by bit masks, so all four together are passed as 15.
	 */
	public static int XML_SCHEMA	= 0x1;
	public static int XML_DATAS		= 0x2;
	public static int XML_ELEMENTS	= 0x4;
	public static int XML_MASTERS	= 0x8;
	
    /**
     * User name copied from the global bean by init. getInfo returns it for logging, or an empty
     * string while it is unset.
     */
    private String accessor = null;//操作人员
    /**
     * Default filter used by the createEnquiry overloads that take no filter argument. It is
     * appended directly after the table name, with no space added.
     */
    private String enquiryfilters = null;

    
	//数据整合，如果需要整合，配置该数据,neighbor并不输出
	private Vector<BeanDataInterface>		neighbors = null;//邻居，用于输入整合数据
	
	//记录树结构
	protected Vector<BeanData> beanlist = null;//记录本身的孩子树
	/**
	 * Set by init and copied by clone. execute and validate return early when it is null, but the
	 * logging methods dereference it without a check, so init must run before any logging call.
	 */
	protected GlobalBean global = null;//全局变量
	/**
	 * Named values taken from the schema in obtain, or created empty on demand by list(). iterator
	 * walks a snapshot copy of it.
	 */
	protected List<Object> list = null;//记录名称和数据
	/**
	 * Maps lower-cased database field names to lower-cased schema field names. members only emits
	 * fields that have an entry here.
	 */
	protected Hashtable<String,String> maphat = new Hashtable<String,String>();//检索字段转换成实际类字段
    /**
     * Second list of related beans, managed by put, putAll, delete, deleteAt and deleteAlls. It is
     * kept apart from the child list that add, remove and size work on.
     */
    protected Vector<BeanData> masterlist = null;//记录的树，将本身的记录设置为树
	
	/**
	 * BeanData constructor
	 */
	public BeanData(){
		// Delegates with no recipient and no schema, so only the parent setup and the initialize
		// hook run.
		this(null, null);
	}

	/**
	 * BeanData constructor comment.
	 */
	public BeanData(BeanSchema bean){
		this(null,bean);
	}

	/**
	 * BeanData constructor comment.
	 */
	public BeanData(RelatableInterface recipient){
	    this(recipient,null);
	}
	
	/**
	 * BeanData constructor comment.
	 */
	public BeanData(RelatableInterface recipient,BeanSchema bean){
		super(recipient);

		// The subclass hook runs after the parent setup and before any schema is read.
		initialize();
		
		// Any exception from obtain is dropped. The new bean then keeps only what initialize set
		// and may have no value list.
		try{
		    if(bean!=null)obtain(bean);
		}catch(Exception e){}
	}

	/**
	 * 枚举转换
	 * @param list List
	 * @param fields String[]
	 * @return Map
	 */
	Map enumerate(List<BeanData> list,String[] fields){
	    // Returns null when the list is null or no field names are given, rather than an empty
	    // map.
	    if(fields==null||fields.length<=0||list==null)return null;

	    Map result = new HashMap();
	    for(BeanData d:list){
	        if(d==null)continue;

	        // Builds each row's key by joining that row's values for the listed fields with no
	        // separator. For fields {"a","b"} with values "1" and "23" the key is "123". Values
	        // "12" and "3" give the same key, and the row put later replaces the earlier one.
	        StringBuilder keybuf = null;
	        for(String field:fields){
	            // Blank field names are skipped. If every name is blank, keybuf stays null and the
	            // row is left out of the map.
	            if(field==null||field.trim().length()<=0)continue;
	            if(keybuf==null)keybuf = new StringBuilder();
	            keybuf.append(d.getMember(field));
	        }

	        if(keybuf!=null)result.put(keybuf.toString(),d);
	    }

	    return result;
	}
	
    /** 
     * 取得查询
     * @param section String
     * @return EnquiryStatement
     */
    EnquiryStatement getEnquiryStatementInterface(Class clazz,String section,Connection connection)throws Exception{
        // Example: for class com.x.EmpData and section "enquiry", rootKey is
        // "com.x.EmpData.enquiry".
        String rootKey = clazz.getName().concat(".").concat(section);
        // Data source name tied to the connection. It picks a dialect-specific statement key and
        // is also passed to fetchQuery.
        String alterKey = GlobalConfig.getDataSource(connection);
        
        // A statement already held for this class, data source and section is returned before any
        // factory lookup.
        EnquiryStatement result = (EnquiryStatement)fetchQuery(clazz.getName(),alterKey,section);
        if(result!=null)return result;
        
        QueryFactory factory = new QueryFactory(this);
        // With data source "ora" the factory is asked for "com.x.EmpData.enquiry.ora", with
        // rootKey passed as the second key. A null data source uses rootKey for both.
        result = factory.getEnquiryStatementInterface(alterKey==null ? rootKey : rootKey.concat(".").concat(alterKey),rootKey);
        // SQL statements produced by the factory are told the data source name so they can adjust
        // to its dialect.
        if(result instanceof KnSQL)((KnSQL)result).setDialect(alterKey);
        return result;
    }

	/**
	 * Check if source has no non-empty elements
	 * @param source Vector[]
	 * @return boolean
	 */
	private boolean isEmptyArrays(Vector[] source){
		// A null array counts as empty. For example, {null, []} is empty, while {null, [x]} is
		// not, because one element is a non-null vector that holds an entry.
		if(source==null)return true;
		for(int i=0;i<source.length;i++){
			if(source[i]!=null&&!source[i].isEmpty())return false;
		}
		
		return true;
	}
	
	/**
	 * Bind this bean as alter key provider of the connection adapter
	 * @param connection Connection
	 */
    protected void alternateWith(Connection connection){
        // Plain JDBC connections are left untouched. Only a ConnectionAdapter gets this bean
        // registered as its alter-key interface.
        if(connection==null)return;

        if(connection instanceof ConnectionAdapter)((ConnectionAdapter)connection).setAlterKeyInterface(this);
    }

    /**
     * Runs the statement and turns each result row into a new bean of collectClass, added to this
     * bean's child list. It then closes the statement and the result set and returns the child
     * list itself, not a copy.
     */
    protected Collection<BeanData> executeEnquiry(Connection connection,Class<? extends BeanData> collectClass,ExecuteStatement sql)throws Exception{
        // Earlier children are removed first, so the list holds only this query's rows. If no row
        // comes back and no child list existed before, the method returns null.
        removeAlls();
        ResultSet rs = sql.executeQuery(connection);
        while(rs.next()){
            // collectClass must have a public no-argument constructor, because newInstance fails
            // without one and the exception reaches the caller.
            BeanData data = (BeanData)collectClass.newInstance();

            // A collected class with no columns of its own borrows this bean's metadata and field
            // mapping so fetchResult can read the row. The metadata is shared; the mapping is copied.
            if(data.meta.getColumnCount()<=0){
                data.meta = this.meta;
                data.maphat = new Hashtable<String,String>(this.maphat);
            }

            data.fetchResult(rs);
            add(data);
        }

        try{
            // Errors while closing the statement are swallowed, so they cannot hide the result.
            // The result set is still closed in the finally block.
            Statement stm = rs.getStatement();
            if(stm!=null)stm.close();
        }catch(Throwable e){}
        finally{
            close(rs);
        }

        return beanlist;
    }

    /**
     * 释放资源，由垃圾回收器自动启动
     * @throws Throwable
     */
    @Override
    protected void finalize()throws Throwable{
    	// Releases the lists, mappings and references through dispose before the parent finalizer
    	// runs.
    	this.dispose();
    	super.finalize();
    }
    
	/**
	 * 寻找指定名称的邻居，邻居保存数据中转，不做输出。
	 * @param name String
	 * @return BeanDataInterface
	 */
	protected BeanDataInterface getNeighborByClassName(String name){
		// Matches on the full class name, ignoring case, and returns the first match. It returns
		// null when no neighbor was ever added or none matches.
		if(neighbors==null||name==null)return null;
		
		BeanDataInterface result = null;
		if(neighbors.size()>0){
			for(BeanDataInterface bean:neighbors){
				// Null entries are skipped, so the lookup never calls getClass on a null neighbor.
				if(bean!=null&&name.equalsIgnoreCase(bean.getClass().getName())){
					result = bean;
					break;
				}
			}
		}
		
		return result;
	}
	
	protected BeanDataInterface getNeighborByTableName(String name){
		// Same search as getNeighborByClassName, but it compares each neighbor's table name,
		// ignoring case, and returns the first match.
		if(neighbors==null||name==null)return null;
		
		BeanDataInterface result = null;
		if(neighbors.size()>0){
			for(BeanDataInterface bean:neighbors){
				if(bean!=null&&name.equalsIgnoreCase(bean.getTableName())){
					result = bean;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 *取得所有邻居
	 * @return BeanDataInterface
	 */
	protected BeanDataInterface[] getNeighbors(){
		// Returns null both when no neighbor list exists and when the list is empty, never an
		// empty array.
		if(neighbors==null)return null;
		
		BeanDataInterface[] result = null;
		if(neighbors.size()>0){
			result = new BeanDataInterface[neighbors.size()];
			neighbors.toArray(result);
		}

		return result;
	}

	/**
	 * 初始化，实现子类
	 */
	protected void initialize(){}
	
    /**
     * 数据库模型字段和schema字段映射表
     * @param dbField String
     * @param schemaField String
     */
    protected void map(String dbField,String schemaField){
        // Both names are lower-cased before storing. After map("EMP_NO","EmpNo"), mapper("emp_no")
        // returns "empno". A null on either side is ignored.
        if(dbField==null||schemaField==null)return;
            
        maphat.put(dbField.toLowerCase(),schemaField.toLowerCase());
    }
    
    /**
     * 取得映射字段
     * @param field String
     * @return String
     */
    protected String mapper(String field){
    	// The lookup is case-insensitive because keys were stored lower-cased. It returns null for
    	// unmapped fields, and members uses that null to skip a field.
    	if(field==null)return null;
    	
        return maphat.get(field.toLowerCase());
    }
	
    /**
     * 删除数据库模型字段和schema字段映射
     * @param dbField String
     */
	protected void unmap(String dbField){
        // Guards against maphat being null, which is the state dispose leaves it in.
        if(dbField==null||maphat==null)return;
        
        maphat.remove(dbField.toLowerCase());
	}
	
    /**
     * child trees xml
     * @param tag String
     * @param list List
     * @param buf StringBuilder
     */
    protected void xmlDataChilds(String tag,List<BeanData> list,StringBuilder buf){
    	// Writes this bean's data inside tag and then, inside the same element, each child's whole
    	// subtree. Example: with tag "row", a parent P with one childless child C gives
    	// "<row>P<row>C</row></row>", where P and C stand for each bean's own data.
    	buf.append("<").append(tag).append(">");
		buf.append(xmlData());
		if(list!=null){
		    // Each child recurses over its own child list, so the XML nests as deep as the tree.
		    // Null entries are skipped.
		    for(BeanData d:list)if(d!=null)d.xmlDataChilds(tag,d.childLists(),buf);
		}
		buf.append("</").append(tag).append(">");
    }
	
    /**
     * master trees xml
     * @param tag String
     * @param list List
     * @param buf StringBuilder
     */
    protected void xmlDataMasters(String tag,List<BeanData> list,StringBuilder buf){
    	// Same nesting as xmlDataChilds, but it follows each bean's master list instead of its
    	// child list.
    	buf.append("<").append(tag).append(">");
		buf.append(xmlData());
		if(list!=null){
		    for(BeanData d:list)if(d!=null)d.xmlDataMasters(tag,d.masterLists(),buf);
		}
		buf.append("</").append(tag).append(">");
    }
	
	/**
	 * 加子怪兽
	 * @param bean BeanData
	 */
    public void add(BeanData bean){
        // The child list is created on first use. Duplicates and nulls are accepted as given.
        if(beanlist==null)beanlist = new Vector<BeanData>();
        beanlist.addElement(bean);
    }
	
	/**
	 * 加子怪兽 多数
	 * @param list List
	 */
    public void addAll(List<BeanData> list){
    	// A null list is ignored, and the child list is not created in that case.
    	if(list==null)return;
    	
        if(beanlist==null)beanlist = new Vector<BeanData>();
        beanlist.addAll(list);
    }
	
	/**
	 * 取得子怪兽数组
	 * @return Enumeration
	 */
	public Enumeration<BeanData> childElements()throws Exception{
	    // Returns null, not an empty enumeration, until a child list exists. After removeAlls the
	    // list still exists, so an empty enumeration comes back.
	    if(beanlist==null)return null;
	    
	    return beanlist.elements();
	}

	/**
	 * 取得子怪兽数组
	 * @return Iterator
	 */
	public Iterator<BeanData> childIterator()throws Exception{
	    if(beanlist==null)return null;
	    
	    return beanlist.iterator();
	}

	/**
	 * 取得子怪兽树
	 * @return List
	 */
	public List<BeanData> childLists(){
	    return beanlist;
	}
	
	/**
	 * 取得子怪兽数组
	 * @return Iterator
	 */
	public Iterator<BeanData> childrens()throws Exception{
	    if(beanlist==null)return null;
	    
	    return beanlist.iterator();
	}
	
	/**
	 * 取得子怪兽数组
	 * @return Enumeration
	 */
	public Enumeration<BeanData> childs()throws Exception{
	    if(beanlist==null)return null;
	    
	    return beanlist.elements();
	}
	
	/**
	 * Empties and drops the lists and the global bean. Unlike dispose, it keeps maphat as an empty
	 * table and leaves accessor and enquiryfilters set, so the bean stays usable for map calls.
	 */
	public void clear(){
		super.clear();
		
		if(list!=null)list.clear();
		if(beanlist!=null)beanlist.clear();
		if(masterlist!=null)masterlist.clear();
		if(neighbors!=null)neighbors.clear();
		if(maphat!=null)maphat.clear();
		
		list = null;
		beanlist = null;
		masterlist = null;
		neighbors = null;
		global = null;
	}
   
    /**
     * Returns a copy whose maphat, list, child list and master list are new containers. The beans
     * inside the child and master lists are the same objects as in the original.
     */
    public Object clone(){
    	try{
    		BeanData bean = (BeanData)super.clone();
    		
    		if(global!=null)bean.global = (GlobalBean)global.clone();
    		if(maphat!=null)bean.maphat = (Hashtable<String,String>)maphat.clone();
    		// The cast assumes list is a Vector. If it is not, the exception is caught, printed,
    		// and clone returns null.
    		if(list!=null)bean.list = (List)((Vector)list).clone();
    		if(beanlist!=null)bean.beanlist = (Vector<BeanData>)beanlist.clone();
    		if(masterlist!=null)bean.masterlist = (Vector<BeanData>)masterlist.clone();
    		// The column metadata is cloned as well, so changing the copy's columns leaves the
    		// original's metadata as it was.
    		bean.meta = (BeanMetaData)meta.clone();
    		
    		return bean;
    	}catch(Exception ex){
    		ex.printStackTrace();
    		
    		return null;
    	}
    }

   /**
    * Collect Class
    * @return Class
    */
    public Class<? extends BeanData> collectClass(){
        // By default query rows are collected into new instances of this bean's own runtime class.
        // Subclasses can return another class.
        return this.getClass();
    }
	
    /**
     * 创建数据库查询，基于创建的数据录入配置和SEC结构，
     * 按照配置中的字段在结构里面实现。
     * @param connection Connection
     * @return EnquiryStatement
     * @throws Exception
     */
    public EnquiryStatement createEnquiry(Connection connection)throws Exception{
        // The field list defaults to "*", so the generated SQL selects every column and the column
        // list is not built from metadata.
        return createEnquiry(connection,"*");
    }
    
    public EnquiryStatement createEnquiry(Connection connection,Class<? extends BeanData> collectClass)throws Exception{
        return createEnquiry(connection,collectClass,"*");
    }
    
    public EnquiryStatement createEnquiry(Connection connection,Class<? extends BeanData> collectClass,String fields)throws Exception{
        // Without an explicit filter, the filter set through setEnquiryFilters is used, and it may
        // be null.
        return createEnquiry(connection,collectClass,fields,this.getEnquiryFilters());
    }
    
    public EnquiryStatement createEnquiry(Connection connection,Class<? extends BeanData> collectClass,String fields,String filter)throws Exception{
        // Overloads without a section name use the section "enquiry" when looking up a configured
        // statement.
        return createEnquiry("enquiry",connection,collectClass,fields,filter);
    }
    
    public EnquiryStatement createEnquiry(Connection connection,String fields)throws Exception{
        return createEnquiry(connection,collectClass(),fields);
    }
    
    public EnquiryStatement createEnquiry(Connection connection,String fields,String filter)throws Exception{
        return createEnquiry(connection,collectClass(),fields,filter);
    }
    
    /**
     * 创建数据库查询，基于创建的数据录入配置和SEC结构，
     * 按照配置中的字段在结构里面实现。
     * @param section String 结构名称
     * @param connection Connection
     * @return EnquiryStatement
     * @throws Exception 
     */
    public EnquiryStatement createEnquiry(String section,Connection connection,Class<? extends BeanData> collectClass)throws Exception{
        return createEnquiry(section,connection,collectClass,"*");
    }

    public EnquiryStatement createEnquiry(String section,Connection connection,Class<? extends BeanData> collectClass,String fields)throws Exception{
        return createEnquiry(section,connection,collectClass,fields,this.getEnquiryFilters());
    }

    public EnquiryStatement createEnquiry(String section,Connection connection,Class<? extends BeanData> collectClass,String fields,String filter)throws Exception{
        // The table defaults to getTable(), and that name is placed right after "from" in the
        // built SQL.
        return createEnquiry(section,connection,collectClass,fields,filter,this.getTable());
    }

    /**
     * 创建数据库查询，基于创建的数据录入配置和SEC结构，
     * 按照配置中的字段在结构里面实现。
     * @param section String 结构名称
     * @param connection Connection
     * @param fields String 字段名称 "," 分开
     * @param filter String 过滤条件，插入到语句最后from 表名 -——> where 
     * @return EnquiryStatement
     * @throws Exception 
     */
    public EnquiryStatement createEnquiry(String section,Connection connection,Class<? extends BeanData> collectClass,String fields,String filter,String tableName)throws Exception{
        // Column metadata of this bean drives both the parameter binding and, when no field list
        // is given, the selected column names.
        ResultSetMetaData met = getMetaData();
        // A configured statement for this class and section is preferred. SQL is built by hand
        // only when none is found.
        EnquiryStatement result = getEnquiryStatementInterface(getClass(),section,connection);

        if(result!=null){
                // Binds an executor so that running the configured statement fills this bean's
                // child list through executeEnquiry with the requested collect class.
                result.bind(new KnEnquiry(this){
                    public Collection<BeanData> executeEnquiry(Connection connection)throws Exception{
                        return BeanData.this.executeEnquiry(connection,collectClass,result);
                    }
                });
                int isz = met.getColumnCount();
                // JDBC metadata columns are 1-based, so column i is read at index i + 1.
                for(int i = 0;i<isz;i++){
                    String colname = met.getColumnName(i + 1);
                    if(isDataLabeled()){
                        String label = met.getColumnLabel(i + 1);
                        // When the bean is data-labeled, a non-blank label that differs from the
                        // column name replaces it as the parameter name.
                        if(label!=null&&label.trim().length()>0&&!colname.equals(label))colname = label;
                    }
                    // Calculated fields have no stored column, so they are neither bound as
                    // parameters nor selected.
                    if(isCalField(colname))continue;
                    result.setParameter(colname,getMember(colname));
                }
                // The configured statement, now holding every parameter, is finished through
                // createStatement for the section.
                return (EnquiryStatement)createStatement(result,section);
        }
        
        // The separator starts empty and becomes a comma after the first column, giving "a,b,c"
        // without a leading comma.
        String seperator = "";
        KnEnquiry sql = new KnEnquiry(this){
            public Collection<BeanData> executeEnquiry(Connection connection)throws Exception{
                return BeanData.this.executeEnquiry(connection,collectClass,this);
            }
        };
        sql.append("select ");
        // A non-blank field list is used verbatim as the select list. Every non-calculated column
        // is still bound as a parameter.
        if(fields!=null&&!"".equals(fields.trim())){
            sql.append(fields);
            //设置参数
	        int isz = met.getColumnCount();
	        for(int i = 0;i<isz;i++){
	            String colname = met.getColumnName(i + 1);
	            if(isDataLabeled()){
	                String label = met.getColumnLabel(i + 1);
	                if(label!=null&&label.trim().length()>0&&!colname.equals(label))colname = label;
	            }
	            if(isCalField(colname))continue;
	            sql.setParameter(colname,getMember(colname));
	        }
        }else{
	        // With no field list, every non-calculated column is both selected and bound. For
	        // columns id and name this yields "select id,name".
	        int isz = met.getColumnCount();
	        for(int i = 0;i<isz;i++){
	            String colname = met.getColumnName(i + 1);
	            if(isDataLabeled()){
	                String label = met.getColumnLabel(i + 1);
	                if(label!=null&&label.trim().length()>0&&!colname.equals(label))colname = label;
	            }
	            if(isCalField(colname))continue;
	            sql.append(seperator);
	            sql.append(colname);
	            seperator = ",";
	
	            sql.setParameter(colname,getMember(colname));
	        }
        }
        sql.append(" from ");
        sql.append(tableName);
        // The filter is appended directly with no space added. With table "emp" and filter " where
        // id=?", the SQL is "select * from emp where id=?". A filter without a leading space would
        // run into the table name.
        sql.append(filter==null ? "" : filter);
        // The built SQL goes through fetchQuery with the section and connection before
        // createStatement finishes it.
        return (EnquiryStatement)createStatement(fetchQuery(section,connection,sql),section);
    }
    
    public EnquiryStatement createEnquiry(String section,Connection connection,String fields,String filter)throws Exception{
        return createEnquiry(section,connection,collectClass(),fields,filter);
    }
    
	/**
	 * 删除亲子怪兽
	 * @param bean BeanData
	 */
    public void delete(BeanData bean){
        // Works on the master list, not the child list. It does nothing while no master list
        // exists.
        if(masterlist==null)return;
        
        masterlist.remove(bean);
    }
	
	/**
	 * 删除所有亲子怪兽
	 */
    public void deleteAlls(){
        if(masterlist==null)return;
        
        masterlist.removeAllElements();
    }
	
	/**
	 * 根据位置删除亲子怪兽
	 * @param index int
	 */
    public void deleteAt(int index){
        if(masterlist==null)return;
        // An index out of range is ignored silently instead of throwing.
        if(index<0||index>=masterlist.size())return;
        
        masterlist.removeElementAt(index);
    }

	/**
	 *根据栈到字段映射。
	 * @param mapper Hashtable
	 */
	public void designMap(Hashtable<String,String> mapper){
		// Each key and value pair goes through map, so both sides are lower-cased and pairs with a
		// null side are ignored.
		if(mapper==null)return;
		
		String key,item;
		for(Enumeration<String> els=mapper.keys();els.hasMoreElements();){
			key = els.nextElement();
			item = mapper.get(key);
			
			map(key, item);
		}
	}
	
    /**
     * Unlike clear, it also nulls maphat, accessor and the enquiry filters. After dispose, map and
     * mapper must not be called, because they use maphat without a null check.
     */
    public void dispose(){
        if(neighbors!=null)neighbors.clear();
    	if(beanlist!=null)beanlist.clear();
        if(list!=null)list.clear();
        if(masterlist!=null)masterlist.clear();
        if(maphat!=null)maphat.clear();
        
        global = null;
    	maphat = null;
    	list = null;
    	beanlist = null;
        masterlist = null;
    	neighbors = null;
    	accessor = null;
    	enquiryfilters = null;
    	
    	super.dispose();
    }
    
	/**
	 * 取得元素
	 * @return Enumeration
	 */
    public Enumeration<Map<String,String>> elements()throws Exception{
        // Returns null while no child list exists. Otherwise it returns one members map per
        // non-null child, in list order.
        if(beanlist==null)return null;
        Vector<Map<String,String>> result = new Vector<Map<String,String>>();
        int isz = beanlist.size();
        for(int i=0;i<isz;i++){
        	BeanData bean = beanlist.elementAt(i);
        	if(bean!=null)result.addElement(bean.members());
        }
        
        return result.elements();
    }
    
    public Map enumerateElements(String[] fields){
        // Indexes the child list by the joined field values described in enumerate.
        return enumerate(beanlist,fields);
    }
    
    public Map enumerateMasters(String[] fields){
        // Same indexing as enumerateElements, applied to the master list.
        return enumerate(masterlist,fields);
    }

	public int execute(Connection connection)throws Exception{
		// Returns 0 without touching the database when init has not supplied a global bean.
		if(global==null)return 0;

        // Registers this bean on the connection, when it is an adapter, before the action runs.
        alternateWith(connection);
        
        System.out.println("action : "+global.getFsAction());
		// Groups of action codes are routed to insert, update, delete, retrieve, verify or
		// collect, and the result of that operation is returned.
		switch(global.parseAction()){
			case 2550:
			case 2551:
			case 2569:
			case 2576:
				System.out.println("inserting ....");
				return insert(connection);

			case 2552:
			case 2561:
				System.out.println("updating ....");
				return update(connection);

			case 2553:
			case 2562:
				System.out.println("deleting ....");
				return delete(connection);

			case 2554:
			case 2558:
			case 2564:
			case 2575:
				System.out.println("retrieving ....");
				return retrieve(connection);

			case 2556:
				System.out.println("verifying ....");
				return verify(connection);

			case 2557:
				System.out.println("collecting ....");
				return collect(connection);

			default:
				System.out.println("processing ....");
				// Any code not listed falls through to process, which gets the raw action text
				// rather than the parsed code.
				return process(connection,global.getFsAction());
		}
	}
    
	/**
	 * Same dispatch as the single-connection execute, but it passes all three connections and the
	 * transient variable map to each operation.
	 */
	public int execute(Connection private_connection,Connection public_connection,Connection share_connection,Map<String,Object> transientVar) throws Exception{
        if(global==null)return 0;

        // Each of the three connections is registered separately, because any of them may be an
        // adapter.
        alternateWith(private_connection);
        alternateWith(public_connection);
        alternateWith(share_connection);
        System.out.println("action : "+global.getFsAction());
        switch(global.parseAction()){
            case 2550:
            case 2551:
            case 2569:
            case 2576:
                System.out.println("inserting ....");
                return insert(private_connection,public_connection,share_connection,transientVar);

            case 2552:
            case 2561:
                System.out.println("updating ....");
                return update(private_connection,public_connection,share_connection,transientVar);

            case 2553:
            case 2562:
                System.out.println("deleting ....");
                return delete(private_connection,public_connection,share_connection,transientVar);

            case 2554:
            case 2558:
            case 2564:
            case 2575:
                System.out.println("retrieving ....");
                return retrieve(private_connection,public_connection,share_connection,transientVar);

            case 2556:
                System.out.println("verifying ....");
                return verify(private_connection,public_connection,share_connection,transientVar);

            case 2557:
                System.out.println("collecting ....");
                return collect(private_connection,public_connection,share_connection,transientVar);

            default:
                System.out.println("processing ....");
                return process(private_connection,public_connection,share_connection,transientVar,global.getFsAction());
        }
    }
	
	/**
	 * 取得具体版本
	 * @return String
	 */
    public String fetchVersion(){
    	// Appends this class's line to the parent's version text. StringBuilder.append on a Class
    	// writes "class " followed by the full class name.
    	return new StringBuilder().
    		   append(super.fetchVersion()).
    		   append(BeanData.class).
    		   append("=$Revision: 1.22 $\n").
    		   toString();
    }
    
	/**
	 * 取得子怪兽
	 * @param pos int
	 * @return BeanData
	 */
    public BeanData getBeanAt(int pos){
        if(beanlist==null)return null;
        // Returns null, rather than throwing, for a missing list or an index out of range.
        if(pos<0||pos>=beanlist.size())return null;
        
        return beanlist.get(pos);
    }
	
    /**
     * 取得查询默认附属条件
     * @return String
     */
    public String getEnquiryFilters(){
        return this.enquiryfilters;
    }
    
	/**
	 * 取得全局变量
	 * @return GlobalBean
	 */
	public GlobalBean getGlobal(){
		// The fresh GlobalBean returned when none is set is not stored, so changes made to it are
		// lost.
		if(global==null)return new GlobalBean();
		return global;
	}
	
	public String getIdentifier(){
		// A non-blank section becomes the identifier with "_UNICODE" appended; section "emp" gives
		// "emp_UNICODE". Otherwise the parent's identifier is used.
		if(global!=null&&global.getFsSection()!=null&&global.getFsSection().trim().length()>0)
			return global.getFsSection().concat("_UNICODE");
		else return super.getIdentifier();
	}
	
	/**
	 * 取得操作人员，用于日志
	 * @return String
	 */
	public String getInfo(){
		return (accessor==null ? "" : accessor);
	}

	/**
	 * 初始化bean
	 * @param global GlobalBean
	 */
	public void init(GlobalBean global){
		// Turns off the global bean's throwable flag and captures its user as the accessor. A null
		// argument clears global but leaves the accessor as it was.
		this.global = global;
		if(this.global!=null){
			this.global.setThrowable(false);
			this.accessor = this.global.getFsUser();
		}
	}
    
	public Iterator<Object> iterator()throws Exception{
		// Iterates over a copy, so changes to list during the iteration do not affect the
		// iterator. It returns null when no list exists.
		if(list!=null){
			Vector<Object> vector = new Vector<Object>();
			int isz = list.size();
			for(int i=0;i<isz;i++)vector.addElement(list.get(i));
			
			return vector.iterator();
		}
		return null;
	}

	public List<Object> list(){
		// Creates the list on first call, so the result is never null.
		if(list==null)list = new Vector<Object>();
		return list;
	}

	/**
	 * 记录处理动作，日志表名由别名+l+表名构成。
	 * @param connection Connection
	 * @param actionid String
	 * @return int
	 */
	public int logging(Connection connection,String actionid)throws Exception{
		// The log table name is alias, then "l", then the table name. Alias "tw" and table "user"
		// give "twluser", and a null alias gives "luser". The program id and the current time come
		// from the global bean and the clock.
		return logging(connection,actionid,
					   (getAlias()==null ? "" : getAlias()).
					   concat("l").
					   concat(getTableName()),
					   global.getFsProg(),
					   new Timestamp(System.currentTimeMillis()));
	}
	
	/**
	 * 记录处理动作，日志表名由别名+l+表名构成。
	 * @param connection Connection
	 * @param actionid String
	 * @param max DBCounter
	 * @return int
	 * @throws Exception 
	 */
	public int logging(Connection connection,String actionid,DBCounter max)throws Exception{
		return logging(connection,actionid,
					   (getAlias()==null ? "" : getAlias()).
					   concat("l").
					   concat(getTableName()),
					   global.getFsProg(),
					   new Timestamp(System.currentTimeMillis()),
					   max);
	}
	
	public int logging(Connection connection,String actionid,Timestamp ldttm)throws Exception{
		return logging(connection,actionid,
					   (getAlias()==null ? "" : getAlias()).
					   concat("l").
					   concat(getTableName()),
					   global.getFsProg(),
					   ldttm);
	}
	
	public int logging(Connection connection,String actionid,Timestamp ldttm,DBCounter max)throws Exception{
		return logging(connection,actionid,
					   (getAlias()==null ? "" : getAlias()).
					   concat("l").
					   concat(getTableName()),
					   global.getFsProg(),
					   ldttm,
					   max);
	}
	
	public int logging(Connection connection,String actionid,Timestamp ldttm,DBCounter max,Vector[] rcds,Vector[] xrc)throws Exception{
		return logging(connection,actionid,
					   (getAlias()==null ? "" : getAlias()).
					   concat("l").
					   concat(getTableName()),
					   global.getFsProg(),
					   ldttm,
					   max,
					   rcds,
					   xrc);
	}
	
	public int logging(Connection connection,String actionid,Timestamp ldttm,Vector[] rcds,Vector[] xrc)throws Exception{
		return logging(connection,actionid,
					   (getAlias()==null ? "" : getAlias()).
					   concat("l").
					   concat(getTableName()),
					   global.getFsProg(),
					   ldttm,
					   null,
					   rcds,
					   xrc);
	}
	
	/**
	 * 记录处理动作到指定的日志表。
	 * @param connection Connection
	 * @param actionid String
	 * @param tableName String
	 * @param progid String
	 * @param ldttm Timestamp
	 * @throws Exception
	 */
	public int logging(Connection connection,String actionid,String tableName,String progid,Timestamp ldttm)throws Exception{
		return logging(connection,actionid,tableName,progid,ldttm,null);
	}
	
	/**
	 * 记录处理动作到指定的日志表。
	 * @param connection Connection
	 * @param actionid String
	 * @param tableName String
	 * @param progid String
	 * @param ldttm Timestamp
	 * @param max DBCounter
	 * @throws Exception
	 */
	public int logging(Connection connection,String actionid,String tableName,String progid,Timestamp ldttm,DBCounter max)throws Exception{
		return logging(connection,actionid,tableName,progid,ldttm,max,null);
	}

	/**
	 * 记录处理动作到指定的日志表。
	 * @param connection Connection
	 * @param actionid String
	 * @param tableName String
	 * @param progid String
	 * @param ldttm Timestamp
	 * @param max DBCounter
	 * @param records Vector
	 * @throws Exception
	 */
	public int logging(Connection connection,String actionid,String tableName,String progid,Timestamp ldttm,DBCounter max,Vector records)throws Exception{
		// Writes one audit entry for action "A", "U" or "D". It returns 0 when the connection or
		// action id is null and 1 otherwise, even for other action ids, which write nothing.
		if(connection==null)return 0;
		if(actionid==null)return 0;

		// Without a program id, the simple class name is used, so "com.x.EmpData" becomes
		// "EmpData".
		if(progid==null){
			progid = getClass().getName();
			int idx = progid.lastIndexOf(".");
			if(idx>0)progid = progid.substring(idx+1);
		}

		BeanUtility util = new BeanUtility();
		// The log date comes from the global bean's date and falls back to today when it cannot be
		// parsed. The timestamp falls back to the current time.
		Date ldate = util.parseSQLDate(global.getFsDate());
		if(ldate==null)ldate = new Date(System.currentTimeMillis());
		if(ldttm==null)ldttm = new Timestamp(System.currentTimeMillis());

		DBLog logdat = new DBLog(this,connection,global.getFsUser(),global.getFsBranch());

		// For "A" and "D", fetchSchema fills the current row values into curs[0] and returns the
		// column names that go with them.
		if("A".equals(actionid)){
			Vector[] curs = new Vector[1];curs[0] = new Vector();
			String[] names = fetchSchema(curs[0]);
			logdat.execute(tableName,progid,ldate,"A",
			               names,curs,ldttm,max);
		}else if("U".equals(actionid)){
			// For "U", this bean's own values go into odat[0] and are passed as the second record
			// set.
			Vector[] odat = new Vector[1];odat[0] = new Vector();
			String[] names = fetchSchema(odat[0]);
			//未提供记录时，从数据库重新取得对比数据
			Vector[] curs = new Vector[1];
			// Without supplied records, a clone of this bean is re-read through all three slots of
			// the same connection. Its values become the first record set for comparison.
			if(records==null){
				records = new Vector();
				BeanData dat = (BeanData)clone();
				dat.retrieve(connection,connection,connection,null);
				dat.fetchSchema(records);
			}
			curs[0] = records;

			logdat.execute(tableName,progid,ldate,"U",names,curs,odat,ldttm,max);
		}else if("D".equals(actionid)){
			Vector[] curs = new Vector[1];curs[0] = new Vector();
			String[] names = fetchSchema(curs[0]);
			logdat.execute(tableName,progid,ldate,"D",names,curs,ldttm,max);
		}
		
		return 1;
	}
	
	/**
	 * 记录处理动作，针对树形结构
	 * @param connection Connection
	 * @param actionid String
	 * @param tableName String
	 * @param progid String
	 * @param ldttm Timestamp
	 * @param max DBCounter
	 * @param newRecords Vector[]
	 * @param oldRecords Vector[]
	 * @throws Exception
	 */
	public int logging(Connection connection,String actionid,String tableName,String progid,Timestamp ldttm,DBCounter max,Vector[] newRecords,Vector[] oldRecords)throws Exception{
		// Tree variant that logs one entry per vector in newRecords, and for "U" also per vector
		// in oldRecords. It returns 0 only for a null connection or action id, and 1 on every
		// other path.
		if(connection==null)return 0;
		if(actionid==null)return 0;

		if(progid==null){
			progid = getClass().getName();
			int idx = progid.lastIndexOf(".");
			if(idx>0)progid = progid.substring(idx+1);
		}
		
		BeanUtility util = new BeanUtility();
		// The system date is tried first, then the global bean's date, then today.
		Date ldate = util.parseSQLDate(global.getFsSystemdate());
		if(ldate==null)ldate = util.parseSQLDate(global.getFsDate());
		if(ldate==null)ldate = new Date(System.currentTimeMillis());
		if(ldttm==null)ldttm = new Timestamp(System.currentTimeMillis());

		DBLog logdat = new DBLog(this,connection,global.getFsUser(),global.getFsBranch());
		// Without a counter, a DBCounter of -1 is passed to every log call.
		if(max==null)max = new DBCounter(-1);

		if("A".equals(actionid)){
			Vector[] curs = new Vector[1];curs[0] = new Vector();
			String[] names = fetchSchema(curs[0]);
			// When no non-empty record vector is given, "A" writes nothing. Each record vector is
			// logged as a separate entry, with the new-transaction flag on.
			if(!isEmptyArrays(newRecords)){
				logdat.setAllowAction(true);
				logdat.setNewTransaction(true);
				for(int i=0;i<newRecords.length;i++){
					curs[0] = newRecords[i];
					logdat.execute(tableName,progid,ldate,"A",
								   names,curs,ldttm,max);
				}
				
				return 1;
			}
		}else if("U".equals(actionid)){
			Vector[] odat = new Vector[1];odat[0] = new Vector();
			String[] names = fetchSchema(odat[0]);

			// For "U", new records are logged with the new-transaction flag on and old records
			// afterwards with it off. The column names come from this bean's schema.
			if(!isEmptyArrays(newRecords)){
				logdat.setAllowAction(true);
				logdat.setNewTransaction(true);
				for(int i=0;i<newRecords.length;i++){
					odat[0] = newRecords[i];
					logdat.execute(tableName,progid,ldate,"U",names,odat,ldttm,max);
				}
			}
			
			Vector[] curs = new Vector[1];
			if(!isEmptyArrays(oldRecords)){
				logdat.setAllowAction(true);
				logdat.setNewTransaction(false);
				for(int i=0;i<oldRecords.length;i++){
					curs[0] = oldRecords[i];
					logdat.execute(tableName,progid,ldate,"U",names,curs,ldttm,max);
				}
				
				return 1;
			}
		}else if("D".equals(actionid)){
			Vector[] curs = new Vector[1];curs[0] = new Vector();
			String[] names = fetchSchema(curs[0]);
			// Deletions log each record vector with the new-transaction flag off.
			if(!isEmptyArrays(newRecords)){
				logdat.setAllowAction(true);
				logdat.setNewTransaction(false);
				for(int i=0;i<newRecords.length;i++){
					curs[0] = newRecords[i];
					logdat.execute(tableName,progid,ldate,"D",names,curs,ldttm,max);
				}

				return 1;
			}				
		}
		
		return 1;
	}

	/**
	 * 取得亲怪兽数组
	 * @return Enumeration
	 */
	public Enumeration<BeanData> masterElements()throws Exception{
	    // Returns null while no master list exists. It holds the same beans as masterLists,
	    // enumerated in order.
	    if(masterlist==null)return null;
	    
	    return masterlist.elements();
	}

	/**
	 * 取得亲怪兽数组
	 * @return Iterator
	 */
	public Iterator<BeanData> masterIterator()throws Exception{
	    if(masterlist==null)return null;
	    
	    return masterlist.iterator();
	}

	/**
	 * 取得亲怪兽树
	 * @return List
	 */
	public List<BeanData> masterLists(){
	    return masterlist;
	}
	
	/**
	 * 取得亲怪兽数组
	 * @return Enumeration
	 */
	public Enumeration<Map<String,String>> masters()throws Exception{
	    // Builds one members map per non-null master, mirroring elements for the child list.
	    if(masterlist==null)return null;
	    Vector<Map<String,String>> result = new Vector<Map<String,String>>();
        int isz = masterlist.size();
        for(int i=0;i<isz;i++){
        	BeanData bean = masterlist.elementAt(i);
        	if(bean!=null)result.addElement(bean.members());
        }
        
        return result.elements();
	}
	
	/**
	 * 取得元素，参数可执行分析，但不修改数据
	 * @return Map
	 */
	public Map<String,String> members()throws Exception{
        Hashtable<String,String> result = new Hashtable<String,String>();
        Object object;
        String key,field;
        // Reads every field held in datahat and keeps only those with a schema mapping. Each value
        // is stored under the schema name after fireFilter has processed it. With no mappings the
        // result is empty.
        for(Enumeration<String> els=datahat.keys();els.hasMoreElements();){
        	key = els.nextElement();
        	object = getMember(key);
        	field = mapper(key);
        	if(field!=null)result.put(field,fireFilter(object, key));
        }
        
        return result;
	}
	/**
	 * 邻居，数据中转
	 * @param bean BeanDataInterface
	 */
	public void neighbors(BeanDataInterface bean){
		if(bean==null)return;
		
		if(neighbors==null)neighbors = new Vector<BeanDataInterface>();
		// A bean already present, compared by equals, is not added again. Null is ignored.
		if(neighbors.contains(bean))return;
		
		neighbors.addElement(bean);
	}
	 
	public boolean obtain(BeanSchemaInterface bean)throws Exception{
		if(bean!=null){
			// The schema fills itself from the global bean, or from a fresh one when none is set.
			// It then passes its action to this bean and is stamped with this bean's identifier.
			bean.obtain(getGlobal(),true);
			setAction(bean.getAction());
			bean.identify(getIdentifier());
	        // The schema's list object is taken by reference, so later changes through either side
	        // are seen by both.
	        this.list = bean.list();
		}

		return true;
	}
	
	/**
	 * 取得实体，用于动态调取
	 * @param bean Enumeration
	 * @param collectClass Class
	 * @return List
	 * @throws Exception 
	 */
	public List<BeanDataInterface> obtainElements(Enumeration<BeanSchemaInterface> bean,Class<? extends BeanData> collectClass)throws Exception{
		// Returns null for a null enumeration or class. Elements that are not schemas are skipped,
		// as are instances of collectClass that do not implement BeanDataInterface.
		if(bean==null)return null;
		if(collectClass==null)return null;
		
		Vector<BeanDataInterface> result = new Vector<BeanDataInterface>();
		BeanDataInterface bdi;
		while(bean.hasMoreElements()){
			Object bs = bean.nextElement();
			if(!(bs instanceof BeanSchemaInterface))continue;
			
			// Each schema gets a new instance built with the no-argument constructor. Exceptions
			// from newInstance or obtain stop the loop and reach the caller.
			Object ds = collectClass.newInstance();
			if(ds instanceof BeanDataInterface){
				bdi = (BeanDataInterface)ds;
				bdi.obtain((BeanSchemaInterface)bs);
				
				result.addElement(bdi);
			}
		}
		
		return result;
	}

	/**
	 * 加亲怪兽
	 * @param bean BeanData
	 */
    public void put(BeanData bean){
        // The master list is created on first use, and duplicates are kept.
        if(masterlist==null)masterlist = new Vector<BeanData>();
        masterlist.addElement(bean);
    }
	
	/**
	 * 加亲怪兽 多数
	 * @param list List
	 */
    public void putAll(List<BeanData> list){
    	if(list==null)return;
    	
        if(masterlist==null)masterlist = new Vector<BeanData>();
        masterlist.addAll(list);
    }
	
	/**
	 * 删除怪兽
	 * @param bean BeanData
	 */
    public void remove(BeanData bean){
        // Removes the first child that equals bean. Nothing happens while no child list exists.
        if(beanlist==null)return;
        
        beanlist.remove(bean);
    }
	
	/**
	 * 删除所有怪兽
	 */
	public void removeAlls(){
        if(beanlist==null)return;
        
        beanlist.removeAllElements();
	}
	
	/**
	 * 根据位置删除怪兽
	 * @param index int
	 */
	public void removeAt(int index){
        if(beanlist==null)return;
        // An index out of range is ignored silently instead of throwing.
        if(index<0||index>=beanlist.size())return;
        
        beanlist.removeElementAt(index);
	}
	
	/**
	 * Empties the field mappings, so members returns an empty map until map or designMap adds
	 * entries again.
	 */
	public void resetMap(){
	    // This clears a table that clone may share with other beans.
	    maphat.clear();
	}
	
    /**
     * 设置查询默认附属条件
     * @param filters String
     */
    public void setEnquiryFilters(String filters){
        this.enquiryfilters = filters;
    }

	/**
	 * 取得数量
	 * @return int
	 */
    public int size(){
        // Counts children only. Masters and neighbors are not included.
        return (beanlist==null ? 0 : beanlist.size());
    }
    
    public String toJSON(){
        return toJSON(getDefaultConverter());
    }

    public String toJSON(int converter){
        // By default all four flags are set (1+2+4+8=15), so data, children and masters are all
        // written.
        return toJSON(converter,XML_SCHEMA + XML_DATAS + XML_ELEMENTS + XML_MASTERS);
    }
    
    public String toJSON(int converter,int type){
        int alls = XML_SCHEMA + XML_DATAS + XML_ELEMENTS + XML_MASTERS;
        String filter = "";

        StringBuilder buf = new StringBuilder();
        buf.append("{");
        // Each part matches only the exact sums listed. Type 3 writes the data, type 6 writes data
        // and children, and a three-flag sum such as 7 matches no check, giving just "{}".
        if(type==XML_DATAS||type==XML_DATAS + XML_SCHEMA || type==XML_DATAS + XML_ELEMENTS ||    	   
           type==XML_DATAS + XML_MASTERS ||type==alls){
            String text = jsonData(false,converter);
            buf.append(text);
            // A comma is only needed before the next part when the data text was non-empty.
            if(text.length()>0)filter = ",";
        }

        if((type==XML_ELEMENTS||type==XML_ELEMENTS + XML_SCHEMA || type==XML_ELEMENTS + XML_DATAS ||
                              type==XML_ELEMENTS + XML_MASTERS ||type==alls) && beanlist!=null){
            if(beanlist.size()>0){
                buf.append(filter);
                // Children are written under this bean's tag, and only when the child list holds
                // at least one bean.
                buf.append(toJSONData(getTag(),false,beanlist,converter,null));
                filter = ",";
            }
        }

        if((type==XML_MASTERS||type==XML_MASTERS + XML_SCHEMA || type==XML_MASTERS + XML_DATAS ||
                               type==XML_MASTERS + XML_ELEMENTS ||type==alls) && masterlist!=null){
            if(masterlist.size()>0){
                buf.append(filter);
                // Masters use the same tag as children and follow the children or data, separated
                // by a comma.
                buf.append(toJSONData(getTag(),false,masterlist,converter,null));
            }
        }

        buf.append("}\n");

        return buf.toString();
    }

    public String toJSONArray(){
        return toJSONArray(getDefaultConverter());
    }
    
    public String toJSONArray(int converter){
        return toJSONArray(converter,null);
    }
    
    public String toJSONArray(int converter,String[] specials){
        return toJSONArray(getTag(),beanlist,converter,specials);
    }

    public String toJSONArray(String tag){
        return toJSONArray(tag,getDefaultConverter());
    }
    
    public String toJSONArray(String tag,boolean overflow){
        // Serializes the child list with the default converter and no special fields.
        return toJSONArray(tag,overflow,beanlist,getDefaultConverter(),null);
    }
    
    public String toJSONArray(String tag,boolean overflow,Collection<BeanData> collect,int converter,String[] specials){
        return toJSONArray(tag,null,overflow,collect,converter,specials);
    }
    
    public String toJSONArray(String tag,boolean overflow,String[] specials){
        return toJSONArray(tag,overflow,beanlist,getDefaultConverter(),specials);
    }
    
    public String toJSONArray(String tag,int converter){
        return toJSONArray(tag,converter,null);
    }
    
    public String toJSONArray(String tag,int converter,String[] specials){
        return toJSONArray(tag,beanlist,converter,specials);
    }
    
    public String toJSONArray(String tag,Collection<BeanData> collect,int converter,String[] specials){
        // Overloads that do not take the overflow flag pass true.
        return toJSONArray(tag,true,collect,converter,specials);
    }
    
    public String toJSONArray(String tag,String arrayTag,boolean overflow,String[] specials){
        return toJSONArray(tag,arrayTag,overflow,beanlist,getDefaultConverter(),specials);
    }
    
    public String toJSONArray(String tag,String[] specials){
        return toJSONArray(tag,getDefaultConverter(),specials);
    }
    
    public String toJSONArray(String[] specials){
        return toJSONArray(getDefaultConverter(),specials);
    }

    public String toJSONArrayWithLimit(int pageNo,int pageSize){
        // The paged forms take a page number and page size. They use this bean's tag, child list
        // and default converter unless arguments override them.
        return toJSONArrayWithLimit(pageNo,pageSize,getDefaultConverter(),null);
    }
    
    public String toJSONArrayWithLimit(int pageNo,int pageSize,int converter,String[] specials){
        return toJSONArrayWithLimit(pageNo,pageSize,getTag(),beanlist,converter,specials);
    }

    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,beanlist,getDefaultConverter(),null);
    }
    
    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,boolean overflow){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,overflow,beanlist,getDefaultConverter(),null);
    }
    
    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,boolean overflow,Collection<BeanData> collect,int converter,String[] specials){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,null,overflow,collect,converter,specials);
    }

    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,boolean overflow,String[] specials){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,overflow,beanlist,getDefaultConverter(),specials);
    }
    
    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,int converter){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,converter,null);
    }

    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,int converter,String[] specials){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,beanlist,converter,specials);
    }

    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,Collection<BeanData> collect,int converter,String[] specials){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,true,collect,converter,specials);
    }

    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,String arrayTag,boolean overflow,String[] specials){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,arrayTag,overflow,beanlist,getDefaultConverter(),specials);
    }
    
    public String toJSONArrayWithLimit(int pageNo,int pageSize,String tag,String[] specials){
        return toJSONArrayWithLimit(pageNo,pageSize,tag,getDefaultConverter(),specials);
    }

    public String toJSONData(){
        return toJSONData(getDefaultConverter());
    }
    
    public String toJSONData(boolean overflow,boolean json){
        // Serializes the child list under this bean's tag with the default converter.
        return toJSONData(getTag(),overflow,json,beanlist,getDefaultConverter(),null);
    }
    
    public String toJSONData(int converter){
        return toJSONData(converter,null);
    }
    
    public String toJSONData(int converter,String[] specials){
        return toJSONData(getTag(),beanlist,converter,specials);
    }
    
    public String toJSONData(String tag){
        return toJSONData(tag,getDefaultConverter());
    }
    
    public String toJSONData(String tag,boolean overflow){
        return toJSONData(tag,overflow,beanlist,getDefaultConverter(),null);
    }
    
    public String toJSONData(String tag,boolean overflow,boolean json){
        return toJSONData(tag,overflow,json,beanlist,getDefaultConverter(),null);
    }
    
    public String toJSONData(String tag,boolean overflow,boolean json,String[] specials){
        return toJSONData(tag,overflow,json,beanlist,getDefaultConverter(),specials);
    }

    public String toJSONData(String tag,boolean overflow,String[] specials){
        return toJSONData(tag,overflow,beanlist,getDefaultConverter(),specials);
    }

    public String toJSONData(String tag,int converter){
        return toJSONData(tag,converter,null);
    }

    public String toJSONData(String tag,int converter,String[] specials){
        return toJSONData(tag,beanlist,converter,specials);
    }
    
    public String toJSONData(String tag,String[] specials){
        return toJSONData(tag,getDefaultConverter(),specials);
    }
    
    public String toJSONData(String[] specials){
        return toJSONData(getDefaultConverter(),specials);
    }

    /**
     * 取得整个数据结构的描述
     * @return String
     */
    public String toXML(){
        StringBuilder buf = new StringBuilder();
        
        // Wraps the column metadata XML and the parent's XML in a contents element. The table
        // attribute is added only when a table name is set.
        buf.append("<contents");
        if(getTable()!=null)buf.append(" table=\"").append(getTable()).append("\"");
        buf.append(">");
        buf.append(meta.toXML());
        buf.append(super.toXML());
        buf.append("</contents>");

        return buf.toString();
    }

    /**
     * 取得数据结构的数据描述
     * @return String
     */
    public String toXMLDatas(){
        return toXMLDatas(getRootTag());
    }

    public String toXMLDatas(String tag){    	
        return toXMLDatas(null,tag);
    }
    
    public String toXMLDatas(String root,String tag){
        StringBuilder buf = new StringBuilder();
        
        // The root element is written only for a non-blank root. Each child's XML is followed by a
        // newline, and null children are skipped.
        if(root!=null&&root.trim().length()>0)buf.append("<").append(root).append(">\n");
        if(beanlist!=null){
	        int isz = beanlist.size();
	        for(int i=0;i<isz;i++){
	        	BeanData data = beanlist.elementAt(i);
	        	if(data!=null){
		        	buf.append(data.toXMLData(tag));
		        	buf.append("\n");
	        	}
	        }
        }
        if(root!=null&&root.trim().length()>0)buf.append("</").append(root).append(">\n");
        
        return buf.toString();
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize){
        return toXMLDatasWithLimit(pageNo,pageSize,getDefaultConverter());
    }
    
    public String toXMLDatasWithLimit(int pageNo,int pageSize,int converter){
        return toXMLDatasWithLimit(pageNo,pageSize,converter,null);
    }
    
    public String toXMLDatasWithLimit(int pageNo, int pageSize, int converter, String[] specials){
        // Pages the child list under the root tag with no element tag or head tag.
        return toXMLDataWithLimit(pageNo,pageSize,beanlist,getRootTag(),null,converter,null,specials);
    }
    
    public String toXMLDatasWithLimit(int pageNo,int pageSize,String listTag){
        return toXMLDataWithLimit(pageNo,pageSize,beanlist,listTag,null,getDefaultConverter(),null,null);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String tag,int converter,String elementTag){
        return toXMLDatasWithLimit(pageNo,pageSize,getRootTag(),tag,converter,elementTag,null);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String tag,String elementTag){
        return toXMLDatasWithLimit(pageNo,pageSize,tag,getDefaultConverter(),elementTag);
    }
    
    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,int converter,String elementTag,String[] specials){
        return toXMLDataWithLimit(pageNo,pageSize,beanlist,root,tag,converter,elementTag,specials);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,int converter,String elementTag,String[] specials,ComposeInterface composer){
        return toXMLDataWithLimit(pageNo,pageSize,beanlist,root,tag,converter,elementTag,specials,composer);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,int converter,String elementTag,String[] specials,ComposeInterface composer,ConvertInterface converter2){
        return toXMLDataWithLimit(pageNo,pageSize,beanlist,root,tag,converter,elementTag,specials,composer,converter2);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,int converter,String elementTag,String[] specials,ConvertInterface converter2){
        return toXMLDataWithLimit(pageNo,pageSize,beanlist,root,tag,converter,elementTag,specials,null,converter2);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,int converter,String elementTag,String[] specials,String headTag,String tailTag){
        return toXMLDataWithLimit(pageNo,pageSize,beanlist,root,tag,converter,elementTag,specials,headTag,tailTag);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String tag,String elementTag,String[] specials){
        return toXMLDatasWithLimit(pageNo,pageSize,getRootTag(),tag,getDefaultConverter(),elementTag,specials);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,String elementTag){
        return toXMLDatasWithLimit(pageNo,pageSize,root,tag,getDefaultConverter(),elementTag,null);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,String elementTag,String[] specials){
        return toXMLDatasWithLimit(pageNo,pageSize,root,tag,getDefaultConverter(),elementTag,specials);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,String elementTag,String[] specials,boolean oldConvention){
        // Under the old convention, the head tag becomes an empty element, either "<cell />" or
        // "<elementTag />". elementTag "td" gives "<td />".
        return toXMLDatasWithLimit(pageNo,pageSize,root,tag,getDefaultConverter(),elementTag,specials,(oldConvention ? (elementTag==null ? "<cell />" : "<"+elementTag+" />") : null),null);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,String elementTag,String[] specials,boolean oldConvention,String headTag){
        // The extra head tag is appended after that empty element. elementTag "td" with headTag
        // "<h/>" gives "<td /><h/>". Without the old convention, no head tag is sent.
        return toXMLDatasWithLimit(pageNo,pageSize,root,tag,getDefaultConverter(),elementTag,specials,(oldConvention ? (elementTag==null ? "<cell />"+(headTag==null ? "" : headTag) : "<"+elementTag+" />"+(headTag==null ? "" : headTag)) : null),null);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String root,String tag,String elementTag,String[] specials,String headTag){
        return toXMLDatasWithLimit(pageNo,pageSize,root,tag,getDefaultConverter(),elementTag,specials,headTag,null);
    }
    
    public String toXMLDatasWithLimit(int pageNo,int pageSize,String tag,String[] specials){
        return toXMLDatasWithLimit(pageNo,pageSize,getRootTag(),tag,getDefaultConverter(),(String)null,specials);
    }

    public String toXMLDatasWithLimit(int pageNo,int pageSize,String[] specials){
        return toXMLDatasWithLimit(pageNo,pageSize,getDefaultConverter(),specials);
    }

    public String toXMLDatasWithLimit(Pager pager){
    	if(pager==null)return "";
    	
        // The pager's page is used as the page number and its chapter as the page size. A null
        // pager yields an empty string.
        return toXMLDatasWithLimit(pager.getPage(),pager.getChapter(),getDefaultConverter());
    }

    public String toXMLDatasWithLimit(Pager pager,String root,String tag,String[] specials){
    	if(pager==null)return "";
    	
        return toXMLDatasWithLimit(pager.getPage(),pager.getChapter(),root,tag,getDefaultConverter(),(String)null,specials);
    }

    /**
     * 通过TheTransportor转移bean数据
     * @param global GlobalBean
     * @return BeanTransport
     * @throws Exception
     */
    public BeanTransport transport(GlobalBean global)throws Exception{
    	// Hands this bean and the given global bean to TheTransportor and returns the transport it
    	// builds.
    	return TheTransportor.transport(global,this);
    }

    public boolean validate(Connection connection)throws Exception{
        // Returns true, meaning valid, when no global bean is set. Action codes outside the three
        // groups are also treated as valid.
        if(global==null)return true;

		alternateWith(connection);

        Trace.debug(this,"validate action : ".concat(global.getFsAction()));
        // Only the insert, update and delete groups are checked. The 2576 code, which execute
        // treats as an insert, is not listed here, so it falls through to true.
        switch(global.parseAction()){
        	case 2550:
        	case 2551:
        	case 2569:
                return validateInsert(connection);
            case 2552:
            case 2561:
                return validateUpdate(connection);
            case 2553:
            case 2562:
                return validateDelete(connection);
        }
        return true;
    }

    public boolean validate(Connection private_connection,Connection public_connection,Connection share_connection,Map<String,Object> transientVar) throws Exception{
        if(global==null)return true;

        alternateWith(private_connection);
        alternateWith(public_connection);
        alternateWith(share_connection);

        Trace.debug(this,"validate action : "+global.getFsAction());
        switch(global.parseAction()){
            case 2550:
            case 2551:
            case 2569:
                return validateInsert(private_connection,public_connection,share_connection,transientVar);
            case 2552:
            case 2561:
                return validateUpdate(private_connection,public_connection,share_connection,transientVar);
            case 2553:
            case 2562:
                return validateDelete(private_connection,public_connection,share_connection,transientVar);
        }
        return true;
    }

    /**
     * child trees xml
     * @param tag String
     * @param buf StringBuilder
     */
    public void xmlDataChilds(String tag,StringBuilder buf){
		// Starts the nested child XML from this bean's own child list.
		xmlDataChilds(tag,childLists(),buf);
    }

    /**
     * master trees xml
     * @param tag String
     * @param buf StringBuilder
     */
    public void xmlDataMasters(String tag,StringBuilder buf){
    	// Starts the nested master XML from this bean's own master list.
    	xmlDataMasters(tag,masterLists(),buf);
    }
}
