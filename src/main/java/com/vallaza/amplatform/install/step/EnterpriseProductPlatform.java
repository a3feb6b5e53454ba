/*
 * For one product id, inserts rows into AM_PRODUCT_PLATFORMS linking the product to each platform
 * from AM_PLATFORMS except platform 20, then adds AM_PRODUCT_PFV rows for every family version in
 * AM_PRODUCT_FAMILY_VERSIONS. For Oracle and DB2 the key column is filled from a sequence, while
 * for SQL Server and any other type the key column is left out of the insert. Rep types 1 and 2
 * are added for every product, and product "4" also gets rep type 3. The connection is kept in an
 * instance field and closed in finally; the step returns 0 on success and 1 on any exception.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Create all product platform mapping entries requested in product
 * 
 */
public class EnterpriseProductPlatform extends StepPlugin
{
	/**
	 * This logger is separate from the step's own logger and is used only by the constructor.
	 */
	AMLogging log = AMLogManager.getLogger("Installer");
	
	Connection conn = null;
	AMDBStatementStructure handle = null;
	
	private final static int RESOURCE  = 0;
	private final static int PRODUCTID = 1;

	public EnterpriseProductPlatform()
	{
		super();
		log.info("EnterpriseProductPlatform");
	}

	/**
	 * this method runs the setup step
	 */
	public int Run(String[] args)
	{
		// Both arguments are trimmed; productId is pasted into the SQL as an unquoted value, so it
		// must be numeric text.
		String  gstrResource    = args[RESOURCE].trim();
		String  productId       = args[PRODUCTID].trim();
		int dbPlatformId        = -1;
		try
		{
			DatabaseDef dbDef   = this.getManifest().getDatabaseDef(gstrResource);
			NameResolver nr 	= this.getManifest().getNameResolver();
			
			conn					= dbDef.getConnection();
			ProcessSQL  processorSQL= new ProcessSQL();
			AMDBStatement lobjStatement = new AMDBStatement(conn);
			// Platform 20 is excluded by the query itself, so it never receives a mapping row.
			String lstrStatement = "select PLATFORM_ID from AM_PLATFORMS WHERE " +
									"PLATFORM_ID <> 20";
			handle = lobjStatement.openStaticSql(lstrStatement) ;
			ResultSet rs = lobjStatement.executeQuery(handle);
			String dbType = nr.Resolve(dbDef.getType());
			
			String pKeyColName = "";
			String pKeyColValue = "";
			
			// Oracle is matched ignoring case, but DB2 and SQL Server are matched by a
			// case-sensitive prefix; any other type keeps both strings empty, just like SQL
			// Server.
			if("ORACLE".equalsIgnoreCase(dbType)) {
				pKeyColName = "PRODUCT_PLATFORM_ID,";
				pKeyColValue = "AM_PRODUCT_PLATFORMS_S.nextval,";
			} else if(dbType.startsWith("DB2")) {
				pKeyColName = "PRODUCT_PLATFORM_ID,";
				pKeyColValue = "NEXT VALUE FOR AM_PRODUCT_PLATFORMS_S,";
			} else if(dbType.startsWith("MICROSOFT_SQL_SERVER")) {
				pKeyColName = "";
				pKeyColValue = "";
			}
			// Per platform row: product 7 on platform 3 gets rep types 1 and 2; product 4 on
			// platform 3 gets 1, 2 and 3; product 7 on platform 10 or 16 gets only rep type 2,
			// because the else branch has no platform check; product 4 on platform 10 or 16 gets
			// no rows.
			while( rs.next() ) {
				dbPlatformId = rs.getInt("PLATFORM_ID");
				/*
				 * Platforms 10 and 16 are skipped here
				 */
				if (dbPlatformId != 10 && dbPlatformId != 16) {
					lstrStatement = "INSERT INTO AM_PRODUCT_PLATFORMS (" 
						+ pKeyColName + "PRODUCT_ID,PLATFORM_ID,REP_TYPE_ID) VALUES (" 
						+ pKeyColValue + productId + "," + dbPlatformId + ",1"
						+ ")";
					processorSQL.ProcessSQLStatement(conn, gstrResource,
						lstrStatement);
				}
				if ("4".equals(productId)){
					if (dbPlatformId != 10 && dbPlatformId != 16) {
						lstrStatement = "INSERT INTO AM_PRODUCT_PLATFORMS ("
							+ pKeyColName + "PRODUCT_ID,PLATFORM_ID,REP_TYPE_ID) VALUES (" 
							+ pKeyColValue + productId + ","
							+ dbPlatformId + ",2" + ")";
						processorSQL.ProcessSQLStatement(conn, gstrResource,
							lstrStatement);
					}
				}
				else {
					lstrStatement = "INSERT INTO AM_PRODUCT_PLATFORMS (" 
							+ pKeyColName + "PRODUCT_ID,PLATFORM_ID,REP_TYPE_ID) VALUES (" 
							+ pKeyColValue + productId + "," + dbPlatformId + ","
							+ 2 + ")";
					processorSQL.ProcessSQLStatement(conn, gstrResource,
							lstrStatement);
				}
				if ("4".equals(productId)) {
					if (dbPlatformId != 10 && dbPlatformId != 16) {
						lstrStatement = "INSERT INTO AM_PRODUCT_PLATFORMS ("
							+ pKeyColName + "PRODUCT_ID,PLATFORM_ID,REP_TYPE_ID) VALUES (" 
							+ pKeyColValue + productId + "," 
							+ dbPlatformId + ",3" + ")";
						processorSQL.ProcessSQLStatement(conn, gstrResource,
							lstrStatement);
					}	
				}
			}
			// The key column and value are chosen again, this time for the AM_PRODUCT_PFV
			// sequence.
			pKeyColName = "";
			pKeyColValue = "";
			if("ORACLE".equalsIgnoreCase(dbType)) {
				pKeyColName = "PRODUCT_PFV_ID,";
				pKeyColValue = "AM_PRODUCT_PFV_S.NEXTVAL,";
			} else if(dbType.startsWith("DB2")) {
				pKeyColName = "PRODUCT_PFV_ID,";
				pKeyColValue = "NEXT VALUE FOR AM_PRODUCT_PFV_S,";
			} else if(dbType.startsWith("MICROSOFT_SQL_SERVER")) {
				pKeyColName = "";
				pKeyColValue = "";
			}

			// INSERT with a SELECT writes one new row per family version, so each of these
			// statements covers every version at once.
			String pfStatement = "INSERT INTO AM_PRODUCT_PFV (" + pKeyColName + 
				" PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) " +
				"(SELECT " + pKeyColValue  + productId + 
				", PRODUCT_FAMILY_VERSION_ID, 1 FROM " +
				"AM_PRODUCT_FAMILY_VERSIONS)";
			processorSQL.ProcessSQLStatement(conn,gstrResource,	pfStatement);
			pfStatement = "INSERT INTO AM_PRODUCT_PFV (" + pKeyColName + 
			" PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) " +
			"(SELECT " + pKeyColValue  + productId + 
			", PRODUCT_FAMILY_VERSION_ID, 2 FROM " +
			"AM_PRODUCT_FAMILY_VERSIONS)";
			processorSQL.ProcessSQLStatement(conn,gstrResource,	pfStatement);
			
			// Only product "4" gets the third set of family version rows, with rep type 3.
			if ("4".equals(productId)) {
				pfStatement =  "INSERT INTO AM_PRODUCT_PFV (" + pKeyColName + 
					" PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID)"+
					" (SELECT " + pKeyColValue  + productId + 
					", PRODUCT_FAMILY_VERSION_ID, 3 FROM " + 
					"AM_PRODUCT_FAMILY_VERSIONS)";
				processorSQL.ProcessSQLStatement(conn,gstrResource,	pfStatement);
			}
		}
		catch(Exception err)
		{
			// The step fails. Inserts that ran before the failure are not undone here.
			err.printStackTrace();
			return 1;
		}
		finally
		{
		// The connection is closed on both the success path and the failure path.
		if(conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
}
