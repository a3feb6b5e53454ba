package com.vallaza.amplatform.logging;

import com.vallaza.amplatform.logging.appender.AMHomeAppender;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.net.JMSAppender;
import org.apache.log4j.net.SMTPAppender;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.net.SyslogAppender;

/**
 * AMLogging
 * 
 * AMLogging used to add output writer handles.
 * 
 */
public class AMLogging {
	
    /**
     * These codes are indexes into log4jLevels, so their order must match that array.
     */
    public static final int LOG_LEVEL_OFF = 0;
    public static final int LOG_LEVEL_FATAL = 1;
    public static final int LOG_LEVEL_ERROR = 2;
    public static final int LOG_LEVEL_WARN = 3;
    public static final int LOG_LEVEL_INFO = 4;
    public static final int LOG_LEVEL_DEBUG = 5;
    public static final int LOG_LEVEL_ALL = 6;
	public static final int LOG_LEVEL_MIN = 0;
	/**
	 * setLevel accepts only 0 to LOG_LEVEL_MAX. Any other value, including LOG_LEVEL_ALL (6), is
	 * mapped to Level.ALL.
	 */
	public static final int LOG_LEVEL_MAX = 5;

	private Logger log						= null;
	/**
	 * Entry i is the log4j level for code i. getLevel relies on this to turn a level back into its
	 * code.
	 */
	private static final Level[] log4jLevels = {
		Level.OFF ,Level.FATAL,Level.ERROR
		,Level.WARN , Level.INFO,Level.DEBUG
		,Level.ALL
		} ;
	private AMHomeAppender homeAppender			= null;
	private PatternLayout  logPattern				= null;
	private PatternLayout  dbLogPattern				= null;
	/**
	 * Each handle returned by an add method is a 1-based position in this list. Entries are never
	 * taken out, so a handle keeps its number after removeWriter.
	 */
	private ArrayList      appenderList				= new ArrayList();
	/**
	 * Holds the handle of the one console appender. addConsoleWriter hands it out again while
	 * haveConsoleAppender is true.
	 */
	private int            consoleWriterHandle  	= 0 ;
	private boolean        haveConsoleAppender  	= false ;
	/**
	 * A value of -1 means no job is running. setHomeAppender starts a running job on an appender
	 * attached later.
	 */
	private int            jobNumber			  	= -1 ;
	private String  	   logName				    ;

	
	private static final String MDC_APPLJOB 		= "ApplJob" ;
	private static final String MDC_DBAPPLJOB		= "DBApplJob";  
	/**
 	* AMLogging constructor
 	* 
 	* protected constructor; creates the underlying log4j logger
 	* 
 	* @param name logger name
 	* 
 	*/
	protected AMLogging(String name ) 
	{
		// logName keeps the name as given, without the prefix. shutdown uses it to unregister from
		// AMLogManager.
		logName = name;
		String prefix = "com.vallaza.amplatform.logging.";
		// For example, "Batch" becomes "com.vallaza.amplatform.logging.Batch" and "a.b" is
		// kept as is. A null name gives the bare prefix, ending in a dot.
		if( name != null )
		{
			// do not prefix name if it already contains a '.'
			if (name.indexOf('.') == -1)
			{
				name = prefix + name;
			}
		}
		else
			name = prefix;
		log = Logger.getLogger(name);
 		// %X inserts the ApplJob value that startJob puts in the MDC. It is empty while no job is
 		// set.
 		logPattern = new PatternLayout("[%X{"+MDC_APPLJOB+"}%t] %d{DATE} - %-5p - %m%n" );
	}
	public String getLoggerName()
	{
		return logName ;
	}
	/**
 	* addLogFileWriter
 	* 
 	* Add a log file handle to the logging 
 	* 
 	* @param logFile Filename
 	* 
 	* @return Log Handle number
 	* 
 	*/
	public synchronized 
	int addLogFileWriter ( String logFile ) 
	{
		FileAppender fileWriter = null;
		try 
		{
		    File inFile = new File(logFile);
		    String logDirName;
			// A bare file name goes under ./log, which is created if missing. For example,
			// "run.log" becomes "./log/run.log" on Unix. A path with a directory is used as given.
			if (inFile.getParent() == null)
			{
				logDirName = "." + File.separator + "log";
				File myFile = new File(logDirName);
				if (!myFile.isDirectory())
				{
					myFile.mkdir();			
				}
				logDirName += File.separator + logFile;
			}
			else
			{
				logDirName = logFile;
			}
			fileWriter =
				new FileAppender(
					logPattern == null
						? new SimpleLayout()
						: (Layout) logPattern,
					logDirName);
			log.addAppender(fileWriter);
			appenderList.add(fileWriter);
		    // The handle is the new list size. A return of 0 means the appender could not be
		    // created.
		    return appenderList.size() ;
		}
		catch ( Exception e) 
		{
			return 0 ;
		}
	}
	/**
 	* addLogRollingFileWriter
 	* 
 	* Add a rolling log file handle to the logging 
 	* 
 	* @param logFile Filename
 	* 
 	* @return Log Handle number
 	* 
 	*/
	public synchronized 
	int addLogRollingFileWriter ( String logFile ) 
	{
		RollingFileAppender rollingFileWriter = null;
		try 
		{
		    File inFile = new File(logFile);
		    String logDirName;
			if (inFile.getParent() == null)
			{
				logDirName = "." + File.separator + "log";
				File myFile = new File(logDirName);
				if (!myFile.isDirectory())
				{
					myFile.mkdir();			
				}
				logDirName += File.separator + logFile;
			}
			else
			{
				logDirName = logFile;
			}
			
			rollingFileWriter =
				new RollingFileAppender(
					logPattern == null
						? new SimpleLayout()
						: (Layout) logPattern,
					logDirName);
			// The file rolls at 10MB and keeps up to 10 backups, so this log can take about 110MB
			// in all.
			rollingFileWriter.setMaxFileSize("10MB");
			rollingFileWriter.setMaxBackupIndex(10);
			log.addAppender(rollingFileWriter);
			appenderList.add(rollingFileWriter);
		    return appenderList.size() ;
		}
		catch ( Exception e) 
		{
			return 0 ;
		}
	}
	/**
 	* addConsoleWriter
 	* 
 	* Add a console handle to the logging 
 	* 
 	*
 	* @return Log Handle number
 	* 
 	*/
	public synchronized 
	int addConsoleWriter ( ) 
	{
		// Only one console appender is kept per logger. Repeated calls return the same handle
		// until removeWriter clears the flag.
		if ( haveConsoleAppender == false )  
		{
			Layout myLayout = logPattern == null 
					? new SimpleLayout() 
					: (Layout) logPattern  ;
			ConsoleAppender consoleWriter = new ConsoleAppender( myLayout );
			log.addAppender(consoleWriter) ;
			appenderList.add( consoleWriter ) ;
			consoleWriterHandle = appenderList.size() ;
			haveConsoleAppender = true ;
			return appenderList .size() ;
		}
		else
		{
			return consoleWriterHandle ;
		}
	}
	/**
 	* addSocketWriter
 	* 
 	* Add a Socket Appender to the logging 
 	* 
 	* @param host remote host to log to
 	* @param port port to send socket output to
 	*
 	* @return Log Handle number
 	* 
 	*/ 
	public synchronized 
	int addSocketWriter ( String host,  int port  ) 
	{
		try 
		{
			SocketAppender socketWriter = new SocketAppender( host, port ); 
			if ( socketWriter == null ) return 0 ;
			socketWriter.setLayout( logPattern == null ? new SimpleLayout() : (Layout) logPattern  );
			log.addAppender(socketWriter) ;
			appenderList.add( socketWriter) ;
			return appenderList .size() ;
		}
		catch ( Exception ex ) 
		{
			// This method returns -1 on failure, while the file writers return 0.
			return -1 ;
		}
	}
	
