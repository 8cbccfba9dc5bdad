package com.fs.bean.misc;

import com.fs.dev.version.VersionAdapter;
import com.fs.dev.encrypt.StringEncrypter;

import java.io.Serializable;

/**
 * Delegates encryption to StringEncrypter, creating a new library instance on every call, so no
 * library state is kept between calls.
 */
public class PasswordEncrypt extends VersionAdapter implements Serializable {

    public String encrypt(String encryptS) throws Exception {
        StringEncrypter lib = new StringEncrypter();
        return lib.encrypt(encryptS);
    }

    public String fetchVersion() {
        // Appends this class's revision line to the chain built by the superclass, so each level
        // adds one "name=revision" line.
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(PasswordEncrypt.class).append("=$Revision: 1.3 $\n").toString();
    }
}
