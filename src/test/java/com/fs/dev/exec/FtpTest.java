package com.fs.dev.exec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.Tool;

/**
 * FileTransfer and FileFtp (get, and put with -put) against an embedded Apache FtpServer on 127.0.0.1:21.
 */
public class FtpTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static FtpServer server;
	private static File home, local;

	@BeforeClass
	public static void start() throws Exception {
		home = tmp.newFolder("home");
		local = tmp.newFolder("local");
		// /in must exist before both the get and the put, which change into it with -r /in/.
		new File(home, "in").mkdir();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// The tools get only -h, so the server listens on the standard FTP port 21; on many Unix
		// systems a port below 1024 needs extra rights.
		lf.setPort(21);
		sf.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName("tester");
		u.setPassword("secret");
		u.setHomeDirectory(home.getPath());
		// WritePermission lets the -put run store into the home directory.
		u.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		sf.getUserManager().save(u);
		server = sf.createServer();
		server.start();
	}

	@AfterClass
	public static void stop() {
		if (server != null) server.stop();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Fetches /in/remote.txt into local/got.txt, then stores local/up.txt as /in/stored.txt; -d and -r end with '/'. */
	private void getAndPut(String main, String text) throws Exception {
		Files.write(new File(home, "in/remote.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		File got = new File(local, "got.txt"), stored = new File(home, "in/stored.txt");
		// Files from an earlier run are removed so that a stale copy cannot satisfy the
		// assertions.
		got.delete();
		stored.delete();
		String out = Tool.run(main, "-h", "127.0.0.1", "-u", "tester", "-p", "secret", "-f", "got.txt", "-d", local + "/",
				"-t", "remote.txt", "-r", "/in/");
		assertEquals(out, text, read(got));
		Files.write(new File(local, "up.txt").toPath(), ("up " + text).getBytes(StandardCharsets.UTF_8));
		out = Tool.run(main, "-h", "127.0.0.1", "-u", "tester", "-p", "secret", "-f", "up.txt", "-d", local + "/",
				"-t", "stored.txt", "-r", "/in/", "-put");
		assertEquals(out, "up " + text, read(stored));
	}

	@Test
	public void fileTransferGetAndPut() throws Exception {
		// The \r\n in the text checks that the transfer keeps line ends byte for byte.
		getAndPut("com.fs.dev.exec.FileTransfer", "transfer\r\nline two\n");
		// a refused login makes every store fail, which doPut reports, and nothing lands on the server
		FileTransfer ft = new FileTransfer("127.0.0.1");
		// With a wrong password doPut returns false instead of throwing.
		assertFalse(ft.doPut(new File(local, "up.txt").getPath(), "tester", "wrong", "/in/", "denied.txt"));
		assertFalse(new File(home, "in/denied.txt").exists());
		// a remote directory that cannot be entered is reported, not stored into the login directory
		assertFalse(new FileTransfer("127.0.0.1").doPut(new File(local, "up.txt").getPath(), "tester", "secret", "/nodir/", "nodir.txt"));
		assertFalse(new File(home, "nodir.txt").exists());
	}

	@Test
	public void fileFtpGetAndPut() throws Exception {
		getAndPut("com.fs.dev.exec.FileFtp", "ftp text\nsecond line\n");
		// refused: a missing remote file is reported with the server's reply, and no local file is left
		String out = Tool.run("com.fs.dev.exec.FileFtp", "-h", "127.0.0.1", "-u", "tester", "-p", "secret", "-f", "none.txt",
				"-d", local + "/", "-t", "missing.txt", "-r", "/in/");
		// The server's 550 reply surfaces as an IOException rather than as a NullPointerException
		// from a missing stream.
		assertTrue(out, out.contains("java.io.IOException: 550 ") && !out.contains("NullPointerException"));
		assertFalse(new File(local, "none.txt").exists());
	}
}
