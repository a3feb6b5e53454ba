/*
 * Stand-in for the JDBC driver class oracle.jdbc.OracleDriver (Oracle thin driver):
 * hands every connection on to H2 through the database stand-in (dbstandin.StandinDriver).
 */
package oracle.jdbc;

public class OracleDriver extends dbstandin.StandinDriver {
    static {
        register(new OracleDriver());
    }

    public OracleDriver() {
        super("oracle");
    }
}
