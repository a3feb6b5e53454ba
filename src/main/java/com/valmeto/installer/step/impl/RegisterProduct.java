/*
 * Registers products in the repository and records patch history for the installer. Run copies
 * connection settings from its argument map into fields, opens a home connection, switches a SQL
 * Server session to the owning database, and then handles each comma-separated product entry. For
 * each entry it mass-loads a registration XML file chosen by product name and stamps three date
 * columns for that product's id through one reused prepared statement. The other methods work on a
 * connection the caller supplies. They fill placeholder tokens in statement templates for patch
 * inserts, updates and lookups, or run parameterized queries for the stored version, the platform
 * name and registration status.
 */
package com.valmeto.installer.step.impl;

import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.imp.MassLoader;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.logging.LogManager;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.log4j.Logger;

public class RegisterProduct {
	/**
	 * Static settings are shared by every instance of the class, and each call to Run overwrites
	 * them.
	 */
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String schema = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	Map<String, String> dbArgs = null;
	String propertiesFileLocation = null;
	String productsToRegister = null;
	static Logger log = Logger.getLogger(RegisterProduct.class);
	static AMLogging amLogger = LogManager.getAMLogger();

	/**
	 * This method registers products using mass loader and updates the date
	 * fields of each listed product
	 * 
	 * @param initialArgs
	 *            details of database type, uid, pwd, port of that database
	 */
	public int Run(Map<String, String> initialArgs) {
		// A key missing from the map leaves its field null.
		dbArgs = initialArgs;
		dbType = initialArgs.get(InstallerConstants.DBTYPE);
		host = initialArgs.get(InstallerConstants.HOST);
		port = initialArgs.get(InstallerConstants.PORT);
		schema = initialArgs.get(InstallerConstants.SCHEMA);
		uid = initialArgs.get(InstallerConstants.UID);
		sid = initialArgs.get(InstallerConstants.SID);
		pwd = initialArgs.get(InstallerConstants.PWD);
		dTspace = initialArgs.get(InstallerConstants.DTSPACE);
		iTspace = initialArgs.get(InstallerConstants.ITSPACE);
		propertiesFileLocation = initialArgs
				.get(InstallerConstants.RESOURCE_BUNDLE_LOCATION);
		productsToRegister = initialArgs
				.get(InstallerConstants.PRODUCTS_TO_REGISTER);
		String productRegisterationXmlFileLoc = initialArgs
				.get(InstallerConstants.XML_FILES_LOC);
		// Each entry is expected as "name;id", because the id is later read from the part after
		// the semicolon. A null product list throws NullPointerException here, before the try
		// block, so that exception is not wrapped in the RuntimeException thrown below.
		String[] products = productsToRegister.split(",");
		Connection conn = null;
		log.debug("about to register the products");
		PreparedStatement ps = null;
		String sqlStatement = null;
		try {
			conn = CreateJDBCConnection.getHomeConnection(initialArgs);

			// A case-insensitive match on either spelling normalizes the type, so "SqlServer"
			// becomes "MICROSOFT_SQL_SERVER". A null type throws inside the try and is wrapped
			// like any other failure.
			if (dbType.toUpperCase().contains("SQLSERVER")
					|| dbType.toUpperCase()
							.contains("MICROSOFT_SQL_SERVER")) {
				dbType = "MICROSOFT_SQL_SERVER";
				String owner = initialArgs
						.get(InstallerConstants.AM_DATABASE);
				// A missing or blank AM_DATABASE value falls back to the SID.
				if (owner == null || owner.trim().length() == 0)
					owner = initialArgs.get(InstallerConstants.SID);

				// USE switches the session's current database, so the statement prepared below
				// resolves its tables there; it has to run before that statement is created.
				String lstrUseOwnerStmt = "USE " + owner;
				ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
			}

			int count = 0;
			sqlStatement = Statements.UPDATE_AM_PRODUCT_USER_ROLES_DATE_FIELDS;
			Date currentDate = new Date(System.currentTimeMillis());
			// The statement is prepared once outside the loop, and its parameters are bound again
			// for every entry.
			ps = ProcessSQL.createPreparedStatement(conn, sqlStatement);
			String[] productNameAndId = new String[2];
			log.debug("products are " + products.toString());
			log.debug("platform " + InstallerConstants.INFORMATICA_PLATFORM);
			log.debug("Archive  " + InstallerConstants.DATA_ARCHIVE);
			log.debug("Subset  " + InstallerConstants.DATA_SUBSET);
			for (String product : products) {
				boolean loaded = true;
				productNameAndId = product.split(";");
				count = 0;
				log.debug("productName = " + productNameAndId);
				// The comparisons use the whole entry, not just its name part, and ignore case. An
				// entry that matches none of the four constants loads no file, leaves loaded true,
				// and still runs the date update.
				if (InstallerConstants.INFORMATICA_PLATFORM
						.equalsIgnoreCase(product)) {
					loaded = MassLoader.loadFiles(
							new File(productRegisterationXmlFileLoc
									+ File.separator
									+ InstallerConstants.AM_PRODUCTS_XML),
							conn, amLogger);
				} else if (InstallerConstants.DATA_ARCHIVE
						.equalsIgnoreCase(product)) {
					loaded = MassLoader.loadFiles(
							new File(productRegisterationXmlFileLoc
									+ File.separator
									+ InstallerConstants.ARC_PRODUCTS_XML),
							conn, amLogger);
				} else if (InstallerConstants.DATA_SUBSET
						.equalsIgnoreCase(product)) {
					loaded = MassLoader.loadFiles(
							new File(productRegisterationXmlFileLoc
									+ File.separator
									+ InstallerConstants.SUB_PRODUCTS_XML),
							conn, amLogger);
				} else if (InstallerConstants.DATA_PRIVACY
						.equalsIgnoreCase(product)) {
					loaded = MassLoader.loadFiles(
							new File(productRegisterationXmlFileLoc
									+ File.separator
									+ InstallerConstants.PRI_PRODUCTS_XML),
							conn, amLogger);
				}
				// A failed load stops the loop, so later entries are neither loaded nor updated.
				// The catch below turns this into a RuntimeException.
				if (!loaded) {
					throw new Exception("the registration file of " + product + " did not load");
				}
				// One timestamp, taken before the loop, fills all three date parameters for every
				// product. The fourth parameter is the trimmed text after the semicolon, so "X; 3"
				// binds 3. A missing or non-numeric id throws, and the catch wraps it.
				ps.setDate(1, currentDate);
				ps.setDate(2, currentDate);
				ps.setDate(3, currentDate);
				ps.setInt(4, Integer.valueOf(productNameAndId[1].trim()));
				count = ps.executeUpdate();

				log.debug(String.valueOf(count) + " row(s) updated");
			}
		} catch (Exception e) {
			// Only the message is carried into the RuntimeException; the original exception is not
			// attached as its cause.
			log.error("error registering product " + e.getMessage());
			throw new RuntimeException("error registering product "
					+ e.getMessage());
		} finally {

			// close prepared statement

			try {
				// An error while closing the statement is ignored so that it cannot replace the
				// outcome of the try block.
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
			}

		}
		// Any failure leaves by exception, so a return always yields 0.
		return 0;
	}

