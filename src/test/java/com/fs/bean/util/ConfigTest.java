/*
 * Exercises the configuration readers and the text helpers of BeanUtility and UnicodeUtility.
 * Settings read through system properties are checked by running main in a child run, with -D
 * options pointing at files written into the temporary folder, and matching its printed
 * "arg=value" lines. Readers that take a path are called in process on the same kind of files, and
 * lookupFile's XML serves the message, property and validator tests.
 */
package com.fs.bean.util;

import static org.junit.Assert.*;

import com.fs.Tool;
import com.fs.dev.encrypt.StringEncrypter;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Configuration and lookup jobs, and the text rules of BeanUtility/UnicodeUtility they rest on.
 */
public class ConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Run in its own JVM: prints g:KEY (GlobalVariable), m:KEY (GlobalMapping) or x:SECTION.ITEM (XMLConfig). */
	public static void main(String[] args) {
		// Each argument starts with a two-character prefix; for x: the rest splits at the first
		// dot, so "x:db.port" reads item port of section db, and an x: argument without a dot
		// makes substring throw.
		for (String a : args) {
			String k = a.substring(2);
			Object v = a.startsWith("g:") ? GlobalVariable.getVariable(k) : a.startsWith("m:") ? GlobalMapping.getProperty(k)
					: ((Map) XMLConfig.getConfig(k.substring(0, k.indexOf('.')))).get(k.substring(k.indexOf('.') + 1));
			System.out.println(a + "=" + v);
		}
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Creates parent folders for nested names such as c/center_config.xml.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private File lookupFile() throws Exception {
		return write("lookup.xml", "<root><msg code=\"M1\"><TH>Sawasdee</TH><EN>Hello</EN></msg>"
				+ "<db><host port=\"3306\">localhost</host><name>stock</name><name>other</name></db><form>code,name_label</form></root>");
	}

	@Test
	public void globalSettingsDecryptAndReferToCenter() throws Exception {
		// DESede takes a 24-byte key, which these 24 ASCII characters give.
		String key = "abcdefghijklmnopqrstuvwx";
		String pw = new StringEncrypter("DESede", key).encrypt("s3cret");
		// CPW_ENCRYPT="1" marks the value as encrypted, here with StringEncrypter's no-argument
		// setup.
		File center = write("c/center_config.xml", "<center CENTER_NAME=\"hub\" CPW=\"" + new StringEncrypter().encrypt("hubpw")
				+ "\" CPW_ENCRYPT=\"1\"/>");
		// The same cipher text appears twice: DB_PASSWORD with its _ENCRYPT flag is expected
		// decrypted, PLAIN without one unchanged. HUB refers to CENTER_NAME in the center file.
		// TIMEOUT is not a number and USER is absent, so each is expected to give a fixed value.
		File global = write("g.xml", "<config lower_key=\"v1\" DB_PASSWORD=\"" + pw + "\" DB_PASSWORD_ENCRYPT=\"true\" PLAIN=\"" + pw
				+ "\" ENCRYPTION_KEY=\"" + key + "\" ENCRYPTION_SCHEME=\"3DES\" HUB=\"@CENTER_NAME\" TIMEOUT=\"soon\"/>");
		String out = Tool.run("-Dglobal.config=" + global, "-Dcenter.config=" + center.getParent(), ConfigTest.class.getName(),
				"g:lower_key", "g:DB_PASSWORD", "g:PLAIN", "g:HUB", "g:@CPW", "g:TIMEOUT", "g:USER");
		assertTrue(out, out.contains("loading " + global));
		assertTrue(out, out.contains("g:lower_key=v1\n"));
		assertTrue(out, out.contains("g:DB_PASSWORD=s3cret\n"));
		assertTrue(out, out.contains("g:PLAIN=" + pw + "\n"));
		assertTrue(out, out.contains("g:HUB=hub\n"));
		assertTrue(out, out.contains("g:@CPW=hubpw\n"));
		assertTrue(out, out.contains("g:TIMEOUT=300\n"));
		assertTrue(out, out.contains("g:USER=root\n"));
	}

	@Test
	public void mappingAndSectionedConfig() throws Exception {
		// Here the -D options name the folder, not the file.
		File dir = write("cfg/global_mapping.properties", "bean.alias=com.fs.Some\n").getParentFile();
		write("cfg/xml_config.xml", "<CONFIG><section name=\"db\"><item name=\"host\" value=\"h1\"/>"
				+ "<item name=\"port\"><value>3306</value></item></section>"
				+ "<section name=\"codes\" type=\"integer\"><item name=\"12\" value=\"twelve\"/></section></CONFIG>");
		// Section names match regardless of case, so DB.host finds section db; an item's value may
		// sit in an attribute or a value child.
		String out = Tool.run("-Dglobal.mapping=" + dir, "-Dxml.config=" + dir, ConfigTest.class.getName(), "m:bean.alias", "x:DB.host", "x:db.port");
		assertTrue(out, out.contains("m:bean.alias=com.fs.Some\n") && out.contains("x:DB.host=h1\nx:db.port=3306\n"));
		XMLConfig config = XMLConfig.create(dir.getPath());
		// type="integer" turns item names into Integer keys, so get(12) finds twelve.
		assertEquals("twelve", ((Map) config.getConfigure("Codes")).get(12));
		// A folder with no config gives null for any section.
		assertNull(XMLConfig.create(new File(dir, "none").getPath()).getConfigure("codes"));
	}

	@Test
	public void errorTextsByCode() throws Exception {
		File dir = write("e/error_config.xml", "<root reload=\"false\"><error code=\"-4011\">Record not found</error></root>").getParentFile();
		assertTrue(Tool.run("-Derror.config=" + dir, "com.fs.bean.util.ErrorConfig", "-4011").endsWith("Record not found\n"));
		// An unknown code prints the code in brackets followed by a fixed text.
		assertTrue(Tool.run("-Derror.config=" + dir, "com.fs.bean.util.ErrorConfig", "X").endsWith("[X] Error code not found\n"));
	}

	@Test
	public void labelsAsXmlAndJson() throws Exception {
		File f = write("lab.xml", "<root><config language=\"EN\"><name_label>Name</name_label></config>"
				+ "<config language=\"TH\"><name_label>\u0e0a\u0e37\u0e48\u0e2d</name_label></config></root>");
		String out = Tool.run("com.fs.bean.util.LabelConfig", f.getPath(), "EN", "name_label");
		assertTrue(out, out.contains("name_label=Name"));
		assertTrue(out, out.contains("<config language=\"EN\">\n\t\t<name_label>Name</name_label>"));
		assertTrue(out, out.contains("\"EN\":{\"name_label\":\"Name\"}"));
		LabelConfig lc = LabelConfig.getInstance(f.getPath());
		assertEquals("\u0e0a\u0e37\u0e48\u0e2d", lc.getLabel("name_label", "TH"));
		// An unknown language falls back to the EN label; an unknown name gives null.
		assertEquals("Name", lc.getLabel("name_label", "JP"));
		assertNull(lc.getLabel("none", "EN"));
	}

	@Test
	public void messagesByXPath() throws Exception {
		File f = lookupFile();
		assertTrue(Tool.run("com.fs.bean.util.MessageConfig", "-f", f.getPath(), "-key", "M1", "-lang", "TH").contains("M1 = Sawasdee"));
		// With no language the EN text is returned, and a missing key gives the default passed in.
		assertEquals("Hello", MessageConfig.getMessage(f.getPath(), "M1", null));
		assertEquals("dflt", MessageConfig.getMessage(f.getPath(), "M9", "dflt", "TH"));
	}

	@Test
	public void xmlPropertiesByDottedNameOrXPath() throws Exception {
		File f = lookupFile();
		// A dotted key walks the element path, so db.host is the host element and -attr reads its
		// port attribute; -list prints every match.
		assertTrue(Tool.run("com.fs.bean.util.XMLProperties", "-f", f.getPath(), "-key", "db.host", "-attr", "port").contains("attribute is : 3306"));
		assertTrue(Tool.run("com.fs.bean.util.XMLProperties", "-f", f.getPath(), "-key", "db.name", "-list").contains("list result is : \nstock\nother\n"));
		XMLProperties xp = new XMLProperties(f);
		assertEquals("localhost", xp.getProperty("db.host"));
		assertNull(xp.getProperty("db.none"));
		assertEquals("localhost", xp.getNodeProperty("//db/host"));
		// Two name elements share one key, and the map keeps the later one, other.
		assertEquals("{host=localhost, name=other}", xp.getMapProperties("db").toString());
	}

	@Test
	public void labelValidatorChecksFieldList() throws Exception {
		File f = lookupFile();
		// The field name plus "_label" must occur in the comma list at that path: name_label does,
		// user_label does not.
		assertTrue(Tool.run("com.fs.bean.util.LabelValidator", f.getPath(), "name", "/root/form").endsWith("code,name_label\ntrue\n"));
		assertFalse(new LabelValidator(f).isRequired("user", "/root/form", "_label"));
	}

	@Test
	public void beanUtilityParsingAndLists() throws Exception {
		// Spaces are trimmed and commas dropped while the scale stays 2; null, blank or trailing
		// letters give null.
		assertEquals(new BigDecimal("1234.50"), BeanUtility.parseBigDecimal(" 1,234.50 "));
		assertNull(BeanUtility.parseBigDecimal(null));
		assertNull(BeanUtility.parseBigDecimal(" "));
		assertNull(BeanUtility.parseBigDecimal("12x"));
		// Both day/month/year and ISO order are read; an impossible day such as 31 February gives
		// null rather than rolling over.
		assertEquals(java.sql.Date.valueOf("2013-01-07"), BeanUtility.parseSQLDate("07/01/2013"));
		assertEquals(java.sql.Date.valueOf("2013-01-07"), BeanUtility.parseSQLDate("2013-01-07"));
		assertNull(BeanUtility.parseSQLDate("31/02/2013"));
		assertNull(BeanUtility.parseDate("tomorrow"));
		assertEquals(java.sql.Time.valueOf("11:40:22"), BeanUtility.parseTime("11:40:22"));
		assertNull(BeanUtility.parseTime("25:00:00"));
		// A timestamp needs a time part; a date alone gives null.
		assertEquals(java.sql.Timestamp.valueOf("2013-02-07 10:10:10"), BeanUtility.parseTimestamp("07/02/2013 10:10:10"));
		assertEquals(java.sql.Timestamp.valueOf("2013-02-07 10:10:10.5"), BeanUtility.parseTimestamp("2013-02-07 10:10:10.5"));
		assertNull(BeanUtility.parseTimestamp("07/02/2013"));
		// Membership trims and ignores case on both sides, and null is never in a set.
		assertTrue(BeanUtility.isInset(" YES ", "yes, true ,1"));
		assertFalse(BeanUtility.isInset("no", "yes,true,1"));
		assertFalse(BeanUtility.isInset(null, "yes"));
		// split defaults to comma, trims items and drops empty ones; a blank text gives null
		// rather than an empty array.
		assertArrayEquals(new String[] {"a", "b", "c"}, BeanUtility.split("a, b,,c"));
		assertNull(BeanUtility.split(" "));
		assertArrayEquals(new String[] {"x", "y"}, BeanUtility.split("x|y", "|"));
		assertEquals("a,b", BeanUtility.merge(new String[] {"a", "b"}));
		assertEquals("1234567.5", BeanUtility.removeCommaText("1,234,567.5"));
		// {0} and {1} take the array items in order; a null template gives the default.
		assertEquals("Bad code of A", BeanUtility.replaceMessage("Bad {0} of {1}", new String[] {"code", "A"}, "d"));
		assertEquals("d", BeanUtility.replaceMessage(null, new String[] {"x"}, "d"));
		// Quotes become backslash-quote, the carriage return is dropped and the line feed becomes
		// backslash-n.
		assertEquals("say \\\"hi\\\"\\n", BeanUtility.parseMessage("say \"hi\"\r\n"));
		assertEquals("&lt;a&gt; &amp; &quot;b&quot;", BeanUtility.preserveXML("<a> & \"b\""));
	}

	@Test
	public void unicodeRoundTrips() throws Exception {
		String thai = "\u0e44\u0e17\u0e22 ok";
		// Each Thai character maps to one char holding its single-byte code, ASCII stays as is,
		// and ms874ToUnicode reverses the mapping.
		assertEquals("\u00e4\u00b7\u00c2 ok", UnicodeUtility.unicodeToMS874(thai));
		assertEquals(thai, UnicodeUtility.ms874ToUnicode("\u00e4\u00b7\u00c2 ok"));
		assertEquals(thai, BeanUtility.nativeToUnicode(BeanUtility.unicodeToNative(thai)));
		String viet = "Vi\u1ec7t";
		// Each UTF-8 byte becomes one char, so the three-byte character turns into three chars;
		// decodeUTF8 reverses that.
		String bytes = UnicodeUtility.encodeUTF8(viet);
		assertEquals("Vi\u00e1\u00bb\u0087t", bytes);
		assertEquals(viet, UnicodeUtility.decodeUTF8(bytes));
		// Text not in that byte-per-char form, such as Thai or café, passes decodeUTF8 unchanged.
		assertEquals(thai, UnicodeUtility.decodeUTF8(thai));
		assertEquals("caf\u00e9", UnicodeUtility.decodeUTF8("caf\u00e9"));
		assertNull(UnicodeUtility.decodeUTF8(null));
		assertNull(UnicodeUtility.ms874ToUnicode(null));
	}
}
