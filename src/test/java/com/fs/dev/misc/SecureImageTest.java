/*
 * Checks the captcha image in two ways. Under xvfb-run, the main runs in a separate JVM and must
 * print its arithmetic question and save a PNG of the requested size. In this JVM, the library is
 * driven with AWT headless mode set before any drawing. Math mode produces a question whose answer
 * is the image title, and the code mode produces a six-character hex title.
 */
package com.fs.dev.misc;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The captcha image: the main under a virtual display, the library calls headless. */
public class SecureImageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void headless() {
		// The property is set before any AWT class starts up, because the toolkit reads it only
		// once.
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void mainSavesPngUnderXvfb() throws Exception {
		// The test is skipped, not failed, where xvfb-run is not installed.
		Assume.assumeTrue(new File("/usr/bin/xvfb-run").canExecute());
		File png = new File(tmp.getRoot(), "out.png");
		Process p = new ProcessBuilder("/usr/bin/xvfb-run", "-a", System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.fs.dev.misc.SecureImage", "-s", png.getPath(), "-w", "200", "-h", "80",
				"-math", "-oper", "x", "-1st", "1").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		// The output line has the form "3 x 12 = 36"; the three numbers are captured, and the
		// product of the first two must equal the third.
		Matcher m = Pattern.compile("saving file as : .*out.png\n(\\d) x (\\d+) = (\\d+)\n").matcher(out);
		assertTrue(out, m.find());
		assertEquals(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		BufferedImage img = ImageIO.read(png);
		assertEquals(200, img.getWidth());
		assertEquals(80, img.getHeight());
	}

	@Test
	public void libraryRendersHeadless() throws Exception {
		SecureImage math = new SecureImage(true);
		math.setOperator("-");
		// The title "a - b" splits on spaces, and the value must be a minus b; the image title
		// carries that answer as text.
		String[] t = math.getMathTitle().split(" ");
		assertEquals("-", t[1]);
		assertEquals(Integer.parseInt(t[0]) - Integer.parseInt(t[2]), math.getMathValue());
		assertEquals(String.valueOf(math.getMathValue()), math.getImageTitle());
		// drawImage(120, 40) fixes the size, and render then writes a PNG 40 pixels high, so
		// render uses the last drawn image.
		assertEquals(120, math.drawImage(120, 40).getWidth());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		math.render(png);
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(png.toByteArray())).getHeight());

		SecureImage code = new SecureImage(100, 50, 6);
		assertTrue(code.getImageTitle(), code.getImageTitle().matches("[0-9A-F]{6}"));
		assertEquals(code.getImageTitle(), code.getRenderTitle());
		File out = new File(tmp.getRoot(), "code.png");
		// Saving before any drawImage writes no file.
		code.saveAs(out.getPath());
		assertFalse(out.exists());
		code.setEffect(SecureImage.RANDOM_COLOR | SecureImage.RANDOM_LINE);
		code.setBackgroundEffect(SecureImage.BE_OVAL + 1);
		code.drawImage();
		code.saveAs(out.getPath());
		assertEquals(100, ImageIO.read(out).getWidth());

		File bg = tmp.newFile("bg.png");
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", bg);
		code.setImageFile(bg.getPath());
		// With a background file set, the image takes the file's 64 × 32 size, not the 300 × 300
		// asked for.
		assertEquals(32, code.drawImage(300, 300).getHeight());
	}
}