	/**
	 * Each token is replaced by plain text substitution, every occurrence of it, and the values go
	 * into the SQL exactly as given. A null argument makes String.replace throw
	 * NullPointerException. The method returns whatever ProcessSQL.executeUpdate returns.
	 */
	public int registerProductPatchStart(Connection conn, String version,
			String patchNumber, String patchDesc, String startDate)
			throws Exception {
		log.debug("registering produt patch");
		String sql = Statements.PLATFORM_REGISTER_AM_PRODUCT_PATCHES_INSERT;
		sql = sql.replace("&patchNumber", patchNumber);
		sql = sql.replace("&patchVersion", version);
		sql = sql.replace("&patchDesctription", patchDesc);
		sql = sql.replace("&startDateTime", startDate);
		log.debug("sql is " + sql);
		return ProcessSQL.executeUpdate(conn, sql, true);
	}

	public int registerProductPatchFinish(Connection conn, String version,
			String patchNumber, String patchDesc, String endDate)
			throws Exception {
		// The end time is filled in, and the target row is identified through the same patch
		// number and version tokens used when the patch was registered.
		String sql = Statements.PLATFORM_REGISTER_AM_PRODUCT_PATCHES_UPDATE;
		sql = sql.replace("&endDateTime", endDate);
		sql = sql.replace("&patchNumber", patchNumber);
		sql = sql.replace("&patchVersion", version);
		return ProcessSQL.executeUpdate(conn, sql, true);
	}

