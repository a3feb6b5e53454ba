package com.vallaza.amplatform.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Common exception for AM exceptions.
 *
 */
public class AMException extends Exception {
    /**
     * The constructors that take a nested exception print its trace into this buffer through pw.
     */
    private StringWriter sw = new StringWriter();
    protected PrintWriter pw = new PrintWriter(sw);
    protected Throwable ex;

	public AMException(String s) {
		super(s);
	}

	public AMException(Throwable thrownException) {
		super(thrownException);

	        // Assigned before printStackTrace(pw) so that call takes the nested branch; otherwise
	        // the trace would go to System.err instead of the buffer.
	        ex = thrownException;
	        printStackTrace(pw);
	}

	public AMException(Throwable thrownException, String istrMsg) {
		super(istrMsg, thrownException);

	        ex = thrownException;
	        printStackTrace(pw);
	}

	/**
     * Prints this exception and the nested one to the given writer,
     * or the plain stack trace to System.err when there is no nested exception.
     */

	public void printStackTrace(PrintWriter pw) {
	    // With no nested exception the writer argument is ignored and the trace goes to
	    // System.err.
	    if (ex == null) {
	        super.printStackTrace();
	    } else {
	        pw.println(this);
	        ex.printStackTrace(pw);
	    }
	}

	/**
	 * Returns the detail message, including the message from the nested exception
	 */
	public String getMessage() {
		if (ex == null) {
		    return super.getMessage();
		} else {
		    // A message "load failed" with a nested IOException("x") gives "load failed; nested
		    // exception is: \n\tjava.io.IOException: x". A null message drops the prefix, leaving
		    // a leading space.
		    return (super.getMessage()==null ? "" : super.getMessage() + ";") + " nested exception is: \n\t" + ex.toString();
		}
	}

        /**
         * Lines end in CRLF; the cause line reads "cause:null" when there is no cause.
         */
        public static String getStackTrace(Exception ex) {
            StackTraceElement[] stks=ex.getStackTrace();
            StringBuffer sb = new StringBuffer();
	    sb.append("message:"+ex.getMessage()+"\r\n");
	    sb.append("cause:" + ex.getCause());
            for(int i=0 ; i<stks.length;  i++)
                sb.append("\r\n" +stks[i].toString());
            sb.append("\r\n");
            return sb.toString();
        }
        
        private String getClassName() {
            return this.getClass().getName();
        }

        /**
         * Returns the version.
         *
         */
        public static String getVersion() throws Exception {
            return "13";
        }

}
