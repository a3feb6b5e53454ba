/*
 * Defines the queue that AMHomeAppender pushes LogRecord entries into, with subclasses supplying
 * the storage through open, push, pop, popBlk, getCount, commit and rollback. The base class owns
 * one JdbcLogger built over this queue and the database location it was bound to.
 * createQueueProcessor binds the queue on its first successful call, isConfigured reports whether
 * that logger exists, and closeQueueProcessor stops it.
 */
package com.vallaza.amplatform.logging.appender;

import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.dbknowledge.DBLocation;
import com.vallaza.amplatform.logging.io.JdbcLogger;

import java.util.ArrayList;

public abstract  class AbstractQueueWriter
{
    private JdbcLogger jLogger = null;
	private DBLocation dbLocation;
    public abstract int open(AMDatabaseType dbType,
        DBLocation dbLoc,
        String user,
        String password);
    public abstract void close() ;
    public abstract void push(LogRecord record);
    public abstract LogRecord pop();
    public abstract ArrayList popBlk();
    public abstract int getCount();
    public abstract void rollback();
    public abstract void commit() throws Exception ;
    protected boolean createQueueProcessor(
        AMDatabaseType dbType,
        DBLocation dbLoc,
        String user,
        String password)
    {
        // After a location is stored, later calls build nothing and only report whether host, port
        // and sys id match it, with host and sys id compared ignoring case.
        if (dbLocation != null)
        {
            if (dbLocation.getHostName().equalsIgnoreCase(dbLoc.getHostName())
                && dbLocation.getPortNumber() == dbLoc.getPortNumber()
                && dbLocation.getSysId().equalsIgnoreCase(dbLoc.getSysId()))
            {
                return true;
            } else
            {
                return false;
            }

        } else
        {
            try
            {
				// The location is copied before the logger is built; if either step throws, it is
				// cleared so a later call can try again.
				dbLocation =
                                        new DBLocation(
                                                dbLoc.getHostName(),
                                                dbLoc.getPortNumber(),
                                                                                                                            dbLoc.getSysId())
                                                                                                                            ;
                if (jLogger == null)
                {
                    jLogger =
                        new JdbcLogger(this, dbType, dbLoc, user, password);
                }
            } catch (Exception ex)
            {
                dbLocation = null;
            }
        }
        // True only when a JdbcLogger exists after this call.
        return jLogger != null;
    }
	public boolean isConfigured()
	{
		return jLogger != null ;
	}
	/**
	 * Stops the JdbcLogger that drains this queue. Called outside the queue's lock, since the
	 * logger's last pass still pops and commits.
	 */
	protected void closeQueueProcessor()
	{
		if (jLogger != null)
			jLogger.close();
	}
    public static
	String getVersion()
	throws Exception
	{
	   return "6" ;	
	}

}
