/*
 * Carries out the post-upgrade step of an installer action. install reads installer variables into
 * static fields and an argument map, and may run SQL scripts and an XML import from the post step
 * folder. It then copies user content from the backup install into the new one, copies listed
 * files, rewrites amhome.properties and runs the search-options script. upgradeProperties reads
 * the static schema and uid that install set earlier, so it relies on install having run first in
 * the same JVM. Any Throwable in install sets UPGRADE_POST_STEP_FAILED to 1 and aborts silent
 * installation instead of propagating.
 */
package com.valmeto.installer.action;

import com.vallaza.server.util.StringEncryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ExecuteSQLScripts;
import com.valmeto.installer.step.impl.ImportAccelerators;
import com.valmeto.installer.step.impl.ImportXML;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.log4j.Logger;

public class UpgradePostStepCustomCodeAction extends AbstractInstallerAction {
	/**
	 * Static connection values written by install and read again by upgradeProperties; they hold
	 * the last run's values for the whole JVM.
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
	static String postSetpRelativaPath = null;
	final String WINDOWS = "Windows";
	final String LIB = "lib";

	static Logger log = Logger.getLogger(UpgradePostStepCustomCodeAction.class);

	static int count = 0;

	/**
	 * The steps run in a fixed order: database work first, then the copies from the backup, then
	 * the listed-file copy, the properties rewrite and the search-options script. The first step
	 * that throws stops all later ones.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		String dbURL = null;
		String driverClass = null;
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		postSetpRelativaPath = ip.substitute("$INSTALLER_LAUNCH_DIR$") + File.separator + InstallerConstants.UPGRADE_POST_STEP_RELATIVE_PATH;
		dbURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");
		String homePlatformId = ip.substitute("$HOME_PLATFORM_ID$");
		String newInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		String oldInstallDir = ip.substitute("$BACKUP_DIR$");
		String oldWebInfPath = ip.substitute("$WEB_INF_RELATIVE_PATH$");
		String upgradeFASA = ip.substitute("$UPGRADE_FASA$");
		String upgradeFAS = ip.substitute("$UPGRADE_FAS$");
		log.debug("upgarade fasa selected = " + upgradeFASA);
		log.debug("upgarade fas selected = " + upgradeFAS);
		Map<String, String> args = new HashMap<String, String>();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.SCHEMA, schema);
		args.put(InstallerConstants.UID, uid);
		args.put(InstallerConstants.PWD, pwd);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.XML_FILES_LOC, postSetpRelativaPath + File.separator + "xml");
		args.put(InstallerConstants.JDBC_URL, dbURL);
		args.put(InstallerConstants.DRIVER_CLASS, driverClass);
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		args.put(InstallerConstants.UPGRADE, ip.substitute("$UPGRADE$"));
		args.put(InstallerConstants.SQL_DIR_PATH, postSetpRelativaPath + File.separator + "sql");
		args.put(InstallerConstants.HOME_PLATFORM_ID, homePlatformId);

		ImportXML importXML = new ImportXML();
		try {
			// SQL scripts and the XML import run only when neither UPGRADE_FAS nor UPGRADE_FASA is
			// "1". Each runs only if its folder under the post step path exists, and scripts run
			// before the import.
			if ((!"1".equals(upgradeFAS)) && (!"1".equals(upgradeFASA))) {
				File sqlDir = new File(args.get(InstallerConstants.SQL_DIR_PATH));
				if (sqlDir != null && sqlDir.exists()) {
					ExecuteSQLScripts executeSQLScripts = new ExecuteSQLScripts();
					executeSQLScripts.Run(args);
				}
				File xmlFolder = new File(args.get(InstallerConstants.XML_FILES_LOC));
				if (xmlFolder.exists()) {
					log.debug("importing xml files to db ");
					importXML.Run(args);
					log.debug("finished importing xml files ");
				}
			}
			// The copies from the backup run unless UPGRADE_FASA is "1"; with UPGRADE_FAS="1"
			// alone they still run.
			if (!"1".equals(upgradeFASA)) {
				log.debug("start copying xsl files");
				copyXSL(oldInstallDir, newInstallDir, oldWebInfPath);
				log.debug("done copying xsl files");
				log.debug("start copying file archive files");
				copyFileArchiveDdls(oldInstallDir, newInstallDir, oldWebInfPath);
				log.debug("done copying file archive files");
				log.debug("start copying tmp directory");
				copyTempDirectory(oldInstallDir, newInstallDir, oldWebInfPath);
				log.debug("done copying tmp directory");
				log.debug("start copying custom JDBC drivers ");
				copyCustomJDBCDrivers(oldInstallDir, newInstallDir);
				log.debug("done copying custom JDBC drivers ");
			}
			// These three steps run in every mode, including UPGRADE_FASA="1".
			copyFiles(postSetpRelativaPath, oldInstallDir, newInstallDir, oldWebInfPath);
			upgradeProperties(ip);
			loadSearchOptions(newInstallDir);
		} catch (Throwable e) {
			ip.setVariable("UPGRADE_POST_STEP_FAILED", 1);
			log.error(e.getMessage(), e);
			abortSilentInstallation();
		}

	}

	/**
	 * Builds <installDir>/<OPTIONAL_FOLDER>/<script name> and adds ".bat" when os.name contains
	 * "Windows", else ".sh". It runs the script with the optional folder as working directory. A
	 * missing script is only logged.
	 */
	public void loadSearchOptions(String installDir) throws Exception {
		log.debug("Begin loadSearchOptions");
		String osName = System.getProperty("os.name");
		String scriptFileName = "";
		String scriptFileExt = "";
		scriptFileName = installDir + File.separator + InstallerConstants.OPTIONAL_FOLDER + File.separator + InstallerConstants.LOAD_SREACH_OPTIONS_SCRIPT_FILE_NAME;

		if (osName.indexOf("Windows") != -1) {
			scriptFileExt = ".bat";
		} else {
			scriptFileExt = ".sh";
			// This chmod is issued before the existence check and is not waited on; runOSCommand
			// repeats it and waits.
			Runtime.getRuntime().exec("chmod u+x " + scriptFileName + scriptFileExt);
		}
		scriptFileName = scriptFileName + scriptFileExt;
		if (new File(scriptFileName).exists()) {
			this.runOSCommand(scriptFileName, installDir + File.separator + InstallerConstants.OPTIONAL_FOLDER);
		} else {
			log.debug(scriptFileName + " does not exist.");
		}
		log.debug("End loadSearchOptions");
	}

