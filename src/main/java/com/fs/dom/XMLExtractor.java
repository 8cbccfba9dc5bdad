/*
 * Turns a DOM tree into nested Vectors and Hashtables: extractContent maps the root's name to the
 * result Vector, then readContent walks element children recursively, one depth unit per level. An
 * element whose only child is text, or any element at the last level, becomes a plain value in its
 * parent's Hashtable. Other elements get an empty Vector there and add a Hashtable of their
 * attributes and children to the caller's Vector. main loads a file through the inherited loadXML
 * and prints what comes back.
 */
package com.fs.dom;

import com.fs.interfaces.RelatableInterface;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;

public class XMLExtractor extends DOMExtractor
{

	public XMLExtractor()
	{
		this(1);
	}

	public XMLExtractor(int depth)
	{
		super(depth);
	}

	public XMLExtractor(PrintWriter out)
	{
		super(out);
	}

	public XMLExtractor(RelatableInterface parent)
	{
		super(parent);
	}

	/**
	 * Arguments are the file, an optional tag name whose elements replace the loaded Vector, and
	 * an optional depth defaulting to 1; any exception, including a non-numeric depth, is printed
	 * as a stack trace.
	 */
	public static void main(String args[])
	{
		try
		{
			if (args.length > 0)
			{
				String infile = args[0];
				String tagname = null;
				int depth = 1;
				if (args.length > 1)
					tagname = args[1];
				if (args.length > 2)
					depth = Integer.parseInt(args[2]);

				XMLExtractor dom = new XMLExtractor(depth);

				if (infile != null && infile.length() > 0)
				{
					FileInputStream file = new FileInputStream(infile);
					Vector vec = dom.loadXML(file);

					if (tagname != null && tagname.length() > 0)
					{
						vec = dom.getElementsByTagName(tagname, depth);
					}

					System.out.println(dom.getRootAttributes());
					System.out.println(vec);
					int isz = vec.size();
					for (int i = 0; i < isz; i++)
					{
						System.out.println(i + "." + vec.elementAt(i));
					}
					return;
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public Vector extractContent(org.w3c.dom.Node node)
	{
		if (node == null)
			return null;
		Vector result = new Vector();
		// The inherited hash field is replaced on each call, and its root entry is the same Vector
		// that is returned, so readContent fills both.
		hash = new Hashtable();
		hash.put(node.getNodeName(), result);

		readContent(node, getDepth(), result, hash);
		return result;
	}

	/**
	 * With depth 1, <root><item id="1"><name>A</name></item></root> puts an empty Vector under
	 * item in hash and adds {id=1} to the result; the level-0 pass then adds name with the parsed
	 * value of A to that Hashtable, giving [{id=1, name=A}].
	 */
	public void readContent(Node node, int level, Vector alist, Hashtable ahash)
	{
		if (node == null) {
			return;
		}
		if (level < 0) {
			return;
		}
		// A null list is what ends recursion under an element whose only child is text, since no
		// Vector was created for it.
		if (alist == null) {
			return;			
		} 
		if (ahash == null) {
			return;
		}
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			// Attribute
			int ksz = node.getAttributes().getLength();
			for (int k = 0; k < ksz; k++)
			{
				Node attr = node.getAttributes().item(k);
				String value = attr.getNodeValue();
				value = convert(value, getConverter(), getCulture());
				if (value == null)
					value = "";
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
				if (value == null)
					value = "";
				Object object = parseValue(value.trim(), itemnode);
				// Only a free key is taken, so text directly under the root never replaces the
				// result Vector stored there.
				if (ahash.get(itemnode.getParentNode().getNodeName()) == null)
					ahash.put(itemnode.getParentNode().getNodeName(), (object == null) ? "" : object);
			}

			if (itemnode.getNodeType() == Node.ELEMENT_NODE)
			{
				if (level < 1)
				{
					Node txtnode = itemnode.getFirstChild();
					if (txtnode != null)
					{
						String value = txtnode.getNodeValue();
						value = convert(value, getConverter(), getCulture());
						if (value == null)
							value = "";
						Object object = parseValue(value.trim(), itemnode);
						ahash.put(itemnode.getNodeName(), (object == null) ? "" : object);
					} else
					{
						ahash.put(itemnode.getNodeName(), "");
					}
				} else
				{

					Vector elmlist = null;
					Hashtable itemhash = new Hashtable();

					if (itemnode.getNodeType() == Node.ELEMENT_NODE)
					{
						int len = itemnode.getChildNodes().getLength();
						Node txtnode = itemnode.getFirstChild();
						// Any other child mix, including whitespace text between child elements,
						// gets a Vector instead of a value.
						if (len == 1 && txtnode != null && txtnode.getNodeType() == Node.TEXT_NODE)
						{
							String value = txtnode.getNodeValue();
							value = convert(value, getConverter(), getCulture());
							if (value == null)
								value = "";
							Object object = parseValue(value.trim(), itemnode);
							ahash.put(itemnode.getNodeName(), (object == null) ? "" : object);
						} else
						{
							elmlist = new Vector();
							ahash.put(itemnode.getNodeName(), elmlist);
						}

						int ksz = itemnode.getAttributes().getLength();
						for (int k = 0; k < ksz; k++)
						{
							Node attr = itemnode.getAttributes().item(k);
							String value = attr.getNodeValue();
							value = convert(value, getConverter(), getCulture());
							if (value == null)
								value = "";
							itemhash.put(attr.getNodeName(), value);
						}

					}

					if (elmlist == null)
					{
						int jsz = itemnode.getChildNodes().getLength();
						for (int j = 0; j < jsz; j++)
						{
							Node elmnode = itemnode.getChildNodes().item(j);

							if (elmnode.getNodeType() == Node.ELEMENT_NODE)
							{
								elmlist = (Vector) itemhash.get(elmnode.getNodeName());
								if (elmlist == null)
								{
									elmlist = new Vector();
									itemhash.put(elmnode.getNodeName(), elmlist);
								}
							}

						}
					}

					// Only elements that got a Vector add their Hashtable to the caller's list;
					// single-text elements live only as values in ahash.
					if (elmlist != null)
					{
						alist.addElement(itemhash);
					}
					// Recursing with itemhash puts the child's own attributes and its next-level
					// children into the Hashtable just added to alist.
					readContent(itemnode, (level - 1), elmlist, itemhash);

				} // if (level < 1)
			}
		}	
	}

}
