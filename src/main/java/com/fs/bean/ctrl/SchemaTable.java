/*
 * Generates and runs CREATE TABLE and DROP TABLE statements from a list of column definitions, and
 * can fill that list from the columns of a table that already exists. Column definitions are
 * BeanField entries kept in the inherited meta. addSchema appends them, and the read overloads
 * collect them from DatabaseMetaData or, failing that, from ResultSetMetaData. execute asks parse
 * for the SQL. parse resolves the connection's dialect through GlobalConfig.getDataSource, and
 * createSchemaLanguage sends it to a per-dialect createSchemaFor hook, which builds the text in
 * createSchemaDefinitions. A non-blank table name must be set before parse or drop, and collate
 * affects only the SQLSERVER type mapping.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalConfig;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one table's column list in meta, and turns it into DDL text for whichever dialect constant
 * GlobalConfig reports for a connection.
 */
public class SchemaTable extends BeanData {

	/**
	 * Collation clause added after the length of CHAR, VARCHAR, NCHAR and NVARCHAR columns, but
	 * only by the SQLSERVER mapping; null adds nothing, and dispose resets it to null.
	 */
	private String collate = null;

	public SchemaTable() {
		super();
	}

	public SchemaTable(RelatableInterface parent) {
		super();
		setRelatable(parent);
	}

	/**
	 * The table name is stored before the parent is attached.
	 */
	public SchemaTable(RelatableInterface parent, String tableName) {
		super();
		setTable(tableName);
		setRelatable(parent);
	}

	public SchemaTable(String tableName) {
		super();
		setTable(tableName);
	}

	/**
	 * Command-line driver: each of -ms, -t and -action reads the argument that follows it, and an
	 * option given as the last argument is ignored. The table name defaults to "touch" and the
	 * action to create, so "-t demo -action drop" drops demo, while no arguments at all prints the
	 * usage text.
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				String section = null;
				String action = "create";

				SchemaTable table = new SchemaTable();
				table.setTable("touch");

				for (int i = 0, len = args.length; i < len; i++) {
					String param = args[i];

					// Options are matched case-insensitively, so "-MS" and "-ms" behave the same.
					if (param.equalsIgnoreCase("-ms")) {
						if (args.length > i + 1) {
							section = args[i + 1];
						}
					} else if (param.equalsIgnoreCase("-action")) {
						if (args.length > i + 1) {
							action = args[i + 1];
						}
					} else if (param.equalsIgnoreCase("-t")) {
						if (args.length > i + 1) {
							table.setTable(args[i + 1]);
						}
					}
				}

				// The sample columns use the four addSchema overloads; for example, F4 becomes
				// DECIMAL(20,6) under the MYSQL dialect and NUMBER(20,6) under ORACLE.
				table.addSchema("F1", Types.BIGINT, 10);
				table.addSchema("F2", Types.CHAR, 20);
				table.addSchema("F3", Types.DATE);
				table.addSchema("F4", Types.DECIMAL, 20, 6);
				table.addSchema("F5", Types.DOUBLE, 11);
				table.addSchema("F6", Types.FLOAT, 11);
				table.addSchema("F7", Types.CLOB);
				table.addSchema("F8", Types.BLOB);
				table.addSchema("F9", Types.INTEGER, 11);
				table.addSchema("F10", Types.NUMERIC, 16, 2);
				table.addSchema("F11", Types.REAL, 15);
				table.addSchema("F12", Types.SMALLINT, 11);
				table.addSchema("F13", Types.TIME);
				table.addSchema("F14", Types.TIMESTAMP);
				table.addSchema("F15", Types.TINYINT, 11);
				table.addSchema("F16", Types.VARCHAR, 50);
				table.addSchema("F17", Types.LONGVARCHAR, 250);

				// When getNewConnection returns null, nothing is run and nothing is printed.
				Connection conn = getNewConnection(section);
				if (conn != null) {
					// Any action other than drop or read, including a misspelt one, falls through
					// to create.
					if ("drop".equalsIgnoreCase(action)) {
						table.drop(conn);
					} else if ("read".equalsIgnoreCase(action)) {
						table.read(conn);
					} else {
						table.create(conn);
					}
				}
			} else {
				System.out.println("USAGE : " + SchemaTable.class);
				System.out.println("\t-ms\tprivate db section");
				System.out.println("\t-t \ttable name");
				System.out.println("\t-action create/drop table");
			}
		} catch (Throwable ex) {
			// For an SQLException, the vendor error code is also printed, after the stack trace.
			ex.printStackTrace(System.err);

			if (ex instanceof SQLException) {
				System.err.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
			}
		}
	}

	/**
	 * Case-sensitive linear search. It returns false when name or fields is null, and a null entry
	 * in fields never matches because name.equals(null) is false.
	 */
	boolean isExisting(String name, String[]fields) {
		if (name != null && fields != null) {
			String [] items = fields;
			for(String item: items) {
				if (name.equals(item)) {
					return true;
				}
			}
		}

		return false;
	}

