/*
 * Moves one file between the local disk and an FTP server through an Apache Commons Net FTPClient
 * kept in a field and created on first use. Callers set the host and the binary or ASCII mode
 * first. doPut connects, logs in, enters the remote directory and stores a local file. ftpFile
 * connects, logs in and retrieves a remote file into a local path. Each transfer tries up to three
 * times on one connection and then disconnects, so the next call connects the same client again;
 * main turns command-line flags into one of these calls, downloading unless -put is given.
 */
package com.fs.dev.exec;

import com.fs.bean.misc.Trace;
import com.fs.interfaces.VersionInterface;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTransfer implements VersionInterface {
    /**
     * Created by the first transfer and reused afterwards; since each transfer ends with
     * disconnect, isConnected is false on the next call and connect runs again.
     */
    private FTPClient ftp = null;

    /**
     * True selects the binary file type for both upload and download; changed through setBinary or
     * setMode.
     */
    boolean bimode = true;

    /**
     * Holds the message of the last exception caught by doPut; ftpFile lets its exceptions
     * propagate and does not set it.
     */
    private String errmsg;

    private boolean serverflag = false;

    /**
     * Server name handed to connect; it has to be set before either transfer method runs.
     */
    private String host;

    public FileTransfer() {
    }

    public FileTransfer(String server) {
        try {
            setHost(server);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            String host = null;
            String uid = null;
            String pwd = null;

            String filename = null;
            String dir = "";

            String rfile = null;
            String rdir = "";

            String site = "freewill";

            boolean ftpflag = true;
            boolean binary = true;

            String para;
            int argCount = args.length;

            // A flag that takes a value reads the next argument but does not skip it, so that
            // value is also compared with the flag names on the next pass; a flag given last with
            // no value leaves its default.
            for (int i = 0; i < argCount; i++) {
                para = args[i];
                if (para.equalsIgnoreCase("-f")) {
                    if (args.length > (i + 1)) {
                        filename = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-d")) {
                    if (args.length > (i + 1)) {
                        dir = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-u")) {
                    if (args.length > (i + 1)) {
                        uid = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-p")) {
                    if (args.length > (i + 1)) {
                        pwd = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-h")) {
                    if (args.length > (i + 1)) {
                        host = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-r")) {
                    if (args.length > (i + 1)) {
                        rdir = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-t")) {
                    if (args.length > (i + 1)) {
                        rfile = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-s")) {
                    if (args.length > (i + 1)) {
                        site = args[(i + 1)];
                    }
                } else if (para.equalsIgnoreCase("-put")) {
                    // Without -put the tool downloads: -t and -r name the remote file and
                    // directory, while -f and -d name the local ones.
                    ftpflag = false;
                } else if (para.equalsIgnoreCase("-bin")) {
                    binary = true;
                } else if (para.equalsIgnoreCase("-ascii")) {
                    binary = false;
                } else if (para.equalsIgnoreCase("-?")) {
                    // Help ends the process here, before any connection is attempted.
                    FileTransfer.usage();
                    System.exit(0);
                }
            }

            try {
                String src;
                String dest;

                FileTransfer ftp = new FileTransfer();
                ftp.setHost(host);

                ftp.setBinary(binary);

                if (ftpflag) {
                    src = rfile;
                    // dir and rdir default to empty strings and are joined to file names by plain
                    // concatenation, so a directory needs its trailing separator: -r /pub/ -t
                    // a.txt gives /pub/a.txt, while -r /pub gives /puba.txt.
                    if (rdir != null) {
                        src = rdir + rfile;
                    }

                    dest = filename;
                    if (dir != null) {
                        dest = dir + filename;
                    }

                    ftp.ftpFile(src, uid, pwd, dest, site);
                } else {
                    src = filename;
                    if (dir != null) {
                        src = dir + filename;
                    }
                    // For an upload rdir is passed as the directory to change into and rfile as
                    // the stored name, rather than being joined into one path.
                    ftp.doPut(src, uid, pwd, rdir, rfile, site);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            usage();
        }
    }

    public static void usage() {
        System.out.println("USAGE : " + FileTransfer.class);
        System.out.println("\t-h\thost");
        System.out.println("\t-u\tuser");
        System.out.println("\t-p\tpassword");
        System.out.println("\t-f\tfile name");
        System.out.println("\t-d\tdirectory");
        System.out.println("\t-t\ttermial file");
        System.out.println("\t-r\tremote host path");
        System.out.println("\t-put\tupload file to the server");
        System.out.println("\t-bin\tbinary transfer");
        System.out.println("\t-ascii\tascii transfer");
        System.out.println("\t-s\tsite");
    }

    @Override
    protected void finalize() throws Throwable {
        // Only drops the references; the client is not disconnected here.
        ftp = null;
        errmsg = null;
        host = null;
        super.finalize();
    }

    public boolean doPut(String src, String userid, String pwd,
            String destpath, String dest) {
        return doPut(src, userid, pwd, destpath, dest, "freewill");
    }

    /**
     * Returns false and records the message in errmsg on any exception; otherwise returns whether
     * a store attempt succeeded.
     */
    public boolean doPut(String src, String userid, String pwd,
            String destpath, String dest, String site) {
        try {
            if (ftp == null) {
                ftp = new FTPClient();
            }

            Trace.info(this, "FTP Connecting to " + getHost() + " @port " +
                    ftp.getDefaultPort());

            if (!ftp.isConnected()) {
                ftp.connect(getHost());
            }

            // connect leaves the greeting's reply code behind, so a code outside the 2xx range
            // means the server refused the session.
            int reply = ftp.getReplyCode();

            if (!FTPReply.isPositiveCompletion(reply)) {
                throw new IOException("FTP Could not connect to ftp server " +
                    getHost());
            }

            Trace.info(this, "FTP Login as " + userid + " on " + getHost());

            // The boolean result of login is not checked, so a refused login shows up as failed
            // stores; a directory that cannot be entered is reported with the server's reply.
            ftp.login(userid, pwd);

            Trace.info(this,
                "FTP Login as " + userid + " on " + getHost() + " success");

            // A failed change is ignored when destpath is null or empty, so the store lands in the
            // login directory; dest is always relative to whichever directory is current.
            if (!ftp.changeWorkingDirectory(destpath) && destpath != null && destpath.length() > 0)
                throw new IOException(ftp.getReplyString());

            Trace.info(this, "FTP Change directory completed");
            if (isBinary()) {
                ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            } else {
                ftp.setFileType(FTPClient.ASCII_FILE_TYPE);
            }
            Trace.info(this,
                "FTP Copy file from " + src + " to " + destpath + dest + " on " +
                getHost());
            FileInputStream in = new FileInputStream(src);

            boolean success = ftp.storeFile(dest, in);

            // Up to two more attempts follow a failed store, three in all, and each reopens the
            // local file from its start so the server receives the whole content.
            for (int i = 0; i < 2; i++) {
                if (!success) {
                    Trace.info(this,
                        "FTP Retry copy file from " + src + " to " + destpath +
                        dest + " on " + getHost());
                    in = new FileInputStream(src);

                    success = ftp.storeFile(dest, in);
                } else {
                    break;
                }
            }
            in.close();
            // A failing disconnect is ignored so it cannot turn a completed store into a false
            // result.
            try {
                ftp.disconnect();
            } catch (Exception e) {
                // nothing to be done
            }

            return success;
        } catch (Exception ex) {
            setErrmsg(ex.getMessage());
            Trace.error(this, ex);
        }
        return false;
    }

    public String fetchVersion() {
        return FileTransfer.class + "=$Revision: 1.2 $\n";
    }

    public boolean ftpFile(String src, String userid, String pwd, String dest)
            throws Exception {
        return ftpFile(src, userid, pwd, dest, "freewill");
    }

    /**
     * Unlike doPut, failures here propagate as exceptions, and every path that reaches the end
     * returns true; whether the retrieval worked shows only in the trace.
     */
    public boolean ftpFile(String src, String userid, String pwd, String dest,
            String site) throws Exception {
        Trace.info(this, "ftpFile(" + src + "," + userid + ",????," + dest +
            "," + site + ")");

        if (ftp == null) {
            ftp = new FTPClient();
        }
        Trace.info(this, "FTP Connecting to " + getHost() + " @port " +
                ftp.getDefaultPort());
        if (!ftp.isConnected()) {
            ftp.connect(getHost());
        }
        int reply = ftp.getReplyCode();

        if (!FTPReply.isPositiveCompletion(reply)) {
            throw new IOException("Could not connect to ftp server " +
                getHost());
        }
        Trace.info(this, "FTP Login as " + userid + " on " + getHost());
        // User and password are trimmed here, unlike in doPut, so surrounding spaces are dropped;
        // a null userid or pwd throws NullPointerException.
        ftp.login(userid.trim(), pwd.trim());
        Trace.info(this,
            "FTP Login as " + userid + " on " + getHost() + " success");

        if (isBinary()) {
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
        } else {
            ftp.setFileType(FTPClient.ASCII_FILE_TYPE);
        }

        Trace.info(this, "FTP Get file " + src.trim());

        // The local file is created or truncated before the download starts, so a failed retrieval
        // can leave it empty or partial.
        File file_out = new File(dest.trim());
        FileOutputStream os = new FileOutputStream(file_out);

        Trace.info(this,
            "FTP Get file from " + src + " as " + dest + " on " + getHost());
        boolean success = ftp.retrieveFile(src.trim(), os);

        // Each retry opens a new stream on the same path, truncating whatever the previous attempt
        // wrote.
        for (int i = 0; i < 2; i++) {
            if (!success) {
                Trace.info(this,
                    "FTP Retry get file from " + src + " as " + dest + " on " +
                    getHost());
                os = new FileOutputStream(file_out);
                success = ftp.retrieveFile(src.trim(), os);
            } else {
                break;
            }
        }
        os.close();
        Trace.info(this, "save as " + file_out);
        if (!success) {
            Trace.info(this, "FTP failure !!!");
        }

        try {
            ftp.disconnect();
        } catch (Exception e) {
            // nothing to be done
        }

        return true;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getHost() {
        return host;
    }

    public boolean isBinary() {
        return bimode;
    }

    public boolean isServer() {
        return serverflag;
    }

    public void setBinary(boolean binary) {
        bimode = binary;
    }

    public void setErrmsg(String newErrmsg) {
        errmsg = newErrmsg;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMode(String mode) {
        // Any value other than "binary" in any letter case, including null, selects ASCII.
        if (mode != null && "binary".equalsIgnoreCase(mode)) {
            bimode = true;
        } else {
            bimode = false;
        }
    }

    public void setServer(boolean flag) {
        serverflag = flag;
    }
}
