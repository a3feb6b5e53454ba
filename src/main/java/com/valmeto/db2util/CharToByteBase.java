package com.valmeto.db2util;

/**
 * Base of the encoders that turn characters into bytes. Each call of encode
 * records how many characters it read and how many bytes it wrote.
 */
public abstract class CharToByteBase {
    protected int charsRead = 0;
    protected int bytesWritten = 0;

    /**
     * Encodes up to char_count characters into at most byte_count bytes.
     *
     * @param endOfInput true if no more characters follow, so nothing may be
     *                   left pending
     * @return the number of bytes written
     */
    public abstract int encode(char[] char_array, int char_offset, int char_count, byte[] byte_array, int byte_offset, int byte_count, boolean endOfInput) throws ConversionException;

    /**
     * Discards any state kept between calls. Encoders that keep none need
     * not override it.
     */
    public void reset() {
    }
}
