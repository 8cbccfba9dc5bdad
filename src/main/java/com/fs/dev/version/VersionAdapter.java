/*
 * Base of the version chain: each method returns a single entry for this class, which subclasses
 * such as Version and Definition call first and then extend. The constructors only pass an
 * optional parent on to BeanAdapter. Its main prints the class, its version and its definition.
 */
package com.fs.dev.version;

import com.fs.dev.bean.BeanAdapter;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.VersionDefinitionInterface;

/**
 * VersionAdapter class. 
 * 
 * <p>VersionAdapter is base class for all version adapter classes.</p>
 */
public class VersionAdapter extends BeanAdapter implements VersionDefinitionInterface {
	/**
	 * Default constructor.
	 */
	public VersionAdapter() {
	}
	/**
	 * Constructor with given parent instance.
	 */
	public VersionAdapter(RelatableInterface parent) {
		super(parent);
	}
	/* (non-Javadoc)
	 * @see com.fs.interfaces.VersionDefinitionInterface#fetchDefinition()
	 */
	public String fetchDefinition() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(VersionAdapter.class).append("\n");
		buffer.append("FS-20111007-093040 : Implement method fetchDefinition in order to support new interface com.fs.interfaces.VersionDefinitionInterface.\n");
		return buffer.toString();
	}
	/* (non-Javadoc)
	 * @see com.fs.interfaces.VersionInterface#fetchVersion()
	 */
	public String fetchVersion() {
		// Class.toString adds a "class " prefix, so this yields "class
		// com.fs.dev.version.VersionAdapter=$Revision: 1.1 $" plus a newline.
		return new StringBuilder().append(VersionAdapter.class).append("=$Revision: 1.1 $\n").toString();
	}
	/* 
	 * Test VersionAdapter.class 
	 */
	public static void main(String[] args) {
		System.out.println(VersionAdapter.class); 
		VersionAdapter version = new VersionAdapter();
		System.out.println(version.fetchVersion());
		System.out.println(version.fetchDefinition());
	}
}
