/*
 * Builds JSON text by hand from nested Maps and Collections. The Map overload writes key/value
 * members; it sends Collection values to the list overload and Map values back to itself. The list
 * overload writes an array of the Map elements, each rendered by the Map overload. Scalars are
 * converted by BeanUtility according to the identify mode, escaped by parseJSONString, and left
 * unquoted when they are Numbers or Booleans. The construct flag decides whether outer braces are
 * added, so nested calls pass false and emit bare members.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class JSONUtility extends VersionAdapter implements Serializable{
    /**
     * Modes for identify: UNICODE applies BeanUtility.nativeToUnicode, NATIVE applies
     * unicodeToNative, and any other value, such as UNKNOWN, uses toString unchanged.
     */
    public static final int UNKNOWN = -1;
    public static final int UNICODE = 0;
    public static final int NATIVE = 1;

    public JSONUtility() {
    }

    public JSONUtility(RelatableInterface parent){
        super(parent);
    }

    @Override
    public String fetchVersion() {
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(JSONUtility.class).append("=$Revision: 1.1 $\n").toString();
    }

    /**
     * Prints sample output; the empty map on the first call prints {"data":{}}.
     */
    public static void main(String[] args){
        Vector vec = new Vector();
        Map map = new Hashtable();
        System.out.println(JSONUtility.parseJSON(map,"data"));
        vec.addElement(map);

        map = new Hashtable();
        map.put("TSO","100");
        map.put("TAS","200");
        map.put("TOS","300");
        System.out.println(JSONUtility.parseJSON(map,"data"));
        // With no object name and construct true, the members sit directly in one pair of braces.
        System.out.println(JSONUtility.parseJSON(map,null,true));
        vec.addElement(map);

        map = new Hashtable();
        map.put("XXX","5");
        map.put("YYY","6");
        map.put("ZZZ",new Integer(7));
        map.put("check",true);
        Map imap = new Hashtable();
        imap.put("BBL","3000");
        imap.put("SCB",new BigDecimal("100000"));
        map.put("RENT",imap);
        System.out.println(JSONUtility.parseJSON(map,"data"));
        vec.addElement(map);

        Vector v = new Vector();
        map = new Hashtable();
        map.put("GOLD","58900");
        map.put("SPOT","890");
        v.addElement(map);
        map = new Hashtable();
        map.put("GS",v);
        vec.addElement(map);
        // Four maps become array elements, and the last one's GS list becomes a nested array,
        // printed as "root":[...] without outer braces.
        System.out.println(JSONUtility.parseJSON("root",null,false,vec));
    }

    public static String parseJSON(String rootName,String elementName,boolean construct,Collection list){
        return parseJSON(rootName,elementName,construct,list,UNICODE);
    }

    /**
     * Gives "rootName":[{...},{...}], with elements separated by a comma and newline. Non-Map
     * elements are skipped silently. A null list leaves just the braces from construct, or an
     * empty string. With rootName "GS" and one map {GOLD=58900}, the result is
     * "GS":[{"GOLD":"58900"}].
     */
    public static String parseJSON(String rootName,String elementName,boolean construct,Collection list,int identify){
        StringBuilder buf = new StringBuilder(construct?"{":"");
        if(list != null){
            boolean first = true;
            if(rootName != null){
                buf.append("\"").append(rootName).append("\":");
            }
            buf.append("[");
            for(Iterator it = list.iterator();it.hasNext();){
                Object object = it.next();
                if(object instanceof Map){
                    if(first == false){
                        buf.append(",\n");
                    }
                    buf.append("{");
                    // A non-null elementName wraps each element again, giving {"name":{...}}.
                    buf.append(JSONUtility.parseJSON((Map)object,elementName,false,identify));
                    buf.append("}");
                    first = false;
                }
            }
            buf.append("]");
        }
        buf.append(construct?"}":"");
        return buf.toString();

    }
    /**
     * to parse map into JSON String
     * @param map Map
     * @param objectName Object object's name
     * @return String
     */
    public static String parseJSON(Map map,String objectName){
        return parseJSON(map,objectName,true,UNICODE);
    }

    public static String parseJSON(Map datamap,String objectName,int identify){
        return parseJSON(datamap,objectName,true,identify);
    }

    public static String parseJSON(Map datamap,String objectName,boolean construct){
        return parseJSON(datamap,objectName,construct,UNICODE);
    }

    /**
     * The objectName adds a named wrapper, so parseJSON({TSO=100},"data") becomes
     * {"data":{"TSO":"100"}}. A null map still emits the wrapper and braces. Member order follows
     * the Map's key iteration.
     */
    public static String parseJSON(Map datamap,String objectName,boolean construct,int identify){
        StringBuilder buf = new StringBuilder(construct?"{":"");
        if(objectName != null){
            buf.append("\"").append(objectName).append("\":{");
        }
        if(datamap != null){
            boolean first = true;
            for(Iterator it = datamap.keySet().iterator();it.hasNext();){
                Object key = it.next();
                Object value = datamap.get(key);
                String valuestr;

                // Entries with a null key or value are dropped. The first flag puts commas only
                // between emitted members.
                if(key != null && value != null){
                    if(value instanceof Collection){
                        if(first == false) buf.append(",");
                        buf.append(parseJSON(key.toString(),null,false,(Collection)value,identify));
                        first = false;
                    }else if(value instanceof Map){
                        if(first == false) buf.append(",");
                        buf.append(parseJSON((Map)value,key.toString(),false,identify));
                        first = false;
                    }else{
                        valuestr = identify==UNICODE?BeanUtility.nativeToUnicode(value.toString())
                            :identify==NATIVE?BeanUtility.unicodeToNative(value.toString())
                            :value.toString();
                        if(first == false) buf.append(",");

                        // Numbers and Booleans are written bare, so Integer 7 gives "ZZZ":7 and
                        // Boolean true gives "check":true; everything else is quoted.
                        if(value instanceof Number){
                            buf.append("\"").append(key).append("\":").append(JSONUtility.parseJSONString(valuestr));
                        }else if(value instanceof Boolean){
                            buf.append("\"").append(key).append("\":").append(JSONUtility.parseJSONString(valuestr));
                        }else{
                            buf.append("\"").append(key).append("\":\"").append(JSONUtility.parseJSONString(valuestr)).append("\"");
                        }
                        first = false;
                    }
                }
            }
        }
        if(objectName != null){
            buf.append("}");
        }
        buf.append(construct?"}":"");
        return buf.toString();
    }


    /**
     * Backslash and double quote get a backslash prefix, and \b, \t, \n, \f and \r become their
     * two-character escapes; every other character is copied unchanged. For example a"b becomes
     * a\"b, and null is returned as null.
     */
    public static String parseJSONString(String source){
        if(source != null){
            StringBuffer buf = new StringBuffer();
            int isz = source.length();
            char c;
            /** these chars will be prefixed with backslash (\) */
            String invalid = "\\\"";
            for(int i=0;i<isz;i++){
                c = source.charAt(i);
                /**
                * backslash and double quote are escaped with backslash
                */
                if(invalid.indexOf(c) != -1){
                    buf.append("\\");
                    buf.append(c);
                }
                /**
                * control chars are written as escape sequences
                */
                else if(c == '\b'){
                    buf.append("\\b");
                }else if(c == '\t'){
                    buf.append("\\t");
                }else if(c == '\n'){
                    buf.append("\\n");
                }else if(c == '\f'){
                    buf.append("\\f");
                }else if(c == '\r'){
                    buf.append("\\r");
                }else{
                    buf.append(c);
                }
            }
            return buf.toString();
        }
        return source;
    }

}
