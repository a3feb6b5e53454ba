/*
 * Reads settings stored as named attributes of the home repository and looks up a platform id from
 * a statement template, in both cases using a connection the caller opened and keeps open. Each
 * method closes only the statement and result set it creates. main opens its own connection, reads
 * three attributes and feeds them through two chained Encryptor.decrypt calls.
 */
package com.valmeto.installer.db.util;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.Statements;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class HomeRepoAttributeUtil {

	/**
	 * Joins attribute names to their values for repository id 0 and returns the first match's
	 * ATTR_VALUE, or null when no row matches.
	 */
	public static String getAttributeValue(String attrName, Connection con) throws SQLException{
		String attrQuery = "SELECT  ATTR_VAL.ATTR_VALUE  FROM   "+
				"AM_DATA_REP_ATTR ATTR,"+
				"AM_DATA_REP_ATTR_VALUES ATTR_VAL "+
				" WHERE  ATTR_VAL.REP_ID = ? "+
				"AND ATTR_VAL.ATTR_ID = ATTR.ATTR_ID "+
				"AND ATTR.ATTR_NAME = ? ";

		PreparedStatement prepStatement = con.prepareStatement(attrQuery);
		ResultSet rs = null;
		try {
			// The repository id is fixed at 0, so attributes stored under any other id are never
			// read.
			prepStatement.setInt(1, 0);
			prepStatement.setString(2, attrName);

			rs = prepStatement.executeQuery();
			if(rs.next()){
				return rs.getString("ATTR_VALUE");
			}else{
				return null;
			}
		} finally {
			// The nested finally still closes the statement when closing the result set throws.
			try {
				if (rs != null)
					rs.close();
			} finally {
				prepStatement.close();
			}
		}
	}
	
	/**
	 * Returns an empty string when the query finds no row.
	 */
	public static String getPlatformId(Connection conn, String dbType, String dbVersion) {
        String platformId = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sqlStmt = Statements.PLATFORM_AM_PLATFORM_ID_SELECT.replace("&platformName", dbType);
        // dbVersion must not be null because it is trimmed before the query is prepared.
        sqlStmt = sqlStmt.replace("&version", dbVersion.trim());
        try {
            pstmt = conn.prepareStatement(sqlStmt);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                platformId = rs.getString(1);
            }
            return platformId;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            // The SQLException is wrapped in an unchecked exception, so callers need not declare
            // it.
            throw new RuntimeException(sqle + sqle.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // ignore
            }
            try {
                if (rs != null)
                    rs.close();
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // ignore
            }
        }

    }

	public static void main(String[] args) {
		try{
			//DRIVERMANAGER load
            Class.forName(InstallerConstants.MICROSOFT_SQL_SERVER_DRIVER);
			Connection conn = DriverManager.getConnection("jdbc:informatica:sqlserver://203.0.113.10:1433;databaseName=AMHOME_0119", "sa", "<password>");
			String encKey = HomeRepoAttributeUtil.getAttributeValue("HOME_ENC_KEY",conn );
			String appsPwd = HomeRepoAttributeUtil.getAttributeValue("APPS_PASSWORD",conn );
			String host = HomeRepoAttributeUtil.getAttributeValue("HOST",conn );
			
			Encryptor encryptor = new Encryptor();
			// The output of this decrypt call is the first argument to the next one, so the order
			// of the two calls matters.
			String decKey = encryptor.decrypt("AMHOME_0119"+host,encKey );
			String decPwd = encryptor.decrypt(decKey,appsPwd );
			System.out.println("pawd " + decPwd);
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

}
