/*
 * Exercises JSONParser, ExcelToJson and KnFile both by command line through Tool.run and by their
 * Java methods. Inputs are written into a per-test temporary folder, and assertions match
 * fragments of the printed output or the returned maps and collections.
 */
package com.fs.dev.json;

import static org.junit.Assert.*;

import com.fs.Tool;
import com.fs.dev.util.KnFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data-file jobs: JSON to/from XML and beans, Excel to JSON, the INI reader.
 */
public class JsonToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 and returns the file so its path can be passed on.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void jsonParserConverts() throws Exception {
		File json = write("p.json", "{\"name\":\"Ann\",\"tags\":[\"a\",\"b\"],\"addr\":{\"city\":\"BKK\"}}");
		String out = Tool.run("com.fs.dev.json.JSONParser", "-f", json.getPath(), "-root", "person");
		// The expected XML lists addr, name, tags rather than the input order name, tags, addr;
		// objects carry class="object", arrays class="array" with one e element per item, and
		// scalars type="string".
		assertTrue(out, out.contains("<person><addr class=\"object\"><city type=\"string\">BKK</city></addr><name type=\"string\">Ann</name>"
				+ "<tags class=\"array\"><e type=\"string\">a</e><e type=\"string\">b</e></tags></person>"));
		// -xml converts the other way: element order is kept and the number 3 comes out as the
		// string "3".
		out = Tool.run("com.fs.dev.json.JSONParser", "-f", write("p.xml", "<person><name>Ann</name><age>3</age></person>").getPath(), "-xml");
		assertTrue(out, out.contains("{\"name\":\"Ann\",\"age\":\"3\"}"));
		out = Tool.run("com.fs.dev.json.JSONParser", "-f", json.getPath(), "-list");
		assertTrue(out, out.contains("list = true") && out.contains("tags=[a, b]"));
		Map map = (Map) new JSONParser().jsonToCollection("{\"tags\":[{\"x\":1}]}").iterator().next();
		// Nested arrays of objects become collections of maps, and the number 1 must come back as
		// an Integer for assertEquals to match.
		assertEquals(1, ((Map) ((Collection) map.get("tags")).iterator().next()).get("x"));
		// Beans are filled by matching JSON keys to property names.
		Collection beans = new JSONParser().jsonToBeans("[{\"countrycode\":\"TH\",\"countryename\":\"Thai\"}]", CountryBean.class);
		CountryBean bean = (CountryBean) beans.iterator().next();
		assertEquals("TH", bean.getCountrycode());
		assertEquals("Thai", bean.getCountryename());
		// A missing file is reported in the output rather than thrown.
		assertTrue(Tool.run("com.fs.dev.json.JSONParser", "-f", "none.json").contains("none.json does not existed"));
	}

	@Test
	public void excelToJsonPerHeader() throws Exception {
		File xls = new File(tmp.getRoot(), "w.xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream os = new FileOutputStream(xls)) {
			HSSFSheet sheet = wb.createSheet();
			// Row 0 holds the headers and column 0 the ids.
			String[][] rows = {{"id", "EN", "TH"}, {"hi", "Hello", "Sawasdee"}, {"bye", "Bye", "La gon"}};
			for (int r = 0; r < rows.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < 3; c++) row.createCell(c).setCellValue(rows[r][c]);
			}
			// A second sheet with only a DE header in column 1 and the id hi.
			HSSFSheet second = wb.createSheet();
			second.createRow(0).createCell(1).setCellValue("DE");
			second.createRow(1).createCell(0).setCellValue("hi");
			wb.write(os);
		}
		File out = new File(tmp.getRoot(), "o.json");
		assertTrue(Tool.run("com.fs.dev.json.ExcelToJson", "-f", xls.getPath(), "-o", out.getPath()).contains("save as " + out));
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("\"EN\":{") && text.contains("\"hi\":\"Hello\"") && text.contains("\"bye\":\"La gon\""));
		// With 1 as the first number, column 1 (EN) gives the keys: the result holds TH mapping
		// Hello to Sawasdee and Bye to La gon, and no EN entry.
		Map byHeader = new ExcelToJson().execute(Files.newInputStream(xls.toPath()), 1, 1);
		assertEquals(Map.of("Hello", "Sawasdee", "Bye", "La gon"), byHeader.get("TH"));
		assertNull(byHeader.get("EN"));
		// sheet number 0 is the first sheet only (-1, the default, is every sheet)
		ExcelToJson first = new ExcelToJson();
		first.setSheetNumber(0);
		// Limited to the first sheet, the second sheet's DE header is absent from the keys.
		assertEquals(Set.of("EN", "TH"), first.execute(Files.newInputStream(xls.toPath()), 0, 1).keySet());
	}

	@Test
	public void iniFileSectionsKeysValues() throws Exception {
		// The input covers a ; comment, a key before any section, a value containing '=', a #
		// commented key and two sections.
		File ini = write("k.ini", "; comment\nlost=1\n[Main]\nport=8080\nurl=a=b\nflag=Yes\noff=0\n#x=1\n[other]\nx=1\n");
		// Section and key are given in other case than the file's, so lookups ignore case.
		String out = Tool.run("com.fs.dev.util.KnFile", "-file", ini.getPath(), "-section", "main", "-key", "PORT");
		assertTrue(out, out.contains("main=[port, url, flag, off]"));
		assertTrue(out, out.contains("main => PORT = 8080"));
		// readAll keys are SECTION|KEY in upper case, and the value splits only at the first '='.
		assertTrue(out, out.contains("MAIN|URL=a=b"));
		KnFile kn = new KnFile(ini.getPath());
		assertEquals(2, kn.readSections().size());
		assertTrue(kn.checkFlag("main", "flag"));
		assertFalse(kn.checkFlag("main", "off"));
		assertFalse(kn.checkFlag("main", "none"));
		assertNull(kn.readValue("nosuch", "x"));
		// The key before the first section is not stored.
		assertNull(kn.readAll().get("MAIN|LOST"));
	}
}
