package com.vallaza.server;

public interface ContextConstants {
	/**
	 * Container constant: auth standard
	 */
	String CONTAINER = "Container" ;
	
	/**
	 * Keys read from WEB-INF/amhome.properties; their values become the driver, URL and
	 * credentials of the jasper datasource.
	 */
	interface AMHOMEPropertyNames {
		
		String AM_USER 		= "amhome.jasper.connection.username";
		String AM_PASSWORD 	= "amhome.jasper.connection.password";
		String AM_PLATFORM_ID = "amhome.jasper.connection.platformId";
		String AM_CONN_URL 	= "amhome.jasper.connection.url";
		String AM_DRIVER 	= "amhome.jasper.connection.driver_class"; 
		
	}
	
	interface Jasper {
		
		/**
		 * The name of the resource used for jasper JNDI
		 */
		String CONTEXT_NAME = "jdbc/jasperserver";
		
		/**
		 * The path property used by ContextDefinitionFactory
		 */
		String APP_PATH = "/jasper" ;
		
		/**
		 * The application name used by ContextDefinitionFactory
		 */
		String APP_NAME = "jasper" ;
		
		/**
		 * Resource type of the jasper datasource
		 */
		String TYPE = "javax.sql.DataSource";
		
		/**
		 * Resource property key: factory
		 */
		String FACTORY = "factory" ;
		
		/**
		 * Resource property key: driverClassName
		 */
		String DRIVER_CLASS  = "driverClassName"; 
		
		/**
		 * Resource property key: url
		 */
		String URL = "url"; 
		
		/**
		 * Resource property key: username
		 */
		String USERNAME = "username"; 
		
		/**
		 * Resource property key: password
		 */
		String PASSWORD = "password";
		
		/**
		 * Pool property keys that control checking a connection before it is handed out.
		 */
		String VALIDATION_QUERY = "validationQuery";
		
		String TEST_ON_BORROW = "testOnBorrow";
		
		
		
		enum ValidatoinQueries {
			
			ORACLE, MYSQL  ;
			
			/**
			 * Each constant maps to a query for its database. The empty default is reached only if
			 * a constant is added without a case here.
			 */
			public String get(){
				
				switch (this){
					case ORACLE:
						return "select 1 from dual";
					case MYSQL:
						return "select 1 ";
					default:
						return "";
				}
			} 
			
		}

	}
}
