/*
 * Gathers page-setup helpers for servlet and JSP code: building script and stylesheet tags from
 * comma lists, reading and writing cookies, looking up values in request scope and then session
 * scope, and picking a display language. initialPage sets the request character encoding and the
 * response headers from GlobalVariable settings, so it has to run before request parameters are
 * read. The language comes from a cookie, or else from the browser locale, and initialConfig uses
 * it to load a LabelConfig for the given program id. The instance methods read their settings from
 * GlobalVariable and hand off to the static ones.
 */
package com.fs.dev.util;

import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.LabelConfig;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Screenable {
	public static String createScripts(HttpServletRequest request, String addingScripts) {
		// One timestamp per call is shared by every tag. Because it changes on each render, the
		// URLs differ each time, which keeps browsers from serving a cached copy of the file.
		long curtime = System.currentTimeMillis();
		StringBuffer buf = new StringBuffer();
		if(addingScripts != null && addingScripts.trim().length() > 0) {
			// Tokens are not trimmed, and empty ones are skipped. For example, "a.js,,b.js" yields
			// two tags, while "a.js, b.js" gives a src of " b.js". Null or blank input returns an
			// empty string.
			StringTokenizer token = new StringTokenizer(addingScripts, ",");
			while(token.hasMoreTokens()) {
				String fsScript = token.nextToken();
				buf.append("<script type=\"text/javascript\" src=\"").append(fsScript).append("?").append(curtime).append("\"></script>\n");
			}
		}
		return buf.toString();
	}

	public static String createStyles(HttpServletRequest request, String addingStyles) {
		// Follows the same token, timestamp and empty-input rules as createScripts.
		long curtime = System.currentTimeMillis();
		StringBuffer buf = new StringBuffer();
		if(addingStyles != null && addingStyles.trim().length() > 0) {
			StringTokenizer token = new StringTokenizer(addingStyles, ",");
			while(token.hasMoreTokens()) {
				String fsLinker = token.nextToken();
				buf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(fsLinker).append("?").append(curtime).append("\" />\n");
			}
		}
		return buf.toString();
	}

	public static String getCookie(HttpServletRequest request, String cookieName) {
		Cookie[] cookies = null;
		String cookieValue = "";
		cookies = request.getCookies();
		if (cookies != null) {
			int length = cookies.length;
			// The loop does not stop at a match, so when names repeat, the last matching cookie in
			// the array wins. A missing name and a request with no cookies both give "".
			for (int i = 0; i < length; i++) {
				Cookie cookie = cookies[i];
				if (cookie.getName().equals(cookieName))
					cookieValue = cookie.getValue();
			}

			return cookieValue;
		} else {
			return "";
		}
	}

	public static String getDefaultLanguage(HttpServletRequest request) {
		String fs_lang = null;
		if(request != null) {
			fs_lang = (String) request.getAttribute("default_language");
			if(fs_lang == null) {
				// getSession() creates a session when none exists, so this lookup can start one.
				fs_lang = (String) request.getSession().getAttribute("default_language");
			}
		}
		if(fs_lang == null) {
			fs_lang = "EN";
		}
		return fs_lang;
	}

	public static String getLanguage(HttpServletRequest request, HttpServletResponse response) {
		String language = "";
		String lang = getCookie(request, "cookieLanguage");
		// An empty cookie counts as absent. Only EN and TH are accepted from the locale: a locale
		// language of "fr" becomes "FR", which is replaced by EN. The chosen value is written back
		// as a cookie, so later requests take the cookie branch.
		if ((lang == null) || (lang.equals(""))) {
			Locale locale = request.getLocale();
			language = locale.getLanguage().toUpperCase();
			if (!("EN".equalsIgnoreCase(language)) && (!(language.equalsIgnoreCase("TH")))) {
				setCookies(response, "cookieLanguage", "EN");
				language = "EN";
			} else {
				setCookies(response, "cookieLanguage", language);
			}
		} else {
			// A cookie value is returned as stored, without upper-casing it or checking it against
			// EN and TH.
			language = getCookie(request, "cookieLanguage");
		}

		if(language == null){
			language = "EN";
		}
		return language;
	}

	public static Object getObjectName(HttpServletRequest request, String objectName) {
		// Request scope is checked before session scope, so a request attribute hides a session
		// attribute of the same name.
		Object result = request.getAttribute(objectName);
		if(result == null) {
			result = request.getSession().getAttribute(objectName);
		}
		return result;
	}

	public static void initialPage(HttpServletRequest request, HttpServletResponse response) {
		try {
			String agent = request.getHeader("User-Agent");
			String url = request.getRequestURI();
			String addr = request.getRemoteAddr();
			String path = request.getSession().getServletContext().getRealPath("");
			System.out.println(path + " - " + addr + " - " + url + " - " + agent);
			boolean verified = true;
			Object verifier = GlobalVariable.getVariable("ACCEPT_ENCODING");
			// When ACCEPT_ENCODING is "true", the configured encoding is applied only if the
			// client sent none. Otherwise it replaces any encoding that differs.
			if(verifier != null && "true".equalsIgnoreCase(verifier.toString())) {
				verified = (request.getCharacterEncoding() == null);
			}
			if(verified) {
				Object charset = GlobalVariable.getVariable("CHARACTER_ENCODING");
				if(charset != null && charset.toString().length() > 0) {
					String oldEncoding = request.getCharacterEncoding();
					if(!charset.toString().equals(oldEncoding)) {
						// A request encoding only takes effect if it is set before parameters or
						// the body are read, which is why this has to run at page start.
						request.setCharacterEncoding(charset.toString());
					}
				}
			}
			verified = true;
			Object charsetVerify = GlobalVariable.getVariable("CHARACTER_ENCODING_VERIFY");
			// Unless CHARACTER_ENCODING_VERIFY is "false", a charset named in Content-Type
			// overrides the configured one.
			if(charsetVerify != null && "false".equalsIgnoreCase(charsetVerify.toString())) {
				verified = false;
			}
			if(verified) {
				String contentType = request.getContentType();
				if(contentType != null) {
					int idx =  contentType.indexOf("charset");
					if(idx >= 0) {
						String encoding = null;
						// For "text/html; charset=UTF-8; q", the substring from "charset" is
						// "charset=UTF-8; q". Cutting at ";" leaves "charset=UTF-8", no space
						// remains, and the part after "=" gives "UTF-8". Without an "=", the
						// encoding stays null and nothing is set.
						String charset = contentType.substring(idx).trim();
						idx = charset.indexOf(";");
						if(idx >= 0) {
							charset = charset.substring(0, idx);
						}
						idx = charset.indexOf(" ");
						if(idx >= 0) {
							charset = charset.substring(0, idx);
						}
						idx = charset.indexOf("=");
						if(idx >= 0) {
							encoding = charset.substring(idx+1);
						}
						if(encoding != null) {
							String oldEncoding = request.getCharacterEncoding();
							if(!encoding.equals(oldEncoding)) {
								request.setCharacterEncoding(encoding);
							}
						}
					}
				}
			}
		}catch(Exception ex) {
			// Any failure here, such as an unknown encoding name, is printed, and the response
			// headers below are still set.
			ex.printStackTrace();
		}
		Object contents = GlobalVariable.getVariable("CONTENT_TYPE");
		if(contents != null && contents.toString().length() > 0) {
			response.setContentType(contents.toString());
		}
		// Credentials are allowed whenever an origin is configured.
		Object alloworigin = GlobalVariable.getVariable("ALLOW_ORIGIN");
		if(alloworigin != null && alloworigin.toString().length() > 0) {
			response.setHeader("Access-Control-Allow-Origin", alloworigin.toString());
			response.setHeader("Access-Control-Allow-Credentials", "true");
		}
	}

	public static void setCookies(HttpServletResponse response, String name, String value) {
		// No max age or path is set, so the container and browser defaults apply.
		Cookie cookie = new Cookie(name, value);
		response.addCookie(cookie);

	}

	public String createScripts(HttpServletRequest request, HttpServletResponse response) {
		return createScripts("IMPORT_SCRIPTS", request, response);
	}

	public String createScripts(String variable, HttpServletRequest request, HttpServletResponse response) {
		// The setting holds a comma list in the form the static createScripts expects. When the
		// setting is absent, the result is empty.
		String scripts = (String) GlobalVariable.getVariable(variable);
		return createScripts(request, scripts);
	}

	public String createStyles(HttpServletRequest request, HttpServletResponse response) {
		return createStyles("IMPORT_STYLES", request, response);
	}

	public String createStyles(String variable, HttpServletRequest request, HttpServletResponse response) {
		String styles = (String) GlobalVariable.getVariable(variable);
		return createStyles(request, styles);
	}

	public String getDefaultLanguage(HttpServletRequest request, HttpServletResponse response) {
		String language = getLanguage(request, response);
		// Upper-casing here normalizes a cookie value such as "th". The request or session default
		// is used only when the language comes back blank.
		if(language != null && language.trim().length() > 0) {
			return language.toUpperCase();
		}
		return getDefaultLanguage(request);
	}
	
	public boolean initial(HttpServletRequest request, HttpServletResponse response) {
		initialPage(request, response);
		// Always returns true. Failures inside initialPage are only printed.
		return true;
	}

	public String initialConfig(HttpServletRequest request, HttpServletResponse response) {
		return initialConfig(null, request, response);
	}

	public String initialConfig(String progid, HttpServletRequest request, HttpServletResponse response) {
		return initialConfig(progid, request, response, null);
	}

	public String initialConfig(String progid, HttpServletRequest request, HttpServletResponse response, boolean viewstate) {
		return initialConfig(progid, request, response, null);
	}

	public String initialConfig(String progid, HttpServletRequest request, HttpServletResponse response, LabelConfig fsLabel) {
		if(request != null) {
			// progid is stored even when it is null, replacing any earlier value in the session.
			request.getSession().setAttribute("progid", progid);
			if(fsLabel == null) {
				// A label passed in wins. Next comes one found in the request or session, and last
				// a new one that is kept in request scope only.
				fsLabel = (LabelConfig) getObjectName(request, "fsLabel");
			}
			if(fsLabel == null) {
				fsLabel = new LabelConfig();
				request.setAttribute("fsLabel", fsLabel);
			}
		}
		// Loading needs a progid. The language comes from the cookie or locale, upper-cased.
		if(fsLabel != null && progid != null) {
			fsLabel.load(progid, getDefaultLanguage(request, response));
		}
		return "";
	}
}
