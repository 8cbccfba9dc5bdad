package com.fs.dev.misc;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.annotate.CreateInfo;
import com.fs.dev.annotate.VersionInfo;
import com.fs.dev.bean.ThreadAdapter;
import com.fs.dev.util.SimpleAuthenticator;
import com.fs.interfaces.VersionInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 *
 * URL SUBMIT
 * ------------------------------------------------------------------------------------------------
 *  -u, -url   : URL format ex. http://www.site.com
 *  -a         : auto save
 *  -t         : save out put file with time stamp on file name
 *  -o         : output file name
 *  -d         : output directory
 *  -hx        : proxy server
 *  -px        : proxy port
 *  -x         : use default proxy
 *  -p         : debug print output to the console
 *  -xu        : proxy user
 *  -xp        : proxy password
 *  -dl        : download
 *  -post      : post method
 *  -bu        : basic authorize user
 *  -bp        : basic authorize password
 *  -data      : data string to post information
 *  -file      : file name
 * ------------------------------------------------------------------------------------------------
 */
@VersionInfo("VR-20141209-152535")
@CreateInfo(
        author = "jdoe",
        created = "23/09/2010",
        email = "jdoe@mail.example"
)
public class URLScraper extends ThreadAdapter implements VersionInterface {

    private String url = null;
    private boolean autoSave = false;
    private StringBuffer buffer = new StringBuffer();
    private boolean timeSave = false;
    private String dir = "";
    private String proxyHost = null;
    private int proxyPort = 0;
    private boolean debugger = false;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String outfile = null;
    /**
     * Four "S" letters pad the milliseconds to four digits, so 5 ms prints as "0005".
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
    /**
     * POST is the default. submit(url) and submit(url, data) send a body unless this is turned
     * off.
     */
    private boolean postParams = true; // Default Post
    private String basicUser = null; // Basic Authorize Username
    private String basicPassword = null; // Basic Authorize Password

    public URLScraper() {
        this((String) null);
    }

    /**
     *
     * @param url
     */
    public URLScraper(String url) {
        this(url, false);
    }

    /**
     * Constructor
     *
     * @param url String URL that is submitted then the data will be saved as a file
     * @param autoSave boolean override the property of auto save to disk
     *
     */
    public URLScraper(String url, boolean autoSave) {
        this.setURL(url);
        this.setAutoSave(autoSave);
        // init runs once per instance, after the URL and auto-save flag are set, since the other
        // constructors delegate here.
        init();
    }

