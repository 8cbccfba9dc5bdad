/*
 * Handles a password change against table tus. obtain copies the user id and password from a
 * source bean through the field mapping, encrypts the password and raises the update flag.
 * retrieve selects the row for the userid. update writes the stored password for that userid, but
 * when the flag is set it first runs a UserInfoBean built on this object and clears the flag.
 * Because the flag is cleared, a second update after one obtain writes without running the
 * UserInfoBean again.
 */
package com.fs.bean;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.PasswordEncrypt;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ChangePasswordData extends BeanData {

    /**
     * Only obtain sets this, after copying and encrypting a password, and only update reads and
     * clears it.
     */
    private boolean updateflag    = false;

    /**
     * Method fetchResult.
     * @param rs ResultSet
     * @throws SQLException
     */
    public void fetchResult(ResultSet rs)  throws SQLException{
        // Base fields are fetched first; the two columns are then read by name, so the result set
        // must contain userid and userpassword.
        super.fetchResult(rs);
        setUserid                   (rs.getString("userid")) ;
        setUserpassword             (rs.getString("userpassword")) ;
    }//End public void fetchResult

    public String fetchVersion(){
        StringBuilder v = new StringBuilder(super.fetchVersion());
        v.append(ChangePasswordData.class).append("=$Revision: 1.1 $\n");
        return v.toString();
    }//End public String fetchVersion()

    public String getUserid                   (){return getString             ("userid")   ;}
    public String getUserpassword             (){return getString             ("userpassword")   ;}

    protected void initialize(){
        super.initialize();
        setTable("tus");
        addSchema   ("userid"                 ,Types.VARCHAR);
        addSchema   ("userpassword"           ,Types.VARCHAR);
        // These pairs let obtain find the source field for each column, e.g. userpassword is read
        // from the source bean's password field.
        map("userid",        "user");
        map("userpassword",  "password");
    }//End protected void initialize

    public boolean isUpdateflag(){
        return updateflag;
    }//End public boolean isUpdateflag()

    public boolean obtain(BeanSchemaInterface bean) throws Exception {
        // With no source bean nothing is copied or encrypted, and the flag keeps its current
        // value.
        if(bean == null)return super.obtain(bean);
        setUserid               (bean.getFieldByName(mapper("userid"    )).asString());
        setUserpassword         (bean.getFieldByName(mapper("userpassword")).asString());
        // The plain value just copied is replaced by its encrypted form, and the flag tells the
        // next update to run the extra step.
        PasswordEncrypt encp = new PasswordEncrypt();
        String password = encp.encrypt(getUserpassword());
        setUserpassword(password);
        setUpdateflag(true);
        return super.obtain(bean);
    }//End public boolean obtain(BeanSchemaInterface bean)

    public int retrieve(Connection connection) throws Exception {
        // The ?userid placeholder is bound by name through setParameter, and at most one row is
        // fetched, so the result is 0 or 1.
        KnSQL sql = new KnSQL(this);
        sql.append("select * from tus where ");
        sql.append("userid=?userid ");
        sql.setParameter     ("userid",getUserid()            );
        int result = 0;
        ResultSet rs = sql.executeQuery(connection);
        if(rs.next()){
            result++;
            fetchResult(rs);
        }//End if
        close(rs);
        return result;
    }//End public int retrieve

    public void setUpdateflag(boolean flag){
        updateflag = flag;
    }//End public void setUpdateflag(boolean flag)
    public void setUserid                   (String newUserid        ){setMember             ("userid",newUserid   );}
    public void setUserpassword             (String newUserpassword  ){setMember             ("userpassword",newUserpassword   );}

    public int update(Connection connection) throws Exception {
        if(isUpdateflag()){
            // The flag is cleared before the UserInfoBean runs, so if that step throws, a later
            // update will not run it again.
            setUpdateflag(false);
            UserInfoBean bean = new UserInfoBean(this,"BLUE100");
            bean.setRelatable(this);
            // The helper bean gets this object's global context and the fsUserProject variable
            // before execute is called.
            bean.init(global);
            bean.setProjects(global.getFsVar("fsUserProject"));
            bean.execute();
        }
        // This runs whether or not the flag was set and returns the executeUpdate count, which is
        // 0 when no row has that userid.
        KnSQL sql = new KnSQL(this);
        sql.append("update tus set ");
        sql.append("userpassword=?userpassword ");
        sql.append("where ");
        sql.append("userid=?userid ");
        sql.setParameter     ("userpassword",getUserpassword()        );
        sql.setParameter     ("userid",getUserid()            );
        return sql.executeUpdate(connection);
    }//End public int update

    public boolean validateUpdate(Connection connection) throws Exception {
        // Only userid is checked: a null or blank value stops the update with an SQLException
        // whose SQL state is userid and whose vendor code is -2008.
        if(getUserid()               == null || getUserid             ().trim().equals(""))throw new SQLException("Userid is unspecified","userid",-2008);
        return true;
    }//End public boolean validateUpdate(Connection connection) throws Exception

}//End public class ChangePasswordData extends BeanData