	/**
 	* addSMTPWriter
 	* 
 	* Add a smtp (email) handle to the logging 
 	* 
 	* @param SMTPHost				users smtp server
 	* @param toEmail				who to email
 	* @param fromEmail				who is the mail from
 	* @param subject				what is the email subject
 	* @param maxRecSize				how many records to send buffer at a time
 	*
 	* @return Log Handle number
 	* 
 	*/ 
	public synchronized 
	int addSMTPWriter (  String SMTPHost, String toEmail
		                , String fromEmail, String subject 
		                , int maxRecSize       ) 
	{
		// A buffer size of 0 is replaced by 2048 events.
		if ( maxRecSize == 0 ) maxRecSize = 2048 ;
	    SMTPAppender myAppender = new SMTPAppender( );
		if ( myAppender != null )
		{
			myAppender.setSMTPHost(SMTPHost );
			myAppender.setFrom( fromEmail );
			myAppender.setTo( toEmail );
			myAppender.setSubject( subject );
			myAppender.setBufferSize( maxRecSize );
			myAppender.setLayout( logPattern == null ? new SimpleLayout() : (Layout) logPattern  );
			// log4j appenders apply their settings in activateOptions, so this call must come
			// after every setter.
			myAppender.activateOptions();
			log.addAppender(myAppender);
			appenderList.add( myAppender) ;
			return appenderList .size() ;
		}
		return 0  ;
	}
	/**
 	*  addJMSWriter
 	* 
 	* log output to JMS Topic
 	* 
 	*/
	public synchronized 
	int addJMSWriter() 
	{
		// This appender is not put in appenderList, and the method returns 0. removeWriter and
		// shutdown therefore cannot detach it.
		Appender myAppender = new JMSAppender();
		log.addAppender( myAppender ) ;
		return 0 ;
		
	}
	/**
 	* addSysLogWriter
 	* 
 	* Add a syslog handle to the logging 
 	* 
 	* @param host the system to log to
 	* @param facility the Syslog facility to
 	*                 store log output under
 	*
 	* @return Log Handle number
 	* 
 	*/
	public synchronized 
	int addSysLogWriter(  String host, String facility )
	{
		SyslogAppender appender = new SyslogAppender() ;
		if ( appender != null )
		{
		    appender.setSyslogHost(host);
			// Unlike the other writers, this one has no SimpleLayout fallback. It takes logPattern
			// as it is.
			appender.setLayout( logPattern  );
		    appender.setFacility(facility);
		    appender.activateOptions() ;
		    log.addAppender(appender);
		    appenderList.add( appender );
		    return appenderList.size() ;
		}
		return 0  ;
	}
	/**
 	* setHomeAppender
 	* 
 	* attach a home writer appender to this logger
 	*
 	* @param hAppender the home appender
 	* 
 	*/
	protected
	void setHomeAppender(AMHomeAppender hAppender)
	{
		try
		{
			if( dbLogPattern == null )
				dbLogPattern = new PatternLayout("[%X{"+MDC_DBAPPLJOB+"}] %m%n" ) ;
			homeAppender = hAppender;
			homeAppender.setLayout(dbLogPattern);
			log.addAppender(homeAppender);
			// If a job is already running, it is started on the new appender so the appender can
			// number that job's records.
			if ( jobNumber != -1 ) homeAppender.startJob(jobNumber);
			appenderList.add( homeAppender );
		}
		catch ( Exception ex ) 
		{
		}
	}
	/**
 	* removeWriter
 	* 
 	* Remove an existing Log handle from the logging 
 	* 
 	* @param handleNo Log Handle number
 	* 
 	*/
	public synchronized 
	void removeWriter(int handleNo) 
	{
		// Handles out of range, such as 0 or -1, are ignored. The appender stays in the list, so
		// removing the same handle twice only repeats the detach and close.
		if ( handleNo > 0 && handleNo <= appenderList.size())
		{
		    Appender appender = (Appender) appenderList.get(handleNo-1);
		    log.removeAppender(appender);
		    // The home appender is closed by shutdown.
		    if ( appender != homeAppender ) appender.close();
		}
		// Clearing the flag lets addConsoleWriter attach a new console appender.
		if ( handleNo == consoleWriterHandle )
		{
			haveConsoleAppender  = false ;
		}
	}
	/**
 	* setLevel
 	* 
 	* Set the level of logging
 	*
 	* @param loggerType Control the type of logging 
 	* 
 	*/
	public synchronized 
	void setLevel(int loggerType) throws Exception 
	{	
		if ( log == null ) throw new Exception("Undefined logger") ;
		Level logLevel ;
		if ( loggerType >= 0 && loggerType <= LOG_LEVEL_MAX)
			logLevel = log4jLevels[loggerType];
		else
			logLevel = Level.ALL ;
		
	    log.setLevel(logLevel);
		   
	}
	public synchronized 
	int getLevel() 
	{	
		// Returns the position of the current level in log4jLevels. A level that matches no entry
		// gives LOG_LEVEL_ALL.
		Level level =  log.getEffectiveLevel();
		for ( int i = 0 ;  i < log4jLevels.length ; i++)
		{
			if ( level.equals(log4jLevels[i]) )
			{
				return i ;
			}
		}
		return LOG_LEVEL_ALL ;
	}

