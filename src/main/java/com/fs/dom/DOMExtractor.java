package com.fs.dom;

import com.fs.bean.util.BeanUtility;
import com.fs.interfaces.RelatableInterface;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Extract XML values to a List map variables for further use
 * (1) Convert value to number, date, time, timestamp and util date if the node attribute
 *     xtype="number|date|time|timestamp|udate" 
 */
public class DOMExtractor extends DOMReader
{
	private BeanUtility butil;
	
	public DOMExtractor()
	{
		// Defaults to depth 1, so one level of child elements becomes rows.
		this(1);
	}
	
	public DOMExtractor(PrintWriter out)
	{
		super(out);
		this.butil = new BeanUtility();
	}
	
	public DOMExtractor(int depth)
	{
		super(depth);
		this.butil = new BeanUtility();
	}
	
	public DOMExtractor(RelatableInterface parent)
	{
		super(parent);
		this.butil = new BeanUtility();
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		this.butil = null;
		super.finalize();
	}
	
	/**
	 * Returns the text unchanged when itemnode is null, has no xtype attribute, or the xtype value
	 * is not one of the listed types. A matching type returns whatever the BeanUtility parser
	 * yields for that text.
	 */
	public Object parseValue(String value, Node itemnode)
	{
		String type = null;
		
		if (itemnode != null)
		{
			if (itemnode.hasAttributes())
			{
				int ksz = itemnode.getAttributes().getLength();
				for (int k = 0; k < ksz; k++)
				{
					Node attr = itemnode.getAttributes().item(k);
					// Only the first attribute named xtype in any case is used. Its name is
					// compared case-insensitively, as is its value below.
					if (attr != null && "xtype".equalsIgnoreCase(attr.getNodeName()))
					{
						type = attr.getNodeValue();
						break;
					}
				}
			}
		}
		
		if (type != null)
		{
			if ("number".equalsIgnoreCase(type)) return this.butil.parseBigDecimal(value);
			if ("date".equalsIgnoreCase(type)) return this.butil.parseSQLDate(value);
			if ("time".equalsIgnoreCase(type)) return this.butil.parseTime(value);
			if ("timestamp".equalsIgnoreCase(type)) return this.butil.parseTimestamp(value);
			if ("udate".equalsIgnoreCase(type)) return this.butil.parseDate(value);
		}
		
		return value;
	}
	
