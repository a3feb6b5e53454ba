package com.vallaza.amplatform.encrypt;

/**
 * the foundation class for the exceptions thrown by the crypto packages.
 */
public class AMCryptoException extends Exception
{
    /**
     * base constructor.
     */
     public AMCryptoException()
    {
    }

    /**
     * create a AMCryptoException with the given message.
     *
     * @param istrMessage the message to be carried with the exception.
     */
     public AMCryptoException(
        String istrMessage)
    {
        super(istrMessage);
    }

	private String getClassName() { return getClass().getName(); }
	public static String getVersion() throws Exception { String lstrVersion="1"; return lstrVersion ; }
}
