/*
 * Byte buffer addressed by long positions, offering single and bulk reads and writes, input and
 * output streams, seeking, space reservation, auto-flush control, size and close.
 */
package com.valmeto.db2util;

import java.io.InputStream;
import java.io.OutputStream;

public interface UtilTempBuffer {
    public final static String footprint = "$Revision: #2 $";

    int putByte(long writePosition, byte b) throws ConversionException;
    int putBytes(long writePosition, byte[] b, int offset, int count) throws ConversionException;
    byte getByte(long readPosition) throws ConversionException;
    int getBytes(long readPosition, byte[] b, int offset, int count) throws ConversionException;
    InputStream openInput();
    OutputStream openOutput();
    void reserve(int bytes) throws ConversionException;
    void close() throws ConversionException;
    void seek(long bufferPosition) throws ConversionException;
    void setAutoFlush(boolean autoFlush) throws ConversionException;
    long size();
}
