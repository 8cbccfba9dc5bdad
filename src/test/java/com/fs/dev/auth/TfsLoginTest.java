/*
 * Logs in through TfsLogin against a JAAS entry backed by a PKCS12 keystore. The keystore and
 * config file are built once per class in a temporary folder. The main is checked with Tool.input,
 * which supplies the user and password lines. The library call is checked after installing the
 * same config for this JVM. conf holds the config path that both tests share.
 */
package com.fs.dev.auth;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.security.auth.login.Configuration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.Tool;

/**
 * TfsLogin with a JAAS entry TfsLogin on the JDK KeyStoreLoginModule (user = key alias, password = store password).
 */
public class TfsLoginTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File conf;

	@BeforeClass
	public static void keystore() throws Exception {
		// keytool comes from the running JDK, and its output is merged so that a non-zero exit
		// shows keytool's messages in the assertion.
		File ks = new File(tmp.getRoot(), "ks.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "alice",
				"-keyalg", "RSA", "-dname", "CN=Alice", "-keystore", ks.getPath(), "-storetype", "PKCS12",
				"-storepass", "secret123", "-keypass", "secret123").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		conf = new File(tmp.getRoot(), "jaas.conf");
		// The entry named TfsLogin points KeyStoreLoginModule at the keystore's file URI; the key
		// alias serves as the user name and the store password as the password.
		Files.write(conf.toPath(), ("TfsLogin {\n com.sun.security.auth.module.KeyStoreLoginModule required keyStoreURL=\""
				+ ks.toURI() + "\" keyStoreType=\"PKCS12\";\n};\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void mainPromptsAndPrintsPrincipals() throws Exception {
		String out = Tool.input("alice\nsecret123\n", "-Djava.security.auth.login.config=" + conf, "com.fs.dev.auth.TfsLogin");
		assertTrue(out, out.contains("Authenticated user has the following Principals:\n\tCN=Alice"));
		assertTrue(out, out.contains("User has 1 Public Credential(s)"));
	}

	@Test
	public void loginTrueOnlyForRightCredentials() throws Exception {
		// The configuration is set for the whole JVM, so it is cleared again in finally to keep it
		// away from other tests.
		Configuration.setConfiguration(Configuration.getInstance("JavaLoginConfig", new java.security.URIParameter(conf.toURI())));
		try {
			TfsLogin login = new TfsLogin();
			assertTrue(login.login("alice", "secret123"));
			// A wrong password and an unknown alias both give false rather than an exception.
			assertFalse(login.login("alice", "wrong"));
			assertFalse(login.login("bob", "secret123"));
			// An entry name missing from the config also gives false instead of throwing.
			login.setContextname("NoSuchEntry");
			assertFalse(login.login("alice", "secret123"));
		} finally {
			Configuration.setConfiguration(null);
		}
	}
}
