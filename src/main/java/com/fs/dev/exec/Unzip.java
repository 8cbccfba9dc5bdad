/*
 * Extracts a zip archive into a directory in two passes over its entries. The first pass creates
 * every directory, whether it comes from a directory entry or from the parent of a file entry. The
 * second pass copies the bytes of each file entry into place. Every target path goes through
 * targetFile, which rejects names whose canonical path leaves the output directory. main and the
 * shorter unzip overloads all lead to the three-argument unzip, which returns the output directory
 * followed by the collected directory names.
 */
package com.fs.dev.exec;

import com.fs.interfaces.VersionInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip implements Serializable, VersionInterface {

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams, so the caller
     * gives up ownership of both.
     */
    public static final void copy(InputStream in, OutputStream out)
            throws Exception {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }

    public String fetchVersion() {
        return Unzip.class + "=$Revision: TSO-20110114-094959 $\n";
    }

    /**
     * Resolves name under outdir and compares canonical paths, which removes .. segments and
     * resolves links; outdir /tmp/out/ with name ../x resolves to /tmp/x, which lacks the
     * /tmp/out/ prefix, so an IOException stops the extraction.
     */
    private static File targetFile(String outdir, String name)
            throws IOException {
        String base = new File(outdir).getCanonicalPath();
        File f = new File(outdir + name);
        String path = f.getCanonicalPath();
        // The separator is added to the prefix so that a sibling such as /tmp/outer cannot pass as
        // lying inside /tmp/out; a name that resolves to the directory itself is allowed.
        if (!path.equals(base) && !path.startsWith(base.endsWith(File.separator)
                ? base : base + File.separator)) {
            throw new IOException("Entry is outside of the target directory: " +
                name);
        }
        return f;
    }

    public static final void main(String[] args) {
        if (args.length <= 0) {
            System.out.println("USAGE: " + Unzip.class +
                " zipfile [output-directory] [default-folder-as-zipfile(true/false)]");
            return;
        }

        String outdir = null;
        boolean folderAsfile = false;

        if (args.length > 1) {
            outdir = args[1];
        }

        if (args.length > 2) {
            // Any third argument other than true, in any letter case, gives false.
            folderAsfile = Boolean.valueOf(args[2]).booleanValue();
        }

        try {
            String dir = unzip(args[0], outdir, folderAsfile);

            System.out.println("Placing on " + dir);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static final String unzip(String fileZipped) throws Exception {
        return unzip(fileZipped, null);
    }

    public static final String unzip(String fileZipped, String outdir)
            throws Exception {
        return unzip(fileZipped, outdir, false);
    }

    public static final String unzip(String fileZipped, String outdir,
            boolean defaultFolderAsZipfile) throws Exception {
        if (fileZipped == null) {
            return null;
        }

        // A null or blank outdir becomes the absolute path of the current working directory.
        if (outdir == null || outdir.trim().length() <= 0) {
            File curdir = new File("");
            outdir = curdir.getAbsolutePath();
        }

        // Entry names are later appended straight onto outdir, so it has to end with a separator.
        if (outdir.charAt(outdir.length() - 1) != File.separatorChar) {
            outdir = outdir + File.separator;
        }

        if (defaultFolderAsZipfile) {
            File zf = new File(fileZipped);
            String zipfolder = zf.getName();
            // The folder name is cut at the first dot, so data.v2.zip gives data; a name that
            // starts with a dot keeps its whole name.
            int idx = zipfolder.indexOf(".");

            if (idx > 0) {
                zipfolder = zipfolder.substring(0, idx);
            }
            outdir = outdir + zipfolder + File.separator;
        }

        File of = new File(outdir);

        if (!of.exists()) {
            of.mkdirs();
        }

        // Starts with outdir and gains each distinct directory name in entry order; its contents
        // become the returned string.
        Vector vector = new Vector();

        vector.addElement(outdir);

        System.out.println("Extracting to : " + outdir);

        ZipFile zipFile = new ZipFile(fileZipped);
        Enumeration entries = zipFile.entries();

        // first pass: create the directories and collect their names
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();

            if (entry.isDirectory()) {
                System.out.println("Extracting directory: " + outdir +
                    entry.getName());

                File f = targetFile(outdir, entry.getName());

                if (!f.exists()) {
                    f.mkdirs();
                }

                boolean found = false;

                int dirCount = vector.size();

                for (int i = 0; i < dirCount; i++) {
                    String dir = (String) vector.elementAt(i);

                    if (dir.equals(entry.getName())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    vector.addElement(entry.getName());
                }

                continue;
            } else {
                // The parent of a file entry is created as well, because an archive need not hold
                // separate directory entries.
                File f = new File(entry.getName());
                String pdir = f.getParent();

                if (pdir != null && pdir.length() > 0) {
                    File pf = targetFile(outdir, pdir);

                    if (!pf.exists()) {
                        pf.mkdirs();
                    }

                    boolean found = false;

                    int dirCount = vector.size();

                    for (int i = 0; i < dirCount; i++) {
                        String dir = (String) vector.elementAt(i);

                        if (dir.equals(pdir)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        vector.addElement(pdir);
                    }
                }
            }
        }

        // second pass: extract the files
        entries = zipFile.entries();

        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();

            // Every parent directory was created in the first pass, so the output file can be
            // opened directly; copy then closes both the entry stream and the file.
            if (!entry.isDirectory()) {
                String entryName = entry.getName();

                System.out.println("Listing : " + entryName);
                System.out.println("Extracting : " + outdir + entry.getName());
                File target = targetFile(outdir, entryName);
                copy(zipFile.getInputStream(entry),
                    new BufferedOutputStream(new FileOutputStream(target)));
            }
        }

        zipFile.close();
        StringBuffer result = new StringBuffer();

        int dirCount = vector.size();

        // Names are joined with nothing between them, so /tmp/out/ followed by docs/ gives
        // /tmp/out/docs/.
        for (int i = 0; i < dirCount; i++) {
            result.append((String) vector.elementAt(i));
        }

        return result.toString();
    }
}
