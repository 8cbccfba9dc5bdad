/*
 * Runs the main methods of the utility classes through Tool.run, checks their printed output, and
 * then calls the same classes directly. The encoding and time zone options passed by run pin down
 * the Thai text and the "+0000" timestamp offset. The day helper builds dates with the test JVM's
 * own default calendar, so the working-day counts depend only on the calendar dates chosen.
 */
package com.fs.bean.util;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.fs.Tool;

/**
 * The utility demos: XML/JSON from maps, the mini parser, ordered properties, ${var}
 * substitution, number wording and working days.
 */
public class UtilityDemosTest {

	/**
	 * The command is the two -D options, then the fully qualified class, then the arguments, so
	 * the arguments are copied in from index 3.
	 */
	private static String run(String cls, String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = "-Dfile.encoding=UTF-8";
		cmd[1] = "-Duser.timezone=UTC";
		cmd[2] = "com.fs.bean.util." + cls;
		System.arraycopy(args, 0, cmd, 3, args.length);
		return Tool.run(cmd);
	}

	/**
	 * clear() zeroes every field first, so the result is midnight. Months are zero-based, so
	 * day(2024, 0, 31) is 31 January 2024.
	 */
	private static Date day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, d);
		return c.getTime();
	}

	@Test
	public void xmlAndJsonDemos() throws Exception {
		String xml = run("XMLUtility");
		// The demo first prints an empty data element and then the fuller documents. Numbers carry
		// xtype="number", and dates appear as dd/dd/dddd with xtype="udate".
		assertTrue(xml, xml.startsWith("<data></data>"));
		assertTrue(xml, xml.contains("<TOS xtype=\"number\">300</TOS>") && xml.contains("<RENT><BBL xtype=\"number\">3000</BBL>"));
		assertTrue(xml, xml.matches("(?s).*<effdate xtype=\"udate\">\\d\\d/\\d\\d/\\d{4}</effdate>.*"));
		assertTrue(xml, xml.contains("<GS><GOLD xtype=\"number\">58900</GOLD>") && xml.contains("</GS></root>"));
		String json = run("JSONUtility");
		assertTrue(json, json.startsWith("{\"data\":{}}"));
		// Map key order is not fixed, so either order of BBL and SCB is accepted; BBL comes out as
		// a quoted string and SCB as a bare number.
		assertTrue(json, json.contains("\"RENT\":{\"BBL\":\"3000\",\"SCB\":100000}") || json.contains("\"RENT\":{\"SCB\":100000,\"BBL\":\"3000\"}"));
		assertTrue(json, json.contains("\"check\":true") && json.contains("\"ZZZ\":7") && json.contains("{\"GS\":[{\"GOLD\":\"58900\",\"SPOT\":\"890\"}]}]"));
		// parseJSON escapes the embedded quote and newline inside the value.
		assertEquals("{\"a\":\"x\\\"y\\n\"}", JSONUtility.parseJSON(Collections.singletonMap("a", "x\"y\n"), null));
	}

	@Test
	public void miniParserAndOrderedProperties() throws Exception {
		assertEquals("value=tassun\nname=tso\n", run("MiniXMLParser"));
		assertTrue(run("OrderedProperties").endsWith("3 = 333\n1 = 111\n5 = 555\n"));
		MiniXMLParser p = new MiniXMLParser();
		String xml = "<r><a>1</a><a k='v'>2</a><b/></r>";
		// parseTag returns only the inner text of the first a. On the same parser p, parseNextTag
		// with true returns the second a whole, tag and attributes included.
		assertEquals("1", p.parseTag(xml, "a"));
		assertEquals("<a k='v'>2</a>", p.parseNextTag(xml, "a", true));
		// A self-closing tag gives an empty string, and a tag that is absent gives null.
		assertEquals("", p.parseTag(xml, "b"));
		assertNull(p.parseTag(xml, "c"));
		OrderedProperties op = new OrderedProperties();
		op.load(new StringReader("b=2\na=1\nc=3\n"));
		// Loaded in the order b, a, c, the keys come back as a, c, b: putting an existing key
		// again moves it to the end.
		op.put("b", "9");
		assertEquals(Arrays.asList("a", "c", "b"), Collections.list(op.keys()));
		// Removing a key keeps the order of the keys that remain.
		op.remove("c");
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(op.keySet().toArray()));
	}

	/**
	 * The one-minute limit fails the test instead of hanging if a substitution never ends.
	 */
	@Test(timeout = 60000)
	public void scriptParserSubstitution() throws Exception {
		assertEquals("TSO\nARP,KSE,SMT\nnull\nreviewer\n is over\n", run("ScriptParser"));
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("user", 42);
		vars.put("nest", "${user}!");
		// A text that is only one placeholder, with surrounding spaces, yields the value itself,
		// the Integer 42 rather than a string. The dotted name user.name resolves to the user
		// entry.
		assertEquals(42, ScriptParser.translateVariables(" ${user.name} ", vars));
		// Substitution is nested: nest expands to "${user}!" and then to "42!", giving
		// "id=42!-42".
		assertEquals("id=42!-42", ScriptParser.translateVariables("id=${nest}-${user}", vars));
		// Names come back in their order in the text; a text with no placeholders gives null, not
		// an empty array.
		assertArrayEquals(new String[] { "a", "b" }, ScriptParser.getVariables("${a}x${b}"));
		assertNull(ScriptParser.getVariables("plain"));
		try {
			// With the third argument true, an undefined variable is an error instead of being
			// left alone.
			ScriptParser.translateVariables("x ${none}", vars, true);
			fail();
		} catch (Exception e) {
			assertEquals("Variable 'none' is not defined", e.getMessage());
		}
		vars.put("self", "x${self}");
		try {
			// A variable whose value contains itself is detected and reported rather than expanded
			// over and over.
			ScriptParser.translateVariables("a ${self}", vars);
			fail();
		} catch (Exception e) {
			assertEquals("Variable 'self' refers back to itself", e.getMessage());
		}
	}

	@Test
	public void beanFormatThaiWording() throws Exception {
		// Passing an amount makes the demo print Thai-digit formats, the Thai baht and satang
		// wording, and the plain BigDecimal value.
		String out = run("BeanFormat", "451235.55");
		assertTrue(out, out.startsWith("๑๒,๓๕๐.๐๐\n๔๕๑,๒๓๕.๕๕๐๐๐๐\nสี่แสนห้าหมื่นหนึ่งพันสองร้อยสามสิบห้าบาทห้าสิบห้าสตางค์\nbig = 451235.55\n"));
		assertTrue(out, out.contains("inter = FOUR HUNDRED FIFTY ONE THOUSAND TWO HUNDRED AND THIRTY FIVE BAHT AND FIFTY FIVE STANG"));
		// The timestamp ends in +0000 because run sets the child's time zone to UTC.
		assertTrue(out, out.matches("(?s).*\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0000.*"));
		BeanFormat f = new BeanFormat();
		// A zero amount still produces wording, not an empty string.
		assertEquals("ศูนย์บาทถ้วน", f.formatNativeWording(0));
		assertEquals("หนึ่งล้านเอ็ดบาทถ้วน", f.formatNativeWording(1000001L));
		assertEquals("ยี่สิบเอ็ดล้านหนึ่งร้อยสิบเอ็ดบาทถ้วน", f.formatNativeWording(21000111L));
		// Below one baht only the satang part follows the currency word.
		assertEquals("บาทยี่สิบเก้าสตางค์", f.formatNativeWording(0.29));
		assertEquals("ONE BAHT AND TWENTY STANG", f.formatInterDecimal(1.20));
		// formatDate writes dd/MM/yyyy.
		assertEquals("31/01/2024", f.formatDate(day(2024, 0, 31)));
	}

	@Test
	public void timingElapsedAndWorkingDays() throws Exception {
		// Both times start at midnight on 1 January 2024 and 31 January 2024, with months
		// zero-based as in Calendar. Options appended later, such as -hh2 12, override the earlier
		// zeros.
		String z = "-hh1 0 -mm1 0 -ss1 0 -ms1 0 -hh2 0 -mm2 0 -ss2 0 -ms2 0 -y1 2024 -m1 0 -d1 1 -y2 2024 -m2 0 -d2 31";
		String out = run("Timing", (z + " -hh2 12").split(" "));
		// From 1 January 00:00 to 31 January 12:00 is 30 days 12 hours. That is 30.5 × 86400 =
		// 2635200 seconds, 43920 minutes and 732 hours.
		assertTrue(out, out.contains("differ time = 30, 12:0:0\nto seconds = 2635200\nto minutes = 43920.00\nto hours = 732.00\nto days = 30.50"));
		// January 2024 starts on a Monday and has 23 weekdays. Ending at midnight on the 31st
		// leaves 22 whole working days, while -wkd counts all 23.
		assertTrue(run("Timing", (z + " -wk").split(" ")).contains("working time = 22, 0:0:0 @8"));
		assertTrue(run("Timing", (z + " -wk -wkd").split(" ")).contains("working days = 23"));
		// Without arguments the main prints its usage line.
		assertTrue(run("Timing").startsWith("USAGE : class com.fs.bean.util.Timing"));
		// Saturday to Monday, either order; a Sunday alone; two whole weeks from a Friday
		assertEquals(1, Timing.workingDays(day(2024, 0, 6), day(2024, 0, 8)));
		assertEquals(1, Timing.workingDays(day(2024, 0, 8), day(2024, 0, 6)));
		assertEquals(0, Timing.workingDays(day(2024, 0, 7), day(2024, 0, 7)));
		// Friday the 5th alone counts 1, and the two Monday-to-Friday weeks after it add 5 + 5, so
		// both end days count and the total is 11.
		assertEquals(11, Timing.workingDays(day(2024, 0, 5), day(2024, 0, 19)));
	}
}