	/**
	 * Merges stderr into stdout, echoes every output line to the console and the log, then waits
	 * for exit. Exit codes 0 and 1 both count as success and any other code throws. When it
	 * returns, the result is always 0.
	 */
	public int runOSCommand(String absoluteFileName, String userInstallDir) throws Exception {
		//for non windows operating systems the script needs to be made executable before running it
		String osName = System.getProperty("os.name");
		if (osName.indexOf("Windows") == -1) {
			Process p = Runtime.getRuntime().exec("chmod u+x " + absoluteFileName);
			p.waitFor();
		}

		ProcessBuilder pb = new ProcessBuilder();
		pb.command(absoluteFileName);
		pb.directory(new File(userInstallDir));
		pb.redirectErrorStream(true);
		Process ps = pb.start();
		// Reading all output before waitFor keeps the child from stalling on a full output pipe.
		BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
		String line = br.readLine();
		while (line != null) {
			System.out.println(line);
			log.debug(line);
			line = br.readLine();
		}
		int exitValue = ps.waitFor();
		if (exitValue == 0 || exitValue == 1) {
		} else {
			throw new Exception("Error While execting the command.");
		}

		return 0;

	}

	/**
	 * The copy list is chosen from the old WEB-INF path. "/opt/vallaza/WEB-INF" on Unix
	 * matches case-insensitively and picks the SHASHTA list; the RAINIER list is used otherwise.
	 * Either way it is read from <post step path>/<name>.txt.
	 */
	public void copyFiles(String postSetpRelativaPath, String oldInstallDir, String newInstallDir,
			String oldWebInfPath) throws Exception {
		String copyListFileName = "";
		String scriptFileExt = ".txt";
		log.debug("old web inf path " + oldWebInfPath);
		if (oldWebInfPath.toUpperCase().contains("VALLAZA" + File.separator + "WEB-INF")) {
			copyListFileName = InstallerConstants.SHASHTA_COPY_FILE_NAME;
		} else {
			copyListFileName = InstallerConstants.RAINIER_COPY_FILE_NAME;
		}

		// For example, a post step path P with list name N gives P/N.txt.
		copyListFileName = postSetpRelativaPath + File.separator + copyListFileName + scriptFileExt;
		if (new File(copyListFileName).exists()) {
			copyListedFiles(copyListFileName, oldInstallDir, newInstallDir);
		} else {
			log.debug(copyListFileName + " does not exist");
		}

	}

