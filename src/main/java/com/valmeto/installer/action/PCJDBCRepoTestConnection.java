/*
 * Tests a repository database connection from values the caller passes in and reports the outcome
 * as a five-element string array. PCRepoTestConnection copies its arguments into static fields.
 * testDBConnection then picks the index of the database type, builds the JDBC URL and driver from
 * the parallel appender and driver lists, and opens a connection. When the call is not triggered
 * by a button click, it also checks whether a PCSF_DOMAIN table already answers a query. All state
 * lives in static fields shared across calls.
 */
package com.valmeto.installer.action;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class PCJDBCRepoTestConnection {

	static public String returnMsg;
	public static String productStr;
	public static String m_sFinal_Display_DbUrl;
	public static String m_sFinal_DbUid;
	public static String m_sFinal_DbPwd;
	public static String[] URLAppenderlst;
	public static String[] DBDriverlst;
	public static String[] DBTypelst;

	public static String m_sFinal_DbUrl;
	public static String m_sFinal_DbDriver;
	public static String sConectionErr_Msg;
	public static String sDBTYPE;
	public static String m_sFinal_DbType;
	public static boolean PCSFExists = false;
	public static String pcsf_exist = "false";
	public static String msgPCSFExists;
	public static boolean cstmStrngEnabled = false;
	public static int iDBtypeListPointer;
	/**
	 * Slots hold, in order, the result flag, message, final URL, driver class and pcsf_exist flag;
	 * this one array instance is overwritten and returned on every call.
	 */
	public static final String[] returnParams = { "", "", "", "", "" };
	/**
	 * Maps type names, as normalized in getDBListId, to short keys; testConnection looks them up
	 * by sDBTYPE.
	 */
	public static HashMap _dbtype = new HashMap();
	static {
		_dbtype.put("Oracle", "oracle");
		_dbtype.put("SQLServer", "mssql");
		_dbtype.put("Sybase", "sybase");
		_dbtype.put("DB2", "db2");
	}

	static Logger log = Logger.getLogger(PCJDBCRepoTestConnection.class);

	public static boolean testDBConnection(boolean btnClicked) {

		// getDBListId must run first, because it also sets sDBTYPE, which testConnection reads.
		iDBtypeListPointer = getDBListId();

		if (cstmStrngEnabled) {
			m_sFinal_DbUrl = m_sFinal_Display_DbUrl; // the custom string is already the full URL
		} else {
			m_sFinal_DbUrl = URLAppenderlst[iDBtypeListPointer].trim() + "://"
					+ m_sFinal_Display_DbUrl;
		}

		// The driver list is indexed by the same position as the appender list, so both lists must
		// line up with DBTypelst.
		m_sFinal_DbDriver = DBDriverlst[iDBtypeListPointer].trim();

		if (!testConnection(m_sFinal_DbDriver, m_sFinal_DbUrl, m_sFinal_DbUid,
				m_sFinal_DbPwd)) {
			returnMsg = sConectionErr_Msg;
			pcsf_exist = "false";
			return false;
		}
		// Finding the table makes the test report failure, with msgPCSFExists as the message and
		// pcsf_exist set to "true".
		if (!btnClicked) {
			// This local shadows the static PCSFExists field, so the field is not updated here.
			boolean PCSFExists = PCSF_DOMAINExists(m_sFinal_DbDriver, m_sFinal_DbUrl,
					m_sFinal_DbUid, m_sFinal_DbPwd);
			if (PCSFExists) {
				returnMsg = msgPCSFExists;
				pcsf_exist = "true";
				return false;
			}
		}

		return true;
	}

	public static boolean PCSF_DOMAINExists(String driver, String url,
			String username, String password) {
		boolean testResult = false;
		String query = "SELECT count(*) FROM PCSF_DOMAIN";
		Connection connection = null;
		Statement stmt = null;

		try {
			Class.forName(driver);
			connection = DriverManager.getConnection(url, username,
					password);
			stmt = connection.createStatement();
			// Success only means the query ran; the count is never read, so an empty table still
			// counts as existing. Any exception, including a missing table, yields false and
			// overwrites sConectionErr_Msg.
			stmt.executeQuery(query);
			testResult = true;
		} catch (Exception e) {
			sConectionErr_Msg = e.getMessage();
			log.error("Validation for existing PCSF_DOMAIN Table : There is no domain configured previously.");
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
		return testResult;
	}

	/**
	 * Returns the last index whose DBTypelst entry is a substring of sDBTYPE, or 0 if none
	 * matches. With DBTypelst {"Oracle","SQLServer"} and type "MSSQLServer", the type is first
	 * normalized to "SQLServer" and the result is 1.
	 */
	public static int getDBListId() {
		int listid = 0;

		sDBTYPE = m_sFinal_DbType;
		if (sDBTYPE.indexOf("MSSQLServer") != -1) {
			sDBTYPE = "SQLServer";
		}

		log.debug("PCJDBCRepoTestConnection:sDBTYPE---->" + sDBTYPE);
		log.debug("PCJDBCRepoTestConnection:DBTypelst.length---->"
				+ DBTypelst.length);
		for (int i = 0; i < DBTypelst.length; i++) {

			if (sDBTYPE.contains(DBTypelst[i])) {

				listid = i;
			}
		}

		return listid;
	}

	public static boolean testConnection(String driver, String url,
			String username, String password) {
		boolean testResult = false;
		String dbtype = "";
		// Opens a connection and closes it at once. On any failure the exception message is kept
		// in sConectionErr_Msg, which testDBConnection returns as the message.
		try {
			dbtype = (String) _dbtype.get(sDBTYPE);
			Class.forName(driver);
			Connection connection = DriverManager.getConnection(url, username,
					password);
			testResult = true;
			connection.close();

		} catch (Exception e) {
			sConectionErr_Msg = e.getMessage();
			log.error("************************************** Test Connection:  ***********************");
			log.error("Unable to connect the database:");
			e.printStackTrace();
			log.error("Please retry with valid database information");
			log.error("**********************************************************************************");
		}
		return testResult;
	}

	public static String[] PCRepoTestConnection(String Str, String DbType,
			String DbUrl, String DbUid, String DbPwd, String[] Appenderlst,
			String[] Driverlst, String[] dbTypelst, boolean btnClicked,
			String passmsgPCSFExists) {
		boolean bResult = false;

		// Reset before each test so a value left by an earlier call cannot reach slot 4.
		pcsf_exist = "false";

		productStr = Str;
		m_sFinal_DbType = DbType;

		m_sFinal_Display_DbUrl = DbUrl;
		m_sFinal_DbUid = DbUid;
		m_sFinal_DbPwd = DbPwd;
		msgPCSFExists = passmsgPCSFExists;

		URLAppenderlst = Appenderlst;
		DBDriverlst = Driverlst;
		DBTypelst = dbTypelst;

		bResult = testDBConnection(btnClicked);

		returnParams[0] = String.valueOf(bResult);
		returnParams[1] = returnMsg;
		returnParams[2] = m_sFinal_DbUrl;
		returnParams[3] = m_sFinal_DbDriver;
		returnParams[4] = pcsf_exist;

		return returnParams;
	}

}
