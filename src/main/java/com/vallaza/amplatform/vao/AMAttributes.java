/*
 * Reads, caches, creates, updates and deletes attribute values of platform objects, each
 * identified by object id, object type and product id, through labelled SQL statements run by
 * AMDBStatement. Each instance keeps a map from label to value: setSessionAttributes fills it in
 * bulk, and getAttributeValue checks it before querying a single value and then stores what it
 * finds. insertAttributes copies the attribute types for an object into new rows, with their
 * default values, in one batch and commits. updateAttributeValue and deleteAttributes write
 * without committing. Statement handles and result sets are held in static fields, so all
 * instances share them.
 */
package com.vallaza.amplatform.vao;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.amplatform.dbutil.AMDbUtil;
import com.vallaza.amplatform.dbutil.AMRecordSet;

import java.sql.ResultSet;
import java.util.HashMap;

public class AMAttributes
{
	/**
	 * Opens, binds and runs this instance's labelled statements; insertAttributes commits on the
	 * connection this object returns from getAMHomeConnection.
	 */
	private AMDBStatement gobjDbStmt;

	public static String getVersion() throws Exception
	{
		return "22";
	}

	private static String gstrAttributeSQLLabel = "Platform#Get#AttributeValue";
	/**
	 * Static, so any later call on any instance overwrites the handle and result set stored here.
	 */
	private static AMDBStatementStructure gobjAttributeSQLHandle;
	private static ResultSet gobjAttributeRS;

	private static String gstrAttributesSQLLabel = "Platform#Get#AttributeValues";
	private static AMDBStatementStructure gobjAttributesSQLHandle;
	private static ResultSet gobjAttributesRS;

	/**
	 * Cache keyed by label alone; getSessionAttribute tells a key stored with a null value apart
	 * from an absent key.
	 */
	private HashMap ghmAttributeValues;

	private static String gstrInsertAttributesLabel = "Platform#Attributes#Insert";
	private static AMDBStatementStructure gobjInsertAttributesHandle;
	private static String gstrSelectAttributesLabel = "Platform#Attributes#Select";
	private static String gstrSelectAttributesLabel2 = "Platform#Attributes#SelectOnly";
	private static AMDBStatementStructure gobjSelectAttributesHandle;

	private static String gstrUpdateAttributeLabel = "PLAT#UPDATE#AttriValue";
	private static AMDBStatementStructure gobjUpdateAttributeHandle;

	private static String gstrDeleteAttributesLabel = "Platform#Attributes#Delete";
	private static AMDBStatementStructure gobjDeleteAttributesHandle;

	private AMConnection gobjConn;

	public AMAttributes(AMConnection iobjConn) throws Exception
	{
		this.gobjConn = iobjConn;
		ghmAttributeValues = new HashMap();
		gobjDbStmt = new AMDBStatement(gobjConn);
	}

	/**
	 * Fixed set of object kinds, each carrying the integer that is bound as the object type in
	 * every query; agent is 4 and any is 0.
	 */
	public static class AMObjectType
	{
		public static final AMObjectType target = new AMObjectType(1);
		public static final AMObjectType definition = new AMObjectType(2);
		public static final AMObjectType occurrence = new AMObjectType(3);
		public static final AMObjectType agent = new AMObjectType(4);
		public static final AMObjectType platform = new AMObjectType(5);
		public static final AMObjectType user = new AMObjectType(6);
		public static final AMObjectType repository = new AMObjectType(7);
		public static final AMObjectType any = new AMObjectType(0);

		private int gintValue;

		private AMObjectType(int iintValue)
		{
			gintValue = iintValue;
		}

		public int getValue()
		{
			return gintValue;
		}
	}

