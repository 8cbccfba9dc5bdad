package com.fs.dev.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every authentication request (proxy or server) with the one user and password it was
 * made with; installed JVM-wide through Authenticator.setDefault by the URL handlers.
 */
public class SimpleAuthenticator extends Authenticator
{
	private String user;
	private String password;

	public SimpleAuthenticator(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		// The password must not be null, since toCharArray runs on every request; each request
		// gets a new char array.
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
