package com.vallaza.amplatform.metadata.partition;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.sql.Connection;

/**
 * Base for metadata movers: holds the JDBC connection all queries run on and a logger named
 * "Installer" that subclasses use through gobjlog.
 */
public abstract class MetaDataInterface {
    private Connection gobjHomeConn = null;
    protected AMLogging gobjlog = null;

    public MetaDataInterface() {
        gobjlog = AMLogManager.getLogger("Installer");
    }


    /**
     * Returns an instance of gobjlog .
     * @return AMLogging object.
     */
    public AMLogging getLogger() {
        return this.gobjlog;
    }

    /**
     * Sets the Connection to make operation on specified Home Schema.
     * @param HomeConn
     */
    public void setConnection(Connection HomeConn) {
        // Stored as given and left open here; the connection stays null until this is called, so
        // every query method depends on it.
        this.gobjHomeConn = HomeConn;
    }

    /**
     * Returns an instance of gobjHomeConn .
     * @return Connection object.
     */
    public Connection getConnection() {
        return this.gobjHomeConn;
    }

    /**
     * Returns current version of this class.
     * @return String
     */
    public static String getVersion() throws Exception {
        return "4";
    }

}
