import com.valmeto.ilm.schema.upgrade.util.UpgradeHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Writes the script that would bring a repository schema to a schema XML file, without running it
 * (UpgradeHelper.generateUpgradeSchemaScript), and checks engine versions against a required one
 * the way the Data Visualization install does (UpgradeHelper.doesDatabaseNeedAnUpgrade).
 *
 *   java -cp 'target/classes:target/lib/*' SchemaUpgradeExample <driver class> <jdbc-url> <user> <password>
 *       <schema> <schema.xml> <script.sql> <data tablespace> <index tablespace> [<engine version> ...]
 */
public class SchemaUpgradeExample {
    public static void main(String[] args) throws Exception {
        if (args.length < 9) {
            System.err.println("usage: SchemaUpgradeExample <driver class> <jdbc-url> <user> <password> <schema> <schema.xml>"
                    + " <script.sql> <data tablespace> <index tablespace> [<engine version> ...]");
            System.exit(2);
        }
        UpgradeHelper helper = UpgradeHelper.getInstance();
        Class.forName(args[0]);
        try (Connection con = DriverManager.getConnection(args[1], args[2], args[3])) {
            String platformName = con.getMetaData().getDatabaseProductName();
            helper.generateUpgradeSchemaScript(con, args[4], platformName, args[5], args[6], args[7], args[8]);
        }
        System.out.print(new String(Files.readAllBytes(Paths.get(args[6]))));
        for (int i = 9; i < args.length; i++) {
            System.out.println("ILM Engine " + args[i] + " meets 5.3.5: " + helper.doesDatabaseNeedAnUpgrade("5.3.5", args[i]));
        }
    }
}
