package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AppliAssert;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/*
 *	Utility class used to load schemas, tables, columns and indexes
 *	from a live JDBC connection.
 */

public class DbStructure {
	private static AMLogging gobjLog = AMLogManager.createLogger("platLog");
	private static Connection lobjconn;
	private static AMConnection lobjamconn;
	
	/**
	 * Column lists per database URL and SCHEMA_TABLE key and connections per parameter string. Both
	 * are held for the life of the class and shared by all callers.
	 */
	private static HashMap mapCols = new HashMap();
	private static HashMap mapAMC = new HashMap();
	
	// SQL to get the columns for a DB2 table
	private static final String DB2_COLUMNS_QUERY =     
			"SELECT " + 
			"\t\t\t\t\t\t\t\t    TABSCHEMA TABLE_CAT," + 
			"\t\t\t    TABSCHEMA TABLE_SCHEM, " + 
			"\t\t    TABNAME TABLE_NAME, " + 
			"\t\t\t    COLNAME COLUMN_NAME,     " + 
			"\t    TYPENAME DATA_TYPE," + 
			"\t\t\t    TYPENAME TYPE_NAME," + 
			"\t\t\t    LENGTH COLUMN_SIZE," + 
			"\t\t\t    LENGTH BUFFER_LENGTH," + 
			"\t\t    SCALE DECIMAL_DIGITS," + 
			"\t\t    LENGTH NUM_PREC_RADIX," + 
			"\t\t    NULLS NULLABLE," + 
			"\t\t\t\t    REMARKS," + 
			"\t\t\t\t\t\t    DEFAULT COLUMN_DEF," + 
			"\t\t\t    TYPENAME SQL_DATA_TYPE," + 
			"\t\t    TYPENAME SQL_DATETIME_SUB," + 
			"\t    LENGTH CHAR_OCTET_LENGTH," + 
			"\t    COLNO ORDINAL_POSITION," + 
			"\t\t    NULLS IS_NULLABLE," + 
			"\t\t\t    TEXT FORMULA, " + 
			"\t\t\t\t\t   GENERATED" + 
			"\t\t\t\t\tFROM SYSCAT.COLUMNS " + 
			"\t\t\t\tWHERE TABSCHEMA = ? " + 
			"\t\t\t\t    AND TABNAME = ? " + 
			"\t\t\t\tORDER BY COLNO" + 
			"\t\t\t\t\t";
	/**
	 * Shared by every call. loadTable stores the params DB type here. loadColumn(DBParamsBean),
	 * getColumns and processSchema(String, Connection) each take their own type from their params
	 * or connection, so a call on another database does not change theirs.
	 */
	private static String dbType = null; 

	/**
	 * Positions of the getTables result columns, used instead of names when a driver labels its
	 * columns "1", "2" and so on.
	 */
	private static  HashMap tblMap = new HashMap();
	static
	{
		tblMap.put("TABLE_CAT","1");
		tblMap.put("TABLE_SCHEM","2");
		tblMap.put("TABLE_NAME","3");
		tblMap.put("TABLE_TYPE","4");
		tblMap.put("REMARKS","5");
	}
		

	/**
	 * Positions of the getColumns result columns in JDBC order, used the same way. FORMULA and
	 * GENERATED have no entry.
	 */
	private static HashMap colMap = new HashMap();
	static
	{
		colMap.put("TABLE_CAT","1");
		colMap.put("TABLE_SCHEM","2");
		colMap.put("TABLE_NAME","3");
		colMap.put("COLUMN_NAME","4");
		colMap.put("DATA_TYPE","5");
		colMap.put("TYPE_NAME","6");
		colMap.put("COLUMN_SIZE","7");
		colMap.put("BUFFER_LENGTH","8");
		colMap.put("DECIMAL_DIGITS","9");
		colMap.put("NUM_PREC_RADIX","10");
		colMap.put("NULLABLE","11");
		colMap.put("REMARKS","12");
		colMap.put("COLUMN_DEF","13");
		colMap.put("SQL_DATA_TYPE","14");
		colMap.put("SQL_DATETIME_SUB","15");
		colMap.put("CHAR_OCTET_LENGTH","16");
		colMap.put("ORDINAL_POSITION","17");
		colMap.put("IS_NULLABLE","18");
	}
	private static String[] TABLE_TYPES = { "TABLE" };
	
