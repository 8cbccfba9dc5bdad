/*
 * Serializes data to XML strings. The createXML overloads turn a Map into one element per entry,
 * recursing into nested Maps and into Collections, whose Map elements each become an element named
 * by the key; by default they add xtype attributes and use the UNICODE conversion. makeXML writes
 * a JavaBean's getter values either under element names taken from a Properties mapping or, when
 * that mapping is empty, for every readable property found by introspection. Both paths use
 * parseDataType to format java.util.Date values through the shared formatter and convert text with
 * BeanUtility in the direction set by the identify flag.
 */
package com.fs.dom;

import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.OrderedProperties;
import com.fs.dev.json.CountryBean;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 *  <p>
 *  This class is for creating XML data from maps and from JavaBean's getter methods.
 *  </p>
 */
public class XMLMaker extends VersionAdapter implements Serializable {

	/**
	 * Shared by all static calls; used only for values that parseDataType reports as udate.
	 */
	private static BeanFormat formater = new BeanFormat();

	/**
	 * Any identify value other than UNICODE, not only NATIVE, selects unicodeToNative.
	 */
	public static final int UNICODE = 0;

	public static final int NATIVE = 1;

	public XMLMaker() {
	}

	public XMLMaker(RelatableInterface parent) {
		super(parent);
	}

	public static String createXML(Map map, String objectName) {
		return createXML(map, objectName, true);
	}

	public static String createXML(Map map, String objectName, boolean xTyped) {
		return createXML(map, objectName, UNICODE, xTyped);
	}

	/**
	 * Entries with a null key or null value are skipped, and output order follows the map's keySet
	 * iteration. Example: {rows=[{qty=5}]} with xTyped and no object name gives <rows><qty
	 * xtype="number">5</qty></rows>, one rows element per Map in the list, because the Collection
	 * call passes no root name.
	 */
	public static String createXML(Map datamap, String objectName, int identify,
			boolean xTyped) {
		StringBuffer buf = new StringBuffer();

		if (objectName != null) {
			buf.append("<" + objectName + ">");
		}

		if (datamap != null) {
			Iterator it = datamap.keySet().iterator();

			while (it.hasNext()) {
				Object key = it.next();
				Object value = datamap.get(key);                                
				if (key == null || value == null) {
					continue;
				}
				if (value instanceof Collection) {
					buf.append(createXML(null, key.toString(), ((Collection)value), identify,
							xTyped));
				} else if (value instanceof Map) {
					buf.append(createXML((Map) value, key.toString(), identify,
							xTyped));
				} else {
					String valueString = value.toString();
					String attr = parseDataType(value);                                                         
					// Plain java.util.Date values are reformatted, while the java.sql date types
					// keep their toString form.
					if ("udate".equals(attr)) valueString = formater.formatDate((Date) value);                                                         
					String valuestr = identify == UNICODE ? BeanUtility
							.nativeToUnicode(valueString) : BeanUtility
							.unicodeToNative(valueString);
					
					// An empty key would produce an unnamed tag, so it is written as blank.
					if(key.toString().length()<=0){
						key = "blank";
					}										
					if (xTyped) {
						buf.append("<" + key + (attr == null ? "" :" xtype=\""+ attr + "\"") + ">" + BeanUtility.preserveXML(valuestr) + "</" + key + ">");
					} else {
						buf.append("<" + key + ">" + BeanUtility.preserveXML(valuestr) + "</" + key + ">");
					}
				}
			}
		}

		if (objectName != null) {
			buf.append("</" + objectName + ">");
		}
		return buf.toString();
	}

	public static String createXML(String rootName, String elementName,
			Collection list) {
		return createXML(rootName, elementName, list, true);
	}

	public static String createXML(String rootName, String elementName,
			Collection list, boolean xTyped) {
		return createXML(rootName, elementName, list, UNICODE, xTyped);
	}

