/*
 * Sends HTTP GET requests through Commons HttpClient and returns the response body as a String, a
 * byte array or an InputStream. Each result type has a no-argument form, a form taking name/value
 * pairs and a form taking a raw query string. The no-argument forms read the URL and the pair list
 * kept by URLHandler and pass them to the pair form. Every request gets its client from
 * getHttpClient, which by default is one static client shared by all handlers, and takes its
 * headers and credentials from the handler's settings. The post methods hand off to get, and main
 * wraps the whole flow as a command-line tool.
 */
package com.fs.dev.util;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Holds no state of its own; the URL, parameters, headers and credentials all live in URLHandler,
 * so set them before calling any get, getBytes or getStream method.
 */
public class URLGetter extends URLHandler
{

	public URLGetter()
	{
		super();
	}
	
	public URLGetter(String url)
	{
		super();
		// The URL stored here is the one the no-argument get, getBytes and getStream methods
		// request.
		setURL(url);
	}
	
	/**
	 * execute http get method
	 * @param args
	 */
	public static void main(String[] args)
	{
		try {
			// With no arguments it prints usage and sends nothing.
			if(args.length > 0){
				String file = null;
				String params = null;
				URLGetter handler = new URLGetter();

				// The loop does not skip the value after a flag, so each value is also tested as a
				// flag on the next pass; "-url x" checks "x" against every flag name and matches
				// none.
				for (int i = 0, isz = args.length; i < isz; i++)
				{
					String para = args[i];
					if(para.equalsIgnoreCase("-url")){
						// A flag that is the last argument has no value and is ignored.
						if(args.length > i + 1)
							handler.setURL(args[i + 1]);
					} else if(para.equalsIgnoreCase("-user")){
						// Adds a query parameter named "user"; it does not set Basic credentials.
						if(args.length > i + 1)
							handler.addParameter("user", args[i + 1]);
					} else if(para.equalsIgnoreCase("-file")){
						if(args.length > i + 1)
							file = args[i + 1];
					} else if(para.equalsIgnoreCase("-enc")){
						if(args.length > i + 1)
							handler.setEncoding(args[i + 1]);
					} else if(para.equalsIgnoreCase("-type")){
						if(args.length > i + 1)
							handler.setContentType(args[i + 1]);
					} else if(para.equalsIgnoreCase("-param")){
						// A raw query given here is sent through the String overloads, which
						// ignore the pairs gathered from -pr and -user.
						if(args.length > i + 1)
							params = args[i + 1];
					} else if(para.equalsIgnoreCase("-pr")){
						if(args.length > i + 1){
							String param = args[i + 1];
							int ix = param.indexOf("=");
							// Requires a non-empty name: "a=b=c" gives name "a" and value "b=c",
							// while "=x" (ix 0) and "abc" (ix -1) are dropped.
							if(ix > 0){
								String name = param.substring(0, ix);
								String value = param.substring(ix + 1);
								handler.addParameter(name, value);
							}
						}
					}
				}
				
				// When -file is given the body is decoded as an image and re-encoded as PNG,
				// whatever format the server sent.
				if(file != null){
					InputStream result = null;
					if(params != null)
						result = handler.getStream(handler.getURL(), params);
					else
						result = handler.getStream();
					if(result != null){
						FileOutputStream out = new FileOutputStream(file);
						BufferedImage buf = ImageIO.read(result);
						ImageIO.write(buf, "png", out);
						System.out.println("Saving as : " + file);
					}
				} else {
					// Without -file the body is read as text and printed.
					String result = null;
					if(params != null)
						result = handler.get(handler.getURL(), params);
					else
						result = handler.get();
					System.out.println("result = " + result);
				}
			}	else usage();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void usage()
	{
		System.out.println("USAGE : " + URLGetter.class);
		System.out.println("\t-url execute url");
		System.out.println("\t-user user id");
		System.out.println("\t-enc encoding default UTF-8");
		System.out.println("\t-type content type");
		System.out.println("\t-pr parameter in format name=value");
	}

	/**
	 * execute http get method
	 * @return string result
	 * @throws URLException
	 */
	public String get() throws Exception
	{
		// Leaves pairs null when no parameters were added, so the called overload skips
		// setQueryString and any query already in the URL is kept.
		NameValuePair[] pairs = null;
		if(params.size() > 0){
			pairs = new NameValuePair[params.size()];
			params.toArray(pairs);
		}
		// A null array variable passed to a varargs parameter arrives as a null array, not as an
		// empty one.
		return get(getURL(), pairs);
	}
	
	/**
	 * execute http get method
	 * @param curURL execute url
	 * @param datas submited parameters in format : NameValuePair<String - name, String - value>
	 * @return string result
	 * @throws URLException
	 */
	public String get(String curURL, NameValuePair ... datas)throws Exception
	{
		String result = null;
		// A null or empty URL returns null without sending anything.
		if(curURL == null || curURL.equals(""))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println(new Date());
		
		// Installs the proxy credentials as the JVM-wide default Authenticator; it stays in place
		// after this call and applies to every later java.net connection in the process.
		if(getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null){
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
		}

		// Returns the client set through setHttpClient if there is one; otherwise it returns the
		// shared static client, after setting or clearing its proxy from this handler.
		HttpClient client = getHttpClient();

		// Prepare a request object
		GetMethod get = new GetMethod(curURL);

		// Both values come from the handler; their defaults are application/x-www-form-urlencoded
		// and UTF-8.
		get.setRequestHeader("Content-Type", getContentType());
		get.setRequestHeader("Charset", getEncoding());
		
		if(getBasicUser() != null && getBasicUser().trim().length() > 0){
			// Builds the Basic credential as Base64 of "user:password", with bytes from the
			// platform default charset; for example "a:b" becomes "YTpi".
			String colon = getBasicUser() + ":" + getBasicPassword();
			byte[] base = Base64.encodeBase64(colon.getBytes());
			String basic = new String(base);
			System.out.println("basic authorize : " + getBasicUser());
			get.setRequestHeader("Authorization", "Basic " + basic);
		}

		// Replaces any query string parsed from curURL; HttpClient encodes each pair's name and
		// value.
		if(datas != null && datas.length > 0)
			get.setQueryString(datas);

		Header[] hdrs = get.getRequestHeaders();
		// Logs every request header but masks the Authorization value.
		if(hdrs != null)
			for(Header h : hdrs)
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
		// Execute the method.
		int response = client.executeMethod(get);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		// Only status 200 counts as success; any other code, including 204 or a redirect, throws
		// URLException carrying the body, status code, reason phrase and URL.
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + get.getStatusLine());
			throw new URLException(get.getResponseBodyAsString(), get.getStatusLine().getStatusCode(),
					get.getStatusLine().getReasonPhrase(), curURL);
		} else
			result = get.getResponseBodyAsString();

		return result;
	}

