package com.fs.dev.tool;

/**
 * Converter of class bytes.
 */
public interface ClassConvertInterface {
	/**
	 * Returns the converted bytes; any failure reaches the caller as a checked Exception.
	 */
	public byte[] decodeBytes(byte[] bytes) throws Exception;
}
