/*
 * Flattens an XML stream into string maps using an XmlPullParser, keyed by local names since the
 * factory is namespace aware. parse collects every attribute and element text of the document into
 * one Map, where a later name overwrites an earlier one. parseAsList keeps one Map per element on
 * a stack and adds it to the list at the element's end tag. main prints parseAsList's result for a
 * file named on the command line.
 */
package com.fs.dom;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser
{
	public XMLParser()
	{ }

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				String filename = args[0];
				XMLParser xp = new XMLParser();
				java.io.FileInputStream fis = new java.io.FileInputStream(filename);
				List list = xp.parseAsList(fis);
				System.out.println(list);
			}else{
				System.out.println(new StringBuilder().append("USAGE : ").append(XMLParser.class).append(" xml-file-name").toString());				
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Parse AS XML to Map 
	 */
	public Map<String,String> parse(InputStream is) throws Exception
	{
		Map<String,String> result = new java.util.HashMap<String,String>();

		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;        
		try{
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			parser = factory.newPullParser();
			// A null encoding lets the parser detect it from the stream; the stream is not closed
			// here, so the caller owns it.
			parser.setInput(is, null);

			String text = null;
			for (int eventType=parser.getEventType();eventType != XmlPullParser.END_DOCUMENT;eventType=parser.next())
			{
				String tagname = parser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						text = null;
						for (int i=0, isz=parser.getAttributeCount();i<isz;i++)
						{
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							result.put(name, value);
						}
						break;                           
					case XmlPullParser.END_TAG:
						// Text is cleared at each start tag, so an element that only holds child
						// elements maps to null: <a><b>x</b></a> gives b=x and a=null.
						result.put(tagname, text);
						text = null;
						break;                              
					// Whitespace-only text is ignored so indentation cannot replace an element's
					// value.
					case XmlPullParser.TEXT : if (!parser.isWhitespace()) text = parser.getText();
						break;	
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			factory = null;
			parser = null;
		}
		return result;
	}

	/**
	 * Parse AS XML to List<Map<String,String>>
	 */
	public List<Map<String,String>> parseAsList(InputStream is) throws Exception
	{
		List<Map<String,String>> result = new java.util.ArrayList<Map<String,String>>();
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		try
		{
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			parser = factory.newPullParser();
			parser.setInput(is, null);

			String text = null;
			Map<String,String> map = null;
			java.util.LinkedList<Map<String,String>> stack = new java.util.LinkedList<Map<String,String>>();
			for (int eventType=parser.getEventType();eventType != XmlPullParser.END_DOCUMENT;eventType=parser.next())
			{
				String tagname = parser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_TAG : 
						map = new java.util.HashMap<String,String>();
						// Each element gets its own map, popped at its end tag; the parser rejects
						// mismatched tags, so the pop always matches the open element.
						stack.push(map);
						text = null;
						for (int i=0,isz=parser.getAttributeCount();i<isz;i++)
						{
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							map.put(name, value);                    
						}
						break;                           
					case XmlPullParser.END_TAG:                    
						map = stack.pop();
						map.put(tagname, text);
						// Maps are added in end-tag order, so children precede parents: <a
						// id="1"><b>x</b></a> gives [{b=x}, {id=1, a=null}].
						result.add(map);
						text = null;
						break;                              
					case XmlPullParser.TEXT : if (!parser.isWhitespace()) text = parser.getText();
						break;	
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			factory = null;
			parser = null;
		}
		return result;        
	}

}
