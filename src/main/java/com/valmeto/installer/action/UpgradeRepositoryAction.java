/*
 * Creates or upgrades the repository schema over one JDBC connection, using the XML object
 * definitions in the launch directory's schema folder. In upgrade mode ($UPGRADE$ equal to "1") it
 * first reads the data and index tablespaces from the existing AM_PLATFORMS objects, replacing the
 * values the user entered. It then applies only the definition files that the stored schema
 * version says still need applying. The outcome is reported through $CREATE_OBJECT_FAILED$, and
 * once the connection is open it is closed in the finally block.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.impl.UpgradeRepository;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpgradeRepositoryAction extends AbstractInstallerAction
{
	static String dbType = null;
	static String host = null;
	static String port = null;
	static String schema = null;
	static String uid = null;
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;
	static String iTspace = null;
	static String objectDDLLoc = null;
	static String databaseSchemaVersion = null;
	Logger log = null;

	/**
	 * Looks up the class logger and stores it in the log field; install calls this first, so later
	 * log calls in that run have a logger.
	 */
	Logger getLogger()
	{
		log = Logger.getLogger(UpgradeRepositoryAction.class);
		return log;
	}

	@Override
	public long getEstimatedTimeToInstall(final InstallerProxy ip)
	{
		// A fixed estimate, independent of how many definition files there are.
		return 120000;
	}

	@Override
	public String getInstallStatusMessage()
	{
		// The text comes from the installer variable keyed under the UpgradeSchemaAction name.
		return installerProxy.getValue("UpgradeSchemaAction.InstallStatusMessage");
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return uninstallerProxy.getValue("UpgradeSchemaAction.UninstallStatusMessage");
	}

	@Override
	public void install(final InstallerProxy ip) throws InstallException
	{
		log = getLogger();
		log.debug(this.getClass() + "  creating objects ");
		dbType = ip.substitute("$PC_REPO_DBTYPE$");

		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		objectDDLLoc = ip.substitute("$INSTALLER_LAUNCH_DIR$") + File.separator + "schema";

		final Map<String, String> args = new HashMap<String, String>();
		args.put(InstallerConstants.DBTYPE, dbType);
		args.put(InstallerConstants.HOST, host);
		args.put(InstallerConstants.PORT, port);
		args.put(InstallerConstants.SCHEMA, schema);
		args.put(InstallerConstants.UID, uid);
		args.put(InstallerConstants.PWD, pwd);
		args.put(InstallerConstants.SID, sid);
		args.put(InstallerConstants.DTSPACE, dTspace);
		args.put(InstallerConstants.ITSPACE, iTspace);
		args.put(InstallerConstants.OBJECT_DDL_LOC, objectDDLLoc);
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());

		// The connection is opened before the try block, so a failure here propagates out of
		// install instead of setting $CREATE_OBJECT_FAILED$.
		final Connection conn = CreateJDBCConnection.getHomeConnection(args);
		final UpgradeRepository urObj = new UpgradeRepository();

		try
		{

			if ("1".equals(ip.substitute("$UPGRADE$")))
			{
				String objectName = "AM_PLATFORMS";
				dTspace = urObj.getDataTablespaceFromDb(conn, schema, objectName);
				// On DB2 the index tablespace is looked up by the table name; on every other type
				// it is looked up by the index AM_PLATFORMS_U1. The test is case-insensitive and
				// matches any type name containing DB2.
				if (!dbType.toUpperCase().contains("DB2"))
				{
					objectName = "AM_PLATFORMS_U1";
				}
				iTspace = urObj.getIndexTablespaceFromDb(conn, schema, objectName);
			}

			log.debug("Schema name is " + schema);
			log.debug("user name is " + uid);
			log.debug("database name is " + ip.substitute("$AM_DATABASE$").trim());
			log.debug(" data tablespace is " + dTspace);
			log.debug(" index  tablespace is " + iTspace);

			// listFiles returns null when the folder is missing or unreadable, which throws inside
			// the try and takes the failure path. It also gives no guaranteed order, so files are
			// applied in whatever order the file system lists them.
			for (final File xmlFile : new File(objectDDLLoc).listFiles())
			{
				if (xmlFile.getPath().toLowerCase().endsWith(".xml"))
				{
					if ("1".equals(ip.substitute("$UPGRADE$")))
					{
						// The stored version is queried again for each file rather than once
						// before the loop.
						databaseSchemaVersion = urObj.getDatabaseSchemaVersion(conn, dbType, uid, schema);
						final boolean isUpgradeNeeded = urObj.doesRepositoryNeedAnUpgrade(databaseSchemaVersion, xmlFile);
						/* if upgrade is needed on an xml file , create new object of that xml else skip it. */
						if (!isUpgradeNeeded)
						{
							continue;
						}
					}
					// On a fresh install this runs for every .xml file; in upgrade mode it runs
					// only for files that passed the version check, with the tablespaces read from
					// the database.
					urObj.upgradeSchema(conn, schema, xmlFile.getPath(), dbType, dTspace, iTspace);
				}
			}
			// Reached only when every file was processed without an exception.
			ip.setVariable("$CREATE_OBJECT_FAILED$", "0");
		}
		catch (final Exception e)
		{
			log.error("Error creating/upgrading schema: ", e);
			ip.setVariable("$CREATE_OBJECT_FAILED$", "1");
			ip.setVariable("$CREATE_OBJECT_ERR_MSG$", "Error occured while creating the objects, please check the logs. ");
			abortSilentInstallation();
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					// Closing has its own try, so a close failure is only logged and cannot
					// replace the outcome already recorded.
					conn.close();
				}
			}
			catch (final Exception e)
			{
				log.error("Error closing the repository connection: ", e);
			}
		}
	}

	@Override
	public void uninstall(final UninstallerProxy up) throws InstallException
	{
	}
}
