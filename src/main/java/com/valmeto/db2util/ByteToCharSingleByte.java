/*
 * Decodes single bytes to chars one for one, mapping every byte with its high bit set to '?'; it
 * keeps no state between calls.
 */
package com.valmeto.db2util;

public class ByteToCharSingleByte extends ByteToCharBase{

    @Override
    public int decode(byte[] byte_array, int byte_offset, int byte_count, char[] char_array, int char_offset, int char_count, boolean endOfInput ) throws ConversionException
    {
        int remainingBytes = byte_count;
        int remainingChars = char_count;

        // Cannot step over the bounds of either buffer
        if (remainingBytes > remainingChars)
            remainingBytes = remainingChars;

        int processedBytes = 0;
        while(processedBytes < remainingBytes) {
            byte crtbyte = byte_array[byte_offset + processedBytes];
            // Bytes 0x80 to 0xFF become '?'; 0x41 gives 'A' while 0xC3 gives '?'.
            if( (crtbyte & 0x80) == 0x80 )
            // Unmapped byte
                char_array[char_offset + processedBytes] = '?';

            else
            // Transfer byte directly to character
                char_array[char_offset + processedBytes] = (char)crtbyte;

            processedBytes++;
        }

        // Both counts are equal because each byte yields exactly one char.
        this.charsWritten = processedBytes;
        this.bytesRead = processedBytes;
        return charsWritten;
    }
}
