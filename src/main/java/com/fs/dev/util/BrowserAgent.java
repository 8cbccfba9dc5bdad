/*
 * Classifies an HTTP User-Agent string into a browser constant, an os constant, display names, a
 * version with its major and minor parts, and library-supplied browser type, browser maker, device
 * type and OS maker. Both constructors store the raw string and call initialize, which resets the
 * main results and runs parseAgent only for a non-empty string. parseAgent takes names and
 * versions from the useragentutils parser and maps its browser and operating-system constants onto
 * this class's own. When no browser constant matched, it falls back to keyword matching in
 * parseAgentBrowser. The getters and isX predicates only read the fields that parsing left behind.
 */
package com.fs.dev.util;

import com.fs.interfaces.VersionInterface;

import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

/**
 * Each instance holds the result of parsing one agent string; there are no setters, so fields
 * change only during construction, in detectAgent or in finalize.
 */
@SuppressWarnings("serial")
public class BrowserAgent implements VersionInterface, Serializable{

	/**
	 * Raw User-Agent text; when it is null or empty nothing is parsed and every other field keeps
	 * its default.
	 */
	private String agent = null;
	/**
	 * Stays UNKNOWN unless the library mapping or the keyword fallback recognises the browser, so
	 * isUnknown signals an unclassified agent.
	 */
	private Browser browser = Browser.UNKNOWN;
	/**
	 * Full version string such as 49.0.2623.87; major and minor hold its first two dot-separated
	 * parts, as the library or detectAgent splits them.
	 */
	private String version = null;
	private String major = null;
	private String minor = null;
	private String browserName = null;
	private OS os = OS.UNKNOWN;
	private String osName = null;
	/**
	 * type and family come from the library's browser (type name and manufacturer name), device
	 * and producer from its operating system (device type name and manufacturer name); all stay
	 * null when the library returns no browser or OS.
	 */
	private String type = null;
	private String family = null;
	private String device = null;
	private String producer = null;
	
