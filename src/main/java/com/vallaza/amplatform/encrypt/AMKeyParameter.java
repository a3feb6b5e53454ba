package com.vallaza.amplatform.encrypt;

/**
 * a cipher key parameter.
 */
public class AMKeyParameter implements AMCipherParameters
{
    private byte[] gbytKey;

    /**
     * @param ibytKey the key to be used.
     */
    public AMKeyParameter(
        byte[]      ibytKey)
    {
        this(ibytKey,  0, ibytKey.length);
    }

    /**
     * @param ibytKey the key to be used.
     * @param iintKeyOff offset into the byte array the key starts at.
     * @param iintKeyLen length of the key in the byte array.
     */
    public AMKeyParameter(
        byte[]  ibytKey,
        int     iintKeyOff,
        int     iintKeyLen)
    {
        gbytKey = new byte[iintKeyLen];

        System.arraycopy(ibytKey,  iintKeyOff, gbytKey,  0, iintKeyLen);
    }


    public byte[] getKey()
    {
        return gbytKey;
    }
    private String getClassName() { return getClass().getName(); }
	public static String getVersion() throws Exception { String lstrVersion="1"; return lstrVersion ; }
}
