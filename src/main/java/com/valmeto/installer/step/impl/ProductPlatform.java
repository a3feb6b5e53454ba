/*
 * Registers products against every product family version. Run splits PRODUCTS_TO_REGISTER into
 * product ids and opens a home connection. It then chooses how PRODUCT_PFV_ID is filled for the
 * database type and inserts AM_PRODUCT_PFV rows with one INSERT ... SELECT per product and
 * repository type. The connection fields are static and shared by all instances. main fills them,
 * and an argument map, for a standalone run of CreateObjects followed by this step.
 */
package com.valmeto.installer.step.impl;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProductPlatform {
	static String dbType = null, host = null, port = null, uid = null,
			sid = null, pwd = null, dTspace = null, iTspace = null;
	Map<String, String> dbArgs = null;
	String productsToRegister = null;
	String productId = null;
	static Logger log = Logger.getLogger(ProductPlatform.class);

	public int Run(Map<String, String> args) {
		log.debug("Configuring  product platforms ");
		dbArgs = args;

		dbType = args.get(InstallerConstants.DBTYPE);
		host = args.get(InstallerConstants.HOST);
		port = args.get(InstallerConstants.PORT);
		uid = args.get(InstallerConstants.UID);
		sid = args.get(InstallerConstants.SID);
		pwd = args.get(InstallerConstants.PWD);
		dTspace = args.get(InstallerConstants.DTSPACE);
		iTspace = args.get(InstallerConstants.ITSPACE);
		productsToRegister = args.get(InstallerConstants.PRODUCTS_TO_REGISTER);

		// Each comma-separated entry has the form name;id, and the trimmed text after the first
		// semicolon is kept, so DATA_PRIVACY;20 gives 20; an entry without a semicolon, or a
		// missing list, throws here, outside the try.
		String[] products = productsToRegister.split(",");

		String[] productIds = new String[products.length];
		int iterator = 0;
		for (String product : products) {
			System.out.println("products are " + product);
			productIds[iterator++] = product.split(";")[1].trim();
		}

		int dbPlatformId = 4;

		Connection conn = null;

		try {
			conn = CreateJDBCConnection.getHomeConnection(args);
			ProcessSQL pSQL = new ProcessSQL();
			// Query the AM_PLATFORMS table
			String lstrStatement = Statements.PLATFORM_AM_PLATFORMS_SELECT;

			ProcessSQL.executeNoParams(conn, lstrStatement);

			String pKeyColName = "";
			String pKeyColValue = "";
			if ("ORACLE".equalsIgnoreCase(dbType)) {
				pKeyColName = "PRODUCT_PLATFORM_ID,";
				pKeyColValue = "AM_PRODUCT_PLATFORMS_S.nextval,";
			} else if (dbType.startsWith("DB2")) {
				pKeyColName = "PRODUCT_PLATFORM_ID,";
				pKeyColValue = "NEXT VALUE FOR AM_PRODUCT_PLATFORMS_S,";
			} else if (dbType.startsWith("MICROSOFT_SQL_SERVER")) {
				pKeyColName = "";
				pKeyColValue = "";
			}

			pKeyColName = "";
			pKeyColValue = "";
			// Oracle and DB2 fill PRODUCT_PFV_ID from the AM_PRODUCT_PFV_S sequence inside the
			// SELECT; for SQL Server or any other type both parts stay empty, so the column is
			// left out, and the trailing commas let the parts join the column and select lists
			// directly.
			if ("ORACLE".equalsIgnoreCase(dbType)) {

				pKeyColName = "PRODUCT_PFV_ID,";
				pKeyColValue = "AM_PRODUCT_PFV_S.NEXTVAL,";
			} else if (dbType.startsWith("DB2")) {
				pKeyColName = "PRODUCT_PFV_ID,";
				pKeyColValue = "NEXT VALUE FOR AM_PRODUCT_PFV_S,";
			} else if (dbType.startsWith("MICROSOFT_SQL_SERVER")) {
				pKeyColName = "";
				pKeyColValue = "";
			}

			String pfStatement = "";

			for (int i = 0; i < productIds.length; i++) {
				productId = productIds[i];
				// Id 0 is skipped; any other id must parse as an integer, and a parse failure ends
				// in the catch below.
				if (!productId.equalsIgnoreCase("0")) {
					int productIdValue = Integer.parseInt(productId);

					// Copies one row per AM_PRODUCT_FAMILY_VERSIONS row with repository type 1,
					// then again with type 2, so product 20 with 3 family versions gets 6 rows.
					pfStatement = "INSERT INTO AM_PRODUCT_PFV ("
							+ pKeyColName
							+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) "
							+ "(SELECT " + pKeyColValue + productIdValue
							+ ", PRODUCT_FAMILY_VERSION_ID, 1 FROM "
							+ "AM_PRODUCT_FAMILY_VERSIONS)";

					ProcessSQL.executeUpdate(conn, pfStatement, true);

					pfStatement = "INSERT INTO AM_PRODUCT_PFV ("
							+ pKeyColName
							+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) "
							+ "(SELECT " + pKeyColValue + productIdValue
							+ ", PRODUCT_FAMILY_VERSION_ID, 2 FROM "
							+ "AM_PRODUCT_FAMILY_VERSIONS)";

					ProcessSQL.executeUpdate(conn, pfStatement, true);

					// Only the exact string 4 adds repository type 3 rows; 04 parses to 4 but does
					// not match.
					if ("4".equals(productId)) {
						pfStatement = "INSERT INTO AM_PRODUCT_PFV ("
								+ pKeyColName
								+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID)"
								+ " (SELECT " + pKeyColValue + productIdValue
								+ ", PRODUCT_FAMILY_VERSION_ID, 3 FROM "
								+ "AM_PRODUCT_FAMILY_VERSIONS)";

						ProcessSQL.executeUpdate(conn, pfStatement, true);
					}
				}
			}

		} catch (Exception e) {
			// Any failure becomes a RuntimeException with a fixed message; the original exception
			// is printed, not attached as the cause.
			e.printStackTrace();
			throw new RuntimeException("Register product failed!!");
		}

		finally {
			// Closed whether the inserts succeed or fail; reaching the end returns 0.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	public static void main(String[] args) throws Exception {
		String[] products = "DATA_PRIVACY;20".split(",");
		String[] productIds = new String[products.length];
		int iterator = 0;
		for (String product : products) {
			productIds[iterator++] = product.split(";")[1].trim();
		}
		dbType = "ORACLE";
		uid = "demo_amhome";
		pwd = "<password>";
		sid = "demodb";
		port = "1521";
		host = "203.0.113.10";
		dTspace = "DEMO_AM_DATA";
		iTspace = "DEMO_AM_INDEX";
		// The launch directory property is set before the steps run, and the product list is built
		// from installer constants joined by commas, the format Run parses.
		System.setProperty(InstallerConstants.ILM_LAUNCH_DIR, "c:/temp");
		String productsToRegister = InstallerConstants.INFORMATICA_PLATFORM;
		productsToRegister = productsToRegister + ","
				+ InstallerConstants.DATA_ARCHIVE;
		productsToRegister = productsToRegister + ","
				+ InstallerConstants.DATA_SUBSET;
		productsToRegister = productsToRegister + ","
				+ InstallerConstants.DATA_PRIVACY;

		Map<String, String> mapArgs = new HashMap();

		mapArgs.put(InstallerConstants.DBTYPE, dbType);
		mapArgs.put(InstallerConstants.HOST, host);
		mapArgs.put(InstallerConstants.PORT, port);
		mapArgs.put(InstallerConstants.UID, uid);
		mapArgs.put(InstallerConstants.PWD, pwd);
		mapArgs.put(InstallerConstants.SID, sid);
		mapArgs.put(InstallerConstants.DTSPACE, dTspace);
		mapArgs.put(InstallerConstants.ITSPACE, iTspace);
		mapArgs.put(InstallerConstants.PRODUCTS_TO_REGISTER, productsToRegister);
		mapArgs.put(InstallerConstants.OBJECT_DDL_LOC, "c:/temp/testInstaller");

		// CreateObjects runs first with the same map, then this step registers the products.
		CreateObjects co = new CreateObjects();
		co.Run(mapArgs);

		ProductPlatform pp = new ProductPlatform();
		pp.Run(mapArgs);

		AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
		lobjLogger.addConsoleWriter();

	}

}
