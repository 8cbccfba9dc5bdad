/*
 * Turns maps, and collections of maps, into XML text by plain string building. The map form of
 * parseXML writes one child element per usable entry. It recurses into nested maps as named
 * elements and into nested collections through the collection form, named after the key. Scalar
 * values get an xtype attribute from parseDataType, and each scalar is converted according to
 * identify and passed through preserveXML.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.util.Collection;

/**
 * <p> Title: XMLUtility </p>
 * <p> Description: Utility application for convert data to XML string </p>
 * <p>$Revision: 1.0 $</p>
 */
public class XMLUtility extends VersionAdapter
	implements java.io.Serializable
{

    public XMLUtility(){}
    public XMLUtility(RelatableInterface parent){super(parent);}

	private static BeanFormat formater = new BeanFormat();


	public static final int UNICODE = 0;

	public static final int NATIVE = 1;

    /**
     * Demo: the first map is empty, so it prints only the data element's start and end. The last
     * call passes a null element name, so each map's entries sit directly under root, and the GS
     * entry, which holds a Vector, becomes its own GS element.
     */
    public static void main(String[] args) {
    	java.util.Vector vec = new java.util.Vector();
    	java.util.Map map = new java.util.Hashtable();
    	System.out.println(parseXML(map,"data"));
    	vec.addElement(map);
    	map = new java.util.Hashtable();
    	map.put("TSO",new Integer("100"));
    	map.put("TAS",new Integer("200"));
    	map.put("TOS",new Integer("300"));
    	System.out.println(parseXML(map,"data"));
    	vec.addElement(map);
    	map = new java.util.Hashtable();
    	map.put("XXX","5");
    	map.put("YYY","6");
    	map.put("ZZZ","7");
    	map.put("effdate",new java.util.Date());
    	map.put("efftime",new java.sql.Time(System.currentTimeMillis()));
    	map.put("edittime",new java.sql.Timestamp(System.currentTimeMillis()));
    	java.util.Map imap = new java.util.Hashtable();
    	imap.put("BBL",new java.math.BigDecimal("3000"));
    	imap.put("SCB",new java.math.BigDecimal("100000"));
    	map.put("RENT",imap);
    	System.out.println(parseXML(map,"data"));
    	vec.addElement(map);
    	java.util.Vector v = new java.util.Vector();
    	imap = new java.util.Hashtable();
    	imap.put("GOLD",new java.math.BigDecimal("58900"));
    	imap.put("SPOT",new java.math.BigDecimal("890"));
    	v.addElement(imap);
    	imap = new java.util.Hashtable();
    	imap.put("GS",v);
    	vec.addElement(imap);
    	System.out.println(parseXML("root",null,vec));
    }

	/** Create XML element attribute */
    public static String  parseDataType(Object value){
        // The three java.sql types extend java.util.Date, so they must be tested before the udate
        // case, or all of them would be reported as udate.
        if(value instanceof java.lang.Number)
            return "number";
        else if(value instanceof java.sql.Date)
            return "date";
        else if(value instanceof java.sql.Time)
            return "time";
        else if(value instanceof java.sql.Timestamp)
            return "timestamp";
        else if(value instanceof java.util.Date)
        	return "udate";
        // Null means the element gets no xtype attribute, as for String values.
        return null;
    }


	/** XML parse application */
    public static String parseXML(java.util.Map map, String objectName){
        return parseXML(map, objectName, UNICODE);
    }


	/** Map parse */
    public static String parseXML(java.util.Map datamap, String objectName, int identify){
        StringBuilder buf = new StringBuilder();
        if(objectName != null)
            buf.append("<").append(objectName).append(">");
        if(datamap != null){
            java.util.Iterator it = datamap.keySet().iterator();
            while(it.hasNext()){
                Object key = it.next();
                Object value = datamap.get(key);
                // Entries with a null key or null value are skipped; Hashtable forbids both, but
                // other Map types may hold them.
                if(key == null)
                    continue;
                else if(value == null)
                    continue;
                else if(value instanceof Collection)
                	buf.append(parseXML(key.toString(),null,(Collection)value,identify));
                else if(value instanceof java.util.Map)
                	buf.append(parseXML((java.util.Map)value,key.toString(),identify));
                else{
                    // Only dates of no java.sql type are rewritten by the shared formater; other
                    // values keep their toString form.
                    String valueString = value.toString();
                    String attr = parseDataType(value);
                    if("udate".equals(attr))
                    	valueString = formater.formatDate((java.util.Date)value);
                    // An identify of UNICODE selects nativeToUnicode; any other value, not only
                    // NATIVE, selects unicodeToNative.
                    String valuestr = identify == UNICODE ? BeanUtility.nativeToUnicode(valueString) : BeanUtility.unicodeToNative(valueString);
					// An empty key would give an element with no name, so it is written as blank.
					if(key.toString().length() <= 0) key = "blank";
                    // Example: key TSO with Integer 100 gives a TSO element carrying
                    // xtype="number", whose body is preserveXML applied to the converted text of
                    // 100.
                    buf.append("<").append(key).append(attr == null ? "" : " xtype=\"".concat(attr).concat("\"")).append(">").append(BeanUtility.preserveXML(valuestr)).append("</").append(key).append(">");
                }
            }
        }
        if(objectName != null)
           buf.append("</").append(objectName).append(">");
        return buf.toString();
    }


	/** Handle collection */
    public static String parseXML(String rootName, String elementName, Collection list){
        return parseXML(rootName, elementName, list, UNICODE);
    }


	/** Collection parse */
    public static String parseXML(String rootName, String elementName, Collection list, int identify){
        // A null list gives an empty string with no root element, while an empty list still gives
        // the root start and end.
        StringBuffer buf = new StringBuffer();
        if(list != null){
            if(rootName != null)
                buf.append("<").append(rootName).append(">");
            java.util.Iterator it = list.iterator();
            while(it.hasNext()){
                Object object = it.next();
                // Items that are not maps are skipped; each map is wrapped in elementName, or
                // emitted bare when elementName is null.
                if(object instanceof java.util.Map){
                   buf.append(parseXML((java.util.Map)object, elementName, identify));
                }
            }
            if(rootName != null)
                buf.append("</").append(rootName).append(">");
        }
        return buf.toString();
    }


	/** Version control */
	public String fetchVersion(){
		// Appends this class and its revision to the version text built by the parent class.
		return new StringBuilder(String.valueOf(super.fetchVersion())).append(XMLUtility.class).append("=$Revision: 1.0 $\n").toString();
	}

}
