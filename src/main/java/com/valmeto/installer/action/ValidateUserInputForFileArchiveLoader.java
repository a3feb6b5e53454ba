/*
 * Gates a file-archive loader install on an upgrade flag: unless UPGRADE_FASA is exactly "1",
 * install sets INVALID_INSTALL_DIR to "2" with a message naming the installation. main is a
 * standalone routine that reads repository connection properties from a WEB-INF directory under a
 * fixed install folder, then renames that folder with a date suffix.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ValidateUserInputForFileArchiveLoader extends AbstractInstallerAction {

	static String dbType = null;

	static String host = null;

	static String port = null;

	static String uid = null;

	static String sid = null;

	static String pwd = null;

	static String dTspace = null;

	static String iTspace = null;

	static String userInstallDir = null;

	static String dbVersion = null;

	static Logger log = Logger.getLogger(ValidateUserInputForFileArchiveLoader.class);

	public void install(InstallerProxy ip) throws InstallException {
		String upgradeFAS = ip.substitute("$UPGRADE_FASA$");
		String patchNumber = ip.substitute("$INSTALLATION_NAME$");
		System.out.println(" in " + this.getClass() );
		// The constant-first comparison also treats a null flag as not "1", so the
		// invalid-directory variables are set.
		if (!"1".equals(upgradeFAS)) {
			ip.setVariable("$INVALID_INSTALL_DIR$", "2");
			ip.setVariable("$INVALID_INSTALL_DIR_MSG$", patchNumber + "  already installed  exiting....");
		}
	}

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
	 * Runs outside the installer with the folder path fixed in code.
	 */
	public static void main(String[] args) throws Exception {
		File userInstallDir = new File("C:/ILM");
		Calendar cal = Calendar.getInstance();
		String webINFpath = "";
		// Takes the first of two relative WEB-INF paths that exists. If neither exists, webINFpath
		// stays "" and the stream opens "/amhome.properties".
		if ((new File(userInstallDir + InstallerConstants.shashtaWebINFRelativePath)).exists()) {
			webINFpath = userInstallDir + InstallerConstants.shashtaWebINFRelativePath;
		} else if ((new File(userInstallDir + InstallerConstants.newINFRelativePath).exists())) {
			webINFpath = userInstallDir + InstallerConstants.newINFRelativePath;
		}

		Properties amhomeProps = new Properties();
		FileInputStream propertiesStream = new FileInputStream(webINFpath + "/amhome.properties");
		amhomeProps.load(propertiesStream);
		System.out.println("property names are " + amhomeProps.propertyNames().toString());
		String amHomeConnectionDriverClass = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_DRIVER_CLASS_PROPERTY);
		String amHomeConnectionUrl = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_URL_PROPERTY);

		String amHomeUserNameField = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_USER_NAME_PROPERTY);
		String amHomePasswordField = amhomeProps.getProperty(InstallerConstants.AMHOME_CONNECTION_PASSWORD_PROPERTY);
		// The properties are cleared and the stream closed before the rename.
		amhomeProps.clear();
		propertiesStream.close();

		// Joins the day, the month plus one (Calendar months start at 0) and the year, with no
		// separators or zero padding.
		String date = cal.get(cal.DAY_OF_MONTH) + "" + (cal.get(cal.MONTH) + 1) + "" +

		cal.get(cal.YEAR);
		String newFileName = userInstallDir.getAbsolutePath() + "_" + date;
		System.out.println("old folder name " + userInstallDir);
		// renameTo reports success as a boolean, which is printed rather than checked.
		System.out.println("folder renamed ? " + userInstallDir.renameTo(new File(newFileName)));
		System.out.println(newFileName);
	}
}
