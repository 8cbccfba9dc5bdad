/*
 * Fills the caller's map with groupid mapped to a Hashtable of progid to PermitItem for one user's
 * groups. It first reads two XML fragments from ResultManager, user-group rows and then group-item
 * rows, wraps each in a root with an encoding header and parses them through the inherited stream
 * load. Only when the user matched at least one group and group-item XML exists does it return
 * without touching the database. Otherwise, including after an exception in the XML path, it
 * queries tusg joined with tgp on groupid for the user and adds each row to the same map.
 */
package com.fs.bean.menu;

import com.fs.bean.misc.ResultManager;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.servlet.TheCollector;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 權限項目的讀取類別。
 */
public class PermitItemLoader extends PermitItemAdapter
	implements Serializable {
    
	public PermitItemLoader() {
		super();
	}
	
	/**
	 * 取得程式檔案之版本編號。
	 */
    public String fetchVersion() {
        return super.fetchVersion() + PermitItemLoader.class
        	+ "=$Revision: 1.3 $\n";
    }	// end of fetchVersion()
	
	/**
	 * 載入權限設定。
	 */
	public void load(String usrid, String site, Map map) throws Exception {
		try {
			// Receives groupid -> userid pairs for this user from the first pass and serves as the
			// group filter of the second.
			Hashtable usgh = new Hashtable();
			/**
			 * <row> 
			 *	 <userid>userid</userid>
			 *	 <groupid>groupid</groupid>
			 *  ...
			 *	<row/>
			 */
			// 取得使用者群組資料
			String  xmlstr =(String)(ResultManager.get(USERGROUP_SECTION));
			// The fragment is a run of rows with no single root, so it is wrapped to form one
			// document.
			if (xmlstr != null) {
				// 正式初始化使用者群組資料
				StringBuilder xbuf = new StringBuilder();
				//向 XML 加標題
				String xmlhead =
					"<?xml version=\"1.0\" encoding=\"".concat(GlobalVariable.getEncoding()).concat("\"?>");
				xbuf.append(xmlhead);
				xbuf.append("<root>");
				xbuf.append(xmlstr);
				xbuf.append("</root>");
				xmlstr = xbuf.toString();
				// getBytes uses the encoding that the header declares, GlobalVariable's.
				load(new ByteArrayInputStream(xmlstr.getBytes(GlobalVariable.getEncoding())),
					usrid, null, usgh);
			}	// end of if
			
			// Empty when there was no user-group XML or the user is in no listed group; group
			// items are then skipped and the database path runs.
			if (!usgh.isEmpty()) {
				/**
				 * <row> 
				 *   <groupid>groupid</groupid>
				 *   <progid>progid</progid>
				 *   ...
				 * </row>
				 */
				// 取得群組項目資料
				xmlstr =(String)(ResultManager.get(GROUPITEM_SECTION));
				if (xmlstr != null) {
					// 正式初始化群組項目資料
					StringBuilder xbuf = new StringBuilder();
					//向 XML 加標題
					String xmlhead =
						"<?xml version=\"1.0\" encoding=\"".concat(GlobalVariable.getEncoding())
						.concat("\"?>");
					xbuf.append(xmlhead);
					xbuf.append("<root>");
					xbuf.append(xmlstr);
					xbuf.append("</root>");
					xmlstr = xbuf.toString();
					load(new ByteArrayInputStream(xmlstr.getBytes(GlobalVariable.getEncoding())),
						usrid, usgh, map);
					// The only early return, so a successful XML load skips the query and release.
					return ;
				}	// end of if
			}	// end of if
		} catch (Exception ex) {
			// XML errors are printed and swallowed; anything already placed in map stays there
			// when the database rows are added.
			ex.printStackTrace();
		}	// end of catch
		// 沒有 XML 資料因此用傳統方法
		// 取得連線
		Connection conn = getConnection();
		StringBuilder sql = new StringBuilder();
		sql.append("select tgp.* from tusg,tgp ");
		// 使用者代碼以參數方式傳入
		sql.append("where tusg.userid=? ");
		sql.append("and tusg.groupid = tgp.groupid");
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql.toString());
			// String.valueOf turns a null usrid into the text "null".
			stmt.setString(1, String.valueOf(usrid));
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				PermitItem item = new PermitItem();
				// Reads groupid, progid and the four flag columns of the current row.
				item.fetchResult(rs);
				// 正式初始化放入 Map 之中
				Hashtable phat = (Hashtable)(map.get(item.getGroupid()));
				if (phat == null) {
					phat = new Hashtable();
					map.put(item.getGroupid(), phat);
				}
				phat.put(item.getProgid(), item);
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {}
			// Runs only on the database path and closes the connection only if this object opened it.
			release();
		}
	}	// end of load()
	
	public static void main(String[] args){
		try{
			StringBuffer buf = new StringBuffer();
			StringBuffer buf2 = new StringBuffer();
			buf.append("<row><groupid>ADMIN</groupid><userid>user01</userid></row>");
			buf.append("<row><groupid>TESTER</groupid><userid>user01</userid></row>");
			buf2.append("<row><groupid>ADMIN</groupid><progid>tfs001</progid><insertflag>1</insertflag>");
			buf2.append("<updateflag>1</updateflag><deleteflag>1</deleteflag><retrieveflag>1</retrieveflag></row>");
			buf2.append("<row><groupid>ADMIN</groupid><progid>tfs002</progid><insertflag>1</insertflag>");
			buf2.append("<updateflag>1</updateflag><deleteflag>1</deleteflag><retrieveflag>1</retrieveflag></row>");
			buf2.append("<row><groupid>TESTER</groupid><progid>tfs003</progid><insertflag>1</insertflag>");
			buf2.append("<updateflag>1</updateflag><deleteflag>1</deleteflag><retrieveflag>1</retrieveflag></row>");
			// Runs the collector first, then loads permissions for "user01" with a null site,
			// which this load ignores, and prints the resulting map.
			TheCollector it = new TheCollector(); 
			it.run();
			PermitItemLoader it2=new PermitItemLoader();
			Map gmap=new HashMap();
			it2.load("user01",null,gmap);
			System.out.println("gmap = "+ gmap);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}	// end of PermitItemLoader
