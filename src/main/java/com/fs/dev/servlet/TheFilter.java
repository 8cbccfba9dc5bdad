package com.fs.dev.servlet;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * TheFilter keeps a filter setting.
 * Each setting is composed by filter name and fields related to filter name.<br>
 * for example :
 * <pre>
 * filter.init({XML document format}) : init a filter
 *    <filter name="search">
 *        <field>user_code,user_name</field>
 *        <key>user_code</key>
 *    </filter> 
 * update :
 * update specific filterset field
 *		filter.setFields({fields})
 *		filter.setPath({path}) : for field in table1.field1
 * </pre> 
 */
public class TheFilter extends VersionAdapter implements Serializable {
	/**
	 * Filter name
	 */
	public String filter 	= null;	
	/**
	 * Fields filter setting field list(could be used for multi language)
	 */
	public String fields 	= null;	
	/**
	 * If not null, field must have prefix as refence path
	 */
	public String path 	= null;		
	/**
	 * Fields as a primary key 
	 */
	public String keys 	= null;	
	/**
	 * Field list for multi language
	 */
	public Properties language = new Properties();
	
	/**
	 * Place holder
	 */
	public Properties values = new Properties();

	public TheFilter(){}

	public TheFilter(Element element){
		init(element);
	}
	
	public TheFilter(String filter, String fields){
		this(filter, fields, null);
	}
	
	public TheFilter(String filter, String fields, String path){
		this.filter = filter;
		this.fields = fields;
		this.path	= path;
	}
	
	protected void finalize() throws Throwable{
		this.filter = null;
		this.fields = null;
		this.path = null;
		this.keys = null;
		
		if(this.language != null){
			this.language.clear();
		}
		
		if(this.values != null){
			this.values.clear();
		}
		
		this.language = null;
		this.values = null;

		super.finalize();
	}

	/**
	 * Missing or empty attributes leave the current filter and path unchanged, because DOM
	 * getAttribute returns "" rather than null for an absent attribute.
	 */
	protected void initAttributes(Element element){
		String attr = element.getAttribute("name");
		if(attr != null && !attr.equals("")){
			this.filter = attr;
		}
		
		attr = element.getAttribute("path");
		if(attr != null && !attr.equals("")){
			this.path = attr;
		}
	}

	/**
	 * Each child element's tag name becomes the language key and its first child's text becomes
	 * the field list. For example, <EN>code.codeEn</EN> stores EN=code.codeEn. An element with no
	 * text is dropped by setFields.
	 */
	protected void initLanguage(Element element){
		NodeList list = element.getChildNodes();
		for(int idx=0;idx<list.getLength();idx++){
			Node node = list.item(idx);
			if(node.getNodeType() == Node.ELEMENT_NODE){
				String lang = node.getNodeName();
				String fields = null;
				if(node.getFirstChild() != null){
					fields = node.getFirstChild().getNodeValue();
				}
				setFields(lang, fields);
			}
		}
	}

	
	public String fetchVersion(){
		StringBuffer buf = new StringBuffer();
		buf.append(super.fetchVersion());
		buf.append(TheFilter.class);
		buf.append("=");
		buf.append("$Revision: 1.1 $\n");
		return buf.toString();
	}

	
	public String getFields(){
		return this.fields;
	}

	/**
	 * Returns the fields set for the language, or the default fields if none.
	 * 
	 * @param lang
	 * @return
	 */
	public String getFields(String lang){
		// The lookup is exact and case sensitive, and an unknown language falls back to the
		// default fields. A null lang throws NullPointerException, because Properties rejects null
		// keys.
		String fields = (String)this.language.get(lang);
		if(fields != null){
			return fields;
		}
		return this.fields;
	}

	public String getFilter(){
		return this.filter;
	}
	
	public String getKeys(){
		return this.keys;
	}
	
	public String getPath(){
		return this.path;
	}

	public String getValue(String key){
		return this.values.getProperty(key);  
	}
	
