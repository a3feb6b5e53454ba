/*
 * Runs each text-conversion, caching, buffer and streaming class of the db2util package once and
 * prints what comes back. main drives everything in a fixed order: a UTF-16LE round trip through
 * very small output and input windows, single-byte decoding and a named transform, then the
 * byte-array cache, the object cache, the in-memory temp buffer and the line splitter. The static
 * byte-array cache is the one piece of shared state. MemoryBuffer borrows and releases its backing
 * arrays there, and main borrows and releases arrays from the same pool. The nested classes are
 * the caller's side of the package's interfaces and abstract transform.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.valmeto.db2util.ByteToCharSingleByte;
import com.valmeto.db2util.ByteToCharUnicodeLE;
import com.valmeto.db2util.CharToByteUnicodeLE;
import com.valmeto.db2util.ConversionException;
import com.valmeto.db2util.IUtilCacheable;
import com.valmeto.db2util.IUtilCacheableArgs;
import com.valmeto.db2util.NamedTransform;
import com.valmeto.db2util.StringSink;
import com.valmeto.db2util.UtilByteArrayCache;
import com.valmeto.db2util.UtilCacheableObjectCacheManager;
import com.valmeto.db2util.UtilStringStream;
import com.valmeto.db2util.UtilTempBuffer;

/**
 * Calls the converters and caches of com.valmeto.db2util and implements its two interfaces the
 * way a caller would, printing what comes back.
 *
 * Usage: Db2utilExample [text]
 */
public class Db2utilExample {

    /**
     * Shared by MemoryBuffer and main, so an array that MemoryBuffer.close releases can later be
     * handed out by a borrow in main.
     */
    static final UtilByteArrayCache bytes = new UtilByteArrayCache();

    /** ASCII bytes to UTF-16LE bytes, through ByteToCharSingleByte and CharToByteUnicodeLE. */
    static class AsciiToUtf16LE extends NamedTransform {
        AsciiToUtf16LE() throws ConversionException { super("ascii-utf16le"); }

        public byte[] transform(byte[] in) throws ConversionException {
            // Sized at one char per input byte, the most a single-byte decode can yield.
            char[] chars = new char[in.length];
            // decode reports in n how many chars it wrote, and only those n chars are passed on to
            // the encoder.
            int n = new ByteToCharSingleByte().decode(in, 0, in.length, chars, 0, chars.length, true);
            // Two output bytes per char: "AB" gives n = 2 and a 4-byte result.
            byte[] out = new byte[2 * n];
            new CharToByteUnicodeLE().encode(chars, 0, n, out, 0, out.length, true);
            return out;
        }
    }

    /** A growing in-memory UtilTempBuffer on arrays from the byte-array cache. */
    static class MemoryBuffer implements UtilTempBuffer {
        /**
         * Starts with an array borrowed for 16 bytes; reserve swaps it for a larger copy whenever
         * a write reaches past its end.
         */
        byte[] data = bytes.borrow(16);
        /**
         * size is one past the highest byte written; pos is the stream position that seek,
         * openInput and the stream from openOutput all share.
         */
        long size, pos;

        public int putByte(long at, byte b) throws ConversionException { return putBytes(at, new byte[] { b }, 0, 1); }
        public int putBytes(long at, byte[] b, int off, int count) throws ConversionException {
            // Grows the array to cover at + count before copying. Positions are cast to int
            // because the data lives in one Java array.
            reserve((int) at + count);
            System.arraycopy(b, off, data, (int) at, count);
            // A write inside data already written keeps size: writing 4 bytes at 10 into a 12-byte
            // buffer raises size to 14.
            size = Math.max(size, at + count);
            return count;
        }
        public byte getByte(long at) throws ConversionException {
            // Checked against size rather than the array length, because the borrowed array can be
            // longer than the data in it.
            if (at >= size) throw ConversionException.create("read past the end: " + at);
            return data[(int) at];
        }
        public int getBytes(long at, byte[] b, int off, int count) {
            // Clamps the copy to the bytes that exist. With size 10, at 8 and count 5 it copies 2;
            // when at is past size, the negative difference becomes 0.
            int n = (int) Math.max(0, Math.min(count, size - at));
            System.arraycopy(data, (int) at, b, off, n);
            return n;
        }
        /**
         * Reads from pos to size, so after writing through openOutput a caller must seek back
         * before reading.
         */
        public InputStream openInput() { return new ByteArrayInputStream(data, (int) pos, (int) (size - pos)); }
        public OutputStream openOutput() {
            return new OutputStream() {
                public void write(int b) throws java.io.IOException {
                    // Each byte goes through putByte at pos and advances pos. ConversionException
                    // is wrapped because OutputStream.write may only throw IOException.
                    try { putByte(pos++, (byte) b); } catch (ConversionException e) { throw new java.io.IOException(e); }
                }
            };
        }
        public void reserve(int n) { data = bytes.growAndCopy(data, n); }
        /**
         * Returns the array to the cache and puts the shared empty array in its place, so the
         * buffer holds nothing afterward.
         */
        public void close() { bytes.release(data); data = UtilByteArrayCache.emptyArray; size = 0; }
        public void seek(long at) { pos = at; }
        public void setAutoFlush(boolean autoFlush) { }
        public long size() { return size; }
    }

    /** Cuts a string into lines. */
    static class LineStream implements UtilStringStream {
        public void stream(String source, StringSink sink) throws Exception {
            for (String line : source.split("\n"))
                sink.put(line);
        }
    }

