/*
 * Checks the UTF-16LE converters on chunks that split characters, the single-byte decoder on an
 * unmapped byte, and reuse in the byte-array and object caches.
 */
package com.valmeto.db2util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Db2utilTest {

    @Test
    void utf16leRoundTripsThroughBuffersThatSplitCharacters() throws Exception {
        // Seven characters, each a single UTF-16 unit, so 14 bytes.
        char[] text = "Grüße €".toCharArray();
        byte[] le = new byte[2 * text.length];
        CharToByteUnicodeLE enc = new CharToByteUnicodeLE();
        int w = 0;
        while (w < le.length) {                  // 3 bytes a call leaves half a character pending
            // r is the first character not yet handed over: after w=3 the encoder still holds the
            // second byte of character 1, so r=(3+1)/2=2 and the next call starts at character 2.
            int r = (w + 1) / 2;
            w += enc.encode(text, r, text.length - r, le, w, Math.min(3, le.length - w), false);
        }
        // The JDK's UTF-16LE writes no byte-order mark, so the arrays must match byte for byte.
        assertArrayEquals("Grüße €".getBytes("UTF-16LE"), le);

        ByteToCharUnicodeLE dec = new ByteToCharUnicodeLE();
        char[] back = new char[text.length];
        int c = 0;
        // Chunks of 3,3,3,3,2 bytes; each call returns the characters it wrote, an odd byte being
        // carried into the next call.
        for (int off = 0; off < le.length; off += 3)
            c += dec.decode(le, off, Math.min(3, le.length - off), back, c, back.length - c, false);
        assertEquals("Grüße €", new String(back, 0, c));

        // half a character left when the input ends
        dec.decode(new byte[] { 0x41 }, 0, 1, back, 0, back.length, false);
        // The final true marks end of input; with one byte still pending, this call must throw.
        assertThrows(ConversionException.class, () -> dec.decode(new byte[0], 0, 0, back, 0, back.length, true));
    }

    @Test
    void singleByteDecodingMarksUnmappedBytes() throws Exception {
        char[] out = new char[4];
        // Three bytes give three characters; the byte 0xe9 comes out as '?' and the fourth output
        // slot stays unused.
        assertEquals(3, new ByteToCharSingleByte().decode(new byte[] { 'a', (byte) 0xe9, 'z' }, 0, 3, out, 0, 4, true));
        assertEquals("a?z", new String(out, 0, 3));
    }

    @Test
    void byteArrayCacheReusesReleasedArraysAndGrowsKeepingContents() {
        UtilByteArrayCache cache = new UtilByteArrayCache();
        byte[] a = cache.borrow(100);
        cache.release(a);
        // A released array comes back on the next borrow of the same size.
        assertSame(a, cache.borrow(100));
        byte[] grown = cache.growAndCopy(new byte[] { 1, 2, 3 }, 300);
        // Asked for 300, the cache hands out 512 bytes here, keeping the three old bytes at the
        // front.
        assertEquals(512, grown.length);
        assertArrayEquals(new byte[] { 1, 2, 3 }, java.util.Arrays.copyOf(grown, 3));
    }

    public static class Row implements IUtilCacheable {
        /**
         * Lifecycle callbacks are counted so the test can tell creation from reuse.
         */
        int created, reused;
        public void onCreate(IUtilCacheableArgs a) { created++; }
        public void onReuse(IUtilCacheableArgs a) { reused++; }
        public void onRecycle(IUtilCacheableArgs a) { }
        public void onDispose(IUtilCacheableArgs a) { }
        public void setPooled(boolean pooled) { }
    }

    @Test
    void objectCacheHandsBackReleasedObjects() {
        UtilCacheableObjectCacheManager manager = new UtilCacheableObjectCacheManager();
        manager.register(Row.class, null);
        Row row = manager.acquire(Row.class);
        manager.release(row);
        // The same Row comes back, created once and reused once.
        assertSame(row, manager.acquire(Row.class));
        assertEquals(1, row.created);
        assertEquals(1, row.reused);
    }
}
