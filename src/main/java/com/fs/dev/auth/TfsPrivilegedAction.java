package com.fs.dev.auth;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.security.PrivilegedAction;

/**
 * <p> Title: Tfs PrivilegedAction class </p>
 * <p> Description: A PrivilegedAction within jaas sample package </p>
 * <p>$Revision: 1.0 $</p>
 */
public class TfsPrivilegedAction extends VersionAdapter
	implements PrivilegedAction, Serializable
{

	/** Empty implementation */
    public Object run(){return null;}


	/** Version control */
	public String fetchVersion(){
		// Appends this class and its revision to the parent's version text. A null parent value
		// prints as "null".
		return new StringBuilder(String.valueOf(super.fetchVersion())).append(TfsPrivilegedAction.class).append("=$Revision: 1.0 $\n").toString();
	}

}
