/*
 * Command-line tool that loads the class named by the first argument and creates it with its
 * no-argument constructor. It prints the object's fetchDefinition text, or a message when the
 * class does not implement VersionDefinitionInterface. The JVM then exits with status 0.
 */
package com.fs;

import com.fs.interfaces.VersionDefinitionInterface;

/**
 * Prints the definition of a class implementing VersionDefinitionInterface.
 */
public class lsd {
public lsd() {
	super();
}
/**
 * @param args java.lang.String[]
 */
public static void main(String[] args) {
	if (args.length > 0) {
		String classname = args[0];
		try {
			Class cls = Class.forName(classname);
			if (cls != null) {
				Object object = cls.newInstance();
				if (object instanceof com.fs.interfaces.VersionDefinitionInterface) {
					VersionDefinitionInterface vs = (VersionDefinitionInterface)object;
					System.out.println(vs.fetchDefinition());
				} else {
					System.out.println(classname + " is not implements com.fs.interfaces.VersionDefinitionInterface class ...");
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	} else {
		System.out.println("USAGE : " + lsd.class + " class-name");
	}
	System.exit(0);
}
}