	/**
	 *  test main
	 */
	public static void main(String[] args){
		// Command-line check that parses the first argument, prints every derived field and
		// compares the major.minor version against 5.0.
		try{
			if(args.length > 0){
				BrowserAgent agent = new BrowserAgent(args[0]);
				System.out.println("brower = "+agent.getBrowserName());
				System.out.println("version = "+agent.getVersion());
				System.out.println("major = "+agent.getMajorVersion());
				System.out.println("minor = "+agent.getMinorVersion());
				System.out.println("os = "+agent.getOSName());
				System.out.println("type = "+agent.getType());
				System.out.println("device = "+agent.getDevice());
				System.out.println("family = "+agent.getFamily());
				System.out.println("producer = "+agent.getProducer());
				System.out.println("msie="+agent.isMSIE()+", chrome="+agent.isChrome()+", firefox="+agent.isFireFox()+", opera="+agent.isOpera()+", safari="+agent.isSafari()+", edge="+agent.isEdge());
				System.out.println("less than = "+agent.isVersionLessThan("5.0"));
			}else{
				System.out.println("USAGE : "+BrowserAgent.class+" user-agent");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 *  browser agent constructor
	 */
	public BrowserAgent(HttpServletRequest request){
		// getHeader returns null when the header is absent; initialize then skips parsing and the
		// agent stays unknown.
		this.agent = request.getHeader("User-Agent");
		initialize();
	}
	
	/**
	 *  browser agent constructor
	 */
	public BrowserAgent(String agent){
		this.agent = agent;
		initialize();
	}
	
	/**
	 * Keyword fallback that sets only browser and leaves names and versions untouched. Order
	 * decides ties: a lowercased string containing both chrome and safari becomes CHROME, any
	 * occurrence of rv maps to MSIE, and edge wins only when no earlier keyword appears. It needs
	 * a non-null agent, which parseAgent reaches only after initialize has checked.
	 */
	void parseAgentBrowser(){
		String userAgent = agent.toLowerCase();
		
		if (userAgent.contains("chrome")) {
	        browser = Browser.CHROME;
	    } else if (userAgent.contains("firefox")) {
	    	browser = Browser.FIREFOX;
	    } else if (userAgent.contains("opera")) {
	    	browser = Browser.OPERA;
	    } else if (userAgent.contains("safari")) {
	    	browser = Browser.SAFARI;
	    } else if (userAgent.contains("msie")) {
	    	browser = Browser.MSIE;
	    } else if (userAgent.contains("rv")) {
	    	browser = Browser.MSIE;
	    } else if (userAgent.contains("edge")) {
	    	browser = Browser.EDGE;
	    }
	}

	/**
	 * Library-free parser that sets os, osName, browser, browserName, version, major and minor
	 * from keywords in the lowercased agent. The first matching OS keyword wins, so a string
	 * containing both windows and android counts as Windows.
	 */
	void detectAgent() {
		String userAgent = agent.toLowerCase();
	    String sysCode = null;
	    String[] ver = null;
	    
	    if (userAgent.indexOf("windows") >= 0) {
	    	os = OS.WINDOWS;
	    	osName = "Windows";
	    } else if (userAgent.indexOf("mac") >= 0) {
	    	os = OS.MAC;
	    	osName = "MAC";
	    } else if (userAgent.indexOf("x11") >= 0) {
	    	os = OS.LINUX;
	    	osName = "Linux";
	    } else if (userAgent.indexOf("android") >= 0) {
	    	os = OS.ANDROID;
	    	osName = "Android";
	    } else if (userAgent.indexOf("iphone") >= 0) {
	    	os = OS.IOS;
	    	osName = "IOS";
	    } else if (userAgent.indexOf("aix") >= 0) {
	    	os = OS.AIX;
	    	osName = "AIX";
	    }

	    // For slash-style tokens the text from the keyword to the next space is split on '/':
	    // chrome/49.0.2623.87 safari/537.36 gives browserName chrome and version 49.0.2623.87. A
	    // keyword without a following '/' leaves ver with one element, and reading ver[1] throws
	    // ArrayIndexOutOfBoundsException.
	    if (userAgent.contains("chrome")) {
	        sysCode = userAgent.substring(userAgent.indexOf("chrome")).split(" ")[0];
	        browser = Browser.CHROME;
	        ver = sysCode.split("/");
	        browserName = ver[0];
	        version = ver[1];
	    } else if (userAgent.contains("firefox")) {
	        sysCode = userAgent.substring(userAgent.indexOf("firefox")).split(" ")[0];
	        browser = Browser.FIREFOX;
	        ver = sysCode.split("/");
	        browserName = ver[0];
	        version = ver[1];
	    } else if (userAgent.contains("opera")) {
	        sysCode = userAgent.substring(userAgent.indexOf("opera")).split(" ")[0];
	        browser = Browser.OPERA;
	        ver = sysCode.split("/");
	        browserName = ver[0];
	        version = ver[1];
	    } else if (userAgent.contains("safari")) {
	        sysCode = userAgent.substring(userAgent.indexOf("safari")).split(" ")[0];
	        browser = Browser.SAFARI;
	        ver = sysCode.split("/");
	        browserName = ver[0];
	        version = ver[1];
	    } else if (userAgent.contains("msie")) {
	        // This form is space-separated and ends at ';': msie 8.0; windows nt gives sysCode
	        // msie 8.0, name msie and version 8.0.
	        sysCode = userAgent.substring(userAgent.indexOf("msie")).split(";")[0];
	        browser = Browser.MSIE;
	        ver = sysCode.split(" ");
	        browserName = ver[0];
	        version = ver[1];
	    } else if (userAgent.contains("rv")) {
	        // Takes the text from rv to the first ')' and keeps what follows ':', so rv:11.0) like
	        // gecko yields version 11.0. If the first ')' comes before rv, substring throws
	        // StringIndexOutOfBoundsException.
	        sysCode = userAgent.substring(userAgent.indexOf("rv"),userAgent.indexOf(")"));
	        browser = Browser.MSIE;
	        browserName = "MSIE";
	        version = sysCode.split(":")[1];
	    }

	    // The dot is escaped because split takes a regex; 49.0.2623.87 gives major 49 and minor 0.
	    if (version != null) {
	        ver = version.split("\\.");
	        if (ver.length > 0)
	            major = ver[0];
	        if (ver.length > 1)
	            minor = ver[1];
	    }
	}

	void parseAgent(){
		
		// The library does the actual recognition; if it returns null, every field keeps the
		// defaults set by initialize.
		UserAgent parser = UserAgent.parseUserAgentString(agent);
		
		if (parser == null) return;
		
		// Each value is null when the library returns no browser, OS or version object, so the
		// getters and isVersionLessThan must cope with null.
		browserName = parser.getBrowser() == null ? null : parser.getBrowser().getName();
		osName = parser.getOperatingSystem() == null ? null : parser.getOperatingSystem().getName();
		version = parser.getBrowserVersion() == null ? null : parser.getBrowserVersion().getVersion();
		major = parser.getBrowserVersion() == null ? null : parser.getBrowserVersion().getMajorVersion();
		minor = parser.getBrowserVersion() == null ? null : parser.getBrowserVersion().getMinorVersion();
		
		eu.bitwalker.useragentutils.Browser bfamily = parser.getBrowser();
		if(bfamily != null){
			// Collapses the library's many versioned browser constants into one local constant per
			// family. A constant not listed hits default and leaves browser at UNKNOWN for the
			// fallback below.
			switch(bfamily){
				case IE:
				case IEMOBILE7: 
				case IEMOBILE6: 
				case IEMOBILE9: 
				case IEMOBILE10: 
				case IEMOBILE11: 
				case IE_XBOX:
				case IE11:
				case IE10: 
				case IE9: 
				case IE8: 
				case IE7: 
				case IE6: 
				case IE5_5: 
				case IE5: 
					browser = Browser.MSIE;
					break;
				case EDGE:
				case EDGE_MOBILE:
				case EDGE_MOBILE12:
				case EDGE12:
				case EDGE13:
					browser = Browser.EDGE;
					break;
				case CHROME:
				case CHROME_MOBILE:
				case CHROME49: 
				case CHROME48: 
				case CHROME47: 
				case CHROME46: 
				case CHROME45: 
				case CHROME44: 
				case CHROME43: 
				case CHROME42: 
				case CHROME41: 
				case CHROME40: 
				case CHROME39: 
				case CHROME38: 
				case CHROME37: 
				case CHROME36: 
				case CHROME35: 
				case CHROME34: 
				case CHROME33: 
				case CHROME32: 
				case CHROME31: 
				case CHROME30: 
				case CHROME29: 
				case CHROME28: 
				case CHROME27: 
				case CHROME26: 
				case CHROME25: 
				case CHROME24: 
				case CHROME23: 
				case CHROME22: 
				case CHROME21: 
				case CHROME20: 
				case CHROME19: 
				case CHROME18: 
				case CHROME17: 
				case CHROME16: 
				case CHROME15: 
				case CHROME14: 
				case CHROME13: 
				case CHROME12: 
				case CHROME11: 
				case CHROME10: 
				case CHROME9: 
				case CHROME8: 
					browser =  Browser.CHROME;
					break;
				case FIREFOX: 
				case FIREFOX_MOBILE: 
				case FIREFOX_MOBILE_IOS: 
				case FIREFOX3MOBILE: 
				case FIREFOX45: 
				case FIREFOX44: 
				case FIREFOX43: 
				case FIREFOX42: 
				case FIREFOX41: 
				case FIREFOX40: 
				case FIREFOX39: 
				case FIREFOX38: 
				case FIREFOX37: 
				case FIREFOX36: 
				case FIREFOX35: 
				case FIREFOX34: 
				case FIREFOX33: 
				case FIREFOX32: 
				case FIREFOX31: 
				case FIREFOX30: 
				case FIREFOX29: 
				case FIREFOX28: 
				case FIREFOX27: 
				case FIREFOX26: 
				case FIREFOX25: 
				case FIREFOX24: 
				case FIREFOX23: 
				case FIREFOX22: 
				case FIREFOX21: 
				case FIREFOX20: 
				case FIREFOX19: 
				case FIREFOX18: 
				case FIREFOX17: 
				case FIREFOX16: 
				case FIREFOX15: 
				case FIREFOX14: 
				case FIREFOX13: 
				case FIREFOX12: 
				case FIREFOX11: 
				case FIREFOX10: 
				case FIREFOX9: 
				case FIREFOX8: 
				case FIREFOX7: 
				case FIREFOX6: 
				case FIREFOX5: 
				case FIREFOX4: 
				case FIREFOX3:
				case FIREFOX2: 
				case FIREFOX1_5: 
					browser = Browser.FIREFOX;
					break;
				case SAFARI: 
				case MOBILE_SAFARI: 
				case SAFARI9:
				case SAFARI8:
				case SAFARI7:
				case SAFARI6:
				case SAFARI5:
				case SAFARI4:
					browser = Browser.SAFARI;
					break;
				case OPERA: 
				case OPERA_MOBILE: 
				case OPERA_MINI: 
				case OPERA34:
				case OPERA33:
				case OPERA32:
				case OPERA31:
				case OPERA30:
				case OPERA29:
				case OPERA28:
				case OPERA27:
				case OPERA26:
				case OPERA25:
				case OPERA24:
				case OPERA23:
				case OPERA20:
				case OPERA19:
				case OPERA18:
				case OPERA17:
				case OPERA16:
				case OPERA15:
				case OPERA12:
				case OPERA11:
				case OPERA10:
				case OPERA9:
					browser = Browser.OPERA;
					break;
				default:
					break;
			}
		}

		// fall back to keyword matching when the library gives no known browser
		if(Browser.UNKNOWN == browser){
			// The fallback cannot correct names or versions, so browserName can still hold the
			// library's value while browser comes from keywords.
			parseAgentBrowser();
		}
		
		OperatingSystem system = (parser.getOperatingSystem() == null) ? null : parser.getOperatingSystem();
		// Only Android, iOS, Mac OS, Windows, Linux and Ubuntu are mapped, with Ubuntu folding
		// into LINUX; any other value keeps os at UNKNOWN while osName still carries the library's
		// name.
		if(system != null){
			if(system == OperatingSystem.ANDROID){
				os = OS.ANDROID;
			}else if(system == OperatingSystem.IOS){
				os = OS.IOS;
			}else if(system == OperatingSystem.MAC_OS){
				os = OS.MAC;
			}else if(system == OperatingSystem.WINDOWS){
				os = OS.WINDOWS;
			}else if(system == OperatingSystem.LINUX){
				os = OS.LINUX;
			}else if(system == OperatingSystem.UBUNTU){
				os = OS.LINUX;
			}
		}
		
		if(parser.getBrowser() != null){
			type = parser.getBrowser().getBrowserType() == null ? null : parser.getBrowser().getBrowserType().getName();
			family = parser.getBrowser().getManufacturer() == null ? null : parser.getBrowser().getManufacturer().getName();
		}
		if(parser.getOperatingSystem() != null){
			device = parser.getOperatingSystem().getDeviceType() == null ? null : parser.getOperatingSystem().getDeviceType().getName();
			producer = parser.getOperatingSystem().getManufacturer() == null ? null : parser.getOperatingSystem().getManufacturer().getName();
		}
	}
	
	/**
	 *  init
	 */
	private void initialize(){
		// A null or empty agent leaves browser and os UNKNOWN and the names and version null;
		// major, minor and the four library descriptors keep their field defaults of null.
		browser = Browser.UNKNOWN;
		version = null;
		os = OS.UNKNOWN;
		browserName = null;
		osName = null;
		if(agent != null && agent.length() > 0){
			parseAgent();
		}
	}

	/**
	 *  finalize method
	 */
	protected void finalize() throws Throwable {
		// Drops every reference before delegating to Object.finalize; afterwards the getters
		// return null and every isX predicate returns false.
		agent = null;
		version = null;
		major = null;
		minor = null;
		browserName = null;
		osName = null;
		
		type = null;
		family = null;
		device = null;
		producer = null;
		
		browser = null;
		os = null;
		super.finalize();
	}

	@Override
	public String fetchVersion() {
		// Returns the class name joined to a fixed revision marker and a trailing newline.
		return BrowserAgent.class+"=$Revision: FS-20160330-154545 $\n";
	}

	public String getAgent(){
		return agent;
	}

	public Browser getBrowser(){
		return browser;
	}

	public String getBrowserName(){
		return browserName;
	}
	
	public String getDevice(){
		return device;
	}
	public String getFamily(){
		return family;
	}
	public String getMajorVersion(){
		return major;
	}
	public String getMinorVersion(){
		return minor;
	}
	
	public OS getOS(){
		return os;
	}

	public String getOSName(){
		return osName;
	}
	
	public String getProducer(){
		return producer;
	}
	
	public String getType(){
		return type;
	}

	public String getVersion(){
		return version;
	}
	
	/**
	 * Each isX predicate compares the browser reference with one constant, so it reflects
	 * whichever constant parsing left there.
	 */
	public boolean isChrome(){
		if(Browser.CHROME == browser){
			return true;
		}else{
			return false;
		}
	}

	public boolean isFireFox(){
		if(Browser.FIREFOX == browser){
			return true;
		}else{
			return false;
		}
	}

	public boolean isMSIE(){
		if(Browser.MSIE == browser){
			return true;
		}else{
			return false;
		}
	}

	public boolean isOpera(){
		if(Browser.OPERA == browser){
			return true;
		}else{
			return false;
		}
	}

	public boolean isSafari(){
		if(Browser.SAFARI == browser){
			return true;
		}else{
			return false;
		}
	}

	public boolean isEdge(){
		if(Browser.EDGE == browser){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isUnknown(){
		if(Browser.UNKNOWN == browser){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Compares major.minor as a decimal, not the full version: major 4 and minor 0 give 4.0, which
	 * is less than 5.0, so the result is true. A null or blank argument returns false. So does any
	 * text BigDecimal cannot parse, including the string null.null that is built when the version
	 * parts are missing.
	 */
	public boolean isVersionLessThan(String version){
		BigDecimal curver = null;
		BigDecimal chkver = null;
		
		if(version == null || version.trim().length() <= 0){
			return false;
		}
		try{
			curver = new BigDecimal(getMajorVersion()+"."+getMinorVersion());
			chkver = new BigDecimal(version);
			if(curver.compareTo(chkver) < 0){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}

	public String toString(){
		// Null fields print as the word null, so an agent that was never parsed ends in {null null
		// null}.
		return super.toString()+"{"+browserName+" "+version+" "+osName+"}";
	}
	
	public static enum MyE{
		A,B,C
	}

}