	/**
	 * copies xsl files to new_installation
	 * @param oldInstallDir - old installation directory 
	 * @param newInstallDir - new installation directory
	 * @param oldWebInfPath -  web-inf path from old installation
	 */
	public void copyXSL(String oldInstallDir, String newInstallDir, String oldWebInfPath) {

		// Copies only old xsl files whose names are not already in the new xsl folder, so files
		// shipped with the new install are kept. Nothing happens unless both folders exist.
		ImportAccelerators importAccelerators = new ImportAccelerators();

		//users old xsl files are in the xsl folder next to the old web-inf path
		String source = oldInstallDir + oldWebInfPath.replace(InstallerConstants.WEBINF, InstallerConstants.XSL);
		String destination = newInstallDir + InstallerConstants.XSL_DIR_RELATIVE_PATH;

		File dirSource = new File(source);
		File dirDestination = new File(destination);

		log.debug("source " + source + " exists? " + dirSource.exists());
		log.debug("destination " + destination + " exists? " + dirDestination.exists());

		if (dirSource.exists() && dirDestination.exists()) {
			File[] sourceFiles = dirSource.listFiles();
			File[] destinationFiles = dirDestination.listFiles();
			boolean existsInDest = false;

			// Matching is by top-level name only. For example, old {a.xsl, b.xsl} against new
			// {a.xsl} copies just b.xsl.
			for (File sourceFile : sourceFiles) {
				existsInDest = false;
				for (File destFile : destinationFiles) {
					if (sourceFile.getName().equals(destFile.getName())) {
						existsInDest = true;
						break;
					}
				}

				if (!existsInDest) {
					try {
						importAccelerators.copyXSL(sourceFile, destination);
					} catch (Exception e) {
						log.error(e);
						// The original exception is only logged; the RuntimeException carries the
						// paths and reaches install's Throwable catch.
						throw new RuntimeException("error copying " + sourceFile.getAbsolutePath() + " " + destination);
					}
				}
			}

		}

	}

	/**
	 * copies content of tmp directory to new installation directory
	 * @param oldInstallDir - old installation directory
	 * @param newInstallDir - new installation directory
	 * @param oldWebInfPath - web-inf path from old installation
	 * @throws IOException
	 */
	public void copyTempDirectory(String oldInstallDir, String newInstallDir, String oldWebInfPath) throws IOException {
		// The source is the temp folder next to the old WEB-INF. FileUtils.copyDirectory merges it
		// into the destination, and same-named files are overwritten by the old copies.
		String source = oldInstallDir
				+ oldWebInfPath.replace(InstallerConstants.WEBINF, InstallerConstants.TEMP_FOLDER_NAME);
		String destination = newInstallDir + InstallerConstants.TEMP_DIRECTORY_RELATIVE_PATH;

		File sourceDir = new File(source);
		if (sourceDir.exists() && sourceDir.isDirectory()) {
			FileUtils.copyDirectory(new File(source), new File(destination));
		}
	}

