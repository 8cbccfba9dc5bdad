package com.fs.bean;

/**
 * A column of a schema read from the database meta data: its name, its java.sql.Types type and
 * whether it belongs to the primary key.
 */
public class CustomColumn {

    private String columnName = null;
    /**
     * One of the java.sql.Types constants, such as Types.VARCHAR.
     */
    private int columnType;
    /**
     * False until setKeyField(true) marks the column as part of the primary key.
     */
    private boolean keyField = false;

    public CustomColumn(String name,int sqlType){
        this.columnName = name;
        this.columnType = sqlType;
    }

    public String getColumnName(){return columnName;}
    public int getColumnType(){return columnType;}
    public boolean isKeyField(){return keyField;}
    public void setKeyField(boolean keyField){this.keyField = keyField;}

}//End public class CustomColumn