	/**
	 * Attributes are read first, then child nodes in document order. A later field, key or bare
	 * text replaces an earlier one, so the last one wins.
	 */
	public void init(Element element){
		/**
		 * Init setting attributes
		 */
		initAttributes(element);
		
		/**
		 * Init setting element
		 */
		NodeList list = element.getChildNodes();
		for(int idx=0;idx<list.getLength();idx++){
			Node node = list.item(idx);
			if(node.getNodeType() == Node.ELEMENT_NODE){
				if(node.getNodeName().equals("field")){
					// Only the first child node is read, so mixed content inside <field> keeps
					// just its first text node.
					if(node.getFirstChild() != null){
						this.fields = node.getFirstChild().getNodeValue();
					}
				}else if(node.getNodeName().equals("key")){
					if(node.getFirstChild() != null){
						this.keys = node.getFirstChild().getNodeValue();
					}
				}else if(node.getNodeName().equals("language")){
					initLanguage((Element)node);
				}
			}else if (node.getNodeType() == Node.TEXT_NODE){
				String text = node.getNodeValue().trim();
				if(text.length() > 0){
					this.fields = text;
				}
			}
		}
	}
	
	
	public void setFields(String fields){
		this.fields = fields;
	}

	/**
	 * Update filterset field which is field set for multi language.<br>
	 * for example :<br>
	 * <pre>
	 * XML document format ::
	 * <filter name="search">
	 *   <field>*,code,name</field>
	 *   <language>
	 *     <EN>code.codeEn,name.nameEn</EN>
	 *     <TH>code.codeTh,name.nameTh</TH>
	 *   </language>
	 * </filter>
	 * (case of English) call setFields("EN", "code.codeEn,name.nameEn");
	 * </pre>
	 * 
	 * @param lang
	 * @param fields
	 */
	public void setFields(String lang, String fields){
		// A null language or field list is ignored rather than stored, since Properties cannot
		// hold null.
		if(lang == null){
			return;
		}
		if(fields == null){
			return;
		}
		this.language.put(lang, fields);
	}
	
	public void setFilter(String filter){
		this.filter = filter;
	}
	
	public void setKeys(String keys){
		this.keys = keys;
	}
	
	public void setPath(String path){
		this.path = path;
	}

	/**
	 * keep any values assigned.
	 *  
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value){
		// A null key or value is ignored, since Properties cannot hold null.
		if(key == null){
			return;
		}
		if(value == null){
			return;
		}
		this.values.put(key, value);
	}

	/**
	 * The values placeholder is not part of this text.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		buf.append("{");
		buf.append("filter=");
		buf.append(this.filter);
		buf.append(",fields=");
		buf.append(this.fields);
		buf.append(",path=");
		buf.append(this.path);
		buf.append(",keys=");
		buf.append(this.keys);
		buf.append(",language=");
		buf.append(this.language);
		buf.append("}");
		return buf.toString();
	}
	

	/**
	 * Reads the XML file given as first argument and prints each filter element found.
	 * 
	 * @param argv
	 */
	public static void main(String argv[]){
		// Only <filter> elements that are direct children of the root are read, and each one is
		// printed. Any failure is printed, not thrown.
		try{
			if(argv.length > 0){
				FileInputStream inputstream = new FileInputStream(argv[0]);
				DocumentBuilderFactory factory = DOMReader.getDocumentBuilderFactory();
			    factory.setNamespaceAware(true);
			    DocumentBuilder builder = null;
		        try {
		            builder = factory.newDocumentBuilder();
		        }
		        catch (ParserConfigurationException e) {
		        	// The stream is closed here because the finally below is not yet in effect
		        	// when the builder cannot be created.
		        	inputstream.close();
		            throw new SAXException("Error creating document builder", e);
		        }
	    
		        Document root = null;
		        try {
		        	root = builder.parse(inputstream);
		        }
		        finally{
		        	inputstream.close();
		        }
			    Element element = root.getDocumentElement();
			    NodeList list = element.getChildNodes();
			    for(int idx=0;idx<list.getLength();idx++){
			    	Node node = list.item(idx);
			    	if(node.getNodeType() == Node.ELEMENT_NODE){
			    		if(node.getNodeName().equals("filter")){
			    			TheFilter filter = new TheFilter((Element)node);
			    			System.out.println(filter);
			    		}
			    	}
			    }
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
}
