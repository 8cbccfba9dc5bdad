/*
 * Wraps Commons FileUpload to parse multipart form posts from a JSP page. initialize, or the
 * PageContext constructor, captures the request, response and servlet context and builds the disk
 * item factory and the parser. The setters tune those two objects, so they must come after
 * initialize and before upload. upload parses the request, keeps every item, and swaps the stored
 * request for a wrapper that also answers form fields as parameters; getFiles and getParameter
 * then search the kept items. clear drops all of this state, after which initialize is needed
 * again.
 */
package com.fs.dev.util;

import com.fs.interfaces.VersionInterface;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SmartUpload implements VersionInterface, Serializable {

	protected ServletRequest request = null;

	protected ServletResponse response = null;

	protected ServletContext application = null;

	private DiskFileItemFactory factory = null;

	private ServletFileUpload upload = null;

	/**
	 * Null until upload runs. It then holds both form fields and file items, in the order
	 * parseRequest returns them.
	 */
	private List<FileItem> items = null;

	public SmartUpload() {
		super();
	}

	public SmartUpload(PageContext pageContext) {
		super();
		initialize(pageContext);
	}

	/**
	 * Strips any client-side directory, cutting after the last backslash or forward slash, and
	 * otherwise after the server's separator. A leading separator is stripped as well.
	 */
	public static String getFileName(FileItem item) {
		if(item == null) {
			return null;
		}
		String filename = item.getName();
		// For example, "C:\docs\a.txt" is cut after the last backslash to "a.txt", while "a.txt"
		// has no separator and is returned unchanged.
		int index = Math.max(item.getName().lastIndexOf("\\"), item.getName().lastIndexOf("/"));
		if(index < 0) {
			index = item.getName().lastIndexOf(File.separator);
		}
		if(index >= 0) {
			filename = item.getName().substring(index+1);
		}
		return filename;
	}

	protected void finalize() throws Throwable  {
		request = null;
		response = null;
		application = null;
		factory = null;
		upload = null;
		if(items != null) {
			items.clear();
		}
		items = null;
		super.finalize();
	}

	public void clear() {
		// This empties the same list that the upload() wrapper reads, so form fields then vanish
		// from that wrapper's parameters.
		if(items != null) {
			items.clear();
		}
		items = null;
		upload = null;
		factory = null;
		request = null;
		response = null;
		application = null;
	}

	public String fetchVersion() {
		StringBuilder buf = new StringBuilder()
			.append(SmartUpload.class).append("=$Revision: FS-20151022-114151 $\n");
		return buf.toString();
	}
	
	public List<FileItem> getFiles() {
		// Returns null rather than an empty list when there are no file items or when upload has
		// not run.
		List<FileItem> result = null;
		if(items != null) {
			for(FileItem item:items) {
				if(item != null && !item.isFormField()) {
					if(result == null) {
						result = new ArrayList<FileItem>();
					}
					result.add(item);
				}
			}
			return result;
		}
		return result;
	}

	public List<FileItem> getItems() {
		return items;
	}

	public String getParameter(String name) {
		if(items != null) {
			for(FileItem item:items) {
				// The first form field with that name wins. File items are skipped.
				if(item != null && item.isFormField() &&
				   item.getFieldName().equals(name)) {
					return item.getString();
				}
			}
		}
		return null;
	}
	
	public ServletRequest getRequest() {
		return request;
	}
	
	public ServletResponse getResponse() {
		return response;
	}

	public void initialize(PageContext pageContext) {
		this.application = pageContext.getServletContext();
		this.request = pageContext.getRequest();
		this.response = pageContext.getResponse();
		
		factory = new DiskFileItemFactory();
		upload = new ServletFileUpload(factory);
		try {
			// The tracker deletes temporary files once their items are garbage collected. Any
			// failure in getting it is printed, and the factory then runs without one.
			factory.setFileCleaningTracker(FileCleanerCleanup.getFileCleaningTracker(application));
		}catch(Throwable ex) {
			ex.printStackTrace();
		}
	}

	public List<FileItem> parseRequest(HttpServletRequest request) throws Exception {
		// Requests that are not multipart are refused with a ServletException before any parsing.
		if(!ServletFileUpload.isMultipartContent(request)) {
			throw new ServletException("Not supported format (multipart need)");
		}
		return upload.parseRequest(request);
	}
	
	public void setProgressListener(ProgressListener progressListener) {
		upload.setProgressListener(progressListener);
	}

	public void setRepository(File temporaryDirectory) {
		factory.setRepository(temporaryDirectory);
	}

	public void setSizeMax(long sizeMax) {
		// Caps the size of the whole request. A larger request makes parseRequest fail.
		upload.setSizeMax(sizeMax);
	}

	public void setSizeThreshold(int threshold) {
		// Items larger than the threshold in bytes are written to the repository directory, and
		// smaller ones stay in memory.
		factory.setSizeThreshold(threshold);
	}

	public void setTotalMaxFileSize(long sizeMax) {
		// Sets the same whole-request limit as setSizeMax.
		upload.setSizeMax(sizeMax);
	}

	/**
	 * After parsing, getRequest() answers the form fields as parameters too, after those of the query string.
	 */
	public void upload() throws Exception {
		// The parsed list is kept in a final local so the anonymous wrapper below can read it.
		final List<FileItem> fields = items = parseRequest((HttpServletRequest)getRequest());
		request = new HttpServletRequestWrapper((HttpServletRequest)request) {
			public String getParameter(String name) {
				String[] values = getParameterValues(name);
				return values == null ? null : values[0];
			}
			public String[] getParameterValues(String name) {
				return getParameterMap().get(name);
			}
			public Enumeration<String> getParameterNames() {
				return Collections.enumeration(getParameterMap().keySet());
			}
			public Map<String, String[]> getParameterMap() {
				// The map is rebuilt on every call. Query-string values come first and each form
				// field value is appended: ?a=1 plus a field a=2 gives a -> [1, 2], and
				// getParameter("a") returns "1". File items are left out.
				Map<String, String[]> map = new LinkedHashMap<String, String[]>(super.getParameterMap());
				for(FileItem item:fields) {
					if(item.isFormField()) {
						String[] values = map.get(item.getFieldName());
						values = values == null ? new String[1] : Arrays.copyOf(values, values.length + 1);
						values[values.length - 1] = item.getString();
						map.put(item.getFieldName(), values);
					}
				}
				return map;
			}
		};
	}

}
