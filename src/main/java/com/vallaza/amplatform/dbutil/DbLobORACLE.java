/*
 * Supplies Oracle-specific LOB handling for DbLob: new blobs are session-duration temporary BLOBs
 * on the connection from getConn(), and column writes go through the current result set's BLOB
 * output stream.
 */
package com.vallaza.amplatform.dbutil;

import java.io.OutputStream;
import java.sql.Blob;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

public class DbLobORACLE extends DbLob {

    @Override
    public Blob newBlob() throws Exception {
        BLOB newBlob = BLOB.createTemporary(getConn(), false, BLOB.DURATION_SESSION);
        return newBlob;
    }

    @Override
    public OutputStream getBinaryOutputStream(String colNam) throws Exception {
        BLOB blob = ((OracleResultSet) this.rs).getBLOB(colNam);
        OutputStream ostream = blob.getBinaryOutputStream();
        return ostream;
    }
}
