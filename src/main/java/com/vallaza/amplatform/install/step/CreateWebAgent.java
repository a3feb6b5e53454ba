/*
 * Registers a web agent and its parameters in the repository database named by the first argument,
 * using one connection from that resource's database definition. The agent row is inserted first,
 * then the port, IP address, directory and worker count are stored as a key/value map through the
 * same AMAgent object, and the work is committed only after both succeed. The connection is closed
 * in every case; the step returns 0 on success and 1 on any exception in that sequence.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.vao.AMAgent;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Registers a web agent and its parameters in the repository.
 */

public class CreateWebAgent extends StepPlugin
{
				
	public CreateWebAgent()
	{
		super();
	}
		
	/**
	* This is the entry point to the program
	* @return int
	*/
	public int Run(final String[] Args)
	{
		final int RESOURCE      = 0;
		final int AGENT_NAME    = 1;
		final int DESCRIPTION   = 2;
		final int PORT_NUM		= 3;
		final int IP 			= 4;
		final int DIR			= 5;
		final int THREAD		= 6;
		
		final String lstrResource         = Args[RESOURCE];					
		final DatabaseDef dbDef  = this.getManifest().getDatabaseDef(lstrResource);
		// The definition lookup and getConnection sit outside the try, so a failure here
		// propagates out of Run instead of returning 1.
		final Connection conn = dbDef.getConnection();
		
		try{
			AMAgent lobjAMAgent = new AMAgent(conn);
			lobjAMAgent.insertAgent(Args[AGENT_NAME], Args[DESCRIPTION], "0",
					"N");
			HashMap lobjHm = new HashMap();
			lobjHm.put("WEB_AGENT_PORT_NUMBER", Args[PORT_NUM]);
			lobjHm.put("WEB_AGENT_IPAddress", Args[IP]);
			lobjHm.put("WEB_AGENT_AM_DIRECTORY", Args[DIR]);
			lobjHm.put("WEB_AGENT_PARALLEL_WORKERS", Args[THREAD]);
			lobjHm.put("WEB_AGENT_WSDL", "");
			lobjAMAgent.setAgentParams(lobjHm);
			// Commit is reached only after the insert and the parameter write both succeed; an
			// exception before it returns 1 with no commit.
			conn.commit();
		}
		catch(Exception ex){ 
			return 1;
		}		
		finally{
			// The finally block closes the connection on the success path and also after the
			// return 1 path.
			if( conn != null )
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		
		return 0;
	}
	
	private String getClassName()
	{
		return this.getClass().getName();
	}
	
	/**
	* Return the current version of this module.
	* @return version
	*/
	public static String getVersion() throws Exception
	{
		return "3";
	}
}
