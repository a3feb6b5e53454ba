package com.vallaza.amplatform.amconnection;

import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.dbtransaction.AMTransactionManager;
import com.vallaza.amplatform.util.AppliAssert;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.commons.collections.FastHashMap;
import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.enhydra.jdbc.pool.StandardXAPoolDataSource;
import org.enhydra.jdbc.standard.StandardConnectionPoolDataSource;
import org.enhydra.jdbc.standard.StandardXADataSource;
import org.objectweb.transaction.jta.TMService;

/**
 * This class is used as the conduit between the AM Platform and the XAPool JDBC 
 * pool connectors, with JOTM as transaction manager
 *
 */
public class AMConnectionManager{

/**
 * Pool entries are keyed by URL concatenated with user id, XA entries with "XA:" before it. Pooled
 * entries hold a DataSource and XA entries hold the XA pool as a DataSource. Entries are created and removed
 * only under the lock on this map.
 */
private static HashMap ghmConnectionPools = new FastHashMap();
/**
 * Limits are static and are read only when a pool is created, so changing them does not resize
 * pools that already exist.
 */
private static int gMaxConnectionObjects = 200;
private static int gMinConnectionObjects = 1;
private static AMConnectionManager gobjAMCM = null;
private static TMService gobjJotm;

/*
 * Constructor for AMConnectionManager 
 */
private AMConnectionManager(){}

/**
 * This method will instantiate an AMConnectionManager if one has not 
 * been created yet.  If one has already been created it will return that
 * instance.
 *
 * @return A newly created AMConnectionManager or one that has already been 
 * 		instantiated.
 */
public static synchronized AMConnectionManager newAMConnectionManager(){
	if (gobjAMCM == null){
		gobjAMCM = new AMConnectionManager();
	}
	return gobjAMCM ;
}

/**
 *Sets the maximum number of connections 
 *
 *@param iintMaxConnections the maximum number of connections allowed in the pool for a given set of connection parameters.
 */
public void setMaxConnections(int iintMaxConnections){
	gMaxConnectionObjects = iintMaxConnections;
}

/**
 *Sets the minimum number of connections 
 *
 *@param iintMinConnections the minimum number of connections allowed in the pool for a given set of connection parameters.
 */
public void setMinConnections(int iintMinConnections){
	gMinConnectionObjects = iintMinConnections;
}

/**
 *Get the maximum number of connections 
 *
 *@return intMaxConnections the maximum number of connections allowed in the pool
 */
public int getMaxConnections(){
	return gMaxConnectionObjects;
}

/**
 *Get the minimum number of connections 
 *
 *@return intMinConnections the minimum number of connections allowed in the pool
 */
public int getMinConnections(){
	return gMinConnectionObjects;
}

/** 
 * Sets the TMService 
 * 
 * @param iobjJotm TMService to be set
 */
void setTMService(TMService iobjJotm){
	// Writes the static field, so the value is shared by every caller.
	this.gobjJotm = iobjJotm;
}

/**
 * Gets the TMService.  If the TMService has not been instantiated yet 
 * it will be instantiated.
 * 
 * @return TMService 
 */
synchronized TMService getTMService() throws Exception{
	// Created lazily once. Synchronized so concurrent callers share one TMService.
	if (gobjJotm == null){
		AMTransactionManager lobjATM = (AMTransactionManager)AMTransactionManager.newInstance();
		gobjJotm = lobjATM.createTM();
	}
		
	return gobjJotm;
}

/**
 * Loads the required JDBC Driver class and then creates a connection and 
 * returns it to the caller.
 *
 * @param iobjDBParamsBean a DBParamsAbstractBean with connection parameters
 * @return Connection
 */
Connection getSingleConnection(DBParamsAbstractBean iobjDBParamsBean) throws SQLException, Exception {
	
	Driver lobjDriver = null;
	try {
		//Load the JDBC Driver class.
    	
		lobjDriver = (Driver)Class.forName(iobjDBParamsBean.getDBDriver()).newInstance();
		
	} catch (Exception e) {
		String errText =
			"Unable to load the required jdbc driver for specified database.  DB Type: " 
			+ iobjDBParamsBean.getDBName()+ "  Driver: " + iobjDBParamsBean.getDBDriver();
		throw new SQLException(errText);
	}
	try {
		Properties props = new Properties();
		props.setProperty("user", iobjDBParamsBean.getDBUserid());
		props.setProperty("password",iobjDBParamsBean. getDBPswd());
		
		String url = iobjDBParamsBean.getURL();
		// For ORACLE the URL comes from the host and port lists, not from getURL. The error
		// messages below still report getURL.
		if(iobjDBParamsBean.getDBType().equalsIgnoreCase("ORACLE"))
			url = getOracleURL(iobjDBParamsBean);
		
		System.out.println("URL: " + url);
        Connection conn = lobjDriver.connect
            ( url, props );
		// Driver.connect returns null when the driver does not accept the URL.
		if (conn == null) throw new Exception("AMConnectionManager.getSingleConnection Failed!\n" +
			"URL:" +iobjDBParamsBean.getURL()+"\nUserid: "+iobjDBParamsBean.getDBUserid()  );
		return  conn;
	}catch (SQLException Sxcp){
		String reason = " Cause:" + Sxcp.getCause() + " msg:" + Sxcp.getMessage();
		SQLException lSxcp = new SQLException("AMConnectionManager.getSingleConnection Failed!\n" +reason+
		"\nURL:" + iobjDBParamsBean.getURL() + "\nUserid: " +iobjDBParamsBean.getDBUserid());
		lSxcp.setStackTrace(Sxcp.getStackTrace());
		throw lSxcp;
		
	}catch (Exception ex){
		String reason = " Cause:" + ex.getCause() + " msg:" + ex.getMessage();
		Exception lxcp = new Exception("AMConnectionManager.getSingleConnection Failed!\n"+reason+
			"\nURL:"  +iobjDBParamsBean.getURL()+"\nUserid: "+iobjDBParamsBean.getDBUserid());
		lxcp.setStackTrace(ex.getStackTrace());
		throw  lxcp;
	}
}

/**
 * If the connection does not yet exist, it will create a poolable datasource and then 
 * will fetch the connection from that poolable datasource.
 *
 * @param iobjDBParamsBean a DBParamsAbstractBean with connection parameters
 * @return Connection
 */
Connection getConnection(DBParamsAbstractBean iobjDBParamsBean) throws SQLException, Exception {
	AppliAssert.ASSERT(iobjDBParamsBean);
	String lstrKey = iobjDBParamsBean.getURL() + iobjDBParamsBean.getDBUserid();
	
	// Both creation and acquisition happen under the lock, so concurrent first requests build one
	// pool, but connection fetches are serialized.
	synchronized(ghmConnectionPools){
		try{
			if (!ghmConnectionPools.containsKey(lstrKey)){
				StandardPoolDataSource lobjSXAPD = createPooledDatasource(iobjDBParamsBean);
				AppliAssert.ASSERT(lobjSXAPD);
				ghmConnectionPools.put(lstrKey, (DataSource)lobjSXAPD);
				return ((DataSource)ghmConnectionPools.get(lstrKey)).getConnection();
			}
			return ((DataSource)ghmConnectionPools.get(lstrKey)).getConnection();
		}catch (SQLException ex){
			// Any failure removes the entry so the next call builds a fresh pool.
			clear(lstrKey);
			throw  ex;
		}catch (Exception ex){
			clear(lstrKey);
			throw  ex;
		}
	}
}

/**
 * If the connection does not yet exist, it will create a poolable xa datasource and then 
 * will fetch the connection from that poolable xa datasource.
 *
 * @param iobjDBParamsBean a DBParamsAbstractBean with connection parameters
 * @return Connection
 */

Connection getXAConnection(DBParamsAbstractBean iobjDBParamsBean) throws SQLException, Exception {
	AppliAssert.ASSERT(iobjDBParamsBean);
	String lstrKey = "XA:" + iobjDBParamsBean.getURL() + iobjDBParamsBean.getDBUserid();
	
	synchronized(ghmConnectionPools){
		try{
			if (!ghmConnectionPools.containsKey(lstrKey)){
				StandardXAPoolDataSource lobjSXAPD = createXAPooledDatasource(iobjDBParamsBean);
				AppliAssert.ASSERT(lobjSXAPD);
				// Stores the XA pool wrapper. Each call fetches a pooled Connection from it.
				ghmConnectionPools.put(lstrKey, (DataSource)lobjSXAPD);
				return ((DataSource)ghmConnectionPools.get(lstrKey)).getConnection();
			}
			return ((DataSource)ghmConnectionPools.get(lstrKey)).getConnection();
		}catch (SQLException ex){
			clear(lstrKey);
			throw  ex;
		}catch (Exception ex){
			clear(lstrKey);
			throw  ex;
		}
	}
}

/**
 * This method will create an XA poolable datasource with parameters set in the DBParamsAbstractBean.  It creates a 
 * TMService, StandardXADataSource and a Standardxapooldatasource (POJO - plain old java object).
 *
 * @param iobjDB a DBParamsAbstractBean with connection parameters
 * @return A poolable XA datasource
 */
private StandardXAPoolDataSource createXAPooledDatasource(DBParamsAbstractBean iobjDB) throws SQLException, Exception{
	
	// Must run first so gobjJotm is non-null when its transaction manager is passed to the data
	// source.
	getTMService();
	
	StandardXADataSource sxas = new StandardXADataSource();
	
	if(iobjDB.getDBType().equalsIgnoreCase("ORACLE")){
		String url = getOracleURL(iobjDB);
		sxas.setUrl(url);
	}else	
		sxas.setUrl(iobjDB.getURL().trim());
	
	sxas.setDriverName(iobjDB.getDBDriver());
	sxas.setUser(iobjDB.getDBUserid());
	sxas.setPassword(iobjDB.getDBPswd());
	
	/* pass the Transaction Manager to the XADatasource */
	sxas.setTransactionManager(gobjJotm.getTransactionManager() );
	StandardXAPoolDataSource sxads = new StandardXAPoolDataSource ( sxas );
	sxads.setMaxSize(gMaxConnectionObjects);
	sxads.setMinSize(gMinConnectionObjects);
	sxads.setUser(iobjDB.getDBUserid());
	sxads.setPassword(iobjDB.getDBPswd());
	return sxads;
}

/**
 * This method will create a nonXA poolable datasource with parameters set in the DBParamsAbstractBean.  It creates a 
 * StandardConnectionPoolDaatSource and a StandardPoolDataSource (POJO - plain old java object).
 *
 * @param iobjDB a DBParamsAbstractBean with connection parameters
 * @return A poolable datasource
 */

private StandardPoolDataSource createPooledDatasource(DBParamsAbstractBean iobjDB) throws SQLException, Exception{
	StandardConnectionPoolDataSource scpd = new StandardConnectionPoolDataSource();
	if(iobjDB.getDBType().equalsIgnoreCase("ORACLE")){
		String url = getOracleURL(iobjDB);
		scpd.setUrl(url);
	}else	
		scpd.setUrl(iobjDB.getURL().trim());
	scpd.setDriverName(iobjDB.getDBDriver());
	scpd.setUser(iobjDB.getDBUserid());
	scpd.setPassword(iobjDB.getDBPswd());
	StandardPoolDataSource spds = new StandardPoolDataSource(scpd);
	spds.setMaxSize(gMaxConnectionObjects);
	spds.setMinSize(gMinConnectionObjects);
	spds.setUser(iobjDB.getDBUserid());
	spds.setPassword(iobjDB.getDBPswd());
	return spds;
}

/**
 * Hosts and ports are comma-separated lists paired by position, and their counts must match. For
 * example, hosts "h1,h2", ports "1521,1521" and name "svc" give two ADDRESS entries, then
 * "(LOAD_BALANCE = yes)(FAILOVER=ON)", then "(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=svc))".
 * Tokens are not trimmed.
 */
private String getOracleURL(DBParamsAbstractBean iobjDB)throws Exception{
	String strHosts = iobjDB.getDBHost();
	String strPorts = iobjDB.getDBPort();
	StringTokenizer hostsTkz = new StringTokenizer(strHosts,",");
	StringTokenizer portsTkz = new StringTokenizer(strPorts,",");
	int ihosts = hostsTkz.countTokens();
	if(hostsTkz.countTokens() != portsTkz.countTokens())
			throw new Exception("The number of host tokens does not match with the number of port tokens. Please correct the connection entries.");
	String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=";
	while(hostsTkz.hasMoreTokens()){
		String host = hostsTkz.nextToken();
		String port = portsTkz.nextToken();
		url = url + "(ADDRESS=(PROTOCOL=TCP)(HOST=" + host + ")(PORT=" + port + "))";
	}
	// Closes ADDRESS_LIST; the final ")" below closes DESCRIPTION.
	url = url + ")";
	// Load balancing and failover are added only when more than one host is given.
	if(ihosts > 1)
		url = url + "(LOAD_BALANCE = yes)(FAILOVER=ON)";
	url = url + "(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+iobjDB.getDBName()+")))";
	return url;
}

