/*
 * Adds this class's revision and change entry after the text from VersionAdapter. Its main prints
 * its own version, then creates an instance of each named class reflectively and prints that
 * instance's version. It also prints the definition when the instance implements
 * VersionDefinitionInterface. Classes lacking VersionInterface get a notice, and no arguments
 * print usage.
 */
package com.fs.dev.version;

import com.fs.interfaces.VersionDefinitionInterface;
import com.fs.interfaces.VersionInterface;

/**
 * Version class.
 * 
 */
public class Version extends VersionAdapter {
	/* (non-Javadoc)
	 * @see com.fs.interfaces.VersionInterface#fetchVersion()
	 */
	public String fetchVersion() {
		return new StringBuilder()
			.append(super.fetchVersion())
			.append(Version.class)
			.append("=$Revision: TSO-20111005-145454 $\n")
			.toString();
	}
	/* 
	 * Test Version.class 
	 */
	public static void main(String[] args) {
		/* Test Version */
		System.out.println(new Version().fetchVersion());

		try {
			if (args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					String classname = args[i];
					Class cls = Class.forName(classname);
					if (cls != null) {
						Object object = cls.newInstance();
						if (object instanceof VersionInterface) {
							VersionInterface vs = (VersionInterface) object;
							System.out.println(vs.fetchVersion());
							// The definition is printed only for instances of this second
							// interface; others show just their version.
							if (object instanceof VersionDefinitionInterface) {
								VersionDefinitionInterface ds = (VersionDefinitionInterface) object;
								System.out.println(ds.fetchDefinition());
							}
						} else {
							System.out.println(classname + " is not implements " + VersionInterface.class);
						}
					}
				}
			} else {
				System.out.println("USAGE : " + Version.class + " class-name [class-name...]");
			}
		} catch(Exception ex) { ex.printStackTrace(); }
		// Also reached after a caught exception, so the exit status is always 0.
		System.exit(0);
	}
	/* (non-Javadoc)
	 * @see com.fs.dev.version.VersionAdapter#fetchDefinition()
	 */
	@Override
	public String fetchDefinition() {
		StringBuilder buffer	= new StringBuilder();
		buffer.append(Version.class).append("\n");
		buffer.append("FS-20111007-093738 : Implements and support fetchDefinition method on com.fs.interfaces.VersionDefinitionInterface.\n");
		buffer.append("\t- New com.fs.dev.version.Definition class.\n");
		// With VersionAdapter's text first, the result is its two lines followed by these three.
		return super.fetchDefinition().concat(buffer.toString());
	}
}