	/**
	 * Recursive parsing of DOM node
	 * @param node - XML node
	 * @param level - node level to parse
	 * @param alist - output array of elements (shared)
	 * @param ahash - output hash list (shared)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void readContent(Node node, int level, Vector alist, Hashtable ahash)
	{
		// Any null argument or negative level ends the recursion silently instead of throwing.
		if (node == null) return;
		if (level < 0) return;
		if (alist == null) return;
		if (ahash == null) return;
		
		if (node.getNodeType() == Node.ELEMENT_NODE) // parse node attributes
		{
			int ksz = node.getAttributes().getLength();
			for (int k = 0; k < ksz; k++)
			{
				Node attr = node.getAttributes().item(k);
				String value = attr.getNodeValue();
				value = convert(value, getConverter(), getCulture());
				if(value == null) value = "";
				// Attribute values are trimmed here but not at itemhash below.
				ahash.put(attr.getNodeName(), value.trim());
			}
		}
		
		int isz = node.getChildNodes().getLength();
		
		for (int i = 0; i < isz; i++)
		{
			Node itemnode = node.getChildNodes().item(i);
			
			if (itemnode.getNodeType() == Node.TEXT_NODE)
			{
				String value = itemnode.getNodeValue();
				value = convert(value, getConverter(), getCulture());
				if(value == null) value = "";
				Object object = parseValue(value.trim(), itemnode);
				// Whitespace text between child elements also lands here. It is stored under the
				// parent's own name, so a later text node overwrites an earlier one.
				ahash.put(itemnode.getParentNode().getNodeName(), (object == null ? "" : object));
			}
			
			if (itemnode.getNodeType() == Node.ELEMENT_NODE)
			{
				// level counts how many more nesting steps become row lists. At 0 every child
				// element is flattened to a name/value pair in ahash.
				if (level >= 1)
				{
					Hashtable itemhash = new Hashtable();
					Object named = ahash.get(itemnode.getNodeName());
					
					// Always true here because the enclosing branch already checked ELEMENT_NODE.
					// Removing the check would not change behaviour.
					if (itemnode.getNodeType() == Node.ELEMENT_NODE)
					{
						Node txtnode = itemnode.getFirstChild();
						
						if (txtnode != null && txtnode.getNodeType() == Node.TEXT_NODE)
						{
							String value = txtnode.getNodeValue();
							value = convert(value, getConverter(), getCulture());
							if(value == null) value = "";
							Object object = parseValue(value.trim(), itemnode);
							// The value is keyed by the child's tag name in the parent's hash, not
							// in itemhash. Only the first child is examined, so any whitespace
							// before nested elements becomes the stored text.
							ahash.put(itemnode.getNodeName(), (object == null ? "" : object));
						}
						else
						{
							ahash.put(itemnode.getNodeName(), "");
						}
						
						Node attr = null;
						
						int ksz = itemnode.getAttributes().getLength();
						for (int k = 0; k < ksz; k++)
						{
							attr = itemnode.getAttributes().item(k);
							String value = attr.getNodeValue();
							value = convert(value, getConverter(), getCulture());
							if(value == null) value = "";
							itemhash.put(attr.getNodeName(), value);
						}
					}
					
					Vector elmlist = null;
					
					// create child list if nested nodes exists
					int jsz = itemnode.getChildNodes().getLength();
					for (int j = 0; j < jsz; j++)
					{
						Node elmnode = itemnode.getChildNodes().item(j);
						
						if (elmnode.getNodeType() == Node.ELEMENT_NODE)
						{
							// Each distinct child tag name gets one Vector in itemhash, shared
							// across repeated tags. The recursive call below adds each nested row
							// to the list under its own tag name.
							elmlist = (Vector)itemhash.get(elmnode.getNodeName());
							
							if (elmlist == null)
							{
								elmlist = new Vector();
								itemhash.put(elmnode.getNodeName(), elmlist);
							}
						}
					}
					
					// The row map is added only when the element has at least one element child,
					// to the list its parent made for its tag name (that list takes back the name
					// from the text stored above), else to alist. A leaf element at this level goes
					// into ahash as a plain value and is not added as a row.
					if (elmlist != null)
					{
						if (named instanceof Vector)
						{
							((Vector)named).addElement(itemhash);
							ahash.put(itemnode.getNodeName(), named);
						}
						else alist.addElement(itemhash);
					}
					
					// parse the nested XML list if it exists
					readContent(itemnode, (level - 1), elmlist, itemhash);
				}
				else
				{
					Node txtnode = itemnode.getFirstChild();
					
					if (txtnode != null)
					{
						String value = txtnode.getNodeValue();
						value = convert(value, getConverter(), getCulture());
						if(value == null) value = "";
						Object object = parseValue(value.trim(), itemnode);
						ahash.put(itemnode.getNodeName(), (object == null ? "" : object));
					}
					else
					{
						ahash.put(itemnode.getNodeName(), "");
					}
				}
			}
		}
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				String infile = args[0]; int i = 0; String tagname = null; Vector vec = null; int depth = 0;
				if (args.length > 1) tagname = args[1];
				// depth defaults to 0 when not given. It is used both for the extractor and for
				// the tag lookup.
				if (args.length > 2) depth = Integer.parseInt(args[2]);
				DOMExtractor dom = new DOMExtractor(depth);
				try
				{
					if (infile != null && infile.length() > 0)
					{
						FileInputStream file = new FileInputStream(infile);
						// retrieve an XML document and parse it
						vec = dom.loadXML(file);
						if (tagname != null && tagname.length() > 0) vec = dom.getElementsByTagName(tagname, depth);
						System.out.println(dom.getRootAttributes());
						// iterate through the result set and print the elements
						System.out.println(vec); int isz = vec.size();
						for (i = 0; i < isz; i++) System.out.println(i + "." + vec.elementAt(i));
						// Returns only after the file was read. On any exception it falls through
						// to the built-in sample below.
						return;
					}
				}
				catch (Exception ex) { ex.printStackTrace(); }
				// if we are here - we do not have any XML file
				StringBuffer xml = new StringBuffer();
				xml.append("<root>");
				xml.append("\t<row>");
				xml.append("\t\t<custcode>001 A&amp;B</custcode>");
				xml.append("\t\t<account>100-001</account>");
				xml.append("\t\t<amount xtype=\"number\">11000</amount>");
				xml.append("\t\t<curdate xtype=\"udate\">06/01/2013</curdate>");
				xml.append("\t\t<effdate xtype=\"date\">07/01/2013</effdate>");
				xml.append("\t\t<efftime xtype=\"time\">11:40:22</efftime>");
				xml.append("\t\t<edittime xtype=\"timestamp\">2013-02-07 11:40:22</edittime>");
				xml.append("\t</row>");
				xml.append("\t<row>");
				xml.append("\t\t<custcode>002</custcode>");
				xml.append("\t\t<account>200-002</account>");
				xml.append("\t\t<amount xtype=\"number\">22000</amount>");
				xml.append("\t\t<curdate xtype=\"udate\">06/02/2013</curdate>");
				xml.append("\t\t<effdate xtype=\"date\">07/02/2013</effdate>");
				xml.append("\t\t<efftime xtype=\"time\">10:10:10</efftime>");
				// This timestamp uses a different layout than the first row's, showing what
				// parseTimestamp receives for that format.
				xml.append("\t\t<edittime xtype=\"timestamp\">07/02/2013 10:10:10</edittime>");
				xml.append("\t</row>");
				xml.append("</root>");
				// retrieve an XML Document and parse it
				vec = dom.loadXML(xml.toString());
				// iterate through the result set and print the elements
				System.out.println(vec); int isz = vec.size();
				for (i = 0; i < isz; i++)
				{
					Map p = (Map)vec.get(i);
					Iterator it = p.keySet().iterator();
					while (it.hasNext())
					{
						String key = (String)it.next();
						Object object = p.get(key);
						// A null value here would throw on getClass.
						System.out.println(key + "=" + object + ", " + object.getClass());
					}
				}
			}
			else System.out.println("USAGE " + DOMExtractor.class + " xml-file tag-name");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
