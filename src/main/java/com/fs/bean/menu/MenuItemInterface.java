package com.fs.bean.menu;

import com.fs.bean.gener.ComposeInterface;
import com.fs.bean.xml.XMLBeanInterface;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Vector;

/**
 * 菜單物件的基礎介面。
 * XML 資料檔的結構如下：
 * 		<menupack>
 * 			<menuitem name="">
 * 				...
 * 			</menuitem>
 * 			...
 * 		</menupack>
 */

public interface MenuItemInterface extends XMLBeanInterface {
	/**
	 * 新加一個次節點於這個節點之下。
	 * @return MenuItemInterface - 新加此節點成功之後的次節點
	 */
	public MenuItemInterface addItem(MenuItemInterface item);
	
	/**
	 * 是否允許全部的作業衍生動作。
	 */
	public boolean canAlls();
	
	/**
	 * 是否允許資料刪除的功能。
	 */
	public boolean canDelete();
	
	/**
	 * 作業可否進行。
	 * @param action - 欲進行的作業行為
	 */
	public boolean canDo(String action);
	
	/**
	 * 是否允許資料新增的功能。
	 */
	public boolean canInsert();
	
	/**
	 * 是否允許資料擷取的功能。
	 */
	public boolean canRetrieve();
	
	/**
	 * 是否允許資料修改的功能。
	 */
	public boolean canUpdate();
	
	/**
	 * 尋找某次節點
	 * @param itemname 次節點名稱
	 * @return null 代表尋找不到，其他為 MenuItemInterface
	 */
	public MenuItemInterface findItem(String itemname);
	
	/**
	 * 取得全部子項目的名稱為指定字串的物件陣列。
	 * @param itemname - 指定的名稱
	 */
	public MenuItemInterface[] findItems(String itemname);
	
	/**
	 * 取得這個次選單項目底下的全部次選單物件。
	 */
	public Vector getAllChilds();
	
	/**
	 * 取得此節點之次節點。
	 */
	public Vector getChilds();
	
	/**
	 * 取得次選單顯示之名稱。
	 */
	public String getDescription();
	
	/**
	 * 取得次選單顯示之作業。
	 */
	public String getGroup();
	
	/**
	 * 取得次選單項目編號。
	 */
	public String getId();
	
	/**
	 * 取得次選單項目名稱。
	 */
	public String getItemname();
	
	/**
	 * 取得此節點之次節點。
	 */
	public Vector getItems();
	
	/**
	 * 取得主要之次選單物件。
	 */
	public MenuItemInterface getMajorItem();
	
	/**
	 * 取得下一個次選單物件。
	 */
	public MenuItemInterface getNext();
	
	/**
	 * 取得使用此作業之相關參數。
	 */
	public String getParameters();
	
	/**
	 * 取得次選單物件之父物件。
	 */
	public MenuItemInterface getParent();
	
	/**
	 * 取得作業相關權限。
	 */
	public Map getPermits();
	
	/**
	 * 取得前一個次選單物件。
	 */
	public MenuItemInterface getPrevious();
	
	/**
	 * 取得本次選單項目顯示之角色。
	 */
	public String getRole();
	
	/**
	 * 取得 URL 設定值。
	 */
	public String getURL();
	
	/**
	 * 如果次選單項目沒有子節點，則回傳 true，否則為 false。
	 */
	public boolean isEmpty();
	
	/**
	 * 是否為葉節點。
	 */
	public boolean isLeap();
	
	/**
	 * 設定次選單要顯示之名稱。
	 */
	public void setDescription(String description);
	
	/**
	 * 指定在撰寫 XML 及其相關檔案時，是否要作 Escape 的動作。
	 * escape 為 true 時，會作 Escape(跳離)的動作，否則不作 Escape(跳離)的動作。
	 */
	public void setEscapeXML(boolean escape);
	
	/**
	 * 設定次選單物件是否展開。
	 */
	public void setExpand(boolean expand);
	
	/**
	 * 設定次選單項目編號。
	 */
	public void setId(String id);
	
	/**
	 * 設定下一個次選單物件。
	 */
	public void setNext(MenuItemInterface item);
	
	/**
	 * 設定次選單物件之父物件。
	 */
	public void setParent(MenuItemInterface item);
	
	/**
	 * 設定前一個選單物件。
	 */
	public void setPrevious(MenuItemInterface item);
	
	/**
	 * 撰寫選單項目，此為遞迴用。
	 * @param hifen - 遞迴深度層度，開始為 0
	 * @param compose - 選單項目撰寫介面，可為空值
	 */
	public String toListItems(int hifen, ComposeInterface compose);
	
	/**
	 * 取得選單項目，此為遞迴用。
	 * @param deep - 遞迴深度層度，開始為 0
	 */
	public String toLists(int deep);
	
	/**
	 * 取得選單項目，此為遞迴用。
	 * @param deep - 遞迴深度層度，開始為 0
	 */
	public String toXML(int deep);
	
	/**
	 * 依 XSLT 檔案轉換後的結構來取得選單項目。
	 * <MenuItem tag="" value="">
	 *	<SpireNodes>
	 *		...
	 *		<MenuItem tag="" value="">
	 *			<LeafNodes>
	 *				...
	 *			</LeafNodes>
	 *		</MenuItem>
	 *		...
	 *	</SpireNodes>
	 * & <JointNodes>
	 *	 <MenuItem tag="" value="" />
	 *	 ...
	 *	</JointNodes>
	 * <MenuItem>
	 *
	 * & 代表 <SpireNodes> 和 <JointNodes> 只會選擇一，優先為 <SpireNodes>
	 * @param writer - 寫入物件
	 */
	public void transform(Writer writer) throws IOException;
	
	/**
	 * 依 XSLT 檔案轉換後的結構來取得選單項目，此為遞迴用。
	 * <MenuItem tag="" value="">
	 *	<SpireNodes>
	 *		...
	 *		<MenuItem tag="" value="">
	 *			<LeafNodes>
	 *				...
	 *			</LeafNodes>
	 *		</MenuItem>
	 *		...
	 *	</SpireNodes>
	 * & <JointNodes>
	 *	 <MenuItem tag="" value="" />
	 *	 ...
	 *	</JointNodes>
	 * <MenuItem>
	 *
	 * & 代表 <SpireNodes> 和 <JointNodes> 只會選擇一，優先為 <SpireNodes>
	 * @param writer - 寫入物件
	 * @param deep - 遞迴深度，開始為 0
	 */
	public void transform(Writer writer, int deep) throws IOException;
}	// end of MenuItemInterface