	/**
 	* startJob
 	* 
 	* Start a new job number
 	*
 	* @param jobID job number for start job
 	*  
 	*/

	
	public synchronized 
	void startJob( int jobID ) throws Exception
	{
		jobNumber = jobID ;
		// log4j keeps MDC values per thread, so the job tag only marks events logged on this
		// thread.
		MDC.put(MDC_APPLJOB, "ApplJob: "+jobID+":" ) ;
		// The DB tag holds only the digits, so AMHomeAppender can parse it as an integer.
		MDC.put(MDC_DBAPPLJOB, Integer.toString(jobNumber) ) ;
		
		if ( homeAppender != null )
		{
		    // jobNumber and both MDC values are set before this call. They stay set if the home
		    // appender rejects a job number that is 0 or less, or one that is already started.
		    homeAppender.startJob(jobID);
		}
	}
	/**
 	* endJob
 	* 
 	* End a running job number
 	*
 	* @param jobID job number for end job
 	*  
 	*/
	public synchronized 
	void endJob( int jobID ) 
	{
		jobNumber = -1 ;
		MDC.put(MDC_APPLJOB,"");
		// An empty DB tag gives "[] msg", which the home appender does not write to the job log.
		MDC.put(MDC_DBAPPLJOB,"");
		if ( homeAppender != null ) homeAppender.endJob(jobID) ;
	}
	
