/*
 * Sends HTTP DELETE requests through Commons HttpClient, using settings from URLHandler such as
 * the URL, encoding, content type, proxy and basic-auth credentials, and the collected parameters.
 * Every post overload, despite its name, builds a DeleteMethod and puts the data in the query
 * string. It adds proxy and basic authentication when they are set, prints the headers and the
 * timing, and then either returns the response body for status 200 or throws URLException. The
 * no-argument post uses the stored URL and parameters, and main drives the class from command-line
 * flags.
 */
package com.fs.dev.util;

import java.net.Authenticator;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.util.EncodingUtil;

public class URLDeleter extends URLHandler {
	
	public URLDeleter() {
		super();
	}
	
	public URLDeleter(String url) {
		super();
		setURL(url);
	}
	
	public static void main(String args[]) {
		try {
			if (args.length > 0) {
				String params = null; 
				URLDeleter handler = new URLDeleter();
				// Each flag reads the next argument as its value, and a flag at the end with no
				// value is ignored. The value itself is also checked as a flag on the next pass of
				// the loop.
				for (int i = 0, isz = args.length; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-url")) {
						if (args.length > i + 1) {
							handler.setURL(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-user")) {
						if (args.length > i + 1) {
							// -user is sent as an ordinary parameter named user, not as
							// credentials.
							handler.addParameter("user", args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-enc")) {
						if (args.length > i + 1) {
							handler.setEncoding(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-type")) {
						if (args.length > i + 1) {
							handler.setContentType(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-param")) {
						if (args.length > i + 1) {
							// -param takes a ready-made query string, which is sent through the
							// String overload instead of the stored parameters.
							params = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-pr")) {
						if (args.length > i + 1) {
							String paramName = args[i + 1];
							int idx = paramName.indexOf("=");
							// Needs a non-empty name before "=": "id=7" adds id=7, while "=7" or
							// "id" is skipped.
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx + 1);
								handler.addParameter(name, value);
							}
						}
					}
				}
				String result = null;
				if(params != null) {
					result = handler.post(handler.getURL(), params);
				}else{
					result = handler.post();
				}
				System.out.println("result = " + result);
			} else {
				usage();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void usage() {
		System.out.println("USAGE : " + URLDeleter.class);
		System.out.println("\t-url execute url");
		System.out.println("\t-user user id");
		System.out.println("\t-enc encoding default UTF-8");
		System.out.println("\t-type content type");
		System.out.println("\t-pr parameter in format name=value");
	}

	public String post() throws Exception {
		// The pairs stay null when no parameters were added, and the varargs overload then sends
		// none.
		NameValuePair[] pairs = null;
		if(params.size() > 0) {
			pairs = new NameValuePair[params.size()];
			params.toArray(pairs);
		}
		return post(getURL(), pairs);
	}
	
	public String post(String curURL, NameValuePair... paramValues) throws Exception {
		if (curURL != null && !curURL.equals("")) {
			// A null or empty array falls back to the stored parameters, so post(url) called with
			// no pairs still sends them.
			if((paramValues == null || paramValues.length <= 0) && params.size() > 0) {
				paramValues = new NameValuePair[params.size()];
				params.toArray(paramValues);
			}
			long t1 = System.currentTimeMillis();
			System.out.println("post : " + curURL + " : " + new Date());
			if (getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null) {
				System.out.println("proxy user : " + getProxyUser());
				// Authenticator.setDefault replaces the default for the whole process, not just
				// this handler.
				Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
			}
			HttpClient client = getHttpClient();
			DeleteMethod post = new DeleteMethod(curURL);
			if(getBasicUser() != null && getBasicUser().trim().length() > 0) {
				String basicAuth = getBasicUser() + ":" + getBasicPassword();
				// Basic credentials are "user:password" in Base64, with the bytes taken in the
				// platform default charset.
				byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
				String basicEncode = new String(basicBytes);
				System.out.println("basic authorize : " + getBasicUser());
				post.setRequestHeader("Authorization", "Basic " + basicEncode);
			}
			int len = (paramValues != null && paramValues.length > 0) ? paramValues.length : 0;
			if(len > 0) {
				// The pairs are form-encoded in getEncoding(), so a="x y" and b="1" become
				// "a=x+y&b=1". They are sent as the query string because no request body is set.
				String datas = EncodingUtil.formUrlEncode(paramValues, getEncoding());
				post.setQueryString(datas);
			}
			// Every request header is printed except Authorization, whose value is a
			// reversible Base64 encoding of the credentials.
			Header[] hdrs = post.getRequestHeaders();
			if(hdrs != null) {
				for(Header h:hdrs) {
					if(!"Authorization".equalsIgnoreCase(h.getName()))
					System.out.println(h.getName() + "=" + h.getValue());
				}
			}
			// executeMethod returns the status code. Only 200 counts as success; any other code,
			// including other 2xx codes, throws a URLException built from the body, status code,
			// reason phrase and URL.
			int response = client.executeMethod(post);
			long t2 = System.currentTimeMillis();
			System.out.println("response code = " + response + ", time = " + ((t2 - t1)) + " msecs.");
			if (response == HttpStatus.SC_OK) {
			} else {
				System.out.println("submit failure : " + post.getStatusLine());
				throw new URLException(post.getResponseBodyAsString(), post.getStatusLine().getStatusCode(), post.getStatusLine().getReasonPhrase(), curURL);
			}
			return post.getResponseBodyAsString();
		}else{
			return null;
		}
	}
	
	public String post(String curURL, String datas) throws Exception {
		if (curURL != null && !curURL.equals("")) {
			long t1 = System.currentTimeMillis();
			System.out.println("post : " + curURL + " : " + new Date());
			if (getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null) {
				System.out.println("proxy user : " + getProxyUser());
				Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
			}
			HttpClient client = getHttpClient();
			DeleteMethod post = new DeleteMethod(curURL);
			// Unlike the pairs overload, this one sets the Content-Type and Charset headers from
			// the handler settings.
			post.setRequestHeader("Content-Type", getContentType());
			post.setRequestHeader("Charset", getEncoding());
			if(getBasicUser() != null && getBasicUser().trim().length() > 0) {
				String basicAuth = getBasicUser() + ":" + getBasicPassword();
				byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
				String basicEncode = new String(basicBytes);
				System.out.println("basic authorize : " + getBasicUser());
				post.setRequestHeader("Authorization", "Basic " + basicEncode);
			}
			if(datas != null && datas.trim().length() > 0) {
				// The string is used as given, without encoding, and a blank string sends no
				// query.
				post.setQueryString(datas);
			}
			Header[] hdrs = post.getRequestHeaders();
			if(hdrs != null) {
				for(Header h:hdrs) {
					if(!"Authorization".equalsIgnoreCase(h.getName()))
					System.out.println(h.getName() + "=" + h.getValue());
				}
			}
			int response = client.executeMethod(post);
			long t2 = System.currentTimeMillis();
			System.out.println("response code = " + response + ", time = " + ((t2 - t1)) + " msecs.");
			if (response == HttpStatus.SC_OK) {
			} else {
				System.out.println("submit failure : " + post.getStatusLine());
				throw new URLException(post.getResponseBodyAsString(), post.getStatusLine().getStatusCode(), post.getStatusLine().getReasonPhrase(), curURL);
			}
			return post.getResponseBodyAsString();
		}else{
			return null;
		}
	}

}
