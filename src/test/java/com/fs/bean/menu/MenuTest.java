/*
 * Builds menu trees from the MENU XML and checks how the tree, its loaders and the accessor beans
 * combine the rows of tprg, tpr, tusg, tgp and tpperm into urls and permission flags. Every test
 * starts from freshly seeded T8 and t8 rows; some run mains in child JVMs with a global
 * configuration rewritten into gc.xml, others call MenuTree, the loaders and AccessorBean
 * directly. Accessor and permission lookups over HTTP are answered by a local HttpServer that
 * records each query string and is stopped after every test. Static GlobalVariable, ResultManager
 * and session entries set by a test are removed in finally blocks so they cannot leak into others.
 */
package com.fs.bean.menu;

import static org.junit.Assert.*;

import com.fs.Db;
import com.fs.Tool;
import com.fs.bean.BeanException;
import com.fs.bean.misc.ResultManager;
import com.fs.bean.util.AccessBean;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.PermissionBean;
import com.fs.dev.servlet.TheSession;
import com.fs.dev.util.SmartUpload;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Menu trees from XML with program/product/permission tables, the loaders, and the
 * accessor/permission beans.
 */
public class MenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Sales group holds three programs: Orders with no url, Invoices with its own url and
	 * parameters, and Run with launch false; Admin holds Users.
	 */
	static final String MENU = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<menu text=\"Stock\">\n"
			+ " <item text=\"Sales\" id=\"s\" open=\"true\">\n"
			+ "  <item text=\"Orders\" itemname=\"t8ord\" id=\"s1\"/>\n"
			+ "  <item text=\"Invoices\" itemname=\"t8inv\" id=\"s2\" url=\"inv.jsp\" parameters=\"a\"/>\n"
			+ "  <item text=\"Run\" itemname=\"t8run\" id=\"s3\" launch=\"false\"/>\n"
			+ " </item>\n <item text=\"Admin\" id=\"a\"><item text=\"Users\" itemname=\"t8usr\" id=\"a1\"/></item>\n</menu>\n";

	/**
	 * Set only by serve and stopped after each test, so each test gets its own port.
	 */
	private HttpServer server;
	/**
	 * Written on the server's handler thread while the test reads it, hence a thread-safe list.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();

	@Before
	public void rows() throws Exception {
		// Clears every T8 and t8 row in the five tables before inserting, so each test sees the
		// same data.
		Db.sql("delete from tprg where progid like 't8%'", "delete from tpr where product like 'T8%'",
				"delete from tusg where groupid like 'T8%'", "delete from tgp where groupid like 'T8%'",
				"delete from tpperm where groupid like 'T8%'",
				"insert into tprg(progid,product) values ('t8ord','T8P'),('t8usr','T8Q'),('t8run','T8P')",
				"insert into tpr values ('T8P','http://h/app','1'),('T8Q','',null)",
				"insert into tusg values ('t8u','T8G1'),('t8u','T8G2'),('user01','T8G1'),('demo','T8G2')",
				"insert into tgp values ('T8G1','t8ord','1','0','0','1'),('T8G2','t8usr','1','1','1','1')",
				"insert into tpperm values ('T8G1','t8ord','insert','0'),('T8G1','t8ord','export','1'),('T8G2','t8usr','delete','no')");
	}

	@After
	public void stop() {
		// stop(0) closes at once without waiting for open exchanges.
		if (server != null) server.stop(0);
	}

	/**
	 * Writes only at the root and overwrites, so gc.xml and statement_config.xml are simply
	 * replaced on each call.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** The test configuration with extra attributes, as -Dglobal.config=… */
	private String config(String attrs) throws Exception {
		// Keeps the database port, so the child JVM can still read the tables.
		return config(attrs, "3306");
	}

	private String config(String attrs, String port) throws Exception {
		String xml = new String(Files.readAllBytes(new File("src/test/resources/global_config.xml").toPath()), StandardCharsets.UTF_8);
		// Rewrites the port in the database url and appends the extra attributes right after
		// TRACKER="false", inside the same element; port "1" gives a child JVM with no reachable
		// database.
		return "-Dglobal.config=" + write("gc.xml", xml.replace(":3306/", ":" + port + "/").replace("TRACKER=\"false\"", "TRACKER=\"false\" " + attrs)).getPath();
	}

	/** No statements for TheCollector, so the loaders read the tables. */
	private String noStatements() throws Exception {
		// An empty statements file leaves the collector nothing to run, so the loaders fall back
		// to reading the tables.
		return "-Dstatement.config=" + write("statement_config.xml", "<statements></statements>").getPath();
	}

	/** Serves path on 127.0.0.1, answering body and recording the query strings. */
	private String serve(String path, String body) throws Exception {
		// Port 0 lets the system choose a free port, and the returned url uses the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, ex -> {
			queries.add(ex.getRequestURI().getQuery());
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private MenuTree tree(String user) throws Exception {
		MenuTree tree = new MenuTree();
		tree.setUser(user);
		tree.setFurnished(true);
		// The single stream and the group T8G are paired by position in the two arrays.
		tree.load(new ByteArrayInputStream[] {new ByteArrayInputStream(MENU.getBytes(StandardCharsets.UTF_8))}, new String[] {"T8G"});
		return tree;
	}

	@Test
	public void menuTreeJob() throws Exception {
		File menu = write("menu.xml", MENU), xml = new File(tmp.getRoot(), "out.xml"), html = new File(tmp.getRoot(), "out.html");
		File list = new File(tmp.getRoot(), "out.list"), items = new File(tmp.getRoot(), "out.item");
		// AUTO_COMPOSE turns the program names into composed urls; LOGON is the section the
		// loaders read with.
		String out = Tool.run(config("AUTO_COMPOSE=\"true\""), "com.fs.bean.menu.MenuTree", "-xml", menu.getPath(), "-g", "T8G",
				"-u", "t8u", "-ms", "LOGON", "-s", xml.getPath(), "-html", html.getPath(), "-list", list.getPath(), "-item", items.getPath());
		assertTrue(out, out.contains("loading group : T8G") && out.contains("saving as " + items.getPath()));
		String x = read(xml);
		// The written tree gets a root item "Program Listing" with id i0 that opens by default.
		assertTrue(x, x.contains("<item text=\"Program Listing\" id=\"i0\" open=\"1\">"));
		// product T8P: url http://h/app, capital 1; tpperm of T8G1 for t8ord: insert=0, export=1
		assertTrue(x, x.matches("(?s).*itemname=\"t8ord\" url=\"http://h/app/T8ORD/t8ord.html\"[^>]* insert=\"false\".*"));
		assertTrue(x, x.matches("(?s).*itemname=\"t8ord\"[^>]* export=\"true\".*"));
		// product T8Q without url: "../", lower case; tpperm of T8G2: delete=no
		assertTrue(x, x.matches("(?s).*itemname=\"t8usr\" url=\"../t8usr/t8usr.html\"[^>]* delete=\"false\".*"));
		// t8inv has no tprg row but carries its own url, which is kept as given.
		assertTrue(x, x.contains("itemname=\"t8inv\" url=\"inv.jsp\""));
		assertTrue(read(html).contains(" pid=\"t8ord\" group=\"T8G\" url=\"http://h/app/T8ORD/t8ord.html\""));
		assertTrue(read(list).matches("(?s).*\t\t\t<li><a href=\"#0\"  group=\"T8G\" open=\"1\"[^>]*>Sales</a>\n\t\t\t<ul>.*"));
		String li = read(items);
		assertTrue(li, li.startsWith("<UL >") && li.contains("pid=\"t8usr\" url=\"../t8usr/t8usr.html\""));
		// The item listing holds only programs, not the group labels.
		assertFalse(li, li.contains(">Sales<"));
	}

	@Test
	public void listMenuTreeJob() throws Exception {
		File menu = write("menu.xml", MENU), html = new File(tmp.getRoot(), "list.html");
		// ListMenuTree writes a dropdown list: groups open sub_menu lists, and programs get an
		// onclick handler with the upper-case name as title.
		String out = Tool.run(config("AUTO_COMPOSE=\"true\""), "com.fs.bean.menu.ListMenuTree", "-xml", menu.getPath(), "-g", "T8G", "-u", "t8u", "-html", html.getPath());
		assertTrue(out, out.contains("saving as " + html.getPath()));
		String h = read(html);
		assertTrue(h, h.contains("<UL  class=\"dropdown\">"));
		assertTrue(h, h.contains("<A href=\"#\" group=\"T8G\">Sales</A>\n\t\t\t\t\t\t<UL class=\"sub_menu\">"));
		assertTrue(h, h.matches("(?s).*<A href=\"#\" onclick=\"selectedClick\\(this\\)\"  title=\"T8ORD\"  pid=\"t8ord\" group=\"T8G\" url=\"http://h/app/T8ORD/t8ord.html\"[^>]* export=\"true\".*"));
	}

	@Test
	public void domMenuJob() throws Exception {
		File menu = write("menu.xml", MENU), one = new File(tmp.getRoot(), "one.xml"), two = new File(tmp.getRoot(), "two.xml");
		// Adds t8new under a new group named "R & D": the group takes the next child id i0_3 and
		// the item i0_3_1, all action flags are true, ampersands are escaped and the attributes
		// come out in alphabetical order.
		String out = Tool.run("com.fs.bean.menu.DOMMenu", "-f", menu.getPath(), "-s", one.getPath(), "-id", "t8new", "-n", "New & Co", "-g", "R & D");
		assertTrue(out, out.contains("save as " + one.getPath()));
		String x = read(one);
		assertTrue(x, x.contains("<item id=\"i0_3\" text=\"R &amp; D\">"));
		assertTrue(x, x.contains("<item alls=\"true\" delete=\"true\" id=\"i0_3_1\" insert=\"true\" itemname=\"t8new\" retrieve=\"true\" text=\"New &amp; Co\" update=\"true\">"));
		// the group is found again by its text; a program already in the file is refused
		Tool.run("com.fs.bean.menu.DOMMenu", "-f", one.getPath(), "-s", two.getPath(), "-id", "t8two", "-n", "Two", "-g", "R & D");
		x = read(two);
		// The group text occurs once in the second file, so the second run reused the existing
		// group.
		assertEquals(x, x.indexOf("R &amp; D"), x.lastIndexOf("R &amp; D"));
		assertTrue(x, x.matches("(?s).*text=\"R &amp; D\">\\s*<item [^>]*itemname=\"t8new\".*itemname=\"t8two\".*"));
		out = Tool.run("com.fs.bean.menu.DOMMenu", "-f", one.getPath(), "-s", two.getPath() + "x", "-id", "t8ord", "-n", "Dup", "-g", "Sales");
		assertTrue(out, out.contains("java.lang.Exception: Dup(t8ord) is already existed"));
		// A refused program stops the run before anything is saved.
		assertFalse(new File(two.getPath() + "x").exists());
	}

	@Test
	public void menuInitialLoaderJob() throws Exception {
		// pmap maps each program to its product and jmap each product to its tpr row; T8Q shows an
		// empty url and capital, while gmap and rmap stay empty.
		String out = Tool.run(noStatements(), "com.fs.bean.menu.MenuInitialLoader", "t8u");
		assertTrue(out, out.matches("(?s).*pmap = \\{[^\n]*t8ord=T8P, [^\n]*t8usr=T8Q.*"));
		assertTrue(out, out.matches("(?s).*jmap = \\{[^\n]*T8P=[^\n]*\\{T8P,http://h/app,1\\}[^\n]*.*"));
		assertTrue(out, out.contains("{T8Q,,}") && out.contains("gmap = {}\nrmap = {}"));
	}

	@Test
	public void permitItemLoaderJob() throws Exception {
		String out = Tool.run(noStatements(), "com.fs.bean.menu.PermitItemLoader");
		assertTrue(out, out.matches("(?s).*gmap = \\{[^\n]*T8G1=\\{t8ord=[^\n]*\\{groupid=T8G1,progid=t8ord,\\{[^}]*\\}.*"));
		// Cuts out the flags inside the braces after progid=t8ord; there must be exactly four.
		String flags = out.replaceAll("(?s).*progid=t8ord,\\{([^}]*)\\}.*", "$1");
		assertEquals(4, flags.split(", ").length);
		assertTrue(flags, flags.contains("insert=1") && flags.contains("update=0") && flags.contains("delete=0") && flags.contains("retrieve=1"));
		assertFalse(out, out.contains("T8G2"));
	}

	@Test
	public void permitItemReaderJob() throws Exception {
		String out = Tool.run(noStatements(), "com.fs.bean.menu.PermitItemReader");
		assertTrue(out, out.matches("(?s).*gmap = \\{[^\n]*T8G2=\\{t8usr=[^\n]*\\{groupid=T8G2,progid=t8usr,\\{delete=no\\}\\}.*"));
		assertFalse(out, out.contains("T8G1"));
	}

	@Test
	public void permitItemReaderBindsTheUserId() throws Exception {
		// a backslash before a quote in the user id is data, not SQL
		Db.sql("insert into tusg values ('t8\\\\''q','T8G2')");
		// The Java literal gives SQL 't8\\''q', which stores t8\'q, the same text handed to load;
		// finding T8G2 shows the user id was matched as plain data.
		Map map = new HashMap();
		new PermitItemReader().load("t8\\'q", null, map);
		assertEquals(Collections.singleton("T8G2"), map.keySet());
	}

	@Test
	public void accessorJob() throws Exception {
		// The handler answers with fsKey "other", yet the printed accessor keeps K8 from the
		// command line, and exactly one request carries type=xml and key=K8.
		String url = serve("/acc", "<accessor fsUser=\"t8u\" fsBranch=\"B1\" fsKey=\"other\"/>");
		String out = Tool.run(config("ACCESSOR_URL_HANDLER=\"" + url + "\""), "com.fs.bean.util.AccessorBean", "K8");
		assertTrue(out, out.matches("(?s).*<accessor>\n(\t<fs\\w+>[^<]*</fs\\w+>\n){3}</accessor>.*"));
		assertTrue(out, out.contains("\t<fsUser>t8u</fsUser>\n") && out.contains("\t<fsBranch>B1</fsBranch>\n") && out.contains("\t<fsKey>K8</fsKey>\n"));
		assertTrue(queries.toString(), queries.size() == 1 && queries.get(0).startsWith("type=xml&key=K8&seed="));
	}

	@Test
	public void accessAndPermissionDemos() throws Exception {
		assertTrue(Tool.run("com.fs.bean.util.AccessBean", "K1").contains("<accessor>\n\t<fsKey>K1</fsKey>\n</accessor>"));
		String out = Tool.run("com.fs.bean.util.PermissionBean");
		// The PermissionBean demo prints two sections split by the ===== line, each naming the
		// same program and with nine flags true.
		String[] parts = out.split("===================");
		for (String p : parts) {
			assertTrue(p, p.contains("<program>tso001</program>\n\t<parameters>date=20120815&amp;time=10:10:10</parameters>\n\t<role>ADMIN</role>\n\t<group>ADMIN,TESTER</group>"));
			assertEquals(p, 9, p.split("<(insert|update|delete|retrieve|all|export|import|viewgroup|viewhierarchy)>true</").length - 1);
		}
		assertEquals(2, parts.length);
	}

	@Test
	public void groupFilteringAndNoDatabase() throws Exception {
		// an -xml file without its -g in the same position is not loaded
		File a = write("a.xml", MENU), b = write("b.xml", "<menu text=\"B\"><item text=\"Skip\" itemname=\"t8skip\"/></menu>");
		File xml = new File(tmp.getRoot(), "g.xml");
		String out = Tool.run(config("AUTO_COMPOSE=\"true\"", "1"),
				"com.fs.bean.menu.MenuTree", "-xml", a.getPath(), "-xml", b.getPath(), "-g", "T8G", "-s", xml.getPath());
		String x = read(xml);
		assertFalse(x, x.contains("t8skip"));
		// no database: the error is printed, the items keep their names without a composed url
		assertTrue(out, out.contains("Communications link failure"));
		assertTrue(x, x.contains("<item text=\"Orders\" id=\"s1\" group=\"T8G\" title=\"T8ORD\" itemname=\"t8ord\">"));
		// The group is matched as "t8g" in lower case and still finds its first program.
		assertEquals("t8ord", tree(null).findItemByGroup("t8g").getItemname());
	}

	@Test
	public void composedUrl() throws Exception {
		// AUTO_COMPOSE is set only for this test and removed in finally, together with
		// COMPOSE_MAIN.
		GlobalVariable.setVariable("AUTO_COMPOSE", "true");
		try {
			MenuTree tree = tree(null);
			MenuItem run = (MenuItem) tree.findItem("T8RUN");
			// With a key, fsKey comes first in the query, then the item's launch=false; without a
			// key only launch=false is added.
			assertEquals("http://h/app/T8RUN/t8run.html?fsKey=K&launch=false", run.composeURL("K"));
			assertEquals("http://h/app/T8RUN/t8run.html?launch=false", run.composeURL());
			// Given an explicit url, the item's parameters "a" are appended after the key as
			// parameters=a.
			assertEquals("inv.jsp?fsKey=K&parameters=a", ((MenuItem) tree.findItem("t8inv")).composeURL("K", "inv.jsp"));
			assertEquals("T8ORD", tree.composeItemName("t8ord", null));
			// A program not in the tree comes back unchanged.
			assertEquals("nothere", tree.compose("nothere"));
			GlobalVariable.setVariable("COMPOSE_MAIN", "true");
			// COMPOSE_MAIN turns the page into t8usr_main.jsp, and the product without a url gives
			// the "../" folder in lower case.
			assertEquals("../t8usr/t8usr_main.jsp", tree.compose("t8usr", "html", null));
			// With true as the last argument the folder is upper case, so "ab" becomes
			// x/AB/ab_view.jsp.
			assertEquals("x/AB/ab_view.jsp", MenuTree.compose("ab", null, "view", "x/", true));
		} finally {
			GlobalVariable.removeVariable("AUTO_COMPOSE");
			GlobalVariable.removeVariable("COMPOSE_MAIN");
		}
	}

	@Test
	public void permissionsOnMenuTree() throws Exception {
		// t8u: tgp of T8G1 (default PermitItemLoader), union of the groups' flags
		AccessorBean acc = new AccessorBean();
		acc.setMenuTree(tree("t8u"));
		PermissionBean p = acc.getPermission("t8ord");
		assertTrue(p.canInsert() && p.canRetrieve());
		assertFalse(p.canUpdate() || p.canDelete() || p.canAlls());
		assertTrue(acc.validate("t8ord"));
		try {
			// t8run has no tgp row in either group of t8u, so the one-argument validate throws
			// instead of returning false.
			acc.validate("t8run");
			fail();
		} catch (BeanException ex) {
			assertEquals(-9009, ex.getErrorCode());
		}
		// With the two flags, validate returns false for an unknown program rather than throwing.
		assertFalse(acc.validate("t8none", true, false));
		// a user without groups: every flag off, launching still allowed
		AccessorBean none = new AccessorBean();
		none.setMenuTree(tree("t8nobody"));
		p = none.getPermission("t8usr");
		assertFalse(p.canInsert() || p.canUpdate() || p.canDelete() || p.canRetrieve());
		assertTrue(p.canLaunch() && none.validate("t8usr", true, false));
		// a program outside the menu goes to PERMISSION_URL_HANDLER once, then it is kept
		GlobalVariable.setVariable("PERMISSION_URL_HANDLER", serve("/perm", "<permission><program>t8out</program><parameters>p=1</parameters><permits><insert>0</insert><launch>false</launch></permits></permission>"));
		try {
			none.setFsKey("K9");
			p = none.getPermission("t8out");
			// The answer sets insert to 0 and launch to false, so both are off; delete, not in the
			// answer, stays on.
			assertFalse(p.canInsert() || p.canLaunch());
			assertTrue(p.canDelete());
			assertEquals("p=1", p.getParameters());
			// The same object comes back on the second call and only one request is made, so the
			// answer is kept per program.
			assertSame(p, none.getPermission("t8out"));
			assertFalse(none.validate("t8out", false, false));
			assertEquals(1, queries.size());
			// The bean has no fsUser, so the user parameter goes out empty.
			assertTrue(queries.get(0), queries.get(0).startsWith("type=xml&key=K9&user=&program=t8out&seed="));
		} finally {
			GlobalVariable.removeVariable("PERMISSION_URL_HANDLER");
		}
	}

	@Test
	public void permitsFromCachedRows() throws Exception {
		// the collector's rows in ResultManager are read before the tables
		ResultManager.put("UserGroupInfo", "<row><userid>t8c</userid><groupid>T8C1</groupid></row><row><userid>x</userid><groupid>T8C2</groupid></row>");
		ResultManager.put("GroupItemInfo", "<row><groupid>T8C1</groupid><progid>p1</progid><permname>launch</permname><permvalue>0</permvalue></row>"
				+ "<row><groupid>T8C1</groupid><progid>p1</progid><permname>export</permname><permvalue>1</permvalue></row>"
				+ "<row><groupid>T8C2</groupid><progid>p2</progid><permname>launch</permname><permvalue>1</permvalue></row>");
		try {
			Map map = new HashMap();
			new PermitItemReader().load("t8c", null, map);
			// Only the row for t8c is used, so T8C1 is the only group; its launch value 0 makes
			// canDo false.
			assertEquals(Collections.singleton("T8C1"), map.keySet());
			PermitItem item = (PermitItem) ((Map) map.get("T8C1")).get("p1");
			assertFalse(item.canDo("launch"));
			assertEquals("1", item.getPermit("export"));
		} finally {
			ResultManager.remove("UserGroupInfo");
			ResultManager.remove("GroupItemInfo");
		}
	}

	@Test
	public void accessorFromSessionAndRequest() throws Exception {
		// same JVM: the accessor kept in a session is found by its key
		AccessorBean kept = new AccessorBean();
		kept.setFsKey("K8S");
		kept.setFsUser("t8s");
		Map<String, Object> attrs = Collections.singletonMap("fsAccessor", kept);
		// The proxy session answers only getId, getAttributeNames and getAttribute; every other
		// call returns null.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class}, (o, m, a) ->
				m.getName().equals("getId") ? "t8sid" : m.getName().equals("getAttributeNames") ? Collections.enumeration(attrs.keySet())
				: m.getName().equals("getAttribute") ? attrs.get(a[0]) : null);
		TheSession listener = new TheSession();
		// Creating the session registers it under its id in TheSession.sessions, which is why
		// finally removes "t8sid".
		listener.sessionCreated(new HttpSessionEvent(session));
		try {
			AccessorBean acc = new AccessorBean();
			acc.setFsKey("K8S");
			// validate finds the kept accessor through the session by its key and copies its user.
			acc.validate();
			assertEquals("t8s", acc.getFsUser());
		} finally {
			TheSession.sessions().remove("t8sid");
		}
		// unknown key and no handler: not valid; an expired accessor is refused first
		AccessorBean acc = new AccessorBean();
		acc.setFsKey("K8X");
		try {
			acc.validate();
			fail();
		} catch (BeanException ex) {
			assertEquals(-4011, ex.getErrorCode());
		}
		// An fsExpired value makes validate throw with that text as its message, before the key is
		// looked up.
		acc.setFsVar("fsExpired", "gone");
		try {
			acc.validate();
			fail();
		} catch (Exception ex) {
			assertEquals("gone", ex.getMessage());
		}
		assertFalse(acc.isValid());
		// a request fills only the fs fields
		Map<String, String> params = new HashMap<String, String>();
		params.put("fsUser", "t8r");
		params.put("fsBranch", "B2");
		params.put("fsKey", "KR");
		params.put("other", "x");
		// The proxy request answers only getParameterNames and getParameter.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (o, m, a) ->
				m.getName().equals("getParameterNames") ? Collections.enumeration(params.keySet()) : m.getName().equals("getParameter") ? params.get(a[0]) : null);
		AccessBean bean = new AccessBean();
		// An anonymous SmartUpload hands obtain the proxy request.
		bean.obtain(new SmartUpload() {
			public ServletRequest getRequest() {
				return req;
			}
		});
		assertEquals("t8r", bean.getFsUser());
		assertEquals("B2", bean.getFsBranch());
		// fsKey stays null although it was sent, and the non-fs parameter is not stored as a var.
		assertNull(bean.getFsKey());
		assertNull(bean.getFsVar("other"));
		assertTrue(bean.isValid());
		// No tobranch was sent, yet "99" is returned for it.
		assertEquals("99", bean.getFsTobranch());
	}
}
