/*
 * Creates a read-only PreparedStatement on the JDBC connection held by an AMConnection, choosing
 * the result set type from the DB type and driver type in its DBParamsBean. DB2 with driver type
 * "3" or "4" gets a scroll-insensitive result set. Any other setup gets forward-only, and if the
 * driver rejects that request the plain prepareStatement(sql) is used instead.
 */
package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * This class is the factory class which
 * returns the PreparedStatement implementation instance based upon the type of the DB and Type of Driver used
 *
 */
public class AMPrepareStatementFactory{
	public static PreparedStatement getPreparedStatement(AMConnection iobjConn,String istrSQL) throws AMDBException
	{
		
		          try{

		             DBParamsBean lobjBean = (DBParamsBean)iobjConn.getDBParamsBean(); 
                    // The DB type is matched ignoring case, but the driver type must equal "3" or
                    // "4" exactly: ("db2","4") scrolls, while ("DB2","2") or ("DB2ZOS","4") takes
                    // the forward-only path.
                    if(lobjBean.getDBType().equalsIgnoreCase("DB2") &&
                       (lobjBean.getDBDriverType().equals("4") || lobjBean.getDBDriverType().equals("3")))
                        return iobjConn.getConnection().prepareStatement(istrSQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
                    else
                    try{
                        return iobjConn.getConnection().prepareStatement(istrSQL,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
                     } catch(Exception ephe){
						System.out.println("AMPrepareStatementFactory.getPreparedStatement retry using default prepareStatmet(stmt)");
                      // This retry sits inside the outer try, so a SQLException thrown here is
                      // still wrapped in an AMDBException.
                      return iobjConn.getConnection().prepareStatement(istrSQL);
                     }
		            } catch(SQLException ex){
                    // Both kinds of failure reach callers only as AMDBException, with the cause
                    // kept.
                    throw new AMDBException(ex);
                    } catch(AMConnectionException ex){
                    throw new AMDBException(ex);
                    }
	}
	
	private String getClassName()
	{
		return this.getClass().getName();
	}
	public static String getVersion() throws Exception
	{
		return "3";
	}
}
