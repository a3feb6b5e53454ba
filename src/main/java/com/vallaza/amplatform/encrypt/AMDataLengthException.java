package com.vallaza.amplatform.encrypt;

/**
 * this exception is thrown if a buffer that is meant to have output
 * copied into it turns out to be too short. 
 */
public class AMDataLengthException extends AMRuntimeAMCryptoException
{
    /**
     * base constructor.
     */
     public AMDataLengthException()
    {
    }

    /**
     * create a AMDataLengthException with the given message.
     *
     * @param istrMessage the message to be carried with the exception.
     */
     public AMDataLengthException(
        String istrMessage)
    {
        super(istrMessage);
    }

	private String getClassName() { return getClass().getName(); }
	public static String getVersion() throws Exception { String lstrVersion="1"; return lstrVersion ; }
}
