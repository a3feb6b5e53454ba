/*
 * Stand-in for the JDBC driver class com.microsoft.sqlserver.jdbc.SQLServerDriver (Microsoft's SQL Server driver):
 * hands every connection on to H2 through the database stand-in (dbstandin.StandinDriver).
 */
package com.microsoft.sqlserver.jdbc;

public class SQLServerDriver extends dbstandin.StandinDriver {
    static {
        register(new SQLServerDriver());
    }

    public SQLServerDriver() {
        super("microsoft");
    }
}
