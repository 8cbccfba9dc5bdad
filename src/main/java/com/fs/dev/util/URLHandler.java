package com.fs.dev.util;

import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * Holds the request settings and parameters shared by the HTTP handlers; the base post methods
 * return null and are meant to be overridden.
 */
public class URLHandler
{
	/**
	 * One HttpClient is shared by every handler in the JVM; each handler sets or clears the proxy on
	 * it when it asks for the client.
	 */
	private static HttpClient _client = null;

	private String contentType = "application/x-www-form-urlencoded";
	private String url = null;
	private String proxyHost = null;
	private int proxyPort = 0;
	private String proxyUser = null;
	private String proxyPassword = null;
	private String encoding = "UTF-8";
	private String basicUser = null;
	private String basicPassword = null;
	
	private HttpClient client = null;

	Vector<NameValuePair> params = new Vector<NameValuePair>();

	public static HttpClient getClientInstance()
	{
		// Lazy creation has no synchronization, so concurrent first calls may each build a client
		// and one of them is discarded.
		if (_client == null)
		{
			_client = new HttpClient();
			// Connection timeout of 5000 ms, that is 5 seconds, to open the connection; no socket
			// read timeout is set here.
			_client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
		}
		return _client;
	}

	/**
	 * serialize parameters into multipart string parts
	 * 
	 * @return StringPart[]
	 */
	protected StringPart[] serializeParameters()
	{
		StringPart[] parts = null;
		// Returns null, not an empty array, when no parameters have been added.
		if (params.size() > 0)
		{
			parts = new StringPart[params.size()];
			for (int i = 0, isz = params.size(); i < isz; i++)
			{
				NameValuePair nv = params.get(i);
				parts[i] = new StringPart(nv.getName(), nv.getValue(), getEncoding());
			}
			return parts;
		}
		return parts;
	}

	public void addParameter(String name, String value)
	{
		params.add(new NameValuePair(name, value));
	}

	public void clear()
	{
		params.clear();
	}

	/**
	 * @return Returns the basicPassword.
	 */
	public String getBasicPassword()
	{
		return basicPassword;
	}

	/**
	 * @return Returns the basicUser.
	 */
	public String getBasicUser()
	{
		return basicUser;
	}

	/**
	 * @return Returns the contentType.
	 */
	public String getContentType()
	{
		return contentType;
	}

	/**
	 * @return Returns the encoding.
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * get HttpClient
	 * 
	 * @return HttpClient
	 */
	public HttpClient getHttpClient()
	{
		// A client given through setHttpClient is used unchanged, and the proxy settings of this
		// handler are not applied to it.
		if (client != null)
			return client;

		HttpClient result = getClientInstance();
		// The proxy is applied only when a host is set and the port is positive; the default port
		// of 0 leaves the proxy off.
		if (getProxyHost() != null && getProxyPort() > 0)
			result.getHostConfiguration().setProxy(getProxyHost(), getProxyPort());
		else
			result.getHostConfiguration().setProxyHost(null);
		return result;
	}

	/**
	 * @return Returns the proxyHost.
	 */
	public String getProxyHost()
	{
		return proxyHost;
	}

	/**
	 * @return Returns the proxyPassword.
	 */
	public String getProxyPassword()
	{
		return proxyPassword;
	}

	/**
	 * @return Returns the proxyPort.
	 */
	public int getProxyPort()
	{
		return proxyPort;
	}

	/**
	 * @return Returns the proxyUser.
	 */
	public String getProxyUser()
	{
		return proxyUser;
	}

	/**
	 * @return Returns the url.
	 */
	public String getURL()
	{
		return url;
	}

	/**
	 * Default implementation that sends nothing and returns null.
	 */
	public String post() throws Exception {
		return null;
	}

	public String post(String curURL, String datas) throws Exception  {
		return null;
	}
	/**
	 * @param basicPassword
	 *            The basicPassword to set.
	 */
	public void setBasicPassword(String basicPassword)
	{
		this.basicPassword = basicPassword;
	}

	/**
	 * @param basicUser
	 *            The basicUser to set.
	 */
	public void setBasicUser(String basicUser)
	{
		this.basicUser = basicUser;
	}

	/**
	 * @param contentType
	 *            The contentType to set.
	 */
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * @param encoding
	 *            The encoding to set.
	 */
	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * set HttpClient
	 */
	public void setHttpClient(HttpClient client) {
		this.client = client;
	}
	
	/**
	 * @param host
	 *            The proxyHost to set.
	 */
	public void setProxyHost(String host)
	{
		this.proxyHost = host;
	}

	/**
	 * @param password
	 *            The proxyPassword to set.
	 */
	public void setProxyPassword(String password)
	{
		this.proxyPassword = password;
	}

	/**
	 * @param port
	 *            The proxyPort to set.
	 */
	public void setProxyPort(int port)
	{
		this.proxyPort = port;
	}

	/**
	 * @param user
	 *            The proxyUser to set.
	 */
	public void setProxyUser(String user)
	{
		this.proxyUser = user;
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	public void setURL(String url)
	{
		this.url = url;
	}
}
