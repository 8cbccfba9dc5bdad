/*
 * Converts between JSON text, XML and Java collections or beans with the json-lib classes
 * (JSONObject, JSONArray, XMLSerializer). The File and InputStream overloads read the input line
 * by line, drop blank lines, join the rest and pass the text to the String overload, which picks
 * JSONArray when the trimmed text starts with '[' and ends with ']' and JSONObject otherwise. The
 * collection path turns JSON into HashMaps inside collections, and the extractCollection overloads
 * recurse through the result to swap DynaBean values for HashMaps and JSONArray values for
 * collections. The root, element and array names and the encoding are fields read by jsonToXML,
 * and main maps command-line flags onto these conversions.
 */
package com.fs.dev.json;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * JSONParser
 * <ul>
 * <li>Simple access for {@link net.sf.json.JSON} interface bean.</li>
 * <li>Convert any JSON text to java Collection bean or {@link Map} target.</li>
 * <li>Do not need defined the JSON tokens.</li>
 * <li>Can be define and handled all dynamic classes.</li>
 * <li>Every JSON structure will be execute at runtime.</li>
 * </ul>
 */
public class JSONParser extends VersionAdapter{

    /**
     * Flags may come in any order, and a later repeat of a flag overrides an earlier one. A flag
     * that needs a value is skipped when it is the last argument. The value that follows a flag is
     * also checked as a flag on the next pass, which matters only if it matches one.
     */
    public static void main(String[] args) {
        try{
            if(args.length>0){
                boolean listflag = false;
                boolean xmlflag  = false;
                boolean travflag = false;
                String  filename = null;
                String  para;
                Class   clazz    = null;
                JSONParser parser = new JSONParser();
                int isz = args.length ; 
                for(int i=0 ; i< isz ; i++){
                    para = args[i];
                    if(para.equalsIgnoreCase("-f")){
                        if(args.length>i+1){
                            filename = args[i+1];
                        }
                    }else if(para.equalsIgnoreCase("-root")){
                        if(args.length>i+1){
                            parser.setRootName(args[i+1]);
                        }
                    }else if(para.equalsIgnoreCase("-element")){
                        if(args.length>i+1){
                            parser.setElementName(args[i+1]);
                        }
                    }else if(para.equalsIgnoreCase("-array")){
                        if(args.length>i+1){
                            parser.setArrayName(args[i+1]);
                        }
                    }else if(para.equalsIgnoreCase("-xml")){
                        xmlflag = true;
                    }else if(para.equalsIgnoreCase("-json")){
                        xmlflag = false;
                    }else if(para.equalsIgnoreCase("-list")){
                        listflag = true;
                    }else if(para.equalsIgnoreCase("-tr")){
                        travflag = true;
                    }else if(para.equalsIgnoreCase("-class")){
                        if(args.length>i+1){
                            clazz = Class.forName(args[i+1]);
                        }
                    }
                }
                // The file named by -f decides the work, and its existence is checked before any
                // parsing starts.
                File f = new File(filename);
                if(f.exists()){
                    System.out.println(xmlflag?"parse XML to JSON":"parse JSON");
                    // With -xml the file is read as XML and printed as JSON text. Otherwise, -list
                    // together with -class gives beans, -list alone gives maps and collections,
                    // and without -list the JSON is printed as XML.
                    if(xmlflag){
                        String result = parser.xmlToJSON(f);
                        System.out.println(result);
                    }else{
                        System.out.println("list = "+listflag); 
                        if(listflag){
                            if(clazz!=null){
                                Collection c = parser.jsonToBeans(f, clazz);
                                System.out.println(c);
                                // The -tr flag also prints the runtime class of every nested
                                // value, so the caller can see which types the conversion
                                // produced.
                                if(travflag){
                                    traverseCollection(c);
                                }
                            }else{
                                Collection c = parser.jsonToCollection(f);
                                System.out.println(c);
                                if(travflag){
                                    traverseCollection(c);
                                }
                            }
                        }else{
                            String result = parser.jsonToXML(f);
                            System.out.println(result);
                        }
                    }
                }else{
                    System.out.println(filename+" does not existed");
                }
            }else{
                usage();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Prints the class of each element and recurses into elements that are maps or collections. A
     * null collection prints nothing.
     */
    private static void traverseCollection(Collection collection){
        if(collection==null)
            return;
        Iterator cit = collection.iterator();
        Object object;
        while(cit.hasNext()){
            object = cit.next();
            System.out.println("collection object = "+object.getClass());
            if(object instanceof Map){
                traverseCollection((Map)object);
            }else if(object instanceof Collection){
                traverseCollection((Collection)object);
            }
        }
    }

    /**
     * Prints each key with its class and the class of its value. A null value is printed as null
     * and is not followed any further.
     */
    private static void traverseCollection(Map map){
        Object key;
        Object value;
        for(Iterator it=map.keySet().iterator(); it.hasNext();){
            key = it.next();
            value = map.get(key);
            System.out.println("key="+key+","+key.getClass()+", value="+(value==null?null:value.getClass()));
            if(value!=null){
                if(value instanceof Collection){
                    traverseCollection((Collection)value);
                }else if(value instanceof Map){
                    traverseCollection((Map)value);
                }
            }
        }
    }
    /**
     * usage
     */
    public static void usage(){
        System.out.println("USAGE : "+JSONParser.class);
        System.out.println("\t-f\tfile name");
        System.out.println("\t-xml\tspecified file as xml file (convert xml to json)");
        System.out.println("\t-json\tspecified file as json file");
        System.out.println("\t-list\textract json as list");
        System.out.println("\t-root\troot name(convert json to xml)");
        System.out.println("\t-element \telement name(convert json to xml)");
        System.out.println("\t-array \tarray name");
        System.out.println("\t-class \tclass name (convert json to bean)");
        System.out.println("\t-tr \ttraveral list class");
    }

	/**
	 * A null root, element or array name leaves the XMLSerializer default in place. The encoding
	 * starts as UTF-8 and is used only when XML is written, not when JSON files are read.
	 */
	private String arrayName = null;
    private String elementName = null;
    private String rootName = null;
	private String encoding = "UTF-8";	
	public JSONParser() {
		super();
	}
    public JSONParser(RelatableInterface parent) {
        super(parent);
    }
    
    /**
     * extract collection! DynaBean values are converted to Map and JSONArray values to Collection.
     * @param bean
     * @param dynaMap
     */
    protected void extractCollection(DynaBean bean, Map dynaMap){
        // Each dyna property is copied into dynaMap under its own name. A JSONArray value becomes
        // a collection that is then walked, and a nested DynaBean becomes a new HashMap filled by
        // a recursive call. Map and Collection values are walked in place, and any other value is
        // copied unchanged.
        DynaProperty[] props = bean.getDynaClass().getDynaProperties();
        DynaProperty dynaProperty;
        String dynaKey;
        Object dynaValue;
        for(int i=0 ; i<props.length ; i++){
            dynaProperty = props[i];
            dynaKey   = dynaProperty.getName();
            dynaValue = bean.get(dynaKey);
            if(dynaValue instanceof JSONArray){
                dynaValue = JSONArray.toCollection((JSONArray)dynaValue, HashMap.class);
                extractCollection((Collection)dynaValue);
            }else if (dynaValue instanceof Map) {
                extractCollection((Map)dynaValue);
            } else if (dynaValue instanceof Collection) {
                extractCollection((Collection)dynaValue);
            }else if(dynaValue instanceof DynaBean){
                DynaBean dynaBean = (DynaBean)dynaValue;
                dynaValue = new HashMap();
                extractCollection(dynaBean, (Map)dynaValue);
            }
            dynaMap.put(dynaKey, dynaValue);
        }
    }
    
    /**
     * extract collection! DynaBean values are converted to Map and JSONArray values to Collection.
     * @param collection
     */
    protected void extractCollection(Collection collection) {
        // Counts positions with index so that a DynaBean element can be swapped for its HashMap
        // copy at the same slot through List.set. This means a collection that holds a DynaBean
        // must be a List. List.set changes no size, so the iteration goes on over the same
        // positions.
        if (collection == null)
            return;
        Iterator cit = collection.iterator();
        Object object;
        int index = 0;
        while (cit.hasNext()) {
            object = cit.next();
            // This element becomes a converted collection that is then walked. Only the DynaBean
            // branch below writes its result back into the list.
            if(object instanceof JSONArray){
                object = JSONArray.toCollection((JSONArray)object, HashMap.class);
                extractCollection((Collection)object);
            }else if (object instanceof Map) {
                extractCollection((Map)object);
            } else if (object instanceof Collection) {
                extractCollection((Collection)object);
            }else if(object instanceof DynaBean){
                List list = (List)collection;
                Map dynaMap = new HashMap();
                DynaBean bean = (DynaBean)object;
                extractCollection(bean, dynaMap);
                list.set(index, dynaMap);
            }
            index++;
        }
    }
    
    /**
     * extract collection! DynaBean values are converted to Map and JSONArray values to Collection.
     * @param map
     */
    protected void extractCollection(Map map){
        // Each converted value is put back under the key it came from, so the map keeps the same
        // keys but now holds HashMaps and collections in place of DynaBeans and JSONArrays.
        Object key;
        Object value;
        for(Iterator it=map.keySet().iterator(); it.hasNext();){
            key   = it.next();
            value = map.get(key);
            if(value instanceof JSONArray){
                value = JSONArray.toCollection((JSONArray)value, HashMap.class);
                extractCollection((Collection)value);
            }else if (value instanceof Map) {
                extractCollection((Map)value);
            } else if (value instanceof Collection) {
                extractCollection((Collection)value);
            }else if(value instanceof DynaBean){
                DynaBean bean = (DynaBean)value;
                value = new HashMap();
                extractCollection(bean, (Map)value);
            }
            map.put(key, value);
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /* (non-Javadoc)
     * @see com.fs.dev.version.VersionAdapter#dispose()
     */
    public void dispose() {
        rootName = null;
        elementName = null;
        arrayName = null;
        encoding = null;
        super.dispose();
    }

    /* (non-Javadoc)
     * @see com.fs.dev.version.VersionAdapter#fetchDefinition()
     */
    public String fetchDefinition() {
        // Returns the class name followed by a fixed definition line. fetchVersion returns the
        // same tag as a revision string.
        StringBuffer buffer = new StringBuffer();
        buffer.append(JSONParser.class).append("\n");
        buffer.append("FS-20120623-183040 : Initialize JSONParser definition class.\n");
        return buffer.toString();
    }

    /* (non-Javadoc)
     * @see com.fs.dev.version.VersionAdapter#fetchVersion()
     */
    public String fetchVersion() {
        return JSONParser.class+"=$Revision: FS-20120623-183040 $\n";
    }

    /**
     * fetch array name
     * @return String
     */
    public String getArrayName() {
        return arrayName;
    }

    /**
     * fetch element name
     * @return String
     */
    public String getElementName() {
        return elementName;
    }

    /**
     * fetch encoding
     * @return String
     */
    public String getEncoding() {
        return encoding;
    }
    
    /**
     * fetch root name
     * @return String
     */
    public String getRootName() {
        return rootName;
    }
    
    /**
     * JSON to a Java bean collection !
     * @param file
     * @param beanClass
     * @return a Java bean collection
     */
    public Collection jsonToBeans(File file, Class beanClass) throws Exception{
        // The stream opened here is closed by the stream overload when it closes its reader.
        return jsonToBeans(new FileInputStream(file), beanClass);
    }
    
    /**
     * JSON to a Java bean collection !
     * @param is
     * @param beanClass
     * @return a Java bean collection
     */
    public Collection jsonToBeans(InputStream is, Class beanClass) throws Exception {
        // Lines are joined with no separator, so line breaks disappear from the text, including
        // any inside string literals. Whitespace-only lines are skipped. The reader uses the
        // platform default charset. Input with no non-blank line returns null.
        StringBuffer buf = new StringBuffer();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        for(line=br.readLine(); line!=null; line=br.readLine()){
            if(line.trim().length()>0){
                buf.append(line);
            }
        }
        br.close();
        if(buf.length()>0){
            return jsonToBeans(buf.toString(), beanClass);
        }
        return null;
    }
    
    /**
     * JSON to a Java bean collection !
     * @param jsonString
     * @param beanClass
     * @return a java bean collection
     */
    public Collection jsonToBeans(String jsonString, Class beanClass) throws Exception {
        // A null string returns null. The trimmed text must not be empty, because its first
        // character is read. For example, "[{\"a\":1},{\"a\":2}]" gives two beanClass instances,
        // while "{\"a\":1}" gives a Vector that holds one bean.
        if(jsonString==null)
            return null;
        jsonString = jsonString.trim();
        if(jsonString.charAt(0)=='[' && jsonString.charAt(jsonString.length()-1)==']'){
            JSONArray json = JSONArray.fromObject(jsonString);
            return JSONArray.toCollection(json, beanClass);
        }else{
            Vector result = new Vector();
            JSONObject json = JSONObject.fromObject(jsonString);
            Object object = JSONObject.toBean(json, beanClass);
            result.addElement(object);
            return result;
        }
    }
    
    /**
     * JSON to a collection !
     * @param file
     * @return collection
     */
    public Collection jsonToCollection(File file) throws Exception{
        return jsonToCollection(new FileInputStream(file));
    }
    
    /**
     * JSON to a collection !
     * @param is
     * @return a collection
     */
    public Collection jsonToCollection(InputStream is) throws Exception {
        // Reads the input the same way as jsonToBeans: blank lines are skipped, the lines are
        // joined, and empty input gives null.
        StringBuffer buf = new StringBuffer();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        for(line=br.readLine(); line!=null; line=br.readLine()){
            if(line.trim().length()>0){
                buf.append(line);
            }
        }
        br.close();
        if(buf.length()>0){
            return jsonToCollection(buf.toString());
        }
        return null;
    }
    
    /**
     * JSON to a collection !
     * @param jsonString
     * @return a collection
     */
    public Collection jsonToCollection(String jsonString) throws Exception {
        // Like jsonToBeans, a null string returns null and the trimmed text must not be empty.
        if(jsonString==null)
            return null;
        jsonString = jsonString.trim();
        // For an array, each element becomes a HashMap, and extractCollection then replaces the
        // nested dynamic values.
        if(jsonString.charAt(0)=='[' && jsonString.charAt(jsonString.length()-1)==']'){
            JSONArray json = JSONArray.fromObject(jsonString);
            Collection result = JSONArray.toCollection(json, HashMap.class);
            extractCollection(result);
            return result;
        }else{
            // For an object, each top-level key is copied into a single HashMap, and that map is
            // returned as the only element of a Vector. For example, {"a":[{"b":1}],"c":2} gives a
            // Vector holding {a=[collection of one map], c=2}.
            Vector result = new Vector();
            Map map = new HashMap();
            JSONObject json = JSONObject.fromObject(jsonString);
            Iterator it = json.keys();
            Object key;
            Object value;
            while(it.hasNext()){
                key = it.next();
                value = json.get(key);
                // Converts nested values by the same rules as the map overload of
                // extractCollection before storing them under their key.
                if(value!=null && value instanceof JSONArray){
                    value = JSONArray.toCollection((JSONArray)value, HashMap.class);
                    extractCollection((Collection)value);
                }else if (value instanceof Map) {
                    extractCollection((Map)value);
                } else if (value instanceof Collection) {
                    extractCollection((Collection)value);
                }else if(value instanceof DynaBean){
                    DynaBean bean = (DynaBean)value;
                    value = new HashMap();
                    extractCollection(bean, (Map)value);
                }
                map.put(key, value);
            }
            result.addElement(map);
            return result;
        }
    }
    
    /**
     * JSON file to xml
     * @param file
     * @return String of XML
     * @throws Exception
     */
    public String jsonToXML(File file) throws Exception {
        return jsonToXML(new FileInputStream(file));
    }
    
    /**
     * JSON stream to xml
     * @param is
     * @return String of XML
     * @throws Exception
     */
    public String jsonToXML(InputStream is) throws Exception {
        // Reads the input the same way as jsonToCollection and returns null when it has no
        // non-blank line.
        StringBuffer buf = new StringBuffer();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        for(line=br.readLine(); line!=null; line=br.readLine()){
            if(line.trim().length()>0){
                buf.append(line);
            }
        }
        br.close();
        if(buf.length()>0){
            return jsonToXML(buf.toString());
        }
        return null;
    }
    
    /**
     * JSON to xml
     * @param jsonString
     * @return string of XML
     */
    public String jsonToXML(String jsonString) throws Exception {
        // Uses the root and element names stored in the fields, and the overload below fills in
        // only the element name.
        return jsonToXML(jsonString, getRootName(), getElementName());
    }
    
    /**
     * JSON to xml
     * @param jsonString
     * @param rootName
     * @return string of XML
     */
    public String jsonToXML(String jsonString, String rootName) throws Exception {
        return jsonToXML(jsonString, rootName, getElementName());
    }
    
    /**
     * JSON to xml
     * @param jsonString
     * @param rootName
     * @param elementName
     * @return string of XML
     */
    public String jsonToXML(String jsonString, String rootName, String elementName) throws Exception {
        // A null string returns null. An array or an object is chosen by the same bracket test as
        // jsonToCollection.
        if(jsonString==null)
            return null;
        JSON json = null;
        jsonString = jsonString.trim();
        if(jsonString.charAt(0)=='[' && jsonString.charAt(jsonString.length()-1)==']'){
            json = JSONArray.fromObject(jsonString);
        }else{
            json = JSONObject.fromObject(jsonString);
        }
        if(json!=null){
            // Each name is applied only when it is set, and the array name always comes from the
            // field. The output is written with the encoding field.
            XMLSerializer xs = new XMLSerializer();
            if(rootName!=null)
                xs.setRootName(rootName);
            if(elementName!=null)
                xs.setElementName(elementName);
            if(getArrayName()!=null)
                xs.setArrayName(getArrayName());
            return xs.write(json, getEncoding());
        }
        return null;
    }
    
    /**
     * set array name for JSON to xml
     * @param arrayName
     */
    public void setArrayName(String arrayName) {
        this.arrayName = arrayName;
    }
    
    /**
     * set element name for JSON to xml
     * @param elementName
     */
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    /**
     * set encoding
     * @param encoding
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    /**
     * set root name for JSON to xml
     * @param rootName
     */
    public void setRootName(String rootName) {
        this.rootName = rootName;
    }
	/**
	 * xml to javascript text
	 * @param file
	 * @return JSON text
	 * @throws Exception
	 */
	public String xmlToJSON(File file) throws Exception {
		// Reads the file as XML and returns compact JSON text from JSON.toString, or null when the
		// serializer gives nothing. The stream and String overloads below differ only in where the
		// XML comes from.
		XMLSerializer xmlSerializer = new XMLSerializer();
		JSON json = xmlSerializer.readFromFile(file);
		if(json!=null){
			return (json==null)?null:json.toString();
		}
		return null;
	}
	
	/**
	 * xml to javascript text
	 * @param is
	 * @return JSON text
	 * @throws Exception
	 */
	public String xmlToJSON(InputStream is) throws Exception {
		XMLSerializer xmlSerializer = new XMLSerializer();
		JSON json = xmlSerializer.readFromStream(is);
		if(json!=null){
			return (json==null)?null:json.toString();
		}
		return null;
	}
	
	/**
	 * xml to javascript text
	 * @param xml
	 * @return JSON text
	 * @throws Exception
	 */
	public String xmlToJSON(String xml) throws Exception {
		XMLSerializer xmlSerializer = new XMLSerializer();
		JSON json = xmlSerializer.read(xml);
		if(json!=null){
			return (json==null)?null:json.toString();
		}
		return null;
	}
}
