/*
 * Adds missing rows to AM_PRODUCT_PFV, which links registered products to product-family-version
 * ids. Run stores the connection settings, opens a home connection and chooses a key column and
 * key expression according to the database type. It then walks the registered product ids,
 * skipping 0, and asks getUnRegisterdPFV which version ids are not yet linked to each product. For
 * every missing id it inserts rows for repository types 1 and 2, plus type 3 for product "4". The
 * connection is closed in finally, and any failure is rethrown as a RuntimeException that keeps
 * its cause.
 */
package com.valmeto.installer.step.impl;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpgradeProductPlatform {
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	Map<String, String> dbArgs = null;
	String productsToRegister = null;
	String productId = null;
	static Logger log = Logger.getLogger(UpgradeProductPlatform.class);

	public int Run(Map<String, String> initialArgs) {
		log.debug("Configuring  product platforms ");
		dbArgs = initialArgs;
		dbType = initialArgs.get(InstallerConstants.DBTYPE);
		host = initialArgs.get(InstallerConstants.HOST);
		port = initialArgs.get(InstallerConstants.PORT);
		uid = initialArgs.get(InstallerConstants.UID);
		sid = initialArgs.get(InstallerConstants.SID);
		pwd = initialArgs.get(InstallerConstants.PWD);

		Connection conn = null;
		try {
			conn = CreateJDBCConnection.getHomeConnection(initialArgs);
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
			// Oracle takes the key from the sequence's NEXTVAL and DB2 from NEXT VALUE FOR. SQL
			// Server, and any other type, leaves the key column out of the column list. The Oracle
			// test compares the whole string ignoring case, while the DB2 and SQL Server tests are
			// case-sensitive prefix checks. A null type passes the Oracle test and then throws
			// NullPointerException at startsWith.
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
			List<String> productIds = getRegisteredProducts(conn);

			for (int i = 0; i < productIds.size(); i++) {
				productId = productIds.get(i);
				if (productId.equalsIgnoreCase("0")) {
					continue;
				}
				List<String> unRegisterdPFVList = getUnRegisterdPFV(productId,
						conn);
				for (String unRegisterdPFVId : unRegisterdPFVList) {
					log.debug("Populating AM_PRODUCT_PFV for  PRODUCT_FAMILY_VERSION_ID "
							+ unRegisterdPFVId);

					// For Oracle, product 2 and version 7, this builds "INSERT INTO AM_PRODUCT_PFV
					// (PRODUCT_PFV_ID, PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) (SELECT
					// AM_PRODUCT_PFV_S.NEXTVAL,2, 7, 1 FROM AM_PRODUCT_FAMILY_VERSIONS where
					// PRODUCT_FAMILY_VERSION_ID = 0)". One row is inserted for each row whose
					// version id is 0, so without such a row nothing is inserted.
					String pfStatement = "INSERT INTO AM_PRODUCT_PFV ("
							+ pKeyColName
							+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) "
							+ "(SELECT " + pKeyColValue + productId + ", "
							+ unRegisterdPFVId + ", 1 FROM "
							+ "AM_PRODUCT_FAMILY_VERSIONS where PRODUCT_FAMILY_VERSION_ID = 0)";

					ProcessSQL.executeUpdate(conn, pfStatement, true);

					pfStatement = "INSERT INTO AM_PRODUCT_PFV (" + pKeyColName
							+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID) "
							+ "(SELECT " + pKeyColValue + productId + ", "
							+ unRegisterdPFVId + ", 2 FROM "
							+ "AM_PRODUCT_FAMILY_VERSIONS where PRODUCT_FAMILY_VERSION_ID = 0)";
					ProcessSQL.executeUpdate(conn, pfStatement, true);

					// Only product "4" gets the third row, with REP_TYPE_ID 3.
					if ("4".equals(productId)) {
						pfStatement = "INSERT INTO AM_PRODUCT_PFV ("
								+ pKeyColName
								+ " PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, REP_TYPE_ID)"
								+ "(SELECT " + pKeyColValue + productId + ", "
								+ unRegisterdPFVId + ", 3 FROM "
								+ "AM_PRODUCT_FAMILY_VERSIONS where PRODUCT_FAMILY_VERSION_ID = 0)";
						ProcessSQL.executeUpdate(conn, pfStatement, true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Upgrading the product platforms failed", ex);
		} finally {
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

	/**
	 * Reads PRODUCT_ID as a string and drops the id "0", so Run only receives nonzero ids.
	 */
	private static List<String> getRegisteredProducts(Connection conn)
			throws SQLException {
		List<String> registeredProductList = new ArrayList<String>();
		String sqlStmt = Statements.PLATFORM_GET_AM_ALL_PRODUCTS_REGISTERED_SELECT;
		PreparedStatement pstmt = ProcessSQL.createPreparedStatement(conn,
				sqlStmt);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			String productId = rs.getString("PRODUCT_ID");
			if (productId.equalsIgnoreCase("0"))
				continue;
			registeredProductList.add(productId);
		}
		return registeredProductList;

	}

	/**
	 * Binds the parsed product id and returns the PRODUCT_FAMILY_VERSION_ID values as decimal
	 * strings. A non-numeric product id throws NumberFormatException, and the finally block still
	 * closes the statement.
	 */
	public static List<String> getUnRegisterdPFV(String productId, Connection conn)
			throws SQLException {
		List<String> registeredProductList = new ArrayList<String>();
		String sqlStmt = Statements.PLATFORM_GET_UNREGISTERD_PFV;
		PreparedStatement pstmt = ProcessSQL.createPreparedStatement(conn,
				sqlStmt);
		ResultSet rs = null;
		try {
			pstmt.setInt(1, Integer.parseInt(productId));
			rs = pstmt.executeQuery();
			while (rs.next()) {
				int pfvId = rs.getInt("PRODUCT_FAMILY_VERSION_ID");
				registeredProductList.add(Integer.toString(pfvId));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			pstmt.close();
		}
		return registeredProductList;

	}

}
