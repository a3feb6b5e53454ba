/*
 * Builds the text of a job notification, sends a mail message over SMTP, and finds the mail hosts
 * of an address's domain through DNS. The three public methods keep no state between calls:
 * generateEmailText returns a subject and body pair, email takes a subject and message as separate
 * strings and sends them, and getMX queries DNS on its own. The pair from generateEmailText can be
 * passed to email as its subject and message.
 */
package com.vallaza.amplatform.util;

import com.vallaza.amplatform.exception.AMException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class AMEmailUtil {

	/**
	 * Returns an array whose index 0 holds the subject and index 1 the body; for example, event
	 * "FAILED" and task "Backup" give the subject "FAILED: Backup". The format is compared
	 * case-sensitively with "PLAIN" and "HTML", any other value leaves the body as an empty
	 * string, and a null format throws NullPointerException.
	 */
	public String[] generateEmailText(String istrEmailFormat,
			String istrNotifyEvent, String istrTaskName,
			String istrScheduleJobId, String istrJobName,
			String istrJobOwnerName) throws Exception {

		String[] lobjEmailText = new String[2];

		String lstrEmailSubject = null;
		String lstrEmailBody = "";
		// Lines of the plain-text body end with CRLF.
		String lstrCrlf = "\r\n";

		lstrEmailSubject = istrNotifyEvent + ": " + istrTaskName;

		if (istrEmailFormat.equals("PLAIN")) {
			lstrEmailBody = "*** THIS IS AN CORVANE AUTO NOTIFICATION ALERT ***"
					+ lstrCrlf + lstrCrlf;

			// The buffer starts with the banner, so every field appended below follows it.
			StringBuffer lstrBuff = new StringBuffer(lstrEmailBody);

			lstrBuff.append("Notification Event: " + istrNotifyEvent + lstrCrlf
					+ lstrCrlf);

			lstrBuff.append("Job Details" + lstrCrlf);
			lstrBuff.append("==================" + lstrCrlf);

			lstrBuff.append("Job Id: " + istrScheduleJobId + lstrCrlf);
			lstrBuff.append("Job: " + istrJobName + lstrCrlf);
			lstrBuff.append("Task: " + istrTaskName + lstrCrlf);
			lstrBuff.append("Owner: " + istrJobOwnerName + lstrCrlf + lstrCrlf);

			lstrBuff
					.append("For information on Corvane products, visit:  http://www.corvane.example"
							+ lstrCrlf + lstrCrlf);
			lstrBuff.append(lstrCrlf + lstrCrlf);

			lstrBuff
					.append("You are receiving this auto notification alert because an notification alert has been enabled for you. ");
			lstrBuff
					.append("If this is incorrect or to unsubscribe from this auto notification alert, contact owner of the email or Corvane adminstrator.");

			lstrEmailBody = lstrBuff.toString();

		}

		else if (istrEmailFormat.equals("HTML")) {
			// Font and body tags opened here are closed by the final append, so new HTML sections
			// must be appended before that closing append.
			lstrEmailBody = "<HTML><BODY><FONT FACE=\"Verdana\" size=\"2\">";
			StringBuffer lstrBuff = new StringBuffer(lstrEmailBody);

			lstrBuff
					.append("<B>*** THIS IS AN CORVANE AUTO NOTIFICATION ALERT ***</B><BR><BR>");

			lstrBuff
					.append("<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse; border-width: 0\" width=100% id=\"table1\"> ");
			lstrBuff
					.append("<TR><TD width=\"15%\"><B><FONT size=\"2\">Notification Event</FONT></B></TD>");
			lstrBuff
					.append("<TD width=\"2%\"><B><FONT SIZE=\"2\">:</FONT></B>");
			lstrBuff
					.append("<TD width=\"83%\"><FONT SIZE=\"2\">"
							+ istrNotifyEvent
							+ "</FONT></TD></TR></TABLE> ");

			lstrBuff.append("<BR><B><U>Job Details</U></B><BR>");

			lstrBuff
					.append("<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse; border-width: 0\" width=100% id=\"table2\"> ");
			lstrBuff
					.append("<TR><TD width=\"15%\"><B><FONT size=\"2\">Job ID</FONT></B></TD>");
			lstrBuff
					.append("<TD width=\"2%\"><B><FONT size=\"2\">:</FONT></B>");
			lstrBuff
					.append("<TD width=\"83%\"><FONT size=\"2\">" + istrScheduleJobId + "</FONT></TD></TR> ");

			lstrBuff
					.append("<TR><TD width=\"15%\"><B><FONT size=\"2\">Job</FONT></B></TD>");
			lstrBuff
					.append("<TD width=\"2%\"><B><FONT size=\"2\">:</FONT></B>");
			lstrBuff.append("<TD width=\"83%\"><FONT size=\"2\">"
					+ istrJobName + "</FONT></TD></TR> ");

			lstrBuff
					.append("<TR><TD width=\"15%\"><B><FONT size=\"2\">Task</FONT></B></TD>");
			lstrBuff
					.append("<TD width=\"2%\"><B><FONT size=\"2\">:</FONT></B>");
			lstrBuff.append("<TD width=\"83%\"><FONT size=\"2\">"
					+ istrTaskName + "</FONT></TD></TR> ");

			lstrBuff
					.append("<TR><TD width=\"15%\"><B><FONT size=\"2\">Owner</FONT></B></TD>");
			lstrBuff
					.append("<TD width=\"2%\"><B><FONT size=\"2\">:</FONT></B>");
			lstrBuff.append("<TD width=\"83%\"><FONT size=\"2\">"
					+ istrJobOwnerName + "</FONT></TD></TR></TABLE><BR><BR> ");

			lstrBuff
					.append("<B>For information on Corvane products, visit <A HREF=\"http://www.corvane.example\"><I>http://www.corvane.example</I></A></B>");

			lstrBuff.append("<BR><BR>");

			lstrBuff
					.append("<I><B>You are receiving this auto notification alert because an notification alert has been enabled for you. ");
			lstrBuff
					.append("If this is incorrect or to unsubscribe from this auto notification alert, ccontact owner of the email or Corvane adminstrator.</B></I>");

			lstrBuff.append("</FONT></BODY></HTML>");

			lstrEmailBody = lstrBuff.toString();
		}

		lobjEmailText[0] = lstrEmailSubject;
		lobjEmailText[1] = lstrEmailBody;

		return lobjEmailText;
	}

	/**
	 * Sends one message with the given sender, recipient, optional CC and BCC, subject and text
	 * through the named SMTP host.
	 */
	public void email(String istrTo, String istrFrom, String istrCC,
			String istrBcc, String isrHost, String istrDebug,
			String istrMessage, String istrSubject) throws Exception {

		String lstrTo = istrTo;
		String lstrFrom = istrFrom;
		String lstrCC = istrCC;
		String lstrBcc = istrBcc;
		String lsrHost = isrHost;
		// Boolean.valueOf yields true only for "true" in any letter case; null or any other text
		// turns debugging off.
		boolean lstrDebug = Boolean.valueOf(istrDebug).booleanValue();
		String lstrMessage = istrMessage;
		String lstrSubject = istrSubject;

		try {
			// System.getProperties returns the JVM-wide properties object, so the host set here
			// stays visible to the whole process after the call.
			Properties lobjprops = System.getProperties();
			lobjprops.put("mail.smtp.host", lsrHost);

			// Get session
			Session lobjSession = Session.getDefaultInstance(lobjprops, null);
			lobjSession.setDebug(lstrDebug);

			// Define message
			MimeMessage lobjMsg = new MimeMessage(lobjSession);
			lobjMsg.setFrom(new InternetAddress(lstrFrom));

			// Each of To, CC and BCC is parsed as a single InternetAddress, and a string that does
			// not parse raises AddressException.
			InternetAddress[] lobjAddress = { new InternetAddress(lstrTo) };
			lobjMsg.setRecipients(Message.RecipientType.TO, lobjAddress);

			// CC and BCC are added only when the string is neither null nor empty.
			if (!(lstrCC == null) && !(lstrCC.equals(""))) {
				InternetAddress[] lobjCC = { new InternetAddress(lstrCC) };
				lobjMsg.setRecipients(Message.RecipientType.CC, lobjCC);
			}

			if (!(lstrBcc == null) && !(lstrBcc.equals(""))) {
				InternetAddress[] lObjBcc = { new InternetAddress(lstrBcc) };
				lobjMsg.setRecipients(Message.RecipientType.BCC, lObjBcc);
			}

			lobjMsg.setSubject(lstrSubject);
			// setText gives the message a text/plain body.
			lobjMsg.setText(lstrMessage);
			lobjMsg.setSentDate(new Date());

			// Send message
			Transport.send(lobjMsg);

		} catch (Exception e) {
			// Every failure, from address parsing to sending, reaches the caller wrapped in
			// AMException.
			throw new AMException(e);
		}
	}

	/**
	 * Returns the list of mail host names found in the MX records of the
	 * domain of the passed e-mail address. If no MX record exists, the A
	 * records of the domain are used instead.
	 * 
	 * @param EmailString
	 *            An Email address whose domain is looked up.
	 * @throws Exception
	 */
	public static ArrayList getMX(String EmailString) throws Exception {

		Hashtable env = new Hashtable();
		String hostName = "";

		// Everything after the first "@" up to any next "@" is taken as the domain; an address
		// with no "@" makes index 1 throw ArrayIndexOutOfBoundsException.
		String[] emailSplit = EmailString.split("@");
		hostName = emailSplit[1];
		env.put("java.naming.factory.initial",
				"com.sun.jndi.dns.DnsContextFactory");
		// The context is created before the try, so the finally block closes only a context that
		// was actually built.
		DirContext ictx = new InitialDirContext(env);
		try {

		Attributes attrs = ictx.getAttributes(hostName, new String[] { "MX" });
		Attribute attr = attrs.get("MX");

		// A domain with no MX record falls back to its A records; when neither exists, an
		// Exception naming the domain is thrown.
		if (attr == null || attr.size() == 0) {
			attrs = ictx.getAttributes(hostName, new String[] { "A" });
			attr = attrs.get("A");
			if (attr == null) {
				throw new Exception("No match for name '" + hostName + "'");
			}
		}
		/* split the mx info into arraylist */
		ArrayList res = new ArrayList();
		NamingEnumeration en = attr.getAll();

		while (en.hasMore()) {
			String x = (String) en.next();
			// An MX value such as "10 mail.example.com." splits into preference and host, and the
			// last element is taken and stripped to "mail.example.com"; an A value has a single
			// element, so the whole value is used.
			String f[] = x.split(" ");
			// MX entries are "<preference> <host>", A entries only "<address>"
			int hostIdx = f.length - 1;

			// strip any trailing dot
			if (f[hostIdx].endsWith(".")) {
				f[hostIdx] = f[hostIdx].substring(0, f[hostIdx].length() - 1);
			}

			res.add(f[hostIdx]);
		}
		// Hosts come back in the order DNS enumerated them, not sorted by MX preference.
		return res;
		} finally {
			ictx.close();
		}
	}

	/**
	 * Returns a fixed version string and never throws, despite the declared Exception.
	 */
	public static String getVersion() throws Exception {
		return "6";
	}
}
