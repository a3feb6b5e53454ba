package com.valmeto.installer.step.impl;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.ProcessSQL;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.util.AMInstallSqlBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Creates the home repository objects on the home connection from the DDL file
 * <OBJECT_DDL_LOC>/am_home_objects_<dbtype>.ddl, e.g. am_home_objects_oracle.ddl.
 * <p>
 * Each statement ends with a line starting "[EOS]" and is preceded by a control line
 * "--*SKIP_FOUND#TYPE#NAME" (run it only when the object is missing) or
 * "--*SKIP_NOT_FOUND#TYPE#NAME" (run it only when the object exists). Lines starting "-- " are
 * comments. &data_tablespace_name and &index_tablespace_name take DTSPACE and ITSPACE; when one of
 * them is empty, the ON / IN / INDEX IN / TABLESPACE clause that names it is left out.
 * <p>
 * A failing statement is logged and the next one runs; Run then throws, naming how many failed.
 */
public class CreateObjects {
	private static Logger log = Logger.getLogger(CreateObjects.class);

	private static final String EXTENSION = ".ddl";

	private static final Pattern TABLESPACE_CLAUSE = Pattern.compile(
			"\\s+(INDEX\\s+IN|IN|ON|TABLESPACE)\\s+&\\w+_tablespace_name", Pattern.CASE_INSENSITIVE);

	private String dbType;
	private String owner;
	private Connection conn;
	private Map<String, String> params = new HashMap<String, String>();

	public int Run(Map<String, String> args) {
		dbType = args.get(InstallerConstants.DBTYPE).toUpperCase();
		if (dbType.contains("SQLSERVER") || dbType.contains("SQL_SERVER")) {
			dbType = "MICROSOFT_SQL_SERVER";
		} else if (dbType.contains("DB2")) {
			dbType = "DB2";
		}
		putParam("data_tablespace_name", args.get(InstallerConstants.DTSPACE));
		putParam("index_tablespace_name", args.get(InstallerConstants.ITSPACE));

		File ddl = new File(args.get(InstallerConstants.OBJECT_DDL_LOC),
				InstallerConstants.HOME_OBJECTS_PREFIX + "_" + dbType.toLowerCase() + EXTENSION);
		log.debug("DDL file: " + ddl);
		if (!ddl.canRead()) {
			throw new RuntimeException("Can't read the file " + ddl);
		}

		int failed = 0;
		BufferedReader reader = null;
		try {
			conn = CreateJDBCConnection.getHomeConnection(args);
			if ("MICROSOFT_SQL_SERVER".equals(dbType)) {
				String database = args.get(InstallerConstants.AM_DATABASE);
				if (database == null || database.trim().length() == 0) {
					database = args.get(InstallerConstants.SID);
				}
				ProcessSQL.executeNOReturnValue(conn, "USE " + database);
			} else if ("DB2".equals(dbType)) {
				owner = args.get(InstallerConstants.SCHEMA);
				if (owner == null || owner.trim().length() == 0) {
					owner = args.get(InstallerConstants.UID);
				}
				owner = owner.toUpperCase();
				ProcessSQL.executeNOReturnValue(conn, "SET SCHEMA " + owner);
			}

			reader = new BufferedReader(new FileReader(ddl));
			String control = null;
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("--*")) {
					control = line.substring(3);
				} else if (line.startsWith("-- ")) {
					continue;
				} else if (line.startsWith("[EOS]")) {
					if (!parseAndExecute(control, statement.toString())) {
						failed++;
					}
					control = null;
					statement.setLength(0);
				} else {
					statement.append(line).append("\n");
				}
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			log.error("Error in createObjects: " + e.getMessage(), e);
			throw new RuntimeException("Error creating the home objects: " + e.getMessage(), e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				// errors while closing are ignored
			}
		}
		if (failed > 0) {
			throw new RuntimeException(failed + " statement(s) of " + ddl + " failed, see the log");
		}
		return 0;
	}

	private void putParam(String name, String value) {
		if (value != null && value.trim().length() > 0) {
			params.put(name, value.trim());
		}
	}

	/**
	 * Runs the statement unless its control line says to skip it. Returns false when it has no
	 * control line or fails.
	 */
	private boolean parseAndExecute(String control, String statement) {
		try {
			if (control == null) {
				throw new SQLException("no --* control line before [EOS]");
			}
			String[] tags = control.split("#");
			boolean runWhenFound = "SKIP_NOT_FOUND".equalsIgnoreCase(tags[0].trim());
			if (objectExists(tags[1].trim(), tags[2].trim()) != runWhenFound) {
				log.debug("Skipping " + control);
				return true;
			}
			String ddl = statement;
			for (Map.Entry<String, String> param : params.entrySet()) {
				ddl = ddl.replace("&" + param.getKey(), param.getValue());
			}
			ddl = TABLESPACE_CLAUSE.matcher(ddl).replaceAll("").trim();
			log.debug("Executing: " + ddl);
			Statement stmt = conn.createStatement();
			try {
				stmt.executeUpdate(ddl);
			} finally {
				stmt.close();
			}
			return true;
		} catch (Exception e) {
			log.error("Statement for " + control + " failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Counts the object in the catalog (AMInstallSqlBean's AM#CHECK_OBJECT#<DBTYPE> query). DB2
	 * binds the owner, name and type; Oracle and SQL Server bind the name and type.
	 */
	private boolean objectExists(String type, String name) throws Exception {
		PreparedStatement stmt = conn.prepareStatement(
				new AMInstallSqlBean().getStatement("AM#CHECK_OBJECT#" + dbType));
		try {
			int index = 1;
			if ("DB2".equals(dbType)) {
				stmt.setString(index++, owner);
			}
			stmt.setString(index++, name);
			stmt.setString(index, type);
			ResultSet rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} finally {
			stmt.close();
		}
	}
}
