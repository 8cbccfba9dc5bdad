package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

/**
 * This is a very simple XML parser for simple purpose.<br>
 * <br>
 * Here is a example: The name of the XML root is "person". The following
 * methods have the same result: "the_name" of the person is "tso"<br>
 * <i>1. <person the_name="tso">xxx</person></i><br>
 * <i>2. <person the_name="tso"/></i><br>
 * <i>3. <the_name="tso"> xxx</person></i><br>
 */
public class MiniXMLParser extends VersionAdapter {
	/** The start offset of the current XML string. */
	private int miStart = 0;

	/*
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	public String fetchVersion() {
		return super.fetchVersion() + MiniXMLParser.class + "=$Revision: 1.1 $\n";
	}

	/**
	 * For testing
	 * 
	 * @param args String[]
	 */
	public static void main(String args[]) {
		StringBuffer xml = new StringBuffer();

		xml.append("<root name=\"tso\">");
		xml.append("	<body>tso testing</body>");
		xml.append("	<value>tassun</value>");
		xml.append("</root>");

		String tag = "value";
		MiniXMLParser p = new MiniXMLParser();
		String str = p.parseTag(xml.toString(), tag);
		System.out.println(tag + "=" + str);

		tag = "name";
		str = p.parseTag(xml.toString(), tag);
		System.out.println(tag + "=" + str);
	}

	/**
	 * Parse the next tag for the given XML and tag without tag but the
	 * relative value only.
	 * 
	 * @param XML String like "&lt;body&gt;tso testing&lt;/body&gt;"
	 * @param tag String
	 * @return String
	 */
	public String parseNextTag(String XML, String tag) {
		return this.parseNextTag(XML, tag, false);
	}

	/**
	 * Parse the next tag for the given XML and tag with tag or without tag.
	 * 
	 * @param XML String like "&lt;body&gt;tso testing&lt;/body&gt;"
	 * @param tag String
	 * @param includeTags boolean
	 * @return String
	 */
	public String parseNextTag(String XML, String tag, boolean includeTags) {
		String sParseTag = null;
		// Searching runs on a lower-case copy so tag names match in any case. Substrings are cut
		// from XML, so the returned text keeps its case.
		String sLowerCaseXML = XML.toLowerCase();

		// An offset left over from a longer string is reset so the search starts inside this one.
		if (miStart < 0 || miStart > sLowerCaseXML.length()) {
			miStart = 0;
		}
		if (sLowerCaseXML.length() == 0) {
			return null;
		}

		int iFromIndex = miStart;

		// Cleared before searching, so a lookup that finds nothing makes the next call start from
		// the beginning.
		miStart = 0;

		tag = tag.toLowerCase();
		int iSelfClose = sLowerCaseXML.indexOf("<".concat(tag).concat("/>"), iFromIndex);
		int iOpen = sLowerCaseXML.indexOf("<".concat(tag).concat(">"), iFromIndex);
		int iOpenAttr = sLowerCaseXML.indexOf("<".concat(tag).concat(" "), iFromIndex);
		if (iSelfClose != -1 && (iOpen == -1 || iSelfClose < iOpen) && (iOpenAttr == -1 || iSelfClose < iOpenAttr)) {
			// Skips the whole self-closing tag. For tag "br", "<br/>" is 2 + 3 = 5 characters.
			miStart = iSelfClose + tag.length() + 3;
			if (includeTags) {
				return "<".concat(tag).concat("/>");
			} else {
				return "";
			}
		}

		int iStart = sLowerCaseXML.indexOf("<".concat(tag).concat(">"), iFromIndex);

		if (iStart == -1) {
			iStart = sLowerCaseXML.indexOf("<".concat(tag).concat(" "), iFromIndex);
			if (iStart != -1) {
				int iEnd = sLowerCaseXML.indexOf(">", iStart + 1);

				if (iEnd != -1) {
					if (sLowerCaseXML.charAt(iEnd - 1) == '/') {
						miStart = iEnd + 1;
						try {
							if (!includeTags) {
								return "";
							} else {
								return XML.substring(iStart, iEnd + 1);
							}
						} catch (StringIndexOutOfBoundsException e) {
							return null;
						}
					} else {
						if (!includeTags) {
							iStart = iEnd + 1;
						}
					}
				}
			}
		} else if (!includeTags) {
			// Steps past "<tag>", which is the tag length plus 2. "<body>" gives 4 + 2 = 6.
			iStart = iStart + tag.length() + 2;
		}
		if (iStart != -1) {
			String sEndTag = "</".concat(tag).concat(">");
			int iEnd = sLowerCaseXML.indexOf(sEndTag, iFromIndex);

			if (iEnd != -1) {
				try {
					if (includeTags) {
						sParseTag = XML.substring(iStart, iEnd + sEndTag.length());
					} else {
						sParseTag = XML.substring(iStart, iEnd);
					}
				} catch (StringIndexOutOfBoundsException e) {
					sParseTag = null;
				}
				miStart = iEnd + 1;
			} else {
				try {
					if (includeTags) {
						sParseTag = XML.substring(iStart, XML.indexOf("/>", iStart + 1) + 2);
					} else {
						sParseTag = "";
					}
				} catch (StringIndexOutOfBoundsException e) {
					sParseTag = null;
				}
			}

		} else {
			iStart = sLowerCaseXML.indexOf(tag + "=", iFromIndex);
			// Rejects hits whose preceding character is neither whitespace nor '<', so looking up
			// "name" skips "the_name=". A hit at offset 0 is kept as is.
			while (iStart > 0 && !Character.isWhitespace(sLowerCaseXML.charAt(iStart - 1)) && sLowerCaseXML.charAt(iStart - 1) != '<') {
				iStart = sLowerCaseXML.indexOf(tag + "=", iStart + 1);
			}
			if (iStart != -1) {
				iStart += tag.length() + 1;

				// The character right after '=' is taken as the quote, and the value runs to its
				// next occurrence. For name="tso" the value is tso.
				String sSurroundingChar = sLowerCaseXML.substring(iStart, iStart + 1);
				int iEnd = sLowerCaseXML.indexOf(sSurroundingChar, iStart + 1);

				if (iEnd != -1) {
					iStart += 1;
					try {
						sParseTag = XML.substring(iStart, iEnd);
					} catch (StringIndexOutOfBoundsException e) {
						sParseTag = null;
					}
					miStart = iEnd + 1;
				}
			}
		}

		return sParseTag;
	}

	/**
	 * Parse the tag for the given XML and tag without tag but the relative
	 * value only.
	 * 
	 * @param XML String like "&lt;body&gt;tso testing&lt;/body&gt;"
	 * @param tag String
	 * @return String
	 */
	public String parseTag(String XML, String tag) {
		// Always searches from the start, while parseNextTag continues after the previous match.
		miStart = 0;
		return this.parseNextTag(XML, tag, false);
	}

	/**
	 * Parse the tag for the given XML and tag with tag or without tag.
	 * 
	 * @param XML String like "&lt;body&gt;tso testing&lt;/body&gt;"
	 * @param tag String
	 * @param includeTags boolean
	 * @return String
	 */
	public String parseTag(String XML, String tag, boolean includeTags) {
		miStart = 0;
		return this.parseNextTag(XML, tag, includeTags);
	}
}
