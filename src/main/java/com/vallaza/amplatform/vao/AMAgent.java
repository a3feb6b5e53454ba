/*
 * Wraps one agent and its attribute values, which are keyed by object type agent and product 0.
 * insertAgent writes the agent row through a labelled insert, reads the new id from the AM_AGENTS
 * sequence, and then creates the agent's default attribute rows and commits them. getAgentParams
 * first bulk-loads every attribute value into the AMAttributes cache and then reads five web-agent
 * labels from it. setAgentParams walks every agent attribute type and writes the matching value
 * from a caller-supplied map.
 */
package com.vallaza.amplatform.vao;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.dbutil.AMDbUtil;
import com.vallaza.amplatform.dbutil.AMRecordSet;
import com.vallaza.amplatform.dbutil.AMSequence;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class AMAgent
{
	private static AMLogging gobjLog = AMLogManager.createLogger("platLog");

	public static String getVersion() throws Exception
	{
		return "15";
	}

	/**
	 * Stays -1 until insertAgent assigns it from the sequence or the id-taking constructor sets
	 * it, and every attribute read or write binds whatever value it holds.
	 */
	private int gintAgentID = -1;
	private AMConnection gobjConn;
	private final AMAttributes.AMObjectType gobjObjType = AMAttributes.AMObjectType.agent;
	private AMAttributes gobjAMAttributes;
	/**
	 * Product id bound into every attribute query and update; final, so always 0 for agents.
	 */
	private final int gintProductID = 0;
	/**
	 * Holds the last result built by getAgentParams; nothing else in this class reads it.
	 */
	private AMAgentParams gobjAgentParams;

	/**
	 * Immutable snapshot of the five web-agent settings, which only the enclosing class can build
	 * because the constructor is private.
	 */
	public static class AMAgentParams
	{
		private String gstrPort;
		private String gstrIPAddress;
		private String gstrDirectoryPath;
		private int gintParallelWorkers;
		private String gstrWSDL;

		private AMAgentParams(String istrPort, String istrIPAddress, String istrDirectoryPath, int iintParallelWorkers, String istrWSDL)
		{
			gstrPort = istrPort;
			gstrIPAddress = istrIPAddress;
			gstrDirectoryPath = istrDirectoryPath;
			gintParallelWorkers = iintParallelWorkers;
			gstrWSDL = istrWSDL;
		}

		public String getPort()
		{
			return gstrPort;
		}

		public String getIPAddress()
		{
			return gstrIPAddress;
		}

		public String getDirectoryPath()
		{
			return gstrDirectoryPath;
		}

		public int getParallelWorkers()
		{
			return gintParallelWorkers;
		}

		public String getWSDL()
		{
			return gstrWSDL;
		}
	}

	public void insertAgent(String istrAgentName, String istrDescription, String iobjSortOrder, String istrWrappable, String istrLabel)
			throws Exception
	{
		AMDbUtil lobjAMDbUtil = new AMDbUtil(gobjConn);
		ArrayList<Object> larr = new ArrayList<>();
		larr.add(istrAgentName);
		larr.add(istrDescription);
		// Sort order arrives as text and is parsed here, so a non-numeric value such as "abc"
		// throws NumberFormatException before the insert runs.
		larr.add(new Integer(iobjSortOrder));
		larr.add(istrWrappable);
		lobjAMDbUtil.executeInsert(istrLabel, larr);

		// The id is read after the insert on the same connection, so these two steps must stay in
		// this order; the id then keys every later attribute call.
		gintAgentID = AMSequence.getSequenceCurrentValue("AM_AGENTS", gobjConn);

		// insert the attributes
		insertAgentAttributes();
	}

	public void insertAgent(String istrAgentName, String istrDescription, String iobjSortOrder, String istrWrappable)
			throws Exception
	{
		// Supplies the default insert label when the caller gives none.
		this.insertAgent(istrAgentName, istrDescription, iobjSortOrder, istrWrappable, "Platform#Agent#Create");
	}

	public AMAgent(Connection iobjConn) throws Exception
	{
		this(new AMConnection(iobjConn));
	}

	public AMAgent(AMConnection iobjConn) throws Exception
	{
		this.gobjConn = iobjConn;
		gobjAMAttributes = new AMAttributes(gobjConn);
	}

	public static void main(String[] args) throws Exception
	{
		String gstrUsername = "aspnet";
		String gstrPassword = "<db_password>";
		String gstrSID = "am49";
		String gstrHost = "localhost";
		String gstrPort = "6789";
		DBParamsAbstractBean lobjDBpb = new DBParamsBean("db2", "8", gstrUsername, gstrPassword, gstrHost, gstrPort, gstrSID, "3");
		lobjDBpb.setDBSchemaName("amhome");
		AMConnection lobjConn = new AMConnection(lobjDBpb);

		// Inserts a test agent with sort order 0 and wrappable flag y, then commits and closes the
		// connection.
		new AMAgent(lobjConn).insertAgent("test", "test", "0", "y");

		lobjConn.commit();
		lobjConn.closeConnection();
	}

	public AMAgent(int iintAgentID, AMConnection iobjConn) throws Exception
	{
		gintAgentID = iintAgentID;
		this.gobjConn = iobjConn;
		gobjAMAttributes = new AMAttributes(gobjConn);
	}

	public void setSessionAttributes() throws Exception
	{
		gobjAMAttributes.setSessionAttributes(gintAgentID, gobjObjType, gintProductID);
	}

	public AMAgentParams getAgentParams() throws Exception
	{
		// Loading all values first lets each getAgentAttribute call below be answered from the
		// cache instead of running one query per label.
		setSessionAttributes();
		String lstrPort = getAgentAttribute("WEB_AGENT_PORT_NUMBER");
		String lstrIPAddress = getAgentAttribute("WEB_AGENT_IPAddress");
		String lstrDirectoryPath = getAgentAttribute("WEB_AGENT_AM_DIRECTORY");
		// An attribute with no row comes back as "" and a stored null as null, and parseInt throws
		// NumberFormatException for both.
		int lintParallelWorkers = Integer.parseInt(getAgentAttribute("WEB_AGENT_PARALLEL_WORKERS"));
		String lstrWSDL = getAgentAttribute("WEB_AGENT_WSDL");

		gobjAgentParams = new AMAgentParams(lstrPort, lstrIPAddress, lstrDirectoryPath, lintParallelWorkers, lstrWSDL);

		return gobjAgentParams;
	}

	public void setAgentParams(HashMap iobjHm) throws Exception
	{
		// every attribute type of an agent (the overload that also takes the agent id binds a platform name
		// it does not have)
		AMRecordSet lobjRS = gobjAMAttributes.getAttributes(gobjObjType, gintProductID);
		String lstrLabel;
		String lstrValue;
		String lstrAgentSchemaName = null;

		// Record set rows are numbered from 1, and column 2 of each row holds the attribute label.
		for (int i = 1; i <= lobjRS.getRowCount(); i++)
		{
			lstrLabel = lobjRS.getValue(i, 2);
			// A label with no entry in the map yields null, and that null is still passed to
			// updateAttributeValue.
			lstrValue = (String) iobjHm.get(lstrLabel);

			if (lstrLabel.toUpperCase().equals("AMAGENT_SCHEMANAME"))
			{ // make sure the AMAGENT_USERNAME is not empty else store the schema here instead
				lstrAgentSchemaName = lstrValue;
				String lstrAgentUserName = (String) iobjHm.get("AMAGENT_USERNAME");
				// The default is written into the caller's map, so it reaches the AMAGENT_USERNAME
				// row only if that row comes later in the record set; for example, schema "S1"
				// with a blank username stores username "S1".
				if (lstrAgentUserName == null || lstrAgentUserName.trim().equals(""))
					iobjHm.put("AMAGENT_USERNAME", lstrAgentSchemaName);
			}

			if (lstrLabel.toUpperCase().equals("AMAGENT_USERNAME"))
			{
				if (lstrValue == null)
					lstrValue = lstrAgentSchemaName;
			}

			gobjAMAttributes.updateAttributeValue(gintAgentID, gobjObjType, gintProductID, lstrLabel, lstrValue);
		}
	}

	public String getAgentAttribute(String istrAttributeLabel) throws Exception
	{
		// Served from the cache unless the cached value is null or empty, in which case a
		// single-value query runs and its result is cached.
		return gobjAMAttributes.getAttributeValue(istrAttributeLabel, gintAgentID, gobjObjType, gintProductID);
	}

	public void insertAgentAttributes() throws Exception
	{
		try
		{
			// Creates one row per agent attribute type with its default value; that call commits
			// or rolls back by itself as well.
			gobjAMAttributes.insertAttributes(gintAgentID, gobjObjType, gintProductID);
			gobjConn.commit();
		} catch (Exception e)
		{
			// Undoes this connection's uncommitted work before the error reaches the caller.
			gobjConn.rollback();
			throw e;
		}

	}
}
