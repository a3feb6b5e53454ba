/*
 * Installer action that hooks a reporting web application into an installed product. It copies
 * database driver and helper jars into the visualization lib directory, adds JDBC data-source
 * env-entry elements to web.xml, and sets ENABLED_FLAG to 'Y' for menu 2141 in AM_WEB_MENUS.
 * install picks one of three paths from installer variables: new install or Jasper upgrade,
 * product upgrade, or patch. Each path first fills the shared connection fields from installer
 * variables and amhome.properties, and modifyXML reads those fields, so it can only run after
 * install has set them. Exceptions do not escape install; its catch blocks set
 * DATA_VISUALIZATION_FAILED to "1" and call abortSilentInstallation instead.
 */
package com.valmeto.installer.action;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instances keep connection settings in fields between install and modifyXML. userInstallDir is
 * static, so every instance in the JVM shares it.
 */
public class JReportInstallCustomCodeAction extends AbstractInstallerAction {

	// Logger object for the class
	static Logger log = Logger.getLogger(JReportInstallCustomCodeAction.class);

	// Installer configuration parameters
	static String userInstallDir = null;
	private String tempDir = null;

	// Database specific properties
	private String dbType = null;
	private String dbHost = null;
	private String dbSchema = null;
	private String dbUsername = null;
	/**
	 * Holds $AM_PWD$, replaced by the StringEncryptor.decrypt result when decryption succeeds.
	 * install passes this value to CreateJDBCConnection, and modifyXML writes it into web.xml.
	 */
	private String dbPassword = null;
	private String dbPort = null;

	// Application server directory
	private String appServerDir = null;

	// Oracle specific properties
	private String sid = null;

	// Variables for web.xml
	private String driverClass = null;
	/**
	 * driverClass and dbURL come from amhome.properties, with SQL Server values rewritten in
	 * install. modifyXML embeds both in the env-entry value, so they must be set before it runs.
	 */
	private String dbURL = null;

	/**
	 * Runs install outside the installer. The proxy is built from null, and $UPGRADE_JASPER$ is
	 * set to 1, the value the first install branch tests for.
	 */
	public static void main(String[] args) throws InstallException {
		InstallerProxy ip = new InstallerProxy(null);
		JReportInstallCustomCodeAction action = new JReportInstallCustomCodeAction();
		ip.setVariable("$UPGRADE_JASPER$", 1);
		action.install(ip);
	}