	/**
	 * A null list returns an empty string even when rootName is given, and elements that are not
	 * Maps are dropped.
	 */
	public static String createXML(String rootName, String elementName,
			Collection list, int identify, boolean xTyped) {
		StringBuffer buf = new StringBuffer();
		if (list != null) {
			if (rootName != null) {
				buf.append("<" + rootName + ">");
			}

			Iterator it = list.iterator();
			while (it.hasNext()) {
				Object object = it.next();
				if (object instanceof Map) {
					buf.append(createXML((Map) object, elementName, identify,
							xTyped));
				}
			}

			if (rootName != null) {
				buf.append("</" + rootName + ">");
			}
		}
		return buf.toString();
	}

	/**
	 * Each property name maps to itself, ready to be stored to a file whose values can then rename
	 * elements for makeXML; the class property from getClass is skipped, and write-only properties
	 * are kept.
	 */
	public static Properties getBeanInfo(Class clazz) throws Exception {             
		Properties properties = new OrderedProperties();                                         
		if (clazz != null) {
			BeanInfo info = Introspector.getBeanInfo(clazz);
			PropertyDescriptor props[] = info.getPropertyDescriptors();
			for(PropertyDescriptor pd:props){
				String name = pd.getName();							
				if("class".equals(name)) {
					continue;
				}
				java.lang.reflect.Method met = pd.getReadMethod();						
				properties.put(name, name);
			}			
			return properties;
		}
		return properties;
	}

	public static Properties getBeanInfo(String beanClassName) throws Exception {				 
		return getBeanInfo(Class.forName(beanClassName));		
	}

	/**
	 * For fieldName countrycode this calls the public no-argument getCountrycode(); is-prefixed
	 * getters are not found, so getMethod throws NoSuchMethodException, and an empty name throws
	 * from charAt.
	 */
	public static Object getValueFromBean(Object bean, String fieldName)
			throws Exception {
		if (bean == null) {
			return null;
		}
		if (fieldName == null) {
			return null;
		}

		String ch = new StringBuilder().append(fieldName.charAt(0)).toString()
				.toUpperCase();
		String methodName = new StringBuilder().append("get").append(ch)
				.append(fieldName.substring(1)).toString();

		Method met = bean.getClass().getMethod(methodName);

		Object[] paras = null;
		return met.invoke(bean, paras);
	}