    /** A pooled object that counts its lives. */
    public static class Row implements IUtilCacheable {
        int reuses;
        public void onCreate(IUtilCacheableArgs a) { System.out.println("  Row created"); }
        public void onReuse(IUtilCacheableArgs a) { reuses++; }
        public void onRecycle(IUtilCacheableArgs a) { }
        public void onDispose(IUtilCacheableArgs a) { }
        public void setPooled(boolean pooled) { }
    }

    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? args[0] : "Grüße, DB2!";

        // UTF-16LE out and back, with buffers that split characters between calls
        char[] src = text.toCharArray();
        // Two bytes per char, the exact UTF-16LE size of src.
        byte[] le = new byte[2 * src.length];
        CharToByteUnicodeLE enc = new CharToByteUnicodeLE();
        int w = 0, r = 0;
        while (r < src.length) {              // 3 bytes at a time: every second call leaves half a char pending
            // The output window is capped at 3 bytes, room for one char and half of the next; w
            // advances by the byte count encode returns.
            w += enc.encode(src, r, src.length - r, le, w, Math.min(3, le.length - w), false);
            // The next input index comes from the bytes written, rounded up. w = 3 gives r = 2,
            // counting char 1 as taken although only its first byte is out; w = 6 gives r = 3.
            r = (w + 1) / 2;
        }
        // A last call with no input and the end flag set, so the encoder can emit or reject
        // whatever it still holds.
        enc.encode(src, r, 0, le, w, le.length - w, true);
        System.out.println("UTF-16LE bytes: " + hex(le));

        ByteToCharUnicodeLE dec = new ByteToCharUnicodeLE();
        char[] back = new char[src.length];
        int c = 0;
        // Feeds 3 bytes per call, so every other call ends in the middle of a char; c adds up the
        // chars each call reports.
        for (int off = 0; off < le.length; off += 3)
            c += dec.decode(le, off, Math.min(3, le.length - off), back, c, back.length - c, false);
        // End-of-input call with an empty slice at the end of le.
        dec.decode(le, le.length, 0, back, c, back.length - c, true);
        System.out.println("decoded: " + new String(back, 0, c));
        try {                                 // half a character pending when the input ends
            // A single byte cannot form a UTF-16 char. The end-of-input call that follows is where
            // the catch below expects the ConversionException.
            dec.decode(new byte[] { 0x41 }, 0, 1, back, 0, back.length, false);
            dec.decode(new byte[0], 0, 0, back, 0, back.length, true);
        } catch (ConversionException e) {
            System.out.println("odd byte at end of input: " + e.getMessage());
        }

        // single-byte decoding and a named transform
        byte[] ascii = text.getBytes("ISO-8859-1");
        char[] sb = new char[ascii.length];
        // The whole array is decoded in one call with the end flag set, one char per byte.
        new ByteToCharSingleByte().decode(ascii, 0, ascii.length, sb, 0, sb.length, true);
        System.out.println("single byte: " + new String(sb));
        NamedTransform t = new AsciiToUtf16LE();
        System.out.println("transform ascii-utf16le(\"AB\"): " + hex(t.transform("AB".getBytes("US-ASCII"))));

        // byte-array cache
        byte[] a = bytes.borrow(100);
        bytes.release(a);
        // Compares identity to show whether release made the array available to the next borrow of
        // the same size.
        System.out.println("borrow(100) after release gives the same array: " + (bytes.borrow(100) == a));
        byte[] g = bytes.growAndCopy(new byte[] { 1, 2, 3 }, 300);
        // Prints the length actually given for a request of 300 and whether the first three bytes
        // kept their values.
        System.out.println("growAndCopy(3 bytes, 300): length " + g.length + ", starts " + g[0] + "," + g[1] + "," + g[2]);

        // object cache
        UtilCacheableObjectCacheManager rows = new UtilCacheableObjectCacheManager();
        // The class is registered before any acquire, with null as its args.
        rows.register(Row.class, null);
        Row row = rows.acquire(Row.class);
        rows.release(row);
        Row again = rows.acquire(Row.class);
        // reuses counts onReuse calls, so the printout shows whether the second acquire went
        // through reuse or through a fresh onCreate.
        System.out.println("object cache: same row " + (row == again) + ", reuses " + again.reuses);

        // temp buffer and string stream
        MemoryBuffer buf = new MemoryBuffer();
        OutputStream out = buf.openOutput();
        // Writes every byte of le through the stream, which leaves pos at le.length.
        out.write(le);
        System.out.println("temp buffer: " + buf.size() + " bytes, byte 2 = " + buf.getByte(2));
        // Without this, openInput would start at pos, which equals size after the write, and would
        // read nothing.
        buf.seek(0);
        System.out.println("read back: " + hex(buf.openInput().readAllBytes()));
        // Hands the backing array back to the shared cache.
        buf.close();

        List<String> lines = new ArrayList<String>();
        // lines::add serves as the StringSink, so each put appends one segment; the query text
        // yields three.
        new LineStream().stream("select *\nfrom am_jobs\nwhere id = ?", lines::add);
        System.out.println("string stream segments: " + lines);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // %02x on a byte prints its unsigned value, so -1 becomes ff and every byte takes two
        // digits; trim drops the final space.
        for (byte x : b) s.append(String.format("%02x ", x));
        return s.toString().trim();
    }
}
