/*
 * Wraps schema-upgrade helpers around a JDBC connection. upgradeSchema and the two tablespace
 * lookups take the platform from the connection's metadata product name, not from any type
 * argument. They pass that platform to UpgradeHelper, or to the DbUtilsService that
 * ILMServiceFactory returns for the platform's id. doesRepositoryNeedAnUpgrade checks a version
 * string, such as the one getDatabaseSchemaVersion returns, against an XML file.
 */
package com.valmeto.installer.step.impl;

import com.valmeto.ilm.schema.upgrade.factory.ILMServiceFactory;
import com.valmeto.ilm.schema.upgrade.service.DbUtilsService;
import com.valmeto.ilm.schema.upgrade.util.UpgradeHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class UpgradeRepository {
	private static Logger log = Logger.getLogger(UpgradeRepository.class);

	public void upgradeSchema(Connection con, String schemaName,
			String xmlFile, String dbType, String dataTableSpace,
			String indexTableSpace) throws Exception {
		UpgradeHelper helper = UpgradeHelper.getInstance();
		try {
			DatabaseMetaData metadata = con.getMetaData();
			String platformName = metadata.getDatabaseProductName();
			helper.upgradeSchema(con, schemaName, platformName, xmlFile,
					dataTableSpace, indexTableSpace);
		} catch (Exception e) {
			log.error("Error upgrading repository", e);
			// The error is logged and the same exception is rethrown, so callers see the original
			// type and stack.
			throw e;
		}
	}

	public boolean doesRepositoryNeedAnUpgrade(String databaseSchemaVersion,
			File xmlFile) {
		UpgradeHelper helper = UpgradeHelper.getInstance();
		try {
			boolean needsUpgrade = helper.doesDatabaseNeedAnUpgrade(
					databaseSchemaVersion, xmlFile);
			return needsUpgrade;
		} catch (Exception e) {
			log.error("Error determining if repository needs an upgrade", e);
			// A checked failure is wrapped in a RuntimeException that keeps the cause.
			throw new RuntimeException(e);
		}
	}

	public String getDatabaseSchemaVersion(Connection con, String dbType,
			String uid, String schema) {
		// Rows are sorted by end date, newest first, and only the first is read. The "ILM Engine"
		// prefix is removed and the rest trimmed, so "ILM Engine 6.1" yields "6.1". The method
		// returns an empty string when no release row exists.
		String sqlStmt = "SELECT PATCH_NUMBER, PATCH_END_DATE FROM "
				+ "AM_PRODUCT_PATCHES WHERE PATCH_NUMBER LIKE 'ILM Engine%' and PATCH_TYPE = 'Release' ORDER BY PATCH_END_DATE DESC";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String patchNumber = "";
		try {
			pstmt = con.prepareStatement(sqlStmt);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				patchNumber = rset.getString("PATCH_NUMBER");
				patchNumber = patchNumber.replace("ILM Engine", "").trim();
			}
		} catch (Exception e) {
			log.error("Error fetching databaseSchemaVersion", e);
			throw new RuntimeException(e);
		} finally {
			try {
				if (rset != null)
					rset.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
				// Do Nothing.
			}
		}

		return patchNumber;
	}

	public String getDataTablespaceFromDb(Connection con, String schemaName,
			String tableName) throws Exception {
		DatabaseMetaData metadata = con.getMetaData();
		String platformName = metadata.getDatabaseProductName();
		int platformId = ILMServiceFactory
				.getPlatformIdForPlatformName(platformName);
		DbUtilsService dbUtilsService = (DbUtilsService) ILMServiceFactory.get(
				DbUtilsService.class, platformId);
		// The lookup relies on the service's default connection and schema, so both are set before
		// it is called.
		dbUtilsService.setDefaultConnection(con);
		dbUtilsService.setDefaultSchema(schemaName);
		return dbUtilsService.getDataTablespaceForTableFromDb(tableName);
	}

	public String getIndexTablespaceFromDb(Connection con, String schemaName,
			String objectName) throws Exception {
		DatabaseMetaData metadata = con.getMetaData();
		String platformName = metadata.getDatabaseProductName();
		int platformId = ILMServiceFactory
				.getPlatformIdForPlatformName(platformName);
		DbUtilsService dbUtilsService = (DbUtilsService) ILMServiceFactory.get(
				DbUtilsService.class, platformId);
		dbUtilsService.setDefaultConnection(con);
		dbUtilsService.setDefaultSchema(schemaName);
		return dbUtilsService.getIndexTablespaceFromDb(objectName);
	}
}
