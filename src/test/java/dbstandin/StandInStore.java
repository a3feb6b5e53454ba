package dbstandin;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Gives a test class a store folder of its own for the database stand-in, with no DB2 accounts
 * listed (only the users granted CONNECT), and puts both settings back after the class.
 */
public class StandInStore implements BeforeAllCallback, AfterAllCallback {

    private static final String DIR = "dbstandin.dir", DB2_USERS = "dbstandin.db2.users";

    private String dir, db2Users;
    private File store;

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        store = Files.createTempDirectory("dbstandin").toFile();
        dir = System.setProperty(DIR, store.getPath());
        db2Users = System.clearProperty(DB2_USERS);
    }

    @Override
    public void afterAll(ExtensionContext context) {
        restore(DIR, dir);
        restore(DB2_USERS, db2Users);
        FileUtils.deleteQuietly(store);
    }

    private static void restore(String name, String value) {
        if (value != null) {
            System.setProperty(name, value);
        } else {
            System.clearProperty(name);
        }
    }
}
