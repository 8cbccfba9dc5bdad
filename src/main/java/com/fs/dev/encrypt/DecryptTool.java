package com.fs.dev.encrypt;

import com.fs.dom.DOMReader;
import com.fs.interfaces.VersionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.utils.JavaUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Decrypts an XML payload. Usage: java com.fs.dev.encrypt.DecryptTool encrypted_xml original_xml [alias [keypass [password]]]
 */
public class DecryptTool implements VersionInterface, java.io.Serializable {

    // for loading config settings
    public DecryptTool() {
        // Construction reads system properties, so -D settings become defaults that the setters
        // called from main can still override.
        String ps = java.lang.System.getProperty("keystored.file"); //keystoredfile name
        if (ps != null) {
            storedFile = ps;
        }
        ps = java.lang.System.getProperty("certkey.file"); //key store file name
        if (ps != null) {
            certkeyFile = ps;
        }

        // Alias, keypass and password only matter when certkey.file is set; otherwise the key
        // comes from storedFile and these stay unused.
        String alias = java.lang.System.getProperty("key.alias"); //key.alias in the key store
        if (alias != null) {
            this.alias = alias;
        }
        String keypass = java.lang.System.getProperty("key.keypass"); //key.keypass of the key store
        if (keypass != null) {
            this.keypass = keypass;
        }
        String password = java.lang.System.getProperty("key.password"); //key.password of the key in the key store
        if (password != null) {
            this.password = password;
        }
    }

    // configured key store file; when set, the key is loaded from the key store
    private String certkeyFile = null;

    // configured file with the key encryption key (AES or DESede)
    private String storedFile = "keyEncryptKey";

    // configured key alias if using key store
    private String alias = null;

    // configured password of the key store
    private String keypass = null;

    // configured password of the key in the key store
    private String password = null;

    /**
     * Display usage
     */
    private static void usage() {
        System.out.println("USAGE: java " + DecryptTool.class.getName() + " infile outfile");
        System.out.println("example - java " + DecryptTool.class.getName() + " encrypted.xml original.xml");
    }

    /**
     * DecryptTool main() Main method called from command line.
     *
     * @param args String[]
     */
    public static void main(String[] args) {

        // Two arguments are the minimum, input then output; alias, keypass and password follow in
        // that order and each one needs the ones before it.
        if (args.length > 1) {
            try {

                DecryptTool decTool = new DecryptTool();


				// Optional configurations from command line
                // key
                if (args.length > 2) {
                    decTool.setAlias(args[2]);
                }
                if (args.length > 3) {
                    decTool.setKeypass(args[3]);
                }
                if (args.length > 4) {
                    decTool.setPassword(args[4]);
                }

                //load the file, and decrypt it
                Document document = decTool.loadEncryptedFile(args[0]);
                // The document is decrypted in place, so the same Document object is the one
                // written out on the next line.
                decTool.decrypt(document);
                decTool.writeDocumentToFile(document, args[1]);
            } catch (Exception ex) {
                // Any failure is only printed, so the process still exits normally and no output
                // file is written.
                ex.printStackTrace();
            }
        } else {
            usage();
        }
    }

    boolean isAESKeySpec() {
        // Only a property equal to "AES", ignoring case, selects AES; an unset or any other value
        // falls back to DESede.
        String keySpec = System.getProperty("key.spec.algorithm");
        return "AES".equalsIgnoreCase(keySpec);
    }

    SecretKey loadKeyEncryptionKey3DES() throws Exception {
        String keyFilename = getStoredKeyFile();
        String algorithm = "DESede";
        File keyFile = new File(keyFilename);

        // load the symetric kek
        DESedeKeySpec keySpec = new DESedeKeySpec(JavaUtils.getBytesFromFile(keyFilename));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
        SecretKey kek = keyFactory.generateSecret(keySpec);
        System.out.println("Key encryption key '" + algorithm + "' loaded from: " +
                keyFile.toURL().toString());
        return kek;
    }


    SecretKey loadKeyEncryptionKeyAES() throws Exception {
        String keyFilename = getStoredKeyFile();
        String algorithm = "AES";
        File keyFile = new File(keyFilename);

        // load the symetric kek
        byte[] secretkey = JavaUtils.getBytesFromFile(keyFilename);
        // SecretKeySpec uses the whole file as the key, so the file must hold exactly 16, 24 or 32
        // raw bytes with no trailing newline for AES to accept it.
        SecretKey kek = new SecretKeySpec(secretkey, algorithm);
        System.out.println("Key encryption key '" + algorithm + "' loaded from: " +
                keyFile.toURL().toString());
        return kek;
    }

