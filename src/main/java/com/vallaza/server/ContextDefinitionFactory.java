package com.vallaza.server;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.deploy.ContextResource;
import org.apache.catalina.startup.Embedded;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Factory Class to create the ILM and jasperserver context definitions
 * programatically.
 *  
 */
public class ContextDefinitionFactory  {
	private Embedded embedded=null;
	private String appBase;
	private int sessionTimeout=30;
	private Properties amHomeProps = new Properties();
	private static final Log logger = LogFactory.getLog(ContextDefinitionFactory.class);

	/**
	 * Constructor
	 * @param embedded - Embedded Reference
	 * @param appBase - application base directory
	 */
	
	public ContextDefinitionFactory(Embedded embedded,String appBase) throws Exception{
		this.embedded = embedded;
		this.appBase  = appBase ;
		// Properties load at construction, so every context built later sees them. A missing file
		// leaves them empty rather than failing.
		this.loadAMHOMEProperties();
		
	}

	/**
	 * The method returns the root context
	 * @return the root context
	 */
	public Context getILMContext(){
		
		// "This method is used to create an instance of the default Context implementation"
		Context ilmContext = embedded.createContext("", appBase);
		// Uses this factory's own timeout, 30 unless set, not the one in ManageVallaza.
		ilmContext.setSessionTimeout(this.sessionTimeout);
		return ilmContext;
		
	}
	
	/**
	 * Get the session timeout value
	 * @return sessionTimeout
	 */
	public int getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * Set the session timeout value
	 * @param sessionTimeout
	 */
	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	/**
	 * Returns the programmatically configured context for jasper
	 * @return the jasper context
	 */
	public Context getJasperContext(){
		//create context with App Name & App base path 
		Context jasperctx = embedded.createContext(	
				ContextConstants.Jasper.APP_NAME, 
				(appBase+ContextConstants.Jasper.APP_PATH));
		
		// Replaces the path given to createContext with the form that has a leading slash. The
		// docBase stays appBase plus "/jasper", e.g. "/srv/webapp/jasper".
		jasperctx.setPath(ContextConstants.Jasper.APP_PATH) ;
		
		ContextResource jasperDBRes = new ContextResource();
		
		jasperDBRes.setName(ContextConstants.Jasper.CONTEXT_NAME);
		jasperDBRes.setAuth(ContextConstants.CONTAINER);
		jasperDBRes.setType(ContextConstants.Jasper.TYPE);
		
		// datasource factory (Tomcat's own copy of commons-dbcp) and driver
		jasperDBRes.setProperty(ContextConstants.Jasper.FACTORY, "org.apache.tomcat.dbcp.dbcp.BasicDataSourceFactory") ; 
		// A key missing from amhome.properties gives null here and for the url and credential keys
		// below.
		jasperDBRes.setProperty(ContextConstants.Jasper.DRIVER_CLASS, amHomeProps.get(ContextConstants.AMHOMEPropertyNames.AM_DRIVER)) ;
		
		// conn string
		jasperDBRes.setProperty(ContextConstants.Jasper.URL, amHomeProps.get( ContextConstants.AMHOMEPropertyNames.AM_CONN_URL)) ;
		
		/// set creds
		jasperDBRes.setProperty(ContextConstants.Jasper.USERNAME, amHomeProps.get( ContextConstants.AMHOMEPropertyNames.AM_USER)) ;
		jasperDBRes.setProperty(ContextConstants.Jasper.PASSWORD,  amHomeProps.get( ContextConstants.AMHOMEPropertyNames.AM_PASSWORD) ) ;
		
		// testOnBorrow is "true", so every connection is checked with this query before it is
		// handed out: Oracle's for an Oracle URL, the plain one for any other.
		String url = String.valueOf(amHomeProps.get(ContextConstants.AMHOMEPropertyNames.AM_CONN_URL));
		ContextConstants.Jasper.ValidatoinQueries database = url.startsWith("jdbc:oracle:")
				? ContextConstants.Jasper.ValidatoinQueries.ORACLE : ContextConstants.Jasper.ValidatoinQueries.MYSQL;
		jasperDBRes.setProperty( ContextConstants.Jasper.VALIDATION_QUERY,  database.get()) ;
		jasperDBRes.setProperty( ContextConstants.Jasper.TEST_ON_BORROW,  "true") ;
		
		// Binds the datasource under the JNDI name jdbc/jasperserver for this context.
		jasperctx.getNamingResources().addResource(jasperDBRes);		
		jasperctx.setSessionTimeout(this.sessionTimeout);
		
		return jasperctx;
		
	}
	
	/**
	 * Load the properties from appBase/WEB-INF/amhome.properties into cached properties
	 */
	private void loadAMHOMEProperties() throws Exception{
		
		// Resolved under appBase, e.g. "/srv/webapp/WEB-INF/amhome.properties". An absent file is
		// not an error.
		File propertiesFile = new File( 	this.appBase + "/WEB-INF/amhome.properties"  );
		FileInputStream fileInputStream = null;
		if (propertiesFile.exists()) {
			try {
				fileInputStream = new FileInputStream(propertiesFile);
				amHomeProps.load(fileInputStream);
			} catch (Exception e) {
				if (logger.isFatalEnabled()) {
					logger.fatal("Unable to load config file: " + propertiesFile, e);
					throw e;
				}
			} finally {
				// Closed in finally so the file handle is released even when loading fails.
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			}
		}
	
	}

}
