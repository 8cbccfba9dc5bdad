package com.fs.bean.menu;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 相關權限的單位。
 */
public class PermitItem extends VersionAdapter implements Serializable {
	/** 群組代碼 */
	private String groupid;
	/** 程式代碼 */
	private String progid;
	/** 權限 */
	private Map permits;
	
	/**
	 * 程式物件初始化。
	 */
	public PermitItem() {
		groupid = null;
		progid = null;
		permits = null;
	}	// end of PermitItem()
	
	/**
	 * 程序釋放之後事件。
	 */
	protected void finalize() throws Throwable {
		// The map is created lazily by addPermit, so it may still be null here.
		if (permits != null)
			permits.clear();
		
		groupid = null;
		progid = null;
		permits = null;
		
		super.finalize();
	}	// end of finalize()
	
	/**
	 * 取得所有的行為。
	 */
	public Iterator actions() {
		// Returns null, not an empty iterator, when no permit was ever added.
		if (permits == null)
			return null;
		return permits.keySet().iterator();
	}	// end of actions()
	
	/**
	 * 設定相關權限。
	 */
	public void addPermit(String action, String permit) {
		if (action == null)
			return ;
		if (permits == null)
			permits = new Hashtable();
		
		// Actions are stored lower-cased, so "Insert" and "insert" share one entry; the old value
		// is removed first so a null permit deletes the action instead of being stored.
		permits.remove(action.toLowerCase());
		if (permit == null)
			return;
		permits.put(action.toLowerCase(), permit);
	}	// end of addPermit()
	
	/**
	 * 作業可否進行。
	 * @param action - 欲進行的作業行為
	 */
	public boolean canDo(String action) {
		// Permission is denied only by an explicit false-like value; a missing action, null map or
		// null action all allow it.
		if (permits != null && action != null) {
			String result = getPermit(action);
			// 資料處理充許與否之判斷
			if (result != null
				&& (result.equalsIgnoreCase("false")
				|| result.equalsIgnoreCase("no")
				|| result.equalsIgnoreCase("f")
				|| result.equalsIgnoreCase("n")
				|| result.equals("0")))
				return false;
		}	// end of if
		return true;
	}	// end of canDo()
	
	/**
	 * 由 ResultSet 中取得相關資料。
	 */
	public void fetchResult(ResultSet rs) throws Exception {
		// Requires the columns groupid, progid, insertflag, updateflag, deleteflag and
		// retrieveflag; a null column value removes that action instead of adding it.
		if (rs == null)
			return;
		// 初始化相關資料
		groupid = rs.getString("groupid");
		progid = rs.getString("progid");
		// 權限
		addPermit("insert", rs.getString("insertflag"));
		addPermit("update", rs.getString("updateflag"));
		addPermit("delete", rs.getString("deleteflag"));
		addPermit("retrieve", rs.getString("retrieveflag"));
	}	// end of fetchResult()
	
	/**
	 * 取得程式檔案之版本編號。
	 */
    public String fetchVersion() {
        return super.fetchVersion() + PermitItem.class
        	+ "=$Revision: 1.2 $\n";
    }	// end of fetchVersion()
	
	/**
	 * 取得全部的作業行為。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public String getAlls() {
		// Reads the "all" entry, which fetchResult never fills; it is set only through setAlls or
		// obtain.
		return getPermit("all");
	}	// end of getAlls()
	
	/**
	 * 取得資料刪除的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public String getDelete() {
		return getPermit("delete");
	}	// end of getDelete()
	
	/**
	 * 取得群組代碼。
	 */
	public String getGroupid() {
		return groupid;
	}	// end of getGroupid()
	
	/**
	 * 取得資料新增的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public String getInsert() {
		return getPermit("insert");
	}	// end of getInsert()
	
	/**
	 * 取得相關權限。
	 * false 代表作業不可進行，0 也代表 false
	 * @param action - 欲取得的作業行為
	 */
	public String getPermit(String action) {
		if (action == null)
			return null;
		if (permits == null)
			return null;
		return (String) permits.get(action.toLowerCase());
	}	// end of getPermit()
	
	/**
	 * 取得程序代碼。
	 */
	public String getProgid() {
		return progid;
	}	// end of getProgid()
	
	/**
	 * 取得資料擷取的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public String getRetrieve() {
		return getPermit("retrieve");
	}	// end of getRetrieve()
	
	/**
	 * 取得資料修改的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public String getUpdate() {
		return getPermit("update");
	}	// end of getUpdate()
	
	/**
	 * 取得所有的作業行為。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public boolean isAlls() {
		return canDo("all");
	}	// end of isAlls()
	
	/**
	 * 取得資料刪除的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public boolean isDelete() {
		return canDo("delete");
	}	// end of isDelete()
	
	/**
	 * 取得資料新增的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public boolean isInsert() {
		return canDo("insert");
	}	// end of isInsert()
	
	/**
	 * 取得資料查詢的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public boolean isRetrieve() {
		return canDo("retrieve");
	}	// end of isRetrieve()
	
	/**
	 * 取得資料修改的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public boolean isUpdate() {
		return canDo("update");
	}	// end of isUpdate()
	
	/**
	 * 取得權限設定。
	 */
	public void obtain(Map permits) {
		// Merges into the current permits rather than replacing them: null keys are skipped, null
		// values remove the action, and other values are stored by toString.
		if (permits == null)
			return ;
		Iterator iter = permits.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			if (key == null)
				continue;
			Object value = permits.get(key);
			addPermit(key.toString(), value == null ? null : value.toString());
		}	// end of while
	}	// end of obtain()
	
	/**
	 * 取得相關權限資料。
	 */
	public Map permits() {
		// Returns the live map, not a copy, or null if no permit was set.
		return permits;
	}	// end of permits()
	
	/**
	 * 設定全部的作業行為。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public void setAlls(String alls) {
		addPermit("all", alls);
	}	// end of setAlls()
	
	/**
	 * 設定資料刪除的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public void setDelete(String delete) {
		addPermit("delete", delete);
	}	// end of setDelete()
	
	/**
	 * 設定群組代碼。
	 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}	// end of setGroupid()
	
	/**
	 * 設定資料新增的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public void setInsert(String insert) {
		addPermit("insert", insert);
	}	// end of setInsert()
	
	/**
	 * 設定程序代碼。
	 */
	public void setProgid(String progid) {
		this.progid = progid;
	}	// end of setProgid()
	
	/**
	 * 設定資料擷取。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public void setRetrieve(String retrieve) {
		addPermit("retrieve", retrieve);
	}	// end of setRetrieve()
	
	/**
	 * 設定資料修改的功能。
	 * false 代表作業不可進行，0 也代表 false
	 */
	public void setUpdate(String update) {
		addPermit("update", update);
	}	// end of setUpdate()
	
	/**
	 * 取得物件資料。
	 */
	public String toString() {
		return super.toString() + "{"
			+"groupid="+ groupid +",progid="+ progid +","+ permits +"}";
	}	// end of toString()
}	// end of PermitItem