    /**
     * Main
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        try {
            String data = null;
            String url = null;
            String outfile = null;
            String filename = null;
            boolean download = false;
            if (args.length > 0) {
                URLScraper reader = new URLScraper();
                reader.setDirectory("");
                int argCount = args.length;
                // The value after an option is not skipped. It is checked again as an option on
                // the next pass, where an unrecognized value matches nothing. A repeated option
                // overrides the earlier one.
                for (int i = 0; i < argCount; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-u") || para.equalsIgnoreCase("-url")) {
                        if (args.length > i + 1) {
                            url = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-a")) {
                        reader.setAutoSave(true);
                    } else if (para.equalsIgnoreCase("-t")) {
                        reader.setTimeSave(true);
                    } else if (para.equalsIgnoreCase("-p")) {
                        reader.setDebugger(true);
                    } else if (para.equalsIgnoreCase("-o")) {
                        if (args.length > i + 1) {
                            outfile = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-d")) {
                        if (args.length > i + 1) {
                            reader.setDirectory(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-hx")) {
                        if (args.length > i + 1) {
                            reader.setProxyHost(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-px")) {
                        if (args.length > i + 1) {
                            try {
                                // A port that does not parse is logged and the port stays 0, so no
                                // proxy is used unless a valid port is given.
                                reader.setProxyPort(Integer.parseInt(args[i + 1]));
                            } catch (Exception ex) {
                                Trace.error(null, ex);
                            }
                        }
                    } else if (para.equalsIgnoreCase("-xu")) {
                        if (args.length > i + 1) {
                            reader.setProxyUser(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-xp")) {
                        if (args.length > i + 1) {
                            reader.setProxyPassword(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-x")) {
                        reader.setDefaultProxy();
                    } else if (para.equalsIgnoreCase("-dl")) {
                        download = true;
                    } else if (para.equalsIgnoreCase("-post")) {
                        reader.setPostParameters(true);
                        if (args.length > i + 1) {
                            // A value that does not start with "-" is read with Boolean.valueOf,
                            // so only "true", ignoring case, keeps POST on. Any other word turns
                            // it off.
                            if (args[i + 1].charAt(0) != '-') {
                                reader.setPostParameters(Boolean.valueOf(args[i + 1]));
                            }
                        }
                    } else if (para.equalsIgnoreCase("-bu")) {
                        if (args.length > i + 1) {
                            reader.setBasicUser(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-bp")) {
                        if (args.length > i + 1) {
                            reader.setBasicPassword(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-data")) {
                        if (args.length > i + 1) {
                            data = args[i + 1];
                        }
                    } else if (para.equalsIgnoreCase("-file")) {
                        if (args.length > i + 1) {
                            filename = args[i + 1];
                        }
                    } else if (para.equals("-?")) {
                        usage();
                        System.exit(0);
                    }
                }
                if (url != null) {
                    Trace.debug(null, "Obtain from " + (url));
                    // Download mode needs both -dl and -o. With only one of them, the URL is
                    // submitted as text instead.
                    if (download && outfile != null) {
                        reader.download(url, new FileOutputStream(outfile));
                        return;
                    } else {
                        // data
                        if (filename != null && filename.trim().length() > 0) {
                            File file = new File(filename);
                            if (file.exists()) {
                                System.out.println("loading data from file : " + filename);
                                String LF = System.getProperty("line.separator");
                                StringBuilder buf = new StringBuilder();
                                FileInputStream fis = new FileInputStream(file);
                                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                String line = br.readLine();
                                while (line != null) {
                                    buf.append(line + LF);
                                    line = br.readLine();
                                }
                                br.close();
                                fis.close();
                                data = buf.toString();
                            }
                        }
                        reader.submit(url, data);
                        if (outfile != null && !outfile.equals("")) {
                            // The -o name is saved under the -d directory. With -a as well, the
                            // auto-saved copy is written too.
                            reader.save(outfile);
                            return;
                        }
                    }
                }
            } else {
                usage();
            }
        } catch (Exception ex) {
            Trace.error(null, ex);
        }
    }

    public static void usage() {
        System.out.println("USAGE " + URLScraper.class);
        System.out.println("\t-u,-url\tURL format ex. http://www.site.com");
        System.out.println("\t-a\tauto save");
        System.out.println("\t-t\tsave out put file as time stamp on file name");
        System.out.println("\t-o\tout put file name");
        System.out.println("\t-d\tout put directory");
        System.out.println("\t-hx\tproxy server");
        System.out.println("\t-px\tproxy port");
        System.out.println("\t-x\tuse default proxy");
        System.out.println("\t-p\tprint output to the console");
        System.out.println("\t-xu\tproxy user");
        System.out.println("\t-xp\tproxy password");
        System.out.println("\t-dl\tdownload");
        System.out.println("\t-post\tpost method");
        System.out.println("\t-bu\tbasic authorize user");
        System.out.println("\t-bp\tbasic authorize password");
        System.out.println("\t-data\tdata string");
        System.out.println("\t-file\tdata file name");
    }

    @Override
    protected void finalize() throws Throwable {
        this.url = null;
        this.buffer = null;
        this.dir = null;
        this.proxyHost = null;
        this.proxyUser = null;
        this.proxyPassword = null;
        this.outfile = null;
        this.format = null;
        this.basicUser = null;
        this.basicPassword = null;
        super.finalize();
    }

    protected void init() {
        // The property only has to exist, whatever its value. When set, this also skips the
        // SUBMIT_POST_PARAMETERS lookup below.
        if (System.getProperty("security.disable") != null) {
            return;
        }
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }
        };

        // Install the all-trusting trust manager only when explicitly requested
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Boolean.getBoolean reads a system property and is true only when its value is
            // "true", ignoring case.
            if (sc != null && Boolean.getBoolean("security.trustall")) {
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(
                        new HostnameVerifier() {
                    @Override
                    public boolean verify(String host, SSLSession session) {
                        System.out.println("verify host : " + host);
                        return true;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Object postpara = GlobalVariable.getVariable("SUBMIT_POST_PARAMETERS");
        // Only the exact string "true" matters here. Any other value leaves the current setting
        // unchanged.
        if (postpara != null && "true".equals(postpara.toString())) {
            this.setPostParameters(true);
        }
    }

    /**
     * Retrieves the document from the URL by blocking the methods.
     *
     * @exception Exception when specified file or URL does not found
     */
    public void download() throws Exception {
        download(this.getURL());
    }

    /**
     * Retrieves the document from the specified URL by blocking the methods
     *
     * @param curURL String current URL that submitted
     * @exception Exception when specified file or URL does not found
     */
    public void download(String curURL) throws Exception {
        // The output file name is used as given. Unlike save, it is not prefixed with the
        // directory.
        if (this.getFileName() == null) {
            throw new Exception("Output file is unspecified");
        }
        download(curURL, new FileOutputStream(this.getFileName()));
    }

