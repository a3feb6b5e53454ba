package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.exception.AMException;

/**
 * AMDBException class is used for creating exceptions.
 * <p>
 * AMDBException is extension of AMException
 * </p>
 *
 * @see AMException
 */
public class AMDBException extends AMException
{
	/**
	 * Constructor which uses the super constructor for AMException.
	 *
	 * @param thrownException - The Exception that was thrown.
	 */
	public AMDBException(Throwable thrownException)
	{
		super(thrownException);
		// Every constructor logs through the shared statement logger, so an AMDBException wrapped
		// in another one is logged once per wrapping.
		AMDBStatementManager.gobjStatementLogger.error(thrownException.getMessage());
	}

	/**
	 * Constructor which uses the super constructor for AMException with extra
	 * message.
	 *
	 * @param thrownException - The Object that was thrown.
	 * @param istrMsg - Additional message that describes the error situation.
	 */
	public AMDBException(Throwable thrownException, String istrMsg)
	{
		super(thrownException, istrMsg);
		// The extra message is logged together with the cause, not the cause's own message.
		AMDBStatementManager.gobjStatementLogger.error(istrMsg, thrownException);
	}

	public AMDBException(String s)
	{
		super(s);
		AMDBStatementManager.gobjStatementLogger.error(s);
	}

	private String getClassName()
	{
		return this.getClass().getName();
	}
	
	public static String getVersion()throws Exception {
		return "7";
	}
}