	/**
	 * Returns the first column of the first row, or -1 when the query yields no row. That lets a
	 * caller tell "no row" apart from a row holding 0. SQL errors propagate, while errors during
	 * close are ignored.
	 */
	public int isProductPatchRegistered(Connection conn, String version,
			String patchNumber) throws SQLException {
		String sql = Statements.PLATFORM_AM_PRODUCT_PATCHES_SELECT;
		ResultSet rs = null;
		Statement pstmt = null;
		Integer ret = -1;
		try {
			pstmt = conn.createStatement();
			sql = sql.replace("&patchNumber", patchNumber);
			sql = sql.replace("&patchVersion", version);
			log.debug(this.getClass() + "  sql :  " + sql);
			rs = pstmt.executeQuery(sql);
			if (rs.next()) {
				ret = rs.getInt(1);
			}
			log.debug("patch already registered " + ret);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}

			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
		}

		return ret;
	}

	public int updateAMProducts(Connection conn, String version,
			String patchNumber) throws Exception {
		// The patch number and version are put into the template by text replacement, the same way
		// as for the patch inserts.
		String sql = Statements.UPDATE_AM_PRODUCTS_VERSION_AND_PATCHNUMBER;
		sql = sql.replace("&patchNumber", patchNumber);
		sql = sql.replace("&patchVersion", version);
		return ProcessSQL.executeUpdate(conn, sql, true);
	}

	/**
	 * gets product version and patch number from database
	 * 
	 * @param conn
	 * @return string
	 */
	public String getProductVersionAndNumberFromDB(Connection conn) {
		// Rows are scanned in query order, and the first non-null PATCH_NUMBER that does not
		// contain "ACCELERATOR" (ignoring case) is returned. The method returns an empty string
		// when no row qualifies. Errors become a RuntimeException without the cause attached.
		String sqlStmt = Statements.SELECT_AM_PRODUCTS;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String patchInfo = rs.getString("PATCH_NUMBER");
				if (patchInfo != null) {
					if (!patchInfo.toUpperCase().contains("ACCELERATOR")) {
						return patchInfo;
					}
				}

			}
			return "";

		} catch (Exception e) {
			log.error(this.getClass() + " Error Fetching current version of product  " + e.getMessage());
			throw new RuntimeException(
					"Error Fetching current version of product ");
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}

		}

	}

	public String getDbtypeFromDatabase(Connection conn, String dbPlatformId) {
		String sqlStmt = Statements.PLATFORM_GET_AM_PLATFORM_NAME_BY_PROVIDING_ID_SELECT;
		// This local dbType hides the static field, so the lookup leaves the shared setting
		// unchanged.
		String dbType = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
			log.debug(this.getClass() + " sql stmt is " + sqlStmt);
			log.debug(this.getClass() + " platform id is  " + dbPlatformId);
			pstmt.setString(1, dbPlatformId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				dbType = rs.getString("PLATFORM_NAME");
			}

		} catch (Exception e) {
			log.error(this.getClass() + " platform entry not found " + e.getMessage());
			throw new RuntimeException("error fetching  database type " + e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}

		}
		// The result is the PLATFORM_NAME of the first row, or null when the id matches nothing.
		return dbType;
	}

	/**
	 * gets me whether the product is registered in database.
	 * 
	 * @param conn
	 * 
	 * @param productId
	 * 
	 * @return
	 */
	public boolean isProductInstalled(Connection conn, int productId) {
		// The result is true only when the first column of the first row is above 0; no rows, or a
		// count of 0, give false. Unlike the visualization check below, SQL errors are rethrown as
		// RuntimeException.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean productRegistered = false;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn,
					Statements.PLATFORM_GET_WHETHER_PRODUCT_REGISTERED_SELECT);
			pstmt.setInt(1, productId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					productRegistered = true;
				}
			}

		} catch (SQLException sqle) {
			log.error(this.getClass() + " error checking product registration " + sqle.getMessage());
			throw new RuntimeException("error checking product registration "
					+ sqle.getMessage());
		} finally {
			// close result set and prepared statement
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqle) {

			}
		}
		return productRegistered;
	}

	/**
	 * A count above 0 means true, and SQL errors yield false.
	 */
	public boolean isVisualizationInstalled(Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean visualizationInstalled = false;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn,
					Statements.VISUALIZATION_INSTALLED);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					visualizationInstalled = true;
				}
			}

		} catch (SQLException sqle) {

		} finally {
			// close result set and prepared statement
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqle) {

			}
		}
		return visualizationInstalled;
	}
}
