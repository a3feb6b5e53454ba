/*
 * Registers a product release in AM_PRODUCT_PATCHES as an installer step. The row is added only
 * when none exists yet for the same product id, patch number and patch type. Each argument except
 * the resource name is resolved through the manifest's name resolver. The existence check runs
 * through ProcessSQL by resource name, and the insert is then written in the SQL dialect of the
 * resolved database type and run on a connection taken from the database definition. Run returns 0
 * when the row is added or already present, and 1 for an unsupported type or any exception.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.SQLException;

public class RegisterProductPatches extends StepPlugin {

	/**
	 * Reports the step's version as a constant string, which Run itself never reads.
	 */
	public static String getVersion() throws Exception {
		return "7";
	}
	
	/**
	 * Args must hold five entries in the order of the constants below; a shorter array throws
	 * ArrayIndexOutOfBoundsException, which the generic catch turns into a return of 1.
	 */
	public int Run(String[] Args) {

		final int RESOURCE = 0;
		final int PRODUCTID = 1;
		final int RELEASETYPE = 2;
		final int RELEASENUMBER = 3;
		final int RELEASEDESCRIPTION = 4;
				
		try {
			String lstrResource = Args[RESOURCE];
			DatabaseDef dbDef = this.getManifest().getDatabaseDef(lstrResource);
			NameResolver nr = this.getManifest().getNameResolver();
			String dbType = nr.Resolve(dbDef.getType());
 
			getLogger().info("Registering release information");
			
			String lstrProductID = nr.Resolve(Args[PRODUCTID]);
			String lstrReleaseNum = nr.Resolve(Args[RELEASENUMBER]);
			String lstrReleaseType = nr.Resolve(Args[RELEASETYPE]);
			// Doubling single quotes keeps the description one SQL literal, so it's final becomes
			// it''s final inside the quoted VALUES.
			String lstrReleaseDescription= nr.Resolve(Args[RELEASEDESCRIPTION]).replace("'", "''");
			
			ProcessSQL processSQL = new ProcessSQL();
			
			// The product id is placed unquoted and so must be numeric text, while patch number
			// and type are compared as quoted strings.
			String lstrStatement = "SELECT * FROM AM_PRODUCT_PATCHES  " +
									"WHERE PRODUCT_ID =" + lstrProductID + " AND PATCH_NUMBER ='" + lstrReleaseNum + "' " +
									" AND PATCH_TYPE ='" + lstrReleaseType + "'";

			getLogger().debug("Executing: " + lstrStatement);
			
			processSQL.ProcessSQLStatement(lstrResource, lstrStatement);
			// Any existing row skips the insert and falls through to return 0, so running the step
			// again adds no duplicate.
			if( processSQL.getRowCount() <= 0){
				// It needs to be added
				String lstrPatchObjects;
				// A release type of metadata, in any case, records All metadata, and any other
				// type, such as full, records All objects.
				if( lstrReleaseType.equalsIgnoreCase("metadata")){
					lstrPatchObjects = "All metadata";
				}
				else{
					lstrPatchObjects = "All objects";
				}
				
				// The three branches differ only in the current-time function (SYSDATE, CURRENT
				// TIMESTAMP, GETDATE()), which fills both start and end date, with status C. DB2
				// is matched by a case-sensitive prefix, so DB2UDB matches but db2 does not.
				if ( dbType.equalsIgnoreCase("ORACLE")){
					lstrStatement ="INSERT INTO am_product_patches "+
					"(product_id, patch_number, patch_type," +
					"patch_desc, patch_start_date, patch_end_date, " +
					"patch_status_flag, applied_by, patch_objects) " + 
					" VALUES (" + lstrProductID + ", '" + lstrReleaseNum + 
					"', '" + lstrReleaseType + "'," +
					 "'" + lstrReleaseDescription + "', SYSDATE, SYSDATE, " + 
					 "'C', 'VALLAZA', '"+
					lstrPatchObjects+"')";

				}
				else if ( dbType.startsWith("DB2")){
					lstrStatement ="INSERT INTO am_product_patches "+
					"(product_id, patch_number, patch_type," +
					"patch_desc, patch_start_date, patch_end_date, " +
					"patch_status_flag, applied_by, patch_objects) " + 
					" VALUES (" + lstrProductID + ", '" + lstrReleaseNum + 
					"', '" + lstrReleaseType + "'," +
					 "'" + lstrReleaseDescription + "', CURRENT TIMESTAMP, CURRENT TIMESTAMP, " + 
					 "'C', 'VALLAZA', '"+
					lstrPatchObjects+"')";

				}
				else if ( dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
					lstrStatement ="INSERT INTO AM_PRODUCT_PATCHES "+
					"(PRODUCT_ID, PATCH_NUMBER, PATCH_TYPE," +
					"PATCH_DESC, PATCH_START_DATE, PATCH_END_DATE, " +
					"PATCH_STATUS_FLAG, APPLIED_BY, PATCH_OBJECTS) " + 
					" VALUES (" + lstrProductID + ", '" + lstrReleaseNum + 
					"', '" + lstrReleaseType + "'," +
					 "'" + lstrReleaseDescription + "', GETDATE(), GETDATE(), " + 
					 "'C', 'VALLAZA', '"+
					lstrPatchObjects+"')";

				}
				else{
					getLogger().error("RegisterProductPatches error - unsupporded dbType; "+ dbDef.getType());
					return 1;
				}

				getLogger().debug("Executing: " + lstrStatement);
				
				
	            // Run the insert on its own connection and close it afterwards
	            Connection con = dbDef.getConnection();
				
				// The finally block closes the connection even when the insert throws, and that
				// SQLException then reaches the catch below.
				try {
					processSQL.ProcessSQLStatement(con, lstrResource, lstrStatement);
				}
				finally {
					if ( con != null ) {
					    con.close();
					}
				}
			
			}

			return 0;
			
		}
		catch (SQLException sqle) {
			// The failure is reported to the installer as 1, with the SQLSTATE logged alongside
			// the message.
			getLogger().error("Error occured in RegisterProductPatches.  SQLSTATE code: "+ sqle.getSQLState());

			getLogger().error("SQLException message: "+ sqle.getMessage());
			return 1;
		}
		catch(Exception e) {
			getLogger().error("caught unknown exception in RegisterProductPatches: "+ e.getMessage(),e);
			return 1;
		}
	}
}
