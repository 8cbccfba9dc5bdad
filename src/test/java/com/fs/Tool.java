package com.fs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in its own JVM, as a user would, with the test class path.
 */
public final class Tool {
	public static File dir = new File(".");

	/** Runs main with args; JVM options (-D…) may lead the list before the class name. */
	public static String run(String... command) throws Exception {
		return input(null, command);
	}

	/** As run, with input written to the program's standard input. */
	public static String input(String input, String... command) throws Exception {
		// Same java and class path as the test JVM; the two exports open the JDK http internals to
		// class-path code.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED",
				"--add-exports", "java.base/sun.net.www.http=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(command));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		if (input != null) p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		// Closing stdin even with no input lets a program that reads it see end of stream instead
		// of waiting.
		p.getOutputStream().close();
		// Output, with stderr merged in, is read to the end before waiting, so the child never
		// stalls on a full pipe.
		byte[] out = p.getInputStream().readAllBytes();
		// A child still running 120 seconds after its output closed is killed; its output is
		// returned anyway.
		if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
		return new String(out, StandardCharsets.UTF_8);
	}
}
