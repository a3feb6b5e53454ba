/*
 * Runs the platform utilities one section at a time and prints each result: the notification
 * e-mail text (sent only when a host and address are given), locale formatting, file operations,
 * XPath look-ups, the cache, validators, and the system and run-time environment. The file steps
 * share one scratch folder. They run in order: it is created and filled, the XML reader parses the
 * file written there, and the folder is deleted only after the last read from it.
 */
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import com.vallaza.amplatform.util.AMCache;
import com.vallaza.amplatform.util.AMEmailUtil;
import com.vallaza.amplatform.util.AMIoHelper;
import com.vallaza.amplatform.util.AMLocaleUtil;
import com.vallaza.amplatform.util.AMRuntimeEnv;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.amplatform.util.AMTypeUtil;
import com.vallaza.amplatform.util.AMTypeValidator;
import com.vallaza.amplatform.util.AMUtil;
import com.vallaza.amplatform.xml.AMXML;

/**
 * Calls the small utilities of com.vallaza.amplatform.util (and AMXML) and prints what comes back.
 * With an SMTP server given, it also sends a notification e-mail through it.
 *
 * Usage: UtilExample [smtp-host[:port] to-address]
 */
public class UtilExample {

    public static void main(String[] args) throws Exception {
        // e-mail: the notification text, sent when an SMTP server is given
        AMEmailUtil mail = new AMEmailUtil();
        // The printout treats [0] as the subject, and the send below passes [1] then [0], so the
        // array carries subject and body in that order.
        String[] text = mail.generateEmailText("PLAIN", "Completed", "Backup", "42", "Nightly backup", "admin");
        System.out.println("email subject: " + text[0]);
        if (args.length >= 2) {
            // "mailhost:2525" gives host "mailhost" and port "2525"; with no colon the array has
            // one element and mail.smtp.port is left as it was.
            String[] hostPort = args[0].split(":");
            if (hostPort.length > 1)
                System.setProperty("mail.smtp.port", hostPort[1]);
            mail.email(args[1], "scheduler@localhost", null, null, hostPort[0], "false", text[1], text[0]);
            System.out.println("email sent to " + args[1] + " through " + args[0]);
        }

        // locale formatting
        Date when = AMUtil.getDate("2024-03-05 09:30:00.0");
        // The same values go through each locale so that grouping, decimal and currency marks can
        // be compared line by line.
        for (Locale l : new Locale[] { Locale.US, Locale.GERMANY, Locale.FRANCE }) {
            System.out.println(l + ": " + AMLocaleUtil.applyNumberFormat(l, 1234567.891, null)
                    + " | " + AMLocaleUtil.applyNumberFormat(l, 1234.5, "currency")
                    + " | " + AMLocaleUtil.applyNumberFormat(l, 0.25, "percent")
                    + " | " + AMLocaleUtil.applyDateFormat(l, when, "long")
                    + " | " + AMLocaleUtil.applyTimeFormat(l, when, "short")
                    + " | " + AMLocaleUtil.applyDateTimeFormat(l, "03/05/2024 02:30"));
        }

        // file operations in a scratch folder
        File work = new File(System.getProperty("java.io.tmpdir"), "UtilExample-" + System.currentTimeMillis());
        // The millisecond suffix gives each run its own folder; src lies two levels down, so
        // makeDirectory must create the parents too.
        String src = work + "/src/conf";
        System.out.println("makeDirectory " + src + ": " + AMIoHelper.makeDirectory(src));
        // Try-with-resources closes the writer, so the XML is complete on disk before it is
        // copied, backed up, listed and parsed below.
        try (FileWriter w = new FileWriter(src + "/app.xml")) {
            w.write("<app><db host='localhost' port='1521'/><sql label='count'><![CDATA[select count(*) from t]]></sql>"
                    + "<module>core</module><module>web</module></app>");
        }
        // notes.txt has the same content but a name outside the "*.xml;*.bak" pattern, so the
        // listing below shows what the pattern keeps out.
        AMIoHelper.copyFile(src + "/app.xml", src + "/notes.txt");
        AMIoHelper.backupFile(src + "/app.xml");
        System.out.println("*.xml;*.bak files: " + Arrays.toString(AMIoHelper.getDirFiles(src, "*.xml;*.bak", false)));
        // This runs after the copy and the backup, so every file made so far is in the copied
        // tree.
        AMIoHelper.copyDir(work + "/src", work + "/copy", true);
        System.out.println("copied: " + Arrays.toString(AMIoHelper.getDirFiles(work + "/copy/conf", null, false)));
        AMIoHelper.chmod(src + "/app.xml", "600");
        System.out.println("free space (bytes): " + AMIoHelper.getFreeSpace(work.getPath()));

        // XPath look-ups
        AMXML xml = new AMXML(new File(src + "/app.xml"));
        System.out.println("db port: " + xml.getAttributeValue("/app/db", "port"));
        System.out.println("modules: " + xml.getTextNodeValueList("/app/module"));
        // The predicate picks the sql element by its label attribute rather than by position.
        System.out.println("sql 'count': " + xml.getCData(xml.selectSingleNode("/app/sql[@label='count']")));
        System.out.println("db as XML: " + xml.getXMLList("/app/db"));
        // sql.xml is written inside the scratch folder and read back on the next line, which must
        // happen before delDir removes it.
        xml.saveXML(xml.selectSingleNode("/app/sql"), work + "/sql.xml");
        System.out.println("saved: " + new String(java.nio.file.Files.readAllBytes(new File(work, "sql.xml").toPath())));
        // This comes last among the file steps because every earlier one reads from the folder.
        System.out.println("delDir: " + AMIoHelper.delDir(work.getPath()));

        // shared cache
        AMCache.newInstance().setCacheValue("release", "5.2.1");
        // A second newInstance call reads the value, so the output shows whether instances share
        // one store.
        System.out.println("cached release: " + AMCache.newInstance().getCacheValue("release"));

        // validation and release comparison
        System.out.println("isEmailAddress(admin@example.com): " + AMTypeValidator.isEmailAddress("admin@example.com")
                + ", isInteger(12a): " + AMTypeValidator.isInteger("12a") + ", isFloat(1e3): " + AMTypeValidator.isFloat("1e3")
                + ", isAnyDirectory(C:\\Program Files): " + AMTypeValidator.isAnyDirectory("C:\\Program Files")
                + ", isDirectory(/opt): " + AMTypeValidator.isDirectory("/opt"));
        // "5.10" and "5.9" are a pair on which reading them as decimals and comparing part by part
        // give opposite answers.
        System.out.println("releaseCompare(5.10, 5.9): " + AMTypeUtil.releaseCompare("5.10", "5.9")
                + ", toNum(17): " + AMTypeUtil.toNum("17"));

        // system properties and run-time environment
        System.out.println("OS " + AMSysProperties.getOSName() + " (" + AMSysProperties.getOSShortName() + "), unix "
                + AMSysProperties.isUnix() + ", Java " + AMSysProperties.getJavaVersion() + " from " + AMSysProperties.getJavaHome());
        System.out.println("host " + AMRuntimeEnv.getHostName() + " / " + AMRuntimeEnv.getIpAddr()
                + ", isLocalHost(localhost): " + AMRuntimeEnv.isLocalHost("localhost"));
        // split always returns at least one element, so cp[0] exists even for an empty class path.
        String[] cp = AMRuntimeEnv.getClassPath().split(File.pathSeparator);
        System.out.println("class path: " + cp.length + " entries, first " + cp[0] + " on it: " + AMRuntimeEnv.isOnClassPath(cp[0]));
        AMRuntimeEnv.addToClassPath("/tmp/extra.jar");
        System.out.println("after addToClassPath(/tmp/extra.jar), on class path: " + AMRuntimeEnv.isOnClassPath("/tmp/extra.jar"));
    }
}
