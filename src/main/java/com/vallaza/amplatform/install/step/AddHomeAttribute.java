/*
 * Adds one attribute value row for repository ID 0. Run looks up ATTR_ID in AM_DATA_REP_ATTR by
 * name. It then builds an INSERT whose ID column and date expression depend on the resolved
 * database type, binds the ID and the resolved value, and commits. The result set, statement and
 * connection are closed in finally on every path.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class AddHomeAttribute extends StepPlugin
{
    /**
     * If several attributes share the name, only the first returned row is used.
     */
    static final String QUERY_ATTR_ID =
        "SELECT ATTR_ID FROM AM_DATA_REP_ATTR WHERE ATTR_NAME = ?";
    
    /**
     * The args are resource name, attribute name and value, and the value goes through the name
     * resolver. Returns 1 when the attribute is unknown, the database type is unsupported or an
     * exception has been logged, otherwise 0.
     */
    public int Run(String[] args)
    {
        final int RESOURCE = 0;
        final int ATTRIBUTE = 1;
        final int VALUE = 2;
        
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        
        try {
            // An args array with fewer than three entries throws ArrayIndexOutOfBoundsException,
            // which the catch below turns into a return of 1.
            String attrName = args[ATTRIBUTE];
            String lstrResource = args[RESOURCE];
            NameResolver nr = getManifest().getNameResolver();
            String attrValue = nr.Resolve(args[VALUE]);
            
            DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
            con = dbDef.getConnection();
            
            //find the attribute ID by attribute name
            pstmt = con.prepareStatement(QUERY_ATTR_ID);
            pstmt.setString(1, attrName);
            rset = pstmt.executeQuery();
            int attrId = -1;
            if( rset.next() ) {
                attrId = rset.getInt("ATTR_ID");
            } else {
                //Attr id not found
                getLogger().error("Cannot find Attribure " + attrName +
                                  " in the database. Make sure " +
                                  "AddHomeAttribute step is being " +
                                  "called after populating " +
                                  "AM_DATA_REP_ATTR table");
                // Returns before any insert, and finally still closes the open result set,
                // statement and connection.
                return 1;
            }

            String idColName = null;
            String idColValue = null;
            String dateField = null;
            
            String type = nr.Resolve(dbDef.getType());
            // Oracle and DB2 take ATTR_VALUE_ID from the sequence, while for SQL Server the column
            // is left out of the insert. The DB2 check is a case-sensitive prefix on the
            // resolved type.
            if( "ORACLE".equalsIgnoreCase(type) ) {
                idColName = "ATTR_VALUE_ID, ";
                idColValue = "AM_DATA_REP_ATTR_VALUES_S.NEXTVAL, ";
                dateField = "SYSDATE";
            }
            else if( type.startsWith("DB2") ) {
                idColName = "ATTR_VALUE_ID, ";
                idColValue = "NEXT VALUE FOR AM_DATA_REP_ATTR_VALUES_S, ";
                dateField = "CURRENT TIMESTAMP";
            }
            else if( "MICROSOFT_SQL_SERVER".equalsIgnoreCase(type) ) {
                idColName = "";
                idColValue = "";
                dateField = "getDate()";
            }
            else {
                getLogger().error("This step does not support " + type + 
                                    " database");
                return 1;
            }

            // For Oracle this yields "VALUES(AM_DATA_REP_ATTR_VALUES_S.NEXTVAL,  ?, 0, ?, SYSDATE,
            // 0, SYSDATE, 0)". The first placeholder is ATTR_ID and the second is ATTR_VALUE,
            // while REP_ID and both AMUID columns are fixed at 0.
            String sql =
                "INSERT INTO AM_DATA_REP_ATTR_VALUES (" +
                idColName +
                "ATTR_ID, REP_ID, " +
                "ATTR_VALUE, CREATION_DATE, " +
                "CREATED_BY_AMUID, LAST_UPDATE_DATE, " +
                "LAST_UPDATED_BY_AMUID) " +
                "VALUES(" + idColValue + " ?, 0, ?, " + dateField + ", 0, " 
                + dateField + ", 0)";
              
            // The lookup cursor and statement are closed here because pstmt is reassigned next,
            // and finally only sees the last statement.
            rset.close();
            pstmt.close();
            
            pstmt = con.prepareStatement(sql);
            pstmt.setInt(1, attrId);
            // A null value and the text "null" in any case are both stored as SQL NULL, so the
            // literal string "null" cannot be written.
            if( attrValue == null || "null".equalsIgnoreCase(attrValue) ) {
                pstmt.setNull(2, Types.VARCHAR);
            }
            else {
                pstmt.setString(2, attrValue);
            }
            pstmt.executeUpdate();
            // The insert is committed explicitly before finally closes the connection.
            con.commit();
        }catch(Exception e) {
            // Any failure, including a failed insert or commit, is logged with its stack trace and
            // reported as 1.
            getLogger().error(e.getMessage(), e);
            return 1;
        }
        finally {
            // Closing an already closed result set is a no-op under JDBC, and close errors are
            // swallowed so the connection still gets closed.
            if (rset != null) {
                try {
                    rset.close();
                } catch (SQLException e) {}
            }
            
            if( pstmt != null ) {
                try {
                    pstmt.close();
                } catch (SQLException e) {}
            }
            
            
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                }
            }
        }

        return 0;
    }
}
