package com.fs.bean.menu;

import java.sql.Connection;
import java.util.Map;

/**
 * 初始化傳進 Map 的實作基類介面。
 */

public interface MenuInitializerInterface {
	/**
	 * 指定正在使用的連線。
	 */
	public void setConnection(Connection conn);
	
	/**
	 * 指定產品資源檔之 Section 設定。
	 */
	public void setSection(String section);
	
	/**
	 * 初始化。
	 * @param usrid - 使用者代碼
	 * @param site - 站台
	 * @param prgmap - HashMap
	 * @param prjmap - HashMap
	 * @param grpmap - HashMap
	 * @param rolmap - HashMap
	 */
	public void initialize(String usrid, String site, Map prgmap,
		Map prjmap, Map grpmap, Map rolmap) throws Exception;
}	// end of MenuInitializerInterface
