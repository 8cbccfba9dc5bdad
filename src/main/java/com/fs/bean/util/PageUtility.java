package com.fs.bean.util;

import com.fs.bean.SessionException;
import com.fs.bean.ctrl.Tracker;
import com.fs.bean.misc.Trace;
import com.fs.dev.exim.ExportExpress;
import com.fs.dev.version.VersionAdapter;
import com.fs.dev.util.SmartUpload;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The PageUtility Processor. This processor will
handle page processing.<BR><BR>

PageUtility.createAlertInfo()<BR>
PageUtility.createAlertMessage()<BR>
PageUtility.createApplication()<BR>
PageUtility.createControl()<BR>
PageUtility.createDefaultLines()<BR>
PageUtility.createDialogLayer()<BR>
PageUtility.createErrorInfo()<BR>
PageUtility.createExceptionMessage()<BR>
PageUtility.createExportControlLayer()<BR>
PageUtility.createExportLayer()<BR>
PageUtility.createPageWithLimit()<BR>
PageUtility.createPageWithNoLimit()<BR>
PageUtility.createWaitLayer()<BR>
PageUtility.displayPager()<BR>
PageUtility.getParameter()<BR>
PageUtility.hasMerged()<BR>
PageUtility.includeFooter()<BR>
PageUtility.includeHeader()<BR>
PageUtility.includeMenu()<BR>
PageUtility.initialPage()<BR><BR>

*/

public class PageUtility extends VersionAdapter implements Serializable {

	// line separator string. This is the value of
	// "line.separator" property.

	private static String LF = System.getProperty("line.separator");

	// server pager verifier

	private static String VERIFY_PAGER = "fsPager";

	// server merged pager verifier

	private static String VERIFY_MERGED = "fsMerged";
	
	private static void createExportSchema(ExportExpress export, GlobalBean fsGlobal, String progid, String[] fields, String language, String suffix) {
		if (export == null) return;
		if (progid == null) return;
		if (fields == null) return;
		if (language == null) language = "EN";
		// A header is written only when there are fields and a program id. Existing headers are
		// cleared first, so the field order here replaces any earlier order. The tracking step
		// still runs when no header is written.
		if ((fields.length > 0) && (progid.trim().length() > 0)) {
			String xmlfile = progid;
			// A program id without ".xml" gets that suffix to name its label file.
			if (progid.indexOf(".xml") < 0) xmlfile = progid + ".xml";
			LabelConfig config = new LabelConfig(xmlfile);
			config.load();
			export.removeHeaders();
			for (int i=0; i < fields.length; i++) {
				// The label key is the field name plus the suffix. A missing or empty label falls
				// back to the raw field name.
				String label = config.getLabel(fields[i] + suffix, language);
				export.addHeader(fields[i], ((label != null) && (label.length() > 0)) ? label : fields[i]);
			}
		}
		if (fsGlobal != null) {
			// The export type is logged through the tracker, after transform turns it into a
			// message with a default text.
			String message = fsGlobal.transform(export.getType(), "Export " + export.getType());
			Tracker.track(fsGlobal, message);
		}
	}

	/** Create the HTML data for alert informations.
	@param fsGlobal GlobalBean class
	@return the HTML data for alert informations */

