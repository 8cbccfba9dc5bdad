package com.fs.dev.misc;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.annotate.CreateInfo;
import com.fs.dev.annotate.VersionInfo;
import com.fs.dev.bean.ThreadAdapter;
import com.fs.dev.util.URLGetter;
import com.fs.dev.util.URLPoster;
import com.fs.interfaces.VersionInterface;

import java.util.Calendar;

/**
 * This utility is for help to reading HTML document from the web site.
 * 
 * @version $Revision: 1.5 $
 */
@VersionInfo("VR-20141209-152535")
@CreateInfo(author = "dev_author", created = "23/09/2010", email = "dev_author@company.example")
public class URLReader extends ThreadAdapter implements VersionInterface {
	/**
	 * command line entry point
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			String data = null;
			String url = null;
			String outfile = null;
			String filename = null;
			boolean download = false;

			if (args.length > 0) {
				URLReader reader = new URLReader();
				reader.setDirectory("");
				int isz = args.length;
				// The value after a flag is not skipped, so it is also tested as a flag; "-o -a"
				// makes "-a" the output file and also turns on auto save.
				for (int i = 0; i < isz; i++) {
					String para = args[i];

					if (para.equalsIgnoreCase("-u")
							|| para.equalsIgnoreCase("-url")) {
						if (args.length > i + 1)
							url = args[i + 1];

					} else if (para.equalsIgnoreCase("-a")) {
						reader.setAutoSave(true);

					} else if (para.equalsIgnoreCase("-t")) {
						reader.setTimeSave(true);

					} else if (para.equalsIgnoreCase("-p")) {
						reader.setDebugger(true);

					} else if (para.equalsIgnoreCase("-o")) {
						if (args.length > i + 1)
							outfile = args[i + 1];

					} else if (para.equalsIgnoreCase("-d")) {
						if (args.length > i + 1)
							reader.setDirectory(args[i + 1]);

					} else if (para.equalsIgnoreCase("-hx")) {
						if (args.length > i + 1)
							reader.setProxyHost(args[i + 1]);

					} else if (para.equalsIgnoreCase("-px")) {
						if (args.length > i + 1) {
							try {
								reader.setProxyPort(Integer
										.parseInt(args[i + 1]));
							} catch (Exception ex) {
								// A non-numeric port is only logged; the port stays at its
								// previous value, 0 by default.
								Trace.error(null, ex);
							}
						}

					} else if (para.equalsIgnoreCase("-xu")) {
						if (args.length > i + 1)
							reader.setProxyUser(args[i + 1]);

					} else if (para.equalsIgnoreCase("-xp")) {
						if (args.length > i + 1)
							reader.setProxyPassword(args[i + 1]);

					} else if (para.equalsIgnoreCase("-x")) {
						reader.setDefaultProxy();

					} else if (para.equalsIgnoreCase("-dl")) {
						download = true;

					} else if (para.equalsIgnoreCase("-post")) {
						reader.setPostParameters(true);
						// Bare "-post" means POST; a following word that does not start with '-'
						// overrides it, and any word but "true" (any case) gives GET, e.g. "-post
						// no".
						if (args.length > i + 1 && args[i + 1].charAt(0) != '-')
							reader.setPostParameters(java.lang.Boolean
									.valueOf(args[i + 1]));

					} else if (para.equalsIgnoreCase("-bu")) {
						if (args.length > i + 1)
							reader.setBasicUser(args[i + 1]);

					} else if (para.equalsIgnoreCase("-bp")) {
						if (args.length > i + 1)
							reader.setBasicPassword(args[i + 1]);

					} else if (para.equalsIgnoreCase("-data")) {
						if (args.length > i + 1)
							data = args[i + 1];

					} else if (para.equalsIgnoreCase("-file")) {
						if (args.length > i + 1)
							filename = args[i + 1];

					} else if (para.equals("-?")) {
						usage();
						System.exit(0);
					}
				}

				if (url != null) {
					Trace.debug(null, "Obtain from " + url);
					// "-dl" without "-o" has no effect: the URL is submitted as a normal request
					// instead.
					if (download && outfile != null) {
						reader.download(url, new java.io.FileOutputStream(
								outfile));
						return;

					} else {
						// An existing file replaces any "-data" string; a missing file leaves
						// "-data" in place.
						if (filename != null && filename.trim().length() > 0) {

							java.io.File file = new java.io.File(filename);
							if (file.exists()) {
								System.out
										.println("loading data from file : "
												+ filename);
								String LF = System.getProperty("line.separator");
								StringBuilder buf = new StringBuilder();
								java.io.FileInputStream fis = new java.io.FileInputStream(
										file);
								java.io.BufferedReader br = new java.io.BufferedReader(
										new java.io.InputStreamReader(fis));
								String line = br.readLine();
								while (line != null) {
									// Every line, the last included, ends with the platform
									// separator, so a two-line file "a","b" becomes "a\nb\n" on
									// Unix.
									buf.append(line + LF);
									line = br.readLine();
								}
								br.close();
								fis.close();

								data = buf.toString();
							}
						}
						reader.submit(url, data);
					}

					// Saved as directory + outfile with nothing in between, so "-d out -o r.xml"
					// writes "outr.xml"; the directory needs its own trailing separator.
					if (outfile != null && !outfile.equals("")) {
						reader.save(outfile);
						return;
					}
				}
			} else
				usage();

		} catch (Exception ex) {
			Trace.error(null, ex);
		}
	}

	/**
	 * usage document
	 */
	public static void usage() {
		System.out.println("USAGE " + URLReader.class);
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

	private java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSS");

	private boolean postParams = true;

	private String basicUser = null;

	private String basicPassword = null;

	/**
	 * Constructor
	 */
	public URLReader() {
		this(null);
	}

	/**
	 * constructor
	 * 
	 * @param url
	 */
	public URLReader(String url) {
		this(url, false);
	}

	/**
	 * constructor
	 * 
	 * @param url
	 * @param autoSave
	 */
	public URLReader(String url, boolean autoSave) {
		this.setURL(url);
		this.setAutoSave(autoSave);
		this.init();
	}

	@Override
	protected void finalize() throws Throwable {
		url = null;
		buffer = null;
		dir = null;
		proxyHost = null;
		proxyUser = null;
		proxyPassword = null;
		outfile = null;
		format = null;
		basicUser = null;
		basicPassword = null;

		super.finalize();
	}

	/**
	 * Runs on every construction; when the security.disable property is set at all, whatever its
	 * value, the SSL setup and the SUBMIT_POST_PARAMETERS lookup are both skipped.
	 */
	protected void init() {
		if (System.getProperty("security.disable") != null)
			return;

		// Create a trust manager that does not validate certificate chains
		javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(
					java.security.cert.X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(
					java.security.cert.X509Certificate[] certs, String authType) {
			}
		} };

		// Install the all-trusting trust manager only when explicitly requested
		try {
			javax.net.ssl.SSLContext sc = javax.net.ssl.SSLContext
					.getInstance("SSL");
			// Boolean.getBoolean is true only when the security.trustall system property equals
			// "true", ignoring case.
			if (sc != null && Boolean.getBoolean("security.trustall")) {
				sc.init(null, trustAllCerts, new java.security.SecureRandom());
				// These defaults are static on HttpsURLConnection, so they apply to every HTTPS
				// connection opened afterwards in the process, not just to this reader.
				javax.net.ssl.HttpsURLConnection
						.setDefaultSSLSocketFactory(sc.getSocketFactory());
				javax.net.ssl.HostnameVerifier hv = new javax.net.ssl.HostnameVerifier() {
					public boolean verify(String host,
							javax.net.ssl.SSLSession session) {

						System.out.println("verify host : " + host);

						return true;
					}
				};
				javax.net.ssl.HttpsURLConnection
						.setDefaultHostnameVerifier(hv);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Object postpara = GlobalVariable
				.getVariable("SUBMIT_POST_PARAMETERS");
		// postParams already starts as true, so this lookup can only confirm POST; it never
		// switches the reader to GET.
		if (postpara != null && "true".equals(postpara.toString()))
			this.setPostParameters(true);
	}

	/**
	 * download to the file
	 * 
	 * @throws Exception
	 */
	public void download() throws Exception {
		this.download(this.getURL());
	}

	/**
	 * download to the file
	 * 
	 * @param curURL
	 * @throws Exception
	 */
	public void download(String curURL) throws Exception {
		if (this.getFileName() == null) {
			throw new Exception("Output file is unspecified");
		}

		this.download(curURL, new java.io.FileOutputStream(getFileName()));
	}

	/**
	 * download file from the site
	 * 
	 * @param curURL
	 * @param output
	 * @throws Exception
	 */
	public void download(String curURL, java.io.OutputStream output)
			throws Exception {
		if (curURL == null || curURL.equals("")) {
			return;
		}

		long t1 = System.currentTimeMillis();
		System.out.println(new java.util.Date(t1));

		// download never fills the buffer, so a save() after it writes an empty file.
		this.buffer = new StringBuffer();

		URLGetter geter = new URLGetter();
		geter.setBasicUser(this.getBasicUser());
		geter.setBasicPassword(this.getBasicPassword());
		geter.setProxyUser(this.getProxyUser());
		geter.setProxyPassword(this.getProxyPassword());
		geter.setProxyHost(this.getProxyHost());
		geter.setProxyPort(this.getProxyPort());

		String datas = null;
		java.io.InputStream in = geter.getStream(curURL, datas);

		byte[] byteread = new byte[1024];
		// Copies in 1024-byte chunks until read returns -1; both streams are closed here, so the
		// caller's output cannot be reused.
		do {
			int len = in.read(byteread);
			if (len != -1) {
				output.write(byteread, 0, len);
			}

			if (len == -1)
				break;
		} while (true);

		in.close();
		output.close();
	}

	/**
	 * extract file name from the last part of the url, up to its first dot,
	 * then output file name as [file name].[extension] or
	 * [file name]_[time].[extension] (extension defaults to xml)
	 * 
	 * @param url
	 * @param extension
	 * @return
	 */
	public String extractFileName(String url, String extension) {
		String afile;

		if (extension == null || extension.equals("")) {
			extension = "xml";
		}

		int idx = url.lastIndexOf("/");
		String str = url.substring(idx + 1);

		idx = str.indexOf(".");
		afile = idx >= 0 ? str.substring(0, idx) : str;

		if (this.isTimeSave()) {
			Calendar calendar = Calendar.getInstance();
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			String time = format.format(calendar.getTime());

			return afile + "_" + time + "." + extension;
		}

		return afile + "." + extension;
	}

	/**
	 * fetch version
	 * 
	 * @return String
	 */
	public String fetchVersion() {
		return new StringBuilder().append(URLReader.class)
				.append("=$Revision: 1.5 $\n").toString();
	}

	/**
	 * @return basicPassword
	 */
	public String getBasicPassword() {
		return basicPassword;
	}

	/**
	 * @return basicUser
	 */
	public String getBasicUser() {
		return basicUser;
	}

	/**
	 * get out put directory
	 * 
	 * @return
	 * @see URLReader#setDirectory(String)
	 */
	public String getDirectory() {
		return dir;
	}

	/**
	 * @return outfile
	 */
	public String getFileName() {
		return outfile;
	}

	/**
	 * get proxy host
	 * 
	 * @return String
	 * @sa URLReader#setProxyHost
	 */
	public String getProxyHost() {
		return proxyHost;
	}

	/**
	 * @return proxyPassword
	 */
	public String getProxyPassword() {
		return proxyPassword;
	}

	/**
	 * get proxy port
	 * 
	 * @return int
	 * @sa URLReader#setProxyPort
	 */
	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * @return proxyUser
	 */
	public String getProxyUser() {
		return proxyUser;
	}

	/**
	 * get URL
	 * 
	 * @return
	 * @sa URLReader#setURL
	 */
	public String getURL() {
		return url;
	}

	/**
	 * check auto save
	 * 
	 * @return
	 * @see URLReader#setAutoSave
	 */
	public boolean isAutoSave() {
		return autoSave;
	}

	/**
	 * @return debugger
	 */
	public boolean isDebugger() {
		return this.debugger;
	}

	/**
	 * @return postParams
	 */
	public boolean isPostParameters() {
		return postParams;
	}

	/**
	 * check time save
	 * 
	 * @return
	 * @sa URLReader#setTimeSave
	 */
	public boolean isTimeSave() {
		return timeSave;
	}

	/**
	 * run service
	 */
	@Override
	public void run() {
		// run cannot throw checked exceptions, so failures are only logged and the thread ends
		// quietly.
		try {
			submit();
		} catch (Exception ex) {
			Trace.error(this, ex);
		}
	}

	/**
	 * save fetched data to the file named after the URL
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		// Uses the stored URL, not the last one passed to submit, so both must agree for the name
		// to match the data.
		this.save(this.extractFileName(this.getURL(), null));
	}

	/**
	 * save fetched data to the specified file name
	 * 
	 * @param filename
	 * @throws Exception
	 */
	public void save(String filename) throws Exception {
		// A null or empty name skips writing without error.
		if (filename == null || filename.equals("")) {
			return;
		}

		// The directory is prefixed as a plain string, and an existing file is overwritten.
		java.io.FileWriter fout = new java.io.FileWriter(getDirectory()
				+ filename);
		fout.write(buffer.toString());
		fout.close();
	}

	/**
	 * set auto save
	 * 
	 * @param autoSave
	 * @see URLReader#isAutoSave()
	 */
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	/**
	 * @param password
	 *            the basicPassword to set
	 */
	public void setBasicPassword(String password) {
		this.basicPassword = password;
	}

	/**
	 * @param user
	 *            the basicUser to set
	 */
	public void setBasicUser(String user) {
		this.basicUser = user;
	}

	/**
	 * @param debug
	 *            the debug to set
	 */
	public void setDebugger(boolean debug) {
		this.debugger = debug;
	}

	/**
	 * set default proxy
	 */
	public void setDefaultProxy() {
		this.setProxyHost(ProxyConnection.PROXYHOST);
		this.setProxyPort(ProxyConnection.PROXYPORT);
	}

	/**
	 * set default proxy, and port
	 * 
	 * @param host
	 * @param port
	 * @sa URLReader#setProxyHost
	 * @sa URLReader#setProxyPort
	 */
	public void setDefaultProxy(String host, int port) {
		this.setProxyHost(host);
		this.setProxyPort(port);
	}

	/**
	 * out put directory
	 * 
	 * @param directory
	 * @see URLReader#getDirectory
	 */
	public void setDirectory(String directory) {
		this.dir = directory;
	}

	/**
	 * @param filename
	 *            the outfile to set
	 */
	public void setFileName(String filename) {
		outfile = filename;
	}

	/**
	 * set post parameters
	 * 
	 * @param post
	 */
	public void setPostParameters(boolean post) {
		postParams = post;
	}

	/**
	 * set proxy host
	 * 
	 * @param host
	 * @sa URLReader#getProxyHost
	 */
	public void setProxyHost(String host) {
		this.proxyHost = host;
	}

	/**
	 * @param password
	 *            the proxyPassword to set
	 */
	public void setProxyPassword(String password) {
		this.proxyPassword = password;
	}

	/**
	 * set proxy port
	 * 
	 * @param port
	 * @sa URLReader#getProxyPort
	 */
	public void setProxyPort(int port) {
		this.proxyPort = port;
	}

	/**
	 * @param user
	 *            the proxyUser to set
	 */
	public void setProxyUser(String user) {
		this.proxyUser = user;
	}

	/**
	 * set time save
	 * 
	 * @param saveTime
	 * @see URLReader#isTimeSave
	 */
	public void setTimeSave(boolean saveTime) {
		this.timeSave = saveTime;
	}

	/**
	 * set URL
	 * 
	 * @param newurl
	 * @sa URLReader#getURL
	 */
	public void setURL(String newurl) {
		this.url = newurl;
	}

	/**
	 * request from URL
	 * 
	 * @return StringBuffer
	 * @throws Exception
	 */
	public StringBuffer submit() throws Exception {
		return this.submit(this.getURL());
	}

	/**
	 * request from URL
	 * 
	 * @param curURL
	 * @return StringBuffer
	 * @throws Exception
	 */
	public StringBuffer submit(String curURL) throws Exception {
		// The GET/POST choice comes from postParams, which defaults to POST.
		return this.submit(curURL, this.isPostParameters());
	}

	public StringBuffer submit(String curURL, boolean posting) throws Exception {
		return this.submit(curURL, posting, null);
	}

	/**
	 * request from URL
	 * 
	 * @param curURL
	 * @param posting
	 * @param datas
	 * @return StringBuffer
	 * @throws Exception
	 */
	public StringBuffer submit(String curURL, boolean posting, String datas)
			throws Exception {

		// An empty URL returns null and leaves the previous buffer untouched.
		if (curURL == null || curURL.equals("")) {
			return null;
		}

		long t1 = System.currentTimeMillis();
		System.out.println(new java.util.Date(t1));

		// The buffer is reset before the request, so if the request throws, the previous result is
		// already gone and save() writes an empty file.
		this.buffer = new StringBuffer();

		if (!posting) {
			URLGetter geter = new URLGetter();
			geter.setBasicUser(this.getBasicUser());
			geter.setBasicPassword(this.getBasicPassword());
			geter.setProxyUser(this.getProxyUser());
			geter.setProxyPassword(this.getProxyPassword());
			geter.setProxyHost(this.getProxyHost());
			geter.setProxyPort(this.getProxyPort());

			String result = geter.get(curURL, datas);
			// A null result leaves the buffer empty, and an empty buffer is still returned.
			if (result != null) {
				this.buffer.append(result);
			}

		} else {
			URLPoster poster = new URLPoster();
			poster.setBasicUser(this.getBasicUser());
			poster.setBasicPassword(this.getBasicPassword());
			poster.setProxyUser(this.getProxyUser());
			poster.setProxyPassword(this.getProxyPassword());
			poster.setProxyHost(this.getProxyHost());
			poster.setProxyPort(this.getProxyPort());

			String result = poster.post(curURL, datas);
			if (result != null) {
				this.buffer.append(result);
			}
		}

		long t2 = System.currentTimeMillis();

		// Prints start, end and elapsed milliseconds; e.g. t1=1000, t2=1250 ends with "1000 - 1250
		// = 250".
		System.out.println(this.format.format(new java.util.Date(t1)) + " : "
				+ this.format.format(new java.util.Date(t2)) + " : " + t1
				+ " - " + t2 + " = " + (t2 - t1));

		// Blank responses are not traced even in debug mode.
		if (this.isDebugger() && !this.buffer.toString().trim().equals("")) {
			Trace.debug(this, this.buffer);
		}

		if (this.isAutoSave()) {
			// Auto save names the file from curURL, which may differ from getURL().
			String afile = this.extractFileName(curURL, null);
			this.save(afile);
		}

		// The returned object is the reader's own buffer, and the next submit replaces it with a
		// new one rather than clearing this one.
		return buffer;
	}

	public StringBuffer submit(String curURL, String datas) throws Exception {
		return this.submit(curURL, this.isPostParameters(), datas);
	}

}
