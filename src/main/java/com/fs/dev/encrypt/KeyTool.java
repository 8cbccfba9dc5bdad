/*
 * Encrypts and decrypts text and files with a public/private key pair, as a command-line tool and
 * as a reusable object. main turns flags into local settings and setter calls on one KeyTool, then
 * either generates a key pair or loads keys from files, a certificate or a key store, and runs one
 * encrypt or decrypt path. The publicKey and privateKey fields are the shared state: generateKey,
 * the load methods and getPublicKey/getPrivateKey set them, encrypt methods need publicKey and
 * decrypt methods need privateKey. Text ciphertext travels as MIME Base64 through encode/decode.
 * Files are processed in blocks sized from the RSA modulus, so encryptFile output can be read back
 * by decryptFile with the matching private key.
 */
package com.fs.dev.encrypt;

import com.fs.interfaces.VersionInterface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import java.util.Base64;

/**
 * Instances keep the keys they load or generate across calls. setAlgorithm must therefore be
 * called before generateKey, getPublicKey or getPrivateKey, because those read getAlgorithm when
 * they run.
 */
public class KeyTool implements VersionInterface
{
    /**
     * Used only to pick the KeyPairGenerator and KeyFactory; each Cipher is created from the
     * loaded key's own getAlgorithm instead.
     */
    private String algorithm = "RSA";

    private PublicKey publicKey;

    private PrivateKey privateKey;

    /**
     * alias, keypass and password are read only by loadPrivateKeyFromCert; loadKeyStore calls
     * toCharArray on keypass and password, so both must be set (-keypass, -password) before a
     * store is loaded or a NullPointerException follows.
     */
    private String alias = null;

    private String keypass = null;

    private String password = null;

    /**
     * Feeds only generateSymmetricKey's AES generator; the RSA pair from generateKey does not use
     * it.
     */
    private int keySize = 128;

