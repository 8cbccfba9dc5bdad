/*
 * Holds a bean's field values in a map keyed by lower-cased field name, with column types and
 * labels kept in a separate BeanMetaData schema, and renders those values as strings, maps, JSON
 * or XML. Values go in through setMember, bind or wrap. They come out through getMember or
 * getFieldByName, which run each value through the reform adapter using the field's SQL type and
 * the current default language. The JSON and XML writers then pick Unicode, native or plain text
 * by an identify code, which defaults to getDefaultConverter(). Calling obtain first sets the
 * language that the reform step and converters use.
 */
package com.fs.bean.gener;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.JSONUtility;
import com.fs.bean.util.PageUtility;
import com.fs.bean.util.THashtable;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;
import com.fs.interfaces.RelatableInterface;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class BeanSchemaControl extends VersionAdapter implements
		BeanSchemaInterface, BeanFieldConvertable, Serializable, Cloneable {
	/**
	 * Sentinel meaning no converter was set on this bean; getDefaultConverter treats any value
	 * above it as an explicit choice.
	 */
	public static int		UNDEFINED				= -2;
	protected BeanMetaData	meta					= new BeanMetaData();
	protected Properties	properties				= new Properties();
	/**
	 * Field store keyed by lower-cased name. bind can put the same BeanValue under several keys,
	 * and wrap can make this map shared with another bean.
	 */
	Hashtable<String, BeanValue>	datahat				= new THashtable<String, BeanValue>();
	/**
	 * When set, getFieldByName reuses and reassigns this single object on every call instead of
	 * creating a new one.
	 */
	private BeanConvertInterface		converter			= null;
	private ConvertInterface		convertInterface	= null;
	private Class			collectionClass			= null;
	private Class			containerClass			= null;
	private int				transactions			= 0;
	private String			identifier				= null;
	private String			action					= null;
	private String			tag						= null;
	private int				defaultConverter		= UNDEFINED;
	private boolean			xmlPreserved			= true;
	private String			defaultLanguage			= "EN";
	private ReformAdapter	reformer				= null;
	private boolean			forceReform				= false;
	private String			rootTag					= "root";
	private int				elementIndex			= 0;
	private Class[]			mapclasses				= null;
	private boolean			effectedOutTransactions	= true;

	public BeanSchemaControl() {
		super();
	}

	public BeanSchemaControl(RelatableInterface parent) {
		super(parent);
	}

	protected void addSchema(BeanField field) {
		meta.addField(field);
	}

	protected void addSchema(String field, int type) {
		meta.addField(field, type);
	}

	protected void addSchema(String field, int type, boolean calField) {
		meta.addField(field, type, calField);
	}

	protected void addSchema(String field, int type, String label) {
		meta.addField(field, type, label);
	}

	protected void addSchema(String field, int type, String label,
			boolean calField) {
		meta.addField(field, type, label, calField);
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Falls back to the identifier of the shared BeanConvert instance when identify() was never
	 * called.
	 */
	protected String getIdentifier() {
		return identifier == null ? BeanConvert.getInstance().getIdentify()
				: identifier;
	}

	/**
	 * Lookup ignores case because keys are stored lower-cased. Returns "" for a null name, a
	 * missing field or a null value. Otherwise the value is reformed, converted from native to
	 * Unicode, and escaped for XML unless the PRESERVE_XML_MEMBER global is "false" or
	 * isPreservedXML() is off.
	 */
	protected final String getMember(String fieldName) {
		if (fieldName == null) {
			return "";
		}

		// parseBeanValue runs between the map lookup and the null check, so a subclass can
		// substitute or supply a value here.
		BeanValue data = parseBeanValue(fieldName, datahat.get(fieldName
				.toLowerCase()));
		if (data != null) {
			String value = data.getValue();
			if (value == null) {
				return "";
			}

			// A field missing from the schema is reformed as VARCHAR.
			BeanFieldInterface bf = getMeta(fieldName);
			ReformAdapter reform = getReformAdapter();
			if (reform != null) {
				value = reform.reformValue(new ReformEvent(this, fieldName,
						value, bf == null ? Types.VARCHAR : bf.getType(),
						getDefaultLanguage(), isForceReform()));
			}
			value = BeanUtility.nativeToUnicode(value);

			// The global setting is checked before the per-bean flag, so "false" there disables
			// escaping for every bean whatever its own setting.
			String preserver = (String) GlobalVariable
					.getVariable("PRESERVE_XML_MEMBER");
			if (preserver != null && "false".equalsIgnoreCase(preserver)) {
				return value;
			}

			if (isPreservedXML()) {
				return BeanUtility.preserveXML(value);
			} else {
				return value;
			}
		}

		return "";
	}

	protected BeanMetaData getSchema() {
		return meta;
	}

	/**
	 * Any exception from the schema is printed and reported as false, so an unknown field reads as
	 * not calculated.
	 */
	protected boolean isCalField(String fieldName) {
		try {
			return meta.isCalField(fieldName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Hook for subclasses; the base version returns the stored value unchanged.
	 */
	protected BeanValue parseBeanValue(String fieldName, BeanValue value) {
		return value;
	}

	/**
	 * Errors from the schema are printed and swallowed, so a failed update leaves the flag as it
	 * was without telling the caller.
	 */
	protected void setCalField(String fieldName, boolean calField) {
		try {
			meta.setCalField(fieldName, calField);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null name is ignored. An existing BeanValue is updated in place rather than replaced, so
	 * every name aliased to it by bind sees the new value.
	 */
	protected final void setMember(String fieldName, String value) {
		if (fieldName == null) {
			return;
		}

		BeanValue data = datahat.get(fieldName.toLowerCase());
		if (data == null) {
			data = new BeanValue();
			datahat.put(fieldName.toLowerCase(), data);
		}

		data.setValue(value);
	}

	protected void setSchema(BeanMetaData schema) {
		meta = schema;
	}

	/**
	 * JDBC columns are 1-based, hence i + 1. A non-blank label that differs from the column name
	 * wins, so column EMP_ID with label id becomes field "id". Names are lower-cased to match the
	 * datahat keys.
	 */
	public void addMetaData(ResultSetMetaData metaData) throws Exception {
		if (metaData == null) {
			return;
		}

		int isz = metaData.getColumnCount();
		String colname, label;
		for (int i = 0; i < isz; i++) {
			colname = metaData.getColumnName(i + 1);
			label = metaData.getColumnLabel(i + 1);
			if (label != null && label.trim().length() > 0
					&& !colname.equals(label)) {
				colname = label;
			}
			colname = colname.toLowerCase();
			addSchema(colname, metaData.getColumnType(i + 1));
		}

		return;
	}

	public void affectTransactions(int numberOfTransaction) {
		transactions = numberOfTransaction;
	}

	/**
	 * Both names must be non-blank. The target then holds the same BeanValue object as the source,
	 * not a copy, so a later setMember on either name changes both. A missing source does nothing.
	 */
	public void bind(String sourceFieldName, String targetFieldName) {
		if (sourceFieldName == null || sourceFieldName.trim().length() <= 0) {
			return;
		}

		if (targetFieldName == null || targetFieldName.trim().length() <= 0) {
			return;
		}

		BeanValue data = datahat.get(sourceFieldName.toLowerCase());
		if (data != null) {
			datahat.put(targetFieldName.toLowerCase(), data);
		}
	}

	public void clear() {
		if (datahat != null) {
			datahat.clear();
		}
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public Class collectClass() {
		return collectionClass;
	}

	public void collectClass(Class aClass) {
		collectionClass = aClass;
	}

	public Class containClass() {
		return containerClass;
	}

	public void containClass(Class aClass) {
		containerClass = aClass;
	}

	/**
	 * Builds a single-entry sorted map from two fields of this bean. identify 0 gives Unicode
	 * text; every other code gives native text, unlike the JSON writers, which fall back to
	 * asString. A null key or value field name gives an empty map.
	 */
	public Map<String, String> createMapElements(int identify, String keyField,
			String valueField) {
		Map<String, String> result = new TreeMap<String, String>();
		if (keyField == null || valueField == null) {
			return result;
		}

		String keyString = identify == 0 ? getFieldByName(
				keyField).asUnicode() : getFieldByName(keyField).asNative();
		String valueString = identify == 0 ? getFieldByName(
				valueField).asUnicode() : getFieldByName(valueField).asNative();
		result.put(keyString, valueString);
		return result;
	}

	public Map<String, String> createMapElements(String keyField,
			String valueField) {
		return createMapElements(0, keyField, valueField);
	}

	/**
	 * Keys come out lower-cased as stored. Fields whose value is null are left out, since a
	 * Hashtable cannot hold null values.
	 */
	public Map<String, String> datas() {
		Map<String, String> result = new Hashtable<String, String>();
		String key;
		BeanValue data;
		for (Enumeration<String> els = datahat.keys(); els.hasMoreElements();) {
			key = els.nextElement();
			if (key != null) {
				data = datahat.get(key);
				if (data != null && data.getValue() != null) {
					result.put(key, data.getValue());
				}
			}
		}

		return result;
	}

	/**
	 * Nulls every field, so any later member call on this bean throws NullPointerException. The
	 * field store and properties are released, not cleared, since a clone or a wrapping bean may
	 * share them. finalize() also calls this method.
	 */
	public void dispose() {
		datahat = null;
		converter = null;
		convertInterface = null;
		meta = null;
		collectionClass = null;
		containerClass = null;
		properties = null;
		identifier = null;
		action = null;
		tag = null;
		reformer = null;
		rootTag = null;
		mapclasses = null;
		defaultLanguage = null;

		super.dispose();
	}

	public int effectedTransactions() {
		return transactions;
	}

	public Enumeration<BeanSchemaInterface> elements() {
		return null;
	}

	/**
	 * Appends this class's revision line to the version text collected by the superclass chain.
	 */
	public String fetchVersion() {
		return super.fetchVersion()
				+ BeanSchemaControl.class + "=$Revision: 1.7 $\n";
	}

	public void forceReform(boolean forced) {
		forceReform = forced;
	}

	public String getAction() {
		return action;
	}

	public BeanConvertInterface getBeanConvertInterface() {
		return converter;
	}

	public ConvertInterface getConvertInterface() {
		return convertInterface;
	}

	/**
	 * An explicit setting of -1 or higher wins. Otherwise the DEFAULT_CONVERTER global picks the
	 * code: UNKNOWN gives -1, UNICODE 0 and NATIVE 1, compared without case. Any other value, or
	 * no global, gives -1. For example, with no explicit setting and the global "native", the
	 * writers get 1 and call asNative.
	 */
	public int getDefaultConverter() {
		if (defaultConverter > UNDEFINED) {
			return defaultConverter;
		}

		Object object = GlobalVariable.getVariable("DEFAULT_CONVERTER");
		if (object != null) {
			if ("UNKNOWN".equalsIgnoreCase(object.toString())) {
				return -1;
			} else if ("UNICODE".equalsIgnoreCase(object.toString())) {
				return 0;
			} else if ("NATIVE".equalsIgnoreCase(object.toString())) {
				return 1;
			}
		}

		return -1;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public int getElementIndex() {
		return elementIndex;
	}

	/**
	 * With no converter set, a found field gets a fresh BeanConvert carrying its value,
	 * identifier, lower-cased name and language. With a converter set, that one object is
	 * reassigned and returned, so a caller holding the previous result sees it change. A null name
	 * or missing field returns the converter, or the shared BeanConvert instance, without
	 * assigning it.
	 */
	public BeanConvertInterface getFieldByName(String fieldName) {
		BeanConvertInterface result = getBeanConvertInterface();

		if (fieldName == null) {
			return result == null ? BeanConvert.getInstance() : result;
		}

		BeanValue data = datahat.get(fieldName.toLowerCase());
		if (data != null) {
			String value = data.getValue();
			// Empty or null values skip the reform step but are still assigned below.
			if (value != null && value.length() > 0) {
				BeanFieldInterface bf = getMeta(fieldName);
				ReformAdapter reform = getReformAdapter();
				if (reform != null) {
					value = reform.reformValue(new ReformEvent(this, fieldName,
							value, bf == null ? Types.VARCHAR : bf.getType(),
							getDefaultLanguage(), isForceReform()));
				}
			}

			if (result == null) {
				return new BeanConvert(value, getIdentifier(), fieldName
						.toLowerCase(), getDefaultLanguage());
			} else {
				result.assign(value);
				result.identify(getIdentifier());
				result.setFactor(fieldName.toLowerCase());
				result.setLanguage(getDefaultLanguage());

				return result;
			}
		}

		return result == null ? BeanConvert.getInstance() : result;
	}

	public BeanFieldInterface getMeta(int column) {
		return meta.getColumn(column);
	}

	public BeanFieldInterface getMeta(String columnName) {
		return meta.getColumn(columnName);
	}

	public ResultSetMetaData getMetaData() {
		return meta;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Creates a BeanReform on first use, so this never returns null, even after
	 * setReformAdapter(null).
	 */
	public ReformAdapter getReformAdapter() {
		if (reformer == null) {
			reformer = new BeanReform();
		}

		return reformer;
	}

	public String getRootTag() {
		return rootTag;
	}

	public String getTag() {
		return tag;
	}

	public boolean hasSchema(String schemaName) {
		return meta.hasField(schemaName);
	}

	public void identify(String identifier) {
		this.identifier = identifier;
	}

	public boolean isEffectedOutTransactions() {
		return effectedOutTransactions;
	}

	public boolean isEmpty() {
		return datahat.isEmpty();
	}

	public boolean isForceReform() {
		return forceReform;
	}

	public boolean isPreservedXML() {
		return xmlPreserved;
	}

	public String jsonArray() {
		return jsonArray(getDefaultConverter());
	}

	public String jsonArray(boolean construct) {
		return jsonArray(construct, getDefaultConverter());
	}

	public String jsonArray(boolean construct, int identify) {
		return jsonArray(construct, identify, null);
	}

	/**
	 * Passing a null tag means no surrounding object is written.
	 */
	public String jsonArray(boolean construct, int identify, String[] keys) {
		return jsonArray(null, construct, identify, keys);
	}

	public String jsonArray(int identify) {
		return jsonArray(identify, null);
	}

	public String jsonArray(int identify, String[] keys) {
		return jsonArray(true, identify, keys);
	}

	public String jsonArray(String tag, boolean construct, int identify,
			String[] keys) {
		return jsonArray(tag, construct, identify, keys, getConvertInterface());
	}

	/**
	 * With keys given, only keys present in the store are written, in the order of the array.
	 * Without keys, every stored field is written in the map's enumeration order. A non-blank tag
	 * wraps the result, so tag rows with construct true yields {"rows":[...]}. With construct
	 * false the brackets are dropped, so the output can be spliced into a larger array.
	 */
	public String jsonArray(String tag, boolean construct, int identify,
			String[] keys, ConvertInterface convertor) {
		StringBuilder buf = new StringBuilder();
		if (tag != null && tag.trim().length() > 0) {
			buf.append("{").append("\"").append(tag).append("\":");
		}

		buf.append(construct ? "[" : "");
		if (keys != null && keys.length > 0) {
			if (datahat != null) {
				String key, value;
				boolean first = true;
				for (int i = 0; i < keys.length; i++) {
					key = keys[i];
					if (datahat.get(key.toLowerCase()) != null) {
						// identify 0 means Unicode, 1 means native, and any other code means the
						// plain string.
						value = identify == 0 ? getFieldByName(
								key).asUnicode()
								: identify == 1 ? getFieldByName(
										key).asNative()
										: getFieldByName(key).asString();
						// The event is created only when a convertor exists; its numeric flag is
						// read after convertElement, so the convertor can mark a value to be
						// written without quotes.
						ConvertEvent evt = null;
						if (convertor != null) {
							evt = new ConvertEvent(this, key, value, identify);
							value = convertor.convertElement(evt);
						}

						if (!first) {
							buf.append(",");
						}

						if (evt != null && evt.isNumeric()) {
							buf.append(value == null ? "" : JSONUtility
									.parseJSONString(value));
						} else {
							buf.append("\"")
									.append(
											value == null ? "" : JSONUtility
													.parseJSONString(value))
									.append("\"");
						}

						first = false;
					}
				}
			}
		} else {
			if (datahat != null) {
				String key, value;
				boolean first = true;
				for (Enumeration<String> els = datahat.keys(); els
						.hasMoreElements();) {
					key = els.nextElement();
					value = identify == 0 ? getFieldByName(
							key).asUnicode()
							: identify == 1 ? getFieldByName(
									key).asNative()
									: getFieldByName(key).asString();
					ConvertEvent evt = null;
					if (convertor != null) {
						evt = new ConvertEvent(this, key, value, identify);
						value = convertor.convertElement(evt);
					}

					if (!first) {
						buf.append(",");
					}

					if (evt != null && evt.isNumeric()) {
						buf.append(value == null ? "" : JSONUtility
								.parseJSONString(value));
					} else {
						buf.append("\"")
								.append(
										value == null ? "" : JSONUtility
												.parseJSONString(value))
								.append("\"");
					}

					first = false;
				}
			}
		}

		buf.append(construct ? "]" : "");
		if (tag != null && tag.trim().length() > 0) {
			buf.append("}");
		}

		return buf.toString();
	}

	public String jsonArray(String[] keys) {
		return jsonArray(true, getDefaultConverter(), keys);
	}

	public String jsonData() {
		return jsonData(getDefaultConverter());
	}

	public String jsonData(boolean construct) {
		return jsonData(construct, getDefaultConverter());
	}

	public String jsonData(boolean construct, int identify) {
		return jsonData(construct, identify, null);
	}

	public String jsonData(boolean construct, int identify, String[] keys) {
		return jsonData(construct, identify, keys, getConvertInterface());
	}

	/**
	 * Produces a JSON object of name-value pairs. Values follow the same identify, convertor and
	 * numeric rules as jsonArray. Keys missing from the store are skipped, and construct false
	 * omits the braces.
	 */
	public String jsonData(boolean construct, int identify, String[] keys,
			ConvertInterface convertor) {
		StringBuilder buf = new StringBuilder(construct ? "{" : "");
		if (keys != null && keys.length > 0) {
			if (datahat != null) {
				String key, value;
				boolean first = true;
				for (int i = 0; i < keys.length; i++) {
					key = keys[i];
					if (datahat.get(key.toLowerCase()) != null) {
						value = identify == 0 ? getFieldByName(
								key).asUnicode()
								: identify == 1 ? getFieldByName(
										key).asNative()
										: getFieldByName(key).asString();
						ConvertEvent evt = null;
						if (convertor != null) {
							evt = new ConvertEvent(this, key, value, identify);
							value = convertor.convertElement(evt);
						}

						if (!first) {
							buf.append(",");
						}

						// Both branches of the nested choice give the caller's spelling, since key
						// is keys[i].
						buf.append("\"").append(
								convertor == null ? key
										: convertor.isKeyIgnoreCase() ? key
												: keys[i]).append("\":");
						if (evt != null && evt.isNumeric()) {
							buf.append(value == null ? "" : JSONUtility
									.parseJSONString(value));
						} else {
							buf.append("\"")
									.append(
											value == null ? "" : JSONUtility
													.parseJSONString(value))
									.append("\"");
						}

						first = false;
					}
				}
			}
		} else {
			if (datahat != null) {
				String key, value;
				boolean first = true;
				for (Enumeration<String> els = datahat.keys(); els
						.hasMoreElements();) {
					key = els.nextElement();
					String keyName = key;
					// Stored keys are lower-cased. When a convertor that respects case is present,
					// the schema's declared name is used instead when the field exists there, so
					// stored empname with schema name EmpName is written as "EmpName".
					if (meta != null && convertor != null
							&& !convertor.isKeyIgnoreCase()) {
						BeanFieldInterface b = meta.getColumn(key);
						if (b != null) {
							keyName = b.getName();
						}
					}

					value = identify == 0 ? getFieldByName(
							key).asUnicode()
							: identify == 1 ? getFieldByName(
									key).asNative()
									: getFieldByName(key).asString();
					ConvertEvent evt = null;
					if (convertor != null) {
						evt = new ConvertEvent(this, key, value, identify);
						value = convertor.convertElement(evt);
					}

					if (!first) {
						buf.append(",");
					}

					buf
							.append("\"")
							.append(
									convertor == null ? key
											: convertor.isKeyIgnoreCase() ? key
													: keyName).append("\":");
					if (evt != null && evt.isNumeric()) {
						buf.append(value == null ? "" : JSONUtility
								.parseJSONString(value));
					} else {
						buf
								.append("\"")
								.append(
										value == null ? "" : JSONUtility
												.parseJSONString(value))
								.append("\"");
					}

					first = false;
				}
			}
		}

		buf.append(construct ? "}" : "");
		return buf.toString();
	}

	public String jsonData(int identify) {
		return jsonData(identify, null);
	}

	public String jsonData(int identify, String[] keys) {
		return jsonData(true, identify, keys);
	}

	public String jsonData(int identify, String[] keys, ConvertInterface convert) {
		return jsonData(true, identify, keys, convert);
	}

	public String jsonData(String[] keys) {
		return jsonData(true, getDefaultConverter(), keys);
	}

	/**
	 * With preserveXML true, identify 0 gives Unicode and 1 native; any other case gives plain
	 * asString.
	 */
	public String jsonElements(boolean construct, boolean preserveXML,
			int identify, String keyField, String valueField) {
		// Writes exactly one pair whose JSON key is the value of keyField, not its name. If either
		// field name is null, only the braces, or nothing at all, are returned.
		StringBuilder buf = new StringBuilder(construct ? "{" : "");
		if (keyField != null && valueField != null) {
			String keyString = preserveXML && identify == 0 ? getFieldByName(
					keyField).asUnicode()
					: preserveXML && identify == 1 ? getFieldByName(
							keyField).asNative()
							: getFieldByName(keyField).asString();
			String valueString = preserveXML && identify == 0 ? getFieldByName(
					valueField).asUnicode()
					: preserveXML && identify == 1 ? getFieldByName(
							valueField).asNative()
							: getFieldByName(valueField).asString();

			buf
					.append("\"")
					.append(
							JSONUtility.parseJSONString(keyString) + "\":\""
									+ JSONUtility.parseJSONString(valueString))
					.append("\"");
		}

		buf.append(construct ? "}" : "");
		return buf.toString();
	}

	public String jsonElements(boolean construct, int identify,
			String keyField, String valueField) {
		return jsonElements(construct, true, identify, keyField, valueField);
	}

	public String jsonElements(boolean construct, String keyField,
			String valueField) {
		return jsonElements(construct, true, getDefaultConverter(), keyField,
				valueField);
	}

	public List<Object> list() {
		return null;
	}

	public void loadDOM(DOMReader dom) throws Exception {
	}

	public void loadDOM(Element element) throws Exception {
	}

	public void loadXML(InputStream stream) throws Exception {
	}

	public void loadXML(String xml) throws Exception {
	}

	public void mapClass(Class... classes) {
		mapclasses = classes;
	}

	public Class[] mapClasses() {
		return mapclasses;
	}

	public Enumeration<BeanSchemaInterface> masters() {
		return null;
	}

	public void obtain(GlobalBean global) {
		obtain(global, false);
	}

	/**
	 * A blank or missing language in the GlobalBean leaves the current one in place. The force
	 * flag is always overwritten with forced, even when no language is found.
	 */
	public void obtain(GlobalBean global, boolean forced) {
		if (global == null) {
			return;
		}

		if (global.getFsLanguage() != null
				&& global.getFsLanguage().trim().length() > 0) {
			setDefaultLanguage(global.getFsLanguage());
		}

		forceReform(forced);
	}

	public void obtain(HttpSession session, HttpServletRequest request) {
		obtain(session, request, false);
	}

	/**
	 * A null session returns at once and leaves the force flag unchanged. The fsLanguage request
	 * parameter is read after the session attribute default_language, so when both are non-blank
	 * the request wins. With a null request, the session language and force flag still apply.
	 */
	public void obtain(HttpSession session, HttpServletRequest request,
			boolean forced) {
		if (session == null) {
			return;
		}

		String lang = (String) session.getAttribute("default_language");
		if (lang != null && lang.trim().length() > 0) {
			setDefaultLanguage(lang);
		}

		forceReform(forced);

		if (request == null) {
			return;
		}

		lang = PageUtility.getParameter(request, "fsLanguage");
		if (lang != null && lang.trim().length() > 0) {
			setDefaultLanguage(lang);
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setBeanConvertInterface(BeanConvertInterface converter) {
		this.converter = converter;
	}

	public void setConvertInterface(ConvertInterface convertInterface) {
		this.convertInterface = convertInterface;
	}

	public void setDefaultConverter(int converter) {
		defaultConverter = converter;
	}

	public void setDefaultLanguage(String language) {
		defaultLanguage = language;
	}

	public void setEffectedOutTransactions(boolean effectedOutTransactions) {
		this.effectedOutTransactions = effectedOutTransactions;
	}

	public void setElementIndex(int index) {
		elementIndex = index;
	}

	public void setPreservedXML(boolean preserved) {
		xmlPreserved = preserved;
	}

	public void setReformAdapter(ReformAdapter reform) {
		this.reformer = reform;
	}

	public void setRootTag(String tag) {
		rootTag = tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Lists the raw stored values, keyed by lower-case name, without the reform or escaping that
	 * getMember applies.
	 */
	public String toString() {
		return super.toString() + "=" + datahat.toString();
	}

	public String toXML() {
		return xmlData();
	}

	public String toXMLData() {
		return xmlData();
	}

	/**
	 * Removes only this name. Other names bound to the same BeanValue keep it.
	 */
	public void unbind(String targetFieldName) {
		if (targetFieldName == null || targetFieldName.trim().length() <= 0) {
			return;
		}

		datahat.remove(targetFieldName.toLowerCase());
	}

	/**
	 * Only beans that are BeanSchema instances are adopted; anything else is ignored. The schema,
	 * field map and properties are taken by reference, so writes through either bean show in both.
	 * Converter, language and reform settings stay as they were on this bean.
	 */
	public void wrap(BeanSchemaInterface bean) {
		if (bean == null) {
			return;
		}

		if (bean instanceof BeanSchema) {
			BeanSchema bs = (BeanSchema) bean;
			setSchema(bs.getSchema());
			datahat = bs.datahat;
			affectTransactions(bs.effectedTransactions());
			collectClass(bean.collectClass());
			containClass(bean.containClass());
			setAction(bean.getAction());
			setTag(bean.getTag());
			properties = bean.getProperties();
		}
	}

	public String xmlData() {
		return xmlData(getDefaultConverter());
	}

	public String xmlData(int identify) {
		return xmlData(identify, null, null);
	}

	public String xmlData(int identify, String tagName) {
		return xmlData(identify, tagName, null);
	}

	public String xmlData(int identify, String tagName, String[] keys) {
		return xmlData(identify, tagName, keys, getConvertInterface());
	}

	/**
	 * Emits one element per field with no root element. A non-blank tagName replaces every element
	 * name. Values are escaped with preserveXML, and a null value gives an empty element.
	 */
	public String xmlData(int identify, String tagName, String[] keys,
			ConvertInterface convertor) {
		StringBuilder buf = new StringBuilder();
		if (keys != null && keys.length > 0) {
			if (datahat != null) {
				String key, tagElement, value;
				for (int i = 0; i < keys.length; i++) {
					key = keys[i];
					tagElement = tagName == null || tagName.trim().length() <= 0 ? convertor == null ? key
							: convertor.isKeyIgnoreCase() ? key : keys[i]
							: tagName;
					// Unlike the JSON writers, a requested key missing from the store still
					// produces an empty element, so the output keeps one element per requested
					// key.
					if (datahat.get(key.toLowerCase()) != null) {
						value = identify == 0 ? getFieldByName(
								key).asUnicode()
								: identify == 1 ? getFieldByName(
										key).asNative()
										: getFieldByName(key).asString();
						if (convertor != null) {
							value = convertor.convertElement(new ConvertEvent(
									this, key, value, identify));
						}

						buf.append("<").append(tagElement).append(">").append(
								value == null ? "" : BeanUtility
										.preserveXML(value)).append("</")
								.append(tagElement).append(">");
					} else {
						buf.append("<").append(tagElement).append("></")
								.append(tagElement).append(">");
					}
				}
			}
		} else {
			if (datahat != null) {
				String key, tagElement, value;
				for (Enumeration<String> els = datahat.keys(); els
						.hasMoreElements();) {
					key = els.nextElement();
					String keyName = key;
					// Same schema-name lookup as jsonData: a case-respecting convertor causes the
					// declared column name to be used as the element name.
					if (meta != null && convertor != null
							&& !convertor.isKeyIgnoreCase()) {
						BeanFieldInterface b = meta.getColumn(key);
						if (b != null) {
							keyName = b.getName();
						}
					}

					tagElement = tagName == null || tagName.trim().length() <= 0 ? convertor == null ? key
							: convertor.isKeyIgnoreCase() ? key : keyName
							: tagName;
					value = identify == 0 ? getFieldByName(
							key).asUnicode()
							: identify == 1 ? getFieldByName(
									key).asNative()
									: getFieldByName(key).asString();
					if (convertor != null) {
						value = convertor.convertElement(new ConvertEvent(this,
								key, value, identify));
					}

					buf.append("<").append(tagElement).append(">").append(
							value == null ? "" : BeanUtility
									.preserveXML(value)).append("</").append(
							tagElement).append(">");
				}
			}
		}

		return buf.toString();
	}

	public String xmlData(int identify, String[] keys) {
		return xmlData(identify, null, keys);
	}

	public String xmlData(String tagName) {
		return xmlData(getDefaultConverter(), tagName);
	}
}
