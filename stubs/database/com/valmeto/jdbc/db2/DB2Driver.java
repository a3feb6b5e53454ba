/*
 * Stand-in for the JDBC driver class com.valmeto.jdbc.db2.DB2Driver (DB2 driver the installer names):
 * hands every connection on to H2 through the database stand-in (dbstandin.StandinDriver).
 */
package com.valmeto.jdbc.db2;

public class DB2Driver extends dbstandin.StandinDriver {
    static {
        register(new DB2Driver());
    }

    public DB2Driver() {
        super("db2");
    }
}