	public static String createAlertInfo(GlobalBean fsGlobal) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		if ((fsGlobal.getFsInformation() != null) && (!fsGlobal.getFsInformation().equals("")))  {
			buf.append("<div class=\"bs-example\">").append(LF);
			buf.append("<div class=\"alert alert-dismissable alert-info\">").append(LF);
			buf.append("<button class=\"close\" data-dismiss=\"alert\">\u00d7</button>").append(LF);
			buf.append("<p>").append(BeanUtility.parseMessage(fsGlobal.getFsInformation())).append("</p>").append(LF);
			buf.append("</div>").append(LF);
			buf.append("</div>").append(LF);
		}
		return buf.toString();
	}

	/** Create the HTML data for alert informations.
	@param fsGlobal GlobalBean class
	@return the HTML data for alert informations */

	public static String createAlertMessage(GlobalBean fsGlobal) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		String fsAlertMsg = (String)GlobalVariable.getVariable("ALERT_MESSAGE");
		// The alert flag takes precedence. When the alert flag is on but there is no message, the
		// info branch is not tried.
		if ((fsAlertMsg != null) && (fsAlertMsg.equalsIgnoreCase("true")) && (fsGlobal.getFsMessage() != null) && (!fsGlobal.getFsMessage().equals(""))) {
			buf.append("<script language=\"JavaScript\">").append(LF);
			buf.append("alert(\"" + BeanUtility.parseMessage(fsGlobal.getFsMessage()) + "\");").append(LF);
			buf.append("</script>").append(LF);
		}
		else {
			String fsInfoMsg = (String)GlobalVariable.getVariable("INFO_MESSAGE");
			if ((fsInfoMsg != null) && (fsInfoMsg.equalsIgnoreCase("true")) && (fsGlobal.getFsInformation() != null) && (!fsGlobal.getFsInformation().equals(""))) {
				buf.append("<script language=\"JavaScript\">").append(LF);
				buf.append("alert(\"" + BeanUtility.parseMessage(fsGlobal.getFsInformation()) + "\");").append(LF);
				buf.append("</script>").append(LF);
			}
		}
		return buf.toString();
	}

	/** Create the HTML data for application properties.
	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@return the HTML data for application properties */

	public static String createApplication(HttpServletRequest request, HttpServletResponse response) {
		return "";
	}

	/** Create the HTML controller layer.

	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@return the HTML dialog and wait layers */

	public static String createControl(HttpServletRequest request, HttpServletResponse response) {
		StringBuilder buf  = new StringBuilder();
		buf.append(createDialogLayer());
		buf.append(createWaitLayer());
		return buf.toString();
	}

	/** Create the HTML form fill with default lines.

	@param fsLines int value indicate index to start
	@param fsDefaultLines int value indicate index to end
	@param fsCols int value indicate number of columns
	@return the HTML form default lines */

	public static String createDefaultLines(int fsLines, int fsDefaultLines, int fsCols) {
		StringBuilder buf  = new StringBuilder();
		// The bounds are inclusive, so lines 3..5 write three rows. Rows are classed "odd" or
		// "event" by the parity of the line index before the increment.
		while (fsLines <= fsDefaultLines) {
			String fsRowclass = "odd";
			if (((fsLines++) % 2) == 0) fsRowclass = "event";
			buf.append("<tr class=\"" + fsRowclass + " drowclass" + "\">").append(LF);
			for (int j=0; j < fsCols; j++)  {
				buf.append("<td>&nbsp;</td>").append(LF);
			}
			buf.append("</tr>").append(LF);
		}
		return buf.toString();
	}

	/** Create default dialog layer.

	@return the default dialog layer */

	public static  String createDialogLayer() {
		StringBuilder buf = new StringBuilder();
		buf.append("<div id=\"fsdialoglayer\" style=\"display:none;\"><span id=\"fsmsgbox\"></span></div>").append(LF);
		buf.append("<div id=\"fsacceptlayer\" style=\"display:none;\"><span id=\"fsacceptbox\"></span></div>").append(LF);
		return buf.toString();
	}

	/** Create the HTML data for error informations.
	@param fsGlobal GlobalBean class
	@return the HTML data for error informations */

	public static String createErrorInfo(GlobalBean fsGlobal) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		if ((fsGlobal.getFsMessage() != null) && (!fsGlobal.getFsMessage().equals("")))  {
			buf.append("<div class=\"bs-example\">").append(LF);
			buf.append("<div class=\"alert alert-dismissable alert-danger\">").append(LF);
			buf.append("<button class=\"close\" data-dismiss=\"alert\">\u00d7</button>").append(LF);
			buf.append("<p>").append(BeanUtility.parseMessage(fsGlobal.getFsMessage())).append("</p>").append(LF);
			buf.append("</div>").append(LF);
			buf.append("</div>").append(LF);
		}
		return buf.toString();
	}

	/** Create the exception message view.
	@param fsGlobal GlobalBean class
	@param underbanner true if the exception message is displayed under banner
	false if the exception message is displayed under title
	@return the HTML data for internal processor error */

	public static String createExceptionMessage(GlobalBean fsGlobal, boolean underbanner) {
		if (fsGlobal == null) return "";
		String fsUnderbanner = (String)GlobalVariable.getVariable("EXCEPTION_UNDERBANNER");
		StringBuilder buf  = new StringBuilder();
		// The message shows in exactly one place. The banner position is used unless
		// EXCEPTION_UNDERBANNER is "true", in which case the title position is used. Setting
		// EXCEPTION_MESSAGE to "false" hides it in both places.
		if (underbanner) {
			if ((fsUnderbanner == null) || (!fsUnderbanner.equalsIgnoreCase("true"))) {
				String fsExceptionMsg = (String)GlobalVariable.getVariable("EXCEPTION_MESSAGE");
				if ((fsExceptionMsg == null) || (!fsExceptionMsg.equalsIgnoreCase("false"))) {
					buf.append("<div id=\"fs_errmsg\" class=\"errmsgStyle\"><center><font color=\"red\">")
					.append(BeanUtility.preserveXML(fsGlobal.getFsMessage())).append("</font></center></div>").append(LF);
				}
			}
		}
		else {
			if ((fsUnderbanner != null) && (fsUnderbanner.equalsIgnoreCase("true"))) {
				String fsExceptionMsg = (String)GlobalVariable.getVariable("EXCEPTION_MESSAGE");
				if ((fsExceptionMsg == null) || (!fsExceptionMsg.equalsIgnoreCase("false"))) {
					buf.append("<div id=\"fs_errmsg\" class=\"errmsgStyle\"><center><font color=\"red\">")
					.append(BeanUtility.preserveXML(fsGlobal.getFsMessage())).append("</font></center></div>").append(LF);
				}
			}
		}
		return buf.toString();
	}

	/** Create the HTML controller layer.

	@return the HTML controller layer presented by table */

	public static String createExportControlLayer() {
		return createExportControlLayer(null);
	}

	/** Create the HTML controller layer.

	@param allowCustomizer the true value indicates allow customizer
	@param allowExporter the true value indicates allow exporter controller
	@return the HTML controller layer presented by table */

	public static String createExportControlLayer(boolean allowCustomizer, boolean allowExporter) {
		return createExportControlLayer(allowCustomizer, allowExporter, (String)null);
	}

	/** Create the HTML controller layer.

	@param allowCustomizer the true value indicates allow customizer
	@param allowExporter the true value indicates allow exporter controller
	@param allowExportText the true value indicates allow exporter for CSV file
	@param allowExportPDF the true value indicates allow exporter for PDF file
	@param addButtonText the text message on the add button
	@param alignment the alignment of the add button
	@param addonButtons the value of add-on buttons
	@param prefixColumns the value of prefix columns
	@return the HTML controller layer presented by table */

	public static String createExportControlLayer(boolean allowCustomizer, boolean allowExporter, boolean allowExportText,
		boolean allowExportPDF, String addButtonText, String alignment, String addonButtons, String prefixColumns) {
		StringBuilder buf  = new StringBuilder();
		// When no text is given, the icon font glyph wins over the configured text, and "Add" is
		// the last resort.
		if (addButtonText == null) {
			Object awesome = GlobalVariable.getVariable("ADD_CONTROLLER_WITH_AWESOME_FONT");
			if ((awesome != null) && ("true".equals(awesome.toString()))) {
				addButtonText = "&#xe824; Add";
			}
			else {
				Object addtext = GlobalVariable.getVariable("ADD_CONTROLLER_BUTTON_TEXT");
				if ((addtext != null) && (addtext.toString().trim().length() > 0)) {
					addButtonText = addtext.toString();
				}
				else addButtonText = "Add";
			}
		}
		if ((alignment == null) || (alignment.trim().length() <= 0)) alignment = "left";
		buf.append("<div id=\"fsexportcontrollayer\">").append(LF);
		buf.append("	<table id=\"fsexportcontroltable\" border=\"0\" class=\"export-control-table-class ui-state-default\">").append(LF);
		buf.append("		<tr id=\"fsexportcontrolrow\">").append(LF);
		if ((prefixColumns != null) && (prefixColumns.trim().length() > 0)) {
			buf.append("			" + prefixColumns);
		}
		buf.append("			<td align=\"" + alignment + "\"><input type=\"button\" id=\"fsinsertbutton\" value=\"").append(addButtonText).append("\" class=\"buttoninsert\"></input></td>").append(LF);
		if ((addonButtons != null) && (addonButtons.trim().length() > 0)) {
			buf.append("			" + addonButtons);
		}
		if (allowExporter) {
			buf.append("			<td align=\"right\" width=\"22px\"><a id=\"excel_export_linker\" class=\"export-controlclass export-linkclass excellinkclass\" onclick=\"try { exportExcelHandler(); } catch(ex) {}\"><img id=\"excelImage\" class=\"exportimgclass excelimgclass\" src=\"../images/excel.jpg\" width=\"20px\" height=\"20px\" alt=\"Excel\" title=\"Export Excel\"/></a></td>").append(LF);
			if (allowExportPDF) {
				buf.append("			<td align=\"right\" width=\"22px\"><a id=\"pdf_export_linker\" class=\"export-controlclass export-linkclass pdflinkclass\" onclick=\"try { exportPdfHandler(); } catch(ex) {}\"><img id=\"pdfImage\" class=\"exportimgclass pdfimgclass\" src=\"../images/pdf.jpg\" width=\"20px\" height=\"20px\" alt=\"PDF\" title=\"Export PDF\"/></a></td>").append(LF);
			}
			if (allowExportText) {
				buf.append("			<td align=\"right\" width=\"22px\"><a id=\"csv_export_linker\" class=\"export-controlclass export-linkclass csvlinkclass\" onclick=\"try { exportCsvHandler(); } catch(ex) {}\"><img id=\"csvImage\" class=\"exportimgclass csvimgclass\" src=\"../images/csv.jpg\" width=\"20px\" height=\"20px\" alt=\"CSV\" title=\"Export CSV\"/></a></td>").append(LF);
			}
		}
		if (allowCustomizer) {
			buf.append("			<td align=\"right\" width=\"22px\"><a id=\"custom_linker\" class=\"export-controlclass customlinkclass\" onclick=\"try { customizeHandler(); } catch(ex) {}\"><img id=\"customImage\" class=\"exportimgclass customimgclass\" src=\"../images/customs.png\" width=\"20px\" height=\"20px\" alt=\"Customize\" title=\"Customize\"/></a></td>");
		}
		// The customizer holder cell is always written, even when the customizer is off.
		buf.append("			<td align=\"right\" width=\"5px\"><div id=\"customizerlayer\"></div></td>");
		buf.append("			<td align=\"right\" width=\"10px\">&nbsp;</td>").append(LF);
		buf.append("		</tr>").append(LF);
		buf.append("	</table>").append(LF);
		buf.append("</div>").append(LF);
		return buf.toString();
	}

	/** Create the HTML controller layer.

	@param allowCustomizer the true value indicates allow customizer
	@param allowExporter the true value indicates allow exporter controller
	@param addButtonText the text message on the add button
	@return the HTML controller layer presented by table */

	public static String createExportControlLayer(boolean allowCustomizer, boolean allowExporter, String addButtonText) {
		return createExportControlLayer(allowCustomizer, allowExporter, false, true, addButtonText, null, null, null);
	}

	/** Create the HTML controller layer.

	@param addButtonText the text message on the add button
	@return the HTML controller layer presented by table */

	public static String createExportControlLayer(String addButtonText) {
		return createExportControlLayer(addButtonText, null);
	}

	/** Create the HTML controller layer.

	@param addButtonText the text message on the add button
	@param alignment the alignment of the add button
	@return the HTML controller layer presented by table */

	public static String createExportControlLayer(String addButtonText, String alignment) {
		return createExportControlLayer(addButtonText, alignment, null);
	}

	/** Create the HTML controller layer.

	@param addButtonText the text message on the add button
	@param alignment the alignment of the add button
	@param addonButtons the value of add-on buttons
	@return the HTML controller layer presented by table */

	public static String createExportControlLayer(String addButtonText, String alignment, String addonButtons) {
		return createExportControlLayer(addButtonText, alignment, addonButtons, null);
	}

	/** Create the HTML controller layer.

	@param addButtonText the text message on the add button
	@param alignment the alignment of the add button
	@param addonButtons the value of add-on buttons
	@param prefixColumns the value of prefix columns
	@return the HTML controller layer presented by table */

	public static String createExportControlLayer(String addButtonText, String alignment, String addonButtons, String prefixColumns) {
		String fsController = (String)GlobalVariable.getVariable("CONTROLLER_PANEL");
		// An unset panel flag still shows the panel. Only a value other than "true" hides it.
		if ((fsController != null) && (!"true".equalsIgnoreCase(fsController))) return "";
		String fsCustomizeController = (String)GlobalVariable.getVariable("CUSTOMIZE_CONTROLLER");
		String fsExporterController = (String)GlobalVariable.getVariable("EXPORTER_CONTROLLER");
		String fsExporterText = (String)GlobalVariable.getVariable("EXPORT_TEXT_CONTROLLER");
		String fsExporterPDF = (String)GlobalVariable.getVariable("EXPORT_PDF_CONTROLLER");
		return createExportControlLayer(((fsCustomizeController != null) && ("true".equalsIgnoreCase(fsCustomizeController))),  ((fsExporterController != null) && ("true".equalsIgnoreCase(fsExporterController))), ((fsExporterText != null) && ("true".equalsIgnoreCase(fsExporterText))), ((fsExporterPDF != null) && ("true".equalsIgnoreCase(fsExporterPDF))), addButtonText, alignment, addonButtons, prefixColumns);
	}

	/** Create default export layer.

	@return the default export layer */

	public static String createExportLayer() {
		String fsController = (String)GlobalVariable.getVariable("CONTROLLER_PANEL");
		String fsExporterController = (String)GlobalVariable.getVariable("EXPORTER_CONTROLLER");
		StringBuilder buf = new StringBuilder();
		buf.append("<div id=\"fsexportlayer\" style=\"display:none; position:absolute; left:1px; top:1px;\">").append(LF);
		// The exporter is on unless it is set exactly to "false". The comparison is case-sensitive
		// here, unlike the other flags.
		if ((fsController != null) && ("true".equalsIgnoreCase(fsController)) && ((fsExporterController == null) || (!"false".equals(fsExporterController)))) {
			String fsExporterPDF = (String)GlobalVariable.getVariable("EXPORT_PDF_CONTROLLER");
			buf.append("	<table id=\"fsexporttable\" border=\"0\">").append(LF);
			buf.append("		<tr>").append(LF);
			buf.append("			<td align=\"right\" width=\"22px\"><a id=\"export_excel_linker\" class=\"exportclass excellinkclass\" onclick=\"try { exportExcelHandler(); } catch(ex) {}\"><img id=\"excelExpImage\" class=\"exportimgclass excelimgclass\" src=\"../images/excel.jpg\" width=\"20px\" height=\"20px\" alt=\"Excel\"/></a></td>").append(LF);
			if ((fsExporterPDF != null) && ("true".equalsIgnoreCase(fsExporterPDF))) {
				buf.append("			<td align=\"right\" width=\"22px\"><a id=\"export_pdf_linker\" class=\"exportclass pdflinkclass\" onclick=\"try { exportPdfHandler(); } catch(ex) {}\"><img id=\"pdfExpImage\" class=\"exportimgclass pdfimgclass\" src=\"../images/pdf.jpg\" width=\"20px\" height=\"20px\" alt=\"Pdf\"/></a></td>").append(LF);
			}
			buf.append("			<td align=\"center\" width=\"20px\"><a id=\"export_close_linker\" class=\"exportclass closelinkclass\" onclick=\"try { hideLayer(fsexportlayer); } catch(ex) {}\"><img id=\"closeExpImage\" class=\"exportimgclass closeimgclass\" src=\"../images/close.gif\" width=\"12px\" height=\"12px\" alt=\"Close\"/></a></td>").append(LF);
			buf.append("		</tr>").append(LF);
			buf.append("	</table>").append(LF);
		}
		buf.append("</div>").append(LF);
		return buf.toString();
	}

	/** Create the export configuration schema from ExportExpress class
	by using field parameter to get labels. This is an advanced function,
	end developer need to submit the "fsFields" parameter including the list
	of field names with comma separated format such as "field1,field2,field3".
	The function will order field by parameter.

	@param export the ExportExpress class
	@param fsGlobal the GlobalBean class
	@param request the HttpServletRequest class */

	public static void createExportSchema(ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request) {
		createExportSchema(export, fsGlobal, request, "fsFields");
	}

	/** Create the export configuration schema from ExportExpress class
	by using field parameter to get labels. This is an advanced function,
	end developer need to submit the "fsFields" parameter including the list
	of field names with comma separated format such as "field1,field2,field3".
	The function will order field by parameter.

	@param export the ExportExpress class
	@param fsGlobal the GlobalBean class
	@param request the HttpServletRequest class
	@param paramName the parameter name used for field value */

	public static void createExportSchema(ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request, String paramName) {
		createExportSchema(export, fsGlobal, request, null, paramName);
	}

	/** Create the export configuration schema from ExportExpress class
	by using field parameter to get labels. This is an advanced function,
	end developer need to submit the "fsFields" parameter including the list
	of field names with comma separated format such as "field1,field2,field3".
	The function will order field by parameter.

	@param export the ExportExpress class
	@param fsGlobal the GlobalBean class
	@param request the HttpServletRequest class
	@param fields the fields */

	public static void createExportSchema(ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request, String[] fields) {
		createExportSchema(export, fsGlobal, request, fields, "fsFields");
	}

	/** Create the export configuration schema from ExportExpress class
	by using field parameter to get labels. This is an advanced function,
	end developer need to submit the "fsFields" parameter including the list
	of field names with comma separated format such as "field1,field2,field3".
	The function will order field by parameter.

	@param export the ExportExpress class
	@param fsGlobal the GlobalBean class
	@param request the HttpServletRequest class
	@param fields the fields
	@param paramName the parameter name used for field value */

	public static void createExportSchema(ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request, String[] fields, String paramName) {
		if (request == null) return;
		String language = (String)request.getAttribute("default_language");
		// The language is looked up on the request first, then in the session. A null here becomes
		// "EN" later.
		if (language == null) language = (String)request.getSession().getAttribute("default_language");
		// A non-empty list in the request parameter takes precedence over the fields argument. If
		// the parameter is absent, the fields argument is used.
		String[] fs_fields_ary = BeanUtility.split(request.getParameter(paramName), ",");
		if ((fs_fields_ary != null) && (fs_fields_ary.length > 0)) createExportSchema(export, fsGlobal, fs_fields_ary, language);
		else createExportSchema(export, fsGlobal, fields, language);
	}

	/** Create the export configuration schema from ExportExpress class
	by using field parameter to get labels. This is an advanced function,
	this function must use with fsFields array.

	@param export the ExportExpress class
	@param fsGlobal the GlobalBean class
	@param fields the field array
	@param language the default language */

	public static void createExportSchema(ExportExpress export, GlobalBean fsGlobal, String[] fields, String language) {
		// The program id comes from fsGlobal, so a null fsGlobal writes nothing at all.
		if (fsGlobal == null) return;
		createExportSchema(export, fsGlobal, fsGlobal.getFsProg(), fields, language, "_label");
	}

	/** Create the export configuration schema from ExportExpress class
	by using field parameter to get labels. This is an advanced function,
	end developer need to submit the "fsFields" parameter including the list
	of field names with comma separated format such as "field1,field2,field3".
	The function will order field by parameter.

	@param export the ExportExpress class
	@param progid the program id
	@param fields the field array
	@param language the default language */

	public static void createExportSchema(ExportExpress export, String progid, String[] fields, String language) {
		createExportSchema(export, null, progid, fields, language, "_label");
	}

	/** Create the export configuration schema from ExportExpress class
	by using field parameter to get labels. This is an advanced function,
	end developer need to submit the "fsFields" parameter including the list
	of field names with comma separated format such as "field1,field2,field3".
	The function will order field by parameter.

	@param export the ExportExpress class
	@param progid the program id
	@param fields the field array
	@param language the default language
	@param suffix the tag suffix */

	public static void createExportSchema(ExportExpress export, String progid, String[] fields, String language, String suffix) {
		createExportSchema(export, null, progid, fields, language, suffix);
	}

	/** Create Link Tag with CSS.

	@param fsAccessor AccessorBean class
	@return the Link Tag with CSS */

	public static String createLinkStyles(AccessorBean fsAccessor) {
		return createLinkStyles(fsAccessor, "theme_");
	}

	/** Create Link Tag with CSS.

	@param fsAccessor AccessorBean class
	@param prefix name CSS theme prefix
	@return the Link Tag with CSS */

	public static String createLinkStyles(AccessorBean fsAccessor, String prefix) {
		if (fsAccessor == null) return "";
		StringBuilder buf = new StringBuilder();
		String fsStyles = fsAccessor.getFsVar("fsStyles");
		if ((fsStyles != null) && (!fsStyles.equals(""))) {
			StringTokenizer token = new StringTokenizer(fsStyles, ",");
			int i = 0;
			while (token.hasMoreTokens()) {
				String fsLinker = token.nextToken();
				// A bare name containing ".css" is taken from the css folder with the prefix. Any
				// other bare name is treated as a jQuery UI theme name. Entries that contain '/'
				// are used as given.
				if (fsLinker.indexOf("/") < 0) {
					if (fsLinker.indexOf(".css") > 0) fsLinker = "../css/" + (prefix != null ? prefix : "") + fsLinker;
					else fsLinker = "../jquery/themes/" + fsLinker + "/jquery-ui-1.8.2.custom.css";
				}
				if (i > 0) buf.append("\n");
				buf.append("<link href=\"").append(fsLinker).append("\" rel=\"stylesheet\" type=\"text/css\" />\n");
				i++;
			}
		}
		return buf.toString();
	}

	/** Create main script.

	@param accessor The AccessorBean class
	@return The HTML content for main script file */

	public static String createMainScript(AccessorBean accessor) {
		return createScripts("MAIN_SCRIPT_FILE", null);
	}

	/** Create page between leap and no-leap. HTML > Table > Tr > Td.

	@param fsGlobal GlobalBean class
	@param fsRows the total records existed in data table
	@return the HTML pager */

	public static String createPageWithLimit(GlobalBean fsGlobal, int fsRows) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
		int fsPageNumber = 0;
		int fsPageNo = 0;
		int fsTotalPage = 0;
		int fsPages = fsGlobal.parseFsPage();
		int fsChapters = fsGlobal.parseFsChapter();
		// Counts pages as a ceiling division without '/'. For example 25 rows with 10 per chapter
		// gives 3 pages, and 0 rows gives 0. A chapter size of zero or less never advances i, so
		// the loop never ends while fsRows is positive.
		for (int i=0; i < fsRows; i += fsChapters) {
			fsTotalPage++;
		}
		if (fsRows > 0) {
			// When the row count divides evenly, a requested page past the last one is pulled back
			// by one. For example 20 rows at 10 per chapter makes 2 pages, so page 3 becomes 2.
			// This covers a page left pointing past the end after its last row was removed.
			int mod = fsRows % fsChapters;
			if (mod == 0) {
				int numOfPages = fsRows/fsChapters;
				if (fsPages > numOfPages) fsPages--;
			}
		}
		int fsStartIdx = fsPages;
		int fsLimit = fsGlobal.parseFsLimit();
		// A limit of zero or less falls back to the chapter size, so below this point fsLimit is
		// positive whenever the chapter size is.
		if (fsLimit <= 0) fsLimit = fsGlobal.parseFsChapter();
		int fsCounter = 0;
		// Finds which block of fsLimit page links holds the current page. For example page 12 with
		// a limit of 5 gives fsCounter 2 and fsStartIdx 2.
		while (fsStartIdx > fsLimit) {
			fsCounter++;
			fsStartIdx = fsStartIdx - fsLimit;
		}
		// Last page of the previous block, which is the target of the "<<" link. With page 12 and
		// limit 5 this is 10, and the links shown start at 11.
		int fsPreviousPage = fsCounter * fsLimit;
		// The first-page and previous-block links appear only once the current page lies beyond
		// the first block.
		if ((fsLimit > 0) && (fsPages > fsLimit)) {
			buf.append(table);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='1'; submit();\">|&lt;</A>");
			buf.append("</td>").append(LF);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='" + fsPreviousPage + "'; submit();\">&lt;&lt;</A>");
			buf.append("</td>").append(LF);
			// Clearing table after the first cell keeps the opening table and row tags from being
			// written more than once. The same pattern follows every cell below.
			table = "";
		}
		for (int i=0; i < fsRows; i += fsChapters) {
			fsPageNumber++;
			if (fsLimit > 0) {
				// Skips the page numbers that belong to earlier blocks.
				if (fsPageNumber <= fsPreviousPage) continue;
				else {
					fsPageNo++;
					// Once one block of numbers is written, a ">>" link goes to the last page of
					// the next block, capped at the total page count. For example with a limit of
					// 5 and 14 pages in total, the block 11..14 stops before this point, while
					// 1..5 links to page 10 and 6..10 to page 14.
					if (fsLimit < fsPageNo) {
						fsPageNumber += fsLimit - 1;
						if (fsPageNumber > fsTotalPage) fsPageNumber = fsTotalPage;
						buf.append(table);
						buf.append("<td class=\"page-column-class\">");
						buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='" + fsPageNumber + "'; submit();\">&gt;&gt;</A>");
						buf.append("</td>").append(LF);
						table = "";
						break;
					}
				}
			}
			String fsStyle = "";
			String fsSelected = "";
			// Page 0 comes from a request that has no page yet, so page 1 is marked as selected.
			if ((fsPages == fsPageNumber) || ((fsPageNumber == 1) && (fsPages == 0))) {
				fsStyle = "style='text-decoration:underline;'";
				fsSelected = "pageselectedclass";
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class " + fsSelected + "\">");
			buf.append("<A HREF=\"javascript:void(0);\" ").append(fsStyle).append(" class=\"pagenoclass ").append(fsSelected).append("\" onclick=\"if(this.disabled) return; fsPage.value='").append(fsPageNumber).append("'; submit();\">").append(fsPageNumber).append("</A>");
			buf.append("</td>").append(LF);
			table = "";
		}

		// fsPageNo goes past fsLimit only when the loop broke at a ">>" link, so the "last page"
		// link appears only then. The count that follows recomputes the total page count.
		if (fsLimit < fsPageNo) {
			fsPageNumber = 0;
			for (int i=0; i < fsRows; i += fsChapters) {
				fsPageNumber++;
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='" + fsPageNumber + "'; submit();\">&gt;|</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		// Empty when there are no rows, so no table is written at all.
		if (buf.length() > 0) buf.append("</tr></table>");
		return buf.toString();
	}

	/** Create page between leap and no-leap. HTML > Table > Tr > Td.

	@param jspPage jsp program name
	@param fsGlobal GlobalBean class
	@param fsRows the total records existed in data table
	@param fsChapter number of page chapter
	@param fsLimit number of limit
	@return the HTML pager */

	public static String createPageWithLimit(String jspPage, GlobalBean fsGlobal, int fsRows, int fsChapter, int fsLimit) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
		int fsPageNumber = 0;
		int fsPageNo = 0;
		int fsTotalPage = 0;
		int fsPages = fsGlobal.parseFsPage();
		int fsChapters = fsGlobal.parseFsChapter();
		for (int i=0; i < fsRows; i += fsChapters) {
			fsTotalPage++;
		}
		if (fsRows > 0) {
			int mod = fsRows % fsChapters;
			if (mod == 0) {
				int numOfPages = fsRows/fsChapters;
				if (fsPages > numOfPages) fsPages--;
			}
		}
		int fsStartIdx = fsPages;
		int fsCounter = 0;
		// a limit of zero or less means no limit
		while ((fsLimit > 0) && (fsStartIdx > fsLimit)) {
			fsCounter++;
			fsStartIdx = fsStartIdx - fsLimit;
		}
		// With no limit this stays 0, so no page number is skipped and every page is listed.
		int fsPreviousPage = fsCounter * fsLimit;
		if ((fsLimit > 0) && (fsPages > fsLimit)) {
			buf.append(table);
			buf.append("<td class=\"page-column-class\">");
			// The page links carry fsChapter and fsLimit from the arguments, but the page count
			// uses the chapter size from fsGlobal. The two should agree, or the numbers shown will
			// not match the rows fetched.
			buf.append("<A HREF=\"").append(jspPage).append("?fsAction=chapter&fsChapter=").append(fsChapter).append("&fsPage=1&fsLimit=").append(fsLimit).append("\" class=\"pagenoclass\">|&lt;</A>");
			buf.append("</td>").append(LF);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"").append(jspPage).append("?fsAction=chapter&fsChapter=").append(fsChapter).append("&fsPage=").append(fsPreviousPage).append("&fsLimit=").append(fsLimit).append("\" class=\"pagenoclass\">&lt;&lt;</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		for (int i=0; i < fsRows; i += fsChapters) {
			fsPageNumber++;
			if (fsLimit > 0) {
				if (fsPageNumber <= fsPreviousPage) continue;
				else {
					fsPageNo++;
					if (fsLimit < fsPageNo) {
						fsPageNumber += fsLimit - 1;
						if (fsPageNumber > fsTotalPage) fsPageNumber = fsTotalPage;
						buf.append(table);
						buf.append("<td class=\"page-column-class\">");
						buf.append("<A HREF=\"").append(jspPage).append("?fsAction=chapter&fsChapter=").append(fsChapter).append("&fsPage=").append(fsPageNumber).append("&fsLimit=").append(fsLimit).append("\" class=\"pagenoclass\">&gt;&gt;</A>");
						buf.append("</td>").append(LF);
						table = "";
						break;
					}
				}
			}
			String fsStyle = "";
			String fsSelected = "";
			if ((fsPages == fsPageNumber) || ((fsPageNumber == 1) && (fsPages == 0))) {
				fsStyle = "style='text-decoration:underline;'";
				fsSelected = "pageselectedclass";
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class " + fsSelected + "\">");
			buf.append("<A HREF=\"").append(jspPage).append("?fsAction=chapter&fsChapter=").append(fsChapter).append("&fsPage=").append(fsPageNumber).append("&fsLimit=").append(fsLimit).append("\" ").append(fsStyle).append(" class=\"pagenoclass ").append(fsSelected).append("\">").append(fsPageNumber).append("</A>").append(LF);
			buf.append("</td>").append(LF);
			table = "";
		}

		if (fsLimit < fsPageNo) {
			fsPageNumber = 0;
			for (int i=0; i < fsRows; i += fsChapters) {
				fsPageNumber++;
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"").append(jspPage).append("?fsAction=chapter&fsChapter=").append(fsChapter).append("&fsPage=").append(fsPageNumber).append("&fsLimit=").append(fsLimit).append("\" class=\"pagenoclass\">&gt;|</A>").append(LF);
			buf.append("</td>").append(LF);
			table = "";
		}
		if (buf.length() > 0) buf.append("</tr></table>");
		return buf.toString();
	}

	/** Create page between leap and no-leap. HTML > Table > Tr > Td.
	This tag support for Javascript function by using paging method
	under Ajax Method.

	@param jsFunction java script function
	@param jsForm java script form name
	@param fsGlobal GlobalBean class
	@param fsRows the total records existed in data table
	@return the HTML pager */

	public static String createPageWithLimits(String jsFunction, String jsForm, GlobalBean fsGlobal, int fsRows) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
		int fsPageNumber = 0;
		int fsPageNo = 0;
		int fsTotalPage = 0;
		int fsPages = fsGlobal.parseFsPage();
		int fsChapters = fsGlobal.parseFsChapter();
		for (int i=0; i < fsRows; i += fsChapters) {
			fsTotalPage++;
		}
		if (fsRows > 0) {
			int mod = fsRows % fsChapters;
			if (mod == 0) {
				int numOfPages = fsRows/fsChapters;
				if (fsPages > numOfPages) fsPages--;
			}
		}
		int fsStartIdx = fsPages;
		int fsLimit = fsGlobal.parseFsLimit();
		// Same fallback as createPageWithLimit. When jsFunction is null, each link only sets
		// fsPage on jsForm and submits it.
		if (fsLimit <= 0) fsLimit = fsChapters;
		int fsCounter = 0;
		while (fsStartIdx > fsLimit) {
			fsCounter++;
			fsStartIdx = fsStartIdx - fsLimit;
		}
		int fsPreviousPage = fsCounter * fsLimit;
		if ((fsLimit > 0) && (fsPages > fsLimit)) {
			buf.append(table);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='1'; ");
			// When given, the function is called as jsFunction(form, page) instead of a plain form
			// submit.
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",1);\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append("|&lt;</A>");
			buf.append("</td>").append(LF);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPreviousPage).append("'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPreviousPage).append(");\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append("&lt;&lt;</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		for (int i=0; i < fsRows; i += fsChapters) {
			fsPageNumber++;
			if (fsLimit > 0) {
				if (fsPageNumber <= fsPreviousPage) continue;
				else {
					fsPageNo++;
					if (fsLimit < fsPageNo) {
						fsPageNumber += fsLimit - 1;
						if (fsPageNumber > fsTotalPage) fsPageNumber = fsTotalPage;
						buf.append(table);
						buf.append("<td class=\"page-column-class\">");
						buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPageNumber).append("'; ");
						if (jsFunction != null) {
							buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPageNumber).append(");\">");
						}
						else buf.append(jsForm).append(".submit();\">");
						buf.append("&gt;&gt;</A>");
						buf.append("</td>").append(LF);
						table = "";
						break;
					}
				}
			}
			String fsStyle = "";
			String fsSelected = "";
			if ((fsPages == fsPageNumber) || ((fsPageNumber == 1) && (fsPages == 0))) {
				fsStyle = "style='text-decoration:underline;'";
				fsSelected = "pageselectedclass";
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class " + fsSelected + "\">");
			buf.append("<A HREF=\"javascript:void(0);\" ").append(fsStyle).append(" class=\"pagenoclass ").append(fsSelected).append("\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPageNumber).append("'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPageNumber).append(");\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append(fsPageNumber).append("</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		if (fsLimit < fsPageNo) {
			fsPageNumber = 0;
			for (int i=0; i < fsRows; i += fsChapters) {
				fsPageNumber++;
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPageNumber).append("'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPageNumber).append(");\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append("&gt;|</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		if (buf.length() > 0) buf.append("</tr></table>");
		return buf.toString();
	}

	/** Create page no-leap. HTML > Table > Tr > Td.

	@param fsGlobal GlobalBean class
	@param fsRows the total records existed in data table
	@return the HTML pager */

	public static String createPageWithNoLimit(GlobalBean fsGlobal, int fsRows) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
		int fsPageNumber = 0;
		int fsPages = fsGlobal.parseFsPage();
		int fsChapters = fsGlobal.parseFsChapter();
		for (int i=0; i < fsRows; i += fsChapters) {
			fsPageNumber++;
			String fsStyle = "";
			String fsSelected = "";
			// Only an exact match is marked, so page 0 marks no page. All pages are listed, with
			// no block navigation.
			if (fsPages == fsPageNumber) {
				fsStyle = "style='text-decoration:underline;'";
				fsSelected = "pageselectedclass";
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class " + fsSelected + "\">");
			buf.append("<A HREF=\"javascript:void(0);\" ").append(fsStyle).append(" class=\"pagenoclass ").append(fsSelected).append("\" onclick=\"if(this.disabled) return; fsPage.value='").append(fsPageNumber).append("'; submit()\">").append(fsPageNumber).append("</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		if (buf.length() > 0) buf.append("</tr></table>");
		return buf.toString();
	}

	/** Create page no-leap. HTML > Table > Tr > Td.

	@param jspPage jsp program name
	@param fsGlobal GlobalBean class
	@param fsRows the total records existed in data table
	@param fsChapter number of page chapter
	@return the HTML pager */

	public static String createPageWithNoLimit(String jspPage, GlobalBean fsGlobal, int fsRows, int fsChapter) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
		int fsPageNumber = 0;
		int fsPages = fsGlobal.parseFsPage();
		int fsChapters = fsGlobal.parseFsChapter();
		for (int i=0; i < fsRows; i += fsChapters) {
			fsPageNumber++;
			String fsStyle = "";
			String fsSelected = "";
			if (fsPages == fsPageNumber) {
				fsStyle = "style='text-decoration:underline;'";
				fsSelected = "pageselectedclass";
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class " + fsSelected + "\">");
			buf.append("<A HREF=\"").append(jspPage).append("?fsAction=chapter&fsChapter=").append(fsChapter).append("&fsPage=").append(fsPageNumber).append("\" ").append(fsStyle).append(" class=\"pagenoclass ").append(fsSelected).append("\">").append(fsPageNumber).append("</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		if (buf.length() > 0) buf.append("</tr></table>");
		return buf.toString();
	}

	/** Create page no-leap. HTML > Table > Tr > Td.
	This tag support for Javascript function by using paging method
	under Ajax Method.

	@param jsFunction java script function
	@param jsForm java script form name
	@param fsGlobal GlobalBean class
	@param fsRows the total records existed in data table
	@return the HTML pager */

	public static String createPageWithNoLimits(String jsFunction, String jsForm, GlobalBean fsGlobal, int fsRows) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
		int fsPageNumber = 0;
		int fsPages = fsGlobal.parseFsPage();
		int fsChapters = fsGlobal.parseFsChapter();
		for (int i=0; i < fsRows; i += fsChapters) {
			fsPageNumber++;
			String fsStyle = "";
			String fsSelected = "";
			if (fsPages == fsPageNumber) {
				fsStyle = "style='text-decoration:underline;'";
				fsSelected = "pageselectedclass";
			}
			buf.append(table);
			buf.append("<td class=\"page-column-class " + fsSelected + "\">");
			buf.append("<A HREF=\"javascript:void(0);\" ").append(fsStyle).append(" class=\"pagenoclass ").append(fsSelected).append("\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPageNumber).append("'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPageNumber).append(");\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append(fsPageNumber).append("</A>");
			buf.append("</td>").append(LF);
			table = "";
		}
		if (buf.length() > 0) buf.append("</tr></table>");
		return buf.toString();
	}

	/** Create page between leap and no-leap. HTML > Table > Tr > Td.
	This tag support for Javascript function.

	@param jsFunction java script function
	@param jsForm java script form name
	@param fsGlobal GlobalBean class
	@param fsRows the total records existed in data table
	@return the HTML Paging */

	public static String createPaging(String jsFunction, String jsForm, GlobalBean fsGlobal, int fsRows) {
		if (fsGlobal == null) return "";
		StringBuilder buf  = new StringBuilder();
		// Writes Bootstrap-style list markup instead of table cells. Unlike the other limit
		// pagers, it does not pull back a requested page that lies past the end.
		String table = "<ul id=\"fspagertable\" class=\"page-table-class pagination pagination-sm\" >";
		int fsPageNumber = 0;
		int fsPageNo = 0;
		int fsTotalPage = 0;
		int fsPages = fsGlobal.parseFsPage();
		int fsChapters = fsGlobal.parseFsChapter();
		for (int i=0; i < fsRows; i += fsChapters) {
			fsTotalPage++;
		}
		int fsStartIdx = fsPages;
		int fsLimit = fsGlobal.parseFsLimit();
		if (fsLimit <= 0) fsLimit = fsChapters;
		int fsCounter = 0;
		while (fsStartIdx > fsLimit) {
			fsCounter++;
			fsStartIdx = fsStartIdx - fsLimit;
		}
		int fsPreviousPage = fsCounter * fsLimit;
		if ((fsLimit > 0) && (fsPages > fsLimit)) {
			buf.append(table);
			buf.append("<li class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='1'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",1);\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append("|&lt;</A>");
			buf.append("</li>").append(LF);
			buf.append("<li class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPreviousPage).append("'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPreviousPage).append(");\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append("&lt;&lt;</A>");
			buf.append("</li>").append(LF);
			table = "";
		}
		for (int i=0; i < fsRows; i += fsChapters) {
			fsPageNumber++;
			if (fsLimit > 0) {
				if (fsPageNumber <= fsPreviousPage) continue;
				else {
					fsPageNo++;
					if (fsLimit < fsPageNo) {
						fsPageNumber += fsLimit - 1;
						if (fsPageNumber > fsTotalPage) fsPageNumber = fsTotalPage;
						buf.append(table);
						buf.append("<li class=\"page-column-class\">");
						buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPageNumber).append("'; ");
						if (jsFunction != null) {
							buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPageNumber).append(");\">");
						}
						else buf.append(jsForm).append(".submit();\">");
						buf.append("&gt;&gt;</A>");
						buf.append("</li>").append(LF);
						table = "";
						break;
					}
				}
			}
			String fsStyle = "";
			String fsSelected = "";
			if ((fsPages == fsPageNumber) || ((fsPageNumber == 1) && (fsPages == 0))) {
				fsStyle = "style='text-decoration:underline;'";
				// "active" is added here for the pagination styling.
				fsSelected = "pageselectedclass active";
			}
			buf.append(table);
			buf.append("<li class=\"page-column-class " + fsSelected + "\">");
			buf.append("<A HREF=\"javascript:void(0);\" ").append(fsStyle).append(" class=\"pagenoclass ").append(fsSelected).append("\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPageNumber).append("'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPageNumber).append(");\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append(fsPageNumber).append("</A>");
			buf.append("</li>").append(LF);
			table = "";
		}
		if (fsLimit < fsPageNo) {
			fsPageNumber = 0;
			for (int i=0; i < fsRows; i += fsChapters) {
				fsPageNumber++;
			}
			buf.append(table);
			buf.append("<li class=\"page-column-class\">");
			buf.append("<A HREF=\"javascript:void(0);\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; ").append(jsForm).append(".fsPage.value='").append(fsPageNumber).append("'; ");
			if (jsFunction != null) {
				buf.append(jsFunction).append("(").append(jsForm).append(",").append(fsPageNumber).append(");\">");
			}
			else buf.append(jsForm).append(".submit();\">");
			buf.append("&gt;|</A>");
			buf.append("</li>").append(LF);
			table = "";
		}
		if (buf.length() > 0) buf.append("</ul>");
		return buf.toString();
	}

	/** Create parameter from fsPager and fsPeriodical.

	@param prefix the prefix before name
	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@return the HTML data for fsPager and fsPeriodical */

	public static String createParameters(String prefix, HttpServletRequest request, HttpServletResponse response) {
		// The parameter values are passed through preserveXML before they are appended after the
		// prefix.
		String fsPager = BeanUtility.preserveXML(request.getParameter("fsPager"));
		String fsPeriodical = BeanUtility.preserveXML(request.getParameter("fsPeriodical"));
		StringBuffer buffer = new StringBuffer();
		if ((fsPager != null) && (fsPager.trim().length() > 0)) {
			buffer.append(prefix == null ? "" : prefix);
			buffer.append("fsPager=");
			buffer.append(fsPager);
		}
		if ((fsPeriodical != null) && (fsPeriodical.trim().length() > 0)) {
			buffer.append(prefix == null ? "" : prefix);
			buffer.append("fsPeriodical=");
			buffer.append(fsPeriodical);
		}
		return buffer.toString();
	}

	/** Create Polling Service Handler by using default tracking handler
	which defined in global variables with the key "SESSION_TRACKING_HANDLER".

	@param request The HttpServletRequest class
	@param periodical Default minute periodical
	@param jQuery True value is jQuery mode and False value is Ajax mode
	@return The value of polling handler */

	public static String createPeriodical(HttpServletRequest request, int periodical, boolean jQuery) {
		String fs_handler = (String)GlobalVariable.getVariable("SESSION_TRACKING_HANDLER");
		if ((fs_handler == null) || (fs_handler.trim().length() <= 0)) fs_handler = "../jsp/track.jsp";
		return createPeriodical(request, periodical, jQuery, fs_handler);
	}

	/** Create Polling Service Handler.

	@param request The HttpServletRequest class
	@param periodical Default minute periodical
	@param jQuery True value is jQuery mode and False value is Ajax mode
	@param handler Service handler
	@return The value of polling handler */

	public static String createPeriodical(HttpServletRequest request, int periodical, boolean jQuery, String handler) {
		int fs_periodical = 0;
		if (request != null) {
			String fsPeriodical = request.getParameter("fsPeriodical");
			if ((fsPeriodical == null) || (fsPeriodical.trim().length() <= 0)) {
				fsPeriodical = (String)request.getAttribute("fsPeriodical");
				if ((fsPeriodical == null) || (fsPeriodical.trim().length() <= 0)) {
					fsPeriodical = (String)request.getSession().getAttribute("fsPeriodical");
				}
			}
			if ((fsPeriodical != null) && (fsPeriodical.trim().length() > 0)) {
				try {
					// A value that is not a number is treated as absent rather than failing the
					// page.
					fs_periodical = Integer.parseInt(fsPeriodical);
				} catch(Exception ex) { fs_periodical = 0; }
			}
		}
		// The order of precedence is the request value, then the argument, then the global
		// interval. All three are in minutes and are converted to milliseconds below. For example
		// 5 minutes gives 300000.
		if (fs_periodical > 0) periodical = fs_periodical;
		if (periodical <= 0) {
			Object fs_periodicalInterval = GlobalVariable.getVariable("SESSION_TRACKING_INTERVAL");
			if (fs_periodicalInterval != null) {
				try {
					periodical = Integer.parseInt(fs_periodicalInterval.toString());
				} catch(Exception ex) { periodical = 0; }
			}
		}
		if (periodical > 0) {
			fs_periodical = periodical * 60000;
			if (jQuery) {
				return "<script type=\"text/javascript\">fs_polling = setInterval(function() { $.ajax({ url : \"" + handler + "?seed=\"+Math.random(), type : \"POST\" }); }," + fs_periodical + ");</script>";
			}
			else {
				return "<script type=\"text/javascript\">fs_polling = setInterval(function() { var fs_request = null; if(window.XMLHttpRequest){ fs_request = new XMLHttpRequest(); }else if(window.ActiveXObject){ fs_request = new ActiveXObject(\"MSXML.DOMDocument\"); } fs_request.open(\"GET\",\"" + handler + "?seed=\"+Math.random(),true); fs_request.send(null); }," + fs_periodical + "); </script>";
			}
		}
		else return "";
	}

	/** Create Script Content from Global properties.

	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@return the script content */

	public static String createScripts(HttpServletRequest request, HttpServletResponse response) {
		return createScripts(request, response, true, true, true);
	}

	/** Create Script Content from Global properties.

	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@param firstStepped true value indicates to write only the fs_periodical variable
	@return the script content */

	public static String createScripts(HttpServletRequest request, HttpServletResponse response, boolean firstStepped) {
		return createScripts(request, response, firstStepped, true);
	}

	/** Create Script Content from Global properties.

	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@param firstStepped true value indicates to write only the fs_periodical variable
	@param jQuery true value indicates jquery in use
	@return the script content */

	public static String createScripts(HttpServletRequest request, HttpServletResponse response, boolean firstStepped, boolean jQuery) {
		return createScripts(request, response, firstStepped, jQuery, false);
	}

	/** Create Script Content from Global properties.

	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@param firstStepped true value indicates to write only the fs_periodical variable
	@param jQuery true value indicates jquery in use
	@param createLanguage true value indicates to create default language
	@return the script content */

	public static String createScripts(HttpServletRequest request, HttpServletResponse response, boolean firstStepped, boolean jQuery, boolean createLanguage) {
		StringBuilder result = new StringBuilder("");
		if (request != null) {
			String fsPeriodical = request.getParameter("fsPeriodical");
			if ((fsPeriodical == null) || (fsPeriodical.trim().length() <= 0)) {
				fsPeriodical = (String)request.getAttribute("fsPeriodical");
				if ((fsPeriodical == null) || (fsPeriodical.trim().length() <= 0)) {
					fsPeriodical = (String)request.getSession().getAttribute("fsPeriodical");
				}
			}
			if ((fsPeriodical != null) && (fsPeriodical.trim().length() > 0)) {
				// Falls back to the global interval when the request value is not a number. That
				// second parse is not guarded, so a bad global value throws out of this method.
				int fs_periodical = 10;
				try {
					fs_periodical = Integer.parseInt(fsPeriodical);
				} catch(Exception ex) {
					Object fs_periodicalInterval = GlobalVariable.getVariable("SESSION_TRACKING_INTERVAL");
					if (fs_periodicalInterval != null) {
						fs_periodical = Integer.parseInt(fs_periodicalInterval.toString());
					}
					else fs_periodical = 10;
				}
				try {
					GlobalBean fsGlobal = (GlobalBean)request.getAttribute("fsGlobal");
					if (fsGlobal == null) fsGlobal = (GlobalBean)request.getSession().getAttribute("fsGlobal");
					if (fsGlobal != null) fsGlobal.setFsPeriodical(String.valueOf(fs_periodical));
				}
				catch (Exception ex) { }
				// In the first step only the interval is written as a script variable. Otherwise
				// the polling script itself is written.
				if (firstStepped) {
					result.append("<script type=\"text/javascript\">fs_periodical=" + fs_periodical + ";</script>").toString();
				}
				else result.append(createPeriodical(request, fs_periodical, jQuery));
			}
			if (createLanguage) {
				try {
					String deflang = (String)request.getAttribute("default_language");
					if (deflang == null) {
						deflang = (String)request.getSession().getAttribute("default_language");
					}
					if ((deflang != null) && (deflang.trim().length() > 0)) {
						result.append("\n<script type=\"text/javascript\">fs_default_language = '" + deflang + "';</script>\n");
					}
				}
				catch (Exception ex) { }
			}
		}
		return result.toString();
	}

	/** Create Script Content from Global properties.

	@param variable the variable key name in global properties
	@return the script content */

	public static String createScripts(String variable) {
		return createScripts(variable, null);
	}

	/** Create Script Content from Global properties.

	@param variable the variable key name in global properties
	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@return the script content */

	public static String createScripts(String variable, HttpServletRequest request, HttpServletResponse response) {
		StringBuilder buf = new StringBuilder();
		buf.append(createScripts(variable));
		buf.append(createScripts(request, response));
		return buf.toString();
	}

	/** Create Script Content from Global properties.

	@param variable the variable key name in global properties
	@param defaultScripts The scripts to join which if variable is null
	@return the script content */

	public static String createScripts(String variable, String defaultScripts) {
		return createScripts(variable, defaultScripts, null);
	}

	/** Create Script Content from Global properties.

	@param variable the variable key name in global properties
	@param defaultScripts The scripts to join which if variable is null
	@param addingScripts The adding scripts to join
	@return the script content */

	public static String createScripts(String variable, String defaultScripts, String addingScripts) {
		// One timestamp is appended to every script URL in a single call, so browsers refetch the
		// files instead of using a cached copy.
		long curtime = System.currentTimeMillis();
		StringBuilder buf = new StringBuilder();
		String fsScripts = (String)GlobalVariable.getVariable(variable);
		if ((fsScripts == null) || (fsScripts.trim().length() <= 0)) fsScripts = defaultScripts;
		if ((fsScripts != null) && (fsScripts.trim().length() > 0)) {
			StringTokenizer token = new StringTokenizer(fsScripts, ",");
			while (token.hasMoreTokens()) {
				String fsScript = token.nextToken();
				// Each comma-separated entry becomes its own script tag. An empty string leaves
				// the set of tags unchanged.
				buf.append("<script type=\"text/javascript\" src=\"" + fsScript + "?" + curtime + "\"></script>\n");
			}
		}
		if ((addingScripts != null) && (addingScripts.trim().length() > 0)) {
			StringTokenizer token = new StringTokenizer(addingScripts, ",");
			while (token.hasMoreTokens()) {
				String fsScript = token.nextToken();
				buf.append("<script type=\"text/javascript\" src=\"" + fsScript + "?" + curtime + "\"></script>\n");
			}
		}
		return buf.toString();
	}

	/** Create Link Tag Content from Global properties.

	@param variable the variable key name in global properties
	@return the link content */

	public static String createStyles(String variable) {
		return createStyles(variable, null);
	}

	/** Create Link Tag Content from Global properties.

	@param variable the variable key name in global properties
	@param defaultStyles The styles to join which if variable is null
	@return the link content */

	public static String createStyles(String variable, String defaultStyles) {
		return createStyles(variable, defaultStyles, null);
	}

	/** Create Link Tag Content from Global properties.

	@param variable the variable key name in global properties
	@param defaultStyles The styles to join which if variable is null
	@param addingStyles The adding styles to join
	@return the link content */

	public static String createStyles(String variable, String defaultStyles, String addingStyles) {
		long curtime = System.currentTimeMillis();
		StringBuilder buf = new StringBuilder();
		String fsStyles = (String)GlobalVariable.getVariable(variable);
		if ((fsStyles == null) || (fsStyles.trim().length() <= 0)) fsStyles = defaultStyles;
		if ((fsStyles != null) && (fsStyles.trim().length() > 0)) {
			StringTokenizer token = new StringTokenizer(fsStyles, ",");
			while (token.hasMoreTokens()) {
				String fsLinker = token.nextToken();
				buf.append("<link href=\"" + fsLinker + "?" + curtime + "\" rel=\"stylesheet\" type=\"text/css\" />\n");
			}
		}
		if ((addingStyles != null) && (addingStyles.trim().length() > 0)) {
			StringTokenizer token = new StringTokenizer(addingStyles, ",");
			while (token.hasMoreTokens()) {
				String fsLinker = token.nextToken();
				buf.append("<link href=\"" + fsLinker + "?" + curtime + "\" rel=\"stylesheet\" type=\"text/css\" />\n");
			}
		}
		return buf.toString();
	}

	/** Create default wait layer.

	@return the default wait layer */

	public static String createWaitLayer() {
		StringBuilder buf = new StringBuilder();
		buf.append("<div id=\"fswaitlayer\" style=\"display:none; position:absolute; left:1px; top:1px; z-Index:9999;\"><img id=\"waitImage\" class=\"waitimgclass\" src=\"../images/wait.gif\" width=\"50px\" height=\"50px\"/></div>").append(LF);
		return buf.toString();
	}

	/** Check if should dispatch request or not.

	@return  True value indicates to dispatch */

	public static boolean dispatchRequest() {
		return dispatchRequest(null);
	}

	/** Check if should dispatch request or not.

	@param request The HttpServletRequest class
	@return  True value indicates to dispatch */

	public static boolean dispatchRequest(HttpServletRequest request) {
		if (request != null) {
			String fs_dispatcher = request.getParameter("fsDispatcher");
			if ((fs_dispatcher != null) && (fs_dispatcher.trim().length() > 0)) {
				// An explicit request parameter overrides the global setting. Any value other than
				// "true" gives false.
				return Boolean.valueOf(fs_dispatcher);
			}
		}
		Object fs_dispatch = GlobalVariable.getVariable("MAIN_DISPATCH");
		if ((fs_dispatch != null) && ("true".equalsIgnoreCase(fs_dispatch.toString()))) {
			return true;
		}
		else return false;
	}

	/** Check if should display pager or not.
	If the pager value is "all" or "alls" the pager is displayed.
	If the pager value differs from the verify value it returns false
	which pager doesn't display.

	@param request HttpServletRequest class
	@param verifyValue verify value
	@return the boolean which if it's true then pager
	be displayed and false pager be hidden */

	public static boolean displayPager(HttpServletRequest request, String verifyValue) {
		return displayPager(request, VERIFY_PAGER, verifyValue);
	}

	/** Check if should display pager or not.
	If the pager value is "all" or "alls" the pager is displayed.
	If the pager value differs from the verify value it returns false
	which pager doesn't display.

	@param request HttpServletRequest class
	@param verifyKey verify key
	@param verifyValue verify value
	@return the boolean which if it's true then pager
	be displayed and false pager be hidden */

	public static boolean displayPager(HttpServletRequest request, String verifyKey, String verifyValue) {
		if (request != null) {
			if ((verifyKey == null) || (verifyKey.trim().length() <= 0)) verifyKey = VERIFY_PAGER;
			String checkerValue = request.getParameter(verifyKey);
			// A pager value that differs from the verify value hides the pager, unless it is "all"
			// or "alls". A missing value, or a missing verify value, shows it.
			if ((checkerValue != null) && (checkerValue.trim().length() > 0) && (verifyValue != null) && (!verifyValue.equalsIgnoreCase(checkerValue))) {
				if ("all".equalsIgnoreCase(checkerValue) || "alls".equalsIgnoreCase(checkerValue)) return true;
				else return false;
			}
			else return true;
		}
		else return true;
	}

	/** Check if should display tablet mode (non-pager) or not.

	@param request HttpServletRequest class
	@return the boolean which if it's true then pager
	be displayed and false pager be hidden */

	public static boolean displayTablet(HttpServletRequest request) {
		return displayTablet(request, VERIFY_PAGER);
	}

	/** Check if should display tablet mode (non-pager) or not.

	@param request HttpServletRequest class
	@param verifyKey verify key
	@return the boolean which if it's true then pager
	 be displayed and false pager be hidden */

	public static boolean displayTablet(HttpServletRequest request, String verifyKey) {
		if (request != null) {
			if ((verifyKey == null) || (verifyKey.trim().length() <= 0)) verifyKey = VERIFY_PAGER;
			String checkerValue = request.getParameter(verifyKey);
			// Any non-empty pager value other than "all" or "alls" gives false.
			if ((checkerValue != null) && (checkerValue.trim().length() > 0)) {
				if ("all".equalsIgnoreCase(checkerValue) || "alls".equalsIgnoreCase(checkerValue)) return true;
				else return false;
			}
			else return true;
		}
		else return true;
	}

	/** Get the default language.

	@param request The request instance
	@return The string of default language */

	public static String getDefaultLanguage(HttpServletRequest request) {
		String fs_lang = null;
		if (request != null) {
			fs_lang = (String)request.getAttribute("default_language");
			if (fs_lang == null) fs_lang = (String)request.getSession().getAttribute("default_language");
		}
		if (fs_lang == null) fs_lang = (String)GlobalVariable.getVariable("MESSAGE_LANGUAGE");
		if (fs_lang == null) fs_lang = "EN";
		// The value goes through preserveXML because callers may write it into the page.
		return BeanUtility.preserveXML(fs_lang);
	}

	/**  Get the parameter. This function is used for get multipart
	parameter purpose. The preserved XML will be processed automatically.

	@param uploader SmartUpload class
	@param parameterName the parameter name for fetch
	@return the parameter value */

	public static String getParameter(SmartUpload uploader, String parameterName) {
		return getParameter(uploader, parameterName, true);
	}

	/**  Get the parameter. This function is used for get multipart
	parameter purpose.

	@param uploader SmartUpload class
	@param parameterName the parameter name for fetch
	@param preservedXML true value to process preserved XML, false value to pass value
	@return the parameter value */

	public static String getParameter(SmartUpload uploader, String parameterName, boolean preservedXML) {
		if (uploader == null) return null;
		if ((parameterName != null) && (parameterName.length() > 0)) {
			String result = uploader.getRequest().getParameter(parameterName);
			if ((result != null) && (preservedXML)) return BeanUtility.preserveXML(result);
			else return result;
		}
		return null;
	}

	/**  Get the parameter. The preserved XML will be processed automatically.

	@param request HttpServletRequest class
	@param parameterName the parameter name for fetch
	@return the parameter value */

	public static String getParameter(HttpServletRequest request, String parameterName) {
		return getParameter(request, parameterName, true);
	}

	/**  Get the parameter.

	@param request HttpServletRequest class
	@param parameterName the parameter name for fetch
	@param preservedXML true value to process preserved XML, false value to pass value
	@return the parameter value */

	public static String getParameter(HttpServletRequest request, String parameterName, boolean preservedXML) {
		if (request == null) return null;
		if ((parameterName != null) && (parameterName.length() > 0)) {
			String result = request.getParameter(parameterName);
			if ((result != null) && (preservedXML)) return BeanUtility.preserveXML(result);
			else return result;
		}
		return null;
	}

	/**  Get the parameter. This function is used for get multipart
	parameter purpose. The preserved XML will be processed automatically.

	@param uploader SmartUpload class
	@param parameterName the parameter name for fetch
	@return the parameters value */

	public static String[] getParameterValues(SmartUpload uploader, String parameterName) {
		return getParameterValues(uploader, parameterName, true);
	}

	/**  Get the parameter.

	@param uploader SmartUpload class
	@param parameterName the parameter name for fetch
	@param preservedXML true value to process preserved XML, false value to pass value
	@return the parameters value */

	public static String[] getParameterValues(SmartUpload uploader, String parameterName, boolean preservedXML) {
		if (uploader == null) return null;
		if ((parameterName != null) && (parameterName.length() > 0)) {
			String[] result = uploader.getRequest().getParameterValues(parameterName);
			if ((result != null) && (preservedXML)) {
				for (int i=0; i < result.length; i++) {
					if (result[i] != null) result[i] = BeanUtility.preserveXML(result[i]);
				}
				return result;
			}
			else return result;
		}
		return null;
	}

	/**  Get the parameter. The preserved XML will be processed automatically.

	@param request HttpServletRequest class
	@param parameterName the parameter name for fetch
	@return the parameters value */

	public static String[] getParameterValues(HttpServletRequest request, String parameterName) {
		return getParameterValues(request, parameterName, true);
	}

	/**  Get the parameter.

	@param request HttpServletRequest class
	@param parameterName the parameter name for fetch
	@param preservedXML true value to process preserved XML, false value to pass value
	@return the parameters value */

	public static String[] getParameterValues(HttpServletRequest request, String parameterName, boolean preservedXML) {
		if (request == null) return null;
		if ((parameterName != null) && (parameterName.length() > 0)) {
			String[] result = request.getParameterValues(parameterName);
			if ((result != null) && (preservedXML)) {
				for (int i=0; i < result.length; i++) {
					if (result[i] != null) result[i] = BeanUtility.preserveXML(result[i]);
				}
				return result;
			}
			else return result;
		}
		return null;
	}

	/** Check if merged pager.

	@param request HttpServletRequest class
	@return the boolean */

	public static boolean hasMerged(HttpServletRequest request) {
		return hasMerged(request, VERIFY_MERGED, "true");
	}

	/** Check if merged pager.

	@param request HttpServletRequest class
	@param verifyValue verify value
	@return the boolean */

	public static boolean hasMerged(HttpServletRequest request, String verifyValue) {
		return hasMerged(request, VERIFY_MERGED, verifyValue);
	}

	/** Check if merged pager.

	@param request HttpServletRequest class
	@param verifyKey verify key
	@param verifyValue verify value
	@return the boolean */

	public static boolean hasMerged(HttpServletRequest request, String verifyKey, String verifyValue) {
		if (request != null) {
			if ((verifyKey == null) || (verifyKey.trim().length() <= 0)) verifyKey = VERIFY_MERGED;
			String checkerValue = request.getParameter(verifyKey);
			// A matching value or "true" in the request counts as merged. Otherwise the global
			// setting decides. A null request always gives false.
			if ((checkerValue != null) && (verifyValue != null) && (verifyValue.equalsIgnoreCase(checkerValue))) {
				return true;
			}
			else if ("true".equalsIgnoreCase(checkerValue)) {
				return true;
			}
			else {
				Object verifyMerged = GlobalVariable.getVariable("MERGE_PAGES");
				if ((verifyMerged != null) && ("true".equalsIgnoreCase(verifyMerged.toString()))) {
					return true;
				}
				else return false;
			}
		}
		else return false;
	}

	/** Check if should include footer.

	@param request HttpServletRequest class
	@return the boolean */

	public static boolean includeFooter(HttpServletRequest request) {
		return includeFooter(request, VERIFY_PAGER);
	}

	/** Check if should include footer.

	@param request HttpServletRequest class
	@param verifyKey verify key
	@return the boolean */

	public static boolean includeFooter(HttpServletRequest request, String verifyKey) {
		if (request != null) {
			if ((verifyKey == null) || (verifyKey.trim().length() <= 0)) verifyKey = VERIFY_PAGER;
			String verifyValue = request.getParameter(verifyKey);
			if ((verifyValue != null) && (verifyValue.trim().length() > 0)) return false;
		}
		String fsInclude = (String)GlobalVariable.getVariable("INCLUDE_FOOTER");
		if ((fsInclude != null) && (fsInclude.equalsIgnoreCase("false"))) return false;
		return true;
	}

	/** Check if should include header.

	@param request HttpServletRequest class
	@return the boolean */

	public static boolean includeHeader(HttpServletRequest request) {
		return includeHeader(request, VERIFY_PAGER);
	}

	/** Check if should include header.

	@param request HttpServletRequest class
	@param verifyKey verify key
	@return the boolean */

	public static boolean includeHeader(HttpServletRequest request, String verifyKey) {
		if (request != null) {
			if ((verifyKey == null) || (verifyKey.trim().length() <= 0)) verifyKey = VERIFY_PAGER;
			String verifyValue = request.getParameter(verifyKey);
			// "all" keeps the header, while any other pager value drops it. Footer and menu drop
			// on any value.
			if ("all".equalsIgnoreCase(verifyValue)) return true;
			else if ((verifyValue != null) && (verifyValue.trim().length() > 0)) return false;
		}
		String fsInclude = (String)GlobalVariable.getVariable("INCLUDE_HEADER");
		if ((fsInclude != null) && (fsInclude.equalsIgnoreCase("false"))) return false;
		return true;
	}

	/** Check if should include menu or not.

	@param request HttpServletRequest class
	@return the boolean */

	public static boolean includeMenu(HttpServletRequest request) {
		return includeMenu(request, VERIFY_PAGER);
	}

	/** Check if should include menu or not.

	@param request HttpServletRequest class
	@param verifyKey verify key
	@return the boolean */

	public static boolean includeMenu(HttpServletRequest request, String verifyKey) {
		if (request != null) {
			if ((verifyKey == null) || (verifyKey.trim().length() <= 0)) verifyKey = VERIFY_PAGER;
			String verifyValue = request.getParameter(verifyKey);
			if ((verifyValue != null) && (verifyValue.trim().length() > 0)) return false;
		}
		String fsInclude = (String)GlobalVariable.getVariable("INCLUDE_MENU");
		if ((fsInclude != null) && (fsInclude.equalsIgnoreCase("false"))) return false;
		return true;
	}

	/** Initial page.

	@param request HttpServletRequest class
	@param response HttpServletResponse class */

	public static void initialPage(HttpServletRequest request, HttpServletResponse response) {
		try {
			String agent = request.getHeader("User-Agent");
			String url = request.getRequestURI();
			String addr = request.getRemoteAddr();
			String path = request.getSession().getServletContext().getRealPath("");
			Trace.info(path + " - " + addr + " - " + url + " - " + agent);
			boolean verified = true;
			Object verifier = GlobalVariable.getVariable("ACCEPT_ENCODING");
			// When enabled, the configured charset applies only if the client sent none.
			if ((verifier != null) && ("true".equalsIgnoreCase(verifier.toString()))) {
				verified = (request.getCharacterEncoding() == null);
			}
			if (verified) {
				Object charset = GlobalVariable.getVariable("CHARACTER_ENCODING");
				if ((charset != null) && (charset.toString().length() > 0)) {
					String oldEncoding = request.getCharacterEncoding();
					if (!charset.toString().equals(oldEncoding)) request.setCharacterEncoding(charset.toString());
				}
			}
			verified = true;
			// take the charset from the content type unless verification is switched off
			Object charsetVerify = GlobalVariable.getVariable("CHARACTER_ENCODING_VERIFY");
			if ((charsetVerify != null) && ("false".equalsIgnoreCase(charsetVerify.toString()))) verified = false;
			if (verified) {
				String contentType = request.getContentType();
				if (contentType != null) {
					// A charset in the Content-Type header is applied last, so it overrides the
					// configured one. For "text/html; charset=UTF-8; x=1" the encoding is "UTF-8".
					int idx = contentType.indexOf("charset");
					if (idx >= 0) {
						String encoding = null;
						String charset = contentType.substring(idx).trim();
						idx = charset.indexOf(";");
						if (idx >= 0) {
							charset = charset.substring(0, idx);
						}
						idx = charset.indexOf(" ");
						if (idx >= 0) {
							charset = charset.substring(0, idx);
						}
						idx = charset.indexOf("=");
						if (idx >= 0) {
							encoding = charset.substring(idx+1);
						}
						if (encoding != null) {
							String oldEncoding = request.getCharacterEncoding();
							if (!encoding.equals(oldEncoding)) request.setCharacterEncoding(encoding);
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		Object contents = GlobalVariable.getVariable("CONTENT_TYPE");
		if ((contents != null) && (contents.toString().length() > 0)) response.setContentType(contents.toString());
		Object alloworigin = GlobalVariable.getVariable("ALLOW_ORIGIN");
		// Credentials are allowed whenever any origin is configured.
		if ((alloworigin != null) && (alloworigin.toString().length() > 0)) {
			response.setHeader("Access-Control-Allow-Origin", alloworigin.toString());
			response.setHeader("Access-Control-Allow-Credentials", "true");
		}
	}

	/** Main function.

	@param args String[]
	*/

	public static void main (String[] args) {
		// Sample header for exercising the charset parse by hand. With the default it prints
		// "encoding = [UTF-8]", since the cut at the first ';' drops "; timeout=100;". A first
		// argument replaces the sample.
		String contentType = "application/x-www-form-urlencoded; charset=UTF-8; timeout=100;";
		if (args.length > 0) contentType = args[0];
		if (contentType != null) {
			int idx = contentType.indexOf("charset");
			if (idx >= 0) {
				String encoding = null;
				String charset = contentType.substring(idx).trim();
				idx = charset.indexOf(";");
				if (idx >= 0) {
					charset = charset.substring(0, idx);
				}
				idx = charset.indexOf(" ");
				if (idx >= 0) {
					charset = charset.substring(0, idx);
				}
				idx = charset.indexOf("=");
				if (idx >= 0) {
					encoding = charset.substring(idx+1);
				}
				System.out.println("encoding = [" + encoding + "]");
			}
		}
	}

	/** Validate for accessing to portal.

	@param request HttpServletRequest class
	@param response HttpServletResponse class
	@exception Exception when session is timeout */

	public static void validate(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (request != null) {
			Object credential = request.getAttribute("fsCredential");
			if (credential == null) {
				credential = request.getSession().getAttribute("fsCredential");
			}
			if (credential == null) {
				Object valid = GlobalVariable.getVariable("VALID_CREDENTIAL");
				// Credential checking is on unless VALID_CREDENTIAL is "false". A missing
				// credential then throws with code -9900. A null request passes.
				if ((valid == null) || (!valid.toString().equalsIgnoreCase("false"))) {
					throw new SessionException("Credential not valid", -9900);
				}
			}
		}
	}

	/** Fetch version.

	@return the version */

	public String fetchVersion() {
		return super.fetchVersion() + PageUtility.class+"=$Revision: 1.2 $"+"\n";
	}
}
