/*
 * Wraps the JCE DES and Triple-DES ciphers to turn text or byte arrays into ciphertext, Base64 or
 * raw, and back, and adds static helpers for Base64, hex and a repeating-key XOR. A constructor
 * fixes the key spec once. Every encrypt or decrypt call then rebuilds the key factory and cipher
 * through ensureCipher from the current algorithm plus the optional add-on suffix, derives the key
 * and runs a single doFinal. Text becomes bytes through a static encoding shared by all instances,
 * while main is a command-line driver that picks a source string and encrypts, decrypts or
 * hex-converts it.
 */
package com.fs.dev.encrypt;

import com.fs.interfaces.VersionDefinitionInterface;

import java.io.File;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class StringEncrypter implements VersionDefinitionInterface {
  /**
   * Static, so setEncoding changes the charset for every instance and for the Base64 helpers at
   * once; it governs plaintext bytes but never key bytes.
   */
  private static String encoding = "UTF8";

  /**
   * Only these two scheme names pass the constructor, compared case-sensitively, so "desede" is
   * rejected.
   */
  public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
  public static final String DES_ENCRYPTION_SCHEME = "DES";
  // must be at least 24 characters long
  public static final String DEFAULT_ENCRYPTION_KEY =
      "CHANGE_ME_ENCRYPTION_KEY_PLACEHOLDER";

  /**
   * Charset for turning the key string into key bytes; it stays fixed even when setEncoding
   * changes the text charset.
   */
  public static final String UNICODE_FORMAT = "UTF8";
  /**
   * Built only in the constructor, so a later setAlgorithm must name a scheme whose key factory
   * accepts this spec, or generateSecret fails.
   */
  private KeySpec keySpec;
  private SecretKeyFactory keyFactory;
  /**
   * Replaced on each ensureCipher call, so no operation reuses cipher state from an earlier one.
   */
  private Cipher cipher;

  /**
   * Appended verbatim to the algorithm name, so it must carry its own leading slash, as in
   * "/ECB/PKCS5Padding" giving "DESede/ECB/PKCS5Padding".
   */
  private String addonAlgorithm = null;
  private String algorithm = null;

  /**
   * Uses the DES scheme with the built-in default key.
   */
  public StringEncrypter() throws Exception {
    this(DES_ENCRYPTION_SCHEME, DEFAULT_ENCRYPTION_KEY);
  }

  public StringEncrypter(String encryptionScheme) throws Exception {
    this(encryptionScheme, DEFAULT_ENCRYPTION_KEY);
  }

  /**
   * A null scheme fails with a NullPointerException at the first equals call, after the key checks
   * have passed.
   */
  public StringEncrypter(String encryptionScheme, String encryptionKey)
      throws Exception {
    if (encryptionKey == null) {
      throw new IllegalArgumentException("encryption key was null");
    }
    // Length is counted in characters after trimming, while the bytes handed to the key spec come
    // from the untrimmed string.
    if (encryptionKey.trim().length() < 24) {
      throw new IllegalArgumentException("encryption key was less than 24"
          + " characters");
    }
    try {
      byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
      // DESedeKeySpec reads the first 24 key bytes and DESKeySpec the first 8; anything beyond is
      // ignored, so two keys sharing that prefix give the same cipher.
      if (encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME)) {
        keySpec = new DESedeKeySpec(keyAsBytes);
      } else if (encryptionScheme.equals(DES_ENCRYPTION_SCHEME)) {
        keySpec = new DESKeySpec(keyAsBytes);
      } else {
        throw new IllegalArgumentException("Encryption scheme not supported: "
            + encryptionScheme);
      }
      // Recorded so ensureCipher can rebuild the same scheme; the factory and cipher made here are
      // replaced on first use.
      setAlgorithm(encryptionScheme);
      keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
      cipher = Cipher.getInstance(encryptionScheme);
    } catch (Exception ex) {
      throw ex;
    }
  }

  static String bytes2String(byte[] bytes) throws Exception {
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      stringBuffer.append((char) bytes[i]);
    }
    return stringBuffer.toString();
  }

  /**
   * Reads the decoded bytes with the shared static encoding, so it mirrors base64encode only while
   * that encoding is unchanged between the two calls.
   */
  public static String base64decode(String text) throws Exception {
    return new String(Base64.decodeBase64(text), getEncoding());
  }

  public static String base64encode(String text) throws Exception {
    return Base64.encodeBase64String(text.getBytes(getEncoding()));
  }

  /**
   * Reads the decoded bytes with the platform default charset, matching toHex rather than the
   * static encoding.
   */
  public static String fromHex(String source) throws Exception {
    return new String(Hex.decodeHex(source.toCharArray()));
  }

  public static String getEncoding() {
    return encoding;
  }

  /**
   * Flags match case-insensitively and the scan moves one position at a time, so each flag's value
   * is examined again as a possible flag, and a later flag overrides an earlier one.
   */
  public static void main(String[] args) {
    try {
      boolean printing = true;
      boolean hex = false;
      String source = null;
      String algorithm = null;
      String secretKey = null;
      boolean encrypt = true;
      String encfile = null;
      String decfile = null;
      String txtfile = null;
      String addon = null;
      String uncryptfile = null;
      String encoding = null;

      int argCount = args.length;
      for (int i = 0; i < argCount; i++) {
        String para = args[i];
        if (para.equalsIgnoreCase("-e")) {
          if (args.length > i + 1) {
            source = args[i + 1];
            encrypt = true;
          }
        } else if (para.equalsIgnoreCase("-d")) {
          if (args.length > i + 1) {
            source = args[i + 1];
            encrypt = false;
          }
        } else if (para.equalsIgnoreCase("-a")) {
          if (args.length > i + 1) {
            algorithm = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-k")) {
          if (args.length > i + 1) {
            secretKey = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-hex")) {
          // Takes no value; with it the cipher is skipped and the source is only hex-encoded or
          // hex-decoded.
          hex = true;
        } else if (para.equalsIgnoreCase("-ef")) {
          if (args.length > i + 1) {
            encfile = args[i + 1];
            encrypt = true;
          }
        } else if (para.equalsIgnoreCase("-df")) {
          if (args.length > i + 1) {
            decfile = args[i + 1];
            encrypt = false;
          }
        } else if (para.equalsIgnoreCase("-file")) {
          if (args.length > i + 1) {
            txtfile = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-ao")) {
          if (args.length > i + 1) {
            addon = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-print")) {
          printing = true;
          if (args.length > i + 1) {
            // Boolean.valueOf yields true only for "true" in any letter case, so any other
            // following word turns printing off; as the last argument, -print leaves printing on.
            printing = Boolean.valueOf(args[i + 1]).booleanValue();
          }
        } else if (para.equalsIgnoreCase("-unfile")) {
          if (args.length > i + 1) {
            uncryptfile = args[i + 1];
          }
        } else if (para.equalsIgnoreCase("-en")) {
          if (args.length > i + 1) {
            encoding = args[i + 1];
          }
        }
      }

      long startTime = System.currentTimeMillis();
      // Source precedence: a -df file overrides a -file file, which overrides -e or -d text; a
      // missing file leaves the earlier source in place.
      if (txtfile != null) {
        File f = new File(txtfile);
        if (f.exists()) {
          source = new String(KeyTool.readBytesFromFile(txtfile));
        }
      }
      // This text feeds decryption because -df also cleared the encrypt flag; -ef only names an
      // output file and never reads it.
      if (decfile != null) {
        File f = new File(decfile);
        if (f.exists()) {
          source = new String(KeyTool.readBytesFromFile(decfile));
        }
      }
      if (source != null) {
        StringEncrypter sen = null;
        // A key given without -a is ignored, and the default DES scheme and key are used instead.
        if ((algorithm != null) && (secretKey != null)) {
          sen = new StringEncrypter(algorithm, secretKey);
        } else if (algorithm != null) {
          sen = new StringEncrypter(algorithm);
        }
        if (sen == null)
          sen = new StringEncrypter();

        // Repeats what the constructor already set from the same value.
        if (algorithm != null)
          sen.setAlgorithm(algorithm);
        // Changes the static encoding for the whole class, not just this instance.
        if (encoding != null)
          setEncoding(encoding);
        sen.setAddonAlgorithm(addon);
        String result = null;
        if (encrypt) {
          if (hex)
            result = toHex(source);
          else {
            long t1 = System.currentTimeMillis();
            result = sen.encrypt(source);
            long t2 = System.currentTimeMillis();
            System.out.println("encrypt time = " + (t2 - t1) + " msec.");
          }
          // The result file is written only on the encrypt branch; -unfile serves the decrypt
          // branch.
          if (encfile != null) {
            KeyTool.writeTextToFile(encfile, result);
          }
        } else {
          if (hex) {
            result = fromHex(source);
          } else {
            long t1 = System.currentTimeMillis();
            result = sen.decrypt(source);
            long t2 = System.currentTimeMillis();
            System.out.println("decrypt time = " + (t2 - t1) + " msec.");
          }
          if (uncryptfile != null) {
            KeyTool.writeTextToFile(uncryptfile, result);
          }
        }
        if (printing) {
          System.out.println(source + " => " + result);
        }
        long endTime = System.currentTimeMillis();
        long elapsed = endTime - startTime;
        System.out.println("total usage time = " + (endTime - startTime)
            + " msec. (" + (elapsed / 1000) + " secs.)");
      } else {
        // Reached when no -e, -d, -file or -df supplied text; only some of the parsed flags are
        // listed here.
        System.out.println("USAGE: " + StringEncrypter.class);
        System.out.println("\t-e encrypt-source");
        System.out.println("\t-d decrypt-source");
        System.out.println("\t-a algorithm");
        System.out.println("\t-k secret key");
        System.out.println("\t-df decrypt file");
        System.out.println("\t-ef encrypt file");
        System.out.println("\t-file text file");
        System.out.println("\t-print printing (true/false)");
      }
    } catch (Exception ex) {
      // Any failure, including a bad key or padding, is printed here and main returns normally.
      ex.printStackTrace();
    }
  }

  /**
   * Affects all instances and later base64encode or base64decode calls, since the field is static.
   */
  public static void setEncoding(String newEncoding) {
    encoding = newEncoding;
  }

  /**
   * Uses the platform default charset, so "AB" gives "4142" on an ASCII-compatible default.
   */
  public static String toHex(String source) throws Exception {
    return Hex.encodeHexString(source.getBytes());
  }

  /**
   * Repeats the key cyclically over the message; applying it twice with the same key restores the
   * text.
   */
  public static String xorString(String message, String key) {
    try {
      if ((message == null) || (key == null))
        return null;

      char[] keys = key.toCharArray();
      char[] mesg = message.toCharArray();
      int ml = mesg.length;
      int kl = keys.length;
      char[] newmsg = new char[ml];
      for (int i = 0; i < ml; i++) {
        // Example: message "AC" with key "B" gives 0x41^0x42 = 0x03 and 0x43^0x42 = 0x01. An empty
        // key makes i % kl divide by zero, which the catch turns into null, while an empty message
        // returns an empty string.
        newmsg[i] = (char) (mesg[i] ^ keys[i % kl]);
      }// for i
      mesg = null;
      keys = null;
      return new String(newmsg);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Runs at the start of each encrypt and decrypt method, so changes made through setAlgorithm or
   * setAddonAlgorithm take effect on the next call.
   */
  protected void ensureCipher() throws Exception {
    String cipherSpec =
        getAlgorithm()
            + (getAddonAlgorithm() == null ? "" : getAddonAlgorithm());
    // Printed on every call, so each operation writes this line to standard output.
    System.out.println("using cipher spec : " + cipherSpec);
    // The key factory takes only the bare algorithm, since factories accept no mode or padding
    // suffix.
    keyFactory = SecretKeyFactory.getInstance(getAlgorithm());
    cipher = Cipher.getInstance(cipherSpec);
  }

  @Override
  protected void finalize() throws Throwable {
    // Drops the key spec, factory and names when the object is collected, before the superclass
    // finalizer runs.
    keySpec = null;
    keyFactory = null;
    addonAlgorithm = null;
    algorithm = null;
    super.finalize();
  }

  /**
   * Method decrypt Decrypts the given Base64 encoded bytes.
   * 
   * @param encryptedBytes is Base64 encoded bytes to decrypt.
   * @return the original clear text string.
   * @throws Exception
   */
  public String decrypt(byte[] encryptedBytes) throws Exception {
    // Null or zero-length input is rejected before any cipher work.
    if ((encryptedBytes != null) && (encryptedBytes.length > 0)) {
      try {
        ensureCipher();
        SecretKey key = null;
        key = keyFactory.generateSecret(keySpec);
        cipher.init(Cipher.DECRYPT_MODE, key);
        Base64 base64decoder = new Base64();
        // The incoming bytes are Base64 text; the decoded result is the ciphertext, and doFinal's
        // output is the plaintext, read back with the shared encoding.
        byte[] cleartext = base64decoder.decode(encryptedBytes);
        byte[] ciphertext = cipher.doFinal(cleartext);
        return new String(ciphertext, getEncoding());
      } catch (Exception ex) {
        throw ex;
      }
    } else {
      throw new IllegalArgumentException("encrypted string was null or" +
          " empty");
    }
  }

  /**
   * Method decrypt Decrypts the given String.
   * 
   * @param encryptedString is String to decrypt.
   * @return the original clear text string.
   * @throws Exception
   */
  public String decrypt(String encryptedString) throws Exception {
    // Whitespace-only strings are rejected too, since the check trims first.
    if ((encryptedString != null) && (encryptedString.trim().length() > 0)) {
      try {
        ensureCipher();
        SecretKey key = null;
        key = keyFactory.generateSecret(keySpec);
        cipher.init(Cipher.DECRYPT_MODE, key);
        Base64 base64decoder = new Base64();
        byte[] cleartext = base64decoder.decode(encryptedString);
        byte[] ciphertext = cipher.doFinal(cleartext);
        return new String(ciphertext, getEncoding());
      } catch (Exception ex) {
        throw ex;
      }
    } else {
      throw new IllegalArgumentException("encrypted string was null or" +
          " empty");
    }
  }

  /**
   * Raw counterpart of decrypt: no Base64 step, and the plaintext comes back as bytes, so it pairs
   * with encrypted.
   */
  public byte[] decrypted(byte[] encryptedBytes) throws Exception {
    if ((encryptedBytes != null) && (encryptedBytes.length > 0)) {
      try {
        ensureCipher();
        SecretKey key = null;
        key = keyFactory.generateSecret(keySpec);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encryptedBytes);
      } catch (Exception ex) {
        throw ex;
      }
    } else {
      throw new IllegalArgumentException("encrypted string was null or" +
          " empty");
    }
  }

  /**
   * Does nothing when the input file is absent; the Base64 text is read with the platform default
   * charset.
   */
  public void decryptFile(String encryptedFileName, String textFileName)
      throws Exception {
    File f = new File(encryptedFileName);
    String result = null;
    if (f.exists()) {
      String source = new String(KeyTool.readBytesFromFile(encryptedFileName));
      result = decrypt(source);
      KeyTool.writeTextToFile(textFileName, result);
    }
  }

  /**
   * Method encrypt
   * 
   * @param clearbyte
   * @return Base64 encoded encrypted text
   * @throws Exception
   */
  public String encrypt(byte[] clearbyte) throws Exception {
    // Encrypts the bytes as given, with no charset step, and Base64-encodes the ciphertext;
    // decrypt(String) turns it back to text only if the plain bytes are valid in the shared
    // encoding.
    if ((clearbyte == null) || (clearbyte.length == 0)) {
      throw new IllegalArgumentException("unencrypted string was null" +
          " or empty");
    }
    try {
      ensureCipher();
      SecretKey key = null;
      key = keyFactory.generateSecret(keySpec);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      byte[] ciphertext = cipher.doFinal(clearbyte);
      Base64 base64encoder = new Base64();
      return base64encoder.encodeToString(ciphertext);
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Method encrypt
   * 
   * @param unencryptedString
   * @return Base64 encoded encrypted text
   * @throws Exception
   */
  public String encrypt(String unencryptedString) throws Exception {
    // A message of only spaces throws here, although decrypt would accept ciphertext made from
    // one.
    if ((unencryptedString == null) || (unencryptedString.trim().length() == 0)) {
      throw new IllegalArgumentException("unencrypted string was null" +
          " or empty");
    }
    try {
      ensureCipher();
      SecretKey key = null;
      key = keyFactory.generateSecret(keySpec);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      // Uses the shared encoding, so decrypt must run under the same setting to get the text back.
      byte[] clearbyte = unencryptedString.getBytes(getEncoding());
      byte[] ciphertext = cipher.doFinal(clearbyte);
      Base64 base64encoder = new Base64();
      return base64encoder.encodeToString(ciphertext);
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Returns raw ciphertext without Base64, so the output must go to decrypted, not decrypt.
   */
  public byte[] encrypted(byte[] clearbyte) throws Exception {
    if ((clearbyte == null) || (clearbyte.length == 0)) {
      throw new IllegalArgumentException("unencrypted string was null" +
          " or empty");
    }
    try {
      ensureCipher();
      SecretKey key = null;
      key = keyFactory.generateSecret(keySpec);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return cipher.doFinal(clearbyte);
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * The plain file is read with the platform default charset and then re-encoded with the shared
   * encoding before encryption; a missing file is skipped without error.
   */
  public void encryptFile(String textFileName, String encryptedFileName)
      throws Exception {
    File f = new File(textFileName);
    String result = null;
    if (f.exists()) {
      String source = new String(KeyTool.readBytesFromFile(textFileName));
      result = encrypt(source);
      KeyTool.writeTextToFile(encryptedFileName, result);
    }
  }

  /**
   * Returns the class name followed by one line per recorded change, as VersionDefinitionInterface
   * requires.
   */
  public String fetchDefinition() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(StringEncrypter.class + "\n");
    buffer.append("FS-20111006-101010 : provide method xorString," +
        " base64encode & base64decode\n");
    buffer.append("FS-20151201-172737 : StringEncrypter using encoding" +
        " UTF-8 as encrypt & decrypt text.\n");
    buffer.append("FS-20151216-172737 : StringEncrypter provide method" +
        " encrypted & decrypted with byte array.\n");
    return buffer.toString();
  }

  /**
   * Returns the class name and its revision tag on one line.
   */
  public String fetchVersion() {
    return StringEncrypter.class + "=$Revision: FS-20151216-172737 " +
        "$\n";
  }

  public String getAddonAlgorithm() {
    return addonAlgorithm;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Null clears the suffix, so ensureCipher uses the bare algorithm name with the provider's
   * default mode and padding.
   */
  public void setAddonAlgorithm(String addon) {
    addonAlgorithm = addon;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

} // end of class
