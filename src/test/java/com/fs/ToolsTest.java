/*
 * Runs each command-line tool of the package through Tool.run and checks the text it prints or the
 * files it leaves in a JUnit temporary folder. The write and read helpers use UTF-8 on both sides,
 * so text written in one step compares exactly with strings read back in the next. Each test
 * builds its own inputs, and several chain two runs of the same or paired tools (scramble then
 * restore, zip then unzip) and compare the end result with the start.
 */
package com.fs;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The standalone tools, each run in its own JVM from its main.
 */
public class ToolsTest {
	/**
	 * Gives every test a fresh root folder that is removed afterwards, so fixed names such as
	 * "out", "data/sub" or "marker" cannot clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders first, so a name with subfolders such as "data/sub/a.txt"
	 * is written in one call; an existing file is overwritten.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void versionAndDefinitionListers() throws Exception {
		String out = Tool.run("com.fs.lsv", "com.fs.dev.date.ThaiDateParser", "x");
		assertTrue(out, out.contains("class com.fs.dev.version.VersionAdapter=$Revision: 1.1 $"));
		assertTrue(out, out.contains("class com.fs.dev.date.ThaiDateParser=$Revision"));
		// (?s) lets .* cross line ends, so the FS stamp of eight and six digits may sit on any
		// line of the output.
		assertTrue(out, out.matches("(?s).*FS-\\d{8}-\\d{6} : .*"));
		// With no class name the lister prints its usage, and with a class that lacks the version
		// interface it reports that in its output instead of failing the run.
		assertTrue(Tool.run("com.fs.lsv").contains("USAGE : class com.fs.lsv class-name"));
		assertTrue(Tool.run("com.fs.lsv", "java.lang.Object").contains("is not implements com.fs.interfaces.VersionInterface"));
		assertTrue(Tool.run("com.fs.lsd", "java.lang.Object").contains("is not implements com.fs.interfaces.VersionDefinitionInterface"));
		out = Tool.run("com.fs.dev.version.Version", "com.fs.dev.date.ThaiDateParser");
		assertTrue(out, out.contains("class com.fs.dev.date.ThaiDateParser=$Revision"));
	}

	@Test
	public void methodListerAndTimestamp() throws Exception {
		// Besides the class, the extra arguments name a method and an argument; the output must
		// show the call's result "abc" on a line of its own.
		String out = Tool.run("com.fs.lsm", "java.lang.String", "concat", "abc");
		assertTrue(out, out.contains("list methods for : class java.lang.String"));
		assertTrue(out, out.contains("\nresult = abc\n"));
		// Fixing user.timezone in the child JVM makes a timestamp of 0 print the same text on any
		// machine.
		assertEquals("Thu Jan 01 00:00:00 UTC 1970", Tool.run("-Duser.timezone=UTC", "com.fs.ts", "0").trim());
	}

	@Test
	public void releaseListingReadsRevisions() throws Exception {
		// A.java carries a revision keyword and B.txt none, so one scan covers both the found case
		// and the "not version" case.
		File src = write("src/A.java", "class A {}\n// $Revision: 1.7 $\n");
		write("src/B.txt", "no version here\n");
		File out = tmp.newFolder("out");
		// -f scans the folder holding A.java, -v gives the release printed in the listing, -s
		// names the listing file and -dir is where rel.ver is written.
		String text = Tool.run("com.fs.dev.version.VersionListing", "-f", src.getParent(), "-v", "2.0", "-s", "rel", "-dir", out.getPath());
		assertTrue(text, text.contains("A.java = 1.7"));
		assertTrue(text, text.contains("release 2.0 : " + src.getPath() + " = 1.7"));
		assertTrue(text, text.contains("B.txt = not version"));
		assertTrue(read(new File(out, "rel.ver")).startsWith("SCCS id: $Id$"));
		// The extractor is given text with the keyword in its middle plus a separator, and must
		// print the value after it.
		assertTrue(Tool.run("com.fs.dev.version.VersionKey", "x $Revision: 1.2 $ y", ":").contains("1.2"));
	}

	@Test
	public void classConverterRoundTripAndLoader() throws Exception {
		// Reads the compiled class from target/classes, so the project must be built before this
		// test can pass.
		File cls = new File("target/classes/com/fs/ts.class");
		File enc = new File(tmp.getRoot(), "ts.fsc");
		File dec = new File(tmp.getRoot(), "ts.class");
		// One tool both scrambles and restores: the first pass must give bytes that differ and
		// start with 0xFF, the second pass on that output must give back the class byte for byte.
		assertTrue(Tool.run("com.fs.dev.tool.ClassConverter", "-f", cls.getPath(), "-s", enc.getPath()).contains("save file as"));
		byte[] scrambled = Files.readAllBytes(enc.toPath());
		assertEquals((byte) 0xFF, scrambled[0]);
		assertFalse(Arrays.equals(Files.readAllBytes(cls.toPath()), scrambled));
		Tool.run("com.fs.dev.tool.ClassConverter", "-f", enc.getPath(), "-s", dec.getPath());
		assertArrayEquals(Files.readAllBytes(cls.toPath()), Files.readAllBytes(dec.toPath()));
		// The loader is given a class name and its arguments, and its output must match what ts
		// prints for 0 when run directly.
		String out = Tool.run("-Duser.timezone=UTC", "com.fs.dev.tool.CustomClassLoader", "com.fs.ts", "0");
		assertTrue(out, out.contains("Thu Jan 01 00:00:00 UTC 1970"));
	}

	@Test
	public void lineJoinerAndLiteralMaker() throws Exception {
		// With -x 3 the expected result joins "a|b" onto the following line, keeps "g|h|i|j" on
		// its own, and holds no "k|" line after trimming.
		File in = write("in.txt", "a|b\nc|d|e|f\ng|h|i|j\nk|\n");
		File out = new File(tmp.getRoot(), "out.txt");
		Tool.run("com.fs.JMerge", "-i", in.getPath(), "-o", out.getPath(), "-x", "3");
		assertEquals("a|bc|d|e|f\ng|h|i|j", read(out).trim());
		File js = new File(tmp.getRoot(), "js.txt");
		// Each input line is wrapped between the -f prefix and the -s suffix with its double
		// quotes escaped, so say "hi" becomes s+="say \"hi\"";.
		Tool.run("com.fs.JPress", "-i", write("q.txt", "say \"hi\"\n").getPath(), "-o", js.getPath(), "-f", "s+=\"", "-s", "\";");
		assertEquals("s+=\"say \\\"hi\\\"\";", read(js).trim());
	}

	@Test
	public void thaiDateParser() throws Exception {
		// The printed year must be 543 lower than the one given, with day and month moved into
		// year-month-day order.
		String out = Tool.run("com.fs.dev.date.ThaiDateParser", "01/02/2567", "dd/mm/YYYY");
		assertTrue(out, out.contains("parse date = 2024-02-01 00:00:00"));
	}

	@Test
	public void zipAndUnzipRoundTrip() throws Exception {
		File data = write("data/sub/a.txt", "hello zip");
		File zip = new File(tmp.getRoot(), "z.zip");
		// -dir is the data folder, the parent of sub, and -fp false stores entries by base name
		// without their folder path.
		Tool.run("com.fs.dev.exec.Zip", zip.getPath(), "-dir", data.getParentFile().getParent(), "-fp", "false");
		assertTrue(zip.length() > 0);
		File out = tmp.newFolder("unz");
		Tool.run("com.fs.dev.exec.Unzip", zip.getPath(), out.getPath());
		// Files.walk searches the whole output tree, so the check holds whether or not the unzip
		// recreates the sub folder.
		String[] found = Files.walk(out.toPath()).filter(p -> p.toString().endsWith("a.txt")).map(p -> p.toString()).toArray(String[]::new);
		assertEquals(1, found.length);
		assertEquals("hello zip", read(new File(found[0])));
		// without full path, a second file of the same base name is left out and the archive is still written whole
		write("data/x/a.txt", "other a");
		write("data/x/b.txt", "bee");
		File flat = new File(tmp.getRoot(), "flat.zip");
		// The tool's log is passed as the assert message, so a wrong entry count shows what Zip
		// printed.
		String log = Tool.run("com.fs.dev.exec.Zip", flat.getPath(), "-dir", data.getParentFile().getParent(), "-fp", "false");
		try (java.util.zip.ZipFile zf = new java.util.zip.ZipFile(flat)) {
			assertEquals(log, 2, zf.size());
			assertNotNull(zf.getEntry("a.txt"));
			assertNotNull(zf.getEntry("b.txt"));
		}
	}

	@Test
	public void browserAgent() throws Exception {
		// A Windows NT 10.0 Chrome agent string; the expected summary flags only Chrome and names
		// the system Windows 10.
		String out = Tool.run("com.fs.dev.util.BrowserAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.93 Safari/537.36");
		assertTrue(out, out.contains("msie=false, chrome=true, firefox=false"));
		assertTrue(out, out.contains("\nos = Windows 10\n"));
	}

	@Test
	public void clientExecStartsTheCommand() throws Exception {
		File marker = new File(tmp.getRoot(), "marker");
		// The command may still be running when ClientExec returns, so the marker is polled up to
		// 50 times at 100 ms, about five seconds, before the assert; a touch command must be on
		// the path.
		Tool.run("com.fs.dev.exec.ClientExec", "touch " + marker.getPath());
		for (int i = 0; i < 50 && !marker.exists(); i++) Thread.sleep(100);
		assertTrue(marker.exists());
	}
}
