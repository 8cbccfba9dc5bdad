package com.fs.bean.ctrl;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * A simple temporary table class to create and drop temporary tables.
 */
public class TemporaryTable extends SchemaTable
{
	//
	private boolean globalTemporary = true;
	private String  temporyTable    = null;
	public TemporaryTable()
	{
	}
	/**
	 * @param bean RelatableInterface
	 */
	public TemporaryTable(RelatableInterface bean)
	{
	   super(bean);
		//
		this.initialized();
	}
	/**
	 * @param bean RelatableInterface
	 * @param tablename String A temporary table name.
	 */
	public TemporaryTable(RelatableInterface bean, String tablename)
	{
	   super(bean,tablename);
	   //
	   this.initialized();
	}
	/**
	 * @param tablename String A temporary table name.
	 */
	public TemporaryTable(String tablename)
	{
	   super(tablename);
		//
		this.initialized();
	}
    /**
     * @exception java.lang.Exception The exception description.
     * @return String
     */
    public static String getTableName(Connection conn,String tablename) throws Exception
    {
       return getTableName(conn,tablename,isUsingGlobalTemporary());
    }
    /**
     * @exception java.lang.Exception The exception description.
     * @return String
     */
    public static String getTableName(Connection conn,String tablename,boolean global) throws Exception
    {
       // Only SQL Server gets a prefix: "##" for a global temporary table, "#" for a local one;
       // e.g. "T1" becomes "##T1". Other dialects keep the name unchanged.
       String dialect = GlobalConfig.getDataSource(conn);
       //
       if (GlobalConfig.SQLSERVER.equals(dialect))
       {
         tablename = (global ? "##".concat(tablename) : "#".concat(tablename));
       }
       //
       return tablename;
    }
    /**
     * @return boolean
     */
    public static boolean isUsingGlobalTemporary()
    {
      boolean result = true;
      //
      Object   gtemp  = null;
      gtemp = GlobalVariable.getVariable("USING_GLOBAL_TEMPTABLE");
      
      // Global temporary tables are the default; either the USING_GLOBAL_TEMPTABLE setting or the
      // global.temptable system property set to "false" turns them off, the property needing exact
      // lower case.
      if (gtemp != null && "false".equalsIgnoreCase(gtemp.toString())) result = false;
      if ("false".equals(System.getProperty("global.temptable"))) result = false;
      //
      return result; 
    }
    /**
     * @param args String[]
     */
    public static void main(String[] args)
    {
        try {
            //
            if (args.length > 0)
            {
                String section = null;
                String action  = null;
                String fields  = null;
                //
                TemporaryTable t = new TemporaryTable();
                //
                for(int i=0,isz=args.length;i<isz;i++)
                {
                    String para = args[i];
                    //
                    if (para.equalsIgnoreCase("-ms"))
                    {
                        // Each option takes its value from the next argument; an option given last
                        // has no value and is ignored, except -g, which then stays true.
                        if (args.length > i+1) section = args[i+1];
                    }
                    else
                    if (para.equalsIgnoreCase("-t"))
                    {
                        if (args.length > i+1) t.setTable(args[i+1]);
                    }
                    else
                    if (para.equalsIgnoreCase("-a"))
                    {
                        if (args.length > i+1) action = args[i+1];
                    }
                    else
                    if (para.equalsIgnoreCase("-g"))
                    {
                        t.setGlobalTemporary(true); // default is true
                        // A value that is not "true", ignoring case, turns global temporary off.
                        if (args.length > i+1) t.setGlobalTemporary(Boolean.valueOf(args[i+1]).booleanValue());
                    }
                    else
                    if (para.equalsIgnoreCase("-f"))
                    {
                        if (args.length > i+1) fields = args[i+1];
                    }
                }
                //
                Connection conn = getNewConnection(section);
                //
                if (conn != null)
                {
                   if ("read".equals(action))
                   {
                      // Read returns at once and does not add the sample schema.
                      t.read(conn,t.getTableName(),fields);
                      //
                      return;
                   }
                   //
                   t.addSchema("F1",Types.BIGINT   ,10);
                   t.addSchema("F2",Types.CHAR     ,20);
                   t.addSchema("F3",Types.DATE);
                   t.addSchema("F4",Types.DECIMAL  ,20,6);
                   t.addSchema("F5",Types.DOUBLE   ,11);
                   t.addSchema("F6",Types.FLOAT    ,11);
                   t.addSchema("F7",Types.CLOB);
                   t.addSchema("F8",Types.BLOB);
                   t.addSchema("F9",Types.INTEGER  ,11);
                   t.addSchema("F10",Types.NUMERIC ,16,2);
                   t.addSchema("F11",Types.REAL    ,15);
                   t.addSchema("F12",Types.SMALLINT,11);
                   t.addSchema("F13",Types.TIME);
                   t.addSchema("F14",Types.TIMESTAMP);
                   t.addSchema("F15",Types.TINYINT ,11);
                   t.addSchema("F16",Types.VARCHAR,50);
                   t.addSchema("F17",Types.LONGVARCHAR  ,250);
                   //
                   if ("drop".equalsIgnoreCase(action))
                   {
                      //
                      t.create(conn,false); // just set the temporary table name
                      t.drop(conn);         // real drop
                      //
                      return;
                   }
                   else
                   if ("create".equalsIgnoreCase(action))
                   {
                      //
                      t.create(conn);
                      //
                      return;
                   }
                   //
                   t.create(conn);
                   t.drop(conn);
                }
            }
            else {
                System.out.println("USAGE : ".concat(TemporaryTable.class.toString()));
                System.out.println("\t-ms\tprivate db section");
                System.out.println("\t-t \ttable name");
                System.out.println("\t-a \taction");
                System.out.println("\t-g \tglobal temp table");
            }
        }
        catch(Throwable ex) {
        	ex.printStackTrace(System.err);
            //
            if (ex instanceof SQLException) {
                System.err.println("ERROR CODE : ".concat(String.valueOf(((SQLException)ex).getErrorCode())));
            }
        }
    }
	/**
	 * Takes the global temporary setting from the configuration.
	 */
   private void initialized()
	{
		// The global flag follows the configuration when the object is built; setGlobalTemporary
		// can change it afterwards.
		globalTemporary = isUsingGlobalTemporary();
	}
	/**
	 * @param conn Connection
	 * @param dialect String
	 * @param sql StringBuffer
	 * @exception java.lang.Exception The exception description.
	 */
	protected void endSchemaDefinitions(Connection conn,String dialect,StringBuffer sql)
		throws Exception
	{
		super.endSchemaDefinitions(conn,dialect,sql);
		//
		if (GlobalConfig.INFORMIX.equals(dialect))
		{
			// Informix temporary tables are declared without logging.
			sql.append(" WITH NO LOG");
		}
	}
	/**
	 * Release something we hold here.
	 * 
	 */
	public void dispose()
	{
		temporyTable = null;
		//
		super.dispose();
	}
	/**
	 * Release the resources and abandon itself here.
	 * 
	 */
	protected void finalize() throws Throwable
	{
		dispose();
		//
		super.finalize();
	}
	/**
	 * @param conn Connection
	 * @param dialect String
	 * @param sql StringBuffer
	 * @exception java.lang.Exception The exception description.
	 */
	protected void startSchemaDefinitions(Connection conn,String dialect,StringBuffer sql)
		throws Exception
	{
		if (sql == null) return;
		//
		if (GlobalConfig.DB2.equals(dialect))
		{
			sql.append("DECLARE GLOBAL TEMPORARY TABLE ");
			sql.append(this.getTableName());
			sql.append(" (\n");
		}
		else
		if (GlobalConfig.INFORMIX.equals(dialect))
		{
			sql.append("CREATE TEMP TABLE ");
			sql.append(this.getTableName());
			sql.append(" (\n");
		}
		else
		if (GlobalConfig.MYSQL.equals(dialect))
		{
			sql.append("CREATE TEMPORARY TABLE IF NOT EXISTS ");
			sql.append(this.getTableName());
			sql.append(" (\n");
		}
		else
		if (GlobalConfig.SQLSERVER.equals(dialect))
		{
			// On SQL Server the prefix is added here, so the stored table name has no "#".
			if (isGlobalTemporary())
				sql.append("CREATE TABLE ##");
			else
				sql.append("CREATE TABLE #");
			//
			sql.append(this.getTableName());
			sql.append(" (\n");
		}
		else
		if (GlobalConfig.ORACLE.equals(dialect) || GlobalConfig.HSQL.equals(dialect))
		{
			sql.append("CREATE GLOBAL TEMPORARY TABLE ");
			sql.append(this.getTableName());
			sql.append(" (\n");
		}
		else super.startSchemaDefinitions(conn,dialect,sql);
	}
	/**
	 * Create a global(n) temporary table.
	 * 
	 * @param conn Connection
	 * @exception java.lang.Exception The exception description.
	 */
   public String create(Connection conn)
		throws Exception
	{
		return create(conn,true);
	}
	/**
	 * Create a global(n) temporary table.
	 * 
	 * @param conn Connection
	 * @param flag boolean Whether the table is really created or only its name is set.
	 * @exception java.lang.Exception The exception description.
	 */
   public String create(Connection conn,boolean flag)
		throws Exception
	{
	    // The name used for later drops is kept separately, since on SQL Server it differs from
	    // the schema table name by its prefix.
	    String dialect = GlobalConfig.getDataSource(conn);
		//
		String table = this.getTableName();
		//
		if (flag)
     	   table = super.create(conn);
		//
		setTemporyTable(this.getTableName());
		//
		if (GlobalConfig.SQLSERVER.equals(dialect))
		{
			setTemporyTable((isGlobalTemporary() ? "##".concat(table) : "#".concat(table)));
		}
		return getTemporyTable();
	}
	/**
     * Dropping a global(n) temporary table.
     * 
     * @param conn Connection
     * @exception java.lang.Exception The exception description.
	 */
   public int drop(Connection conn)
		throws Exception
	{
		// This uses the name saved by create, so create must run first or the drop fails for lack
		// of a name.
		return drop(conn,getTemporyTable());
	}
	/**
     * Dropping a global(n) temporary table.
     * 
     * @param conn Connection
     * @param tablename String Temporary table name.
     * @exception java.lang.Exception The exception description.
	 */
   public int drop(Connection conn,String tablename)
		throws Exception
	{
		if (tablename != null && tablename.trim().length() > 0)
		{
			String dialect = GlobalConfig.getDataSource(conn);
			//
			if (GlobalConfig.INFORMIX.equals(dialect))
			{
				boolean executeflag = false;

				StringBuffer sql = new StringBuffer();
				sql.append("SELECT count(*) ");
				sql.append("FROM sysmaster:systabnames s,sysmaster:systabinfo i ");
				sql.append("WHERE i.ti_partnum = s.partnum ");
				// Only rows whose flags match the given bit count as existing here.
				sql.append("AND sysmaster:BITVAL(i.ti_flags,'0x0020') = 1 ");
				sql.append("AND s.tabname = '").append(tablename).append("' ");
				//
				Trace.info(this, sql);
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql.toString());
				//
				if (rs.next()) { if (rs.getInt(1) >= 1) executeflag = true; }
				//
				close(rs);
				//
				if (!executeflag) return 0;
			}
			else
			if (GlobalConfig.ORACLE.equals(dialect))
			{
				boolean executeflag = false;

				StringBuffer sql = new StringBuffer();
				sql.append("SELECT count(*) ");
				// Oracle keeps names in upper case, so the lookup upper-cases the given name.
				sql.append("FROM all_tables WHERE table_name='").append(tablename.toUpperCase()).append("' ");
				//
				Trace.info(this, sql);
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql.toString());
				//
				if (rs.next()) { if (rs.getInt(1) >= 1) executeflag = true; }
				//
				close(rs);
				//
				if (!executeflag) return 0;
			}
			StringBuffer sql = new StringBuffer();

