/*
 * Runs the XML tools both through Tool.run and by direct calls, and checks their printed output,
 * returned maps or saved files against small documents written to the temporary folder. DOC holds
 * two row elements under root. The first row carries xtype attributes for number, date, time,
 * timestamp and udate plus one unparsable number, so typed extraction can be checked value by
 * value.
 */
package com.fs.dom;

import static org.junit.Assert.*;

import com.fs.Tool;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XML jobs: readers, typed extraction, writer, pull parser, maker, XMLFile and TheFilter.
 */
public class XmlToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The day value is read day-first, as the Date asserted in extractorsTypeValues shows.
	 */
	private static final String DOC = "<root ver=\"1\">\n <row id=\"a\"><code>001</code><amount xtype=\"number\">1,234.50</amount>"
			+ "<day xtype=\"date\">07/01/2013</day><at xtype=\"time\">11:40:22</at><ts xtype=\"timestamp\">2013-02-07 11:40:22</ts>"
			+ "<ud xtype=\"udate\">2013-01-06</ud><bad xtype=\"number\">x1</bad></row>\n <row id=\"b\"><code>002</code></row>\n</root>";

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void domReaderNestsRows() throws Exception {
		File f = write("doc.xml", DOC);
		// At depth 1, the root's attributes print as one map, and each row prints as a numbered
		// map that merges its id attribute with its child texts.
		String out = Tool.run("com.fs.dom.DOMReader", f.getPath(), "", "1");
		assertTrue(out, out.contains("{ver=1, root=}"));
		assertTrue(out, out.matches("(?s).*\n0\\.\\{[^\n]*amount=1,234.50[^\n]*code=001[^\n]*id=a}\n1\\.\\{code=002, id=b}\n.*"));
		out = Tool.run("com.fs.dom.DOMReader", f.getPath(), "row");
		assertTrue(out, out.contains("id=a") && out.contains("code=002"));
		// at depth 2 each child record goes to the list of its own name
		f = write("rows.xml", "<root><row><code>1</code><item n=\"1\"/><item n=\"2\"/><name>N</name></row></root>");
		out = Tool.run("com.fs.dom.DOMReader", f.getPath(), "", "2");
		assertTrue(out, out.contains("item=[{n=1}, {n=2}]"));
		// cleanup escapes a bare ampersand as an entity.
		assertEquals("a&amp;", DOMReader.cleanup("a&"));
	}

	@Test
	public void extractorsTypeValues() throws Exception {
		// The input file does not exist, so the typed values asserted below cannot come from it.
		String out = Tool.run("com.fs.dom.DOMExtractor", new File(tmp.getRoot(), "none.xml").getPath(), "", "1");
		assertTrue(out, out.contains("amount=22000, class java.math.BigDecimal"));
		assertTrue(out, out.contains("effdate=2013-02-07, class java.sql.Date"));
		assertTrue(out, out.contains("edittime=2013-02-07 10:10:10.0, class java.sql.Timestamp"));
		out = Tool.run("com.fs.dom.XMLExtractor", write("doc.xml", DOC).getPath());
		assertTrue(out, out.contains("1.{code=002, id=b}"));
		Map row = (Map) new XMLExtractor().loadXML(DOC).get(0);
		// The grouping comma is dropped, and BigDecimal.equals also compares scale, so the two
		// decimals must match exactly.
		assertEquals(new BigDecimal("1234.50"), row.get("amount"));
		assertEquals(java.sql.Date.valueOf("2013-01-07"), row.get("day"));
		assertEquals(java.sql.Time.valueOf("11:40:22"), row.get("at"));
		assertEquals(java.sql.Timestamp.valueOf("2013-02-07 11:40:22"), row.get("ts"));
		assertEquals(java.util.Date.class, row.get("ud").getClass());
		// The unparsable number "x1" turns into an empty string instead of raising an error.
		assertEquals("", row.get("bad"));
		// Without an xtype, "001" stays a string and keeps its leading zeros.
		assertEquals("001", row.get("code"));
		// at depth 2 each nested row goes to the list of its own tag name
		row = (Map) new DOMExtractor(2).loadXML("<root><row><code>1</code><item><a>1</a></item><item><a>2</a></item>"
				+ "<line><b>3</b></line></row></root>").get(0);
		assertEquals("[{a=1}, {a=2}]", row.get("item").toString());
		assertEquals("[{b=3}]", row.get("line").toString());
		assertEquals("1", row.get("code"));
		// parseDataType maps a value's class back to its xtype name, the reverse of extraction.
		assertEquals("timestamp", XMLMaker.parseDataType(new java.sql.Timestamp(0)));
		assertEquals("udate", XMLMaker.parseDataType(new java.util.Date(0)));
	}

	@Test
	public void domWriterPrintsAndSavesInEncoding() throws Exception {
		File in = write("w.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><a x=\"1\"><b>\u0e44\u0e17\u0e22 &amp; co</b><c/></a>");
		String out = Tool.run("com.fs.dom.DOMWriter", "-f", in.getPath());
		// When printing, child elements are indented with a tab.
		assertTrue(out, out.contains("<a x=\"1\">\n\t<b>"));
		File saved = new File(tmp.getRoot(), "out.xml");
		// -s saves the file, and -e sets both the encoding named in the XML header and the bytes
		// written.
		assertTrue(Tool.run("com.fs.dom.DOMWriter", "-f", in.getPath(), "-s", saved.getPath(), "-e", "TIS-620").contains("save as " + saved));
		String text = new String(Files.readAllBytes(saved.toPath()), "TIS-620");
		// The empty element <c/> is written as an open and close pair, and &amp; stays escaped.
		assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"TIS-620\"?>\n<a x=\"1\">\n\t<b>\u0e44\u0e17\u0e22 &amp; co</b>\n\t<c></c>\n</a>"));
		// TIS-620 uses one byte per character, so the character index equals the byte offset, and
		// this checks that the Thai character was stored as a single byte.
		assertEquals((byte) 0xE4, Files.readAllBytes(saved.toPath())[text.indexOf('\u0e44')]);
	}

	@Test
	public void pullParserFlattensElements() throws Exception {
		File f = write("list.xml", "<list><item id=\"1\">One</item><item id=\"2\">Two</item></list>");
		String out = Tool.run("com.fs.dom.XMLParser", f.getPath());
		// Each element becomes one map that merges its attributes with its text, keyed by its tag.
		assertTrue(out, out.startsWith("[{") && out.contains("item=One") && out.contains("id=2"));
		java.util.List<Map<String, String>> list = new XMLParser().parseAsList(Files.newInputStream(f.toPath()));
		assertEquals(Map.of("id", "1", "item", "One"), list.get(0));
		assertEquals(Map.of("id", "2", "item", "Two"), list.get(1));
		// parse returns one map, and for repeated items the last one wins.
		assertEquals("Two", new XMLParser().parse(Files.newInputStream(f.toPath())).get("item"));
	}

	@Test
	public void xmlMakerWritesBeanProperties() throws Exception {
		// With no arguments, XMLMaker prints a sample bean.
		assertTrue(Tool.run("com.fs.dom.XMLMaker").contains("<country>\n<code>TH</code>\n<tname>Thailand</tname>\n<ename>THAI</ename>\n</country>"));
		File props = new File(tmp.getRoot(), "cb.properties");
		// -c with -f writes a properties file that maps each bean property name to itself.
		Tool.run("com.fs.dom.XMLMaker", "-c", "com.fs.dev.json.CountryBean", "-f", props.getPath());
		String text = new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("countrycode=countrycode") && text.contains("countrytname=countrytname"));
		write("m.properties", "countrycode=cc\n");
		// -f alone reads that mapping, so the code element is renamed to cc.
		String out = Tool.run("com.fs.dom.XMLMaker", "-f", new File(tmp.getRoot(), "m.properties").getPath());
		assertTrue(out, out.contains("<cc>TH</cc>") && !out.contains("<code>"));
	}

	@Test
	public void xmlFileSetsTwoProperties() throws Exception {
		File in = write("cfg.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cfg><TSO_KEY>old</TSO_KEY></cfg>");
		File out = new File(tmp.getRoot(), "saved.xml");
		// XMLFile replaces TSO_KEY's old value, adds LANGUAGE_ENCODING and saves the result with
		// tab indents.
		Tool.run("com.fs.bean.setup.XMLFile", "-f", in.getPath(), "-s", out.getPath());
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<cfg>\n\t<TSO_KEY>TSO</TSO_KEY>\n\t<LANGUAGE_ENCODING>windows-874</LANGUAGE_ENCODING>\n</cfg>"));
	}

	@Test
	public void filterSettingsPrinted() throws Exception {
		File f = write("f.xml", "<filters><filter name=\"search\" path=\"t1\"><field>code,name</field><key>code</key>"
				+ "<language><EN>code.en</EN></language></filter><other/></filters>");
		String out = Tool.run("com.fs.dev.servlet.TheFilter", f.getPath());
		// Only the filter element becomes a TheFilter, so <other/> is skipped, and the next check
		// counts exactly one instance printed.
		assertTrue(out, out.contains("{filter=search,fields=code,name,path=t1,keys=code,language={EN=code.en}}"));
		assertEquals(1, out.split("TheFilter@").length - 1);
	}
}
