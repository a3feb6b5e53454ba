package com.vallaza.server;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Embedded;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tomcat.util.IntrospectionUtils;

/**
 * Runs an embedded Tomcat configured from conf.properties until a stop file appears in conf.
 * Invoking with "stop" only creates that file, so start and stop are separate processes sharing
 * the working directory.
 */
public class ManageVallaza  {
	
	//the current directory;
	private static final String absolutePath =  new File(".").getAbsolutePath() ;

	//the path to the stop file (this is created in the conf directory)
	private static final String stopFilePath = ManageVallaza.absolutePath + File.separator + "conf" + File.separator + "stopFile" ; 

	//the path to the root of the application web space 
	private static final String appBase =  ManageVallaza.absolutePath + File.separator + "webapp" ; 

	//the properties file containing the configuration information
	private static Properties env = new Properties() ;
	
	/**
	 * These defaults are overwritten by startApplication from the loaded properties.
	 */
	private String path = null;
	private Embedded embedded = null;
	private int port = 8080;

	private String hostName = "localhost";
	private String applicationName = "vallaza";
	private int sessionTimeout = 10;

	private boolean isSecure = false;
	
	private String keystoreFile;
	private String keystorePass;
	private String keystoreType;
	private String sslProtocol;
	private String clientAuth;
	
	
	private static final Log logger = LogFactory.getLog(ManageVallaza.class);

	/**
	 * Determines whether the embedded Tomcat instance should be started
	 * as a secure connection.
	 * @return isSecure
	 */
	public boolean isSecure() {
		return isSecure;
	}

	/**
	 * Sets whether the embedded Tomcat instance should be started
	 * as a secure connection. 
	 * @param isSecure
	 */
	public void setSecure(boolean isSecure) {
		this.isSecure = isSecure;
	}

	/**
	 * Returns the file name containing the Java keystore file, when running in secure mode.
	 * @return keystoreFile
	 */
	public String getKeystoreFile() {
		return keystoreFile;
	}

	/**
	 * Sets the file name containing the Java keystore file, when running in secure mode.
	 * @param keystoreFile
	 */
	public void setKeystoreFile(String keystoreFile) {
		this.keystoreFile = keystoreFile;
	}

	/**
	 * Returns the password to be used to access the Java keystore file, when running in secure mode.
	 * @return keystorePass
	 */
	public String getKeystorePass() {
		return keystorePass;
	}


	/**
	 * Sets the password to be used to access the Java keystore file, when running in secure mode.
	 * @param keystorePass
	 */	public void setKeystorePass(String keystorePass) {
		this.keystorePass = keystorePass;
	}


	/**
	 * Returns the format of the Java keystore file, when running in secure mode.
	 * @return keystoreType;
	 */	public String getKeystoreType() {
		return keystoreType;
	}


