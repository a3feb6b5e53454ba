/*
 * Stand-in for the JDBC driver class oracle.jdbc.driver.OracleDriver (Oracle thin driver, former name):
 * hands every connection on to H2 through the database stand-in (dbstandin.StandinDriver).
 */
package oracle.jdbc.driver;

public class OracleDriver extends dbstandin.StandinDriver {
    static {
        register(new OracleDriver());
    }

    public OracleDriver() {
        super("oracle");
    }
}
