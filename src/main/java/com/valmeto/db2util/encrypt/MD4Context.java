/*
 * Holds a digest's working state: four state words, two count words and a 64-byte buffer.
 */
package com.valmeto.db2util.encrypt;

public class MD4Context {
        public int state[] = null;
	public int count[] = null;
	byte buffer[] = null;

	public MD4Context() {
		state = new int[4];
		count = new int[2];
		buffer = new byte[64];
	}

}
