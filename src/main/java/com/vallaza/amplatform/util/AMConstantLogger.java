/*
 * Defines the names of the application's loggers as shared string constants, so callers refer to a
 * log by constant instead of repeating its literal; a version string is exposed alongside.
 */
package com.vallaza.amplatform.util;

/**
 * This class contains list of constants used for logger. 
 */
public class AMConstantLogger
{
    
	/* Constants for logger are maintained here */
    public static final String WEB_LOG = "webLog";
  	public static final String PLAT_LOG = "platLog";
	public static final String ARC_LOG = "platLog";
    public static final String SUB_LOG = "subLog";
  	public static final String REO_LOG = "reoLog";
  	public static final String APP_LOG = "appLog";
  	public static final String TRX_LOG = "trxLog";
    public static final String ACC_LOG = "accLog";
    public static final String STATEMENT_LOG = "statementLog";
    public static final String JOB_LOG = "jobLog";
    public static final String SCHEDULE_LOG = "scheduleLog";
    public static final String CODEBASE_LOG = "codebaseLog"; 
    
    /**
     * Returns a fixed string; it declares Exception even though the body never throws, so callers
     * must still catch or declare it.
     */
    public static String getVersion() throws Exception
    {
        return "8";
    }
} // class AMConstantLogger
