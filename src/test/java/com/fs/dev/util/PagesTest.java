/*
 * Drives the page libraries through one Jetty server started for the class. Its single servlet at
 * /app/page runs whatever Job the current test last stored in job and prints the result; any
 * exception is returned as "ERR " plus the exception's text. send makes each request on a new
 * connection without cookies, so every request starts a new session, and it keeps the connection
 * in last so tests can read response headers. Page is a minimal PageContext offering only the
 * request, the response and the servlet context. After each test the GlobalVariable names in VARS
 * are removed.
 */
package com.fs.dev.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.Tool;
import com.fs.bean.SessionException;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.PageUtility;
import com.fs.dev.auth.SingleLogOn;
import com.fs.dev.exim.ExportExpress;

/**
 * The page libraries (SmartUpload, Screenable, PageUtility, SingleLogOn) called from a page served by an
 * embedded Jetty on 127.0.0.1 (started as WebAppTest does), each request running the job the test sets.
 */
public class PagesTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every name a test sets through GlobalVariable must be listed here, or it would survive into
	 * later tests.
	 */
	static final String[] VARS = {"CHARACTER_ENCODING", "CHARACTER_ENCODING_VERIFY", "ACCEPT_ENCODING", "CONTENT_TYPE",
			"ALLOW_ORIGIN", "IMPORT_SCRIPTS", "IMPORT_STYLES", "ALERT_MESSAGE", "VALID_CREDENTIAL"};
	interface Job { String run(HttpServletRequest q, HttpServletResponse r) throws Exception; }
	/**
	 * volatile because the test thread writes it while Jetty's request threads read it; each test
	 * must set job before its first send.
	 */
	static volatile Job job;
	static Server server;
	static String base;
	/**
	 * Holds the connection of the latest send so its response headers can be checked afterwards.
	 */
	static HttpURLConnection last;

	/** What a JSP hands to its beans: the request, the response and the application. */
	public static class Page extends PageContext {
		final ServletRequest q;
		final ServletResponse r;
		Page(ServletRequest q, ServletResponse r) { this.q = q; this.r = r; }
		public ServletRequest getRequest() { return q; }
		public ServletResponse getResponse() { return r; }
		/**
		 * The context comes from the request, since the constructor receives no servlet.
		 */
		public ServletContext getServletContext() { return q.getServletContext(); }
		/**
		 * The remaining members do nothing or return null or 0, so code under test may use only
		 * the request, the response and the servlet context.
		 */
		public void initialize(Servlet s, ServletRequest q, ServletResponse r, String e, boolean n, int b, boolean f) {}
		public void release() {}
		public HttpSession getSession() { return null; }
		public Object getPage() { return null; }
		public Exception getException() { return null; }
		public ServletConfig getServletConfig() { return null; }
		public void forward(String u) {}
		public void include(String u) {}
		public void include(String u, boolean f) {}
		public void handlePageException(Exception e) {}
		public void handlePageException(Throwable t) {}
		public void setAttribute(String n, Object v) {}
		public void setAttribute(String n, Object v, int s) {}
		public Object getAttribute(String n) { return null; }
		public Object getAttribute(String n, int s) { return null; }
		public Object findAttribute(String n) { return null; }
		public void removeAttribute(String n) {}
		public void removeAttribute(String n, int s) {}
		public int getAttributesScope(String n) { return 0; }
		public Enumeration<String> getAttributeNamesInScope(int s) { return null; }
		public JspWriter getOut() { return null; }
		public ExpressionEvaluator getExpressionEvaluator() { return null; }
		public VariableResolver getVariableResolver() { return null; }
		public ELContext getELContext() { return null; }
	}

	/** A single log-on service as a portal filter puts it on the request. */
	public static class Sso {
		public String entry;
		public String lookup() { return entry; }
		/**
		 * The entry is "user,password", joined with a comma.
		 */
		public void register(String user, String password) { entry = user + "," + password; }
	}
	/**
	 * It declares no methods of its own, which is how the last test puts lookup and register only
	 * on a superclass.
	 */
	public static class InheritedSso extends Sso {}

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector c = new ServerConnector(server);
		// Only the host is set, so the connector binds an ephemeral port on the loopback address;
		// the actual port is read back after start.
		c.setHost("127.0.0.1");
		server.addConnector(c);
		// Sessions are enabled because several jobs call getSession().
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/app");
		// The listener manages commons-fileupload's temporary-file cleaner for this context.
		ctx.addEventListener(new FileCleanerCleanup());
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest q, HttpServletResponse r) throws java.io.IOException {
				String out;
				// Turning failures into text lets tests assert on the exception class and message
				// from the response body.
				try { out = job.run(q, r); } catch (Exception ex) { out = "ERR " + ex; }
				r.getWriter().print(out);
			}
		}), "/page");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/app/page";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@After
	public void reset() {
		for (String v : VARS) GlobalVariable.removeVariable(v);
	}

	/**
	 * headers alternate name and value. A null body makes a plain GET, and a body makes a request
	 * with the given Content-Type.
	 */
	static String send(String query, String type, String body, String... headers) throws Exception {
		last = (HttpURLConnection) new URL(base + query).openConnection();
		for (int i = 0; i < headers.length; i += 2) last.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			last.setDoOutput(true);
			last.setRequestProperty("Content-Type", type);
			last.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String(last.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Each name/value pair becomes a form field with no filename, framed by the t9b boundary and
	 * closed with "--t9b--".
	 */
	static String multipart(String... parts) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < parts.length; i += 2)
			b.append("--t9b\r\nContent-Disposition: form-data; name=\"").append(parts[i]).append("\"\r\n\r\n").append(parts[i + 1]).append("\r\n");
		return b.append("--t9b--\r\n").toString();
	}

	@Test
	public void smartUploadSavesFilesAndFields() throws Exception {
		File saved = tmp.newFolder("saved"), repo = tmp.newFolder("repo");
		job = (q, r) -> {
			SmartUpload up = new SmartUpload(new Page(q, r));
			up.setRepository(repo);
			// A threshold of zero sends every item, however small, to the repository folder on
			// disk.
			up.setSizeThreshold(0);
			// An optional max query parameter sets the upper size limit for the whole request.
			if (q.getParameter("max") != null) up.setSizeMax(Long.parseLong(q.getParameter("max")));
			up.upload();
			com.fs.test.TestBean bean = new com.fs.test.TestBean();
			bean.obtainFrom(up);
			// The reply is "item count, note, id, account": PageUtility.getParameter supplies the
			// note and id, and the bean supplies the account.
			StringBuilder b = new StringBuilder(up.getItems().size() + " " + PageUtility.getParameter(up, "note") + " " + PageUtility.getParameter(up, "id") + " " + bean.getAccountNo());
			List<FileItem> files = up.getFiles();
			// getFiles gives null, not an empty list, when no file was uploaded.
			if (files == null) return b.append(" nofile").toString();
			for (FileItem f : files) {
				f.write(new File(saved, SmartUpload.getFileName(f)));
				b.append(" ").append(f.getFieldName()).append("=").append(SmartUpload.getFileName(f));
			}
			return b.toString();
		};
		String file = "--t9b\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"C:\\up\\t9b.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile body\r\n";
		String form = "multipart/form-data; boundary=t9b";
		// form fields of the body are parameters of the request, after those of the query string
		assertEquals("4 hello a&lt;b A9 doc=t9b.txt", send("?id=a<b", form, file + multipart("note", "hello", "note", "again", "AccountNo", "A9")));
		assertEquals("file body", new String(Files.readAllBytes(new File(saved, "t9b.txt").toPath())));
		// With no id the value prints as null, and with no AccountNo the account is empty, which
		// leaves two spaces.
		assertEquals("1 hello null  nofile", send("", form, multipart("note", "hello")));
		// refused: not multipart, and a body over the size limit (nothing saved)
		assertEquals("ERR javax.servlet.ServletException: Not supported format (multipart need)", send("", "application/x-www-form-urlencoded", "note=x"));
		// The 50-byte limit is below this body's size, so the upload fails before any file is
		// written.
		String big = send("?max=50", form, file.replace("t9b.txt", "t9big.txt") + multipart());
		assertTrue(big, big.startsWith("ERR org.apache.commons.fileupload.FileUploadBase$SizeLimitExceededException") && big.contains("maximum (50)"));
		assertFalse(new File(saved, "t9big.txt").exists());
	}

	@Test
	public void screenableInitialPage() throws Exception {
		GlobalVariable.setVariable("CHARACTER_ENCODING", "TIS-620");
		GlobalVariable.setVariable("CONTENT_TYPE", "text/html; charset=UTF-8");
		GlobalVariable.setVariable("ALLOW_ORIGIN", "http://127.0.0.1");
		GlobalVariable.setVariable("IMPORT_SCRIPTS", "a.js,b.js");
		GlobalVariable.setVariable("IMPORT_STYLES", "s.css");
		job = (q, r) -> {
			// initialPage sets the request encoding, the response content type and the
			// cross-origin headers from the global variables set above.
			Screenable.initialPage(q, r);
			Screenable s = new Screenable();
			return q.getCharacterEncoding() + "\n" + s.createScripts(q, r) + s.createStyles(q, r);
		};
		String[] page = send("", null, null).split("\n");
		assertEquals("TIS-620", page[0]);
		// The number after "?" is taken from the first script line, and both script tags must
		// carry the same number.
		String t = page[1].replaceAll(".*\\?(\\d+).*", "$1");
		assertEquals("<script type=\"text/javascript\" src=\"a.js?" + t + "\"></script>", page[1]);
		assertEquals("<script type=\"text/javascript\" src=\"b.js?" + t + "\"></script>", page[2]);
		assertTrue(page[3], page[3].matches("<link rel=\"stylesheet\" type=\"text/css\" href=\"s.css\\?\\d+\" />"));
		// Header spacing and case vary, so they are normalised before the content type is
		// compared.
		assertEquals("text/html;charset=utf-8", last.getContentType().toLowerCase().replace(" ", ""));
		assertEquals("http://127.0.0.1", last.getHeaderField("Access-Control-Allow-Origin"));
		assertEquals("true", last.getHeaderField("Access-Control-Allow-Credentials"));
		// the charset the client sends wins, unless CHARACTER_ENCODING_VERIFY=false; ACCEPT_ENCODING keeps it anyway
		String utf = "application/x-www-form-urlencoded; charset=UTF-8; x=1";
		// The client's charset replaces the configured TIS-620 when it is given.
		assertTrue(send("", utf, "a=1").startsWith("UTF-8\n"));
		GlobalVariable.setVariable("CHARACTER_ENCODING_VERIFY", "false");
		assertTrue(send("", utf, "a=1").startsWith("TIS-620\n"));
		GlobalVariable.setVariable("ACCEPT_ENCODING", "true");
		assertTrue(send("", utf, "a=1").toUpperCase().startsWith("UTF-8\n")); // as Jetty read it from the header
	}

	@Test
	public void pageUtilityMessagesAndPager() throws Exception {
		GlobalBean g = new GlobalBean();
		// An empty bean gives no alert markup at all.
		assertEquals("", PageUtility.createAlertInfo(g));
		g.setFsVar("fsInformation", "saved \"t9\"");
		g.setFsMessage("bad <row>");
		assertTrue(PageUtility.createAlertInfo(g).contains("<div class=\"alert alert-dismissable alert-info\">"));
		// Double quotes in the information text are backslash-escaped.
		assertTrue(PageUtility.createAlertInfo(g).contains("<p>saved \\\"t9\\\"</p>"));
		assertTrue(PageUtility.createErrorInfo(g).contains("alert-danger"));
		// With the flag true the message is HTML-escaped inside red text; with the flag false
		// nothing is produced.
		assertTrue(PageUtility.createExceptionMessage(g, true).contains("<font color=\"red\">bad &lt;row&gt;</font>"));
		assertEquals("", PageUtility.createExceptionMessage(g, false));
		assertEquals("", PageUtility.createAlertMessage(g));
		GlobalVariable.setVariable("ALERT_MESSAGE", "true");
		// The alert script appears only once ALERT_MESSAGE is "true", and the message goes into it
		// unescaped.
		assertTrue(PageUtility.createAlertMessage(g).contains("alert(\"bad <row>\");"));
		// 14 pages of 10 rows, 5 page links a block: page 12 shows |< << 11..14, page 1 shows 1..5 >> (to 10) >|
		g.setFsVar("fsChapter", "10");
		g.setFsVar("fsLimit", "5");
		g.setFsVar("fsPage", "12");
		// 140 rows at 10 a chapter is 14 pages. Page 12 falls in the block 11 to 15, which is cut
		// at 14, and << jumps to 10, the last page of the block before.
		String pager = PageUtility.createPageWithLimit(g, 140);
		assertEquals("[|&lt;, &lt;&lt;, 11, 12, 13, 14]", links(pager).toString());
		assertTrue(pager.contains("fsPage.value='10'; submit();\">&lt;&lt;"));
		assertTrue(pager.contains("class=\"pagenoclass pageselectedclass\" onclick=\"if(this.disabled) return; fsPage.value='12'"));
		g.setFsVar("fsPage", "1");
		pager = PageUtility.createPageWithLimit(g, 140);
		assertEquals("[1, 2, 3, 4, 5, &gt;&gt;, &gt;|]", links(pager).toString());
		assertTrue(pager.contains("fsPage.value='10'; submit();\">&gt;&gt;") && pager.contains("fsPage.value='14'; submit();\">&gt;|"));
		// a page past the end of an even count is pulled back; no rows, no pager
		g.setFsVar("fsPage", "3");
		// 20 rows make only 2 pages, so page 3 is pulled back to 2, which is shown selected.
		assertEquals("[1, 2]", links(PageUtility.createPageWithLimit(g, 20)).toString());
		assertTrue(PageUtility.createPageWithLimit(g, 20).contains("pageselectedclass\" onclick=\"if(this.disabled) return; fsPage.value='2'"));
		// With zero rows the pager is an empty string.
		assertEquals("", PageUtility.createPageWithLimit(g, 0));
	}

	static List<String> links(String html) {
		List<String> l = new java.util.ArrayList<String>();
		// Only the text of uppercase </A> anchors is collected, which is how the pager writes its
		// links.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(">([^<>]+)</A>").matcher(html);
		while (m.find()) l.add(m.group(1));
		return l;
	}

	@Test
	public void pageUtilityExportSchemaAndValidate() throws Exception {
		File labels = new File(tmp.getRoot(), "t9b.xml");
		Files.write(labels.toPath(), "<labels><config language=\"EN\"><a_label>Alpha</a_label></config><config language=\"TH\"><a_label>Aa</a_label></config></labels>".getBytes());
		GlobalBean g = new GlobalBean();
		// fsProg is the label file's path without ".xml", so the label for field a is read from
		// a_label in that file.
		g.setFsProg(labels.getPath().replace(".xml", ""));
		job = (q, r) -> {
			StringBuilder headers = new StringBuilder();
			// The subclass records calls instead of exporting: "|" marks removeHeaders, and each
			// header adds "field=label|".
			ExportExpress x = new ExportExpress("xls") {
				public void removeHeaders() { headers.append("|"); }
				public void addHeader(String field, String label) { headers.append(field).append("=").append(label).append("|"); }
			};
			// Each send starts a new session, so the language must be set within the same request
			// that reads it.
			if (q.getParameter("th") != null) q.getSession().setAttribute("default_language", "TH");
			PageUtility.createExportSchema(x, g, q, new String[] {"a"});
			return headers.toString();
		};
		// The fsFields query replaces the fields passed in. b has no label and keeps its own name,
		// while a gets the EN label by default.
		assertEquals("|b=b|a=Alpha|", send("?fsFields=b,a", null, null));
		assertEquals("|a=Aa|", send("?th=1", null, null));
		job = (q, r) -> {
			// The credential is set in the same request as validate for the same reason: every
			// send starts a new session.
			if (q.getParameter("c") != null) q.getSession().setAttribute("fsCredential", "t9");
			try { PageUtility.validate(q, r); return "valid"; } catch (SessionException ex) { return ex.getMessage() + " " + ex.getErrorCode(); }
		};
		// With no credential, validate throws SessionException with code -9900.
		assertEquals("Credential not valid -9900", send("", null, null));
		assertEquals("valid", send("?c=1", null, null));
		GlobalVariable.setVariable("VALID_CREDENTIAL", "false");
		// VALID_CREDENTIAL set to false turns the check off, so a request with no credential
		// passes.
		assertEquals("valid", send("", null, null));
	}

	@Test
	public void pageUtilityMainParsesCharset() throws Exception {
		// With no argument the main prints UTF-8. With a content type it prints the charset up to
		// the first space, and with no charset it prints nothing.
		assertTrue(Tool.run(PageUtility.class.getName()).contains("encoding = [UTF-8]"));
		assertEquals("encoding = [TIS-620]", Tool.run(PageUtility.class.getName(), "text/html;charset=TIS-620 x").trim());
		assertEquals("", Tool.run(PageUtility.class.getName(), "text/html").trim());
	}

	@Test
	public void singleLogOnFromServiceAndCookies() throws Exception {
		Sso service = new Sso(), inherited = new InheritedSso();
		inherited.entry = "iu,ip";
		job = (q, r) -> {
			Object o = q.getParameter("inherited") != null ? inherited : service;
			// The service always goes on the request, while the session attribute is added only
			// when asked for, so both sources of the user can be tested.
			q.setAttribute("REQ_SSOID_AUTHENTICATION", o);
			if (q.getParameter("session") != null) q.setAttribute("REQ_SSOID_SESSION", o);
			SingleLogOn sso = new SingleLogOn(q, r);
			if (q.getParameter("user") != null) sso.signon(q.getParameter("user"), "pw9");
			return sso.getUsername() + "/" + sso.getPassword();
		};
		// FSSESSIONIDSSO=42 selects the UFSSESSIONIDSSO_42 and PFSSESSIONIDSSO_42 pair; the _7
		// cookie belongs to another id and is ignored.
		String cookies = "FSSESSIONIDSSO=42; UFSSESSIONIDSSO_42=cu; PFSSESSIONIDSSO_42=cp; UFSSESSIONIDSSO_7=other";
		// Without a session attribute or cookies, no user is found, yet signon still registers
		// with the service, which the next line shows.
		assertEquals("null/null", send("?user=t9u", null, null));
		assertEquals("t9u,pw9", service.entry);
		// With the session attribute, the registered "t9u,pw9" is split at the comma and takes
		// precedence over the cookies.
		assertEquals("t9u/pw9", send("?session=1", null, null, "Cookie", cookies));
		// Without the session attribute, the cookie pair is used.
		assertEquals("cu/cp", send("", null, null, "Cookie", cookies));
		// refused: lookup/register only declared on a superclass, or no FSSESSIONIDSSO cookie
		assertEquals("cu/cp", send("?session=1&inherited=1&user=x", null, null, "Cookie", cookies));
		// The inherited service was neither read nor registered with, so its entry is unchanged.
		assertEquals("iu,ip", inherited.entry);
		// Without FSSESSIONIDSSO the numbered cookies are not matched, so both values are null.
		assertEquals("null/null", send("", null, null, "Cookie", "UFSSESSIONIDSSO_42=cu; PFSSESSIONIDSSO_42=cp"));
	}
}
