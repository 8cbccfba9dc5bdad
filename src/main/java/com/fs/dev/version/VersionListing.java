package com.fs.dev.version;

import com.fs.bean.tool.Releaser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

/**
 * VersionListing class.
 * 
 * <p>Primal parameters: <br/>
 * <ul>
 * <li>-f : will include all files and lower folders from indicated listing folder.</li>
 * <li>-r : define root folder in order to read appropriate files.</li>
 * <li>-cls : define class folder located under -r root folder.</li>
 * </ul>
 * </p>
 * <p>
 * Ex. -r WebContent <br/>
 * -label property will extract from root folder defined. <br/>
 * </p>
 * 
 */
public class VersionListing extends VersionAdapter {
	
	/**
	 * This list is static, so setExcepts changes the list for every instance.
	 */
	private static String[] EXCEPTS = { "jar", "class", "ver", "map", "bmp", "jpg", "gif", "png", "db", "ttf", "cab", "wav", "mp3", "exe", "com"};
	private	VersionKey vk		= new VersionKey();
	private Vector<String> dirlist	= new Vector<String>();
	private	String asfile		= null;
	private String asdir		= null;
	private String rootdir		= null; 
	private String classdir		= "WEB-INF" + File.separator + "classes" + File.separator + "com" + File.separator + "fs" + File.separator + "bean"; 
	private	boolean printing	= true;
	private boolean autosave	= true;
	private String labeldir		= "WEB-INF" + File.separator + "classes";
	private String version		= null;
	/**
	 * By default the Releaser step is skipped. main turns it on, so it asks for a version when
	 * none is given.
	 */
	private boolean ignorerelease = true;
	
