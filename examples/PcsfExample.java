import com.valmeto.pcsf.common.LoptMsg;
import com.valmeto.pcsf.common.exception.PCSFException;
import com.valmeto.pcsf.common.sso.PCSFSession;
import com.valmeto.pcsf.common.sso.SSOClient;
import com.valmeto.pcsf.licenseoptions.LicenseOptions;

/**
 * The pcsf library as a caller uses it: the display names of the licence options, then a sign-in
 * to a domain with a user and password, a sign-in with the credential it gave, its renewal and a
 * refused sign-in.
 *
 *   java -Dpcsf.sso.user=admin -Dpcsf.sso.password=secret -cp 'target/classes:target/lib/*' \
 *       PcsfExample <domain> <user> <password>
 */
public class PcsfExample {

    public static void main(String[] args) throws PCSFException {
        for (String option : LicenseOptions.FLAGS) {
            System.out.println(option + " = " + LoptMsg.getText(LoptMsg.valueOf(option)));
        }
        System.out.println(LicenseOptions.OPTIONS.length + " options, e.g. " + LoptMsg.OPT_DATA_ARCHIVE.getInfaMessage());

        SSOClient client = new SSOClient(args[0]);
        PCSFSession session = client.authenticate(args[1], "local", args[2], "AdminService");
        System.out.println("signed in as " + args[1] + ", credential " + session.getCredential());
        PCSFSession again = client.authenticate(session.getCredential(), "AdminService");
        System.out.println("signed in with that credential, new credential " + again.getCredential());
        client.authenticateAndRenewExistingSession(session, "AdminService");
        System.out.println("renewed, credential " + session.getCredential());
        try {
            client.authenticate(args[1], "local", args[2] + "-wrong", "AdminService");
        } catch (PCSFException e) {
            System.out.println("wrong password: " + e.getMessage());
        }
    }
}
