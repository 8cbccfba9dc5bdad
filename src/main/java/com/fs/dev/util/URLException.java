package com.fs.dev.util;

/**
 * Thrown by the URL handlers for a response whose status is not 200; the message is the response
 * body, and the status code, reason phrase and URL of the request are kept with it.
 */
public class URLException extends Exception
{
	private int statusCode;
	private String reasonPhrase;
	private String url;

	/**
	 * The body becomes getMessage(), so printing the exception shows the server's reply; read the
	 * status through getStatusCode.
	 */
	public URLException(String responseBody, int statusCode, String reasonPhrase, String url)
	{
		super(responseBody);
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		this.url = url;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getReasonPhrase()
	{
		return reasonPhrase;
	}

	public String getURL()
	{
		return url;
	}
}