	/**
	 * Listing folder. 
	 * 
	 * @param dir - directory to find.
	 * @param filelist - return list of found files.
	 * @param filter - name filter.
	 */
	public static void listing(File dir, Vector filelist, String filter) throws Exception {
		if (dir == null) return;
		if (dir.isFile()) {
			// A path given as a single file is kept only if it passes the same extension and name
			// filter.
			if (validName(dir.getName(), filter)) {
				filelist.addElement(dir);
			}
			return;
		}
		
		// listFiles returns null for an unreadable folder; that folder is then skipped without an
		// error.
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String name = files[i].getName();
					if (validName(name, filter)) {
						filelist.addElement(files[i]);
					}
		        } else if (files[i].isDirectory()) {
		        	listing(files[i], filelist, filter);
		        }
			} // end for..
		} // end if..
	}
	/**
	 * Main Usages:
	 * 
	 * [options]
	 * options:
	 *   -f file or folder
	 *   -s filename to save result
	 *   -p [true/false] for system out printing
	 *   -k key identifier
	 *   -d delimeter
	 *   -as [true/false] auto save
	 *   -v version number
	 *   -label location to locate label file xml
	 */
	public static void main(String[] args) {
		try {
			VersionListing vr = new VersionListing();
			vr.setIgnoreRelease(false);
			if (args.length > 0) {
				int argCount = args.length;
				for (int i = 0; i < argCount; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-f")) {
						if (args.length > (i + 1)) {
							vr.addFolder(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-s")) {
						if (args.length > (i + 1)) {
							vr.setSaveAsFile(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-dir")) {
						if (args.length > (i + 1)) {
							vr.setSaveFolder(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-r")) { // root folder.
						if (args.length > (i + 1)) {
							vr.setRootFolder(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-cls")) { // class path folder.
						if (args.length > (i + 1)) {
							vr.setClassFolder(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-p")) {
						vr.setPrinting(true);
						// A following value that starts with "-" is treated as the next option, so
						// "-p" alone means true. An empty-string value throws on charAt.
						if ((args.length > (i + 1)) && (args[i+1].charAt(0) != '-')) {
							vr.setPrinting(args[i+1].equalsIgnoreCase("t") || args[i+1].equalsIgnoreCase("true"));
						}
					} else if (para.equalsIgnoreCase("-as")) {
						vr.setAutoSave(true);
						if ((args.length > (i + 1)) && (args[i+1].charAt(0) != '-')) {
							vr.setAutoSave(args[i+1].equalsIgnoreCase("t") || args[i+1].equalsIgnoreCase("true"));
						}
					} else if (para.equalsIgnoreCase("-k")) {
						if (args.length > (i + 1)) {
							vr.setKey(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-d")) {
						if (args.length > (i + 1)) {
							vr.setDelimeter(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-v")) {
						if (args.length > (i + 1)) {
							vr.setVersion(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-label")) {
						if (args.length > (i + 1)) {
							vr.setLabelFolder(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-ignore")) {
						vr.setIgnoreRelease(true);
						if ((args.length > (i + 1)) && (args[i+1].charAt(0) != '-')) {
							// Any word other than "true", in any case, sets this to false.
							vr.setIgnoreRelease(Boolean.valueOf(args[i+1]));
						}
					} else if (para.equalsIgnoreCase("-?") || para.equalsIgnoreCase("-h")) {
						// This exits at once, even if other options came before it.
						usage(); System.exit(0);
					}
				}
				
				if ((vr.getVersion() == null) && (!vr.isIgnoreRelease())) {
					BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));
					System.out.print("Enter Release Version : ");
					// readLine returns null at end of input, and the trim would then throw.
					String version = rd.readLine();
					vr.setVersion(version.trim());
				}
				Vector result = vr.execute();
				System.out.println(result);
			} else {
				usage();
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	/**
	 * Default usage screen.
	 */
	public static void usage() {
		System.out.println("USAGE: " + VersionListing.class);
		System.out.println("\t-f file or folder");
		System.out.println("\t-s save as file name");
		System.out.println("\t-dir save into directory name");
		System.out.println("\t-r root or project folder");
		System.out.println("\t-cls class bean directory");
		System.out.println("\t-p [true/false] system out printing");
		System.out.println("\t-k key identifier");
		System.out.println("\t-d delimeter");
		System.out.println("\t-as [true/false] auto save");
		System.out.println("\t-v version");
		System.out.println("\t-ignore\tignore release version (true/false)");
	}
	/**
	 * Validate name based on filter name.
	 */
	public static boolean validName(String name, String filter) throws Exception {
		// The extension is everything after the first dot, so "a.min.js" gives "min.js" and is not
		// excluded as a "js" file. Names that start with a dot are never checked against the list.
		int idx = name.indexOf(".");
		if (idx > 0) {
			String ext = name.substring(idx + 1);
			for (int j = 0; j < EXCEPTS.length; j++) {
				if (ext.equalsIgnoreCase(EXCEPTS[j])) {
					return false;
				}
			} // end for..
		}
		if (filter != null) {
			filter = filter.toLowerCase();
			// The filter is a case-insensitive substring of the file name, not a full match.
			idx	= name.toLowerCase().indexOf(filter);
			if (idx < 0) {
				return false;
			}
		}
		return true;
	}
	public void dispose() {
		if (dirlist != null) {
			dirlist.clear();
		}
		vk = null;
		dirlist = null;
		asfile	= null;
		asdir	= null;
		rootdir	= null;
		classdir	= null;
		labeldir	= null;
		version		= null;
		// Fields are nulled here, so calling execute or addFolder after dispose throws.
		super.dispose();
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		// Because finalize calls dispose, the instance must not be used once it can be collected.
		dispose();
		super.finalize();
	}
	/**
	 * Add folder to process.
	 */
	public void addFolder(String dir) {
		if (dir == null) return;
		dirlist.addElement(dir);
	}
	/**
	 * Clear.
	 */
	public void clear() {
		dirlist.removeAllElements();
	}
	/**
	 * Execute with given auto fetch.
	 */
	public Vector execute() throws Exception {
		 return execute(autosave);
	}
	/**
	 * Execute directory listing.
	 * 
	 * Principle:
	 * 1. Set 'file listing' from the first specified dir name. (-f)
	 * 2. Load label xml file. (-f)
	 * 3. Trace Java version.
	 */
	public Vector execute(boolean saveflag) throws Exception {
		Vector result = new Vector();
		Vector filelist = new Vector();
		
		if (dirlist.size() > 0) {
			// 1. -- find save location --
			if (asfile == null) asfile = dirlist.elementAt(0).toString();
			int ix = asfile.lastIndexOf(File.separator);
			if (ix >= 0) {
				if (asdir == null) {
					// With no "-dir" option, the save folder comes from that path. It is the path
					// itself if it is an existing folder, otherwise its parent.
					asdir = asfile; 
					File dir = new File(asdir);
					if (dir.exists()) {
						if (dir.isFile()) {
							asdir = dir.getParent();
						}
					} else {
						asdir = dir.getParent();
					}
				}
				
				// Only the last name in the path is kept here; the folder is held in asdir.
				asfile = asfile.substring(ix + 1);
			}
			// 2. define save file - <filename>.ver
			ix = asfile.indexOf(".");
			if (ix >= 0) {
				// Everything from the first dot is dropped, so "a.b.txt" becomes "a". The same
				// base names the label xml file.
				asfile = asfile.substring(0, ix);
			}
			
			String labelfile = asfile + ".xml";
			asfile = asfile + ".ver"; 
			// Only the .ver name is lowercased here; the label name is lowercased later.
			asfile = asfile.toLowerCase();
			// 3. list..
			int dirCount = dirlist.size();
			for (int i = 0; i < dirCount; i++) {
				String dir = dirlist.elementAt(i).toString();
				if (rootdir != null) {
					// This is a substring test, so a path that holds rootdir anywhere is left as
					// it is.
					if (dir.indexOf(rootdir) < 0) {
						dir = rootdir + File.separator + dir;
					}
				}
				File file = new File(dir);
				if (file.exists()) listing(file, filelist, null); // scan specified folder.
				
				String filter = dir;
				int idx = filter.lastIndexOf(File.separator);
				if (rootdir == null) {
					// Without "-r", the root becomes the parent of the first listed entry, and
					// later entries use it too.
					rootdir = filter;
					if (idx >= 0) {
						rootdir = filter.substring(0, idx);
					}
				}
				// include classdir -- 
				if (classdir != null) {
					if (classdir.indexOf(rootdir) < 0) {
						// classdir is changed in place on the first pass, so later entries use the
						// same prefixed path.
						classdir =  rootdir + File.separator + classdir;
					}
					
					file = new File(classdir);
					if (file.exists()) {
						if (idx >= 0) {
							// The class folder is filtered by the last name of the listed entry.
							// Only class-folder files whose names contain that name are added.
							filter = filter.substring(idx + 1);
						}
						
						listing(file, filelist, filter);
					}
				}
			}
			
			if (asdir == null) {
				asdir = dirlist.elementAt(0).toString();
			}
			// default to rootdir
			String verfile = asdir + File.separator + asfile;
			if (rootdir != null) {
				if (verfile.indexOf(rootdir) < 0) {
					// The result path is prefixed with the root only when it does not already
					// contain it.
					verfile = rootdir + File.separator + verfile;
				}
			}

			PrintStream ps = null;
			// save result into file.
			if (saveflag) {
				System.out.println("save as file : " + verfile);
				// An existing result file is overwritten, not appended to.
				FileOutputStream fileoutput = new FileOutputStream(verfile, false);
				ps = new PrintStream(fileoutput);
				// The two parts are printed apart, likely so this line does not itself hold a
				// keyword that version tools expand.
				ps.print("SCCS id: $Id");
				ps.println("$");
			}
			
			if (rootdir != null) {
 				boolean foundflag = false;
				labelfile = labelfile.toLowerCase();
				int fileCount = filelist.size();
				for (int i = 0; i < fileCount; i++) {
					File file = (File) filelist.elementAt(i);
					if (file != null) {
						// The match is exact and case-sensitive with the lowercased name. The
						// default label folder is tried only if no listed file matches.
						if (file.getName().equals(labelfile)) {
							foundflag = true;
							break;
						}
					}
				}
				// try finding in default location.
				if (!foundflag) {
					String lblfile = rootdir + File.separator + labeldir + File.separator + labelfile;
					File lf = new File(lblfile);
					if (lf.exists()) {
						// The label file is added to the list, so it is also run through the
						// release step and the revision scan.
						listing(lf, filelist, null); // scan specified folder.
					}
				}
			}
			
			if (!isIgnoreRelease()) {
				Releaser releaser = new Releaser();
				// The version is set once, before any file, so every file is traced with the same
				// release.
				releaser.setVersion(getVersion()); // pre-set release version.
				releaser.setDebug(false);
				int fileCount = filelist.size();
				for (int i = 0; i < fileCount; i++) {
					File file= (File) filelist.elementAt(i);
					if (file != null) {
						// let's bean system trace release revision.
						releaser.execute(file);
					}
				}
			}
			
			VersionKey rvk = new VersionKey("Revision");
			// 6. read files..
			int fileCount = filelist.size();
			for (int i = 0; i < fileCount; i++) {
				File file= (File) filelist.elementAt(i);
				if (file != null) { 
					try {
						boolean found = false;
						FileInputStream fin = new FileInputStream(file);
						BufferedReader br = new BufferedReader(new InputStreamReader(fin));
						String line = br.readLine();
						while (line != null) {
							// The configured key is tried first on each line. The "Revision" key
							// is a fallback, and the first hit on any line ends the scan for that
							// file.
							String sccs = vk.getContents(line);
							if (sccs != null) {
								sccs = vk.getRevision(sccs);
								String txt = file.getName() + " = " + sccs;
								result.addElement(txt);
								
								if (ps != null) {
									ps.println(txt);
								}
								
								if (printing) {
									System.out.println(txt);
								}
								found = true;
								break;
							} else {
								// try to find revision from "Revision" key
								String revision = rvk.getContents(line);
								if (revision != null) {
									// The fallback splits on ":" rather than the default comma
									// used for the configured key.
									revision = rvk.getRevision(revision, ":");
									String txt = file.getName() + " = " + revision;
									result.addElement(txt);
									
									if (ps != null) {
										ps.println(txt);
									}
									
									if (printing) {
										System.out.println(txt);
									}
									found = true;
									break;
								}
							}
							line = br.readLine();
						}
						// If reading throws, the reader is not closed, the file gets no entry, and
						// the loop goes on with the next file.
						br.close();
						if (!found) {
							String txt = file.getName() + " = not version"; 
							result.addElement(txt);
							
							if (ps != null) {
								ps.println(txt);
							}
							
							if (printing) {
								System.out.println(txt);
							}
						}
					} catch(Exception ex) { ex.printStackTrace(); }
				} // end if..
			} // end for..
			
			if (ps != null) {
				ps.close();
			}
		} else {
			// With no "-f" folders nothing is written, and an empty list is returned.
			System.out.println("File or folder is unspecified");
		}
		
		return result;
	}
	/* (non-Javadoc)
	 * @see com.fs.dev.version.VersionAdapter#fetchDefinition()
	 */
	public String fetchDefinition() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(VersionListing.class + "\n");
		buffer.append("FS-20111007-101010 : Initial version definition.\n");
		
		// The parent's entries come first, so the output runs from VersionAdapter down to this
		// class.
		return super.fetchDefinition() + buffer.toString();
	}
	/* (non-Javadoc)
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	public String fetchVersion() {
		return super.fetchVersion() + VersionListing.class + "=$Revision: 1.2 $\n";
	}
	/**
	 * getDelimeter - get delimeter.
	 */
	public String getDelimeter() {
		return vk.getDelimeter();
	}
	/**
	 * @return the excepts
	 */
	public String[] getExcepts() {
		return EXCEPTS;
	}
	/**
	 * @return the key
	 */
	public String getKey() {
		return vk.getKey();
	}
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @return the ignorerelease
	 */
	public boolean isIgnoreRelease() {
		return ignorerelease;
	}
	/**
	 * setAutoSave - auto save to file or not.
	 */
	public void setAutoSave(boolean auto) {
		autosave = auto;
	}
	/**
	 * setClassFolder - set base main class folder.
	 */
	public void setClassFolder(String folder) {
		classdir = folder;
	}
	/**
	 * setDelimeter - set delimeter.
	 */
	public void setDelimeter(String delimeter) {
		vk.setDelimeter(delimeter);
	}
	/**
	 * @param excepts the excepts to set
	 */
	public void setExcepts(String[] excepts) {
		EXCEPTS = excepts;
	}
	/**
	 * @param ignore the ignorerelease to set
	 */
	public void setIgnoreRelease(boolean ignore) {
		this.ignorerelease = ignore;
	}
	/**
	 * setKey - set key.
	 */
	public void setKey(String key) {
		vk.setKey(key);
	}
	/**
	 * setLabelFolder - set folder that will extract property labels.
	 */
	public void setLabelFolder(String dir) {
		labeldir = dir;
	}
	/**
	 * setPrinting - printing version revision from trace file contents.
	 */
	public void setPrinting(boolean printing) {
		this.printing = printing;
	}
	/**
	 * setRootFolder - set root folder.
	 */
	public void setRootFolder(String folder) {
		rootdir = folder;
	}
	/**
	 * setSaveAsFile - set save file.
	 */
	public void setSaveAsFile(String filename) {
		asfile = filename;
	}
	/**
	 * setSaveFolder - set save into folder.
	 */
	public void setSaveFolder(String folder) {
		this.asdir = folder;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
