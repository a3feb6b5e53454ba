/*
 * Keeps a static registry of loggers by name, each entry a LoggerConfig bundling the AMLogging, an
 * optional database home appender, the connection it came from and a job stamper. createLogger
 * with a connection builds the home appender from that connection's database parameters and
 * attaches a stamper to the appender's queue. Lookups return null when the entry or part is
 * missing, and removeLogger unregisters the logger and shuts it down.
 */
package com.vallaza.amplatform.logging;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.dbknowledge.DBLocation;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.logging.appender.AMHomeAppender;

import java.util.HashMap;

/**
 * This class holds static logging object for use throughout amplatform
 */

public class AMLogManager {

	/**
	 * Raw HashMap from logger name to LoggerConfig; a name made by the one-argument createLogger
	 * has no appender or stamper.
	 */
	private static HashMap logMap = new HashMap();

	/** Creates a new instance of AMLogManager */
	private AMLogManager() {

	}

	public static AMLogging getLogger(String logName) {

		AMLogging log = null;
		LoggerConfig logConfig = (LoggerConfig) logMap.get(logName);

		if (logConfig != null) {
			log = logConfig.log;
		}

		return log;
	}
	
	/**
	 * Creates a logger with no home appender and no stamper
	 */
	public static AMLogging createLogger(String logName) {

		AMLogging  log = null;
		// An existing logger is returned unchanged, so a second call never replaces it.
		LoggerConfig logConfig = (LoggerConfig) logMap.get(logName);

		if (logConfig != null) {

			return logConfig.log;

		}

		log = new AMLogging(logName);
		logConfig = new LoggerConfig();
		logConfig.log = log;
		logMap.put(logName, logConfig);

		return log;

	}	

	/**
	 * Creates a logger with a home appender based on the passed in AMConnection 
	 */
	public static AMLogging createLogger(String logName, AMConnection amConn) {

		LoggerConfig logConfig = (LoggerConfig) logMap.get(logName);

		if (logConfig == null) {

			logConfig = new LoggerConfig();

		}
		
		if (logConfig.log == null) {

			logConfig.log = new AMLogging(logName);

		}
		
		// The appender is built at most once per name, and a connection stored earlier takes
		// precedence over the one passed in.
		if (logConfig.homeAppender == null && amConn != null) {

			if (logConfig.amConn == null) {

				logConfig.amConn = amConn;

			}
			else {

				amConn = logConfig.amConn;

			}
			
			try {
				
				DBParamsBean dbParms = (DBParamsBean) amConn.getDBParamsBean();
				if (dbParms != null) {
					
					AMDBKnowledgeBase kb = new AMDBKnowledgeBase();
					AMDatabaseType dbType = kb.getDatabaseType(dbParms.getDBType(),
							dbParms.getDBRelease(), dbParms.getDBDriverType());

					DBLocation dbLoc = new DBLocation();
					dbLoc.setHostName(dbParms.getDBHost());
					// Any exception here, for example parseInt on a non-numeric port, is caught
					// below, leaving the logger registered but without an appender or stamper.
					dbLoc.setPortNumber(Integer.parseInt(dbParms.getDBPort()));
					dbLoc.setSysId(dbParms.getDBName());
					dbLoc.setSchemaName(dbParms.getDBSchemaName());

					logConfig.homeAppender = new AMHomeAppender(dbType, dbLoc, dbParms
							.getDBUserid(), dbParms.getDBPswd());

					logConfig.log.setHomeAppender(logConfig.homeAppender);
					logConfig.stamper = new AMJobStamper(logName,
							logConfig.homeAppender.getQueue());
				}
			}
			catch (Exception e) {

			}
		}
		
		// The entry is stored even when setup failed, so a later call can try again to build the
		// appender, using the stored connection.
		logMap.put(logName, logConfig);
		
		return logConfig.log;
		
	}
	public static void removeLogger(String logName) {
		
		LoggerConfig logConfig = (LoggerConfig) logMap.remove(logName);
		
		if (logConfig == null) {
			
			return;
			
		}

		AMLogging log = logConfig.log;
		
		if (log == null) {
			
			return;
			
		}

		log.shutdown();
		
	}
	public static boolean exists(String logName) {
		
		return (logMap.get(logName) != null);
		
	}
	public static boolean canStamp(String logName) {
		
		LoggerConfig logConfig = (LoggerConfig) logMap.get(logName);

		return (logConfig != null && logConfig.stamper != null);
		
	}
	public static AMJobStamper getJobStamper(String logName) {
		
		LoggerConfig logConfig = (LoggerConfig) logMap.get(logName);
		
		if (logConfig == null) {
			
			return null;
			
		}
		
		return logConfig.stamper;
		
	}
	public static String getVersion()throws Exception {
		
		return "4";
		
	}

}
