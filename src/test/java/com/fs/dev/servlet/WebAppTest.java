package com.fs.dev.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.ctrl.BeanData;
import com.fs.bean.ctrl.TriggerEvent;
import com.fs.bean.ctrl.TriggerManager;
import com.fs.bean.menu.MenuInitialLoader;
import com.fs.bean.menu.OptionItem;
import com.fs.bean.menu.PermitItem;
import com.fs.bean.menu.PermitItemLoader;
import com.fs.bean.misc.ResultManager;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalVariable;

/**
 * The web application (src/main/webapp/WEB-INF/web.xml) in an embedded Jetty on 127.0.0.1, with
 * statement_config.xml gathering rows of its own (keys t9*, T9*) from MariaDB.
 */
public class WebAppTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Cache keys removed from ResultManager after the class.
	 */
	static final String[] SECTIONS = {"ProgramInfo", "ProductInfo", "UserGroupInfo", "GroupItemInfo", "ProductCapital"};
	/**
	 * Global variables tests may set, all removed after the class.
	 */
	static final String[] VARS = {"COLLECTOR_URL", "COLLECTOR_TABLES", "COLLECTOR_TABLE_TPR", "TRANSFORM_PROCESS_STYLE"};
	static Server server;
	static WebAppContext ctx;
	static String base;
	static int rmiPort;
	static File uploads;
	/**
	 * Filled by Jetty's request threads while test threads read it, hence a concurrent list.
	 */
	static final List<String> hits = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		Db.connect().close(); // loads the schema (its first connection ends closed)
		// Cleaning first keeps leftovers of an earlier run out of the gathered rows and away from
		// the inserts below.
		clean();
		Db.sql("insert into tprg (progid,product) values ('t9prog','T9P')",
				"insert into tpr values ('T9P','http://t9/app','1')",
				"insert into tusg values ('t9u','T9G')",
				"insert into tgp values ('T9G','t9prog','1','0','0','1')");
		// RMI stubs then point at the loopback address.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// A free port is found by binding port 0 and releasing it, then handed to the bean service
		// below.
		try (ServerSocket s = new ServerSocket(0)) { rmiPort = s.getLocalPort(); }
		File over = tmp.newFile("override-web.xml");
		// The override descriptor sets TheServletService's serviceport init-param to that port on
		// top of web.xml.
		Files.write(over.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><servlet>"
				+ "<servlet-name>TheServletService</servlet-name><init-param><param-name>serviceport</param-name>"
				+ "<param-value>" + rmiPort + "</param-value></init-param></servlet></web-app>").getBytes());
		File web = tmp.newFolder("web");
		// uploadedFiles lives in the first resource of the collection, so the viewer finds files
		// the tests write there.
		uploads = new File(web, "uploadedFiles");
		uploads.mkdir();
		server = new Server();
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		server.addConnector(c);
		// Logs every request as URI?query, including those the application makes to its own
		// collector.
		server.setRequestLog((req, res) -> hits.add(req.getRequestURI() + "?" + req.getQueryString()));
		ctx = new WebAppContext();
		ctx.setContextPath("/app");
		// the uploads of the test first, then the project's webapp
		ctx.setBaseResource(new ResourceCollection(Resource.newResource(web), Resource.newResource("src/main/webapp")));
		ctx.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		ctx.setOverrideDescriptor(over.getPath());
		// Parent loader priority makes the webapp use the test's classes, so ResultManager,
		// GlobalVariable and TriggerManager are the same static state the tests read and set.
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		server.start();
		// The connector was given no port, so the port is read after start.
		base = "http://127.0.0.1:" + c.getLocalPort() + "/app";
		// COLLECTOR_URL points at this server's own collector, so the reloader's remote reset call
		// comes back here and shows up in hits.
		GlobalVariable.setVariable("COLLECTOR_URL", base + "/collector");
		GlobalVariable.setVariable("COLLECTOR_TABLES", "tpr,tprg");
		GlobalVariable.setVariable("COLLECTOR_TABLE_TPR", "ProductInfo");
		// Tests start only after these four sections hold T9 rows; ProductCapital is not awaited.
		for (String s : new String[] {"ProgramInfo", "ProductInfo", "UserGroupInfo", "GroupItemInfo"}) await(s, "T9");
	}

	@AfterClass
	public static void stop() throws Exception {
		// server is null when start failed before creating it.
		if (server != null) {
			get("/beanservice?type=stop");
			Servlet reloader = ctx.getServletHandler().getServlet("TheReloader").getServlet();
			while (reloader instanceof ServletHolder.Wrapper) reloader = ((ServletHolder.Wrapper) reloader).getWrapped();
			// Without this the static TriggerManager keeps calling a reloader of a stopped server.
			TriggerManager.removeTriggerListener((TheReloader) reloader);
			server.stop();
		}
		// Waiting first keeps a running gathering from refilling the caches after they are
		// removed.
		idle();
		for (String s : SECTIONS) ResultManager.remove(s);
		for (String v : VARS) GlobalVariable.removeVariable(v);
		clean();
	}

	/** Waits until no gathering runs (the queue runs one thread after another). */
	static void idle() throws Exception {
		// Polls for at most 300 × 100 ms, 30 seconds, then returns without failing.
		for (int n = 0; n < 300; n++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().startsWith("GatheringData-") && t.isAlive();
			if (!busy) return;
			Thread.sleep(100);
		}
	}

	static void clean() throws Exception {
		Db.sql("delete from tprg where progid like 't9%'", "delete from tpr where product like 'T9%'",
				"delete from tusg where userid = 't9u'", "delete from tgp where groupid = 'T9G'");
	}

	static String get(String path) throws Exception {
		HttpURLConnection h = (HttpURLConnection) new URL(base + path).openConnection();
		// Bodies of 4xx and 5xx replies are read from the error stream so tests can check error
		// messages.
		return new String((h.getResponseCode() < 400 ? h.getInputStream() : h.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Waits until the cached rows of the section hold the text. */
	static String await(String section, String text) throws Exception {
		// Polls for at most 30 seconds and returns the cached XML once it contains the text.
		for (int i = 0; i < 300; i++) {
			Object xml = ResultManager.get(section);
			if (xml != null && xml.toString().contains(text)) return xml.toString();
			Thread.sleep(100);
		}
		fail(section + " never held " + text + ": " + ResultManager.get(section));
		// Unreachable after fail, but needed to compile.
		return null;
	}

	/** The session (from the session registry) the request opened. */
	static HttpSession session() throws Exception {
		// No cookie is sent, so each call opens a new session.
		HttpURLConnection h = (HttpURLConnection) new URL(base + "/collector?section=ProductInfo&value=T9").openConnection();
		h.getInputStream().readAllBytes();
		// A cookie such as "JSESSIONID=abc.node0; Path=/app" gives "abc", the id without Jetty's
		// node suffix, used as the registry key.
		String id = h.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^.;]*).*", "$1");
		return (HttpSession) TheSession.sessions().get(id);
	}

	@Test
	public void collectorServesGatheredRows() throws Exception {
		String row = "<row><product>T9P</product><url>http://t9/app</url><capital>1</capital></row>";
		// The whole reply is checked: declaration, root and all three columns of the row.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>" + row + "</root>", get("/collector?section=ProductInfo&value=T9P").trim());
		assertTrue(get("/collector?section=ProductInfo").contains(row));
		// filter names the column the value is matched on, and fields keeps only the listed
		// columns.
		assertTrue(get("/collector?section=ProductInfo&value=T9P&filter=product&fields=url").contains("<root><row><url>http://t9/app</url></row></root>"));
		// two keys (progid,product) match in order; a second value that does not match leaves nothing
		assertTrue(get("/collector?section=ProgramInfo&value=t9prog,T9").contains("<root><row><progid>t9prog</progid><product>T9P</product></row></root>"));
		assertTrue(get("/collector?section=ProgramInfo&value=t9prog,X").contains("<root/>"));
		// filter, fields and path are names of the cached rows, never XPath run against other documents
		File other = tmp.newFile("t9-other.xml");
		Files.write(other.toPath(), "<root><row><product>T9X</product><url>elsewhere</url></row></root>".getBytes());
		// The path parameter is URL-encoded and uses document() to point at another file; the
		// reply stays empty.
		String path = URLEncoder.encode("document('" + other.toURI() + "')/root/row", "UTF-8");
		assertTrue(get("/collector?section=ProductInfo&value=T9&filter=product&fields=url&path=" + path).contains("<root/>"));
		assertTrue(get("/collector?section=ProductInfo&value=T9P&filter=product&fields=url&path=/root/row").contains("<root><row><url>http://t9/app</url></row></root>"));
	}

	@Test
	public void collectorRulesAndErrors() throws Exception {
		// A section put straight into the cache without a rule of its own yields the filter error.
		ResultManager.put("T9Loose", "<row><a>1</a></row>");
		try {
			assertTrue(get("/collector?section=T9Loose").contains("<root type=\"error\"><body>The filter is not specified</body></root>"));
		} finally {
			ResultManager.remove("T9Loose");
		}
		assertTrue(get("/collector?section=NoSuchSection").contains("<message type=\"none\"><body>Unknown request</body></message>"));
		assertTrue(get("/collector?typing=bogus").contains("<message type=\"none\"><body>Unknown request or source not found</body></message>"));
		// The raw style formats output differently, so whitespace is dropped before comparing; an
		// empty result is <root></root> rather than <root/>.
		GlobalVariable.setVariable("TRANSFORM_PROCESS_STYLE", "raw");
		try {
			String raw = get("/collector?section=ProductInfo&value=T9&filter=product&fields=product,url");
			assertTrue(raw, raw.replaceAll("\\s", "").contains("<root><row><product>T9P</product><url>http://t9/app</url></row></root>"));
			assertEquals("<?xmlversion=\"1.0\"encoding=\"UTF-8\"?><root></root>", get("/collector?section=ProductInfo&value=T9none").replaceAll("\\s", ""));
		} finally {
			// Removed in finally so other tests see the default style.
			GlobalVariable.removeVariable("TRANSFORM_PROCESS_STYLE");
		}
	}

	@Test
	public void statementsFeedTheMenuLoaders() throws Exception {
		Map prog = new HashMap(), prod = new HashMap(), groups = new HashMap();
		// Fills prog with program to product and prod with OptionItems keyed by product.
		new MenuInitialLoader().initialize(null, null, prog, prod, null, null);
		assertEquals("T9P", prog.get("t9prog"));
		assertEquals("http://t9/app", ((OptionItem) prod.get("T9P")).getValue());
		new PermitItemLoader().load("t9u", null, groups);
		// groups maps group to a Hashtable of program to PermitItem.
		PermitItem item = (PermitItem) ((Hashtable) groups.get("T9G")).get("t9prog");
		assertTrue(item.isInsert());
		assertFalse(item.isUpdate());
	}

	@Test
	public void resetdataRegathersSection() throws Exception {
		// The new row is absent from the cache until resetdata regathers.
		Db.sql("insert into tprg (progid,product) values ('t9new','T9P')");
		assertTrue(get("/collector?typing=resetdata&section=ProgramInfo").contains("<message type=\"resetdata\"><body>ok</body></message>"));
		// The regathered rows hold the new row and still the old one.
		assertTrue(await("ProgramInfo", "t9new").contains("t9prog"));
	}

	@Test
	public void reloaderReloadsHereAndAtCollectorUrl() throws Exception {
		Db.sql("insert into tpr values ('T9R','http://t9/r','0')");
		// The reply names the reloaded section.
		assertTrue(get("/reload?type=reload&section=ProductInfo").contains("<message type=\"reload\"><body>ProductInfo</body></message>"));
		await("ProductInfo", "T9R");
		// The reloader's call to COLLECTOR_URL is asynchronous, so hits is polled for up to 10
		// seconds.
		for (int i = 0; i < 100 && !hits.contains("/app/collector?typing=resetdata&section=ProductInfo"); i++) Thread.sleep(100);
		assertTrue(hits.toString(), hits.contains("/app/collector?typing=resetdata&section=ProductInfo"));
		assertTrue(get("/reload?type=other").contains("<message type=\"none\">"));
	}

	@Test
	public void triggerOfChangedTableReloadsItsSection() throws Exception {
		// No earlier gathering may still run and pick up T9T, which would break the check after
		// the retrieve event.
		idle();
		Db.sql("insert into tpr values ('T9T','http://t9/t','0')");
		// tpr is listed in COLLECTOR_TABLES and mapped to ProductInfo by COLLECTOR_TABLE_TPR.
		BeanData tpr = new BeanData() { { setTable("tpr"); } };
		// what RemoteBeanService fires after it has committed a bean's work
		TriggerManager.firedTrigger(new TriggerEvent(tpr, "retrieve", ""));
		// A retrieve must not regather; 1.5 seconds gives a wrongly started gathering time to
		// show.
		Thread.sleep(1500);
		assertFalse(ResultManager.get("ProductInfo").toString().contains("T9T"));
		TriggerManager.firedTrigger(new TriggerEvent(tpr, "insert", ""));
		await("ProductInfo", "T9T");
	}

	@Test
	public void collectorCommandLine() throws Exception {
		File xml = tmp.newFile("t9.xml"), xsl = tmp.newFile("t9.xsl"), out = new File(tmp.getRoot(), "t9-out.xml");
		Files.write(xml.toPath(), "<root><row><id>A1</id><name>Alpha</name></row><row><id>B2</id><name>Beta</name></row></root>".getBytes());
		// The stylesheet keeps only names of rows whose id starts with B.
		Files.write(xsl.toPath(), ("<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\"><xsl:template match=\"/\">"
				+ "<names><xsl:for-each select=\"root/row[starts-with(id,'B')]\"><n><xsl:value-of select=\"name\"/></n></xsl:for-each></names>"
				+ "</xsl:template></xsl:stylesheet>").getBytes());
		Tool.run(TheCollector.class.getName(), "-xml", xml.getPath(), "-xsl", xsl.getPath(), "-o", out.getPath());
		assertTrue(new String(Files.readAllBytes(out.toPath())).contains("<names><n>Beta</n></names>"));
		// direct JDBC gathering of one section, with its #param statement, then the query
		File conf = tmp.newFile("t9-global.xml");
		// A copy of the test global_config.xml with GATHER_BY_CONNECTION="true" added before the
		// TRACKER attribute.
		Files.write(conf.toPath(), new String(Files.readAllBytes(new File("src/test/resources/global_config.xml").toPath()))
				.replace("TRACKER=", "GATHER_BY_CONNECTION=\"true\" TRACKER=").getBytes());
		String cli = Tool.run("-Dglobal.config=" + conf, TheCollector.class.getName(), "-section", "ProductCapital",
				"-value", "T9P", "-filter", "product", "-fields", "product,url");
		assertTrue(cli, cli.contains("gathering data by connection"));
		assertTrue(cli, cli.contains("result = T9P,http://t9/app"));
		// Without arguments the tool prints its usage.
		assertTrue(Tool.run(TheCollector.class.getName()).contains("USAGE: TheCollector"));
	}

	@Test
	public void sessionRegistryFindsAndKicksUser() throws Exception {
		HttpSession mine = session(), other = session();
		String otherId = other.getId();
		// Both accessors carry user t9u; only the other one has a key.
		AccessorBean me = new AccessorBean(), him = new AccessorBean();
		me.setFsUser("t9u");
		him.setFsUser("t9u");
		him.setFsKey("t9key");
		mine.setAttribute("fsAccessor", me);
		other.setAttribute("fsAccessor", him);
		// checkUser finds the same user in a session other than the one given.
		assertSame(him, TheSession.checkUser("t9u", mine));
		assertSame(him, TheSession.getAccessorByKey("t9key"));
		// Kicking marks the other accessor expired and drops its session from the registry,
		// keeping the given one.
		TheSession.kickHim("t9u", mine);
		assertEquals("Session invalidate", him.getFsVar("fsExpired"));
		assertFalse(TheSession.sessions().containsKey(otherId));
		assertTrue(TheSession.sessions().containsKey(mine.getId()));
		// After the kick no other session of t9u remains.
		assertNull(TheSession.checkUser("t9u", mine));
	}

	@Test
	public void launcherKeepsApplicationsOfSession() throws Exception {
		HttpSession s = session();
		TheLauncher.launchApplication(s, "t9prog");
		// Launched with true, t9side keeps its bean when another application is launched.
		TheLauncher.launchApplication(s, "t9side", true);
		s.setAttribute("t9prog_bean", "x");
		s.setAttribute("t9side_bean", "y");
		// Launching t9next removes the _bean attribute of t9prog, launched without the flag.
		TheLauncher.launchApplication(s, "t9next");
		assertNull(s.getAttribute("t9prog_bean"));
		assertEquals("y", s.getAttribute("t9side_bean"));
		// fsApplications records each launched application with its flag.
		assertEquals(Boolean.FALSE, ((Map) s.getAttribute("fsApplications")).get("t9next"));
		// REMOVE_APPLICATION false turns the removal off.
		GlobalVariable.setVariable("REMOVE_APPLICATION", "false");
		try {
			s.setAttribute("t9next_bean", "z");
			TheLauncher.launchApplication(s, "t9last");
			assertEquals("z", s.getAttribute("t9next_bean"));
		} finally {
			GlobalVariable.removeVariable("REMOVE_APPLICATION");
		}
	}

	@Test
	public void viewerRestoresScrambledImageAndStaysInFolder() throws Exception {
		// image=t9 is served from t9.fsg, and the reply puts GIF8 ahead of xy with the four -1
		// bytes gone.
		Files.write(new File(uploads, "t9.fsg").toPath(), new byte[] {-1, -1, -1, -1, 'x', 'y', 'G', 'I', 'F', '8'});
		Files.write(new File(uploads, "t9.txt").toPath(), "plain".getBytes());
		assertEquals("GIF8xy", get("/viewer?image=t9"));
		assertEquals("plain", get("/viewer?image=t9.txt"));
		// A name that climbs out of the upload folder is refused.
		assertTrue(get("/viewer?image=../WEB-INF/web.xml").contains("Invalid image file"));
		assertTrue(get("/viewer").contains("Image file is undefined"));
	}

	@Test
	public void beanServiceHostsClientBean() throws Exception {
		// The bean service listens on the port set through the override descriptor.
		String rmi = "rmi://127.0.0.1:" + rmiPort + "/beanservice";
		String run = Tool.run("com.fs.bean.rmi.ClientBean", rmi);
		assertTrue(run, run.contains("com.fs.bean.SignonBean response time"));
		assertTrue(get("/beanservice?type=stop").contains("<message type=\"result\"><body>ok</body></message>"));
		// After stop, the RMI call fails to connect, and start brings the service back.
		assertTrue(Tool.run("com.fs.bean.rmi.ClientBean", rmi).contains("java.rmi.ConnectException"));
		assertTrue(get("/beanservice?type=start").contains("<message type=\"result\"><body>ok</body></message>"));
		assertTrue(get("/beanservice?type=what").contains("<message type=\"none\">"));
	}

	@Test
	public void instanceResetsLink() throws Exception {
		assertTrue(get("/instance?type=reset").contains("<message type=\"result\"><body>ok</body></message>"));
		assertTrue(get("/instance?type=what").contains("<message type=\"none\"><body>Unknown request type</body></message>"));
	}
}
