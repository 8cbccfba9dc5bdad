/*
 * Sends data to a remote server with HTTP PUT through Commons HttpClient, as a multipart body of
 * string and file parts, a form-encoded body built from name/value pairs, or a raw string body.
 * The multipart overloads all end in post(String, FilePart[], StringPart...), and the pair-based
 * ones end in post(String, NameValuePair...). Each request method installs a default proxy
 * Authenticator when a proxy user and password exist. It adds a Basic Authorization header when a
 * basic user is set, and throws URLException for any status other than 200. main turns
 * command-line flags into one handler and picks a single submit path.
 */
package com.fs.dev.util;

import java.io.File;
import java.net.Authenticator;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * URLPutter提供了使用HttpClient的PUT方式向远程服务器发送数据
 */
public class URLPutter extends URLHandler {
	public URLPutter() {
		super();
	}

	/**
	 * Callers of the no-argument constructor must call setURL before posting, because the
	 * URL-taking overloads return null for a null or empty URL.
	 */
	public URLPutter(String url) {
		super();
		setURL(url);
	}

	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				String file = null;
				String params = null;
				URLPutter handler = new URLPutter();
				Vector<FilePart> files = new Vector<FilePart>();
				// Each flag reads its value at i + 1 without advancing i, so the value is checked
				// as a flag on the next pass and ignored unless it matches one; -url, -file and
				// -param keep their last value, while -f and -pr accumulate.
				for (int i = 0, isz = args.length; i < isz; i++) {
					final String para = args[i];
					if (para.equalsIgnoreCase("-url")) {
						// URL
						if (args.length > i + 1) {
							handler.setURL(args[i + 1]);
						}
						continue;
					}
					if (para.equalsIgnoreCase("-user")) {
						// 身份验证
						if (args.length > i + 1) {
							// The user id becomes an ordinary request parameter named "user", not
							// Basic credentials.
							handler.addParameter("user", args[i + 1]);
						}
						continue;
					}
					if (para.equalsIgnoreCase("-file")) {
						// 文件名
						if (args.length > i + 1) {
							file = args[i + 1];
						}
						continue;
					}
					if (para.equalsIgnoreCase("-f")) {
						// 文件
						if (args.length > i + 1) {
							File f = new File(args[i + 1]);
							// The part is named after the file's simple name; whether the file
							// exists is not checked here.
							files.add(new FilePart(f.getName(), f));
						}
						continue;
					}
					if (para.equalsIgnoreCase("-enc")) {
						// Encoding
						if (args.length > i + 1) {
							handler.setEncoding(args[i + 1]);
						}
						continue;
					}
					if (para.equalsIgnoreCase("-type")) {
						// Content-Type
						if (args.length > i + 1) {
							handler.setContentType(args[i + 1]);
						}
						continue;
					}
					if (para.equalsIgnoreCase("-param")) {
						// 参数
						if (args.length > i + 1) {
							params = args[i + 1];
						}
						continue;
					}
					if (para.equalsIgnoreCase("-pr")) {
						// 附加的参数列表，格式 name=value
						if (args.length > i + 1) {
							String paramName = args[i + 1];
							// idx > 0 drops arguments with no "=" or with an empty name; splitting
							// at the first "=" turns "k=v=w" into name "k" and value "v=w", and
							// "a=" into value "".
							int idx = paramName.indexOf("=");
							if (idx > 0) {
								String name = paramName.substring(0, idx);
								String value = paramName.substring(idx + 1);
								handler.addParameter(name, value);
							}
						}
						continue;
					}
				}// end for
				// Precedence is fixed: a -file value wins over -f files, which win over a -param
				// string, which wins over the plain parameter post.
				if (file != null && file.trim().length() > 0) {
					// 提交单个文件
					String result = handler.post(new File(file));
					System.out.println("result = " + result);
					return;
				}
				if (files != null && files.size() > 0) {
					// 提交多个文件
					FilePart[] fileparts = new FilePart[files.size()];
					files.toArray(fileparts);
					String result = handler.post(fileparts);
					System.out.println("result = " + result);
					return;
				}
				String result = null;
				if (params != null) {
					// 提交参数字符串
					result = handler.post(handler.getURL(), params);
				} else {
					result = handler.post();
				}
				System.out.println("result = " + result);
				return;
			}// end if
			// Reached only when no arguments were given.
			usage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}// end try ...
	}// end main

	public static void usage() {
		System.out.println("USAGE : " + URLPutter.class);
		System.out.println("\t-url execute url");
		System.out.println("\t-file file to upload");
		System.out.println("\t-user user id");
		System.out.println("\t-enc encoding default UTF-8");
		System.out.println("\t-type content type");
		System.out.println("\t-pr parameter in format name=value");
	}// end usage

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.fs.dev.util.URLHandler#post()
	 */
	@Override
	public String post() throws Exception {
		// With no stored parameters pairs stays null; the pair overload then finds params empty
		// too and sends a PUT without a body.
		NameValuePair[] pairs = null;
		if (params.size() > 0) {
			pairs = new NameValuePair[params.size()];
			params.toArray(pairs);
		}
		return post(getURL(), pairs);
	}// end post

	/**
	 * 提交多个文件
	 */
	public String post(FilePart... fileparts) throws Exception {
		// The stored parameters become string parts that are placed ahead of the files in the
		// multipart body.
		StringPart[] parts = serializeParameters();
		return post(getURL(), fileparts, parts);
	}// end post

	/**
	 * 提交多个文件
	 */
	public String post(File... files) throws Exception {
		StringPart[] parts = serializeParameters();
		return post(getURL(), files, parts);
	}// end post

	/**
	 * 提交文件和参数<br>
	 * 
	 */
	public String post(String curURL, FilePart[] fileparts,
			StringPart... params) throws Exception {
		// A missing URL yields null rather than an exception, so callers cannot tell it apart from
		// a skipped request.
		if ((curURL == null) || (curURL.equals("")))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println("post " + curURL + " : " + new Date());
		// Authenticator.setDefault is JVM-wide, so these proxy credentials also apply to later
		// java.net connections in the process.
		if (getProxyUser() != null && !getProxyUser().trim().equals("")
				&& getProxyPassword() != null) {
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(),
					getProxyPassword()));
		}
		HttpClient client = getHttpClient();
		// 使用PUT方式提交数据
		PutMethod post = new PutMethod(curURL);
		if (getBasicUser() != null && getBasicUser().trim().length() > 0) {
			// Basic 用户/密码
			String basicAuth = getBasicUser() + ":" + getBasicPassword();
			// "user:password" is Base64-encoded from bytes in the platform default charset.
			byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
			String basicEncode = new String(basicBytes);
			System.out.println("basic authorize : " + getBasicUser());
			post.setRequestHeader("Authorization", "Basic " + basicEncode);
		}
		// String params fill indices 0..len-1 and files follow at len+i; for example, 2 params and
		// 3 files give size 5, with the files at 2, 3 and 4.
		int size = fileparts == null ? 0 : fileparts.length;
		int len = (params != null && params.length > 0) ? params.length : 0;
		size += len;
		Part[] parts = new Part[size];
		if (params != null && params.length > 0) {
			System.arraycopy(params, 0, parts, 0, params.length);
		}
		// 加入文件
		if (fileparts != null) {
			for (int i = 0, isz = fileparts.length; i < isz; i++) {
				parts[len + i] = fileparts[i];
			}// end for
		}
		System.out.println("parts length = " + parts.length);
		// With no parts at all, no entity is set and the PUT goes out with an empty body.
		if (parts.length > 0) {
			MultipartRequestEntity entry = new MultipartRequestEntity(parts,
					post.getParams());
			post.setRequestEntity(entry);
		}// end if
		int response = client.executeMethod(post);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = "
				+ (t2 - t1) + " msecs.");
		// Only 200 counts as success; 201 or 204 also throw, carrying the response body, status
		// code, reason and URL.
		if (response != HttpStatus.SC_OK) {
			System.out.println("submit failure : " + post.getStatusLine());
			throw new URLException(post.getResponseBodyAsString(), post
					.getStatusLine().getStatusCode(), post.getStatusLine()
					.getReasonPhrase(), curURL);
		}
		return post.getResponseBodyAsString();
	}// end post

	/**
	 * 提交一组文件作为参数，<code>StringPart params</code>作为其它字符串参数一起提交到远端服务器
	 * 
	 * @param curURL
	 * @param files
	 * @param params
	 * @throws Exception
	 * @return
	 */
	public String post(String curURL, File[] files, StringPart... params)
			throws Exception {
		// A null array returns null without a request, but an empty array still sends a PUT
		// carrying only the string params.
		if (files == null)
			return null;
		FilePart[] fileparts = new FilePart[files.length];
		for (int i = 0, isz = files.length; i < isz; i++) {
			File file = files[i];
			// Each file is typed as application/octet-stream, and the handler's encoding is its
			// charset.
			FilePart filepart = new FilePart(file.getName(), file,
					"application/octet-stream", getEncoding());
			fileparts[i] = filepart;
		}// end for
		return post(curURL, fileparts, params);
	}// end post

	/**
	 * 采用PUT方式提交数据<br>
	 * 
	 * 提交的数据编码使用<code>getEncoding</code>定义的编码<br>
	 * 提交到的URL为方法指定
	 * 
	 * 
	 * @param curURL
	 * @param paramValues
	 * @throws Exception
	 * @see HttpClient
	 * @see #getEncoding()
	 * @return
	 */
	public String post(String curURL, NameValuePair... paramValues)
			throws Exception {
		if ((curURL == null) || (curURL.equals("")))
			return null;
		// Stored parameters are a fallback only: explicitly passed pairs replace them rather than
		// merging with them.
		if ((paramValues == null || paramValues.length <= 0)
				&& params.size() > 0) {
			paramValues = new NameValuePair[params.size()];
			params.toArray(paramValues);
		}
		long t1 = System.currentTimeMillis();
		System.out.println("post : " + curURL + " : " + new Date());
		if (getProxyUser() != null && !getProxyUser().trim().equals("")
				&& getProxyPassword() != null) {
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(),
					getProxyPassword()));
		}
		HttpClient client = getHttpClient();
		// 使用PUT方式提交数据
		PutMethod post = new PutMethod(curURL);
		if (getBasicUser() != null && getBasicUser().trim().length() > 0) {
			// Basic 用户/密码
			String basicAuth = getBasicUser() + ":" + getBasicPassword();
			byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
			String basicEncode = new String(basicBytes);
			System.out.println("basic authorize : " + getBasicUser());
			post.setRequestHeader("Authorization", "Basic " + basicEncode);
		}
		int len = (paramValues != null && paramValues.length > 0) ? paramValues.length
				: 0;
		if (len > 0) {
			// The pairs are form-encoded in the handler's encoding; for example, (a,"1 2") and
			// (b,"x") become "a=1+2&b=x", sent with getContentType() rather than a forced form
			// type.
			String datas = EncodingUtil.formUrlEncode(paramValues, this
					.getEncoding());
			StringRequestEntity entry = new StringRequestEntity(datas,
					getContentType(), getEncoding());
			post.setRequestEntity(entry);
		}
		// Headers are echoed for diagnosis, with the Authorization value masked as ****.
		Header[] hdrs = post.getRequestHeaders();
		if (hdrs != null) {
			for (Header h : hdrs) {
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
			}
		}
		// 执行 PutMethod
		int response = client.executeMethod(post);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = "
				+ (t2 - t1) + " msecs.");
		if (response != HttpStatus.SC_OK) {
			System.out.println("submit failure : " + post.getStatusLine());
			throw new URLException(post.getResponseBodyAsString(), post
					.getStatusLine().getStatusCode(), post.getStatusLine()
					.getReasonPhrase(), curURL);
		}
		return post.getResponseBodyAsString();
	}// end post

	/**
	 * 提交数据
	 */
	@Override
	public String post(String curURL, String datas) throws Exception {
		if ((curURL == null) || (curURL.equals("")))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println("post : " + curURL + " : " + new Date());
		if (getProxyUser() != null && !getProxyUser().trim().equals("")
				&& getProxyPassword() != null) {
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(getProxyUser(),
					getProxyPassword()));
		}
		HttpClient client = getHttpClient();
		// 使用PUT方式提交数据
		PutMethod post = new PutMethod(curURL);
		// Content-Type and Charset headers are set even when no body follows.
		post.setRequestHeader("Content-Type", getContentType());
		post.setRequestHeader("Charset", getEncoding());
		if (getBasicUser() != null && getBasicUser().trim().length() > 0) {
			// Basic 用户/密码
			String basicAuth = getBasicUser() + ":" + getBasicPassword();
			byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
			String basicEncode = new String(basicBytes);
			System.out.println("basic authorize : " + getBasicUser());
			post.setRequestHeader("Authorization", "Basic " + basicEncode);
		}
		// Null, empty or whitespace-only data leaves the request without a body.
		if (datas != null && datas.trim().length() > 0) {
			post
					.setRequestEntity(new StringRequestEntity(datas,
							getContentType(), getEncoding()));
		}
		Header[] hdrs = post.getRequestHeaders();
		if (hdrs != null) {
			for (Header h : hdrs) {
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
			}
		}
		// 执行 PutMethod
		int response = client.executeMethod(post);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = "
				+ (t2 - t1) + " msecs.");
		if (response != HttpStatus.SC_OK) {
			System.out.println("submit failure : " + post.getStatusLine());
			throw new URLException(post.getResponseBodyAsString(), post
					.getStatusLine().getStatusCode(), post.getStatusLine()
					.getReasonPhrase(), curURL);
		}
		// The response body is returned as a string only after a 200 status.
		return post.getResponseBodyAsString();
	}// end post
}
