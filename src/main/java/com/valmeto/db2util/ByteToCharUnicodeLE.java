package com.valmeto.db2util;

public class ByteToCharUnicodeLE extends ByteToCharBase {
	private byte pendingByte = 0;
	private boolean hasPending = false;

	@Override
	public int decode( byte[] byte_array, int byte_offset, int byte_count,
						char[] char_array, int char_offset, int char_count, boolean endOfInput ) throws ConversionException {

		if(byte_count == 0 || char_count == 0) {
			// nothing to convert or fill.
			// if this is the end of input then we also flush the internal state.
			// Clients can decide later to continue conversions with
			// the same object  by calling the decode method again.
			if(endOfInput) {
				if(hasPending)
					throw ConversionException.create("Destination buffer too small or partial character encountered!");

				this.reset();
			}

			this.charsWritten = 0;
			this.bytesRead = 0;
			return 0;
		}


		int remainingBytes = byte_count;
		int remainingChars = char_count;

		if(hasPending) {
			char_array[char_offset++] = (char)((((int)byte_array[byte_offset++]&0xff) << 8) | ((int)pendingByte&0xff));
			remainingBytes--; remainingChars--;
			hasPending = false;
		}

		while(remainingBytes > 0 && remainingChars > 0) {

			if(remainingBytes == 1) {
				if( endOfInput )
					throw ConversionException.create("Incomplete character encountered.");

				pendingByte = byte_array[byte_offset];
				hasPending = true;
				remainingBytes = 0;
				break;
			}

			// Copy one utf16 character
			char_array[char_offset++] = (char) ((((int)byte_array[byte_offset+1]&0xff) << 8) | ((int)byte_array[byte_offset]&0xff));
			byte_offset+=2;
			remainingChars--;
			remainingBytes-=2;
		}

		this.charsWritten = char_count - remainingChars;
		this.bytesRead = byte_count - remainingBytes;
		return charsWritten;
	}

    public void reset()
    {
		// We discard any pending data.
    	hasPending = false;
    }
}
