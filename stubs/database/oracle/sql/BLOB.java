/*
 * Stand-in for Oracle's oracle.sql.BLOB: the BLOB value of the Oracle driver, here holding its
 * bytes. createTemporary() gives an empty one to bind; getBinaryOutputStream() replaces the bytes,
 * and for a BLOB read from a row selected FOR UPDATE, closing the stream stores them in that row.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

public class BLOB implements Blob {
    public static final int DURATION_SESSION = 10;

    /** Stores the written bytes where the BLOB came from. */
    public interface Store {
        void store(byte[] bytes) throws SQLException;
    }

    private byte[] bytes;
    private final Store store;

    public BLOB(byte[] bytes, Store store) {
        this.bytes = bytes;
        this.store = store;
    }

    public static BLOB createTemporary(Connection conn, boolean cache, int duration) {
        return new BLOB(new byte[0], null);
    }

    public OutputStream getBinaryOutputStream() {
        return setBinaryStream(1);
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public byte[] getBytes(long pos, int length) {
        return Arrays.copyOfRange(bytes, (int) pos - 1, Math.min(bytes.length, (int) pos - 1 + length));
    }

    @Override
    public InputStream getBinaryStream() {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    @Override
    public long position(byte[] pattern, long start) {
        for (int i = (int) start - 1; i + pattern.length <= bytes.length; i++) {
            if (Arrays.equals(bytes, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    @Override
    public int setBytes(long pos, byte[] b) {
        return setBytes(pos, b, 0, b.length);
    }

    @Override
    public int setBytes(long pos, byte[] b, int offset, int len) {
        bytes = Arrays.copyOf(bytes, Math.max(bytes.length, (int) pos - 1 + len));
        System.arraycopy(b, offset, bytes, (int) pos - 1, len);
        return len;
    }

    /** A stream that replaces the bytes from pos on when it is closed. */
    @Override
    public OutputStream setBinaryStream(long pos) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                bytes = Arrays.copyOf(bytes, (int) pos - 1);
                setBytes(pos, toByteArray());
                if (store != null) {
                    try {
                        store.store(bytes);
                    } catch (SQLException e) {
                        throw new IOException(e);
                    }
                }
            }
        };
    }

    @Override
    public void truncate(long len) {
        bytes = Arrays.copyOf(bytes, (int) len);
    }

    @Override
    public void free() {
    }
}
