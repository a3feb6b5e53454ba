package com.valmeto.installer.db.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Checked exception whose message and stack trace also carry the nested throwable passed to the
 * constructor, if there is one.
 */
public class AMException extends Exception{
	private StringWriter sw = new StringWriter();
	protected PrintWriter pw = new PrintWriter(sw);

	protected Throwable ex;

	/**
	 * Constructor which takes the plain message
	 * @param istrMsg
	 */
	public AMException(String istrMsg) {
		super(istrMsg);
	}

	/**
	 * Constructor which takes a throwable as an argument.
	 * @param exp
	 */
	public AMException(Throwable exp) {
		super(exp);

		ex = exp;

		this.printStackTrace(pw);
	}

	/**
	 * Constructor which takes a throwable and a plain message.
	 * @param exp
	 * @param istrMsg
	 */
	public AMException(Throwable exp, String istrMsg) {
		super(istrMsg, exp);

		ex = exp;

		this.printStackTrace(pw);
	}

	/**
	 * Prints the exception stack trace.
	 * @param pwIn
	 */
	public void printStackTrace(PrintWriter pwIn) {

		// With no nested throwable, the trace goes to standard error, not to pwIn.
		if(ex == null) {
			super.printStackTrace();
		} else { 
			pwIn.println(this);
			ex.printStackTrace(pwIn);
		}
	}

	/**
	 * Get the message.
	 */
	public String getMessage() {
		if (ex == null)
			return super.getMessage();
		// Message "x" gives "x; nested exception is: \n\t" plus the cause's toString(); a null
		// message leaves no "x;" part, so the text starts with " nested exception is:".
		return (super.getMessage() == null ? "" : super.getMessage()
				+ ";") + " nested exception is: \n\t" + ex.toString();
	}
	/**
	 * Output is a "message:" line, then "cause:", then one CRLF-prefixed line per stack frame,
	 * ending with CRLF.
	 */
	public static String getStackTrace(Exception ex) {
		StackTraceElement[] stks = ex.getStackTrace();

		StringBuffer sb = new StringBuffer();

		sb.append("message:" + ex.getMessage() + "\r\n");
		sb.append("cause:" + ex.getCause());

		for (int i = 0; i < stks.length; i++) {
			sb.append("\r\n" + stks[i].toString());
		}

		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Return the name of the class.
	 * @return
	 */    
	private String getClassName(){
		return getClass().getName();
	}

	public static String getVersion() throws Exception {
		return "13";
	}

}
