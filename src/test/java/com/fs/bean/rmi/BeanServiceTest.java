package com.fs.bean.rmi;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.ExecuteBean;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.util.GlobalBean;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * The RMI bean service: BeanService / InvokeBeanService in their own JVMs, ClientBean and transports over RMI,
 * remote errors and RELOADABLE_CLASS.
 */
public class BeanServiceTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static final List<Process> servers = new ArrayList<Process>();
	private static final StringBuffer log = new StringBuffer();
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		Db.connect().close(); // the first connection is closed by the schema load
		Db.sql("delete from tus where userid='tso'", "delete from tusg where userid='tso'",
				"insert into tus(userid,userpassword,userename,userbranch,email) values('tso','x','Tso User','00','tso@example.com')",
				"insert into tusg values('tso','ADMIN')");
		url = "rmi://127.0.0.1:" + serve(log, "com.fs.bean.rmi.BeanService", "-s", "beanservice") + "/beanservice";
	}

	@AfterClass
	public static void stop() {
		for (Process p : servers) p.destroyForcibly();
	}

	/** Starts a server main (JVM options may lead) on a free port and waits for its start line; its output goes on into out. */
	static int serve(StringBuffer out, String... command) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.rmi.server.hostname=127.0.0.1", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(command));
		cmd.addAll(Arrays.asList("-p", String.valueOf(port)));
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
		servers.add(p);
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.contains(" start a port ")) out.append(line).append('\n');
		assertTrue(out.toString(), line != null && line.endsWith(" start a port " + port + " with caching false"));
		Thread drain = new Thread(() -> {
			try {
				for (String more; (more = in.readLine()) != null; ) out.append(more).append('\n');
			} catch (Exception ex) { }
		});
		drain.setDaemon(true);
		drain.start();
		return port;
	}

	/** Whether the server's output shows text within a few seconds (its output is read by another thread). */
	static boolean shows(StringBuffer out, String text) throws InterruptedException {
		for (int i = 0; i < 50 && out.indexOf(text) < 0; i++) Thread.sleep(100);
		return out.indexOf(text) >= 0;
	}

	static String client(String url) throws Exception {
		return Tool.run("-Djava.rmi.server.hostname=127.0.0.1", "com.fs.bean.rmi.ClientBean", url);
	}

	static void signedOn(String out) {
		String last = out.trim().substring(out.trim().lastIndexOf('\n') + 1);
		assertTrue(out, out.contains("lookup => Proxy[BeanRemoteInterface,") && out.contains("com.fs.bean.SignonBean response time "));
		assertTrue(out, last.startsWith("com.fs.bean.SignonBean@") && last.contains("groups=ADMIN") && last.contains("branch=00")
				&& last.contains("email=tso@example.com") && last.contains("name=Tso User") && last.contains("user=tso"));
	}

	@Test
	public void clientBeanSignsOnThroughBeanService() throws Exception {
		signedOn(client(url));
		assertTrue(log.toString(), shows(log, "AS117: instantiate com.fs.bean.SignonData@"));
	}

	@Test
	public void clientBeanSignsOnThroughInvokeBeanService() throws Exception {
		StringBuffer out = new StringBuffer();
		int port = serve(out, "com.fs.bean.rmi.InvokeBeanService", "-s", "invokeservice");
		signedOn(client("rmi://127.0.0.1:" + port + "/invokeservice"));
	}

	/** BeanCustomLookup with TRANSPORT_URL in the client's config: the lookup runs on the server (collect and retrieve). */
	@Test
	public void lookupTransportedByTransportUrl() throws Exception {
		String xml = new String(getClass().getResourceAsStream("/global_config.xml").readAllBytes(), StandardCharsets.UTF_8);
		File config = tmp.newFile("client_config.xml");
		Files.write(config.toPath(), xml.replace("TRACKER=\"false\"", "TRACKER=\"false\" TRANSPORT_URL=\"" + url + "\"")
				.getBytes(StandardCharsets.UTF_8));
		String sql = "select userid,email from tus where userid='tso'";
		String out = Tool.run("-Dglobal.config=" + config, "com.fs.bean.lookup.BeanCustomLookup", "-ms", "LOGON", "-action", "collect", "-sql", sql);
		assertTrue(out, out.contains("looking up " + url) && !out.contains("AS111"));
		assertTrue(out, out.contains("counter=1\nmore=false\ncom.fs.bean.lookup.BeanCustomLookup@"));
		assertTrue(out, out.contains("={userid=tso, email=tso@example.com}"));
		assertTrue(out, out.contains("<root trxs=\"1\"><row class=\"com.fs.bean.lookup.BeanDataLookup\" id=\"1\">"
				+ "<userid>tso</userid><email>tso@example.com</email></row></root>"));
		assertTrue(log.toString(), shows(log, "AS117: instantiate com.fs.bean.lookup.BeanDataLookup@"));
		out = Tool.run("-Dglobal.config=" + config, "com.fs.bean.lookup.BeanCustomLookup", "-ms", "LOGON", "-action", "retrieve", "-sql", sql);
		assertTrue(out, out.contains("&lt;row&gt;\n&lt;userid&gt;tso&lt;/userid&gt;\n&lt;email&gt;tso@example.com&lt;/email&gt;\n&lt;/row&gt;"));
		assertTrue(out, out.contains("counter=1") && out.contains("<root trxs=\"0\"></root>"));
	}

	static ExecuteBean execute(String sql) {
		ExecuteBean bean = new ExecuteBean();
		bean.getKnSQL().setSQL(sql);
		return bean;
	}

	/** transport(g, bean, url) as the programs join it: an unknown service, a failing bean, then rows kept by the caller's bean. */
	@Test
	public void transportLibraryCall() throws Exception {
		GlobalBean global = new GlobalBean();
		global.setFsSection("REFDB");
		global.setFsProg("t7");
		global.setFsAction("collect");
		try {
			TheTransportor.transport(global, execute("select userid from tus"), url.replace("/beanservice", "/nosuchservice"));
			fail("no error");
		} catch (NotBoundException ex) {
			assertEquals("nosuchservice", ex.getMessage());
		}
		// the SQL error of the bean on the server comes back as BeanRemoteException with its SQL state and vendor code
		try {
			TheTransportor.transport(global, execute("select id from t7_nosuchtable"), url);
			fail("no error");
		} catch (ServerException ex) {
			BeanRemoteException bex = (BeanRemoteException) ex.getCause();
			assertEquals("Table 'stock.t7_nosuchtable' doesn't exist", bex.getMessage());
			assertEquals("42S02", bex.getDescription());
			assertEquals(1146, bex.getCode());
		}
		// the server goes on serving; the returned rows stay in the caller's bean after the returned copy is collected
		ExecuteBean bean = execute("select userid,email from tus where userid='tso'");
		TheTransportor.transport(global, bean, url);
		System.gc();
		System.runFinalization();
		assertEquals(1, bean.effectedTransactions());
		assertEquals("<rows trxs=\"1\"><row class=\"com.fs.bean.ExecuteData\" id=\"1\"><cell>tso</cell><cell>tso@example.com</cell></row></rows>",
				bean.toXMLDatas("rows", "row", bean.getDefaultConverter(), "cell", null));
	}

	/** RELOADABLE_CLASS on the server: ExecuteData is defined afresh by a KnClassLoader on each call, other classes load normally. */
	@Test
	public void reloadableClassLoadsThroughKnClassLoader() throws Exception {
		String xml = new String(getClass().getResourceAsStream("/global_config.xml").readAllBytes(), StandardCharsets.UTF_8);
		File config = tmp.newFile("server_config.xml"), loads = new File(tmp.getRoot(), "loads.log");
		Files.write(config.toPath(), xml.replace("TRACKER=\"false\"", "TRACKER=\"false\" RELOADABLE_CLASS=\"com.fs.bean.ExecuteData\"")
				.getBytes(StandardCharsets.UTF_8));
		int port = serve(new StringBuffer(), "-Xlog:class+load=debug:file=" + loads, "-Dglobal.config=" + config, "com.fs.bean.rmi.BeanService");
		for (int i = 0; i < 2; i++) {
			String out = Tool.run("com.fs.bean.ExecuteBean", "-ms", "REFDB", "-action", "collect",
					"-sql", "select userid,email from tus where userid='tso'", "-rmi", "rmi://127.0.0.1:" + port + "/beanservice");
			assertTrue(out, out.contains("effected 1 rows.") && out.contains("<rows trxs=\"1\"><row class=\"com.fs.bean.ExecuteData\" id=\"1\">"
					+ "<cell>tso</cell><cell>tso@example.com</cell></row></rows>"));
		}
		String text = new String(Files.readAllBytes(loads.toPath()), StandardCharsets.UTF_8);
		// each call defines ExecuteData from fresh bytes in a loader of its own; nothing else is defined by a KnClassLoader
		assertEquals(2, text.split("com.fs.bean.ExecuteData source: __JVM_DefineClass__", -1).length - 1);
		assertFalse(text.contains("com.fs.bean.ExecuteData source: file:"));
		Matcher m = Pattern.compile("loader: \\[loader data: (\\w+) for instance a 'com/fs/bean/rmi/KnClassLoader'").matcher(text);
		List<String> loaders = new ArrayList<String>();
		while (m.find()) loaders.add(m.group(1));
		assertEquals(2, loaders.size());
		assertNotEquals(loaders.get(0), loaders.get(1));
		assertTrue(Pattern.compile("com\\.fs\\.bean\\.ExecuteBeanMapper source: (file|jar):").matcher(text).find());
	}

	/** One KnClassLoader gives one Class per reloadable name: again after remove, and to threads that load it at once. */
	@Test
	public void knClassLoaderKeepsOneClassPerName() throws Exception {
		String name = "com.fs.bean.ExecuteData";
		KnClassLoader loader = new KnClassLoader(name);
		Class c = loader.loadClass(name, false);
		assertSame(loader, c.getClassLoader());
		loader.remove(name);
		assertSame(c, loader.loadClass(name, false));
		for (int round = 0; round < 10; round++) {
			KnClassLoader shared = new KnClassLoader(name);
			Class[] got = new Class[8];
			Thread[] threads = new Thread[got.length];
			CountDownLatch go = new CountDownLatch(1);
			for (int i = 0; i < threads.length; i++) {
				int k = i;
				threads[i] = new Thread(() -> {
					try {
						go.await();
						got[k] = shared.loadClass(name, false);
					} catch (Exception ex) { }
				});
				threads[i].start();
			}
			go.countDown();
			for (Thread t : threads) t.join();
			for (Class g : got) assertSame(shared, g.getClassLoader());
		}
	}
}
