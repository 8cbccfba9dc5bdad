/*
 * Encrypts and decrypts text with a symmetric cipher, by default AES, and carries keys and results
 * as MIME Base64 text. A key is installed through setKey, loadKeyFile or generateKey and becomes
 * the SecretKeySpec that each encrypt and decrypt call needs; without it they throw
 * InvalidKeyException. The transformation given to Cipher.getInstance is the algorithm plus an
 * optional addon. An optional IV comes from a string, and optional space padding to 16-byte blocks
 * is trimmed off again on decryption. main maps command-line flags onto these setters and reads or
 * writes files through KeyTool.
 */
package com.fs.dev.encrypt;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class AESKeyTool {

	/**
	 * Bit length given to KeyGenerator.init; only generateKey reads it, and a key passed to setKey
	 * keeps whatever length its bytes have.
	 */
	private int keySize = 128;
	private String algorithm = "AES";
	private SecretKeySpec G_SecretKeySpec;
	/**
	 * The MIME decoder skips the line breaks that the encoder inserts, so encode output can be
	 * passed straight back to decode.
	 */
	Base64.Decoder G_Base64Decoder;
	Base64.Encoder G_Base64Encoder;

	/**
	 * Appended directly after the algorithm name with no separator, so a value such as
	 * "/CBC/PKCS5Padding" gives "AES/CBC/PKCS5Padding".
	 */
	private String addonAlgor = null;
	/**
	 * When true, setKey(String) Base64-decodes the key text; when false the text's own bytes
	 * become the key.
	 */
	private boolean decodedKey = false;
	/**
	 * When true, encrypt pads the plaintext with spaces to a multiple of 16 bytes and decrypt
	 * trims the result.
	 */
	private boolean paddingKey = false;
	/**
	 * The IvParameterSpec is built from this string's default-charset bytes; null or empty starts
	 * the cipher without an IV.
	 */
	private String ivParameter = null;

	public AESKeyTool() {
		G_Base64Decoder = Base64.getMimeDecoder();
		// Wraps encoded output at 76 characters with a newline between lines.
		G_Base64Encoder = Base64.getMimeEncoder(76, new byte[] {'\n'});
	}

	public static void main(String[] args) {

		try {
			// source text encrypt/decrypt to be a text....
			// key with secret key
			// encrypt with true and decrypt value is false
			String source = null;
			boolean encrypt = true;
			String key = null;
			String addon = null;

			// byte array...
			boolean tobytes = false;
			int size = 0;
			String txtfile = null;
			String encfile = null;
			String decfile = null;

			String keyfile = null;
			String algo = null;

			boolean decodekey = false;
			boolean paddingkey = false;
			String iv = null;

			int isz = args.length;

			// Flags are read left to right and a later flag overwrites an earlier one, e.g. -gen
			// after -k clears the key again.
			for (int i = 0; i < isz; i++) {
				String para = args[i];

				if (para.equalsIgnoreCase("-e")) { // en
					if (args.length > i + 1) {
						source = args[i + 1];
						encrypt = true;
					}
				} else if (para.equalsIgnoreCase("-d")) { // de
					if (args.length > i + 1) {
						source = args[i + 1];
						encrypt = false;
					}
				} else if (para.equalsIgnoreCase("-k")) { // key
					if (args.length > i + 1)
						key = args[i + 1];
				} else if (para.equalsIgnoreCase("-a")) { // addon
					if (args.length > i + 1)
						addon = args[i + 1];
				} else if (para.equalsIgnoreCase("-algo")) { // algorithm
					if (args.length > i + 1)
						algo = args[i + 1];
				} else if (para.equalsIgnoreCase("-b")) { // to byte array
					tobytes = true;
				} else if (para.equalsIgnoreCase("-z")) { // size number
					if (args.length > i + 1)
						size = Integer.parseInt(args[i + 1]);
				} else if (para.equalsIgnoreCase("-file")) { // source file
					if (args.length > i + 1)
						txtfile = args[i + 1];
				} else if (para.equalsIgnoreCase("-kf")) { // key file
					if (args.length > i + 1) {
						keyfile = args[i + 1];
						// Setting key as well keeps it non-null, so the key branch below loads
						// this file instead of generating a key, unless a later -gen clears it.
						key = keyfile;
					}
				} else if (para.equalsIgnoreCase("-df")) { // de file
					if (args.length > i + 1) {
						decfile = args[i + 1];
						encrypt = false;
					}
				} else if (para.equalsIgnoreCase("-ef")) { // generate en file
					if (args.length > i + 1) {
						encfile = args[i + 1];
						encrypt = true;
					}
				} else if (para.equalsIgnoreCase("-gen")) { // gen key...
					// Only clears key; if -kf was also given, the generated key is written to that
					// file.
					key = null;
				} else if (para.equalsIgnoreCase("-dk")) { // decode key...
					decodekey = true;
					if (args.length > i + 1)
						decodekey = Boolean.valueOf(args[i + 1]);
				} else if (para.equalsIgnoreCase("-pad")) {
					paddingkey = true;
					if (args.length > i + 1)
						paddingkey = Boolean.valueOf(args[i + 1]);
				} else if (para.equalsIgnoreCase("-iv")) { // set IV cipher
					// parameter
					if (args.length > i + 1)
						iv = args[i + 1];
				}
			}

			if (txtfile != null) {
				File f = new File(txtfile);

				if (f.exists())
					source = new String(KeyTool.readBytesFromFile(txtfile));
			}

			// Checked after -file, so content from the decrypt file replaces any source read from
			// the text file.
			if (decfile != null) { // decode file to be text
				File f = new File(decfile);

				if (f.exists())
					source = new String(KeyTool.readBytesFromFile(decfile));
			}

			if (source != null) {
				// instance with your application....
				AESKeyTool sen = new AESKeyTool();

				// fulfill required....
				sen.setAddonAlgorithm(addon);
				// These setters must run before any key call: setKey(String) checks the decoded
				// flag, and SecretKeySpec takes the algorithm name at the moment the key is set.
				sen.setDecodedKey(decodekey);
				sen.setPaddingKey(paddingkey);
				sen.setIvParameter(iv);

				if (algo != null)
					sen.setAlgorithm(algo);

				// Key size is only read by generateKey, so it must be set before that call.
				if (size > 0)
					sen.setKeySize(size);

				// A generated key is Base64 text and goes through setKey(String), so it is decoded
				// back to raw bytes only when -dk was on.
				if (key == null) // must be generate secret key.
					sen.setKey(sen.generateKey(keyfile));
				else {
					if (keyfile != null) // key to be file name
						sen.loadKeyFile(keyfile);
					else {
						if (tobytes)
							sen.setKey(key.getBytes());
						else
							sen.setKey(key);
					}
				}

				// algorithm and then result
				String result = null;

				if (encrypt) {
					result = sen.encrypt(source);

					if (encfile != null)
						KeyTool.writeTextToFile(encfile, result);
				} else {
					result = sen.decrypt(source);

					// Decrypted text is written back to the -file path when one was given.
					if (txtfile != null)
						KeyTool.writeTextToFile(txtfile, result);
				}

				System.out.println(source + " => [" + result + "]");
			} else {
				System.out.println("USAGE: " + AESKeyTool.class);
				System.out.println("\t-k secret-key");
				System.out.println("\t-e encrypt-source");
				System.out.println("\t-d decrypt-source");
				System.out.println("\t-z key-size");
				System.out.println("\t-file text file");
				System.out.println("\t-kf key file");
				System.out.println("\t-ef encoding file");
				System.out.println("\t-df decoding file");
				System.out.println("\t-algo algorithm");
				System.out.println("\t-dk decoded key");

				System.out.println("\t-pad padding key");
				System.out.println("\t-iv iv-parameter spec");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * unpadString , For clearing space character when they are decrypted.
	 * 
	 * @param source
	 * @return
	 */
	String unpadString(String source) {
		// String.trim strips every leading and trailing character up to and including space, so
		// plaintext that really begins or ends with spaces or control characters loses them too.
		return source.trim();
	}

	/**
	 * padString , For padding with space character
	 * 
	 * @param source
	 * @return String
	 */
	private String padString(String source) {

		char paddingChar = ' ';
		int size = 16;
		// Counts bytes in the platform default charset; 20 bytes gives x=4 and padLength=12, so 32
		// bytes in all, and an exact multiple such as 16 still gets a full 16 spaces because
		// padLength is never zero.
		int x = source.getBytes().length % size;
		int padLength = size - x;

		for (int i = 0; i < padLength; i++)
			source += paddingChar;

		return source;
	}

	/**
	 * Drops the references this object holds before the superclass finalization runs.
	 */
	protected void finalize() throws Throwable {
		algorithm = null;
		G_SecretKeySpec = null;
		G_Base64Decoder = null;
		G_Base64Encoder = null;

		addonAlgor = null;
		ivParameter = null;

		super.finalize();
	}

	public byte[] decode(String encodestr) throws Exception {
		return G_Base64Decoder.decode(encodestr);
	}

	/**
	 * Uses the algorithm name alone when no addon is set, so "AES" leaves the mode and padding to
	 * the provider's defaults.
	 */
	public String decrypt(String text) throws Exception {
		return decrypt(
				text,
				getAlgorithm()
						+ (getAddonAlgorithm() == null ? "" : getAddonAlgorithm()));
	}

	public String decrypt(String text, String instance) throws Exception {
		// Trimming follows paddingKey rather than the transformation, matching what encrypt(text,
		// instance) did on an object with the same settings.
		String result = decrypt(text, instance, null, getIvParameter());
		return isPaddingKey() ? unpadString(result) : result;
	}

	public String decrypt(String text, String instance, String encoding,
			String iv) throws Exception {
		if (G_SecretKeySpec == null)
			throwsInvalidKey();

		IvParameterSpec ivParameterSpec = null;
		// Cipher.init rejects IV bytes of the wrong length for the mode, e.g. AES in CBC mode
		// needs exactly 16.
		if (iv != null && iv.length() > 0)
			ivParameterSpec = new IvParameterSpec(iv.getBytes());

		System.out.println("cipher instance = " + instance);
		Cipher cipher = Cipher.getInstance(instance);

		if (ivParameterSpec != null)
			cipher.init(Cipher.DECRYPT_MODE, G_SecretKeySpec, ivParameterSpec);
		else
			cipher.init(Cipher.DECRYPT_MODE, G_SecretKeySpec);

		// Input is Base64-decoded first, so it must be text produced by encode; doFinal throws on
		// a wrong key, bad padding or a bad block length.
		byte[] original = cipher.doFinal(decode(text));

		// A null or empty encoding falls back to the platform default charset.
		if (encoding != null && encoding.length() > 0)
			return new String(original, encoding);
		else
			return new String(original);
	}

	public String decryptNOPadding(String text) throws Exception {
		// Always trims, whatever paddingKey says, because encryptNOPadding always space-pads.
		return unpadString(decrypt(text, "AES/ECB/NOPADDING", "UTF-8", getIvParameter()));
	}

	public String encode(byte[] cyphered) throws Exception {
		return G_Base64Encoder.encodeToString(cyphered);
	}

	public String encrypt(String text) throws Exception {
		return encrypt(
				text,
				getAlgorithm()
						+ (getAddonAlgorithm() == null ? "" : getAddonAlgorithm()),
				isPaddingKey(), getIvParameter());
	}

	public String encrypt(String text, String instance) throws Exception {
		// Takes padding and IV from this object's settings.
		return encrypt(text, instance, isPaddingKey(), getIvParameter());
	}

	/**
	 * encrypt , If padding is true, the text is padded with spaces through
	 * padString(text) before it is encrypted.
	 * 
	 * @param text
	 * @param instance
	 * @param padding
	 * @param iv
	 * @return String
	 * @throws Exception
	 */
	public String encrypt(String text, String instance, boolean padding,
			String iv) throws Exception {
		if (G_SecretKeySpec == null)
			throwsInvalidKey();

		IvParameterSpec ivParameterSpec = null;
		if (iv != null && iv.length() > 0)
			ivParameterSpec = new IvParameterSpec(iv.getBytes());

		System.out.println("cipher instance = " + instance + ", padding="
				+ padding);
		Cipher cipher = Cipher.getInstance(instance);

		if (ivParameterSpec != null)
			cipher.init(Cipher.ENCRYPT_MODE, G_SecretKeySpec, ivParameterSpec);
		else
			cipher.init(Cipher.ENCRYPT_MODE, G_SecretKeySpec);

		byte[] encrypted = null;
		// NoPadding transformations need input that is a multiple of 16 bytes, which the space
		// padding provides; with a padding transformation it only adds spaces that decrypt trims
		// when paddingKey is on.
		if (padding)
			encrypted = cipher.doFinal(padString(text).getBytes());
		else
			encrypted = cipher.doFinal(text.getBytes());

		return encode(encrypted);
	}

	public String encryptNOPadding(String text) throws Exception {
		// Passes padding=true so the text reaches the NoPadding cipher as whole 16-byte blocks.
		return encrypt(text, "AES/ECB/NOPADDING", true, getIvParameter());
	}

	public String encryptPKCS5(String text) throws Exception {
		// PKCS5Padding pads by itself, so space padding is off; decrypt with the same key and
		// transformation reverses it.
		return encrypt(text, "AES/ECB/PKCS5Padding", false, getIvParameter());
	}

	public String generateKey() throws NoSuchAlgorithmException, Exception {
		// Passes no key file, so nothing is written to disk.
		return generateKey(null);
	}

	public String generateKey(String keyfile) throws NoSuchAlgorithmException,
			Exception {
		// secret key
		KeyGenerator kgen = KeyGenerator.getInstance(getAlgorithm());
		// For AES the size must be 128, 192 or 256, otherwise init throws
		// InvalidParameterException.
		kgen.init(getKeySize());
		SecretKey secretkey = kgen.generateKey();

		byte[] raw = secretkey.getEncoded();

		// convert byte[] to base 64 String
		String result = encode(raw);

		if (keyfile != null)
			KeyTool.writeTextToFile(keyfile, result);

		return result;
	}

	public String getAddonAlgorithm() {
		return addonAlgor;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getIvParameter() {
		return ivParameter;
	}

	public int getKeySize() {
		return keySize;
	}

	public boolean isDecodedKey() {
		return decodedKey;
	}

	public boolean isPaddingKey() {
		return paddingKey;
	}

	public void loadKeyFile(String keyfile) throws Exception {
		// A null or blank path leaves the current key unchanged.
		if (keyfile == null || keyfile.trim().length() <= 0)
			return;

		// The file's text goes through setKey(String), so decodedKey decides whether it is
		// Base64-decoded or used as raw bytes.
		setKey(new String(KeyTool.readBytesFromFile(keyfile)));
	}

	public void setAddonAlgorithm(String addon) {
		addonAlgor = addon;
	}

	public void setAlgorithm(String _algorithm) {
		algorithm = _algorithm;
	}

	public void setDecodedKey(boolean decoded) {
		decodedKey = decoded;
	}

	public void setIvParameter(String parameter) {
		ivParameter = parameter;
	}

	public void setKey(byte[] secretkey) throws Exception {
		if (secretkey == null)
			return;

		System.out.println("key length = " + secretkey.length);
		// For AES the byte count must be 16, 24 or 32; other lengths are rejected only when
		// Cipher.init runs.
		G_SecretKeySpec = new SecretKeySpec(secretkey, getAlgorithm());
	}

	public void setKey(String secretkey) throws Exception {
		if (secretkey == null)
			return;

		// A decoded key's length is that of the raw bytes, e.g. 24 Base64 characters decode to 16
		// bytes.
		if (isDecodedKey()) // if set true, must be decode Base64.
			setKey(decode(secretkey));
		else
			setKey(secretkey.getBytes());
	}

	public void setKeyNotDecode(String secretkey) throws Exception {
		// Always uses the string's own bytes, ignoring decodedKey, and unlike setKey it does not
		// return early on null.
		G_SecretKeySpec = new SecretKeySpec(secretkey.getBytes(), getAlgorithm());
	}

	public void setKeySize(int size) {
		keySize = size;
	}

	public void setPaddingKey(boolean padding) {
		paddingKey = padding;
	}

	public void throwsInvalidKey() throws InvalidKeyException {
		// Called by encrypt and decrypt when no key has been set.
		throw new InvalidKeyException();
	}
}
