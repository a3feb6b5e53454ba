/*
 * Records the home database as the metadata repository. Run opens a home connection and, for SQL
 * Server, selects its catalog. It then empties AM_DATA_REPOSITORY, inserts one repository row from
 * a statement template with database-specific tokens, and writes numbered repository attributes
 * through one prepared statement. Connection settings move from the argument map into fields,
 * several of them static, so every instance shares them and each Run overwrites them.
 * isProductInstalled is a separate count query on a connection the caller owns, which it leaves
 * open.
 */
package com.valmeto.installer.step.impl;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.db.util.HomeRepoAttributeUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Makes a connection to the AM Home database and populates the
 * AM_DATA_REPOSITORY table and the home repository attributes.
 */
public class InsertHomeTarget {

	/**
	 * Puts pfv_id in place of the &productId token and reads the first column of the first row as
	 * a count; the result is true only when that count is above zero, so no row at all (count
	 * stays -1) gives false.
	 */
	public boolean isProductInstalled(Connection conn, final int pfv_id) {

		final String sqlStmt = Statements.PLATFORM_GET_AM_PRODUCT_REGISTERED_SELECT
				.replace("&productId", pfv_id + "");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = ProcessSQL.createPreparedStatement(conn, sqlStmt);
			rs = pstmt.executeQuery();
			int rowcount = -1;
			if (rs.next())
				rowcount = rs.getInt(1);
			if (rowcount > 0)
				return true;
			else
				return false;
		} catch (SQLException sqle) {
			// SQL failures are logged and rethrown unchecked, so a false result never stands for
			// an error.
			log.error(sqle.getMessage());
			throw new RuntimeException(sqle);

		} finally {
			// Each close has its own try, so a failure closing the result set still lets the
			// statement close.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static Logger log = Logger.getLogger(InsertHomeTarget.class);
	/**
	 * Static, so these hold whatever the most recent Run call on any instance assigned.
	 */
	static String dbType = null, host = null, port = null, uid = null,
			schema = null, sid = null, pwd = null, dTspace = null,
			iTspace = null;
	String adminUser = null;
	String adminPwd = null;
	String homeDatabase = null;

	public int Run(Map<String, String> args) {
		dbType = args.get(InstallerConstants.DBTYPE);
		host = args.get(InstallerConstants.HOST);
		port = args.get(InstallerConstants.PORT);
		uid = args.get(InstallerConstants.UID);
		schema = args.get(InstallerConstants.SCHEMA);
		sid = args.get(InstallerConstants.SID);
		pwd = args.get(InstallerConstants.PWD);
		dTspace = args.get(InstallerConstants.DTSPACE);
		iTspace = args.get(InstallerConstants.ITSPACE);
		adminUser = args.get(InstallerConstants.ADMIN_UID);
		adminPwd = args.get(InstallerConstants.ADMIN_PWD);
		homeDatabase = args.get(InstallerConstants.AM_DATABASE);
		String dbVersion = args.get(InstallerConstants.DB_VERSION);

		String release = "";

		Connection conn = null;
		try {
			log.info("Performing home insert params");
			// Any type containing SQLSERVER in any case is normalised to the one name the later
			// branches compare against; a missing DBTYPE throws here, and the generic catch wraps
			// it.
			if (dbType.toUpperCase().contains("SQLSERVER")) {
				dbType = "MICROSOFT_SQL_SERVER";
			}
			// The delete runs before the type check below, so even a run that returns 1 has
			// already emptied the table.
			String lstrStatement = "DELETE FROM AM_DATA_REPOSITORY";
			conn = CreateJDBCConnection.getHomeConnection(args);
			if ("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType)) {
				// set db name
				String owner = args
						.get(InstallerConstants.AM_DATABASE);
				// The catalog falls back to SID when AM_DATABASE is missing or blank.
				if (owner == null || owner.trim().length() == 0) {
					owner = args
							.get(InstallerConstants.SID);
				}
				conn.setCatalog(owner);
			}

			// One key is generated and reused for the home password, the admin password and
			// attribute 81.
			Encryptor enc = new Encryptor(conn);
			String genKey = enc.generateKey();
			String homePwd = enc.encrypt(genKey, pwd);

			// execute the DELETE statement
			ProcessSQL.executeUpdate(conn, lstrStatement, true);

			String dateCol = "";
			String value = "";

			// Each supported type supplies its own current-timestamp expression for the &dateCol
			// token; DB2 is matched by a case-sensitive prefix, and any other type returns 1.
			if ("ORACLE".equalsIgnoreCase(dbType)) {

				log.debug("ORACLE DATABASE");
				value = "0,";
				dateCol = "SYSDATE";
			} else if (dbType.startsWith("DB2")) {

				value = "0,";
				dateCol = "CURRENT TIMESTAMP";
			} else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {

				value = "0,";
				dateCol = "GETDATE()";
			} else {
				log.error("HomeInsertTarget error - unsupporded dbType; "
						+ dbType);
				return 1;
			}

			String DBPlatformID = HomeRepoAttributeUtil.getPlatformId(conn,
					dbType, dbVersion);

			// Create the insert statement to insert the record into the
			// AM_DATA_REPOSITORY table for Metadata Repository
			lstrStatement = Statements.PLATFORM_DATA_REPOSITORY_INSERT.replace(
					"&DBPlatformID", DBPlatformID);

			// dateCol is the database's current date expression
			lstrStatement = lstrStatement.replace("&dateCol", dateCol);
			log.debug("Executing: " + lstrStatement);

			// With autocommit off, the repository row and every attribute row are committed
			// together at the end; SQL Server accepts explicit identity-column values only while
			// IDENTITY_INSERT is ON for that table, so the insert sits between ON and OFF.
			if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
				// Set connection auto commit to false
				conn.setAutoCommit(false);

				// Set identity insert to on.
				ProcessSQL
						.executeUpdate(
								conn,
								Statements.SET_IDENTITY_INSERT_ON.replace(
										"&tableName", "AM_DATA_REPOSITORY"),
								true);
				ProcessSQL.executeUpdate(conn, lstrStatement, true);
				// Set identity insert to off.
				ProcessSQL
						.executeUpdate(
								conn,
								Statements.SET_IDENTITY_INSERT_OFF.replace(
										"&tableName", "AM_DATA_REPOSITORY"),
								true);
			} else {
				// execute the INSERT Statement
				ProcessSQL.executeUpdate(conn, lstrStatement, true);
			}
			log.debug("Executed: " + lstrStatement);
			// Facts about the home repository, keyed by attribute id,
			// inserted as repository attribute rows
			Map<Integer, String> repAttrMap = new HashMap();
			// A HashMap, so rows are written in hash order, not in put order, and a later put with
			// the same id replaces the earlier value; id 63's string is replaced by a date in the
			// loop below.
			repAttrMap.put(1, host);
			repAttrMap.put(2, port);
			repAttrMap.put(3, sid);
			repAttrMap.put(5, enc.encrypt(genKey, adminPwd));
			repAttrMap.put(7, homePwd);
			repAttrMap.put(20, dTspace);
			repAttrMap.put(21, iTspace);
			repAttrMap.put(63, Calendar.getInstance().getTime().toString());
			String sqlStmt = null;
			// Attribute 6 is the schema when one is given, otherwise the user id.
			if (("ORACLE").equalsIgnoreCase(dbType.trim())) {
				repAttrMap.put(4, adminUser);
				repAttrMap.put(101, adminUser);
				if (schema != null && !schema.isEmpty()) {
					repAttrMap.put(6, schema);
				} else {
					repAttrMap.put(6, uid);
				}

				repAttrMap.put(102, uid);
				repAttrMap.put(1364, host);
				repAttrMap.put(1365, port);
				repAttrMap.put(1366, sid);
				repAttrMap.put(1367, uid);
				repAttrMap.put(1368, homePwd);
				sqlStmt = Statements.PLATFORM_INSERT_DATA_REP_ATTR_ORACLE;
			} else if (("MICROSOFT_SQL_SERVER").equalsIgnoreCase(dbType.trim())) {
				// With an admin user, attribute 4 is master and 6 is AM_DATABASE; without one, 6
				// is SID and 4 is written as null.
				if (adminUser != null && adminUser.trim().length() > 0) {
					repAttrMap.put(4, "master");
					repAttrMap.put(6, homeDatabase);
				} else {
					repAttrMap.put(6, sid);
					repAttrMap.put(4, null);
				}

				repAttrMap.put(101, adminUser);
				repAttrMap.put(102, uid);
				sqlStmt = Statements.PLATFORM_INSERT_DATA_REP_ATTR_MICROSOFT_SQL_SERVER;
			} else if (dbType.toUpperCase().contains("DB2")) {
				repAttrMap.put(4, "SYSIBM");
				repAttrMap.put(101, uid);
				if (schema != null && !schema.isEmpty()) {
					repAttrMap.put(6, schema);
				} else {
					repAttrMap.put(6, uid);
				}

				repAttrMap.put(102, uid);
				repAttrMap.put(1364, host);
				repAttrMap.put(1365, port);
				repAttrMap.put(1366, sid);
				repAttrMap.put(1367, uid);
				repAttrMap.put(1368, homePwd);
				sqlStmt = Statements.PLATFORM_INSERT_DATA_REP_ATTR_DB2;
			}
			// Computed after the branches because it reads whatever attribute 6 became: for
			// example, schema AMH on host db1 gives the text AMHdb1.
			repAttrMap.put(81,
					enc.encrypt(repAttrMap.get(6) + host, genKey));
			PreparedStatement ps = ProcessSQL.createPreparedStatement(conn,
					sqlStmt);
			int key = 0;
			String attrValue = null;
			// One insert per attribute: the id is bound as text and the value as a string, except
			// id 63, which gets today's java.sql.Date.
			for (Map.Entry<Integer, String> entry : repAttrMap.entrySet()) {
				key = entry.getKey();
				attrValue = entry.getValue();
				ps.setString(1, key + "");
				if (key == 63)
					ps.setDate(2, new Date(Calendar.getInstance()
							.getTimeInMillis()));
				else
					ps.setString(2, attrValue);
				ps.executeUpdate();
			}

			// Commits when autocommit is off, as the SQL Server path set it; otherwise each
			// statement was already committed as it ran.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
			ps.close();
			return 0;
		} catch (SQLException sqle) {
			// SQL errors log their SQLSTATE and message before being rethrown unchecked, so Run
			// itself only returns 0 or 1.
			log.error("Error occured in HomeInsertTarget.  SQLSTATE code: "
					+ sqle.getSQLState());
			log.error("SQLException message: " + sqle.getMessage());
			throw new RuntimeException(sqle);
		} catch (Exception e) {
			log.error("caught unknown exception in HomeInsertTarget: "
					+ e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			// Runs on every path, including the early return of 1.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}
}
