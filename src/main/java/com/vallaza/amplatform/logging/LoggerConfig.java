/*
 * Holds a logging facade, a job stamper, a home appender and a connection in package-visible
 * fields; the protected constructor only calls super.
 */
package com.vallaza.amplatform.logging;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.appender.AMHomeAppender;

public class LoggerConfig
{
	AMLogging log = null;
	AMJobStamper stamper = null;
	AMHomeAppender homeAppender = null;
	AMConnection amConn = null;
	protected LoggerConfig()
	{
		super();
	}
	public static String getVersion() throws Exception
	{
		return "1";
	}
}
