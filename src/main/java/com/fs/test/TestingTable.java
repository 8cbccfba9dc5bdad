/*
 * Command-line tool that builds a table definition and creates, drops or reads it over a database
 * connection. main scans the arguments for a connection section, an action and a table name, then
 * opens a connection for that section. Reading loads the existing schema and prints its parsed
 * form; otherwise ten columns are declared before the drop or create call.
 */
package com.fs.test;

import com.fs.bean.ctrl.SchemaTable;

import java.sql.Connection;
import java.sql.Types;

public class TestingTable extends SchemaTable
{
    public TestingTable()
    {
        this("testing");
    }
    public TestingTable( String table )
    {
        super(table);
    }
    public static void main(String arg[])
    {
    	try
    	{
	    	if(arg.length > 0)
	    	{
	    		String section = null;
	    		String action = "create";
	    		int argCount = arg.length;
	    		TestingTable t = new TestingTable();
	    		// A flag given as the last argument has no value and is ignored, and a repeated
	    		// flag keeps its last value.
	    		for(int i=0;i<argCount;i++)
	    		{
	    			String para = arg[i];
	    			if(para.equalsIgnoreCase("-ms"))
	    			{
	    				if(arg.length > i+1) section = arg[i+1];
	    			}
	    			else
	    			if(para.equalsIgnoreCase("-act"))
	    			{
	    				if(arg.length > i+1) action = arg[i+1];
	    			}
	    			else
	    			if(para.equalsIgnoreCase("-t"))
	    			{
	    				if(arg.length > i+1) t.setTable(arg[i+1]);
	    			}
	    		}
	    		// If no connection is returned, the run ends without output.
	    		Connection conn = getNewConnection(section);
	    		if(conn != null)
	    		{
	    			// "read" must match exactly, while any action other than read or drop,
	    			// including the default, creates the table.
	    			if("read".equals(action))
	    			{
	    				t.read(conn);
	    				System.out.println(t.parse(conn));
	    			}
	    			else
	    			{
	    				t.addSchema("id",Types.INTEGER,11);
	    				t.addSchema("name", Types.VARCHAR,50);
	    				t.addSchema("surname", Types.VARCHAR,50);
	    				t.addSchema("credit", Types.DECIMAL,20,2);
	    				t.addSchema("effdate",Types.DATE);
	    				t.addSchema("efftime",Types.TIME);
	    				t.addSchema("curtime",Types.TIMESTAMP);
	    				t.addSchema("trxtime",Types.BIGINT,11);
	    				t.addSchema("age",Types.SMALLINT,11);
	    				t.addSchema("amount",Types.FLOAT,11);
	    				if("drop".equalsIgnoreCase(action))
	    				    t.drop(conn);
	    				else
	    				    t.create(conn);
	    			}
	    		}
	    	}
	    	else
	    	{
	    		System.out.println("USAGE : " + TestingTable.class);
	    		System.out.println("\t-ms\tprivate db section");
	    		System.out.println("\t-t \ttable name");
	    		System.out.println("\t-act  create/drop table");
	    	}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
}
