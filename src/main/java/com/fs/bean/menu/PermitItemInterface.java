package com.fs.bean.menu;

import java.sql.Connection;
import java.util.Map;

/**
 * 權限項目。
 */
public interface PermitItemInterface {
	/**
	 * 載入權限設定。
	 */
	public void load(String usrid, String site, Map grouph)
		throws Exception;
	
	/**
	 * 指定正在使用的連線。
	 */
	public void setConnection(Connection conn);
	
	/**
	 * 指定產品資源檔之 Section 設定。
	 */
	public void setSection(String section);
}	// end of PermitItemInterface
