/*
 * Disables or re-enables the home repository's constraints, taking the connection details from
 * installer variables. A flag variable decides which way it goes. It opens a connection and picks
 * a database-specific constraint DAO from the repository type. On the first call it generates
 * scripts, runs the disable script and records the enable script's name. Once
 * $DISABLED_CONSTRAINTS$ is "true", a later call runs the recorded enable script. Failures set
 * $CHANGE_CONSTRAINT_FAILED$ and abort silent installation without throwing, and an opened
 * connection is always closed.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.constraintManagement.dao.impl.DBUtilsDAOImpl;
import com.valmeto.installer.constraintManagement.dao.impl.DBUtilsForDb2DAOImpl;
import com.valmeto.installer.constraintManagement.dao.impl.DBUtilsForMicrosoftSQLServerDAOImpl;
import com.valmeto.installer.constraintManagement.dao.impl.DBUtilsForOracleDAOImpl;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.zerog.ia.api.pub.InstallerProxy;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class EnableDisableConstraintsCustomCodeAction extends AbstractInstallerAction {
	
	/**
	 * These statics are refilled from installer variables on each install call, and main also
	 * assigns them directly.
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
	static String owner = null;
	static String database = null;
	static Logger log = Logger.getLogger(EnableDisableConstraintsCustomCodeAction.class);
	private String driverClass;
	private String dbURL;

	/**
	 * Standalone harness: it fills a fresh InstallerProxy with fixed connection variables and
	 * calls install outside an installer run.
	 */
	public static void main(String[] args) {
		InstallerProxy p = new InstallerProxy(null);
		dbType = "ORACLE";
		uid  = "AMHOME_61";
		pwd = "AMHOME_61";
		sid = "orcl";
		port = "1521";
		host = "10.65.42.145";
		p.setVariable("$PC_REPO_DBTYPE$", dbType);
		p.setVariable("$AM_HOST$", host);
		p.setVariable("$AM_PORT$", port);
		p.setVariable("$AM_SCHEMA$", schema);
		p.setVariable("$AM_UID$", uid);
		p.setVariable("$AM_SID$", sid);
		p.setVariable("$AM_PWD$", pwd);
		p.setVariable("$AM_D_TSPACE$", dTspace);
		p.setVariable("$AM_I_TSPACE$", iTspace);
		p.setVariable("$AM_DATABASE$", database);
		p.setVariable("$EXTRACTOR_DIR$", "E:\\Workspace_Dev\\builds\\Informatica_ILM_EBF_12279_6.1\\Informatica_ILM_EBF_12279_6.1\\sql_scripts");

		EnableDisableConstraintsCustomCodeAction obj = new EnableDisableConstraintsCustomCodeAction(); 
		obj.install(p);
		int dTspaceSize = 300;
		int iTspaceSize = 200;
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}
	
	/*
	 * Disables the home repository constraints on the first run and records the enable script;
	 * on the next run, once they are marked disabled, runs the enable script.
	 */
	public void install(InstallerProxy ip) {
		boolean flag = true;
		dbType = ip.substitute("$PC_REPO_DBTYPE$");
		host = ip.substitute("$AM_HOST$");
		port = ip.substitute("$AM_PORT$");
		schema = ip.substitute("$AM_SCHEMA$");
		uid = ip.substitute("$AM_UID$");
		sid = ip.substitute("$AM_SID$");
		pwd = ip.substitute("$AM_PWD$");
		dTspace = ip.substitute("$AM_D_TSPACE$");
		iTspace = ip.substitute("$AM_I_TSPACE$");
		// The trimmed database name becomes the owner only for SQL Server.
		database = ip.substitute("$AM_DATABASE$").trim();
		dbURL = ip.substitute("$JDBC_URL$");
		driverClass = ip.substitute("$DRIVER_CLASS$");
		
		Connection conn = null;
		try {
			conn = CreateJDBCConnection
					.getHomeConnection(driverClass, dbURL, dbType, schema, uid,
							pwd);
		
			DBUtilsDAOImpl constraintService = null;
			// Matching is a case-insensitive substring test. Oracle uses an empty owner, SQL
			// Server uses the database name and DB2 uses the schema. Any other type clears flag,
			// so nothing runs, but the connection is still closed.
			if (dbType.toUpperCase().contains("ORACLE")) {
				owner="";
				constraintService=new DBUtilsForOracleDAOImpl();
			} else if (dbType.toUpperCase().contains("SQLSERVER")
					|| dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER")) {
				owner=database;
				constraintService=new DBUtilsForMicrosoftSQLServerDAOImpl();
			} else if (dbType.toUpperCase().contains("DB2")
					|| dbType.toUpperCase().contains("DB2")) {
				owner=schema;
				constraintService=new DBUtilsForDb2DAOImpl();
			}
			else
				flag = false;
			if(flag){
				System.out.println("reached 3");
				String disabled = ip.substitute("$DISABLED_CONSTRAINTS$");
				// The DAO's path and parent folder are set before any script is generated or read.
				constraintService.setPath(ip.substitute("$EXTRACTOR_DIR$"));
				constraintService.setParentFolderName("sql_scripts");
				
				
				if(!disabled.equals("true")){
					log.debug("Disabling constraints");
					List<String> tableList = constraintService.getTableList(owner,conn);
					// The script name embeds the owner, so owner "SALES" gives "scriptSALES.sql".
					// Returned names containing "disable" are executed, and a name containing
					// "enable" is recorded for the later run. The "disable" test is checked first.
					List<String> fileList =constraintService.generateScriptForConstraints(tableList,owner,conn,"script" + owner + ".sql");
					ArrayList<String> file = new ArrayList<String>();
					for (String fileStr : fileList) {
						if (fileStr.contains("disable")) {
							file.add(fileStr);
							constraintService.readFileAndExecuteDisableScripts(file,conn);
							log.info("Constraints disabled");
							// Setting this flag makes the next invocation take the enable branch.
							ip.setVariable("$DISABLED_CONSTRAINTS$", "true");
						}
						else if(fileStr.contains("enable"))
							ip.setVariable("$CONSTRAINT_ENABLE_FILENAME$",fileStr);
				    }
				}
				else{
					log.debug("Enabling constraints");
					// This branch relies on $CONSTRAINT_ENABLE_FILENAME$ recorded by an earlier
					// disable run.
					String fileStr = ip.substitute("$CONSTRAINT_ENABLE_FILENAME$");
					ArrayList<String> file = new ArrayList<String>();
					file.add(fileStr);
					constraintService.readFileAndExecuteEnableScripts(file,conn);
					log.info("Constraints enabled");
				}
			}
		} catch (Exception e) {
			// Errors do not propagate; callers see failure only through this variable and the
			// silent-install abort.
			ip.setVariable("$CHANGE_CONSTRAINT_FAILED$", 1);
			log.error(e.getMessage(), e);
			e.printStackTrace();
			abortSilentInstallation();
		} finally {
			// A failure while closing is logged and does not reach the caller.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
					
	}
}
