package com.valmeto.db2util;

/**
 * Base of the decoders that turn bytes into characters. Each call of decode
 * records how many bytes it read and how many characters it wrote.
 */
public abstract class ByteToCharBase {
    protected int charsWritten = 0;
    protected int bytesRead = 0;

    /**
     * Decodes up to byte_count bytes into at most char_count characters.
     *
     * @param endOfInput true if no more bytes follow, so no partial
     *                   character may be left over
     * @return the number of characters written
     */
    public abstract int decode(byte[] byte_array, int byte_offset, int byte_count, char[] char_array, int char_offset, int char_count, boolean endOfInput) throws ConversionException;

    /**
     * Discards any state kept between calls. Decoders that keep none need
     * not override it.
     */
    public void reset() {
    }
}
