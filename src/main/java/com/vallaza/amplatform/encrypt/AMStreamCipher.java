package com.vallaza.amplatform.encrypt;

/**
 * the interface streams ciphers conform to.
 */
public interface AMStreamCipher
{
    /**
     * Initialise the cipher.
     *
     * @param iobjForEncryption if true the cipher is initialised for
     *  encryption, if false for decryption.
     * @param iobjParams the key and other data required by the cipher.
     * @exception IllegalArgumentException if the params argument is
     * inappropriate.
     */
    public void init(boolean iobjForEncryption, AMCipherParameters iobjParams)
        throws IllegalArgumentException;

    /**
     * return the name of the algorithm the cipher implements.
     *
     * @return the name of the algorithm the cipher implements.
     */
    public String getAlgorithmName();

    /**
     * encrypt/decrypt a single byte.
     *
     * @param in the byte to be processed.
     * @return the processed byte.
     */
    public byte returnByte(byte in);


    /**
     * process a block of bytes from in putting the result into out.
     *
     * @param in the input byte array.
     * @param inOff the offset into the in array where the data to be processed starts.
     * @param len the number of bytes to be processed.
     * @param out the output buffer the processed bytes go into.
     * @param outOff the offset into the output byte array the processed data stars at.
     * @exception AMDataLengthException if the output buffer is too small.
     */
    public void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
        throws AMDataLengthException;

    /**
     * reset the cipher.  after resetting the cipher is in the same state
     * as it was after the last init (if there was one).
     */
    public void reset();
}
