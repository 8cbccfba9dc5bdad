package com.fs.bean.util;

import com.fs.dom.DOMReader;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * <p><strong>UnicodeUtility</strong></p>
 *
 * Static conversions between Unicode text and native data: MS874 (Thai culture) and UTF-8 bytes
 * held one per char (VN culture). A null argument returns null.
 */
public class UnicodeUtility {

	/** Thai MS874 range 0xA1..0xFB to U+0E01..U+0E5B, see DOMReader.MS874ToUnicode. */
	public static String ms874ToUnicode(String str) {
		return DOMReader.MS874ToUnicode(str);
	}

	/** Thai U+0E01..U+0E5B back to MS874 0xA1..0xFB, see DOMReader.UnicodeToMS874. */
	public static String unicodeToMS874(String str) {
		return DOMReader.UnicodeToMS874(str);
	}

	/**
	 * Decodes a string whose chars are UTF-8 bytes (0..255). A string holding any other char, or
	 * bytes that are not valid UTF-8, is returned as it is.
	 */
	public static String decodeUTF8(String str) {
		if (str == null) return null;
		for (int i = 0; i < str.length(); i++) {
			// Any char above 0xFF means the text is already Unicode, so it is returned unchanged.
			if (str.charAt(i) > 0xFF) return str;
		}
		try {
			return StandardCharsets.UTF_8.newDecoder()
				.decode(ByteBuffer.wrap(str.getBytes(StandardCharsets.ISO_8859_1))).toString();
		} catch (CharacterCodingException ex) {
			return str;
		}
	}

	/** Inverse of decodeUTF8: each UTF-8 byte of the text becomes one char (0..255). */
	public static String encodeUTF8(String str) {
		if (str == null) return null;
		// "é" becomes the two chars 0xC3 and 0xA9.
		return new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}
}