	private static String[] ALL_TABLE_TYPES = 
		{ "TABLE", "VIEW", "SYNONYM", "ALIAS" };

	private static Connection getConnection(DBParamsBean params) throws Exception {

		
		String key =null;
		
		// one cached AMConnection per set of connection parameters
		key = params.toString().replaceAll("\n", ".");
		// lobjamconn also records the connection handed out last, and closeDB closes only that
		// one.
		lobjamconn = (AMConnection)mapAMC.get(key);
		if ( lobjamconn == null){
			lobjamconn = new AMConnection(params,AMConnection.ConnectionType.singleConnection);
			mapAMC.put(key, lobjamconn);
		}
		return lobjamconn.getConnection();
	}

	/**
	 * Closes the SQL Connection to the database.
	 */
	public static void closeDB(){
		// Errors are logged and swallowed, and lobjamconn stays set when closing fails.
		if ( lobjamconn != null ){
			try {
				lobjamconn.closeConnection();
				lobjamconn = null;
			} catch (Exception e) {
				gobjLog.error("Error in DbStructure.closeDB! ",e.getCause());
			}
		}else{
			return;
		}
	}
	
	/**
	 * Returns the MetaData for a Database when 
	 * given the connection parameters 
	 * @param params The DbParamsBean which contains connection parameters 
	 */
	public static DatabaseMetaData getMetaData(DBParamsBean params) throws Exception {
		DatabaseMetaData meta = null;
		meta = getConnection(params).getMetaData();
		return meta;
	}

	/**
	 * Returns the MetaData for a Database when 
	 * given a connection 
	 * @param conn The Connection to the database 
	 */
	private static DatabaseMetaData getMetaData(Connection  conn) throws Exception {
		DatabaseMetaData meta = null;
		try {
			AppliAssert.ASSERT(conn);
			meta = conn.getMetaData();
		} catch (Exception ex) {
			gobjLog.error("Error in getMetaData(Connection conn)", ex.getCause());
			throw new Exception(ex.getCause());
		}
		return meta;
	}
	
