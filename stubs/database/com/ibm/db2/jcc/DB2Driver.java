/*
 * Stand-in for the JDBC driver class com.ibm.db2.jcc.DB2Driver (IBM's DB2 driver):
 * hands every connection on to H2 through the database stand-in (dbstandin.StandinDriver).
 */
package com.ibm.db2.jcc;

public class DB2Driver extends dbstandin.StandinDriver {
    static {
        register(new DB2Driver());
    }

    public DB2Driver() {
        super("db2");
    }
}