	/**
	 * copies DDL files from old installation location to new installation directory
	 * @param oldInstallDir - old installation directory
	 * @param newInstallDir - new installation directory
	 * @param oldWebInfPath - web-inf directory location from old installation directory
	 */
	public void copyFileArchiveDdls(String oldInstallDir, String newInstallDir, String oldWebInfPath) {

		// Works like copyXSL, but walks the file archive folder recursively and keeps each file's
		// subfolder in the new location.
		ImportAccelerators importAccelerators = new ImportAccelerators();

		String source = oldInstallDir + oldWebInfPath.replace(InstallerConstants.WEBINF, InstallerConstants.FILE_ARCHIVE);
		String destination = newInstallDir + InstallerConstants.FILE_ARCHIVE_RELATIVE_PATH;

		File dirSource = new File(source);
		File dirDestination = new File(destination);

		log.debug("source " + source + " exists? " + dirSource.exists());
		log.debug("destination " + destination + " exists? " + dirDestination.exists());

		if (dirSource.exists() && dirDestination.exists()) {
			// Maps every archive file to its subfolder path, or to null for files at the top
			// level.
			HashMap<File, String> sourceFiles = listFilesOfFileArchive(dirSource, null, null);
			boolean existsInDest = false;

			for (Map.Entry<File, String> sourceFileEntry : sourceFiles.entrySet()) {
				existsInDest = false;
				File sourceFile = sourceFileEntry.getKey();
				String faDir = sourceFileEntry.getValue();

				String faDestination = destination;
				// The destination listing is taken again for each entry, because earlier entries
				// may have created folders or files.
				File[] destinationFiles = dirDestination.listFiles();

				// A relative path such as "/DM_INDEX" keeps its leading separator, so it can be
				// appended directly. The destination then becomes destination+"/DM_INDEX" and is
				// created if missing.
				if (faDir != null) {
					faDestination = faDestination + faDir;
					File fad = new File(dirDestination + faDir);
					if (!fad.exists()) {
						fad.mkdirs();
					}
					destinationFiles = fad.listFiles();
				}

				for (File destFile : destinationFiles) {
					if (sourceFile.getName().equals(destFile.getName())) {
						existsInDest = true;
						break;
					}
				}

				if (!existsInDest) {
					try {
						// Reuses the accelerator copy helper for any file type, not only xsl.
						importAccelerators.copyXSL(sourceFile, faDestination);
					} catch (Exception e) {
						log.error(e);
						throw new RuntimeException("error copying " + sourceFile.getAbsolutePath() + " " + faDestination);
					}
				}
			}

		}

	}

	/**
	 * updates property files in the new installation directory
	 * @param ip - installer proxy used to resolve installer variables
	 */
	public void upgradeProperties(InstallerProxy ip) {
		// Loads amhome.properties from the new install, adjusts driver, URL, password, schema and
		// validation query, and writes it back.
		log.debug("Begin Update If SQL Server driver");
		String propertiesFileLocation = ip.substitute("$USER_INSTALL_DIR$")
				+ InstallerConstants.RESOURCE_BUNDLE_RELATIVE_PATH;
		// If the installer password is empty, the value already in amhome.properties is used and
		// pushed back into the $AM_PWD$ variable.
		pwd = ip.substitute("$AM_PWD$");
		try {
			Properties amhomeProps = new Properties();
			try (FileInputStream in = new FileInputStream(propertiesFileLocation + "/amhome.properties")) {
				amhomeProps.load(in);
			}

			String driverName                                                  = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);

			log.debug("Driver Class Name : " + driverName);

			if (pwd == null || pwd.isEmpty()) {
				pwd = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_PASSWORD_PROPERTY);
				ip.setVariable("$AM_PWD$", pwd);
			}

