/*
 * Runs one operating-system command line through the Java runtime, from code or from main with the
 * command as the first argument; when auto-destroy is set, the started process is killed as soon
 * as it starts.
 */
package com.fs.dev.exec;

import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.Serializable;

public class ClientExec implements Serializable,VersionInterface{

	private  boolean AutoDestroy=false;
	/**
	 * @param command
	 * @throws java.io.IOException
	 * @throws java.lang.InterruptedException
	 */
	public void execute(String command) throws IOException,
		InterruptedException{
		// Starts the command and returns without waiting for it to finish; Runtime.exec splits the
		// string on whitespace into the program and its arguments.
		Process process =Runtime.getRuntime().exec(command);
		if (isAutoDestroy()) process.destroy();		
	}
	public String fetchVersion() {
		return ClientExec.class+"=$Revision: 1.1 $\n";
	}
	/**
	 * @uml.property  name="autoDestroy"
	 */
	public boolean isAutoDestroy(){
		return AutoDestroy;
	}
	
    public static void main(String args[]) {   
    	if(args.length<1){
    		System.out.println("USAGE : "+ClientExec.class+" command\n");
    		System.exit(0);
    	}
       try {
    	   ClientExec run=new ClientExec();
    	   // Only args[0] is run, so a command with arguments must be passed as one quoted
    	   // argument.
    	   run.execute(args[0]);
       }catch (Throwable exception) {
           System.err.println("Exception occurred in main() of java.applet.Applet");  
           exception.printStackTrace(System.out);
       }
    }
	/**
	 * @param autodestroy
	 * @uml.property  name="autoDestroy"
	 */
	public void setAutoDestroy(boolean  autodestroy){
		this.AutoDestroy=autodestroy;
	}	
}
