/*
 * Stand-in for the JDBC driver class com.valmeto.jdbc.sqlserver.SQLServerDriver (SQL Server driver the installer names):
 * hands every connection on to H2 through the database stand-in (dbstandin.StandinDriver).
 */
package com.valmeto.jdbc.sqlserver;

public class SQLServerDriver extends dbstandin.StandinDriver {
    static {
        register(new SQLServerDriver());
    }

    public SQLServerDriver() {
        super("sqlserver");
    }
}
