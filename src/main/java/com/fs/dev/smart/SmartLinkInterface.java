package com.fs.dev.smart;

/**
 * A named link to the instant message server.
 */
public interface SmartLinkInterface {
	/**
	 * Both calls declare Exception, so every caller must catch or pass it on.
	 */
	public void connect() throws Exception;
	public void disconnect() throws Exception;
}