	public static void main(String[] args) {
		try {
			String filename = null;
			String classname = null;

			// With no arguments the usage is printed and the sample bean is still rendered with
			// the built-in mapping.
			if (args.length <= 0) {
				System.out.println(new StringBuilder().append("USAGE : ")
						.append(XMLMaker.class).toString());
				System.out.println("\t-c\tclass name");
				System.out.println("\t-f\tfile name");
				System.out.println();
			}

			for (int i = 0, isz = args.length; i < isz; i++) {
				String para = args[i];

				if (para.equalsIgnoreCase("-f")) {
					if (args.length > (i + 1)) {
						filename = args[i + 1];
					}
				} else if (para.equalsIgnoreCase("-c")) {
					if (args.length > (i + 1)) {
						classname = args[i + 1];
					}
				}
			}

			// Default mapping from CountryBean field names to shorter element names, replaced
			// entirely when -f names a file.
			Properties properties = new OrderedProperties();
			properties.put("countrycode", "code");
			properties.put("countrytname", "tname");
			properties.put("countryename", "ename");

			// With -c, the class's property names are written to the -f file, if one is given, and
			// no XML is produced.
			if (classname != null) {
				properties = getBeanInfo(classname);
				if (filename != null) {
					properties.store(new FileOutputStream(filename), classname);
					System.out.println(new StringBuilder().append(
							"saving as : ").append(filename).toString());
				}
				return;
			}

			if (filename != null) {
				properties.clear();
				properties.load(new FileInputStream(filename));
			}

			CountryBean bean = new CountryBean();
			bean.setCountrycode("TH");
			bean.setCountryename("THAI");
			bean.setCountrytname("Thailand");

			String result = makeXML(bean, "country", UNICODE, properties);
			System.out.println(result);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keys are bean field names read through getValueFromBean and values are element names, with
	 * getProperty falling back to the key itself; a null bean yields an empty string, without even
	 * the wrapper element, and each element ends with a newline.
	 */
	public static String makeXML(Object bean, String beanName, int identify,
			Properties properties) throws Exception {
		StringBuffer buf = new StringBuffer();

		if (bean != null) {
			if (properties == null) {
				properties = new Properties();
			}
			if (beanName != null) {
				buf.append("<" + beanName + ">\n");
			}

			if (properties.size() > 0) {
				Enumeration ens = properties.propertyNames();
				while (ens.hasMoreElements()) {
					String key = (String) ens.nextElement();
					String value = properties.getProperty(key, key);

					Object object = getValueFromBean(bean, key);					
					// A null getter result becomes an empty element and gets no type, so no date
					// formatting is tried.
					String valueString = object == null ? "" : object.toString();
					String attr = parseDataType(object);	
					if ("udate".equals(attr)) valueString = formater.formatDate((Date) object);							
					String valuestr = identify == UNICODE ? BeanUtility
							.nativeToUnicode(valueString) : BeanUtility
							.unicodeToNative(valueString);

					buf.append("<" + value + ">");
					buf.append(valuestr);
					buf.append("</" + value + ">" + "\n");
				}
			} else {

				// An empty mapping, including the one created for a null argument, falls back to
				// every readable property in introspection order.
				Class clazz = bean.getClass();
				BeanInfo info = Introspector.getBeanInfo(clazz);
				PropertyDescriptor props[] = info.getPropertyDescriptors();
				for(PropertyDescriptor pd:props){
					String name = pd.getName();							
					if("class".equals(name)) {
						continue;
					}
					// A write-only property has no read method, so it is skipped.
					java.lang.reflect.Method met = pd.getReadMethod();						
					if (met == null) {
						continue;
					}
					Object[] paras = null;
					Object object = met.invoke(bean, paras);
					String valueString = object == null ? "" : object.toString();
					String attr = parseDataType(object);					
					if ("udate".equals(attr)) valueString = formater.formatDate((Date) object);
					String valuestr = identify == UNICODE ? BeanUtility
							.nativeToUnicode(valueString) : BeanUtility
							.unicodeToNative(valueString);

					buf.append("<" + name + ">");
					buf.append(valuestr);
					buf.append("</" + name + ">" + "\n");
				}				
			}

			if (beanName != null) {
				buf.append("</" + beanName + ">");
			}
		}
		return buf.toString();
	}

	/**
	 * A null or blank file name leaves the mapping empty, which selects the introspection path in
	 * makeXML.
	 */
	public static String makeXML(Object bean, String beanName, int identify,
			String propertiesFileName) throws Exception {
		Properties properties = new OrderedProperties();
		if (propertiesFileName != null
				&& propertiesFileName.trim().length() > 0) {
			properties.load(new FileInputStream(propertiesFileName));
		}

		return makeXML(bean, beanName, identify, properties);
	}
        
        /**
         * The java.sql types are tested before java.util.Date because they all extend it;
         * otherwise each would be reported as udate. Null and other types return null, which means
         * no xtype attribute.
         */
        public static String parseDataType(Object value){
            if (value instanceof java.lang.Number) {                            
                return "number";
            } else if(value instanceof java.sql.Date) {                
                return "date";
            } else if (value instanceof java.sql.Time) {                
                return "time";
            } else if (value instanceof java.sql.Timestamp) {                
                return "timestamp";
            } else if (value instanceof java.util.Date) {                
                return "udate";
            } else {
                return null;
            }
        }

	/**
	 * Appends this class's revision line after the one produced by the superclass.
	 */
	public String fetchVersion() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.fetchVersion());
		sb.append(XMLMaker.class).append("=$Revision: FS-20130312-161616 $\n");
		return sb.toString();
	}
}
