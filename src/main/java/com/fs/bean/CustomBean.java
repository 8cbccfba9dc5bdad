/*
 * Extends the entity bean with a schema built at run time from database metadata and with request
 * parameters that carry several values. readSchema collects a table's primary key names, then its
 * columns, and registers each column as a schema field, marking the keys. If the metadata gives no
 * columns, it uses the columns of a select on the whole table instead. obtainFrom reads request
 * values through the superclass, then overwrites each configured multi-value field with its merged
 * values. isInset, getChecked and getSelected test a field's stored value against a candidate to
 * produce form attribute words.
 */
package com.fs.bean;

import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.util.BeanUtility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CustomBean extends EntityBean {

    /**
     * Created in the constructor and used only by isInset.
     */
    private BeanUtility butil = null;
    /**
     * Names of the fields read as multi-value parameters; when null, obtainMultiValueFields
     * returns without changing anything.
     */
    private String[] arrayfields = null;
    
    public CustomBean(){
        super();
        butil = new BeanUtility();
    }

    protected void initialize() {
        super.initialize();
        collectClass(CustomBean.class);
    }//End protected void initailize()

    public String fetchVersion(){
        StringBuilder v = new StringBuilder(super.fetchVersion());
        v.append(CustomBean.class).append("=$Revision: FS-20170714-161600 $\n");
        return v.toString();
    }//End public String fetchVersion()

    /**
     * Returns the word checked when isInset matches, otherwise an empty string; getSelected does
     * the same with selected.
     */
    public String getChecked(String fieldname,String value){
        return (isInset(fieldname,value) ? "checked":"");
    }
    
    public String[] getMultiValueFields() {return arrayfields;}
    
    @Override
    public BeanMetaData getSchema() {return meta;}
    
    public String getSelected(String fieldname,String value){
        return (isInset(fieldname,value) ? "selected":"");
    }//End public String getSelected(String fieldname,String value)
    
    public void initSchema(){
        // Empties the existing schema in place so that readSchema can register fields afresh.
        if(getSchema() != null)getSchema().clear();
    }

    public boolean isInset(String fieldname,String value){
        String fieldvalue = getString(fieldname);
        // A case-insensitive exact match returns true at once, e.g. stored ABC and candidate abc;
        // otherwise BeanUtility.isInset decides, given the candidate first and the stored value
        // second.
        if(fieldvalue != null && value != null && fieldvalue.equalsIgnoreCase(value))return true;
        return butil.isInset(value,fieldvalue);
    }//End public boolean isInset

    @Override
    public void obtainFrom(HttpServletRequest request,boolean verifyLabel) throws Exception {
        // The superclass fills the fields first, so the merged values then replace whatever it set
        // for the same names.
        super.obtainFrom(request,verifyLabel);
        obtainMultiValueFields(request);
    }

    public void obtainMultiValueFields(HttpServletRequest request) throws Exception {
        obtainMultiValueFields(request,getMultiValueFields());
    }//End public void obtainMultiValueFields(HttpServletRequest)

    public void obtainMultiValueFields(HttpServletRequest request,String[] fieldnames) throws Exception {
        // A null request or field list leaves the bean unchanged; null or empty names in the list
        // are skipped.
        if(request == null || fieldnames == null)return ;
        for(String fname : fieldnames){
            if(fname != null && fname.length() > 0){
                // getParameterValues returns every value sent under the name, e.g. a checkbox
                // group, and the single string from BeanUtility.merge is stored in the field.
                String[] values = request.getParameterValues(fname);
                setString(fname,BeanUtility.merge(values));
            }//End if fname
        }//End if for
    }//End public void obtainMultiValueFields

    public void readSchema(Connection connection,String tablename) throws Exception {
        // Without a connection the schema is left unchanged.
        if(connection == null)return ;
        ArrayList<CustomColumn> flist = new ArrayList<CustomColumn>();
        // Used as a set of primary key column names, with each name stored as both key and value.
        Map<String,String>      khat  = new HashMap<String,String>();
        try{
            DatabaseMetaData dmet = connection.getMetaData();
            // An error while reading keys is printed and ignored, so columns are still read, only
            // without key marks.
            ResultSet krs = dmet.getPrimaryKeys(connection.getCatalog(),null,tablename);
            while(krs.next()){
                String colname = krs.getString("COLUMN_NAME");
                khat.put(colname,colname);
            }//End while
            krs.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try{
            DatabaseMetaData dmet = connection.getMetaData();
            // If this step fails before any column is added, the list stays empty and the fallback
            // below runs.
            ResultSet crs = dmet.getColumns(connection.getCatalog(),"",tablename,"");
            while(crs.next()){
                String colname = crs.getString("COLUMN_NAME");
                int    coltype = crs.getInt("DATA_TYPE");
                CustomColumn dbc = new CustomColumn(colname,coltype);
                if(khat.get(colname) != null)dbc.setKeyField(true);
                flist.add(dbc);
            }//End while crs.next
            crs.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        //fall back to the result set meta data when the database meta data gives no columns
        if(flist.size() <= 0){
            // The statement is closed in finally even when the query or the metadata read throws,
            // and that exception still reaches the caller.
            Statement stmt = connection.createStatement();
            try{
            ResultSet rs = stmt.executeQuery("select * from " + tablename);
            ResultSetMetaData met = rs.getMetaData();
            int colcount = met.getColumnCount();
            for(int i=1;i <= colcount;i++){
                String colname = met.getColumnName(i);
                String label   = met.getColumnLabel(i);
                // A non-blank label that differs from the column name replaces it, so an aliased
                // column is registered under its alias.
                if(label != null && label.trim().length() > 0 && !colname.equals(label))colname = label;
                int    coltype = met.getColumnType(i);
                CustomColumn dbc = new CustomColumn(colname,coltype);
                if(khat.get(colname) != null)dbc.setKeyField(true);
                flist.add(dbc);
            }//End for
            }finally{
                stmt.close();
            }
        }//End if flist size <= 0
        if(flist.size() > 0){
            // Each column is added with its own name as caption, and key columns are flagged
            // through setKeyfield after the field exists.
            for(CustomColumn dbc : flist){
                String colname = dbc.getColumnName();
                int    coltype = dbc.getColumnType();
                addSchema(colname,coltype,colname);
                if(dbc.isKeyField())setKeyfield(colname);
            }//End for
        }//End if
    }//End public void readSchema(Connection,String)
    
    public void setMultiValueFields(String[] arrayfields) {this.arrayfields = arrayfields;}
    
}//End public class CustomBean extends EntityBean
