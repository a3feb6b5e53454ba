/*
 * Checks, while products are being added to an existing repository, that the repository already
 * records the current installation, then works out which selected products still need registering.
 * install copies installer variables into static fields and builds an argument map for
 * CreateJDBCConnection. It then looks for the AM_PRODUCT_PATCHES table with a query chosen by
 * database type, and asks RegisterProduct about the installation and each selected product.
 * Results go back only as installer variables: a failure flag with a title and message, a
 * registered flag, and two lists of product names for display. The connection is closed before
 * each return.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.Statements;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.impl.RegisterProduct;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ValidateProductRegisteredOnExistingRepositoryCustomCodeAction extends AbstractInstallerAction {
	/**
	 * Connection settings and install flags are static, so every instance shares them and each
	 * install call overwrites them.
	 */
	static String		dbType								= null;

	static String		host								= null;

	static String		port								= null;

	static String		schema								= null;

	static String		uid									= null;

	static String		sid									= null;

	static String		pwd									= null;

	static String		dTspace								= null;

	static String		iTspace								= null;

	final String		WINDOWS								= "Windows";

	/**
	 * Install flags hold installer text and are later compared with "true", ignoring case; any
	 * other value, null included, counts as not selected.
	 */
	static String		installArchive						= null;

	static String		installDataVisualization			= null;

	static String		installSubset						= null;

	static String		installPrivacy						= null;

	static String		installSubsetForNonOracleSource		= null;

	static Logger		log									= Logger.getLogger(ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.class);

	public ValidateProductRegisteredOnExistingRepositoryCustomCodeAction() {
	}

	/**
	 * Runs the checks in a fixed order: open the connection, confirm the table exists, confirm the
	 * installation is registered, reject the non-Oracle subset, then collect the products to add.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		log.debug("Validating the product patches table");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dbType = ip.substitute("$PC_REPO_DBTYPE$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.host = ip.substitute("$AM_HOST$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.port = ip.substitute("$AM_PORT$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.schema = ip.substitute("$AM_SCHEMA$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.uid = ip.substitute("$AM_UID$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.sid = ip.substitute("$AM_SID$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.pwd = ip.substitute("$AM_PWD$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dTspace = ip.substitute("$AM_D_TSPACE$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.iTspace = ip.substitute("$AM_I_TSPACE$");
		// The launch directory plus InstallerConstants.INSTALL is passed to the connection factory
		// under XML_FILES_LOC.
		String productRegisterationXmlFileLoc = ip.substitute("$INSTALLER_LAUNCH_DIR$") + File.separator + InstallerConstants.INSTALL;
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.installArchive = ip.substitute("$INSTALL_ARCHIVE$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.installDataVisualization = ip.substitute("$INSTALL_DATA_VISUALIZATION$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.installSubset = ip.substitute("$INSTALL_SUBSET$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.installPrivacy = ip.substitute("$INSTALL_PRIVACY$");
		ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.installSubsetForNonOracleSource = ip.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");
		// The installation name and version are the pair passed to isProductPatchRegistered to
		// find this installation in the repository.
		String patchNumber = ip.substitute("$INSTALLATION_NAME$");
		String version = ip.substitute("$INSTALLATION_VERSION$");
		// Built as a comma-separated list; a comma goes in only once the list is non-empty.
		String productsToRegister = "";
		RegisterProduct registerProduct = new RegisterProduct();
		log.debug("products to be installed are : " + productsToRegister);
		Map<String, String> args = new HashMap<String, String>();
		args.put(InstallerConstants.DBTYPE, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dbType);
		args.put(InstallerConstants.HOST, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.host);
		args.put(InstallerConstants.PORT, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.port);
		args.put(InstallerConstants.SCHEMA, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.schema);
		args.put(InstallerConstants.UID, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.uid);
		args.put(InstallerConstants.PWD, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.pwd);
		args.put(InstallerConstants.SID, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.sid);
		args.put(InstallerConstants.DTSPACE, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dTspace);
		args.put(InstallerConstants.ITSPACE, ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.iTspace);
		args.put(InstallerConstants.XML_FILES_LOC, productRegisterationXmlFileLoc);
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		// This method owns the connection, so every branch below must close it.
		Connection conn = CreateJDBCConnection.getHomeConnection(args);
	
		String doesTableExists = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int result = 0;
		try {
			// Database type is matched as an upper-cased substring, so "sqlserver" or
			// "Microsoft_SQL_Server" both take this branch. The static field is then normalised to
			// MICROSOFT_SQL_SERVER.
			if (ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dbType.toUpperCase().contains("SQLSERVER") || ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER")) {
				ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dbType = "MICROSOFT_SQL_SERVER";
				String owner = args.get(InstallerConstants.AM_DATABASE);
				// When AM_DATABASE is null or blank, the SID names the database instead.
				if (owner == null || owner.trim().length() == 0) {
					owner = args.get(InstallerConstants.SID);
				}
				// USE switches the connection to the owner database before the existence query
				// runs, and the same name replaces &schemaName in the query.
				String lstrUseOwnerStmt = "USE " + owner;
				ProcessSQL.executeSQLUpdate(conn, lstrUseOwnerStmt);
				doesTableExists = Statements.SELECT_DOES_TABLE_EXISTS_SQL_SERVER.replace("&schemaName", owner);
			} else if (ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dbType.toUpperCase().contains("ORACLE")) {
				// Oracle and DB2 put the schema value, not the database name, into the query.
				doesTableExists = Statements.SELECT_DOES_TABLE_EXISTS_ORACLE.replace("&schemaName", ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.schema);
			} else if (ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.dbType.toUpperCase().contains("DB2")) {
				doesTableExists = Statements.SELECT_DOES_TABLE_EXISTS_DB2.replace("&schemaName", ValidateProductRegisteredOnExistingRepositoryCustomCodeAction.schema);
			}
			pstmt = ProcessSQL.createPreparedStatement(conn, doesTableExists);
			// The table name is bound as the single query parameter.
			pstmt.setString(1, "AM_PRODUCT_PATCHES");
			rs = pstmt.executeQuery();
			// If no row comes back, result stays 0. Only a value of exactly 1 is treated as "table
			// exists".
			if (rs.next()) {
				result = rs.getInt(1);
			}
			if (result == 1) {
				// A return of 1 means the installation is registered. Any other value is a
				// validation failure, and the silent install is aborted.
				if (registerProduct.isProductPatchRegistered(conn, version, patchNumber) == 1) {
					ip.setVariable("$PRODUCT_PATCH_REGISTERED$", 1);
				} else {
					ip.setVariable("$PRODUCT_ADDITION_VALIDATION_FAILED$", "1");
					ip.setVariable("$ERROR_TITLE$", "Validation failed");
					ip.setVariable("$ERROR_MSG$", "Current version of installation does not exists in repository. Can not add product ");
					ip.setVariable("$PRODUCT_PATCH_REGISTERED$", 0);
					abortSilentInstallation();
					CreateJDBCConnection.closeConnection(conn);
					return;
				}
			} else {
				// A missing table is not flagged as a failure. The method only reports the
				// installation as unregistered and skips the product checks.
				ip.setVariable("$PRODUCT_PATCH_REGISTERED$", 0);
				CreateJDBCConnection.closeConnection(conn);
				return;
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			ip.setVariable("$PRODUCT_ADDITION_VALIDATION_FAILED$", "1");
			ip.setVariable("$ERROR_TITLE$", "Validation failed");
			ip.setVariable("$ERROR_MSG$", "The repository could not be read: " + sqle.getMessage());
			ip.setVariable("$PRODUCT_PATCH_REGISTERED$", 0);
			abortSilentInstallation();
			CreateJDBCConnection.closeConnection(conn);
			return;
		} finally {
			// Closes only the result set and statement, ignoring close errors. The connection
			// stays open because the product checks below still use it.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		String productsToBeInstalled = "";
		String productsGotInstalled = "";
		// The OS name sets the separator in the display list. If it contains "Windows", each name
		// is followed by an HTML break and four non-breaking spaces; otherwise by a newline and
		// four spaces.
		String osName = System.getProperty("os.name");
		/**
		 * Data subset for non oracle sources can not be added on an existing
		 * repository.
		 * */
		if ("true".equalsIgnoreCase(installSubsetForNonOracleSource)) {
			log.error("Addition of  data subset for non oracle sources with other existing products on repository is not supported");
			ip.setVariable("$PRODUCT_ADDITION_VALIDATION_FAILED$", "1");
			ip.setVariable("$ERROR_TITLE$", "Error Adding subset for Non oracle sources");
			ip.setVariable("$ERROR_MSG$", "Addition of  \"Data Subset For Non Oracle Sources\"  on existing repository  is not supported, Please install on new repository.");
			abortSilentInstallation();
			CreateJDBCConnection.closeConnection(conn);
			return;
		}
		// Archive is queued only when isProductInstalled returns false for id 3. Subset uses id 4
		// and privacy uses id 20.
		if ("true".equalsIgnoreCase(installArchive) || "true".equalsIgnoreCase(installSubsetForNonOracleSource)) {
			if (!registerProduct.isProductInstalled(conn, 3)) {
				// Trace: the list starts as "", so the archive gives "A"; a later subset gives
				// "A,S".
				productsToRegister = (productsToRegister.length() > 0) ? (productsToRegister + ",") : productsToRegister;
				productsToRegister = productsToRegister + InstallerConstants.DATA_ARCHIVE;

				if ((osName.indexOf("Windows")) != -1) {
					productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_ARCHIVE + "<br>&nbsp;&nbsp;&nbsp;&nbsp;";
				} else {
					productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_ARCHIVE + "\n    ";
				}
				productsGotInstalled = productsGotInstalled + InstallerConstants.INFORMATICA_DATA_ARCHIVE + "\n\t";
			}
		}
		// Data visualization is added to the display lists only. It is neither checked against the
		// repository nor added to productsToRegister.
		if ("true".equalsIgnoreCase(installDataVisualization)) {

			if ((osName.indexOf("Windows")) != -1) {
				productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_VISUALIZATION + "<br>&nbsp;&nbsp;&nbsp;&nbsp;";
			} else {
				productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_VISUALIZATION + "\n    ";
			}
			productsGotInstalled = productsGotInstalled + InstallerConstants.INFORMATICA_DATA_VISUALIZATION + "\n\t";
		}
		if ("true".equalsIgnoreCase(installSubset)) {
			if (!registerProduct.isProductInstalled(conn, 4)) {
				productsToRegister = (productsToRegister.length() > 0) ? (productsToRegister + ",") : productsToRegister;
				productsToRegister = productsToRegister + InstallerConstants.DATA_SUBSET;

				if ((osName.indexOf("Windows")) != -1) {
					productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_SUBSET + "<br>&nbsp;&nbsp;&nbsp;&nbsp;";
				} else {
					productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_SUBSET + "\n    ";
				}
				productsGotInstalled = productsGotInstalled + InstallerConstants.INFORMATICA_DATA_SUBSET + "\n\t";
			}
		}
		if ("true".equalsIgnoreCase(installPrivacy)) {
			if (!registerProduct.isProductInstalled(conn, 20)) {
				productsToRegister = (productsToRegister.length() > 0) ? (productsToRegister + ",") : productsToRegister;
				productsToRegister = productsToRegister + InstallerConstants.DATA_PRIVACY;
				if ((osName.indexOf("Windows")) != -1) {
					productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_PRIVACY + "<br>&nbsp;&nbsp;&nbsp;&nbsp;";
				} else {
					productsToBeInstalled = productsToBeInstalled + InstallerConstants.INFORMATICA_DATA_PRIVACY + "\n    ";
				}
				productsGotInstalled = productsGotInstalled + InstallerConstants.INFORMATICA_DATA_PRIVACY + "\n\t";
			}
		}
		// An empty register list means every selected product is already present, so this is
		// flagged as a failure. Execution then continues, so the display variables are still set
		// and the connection is closed.
		if (productsToRegister.trim().length() == 0) {
			ip.setVariable("$PRODUCT_ADDITION_VALIDATION_FAILED$", "1");
			ip.setVariable("$ERROR_TITLE$", "Product already installed ");
			ip.setVariable("$ERROR_MSG$", "Product you selected to add is already Installed.");
			abortSilentInstallation();
		}

		args.put(InstallerConstants.PRODUCTS_TO_REGISTER, productsToRegister);
		// These variables carry the formatted name lists to later installer panels.
		ip.setVariable("$PRODUCTS_TO_BE_INSTALLED$", productsToBeInstalled);
		ip.setVariable("$PRODUCTS_GOT_INSTALLED$", productsGotInstalled);
		CreateJDBCConnection.closeConnection(conn);
	}

	/**
	 * Nothing is undone on uninstall.
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}
}