    /**
     * Retrieves the document from the specified URL by blocking the methods
     *
     * @param curURL String current URL that submitted
     * @param output OutputStream stream that data is written to the output stream
     */
    public void download(String curURL, OutputStream output) throws Exception {
        // An empty URL returns before anything is read. In that case the output stream is not
        // closed, and closing it stays with the caller.
        if (curURL == null || curURL.equals("")) {
            return;
        }
        long t1 = System.currentTimeMillis();
        System.out.println(new Date(t1));

        // The text buffer is emptied, but the download bytes go only to the output stream. A
        // save() after download therefore writes an empty file.
        buffer = new StringBuffer();

        // for password protected
        if (this.getProxyUser() != null
                && !this.getProxyUser().trim().equals("")
                && this.getProxyPassword() != null) {
            Authenticator.setDefault(new SimpleAuthenticator(this.getProxyUser(), this.getProxyPassword()));
        }

        URL url = new URL(curURL);
        URLConnection con = null;
        if (this.getProxyPort() > 0
                && this.getProxyHost() != null
                && !this.getProxyHost().equals("")) {
            ProxyConnection pxy = new ProxyConnection(url, ProxyConnection.PROXYHOST, ProxyConnection.PROXYPORT);
            pxy.setProxyHost(this.getProxyHost());
            pxy.setProxyPort(this.getProxyPort());
            con = pxy;
        } else {
            con = url.openConnection();
        }
        con.setAllowUserInteraction(true);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);

        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // basic authorize
        if (this.getBasicUser() != null && this.getBasicUser().trim().length() > 0) {
            String basicAuth = this.getBasicUser() + ":" + this.getBasicPassword();
            byte[] basicBytes = org.apache.commons.codec.binary.Base64.encodeBase64(basicAuth.getBytes());
            String basicEncode = new String(basicBytes);
            System.out.println("basic authorize : " + this.getBasicUser());

            con.setRequestProperty("Authorization", "Basic " + basicEncode);
        }

