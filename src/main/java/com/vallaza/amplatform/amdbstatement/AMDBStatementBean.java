package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;

/**
 * AMDBStatementBean class is used for creating AMDBStatementBean's.
 * AMDBStatementBean is extension of DBParamsAbstractBean
 *
 * @see AMConnection
 * @see DBParamsAbstractBean
 */
public class AMDBStatementBean extends DBParamsAbstractBean
{
	/**
	 * Null when built with the no-argument constructor until setAMConnection is called.
	 */
	private AMConnection gobjConn;

	/**
	 * Constructor for AMDBStatementBean which is using super class
	 * (DBParamsAbstractBean) constructor for initialization
	 */
	public AMDBStatementBean()
	{

	}

	/**
	 * Constructor for AMDBStatementBean
	 *
	 * @param iobjConn - Connection object
	 * @param iobjTargetConnection - Connection whose DB type and release are
	 * used for this bean.
	 */
	public AMDBStatementBean(AMConnection iobjConn, AMConnection iobjTargetConnection)
		throws AMDBException
	{
		try
		{
			// Type and release come from the target connection, while the stored connection is
			// iobjConn, which may be a different one.
			super.setDBType(iobjTargetConnection.getDBParamsBean().getDBType());
			String lstrRelease = AMDBKnowledgeBase.parseDatabaseRelease(iobjTargetConnection.getDBParamsBean().getDBType(), iobjTargetConnection.getDBParamsBean().getDBRelease());
			super.setDBRelease(lstrRelease);
			// Drops the last character of the release, e.g. "1234" gives "123"; an empty release
			// throws and is wrapped below.
			super.setDBReleaseNum(lstrRelease.substring(0, lstrRelease.length() - 1));
			setAMConnection(iobjConn);
		}
		catch(Exception ex)
		{
			throw new AMDBException(ex, "AMDBStatementBean throws exception");
		}
	}

	/**
	 * Setter method for the connection object of this class
	 *
	 * @param conn - Connection object
	 */
	public void setAMConnection(AMConnection conn)
	{
		gobjConn = conn;
	}

	/**
	 * Getter method - for returning Connection object from this class
	 *
	 * @return AMConnection
	 */
	public AMConnection getAMConnection()
	{
		return gobjConn;
	}
}