	public synchronized 
	void shutdown() 
	{
		// The home appender is closed first. Its close blocks until the queue has drained.
		if ( homeAppender != null ) homeAppender.close() ;
		AMLogManager.removeLogger(logName);
		// Removing a writer does not shrink the list, so any order would keep the handles valid.
		for (int i = appenderList.size() ; i > 0 ; i--)
		{
			removeWriter(i) ;
		}
	}

	public synchronized 
	int getJobNumber() 
	{
		return jobNumber ;
	}
	
	/**
 	* <B>debug</B>
 	* 
 	* <P>Log debug message
 	* 
 	* @param msg The object to log.
 	*  
 	*/
	public synchronized
    void debug( Object msg )
    {
        log.debug( msg ) ;
    }
    
    public synchronized
    void debug( Object msg, Throwable stack ) 
    {
        log.debug( msg, stack ) ;
    }
    
    public synchronized
    void info( Object msg ) 
    {
        log.info( msg ) ;
    }
    
    public synchronized
    void info( Object msg, Throwable stack ) 
    {
        log.info( msg, stack ) ;
    }
    
    public synchronized
    void warn( Object msg )
    {
        log.warn( msg ) ;
    }
    
    public synchronized
    void warn( Object msg, Throwable stack ) 
    {
        log.warn( msg, stack ) ;
    }
    
    public synchronized
    void error( Object msg )
    {
        log.error( msg ) ;
    }
    
    public synchronized
    void error( Object msg, Throwable stack ) 
    {
        log.error( msg, stack ) ;
    }
    
    public synchronized
    void fatal(Object msg)
    {
        log.fatal(msg) ;
    }
    
    public synchronized
    void fatal(Object msg, Throwable stack) {
        log.fatal(msg, stack) ;
    }

    
	/**
 	* <B>getVersion</B>
 	* 
 	* <P>get version of AMLogging 
 	* 
 	* @return version of myself 
 	* 
 	* @throws Exception with message describing failure reason, if any
  	*/
	public static 
	String getVersion()
	throws Exception
	{
	   return "13" ;	
	}
}