/**
 * To remove a key from the connection pool given the key
 *
 * @param iobjKey
 */
private void clear(String iobjKey){
		// Drops only the map entry; callers invoke this while already holding the map lock.
		ghmConnectionPools.remove(iobjKey);
}
      
          
          
/**
 * Gets the class name 
 *
 * @return name of the class
 */
private String getClassName (){
	return getClass().getName();
}
    
public static void main(String[] args) throws Exception {
	DBParamsBean dbBean = new DBParamsBean();
	
	dbBean.setDBHost("192.168.141.26,192.168.141.28");
	dbBean.setDBPort("1521,1521");
	dbBean.setDBType("ORACLE");
	dbBean.setDBUserid("system");
	dbBean.setDBPswd("<password>");
	dbBean.setDBName("orcl.example");
	dbBean.setDBDriver("oracle.jdbc.driver.OracleDriver");
	
	AMConnectionManager connMgr = AMConnectionManager.newAMConnectionManager();
	String url = connMgr.getOracleURL(dbBean);
	System.out.println("URL: " +url);
	Connection con = null;
	try{
		con = connMgr.getSingleConnection(dbBean);
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if (con != null) {
			if (!con.isClosed()) con.close();
		}
	}
}

public static String getVersion () throws Exception {
	return "21";
}

}