	/**
	 * execute http get method
	 * @param curURL execute url
	 * @param datas submited parameters in format : format1=value1&format2=value2...
	 * @return string result
	 * @throws URLException
	 */
	public String get(String curURL, String datas)throws Exception
	{
		// Same request flow as the pair form, but datas is used as a ready-made query string.
		String result = null;
		if(curURL == null || curURL.equals(""))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println(new Date());
		
		if(getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null){
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
		}

		HttpClient client = getHttpClient();

		// Prepare a request object
		GetMethod get = new GetMethod(curURL);

		get.setRequestHeader("Content-Type", getContentType());
		get.setRequestHeader("Charset", getEncoding());
		
		if(getBasicUser() != null && getBasicUser().trim().length() > 0){
			String colon = getBasicUser() + ":" + getBasicPassword();
			byte[] base = Base64.encodeBase64(colon.getBytes());
			String basic = new String(base);
			System.out.println("basic authorize : " + getBasicUser());
			get.setRequestHeader("Authorization", "Basic " + basic);
		}

		// A blank string is skipped, but any other string is sent untrimmed and is not encoded
		// again, so it must already be URL-encoded, e.g. "a=1&b=x%20y".
		if(datas != null && datas.trim().length() > 0)
			get.setQueryString(datas);

		Header[] hdrs = get.getRequestHeaders();
		if(hdrs != null)
			for(Header h : hdrs)
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
		// Execute the method.
		int response = client.executeMethod(get);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + get.getStatusLine());
			throw new URLException(get.getResponseBodyAsString(), get.getStatusLine().getStatusCode(),
					get.getStatusLine().getReasonPhrase(), curURL);
		} else
			result = get.getResponseBodyAsString();

		return result;
	}

	/**
	 * execute http get method
	 * @return byte array
	 * @throws URLException
	 */
	public byte[] getBytes()throws Exception
	{
		// Turns the stored parameters into pairs, or null when there are none, as get() does.
		NameValuePair[] pairs = null;
		if(params.size() > 0){
			pairs = new NameValuePair[params.size()];
			params.toArray(pairs);
		}
		return getBytes(getURL(), pairs);
	}
	
	/**
	 * execute http get method
	 * @param curURL execute url
	 * @param datas submited parameters in format : NameValuePair<String - name, String - value>
	 * @return byte array
	 * @throws URLException
	 */
	public byte[] getBytes(String curURL, NameValuePair ... datas)throws Exception
	{
		// A null or empty URL returns null before any request is made.
		if(curURL == null || curURL.equals(""))
			return null;
		
		long t1 = System.currentTimeMillis();
		System.out.println(new Date());
		
		if(getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null){
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
		}

		HttpClient client = getHttpClient();

		// Prepare a request object
		GetMethod get = new GetMethod(curURL);

		get.setRequestHeader("Content-Type", getContentType());
		get.setRequestHeader("Charset", getEncoding());
		
		if(getBasicUser() != null && getBasicUser().trim().length() > 0){
			String colon = getBasicUser() + ":" + getBasicPassword();
			byte[] base = Base64.encodeBase64(colon.getBytes());
			String basic = new String(base);
			System.out.println("basic authorize : " + getBasicUser());
			get.setRequestHeader("Authorization", "Basic " + basic);
		}

		if(datas != null && datas.length > 0)
			get.setQueryString(datas);

		Header[] hdrs = get.getRequestHeaders();
		if(hdrs != null)
			for(Header h : hdrs)
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
		// Execute the method.
		int response = client.executeMethod(get);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		// On success the whole body is read into memory as bytes, with no charset decoding.
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + get.getStatusLine());
			throw new URLException(get.getResponseBodyAsString(), get.getStatusLine().getStatusCode(),
					get.getStatusLine().getReasonPhrase(), curURL);
		} else
			return get.getResponseBody();
	}

	/**
	 * execute http get method
	 * @param curURL execute url
	 * @param datas submited parameters in format : format1=value1&format2=value2...
	 * @return byte array
	 * @throws URLException
	 */
	public byte[] getBytes(String curURL, String datas)throws Exception
	{
		// Raw-query byte form; a blank datas keeps any query already in curURL.
		if(curURL == null || curURL.equals(""))
			return null;
		
		long t1 = System.currentTimeMillis();
		System.out.println(new Date());
		
		if(getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null){
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
		}

		HttpClient client = getHttpClient();

		// Prepare a request object
		GetMethod get = new GetMethod(curURL);

		get.setRequestHeader("Content-Type", getContentType());
		get.setRequestHeader("Charset", getEncoding());
		
		if(getBasicUser() != null && getBasicUser().trim().length() > 0){
			String colon = getBasicUser() + ":" + getBasicPassword();
			byte[] base = Base64.encodeBase64(colon.getBytes());
			String basic = new String(base);
			System.out.println("basic authorize : " + getBasicUser());
			get.setRequestHeader("Authorization", "Basic " + basic);
		}

		if(datas != null && datas.trim().length() > 0)
			get.setQueryString(datas);

		Header[] hdrs = get.getRequestHeaders();
		if(hdrs != null)
			for(Header h : hdrs)
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
		// Execute the method.
		int response = client.executeMethod(get);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + get.getStatusLine());
			throw new URLException(get.getResponseBodyAsString(), get.getStatusLine().getStatusCode(),
					get.getStatusLine().getReasonPhrase(), curURL);
		} else
			return get.getResponseBody();
	}

	/**
	 * execute http get method
	 * @return InputStream instance
	 * @throws URLException
	 */
	public InputStream getStream() throws Exception
	{
		// Builds pairs from the stored parameters the same way get() does, then asks for a stream.
		NameValuePair[] pairs = null;
		if(params.size() > 0){
			pairs = new NameValuePair[params.size()];
			params.toArray(pairs);
		}
		return getStream(getURL(), pairs);
	}

	/**
	 * execute http get method
	 * @param curURL execute url
	 * @param datas submited parameters in format : NameValuePair<String - name, String - value>
	 * @return InputStream instance
	 * @throws URLException
	 */
	public InputStream getStream(String curURL, NameValuePair ... datas)throws Exception
	{
		InputStream result = null;
		if(curURL == null || curURL.equals(""))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println(new Date());
		
		if(getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null){
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
		}

		HttpClient client = getHttpClient();

		// Prepare a request object
		GetMethod get = new GetMethod(curURL);

		get.setRequestHeader("Content-Type", getContentType());
		get.setRequestHeader("Charset", getEncoding());
		
		if(getBasicUser() != null && getBasicUser().trim().length() > 0){
			String colon = getBasicUser() + ":" + getBasicPassword();
			byte[] base = Base64.encodeBase64(colon.getBytes());
			String basic = new String(base);
			System.out.println("basic authorize : " + getBasicUser());
			get.setRequestHeader("Authorization", "Basic " + basic);
		}

		if(datas != null && datas.length > 0)
			get.setQueryString(datas);

		Header[] hdrs = get.getRequestHeaders();
		if(hdrs != null)
			for(Header h : hdrs)
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
		// Execute the method.
		int response = client.executeMethod(get);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		// The returned stream reads from the open response, so the caller should read and close
		// it; a non-200 status still reads the whole body as a String for the exception.
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + get.getStatusLine());
			throw new URLException(get.getResponseBodyAsString(), get.getStatusLine().getStatusCode(),
					get.getStatusLine().getReasonPhrase(), curURL);
		} else
			result = get.getResponseBodyAsStream();

		return result;
	}

	/**
	 * execute http get method
	 * @param curURL execute url
	 * @param datas submited parameters in format : format1=value1&format2=value2...
	 * @return InputStream instance
	 * @throws URLException
	 */
	public InputStream getStream(String curURL, String datas)throws Exception
	{
		// Raw-query stream form; a null URL returns null, and the same status rule applies as in
		// the pair form.
		InputStream result = null;
		if(curURL == null || curURL.equals(""))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println(new Date());
		
		if(getProxyUser() != null && !getProxyUser().trim().equals("") && getProxyPassword() != null){
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(), getProxyPassword()));
		}

		HttpClient client = getHttpClient();

		// Prepare a request object
		GetMethod get = new GetMethod(curURL);

		get.setRequestHeader("Content-Type", getContentType());
		get.setRequestHeader("Charset", getEncoding());
		
		if(getBasicUser() != null && getBasicUser().trim().length() > 0){
			String colon = getBasicUser() + ":" + getBasicPassword();
			byte[] base = Base64.encodeBase64(colon.getBytes());
			String basic = new String(base);
			System.out.println("basic authorize : " + getBasicUser());
			get.setRequestHeader("Authorization", "Basic " + basic);
		}

		if(datas != null && datas.trim().length() > 0)
			get.setQueryString(datas);

		Header[] hdrs = get.getRequestHeaders();
		if(hdrs != null)
			for(Header h : hdrs)
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
		// Execute the method.
		int response = client.executeMethod(get);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + get.getStatusLine());
			throw new URLException(get.getResponseBodyAsString(), get.getStatusLine().getStatusCode(),
					get.getStatusLine().getReasonPhrase(), curURL);
		} else
			result = get.getResponseBodyAsStream();

		return result;
	}

	/**
	 * Sends a GET even when called as post, so the stored parameters go in the query string rather
	 * than in a request body.
	 */
	@Override
	public String post() throws Exception 
	{
		return get();
	}

	/**
	 * Passes datas on as a raw query string, so it must already be URL-encoded.
	 */
	@Override
	public String post(String curURL, String datas)
			throws Exception 
	{
		return get(curURL, datas);
	}
}
