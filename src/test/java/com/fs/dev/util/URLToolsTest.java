/*
 * Runs the command-line HTTP tools through Tool.run and checks their printed output or saved files
 * against two loopback HttpServer instances that start once for the class. Both servers share one
 * handler that echoes a tag, the request method, the request URI and the body, so an assertion can
 * see which server got the request and how its parameters were encoded. A proxied request carries
 * an absolute URI, so the proxy's echo shows the full target URL. The base field holds the direct
 * server's address and is used by every test.
 */
package com.fs.dev.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.Tool;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP tools (URLGetter/Poster/Putter/Deleter, URLScraper, URLReader) against a loopback HttpServer,
 * and a second one acting as the proxy for -hx/-px (it answers absolute-URI requests itself).
 */
public class URLToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared by all tests: created in start() and stopped in stop(), so no test may stop them
	 * itself.
	 */
	private static HttpServer web, proxy;
	private static String base;

	/** Echoes "tag METHOD uri body=…"; /missing answers 404 "not here", *.png a 3x2 image. */
	private static HttpServer server(String tag) throws Exception {
		// Port 0 lets the OS pick a free port, and getAddress() reads the real one back, so runs
		// do not collide.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			// The body is read even for GET, so the echo ends with an empty "body=" when nothing
			// was sent.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath();
			// getRequestURI() keeps the query string, and on the proxy it is the absolute URL,
			// which tells direct calls from proxied ones.
			byte[] out = (tag + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " body=" + body).getBytes(StandardCharsets.UTF_8);
			if (path.endsWith(".png")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", b);
				out = b.toByteArray();
			} else if (path.startsWith("/missing"))
				out = "not here".getBytes(StandardCharsets.UTF_8);
			// The content length is the exact byte count, and any path starting with /missing gets
			// 404 with "not here".
			ex.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		s.start();
		return s;
	}

	@BeforeClass
	public static void start() throws Exception {
		web = server("direct");
		proxy = server("proxy");
		base = "http://127.0.0.1:" + web.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		web.stop(0);
		proxy.stop(0);
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void getterPrintsBodyAndSavesImage() throws Exception {
		// "a=b=c" splits at its first '=', so the value "b=c" is encoded as b%3Dc, and -user is
		// appended as a user parameter.
		String out = Tool.run("com.fs.dev.util.URLGetter", "-url", base + "/echo", "-pr", "a=b=c", "-user", "u1");
		assertTrue(out, out.contains("response code = 200, time = "));
		assertTrue(out, out.contains("result = direct GET /echo?a=b%3Dc&user=u1 body="));
		// A raw -param query string is used as given, and the -pr pair "a=b" does not appear.
		out = Tool.run("com.fs.dev.util.URLGetter", "-url", base + "/echo", "-param", "x=1&y=2", "-pr", "a=b");
		assertTrue(out, out.contains("result = direct GET /echo?x=1&y=2 body="));
		File png = new File(tmp.getRoot(), "got.png");
		// With -file, the body is saved to disk instead of being printed, and the image is read
		// back to check it arrived whole.
		out = Tool.run("com.fs.dev.util.URLGetter", "-url", base + "/pic.png", "-file", png.getPath());
		assertTrue(out, out.contains("Saving as : " + png));
		BufferedImage img = ImageIO.read(png);
		assertEquals(3, img.getWidth());
		assertEquals(2, img.getHeight());
	}

	@Test
	public void posterSendsFormMultipartAndStream() throws Exception {
		String out = Tool.run("com.fs.dev.util.URLPoster", "-url", base + "/echo", "-pr", "name=J D", "-user", "u1");
		// The form post encodes the space in "J D" as '+' and sends the parameters in the body,
		// not in the URI.
		assertTrue(out, out.contains("result = direct POST /echo body=name=J+D&user=u1"));
		File a = write("a.txt", "alpha text"), b = write("b.txt", "beta text");
		// Each -f adds one multipart part named after its file, and the pattern checks that the
		// parts come in order.
		out = Tool.run("com.fs.dev.util.URLPoster", "-url", base + "/echo", "-f", a.getPath(), "-f", b.getPath());
		assertTrue(out, out.contains("parts length = 2"));
		assertTrue(out, out.matches("(?s).*name=\"a.txt\"; filename=\"a.txt\".*alpha text.*name=\"b.txt\".*beta text.*"));
		// With -stream, the raw file content becomes the body, so the -pr pair moves to the query
		// string.
		out = Tool.run("com.fs.dev.util.URLPoster", "-url", base + "/echo", "-file", a.getPath(), "-stream", "-pr", "k=v");
		assertTrue(out, out.contains("result = direct POST /echo?k=v body=alpha text"));
	}

	/** How many descriptors of this JVM are open on f. */
	private static long openOn(File f) throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> fds = Files.list(new File("/proc/self/fd").toPath())) {
			return fds.filter(p -> {
				try {
					return Files.readSymbolicLink(p).toString().equals(f.getAbsolutePath());
				} catch (Exception ex) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void postStreamClosesTheFilesItOpens() throws Exception {
		File a = write("s1.txt", "one"), b = write("s2.txt", "two");
		assertEquals("direct POST /echo body=two", new URLPoster().postStream(base + "/echo", new File[] {a, b}));
		try {
			// The 404 path makes postStream fail after opening its files.
			new URLPoster().postStream(base + "/missing", new File[] {a, b});
			fail();
		} catch (URLException e) {
			assertEquals(404, e.getStatusCode());
		}
		try {
			// The second file does not exist, so the call throws after the first file may already
			// be open.
			new URLPoster().postStream(base + "/echo", new File[] {a, new File(tmp.getRoot(), "none.txt")});
			fail();
		} catch (java.io.FileNotFoundException e) {
		}
		// After a success, an HTTP error and a missing file, none of the files is still held open.
		assertEquals(0, openOn(a) + openOn(b));
	}

	@Test
	public void putterAndDeleter() throws Exception {
		String out = Tool.run("com.fs.dev.util.URLPutter", "-url", base + "/item", "-pr", "k=v 1");
		assertTrue(out, out.contains("result = direct PUT /item body=k=v+1"));
		File a = write("up.txt", "put file");
		// With -file, PUT sends a multipart body that carries the file name.
		out = Tool.run("com.fs.dev.util.URLPutter", "-url", base + "/item", "-file", a.getPath());
		assertTrue(out, out.matches("(?s).*result = direct PUT /item body=.*filename=\"up.txt\".*put file.*"));
		out = Tool.run("com.fs.dev.util.URLDeleter", "-url", base + "/item", "-pr", "id=7");
		assertTrue(out, out.contains("result = direct DELETE /item?id=7 body="));
	}

	@Test
	public void statusOtherThan200RaisesURLException() throws Exception {
		try {
			// URLException carries the response body as its message, along with the status, the
			// reason phrase and the requested URL.
			new URLGetter(base + "/missing").get();
			fail();
		} catch (URLException e) {
			assertEquals("not here", e.getMessage());
			assertEquals(404, e.getStatusCode());
			assertEquals("Not Found", e.getReasonPhrase());
			assertEquals(base + "/missing", e.getURL());
		}
		// Run from the command line, the exception is printed instead of a result line.
		String out = Tool.run("com.fs.dev.util.URLPoster", "-url", base + "/missing", "-param", "a=1");
		assertTrue(out, out.contains("com.fs.dev.util.URLException: not here"));
		assertFalse(out, out.contains("result ="));
	}

	@Test
	public void scraperSavesPageDirectAndThroughProxy() throws Exception {
		File dir = tmp.newFolder("pages");
		// submit posts by default (a single blank when no data)
		Tool.run("-Dsecurity.disable=true", "com.fs.dev.misc.URLScraper", "-u", base + "/page", "-d", dir + "/", "-o", "p1.txt");
		assertEquals("direct POST /page body= \n", read(new File(dir, "p1.txt")));
		File out = new File(dir, "p2.txt");
		Tool.run("-Dsecurity.disable=true", "com.fs.dev.misc.URLScraper", "-u", base + "/page", "-o", out.getPath(), "-post", "false");
		assertEquals("direct GET /page body=\n", read(out));
		int px = proxy.getAddress().getPort();
		// -hx and -px send the request through the proxy server, whose echo shows the tag "proxy"
		// and the absolute URL.
		Tool.run("-Dsecurity.disable=true", "com.fs.dev.misc.URLScraper", "-u", base + "/page", "-o", out.getPath(),
				"-hx", "127.0.0.1", "-px", "" + px, "-data", "q=1");
		assertEquals("proxy POST " + base + "/page body=q=1\n", read(out));
	}

	@Test
	public void readerSavesPageDirectAndThroughProxy() throws Exception {
		File out = new File(tmp.getRoot(), "r.txt");
		// posting=true (the default) is a POST through URLPoster, false a GET through URLGetter
		Tool.run("-Dsecurity.disable=true", "com.fs.dev.misc.URLReader", "-u", base + "/page", "-o", out.getPath());
		// Unlike the scraper's output, the saved page has no trailing newline.
		assertEquals("direct POST /page body=", read(out));
		Tool.run("-Dsecurity.disable=true", "com.fs.dev.misc.URLReader", "-u", base + "/page", "-o", out.getPath(), "-post", "false",
				"-data", "d=2");
		// In GET mode, -data goes into the query string.
		assertEquals("direct GET /page?d=2 body=", read(out));
		int px = proxy.getAddress().getPort();
		Tool.run("-Dsecurity.disable=true", "com.fs.dev.misc.URLReader", "-u", base + "/page", "-o", out.getPath(),
				"-hx", "127.0.0.1", "-px", "" + px);
		assertEquals("proxy POST " + base + "/page body=", read(out));
	}

	@Test
	public void annotationsOfReaderAndScraper() throws Exception {
		// Annotate prints a class's VersionInfo annotation, and a class without one gets a "not
		// annotate" message.
		String out = Tool.run("com.fs.dev.annotate.Annotate", "com.fs.dev.misc.URLReader");
		assertTrue(out, out.contains("com.fs.dev.misc.URLReader : VR-20141209-152535\ncreated : 23/09/2010\n"
				+ "author  : dev_author dev_author@company.example"));
		out = Tool.run("com.fs.dev.annotate.Annotate", "com.fs.dev.misc.URLScraper");
		assertTrue(out, out.contains("author  : jdoe jdoe@mail.example"));
		assertTrue(Tool.run("com.fs.dev.annotate.Annotate", "java.lang.Object").contains("java.lang.Object is not annotate with VersionInfo"));
	}
}
