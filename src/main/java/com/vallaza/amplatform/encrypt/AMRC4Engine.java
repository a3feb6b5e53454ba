package com.vallaza.amplatform.encrypt;

/**
 * the RC4 stream cipher. Encryption and decryption are the same operation,
 * so the direction given to init makes no difference.
 */
public class AMRC4Engine implements AMStreamCipher
{
    /** the permutation of the 256 byte values */
    private byte[] gbytState = null;
    /** the two indexes that walk the permutation */
    private int gintX;
    private int gintY;
    /** the key of the last init, kept for reset */
    private byte[] gbytWorkingKey = null;

    /**
     * initialise the cipher.
     *
     * @param iobjForEncryption ignored: RC4 is its own inverse.
     * @param iobjParams the key, an AMKeyParameter.
     * @exception IllegalArgumentException if the params argument is
     * not an AMKeyParameter.
     */
    public void init(boolean iobjForEncryption, AMCipherParameters iobjParams)
    {
        if (!(iobjParams instanceof AMKeyParameter))
        {
            throw new IllegalArgumentException("invalid parameter passed to RC4 init - "
                    + (iobjParams == null ? "null" : iobjParams.getClass().getName()));
        }
        gbytWorkingKey = ((AMKeyParameter)iobjParams).getKey();
        setKey(gbytWorkingKey);
    }

    public String getAlgorithmName()
    {
        return "RC4";
    }

    public byte returnByte(byte in)
    {
        gintX = (gintX + 1) & 0xff;
        gintY = (gbytState[gintX] + gintY) & 0xff;

        byte lbytTmp = gbytState[gintX];
        gbytState[gintX] = gbytState[gintY];
        gbytState[gintY] = lbytTmp;

        return (byte)(in ^ gbytState[(gbytState[gintX] + gbytState[gintY]) & 0xff]);
    }

    public void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
        throws AMDataLengthException
    {
        if ((inOff + len) > in.length)
        {
            throw new AMDataLengthException("input buffer too short");
        }
        if ((outOff + len) > out.length)
        {
            throw new AMDataLengthException("output buffer too short");
        }
        for (int i = 0; i < len; i++)
        {
            out[outOff + i] = returnByte(in[inOff + i]);
        }
    }

    public void reset()
    {
        setKey(gbytWorkingKey);
    }

    /**
     * the key scheduling: permute 0..255 under the key and start both
     * indexes at 0.
     */
    private void setKey(byte[] ibytKey)
    {
        gintX = 0;
        gintY = 0;
        if (gbytState == null)
        {
            gbytState = new byte[256];
        }
        for (int i = 0; i < 256; i++)
        {
            gbytState[i] = (byte)i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++)
        {
            j = (j + (ibytKey[i % ibytKey.length] & 0xff) + gbytState[i]) & 0xff;
            byte lbytTmp = gbytState[i];
            gbytState[i] = gbytState[j];
            gbytState[j] = lbytTmp;
        }
    }
}
