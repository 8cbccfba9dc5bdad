/*
 * Packs files into a zip archive and can split the output into numbered archives by compressed
 * size. main collects input paths either straight from its arguments or by walking each -dir
 * directory with listfiles and its accept and except filters. It then works out the size limit and
 * calls the five-argument zip. zip writes each existing file as an entry named by extractfile,
 * which strips a drive prefix and then keeps the path, cuts it after a start path, or keeps only
 * the base name. A running total of compressed sizes decides when composefile names the next
 * archive.
 */
package com.fs.dev.exec;

import com.fs.interfaces.VersionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class Zip implements Serializable, VersionInterface {
    /**
     * Inserts the counter before the first dot: backup.tar.gz with 2 gives backup2.tar.gz, while
     * archive or .hidden, with no dot after the first character, give archive2 or .hidden2.
     */
    private static String composefile(String filename, int counter) {
        int idx = filename.indexOf(".");

        if (idx > 0) {
            String name = filename.substring(0, idx);

            return name + counter + filename.substring(idx);
        } else {
            return filename + counter;
        }
    }

    public String fetchVersion() {
        return Zip.class + "=$Revision: TSO-20150219-100909 $\n";
    }

    public static void listfiles(List vec, File dir, String except,
            boolean recursive) throws Exception {
        listfiles(vec, dir, except, null, recursive);
    }

    public static final void main(String[] args) {
        if (args.length > 1) {
            long sizing = 0;
            // The zip.size system property gives a default limit in bytes; an unparseable value
            // leaves zero, which means no splitting.
            String fsize = System.getProperty("zip.size");

            if (fsize != null) {
                try {
                    sizing = Long.parseLong(fsize);
                } catch (Exception e) {
                    ;
                }
            }

            boolean fullpath = true;
            boolean recursive = true;
            String limit = null;
            String except = null;
            String accept = null;
            String startpath = null;
            // The first argument is the default archive name, which -o replaces.
            String zipfile = args[0];
            String para;
            Vector dirlist = null;
            int argCount = args.length;

            for (int i = 0; i < argCount; i++) {
                para = args[i];
                if (para.equalsIgnoreCase("-o")) {
                    if (args.length > (i + 1)) {
                        zipfile = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-dir")) {
                    if (args.length > (i + 1)) {
                        if (dirlist == null) {
                            dirlist = new Vector();
                        }
                        dirlist.addElement(args[(i + 1)]);
                    }
                } else if (para.equalsIgnoreCase("-x")) {
                    if (args.length > (i + 1)) {
                        except = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-a")) {
                    if (args.length > (i + 1)) {
                        accept = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-limit")) {
                    if (args.length > (i + 1)) {
                        limit = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-r")) {
                    recursive = true;
                    // -r and -fp take an optional value only when the next argument does not start
                    // with '-'; any value other than true in any case then means false.
                    if ((args.length > (i + 1)) &&
                            (args[(i + 1)].charAt(0) != '-')) {
                        recursive = Boolean.valueOf(args[(i + 1)])
                                .booleanValue();
                    }
                } else if (para.equalsIgnoreCase("-fp")) {
                    fullpath = true;
                    if ((args.length > (i + 1)) &&
                            (args[(i + 1)].charAt(0) != '-')) {
                        fullpath = Boolean.valueOf(args[(i + 1)])
                                .booleanValue();
                    }
                } else if (para.equalsIgnoreCase("-sp")) {
                    if ((args.length > (i + 1)) &&
                            (args[(i + 1)].charAt(0) != '-')) {
                        startpath = args[(i + 1)];
                    }
                }
            }

            if (limit != null) {
                try {
                    limit = limit.toUpperCase();

                    // An M or G suffix scales the number: 10M gives 10*1024*1024 = 10485760 bytes,
                    // and 2g gives 2147483648 after upper-casing; with no suffix the value is
                    // bytes, and a parse error keeps the earlier limit.
                    int idx = limit.indexOf("M");

                    if (idx > 0) {
                        limit = limit.substring(0, idx);
                        sizing = Long.parseLong(limit) * 1024 * 1024;
                    } else {
                        idx = limit.indexOf("G");
                        if (idx > 0) {
                            limit = limit.substring(0, idx);
                            sizing = Long.parseLong(limit) * 1024 * 1024 * 1024;
                        } else {
                            sizing = Long.parseLong(limit);
                        }
                    }
                } catch (Exception e) {
                    ;
                }
                System.out.println("limit sizing = " + sizing);
            }
            try {
                String[] infiles = null;

                // Without -dir every argument after the first becomes an input path, option tokens
                // included; zip later skips any of these that do not exist as files.
                if (dirlist == null) {
                    infiles = new String[args.length - 1];

                    for (int i = 1; i < args.length; i++) {
                        infiles[(i - 1)] = args[i];
                    }
                } else {
                    Vector vec = new Vector();
                    int dirCount = dirlist.size();

                    for (int i = 0; i < dirCount; i++) {
                        String dir = (String) dirlist.elementAt(i);
                        File fd = new File(dir);

                        if (fd.exists()) {
                            listfiles(vec, fd, except, accept, recursive);
                        } else {
                            System.out
                                    .println(dir + " does not exist.");
                        }
                    }

                    // When the walk finds no files, infiles stays null and no archive is created.
                    if (vec.size() > 0) {
                        infiles = new String[vec.size()];
                        vec.toArray(infiles);
                    }
                }

                if (infiles != null) {
                    zip(sizing, zipfile, infiles, fullpath, startpath);
                } else {
                    System.out.println("No entry files found");
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println("USAGE: " + Zip.class);
            System.out.println("\t-o\tzipfile");
            System.out.println("\t-dir\tdirectory");
            System.out.println("\t-x\texcept-file");
            System.out.println("\t-a\taccept-file");
            System.out.println("\t-r\trecursive(true/false)");
            System.out.println("\t-limit\tlimit compressed-sizing");
            System.out.println("\t-fp \tfull path(true/false)");
            System.out
                    .println("\t-sp \tstart path(full directory with specfied path starting)");
        }
    }

    public static final void zip(long size, String zipfile, String[] infiles)
            throws Exception {
        zip(size, zipfile, infiles, true);
    }

    public static final void zip(String zipfile, String[] infiles)
            throws Exception {
        zip(0, zipfile, infiles);
    }

    /**
     * Drops everything up to and including the first colon, plus one separator after it, so on
     * Windows C:\data\a.txt becomes data\a.txt; a path without a colon keeps its leading
     * separator.
     */
    private static String extractfile(String filename, boolean fullpath,
            String startedPath) {
        int idx = filename.indexOf(":");

        if (idx > 0) {
            filename = filename.substring(idx + 1);
            if (filename.charAt(0) == File.separatorChar) {
                filename = filename.substring(1);
            }
        }

        // With full path off only the base name is kept, so two files of the same name in
        // different folders produce the same entry name.
        if (!fullpath) {
            File f = new File(filename);

            return f.getName();
        } else if ((startedPath != null) && (startedPath.trim().length() > 0)) {
            idx = startedPath.indexOf(":");
            if (idx > 0) {
                startedPath = startedPath.substring(idx + 1);
                if (startedPath.charAt(0) == File.separatorChar) {
                    startedPath = startedPath.substring(1);
                }
            }
            idx = filename.indexOf(startedPath);
            if (idx >= 0) {
                String afilename = filename.substring(idx
                        + startedPath.length());
                if (afilename.charAt(0) == File.separatorChar) {
                    afilename = afilename.substring(1);
                }
                return afilename;
            }
        }
        return filename;
    }

    /**
     * Adds the absolute paths of the regular files directly in dir, then recurses into
     * subdirectories when asked, so each directory's own files come before those of its
     * subfolders.
     */
    public static void listfiles(List vec, File dir, String except,
            String accept, boolean recursive) throws Exception {
        // listFiles returns null for an unreadable path, so such a path is skipped.
        File[] fs = dir.listFiles();
        if (fs == null) {
            return;
        }

        int i = 0;

        while (i < fs.length) {
            if (fs[i].isFile()) {
                String fname = fs[i].getAbsolutePath();
                // Both filters are plain substring tests on the absolute path. A file is kept if
                // it contains accept, or otherwise when except is set and the path does not
                // contain it. With only accept, files that do not match are dropped; with both
                // set, a file lacking accept still goes in when it also lacks except.
                if (accept != null || except != null) {
                    boolean added = false;
                    if (accept != null) {
                        if (fname.indexOf(accept) >= 0) {
                            vec.add(fs[i].getAbsolutePath());
                            added = true;
                        }
                    }

                    if (!added && except != null) {
                        if (fname.indexOf(except) < 0) {
                            vec.add(fs[i].getAbsolutePath());
                        }
                    }
                } else {
                    vec.add(fs[i].getAbsolutePath());
                }
            }
            i++;
        }

        if (recursive) {
            for (int j = 0; j < fs.length; j++) {
                if (fs[j].isDirectory()) {
                    listfiles(vec, fs[j], except, accept, recursive);
                }
            }
        }
    }

    public static final void zip(long size, String zipfile, String[] infiles,
            boolean fullpath) throws Exception {
        zip(size, zipfile, infiles, fullpath, null);
    }

    public static final void zip(long size, String zipfile, String[] infiles,
            boolean fullpath, String startedPath) throws Exception {
        // A null archive name or file list returns before any archive file is created.
        if (zipfile == null) {
            return;
        }

        if (infiles == null) {
            return;
        }

        long total = 0;
        int counter = 0;

        System.out.println("Zipping : " + zipfile);

        byte[] buf = new byte[1024];
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));

        for (int i = 0; i < infiles.length; i++) {
            if ((infiles[i] == null) || (infiles[i].trim().equals(""))) {
                continue;
            }

            // start a new numbered archive once the compressed size limit is passed
            if ((size > 0) && (total > size)) {
                // The limit is checked before each file, so an archive can pass it by one file:
                // with a limit of 100 and files compressing to 60, 50 and 30, the first archive
                // holds 110, and the third file opens name1.zip.
                out.close();
                total = 0;
                counter++;

                String newzipfile = composefile(zipfile, counter);

                System.out.println("Zipping : " + newzipfile);
                out = new ZipOutputStream(new FileOutputStream(newzipfile));
            }

            File fi = new File(infiles[i]);

            // Paths that do not exist are skipped without any message.
            if (fi.exists()) {
                FileInputStream fin = new FileInputStream(infiles[i]);
                String exfilename = extractfile(infiles[i], fullpath,
                        startedPath);

                ZipEntry entry = new ZipEntry(exfilename);

                try {
                    out.putNextEntry(entry);
                } catch (ZipException ex) {
                    // Without full path two files of one base name give the same entry; the later
                    // one is left out so the archive is still written whole.
                    System.out.println("Skipping " + infiles[i] + " : " + ex.getMessage());
                    fin.close();
                    continue;
                }

                int len;

                while ((len = fin.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                fin.close();
                // closeEntry fills in the sizes of a deflated entry, so they are read only after
                // it.
                long entrySize = entry.getSize();
                long compressSize = entry.getCompressedSize();

                // Only compressed sizes count toward the split limit.
                total += compressSize;
                // The percentage is the space saved, in integer arithmetic: 1000 bytes compressed
                // to 250 prints 75%, and an empty file prints 100%.
                System.out.println("Inflating " + infiles[i] + " (" +
                        entrySize + ") : " + compressSize + " (" +
                        (100 - (entrySize == 0 ? 0 : (compressSize * 100)
                                / entrySize)) + "%)");
            }
        }

        out.close();
    }
}
