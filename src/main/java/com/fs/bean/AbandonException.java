/*
 * Exception type derived from BeanException that offers the same constructor forms and adds its
 * own revision line to the version text.
 */
package com.fs.bean;

public class AbandonException extends BeanException {
    public AbandonException() {
        super();
    }
    /**
     * Copies the message, state, error code and arguments from another BeanException.
     */
    public AbandonException(BeanException bf) {
        super(bf.getMessage(), bf.getState(), bf.getErrorCode(), bf.getArguments());
    }
    public AbandonException(String s) {
        super(s);
    }
    public AbandonException(String s, int errorCode) {
        super(s, errorCode);
    }
    public AbandonException(String s, int errorCode, String[] arg) {
        super(s, errorCode, arg);
    }
    public AbandonException(String s, String state, int errorCode) {
        super(s, state, errorCode);
    }
    public AbandonException(String s, String state, int errorCode, String[] arg) {
        super(s, state, errorCode, arg);
    }
	public String fetchVersion() {
		return super.fetchVersion()
			+ AbandonException.class
			+ "=$Revision: 1.0 $\n";
	}
}
