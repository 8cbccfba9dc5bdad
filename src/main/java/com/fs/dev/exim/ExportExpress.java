package com.fs.dev.exim;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The schema of an export: the export type (e.g. xls, csv, pdf) and the ordered column headers,
 * each a field with its label.
 */
public class ExportExpress extends VersionAdapter implements Serializable {
	private String type = null;
	/**
	 * LinkedHashMap keeps insertion order as the column order, and a repeated put keeps the
	 * field's position.
	 */
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	public ExportExpress() {
		super();
	}

	public ExportExpress(String type) {
		super();
		this.type = type;
	}

	/**
	 * Add a header; a field added again keeps its place and takes the new label.
	 */
	public void addHeader(String field, String label) {
		if (field == null)
			return;
		// A null field is ignored; a null label uses the field name as the label.
		headers.put(field, label == null ? field : label);
	}

	public String fetchVersion() {
		// The parent's version lines come first.
		return super.fetchVersion() + ExportExpress.class + "=$Revision$\n";
	}

	public String getType() {
		return type;
	}

	public void removeHeaders() {
		headers.clear();
	}
}
