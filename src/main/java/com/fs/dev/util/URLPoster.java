/*
 * Command-line and programmatic HTTP POST client built on Commons HttpClient 3, sending form
 * parameters, raw string bodies, multipart file uploads or raw file streams to the URL held by the
 * inherited handler state. Every request path follows the same order: optional JVM-wide proxy
 * authenticator, a fresh PostMethod with an optional Basic Authorization header, a body chosen by
 * the overload, execution through getHttpClient, and a URLException for any status other than 200.
 * The no-URL overloads read getURL() and the inherited params collection. This lets callers
 * configure the handler once and then pick a sending style.
 */
package com.fs.dev.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;

public class URLPoster extends URLHandler
{
	
	public URLPoster()
	{
	}
	
	public URLPoster(String url)
	{
		setURL(url);
	}
	 
	/**
	 * Flags are matched case-insensitively, and each value flag reads the following argument
	 * without skipping it. A flag with no following argument is silently ignored. Only one request
	 * is sent, chosen in this priority: -file, then the -f files as multipart, then the raw -param
	 * string, then the collected parameters as a form.
	 */
	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				// Only the -file branch reads this flag, so -stream has no effect on -f uploads or
				// plain posts.
				boolean streaming = false;
				String para;
				String params = null, file = null;
				URLPoster handler = new URLPoster();
				Vector<FilePart> files = new Vector<FilePart>();
				for(int i = 0, isz = args.length; i<isz; i++)
				{
					para = args[i];
					if (para.equalsIgnoreCase("-url"))
					{
						if (args.length > i+1)
						{
							handler.setURL(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-user"))
					{
						if (args.length > i+1)
						{
							handler.addParameter("user", args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-file"))
					{
						if (args.length > i+1)
						{
							file = args[i+1];
						}
					}
					else if (para.equalsIgnoreCase("-f"))
					{
						if (args.length > i+1)
						{
							File f = new File(args[i+1]);
							files.add(new FilePart(f.getName(), f));
						}
					}
					else if (para.equalsIgnoreCase("-enc"))
					{
						if (args.length > i+1)
						{
							handler.setEncoding(args[i+1]);
						}
					}
					else if (para.equalsIgnoreCase("-type"))
					{
						if (args.length > i+1)
						{
							handler.setContentType(args[i+1]);
	
						}
					}
					else if (para.equalsIgnoreCase("-param"))
					{
						if (args.length > i+1)
						{
							params = args[i+1];
	
						}
					}
					else if (para.equalsIgnoreCase("-pr"))
					{
						if (args.length > i+1)
						{
							String paramName = args[i+1];
							// The split is at the first '=' only, so "a=b=c" gives name "a" and
							// value "b=c". A leading '=' (idx 0) or no '=' at all drops the
							// argument.
							int idx = paramName.indexOf("=");
							if (idx > 0)
							{
								String name = paramName.substring(0,idx);
								String value = paramName.substring(idx+1);
								handler.addParameter(name, value);
							}
						}
					}
					else if (para.equalsIgnoreCase("-stream"))
					{
						streaming = true;
					}
				}
				// A blank -file path falls through to the other branches instead of failing on an
				// empty file name.
				if (file != null && file.trim().length() > 0)
				{
					String result = null;
					if (streaming)
						result = handler.postStream(new File(file));
					else
						result = handler.post(new File(file));
					System.out.println("result = " + result);
				}
				else if (files != null && files.size() > 0)
				{
					FilePart[] fileparts = new FilePart[files.size()];
					files.toArray(fileparts);
					String result = handler.post(fileparts);
					System.out.println("result = " + result);
				}
				else
				{
					String result = null;
					if (params != null)
					{
						result = handler.post(handler.getURL(), params);
					}
					else
					{
						result = handler.post();
					}
					System.out.println("result = " + result);
				}

			}
			else
				usage();
		}
		catch(Exception ex)
		{
			// Every failure, including URLException for non-200 responses, ends here as a printed
			// stack trace, so the process exits normally either way.
			ex.printStackTrace();
		}
	}
	
	public static void usage()
	{
		System.out.println("USAGE : " + URLPoster.class);
		System.out.println("\t-url execute url");
		System.out.println("\t-file file to upload");
		System.out.println("\t-user user id");
		System.out.println("\t-enc encoding default UTF-8");
		System.out.println("\t-type content type");
		System.out.println("\t-pr parameter in format name=value");
	}
	
	@Override
	public String post() throws Exception
	{
		// pairs stays null when no parameters were added, and the varargs overload then sends a
		// request with no body.
		NameValuePair[] pairs = null;
		if (params.size() > 0)
		{
			pairs = new NameValuePair[params.size()];
			params.toArray(pairs);
		}
		return post(getURL(), pairs);
	}

	public String post(FilePart... fileparts) throws Exception
	{
		// Handler parameters become the multipart text fields, sent alongside the given file
		// parts.
		StringPart[] parts = serializeParameters();
		return post(getURL(), fileparts, parts);
	}
	
	public String post(File... files) throws Exception
	{
		StringPart[] parts = serializeParameters();
		return post(getURL(), files, parts);
	}
	
	public String post(String curURL, FilePart[] fileparts, StringPart... params) throws Exception
	{
		// A null or empty URL returns null without any network call, which callers cannot tell
		// apart from an empty response.
		if (curURL == null || curURL.equals(""))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println("post " + curURL + " : " + new Date());
		// Authenticator.setDefault is process-wide, so this proxy login stays in effect for later
		// connections made by any code in the JVM. A blank proxy user skips this step, while an
		// empty password is still accepted.
		if (this.getProxyUser() != null && !this.getProxyUser().trim().equals("") && this.getProxyPassword() != null)
		{
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(this.getProxyUser(), this.getProxyPassword()));
		}
		HttpClient client = this.getHttpClient();
		PostMethod post = new PostMethod(curURL);
		if (this.getBasicUser() != null && this.getBasicUser().trim().length() > 0)
		{
			// The credentials are encoded with the platform default charset, so non-ASCII user
			// names or passwords depend on the JVM locale.
			String basicAuth = this.getBasicUser() + ":" + this.getBasicPassword();
			byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
			String basicEncode = new String(basicBytes);
			System.out.println("basic authorize : " + this.getBasicUser());
			post.setRequestHeader("Authorization", "Basic " + basicEncode);
		}
		Part[] parts = null;
		// String parts fill the front of the array and file parts follow them. For example, 2
		// params and 3 files give size 5, with params at 0 and 1 and files at 2 to 4.
		int size = fileparts == null? 0:fileparts.length;
		int len = (params != null && params.length > 0) ? params.length : 0;
		size += len;
		parts = new Part[size];
		if (params != null && params.length > 0)
		{
			System.arraycopy(params, 0, parts, 0, params.length);
		}
		if (fileparts != null)
		{
			for(int i = 0, isz = fileparts.length; i<isz; i++)
			{
				parts[len + i] = fileparts[i];
			}
		}
		System.out.println("parts length = " + parts.length);
		// With neither params nor files, no entity is set and the POST goes out with an empty
		// body.
		if (parts.length > 0)
		{
			MultipartRequestEntity entry = new MultipartRequestEntity(parts, post.getParams());
			post.setRequestEntity(entry);
		}			
	
		int response = client.executeMethod(post);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		// Only exactly 200 counts as success; 201, 204 or redirects also raise URLException
		// carrying the response body, status code, reason phrase and URL.
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + post.getStatusLine());
			throw new URLException(post.getResponseBodyAsString(), post.getStatusLine().getStatusCode(), post.getStatusLine().getReasonPhrase(), curURL);
		}
		return post.getResponseBodyAsString();
	}