    PublicKey loadKeyFromCert(String certfilename) throws Exception {
        FileInputStream fin = new FileInputStream(certfilename);
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) f.generateCertificate(fin);
        return certificate.getPublicKey();
    }

    protected SecretKey loadKeyEncryptionKey() throws Exception {
        // allow DES and AES
        if (isAESKeySpec()) {
            return loadKeyEncryptionKeyAES();
        } else {
            return loadKeyEncryptionKey3DES();
        }
    }

    // load key from keystore
    protected Key loadKeyStore(String keyfilename, String alias, String keypass, String password) throws Exception {
        FileInputStream is = new FileInputStream(keyfilename);
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // keypass unlocks the key store and password unlocks the entry, and both must be non-null
        // here or toCharArray throws.
        keystore.load(is, keypass.toCharArray());
        // This returns null when the alias is absent, and the null then reaches setKEK unchecked.
        return keystore.getKey(alias, password.toCharArray());
    }

    /**
     * Method decrypt
     *
     * @param document to decrypt
     * @throws Exception
     */
    public void decrypt(Document document)
            throws Exception {


        String namespace = "http://www.w3.org/2001/04/xmlenc#";
        String localName = "EncryptedData";
        Element encryptedDataElement =
                (Element) document.getElementsByTagNameNS(namespace, localName).item(0);

        // A document with no EncryptedData element is left unchanged, and no key is loaded.
        if (encryptedDataElement != null) {

            Key keyEncryptKey = null;
            // A blank certkey.file counts as unset, so the symmetric key file is used instead.
            if (certkeyFile != null && certkeyFile.trim().length() > 0) {
                keyEncryptKey = loadKeyStore(certkeyFile, getAlias(), getKeypass(), getPassword());
            } else {
                keyEncryptKey = loadKeyEncryptionKey();
            }

            // create the Cipher. Note that we do not need to set the algorithm here because
            // the XMLCipher works it out from the <EncryptionMethod> element
            XMLCipher xmlCipher = XMLCipher.getInstance();
            // A null key here is enough because the data key is carried wrapped inside the
            // EncryptedData and is unwrapped with the KEK set below.
            xmlCipher.init(XMLCipher.DECRYPT_MODE, null);

            // set the kek for the cipher
            xmlCipher.setKEK(keyEncryptKey);

            // decrypt the encrypted payload
            xmlCipher.doFinal(document, encryptedDataElement);
        }
    }

    /**
     * Method fetchVersion
     *
     * @return String with version
     */
    public String fetchVersion() {
        return DecryptTool.class
                + "=$Revision: FS-20170706-111100 $\n";
    }

    /**
     * @return String alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return String keypass
     */
    public String getKeypass() {
        return keypass;
    }

    /**
     * @return String password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return String
     */
    public String getStoredKeyFile() {
        return storedFile;
    }

    /**
     * Method loadEncryptedFile
     *
     * @param fileName name of file to load
     * @return
     * @throws Exception
     */
    public Document loadEncryptedFile(String fileName)
            throws Exception {

        File encryptedFile = new File(fileName);

        // load the file as a DOM document
        javax.xml.parsers.DocumentBuilderFactory dbf = DOMReader.getDocumentBuilderFactory();
        // Namespace awareness must be on, or the getElementsByTagNameNS lookup in decrypt finds
        // nothing and the document is written out still encrypted.
        dbf.setNamespaceAware(true);
        javax.xml.parsers.DocumentBuilder builder = dbf.newDocumentBuilder();
        Document document = builder.parse(encryptedFile);
        System.out.println("Encryption document loaded from: " + encryptedFile.toURL().toString());
        return document;
    }

    /**
     * @param string
     */
    public void setAlias(String string) {
        alias = string;
    }

    /**
     * @param string
     */
    public void setKeypass(String string) {
        keypass = string;
    }

    /**
     * @param string
     */
    public void setPassword(String string) {
        password = string;
    }

    public void setStoredKeyFile(String fileName) {
        storedFile = fileName;
    }

    /**
     * Method writeDocumentToFile
     *
     * @param doc Document to write
     * @param fileName String name of file
     * @throws Exception
     */
    public void writeDocumentToFile(Document doc, String fileName)
            throws Exception {

        File encryptionFile = new File(fileName);
        System.out.println("written to : " + encryptionFile.toURL().toString());
        // The stream is closed by writeDocumentToOutputStream, but only when transform succeeds.
        FileOutputStream outStream = new FileOutputStream(encryptionFile);
        writeDocumentToOutputStream(doc, outStream);
    }

    /**
     * Method writeDocumentToOutputStream
     *
     * @param doc
     * @param outStream
     * @throws Exception
     */
    public void writeDocumentToOutputStream(Document doc, OutputStream outStream) throws Exception {

        // use a transformer to stream the document to the output stream
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "no");
        javax.xml.transform.dom.DOMSource source =
                new javax.xml.transform.dom.DOMSource(doc);
        javax.xml.transform.stream.StreamResult result =
                new javax.xml.transform.stream.StreamResult(outStream);
        transformer.transform(source, result);
        // The caller's stream is closed here, so it cannot be written to after this returns.
        outStream.close();
    }

    static {
        // The XML security library must be initialised before XMLCipher is used; doing it in a
        // static block runs it once per class load.
        Init.init();
    }
}
