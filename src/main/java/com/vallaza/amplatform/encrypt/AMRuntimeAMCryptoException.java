package com.vallaza.amplatform.encrypt;

/**
 * the foundation class for the runtime exceptions thrown by the crypto packages.
 */
public class AMRuntimeAMCryptoException extends RuntimeException
{

    /**
     * base constructor.
     */
     public AMRuntimeAMCryptoException()
    {
    }

    /**
     * create a AMRuntimeAMCryptoException with the given message.
     *
     * @param istrMessage the message to be carried with the exception.
     */
     public AMRuntimeAMCryptoException(
        String istrMessage)
    {
        super(istrMessage);
    }


	private String getClassName() { return getClass().getName(); }
	public static String getVersion() throws Exception { String lstrVersion="1"; return lstrVersion ; }
}
