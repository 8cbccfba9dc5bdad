package com.fs.dev.version;

import com.fs.interfaces.VersionDefinitionInterface;

/**
 * VersionKey class.
 * 
 *  <p>VersionKey - main entry to get data from version key string.</p>
 *  
 */
public class VersionKey implements VersionDefinitionInterface {

	/**
	 * These defaults make getContents look for "SCCS" and cut the text after the last "$".
	 */
	private String key = "SCCS";
	private String delimeter = "$";
	/**
	 * Default constructor.
	 */
	public VersionKey() {
	}
	/**
	 * Constructor with key.
	 */
	public VersionKey(String key) {
		this.key = key;
	}
	/**
	 * Constructor with key and delimeter.
	 */
	public VersionKey(String key, String delimeter) {
		this.key = key;
		this.delimeter = delimeter;
	}
	/**
	 * Test SCCS.
	 */
	public static void main(String[] args) {
		try {
			String sccs		= "$Revision$";
			String revision = ":";
			VersionKey vk = new VersionKey();
			if (args.length > 0) sccs	= args[0];
			if (args.length > 1) revision	= args[1];
			System.out.println(vk.getContents(sccs));
			System.out.println(vk.getRevision(sccs, revision));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		// Both fields are set to null here, so getContents returns null if it is called after
		// this.
		key			= null;
		delimeter	= null;
		super.finalize();
	}
	/* (non-Javadoc)
	 * @see com.fs.interfaces.VersionDefinitionInterface#fetchDefinition()
	 */
	public String fetchDefinition() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(VersionKey.class).append("\n");
		buffer.append("FS-20111007-111919 : Initial definition.\n");
		return buffer.toString();
	}
	/* (non-Javadoc)
	 * @see com.fs.interfaces.VersionInterface#fetchVersion()
	 */
	public String fetchVersion() {
		return new StringBuilder().append(VersionKey.class).append("=$Revision: 1.1 $\n").toString();
	}
	/**
	 * Get contents after key.
	 */
	public String getContents(String sccs) {
		// A null key gives null rather than throwing, as a null delimeter would skip the trimming
		// below.
		if ((sccs == null) || (getKey() == null)) return null;
		
		int idx = sccs.indexOf(getKey());
		if (idx >= 0) {
			String str = sccs.substring(idx);
			if (getDelimeter() != null) {
				// The last delimeter in the whole string is used, not the first after the key, so
				// the result keeps everything up to the final "$". For example "x SCCS: 1.2 $ y $"
				// gives "SCCS: 1.2 $ y $".
				int ldx = sccs.lastIndexOf(getDelimeter());
				// If that last delimeter comes before the key, substring throws because the end
				// index is smaller than the start.
				if (ldx >= 0) {
					str = sccs.substring(idx, ldx + 1);
				}
			}
			return str;
		}
		return null;
	}
	/**
	 * @return the delimeter
	 */
	public String getDelimeter() {
		return delimeter;
	}
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	/**
	 * Get revision string from given SCCS.
	 */
	public String getRevision(String sccs) {
		// The default separator is a comma, so "$Revision:, TSO-1 $" gives "TSO-1".
		return getRevision(sccs, ",");
	}
	/**
	 * Get revision string from given SCCS with revision delimeter. <br />
	 * Example: <br />
	 * 1. $Revision: TSO-20110716-173137 $  <br />
	 * 2. $Revision:, TSO-20110704-155956 $ <br />
	 */
	public String getRevision(String sccs, String revision) {
		String rtn = sccs;
		if (sccs == null) return null;
		// A null separator throws here, because indexOf is given null.
		int idx = sccs.indexOf(revision);
		if (idx >= 0) {
			// Only one character is skipped after the match, so a longer separator leaves its tail
			// in the text.
			rtn = sccs.substring(idx + 1);
			idx	= rtn.indexOf(" ");
			if (idx >= 0) {
				// The value is taken between the first and second spaces after the separator. For
				// example "$Revision: 1.1 $" with ":" gives "1.1".
				rtn = rtn.substring(idx + 1);
				idx	= rtn.indexOf(" ");
				if (idx >= 0) {
					rtn = rtn.substring(0, idx);
					return rtn;
				}
			}
		}
		// If no separator or no space is found, the partly cut text is returned as it stands,
		// never null.
		return rtn;
	}
	/**
	 * @param delimeter the delimeter to set
	 */
	public void setDelimeter(String delimeter) {
		this.delimeter = delimeter;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
}
