package com.fs.bean.tool;

import com.fs.bean.misc.Trace;
import com.fs.dev.version.VersionKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Releaser class.
 *
 * <p>Traces the release version against the revision of each file of a release listing.
 * The file itself is left as it is.</p>
 */
public class Releaser {
	private String version = null;
	private boolean debug = false;

	public Releaser() {
		super();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Trace the release version of the file with its revision (the first "SCCS" or "Revision" key found).
	 */
	public void execute(File file) throws Exception {
		String revision = null;
		VersionKey vk = new VersionKey();
		VersionKey rvk = new VersionKey("Revision");
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			// Reading stops at the first line that yields a revision. When neither key appears,
			// revision stays null and "null" is traced.
			while (revision == null && (line = br.readLine()) != null) {
				String sccs = vk.getContents(line);
				if (sccs != null) {
					// Each line is tried for the SCCS key before the Revision key, so a line
					// holding both gives the SCCS revision.
					revision = vk.getRevision(sccs);
				} else {
					String rev = rvk.getContents(line);
					if (rev != null) revision = rvk.getRevision(rev, ":");
				}
			}
		}
		Trace.info(this, "release " + version + " : " + file.getPath() + " = " + revision);
		if (debug) {
			// The debug print shows only the file name; the trace shows the full path.
			System.out.println("release " + version + " : " + file.getName() + " = " + revision);
		}
	}
}
