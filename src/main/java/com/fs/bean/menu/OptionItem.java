package com.fs.bean.menu;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;

/**
 *	選單項目。
 */
public class OptionItem extends VersionAdapter
	implements Serializable {
	/**
	 * Key identifies the product, value holds its URL and flag its capital type, as filled by
	 * MenuInitializerAdapter.initProduct.
	 */
	private String key;
	private String value;
	private String flag;
	
	/**
	 *	設定選單項目則屬性為 null。
	 */
	public OptionItem() {
		key = null;
		value = null;
		flag = null;
	}	// end of OptionItem()
	
	/**
	 * 程序釋放之後事件。
	 */
	protected void finalize() throws Throwable {
		key = null;
		value = null;
		flag = null;

		super.finalize();
	}	// end of finalize()
	
	/**
	 * 取得程式檔案之版本編號。
	 */
    public String fetchVersion() {
        return super.fetchVersion() + OptionItem.class
        	+ "=$Revision: 1.1 $\n";
    }	// end of fetchVersion()
	
	public String getFlag() {
		return flag;
	}	// end of getFlag()
	
	public String getKey() {
		return key;
	}	// end of getKey()
	
	public String getValue() {
		return value;
	}	// end of getValue()
	
	public void setFlag(String flag) {
		this.flag = flag;
	}	// end of setFlag()
	
	public void setKey(String key) {
		this.key = key;
	}	// end of setKey()
	
	public void setValue(String value) {
		this.value = value;
	}	// end of setValue()
	
	/**
	 * Fields print in key, value, flag order, e.g. "{P1,/app,Y}", and a null field prints as
	 * "null".
	 */
	public String toString() {
		return super.toString() +"{"+ key +","+ value +","+ flag +"}";
	}	// end of toString()
}	// end of OptionItem