	/**
	 * Compare the number of columns between two tables
	 * and checks whether these cols are same or not.
	 * Used in existence checks by create script gen.
	 * @param dbMetaDataFrom
	 * @param tableNameFrom
	 * @param dbMetaDataTo
	 * @param tableNameTo
	 * @return
	 */
	public static boolean isAllColsMatched(Connection conn, DatabaseMetaData dbMetaDataFrom, String tableNameFrom,
			DatabaseMetaData dbMetaDataTo, String tableNameTo) {
		try {
			// With schema "%" the columns of every schema holding this table name are read, and
			// getColumns keeps the first row per column name.
			ResultSet colFromRs = dbMetaDataFrom.getColumns(null, "%", tableNameFrom, "%");
			ArrayList fromColArray = getColumns(conn,colFromRs);

			ResultSet colToRs = dbMetaDataTo.getColumns(null, "%", tableNameTo, "%");
			ArrayList toColArray = getColumns(conn,colToRs);

			// Each entry is a map that also holds TABLE_NAME and ORDINAL_POSITION, so the lists
			// match only when those agree too. The size check stops a list that merely contains
			// the other from matching.
			if (fromColArray.size() != toColArray.size())
				return false;

			if (!fromColArray.containsAll(toColArray))
				return false;
		}
		catch( SQLException sqlEx) {
			// Print the error
			sqlEx.printStackTrace();
			return false;
		}
		catch( Exception ex) {
			// Print the error
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	// true when the driver labels result columns by position ("1", "2", ...) instead of by name
	private static boolean isMap(ResultSet rs) throws Exception
	{
		ResultSetMetaData rsmd = rs.getMetaData();
		int colcnt = rsmd.getColumnCount();
		if ( colcnt > 0 )
		{
			// Only the first column label is tested. A result labelled by name never has "1" as
			// its first label.
			String colName = rsmd.getColumnName(1);
			if ( colName.equals("1") )
				return true;
		}
		return false;
	}
	private static String getTblName(boolean map,String inpName) throws Exception
	{
		if ( map ) 
		{
			return (String)tblMap.get(inpName);
		}
		else
			return inpName;

	}
	private static String getColName(boolean map,String inpName) throws Exception
	{
		if ( map ) 
		{
			return (String)colMap.get(inpName);
		}
		else
			return inpName;

	}
	/**
	 * Load a list containing the Schemas for a Database given a
	 * DbParamsBean  
	 * @param params The DbParamsBean used to load the schema
	 */
	public static ArrayList loadSchema(DBParamsBean params) 
		throws Exception {
		ArrayList schemaList  = new ArrayList();
		ResultSet schemaResult = null;

		// The schema name is read by label, or by its tblMap position when the driver labels by
		// number.
		schemaResult = getMetaData(params).getSchemas();
		boolean isMap = isMap(schemaResult);
		while (schemaResult.next()) {
			schemaList.add(schemaResult.getString(getTblName(isMap,"TABLE_SCHEM")));
		}
		schemaResult.close();

        return schemaList;
	}
	
	/**
	 * Load an ArrayList containing the Tables for a Database given a
	 * DbParamsBean   and table type
	 * @param params The DbParamsBean used to load the Tables
	 */
	public static ArrayList loadTable(DBParamsBean params,
										String schema,
										String[] TableTypes) 
		throws Exception {
		
		ArrayList tableList  = new ArrayList();
		ResultSet tableResult = null;
		dbType = params.getDBType();
		
		// A null type array means tables, views, synonyms and aliases.
		if (TableTypes == null){
			TableTypes = ALL_TABLE_TYPES;
		}
		tableResult = getMetaData(params).getTables(
					null, schema, "%", TableTypes) ;
		boolean isMap = isMap(tableResult);
		while (tableResult.next()) {
			TableInfo  tblinf = new TableInfo();
			tblinf.setTableName( tableResult.getString(getTblName(isMap,"TABLE_NAME")));
			tblinf.setTableType( tableResult.getString(getTblName(isMap,"TABLE_TYPE")));
			tblinf.setTableSchema( tableResult.getString(getTblName(isMap,"TABLE_SCHEM")));
			tableList.add( tblinf);
		}
		tableResult.close();

		return tableList;
	}

	/**
	 * Load an ArrayList containing the Tables for a Database given a
	 * DbParamsBean  
	 * @param params The DbParamsBean used to load the Tables
	 */
	public static ArrayList loadTable(DBParamsBean params, String schema)
		throws Exception {
		
		ArrayList tableList  = new ArrayList();
		ResultSet tableResult = null;
		dbType = params.getDBType();
		
		tableResult = getMetaData(params).getTables(null, schema, "%",
				TABLE_TYPES);
		boolean isMap = isMap(tableResult);
		while (tableResult.next()) {
				tableList.add(
						tableResult.getString(getTblName(isMap,"TABLE_NAME")));
		}
		tableResult.close();

		return tableList;
	}
	
	/**
	 * Load an ArrayList containing the Tables for a Database given a
	 * DbParamsBean and schemaName/owner name    
	 * @param params The DbParamsBean used to load the Tables
	 * @param schema the schema/owner name
	 * @param Pattern pattern to match Table names
	 */
	public static ArrayList loadTable(DBParamsBean params, String  schema , String Pattern) throws Exception {
		
		ArrayList tableList  = new ArrayList();
		ResultSet tableResult = null;
		dbType = params.getDBType();
		
		String replacedStr = processSchema(schema,params);
		// The pattern is upper-cased and the schema processed, so lookups use upper case except on
		// SQL Server.
		tableResult = getMetaData(params).getTables(null, replacedStr,
			Pattern.toUpperCase(), TABLE_TYPES);
		boolean isMap = isMap(tableResult);				
		while (tableResult.next()) {
			// add all tables from the pattern schema.tablename
			tableList.add(
					tableResult.getString(getTblName(isMap,"TABLE_NAME")));
		}
		tableResult.close();
		return tableList;
	}
	/**
	 * Load an ArrayList describing the column metadata and all column rows
	 * of a schema given a DbParamsBean  
	 * @param params The DbParamsBean used to load the columns
	 */
	public static ArrayList getLoadTableColumns(DBParamsBean params, String schema)
	throws Exception {
		
		ArrayList tableList  = new ArrayList();
		ResultSet columnResult = null;
		DatabaseMetaData dbmd = null;
	
		try {
			AppliAssert.ASSERT(params);
			AppliAssert.ASSERT(schema);
			if (schema == null) {
				schema = "";
			}
			
			columnResult = getMetaData(params).getColumns(null,
					schema.toUpperCase().trim(), "%", "%");
			ResultSetMetaData rsmd = columnResult.getMetaData();
			
			int colcnt = rsmd.getColumnCount();
			// The output is flat: "columnInfo:", one " ColumnName:" entry per column,
			// "resultSet:", then for each row " row:n" and its values, with null shown as
			// "(null)". Two rows of 18 columns give 1+18+1+2*19 = 58 entries.
			tableList.add("columnInfo:");
			for ( int ii=0; ii < colcnt ; ii++ )
				tableList.add(" ColumnName:"+rsmd.getColumnName(ii+1));
			int row_num = 1;
			tableList.add("resultSet:");
			
			while (columnResult.next()) {
				tableList.add(" row:"+row_num);
				row_num++;
				for ( int ii=0; ii < colcnt ; ii++ ) {
					String str = columnResult.getString(ii+1);
					if ( str == null ) str = "(null)";
					tableList.add(str);
					System.out.println(ii + " "+str);
				}
			}
		} catch (Exception ex) {
			// Failures are logged and appended to the list as text instead of thrown.
			gobjLog.error("Error in loadTable(Connection conn =>" + params + ", String schema =>" + schema + ")", ex.getCause());
			tableList.add("Error in loadTable(Connection conn =>" + params + ", String schema =>" + schema + ")"+AMException.getStackTrace(ex) );
		}
		return tableList;
	}
	/**
	 * Load an ArrayList containing the Tables for a Database given a
	 * Connection  
	 * @param conn The Connection used to load the Tables
	 */
	public static ArrayList loadTable(Connection conn , String schema)
		throws Exception {
		
		ArrayList tableList  = new ArrayList();
		ResultSet tableResult = null;
		
		try {
			AppliAssert.ASSERT(conn);
			AppliAssert.ASSERT(schema);
			if (schema == null) {
				schema = "";
			}
			tableResult = getMetaData(conn).getTables(null, schema.toUpperCase().trim(), "%", TABLE_TYPES);
			boolean isMap = isMap(tableResult);
			while (tableResult.next()) {
				tableList.add( tableResult.getString(getTblName(isMap,"TABLE_NAME")));
			}
		} catch (Exception ex) {
			gobjLog.error("Error in loadTable(Connection conn =>" + conn + ", String schema =>" + schema + ")", ex.getCause());
			throw new Exception(ex.getCause());
		}
		finally
		{
			if (tableResult != null)
				tableResult.close();
		}
		return tableList;
	}
	
	/**
	 * Load an ArrayList containing all Index definitions for a 
	 * given Table and Schema using the DbParamsBean
	 *
	 * @param params The DbParamsBean used to load the Indexes
	 * @param table The Table name for the Indexes
	 * @param schema The Schema the Table Belongs to.
	 */
	public static ArrayList loadIndex(
		DBParamsBean params,
		String schema,
		String table)
		throws Exception {
	
		
		
		return loadIndex(getConnection(params), schema, table, params.getDBType());
	}
	
	/**
	 * Load an ArrayList containing all Index definitions for a 
	 * 	given Table and Schema using the AMConnection
	 *
	 * @param aconn The AMConnection used to load the Indexes
	 * @param table The Table name for the Indexes
	 * @param schema The Schema the Table Belongs to.
	 */
	public static ArrayList loadIndex(
			AMConnection aconn,
			String schema,
			String table)
			throws Exception {
		return loadIndex(aconn.getConnection(), schema, table, aconn.getDBParamsBean().getDBType());
	}
	
	/**
	 * Call the DbIndex Object to load index information for the 
	 * connection.
	 * 
	 * @param conn The connection object for which the index info is required.
	 * @param schema The Schema the Table Belongs to.
	 * @param table The Table name for the Indexes
	 */
	public static ArrayList loadIndex(Connection conn, String schema,String table, String dbType) throws Exception  {
	
		return DbIndex.createDbIndex(dbType).loadIndex(conn, schema,table);
	}

	/**
	 * Load an ArrayList containing the Columns for a
	 * Schema and Table using the DbParamsBean.
	 * Returns AmPropertiesList containing info for a table.
	 * @param params The DbParamsBean used to load the Columns
	 * @param table The Table name for the Columns
	 * @param schema The Schema the Table Belongs to
	 */
	public static ArrayList loadColumn(
		DBParamsBean params,
		String schema,
		String table)
		throws Exception {

		ArrayList larrColumns = null;
		Connection conn = null;
		try {
			String dbType = params.getDBType();
			
			// On Oracle the owner schema is resolved first, so a synonym's columns are read from
			// the owning schema. A null result from getTableOwnerSchema goes on as the schema.
			if(dbType.equalsIgnoreCase("ORACLE"))
			{
				schema = getTableOwnerSchema(params, schema, table);
			}
			conn = getConnection(params);
			larrColumns = new ArrayList();
			larrColumns = loadColumn(conn,schema,table);

		}  catch (Exception e) {
			gobjLog.error("Method loadColumn(DBParamsBean params,  String schema, String table) failed!",e.fillInStackTrace());
			throw e;
		}

		return larrColumns;
	}
	
	

	/**
	 * Load an ArrayList containing the Columns for a
	 * Schema and Table given a Database Connection
	 *
	 * @param conn The Connection used to load the Columns
	 * @param table The Table name for the Columns
	 * @param schema The Schema the Table Belongs to
	 */
	public static ArrayList loadColumn(
		Connection conn,
		String schema,
		String table)
		throws Exception {
		String InternalSchema = null;
		ArrayList columnList= null;
		ResultSet columnResult = null;
		try {
			AppliAssert.ASSERT(conn);
			AppliAssert.ASSERT(table);
			// cache key: database URL, SCHEMA_TABLE (the same schema and table in another database
			// has its own columns)
			String key = conn.getMetaData().getURL() + " " + (schema+"_"+table).trim().toUpperCase();
			columnList = (ArrayList)mapCols.get(key);
			
			if ( columnList != null ){
				gobjLog.info("DbStructure.loadColumn found "+key + " in cache");
				return columnList;
			}
			gobjLog.info("DbStructure.loadColumn("+key+")");
			InternalSchema = processSchema(schema,conn);
			String chkSchema = null;
			// A null processed schema leaves the schema filter to getColumns, using the schema as
			// passed. A non-null one is filtered by the driver, and getColumns gets no schema to
			// check.
			if ( InternalSchema != null ){
				InternalSchema = InternalSchema.trim();
			}else{
				chkSchema = schema;
			}
			
			// NOTE: this code is ORACLE-specific so when adding other DBs, the if condition should 
			// not be simplified.
			if(conn.getMetaData().getDatabaseProductName().compareToIgnoreCase("ORACLE") == 0)
			{
				gobjLog.debug("ORACLE code executing!"); // this is executed only for ORACLE now, shd test it for others
				gobjLog.debug("Changing the schema to NULL from " + InternalSchema);
				chkSchema = InternalSchema;
				InternalSchema = null;
			}
			
			gobjLog.debug("Internal Schema for load columns: " + InternalSchema);
			gobjLog.debug("Passed Schema for load columns: " + schema);
			gobjLog.debug("Table for columns:" + table);
			
			//Using custom sql for DB2, since computed columns' SQL expressions are not fetched using the driver's DatabaseMetaData.
			if (conn.getMetaData().getDatabaseProductName().toUpperCase().indexOf("DB2") != -1) {
				// DB2_COLUMNS_QUERY aliases SYSCAT.COLUMNS fields to the getColumns labels, so the
				// same reader handles it by name. It also returns FORMULA and GENERATED, which are
				// read only in the DB2 branch of getColumns. Rows come ordered by COLNO.
				PreparedStatement pstmt = conn.prepareStatement(DB2_COLUMNS_QUERY);
				// SYSCAT values are compared exactly, so the schema bound here is the processed,
				// upper-cased one.
				pstmt.setString(1, InternalSchema); 
				pstmt.setString(2, table);
				columnResult = pstmt.executeQuery();
			} else {
				columnResult = getMetaData(conn).getColumns(null,InternalSchema,table, "%");
			}
			columnList = getColumns(conn,columnResult,chkSchema,table);
			AppliAssert.ASSERT(columnList);
			mapCols.put(key,columnList);
		}
		catch (Exception ex) {
			gobjLog.error("Error in loadColumn(Connection conn => "
					+ conn + "  String schema =>" + schema
					+ " String table =>" + table + ")"+AMException.getStackTrace(ex));
			throw new Exception(ex.getCause());
		}
		finally {
			if (columnResult != null)
				columnResult.close();
		}
		return columnList;
	}
	/**
	 * Puts the column data in map
	 */
	public static ArrayList getColumns(Connection conn,ResultSet columnResult) throws Exception {
		return getColumns(conn, columnResult, null, null);
	}
	
	/**
	 * Puts the column data of the given schema and table in maps,
	 * including computed column formulas for SQL Server and DB2.
	 */
	public static ArrayList getColumns(Connection conn,ResultSet columnResult, String schema, String table) throws Exception {
		ArrayList columnList  = new ArrayList();
		HashMap checkDupMap = new HashMap();
		HashMap computedColumns = new HashMap();
		try {
			AppliAssert.ASSERT(columnResult);
			boolean isMap = isMap(columnResult);
			String dbType = conn.getMetaData().getDatabaseProductName().replaceAll(" ","_");
			if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
				// Computed columns keep their expression in syscomments under the column id. The
				// map is keyed by column name and looked up for each row. Only the table name is
				// matched, not the schema.
				String sql = "SELECT formula = text, cl.name FROM  syscolumns cl, syscomments cm, sysobjects ob"
						+ " WHERE ob.name = ? AND cl.id = ob.id "
						+ " AND cl.id = cm.id AND cm.number = cl.colid ";
				ResultSet rs = null;
				PreparedStatement stmt = null;
				try {
				    stmt = conn.prepareStatement(sql);
				    stmt.setString(1, table);
				    rs = stmt.executeQuery();
				    while(rs.next()) {
				    	// add the computed column formula 
				    	computedColumns.put(rs.getString("name"),rs.getString("formula"));
				    }
				} catch(Exception e) {
					throw e;
				} finally {
					if(rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
				}
			}
			// Only loadColumn's DB2 catalog query returns FORMULA and GENERATED; a driver's
			// getColumns result has neither.
			boolean hasFormula = false;
			ResultSetMetaData rsmd = columnResult.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				hasFormula |= "FORMULA".equalsIgnoreCase(rsmd.getColumnLabel(i));
			}
			while (columnResult.next()) {
				HashMap columnTable  = new HashMap();
				// SQL Server rows are matched on TABLE_CAT rather than TABLE_SCHEM. A row is
				// skipped when it belongs to another schema or table, or when its column name was
				// already taken. With several schemas, the first row read for a name wins.
				String colSchema = columnResult.getString(getColName(isMap,dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")?"TABLE_CAT":"TABLE_SCHEM")).trim();
				String colTable = columnResult.getString(getColName(isMap,"TABLE_NAME"));
				if (((schema != null && !schema.equalsIgnoreCase(colSchema)) || (table != null && !table.equalsIgnoreCase(colTable)))
						|| checkDupMap.get(columnResult.getString(getColName(isMap,"COLUMN_NAME"))) != null)
					continue;
				System.out.println("chk:"+colSchema+" sch:"+schema+" tbl:"+colTable+" col:"+columnResult.getString(getColName(isMap,"COLUMN_NAME")));
				
				String formula = null;
				if (dbType.indexOf("DB2") != -1 && hasFormula) {
					formula = columnResult.getString("FORMULA");
					String generated = columnResult.getString("GENERATED");
					if(generated != null)
						columnTable.put("GENERATED",generated);
				} else {
					formula = (String)computedColumns.get(columnResult.getString(getColName(isMap,"COLUMN_NAME")));
				}
				
				if(formula != null)
					columnTable.put("FORMULA",formula);
				
				checkDupMap.put(columnResult.getString(getColName(isMap,"COLUMN_NAME")),"nothing");
				columnTable.put("TABLE_NAME",columnResult.getString(getColName(isMap,"TABLE_NAME")));
				columnTable.put("COLUMN_NAME",columnResult.getString(getColName(isMap,"COLUMN_NAME")));
				columnTable.put("TYPE_NAME",columnResult.getString(getColName(isMap,"TYPE_NAME")));
				columnTable.put("ORDINAL_POSITION",columnResult.getString(getColName(isMap,"ORDINAL_POSITION")));
				columnTable.put("DATA_TYPE",columnResult.getString(getColName(isMap,"DATA_TYPE")));
				columnTable.put("COLUMN_SIZE",columnResult.getString(getColName(isMap,"COLUMN_SIZE")));
				columnTable.put("CHAR_OCTET_LENGTH",columnResult.getString(getColName(isMap,"CHAR_OCTET_LENGTH")));
				columnTable.put("DECIMAL_DIGITS",columnResult.getString(getColName(isMap,"DECIMAL_DIGITS")));
				
				// JDBC reports NULLABLE as 0, 1 or 2, while the DB2 query returns the SYSCAT NULLS
				// flag Y or N. "0" or "N" becomes N, and any other value, e.g. "1", "2" or "Y",
				// becomes Y.
				if(columnResult.getString(getColName(isMap,"NULLABLE")).equals("0") || columnResult.getString(getColName(isMap,"NULLABLE")).equals("N")){ 
					columnTable.put("NULLABLE","N");
				} else {
					columnTable.put("NULLABLE","Y");
				}
				columnList.add(columnTable);
			}
			
		} catch (Exception ex) {
			gobjLog.error("Error in getColumns(ResultSet columnResult)"+AMException.getStackTrace(ex));
			throw new Exception(ex.getCause());
			
		} 
		return columnList;
	}

	public static boolean tableExists(String schema,String tableName,DBParamsBean params) 
	throws Exception {
		boolean retbool = false;
		try {
			AppliAssert.ASSERT(tableName);
			ResultSet tableResult = getMetaData(params).getTables(null, schema.trim(), 
					tableName.toUpperCase(), TABLE_TYPES);
			// Any matching row counts. The schema must not be null because it is trimmed.
			while (tableResult.next()) {
				retbool = true;
			}
		} catch (Exception ex) {
			gobjLog.error("Method boolean tableExists(String schema, String tableName,DBParamsBean params) Failed!"+AMException.getStackTrace(ex));
			throw ex;
		}
		return retbool;
	}
	
	public static String getTableOwnerSchema(DBParamsBean params, String schema, String tableName) 
		throws Exception {
		
		String istrOwnerSchema = null;
		ArrayList tableList  = new ArrayList();
		Connection conn = getConnection(params);
		String replacedStr = processSchema(schema,params);
		ResultSet tableResult = getMetaData(params).getTables(null, replacedStr, 
				tableName.toUpperCase(), TABLE_TYPES);
		// Both getTables calls return the same layout, so the flag from the first result is
		// reused.
		boolean isMap =isMap(tableResult);
		
		// A plain table in the processed schema keeps the schema as given. Otherwise every table
		// type is searched, and for a synonym the owner of the table it points to is read from
		// DBA_SYNONYMS. The last row read wins, and null is returned when nothing matches.
		if (tableResult.next()) {
			istrOwnerSchema = schema;
		} else {
			try {
				tableResult = getMetaData(params).getTables(/*catalog*/null, replacedStr,
					tableName.toUpperCase(), ALL_TABLE_TYPES);
				while (tableResult.next()) {
					String istrTableType = tableResult.getString(getTblName(isMap,"TABLE_TYPE"));
					if (istrTableType.equalsIgnoreCase("SYNONYM")) {
						// resolve the owner of the table the synonym points to
						StringBuffer sb = new StringBuffer(" \t" 
								+ "SELECT S.TABLE_OWNER \t" 
								+ "FROM DBA_SYNONYMS S,DBA_TABLES T \t" 
								+ "WHERE S.SYNONYM_NAME = ?\t" 
								+ "AND S.OWNER = ?\t" 
								+ "AND S.TABLE_NAME = T.TABLE_NAME "
								+ " AND S.TABLE_OWNER = T.OWNER \t" 
								+ "AND S.TABLE_NAME = ?");
						PreparedStatement stmt = conn.prepareStatement(sb.toString());
						stmt.setString(1, tableName.toUpperCase());
						stmt.setString(2, replacedStr.toUpperCase());
						stmt.setString(3, tableName.toUpperCase());
						ResultSet rs = stmt.executeQuery();
						while (rs.next()) {
							istrOwnerSchema = rs.getString(1);
						}	
					}
				}
			} catch (Exception e) {
				throw e;
			} finally {
				// Closes the connection from getConnection, on this path only.
				conn.close();
			}
		}
	
		tableResult.close();
		return istrOwnerSchema;
	} 
	
	public static String processSchema(String schema,Connection conn)
	{
		String InternalSchema = null;
		String sql = "";
		Statement ps = null;
		
		InternalSchema = schema;
		try {
			String dbType = conn.getMetaData().getDatabaseProductName().replaceAll(" ","_");
			if (schema != null){
				InternalSchema = schema.toUpperCase();
				// Returns null for SQL Server so the driver matches any schema. getColumns then
				// filters on the catalog column instead.
				if (dbType != null && dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
					InternalSchema = null;
				}
			}
		}catch(Exception ex)
		{
			gobjLog.error("Method processSchema(String schema, Connection conn) Failed! sql:" + sql + " exc:"+AMException.getStackTrace(ex));
		}
		return InternalSchema;
	}
	
	public static String processSchema(String schema,DBParamsBean params)
	{
		String InternalSchema = null;
		// SQL Server schemas pass through unchanged. Other types are upper-cased, and a blank
		// Oracle schema becomes the connecting user id, e.g. " " gives getDBUserid().
		if (params.getDBType().compareToIgnoreCase("MICROSOFT_SQL_SERVER") == 0)
			return schema; // SQL Server connections keep the schema as given
		
		InternalSchema = schema;
		try {
			if (schema != null){
				InternalSchema = schema.toUpperCase();
				// an empty Oracle schema defaults to the connecting user
				if(params.getDBType().compareToIgnoreCase("DB2") != 0){
					if (params.getDBType().compareToIgnoreCase("ORACLE") == 0 && schema.trim().equals("")) {
						InternalSchema = params.getDBUserid();
						gobjLog.debug("Changing the empty Oracle schema to " + InternalSchema);
					}
				}
			}
		}catch(Exception ex)
		{
			gobjLog.error("Method processSchema(String schema, Connection conn) Failed!"+AMException.getStackTrace(ex));
		}
		return InternalSchema;
	}
	
	public static String getVersion() throws Exception{
		return "56"; 
	}

}
