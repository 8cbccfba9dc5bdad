package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/*================================================================================
= The bean data class makes changes to the database information of table tus
================================================================================*/

public class UserInfoData extends BeanData {
  /*================================================================================
  * The method where we delete database information for the user
  */   
  public int delete(Connection conn) throws Exception {
    // The row is matched on userid alone, so the key must be set before calling; the return value
    // is the count of rows removed.
    KnSQL $sql = new KnSQL(this);
	
	$sql.append("delete from tus where ");
	$sql.append("userid=?userid "); 
	$sql.setParameter("userid", getUserid());
	
	return $sql.executeUpdate(conn);
  }    
  /*================================================================================
  * The method to put results into the attributes
  */   
  public void fetchResult(ResultSet res) throws SQLException {
    // The base class fills its own members first, then the columns of tus are copied onto this
    // bean.
    super.fetchResult(res);
    
	setUserid(res.getString("userid"));
	setUserbranch(res.getString("userbranch"));
	setUserename(res.getString("userename"));
	setUsertname(res.getString("usertname"));
	setUseresurname(res.getString("useresurname"));
	setUsertsurname(res.getString("usertsurname"));
    setAuthlevel(res.getString("authlevel"));
  }
  /** The method to get the version for debugging purpose
  */
  public String fetchVersion() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.fetchVersion());
    buf.append(UserInfoData.class);
    buf.append("=$Revision: 1.1 $\n");
    return buf.toString();
  }  
  /*================================================================================
  * Function: Get Authority Level
  */   
  public String getAuthlevel() {
    // Values come from the member store by name, so these names must match the ones used in
    // setMember and in the SQL placeholders.
    return getString("authlevel"); 
  } 
  /*================================================================================
  * Function: Get The User Branch
  */   
  public String getUserbranch() {
    return getString("userbranch"); 
  }     
  /*================================================================================
  * Function: Get the Firstname under English
  */   
  public String getUserename() {
    return getString("userename"); 
  }     
  /*================================================================================
  * Function: Get the Lastname under English
  */   
  public String getUseresurname() {
    return getString("useresurname"); 
  }       
  /*================================================================================
  * Function: Get the id
  */   
  public String getUserid() {
    return getString("userid"); 
  }       
  /*================================================================================
  * Function: Get the First Name under Thai Language
  */   
  public String getUsertname() {
    return getString("usertname"); 
  }
  /*================================================================================
  * Function: Get the Last Name under Thai language
  */   
  public String getUsertsurname() {
    return getString("usertsurname"); 
  }                        
  /*================================================================================
  * The method where we set up the mapping relationship between the table and the 
  * structure of the class
  */ 
  protected void initialize() {
    // Only four columns are registered here; the Thai names and authlevel are read and written
    // through their members without a schema entry.
    super.initialize();
       
    setTable("tus"); 
	addSchema("userid", Types.VARCHAR);
	addSchema("userbranch", Types.VARCHAR);
    addSchema("userename", Types.VARCHAR);
	addSchema("useresurname", Types.VARCHAR);
    
    // The mapping gives the field name looked up in another bean by obtain, so userename is read
    // from a field called firstname and useresurname from lastname.
    map("userename", "firstname");
    map("useresurname", "lastname");
    map("userid", "userid");
    map("userbranch", "userbranch"); 
  }  
  /*================================================================================
  * The method where we insert database information for the user
  */   
  public int insert(Connection conn) throws Exception {
    // Every column is written, so members left unset go into the row as whatever the getters
    // return.
    KnSQL $sql = new KnSQL(this);
		
	$sql.append("insert into tus(");
	$sql.append("userid"); $sql.append(",");
	$sql.append("userbranch"); $sql.append(",");
	$sql.append("userename"); $sql.append(",");
	$sql.append("usertname"); $sql.append(",");
	$sql.append("useresurname"); $sql.append(",");
	$sql.append("usertsurname"); $sql.append(",");
	$sql.append("authlevel"); $sql.append(") ");
	$sql.append("values(?userid,?userbranch,?userename,?usertname,?useresurname,?usertsurname"); 
	$sql.append(",?authlevel) ");
    
	$sql.setParameter("userid", getUserid());
	$sql.setParameter("userbranch", getUserbranch());
	$sql.setParameter("userename", getUserename());
	$sql.setParameter("usertname", getUsertname());
	$sql.setParameter("useresurname", getUseresurname());
	$sql.setParameter("usertsurname", getUsertsurname());
	$sql.setParameter("authlevel", getAuthlevel());
	
	return $sql.executeUpdate(conn);
  }  
  /*================================================================================
  * The method where we obtain the information from another bean schema
  */   
  public boolean obtain(BeanSchemaInterface $bean) throws Exception {
    // With no source bean nothing is copied and the base class handles the call.
    if(($bean==null))
      return super.obtain($bean);
    	
	// Each field is looked up through mapper, so the source bean must expose a field under the
	// mapped name for every column read here.
	setUserid($bean.getFieldByName(mapper("userid")).asString());
	
	setUserbranch($bean.getFieldByName(mapper("userbranch")).asString());
	
	setUserename($bean.getFieldByName(mapper("userename")).asString());
	
	setUsertname($bean.getFieldByName(mapper("usertname")).asString());
	
	setUseresurname($bean.getFieldByName(mapper("useresurname")).asString());
	
	setUsertsurname($bean.getFieldByName(mapper("usertsurname")).asString());
	
	setAuthlevel($bean.getFieldByName(mapper("authlevel")).asString());

	return super.obtain($bean);
  }  
  /*================================================================================
  * The method where we retrieve database information for the user
  */ 
  public int retrieve(Connection conn) throws Exception {
    KnSQL $sql = new KnSQL(this);
		
	// Only the first matching row is read; the return is 1 when a row was found and 0 otherwise.
	$sql.append("select * from tus where ");
	$sql.append("userid=?userid "); 
	$sql.setParameter("userid", getUserid());
	
	int $res = 0;
	ResultSet $rs = $sql.executeQuery(conn);
	if($rs.next()) {
      $res++;
      fetchResult($rs);
    }
	// The result set is closed before returning, whether or not a row was read.
	close($rs);
	return $res;
  }   
  /*================================================================================
  * Function: SET AUTHORITY LEVEL
  */ 
  public void setAuthlevel(String authlevel) {
    setMember("authlevel", authlevel);  
  }	  
  /*================================================================================
  * Function: SET USER BRANCH
  */ 
  public void setUserbranch(String userbranch) {
	setMember("userbranch", userbranch);  
  }
  /*================================================================================
  * Function:SET USER NAME ACCORDING TO FIRSTNAME
  */ 
  public void setUserename(String userename) {
	setMember("userename", userename);  
  }
  /*================================================================================
  * Function:SET USER NAME ACCORDING TO LASTNAME
  */ 
  public void setUseresurname(String useresurname) {
	setMember("useresurname", useresurname);  
  }
  /*================================================================================
  * Function:SET USER'S ID
  */ 
  public void setUserid(String userid) {
	setMember("userid", userid);  
  }
  /*================================================================================
  * Function:SET USER'S NAME (FIRSTNAME) IN THAI
  */ 
  public void setUsertname(String usertname) {
	setMember("usertname", usertname);  
  }
  /*================================================================================
  * SET USER'S NAME (LASTNAME) IN THAI
  */ 
  public void setUsertsurname(String usertsurname) {
	setMember("usertsurname", usertsurname);  
  }	   
  /*================================================================================
  * The method where we update database information for the user
  */     
  public int update(Connection conn) throws Exception {
    // All columns except the key are overwritten, and the row to change is chosen by userid alone.
    KnSQL $sql = new KnSQL(this); 
		
	$sql.append("update tus set ");
	$sql.append("userbranch=?userbranch "); $sql.append(",");
	$sql.append("userename=?userename "); $sql.append(",");
	$sql.append("usertname=?usertname "); $sql.append(",");
	$sql.append("useresurname=?useresurname "); $sql.append(",");
	$sql.append("usertsurname=?usertsurname "); $sql.append(",");
	$sql.append("authlevel=?authlevel "); 
	$sql.append("where ");
	$sql.append("userid=?userid "); 
	
	$sql.setParameter("userbranch", getUserbranch());
	$sql.setParameter("userename", getUserename());
	$sql.setParameter("usertname", getUsertname());
	$sql.setParameter("useresurname", getUseresurname());
	$sql.setParameter("usertsurname", getUsertsurname());
	$sql.setParameter("authlevel", getAuthlevel());
	// Parameters are bound by name, so the order of these calls does not have to match their order
	// in the statement.
	$sql.setParameter("userid", getUserid());
	
	return $sql.executeUpdate(conn);
  
  }  
  /** Deleting is always allowed */
  public boolean validateDelete(Connection conn) throws Exception {
    return true;
  }
  /** Inserting requires a user id */  
  public boolean validateInsert(Connection conn) throws Exception {
	// A missing or blank id is refused with error code -2008 before any insert runs; a value of
	// spaces only counts as blank.
	if((getUserid() == null) || (getUserid().trim().equals(""))) {
	  throw new SQLException("Userid is unspecified", "userid", -2008);
	}
    return true;
  }
  /** Updating is always allowed */
  public boolean validateUpdate(Connection conn) throws Exception {
    return true;
  }
}