    public static void main(String[] args)
    {
        try
        {
            if (args.length > 0)
            {
                String txtfile = null;

                String enctext = null;

                String dectext = null;

                String pubkeyfile = null;

                String prikeyfile = null;

                boolean generate = false;

                String encfile = null;

                String decfile = null;

                byte[] encbytes = null;

                String certfile = null;

                String storefile = null;

                String encrypted = null;

                KeyTool key = new KeyTool();

                // A flag that takes a value reads args[i + 1] without advancing i, so the value is
                // also checked as a flag on the next pass. A repeated flag overrides the earlier
                // one, and a flag at the end with no value leaves its setting unchanged.
                for (int i = 0, argCount = args.length; i < argCount; i++)
                {
                    String para = args[i];

                    if (para.equalsIgnoreCase("-e"))
                    {
                        if (args.length > i + 1) enctext = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-txt"))
                    {
                        if (args.length > i + 1) dectext = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-a"))
                    {
                        if (args.length > i + 1) key.setAlgorithm(args[i + 1]);
                    }
                    else if (para.equalsIgnoreCase("-g"))
                    {
                        generate = true;
                    }
                    else if (para.equalsIgnoreCase("-pub"))
                    {
                        if (args.length > i + 1) pubkeyfile = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-pri"))
                    {
                        if (args.length > i + 1) prikeyfile = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-ef"))
                    {
                        if (args.length > i + 1) encfile = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-df"))
                    {
                        if (args.length > i + 1) decfile = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-file"))
                    {
                        if (args.length > i + 1) txtfile = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-alias"))
                    {
                        if (args.length > i + 1) key.setAlias(args[i + 1]);
                    }
                    else if (para.equalsIgnoreCase("-keypass"))
                    {
                        if (args.length > i + 1) key.setKeypass(args[i + 1]);
                    }
                    else if (para.equalsIgnoreCase("-password"))
                    {
                        if (args.length > i + 1) key.setPassword(args[i + 1]);
                    }
                    else if (para.equalsIgnoreCase("-certfile"))
                    {
                        if (args.length > i + 1) certfile = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-storefile"))
                    {
                        if (args.length > i + 1) storefile = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-enc"))
                    {
                        if (args.length > i + 1) encrypted = args[i + 1];
                    }
                    else if (para.equalsIgnoreCase("-kz"))
                    {
                        // A non-numeric size throws NumberFormatException, which the outer catch
                        // prints.
                        if (args.length > i + 1) key.setKeySize(Integer.parseInt(args[i + 1]));
                    }
                }

                // With -g, the -pri/-pub paths are output files for the new pair and are never
                // read, and -certfile/-storefile are not loaded; the generated keys stay in the
                // instance for the steps below.
                if (generate)
                {
                    // generate key
                    key.generateKeyToFile(prikeyfile, pubkeyfile);
                }
                else
                {
                    // load keys from file
                    if (pubkeyfile != null) key.loadPublicKeyFromFile(pubkeyfile);

                    if (prikeyfile != null) key.loadPrivateKeyFromFile(prikeyfile);

                    if (certfile != null) key.loadPublicKeyFromCert(certfile);

                    if (storefile != null) key.loadPrivateKeyFromCert(storefile);
                }

                // encrypt/decrypt file
                if (encfile != null && decfile != null)
                {
                    if ("true".equalsIgnoreCase(encrypted))
                    {
                        // A fresh key pair is generated here only when no public key was loaded
                        // above.
                        if (!key.isPublicKeyLoaded())
                        {
                            key.generateKey();
                        }
                        key.encryptFile(encfile, decfile);
                    }
                    else if ("false".equalsIgnoreCase(encrypted))
                    {
                        key.decryptFile(encfile, decfile);
                    }

                    // Checked independently of -enc: a -certfile makes encryptFile run on the same
                    // two paths, otherwise a -storefile makes decryptFile run.
                    if (certfile != null)
                    {
                        key.encryptFile(encfile, decfile);
                    }
                    else if (storefile != null)
                    {
                        key.decryptFile(encfile, decfile);
                    }

                    return;
                }

                // read encrypted text from file
                if (encfile != null)
                {
                    // With -ef alone, the whole file is read and turned into enctext using the
                    // platform default charset, so it is handled by the Base64 text decryption
                    // further down.
                    encbytes = readBytesFromFile(encfile);

                    enctext = new String(encbytes);
                }

                // 加密
                if (dectext != null)
                {
                    if (!key.isPublicKeyLoaded())
                    {
                        key.generateKey();
                    }

                    System.out.println("clear text : " + dectext);

                    String encryptedString = key.encrypt(dectext);

                    System.out.println("encrypted text : " + encryptedString);

                    if (decfile != null)
                    {
                        // Saves the Base64 text, which encode wraps with a newline every 76
                        // characters.
                        writeBytesToFile(decfile, encryptedString.getBytes());
                    }
                }
                // 加密文件
                else if (txtfile != null && decfile != null)
                {
                    if (!key.isPublicKeyLoaded())
                    {
                        key.generateKey();
                    }

                    byte[] txtbytes = readBytesFromFile(txtfile);
                    txtbytes = key.encrypt(txtbytes);

                    writeBytesToFile(decfile, txtbytes);
                }

                // 解密
                if (enctext != null || encbytes != null)
                {
                    if (!key.isPrivateKeyLoaded())
                    {
                        key.generateKey();
                    }

                    if (enctext != null)
                    {
                        String text = key.decrypt(enctext);

                        System.out.println("encrypted text : " + enctext);

                        System.out.println("clear text : " + text);

                        if (txtfile != null)
                        {
                            // The decrypted text is written with the platform default charset,
                            // replacing any existing file at that path.
                            writeBytesToFile(txtfile, text.getBytes());
                        }
                    }
                    else if (encbytes != null)
                    {
                        System.out.println("clear text : " + key.decrypt(encbytes));

                        if (txtfile != null)
                        {
                            writeBytesToFile(txtfile, encbytes);
                        }
                    }

                    return;
                }

                return;
            }
            // Printed only when no arguments are given; concatenating KeyTool.class adds its
            // toString, "class com.fs.dev.encrypt.KeyTool".
            System.out.println("USAGE : " + KeyTool.class);
            System.out.println("\t-e encrypted-text to be decrypt");
            System.out.println("\t-txt clear-text to be encrypt");
            System.out.println("\t-a algorithm");

            System.out.println("\t-pub public key file");
            System.out.println("\t-pri private key file");
            System.out.println("\t-g generate key file");

            System.out.println("\t-ef encrypt file");
            System.out.println("\t-df decrypt file");
            System.out.println("\t-file text file");

            System.out.println("\t-alias alias key store");
            System.out.println("\t-keypass store key pass");
            System.out.println("\t-password store password");
            System.out.println("\t-certfile certificate file");
            System.out.println("\t-storefile key store file");
        }
        catch (Exception ex)
        {
            // Every failure, such as a bad number, a missing file, a wrong key or a padding error,
            // ends here; the stack trace is printed and main returns normally.
            ex.printStackTrace();
        }
    }

    /**
     * Loads the entire file into memory before returning.
     */
    public static byte[] readBytesFromFile(String fileName) throws Exception
    {
        FileInputStream fis = new FileInputStream(fileName);

        byte[] result = readBytesFromStream(fis);

        fis.close();

        return result;
    }

    public static byte[] readBytesFromStream(InputStream input) throws Exception
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int i;

        // Copies 1024-byte chunks until read reports end of stream with -1.
        while ((i = input.read(chunk)) > 0)
        {
            byteStream.write(chunk, 0, i);
        }

        return byteStream.toByteArray();
    }

    /**
     * Joins lines with no separator, so line terminators are dropped; characters are decoded with
     * the platform default charset.
     */
    public static String readFromStream(InputStream input) throws Exception
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(input));

        StringBuilder buf = new StringBuilder();

        String str = null;

        while ((str = br.readLine()) != null)
        {
            buf.append(str);
        }

        return buf.toString();
    }

    /**
     * Does nothing when either argument is null; otherwise an existing file is overwritten.
     */
    public static void writeBytesToFile(String fileName, byte[] bytes) throws Exception
    {
        if (fileName != null && bytes != null)
        {
            File file = new File(fileName);

            FileOutputStream fos = new FileOutputStream(file);

            fos.write(bytes);

            fos.close();

            System.out.println("save as file : " + fileName);
        }
    }

    /**
     * Like writeBytesToFile, but the text is encoded with the platform default charset first.
     */
    public static void writeTextToFile(String fileName, String text) throws Exception
    {
        if (fileName != null && text != null)
        {
            File file = new File(fileName);

            FileOutputStream fos = new FileOutputStream(file);

            fos.write(text.getBytes());

            fos.close();

            System.out.println("save as file : " + fileName);
        }
    }

    /**
     * Builds an AES key of getKeySize bits, 128 by default; KeyGenerator.init rejects sizes AES
     * does not support, such as 100, with an exception.
     */
    SecretKey generateSymmetricKey() throws Exception
    {
        String jceAlgorithmName = "AES";

        KeyGenerator keyGenerator = KeyGenerator.getInstance(jceAlgorithmName);

        keyGenerator.init(getKeySize());

        return keyGenerator.generateKey();
    }

    /**
     * Drops the references to the algorithm and both keys before the object is collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        this.algorithm = null;
        this.publicKey = null;
        this.privateKey = null;

        super.finalize();
    }

    /**
     * keypass unlocks the store file in load, and password unlocks the entry in getKey. The store
     * type is the platform default, and getKey returns null when the alias has no key entry.
     */
    protected Key loadKeyStore(String keyfilename, String alias, String keypass, String password)
            throws Exception
    {
        FileInputStream keyStream = new FileInputStream(keyfilename);

        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());

        keystore.load(keyStream, keypass.toCharArray());

        return keystore.getKey(alias, password.toCharArray());
    }

    /**
     * The MIME decoder skips line separators, so it accepts the 76-column output of encode.
     */
    public byte[] decode(String encodestr) throws Exception
    {
        return Base64.getMimeDecoder().decode(encodestr);
    }

    /**
     * decrypt byte[]
     */
    public String decrypt(byte[] encryptedBytes) throws Exception
    {
        if (this.privateKey == null)
        {
            throw new Exception("Private key is undefined");
        }

        Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());

        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] decrypted = cipher.doFinal(encryptedBytes);

        return new String(decrypted);
    }

    /**
     * decrypt Base64-encoded String
     */
    public String decrypt(String encryptedtext) throws Exception
    {
        // Undoes encrypt(String): Base64 decode first, then RSA decryption.
        return this.decrypt(this.decode(encryptedtext));
    }

    public void decryptFile(String encryptedFile, String textFile) throws Exception
    {
        if (this.privateKey == null)
        {
            throw new Exception("Private key is undefined");
        }

        System.out.println("decrypt file (" + privateKey.getAlgorithm() + ") : " + encryptedFile
                + " -> " + textFile);

        // Each read of the key's modulus size (256 bytes for a 2048-bit RSA key, the block size of
        // the files written by encryptFile) is passed to doFinal as a separate ciphertext.
        Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());

        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] block = new byte[32];

        FileOutputStream fos = new FileOutputStream(textFile);
        FileInputStream fis = new FileInputStream(encryptedFile);

        // Rounds the modulus bit length up to whole bytes; for a 1024-bit key, (1024 + 7) / 8 =
        // 128. The cast requires an RSA key, and any other key type throws ClassCastException.
        int size = (((java.security.interfaces.RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
        block = new byte[size];
        int i;
        while ((i = fis.read(block)) != -1)
        {
            // doFinal resets the cipher after each block so it can be reused. It returns a new
            // array holding that block's plaintext, and block is then reallocated for the next
            // read.
            block = cipher.doFinal(block, 0, i);
            fos.write(block);
            block = new byte[size];
        }

        fos.close();
        fis.close();
    }

    /**
     * Wraps output at 76 characters with a bare '\n' separator, no carriage return, and adds no
     * trailing newline.
     */
    public String encode(byte[] cyphered) throws Exception
    {
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(cyphered);
    }

    public byte[] encrypt(byte[] clearbyte) throws Exception
    {
        if (this.publicKey == null)
        {
            throw new Exception("Public key is undefined");
        }

        Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // With RSA and PKCS#1 padding, a single doFinal accepts at most the modulus size minus 11
        // bytes. For the 2048-bit keys made by generateKey, that is 245 bytes, and longer input
        // throws.
        return cipher.doFinal(clearbyte);
    }

    /**
     * The string is converted with the platform default charset, and the ciphertext is returned as
     * Base64 text through encode.
     */
    public String encrypt(String cleartext) throws Exception
    {
        byte[] clearbyte = cleartext.getBytes();
        byte[] cyphered = this.encrypt(clearbyte);

        return encode(cyphered);
    }

    public void encryptFile(String textFile, String encryptedFile) throws Exception
    {
        if (this.publicKey == null)
        {
            throw new Exception("Public key is undefined");
        }

        System.out.println("encrypt file (" + publicKey.getAlgorithm() + ") : " + textFile
                + " -> " + encryptedFile);

        Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] block = new byte[32];

        FileInputStream fis = new FileInputStream(textFile);
        FileOutputStream fos = new FileOutputStream(encryptedFile);
        // Each read of at most the modulus size minus 11 bytes is encrypted with its own doFinal,
        // so every output block has the modulus size that decryptFile reads back.
        int size = (((java.security.interfaces.RSAKey) publicKey).getModulus().bitLength() + 7) / 8 - 11;
        block = new byte[size];

        int i;
        while ((i = fis.read(block)) != -1)
        {
            fos.write(cipher.doFinal(block, 0, i));
        }

        fos.flush();
        fos.close();

        fis.close();
    }

    /**
     * Implements VersionInterface by returning the class's toString followed by a revision marker
     * and a newline.
     */
    public String fetchVersion()
    {
        return KeyTool.class + "=$Revision: 1.2 $\n";
    }

    /**
     * Replaces both keys in the instance, discarding any that were loaded earlier.
     */
    public KeyPair generateKey() throws Exception
    {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(getAlgorithm());

        // The key size is fixed at 2048 bits and ignores keySize, which only affects the AES
        // generator. The algorithm must support key-pair generation, or getInstance throws.
        keyGen.initialize(2048);

        KeyPair keypair = keyGen.genKeyPair();

        privateKey = keypair.getPrivate();

        publicKey = keypair.getPublic();

        return keypair;

    }

    /**
     * getEncoded gives PKCS#8 bytes for the private key and X.509 bytes for the public key, which
     * is the raw DER that getPrivateKey and getPublicKey read back. A null path skips writing that
     * file.
     */
    public void generateKeyToFile(String privateKeyFile, String publicKeyFile) throws Exception
    {
        KeyPair keypair = generateKey();

        PrivateKey privateKey = keypair.getPrivate();

        PublicKey publicKey = keypair.getPublic();

        if (privateKeyFile != null)
        {
            writeBytesToFile(privateKeyFile, privateKey.getEncoded());
        }

        if (publicKeyFile != null)
        {
            writeBytesToFile(publicKeyFile, publicKey.getEncoded());
        }
    }

    /**
     * @return Returns the algorithm.
     */
    public String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * @return Returns the alias.
     */
    public String getAlias()
    {
        return alias;
    }

    /**
     * @return Returns the keypass.
     */
    public String getKeypass()
    {
        return keypass;
    }

    public int getKeySize()
    {
        return keySize;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Parses PKCS#8 bytes with getAlgorithm's KeyFactory and also stores the result in privateKey,
     * so it changes which key decryption uses.
     */
    public PrivateKey getPrivateKey(byte[] privateKeyBytes) throws Exception
    {
        KeyFactory keyFactory = KeyFactory.getInstance(getAlgorithm());

        EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);

        privateKey = keyFactory.generatePrivate(privateKeySpec);

        return privateKey;
    }

    /**
     * Parses X.509 bytes and, like getPrivateKey, stores the result in the instance, here
     * replacing publicKey.
     */
    public PublicKey getPublicKey(byte[] publicKeyBytes) throws Exception
    {
        KeyFactory keyFactory = KeyFactory.getInstance(getAlgorithm());

        EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

        publicKey = keyFactory.generatePublic(publicKeySpec);

        return publicKey;
    }

    public boolean isPrivateKeyLoaded()
    {
        if (this.privateKey != null)
        {
            return true;
        }
        return false;
    }

    public boolean isPublicKeyLoaded()
    {
        if (this.publicKey != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Reads a single X.509 certificate and returns its public key without storing it;
     * loadPublicKeyFromCert is the variant that sets the field.
     */
    public PublicKey loadKeyFromCert(String certfilename) throws Exception
    {
        FileInputStream fin = new FileInputStream(certfilename);

        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

        X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(fin);

        return certificate.getPublicKey();
    }

    /**
     * The cast throws ClassCastException if the alias names a secret-key entry; a null from getKey
     * is stored as is and leaves privateKey unset.
     */
    public PrivateKey loadPrivateKeyFromCert(String fileName) throws Exception
    {
        this.privateKey = (PrivateKey)this.loadKeyStore(fileName, this.getAlias(), this
                .getKeypass(), this.getPassword());

        return this.privateKey;
    }

    /**
     * The file must hold raw PKCS#8 DER, as written by generateKeyToFile, not Base64 text.
     */
    public PrivateKey loadPrivateKeyFromFile(String fileName) throws Exception
    {
        return this.getPrivateKey(readBytesFromFile(fileName));
    }

    public PublicKey loadPublicKeyFromCert(String fileName) throws Exception
    {
        this.publicKey = this.loadKeyFromCert(fileName);

        return this.publicKey;
    }

    /**
     * The file must hold raw X.509 DER, as written by generateKeyToFile.
     */
    public PublicKey loadPublicKeyFromFile(String fileName) throws Exception
    {
        return this.getPublicKey(readBytesFromFile(fileName));
    }

    /**
     * @param algorithm
     *            The algorithm to set.
     */
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * @param alias
     *            The alias to set.
     */
    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * @param keypass
     *            The keypass to set.
     */
    public void setKeypass(String keypass)
    {
        this.keypass = keypass;
    }

    /**
     * Only generateSymmetricKey reads this value; the RSA pair size stays 2048.
     */
    public void setKeySize(int size)
    {
        this.keySize = size;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }
}
