package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBException;
import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  Class to retrieve sequences
 */
public class AMSequence
{
	/**
	 *  Gets the version
	 *
	 *@return                         String - version
	 *@exception  Exception
	 */
	public static String getVersion() throws Exception
	{
		return "20";
	}


	private static String gstrSequenceNameLabel = "Platform#Sequence#Name";
	private static String gstrSequenceValueLabel = "Platform#Sequence#Value";

	private static AMLogging gobjLogger = AMLogManager.createLogger("platLog");

	/**
	 *  Gets the next available sequence value for the input parameter
	 *
	 *@param  istrTableName           String
	 *@param  lobjConn                AMConnection
	 *@return                         int
	 *@exception  SQLException
	 *@exception  Exception
	 */
	public static int getSequenceValue(String istrTableName, AMConnection lobjConn) throws SQLException, Exception
	{
		// Draws a single value.
		return getSequenceValue(istrTableName, 1, lobjConn);
	}


	/**
	 *  Gets current sequence value for the input parameter
	 *
	 *@param  istrTableName           String
	 *@param  iobjConn                AMConnection
	 *@return                         int
	 *@exception  SQLException
	 *@exception  Exception
	 */
	public static int getSequenceCurrentValue(String istrTableName, AMConnection iobjConn) throws SQLException, Exception
	{
		// -9999 is returned if the Oracle query yields no row.
		int lintRV = -9999;
		AMDBStatementStructure lobjSequenceValueHandle;
		ResultSet lobjSequenceValueRS;
		try
		{
			AMDBStatement lobjDbStmt = new AMDBStatement(iobjConn);

			String lstrSequenceName = getSequenceName(istrTableName);
			gobjLogger.debug("*******Database Type:= " + iobjConn.getDBParamsBean().getDBType());
			if(lstrSequenceName.equals(""))
			{
				return lintRV;
			}

			// On Oracle, the current value is read through a named statement, with the sequence
			// name substituted as given.
			if (iobjConn.getDBParamsBean().getDBType().equalsIgnoreCase("ORACLE"))
			{
				lobjSequenceValueHandle = lobjDbStmt.open("Platform#Sequence#CurrentValue");
				lobjDbStmt.setSubVariable(lobjSequenceValueHandle, "sequence_name", lstrSequenceName);
				lobjSequenceValueRS = lobjDbStmt.executeQuery(lobjSequenceValueHandle);
				if(lobjSequenceValueRS.next())
				{
					try
					{
						lintRV = lobjSequenceValueRS.getInt(1);
					}
					catch (Exception ex)
					{
						// Falls back to parsing the column as text when getInt fails.
						lintRV = Integer.parseInt(lobjSequenceValueRS.getString(1));
					}
				}
				lobjSequenceValueRS.close();
				lobjDbStmt.closePrepareStatement(lobjSequenceValueHandle);
			}
			else
			{
				// Identity-based databases: read the last generated identity value
				AMDBStatementStructure lobjStepUpdateHandle = null;

				// Both queries return the last identity value generated on this connection, not
				// one tied to istrTableName.
				if (iobjConn.getDBParamsBean().getDBType().equalsIgnoreCase("DB2"))
				{
					gobjLogger.debug("=======SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1");
					lobjStepUpdateHandle = lobjDbStmt.openStaticSql("SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1");

				}
				else if (iobjConn.getDBParamsBean().getDBType().equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
				{
					gobjLogger.debug("=======SELECT @@identity");
					lobjStepUpdateHandle = lobjDbStmt.openStaticSql("SELECT @@identity");
				}
				gobjLogger.debug("Handler:="+lobjStepUpdateHandle);
				ResultSet lobjIdentityValue = lobjDbStmt.executeQuery(lobjStepUpdateHandle);

				AMRecordSet lobjRS = new AMRecordSet(lobjIdentityValue);

				if (lobjRS.getRowCount() > 0)
				{
					lintRV = Integer.parseInt(lobjRS.getValue(1,1));
				}
				else
				{
					// -1 means the identity query returned no row.
					lintRV = -1;
				}

				lobjIdentityValue.close();
				lobjDbStmt.closePrepareStatement(lobjStepUpdateHandle);


			}
		}
		catch (Exception ex)
		{
			// Every failure reaches the caller wrapped in AMDBException.
			throw new AMDBException(ex);
		}
		return lintRV;
	}


	/**
	 *  Gets the next available sequence value for the input parameter
	 *
	 *@param  istrTableName           String
	 *@param  iintReserveN            int
	 *@param  lobjConn                AMConnection
	 *@return                         int
	 *@exception  SQLException
	 *@exception  Exception
	 */
	public static int getSequenceValue(String istrTableName, int iintReserveN, AMConnection lobjConn) throws SQLException, Exception
	{
		// -9999 is returned when the query yields no row.
		int lintRV = -9999;
		AMDBStatementStructure lobjSequenceValueHandle;
		ResultSet lobjSequenceValueRS;
		AMDBStatement lobjDbStmt = new AMDBStatement(lobjConn);

		String lstrSequenceName = getSequenceName(istrTableName);
		if (!lstrSequenceName.equals(""))
		{
			lobjSequenceValueHandle = lobjDbStmt.open(gstrSequenceValueLabel);
			// The sequence name is upper-cased for this statement.
			lobjDbStmt.setSubVariable(lobjSequenceValueHandle, "sequence_name", lstrSequenceName.toUpperCase());
			lobjSequenceValueRS = lobjDbStmt.executeQuery(lobjSequenceValueHandle);

			if (lobjSequenceValueRS.next())
			{
				// Only the first value drawn is returned. For N=3 returning 100, with increment 1
				// and no other session drawing in between, the caller also owns 101 and 102. N of
				// 1 or less draws one value.
				lintRV = lobjSequenceValueRS.getInt(1);
				// Consume further values to reserve a block of iintReserveN
				for (int idx = 1; idx < iintReserveN; idx++)
				{
					lobjSequenceValueRS.close();
					lobjSequenceValueRS = lobjDbStmt.executeQuery(lobjSequenceValueHandle);
					lobjSequenceValueRS.next();
				}
			}
			lobjSequenceValueRS.close();
			lobjDbStmt.closePrepareStatement(lobjSequenceValueHandle);
		}

		return (lintRV);
	}


	/**
	 *  Gets the sequence name
	 *
	 *@param  istrTableName           String
	 *@return                         String
	 *@exception  SQLException
	 *@exception  Exception
	 */
	public static String getSequenceName(String istrTableName) throws SQLException, Exception
	{
		String lstrSequenceSuffix = "_S";
		String lstrSequence = "";

		// The suffix test ignores case, but the name keeps its original case. "AM_ITEMS" gives
		// "AM_ITEMS_S", and "am_items_s" is returned as is. A null name throws
		// NullPointerException.
		if (!istrTableName.toUpperCase().endsWith(lstrSequenceSuffix))
		{
			lstrSequence = istrTableName + lstrSequenceSuffix;
		}
		else
		{
			lstrSequence = istrTableName;
		}

		return lstrSequence;
	}



	/**
	 *  Gets the sequence name
	 *
	 *@param  istrTableName           String
	 *@param  iobjConn                AMConnection
	 *@return                         String
	 *@exception  SQLException
	 *@exception  Exception
	 */
	public static String getSequenceName(String istrTableName, AMConnection iobjConn) throws SQLException, Exception
	{
		String lstrRV = "";
		AMDBStatement lobjDbStmt = new AMDBStatement(iobjConn);
		// Looks up the name through a named statement, with the table name bound to parameter 1.
		// Returns "" when no row is found.
		AMDBStatementStructure lobjSequenceNameHandle = lobjDbStmt.open(gstrSequenceNameLabel);
		ResultSet lobjSequenceNameRS;
		lobjDbStmt.setBindVariable(lobjSequenceNameHandle, 1, istrTableName);
		lobjSequenceNameRS = lobjDbStmt.executeQuery(lobjSequenceNameHandle);

		if (lobjSequenceNameRS.next())
		{
			lstrRV = lobjSequenceNameRS.getString(1);
		}
		lobjSequenceNameRS.close();
		lobjDbStmt.closePrepareStatement(lobjSequenceNameHandle);
		return (lstrRV);
	}

	/**
	 * Insert a value into the table and return the newly generated identity value.
	 *
	 * @param istrTableName String
	 * @param iobjConn      AMConnection
	 * @return int
	 * @throws SQLException
	 * @throws Exception
	 */
	public static int getIdentityValue(String istrTableName, AMConnection iobjConn) throws SQLException, Exception
	{
		int lintRV = -1;
		// Relies on IDENTITY_VAL_LOCAL and SYSCAT, so this path applies to DB2 only. The insert
		// into <TABLE>_S generates the new identity value.
		AMSQLExec.execute("insert into " + istrTableName.toUpperCase() + "_S values (default)",iobjConn);
		ResultSet lobjIdentityValue = AMSQLExec.executeQuery("SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1", iobjConn);

		if (lobjIdentityValue.next())
		{
			lintRV = lobjIdentityValue.getInt(1);
			lobjIdentityValue.close();

			// The first COLNAME row returned is taken as the column used in the delete below.
			ResultSet lobjIdentityColumn = AMSQLExec.executeQuery("SELECT COLNAME FROM SYSCAT.COLUMNS WHERE TABNAME = '" + istrTableName.toUpperCase() + "_S'", iobjConn);
			lobjIdentityColumn.next();

			// Removes older rows, so <TABLE>_S keeps only those at or above the value just
			// generated.
			AMSQLExec.execute("delete from " + istrTableName.toUpperCase() + "_S where " + lobjIdentityColumn.getString(1) + "<" + lintRV, iobjConn);
			lobjIdentityColumn.close();
		}
		else
		{
			lintRV = -1;
		}
		return lintRV;
	}
}
