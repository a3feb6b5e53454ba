/*
 * Sets up the data visualization web application during an install or upgrade. On a new install it
 * reads the repository connection from amhome.properties and looks up the SID. It then rebuilds
 * the buildomatic master properties from a database-specific sample, adds reporting connection
 * keys to amhome.properties, runs the bundled install script, then overlays resource files and
 * enables a menu row. On upgrade it restores the backed-up web application and overlays the same
 * resource files. Both paths then remove the unpacked temp DataVisualization directory.
 */
package com.valmeto.installer.action;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.db.util.HomeRepoAttributeUtil;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Install action with no status messages and an empty uninstall; almost every failure inside
 * install is logged and swallowed rather than raised as an InstallException.
 */
public class DataVisualizationCustomizationCustomCodeAction extends
		AbstractInstallerAction {
	static Logger log = Logger
			.getLogger(DataVisualizationCustomizationCustomCodeAction.class);

	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * NEW_INSTALL is checked first, so the upgrade branch runs only when NEW_INSTALL is not "1";
	 * when neither flag is "1" the method only deletes the temp directory.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String tempDir = ip.substitute("$TEMP_DIR$");
		// Root of the unpacked server distribution in the temp directory; every buildomatic path
		// below, including the script command, is built from it.
		String jasperServerBinPath = tempDir + File.separator
				+ "DataVisualization" + File.separator
				+ "jasperreports-server-4.2.1-bin";
		String dbType = ip.substitute("$PC_REPO_DBTYPE$");
		String dbHost = ip.substitute("$AM_HOST$");
		String dbSchema = ip.substitute("$AM_SCHEMA$");
		String dbUsername = ip.substitute("$AM_UID$");
		String dbPassword = ip.substitute("$AM_PWD$");
		String dbPort = ip.substitute("$AM_PORT$");
		// These three fixed values are written into the master properties for every supported
		// database type.
		String appServerType = "tomcat6";
		String appServerDir = userInstallDir;
		String webAppNamePro = "jasper";
		// Starts as the installer variable and is replaced by the repository's SID when the lookup
		// below succeeds; on failure the installer value is what reaches the properties.
		String sid = ip.substitute("$AM_SID$");

		// The password may already be in plain text; keep it as is then
		try {
			dbPassword = StringEncryptor.decrypt(dbPassword);
		} catch (Exception ex) {
		}

		// Comparing from the constant side means a null substitution result simply counts as not
		// set.
		if ("1".equals(ip.substitute("$NEW_INSTALL$"))) {
			File defaultPropertiesFile;
			FileInputStream fis;
			Properties props = new Properties();
			FileOutputStream fos, output;
			defaultPropertiesFile = new File(jasperServerBinPath
					+ File.separator + "buildomatic" + File.separator
					+ "default_master.properties");
			fis = null;
			File sampleConfFile = null;
			fos = null;
			List<String> driverAndUrl = null;
			// Only the driver class and URL are read from this first load; if the file cannot be
			// opened both stay null.
			Properties amhomeproperties = new Properties();
			try {
				FileInputStream amhomeIn = new FileInputStream(userInstallDir
						+ InstallerConstants.newINFRelativePath + File.separator
						+ "amhome.properties");
				try {
					amhomeproperties.load(amhomeIn);
				} finally {
					amhomeIn.close();
				}
			} catch (Exception ex) {
				log.error("Exception while opening amhome.properties", ex);
			}

			String driverClass = amhomeproperties
					.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
			String dbURL = amhomeproperties
					.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);

			if (driverClass != null && driverClass.contains("sqlserver")) {
				driverClass = InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER;
				if (dbURL.contains("jdbc:datadirect:sqlserver")) {
					dbURL = dbURL.replaceFirst("jdbc:datadirect",
							"jdbc:informatica");
				} else if (dbURL.contains("jdbc:sqlserver")) {
					dbURL = dbURL.replaceFirst("jdbc", "jdbc:informatica");
				}
			}

			// The connection is opened here only to read the SID and build the driver and URL, and
			// is closed in the finally block; a second connection is opened later for the menu
			// update.
			Connection conn = null;
			Statement stmt = null;
			try {
				conn = CreateJDBCConnection.getHomeConnection(driverClass,
						dbURL, dbType, dbSchema, dbUsername, dbPassword);
				sid = HomeRepoAttributeUtil.getAttributeValue("SID", conn);
				Map<String, String> mapArgs = new HashMap<String, String>();
				mapArgs.put(InstallerConstants.DBTYPE, dbType);
				mapArgs.put(InstallerConstants.HOST, dbHost);
				mapArgs.put(InstallerConstants.PORT, dbPort);
				mapArgs.put(InstallerConstants.UID, dbUsername);
				mapArgs.put(InstallerConstants.PWD, dbPassword);
				mapArgs.put(InstallerConstants.SID, sid);
				// Element 0 is the driver class and element 1 the URL, as read back when
				// amhome.properties is updated; if anything in this try fails the list stays null.
				driverAndUrl = CreateJDBCConnection.getDriverAndURL(mapArgs);
			} catch (Exception ex) {
				log.error("Exception while decrypting admin password", ex);
			} finally {
				try {
					if (conn != null && !conn.isClosed()) {
						conn.close();
					}
				} catch (SQLException e) {
					log.error("Error closing connection", e);
				}
			}

			try {
				// The old master file is removed so the new one starts as an exact copy of the
				// chosen sample plus the overrides set below.
				if (defaultPropertiesFile.exists()) {
					FileUtils.forceDelete(defaultPropertiesFile);
				}
				// dbType must match one of three exact strings; any other value leaves no master
				// file in place, yet amhome.properties is still updated and the script still runs.
				if (dbType.equals("Oracle")) {
					sampleConfFile = new File(jasperServerBinPath
							+ File.separator + "buildomatic" + File.separator
							+ "sample_conf" + File.separator
							+ "oracle_master.properties");
					FileUtils.copyFile(sampleConfFile, defaultPropertiesFile);
					fis = new FileInputStream(defaultPropertiesFile);

					props.load(fis);
					props.setProperty("dbHost", dbHost);
					props.setProperty("dbPort", dbPort);
					// Oracle is the only branch that sets sid and reuses the repository user and
					// password as the sys credentials.
					props.setProperty("sid", sid);
					props.setProperty("js.dbName", dbUsername);
					props.setProperty("dbUsername", dbUsername);
					props.setProperty("dbPassword", dbPassword);
					props.setProperty("sysUsername", dbUsername);
					props.setProperty("sysPassword", dbPassword);
					props.setProperty("appServerType", appServerType);
					props.setProperty("appServerDir", appServerDir);
					props.setProperty("webAppNamePro", webAppNamePro);
					fos = new FileOutputStream(defaultPropertiesFile);
					props.store(fos, null);
					fos.close();
					fis.close();
				} else if (dbType.equals("SQLServer")) {
					sampleConfFile = new File(jasperServerBinPath
							+ File.separator + "buildomatic" + File.separator
							+ "sample_conf" + File.separator
							+ "sqlserver_master.properties");
					FileUtils.copyFile(sampleConfFile, defaultPropertiesFile);
					fis = new FileInputStream(defaultPropertiesFile);

					props.load(fis);
					props.setProperty("dbHost", dbHost);
					props.setProperty("dbPort", dbPort);
					props.setProperty("dbUsername", dbUsername);
					props.setProperty("dbPassword", dbPassword);
					// For SQL Server the database name is the user name and no SID is written.
					props.setProperty("js.dbName", dbUsername);
					props.setProperty("appServerType", appServerType);
					props.setProperty("appServerDir", appServerDir);
					props.setProperty("webAppNamePro", webAppNamePro);
					fos = new FileOutputStream(defaultPropertiesFile);
					props.store(fos, null);
					fos.close();
					fis.close();
				} else if (dbType.equals("DB2_Adapter")) {
					sampleConfFile = new File(jasperServerBinPath
							+ File.separator + "buildomatic" + File.separator
							+ "sample_conf" + File.separator
							+ "db2_master.properties");
					FileUtils.copyFile(sampleConfFile, defaultPropertiesFile);
					fis = new FileInputStream(defaultPropertiesFile);

					props.load(fis);
					props.setProperty("dbHost", dbHost);
					props.setProperty("dbPort", dbPort);
					props.setProperty("dbUsername", dbUsername);
					props.setProperty("dbPassword", dbPassword);
					// For DB2 the database name comes from the SID instead of the user name.
					props.setProperty("js.dbName", sid);
					props.setProperty("appServerType", appServerType);
					props.setProperty("appServerDir", appServerDir);
					props.setProperty("webAppNamePro", webAppNamePro);
					fos = new FileOutputStream(defaultPropertiesFile);
					props.store(fos, null);
					fos.close();
					fis.close();
				}

				defaultPropertiesFile = null;

				// Read again into a fresh object; unlike the first load, a failure to open the
				// file here throws an IOException that skips the script run and resource update.
				amhomeproperties = new Properties();
				FileInputStream amhomeIn = new FileInputStream(userInstallDir
						+ InstallerConstants.newINFRelativePath + File.separator
						+ "amhome.properties");
				try {
					amhomeproperties.load(amhomeIn);
				} finally {
					amhomeIn.close();
				}

				// The connection keys are added to whatever keys the file already holds; store
				// rewrites the whole file, so its original comments and key order are not kept.
				amhomeproperties.setProperty(
						"amhome.jasper.connection.username", dbUsername);
				amhomeproperties.setProperty(
						"amhome.jasper.connection.password", dbPassword);
				amhomeproperties.setProperty(
						"amhome.jasper.connection.platformId", "14");
				amhomeproperties.setProperty("amhome.jasper.connection.url",
						driverAndUrl.get(1));
				amhomeproperties.setProperty(
						"amhome.jasper.connection.driver_class",
						driverAndUrl.get(0));
				output = new FileOutputStream(userInstallDir
						+ InstallerConstants.newINFRelativePath + File.separator
						+ "amhome.properties");
				amhomeproperties.store(output, null);
				output.close();

				// The script runs with the "minimal" argument and the buildomatic directory as its
				// second argument on every platform.
				String command = "";
				String osName = System.getProperty("os.name");
				// On Windows, start /wait /min runs the batch file in a minimized window and waits
				// for it to end, so waitFor below waits for the install too. SunOS runs
				// the script with bash and passes JAVA_HOME as an extra argument.
				if (osName.indexOf("Windows") != -1) {
					command = "cmd /c start /wait /min " + jasperServerBinPath
							+ File.separator + "buildomatic" + File.separator
							+ "js-install.bat minimal " + jasperServerBinPath
							+ File.separator + "buildomatic";
				} else if (osName.indexOf("SunOS") != -1) {
					command = "bash " + jasperServerBinPath + File.separator
							+ "buildomatic" + File.separator
							+ "js-install.sh minimal " + jasperServerBinPath
							+ File.separator + "buildomatic "
							+ ip.getVariable("JAVA_HOME");
				} else {
					command = "sh " + jasperServerBinPath + File.separator
							+ "buildomatic" + File.separator
							+ "js-install.sh minimal " + jasperServerBinPath
							+ File.separator + "buildomatic";
				}

				// The command is split on whitespace, as Runtime.exec(String) splits it, so the
				// install directory and temp directory paths must contain no spaces. The error
				// stream is merged into the output read below.
				Process pr = new ProcessBuilder(command.split("\\s+")).redirectErrorStream(true).start();
				InputStream inputStream = pr.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String line = null;
				// Output and errors are read to their end before waitFor, so the child cannot stall
				// on a full pipe. Each line goes only to the debug log.
				while ((line = bufferedReader.readLine()) != null) {
					log.debug(line);
				}
				// The exit status is not inspected; whether to continue is decided only by whether
				// the web application directory exists afterwards.
				pr.waitFor();

				if (new File(userInstallDir
						+ InstallerConstants.dataVisualizationRelativePath)
						.exists()) {
					try {
						// Resource files are copied before the menu update, and both share one
						// try, so a failed copy also skips enabling the menu.
						updateResourceFiles(ip);
						try {
							conn = CreateJDBCConnection.getHomeConnection(
									driverClass, dbURL, dbType, dbSchema,
									dbUsername, dbPassword);
							stmt = conn.createStatement();
							// Sets the flag on a single fixed menu row; if no row matches, the
							// update affects nothing and raises no error.
							stmt.executeUpdate("UPDATE AM_WEB_MENUS SET ENABLED_FLAG = 'Y' where MENU_ID = 2141");
						} catch (Exception ex) {
							log.error("Exception while updating AM_WEB_MENUS",
									ex);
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
					} catch (Exception ex) {
						log.error(
								"Error updating Data Visualization resource files",
								ex);
					}

				}
			} catch (IOException ie) {
				log.error("IOException while writing to amhome.properties", ie);
			} catch (InterruptedException ire) {
				log.error("Interrupted Exception while running Jasper Install",
						ire);
			} catch (RuntimeException re) {
				// e.g. no driver and URL when the home repository could not be reached above
				log.error("Error while configuring Data Visualization", re);
			}
		} else if ("1".equals(ip.substitute("$UPGRADE$"))) {
			// Location of the web application saved by an earlier backup step; if it is absent the
			// upgrade branch does nothing.
			String dataVisualizationDirPath = ip.substitute("$BACKUP_DIR$")
					+ File.separator + "webapp" + File.separator + "jasper";
			try {
				if (new File(dataVisualizationDirPath).exists()) {
					// copyDirectory merges the backup into the destination, overwriting files of
					// the same name and keeping others already there.
					FileUtils.copyDirectory(new File(dataVisualizationDirPath),
							new File(userInstallDir
									+ InstallerConstants.dataVisualizationRelativePath));
					if (new File(userInstallDir
							+ InstallerConstants.dataVisualizationRelativePath).exists()) {
						try {
							updateResourceFiles(ip);
						} catch (Exception ex) {
							log.error(
									"Error updating Data Visualization resource files",
									ex);
						}
					}
				}
			} catch (IOException ie) {
				log.error("IOException while copying directory", ie);
			}
		}
		// Runs after both branches and ignores failures; it must come after updateResourceFiles,
		// which reads its sources from this directory.
		FileUtils.deleteQuietly(new File(tempDir + File.separator
				+ "DataVisualization"));
	}

	/**
	 * Copies the top-level files of several temp directories into the matching directories of the
	 * installed web application, then applies an optional jar list and removes two jars.
	 * FileUtils.iterateFiles with null extensions returns every file, and false keeps it out of
	 * subdirectories, so each step copies only files directly inside its source, overwriting
	 * same-named targets.
	 */
	void updateResourceFiles(InstallerProxy ip) throws Exception {
		String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String tempDir = ip.substitute("$TEMP_DIR$");
		String dataVisualizationPath = tempDir + File.separator
				+ "DataVisualization";
		String resourceFileSourcePath = dataVisualizationPath + File.separator
				+ "WEB-INF" + File.separator + "decorators";
		String resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath + File.separator + "WEB-INF"
				+ File.separator + "decorators";
		// For example, TEMP/DataVisualization/WEB-INF/decorators/main.jsp is copied to INSTALL
		// plus the relative path, then WEB-INF/decorators/main.jsp.
		Iterator<File> it = FileUtils.iterateFiles(new File(
				resourceFileSourcePath), null, false);
		File sourceFile = null;
		while (it.hasNext()) {
			sourceFile = it.next();
			FileUtils.copyFile(sourceFile, new File(resourceFileDestinationPath
					+ File.separator + sourceFile.getName()));
		}

		resourceFileSourcePath = dataVisualizationPath + File.separator
				+ "WEB-INF" + File.separator + "bundles";
		resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath + File.separator + "WEB-INF"
				+ File.separator + "bundles";
		it = FileUtils.iterateFiles(new File(resourceFileSourcePath), null,
				false);
		while (it.hasNext()) {
			sourceFile = it.next();
			FileUtils.copyFile(sourceFile, new File(resourceFileDestinationPath
					+ File.separator + sourceFile.getName()));
		}

		resourceFileSourcePath = dataVisualizationPath + File.separator
				+ "WEB-INF" + File.separator + "jsp" + File.separator
				+ "modules" + File.separator + "heartbeat";
		resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath + File.separator + "WEB-INF"
				+ File.separator + "jsp" + File.separator + "modules"
				+ File.separator + "heartbeat";
		it = FileUtils.iterateFiles(new File(resourceFileSourcePath), null,
				false);
		while (it.hasNext()) {
			sourceFile = it.next();
			FileUtils.copyFile(sourceFile, new File(resourceFileDestinationPath
					+ File.separator + sourceFile.getName()));
		}

		resourceFileSourcePath = dataVisualizationPath + File.separator
				+ "WEB-INF" + File.separator + "jsp" + File.separator
				+ "modules" + File.separator + "login";
		resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath + File.separator + "WEB-INF"
				+ File.separator + "jsp" + File.separator + "modules"
				+ File.separator + "login";
		it = FileUtils.iterateFiles(new File(resourceFileSourcePath), null,
				false);
		while (it.hasNext()) {
			sourceFile = it.next();
			FileUtils.copyFile(sourceFile, new File(resourceFileDestinationPath
					+ File.separator + sourceFile.getName()));
		}

		// Because iteration is not recursive, this step takes only files lying directly in WEB-INF
		// and does not copy the subdirectories handled above again.
		resourceFileSourcePath = dataVisualizationPath + File.separator
				+ "WEB-INF";
		resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath + File.separator + "WEB-INF";
		it = FileUtils.iterateFiles(new File(resourceFileSourcePath), null,
				false);
		while (it.hasNext()) {
			sourceFile = it.next();
			FileUtils.copyFile(sourceFile, new File(resourceFileDestinationPath
					+ File.separator + sourceFile.getName()));
		}
		
		resourceFileSourcePath = dataVisualizationPath + File.separator
				+ "scripts";
		resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath + File.separator + "scripts";
		it = FileUtils.iterateFiles(new File(resourceFileSourcePath), null,
				false);
		while (it.hasNext()) {
			sourceFile = it.next();
			FileUtils.copyFile(sourceFile, new File(resourceFileDestinationPath
					+ File.separator + sourceFile.getName()));
		}

		// Same for the temp root: only its loose files are copied, not the WEB-INF or scripts
		// trees.
		resourceFileSourcePath = dataVisualizationPath;
		resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath;
		it = FileUtils.iterateFiles(new File(resourceFileSourcePath), null,
				false);
		while (it.hasNext()) {
			sourceFile = it.next();
			FileUtils.copyFile(sourceFile, new File(resourceFileDestinationPath
					+ File.separator + sourceFile.getName()));
		}

		// An optional list shipped beside the installer launcher; when it exists it is handed to
		// the upgrade action's copyListedFiles with the install directory given as both base
		// paths.
		String copyJarsDataVisualizationPath = ip
				.substitute("$INSTALLER_LAUNCH_DIR$") + File.separator
				+ "install" + File.separator
				+ "copy_jars_data_visualization.txt";
		if (new File(copyJarsDataVisualizationPath).exists()) {
			new UpgradePostStepCustomCodeAction().copyListedFiles(
					copyJarsDataVisualizationPath, userInstallDir,
					userInstallDir);
		}

		// Remove outdated pooling jars from the web application
		resourceFileDestinationPath = userInstallDir
				+ InstallerConstants.dataVisualizationRelativePath + File.separator + "WEB-INF"
				+ File.separator + "lib";
		// Each jar is removed only if present; forceDelete throws an IOException if a present file
		// cannot be deleted, and that failure propagates to the caller.
		if (new File(resourceFileDestinationPath + File.separator
				+ "commons-pool-1.2.jar").exists()) {
			FileUtils.forceDelete(new File(resourceFileDestinationPath
					+ File.separator + "commons-pool-1.2.jar"));
		}
		if (new File(resourceFileDestinationPath + File.separator
				+ "commons-dbcp-1.2.1.jar").exists()) {
			FileUtils.forceDelete(new File(resourceFileDestinationPath
					+ File.separator + "commons-dbcp-1.2.1.jar"));
		}
	}

	/**
	 * Nothing is removed on uninstall by this action.
	 */
	@Override
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
	}
}