	/**
	 * Sets the format of the Java keystore file, when running in secure mode.
	 * @param keystoreType
	 */	
	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}


	/**
	 * Returns the SSL protocol, when running in secure mode.
	 * @return sslProtocol
	 */
	public String getSslProtocol() {
		return sslProtocol;
	}

	/**
	 * Sets the SSL protocol, when running in secure mode.
	 * @param sslProtocol
	 */
	public void setSslProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	/**
	 * Returns true if the client end of the connections needs to authenticate itself, false otherwise
	 * @return clientAuth
	 */
	public String getClientAuth() {
		return clientAuth;
	}


	/**
	 * Sets to true if client end of connection needs to authenticate itself
	 * @param clientAuth
	 */
	public void setClientAuth(String clientAuth) {
		this.clientAuth = clientAuth;
	}


	/**
	 * Sets the name of the path of this Tomcat instance.
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the path of this Tomcat instance.
	 * @return path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * This method is called to start and configure the embedded tomcat.
	 */
	public void startTomcat() throws Exception{
		Engine engine = null;
		embedded = new Embedded();
		
		embedded.setCatalinaHome(this.getPath());

		MemoryRealm memRealm = new MemoryRealm();
		embedded.setRealm(memRealm);
		
		engine = embedded.createEngine();
		// Host name and default host use the same resolved address string, so the engine's default
		// host names the host added below.
		engine.setDefaultHost( InetAddress.getByName(this.getHostName()).getHostAddress() );
		Host host = embedded.createHost( InetAddress.getByName(this.getHostName()).getHostAddress(), appBase);
		engine.addChild(host);
		
		// Root context with an empty path serving appBase, and the /jasper context with its
		// jdbc/jasperserver datasource, both using this instance's session timeout.
		ContextDefinitionFactory contextFactory = new ContextDefinitionFactory(embedded, appBase);
		contextFactory.setSessionTimeout(this.getSessionTimeout());
		host.addChild(contextFactory.getILMContext());
		host.addChild(contextFactory.getJasperContext());
		
		embedded.addEngine(engine);
		Connector connector = null;
		
		// "Y" in any case adds one connector per address of the host name. Any other value, or
		// none, adds a single connector.
		String bindTomultipleIPAddress = env.getProperty("informia.bindTomcatToMultipleIPAddress");
		try{
			if ("Y".equalsIgnoreCase(bindTomultipleIPAddress)){
				InetAddress[] addressList = InetAddress.getAllByName(this.getHostName());
				for(InetAddress inetAddress:addressList){
					// Skips addresses whose text starts with "0:0:0:0", such as the IPv6 loopback
					// 0:0:0:0:0:0:0:1.
					if(!inetAddress.getHostAddress().startsWith("0:0:0:0")){
						InetAddress address =  InetAddress.getByName(inetAddress.getHostAddress());
						connector = embedded.createConnector(address, this.getPort(), this.isSecure());
						// SSL attributes are set by name through reflection, so a misspelled name
						// is not caught by the compiler.
						if (this.isSecure()) {
							IntrospectionUtils.setProperty( connector, "sslProtocol", this.getSslProtocol());
							IntrospectionUtils.setProperty( connector, "keypass", this.getKeystorePass());
							IntrospectionUtils.setProperty( connector, "keystore", this.getKeystoreFile());
							IntrospectionUtils.setProperty( connector, "clientAuth", this.getClientAuth());
							IntrospectionUtils.setProperty( connector, "keystoreType", this.getKeystoreType());
						}
						embedded.addConnector(connector);
					}
				}
			}else{
				InetAddress address =  InetAddress.getByName(this.getHostName());
				connector = embedded.createConnector(address, this.getPort(), this.isSecure());
				if (this.isSecure()) {
					IntrospectionUtils.setProperty( connector, "sslProtocol", this.getSslProtocol());
					IntrospectionUtils.setProperty( connector, "keypass", this.getKeystorePass());
					IntrospectionUtils.setProperty( connector, "keystore", this.getKeystoreFile());
					IntrospectionUtils.setProperty( connector, "clientAuth", this.getClientAuth());
					IntrospectionUtils.setProperty( connector, "keystoreType", this.getKeystoreType());
				}
				embedded.addConnector(connector);
			}
		}
		catch (Exception ex){
			// Logged, printed and rethrown so main ends with exit status -1.
			if (logger.isFatalEnabled()) {
				logger.fatal("Unable to start server connections",ex);
			}
			ex.printStackTrace();
			throw ex ;
		}
		// Started only after the engine and every connector are added.
		embedded.start() ;
		
	}

	/**
	 * Stops the embedded Tomcat Instance
	 * @throws Exception
	 */
	public void stopTomcat() throws Exception{
		if (logger.isInfoEnabled()) {
			logger.info("Shutting down server");
		}
		// embedded exists only after startTomcat, so calling this first throws
		// NullPointerException.
		embedded.stop();
		
	}

	/**
	 * Returns the port of this application. This is the port clients will use to access this application.
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets the port for this application. This is the port clients will use to access this application.
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Returns the hostname of this application.  This is the hostname clients will use to access this application.
	 * @return hostName
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * Sets the hostname of this application.  This is the hostname clients will use to access this application.
	 * @param hostName
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Returns the application name which identifies this running instance. 
	 * @return applicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Sets the application name which identifies this running instance. 
	 * @param applicationName
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Sets the session timeout 
	 * @param sessionTimeout
	 */
	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	/**
	 * Returns the session timeout
	 * @return sessionTimeout
	 */
	public int getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * Starts the server, logging and rethrowing any failure
	 */
	public void run() throws Exception{
		try {
			this.startTomcat();
		} catch (Exception e) {
			if (logger.isFatalEnabled()) {
				logger.fatal("Error running server: exiting ", e);
			}
			throw e ;
		}
	}

	/**
	 * This method deletes the stop file in the conf folder, if it exists
	 * @throws Exception
	 */
	private static void deleteStopFile() throws Exception {
		File stopFile = new File(ManageVallaza.stopFilePath) ;
		// Must be gone before startup. A leftover file from an earlier stop would end the new run
		// at its first check.
		if (stopFile.exists()) {
			stopFile.delete();
		}
		
	}

	
	/**
	 * This method creates an empty file in the conf folder
	 * @throws Exception
	 */
	private static void createStopFile() throws Exception {
		File stopFile = new File(ManageVallaza.stopFilePath) ;
		if (!stopFile.exists()) {
			// Only its existence matters. The running process polls for it.
			stopFile.createNewFile();
		}
	}
	
	/**
	 * This checks to see if the stopFile exists.  This is the way to
	 * determine whether or not to stop the server.
	 * @return true if the file exists
	 * @throws Exception
	 */
	private static boolean checkExistsStopFile() throws Exception {
		File stopFile = new File(ManageVallaza.stopFilePath) ;
		return (stopFile.exists());
	}
	
	/**
	 * This starts up tomcat.  It uses the port that is specified in 
	 * conf.properties.  If the ssl flag is specified in the conf.properties
	 * then it starts it up as a ssl connector.  It then keeps running
	 * until the stop file appears.
	 * @throws Exception
	 */
	private static void startApplication() throws Exception {

		//delete the stopfile if it exists.  this is used to determine whether to continue running the server
		deleteStopFile();
		//change stdout
		StdOut ps = new StdOut();
		// From here on, console output goes to the debug log through StdOut, so it is hidden
		// unless debug logging is on.
		System.setErr(ps);
		System.setOut(ps);
		
		ManageVallaza tomcat = new ManageVallaza();
		String port = env.getProperty("informia.applicationPort");
		// Relies on loadProperties having filled blanks with defaults. A non-numeric value still
		// throws NumberFormatException.
		tomcat.setPort( Integer.parseInt(port));
		
		String hostName = env.getProperty("informia.applicationHostname");
		tomcat.setHostName(hostName);
		
		String applicationName = env.getProperty("informia.applicationName");
		tomcat.setApplicationName( applicationName ) ;
		
		String sessionTimeout = env.getProperty("informia.applicationSessionTimeout");
		tomcat.setSessionTimeout( Integer.parseInt(sessionTimeout) ) ;		
		
		tomcat.setPath(absolutePath);
				
		String secure = env.getProperty("informia.sslEnabled");
		// "Y" or "true" in any case enables SSL. Anything else, including the default "N", leaves
		// it off.
		if ("Y".equalsIgnoreCase(secure) || "true".equalsIgnoreCase(secure)) {
			tomcat.setSecure(true);

			tomcat.setKeystoreFile(env.getProperty("informia.sslKeystoreFile"));
			tomcat.setKeystorePass(env.getProperty("informia.sslKeystorePass"));
			tomcat.setKeystoreType(env.getProperty("informia.sslKeystoreType"));
			tomcat.setSslProtocol(env.getProperty("informia.sslProtocol"));

			String propClientAuth = env.getProperty("informia.sslClientAuth");
			// The value is normalized to the strings "true" or "false" before it reaches the
			// connector.
			if ("true".equalsIgnoreCase(propClientAuth) || "Y".equalsIgnoreCase(propClientAuth)) {
				tomcat.setClientAuth("true");
			}
			else{
				tomcat.setClientAuth("false");
			}
		}
		else{
			tomcat.setSecure(false);
		}
		
		// Returns once Tomcat has started. The loop below keeps the main thread alive until the
		// stop file appears.
		tomcat.run();
		
		String applicationSleepTime = env.getProperty("informia.applicationSleepTime");
		long sleepTimeInSeconds = Integer.parseInt(applicationSleepTime);
		if (logger.isDebugEnabled()) {
			logger.debug("Setting sleep timout "+ sleepTimeInSeconds);
		}

		// Multiplied as a long, e.g. the default 1 second gives 1000 ms between checks. A stop can
		// take up to one interval to be noticed.
		long sleepTime = sleepTimeInSeconds*1000;
		while(true){
			// A value of 0 makes this loop spin without pausing. A negative value throws
			// IllegalArgumentException.
			Thread.sleep(sleepTime); 
			//check to see if we should still be running
			if (checkExistsStopFile()){//the stop file exists so we should stop	
				break; 
			}
		}
		//stop the application
		tomcat.stopTomcat();
	}
	
	/**
	 * This takes a propertyFileLocation, loads the properties from that file,
	 * copies them into the system properties, and sets defaults for
	 * required items that are not defined.
	 * @param propertiesFileLocation
	 * @throws Exception
	 */
	private static void loadProperties(String propertiesFileLocation)  throws Exception {
		File propertiesFile = new File( propertiesFileLocation );

		FileInputStream fileInputStream = null;

		// A missing file is not an error; the defaults below fill every required key.
		if (propertiesFile.exists()) {
			try {
				fileInputStream = new FileInputStream(propertiesFile);
				env.load(fileInputStream);
			} catch (Exception e) {
				if (logger.isFatalEnabled()) {
					logger.fatal("Unable to load config file: " + propertiesFile, e);
					throw e;
				}
			} finally {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Loaded properties file: " + propertiesFile);
		}
		String propertyName = null;
		String propertyValue = null;

		// Copied to system properties before defaults are applied, so defaulted values exist only
		// in env.
		for (Enumeration<?> e = env.propertyNames(); e.hasMoreElements();) {
			propertyName = (String) e.nextElement();
			propertyValue = env.getProperty(propertyName);

			if (logger.isDebugEnabled()) {
				logger.debug("Fetched property: " + propertyName);
			}
			System.setProperty(propertyName, propertyValue);
		}
        
        //Check to make sure certain things are defined at a minimum so that we do not need to 
        //set them in the application.
        propertyName = env.getProperty("informia.applicationHostname");
        // Missing or blank values get defaults. The host name falls back to the local machine's
        // name.
        if(propertyName == null || "".equals(propertyName.trim())){
	        env.setProperty("informia.applicationHostname", InetAddress.getLocalHost().getHostName());
        }
        
        propertyName = env.getProperty("informia.applicationPort");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.applicationPort", "8080");
        }
		
        propertyName = env.getProperty("informia.applicationName");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.applicationName", "vallaza");
        }
        
        propertyName = env.getProperty("informia.applicationSessionTimeout");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.applicationSessionTimeout", "10" );
        }
        
        propertyName = env.getProperty("informia.applicationSleepTime");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.applicationSleepTime", "1" );
        }
        
        //SSL properties
        propertyName = env.getProperty("informia.sslEnabled");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.sslEnabled", "N" );
        }
        propertyName = env.getProperty("informia.sslKeystoreFile");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.sslKeystoreFile", ".keystore" );
        }
        propertyName = env.getProperty("informia.sslKeystorePass");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.sslKeystorePass", "changeit" );
        }
        propertyName = env.getProperty("informia.sslKeystoreType");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.sslKeystoreType", "JKS" );
        }
        propertyName = env.getProperty("informia.sslProtocol");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.sslProtocol", "TLS" );
        }
        propertyName = env.getProperty("informia.sslClientAuth");
        if(propertyName == null || "".equals(propertyName.trim())){
        	env.setProperty("informia.sslClientAuth", "false" );
        }
        
		if (logger.isDebugEnabled()) {
			logger.debug("Setting property: " + propertyName);
		}

	}
	
	private static void stopApplication() throws Exception {
		createStopFile();
	}

	/**
	 * A first argument of "stop", in any case, creates the stop file; anything else starts the
	 * server. The config path comes from the informia.configFile system property, else
	 * conf.properties in the working directory.
	 */
	public static void main(final String[] args) {
		String action = "start";
		if (args != null && args.length > 0) {
			action = args[0];		
		}
		String configFile = System.getProperty("informia.configFile");
		if(configFile == null){
			configFile = "conf.properties";
		}
		try {
			loadProperties(configFile);
			if ( "stop".equalsIgnoreCase(action)) {
				stopApplication();
			} 
			else {
				startApplication();
			}
		} catch (Exception e) {
			if (logger.isFatalEnabled()) {
				logger.fatal("Exception at Server startup: main " , e);
			}
			// Any failure while loading or starting ends the process with status -1.
			System.exit(-1);
		}
	}
}
