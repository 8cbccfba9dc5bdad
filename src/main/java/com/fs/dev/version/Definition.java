/*
 * Extends VersionAdapter's definition and version text with one entry for this class, appended
 * after the parent's. Its main prints its own version. It then loads each named class, creates it
 * with its no-argument constructor and prints its definition if it implements
 * VersionDefinitionInterface; with no names it prints usage.
 */
package com.fs.dev.version;

import com.fs.interfaces.VersionDefinitionInterface;

/**
 * Definition class.
 * 
 */
public class Definition extends VersionAdapter {

	/* (non-Javadoc)
	 * @see com.fs.dev.version.VersionAdapter#fetchDefinition()
	 */
	public String fetchDefinition() {
		StringBuilder buffer	= new StringBuilder();
		buffer.append(Definition.class).append("\n");
		buffer.append("FS-20111007-094545 : New class Definition implement for handle fetchDefinition.\n");
		// Parent text comes first, so the output lists entries from the base class down to this
		// one.
		return super.fetchDefinition().concat(buffer.toString());
	}
	/* (non-Javadoc)
	 * @see com.fs.interfaces.VersionInterface#fetchVersion()
	 */
	public String fetchVersion() {
		return new StringBuilder().append(super.fetchVersion())
			.append(Definition.class).append("=$Revision: TSO-2011107-094545 $\n").toString();
	}
	/* 
	 * Test Definition.class 
	 */
	public static void main(String[] args) {
		/* Test Version */
		System.out.println(new Definition().fetchVersion());
		
		// One try spans the whole loop, so a name that fails to load or instantiate ends
		// processing of every later name.
		try {
			if (args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					String classname = args[i];
					Class cls = Class.forName(classname);
					if (cls != null) {
						Object object = cls.newInstance();
						if (object instanceof VersionDefinitionInterface) {
							VersionDefinitionInterface ds = (VersionDefinitionInterface) object;
							System.out.println(ds.fetchDefinition());
						} else {
							System.out.println(classname + " is not implements " + VersionDefinitionInterface.class);
						}
					}
				}
			} else {
				System.out.println("USAGE : " + Definition.class + " class-name [class-name...]");
			}
		} catch(Exception ex) { ex.printStackTrace(); }
		System.exit(0);
	}
}