	public static String getAttributeValue(String istrAttributeLabel, Integer iobjObjectId, AMObjectType iobjType, Integer iobjProductID,
			AMConnection iobjConn)
			throws Exception
	{
		// A fresh instance starts with an empty cache, so the lookup below always returns "" and
		// the value is always queried.
		AMAttributes lobjAttr = new AMAttributes(iobjConn);

		int lintObjectId = iobjObjectId.intValue();
		int lintProductID = iobjProductID.intValue();

		// check if the value is stored in memory
		String lstrResult = lobjAttr.getSessionAttribute(istrAttributeLabel, iobjType, lintProductID);

		if (lstrResult.equals(""))
		{

			try
			{
				gobjAttributeSQLHandle = lobjAttr.gobjDbStmt.open(gstrAttributeSQLLabel);
				// The statement stored under this label takes object id, object type, label and
				// product id in that order.
				lobjAttr.gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 1, lintObjectId);
				lobjAttr.gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 2, iobjType.getValue());
				lobjAttr.gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 3, istrAttributeLabel);
				lobjAttr.gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 4, lintProductID);

				gobjAttributeRS = lobjAttr.gobjDbStmt.executeQuery(gobjAttributeSQLHandle);
				// Only the first row is used; when there is no row the result stays "" and "" is
				// cached.
				if (gobjAttributeRS.next())
				{
					lstrResult = gobjAttributeRS.getString(1);
				}

				// store the value in the hashmap avoid extra trips to the database
				lobjAttr.setSessionAttribute(istrAttributeLabel, lstrResult, iobjType, lintProductID);
				gobjAttributeRS.close();
				lobjAttr.gobjDbStmt.closePrepareStatement(gobjAttributeSQLHandle);
			} catch (Exception e)
			{
				// Failures are printed and not rethrown, so the caller gets the value found so
				// far, which is "" if the query failed before reading.
				System.err.println("outFile##");
				e.printStackTrace();
			}
		}
		return lstrResult;
	}

	public String getAttributeValue(String istrAttributeLabel, int iintObjectId, AMObjectType iobjType, int iintProductID)
			throws Exception
	{

		// check if the value is stored in memory
		String lstrResult = getSessionAttribute(istrAttributeLabel, iobjType, iintProductID);

		// Both null (cached as null) and "" (never cached) count as a miss, so a value cached as
		// null is queried again on every call.
		if (lstrResult == null || lstrResult.equals(""))
		{

			try
			{
				gobjAttributeSQLHandle = gobjDbStmt.open(gstrAttributeSQLLabel);
				gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 1, iintObjectId);
				gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 2, iobjType.getValue());
				gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 3, istrAttributeLabel);
				gobjDbStmt.setBindVariable(gobjAttributeSQLHandle, 4, iintProductID);

				gobjAttributeRS = gobjDbStmt.executeQuery(gobjAttributeSQLHandle);
				if (gobjAttributeRS.next())
				{
					lstrResult = gobjAttributeRS.getString(1);
				}

				// store the value in the hashmap avoid extra trips to the database
				setSessionAttribute(istrAttributeLabel, lstrResult, iobjType, iintProductID);
				gobjAttributeRS.close();
				gobjDbStmt.closePrepareStatement(gobjAttributeSQLHandle);
			} catch (Exception e)
			{
				// As in the static variant, errors are printed and the method returns normally
				// with the current result.
				System.err.println("outFile##");
				e.printStackTrace();
			}

		}
		return lstrResult;
	}

	public void setSessionAttributes(int iintObjectID, AMObjectType iobjType, int iintProductID) throws Exception
	{
		try
		{

			// retrieve all the attribute values stored in the repository database
			int lintObjectType = iobjType.getValue();

			// The statement takes object id, type and product four times, then id and type twice,
			// then type three more times, and this sequence must match the stored SQL exactly.
			gobjAttributesSQLHandle = gobjDbStmt.open(gstrAttributesSQLLabel);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 1, iintObjectID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 2, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 3, iintProductID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 4, iintObjectID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 5, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 6, iintProductID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 7, iintObjectID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 8, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 9, iintProductID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 10, iintObjectID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 11, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 12, iintProductID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 13, iintObjectID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 14, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 15, iintObjectID);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 16, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 17, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 18, lintObjectType);
			gobjDbStmt.setBindVariable(gobjAttributesSQLHandle, 19, lintObjectType);

			gobjAttributesRS = gobjDbStmt.executeQuery(gobjAttributesSQLHandle);

			while (gobjAttributesRS.next())
			{
				// Column 1 is the label and column 2 the value; a later row with the same label
				// overwrites an earlier one, and labels missing from this query keep their older
				// cached values.
				ghmAttributeValues.put(gobjAttributesRS.getString(1), gobjAttributesRS.getString(2));
			}

			gobjDbStmt.closePrepareStatement(gobjAttributesSQLHandle);
		} catch (Exception e)
		{
			System.err.println("outFile##");
			// Unlike the single-value lookups, a failure here is rethrown after the marker is
			// printed.
			throw e;
		}
	}

	public HashMap getSessionAttributes()
	{
		// Returns the live cache map, so any change the caller makes affects later lookups.
		return ghmAttributeValues;
	}

	public void updateAttributeValue(int iintObjectID, AMObjectType iobjType, int iintProductID, String istrAttributeLabel,
			String istrAttributeValue) throws Exception
	{
		int lintObjectType = iobjType.getValue();
		// Binds new value, label, product id, object id and object type in that order; nothing is
		// committed here.
		gobjUpdateAttributeHandle = gobjDbStmt.open(gstrUpdateAttributeLabel);
		gobjDbStmt.setBindVariable(gobjUpdateAttributeHandle, 1, istrAttributeValue);
		gobjDbStmt.setBindVariable(gobjUpdateAttributeHandle, 2, istrAttributeLabel);
		gobjDbStmt.setBindVariable(gobjUpdateAttributeHandle, 3, iintProductID);
		gobjDbStmt.setBindVariable(gobjUpdateAttributeHandle, 4, iintObjectID);
		gobjDbStmt.setBindVariable(gobjUpdateAttributeHandle, 5, lintObjectType);
		gobjDbStmt.execute(gobjUpdateAttributeHandle);
		gobjDbStmt.closePrepareStatement(gobjUpdateAttributeHandle);
	}

	/**
	 * Returns "" when the label was never cached, null when it was cached as null, and the cached
	 * string otherwise; the type and product arguments are ignored.
	 */
	public String getSessionAttribute(String istrAttributeLabel, AMObjectType iintObjectType, int iintProductID)
	{
		String lstrResult = "";
		String lstrLabel = istrAttributeLabel;

		if (ghmAttributeValues.containsKey(lstrLabel))
		{
			String hldStr = (String) ghmAttributeValues.get(lstrLabel);
			if (hldStr == null)
				lstrResult = null;
			else
				lstrResult = hldStr;
		}

		return lstrResult;
	}

	public void setSessionAttribute(String istrAttributeLabel, String istrAttributeValue, AMObjectType iintObjectType,
			int iintProductID)
	{
		// Type and product are ignored, so the same label cached for another object type
		// overwrites this entry.
		ghmAttributeValues.put(istrAttributeLabel, istrAttributeValue);
	}

	// retrieve all the attributes for the product
	public AMRecordSet getAttributes(AMObjectType iintObjectType, int iintProductID) throws Exception
	{
		// Binds only object type and product id; AMAgent.setAgentParams reads the label from
		// column 2 of the rows.
		gobjSelectAttributesHandle = gobjDbStmt.open(gstrSelectAttributesLabel2);
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 1, iintObjectType.getValue());
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 2, iintProductID);
		AMRecordSet lobjRS = new AMRecordSet(gobjDbStmt.executeQuery(gobjSelectAttributesHandle));
		gobjDbStmt.closePrepareStatement(gobjSelectAttributesHandle);

		return lobjRS;
	}

	// retrieve the attributes for a given target id
	public AMRecordSet getAttributes(AMObjectType iintObjectType, int iintProductID, int iintTargetID) throws Exception
	{
		// Looks up the platform name from the target id first, which costs one extra query, and
		// binds "" when none is found.
		gobjSelectAttributesHandle = gobjDbStmt.open(gstrSelectAttributesLabel);
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 1, iintObjectType.getValue());
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 2, iintProductID);
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 3, getDbPlatformName(Integer.toString(iintTargetID)));
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 4, iintTargetID);
		AMRecordSet lobjRS = new AMRecordSet(gobjDbStmt.executeQuery(gobjSelectAttributesHandle));
		gobjDbStmt.closePrepareStatement(gobjSelectAttributesHandle);

		return lobjRS;
	}

	// retrieve the attributes for a given target id and database platform
	public AMRecordSet getAttributes(AMObjectType iintObjectType, int iintProductID, int iintTargetID, String platformName)
			throws Exception
	{
		// Same statement as the target-id overload, but the caller supplies the platform name
		// instead of it being looked up.
		gobjSelectAttributesHandle = gobjDbStmt.open(gstrSelectAttributesLabel);
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 1, iintObjectType.getValue());
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 2, iintProductID);
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 3, platformName);
		gobjDbStmt.setBindVariable(gobjSelectAttributesHandle, 4, iintTargetID);
		AMRecordSet lobjRS = new AMRecordSet(gobjDbStmt.executeQuery(gobjSelectAttributesHandle));
		gobjDbStmt.closePrepareStatement(gobjSelectAttributesHandle);

		return lobjRS;
	}

	public String getDbPlatformName(String istrTargetId) throws Exception
	{
		// Returns column 1 of the first row for the target id, or "" when there is no row or the
		// query fails; once opened, the handle is closed in every case.
		String lstrPlatform = "";
		String lstrSqlLabel = "AM#Attribute#GetDbPlatformName";
		AMDBStatement lobjStmt = new AMDBStatement(gobjConn);
		AMDBStatementStructure lobjHandle = null;
		try
		{
			lobjHandle = AMDbUtil.dbStatementStructure(gobjConn, lobjStmt, lstrSqlLabel, new String[] { istrTargetId }, null, null);
			ResultSet lobjRS = lobjStmt.executeQuery(lobjHandle);
			if (lobjRS.next())
			{
				lstrPlatform = lobjRS.getString(1);
			}
		} catch (Exception ex)
		{
			System.err.println(this.getClass().toString() + ".getDbPlatformName");
			ex.printStackTrace();
			return lstrPlatform;
		} finally
		{
			if (lobjHandle != null)
				lobjStmt.closePrepareStatement(lobjHandle);
		}
		return lstrPlatform;
	}

	// this function will get the attributes for the object id and insert
	// them with their default values
	public void insertAttributes(int iintObjectID, AMObjectType iintObjectType, int iintProductID) throws Exception
	{
		// Commit and rollback below go to the connection that the statement object reports.
		AMConnection conn = gobjDbStmt.getAMHomeConnection();
		gobjInsertAttributesHandle = null;
		try
		{
			// Only object type 1 (target) takes its type from the platform name looked up for the
			// object id; every other type uses the DB type of the connection. The value chosen
			// here decides the SQL Server defaults below.
			String lstrDBType = iintObjectType.getValue() == 1 ? getDbPlatformName(new Integer(iintObjectID).toString()) : gobjDbStmt
					.getAMHomeConnection()
					.getDBParamsBean().getDBType();
			// Attribute types are selected by object type, product, object id and the platform
			// name looked up for that id, which is "" when there is none.
			AMRecordSet lobjRS = getAttributes(iintObjectType, iintProductID, iintObjectID,
					getDbPlatformName(new Integer(iintObjectID).toString()));
			gobjDbStmt.closePrepareStatement(gobjSelectAttributesHandle);

			// One prepared insert is reused for every row, and each row's six values are added to
			// a batch.
			gobjInsertAttributesHandle = gobjDbStmt.open(gstrInsertAttributesLabel);

			// loop through the attributes and set them accordingly
			for (int i = 1; i <= lobjRS.getRowCount(); i++)
			{
				gobjDbStmt.setBindVariable(gobjInsertAttributesHandle, 1, new Integer(iintObjectID));
				// Record set columns 1, 3 and 4 are parsed as integers, so a non-numeric value
				// throws and the catch rolls back the whole insert.
				gobjDbStmt.setBindVariable(gobjInsertAttributesHandle, 2, new Integer(lobjRS.getValue(i, 1)));
				gobjDbStmt.setBindVariable(gobjInsertAttributesHandle, 3, lobjRS.getValue(i, 2));
				gobjDbStmt.setBindVariable(gobjInsertAttributesHandle, 4, new Integer(lobjRS.getValue(i, 3)));
				gobjDbStmt.setBindVariable(gobjInsertAttributesHandle, 5, new Integer(lobjRS.getValue(i, 4)));
				String lstrDefault = lobjRS.getValue(i, 5);
				// When the type is MICROSOFT_SQL_SERVER in any case, four labels get fixed
				// defaults in place of column 5; for example, TARGET_DATABASE_PORT becomes "1433"
				// and TEMP_TABLESPACE becomes "TEMPDB".
				if (lstrDBType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
				{
					String lstrLabel = lobjRS.getValue(i, 2);
					if (lstrLabel.equalsIgnoreCase("SYSTEM_USERNAME") ||
							lstrLabel.equalsIgnoreCase("AMARCHALL_SYSTEM_USERNAME"))
						lstrDefault = "sa";
					else if (lstrLabel.equalsIgnoreCase("TEMP_TABLESPACE"))
						lstrDefault = "TEMPDB";
					else if (lstrLabel.equalsIgnoreCase("TARGET_DATABASE_PORT"))
						lstrDefault = "1433";
				}
				gobjDbStmt.setBindVariable(gobjInsertAttributesHandle, 6, lstrDefault);
				// Registers the values bound so far as batch entry i.
				gobjDbStmt.setBatchBindVariableList(gobjInsertAttributesHandle, i);
			}

			gobjDbStmt.executeBatch(gobjInsertAttributesHandle);
			// All rows commit in one transaction. On failure everything rolls back and the error
			// is printed and rethrown to the caller.
			conn.commit();
		} catch (Exception e)
		{
			conn.rollback();
			System.err.println("outFile##");
			e.printStackTrace();
			throw e;
		} finally
		{
			// The insert handle is closed whether the batch succeeded or failed; it is still null
			// if the failure came before the open.
			if (gobjInsertAttributesHandle != null)
				gobjDbStmt.closePrepareStatement(gobjInsertAttributesHandle);
		}
	}

	/**
	 * No commit here, so the caller's transaction decides. Errors are printed and rethrown.
	 */
	public void deleteAttributes(int iintObjectID, AMObjectType iintObjectType, int iintProductID) throws Exception
	{

		try
		{
			gobjDeleteAttributesHandle = gobjDbStmt.open(gstrDeleteAttributesLabel);
			gobjDbStmt.setBindVariable(gobjDeleteAttributesHandle, 1, iintObjectID);
			gobjDbStmt.setBindVariable(gobjDeleteAttributesHandle, 2, iintObjectType.getValue());
			gobjDbStmt.setBindVariable(gobjDeleteAttributesHandle, 3, iintProductID);
			gobjDbStmt.execute(gobjDeleteAttributesHandle);
			gobjDbStmt.closePrepareStatement(gobjDeleteAttributesHandle);
		} catch (Exception e)
		{
			System.err.println("outFile##");
			e.printStackTrace();
			throw e;
		}
	}
}
