/*
 * RemoteException that carries, beside its message, an optional description, an integer code,
 * message argument strings and an arbitrary error object for the receiver to inspect. Each
 * constructor fills a subset of these; any field it doesn't take stays null, and the code stays 0.
 * toString appends the code in brackets.
 */
package com.fs.bean.rmi;

import com.fs.interfaces.VersionInterface;

import java.rmi.RemoteException;

/**
 * This is a customized java.rmi.RemoteException
 */
public class BeanRemoteException extends RemoteException implements VersionInterface {
	private String description=null;
	/**
	 * Stays 0 unless a constructor with a return code sets it, so 0 cannot tell an explicit zero
	 * from none.
	 */
	private int code=0;
	private Object errorObject=null;
	private String[] arguments=null;
	
	/**
	 * Contructor:
	 */
	public BeanRemoteException(String message) {
		super(message);
	}

	/**
	 * Contructor:
	 */
	public BeanRemoteException(String message, int returncode) {
		super(message);
		code=returncode;
	}
	
	/**
	 * Contructor:
	 */
	public BeanRemoteException(String message, String string) {
		super(message);
		description=string;
	}
	
	/**
	 * Contructor:
	 */
	public BeanRemoteException(String message, String string, int returncode) {
		super(message);
		description=string;
		code=returncode;
	}
	
	/**
	 * Contructor:
	 */
	public BeanRemoteException(String message, String string, int returncode, String[] messageParms) {
		super(message);
		description=string;
		code=returncode;
		arguments=messageParms;
	}
	
	/**
	 * Contructor:
	 */
	public BeanRemoteException(String message, String string, int returncode, String[] messageParms, Object object) {
		super(message);
		description=string;
		code=returncode;
		arguments=messageParms;
		errorObject=object;
	}

	/**
	 * Contructor:
	 */
	public BeanRemoteException(String message, String string, int returncode, Object object) {
		super(message);
		description=string;
		code=returncode;
		errorObject=object;
	}

	/**
	 * 
	 * @return The detail information about java bean.
	 */
	public String fetchVersion() {
		return BeanRemoteException.class +"=$Revision: 1.4 $\n";
	}
	
	public String[] getArguments() {
		// Returns the stored array itself, so changes made by the caller are seen by later calls.
		return(arguments);
	}

	/**
	 * 
	 * @return code
	 */
	public int getCode() {
		return(code);
	}

	/**
	 * 
	 * @return description
	 */
	public String getDescription() {
		return(description);
	}

	/**
	 * 
	 * @return error object
	 */
	public Object getErrorObject() {
		return(errorObject);
	}

	public String toString() {
		// Example: message "timeout" and code 12 give the RemoteException text followed by "[12]".
		return(super.toString() + "[" + code + "]");
	}
}
