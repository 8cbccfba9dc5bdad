package com.fs.bean.util;

import java.io.File;
import java.io.InputStream;

/**
 * <p><strong>LabelValidator</strong></p>
 *
 * this class check field lists with label
 */
public class LabelValidator {
	//----------------------------------------------------------------------
	// Fields
	//----------------------------------------------------------------------
	private XMLProperties xprop = null;
	private String tagName = null;
	private String suffix = "_label";

	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------
	public LabelValidator(File file) throws Exception {
		super();
		xprop = new XMLProperties(file);
	}

	public LabelValidator(InputStream input) throws Exception {
		super();
		xprop = new XMLProperties(input);
	}

	public LabelValidator(String fileName) throws Exception {
		super();
		xprop = new XMLProperties(fileName);
	}

	//----------------------------------------------------------------------
	// Public static methods
	//----------------------------------------------------------------------
	/* check fieldName is required inside fieldLists */
	public static boolean hasRequired(String fieldName, String... fieldLists) {
		return hasRequired(fieldName, "_label", fieldLists);
	}

	/* check fieldName is required inside fieldLists */
	public static boolean hasRequired(String fieldName, String suffix, String... fieldLists) {
		if(fieldLists != null) {
			for(String f: fieldLists)
				if(f != null && f.length() > 0) {
					if(f.equals(fieldName))
						return true;
				}
			for(String f: fieldLists)
				if(f != null && f.length() > 0) {
					if(f.equals(fieldName+suffix))
						return true;
				}
		}
		return false;
	}

	//----------------------------------------------------------------------
	// Public methods (Getter and Setter)
	//----------------------------------------------------------------------
	/* get suffix */
	public String getSuffix() {
		return suffix;
	}

	/* get tagName */
	public String getTagName() {
		return tagName;
	}

	/* check fieldName is required (fieldList use tagName and suffix) */
	public boolean isRequired(String fieldName) {
		return isRequired(fieldName, getTagName(), getSuffix());
	}

	/* check fieldName is required (fieldList use tagName and suffix)*/
	public boolean isRequired(String fieldName, String suffix) {
		return isRequired(fieldName, getTagName(), suffix);
	}

	/* check fieldName is required base on tagName in xml */
	public boolean isRequired(String fieldName, String tagName, String suffix) {
		String fields = xprop.getNodeValue(tagName);
		System.out.println("fields list = " + fields);
		if(fields != null && fields.trim().length() > 0) {
			return hasRequired(fieldName, suffix, fields.split(","));
		}
		return false;
	}

	/* set suffix */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/* set tagName as root/tagName in xml file */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	//----------------------------------------------------------------------
	// Main methods
	//----------------------------------------------------------------------
	/* for execution */
	public static void main(String args[]) {
		try {
			if(args.length > 0) {
				String field = null;
				String tag = null;
				String suffix = null;
				if(args.length > 1)
					field = args[1];
				if(args.length > 2)
					tag = args[2];
				if(args.length > 3)
					suffix = args[3];
				String filename = args[0];
				// Nothing runs unless both a field and a tag are given, even though the usage text
				// shows the tag as optional.
				if(tag != null && field != null) {
					LabelValidator lb = new LabelValidator(filename);
					if(suffix != null)
						lb.setSuffix(suffix);
					if(tag != null)
						lb.setTagName(tag);
					System.out.println("validate field="+field+" with tag="+tag);
					System.out.println(lb.isRequired(field));
				}
			} else {
				System.out.println("USAGE : " + LabelValidator.class + " xml-file field-name [tag-name] [suffix]");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
