/*
 * Stand-in for Oracle's oracle.sql.CLOB: the CLOB value the Oracle driver hands out (getObject of a
 * CLOB column) and takes (setObject), here holding its text; empty_lob() and the writer
 * getCharacterOutputStream() as the metadata loader uses them.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Keeps the whole text in a StringBuilder, so every read and write works on memory and nothing
 * reaches a database.
 */
public class CLOB implements Clob {
    private final StringBuilder text;

    public CLOB(String text) {
        this.text = new StringBuilder(text);
    }

    public static CLOB empty_lob() {
        return new CLOB("");
    }

    public Writer getCharacterOutputStream() {
        return setCharacterStream(1);
    }

    @Override
    public long length() {
        return text.length();
    }

    @Override
    public String getSubString(long pos, int length) {
        return text.substring((int) pos - 1, Math.min(text.length(), (int) pos - 1 + length));
    }

    @Override
    public Reader getCharacterStream() {
        return new StringReader(text.toString());
    }

    @Override
    public Reader getCharacterStream(long pos, long length) {
        return new StringReader(getSubString(pos, (int) length));
    }

    @Override
    public InputStream getAsciiStream() {
        return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public long position(String search, long start) {
        int i = text.indexOf(search, (int) start - 1);
        return i < 0 ? -1 : i + 1;
    }

    @Override
    public long position(Clob search, long start) throws SQLException {
        return position(search.getSubString(1, (int) search.length()), start);
    }

    @Override
    public int setString(long pos, String str) {
        text.setLength(Math.max(text.length(), (int) pos - 1 + str.length()));
        text.replace((int) pos - 1, (int) pos - 1 + str.length(), str);
        return str.length();
    }

    @Override
    public int setString(long pos, String str, int offset, int len) {
        return setString(pos, str.substring(offset, offset + len));
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /** A writer that replaces the text from pos on. */
    @Override
    public Writer setCharacterStream(long pos) {
        // Cuts the text at pos at once, before anything is written, where the JDBC Clob contract
        // overwrites from pos and keeps what lies beyond.
        text.setLength((int) pos - 1);
        return new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) {
                text.append(cbuf, off, len);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public void truncate(long len) {
        text.setLength((int) len);
    }

    /**
     * Does nothing here; Oracle's free releases a temporary LOB.
     */
    @Override
    public void free() {
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