			sql.append("DROP TABLE ");
			// MySQL and HSQL guard the drop with IF EXISTS instead of a lookup.
			if (GlobalConfig.MYSQL.equals(dialect) || GlobalConfig.HSQL.equals(dialect))
				sql.append("IF EXISTS ");
			sql.append(tablename);
			//
			if (GlobalConfig.SQLSERVER.equals(dialect))
			{
				// SQL Server discards the plain DROP and checks tempdb first, so the stored name
				// must carry its "#" or "##" prefix.
				sql.setLength(0);
				sql.append("IF OBJECT_ID('tempdb..");
				sql.append(tablename);
				sql.append("') IS NOT NULL DROP TABLE ").append(tablename);
			}
			//
			Statement stmt = conn.createStatement();
			try
			{
				Trace.info(this,sql);
				return stmt.executeUpdate(sql.toString());
			}
			finally
			{
				stmt.close();
			}
		}
		// A null or blank name always fails, on every dialect.
		throw new Exception("Temporary table name is not specified");
	}
	/**
	 * Fetch source code version info.
	 *
	 * @return String
	 */
	public String fetchVersion()
	{
		return new StringBuilder().append(super.fetchVersion()).append(TemporaryTable.class).append("=$Revision: FS-20160705-113000 $\n").toString();
	}
	/**
	 * A global/n temporary table name whether it is global temporary or not.
	 * 
	 * @return String
	 */
   public String getTemporyTable()
	{
		return temporyTable;
	}
	/**
	 * It is a global(n) temporary table or not.
	 * 
	 * @return boolean
	 */
   public boolean isGlobalTemporary()
	{
		return globalTemporary;
	}
	/**
	 * It is a global(n) temporary table or not.
	 * 
	 * @param flag boolean
	 */
   public void setGlobalTemporary(boolean flag)
	{
		globalTemporary = flag;
	}
	/**
	 * A global/n temporary table name whether it is global temporary or not.
	 * 
	 * @param tablename String
	 */
   public void setTemporyTable(String tablename)
	{
		temporyTable = tablename;
	}
}
