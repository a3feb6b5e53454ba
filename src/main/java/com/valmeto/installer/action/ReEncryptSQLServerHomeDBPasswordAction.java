/*
 * Re-encrypts the password stored in the home repository when the repository type names SQL
 * Server. It opens a JDBC connection from installer variables and can switch the default schema.
 * It then reads the HOME_ENC_KEY, HOST and APPS_USERNAME attributes, derives a key through
 * Encryptor and writes the newly encrypted password into one fixed attribute row. A failure sets
 * two error variables and aborts a silent installation instead of propagating; for any other
 * database type install does nothing.
 */
package com.valmeto.installer.action;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.db.util.HomeRepoAttributeUtil;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class ReEncryptSQLServerHomeDBPasswordAction extends AbstractInstallerAction {

	static Logger log = Logger.getLogger(ReEncryptSQLServerHomeDBPasswordAction.class);

	public String getInstallStatusMessage() {
		return null;
	}
	
	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		log.debug("Begin ReEncryptSQLServerHomeDBPasswordAction.");

		// read DB properties
		String dbType = ip.substitute("$PC_REPO_DBTYPE$");
		String host = ip.substitute("$AM_HOST$");
		String schema = ip.substitute("$AM_SCHEMA$");
		String uid = ip.substitute("$AM_UID$");
		String pwd = ip.substitute("$AM_PWD$");
		String dbURL = ip.substitute("$JDBC_URL$");

		// Both spellings are checked because MICROSOFT_SQL_SERVER, with its underscores, does not
		// contain SQLSERVER; for example "microsoft_sql_server" upper-cases to a value that passes
		// only the second test.
		if (dbType.toUpperCase().contains("SQLSERVER") || dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER")) {

			// take HostName and AppsUserName from the home repository attributes
			// and re-encrypt the Apps Password with the home encryption key
			Statement stmt1 = null;
			Statement stmt2 = null;
			Connection conn = null;
			try {
				Class.forName(InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER);
				
				
				// SQLSERVER
				conn = DriverManager.getConnection(dbURL, uid, pwd);
				
				
				//set DEFAULT schema
				if (schema != null && !schema.isEmpty()) {
					// The &schemaName placeholder in the type-specific ALTER statement is replaced
					// with the schema; a null or empty schema leaves the connection's default
					// schema in place.
					String alterSchemaSQL = CreateJDBCConnection.getAlterSchemaStmt(dbType);
					alterSchemaSQL = alterSchemaSQL.replace("&schemaName", schema);
					stmt1 = conn.createStatement();
					stmt1.execute(alterSchemaSQL);
				}

				String encKey = HomeRepoAttributeUtil.getAttributeValue("HOME_ENC_KEY", conn);

				// The host from the installer variables is replaced by the one stored in the
				// repository, and that stored host feeds the key derivation below.
				host = HomeRepoAttributeUtil.getAttributeValue("HOST", conn);
				String appsUserName = HomeRepoAttributeUtil.getAttributeValue("APPS_USERNAME", conn);

				Encryptor encryptor = new Encryptor();

				log.debug("host "+host);
				String decKey = encryptor.decrypt(appsUserName + host, encKey);
				decKey = encryptor.decrypt(appsUserName + host, encKey);

				String encAppsPwd = encryptor.encrypt(decKey, pwd);

				String pwdUpdateQuery = " UPDATE AM_DATA_REP_ATTR_VALUES set ATTR_VALUE= ?"
						+ " where REP_ID = 0 and ATTR_ID = 7";

				PreparedStatement pwdUpdateStmt = conn.prepareStatement(pwdUpdateQuery);
				// The prepared statement is kept in stmt2 so the finally block closes it.
				stmt2 = pwdUpdateStmt;
				pwdUpdateStmt.setString(1, encAppsPwd);
				pwdUpdateStmt.execute();
				log.debug("End ReEncryptSQLServerHomeDBPasswordAction.");

			} catch (Exception e) {
				log.error(e.getMessage());
				ip.setVariable("$APPS_PWD_ENCRPT_ERROR$", 1);
				ip.setVariable("$APPS_PWD_ENCRPT_ERROR_MSG$", "Error While Encrypting the Appps Password");
				abortSilentInstallation();

			} finally {
				// Statements and the connection are closed in separate try blocks, so a failing
				// statement close still lets the connection be closed.
				try {
					if (stmt1 != null) {
						stmt1.close();
					}
					if (stmt2 != null) {
						stmt2.close();
					}
				} catch (SQLException e) {
					log.debug("Error closing statements: ", e);
				}
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					log.debug("Error closing connection: ", e);
				}
			}
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
