/*
 * Command-line tool that instantiates the named class and prints its fetchVersion text. When a
 * second argument is present and the class implements VersionDefinitionInterface, it also prints
 * the fetchDefinition output. The exit status is 0 once the work or the printed error is done.
 */
package com.fs;

import com.fs.interfaces.VersionDefinitionInterface;
import com.fs.interfaces.VersionInterface;

/**
 * Prints the version, and optionally the definition, of a class.
 */
public class lsv {
public lsv() {
	super();
}
/**
 * @param args java.lang.String[]
 */
public static void main(String[] args) {
	if (args.length > 0) {
		String classname = args[0];
		// Any second argument, whatever its value, turns on the definition output.
		boolean defflag = (args.length > 1);
		try {
			Class cls = Class.forName(classname);
			if (cls != null) {
				// newInstance needs an accessible no-argument constructor; failures are printed as
				// stack traces.
				Object object = cls.newInstance();
				if (object instanceof com.fs.interfaces.VersionInterface) {
					VersionInterface vs = (VersionInterface)object;
					System.out.println(vs.fetchVersion());
					if (defflag) {
						if (object instanceof com.fs.interfaces.VersionDefinitionInterface) {
							VersionDefinitionInterface ds = (VersionDefinitionInterface)object;
							System.out.println(ds.fetchDefinition());
						} else {
							System.out.println(classname + " is not implements com.fs.interfaces.VersionDefinitionInterface class ...");
						}
					}
				} else {
					System.out.println(classname + " is not implements com.fs.interfaces.VersionInterface class ...");
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	} else {
		System.out.println("USAGE : " + lsv.class + " class-name");
	}
	System.exit(0);
}
}
