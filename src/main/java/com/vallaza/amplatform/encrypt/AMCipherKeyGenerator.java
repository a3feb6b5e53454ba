package com.vallaza.amplatform.encrypt;

import java.security.SecureRandom;

/**
 * a basic symmetric key generator.
 */
public class AMCipherKeyGenerator
{
    /** stored secure random source */
	protected SecureRandom gobjRandom;
    /** stored key length in bytes */
	protected int gintStrength;

    /**
     * default constructor.
     */
     public AMCipherKeyGenerator() { }

    /**
     * initialise the key generator - the strength in bits is rounded
     * up to whole bytes.
     *
     * @param iobjParam the parameters to be used for key generation
     */
        public void init(AMKeyGenerationParameters iobjParam)
        {
                gobjRandom = iobjParam.getRandom();
                gintStrength = (iobjParam.getStrength() + 7) / 8;
        }

    /**
     * generate a secret key.
     *
     * @return the byte array of the generated key
     */
    public byte[] generateKey()
    {
        byte[]    lbytKey = new byte[gintStrength];
        gobjRandom.nextBytes(lbytKey);
        return lbytKey;
    }

	private String getClassName() { return getClass().getName(); }
	public static String getVersion() throws Exception { String lstrVersion="1"; return lstrVersion ; }
}
