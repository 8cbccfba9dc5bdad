package com.fs.dev.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

/**
 * Encrypts files with the public key of an X.509 certificate.
 */
public class FileEncrypt {

    private PublicKey publicKey;
    private X509Certificate certificate = null;

    /**
     * @param args
     */
    public static void main(String[] args) {
        try {
            String encfile = null;
            String decfile = null;
            String certfile = null;

            int isz = args.length;
            for (int i = 0; i < isz; i++) {
                String para = args[i];
                // Flags are matched ignoring case and in any order; a flag given as the last
                // argument has no value and is ignored.
                if (para.equalsIgnoreCase("-certfile")) {

                    if (args.length > i + 1) {
                        certfile = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-ef")) {
                    if (args.length > i + 1) {
                        encfile = args[i + 1];
                    }
                } else if (para.equalsIgnoreCase("-df")) {
                    if (args.length > i + 1) {
                        decfile = args[i + 1];
                    }
                }
            }
            // If any of the three files is missing, the method does nothing and prints nothing.
            if (certfile != null && encfile != null && decfile != null) {
                FileEncrypt test = new FileEncrypt();
                test.loadPublicKeyFromCert(certfile);
                test.encryptFile(encfile, decfile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Encrypting files with public key
     * @param textFile -- file to encrypt
     * @param encryptedFile -- file name for the output encrypting file
     * @throws Exception
     */
    public void encryptFile(File textFile, File encryptedFile) throws Exception {
        if (publicKey == null) {
            throw new Exception("Public key is undefined");
        }

        // now we'll read the plaintext file and encrypt it piecewise
        System.out.println("encrypt file (" + publicKey.getAlgorithm() + ") : " + textFile + " -> " + encryptedFile);
        Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
        // Passing the certificate instead of the key also makes the cipher check the certificate's
        // key usage, so loadPublicKeyFromCert must run first to set both.
        cipher.init(Cipher.ENCRYPT_MODE, certificate);
        FileInputStream fis = new FileInputStream(textFile);
        FileOutputStream fos = new FileOutputStream(encryptedFile);
        // The plaintext is read in 64-byte chunks, and each chunk is encrypted as its own message;
        // with a 1024-bit RSA key a 64-byte chunk becomes 128 bytes, so the output file is about
        // twice the input size.
        byte[] block = new byte[64];
        int i;

        // the while loop encrypts the plaintext and can deal with files of any length
        while ((i = fis.read(block)) != -1) {
            // Only the i bytes actually read are encrypted, so a short final chunk is not padded
            // out with stale zeros.
            block = cipher.doFinal(block, 0, i);
            fos.write(block);
            // A new buffer is needed because block now points to the cipher's output array, which
            // has a different size.
            block = new byte[64];
        }
        fos.flush();
        fos.close();
        fis.close();
    }

    public void encryptFile(String textFile, String encryptedFile) throws Exception {
        this.encryptFile(new File(textFile), new File(encryptedFile));
    }

    /**
     * Load public key from X509 certificate
     * @param certfilename -- cert file name
     * @return
     * @throws Exception
     */
    public PublicKey loadKeyFromCert(String certfilename) throws Exception {
        // load public key
        FileInputStream fin = new FileInputStream(certfilename);
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        // This sets the certificate field as a side effect, and encryptFile relies on it when it
        // calls cipher.init.
        certificate = (X509Certificate) f.generateCertificate(fin);
        return certificate.getPublicKey();
    }

    /**
     * Method loadPublicKeyFromCert
     * @param fileName
     * @return PublicKey
     * @throws Exception
     */
    public PublicKey loadPublicKeyFromCert(String fileName) throws Exception {

        // now load the public key
        publicKey = loadKeyFromCert(fileName);
        return publicKey;
    } // end of load public key


}