	@Override
	public String getInstallStatusMessage() {
		// No status message is supplied for either install or uninstall.
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {

		try {

			// Branch order matters. A Jasper upgrade takes this fresh-install path even when
			// $UPGRADE$ is also 1, because the upgrade branch below is reached only when neither
			// $NEW_INSTALL$ nor $UPGRADE_JASPER$ is "1". If no branch matches, install does
			// nothing.
			if ("1".equals(ip.substitute("$NEW_INSTALL$"))
					|| "1".equals(ip.substitute("$UPGRADE_JASPER$"))) {

				// The same installer variables are read at the start of all three branches.
				// Connections use dbType, dbSchema, dbUsername and dbPassword together with the
				// driver class and URL from amhome.properties.
				userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
				tempDir = ip.substitute("$TEMP_DIR$");
				dbType = ip.substitute("$PC_REPO_DBTYPE$");
				dbHost = ip.substitute("$AM_HOST$");
				dbSchema = ip.substitute("$AM_SCHEMA$");
				dbUsername = ip.substitute("$AM_UID$");
				dbPassword = ip.substitute("$AM_PWD$");
				dbPort = ip.substitute("$AM_PORT$");
				appServerDir = userInstallDir;
				sid = ip.substitute("$AM_SID$");
				try {
					// The installer may hold the password encrypted or plain. A failed decrypt
					// leaves the $AM_PWD$ text unchanged, so either form reaches
					// CreateJDBCConnection and web.xml.
					dbPassword = StringEncryptor.decrypt(dbPassword);
				} catch (Exception e) {
					// If exception, then dbPassword has already decrypted.
				}

				Properties amhomeproperties = new Properties();
				// amhome.properties under newINFRelativePath supplies the JDBC driver class and
				// URL. Without it no connection can be made, so a missing or unreadable file marks
				// the step failed and ends install here.
				try (FileInputStream amhomeStream = new FileInputStream(
						userInstallDir + InstallerConstants.newINFRelativePath + File.separator + "amhome.properties")) {
					amhomeproperties.load(amhomeStream);
				} catch (Exception e) {
					log.error("Exception while opening amhome.properties", e);
					ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
					abortSilentInstallation();
					return;
				}
				// If the driver class property is missing, the contains call below throws
				// NullPointerException, and the outer catch turns it into the failure flag.
				driverClass = amhomeproperties.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
				dbURL = amhomeproperties.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);
				if (driverClass.contains("sqlserver")) {
					driverClass = InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER;
					if (dbURL.contains("jdbc:datadirect:sqlserver")) {
						dbURL = dbURL.replaceFirst("jdbc:datadirect", "jdbc:informatica");
					} else if (dbURL.contains("jdbc:sqlserver")) {
						// replaceFirst takes a regex, but jdbc holds no special characters, so
						// only the first literal jdbc gets the prefix.
						dbURL = dbURL.replaceFirst("jdbc", "jdbc:informatica");
					}
				}

				Connection conn = null;
				Statement stmt = null;

				// Jars are taken from the product lib under newINFRelativePath, except the nucleus
				// jar, which comes from <install>/lib. All of them land in visualizationLib.
				final String visualizationLib = userInstallDir + InstallerConstants.visualizationLibRelativePath;
				final String ilmLib = userInstallDir + InstallerConstants.newINFRelativePath + File.separator + "lib"
						+ File.separator;
				try {
					// Copy the driver and library jars into the visualization lib directory
					File[] fileList = listFiles(ilmLib, InstallerConstants.ORACLE_DRIVER_FILENAME + "*.jar");
					// Each pattern is a constant prefix plus *.jar, so every file whose name
					// starts with the prefix and ends in .jar is copied; for example, prefix abc
					// matches abc-1.2.jar. listFiles returns null for a missing directory, and
					// iterating null throws NullPointerException into the catch below, marking the
					// step failed. A failed single copy is only logged by copyFileToDirectory and
					// does not stop the loop.
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					fileList = listFiles(ilmLib, InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER_FILENAME + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					fileList = listFiles(ilmLib, InstallerConstants.DB2_DRIVER_FILENAME + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					fileList = listFiles(ilmLib, InstallerConstants.ORACLE_JDBC_DRIVER_FILENAME + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					// The nucleus jar is looked up in <install>/lib, not in ilmLib.
					fileList = listFiles(userInstallDir + File.separator + "lib" + File.separator,
							InstallerConstants.nucleusJarFileName + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					fileList = listFiles(ilmLib, InstallerConstants.ilmVisualizationJar + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					fileList = listFiles(ilmLib, InstallerConstants.gsonJarFileName + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					fileList = listFiles(ilmLib, InstallerConstants.jdbcDriverJarFileName + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}

					fileList = listFiles(ilmLib, InstallerConstants.jsqlparserDriverJarFileName + "*.jar");
					for (File file : fileList) {
						copyFileToDirectory(file, visualizationLib);
					}
					log.info("Jars copied");

				} catch (Exception e1) {
					// Only exceptions reach here, such as the null listing above. The stack trace
					// goes to standard error rather than to the log.
					log.error("Error copying files!");
					e1.printStackTrace();
					ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
					abortSilentInstallation();
					return;
				}

				// The check is on the directory named by webXMLFilePath. modifyXML then opens
				// webXMLFileName inside it, and an absent or unparsable file fails into the outer
				// catch.
				if (new File(userInstallDir + InstallerConstants.webXMLFilePath).exists()) {
					// Modify the web.xml file
					modifyXML(userInstallDir + InstallerConstants.webXMLFilePath + InstallerConstants.webXMLFileName);
					// The log line leaves out the password.
					log.info(driverClass + " " + dbURL + " " + dbType + " " + dbSchema + " " + dbUsername);

					// The menu update runs only when the visualization directory exists. Otherwise
					// web.xml is still modified and install ends without touching the database.
					if (new File(userInstallDir + InstallerConstants.visualizationRelativePath).exists()) {
						try {

							// The connection is built from the possibly rewritten SQL Server
							// driver class and URL, not from the raw properties.
							conn = CreateJDBCConnection.getHomeConnection(driverClass, dbURL, dbType, dbSchema, dbUsername,
									dbPassword);
							stmt = conn.createStatement();
							// The update count is not checked, so a missing menu row is not
							// treated as an error.
							stmt.executeUpdate("UPDATE AM_WEB_MENUS SET ENABLED_FLAG = 'Y' where MENU_ID = 2141");
						} catch (Exception e) {
							log.error("Exception while updating AM_WEB_MENUS", e);
							ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
							abortSilentInstallation();
							return;
						} finally {
							// Runs both on success and on the early return above, so the statement
							// and connection are closed on every exit from this block. Close
							// errors are only logged.
							try {
								if (stmt != null) {
									stmt.close();
								}
								if (conn != null && !conn.isClosed()) {
									conn.close();
								}
							} catch (SQLException e) {
								log.error("Error closing connection", e);
							}
						} // finally
					}
				} else {
					// The thrown FileNotFoundException is caught by the outer IOException handler,
					// which sets the flag and calls abortSilentInstallation again before
					// returning.
					ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
					abortSilentInstallation();
					throw new FileNotFoundException();
				}
			} else if ("1".equals(ip.substitute("$UPGRADE$")) && !"1".equals(ip.substitute("$UPGRADE_JASPER$"))) {
				log.debug("Visualization upgrade");
				// Upgrade path: the previous visualization files are restored from $BACKUP_DIR$.
				// Nothing happens unless <backup>/webapp/visualization exists.
				userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
				String dataVisualizationDirPath = ip.substitute("$BACKUP_DIR$") + File.separator + "webapp" + File.separator
						+ "visualization";
				tempDir = ip.substitute("$TEMP_DIR$");
				dbType = ip.substitute("$PC_REPO_DBTYPE$");
				dbHost = ip.substitute("$AM_HOST$");
				dbSchema = ip.substitute("$AM_SCHEMA$");
				dbUsername = ip.substitute("$AM_UID$");
				dbPassword = ip.substitute("$AM_PWD$");
				dbPort = ip.substitute("$AM_PORT$");
				appServerDir = userInstallDir;
				sid = ip.substitute("$AM_SID$");
				try {
					dbPassword = StringEncryptor.decrypt(dbPassword);
				} catch (Exception e) {
					// If exception, then dbPassword has already decrypted.
				}

				Properties amhomeproperties = new Properties();
				try (FileInputStream amhomeStream = new FileInputStream(
						userInstallDir + InstallerConstants.newINFRelativePath + File.separator + "amhome.properties")) {
					amhomeproperties.load(amhomeStream);
				} catch (Exception e) {
					log.error("Exception while opening amhome.properties", e);
					ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
					abortSilentInstallation();
					return;
				}
				driverClass = amhomeproperties.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
				dbURL = amhomeproperties.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);
				if (driverClass.contains("sqlserver")) {
					driverClass = InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER;
					if (dbURL.contains("jdbc:datadirect:sqlserver")) {
						dbURL = dbURL.replaceFirst("jdbc:datadirect", "jdbc:informatica");
					} else if (dbURL.contains("jdbc:sqlserver")) {
						dbURL = dbURL.replaceFirst("jdbc", "jdbc:informatica");
					}
				}

				Connection conn = null;
				Statement stmt = null;
				try {
					if (new File(dataVisualizationDirPath).exists()) {

						// The menu update comes first here, so a connection failure stops the
						// branch before any file is copied or deleted.
						conn = CreateJDBCConnection.getHomeConnection(driverClass, dbURL, dbType, dbSchema, dbUsername, dbPassword);
						stmt = conn.createStatement();
						String query = "UPDATE AM_WEB_MENUS SET ENABLED_FLAG = 'Y' where MENU_ID = 2141";
						stmt.executeUpdate(query);

						String visualizationLib = userInstallDir + InstallerConstants.visualizationLibRelativePath;
						String ilmLib = userInstallDir + InstallerConstants.newINFRelativePath + File.separator + "lib"
								+ File.separator;
						// backupVisualizationPath mirrors newVisualizationPath under the backup
						// root. The restores below copy from the first into the second, mostly
						// into its reporthome subdirectory.
						String backupVisualizationPath = ip.substitute("$BACKUP_DIR$")
								+ InstallerConstants.visualizationRelativePath;
						String newVisualizationPath = userInstallDir + InstallerConstants.visualizationRelativePath;

						// This is the same jar set as in the fresh-install path. A missing
						// directory again yields a null listing, and the loop throws into the
						// catch at the end of this branch.
						File[] fileList = listFiles(ilmLib, InstallerConstants.ORACLE_DRIVER_FILENAME + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(ilmLib, InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER_FILENAME + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(ilmLib, InstallerConstants.DB2_DRIVER_FILENAME + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(ilmLib, InstallerConstants.ORACLE_JDBC_DRIVER_FILENAME + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(userInstallDir + File.separator + "lib" + File.separator,
								InstallerConstants.nucleusJarFileName + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(ilmLib, InstallerConstants.ilmVisualizationJar + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(ilmLib, InstallerConstants.gsonJarFileName + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(ilmLib, InstallerConstants.jdbcDriverJarFileName + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						fileList = listFiles(ilmLib, InstallerConstants.jsqlparserDriverJarFileName + "*.jar");
						for (File file : fileList) {
							copyFileToDirectory(file, visualizationLib);
						}

						// The backed-up web.xml is copied over the new one instead of calling
						// modifyXML, so its existing env-entries carry over.
						fileList = listFiles(ip.substitute("$BACKUP_DIR$") + InstallerConstants.webXMLFilePath,
								InstallerConstants.webXMLFileName);
						for (File file : fileList) {
							copyFileToDirectory(file, userInstallDir + InstallerConstants.webXMLFilePath);
						}

						File repodir = new File(newVisualizationPath + File.separator + "reporthome");
						// mkdir creates only this one level, and its result is not checked.
						if (!(repodir.exists()))
							repodir.mkdir();
						log.debug("Copying dir from " + "backupVisualizationPath to " + "newVisualizationPath"
								+ backupVisualizationPath + File.separator + "bin" + newVisualizationPath + File.separator
								+ "bin");
						// Each copyDir restores one backup directory into reporthome/<same name>.
						// A name missing from the backup makes copyDir return false, which is
						// ignored, so the list can include optional entries.
						// FileUtils.copyDirectory overwrites files already at the destination.
						copyDir(backupVisualizationPath + File.separator + "logs",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "logs");
						copyDir(backupVisualizationPath + File.separator + "bin",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "bin");
						copyDir(backupVisualizationPath + File.separator + "dynamiclasses",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "dynamiclasses");
						copyDir(backupVisualizationPath + File.separator + "history",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "history");
						copyDir(backupVisualizationPath + File.separator + "lib",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "lib");
						copyDir(backupVisualizationPath + File.separator + "profiling",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "profiling");
						copyDir(backupVisualizationPath + File.separator + "properties",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "properties");
						copyDir(backupVisualizationPath + File.separator + "realm",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "realm");
						copyDir(backupVisualizationPath + File.separator + "temp",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "temp");
						copyDir(backupVisualizationPath + File.separator + "templates",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "templates");
						copyDir(backupVisualizationPath + File.separator + "script_files",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "script_files");
						copyDir(backupVisualizationPath + File.separator + "help",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "help");
						copyDir(backupVisualizationPath + File.separator + "font",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "font");
						copyDir(backupVisualizationPath + File.separator + "style",
								newVisualizationPath + File.separator + "reporthome" + File.separator + "style");

						// Hyperlink.txt is copied only when present in the backup
						File Hyperlinkfile = new File(backupVisualizationPath + File.separator + "Hyperlink.txt");
						if (Hyperlinkfile.exists()) {
							copyFileToDirectory(Hyperlinkfile,
									newVisualizationPath + File.separator + "reporthome");
						}

						// tmp is restored directly under the visualization directory, not under
						// reporthome like the entries above.
						copyDir(backupVisualizationPath + File.separator + "tmp",
								newVisualizationPath + File.separator + File.separator + "tmp");

						// These style entries were just restored under reporthome/style and are
						// removed again here. The same names are copied below into
						// <visualization>/style instead. Directories are removed together with
						// their contents, and the result is not checked.
						File jinfonetdir = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "jinfonet");
						if (jinfonetdir.exists())
							FileUtils.deleteQuietly(jinfonetdir);

						File dhtmldir = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "dhtml");
						if (dhtmldir.exists())
							FileUtils.deleteQuietly(dhtmldir);

						File componentsdir = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "components");
						if (componentsdir.exists())
							FileUtils.deleteQuietly(componentsdir);

						File admindir = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "admin");
						if (admindir.exists())
							FileUtils.deleteQuietly(admindir);

						File specialfile = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "special.css");
						if (specialfile.exists())
							specialfile.delete();

						File mainfile = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "main.css");
						if (mainfile.exists())
							mainfile.delete();

						File launchpadfile = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "launchpad.css");
						if (launchpadfile.exists())
							launchpadfile.delete();

						File jqueryfile = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "jquery.dialog.css");
						if (jqueryfile.exists())
							jqueryfile.delete();

						File calendarfile = new File(newVisualizationPath + File.separator + "reporthome" + File.separator
								+ "style" + File.separator + "calendar.css");
						if (calendarfile.exists())
							calendarfile.delete();

						log.debug("End of Copying dir from backupVisualizationPath to newVisualizationPath"
								+ backupVisualizationPath + File.separator + "temp" + newVisualizationPath + File.separator
								+ "temp");

						// Every occurrence of newVisualizationPath in the restored report.ini is
						// extended with reporthome. Example: with newVisualizationPath
						// /opt/p/visualization, home=/opt/p/visualization/bin becomes
						// home=/opt/p/visualization/reporthome/bin. A missing report.ini throws
						// FileNotFoundException into this branch's catch.
						File file = new File(newVisualizationPath + File.separator + "reporthome" + File.separator + "bin"
								+ File.separator + "report.ini");
						BufferedReader reader = new BufferedReader(new FileReader(file));
						String line = "";
						String oldtext = "";
						while ((line = reader.readLine()) != null) {
							// Lines are rejoined with \n, so \r\n endings become \n and non-empty
							// text always ends in a newline. An empty file stays empty.
							oldtext += line + "" + "\n";
						}
						reader.close();
						// Literal replacement; paths may contain regex characters such as backslashes
						String newtext = oldtext.replace(newVisualizationPath,
								newVisualizationPath + File.separator + "reporthome");

						// FileWriter truncates the same report.ini and rewrites it with the
						// platform default charset, the same charset FileReader used to read it.
						FileWriter writer = new FileWriter(newVisualizationPath + File.separator + "reporthome"
								+ File.separator + "bin" + File.separator + "report.ini");
						writer.write(newtext);
						writer.close();

						// The following code is to delete the unwanted jars &
						// copy the new jar files
						File JRESServlets = new File(userInstallDir + InstallerConstants.newINFRelativePath + File.separator
								+ "lib" + File.separator + "JRESServlets-11.0.jar");
						// File.delete on a missing jar just returns false, and every result here
						// is ignored, so these deletions are best effort.
						File JREngine = new File(userInstallDir + InstallerConstants.newINFRelativePath + File.separator
								+ "lib" + File.separator + "JREngine-11.jar");
						File JREngine1 = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JREngine.jar");
						File JRESServlets1 = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRESServlets.jar");
						File JRStructuredClient = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRStructuredClient.jar");
						File JRStructuredEngine = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRStructuredEngine.jar");
						File JRWebDesign = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRWebDesign.jar");
						JRESServlets.delete();
						JREngine.delete();
						JREngine1.delete();
						JRESServlets1.delete();
						JRStructuredClient.delete();
						JRStructuredEngine.delete();
						JRWebDesign.delete();

						// The nucleus jar is restored from <backup>/lib under a fixed file name.
						// If it is absent, copyFileToDirectory only logs the error.
						File srcJReport1 = new File(ip.substitute("$BACKUP_DIR$") + File.separator + "lib" + File.separator
								+ "nucleus-6.1.jar");
						String destJReportpth1 = userInstallDir + InstallerConstants.visualizationLibRelativePath;
						String destJReportpth2 = userInstallDir + InstallerConstants.newINFRelativePath + File.separator
								+ "lib";
						log.debug("srcJreport1" + srcJReport1 + "destJreportpth1" + destJReportpth1);
						copyFileToDirectory(srcJReport1, destJReportpth1);

						// The style entries deleted from reporthome/style above are restored into
						// <visualization>/style. That directory is created with a single-level
						// mkdir when it is absent.
						String stylefiles[] = { "jinfonet", "dhtml", "components", "admin", "special.css", "main.css",
								"launchpad.css", "jquery.dialog.css", "calendar.css" };
						String deststylepth = userInstallDir + InstallerConstants.visualizationRelativePath + File.separator
								+ "style";
						File deststyledir = new File(deststylepth);
						if (!deststyledir.exists()) {
							deststyledir.mkdir();
						}
						// copyDir copies a directory's contents, not the directory itself, so
						// each directory is copied into a subdirectory of the same name, such as
						// <visualization>/style/jinfonet. Plain files keep their
						// names. Names missing from the backup are skipped.
						for (int i = 0; i < stylefiles.length; i++) {
							File srcF = new File(backupVisualizationPath + File.separator + "style" + File.separator
									+ stylefiles[i]);
							if (srcF.exists()) {
								// Directories and plain files need different helpers: copyDir
								// copies contents into a named target, while copyFileToDirectory
								// keeps the file name.
								if (srcF.isDirectory()) {
									copyDir(backupVisualizationPath + File.separator + "style" + File.separator + stylefiles[i],
											deststylepth + File.separator + stylefiles[i]);
								} else {
									copyFileToDirectory(srcF, deststylepth);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any database or file exception from the branch lands here. Files copied or
					// deleted before the failure stay as they are.
					log.error("IOException while copying directory", e);
					ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
					abortSilentInstallation();
					return;
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
						if (conn != null && !conn.isClosed()) {
							conn.close();
						}
					} catch (SQLException e) {
						log.error("Error closing connection", e);
					}
				}
			} else if (InstallerConstants.PATCH.equalsIgnoreCase(ip.substitute("$INSTALLATION_TYPE$"))) {
				// Patch path: when the visualization directory exists, it enables the menu,
				// removes the listed jars, and copies JReport.jar from the visualization lib into
				// the product lib.
				userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
				tempDir = ip.substitute("$TEMP_DIR$");
				dbType = ip.substitute("$PC_REPO_DBTYPE$");
				dbHost = ip.substitute("$AM_HOST$");
				dbSchema = ip.substitute("$AM_SCHEMA$");
				dbUsername = ip.substitute("$AM_UID$");
				dbPassword = ip.substitute("$AM_PWD$");
				dbPort = ip.substitute("$AM_PORT$");
				appServerDir = userInstallDir;
				sid = ip.substitute("$AM_SID$");
				try {
					dbPassword = StringEncryptor.decrypt(dbPassword);
				} catch (Exception e) {
					// If exception, then dbPassword has already decrypted.
				}
				Properties amhomeproperties = new Properties();
				try (FileInputStream amhomeStream = new FileInputStream(
						userInstallDir + InstallerConstants.newINFRelativePath + File.separator + "amhome.properties")) {
					amhomeproperties.load(amhomeStream);
				} catch (Exception e) {
					log.error("Exception while opening amhome.properties", e);
					ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
					abortSilentInstallation();
					return;
				}
				driverClass = amhomeproperties.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
				dbURL = amhomeproperties.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);
				if (driverClass.contains("sqlserver")) {
					driverClass = InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER;
					if (dbURL.contains("jdbc:datadirect:sqlserver")) {
						dbURL = dbURL.replaceFirst("jdbc:datadirect", "jdbc:informatica");
					} else if (dbURL.contains("jdbc:sqlserver")) {
						dbURL = dbURL.replaceFirst("jdbc", "jdbc:informatica");
					}
				}

				Connection conn = null;
				Statement stmt = null;

				if (new File(userInstallDir + InstallerConstants.visualizationRelativePath).exists()) {
					try {
						// The menu update runs before the deletions, so a database failure leaves
						// every jar in place.
						conn = CreateJDBCConnection.getHomeConnection(driverClass, dbURL, dbType, dbSchema, dbUsername,
								dbPassword);
						stmt = conn.createStatement();
						String query = "UPDATE AM_WEB_MENUS SET ENABLED_FLAG = 'Y' where MENU_ID = 2141";
						stmt.executeUpdate(query);

						// Below code is to delete the unwanted jr jar files
						File JRESServlets = new File(userInstallDir + InstallerConstants.newINFRelativePath + File.separator
								+ "lib" + File.separator + "JRESServlets-11.0.jar");
						File JREngine = new File(userInstallDir + InstallerConstants.newINFRelativePath + File.separator
								+ "lib" + File.separator + "JREngine-11.jar");
						File JREngine1 = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JREngine.jar");
						File JRESServlets1 = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRESServlets.jar");
						File JRStructuredClient = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRStructuredClient.jar");
						File JRStructuredEngine = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRStructuredEngine.jar");
						File JRWebDesign = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JRWebDesign.jar");
						// As in the upgrade path, deletion results are ignored.
						JRESServlets.delete();
						JREngine.delete();
						JREngine1.delete();
						JRESServlets1.delete();
						JRStructuredClient.delete();
						JRStructuredEngine.delete();
						JRWebDesign.delete();
						// The following code is to copy the jreport jar file
						File srcJReport = new File(userInstallDir + InstallerConstants.visualizationLibRelativePath
								+ File.separator + "JReport.jar");
						String destJReport = userInstallDir + InstallerConstants.newINFRelativePath + File.separator + "lib"
								+ File.separator + "JReport.jar";
						String destJReportpth = userInstallDir + InstallerConstants.newINFRelativePath + File.separator + "lib";
						log.debug("srcJreport" + srcJReport + "destJreport" + destJReport);
						// destJReport is only logged; the copy keeps the name JReport.jar inside
						// destJReportpth. A missing JReport.jar is logged by copyFileToDirectory
						// and does not fail the patch.
						copyFileToDirectory(srcJReport, destJReportpth);
					} catch (Exception e) {
						log.error("Exception while updating AM_WEB_MENUS", e);
						ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
						abortSilentInstallation();
						return;
					} finally {
						try {
							if (stmt != null) {
								stmt.close();
							}
							if (conn != null && !conn.isClosed()) {
								conn.close();
							}
						} catch (SQLException e) {
							log.error("Error closing connection", e);
						}
					} // finally

				}
			}
		} catch (IOException e) {
			// Both handlers log only the message text, without a stack trace, and then report
			// failure the same way the inner handlers do.
			log.error(e.getMessage());
			ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
			abortSilentInstallation();
			return;
		} catch (Exception e) {
			log.error(e.getMessage());
			ip.setVariable("DATA_VISUALIZATION_FAILED", "1");
			abortSilentInstallation();
			return;
		}
	}// install End

	/**
	 * @param dir directory containing the file
	 * @param pattern file name or wildcard pattern (e.g. *.jar, file_name)
	 * @return matching files, or null if the directory does not exist
	 */

	private File[] listFiles(String dir, String pattern) {
		// The file name or wildcard pattern has to be passed to this function
		File srcDir = new File(dir);
		try {
			// A missing directory is logged and becomes a null result rather than an exception, so
			// a caller that iterates the result without a null check throws NullPointerException.
			if (!srcDir.exists()) {
				// Throw an error if source file does not exist
				log.error("Source directory -" + srcDir + " does not exist!!");
				throw new FileNotFoundException("Source directory -" + srcDir + " does not exist!!");
			}
			// By default WildcardFileFilter matches whole names case-sensitively, with * for any
			// run of characters and ? for one. A plain name such as web.xml matches only itself,
			// and directories with matching names are returned too.
			FileFilter fileFilter = new WildcardFileFilter(pattern);
			// File.listFiles can also return null when the path cannot be read as a directory.
			File[] files = srcDir.listFiles(fileFilter);

			return files;
		} catch (FileNotFoundException e) {
			// Log the FileNotFoundException and don't return any file
			log.error(e.getMessage());
		}

		return null;
	}// listFiles end

	/**
	 * @param srcPath source file path
	 * @param destPath destination directory path
	 * @throws Exception
	 */
	private void copyFiles(String srcPath, String destPath) throws Exception {

		File srcFile = new File(srcPath);
		File destDir = new File(destPath);
		// fileName keeps the leading separator, so appending it to destDir gives destDir/name.
		// Example: srcPath /a/b/x.jar gives index 4 and fileName /x.jar, and destPath /d gives
		// /d/x.jar. A path with no separator gives index -1, and substring throws
		// StringIndexOutOfBoundsException.
		int index = srcPath.lastIndexOf(File.separator);
		String fileName = srcPath.substring(index);

		File destFile = new File(destDir + fileName);
		if (!srcFile.exists()) {
			// Throw an error if source file does not exist
			log.error("Error copying files! Source file -" + srcFile + " does not exist!!");
			throw new FileNotFoundException("Error copying files! Source file -" + srcFile + " does not exist!!");
		}
		// Unlike copyFileToDirectory, this method throws its failures to the caller.
		if (!destDir.isDirectory()) {
			// Throw an error if destination directory does not exist
			log.error("Error copying files! Destination directory -" + destDir + " does not exist!!");
			throw new FileNotFoundException("Error copying files! Destination directory -" + destDir + " does not exist!!");
		}
		// copyFile overwrites an existing destination file.
		FileUtils.copyFile(srcFile, destFile);

		// If the destination is missing after the copy, a RuntimeException is thrown.
		if (!destFile.exists()) {
			throw new RuntimeException("File copy -" + destFile + " not successful");
		}
	}// copyFiles end

	/**
	 * @param srcFile source file
	 * @param destPath destination directory path
	 */
	private void copyFileToDirectory(File srcFile, String destPath) {
		File destDir = new File(destPath);
		try {
			// Every failure is logged and swallowed: a missing source, a destination that is not a
			// directory, or an I/O error. Callers get no signal, and one failed copy never stops a
			// caller's loop.
			if (!srcFile.exists()) {
				// Throw an error if source file does not exist
				log.error("Error copying files! Source file -" + srcFile + " does not exist!!");
				throw new FileNotFoundException("Error copying files! Source file -" + srcFile + " does not exist!!");
			}
			if (!destDir.isDirectory()) {
				// Throw an error if destination directory does not exist
				log.error("Error copying files! Destination directory -" + destDir + " does not exist!!");
				throw new FileNotFoundException(
						"Error copying files! Destination directory -" + destDir + " does not exist!!");
			}
			// Copies into destDir under the source file's own name, overwriting any file with that
			// name.
			FileUtils.copyFileToDirectory(srcFile, destDir);
			log.info("File Copied - " + srcFile);
			// This message also goes to standard output, unlike the other log lines.
			System.out.println("File Copied - " + srcFile);
		} catch (FileNotFoundException e) {
			// Log the FileNotFoundException and don't return anything
			log.error(e.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
		}
	}// copyFileToDirectory end

	/**
	 * @param srcPath source directory path
	 * @param destPath destination directory path
	 * @return true if the destination directory exists after copying
	 * @throws IOException
	 */
	private boolean copyDir(String srcPath, String destPath) throws IOException {

		File srcDir = new File(srcPath);
		File destDir = new File(destPath);

		// A missing source is not an error: the method returns false, and install ignores the
		// value. This lets the restore list name directories that may not be in the backup.
		if (!srcDir.exists() || !srcDir.isDirectory()) {
			// Return false If source directory does not exist
			return false;
		} else {
			// The mkdir result is ignored. If destPath exists as a plain file, copyDirectory
			// throws IOException to install's catch.
			if (!destDir.isDirectory()) {
				destDir.mkdir();
				// copyDirectory copies the contents of srcDir into destDir, merging with and
				// overwriting what is there, and keeps file dates.
				FileUtils.copyDirectory(srcDir, destDir);
			} else {
				FileUtils.copyDirectory(srcDir, destDir);
			}
			// A true result only means destDir exists afterwards. Copy errors are thrown, not
			// reported through this value.
			if (destDir.exists())
				return true;
			else
				return false;
		}
	}// copyDir end

	/**
	 * @param filePath path of the web.xml file
	 * @throws Exception
	 */
	private void modifyXML(String filePath) throws Exception {

		// Parses web.xml and, when the document has no env-entry yet, appends three env-entry
		// elements carrying one JDBC descriptor string. It then writes the result back over the
		// same file.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setValidating(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// Every external entity, including the DTD named in the web.xml DOCTYPE, resolves to empty
		// input, so parsing needs neither network access nor a local DTD file.
		docBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				return new InputSource(new StringReader(""));
			}
		});
		// Parse the existing web.xml
		Document doc = docBuilder.parse(filePath);

		String env_value1, env_value2, env_value3;
		String env_type = "java.lang.String";

		// Values to be used in web.xml
		String ilmEntry = "jdbc://" + dbUsername + ":" + dbPassword + "@" + dbURL + " #driver=" + driverClass;

		env_value1 = ilmEntry;
		env_value2 = ilmEntry;
		env_value3 = ilmEntry;

		Element root = doc.getDocumentElement();
		// Check if the env is already present in the web.xml
		NodeList envs = doc.getElementsByTagName("env-entry");
		// getElementsByTagName searches the whole document, so any existing env-entry, even an
		// unrelated one, skips all three additions. A second run therefore adds no duplicates.
		if (envs.getLength() == 0) {
			// Create elements for writing to web.xml
			// system-tables connection
			Element env_system = doc.createElement("env-entry");
			// Each entry's children are built in web-app order: description, env-entry-name,
			// env-entry-value, env-entry-type.
			Element env_system_desc = doc.createElement("description");
			env_system.appendChild(env_system_desc);
			env_system_desc
					.appendChild(doc.createTextNode("Notify JReport server DB 'systemtables' to use J2EE DataSource."));
			Element env_system_name = doc.createElement("env-entry-name");
			env_system.appendChild(env_system_name);
			env_system_name.appendChild(doc.createTextNode("jreport.datasource.systemtables"));
			Element env_system_value = doc.createElement("env-entry-value");
			env_system.appendChild(env_system_value);
			env_system_value.appendChild(doc.createTextNode(env_value1));
			Element env_system_type = doc.createElement("env-entry-type");
			env_system.appendChild(env_system_type);
			env_system_type.appendChild(doc.createTextNode(env_type));

			// realm-tables connection
			Element env_realm = doc.createElement("env-entry");
			Element env_realm_desc = doc.createElement("description");
			env_realm.appendChild(env_realm_desc);
			env_realm_desc
					.appendChild(doc.createTextNode("Notify JReport server DB 'realmtables' to use J2EE DataSource."));
			Element env_realm_name = doc.createElement("env-entry-name");
			env_realm.appendChild(env_realm_name);
			env_realm_name.appendChild(doc.createTextNode("jreport.datasource.realmtables"));
			Element env_realm_value = doc.createElement("env-entry-value");
			env_realm.appendChild(env_realm_value);
			env_realm_value.appendChild(doc.createTextNode(env_value2));
			Element env_realm_type = doc.createElement("env-entry-type");
			env_realm.appendChild(env_realm_type);
			env_realm_type.appendChild(doc.createTextNode(env_type));

			// profiling tables connection
			Element env_profile = doc.createElement("env-entry");
			Element env_profile_desc = doc.createElement("description");
			env_profile.appendChild(env_profile_desc);
			env_profile_desc.appendChild(doc.createTextNode("Notify JReport server DB 'profile' to use J2EE DataSource."));
			Element env_profile_name = doc.createElement("env-entry-name");
			env_profile.appendChild(env_profile_name);
			env_profile_name.appendChild(doc.createTextNode("jreport.datasource.profiling"));
			Element env_profile_value = doc.createElement("env-entry-value");
			env_profile.appendChild(env_profile_value);
			env_profile_value.appendChild(doc.createTextNode(env_value3));
			Element env_profile_type = doc.createElement("env-entry-type");
			env_profile.appendChild(env_profile_type);
			env_profile_type.appendChild(doc.createTextNode(env_type));

			// Update the <env-entry> elements to the web.xml
			root.appendChild(env_system);
			root.appendChild(env_realm);
			root.appendChild(env_profile);

		}

		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		// The file is rewritten even when nothing was added, so indentation and the DOCTYPE are
		// reset on every call.
		Transformer transformer = transformerFactory.newTransformer();
		// The output gets the web-app 2.3 public and system identifiers as its DOCTYPE, whatever
		// the input declared.
		transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN");
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://java.sun.com/dtd/web-app_2_3.dtd");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// This key is the Xalan output property for indent width. Without it, INDENT=yes alone may
		// produce no visible indentation.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

		// Mark the document as standalone before writing
		doc.setXmlStandalone(true);
		// Setting standalone to true on the document keeps standalone="no" out of the written XML
		// declaration.
		DOMSource source = new DOMSource(doc);
		// The output overwrites the input file in place. An exception during transform propagates
		// to install.
		StreamResult result = new StreamResult(new File(filePath));
		transformer.transform(source, result);
		System.out.println("Done");
	}// modifyXML end

	/**
	 * This action undoes none of its changes on uninstall: copied jars, web.xml entries and the
	 * menu flag stay as they are.
	 */
	@Override
	public void uninstall(UninstallerProxy arg0) throws InstallException {
		// Not applicable
	}// uninstall end

}
