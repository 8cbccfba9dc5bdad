package com.fs.interfaces;

/**
 * Object that tells its version and its definitions.
 */
public interface VersionDefinitionInterface extends VersionInterface {
	/**
	 * The lsd lister refuses any class that lacks this interface.
	 */
	public String fetchDefinition();
}
