/*
 * Runs the package's encryption command-line tools through Tool.run and checks both their printed
 * output and the files they write, then cross-checks some results with the JDK's own crypto
 * classes. Every test works in a fresh temporary folder: path resolves names inside it and read
 * loads them back as UTF-8 text. Tests that need RSA certificates call keystore first, which runs
 * the keytool of the running Java to make a PKCS12 store and export its certificate. The XML test
 * encrypts one element with the Apache XML Security library and checks that both DecryptTool and
 * DOMReader restore it.
 */
package com.fs.dev.encrypt;

import static org.junit.Assert.*;

import com.fs.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The crypto jobs: DES/3DES, AES, RSA key files and keystores, certificate file encryption, XML-Enc decryption.
 */
public class CryptoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The temporary root exists only while a test runs, so this is usable only from inside a test.
	 */
	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(path(name)).toPath()), StandardCharsets.UTF_8);
	}

	/** ks.p12 (alias k1, passwords secret1, RSA 1024) and its certificate c.cer, made by the JDK keytool. */
	private void keystore() throws Exception {
		// keytool is taken from the bin folder of the Java that runs the tests.
		String kt = System.getProperty("java.home") + "/bin/keytool";
		// waitFor makes the export below start only after the key pair is written; the exit status
		// is not read, so a keytool failure shows up later when ks.p12 or c.cer is opened. The
		// 1024-bit key gives the 128-byte RSA blocks that the chunk test counts on.
		new ProcessBuilder(kt, "-genkeypair", "-keystore", path("ks.p12"), "-storetype", "PKCS12", "-storepass", "secret1", "-keypass",
				"secret1", "-alias", "k1", "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=t2", "-validity", "2").start().waitFor();
		// The exported certificate holds only the public key, which is used for encrypting;
		// decrypting needs ks.p12.
		new ProcessBuilder(kt, "-exportcert", "-keystore", path("ks.p12"), "-storepass", "secret1", "-alias", "k1", "-file", path("c.cer"))
				.start().waitFor();
	}

	@Test
	public void stringEncrypterRoundTrip() throws Exception {
		// 24 characters is the minimum StringEncrypter accepts, as the exception check below
		// shows.
		String key = "abcdefghijklmnopqrstuvwx";
		String out = Tool.run("com.fs.dev.encrypt.StringEncrypter", "-e", "plain text", "-a", "DESede", "-k", key, "-ef", path("enc.txt"));
		// The tool prints "input => cipher text" and writes the same cipher text to the -ef file;
		// the trailing newline pins the whole cipher text, not a prefix.
		assertTrue(out, out.contains("plain text => " + read("enc.txt") + "\n"));
		out = Tool.run("com.fs.dev.encrypt.StringEncrypter", "-df", path("enc.txt"), "-a", "DESede", "-k", key, "-unfile", path("dec.txt"));
		assertTrue(out, out.contains(" => plain text\n"));
		assertEquals("plain text", read("dec.txt"));
		// A fresh instance built from only the algorithm and key decrypts the file, so the file
		// content alone is enough to get the text back.
		assertEquals("plain text", new StringEncrypter("DESede", key).decrypt(read("enc.txt")));
		try {
			// The length check fires in the constructor whatever the algorithm, here with "DES".
			new StringEncrypter("DES", "short key");
			fail();
		} catch (IllegalArgumentException ex) {
			assertEquals("encryption key was less than 24 characters", ex.getMessage());
		}
		try {
			// Decrypting with a different key must fail; any GeneralSecurityException subtype
			// passes, since the exact one depends on the bytes.
			new StringEncrypter("DES", key + "-other").decrypt(read("enc.txt"));
			fail();
		} catch (Exception ex) {
			assertTrue(ex instanceof java.security.GeneralSecurityException);
		}
	}

	@Test
	public void aesKeyToolRoundTrip() throws Exception {
		String out = Tool.run("com.fs.dev.encrypt.AESKeyTool", "-kf", path("aes.key"), "-gen", "-dk", "true", "-e", "hello aes", "-ef", path("aes.enc"));
		// The key file holds MIME Base64 of 16 raw bytes, an AES-128 key.
		assertEquals(16, java.util.Base64.getMimeDecoder().decode(read("aes.key")).length);
		assertTrue(out, out.contains("hello aes => [" + read("aes.enc") + "]"));
		out = Tool.run("com.fs.dev.encrypt.AESKeyTool", "-kf", path("aes.key"), "-dk", "true", "-df", path("aes.enc"));
		assertTrue(out, out.contains("=> [hello aes]"));
		// The same tool configured by setters instead of flags.
		AESKeyTool tool = new AESKeyTool();
		tool.setKey("0123456789abcdef");
		// CBC needs the 16-character IV set next; the round trip works only because encrypt and
		// decrypt share that IV.
		tool.setAddonAlgorithm("/CBC/PKCS5Padding");
		tool.setIvParameter("fedcba9876543210");
		assertEquals("cbc text", tool.decrypt(tool.encrypt("cbc text")));
		tool.setPaddingKey(true);
		assertEquals("padded", tool.decrypt(tool.encrypt("padded")));
		try {
			// With no key set, encrypt throws InvalidKeyException; the empty catch is the expected
			// path.
			new AESKeyTool().encrypt("no key");
			fail();
		} catch (java.security.InvalidKeyException ex) {
		}
	}

	@Test
	public void keyToolWithKeyFilesAndKeystore() throws Exception {
		// -g generates a key pair into the two DER files and, in the same run, encrypts -txt into
		// -df.
		String out = Tool.run("com.fs.dev.encrypt.KeyTool", "-g", "-pub", path("pub.der"), "-pri", path("pri.der"), "-txt", "hello rsa", "-df", path("rsa.txt"));
		assertTrue(out, out.contains("save as file : " + path("pri.der")));
		// pub.der parses as an X.509 public key; its 2048-bit modulus is the size of the generated
		// pair.
		assertEquals(2048, ((java.security.interfaces.RSAKey) java.security.KeyFactory.getInstance("RSA")
				.generatePublic(new java.security.spec.X509EncodedKeySpec(Files.readAllBytes(new File(path("pub.der")).toPath())))).getModulus().bitLength());
		out = Tool.run("com.fs.dev.encrypt.KeyTool", "-pri", path("pri.der"), "-ef", path("rsa.txt"));
		assertTrue(out, out.contains("clear text : hello rsa\n"));
		keystore();
		// Encrypts with the public key read from the certificate.
		Tool.run("com.fs.dev.encrypt.KeyTool", "-txt", "via store", "-certfile", path("c.cer"), "-df", path("ks.txt"));
		// Decrypts with the keystore's private key; the store and key passwords are both secret1.
		out = Tool.run("com.fs.dev.encrypt.KeyTool", "-ef", path("ks.txt"), "-storefile", path("ks.p12"), "-alias", "k1", "-keypass", "secret1", "-password", "secret1");
		assertTrue(out, out.contains("clear text : via store\n"));
		// a file round trip: encrypted with the certificate, decrypted with the keystore's private key
		Files.write(new File(path("small.txt")).toPath(), "short text\n".getBytes());
		// Here -ef names the input and -df the output, in both directions.
		Tool.run("com.fs.dev.encrypt.KeyTool", "-certfile", path("c.cer"), "-ef", path("small.txt"), "-df", path("small.enc"));
		Tool.run("com.fs.dev.encrypt.KeyTool", "-storefile", path("ks.p12"), "-alias", "k1", "-keypass", "secret1", "-password", "secret1",
				"-ef", path("small.enc"), "-df", path("small.out"));
		assertEquals("short text\n", read("small.out"));
		// longer than one RSA block
		Files.write(new File(path("big.txt")).toPath(), "0123456789".repeat(30).getBytes());
		Tool.run("com.fs.dev.encrypt.KeyTool", "-certfile", path("c.cer"), "-ef", path("big.txt"), "-df", path("big.enc"));
		Tool.run("com.fs.dev.encrypt.KeyTool", "-storefile", path("ks.p12"), "-alias", "k1", "-keypass", "secret1", "-password", "secret1",
				"-ef", path("big.enc"), "-df", path("big.out"));
		assertEquals("0123456789".repeat(30), read("big.out"));
		// A public key file given as -pri is rejected during key parsing; the tool prints the
		// exception name and no clear text instead of throwing.
		out = Tool.run("com.fs.dev.encrypt.KeyTool", "-pri", path("pub.der"), "-ef", path("rsa.txt"));
		assertTrue(out, out.contains("InvalidKeySpecException") && !out.contains("clear text"));
	}

	@Test
	public void fileEncryptUsesCertificateIn64ByteChunks() throws Exception {
		keystore();
		byte[] plain = new byte[150];
		Arrays.fill(plain, (byte) 'x');
		// A distinct last byte shows whether the tail chunk is kept and in order.
		plain[149] = 'z';
		Files.write(new File(path("plain.bin")).toPath(), plain);
		assertTrue(Tool.run("com.fs.dev.encrypt.FileEncrypt", "-certfile", path("c.cer"), "-ef", path("plain.bin"), "-df", path("fe.bin"))
				.contains("encrypt file (RSA)"));
		byte[] enc = Files.readAllBytes(new File(path("fe.bin")).toPath());
		// 150 bytes in 64-byte chunks is 64 + 64 + 22, three chunks, each growing to one 128-byte
		// block with the 1024-bit key: 384 bytes.
		assertEquals(3 * 128, enc.length);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(Files.newInputStream(new File(path("ks.p12")).toPath()), "secret1".toCharArray());
		Cipher rsa = Cipher.getInstance("RSA");
		rsa.init(Cipher.DECRYPT_MODE, (PrivateKey) ks.getKey("k1", "secret1".toCharArray()));
		java.io.ByteArrayOutputStream back = new java.io.ByteArrayOutputStream();
		// Each 128-byte block is decrypted on its own and the results appended, so equality proves
		// both chunk size and order.
		for (int i = 0; i < enc.length; i += 128) back.write(rsa.doFinal(enc, i, 128));
		assertArrayEquals(plain, back.toByteArray());
	}

	@Test
	public void decryptToolAndDomReaderOpenXmlEnc() throws Exception {
		// The library must be initialised before XMLCipher is used.
		org.apache.xml.security.Init.init();
		// The 16-byte key-encryption key is written raw to kek.bin, where the tools find it
		// through the keystored.file property.
		byte[] kek = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		Files.write(new File(path("kek.bin")).toPath(), kek);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream("<root><card><no>4111</no></card><name>x</name></root>".getBytes()));
		KeyGenerator gen = KeyGenerator.getInstance("AES");
		gen.init(128);
		// A random data key encrypts the element; it is wrapped under kek and put in KeyInfo, so a
		// decryptor needs only kek.bin.
		SecretKey dataKey = gen.generateKey();
		XMLCipher wrap = XMLCipher.getInstance(XMLCipher.AES_128_KeyWrap);
		wrap.init(XMLCipher.WRAP_MODE, new SecretKeySpec(kek, "AES"));
		XMLCipher cipher = XMLCipher.getInstance(XMLCipher.AES_128);
		cipher.init(XMLCipher.ENCRYPT_MODE, dataKey);
		KeyInfo info = new KeyInfo(doc);
		info.add(wrap.encryptKey(doc, dataKey));
		cipher.getEncryptedData().setKeyInfo(info);
		// false encrypts the whole card element, not just its content, replacing it with
		// EncryptedData.
		cipher.doFinal(doc, (Element) doc.getElementsByTagName("card").item(0), false);
		try (OutputStream os = new FileOutputStream(path("enc.xml"))) {
			new DecryptTool().writeDocumentToOutputStream(doc, os);
		}
		assertFalse(read("enc.xml").contains("4111"));
		String[] props = {"-Dkeystored.file=" + path("kek.bin"), "-Dkey.spec.algorithm=AES"};
		// System properties go before the class name in the Tool.run arguments.
		Tool.run(props[0], props[1], "com.fs.dev.encrypt.DecryptTool", path("enc.xml"), path("dec.xml"));
		assertTrue(read("dec.xml"), read("dec.xml").contains("<root><card><no>4111</no></card><name>x</name></root>"));
		assertTrue(Tool.run(props[0], props[1], "com.fs.dom.DOMReader", path("enc.xml"), "", "1").contains("0.{no=4111}"));
		// With disdecrypt set, DOMReader leaves the encrypted data as is: CipherData is listed and
		// the card number is absent.
		String out = Tool.run("-Ddisdecrypt=true", props[0], props[1], "com.fs.dom.DOMReader", path("enc.xml"), "", "1");
		assertTrue(out, out.contains("xenc:CipherData") && !out.contains("4111"));
	}
}
