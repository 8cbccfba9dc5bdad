/*
 * Checks the generated bean classes end to end. The TestBean and TestData demo mains are run
 * through Tool.run, and their "label = value" lines are pulled out with value. Other tests fill
 * beans in process from a proxied request, a map or an upload, then read them back one field per
 * element with column. Further tests cover key case under a converter, locale-aware sorting,
 * defaults that touch only null fields, and a BeanSchemaFacade that is serialized and wrapped back
 * into a bean.
 */
package com.fs.bean.gener;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.Tool;
import com.fs.bean.AuthorityBean;
import com.fs.dev.util.SmartUpload;
import com.fs.test.TestBean;
import com.fs.test.TestData;

/**
 * The form and data beans: demos, filling from a request or a map, key case, sorting,
 * defaults and the facade sent over RMI.
 */
public class BeanSchemaTest {
	/**
	 * A fresh folder per test, removed afterwards; classMapping writes its mapping file here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An HttpServletRequest over name/value pairs (a repeated name gives several values). */
	static HttpServletRequest request(String... pairs) {
		// LinkedHashMap keeps names in first-seen order, so getParameterNames enumerates them as
		// passed; a repeated name adds to its list, e.g. ("AccountNo","C1","AccountNo","C2") gives
		// AccountNo -> [C1, C2].
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		// pairs must have even length, otherwise pairs[i + 1] throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < pairs.length; i += 2) params.computeIfAbsent(pairs[i], k -> new ArrayList<String>()).add(pairs[i + 1]);
		return (HttpServletRequest) Proxy.newProxyInstance(BeanSchemaTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					// Only the three parameter methods are answered; any other call returns null,
					// which surfaces as a NullPointerException if the bean calls a method
					// returning a primitive.
					switch (m.getName()) {
					case "getParameterNames": return Collections.enumeration(params.keySet());
					// As in a servlet container, getParameter gives the first of several values
					// and null for an absent name.
					case "getParameter": return params.containsKey(a[0]) ? params.get(a[0]).get(0) : null;
					case "getParameterValues": return params.containsKey(a[0]) ? params.get(a[0]).toArray(new String[0]) : null;
					default: return null;
					}
				});
	}

	/**
	 * Reads one member from each element in enumeration order; the null check covers a bean whose
	 * elements() returns null, giving an empty list.
	 */
	private static List<String> column(BeanSchema bean, String field) {
		List<String> out = new ArrayList<String>();
		for (Enumeration<?> e = bean.elements(); e != null && e.hasMoreElements();) out.add(((BeanSchema) e.nextElement()).getMember(field));
		return out;
	}

	private static String value(String out, String label) {
		// (?m) lets ^ and $ match at each line, so "amount = 12000" yields "12000"; label goes
		// into the pattern unescaped, so it must hold no regex metacharacters.
		Matcher m = Pattern.compile("(?m)^" + label + " = (.*)$").matcher(out);
		// The whole output is the failure message, so a missing label shows what the demo printed.
		assertTrue(out, m.find());
		return m.group(1);
	}

	@Test
	public void formBeanDemo() throws Exception {
		String out = Tool.run("com.fs.test.TestBean");
		assertEquals("1-1-11111", value(out, "account"));
		assertEquals("12000", value(out, "amount"));
		String d = value(out, "trxdate");
		// Only the four-two-two digit shape is checked; the same string is then expected inside
		// the JSON.
		assertTrue(d, d.matches("\\d{4}-\\d\\d-\\d\\d"));
		String json = value(out, "json");
		for (String s : new String[] { "\"AccountNo\":\"1-1-11111\"", "\"TrxDate\":\"" + d + "\"", "\"AmountMake\":\"12000\"" }) {
			assertTrue(json, json.contains(s));
			assertTrue(out, value(out, "jsondata").contains(s));
		}
		assertTrue(out, value(out, "xml").contains("<datas>") && value(out, "xml").contains("<AccountNo>1-1-11111</AccountNo>"));
		assertTrue(out, value(out, "xmldata").contains("<AmountMake>12000</AmountMake>"));
		// No lower-cased key may appear anywhere, so the demo's output keeps the declared case.
		assertFalse(out, out.contains("accountno"));
		// The array form lists each row's values in the order AmountMake, TrxDate, AccountNo.
		assertTrue(out, out.contains("json array : {\"com.fs.test.TestBean\":[[\"5000\",\"" + d + "\",\"1-1-11111\"],\n[\"7000\","));
		assertTrue(out, out.contains("id=\"1\"><AmountMake>5000</AmountMake>") && out.contains("id=\"2\"><AmountMake>7000</AmountMake>"));
		assertTrue(out, out.contains("json data : {\"com.fs.test.TestBean\":[{\"AmountMake\":\"5000\""));
	}

	@Test
	public void dataBeanDemo() throws Exception {
		String out = Tool.run("com.fs.test.TestData");
		assertEquals("1-1-11111", value(out, "account"));
		assertEquals("12000", value(out, "amount"));
		assertTrue(out, value(out, "trxdate").matches("\\d{4}-\\d\\d-\\d\\d"));
		// Unlike TestBean's strings, TestData writes the amount as a JSON number with two
		// decimals.
		assertTrue(out, value(out, "json").contains("\"AmountMake\":12000.00") && value(out, "json").contains("\"AccountNo\":\"1-1-11111\""));
		assertTrue(out, value(out, "xml").contains("<datas class=\"com.fs.test.TestData\"><AmountMake>12000</AmountMake>"));
		assertTrue(out, out.contains("json data : {\"com.fs.test.TestData\":[{\"AmountMake\":5000.00,"));
		assertTrue(out, out.contains("{\"AmountMake\":7000.00,"));
	}

	@Test
	public void authorityXmlRoundTrip() throws Exception {
		String out = Tool.run("com.fs.bean.AuthorityData", "x");
		// (?s) lets the dot cross lines and the lazy .*? stops at the first closing tag, so two
		// finds give the two contents blocks separately.
		Matcher m = Pattern.compile("(?s)<contents.*?</contents>").matcher(out);
		assertTrue(out, m.find());
		String first = m.group();
		assertTrue(out, m.find());
		assertTrue(first, first.contains("<dealer>tso</dealer>"));
		// The second block must equal the first after exactly these three substitutions, so every
		// other element must survive the round trip unchanged.
		assertEquals(first.replace(">tso<", ">sampleagent<").replace(">3<", ">9<").replace("ASSIGNER", "APPROVER"), m.group());
	}

	@Test
	public void classMapping() throws Exception {
		assertTrue(Tool.run("com.fs.bean.gener.BeanMap").contains("[com.fs.bean.LogonData, com.fs.bean.AuthorityData]"));
		File f = tmp.newFile("global_mapping.properties");
		// The empty value for AuthorityData leaves that name mapped to itself, as the next
		// assertion expects.
		Files.write(f.toPath(), "com.fs.bean.LogonData=com.fs.bean.SignonData\ncom.fs.bean.AuthorityData=\n".getBytes());
		String out = Tool.run("-Dglobal.mapping=" + f, "com.fs.bean.gener.BeanMap");
		assertTrue(out, out.contains("[com.fs.bean.SignonData, com.fs.bean.AuthorityData]"));
	}

	@Test
	public void fillFromRequestAndMap() throws Exception {
		TestBean b = new TestBean();
		// Other is no field of TestBean, so it is dropped and getMember gives "" rather than null.
		b.obtainFrom(request("AccountNo", "A1", "AmountMake", "99", "Other", "z"));
		assertEquals("A1", b.getAccountNo());
		assertEquals(99, b.getFieldByName("AmountMake").asInt());
		assertEquals("", b.getMember("Other"));

		AuthorityBean a = new AuthorityBean();
		// With the flag true both "Agent" and "authname" are taken, and the later lower-case
		// "agent" leaves the value as it was.
		a.obtainFrom(request("Agent", "ag", "authname", "n1"), true);
		assertEquals("ag", a.getAgent());
		assertEquals("n1", a.getAuthname());
		a.obtainFrom(request("agent", "lower"), true);
		assertEquals("ag", a.getAgent());

		// Registering the element class lets obtain build rows: suffixed names _1 and _2 make rows
		// in index order, then each repeated plain AccountNo adds a row, and a field not sent for
		// a row stays "".
		b.collectClass(TestBean.class);
		b.obtain(request("AccountNo_1", "R1", "AmountMake_1", "1", "AccountNo_2", "R2", "AccountNo", "C1", "AccountNo", "C2"));
		assertEquals(Arrays.asList("R1", "R2", "C1", "C2"), column(b, "AccountNo"));
		assertEquals(Arrays.asList("1", "", "", ""), column(b, "AmountMake"));
		b.removeAlls();
		// The limit 1 keeps only the first value.
		b.obtain(request("AccountNo", "C1", "AccountNo", "C2"), 1);
		assertEquals(Arrays.asList("C1"), column(b, "AccountNo"));
		assertEquals(1, b.obtainElements(request("AccountNo", "C1", "AccountNo", "C2"), 1, TestBean.class).size());

		Map<String, String> map = new HashMap<String, String>();
		map.put("AccountNo", "M1");
		map.put("Unknown", "u");
		// Keys that are no field are ignored, fields absent from the map end up "", and the bean
		// is left with no element list.
		b.obtain(map);
		assertEquals("M1", b.getAccountNo());
		assertEquals("", b.getAmountMake());
		assertEquals("", b.getMember("Unknown"));
		assertNull(b.elements());
	}

	@Test
	public void fillFromUpload() throws Exception {
		TestBean b = new TestBean();
		// Only getRequest is overridden, so obtain reads the parameters through it.
		b.obtain(new SmartUpload() {
			public ServletRequest getRequest() {
				return request("AccountNo", "U1", "AmountMake", "7", "Other", "z");
			}
		});
		assertEquals("U1", b.getAccountNo());
		assertEquals("7", b.getAmountMake());
		assertEquals("", b.getMember("Other"));
		AuthorityBean a = new AuthorityBean();
		a.obtainFrom(new SmartUpload() {
			public ServletRequest getRequest() {
				return request("Agent", "ag", "agent", "lower");
			}
		}, true);
		assertEquals("ag", a.getAgent());
	}

	@Test
	public void converterKeepsOrLowersKeyCase() {
		TestBean b = new TestBean();
		b.setAccountNo("A1");
		b.setConvertInterface(new ConvertAdapter());
		// The no-argument ConvertAdapter lower-cases keys in both JSON and XML; built with false
		// it keeps the field's case.
		assertEquals("{\"accountno\":\"A1\"}", b.jsonData());
		assertEquals("<accountno>A1</accountno>", b.xmlData());
		b.setConvertInterface(new ConvertAdapter(false));
		assertEquals("{\"AccountNo\":\"A1\"}", b.jsonData());
		assertEquals("<AccountNo>A1</AccountNo>", b.xmlData());
	}

	@Test
	public void jsonOfElementsAndKeyValuePairs() {
		TestBean b = new TestBean();
		TestBean c = new TestBean();
		c.setAccountNo("C1");
		c.setAmountMake("5");
		b.add(c);
		// jsonElements(true, key, value) turns each element into one pair keyed by the first
		// field's value, here {"C1":"5"}.
		assertEquals("{\"C1\":\"5\"}", c.jsonElements(true, "AccountNo", "AmountMake"));
		assertTrue(b.toJSONString("e", "m"), b.toJSONString("e", "m").startsWith("{\"e\":[{"));
	}

	@Test
	public void variableDefaultsOnlyForNull() {
		TestData d = new TestData();
		assertNull(d.getAmountMake());
		d.applyDefault();
		assertEquals(BigDecimal.ZERO, d.getAmountMake());
		// The named form sets one field's default and the getter then gives 5.
		d.applyDefault("amountmake", new BigDecimal("5"));
		assertEquals(new BigDecimal("5"), d.getAmountMake());
		d.setAmountMake(new BigDecimal("12000"));
		// compareTo ignores scale, so 12000 and 12000.00 count as equal whichever the setter
		// stores.
		assertEquals(0, new BigDecimal("12000").compareTo(d.getAmountMake()));
		// After removeDefault a fresh TestData must start with a null amount again.
		d.removeDefault();
		assertNull(new TestData().getAmountMake());
	}

	@Test
	public void sortWithThaiAndLocalComparison() {
		TestBean b = new TestBean();
		for (String s : new String[] { "ขา", "เก", "กา" }) {
			TestBean c = new TestBean();
			c.setAccountNo(s);
			b.add(c);
		}
		// Plain code-point order would give กา, ขา, เก; the expected กา, เก, ขา orders by
		// consonant, and the one-argument sort gives the reverse.
		b.sort("AccountNo", false);
		assertEquals(Arrays.asList("กา", "เก", "ขา"), column(b, "AccountNo"));
		b.sort("AccountNo");
		assertEquals(Arrays.asList("ขา", "เก", "กา"), column(b, "AccountNo"));

		b.reset();
		for (String s : new String[] { "cherry", "Banana", "apple" }) {
			TestBean c = new TestBean();
			c.setAccountNo(s);
			b.add(c);
		}
		// With an English collator case weighs little, so apple comes before Banana.
		b.setUsingCollator(true);
		b.setSortingLocale(Locale.ENGLISH);
		b.sort("AccountNo", false);
		assertEquals(Arrays.asList("apple", "Banana", "cherry"), column(b, "AccountNo"));
		// Without the comparison, plain String order puts upper-case B (66) before lower-case a
		// (97).
		b.setUsingComparison(false);
		b.sort("AccountNo", false);
		assertEquals(Arrays.asList("Banana", "apple", "cherry"), column(b, "AccountNo"));
	}

	@Test
	public void facadeTravelsWithTheBeanClassName() throws Exception {
		AuthorityBean bean = new AuthorityBean();
		bean.setAgent("a1");
		bean.setAuthlevel("7");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// The facade goes through Java serialization and back, as it would over RMI.
			out.writeObject(new BeanSchemaFacade(bean));
		}
		BeanSchemaFacade facade = (BeanSchemaFacade) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The deserialized facade still names the bean class, and copying it keeps that name.
		assertEquals("com.fs.bean.AuthorityBean", facade.getWrapper());
		assertEquals("com.fs.bean.AuthorityBean", new BeanSchemaFacade(facade).getWrapper());
		assertEquals(Arrays.asList("com.fs.bean.AuthorityData"), BeanMapping.requestMapElements(facade));
		// Members are read by their lower-case key.
		assertEquals("a1", facade.getMember("agent"));

		facade.setMember("authlevel", "9");
		AuthorityBean back = new AuthorityBean();
		// wrap copies the facade's members into the new bean, including the authlevel changed
		// after transport.
		back.wrap(facade);
		assertEquals("a1", back.getAgent());
		assertEquals("9", back.getAuthlevel());
	}
}
