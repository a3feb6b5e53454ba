/*
 * Encodes chars as UTF-16 little endian, low byte first, across repeated calls. When the
 * destination has only one byte of room, the high byte is kept in pendingByte and written first on
 * the next call.
 */
package com.valmeto.db2util;

public class CharToByteUnicodeLE extends CharToByteBase {
    private byte pendingByte = 0;
	private boolean hasPending = false;

	@Override
	public int encode(char[] char_array, int char_offset, int char_count, byte[] byte_array, int byte_offset, int byte_count, boolean endOfInput) throws ConversionException {
        // A pending byte with no new chars still falls through, so a call can flush it.
        if((byte_count == 0) || (char_count == 0 && !hasPending)){
            // nothing to convert or fill.
            // if this is the end of input then we also flush the internal state.
            // Clients can decide later to continue conversions with
            // the same object  by calling the encode method again.
            if(endOfInput) {
                if(hasPending)
                    throw ConversionException.create("Destination buffer too small or partial character encountered!");

                this.reset();
            }

            this.charsRead = 0;
            this.bytesWritten = 0;
            return 0;
        }

        int remainingBytes = byte_count;
        int remainingChars = char_count;

        if(hasPending) {
            byte_array[byte_offset++] = pendingByte;
            remainingBytes--;
            hasPending = false;
        }

        while(remainingBytes > 0 && remainingChars > 0) {
            char currentChar = char_array[char_offset++];
            byte_array[byte_offset++] = (byte)(currentChar & 0xff);

            // With byte_count 3 and chars 'A','B', it writes 41 00 42 and holds 00 as pending,
            // returning 3 with charsRead 2.
            if(remainingBytes == 1) {
                if( endOfInput )
                    throw ConversionException.create("Destination buffer too small.");

                pendingByte = (byte)(currentChar >>> 8);
                hasPending = true;
                remainingBytes = 0;
                remainingChars--;
                break;
            }

            byte_array[byte_offset++] = (byte)(currentChar >>> 8);
            remainingBytes-=2;
            remainingChars--;
        }

        // charsRead includes a char whose high byte is still pending.
        this.charsRead = char_count - remainingChars;
        this.bytesWritten = byte_count - remainingBytes;
        return bytesWritten;
    }

    public void reset(){
        hasPending = false;
    }
}
