/*
 * Looks up message text by error code and language in an XML file laid out as root, msg elements
 * with a code attribute, and one child per language, addressed through an XPath string. Each
 * getMessage overload settles on a language and builds that XPath, then getMessageInfo reads it
 * from a stream, a file path, or smart_message.xml in the web application's xml folder. For
 * request-based calls the language comes from the argument, then the request attribute, then the
 * session attribute "default_language", and finally "EN". Nothing is cached: the XML is parsed
 * again on every call.
 */
package com.fs.bean.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * <p><strong>Message Config</strong></p>
 *
 * <p>MessageConfig is the class for get value from smart_message file.</p>
 *
 */
public class MessageConfig {
//----------------------------------------------------------------------
// Public static methods
//----------------------------------------------------------------------
/* get Message info from InputStream */
public static String getMessage(InputStream is, String errorCode, String defaultMessage) {
	String fs_lang = "EN";
	// The code is placed inside the quotes as given, e.g. "E01" gives /root/msg[@code="E01"]/EN.
	return getMessageInfo(is, "/root/msg[@code=\""+errorCode+"\"]/"+fs_lang, defaultMessage);
}

/* get Message info from InputStream */
public static String getMessage(InputStream is, String errorCode, String defaultMessage, String language) {
	String fs_lang = language;
	// Only null becomes EN; an empty language is kept and leaves the XPath ending in "/".
	if (fs_lang == null) {
		fs_lang = "EN";
	}
	return getMessageInfo(is, "/root/msg[@code=\""+errorCode+"\"]/"+fs_lang, defaultMessage);
}

/* get Message info from smart_message.xml */
public static String getMessage(HttpServletRequest request, String errorCode) {
	// With a null default a missing message comes back as "" rather than null.
	return getMessage(request, errorCode, null);
}

/* get Message info from smart_message.xml */
public static String getMessage(HttpServletRequest request, String errorCode, String defaultMessage) {
	return getMessage(request, errorCode, defaultMessage, null);
}

/* get Message info from smart_message.xml */
public static String getMessage(HttpServletRequest request, String errorCode, String defaultMessage, String language) {
	String fs_lang = language;
	// A null request skips both attribute lookups and falls through to EN.
	if (fs_lang == null && request != null) {
		fs_lang = (String) request.getAttribute("default_language");
		if (fs_lang == null) {
			// HttpServletRequest.getSession() creates a session when none exists.
			fs_lang = (String) request.getSession().getAttribute("default_language");
		}
	}
	if (fs_lang == null) {
		fs_lang = "EN";
	}
	return getMessageInfo(request, "/root/msg[@code=\""+errorCode+"\"]/"+fs_lang, defaultMessage);
}

/* get Message info from File */
public static String getMessage(String filename, String errorCode, String defaultMessage) {
	String fs_lang = "EN";
	return getMessageInfo(filename, "/root/msg[@code=\""+errorCode+"\"]/"+fs_lang, defaultMessage);
}

/* get Message info from File */
public static String getMessage(String filename, String errorCode, String defaultMessage, String language) {
	String fs_lang = language;
	if (fs_lang == null) {
		fs_lang = "EN";
	}
	return getMessageInfo(filename, "/root/msg[@code=\""+errorCode+"\"]/"+fs_lang, defaultMessage);
}

/* get Message info from InputStream */
public static String getMessageInfo(InputStream is, String xpath, String defaultMessage) {
	if(is == null)
		return defaultMessage;
	String result = null;
	try {
		// The stream is parsed here but not closed; the caller owns it.
		XMLProperties xp = new XMLProperties(is);
		result = xp.getNodeProperty(xpath);
	}
	catch(Exception ex) {
		ex.printStackTrace();
	}
	// A message that was not found, or a failed parse, yields the default message, or "" when that
	// is null.
	return (result == null)? ((defaultMessage == null)? "" : defaultMessage) : result;
}

/* get Message info from smart_message.xml */
public static String getMessageInfo(HttpServletRequest request, int errorCode, String defaultMessage) {
	return getMessageInfo(request, errorCode, defaultMessage, null);
}

/* get Message info from smart_message.xml */
public static String getMessageInfo(HttpServletRequest request, int errorCode, String defaultMessage, String language) {
	String fs_lang = language;
	if (fs_lang == null && request != null) {
		fs_lang = (String) request.getAttribute("default_language");
		if (fs_lang == null) {
			fs_lang = (String) request.getSession().getAttribute("default_language");
		}
	}
	if (fs_lang == null) {
		fs_lang = "EN";
	}
	// The int code is written as decimal text, so 404 becomes @code="404".
	return getMessageInfo(request, "/root/msg[@code=\""+errorCode+"\"]/"+fs_lang, defaultMessage);
}

/* get Message info from smart_message.xml */
public static String getMessageInfo(HttpServletRequest request, String xpath, String defaultMessage) {
	// The file is always <webapp real path>/xml/smart_message.xml, and the request must not be
	// null here.
	String filename = request.getSession().getServletContext().getRealPath("") + File.separator + "xml" + File.separator + "smart_message.xml";
	return getMessageInfo(filename, xpath, defaultMessage);
}

/* get Message info from File */
public static String getMessageInfo(String filename, String xpath, String defaultMessage) {
	// try-with-resources closes the file stream; a missing file ends in the catch and returns the
	// default message or "".
	try (InputStream is = new FileInputStream(filename)) {
		return getMessageInfo(is, xpath, defaultMessage);
	}
	catch(Exception ex) {
		ex.printStackTrace();
		return (defaultMessage == null)? "" : defaultMessage;
	}
}

/* for execution */
public static void main(String args[]) {
	try {
		String file = "smart_message.xml";
		String lang = "EN";
		String key = null;
		// -f, -key and -lang each take the following argument, and other arguments are ignored;
		// without -key only usage is printed.
		for(int i=0;i<args.length;i++) {
			String para = args[i];
			if(para.equalsIgnoreCase("-f")) {
				if(args.length > i+1)
					file = args[i+1];
			} else
			if(para.equalsIgnoreCase("-key")) {
				if(args.length >i+1)
					key = args[i+1];
			} else
			if(para.equalsIgnoreCase("-lang")) {
				if(args.length > i+1)
					lang = args[i+1];
			}
		}
		if(key != null) {
			// display label
			System.out.println(key+" = " + getMessage(file, key, null, lang));
		} else {
			System.out.println("USAGE : " + MessageConfig.class);
			System.out.println("\t-f smart_message.xml file name");
			System.out.println("\t-key error code");
			System.out.println("\t-lang language");
		}
	} catch(Exception ex) {
		ex.printStackTrace();
	}
}
}