	public String post(String curURL, File[] files, StringPart... params) throws Exception
	{
		// A null array returns null, but an empty array still posts, carrying just the string
		// parts.
		if (files == null)
			return null;
		FilePart[] fileparts = new FilePart[files.length];
		for(int i = 0, isz = files.length; i<isz; i++)
		{
			File f = files[i];
			// Each file is sent as a generic binary part named after the file, with the handler
			// encoding as its charset.
			fileparts[i] = new FilePart(f.getName(), f, "application/octet-stream", this.getEncoding());
		}
		return post(curURL, fileparts, params);
	}
	
	public String post(String curURL, NameValuePair... paramValues) throws Exception
	{
		if (curURL == null || curURL.equals(""))
			return null;
		// Explicit values take precedence, and the stored parameters are used only when none are
		// passed.
		if ((paramValues == null || paramValues.length <= 0) && params.size() > 0)
		{
			paramValues = new NameValuePair[params.size()];
			params.toArray(paramValues);
		}
		long t1 = System.currentTimeMillis();
		System.out.println("post : " + curURL + " : " + new Date());
		if (this.getProxyUser() != null && !this.getProxyUser().trim().equals("") && this.getProxyPassword() != null)
		{
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(this.getProxyUser(), this.getProxyPassword()));
		}
		HttpClient client = this.getHttpClient();
		PostMethod post = new PostMethod(curURL);
		if (this.getBasicUser() != null && this.getBasicUser().trim().length() > 0)
		{
			String basicAuth = this.getBasicUser() + ":" + this.getBasicPassword();
			byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
			String basicEncode = new String(basicBytes);
			System.out.println("basic authorize : " + this.getBasicUser());
			post.setRequestHeader("Authorization", "Basic " + basicEncode);
		}
		int len = (paramValues != null && paramValues.length > 0) ? paramValues.length : 0;
		String datas;
		if (len > 0)
		{
			// The pairs are form-url-encoded into one string and sent with the handler content
			// type, which is expected to match that encoding.
			datas = EncodingUtil.formUrlEncode(paramValues, this.getEncoding());
			StringRequestEntity entry = new StringRequestEntity(datas, this.getContentType(), this.getEncoding());
			post.setRequestEntity(entry);
		}
		Header[] hdrs = post.getRequestHeaders();
		if (hdrs != null)
		{
			for(Header h:hdrs)
			{
				// Authorization values are masked so that the Base64 credentials never reach the
				// console.
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
			}
		}
		int response = client.executeMethod(post);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + post.getStatusLine());
			throw new URLException(post.getResponseBodyAsString(), post.getStatusLine().getStatusCode(), post.getStatusLine().getReasonPhrase(), curURL);
		}

		return post.getResponseBodyAsString();
	}
	
	@Override
	public String post(String curURL, String datas) throws Exception
	{
		if (curURL == null || curURL.equals(""))
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println("post : " + curURL + " : " + new Date());
		if (this.getProxyUser() != null && !this.getProxyUser().trim().equals("") && this.getProxyPassword() != null)
		{
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(this.getProxyUser(), this.getProxyPassword()));
		}
		HttpClient client = this.getHttpClient();
		PostMethod post = new PostMethod(curURL);
		// This overload sets Content-Type and Charset headers explicitly, unlike the form and
		// multipart paths, which rely on the entity.
		post.setRequestHeader("Content-Type", this.getContentType());
		post.setRequestHeader("Charset", this.getEncoding());
		if (this.getBasicUser() != null && this.getBasicUser().trim().length() > 0)
		{
			String basicAuth = this.getBasicUser() + ":" + this.getBasicPassword();
			byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
			String basicEncode = new String(basicBytes);
			System.out.println("basic authorize : " + this.getBasicUser());
			post.setRequestHeader("Authorization", "Basic " + basicEncode);
		}
		// A null or whitespace-only payload sends no body, although the headers above are still
		// present.
		if (datas != null && datas.trim().length() > 0)
		{
			post.setRequestEntity(new StringRequestEntity (datas,this.getContentType(),this.getEncoding()));
		}
		
		Header[] hdrs = post.getRequestHeaders();
		if (hdrs != null)
		{
			for(Header h:hdrs)
			{
				System.out.println(h.getName() + "=" + ("Authorization".equalsIgnoreCase(h.getName()) ? "****" : h.getValue()));
			}
		}
		
		int response = client.executeMethod(post);
		long t2 = System.currentTimeMillis();
		System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
		if (response != HttpStatus.SC_OK)
		{
			System.out.println("submit failure : " + post.getStatusLine());
			throw new URLException(post.getResponseBodyAsString(), post.getStatusLine().getStatusCode(), post.getStatusLine().getReasonPhrase(), curURL);
		}

		return post.getResponseBodyAsString();
	}
	
	public String postStream(File file, NameValuePair... paramValues) throws Exception
	{
		return postStream(this.getURL(), file, paramValues);
	}
	
	public String postStream(InputStream stream, NameValuePair... paramValues) throws Exception
	{
		return postStream(this.getURL(), stream, paramValues);
	}

	public String postStream(String curURL, File file, NameValuePair... paramValues) throws Exception
	{
		// The single file is wrapped in an array so that opening and closing the stream happen in
		// one place.
		return postStream(curURL, new File[]{file}, paramValues);
	}
	
	public String postStream(String curURL, File[] files, NameValuePair... paramValues) throws Exception
	{
		if (curURL == null || curURL.equals(""))
			return null;
		// With no files, the method returns null and makes no request.
		if (files != null && files.length > 0)
		{
			FileInputStream[] filestreams = new FileInputStream[files.length];
			try
			{
				// If opening a later file throws, the slots already filled are closed by the
				// finally block, and the unfilled slots stay null.
				for(int i = 0; i<files.length; i++)
				{
					filestreams[i] = new FileInputStream(files[i]);
				}
				return postStream(curURL, filestreams, paramValues);
			}
			finally
			{
				// the streams opened here are closed here, whether the post succeeds or fails
				for(FileInputStream filestream:filestreams)
				{
					if (filestream != null)
						filestream.close();
				}
			}
		}
		return null;
	}
	
	public String postStream(String curURL, InputStream stream, NameValuePair... paramValues) throws Exception
	{
		return postStream(curURL, new InputStream[]{stream}, paramValues);
	}
	
	public String postStream(String curURL, InputStream[] streams, NameValuePair... paramValues) throws Exception
	{
		if (curURL == null || curURL.equals(""))
			return null;
		if (streams == null || streams.length <= 0)
			return null;
		long t1 = System.currentTimeMillis();
		System.out.println("post stream " + curURL + " : " + new Date());
		if ((paramValues == null || paramValues.length <= 0) && params.size() > 0)
		{
			paramValues = new NameValuePair[params.size()];
			params.toArray(paramValues);
		}
		if (this.getProxyUser() != null && !this.getProxyUser().trim().equals("") && this.getProxyPassword() != null)
		{
			System.out.println("proxy user : " + getProxyUser());
			Authenticator.setDefault(new SimpleAuthenticator(this.getProxyUser(), this.getProxyPassword()));
		}
		// the body carries the stream, so parameters also go into the query string
		if (paramValues != null)
		{
			String datas = EncodingUtil.formUrlEncode(paramValues, this.getEncoding());
			
			int index = curURL.indexOf("?");
			if (index > 0)
			{
				curURL += "&" + datas;
			}
			else
				curURL += "?" + datas;
		}
		HttpClient client = this.getHttpClient();
		PostMethod post = new PostMethod(curURL);
		if (this.getBasicUser() != null && this.getBasicUser().trim().length() > 0)
		{
			String basicAuth = this.getBasicUser() + ":" + this.getBasicPassword();
			byte[] basicBytes = Base64.encodeBase64(basicAuth.getBytes());
			String basicEncode = new String(basicBytes);
			System.out.println("basic authorize : " + this.getBasicUser());
			post.setRequestHeader("Authorization", "Basic " + basicEncode);
		}
		
		if (paramValues != null)
		{
			for(int i = 0, isz = paramValues.length; i<isz; i++)
			{
				// Null entries in the array are skipped here, although they were already passed to
				// formUrlEncode above.
				if (paramValues[i] != null)
					post.addParameter(paramValues[i]);
			}
		}
		String result = null;
		// The same PostMethod is executed once per stream, so each stream becomes its own request
		// to the same URL. The elapsed time printed is measured from the start, so it is
		// cumulative.
		for(InputStream stream:streams)
		{
			InputStreamRequestEntity entry = new InputStreamRequestEntity(stream);
			post.setRequestEntity(entry);
		
			int response = client.executeMethod(post);
			long t2 = System.currentTimeMillis();
			System.out.println("response code = " + response + ", time = " + (t2 - t1) + " msecs.");
			// A failure on any stream throws at once, so streams already sent stay sent and later
			// ones are never posted.
			if (response != HttpStatus.SC_OK)
			{
				System.out.println("submit failure : " + post.getStatusLine());
				throw new URLException(post.getResponseBodyAsString(), post.getStatusLine().getStatusCode(), post.getStatusLine().getReasonPhrase(), curURL);
			}
			result = post.getResponseBodyAsString();
		}
		
		// Only the response body of the last stream is returned, and the earlier bodies are
		// discarded.
		return result;
	}

	
}
