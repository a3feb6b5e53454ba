/*
 * Stand-in for the Oracle driver's oracle.jdbc.OracleResultSet: the result sets the Oracle
 * stand-in hands out implement it; getBLOB gives a BLOB column as an oracle.sql.BLOB.
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import oracle.sql.BLOB;

public interface OracleResultSet extends ResultSet {
    BLOB getBLOB(String column) throws SQLException;
}