        // Bytes are copied unchanged in 1024-byte chunks, with no charset decoding. Use this
        // instead of submit for binary content. No request method is set, so no body is written.
        InputStream in = con.getInputStream();
        byte[] byteread = new byte[1024];
        int len = 0;
        do {
            len = in.read(byteread);
            if (len != -1) {
                output.write(byteread, 0, len);
            }
        } while (len != -1);
        in.close();
        // This method closes the stream it was given. Callers must not write to it afterwards.
        output.close();
    }

    /**
     * Extract filename from the specified URL
     *
     * @param extension String extension of the file name
     * @param url String URL
     * @return String
     */
    public String extractFileName(String url, String extension) {
        if (extension == null || extension.equals("")) {
            extension = "xml";
        }
        int idx = url.lastIndexOf("/");
        String fileName = url.substring(idx + 1);
        idx = fileName.indexOf(".");
        // a name without extension is used as a whole
        String afile = idx < 0 ? fileName : fileName.substring(0, idx);

        // With time save on, a yyyyMMdd_HHmmss stamp from the current clock is inserted before the
        // extension. For example, "report_" + stamp + ".xml".
        if (isTimeSave()) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String time = format.format(calendar.getTime());
            return afile + "_" + time + "." + extension;
        } else {
            return afile + "." + extension;
        }
    }

    /**
     * @return String
     */
    @Override
    public String fetchVersion() {
        return URLScraper.class + "=$Revision: 1.5 $" + "\n";
    }

    public String getBasicPassword() {
        return basicPassword;
    }

    public String getBasicUser() {
        return basicUser;
    }

    /**
     * Retrieves the directory
     *
     * @return String
     */
    public String getDirectory() {
        return dir;
    }

    /**
     * @return String
     */
    public String getFileName() {
        return outfile;
    }

    /**
     * @return String
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * @return String
     */
    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * @return int
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * @return String
     */
    public String getProxyUser() {
        return proxyUser;
    }

    /**
     * @return String
     */
    public String getURL() {
        return url;
    }

    /**
     * @return boolean
     */
    public boolean isAutoSave() {
        return autoSave;
    }

    /**
     * @return boolean
     */
    public boolean isDebugger() {
        return debugger;
    }

    public boolean isPostParameters() {
        return postParams;
    }

    /**
     * @return boolean
     */
    public boolean isTimeSave() {
        return timeSave;
    }

    @Override
    public void run() {
        // Errors are logged, not thrown, and the returned buffer is discarded. On a thread, auto
        // save is the only way the response is kept.
        try {
            submit();
        } catch (Exception ex) {
            Trace.error(this, ex);
        }
    }

    /**
     * Saves to file
     *
     * @throws Exception when specified file or URL does not found
     */
    public void save() throws Exception {
        // The name comes from the current URL and the time-save flag. The same URL without time
        // save overwrites the previous file.
        save(extractFileName(getURL(), null));
    }

    /**
     * Saves to file
     *
     * @param filename String file name
     * @throws Exception
     */
    public void save(String filename) throws Exception {
        // A null or empty name skips saving without error.
        if (filename == null || filename.equals("")) {
            return;
        }
        // The directory is concatenated directly, so it must end with a path separator. An empty
        // directory means the working directory. The file is written with the default charset.
        FileWriter fout = new FileWriter(getDirectory() + filename);
        fout.write(buffer.toString());
        fout.close();
    }

    /**
     * @param autoSave boolean The auto save to set disk
     */
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     *
     * @param password
     */
    public void setBasicPassword(String password) {
        this.basicPassword = password;
    }

    /**
     *
     * @param user
     */
    public void setBasicUser(String user) {
        this.basicUser = user;
    }

    /**
     * @param debug boolean The data to be printed on the console
     */
    public void setDebugger(boolean debug) {
        debugger = debug;
    }

    /**
     * Specify the default proxy of application
     */
    public void setDefaultProxy() {
        setProxyHost(ProxyConnection.PROXYHOST);
        setProxyPort(ProxyConnection.PROXYPORT);
    }

    /**
     * Specify the default proxy of application
     *
     * @param host String
     * @param port int
     */
    public void setDefaultProxy(String host, int port) {
        setProxyHost(host);
        setProxyPort(port);
    }

    /**
     * @param directory String
     */
    public void setDirectory(String directory) {
        this.dir = directory;
    }

    /**
     * @param filename String file name
     */
    public void setFileName(String filename) {
        this.outfile = filename;
    }

    /**
     *
     * @param post
     */
    public void setPostParameters(boolean post) {
        this.postParams = post;
    }

    /**
     * @param host String proxy host
     */
    public void setProxyHost(String host) {
        this.proxyHost = host;
    }

    /**
     * @param password String proxy password
     */
    public void setProxyPassword(String password) {
        this.proxyPassword = password;
    }

    /**
     * @param port int proxy port
     */
    public void setProxyPort(int port) {
        this.proxyPort = port;
    }

    /**
     * @param user String proxy user
     */
    public void setProxyUser(String user) {
        this.proxyUser = user;
    }

    /**
     * @param saveTime boolean The flag to set time to it
     */
    public void setTimeSave(boolean saveTime) {
        timeSave = saveTime;
    }

    /**
     * @param newurl String
     */
    public void setURL(String newurl) {
        url = newurl;
    }

    /**
     * Submits to the URL by blocking the methods and return result as a StringBuffer object.
     *
     * @return StringBuffer
     *
     * @throws Exception when specified file or URL does not found
     */
    public StringBuffer submit() throws Exception {
        return submit(getURL());
    }

    /**
     * Submits to the specified URL by blocking the methods and return result as a StringBuffer object.
     *
     * @param curURL String current URL that submitted
     * @return StringBuffer
     *
     * @throws Exception when specified file or URL does not found
     */
    public StringBuffer submit(String curURL) throws Exception {
        return submit(curURL, isPostParameters());
    }

    /**
     * Submits to the specified URL by blocking the methods and return result as a StringBuffer object.
     *
     * @param posting boolean true is allowed as output stream
     * @param curURL String current URL that submitted
     * @return StringBuffer
     *
     * @throws Exception when specified file or URL does not found
     */
    public StringBuffer submit(String curURL, boolean posting) throws Exception {
        return submit(curURL, posting, null);
    }

    /**
     * Submits to the specified URL by blocking the methods and return result as a StringBuffer object.
     *
     * @param posting boolean true is allowed as output stream
     * @param curURL String current URL that submitted
     * @param datas String data to output
     *
     * @return StringBuffer
     *
     * @throws Exception when specified file or URL does not found
     */
    public StringBuffer submit(String curURL, boolean posting, String datas) throws Exception {
        // A null or empty URL returns null rather than an empty buffer. Callers must check for it.
        if (curURL == null || curURL.equals("")) {
            return null;
        }

        long t1 = System.currentTimeMillis();
        System.out.println(new Date(t1));

        // Each call replaces the buffer. A buffer returned by an earlier call stays as it was, and
        // save() writes only the latest response.
        buffer = new StringBuffer();

        // for password protected
        if (this.getProxyUser() != null
                && !this.getProxyUser().trim().equals("")
                && this.getProxyPassword() != null) {
            // Authenticator.setDefault is JVM-wide. Once set, these proxy credentials answer every
            // later authentication request in the process, not just this instance's.
            Authenticator.setDefault(new SimpleAuthenticator(this.getProxyUser(), this.getProxyPassword()));
        }

        URL url = new URL(curURL);
        URLConnection con = null;
        // A proxy is used only when the port is positive and the host is non-empty. Otherwise the
        // connection is direct. The ProxyConnection defaults given to the constructor are then
        // overwritten by this instance's host and port.
        if (this.getProxyPort() > 0
                && this.getProxyHost() != null
                && !this.getProxyHost().equals("")) {
            ProxyConnection pxy = new ProxyConnection(url, ProxyConnection.PROXYHOST, ProxyConnection.PROXYPORT);
            pxy.setProxyHost(this.getProxyHost());
            pxy.setProxyPort(this.getProxyPort());
            con = pxy;
        } else {
            long ct1 = System.currentTimeMillis();
            con = url.openConnection();
            long ct2 = System.currentTimeMillis();
            System.out.println("open connection from @" + format.format(new Date(ct1)) + ", to @" + format.format(new Date()) + " : " + (ct2 - ct1) + " msecs.");
        }
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);

        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // basic authorize
        if (this.getBasicUser() != null && this.getBasicUser().trim().length() > 0) {
            // The credentials are joined as user:password and Base64-encoded with the default
            // charset. For example, "ab" and "cd" become "YWI6Y2Q=", sent as "Basic YWI6Y2Q=".
            String basicAuth = this.getBasicUser() + ":" + this.getBasicPassword();
            byte[] basicBytes = org.apache.commons.codec.binary.Base64.encodeBase64(basicAuth.getBytes());
            String basicEncode = new String(basicBytes);
            System.out.println("basic authorize : " + this.getBasicUser());

            con.setRequestProperty("Authorization", "Basic " + basicEncode);
        }

        // The method is set to POST in up to three ways. A plain HttpURLConnection takes the cast.
        // A connection of another class gets setRequestMethod by reflection if it has one. As a
        // last resort, a request property carrying the request line is added.
        if (posting) {
            try {
                ((HttpURLConnection) con).setRequestMethod("POST"); // Post method
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    Method requestMethod = con.getClass().getMethod("setRequestMethod", new Class[]{String.class});
                    requestMethod.invoke(con, new Object[]{"POST"});
                } catch(Exception e) {
                    e.printStackTrace();
                    // To set to the post method to the proxy url
                    con.setRequestProperty("POST " + url.toString() + " HTTP/1.0", null);
                }
            }
            // The body is written before getInputStream is called. Closing the stream here ends
            // the request body.
            java.io.PrintStream out = new java.io.PrintStream(con.getOutputStream());
            // When posting with no data, a single space is sent, so the request body is never
            // empty.
            out.print(datas == null ? " " : datas);
            out.flush();
            out.close();
        }
        InputStream in = con.getInputStream();
        // The response is decoded with the platform default charset. readLine drops the original
        // line endings, and each line is stored with "\n", including the last line. So "a\r\nb"
        // becomes "a\nb\n".
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = br.readLine();
        while (line != null) {
            if (isDebugger()) {
                System.out.println(line);
            }
            buffer.append(line + "\n");
            line = br.readLine();
        }
        br.close();

        long t2 = System.currentTimeMillis();
        // Total time for the call, from before the connection is opened to after the last line is
        // read. For example, t1 = 1000 and t2 = 1250 prints "1000 - 1250 = 250".
        System.out.println(format.format(new Date(t1)) + " : " + format.format(new Date(t2)) + " : " + t1 + " - " + t2 + " = " + (t2 - t1));
        if (isDebugger() && !buffer.toString().trim().equals("")) {
            Trace.debug(this, buffer);
        }

        // Auto save names the file from the URL with the default "xml" extension. It writes into
        // the configured directory.
        if (isAutoSave()) {
            String afile = extractFileName(curURL, null);
            save(afile);
        }

        return buffer;
    }

    /**
     * Submits to the specified URL by blocking the methods and return result as a StringBuffer object.
     *
     * @param curURL String current URL that submitted
     * @param datas String data to output
     *
     * @return StringBuffer
     *
     * @throws Exception when specified file or URL does not found
     */
    public StringBuffer submit(String curURL, String datas) throws Exception {
        return submit(curURL, isPostParameters(), datas);
    }
}
