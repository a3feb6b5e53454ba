/*
 * Sends one notification through AMEmailUtil to a GreenMail SMTP server running inside the test.
 * It then checks the count, subject, sender and body of what arrives.
 */
package com.vallaza.amplatform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

class AMEmailUtilTest {

    @Test
    void sendsTheNotificationThroughTheGivenHost() throws Exception {
        // Port 0 lets the server take any free port. The real port is read back after start.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            // The port reaches AMEmailUtil through the mail.smtp.port system property. The finally
            // block clears it so that later tests do not inherit it.
            System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
            AMEmailUtil util = new AMEmailUtil();
            // generateEmailText returns the body at index 0 and the subject at index 1, as the
            // email call below uses them. "Failed" and "Backup" become "Failed: Backup", and the
            // id 42 shows up as "Job Id: 42".
            String[] text = util.generateEmailText("PLAIN", "Failed", "Backup", "42", "Nightly", "admin");
            util.email("ops@example.com", "scheduler@example.com", "lead@example.com", null, "127.0.0.1", "false", text[1], text[0]);

            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(2, got.length);   // one copy for To, one for CC
            assertEquals("Failed: Backup", got[0].getSubject());
            assertEquals("scheduler@example.com", got[0].getFrom()[0].toString());
            assertTrue(GreenMailUtil.getBody(got[0]).contains("Job Id: 42"));
        } finally {
            System.clearProperty("mail.smtp.port");
            smtp.stop();
        }
    }
}
