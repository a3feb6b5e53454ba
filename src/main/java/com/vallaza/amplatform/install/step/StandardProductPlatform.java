package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.SQLException;

/*
 REPOSITORY TYPE KEYS used here:

 1 Source
 2 Destination

 */
public class StandardProductPlatform extends StepPlugin {
	// Define variables
	AMLogging log = AMLogManager.getLogger("Installer");
	Connection conn = null;
	AMDBStatementStructure handle = null;
	private static final int RESOURCE = 0;
	private static final int SOURCEDB = 1;
	private static final int DESTDB = 2;
	private static final int PRODUCTID=3;
	private static final int PFID=4;

	// Basic constructor
	public StandardProductPlatform() {
		log.info("ProductPlatformParams");
		System.out.println("ProductPlatformParams");
	}

	// This is the primary method of the module
	public int Run(String[] args) {

		try {

			String gstrResource = args[RESOURCE].trim();
			String gstrSource = args[SOURCEDB].trim();
			String gstrDest = args[DESTDB].trim();
			int productId=Integer.parseInt(args[PRODUCTID].trim());
			String gstrPfId = args[PFID].trim();

			// Get manifest and database definitions
			DatabaseDef dbDef = this.getManifest().getDatabaseDef(gstrResource);
			NameResolver nr = this.getManifest().getNameResolver();
			conn = dbDef.getConnection();

			// Set this program's basic variables
			ProcessSQL processorSQL = new ProcessSQL();

			log.info("Source Platform: " + gstrSource);
			log.info("Destination Platform: " + gstrDest);

			// Get the database type from the manifest
			String dbType = nr.Resolve(dbDef.getType());

			// Each category has an insert statement for the
			// AM_PRODUCT_PLATFORMS and AM_PRODUCT_PFV tables

			String pKeyColName = "";
			String pKeyValue = "";
			// Primary key column
			if ("ORACLE".equalsIgnoreCase(dbType)) {
				pKeyColName = "PRODUCT_PLATFORM_ID,";
				pKeyValue = "AM_PRODUCT_PLATFORMS_S.nextval,";
			}
			if (dbType.startsWith("DB2")) {
				pKeyColName = "PRODUCT_PLATFORM_ID,";
				pKeyValue = "NEXT VALUE FOR AM_PRODUCT_PLATFORMS_S,";
			}
	
			// Insert the platforms for the source database on the AM_PRODUCT_PLATFORMS table
			
			String srcStrStatement = "INSERT INTO AM_PRODUCT_PLATFORMS (" + pKeyColName
					+ "PRODUCT_ID,PLATFORM_ID,REP_TYPE_ID) SELECT "
					+ pKeyValue + productId + ", PLATFORM_ID"
					+",1" + " FROM AM_PLATFORMS"
					+ " WHERE PLATFORM_NAME = '"
					+ gstrSource
					+ "'";
			processorSQL.ProcessSQLStatement(conn, gstrResource,
					srcStrStatement);

			// Insert the platforms for the destination database
			String destStrStatement = "INSERT INTO AM_PRODUCT_PLATFORMS (" + pKeyColName
			+ "PRODUCT_ID,PLATFORM_ID,REP_TYPE_ID) SELECT "
			+ pKeyValue + productId + ", PLATFORM_ID"
			+",2" + " FROM AM_PLATFORMS"
			+ " WHERE PLATFORM_NAME IN ('"
			+ gstrDest
			+ "', 'XML_FILE','DELIMITER_FILE')";
			processorSQL.ProcessSQLStatement(conn, gstrResource,
					destStrStatement);
			
			
			// Clear out the primary Key column name/id
			pKeyColName = "";
			pKeyValue = "";

			// Primary key column
			if ("ORACLE".equalsIgnoreCase(dbType)) {
				pKeyColName = "PRODUCT_PFV_ID,";
				pKeyValue = "AM_PRODUCT_PFV_S.nextval,";
			}
			if (dbType.startsWith("DB2")) {
				pKeyColName = "PRODUCT_PFV_ID,";
				pKeyValue = "NEXT VALUE FOR AM_PRODUCT_PFV_S,";
			}			// Insert the product family versions for the source rep type on the AM_PRODUCT_PFV table
			
			String pfStatement = "INSERT INTO AM_PRODUCT_PFV (" + pKeyColName
			+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) "
			+ "(SELECT " + pKeyValue + productId + ", PRODUCT_FAMILY_VERSION_ID, 1 FROM "
			+ "AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_ID =  "+ gstrPfId +")";

			processorSQL.ProcessSQLStatement(conn, gstrResource,
				pfStatement);
			// Do the same for the destination rep type 
			pfStatement = "INSERT INTO AM_PRODUCT_PFV (" + pKeyColName
			+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, "
 	        + "REP_TYPE_ID) (SELECT " + pKeyValue + productId + ", PRODUCT_FAMILY_VERSION_ID, 2 FROM "
			+ "AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_ID =  "+ gstrPfId + ")";

			processorSQL.ProcessSQLStatement(conn, gstrResource,
			     pfStatement);

			

			return 0;

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			getLogger().error(
					"Error occured in ProductPlatformParams.  SQLSTATE code: "
							+ sqle.getSQLState());
			
			getLogger().error("SQLException message: " + sqle.getMessage());
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().error(
					"caught unknown exception in ProductPlatformParams: "
							+ e.getMessage(), e);
			return 1;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
