/*
 * Runs the optional pre-upgrade step. It copies installer variables into one argument map, runs
 * the SQL scripts from the pre-step's sql folder, and then imports the XML files from its xml
 * folder, each only if that folder exists. Both steps receive the same map, so every key either
 * step reads must be put into it before the try block. Any Throwable from either step stops the
 * rest, sets UPGRADE_PRE_STEP_FAILED to 1 and aborts a silent install instead of propagating.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ExecuteSQLScripts;
import com.valmeto.installer.step.impl.ImportXML;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpgradePreStepCustomCodeAction extends AbstractInstallerAction
{
	/**
	 * These hold the values from the latest install call; being static, they are shared by every
	 * instance of this action.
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
	static String xmlFileLoc = null;
	static Logger log = Logger.getLogger(UpgradePreStepCustomCodeAction.class);
	static int count = 0;

	public void install(InstallerProxy ip) throws InstallException
	{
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
		// Base of the pre-step bundle under the launch directory; the sql and xml subfolders are
		// each appended to it separately below.
		xmlFileLoc = ip.substitute("$INSTALLER_LAUNCH_DIR$") + File.separator + InstallerConstants.UPGRADE_PRE_STEP_RELATIVE_PATH;
		dbURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");
		final String homePlatformId = ip.substitute("$HOME_PLATFORM_ID$");
		final String sqlDirPath = ip.substitute("$INSTALLER_LAUNCH_DIR$") + File.separator + InstallerConstants.UPGRADE_PRE_STEP_RELATIVE_PATH + File.separator + "sql";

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
		args.put(InstallerConstants.XML_FILES_LOC, xmlFileLoc + File.separator + "xml");
		args.put(InstallerConstants.JDBC_URL, dbURL);
		args.put(InstallerConstants.DRIVER_CLASS, driverClass);
		// Unlike the other values, the database name is trimmed, so whitespace around it does not
		// reach either step.
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		args.put(InstallerConstants.UPGRADE, ip.substitute("$UPGRADE$"));
		args.put(InstallerConstants.SQL_DIR_PATH, sqlDirPath);
		args.put(InstallerConstants.HOME_PLATFORM_ID, homePlatformId);

		ImportXML importXML = new ImportXML();

		try
		{
			final File sqlDir = new File(args.get(InstallerConstants.SQL_DIR_PATH));
			// The SQL scripts always run before the XML import; when the sql folder is absent the
			// scripts are skipped but the import is still attempted.
			if (sqlDir != null && sqlDir.exists())
			{
				final ExecuteSQLScripts executeSQLScripts = new ExecuteSQLScripts();
				executeSQLScripts.Run(args);
			}
			final File xmlFolder = new File(args.get(InstallerConstants.XML_FILES_LOC));
			// The import runs only when the xml subfolder built above exists; otherwise nothing is
			// imported and no error is raised.
			if (xmlFolder.exists())
			{
				log.debug("importing xml files to db ");
				importXML.Run(args);
				log.debug("finished importing xml files ");
			}
		}
		catch (Throwable e)
		{
			// Catching Throwable sends errors as well as exceptions here, so install never throws
			// out of these steps.
			ip.setVariable("UPGRADE_PRE_STEP_FAILED", 1);
			log.error(e.getMessage());
			abortSilentInstallation();
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{
	}

	@Override
	public String getInstallStatusMessage()
	{
		// No status text is shown for this action.
		return "";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return "";
	}

}
