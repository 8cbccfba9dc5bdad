/*
 * Answers the callbacks of a JAAS login module in array order, sharing the username and password
 * fields across calls. Text messages go to standard output, with ERROR or WARNING prefixes. Name
 * and password callbacks get the preset value, or prompt once and store what was read.
 * Confirmations take their default option. Any other callback type stops handling with an
 * exception.
 */
package com.fs.dev.auth;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * <p> Title: TfsCallbackHandler as sample CallbackHandler regard to JAAS mechanism </p>
 * <p> Description: answers the login module with the preset user name and password, and prompts
 * on the console for the ones not set (the answer is kept for the next callbacks) </p>
 */
public class TfsCallbackHandler implements CallbackHandler
{

	private String username;
	private String password;
	/**
	 * Created on the first prompt and reused, so lines buffered from standard input survive
	 * between reads.
	 */
	private BufferedReader reader;

	public TfsCallbackHandler(){
		super();
	}

	public String getPassword(){return password;}

	public String getUsername(){return username;}

	public void setPassword(String password){this.password = password;}

	public void setUsername(String username){this.username = username;}

	/** Answer the callbacks of the login module */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException{
		for(int i = 0; i < callbacks.length; i++){
			if(callbacks[i] instanceof TextOutputCallback){
				TextOutputCallback toc = (TextOutputCallback)callbacks[i];
				switch(toc.getMessageType()){
					case TextOutputCallback.ERROR:
						System.out.println("ERROR: " + toc.getMessage());
						break;
					case TextOutputCallback.WARNING:
						System.out.println("WARNING: " + toc.getMessage());
						break;
					default:
						System.out.println(toc.getMessage());
				}
			}else if(callbacks[i] instanceof NameCallback){
				NameCallback nc = (NameCallback)callbacks[i];
				if(username == null){
					System.out.print(nc.getPrompt());
					System.out.flush();
					username = readLine();
				}
				nc.setName(username);
			}else if(callbacks[i] instanceof PasswordCallback){
				PasswordCallback pc = (PasswordCallback)callbacks[i];
				if(password == null){
					Console console = System.console();
					// Hidden console input is used only when a console exists and the callback
					// asks for no echo; otherwise the prompt is printed and a visible line is
					// read.
					if(console != null && !pc.isEchoOn()){
						char[] chars = console.readPassword("%s", pc.getPrompt());
						// A null result, as at end of input, leaves password null, so a later
						// callback prompts again.
						if(chars != null) password = new String(chars);
					}else{
						System.out.print(pc.getPrompt());
						System.out.flush();
						password = readLine();
					}
				}
				pc.setPassword(password == null ? null : password.toCharArray());
			}else if(callbacks[i] instanceof ConfirmationCallback){
				ConfirmationCallback cc = (ConfirmationCallback)callbacks[i];
				// The user is not asked; the default option is selected.
				cc.setSelectedIndex(cc.getDefaultOption());
			}else{
				// Callbacks earlier in the array are already answered when this is thrown.
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}

	private String readLine() throws IOException{
		if(reader == null)
			reader = new BufferedReader(new InputStreamReader(System.in));
		return reader.readLine();
	}

}