	private String createDefaultSchema(Connection connection, String dialect) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, dialect);
		return schemaDefinition.toString();
	}

	/**
	 * Writes the header, then one line per column in meta order, then the closing text. Null
	 * columns are skipped before the separator check, so no stray comma appears. The separator
	 * ",\n" goes before every column but the first, and each column is tab, name, space, type,
	 * space. With F1 BIGINT 10 and F2 CHAR 20 under MYSQL, the result is "CREATE TABLE touch
	 * (\n\tF1 BIGINT(10) ,\n\tF2 CHAR(20) )".
	 */
	protected StringBuffer createSchemaDefinitions(Connection connection, String dialect) throws Exception {
		StringBuffer schemaDefinition = new StringBuffer();

		startSchemaDefinitions(connection, dialect, schemaDefinition);

		BeanFieldInterface field = null;
		boolean hasDefinition = false;
		for (int i = 0, len = meta.getColumnCount(); i < len; i++) {
			// Column indexes in meta are 1-based, while the loop counter starts at 0.
			field = meta.getColumn(i+1);
			if (field == null) {continue;}

			if (!hasDefinition) {
				hasDefinition = true;
			} else {
				schemaDefinition.append(",\n");
			}

			schemaDefinition.append("\t");
			schemaDefinition.append(field.getName());
			schemaDefinition.append(" ");
			schemaDefinition.append(parseDataType(field, dialect));
			schemaDefinition.append(" ");
		}

		endSchemaDefinitions(connection, dialect, schemaDefinition);

		return schemaDefinition;
	}

	/**
	 * Each createSchemaFor method is a separate override point for one dialect. As written, each
	 * one only calls createSchemaDefinitions with its own dialect constant.
	 */
	protected String createSchemaForCRATE(Connection connection) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, GlobalConfig.CRATE);
		return schemaDefinition.toString();
	}

	protected String createSchemaForDB2(Connection connection) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, GlobalConfig.DB2);
		return schemaDefinition.toString();
	}

	protected String createSchemaForHSQL(Connection connection) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, GlobalConfig.HSQL);
		return schemaDefinition.toString();
	}

	protected String createSchemaForInformix(Connection connection) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, GlobalConfig.INFORMIX);
		return schemaDefinition.toString();
	}

	protected String createSchemaForMySQL(Connection connection) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, GlobalConfig.MYSQL);
		return schemaDefinition.toString();
	}

	protected String createSchemaForOracle(Connection connection) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, GlobalConfig.ORACLE);
		return schemaDefinition.toString();
	}

	protected String createSchemaForSQLServer(Connection connection) throws Exception {
		StringBuffer schemaDefinition = createSchemaDefinitions(connection, GlobalConfig.SQLSERVER);
		return schemaDefinition.toString();
	}

	/**
	 * Each test is written as constant.equals(dialect), so a null dialect does not throw and goes
	 * to createTableSchema along with any dialect that has no match.
	 */
	protected String createSchemaLanguage(Connection connection, String dialect) throws Exception {
		String sql;

		if (GlobalConfig.DB2.equals(dialect)) {
			sql = createSchemaForDB2(connection);
		} else if (GlobalConfig.INFORMIX.equals(dialect)) {
			sql = createSchemaForInformix(connection);
		} else if (GlobalConfig.MYSQL.equals(dialect)) {
			sql = createSchemaForMySQL(connection);
		} else if (GlobalConfig.SQLSERVER.equals(dialect)) {
			sql = createSchemaForSQLServer(connection);
		} else if (GlobalConfig.ORACLE.equals(dialect)) {
			sql = createSchemaForOracle(connection);
		} else if (GlobalConfig.HSQL.equals(dialect)) {
			sql = createSchemaForHSQL(connection);
		} else if (GlobalConfig.CRATE.equals(dialect)) {
			sql = createSchemaForCRATE(connection);
		} else {
			sql = createTableSchema(connection, dialect);
		}

		return sql;
	}

	/**
	 * Fallback for dialects without their own hook; its column types come from parsingDataType,
	 * through parseDataType.
	 */
	protected String createTableSchema(Connection connection, String dialect) throws Exception {
		return createDefaultSchema(connection, dialect);
	}

	/**
	 * Closes the parenthesis that startSchemaDefinitions opened; a null buffer is left alone.
	 */
	protected void endSchemaDefinitions(Connection connection, String dialect, StringBuffer schemaDefinition) throws Exception {
		if (schemaDefinition == null) {return;}

		schemaDefinition.append(")");
	}

	/**
	 * Runs dispose when the object is finalized, so collate and the inherited state are cleared
	 * before the superclass finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {

		dispose();

		super.finalize();
	}

	/**
	 * The CRATE types carry no length or scale. Every character, LOB and binary type becomes
	 * STRING, and DATE, TIME and TIMESTAMP all become TIMESTAMP. A null field or an unlisted type
	 * code gives "", so that column is written without a type.
	 */
	protected String parseCRATEDataType(BeanFieldInterface field) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.SQLXML:
			case Types.NCLOB: return "STRING";
			case Types.BIT: return "BOOLEAN";
			case Types.TINYINT: return "BYTE";
			case Types.BIGINT: return "LONG";
			case Types.VARBINARY: return "STRING";
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR: return "STRING";
			case Types.NUMERIC:
			case Types.DECIMAL: return "DOUBLE";
			case Types.INTEGER: return "INTEGER";
			case Types.SMALLINT: return "SHORT";
			case Types.FLOAT:
			case Types.REAL: return "FLOAT";
			case Types.DOUBLE: return "DOUBLE";
			case Types.DATE: return "TIMESTAMP";
			case Types.TIME: return "TIMESTAMP";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.ARRAY: return "ARRAY";
			case Types.BLOB:
			case Types.CLOB: return "STRING";
			}
		}

		return "";
	}

	/**
	 * Uses the same dispatch as createSchemaLanguage, but for one column at a time. A null or
	 * unmatched dialect uses parsingDataType.
	 */
	protected String parseDataType(BeanFieldInterface field, String dialect) {
		String sqlDataType = "";

		if (GlobalConfig.DB2.equals(dialect)) {
			sqlDataType = parseDB2DataType(field);
		} else if (GlobalConfig.INFORMIX.equals(dialect)) {
			sqlDataType = parseInformixDataType(field);
		} else if (GlobalConfig.MYSQL.equals(dialect)) {
			sqlDataType = parseMySQLDataType(field);
		} else if (GlobalConfig.SQLSERVER.equals(dialect)) {
			sqlDataType = parseSQLServerDataType(field);
		} else if (GlobalConfig.ORACLE.equals(dialect)) {
			sqlDataType = parseOracleDataType(field);
		} else if (GlobalConfig.HSQL.equals(dialect)) {
			sqlDataType = parseHSQLDataType(field);
		} else if (GlobalConfig.CRATE.equals(dialect)) {
			sqlDataType = parseCRATEDataType(field);
		} else {
			sqlDataType = parsingDataType(field, dialect);
		}

		return sqlDataType;
	}

	/**
	 * Under DB2, TINYINT and BIGINT both become plain INTEGER, while NUMERIC and DECIMAL keep
	 * precision and scale: precision 16 and scale 2 give "NUMERIC(16,2)". A null field or an
	 * unlisted type code gives "".
	 */
	protected String parseDB2DataType(BeanFieldInterface field) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR: return "TEXT";
			case Types.NCHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NVARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.BIT: return "BIT";
			case Types.TINYINT: return "INTEGER";
			case Types.BIGINT: return "INTEGER";
			case Types.VARBINARY: return "TEXT";
			case Types.LONGVARCHAR: return "LONG VARCHAR";
			case Types.CHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NUMERIC: return "NUMERIC(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.DECIMAL: return "DECIMAL(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.INTEGER: return "INTEGER";
			case Types.SMALLINT: return "SMALLINT";
			case Types.FLOAT:
			case Types.REAL: return "FLOAT";
			case Types.DOUBLE: return "DOUBLE";
			case Types.VARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIME";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.BLOB: return "BLOB";
			case Types.CLOB:
			case Types.SQLXML:
			case Types.NCLOB: return "CLOB";
			}
		}

		return "";
	}

	/**
	 * Under HSQL, all four integer kinds become INTEGER with the precision, so F9 (INTEGER, 11)
	 * becomes "INTEGER(11)". BIT maps to "", as does a null field or an unlisted type.
	 */
	protected String parseHSQLDataType(BeanFieldInterface field) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR: return "BLOB";
			case Types.NCHAR: return "NCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NVARCHAR: return "NVARCHAR2(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.BIT: return "";
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT: return "INTEGER(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.VARBINARY: return "CLOB";
			case Types.LONGVARCHAR: return "CLOB";
			case Types.CHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NUMERIC:
			case Types.DECIMAL: return "DECIMAL(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE: return "FLOAT";
			case Types.VARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIME";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.BLOB: return "BLOB";
			case Types.CLOB: return "CLOB";
			case Types.SQLXML: return "CLOB";
			case Types.NCLOB: return "NCLOB";
			}
		}

		return "";
	}

	/**
	 * Under INFORMIX, NUMERIC and DECIMAL both become MONEY, so F10 (NUMERIC 16,2) becomes
	 * "MONEY(16,2)". TIME and TIMESTAMP become DATETIME with HOUR TO SECOND and YEAR TO SECOND
	 * ranges.
	 */
	protected String parseInformixDataType(BeanFieldInterface field) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR: return "TEXT";
			case Types.NCHAR: return "NCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NVARCHAR: return "NVARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.BIT: return "BIT";
			case Types.TINYINT: return "INTEGER";
			case Types.BIGINT: return "INTEGER";
			case Types.VARBINARY: return "TEXT";
			case Types.LONGVARCHAR: return "TEXT";
			case Types.CHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NUMERIC:
			case Types.DECIMAL: return "MONEY(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.INTEGER: return "INTEGER";
			case Types.SMALLINT: return "SMALLINT";
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE: return "FLOAT";
			case Types.VARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.DATE: return "DATE";
			case Types.TIME: return "DATETIME HOUR TO SECOND";
			case Types.TIMESTAMP: return "DATETIME YEAR TO SECOND";
			case Types.BLOB: return "BLOB";
			case Types.CLOB: return "CLOB";
			case Types.SQLXML: return "CLOB";
			case Types.NCLOB: return "CLOB";
			}
		}

		return "";
	}

	/**
	 * Under MYSQL, the integer kinds carry the precision in parentheses, so F1 (BIGINT, 10)
	 * becomes "BIGINT(10)". TIMESTAMP becomes DATETIME, and CLOB, NCLOB and SQLXML all become
	 * TEXT.
	 */
	protected String parseMySQLDataType(BeanFieldInterface field) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR: return "TEXT";
			case Types.NCHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NVARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.BIT: return "BIT";
			case Types.TINYINT: return "TINYINT(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.BIGINT: return "BIGINT(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.VARBINARY: return "TEXT";
			case Types.LONGVARCHAR: return "TEXT";
			case Types.CHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NUMERIC:
			case Types.DECIMAL: return "DECIMAL(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.INTEGER: return "INT(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.SMALLINT: return "SMALLINT(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.FLOAT:
			case Types.REAL: return "FLOAT";
			case Types.DOUBLE: return "DOUBLE";
			case Types.VARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIME";
			case Types.TIMESTAMP: return "DATETIME";
			case Types.BLOB: return "BLOB";
			case Types.CLOB: return "TEXT";
			case Types.SQLXML: return "TEXT";
			case Types.NCLOB: return "TEXT";
			}
		}

		return "";
	}

	/**
	 * Under ORACLE, the integer kinds become NUMBER(p) and the decimals NUMBER(p,s). CHAR and
	 * VARCHAR both become VARCHAR2, so F2 (CHAR, 20) gives "VARCHAR2(20)", and TIME is stored as
	 * TIMESTAMP.
	 */
	protected String parseOracleDataType(BeanFieldInterface field) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR: return "BLOB";
			case Types.NCHAR: return "NCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NVARCHAR: return "NVARCHAR2(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.BIT: return "";
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT: return "NUMBER(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.VARBINARY: return "CLOB";
			case Types.LONGVARCHAR: return "CLOB";
			case Types.CHAR: return "VARCHAR2(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NUMERIC:
			case Types.DECIMAL: return "NUMBER(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE: return "FLOAT";
			case Types.VARCHAR: return "VARCHAR2(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIMESTAMP";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.BLOB: return "BLOB";
			case Types.CLOB: return "CLOB";
			case Types.SQLXML: return "CLOB";
			case Types.NCLOB: return "NCLOB";
			}
		}

		return "";
	}

	/**
	 * Under SQLSERVER, the four character types get a space and the collate text, inserted
	 * verbatim: VARCHAR 50 with collate "X" gives "VARCHAR(50) X". Integer types have no width
	 * here, and the LOB types map to the MAX-length forms.
	 */
	protected String parseSQLServerDataType(BeanFieldInterface field) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR: return "TEXT";
			case Types.NCHAR: return "NCHAR(".concat(String.valueOf(field.getPrecision())).concat(")").concat(getCollate() != null ? " ".concat(getCollate()) : "");
			case Types.NVARCHAR: return "NVARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")").concat(getCollate() != null ? " ".concat(getCollate()) : "");
			case Types.BIT: return "BIT";
			case Types.TINYINT: return "TINYINT";
			case Types.BIGINT: return "BIGINT";
			case Types.VARBINARY: return "TEXT";
			case Types.LONGVARCHAR: return "TEXT";
			case Types.CHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")").concat(getCollate() != null ? " ".concat(getCollate()) : "");
			case Types.NUMERIC: return "NUMERIC(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.DECIMAL: return "DECIMAL(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.INTEGER: return "INT";
			case Types.SMALLINT: return "SMALLINT";
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE: return "FLOAT";
			case Types.VARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")").concat(getCollate() != null ? " ".concat(getCollate()) : "");
			case Types.DATE: return "DATE";
			case Types.TIME:
				return "TIME";
			case Types.TIMESTAMP:
				return "DATETIME";
			case Types.BLOB: return "VARBINARY(MAX)";
			case Types.CLOB: return "VARCHAR(MAX)";
			case Types.SQLXML: return "XML";
			case Types.NCLOB: return "NVARCHAR(MAX)";
			}
		}

		return "";
	}

	/**
	 * Default mapping for any dialect not matched above; the dialect argument is not read. The
	 * integer kinds become INT with the precision, so SMALLINT 11 gives "INT(11)".
	 */
	protected String parsingDataType(BeanFieldInterface field, String dialect) {
		if (field != null) {
			switch(field.getType()) {
			case Types.LONGNVARCHAR: return "BLOB";
			case Types.NCHAR: return "NCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NVARCHAR: return "NVARCHAR2(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.BIT: return "";
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT: return "INT(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.VARBINARY: return "CLOB";
			case Types.LONGVARCHAR: return "CLOB";
			case Types.CHAR: return "CHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.NUMERIC:
			case Types.DECIMAL: return "DECIMAL(".concat(String.valueOf(field.getPrecision())).concat(",").concat(String.valueOf(field.getScale())).concat(")");
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE: return "FLOAT";
			case Types.VARCHAR: return "VARCHAR(".concat(String.valueOf(field.getPrecision())).concat(")");
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIME";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.BLOB: return "BLOB";
			case Types.CLOB: return "CLOB";
			case Types.SQLXML: return "CLOB";
			case Types.NCLOB: return "NCLOB";
			}
		}

		return "";
	}

	/**
	 * The table name from getTableName is inserted without quoting, followed by the opening
	 * parenthesis and a newline; a null buffer is left alone.
	 */
	protected void startSchemaDefinitions(Connection connection, String dialect, StringBuffer schemaDefinition) throws Exception {
		if (schemaDefinition == null) {return;}

		schemaDefinition.append("CREATE TABLE ");
		schemaDefinition.append(getTableName());
		schemaDefinition.append(" (\n");
	}

	@Override
	public void addSchema(String field, int tp) {
		super.addSchema(field, tp);
	}

	/**
	 * The shorter overloads fill in defaults: scale 0, nullable, no default value and not a key.
	 * All of them end in the seven-argument form.
	 */
	public void addSchema(String field, int tp, int precision ) {

		addSchema(field, tp, precision, 0, true, null, false);
	}

	public void addSchema(String field, int tp, int precision, int scale) {

		addSchema(field, tp, precision, scale, true, null, false);
	}

	public void addSchema(String field, int tp, int precision, int scale, boolean allowNull) {

		addSchema(field, tp, precision, scale, allowNull, null, false);
	}

	public void addSchema(String field, int tp, int precision, int scale, boolean allowNull, String defaultsTo) {

		addSchema(field, tp, precision, scale, allowNull, defaultsTo, false);
	}

	/**
	 * Builds a BeanField and appends it to meta. Columns appear in the DDL in the order they are
	 * added, and this method does not check for duplicate names.
	 */
	public void addSchema(String field, int tp, int precision, int scale, boolean allowNull, String defaultsTo, boolean keyField) {
		BeanField fieldSchema = new BeanField(field);
		fieldSchema.setType(tp);
		fieldSchema.setPrecision(precision);
		fieldSchema.setScale(scale);
		fieldSchema.setNullable(allowNull);
		fieldSchema.setKeyField(keyField);
		fieldSchema.setDefaultValue(defaultsTo);
		meta.addField(fieldSchema);
	}

	/**
	 * Returns the table name instead of the update count; a blank table name raises the exception
	 * from parse.
	 */
	public String create(Connection connection) throws Exception {

		execute(connection);

		return getTableName();
	}

	@Override
	public void dispose() {

		// collate is owned by this class, so it is cleared here before the superclass releases its
		// own state.
		collate = null;

		super.dispose();
	}

	/**
	 * Needs a non-blank table name, otherwise it throws. The trim is used only for that check, and
	 * the name is appended as it was stored. Returns the count reported by executeUpdate.
	 */
	public int drop(Connection connection) throws Exception {
		int updates = 0;
		if (getTableName() != null && getTableName().trim().length() > 0) {
			String sql = "DROP TABLE ".concat(getTableName());
			Statement stmt = connection.createStatement();
			Trace.info(this, sql);
			updates = stmt.executeUpdate(sql);
		} else {
			throw new Exception("Table name is not specified");
		}

		return updates;
	}

	@Override
	public int execute(Connection connection) throws Exception {
		int updates = 0;
		String sql = parse(connection);

		if (sql != null) {
			Statement stmt = connection.createStatement();
			Trace.info(this, sql);
			updates = stmt.executeUpdate(sql);
		}

		return updates;
	}

	@Override
	public String fetchVersion() {
		StringBuilder versionList = new StringBuilder(super.fetchVersion());

		versionList.append(SchemaTable.class)
			.append("=$").append("Revision: FS-20160705-110000 $")
			.append("\n");

		return versionList.toString();
	}

	@Override
	public String getAlias() {
		return super.getAlias();
	}

	public String getCollate() {
		return collate;
	}

	/**
	 * Throws when the table name is null or blank, and otherwise builds the DDL for the dialect
	 * the connection reports.
	 */
	public String parse(Connection connection) throws  Exception {
		String sql = null;

		if (getTableName() != null && getTableName().trim().length() > 0) {
			sql = createSchemaLanguage(connection, GlobalConfig.getDataSource(connection));
		} else {
			throw new Exception("Table name is not specified");
		}

		return sql;
	}

	/**
	 * Reads all columns of the current table.
	 */
	public int read(Connection connection) throws Exception {
		return read(connection, getTableName(), (String) null);
	}

	public int read(Connection connection, String tableName) throws Exception {
		return read(connection, tableName, (String) null);
	}

	/**
	 * The comma-separated list is split with BeanUtility.split, and a null list keeps every
	 * column.
	 */
	public int read(Connection connection, String tableName, String fields) throws Exception {
		return read(connection, tableName, fields == null ? null : BeanUtility.split(fields, ","));
	}

	/**
	 * Tries DatabaseMetaData.getColumns first. With a field list, all columns are gathered and
	 * then added in the order of fields: fields {"B","A"} against a table with A, B and C adds B
	 * then A and returns 3, because colcount counts every column returned. Names are matched
	 * case-sensitively, and a name with no match is skipped without notice.
	 */
	public int read(Connection connection, String tableName, String[] fields) throws Exception {
		DatabaseMetaData dbMeta;
		ResultSet columnRs = null;
		int colcount = 0;

		try {
			dbMeta = connection.getMetaData();
			columnRs = dbMeta.getColumns(connection.getCatalog(), "", tableName, "");

			if (fields != null && fields.length > 0) {
				List<BeanField> fieldList = new ArrayList<BeanField>();
				while (columnRs.next()) {
					colcount++;
					String colname = columnRs.getString("COLUMN_NAME");
					int type = columnRs.getInt("DATA_TYPE");
					int size = columnRs.getInt("COLUMN_SIZE");
					int scale = columnRs.getInt("DECIMAL_DIGITS");

					BeanField field = new BeanField(colname);
					field.setType(type);
					field.setPrecision(size);
					field.setScale(scale);

					fieldList.add(field);
				}

				// The outer loop over the requested names is what sets the order of the added
				// columns; the break keeps a name from being added twice when it matches once.
				for(String fieldName: fields) {
					for(BeanField beanField: fieldList) {
						if (fieldName.equals(beanField.getName())) {
							addSchema(beanField);
							break;
						}
					}
				}

				fieldList.clear();
				fieldList = null;
			} else {
				while (columnRs.next()) {
					colcount++;
					String colname = columnRs.getString("COLUMN_NAME");
					int type = columnRs.getInt("DATA_TYPE");
					int size = columnRs.getInt("COLUMN_SIZE");
					int scale = columnRs.getInt("DECIMAL_DIGITS");

					addSchema(colname, type, size, scale);
				}
			}
		} catch(Throwable ex) {
			// Any failure in the metadata lookup is printed and resets the count, which sends
			// control to the query fallback below.
			ex.printStackTrace();
			colcount = 0;
		} finally {
			// The column result set is closed here whether or not the lookup succeeded.
			if (columnRs != null) {
				try {
					columnRs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}

		// fall back to the result set metadata of an empty query
		if (colcount <= 0) {
			// The condition 1 <> 1 is never true, so the query fetches no rows and only its
			// metadata is used. Errors here reach the caller, unlike errors in the metadata
			// lookup, and both the result set and the statement are closed in finally blocks.
			String sql = "select * from ".concat(tableName).concat(" where 1 <> 1");
			Statement stmt = connection.createStatement();
			try {
				ResultSet rs = stmt.executeQuery(sql);
				try {
					colcount = read(rs, fields);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		}

		// Logs the number of columns the table reported, which is not the number added when a
		// field list filters them.
		Trace.info(this, "read schema table (".concat(tableName).concat(") ")
				.concat(String.valueOf(colcount))
				.concat(" columns."));

		return colcount;
	}

	public int read(Connection connection, String[] fields) throws Exception {
		return read(connection, getTableName(), fields);
	}

	/**
	 * Adds every column the result set describes.
	 */
	public int read(ResultSet rs) throws Exception {

		return read(rs, null);
	}

	/**
	 * Uses the precision and scale from ResultSetMetaData. The return value is the result set's
	 * total column count, not the number of columns added, and filtering follows the same order
	 * and matching rules as the connection-based read.
	 */
	public int read(ResultSet rs, String[] fields) throws Exception {
		ResultSetMetaData rsMeta = rs.getMetaData();
		int colcount = rsMeta.getColumnCount();

		if (fields != null && fields.length > 0) {
			List<BeanField> fieldList = new ArrayList<BeanField>();
			// JDBC column indexes run from 1 to colcount inclusive.
			for(int i=1; i<= colcount; i++) {
				String colname = rsMeta.getColumnName(i);
				BeanField field = new BeanField(colname);
				field.setType(rsMeta.getColumnType(i));
				field.setPrecision(rsMeta.getPrecision(i));
				field.setScale(rsMeta.getScale(i));

				fieldList.add(field);
			}

			for(String fieldName: fields) {
				for(BeanField beanField: fieldList) {
					if (fieldName.equals(beanField.getName())) {
						addSchema(beanField);
						break;
					}
				}
			}

			fieldList.clear();
			fieldList = null;
			return colcount;
		} else {
			for(int i=1; i<= colcount; i++) {
				String colname = rsMeta.getColumnName(i);
				addSchema(colname, rsMeta.getColumnType(i),rsMeta.getPrecision(i), rsMeta.getScale(i));
			}

			return colcount;
		}
	}

	@Override
	public void setAlias(String aliasName) {
		super.setAlias(aliasName);
	}

	/**
	 * A new collation affects only statements built later by parse, and only under the SQLSERVER
	 * dialect.
	 */
	public void setCollate(String collate) {
		this.collate = collate;
	}

	@Override
	public void setTable(String tableName) {
		super.setTable(tableName);
	}
}