			if (driverName.toLowerCase().contains("sqlserver")) {
				log.debug("Updating Sql Server Driver and URL");

				amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY, InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER);
				String dbURL = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);
				log.debug("DB URL : " + dbURL);
				if (dbURL.contains("jdbc:datadirect:sqlserver")) {
					amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY, dbURL.replaceFirst("jdbc:datadirect", "jdbc:informatica"));
				} else if (dbURL.contains("jdbc:sqlserver")) {
					amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY, dbURL.replaceFirst("jdbc", "jdbc:informatica"));
				}
			}
			// The password is written encrypted whether it came from the installer or from the
			// file.
			String encryptedPassword = StringEncryptor.encrypt(pwd);
			amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_PASSWORD_PROPERTY, encryptedPassword);

			// An installer schema wins. Otherwise, non-sqlserver drivers use the uid in upper
			// case, for example uid "am" gives "AM", and sqlserver keeps the schema as it is.
			if (schema != null && !schema.isEmpty()) {
				amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_SCHEMA_NAME_PROPERTY, schema);
			} else {
				if (!driverName.toLowerCase().contains("sqlserver")) {
					schema = uid.toUpperCase();
				}
				amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_SCHEMA_NAME_PROPERTY, schema);
			}
			String validateSQL = null;
			// For schema "AM" this gives "SELECT COUNT(*) FROM AM.dbo.AM_PRODUCTS" for sqlserver
			// and "SELECT COUNT(*) FROM AM.AM_PRODUCTS" otherwise.
			if (driverName.toLowerCase().contains("sqlserver")) {
				validateSQL = "SELECT COUNT(*) FROM &schemaName.AM_PRODUCTS"
						.replace("&schemaName", schema + ".dbo");
			} else {
				validateSQL = "SELECT COUNT(*) FROM &schemaName.AM_PRODUCTS".replace("&schemaName", schema);
			}
			amhomeProps.setProperty(InstallerConstants.AMHOME_CONNECTION_VALIDATE_SQL_PROPERTY, validateSQL);

			// Properties.store rewrites the whole file, so the original comments and key order are
			// not kept.
			try (FileOutputStream out = new FileOutputStream(propertiesFileLocation + "/amhome.properties")) {
				amhomeProps.store(out, null);
			}

		} catch (FileNotFoundException e) {
			log.error("Error While Updating Driver class.", e);
			e.printStackTrace();
		} catch (IOException e) {
			log.error("Error While Updating Driver class.", e);
			e.printStackTrace();
		} catch (Exception e) {
			log.error("Error While Updating Driver class.", e);
		}

	}

	/**
	 * returns a list of File objects - which are inside the file archive folder on web-inf
	 * @param source - root DM_*** directory
	 * @param directoryName - parentDir of the file in context
	 * @param relativePathtoFileArchiveFolder - relative path from file archive folder on web-inf, eg: DM_INDEX
	 * @return map of each file to its relative path from the file archive folder
	 */
	public HashMap<File, String> listFilesOfFileArchive(File source, String directoryName,
			String relativePathtoFileArchiveFolder) {
		// Recurses into subfolders and skips any entry whose path ends with STAGING. Each
		// subfolder's relative path is the text after FILE_ARCHIVE in its absolute path, for
		// example "<...>/<FILE_ARCHIVE>/DM_INDEX" gives "/DM_INDEX".
		File[] sourceFiles = source.listFiles();
		HashMap<File, String> fileLst = new HashMap<File, String>();
		for (File file : sourceFiles) {
			if (!file.getPath().endsWith(InstallerConstants.STAGING)) {
				if (file.isDirectory()) {
					String subFolderPath = file.getAbsolutePath();
					subFolderPath = subFolderPath.substring(
							subFolderPath.indexOf(InstallerConstants.FILE_ARCHIVE)
									+ InstallerConstants.FILE_ARCHIVE.length(),
							subFolderPath.length());
					fileLst.putAll(listFilesOfFileArchive(file, file.getName(), subFolderPath));
				} else if (file.isFile()) {
					//files directly in the file archive folder have no relative path
					if (file.getParent().endsWith(InstallerConstants.FILE_ARCHIVE)) {
						// The parameter is reset here, so every file in this same folder after
						// this point also maps to null.
						relativePathtoFileArchiveFolder = null;
					}
					fileLst.put(file, relativePathtoFileArchiveFolder);
				}
			}
		}
		return fileLst;
	}

	/** 
	 * copies the files listed in the list supplied  of a supplied source to a supplied destination.
	 * @param fileName - file containing the list of files to be copied
	 * @param sourceLoc - source location
	 * @param destLoc - destination location
	 * @return 0 if successful
	 * @throws Exception
	 */
	public int copyListedFiles(String fileName, String sourceLoc, String destLoc) throws Exception {
		// Each line has the form "<source path> TO <destination folder>", and both parts are
		// appended to the given roots. For example, "/WEB-INF/a.properties TO /WEB-INF" copies the
		// file into destLoc+"/WEB-INF" and keeps its date. Lines without " TO " are ignored and
		// missing sources are only logged. Any failure is rethrown as an Exception that carries
		// only the message text.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)))) {

			String line = br.readLine();
			while (line != null) {
				if (line.indexOf(" TO ") > -1) {
					String[] fileNameArray = line.split(" TO ");
					if (new File(sourceLoc + fileNameArray[0]).exists()) {
						FileUtils.copyFileToDirectory(new File(sourceLoc + fileNameArray[0]),
								new File(destLoc + fileNameArray[1]), true);
						log.debug("copied " + sourceLoc + fileNameArray[0] + " TO " + destLoc + fileNameArray[1]);
					} else {
						log.debug(sourceLoc + fileNameArray[0] + " does not exist");
					}
				}
				line = br.readLine();
			}
		} catch (Throwable t) {
			throw new Exception("error while copying the files from backup folder " + t);
		}
		log.debug("Completed Copying the files from backup folder");
		return 0;

	}

	/** 
	 * copies files from a source to a destination by running the supplied script
	 * @param fileName - script which will copy files
	 * @param sourceLoc - source location
	 * @param destLoc - destination location
	 * @return 0 if successful
	 * @throws Exception
	 */
	public int runOSCommand(String fileName, String sourceLoc, String destLoc) throws Exception {
		// Runs the script with the source and destination as arguments. Output is treated as a
		// sign of trouble and only logged as a warning, while exit codes other than 0 and 1 throw.
		try {

			String osName = System.getProperty("os.name");

			if (osName.indexOf("Windows") == -1) {
				Process p = Runtime.getRuntime().exec("chmod u+x " + fileName);
				p.waitFor();
			}

			ProcessBuilder pb = new ProcessBuilder();
			pb.command(fileName, sourceLoc, destLoc);
			pb.redirectErrorStream(true);
			Process ps = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			boolean error = false;
			String line = br.readLine();
			while (line != null) {
				System.out.println(line);
				log.debug(line);
				// Any output line at all sets the warning flag, whatever it says.
				error = true;
				line = br.readLine();
			}
			int exitValue = ps.waitFor();
			if (error) {
				System.out.println("all files might have not got copied ");
				log.warn("all files might have not got copied ");
			}
			if (exitValue == 0 || exitValue == 1) {
			} else {
				throw new Exception("Files did not get copied  ");
			}

		} catch (Exception e) {
			throw new Exception("error while copying the files from backup folder " + e);
		}
		return 0;

	}

	/** 
	 * copies custom JDBC drivers from old backup location to the new installer
	 * @param srcLocation - backup old location of the installation
	 * @param destLocation - new installation location
	 * @throws IOException
	 */
	public void copyCustomJDBCDrivers(String srcLocation, String destLocation) throws IOException {

		//copy the WEB-INF/lib/zz_* files

		File webappSrcDir = new File(
				srcLocation + InstallerConstants.newINFRelativePath + File.separator + "lib");
		File webappDestDir = new File(
				destLocation + InstallerConstants.newINFRelativePath + File.separator + "lib");

		IOFileFilter filter = FileFilterUtils.prefixFileFilter("zz_");

		if (webappSrcDir.exists()) {
			FileUtils.copyDirectory(webappSrcDir, webappDestDir, filter);
		}

		//copy the EDM lib/zz_* files

		File edmSrcDir = new File(
				srcLocation + InstallerConstants.edmRelativePath + File.separator + "lib");
		File edmDestDir = new File(
				destLocation + InstallerConstants.edmRelativePath + File.separator + "lib");

		if (edmSrcDir.exists()) {
			FileUtils.copyDirectory(edmSrcDir, edmDestDir, filter);

		}
	}

	/**
	 * Uninstall does nothing for this action.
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

	/**
	 * Runs loadSearchOptions against a fixed directory outside the installer.
	 */
	public static void main(String[] args) {
		UpgradePostStepCustomCodeAction upgrade = new UpgradePostStepCustomCodeAction();
		try {
			upgrade.loadSearchOptions("I:\\sample\\ILM_537\\");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
