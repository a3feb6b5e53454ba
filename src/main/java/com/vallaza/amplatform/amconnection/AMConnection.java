package com.vallaza.amplatform.amconnection;

import com.vallaza.amplatform.dbknowledge.AMDBKnowledgeBase;
import com.vallaza.amplatform.dbknowledge.AMDBSetting;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.objectweb.transaction.jta.TMService;

/**
 * Wraps one JDBC connection that is opened lazily through AMConnectionManager as a single, pooled
 * or XA connection, and records every connection it hands out in conMap under a host:schema key.
 */
public class AMConnection {

private DBParamsAbstractBean gobjBean;
private Connection gobjConn;
private boolean gbnIsXAConnection = false;
private boolean gbnIsSingleConnection = false;

//instantiate class for Connection types describe types and valid values
public static class ConnectionType  {
	/**
	 * The constructor is private, so these three constants are the only instances; they are
	 * compared by their int value.
	 */
	public final static ConnectionType singleConnection = new ConnectionType(0); //default type
	public final static ConnectionType poolConnection = new ConnectionType(1);
	public final static ConnectionType xaConnection = new ConnectionType(2);
	
	private int gintType;	
	public int getType(){		
		return gintType;
	}
	private ConnectionType (int iintType) {
		gintType = iintType;	
	}
}
/**
 * Static registry shared by all instances: it maps a getSchKey key to a HashSet of Connection
 * objects. addSchConn fills it, and remSchConn and closeAllSchConn empty it.
 */
public static HashMap conMap = new HashMap();
public static boolean gboolSystemOut = false;

/**
 * This constructor should be used to create the 
 * connection object.  Valide types are SINGLE,
 * POOL and XA
 *
 *@param iobjBean - The bean containing database connection data.
 */
public AMConnection(DBParamsAbstractBean iobjBean, ConnectionType iobjConnType) throws AMConnectionException {
	// For XA only the XA flag is set, and the single flag stays false, so connect() takes the XA
	// branch. For a pool both flags stay false. A null type throws NullPointerException here.
	if (iobjConnType.getType() == ConnectionType.singleConnection.getType() ){
		gbnIsSingleConnection = true;
	}
	else if (iobjConnType.getType() == ConnectionType.poolConnection.getType() ){
		gbnIsSingleConnection = false;
	}
	else if (iobjConnType.getType() == ConnectionType.xaConnection.getType() ){
		gbnIsXAConnection = true;
	}
	else {
		gbnIsSingleConnection = true;
	}
			
	try{
		// Works on a clone of the caller's bean. A bean that cannot be cloned surfaces as
		// AMConnectionException.
		gobjBean = (DBParamsAbstractBean)iobjBean.clone();
	}catch (CloneNotSupportedException ex){
		throw new AMConnectionException(ex);
	}
}



public static String getJDBCDBPrdouctName (Connection conn)  throws  Exception  {
	DatabaseMetaData lobjDMD = conn.getMetaData();
	return lobjDMD.getDatabaseProductName().toUpperCase();
}


/**
 * MajorVersion and MinorVersion are always 0 here. The version string is only printed, and only
 * when gboolSystemOut is set.
 */
public static HashMap getDatabaseMeta (Connection conn)  throws  Exception  {
	DatabaseMetaData lobjDMD = conn.getMetaData();
	HashMap map = new HashMap();
	map.put("ProductName", lobjDMD.getDatabaseProductName().toUpperCase());
	map.put("MajorVersion", new Integer(0));
	map.put("MinorVersion", new Integer(0));
    String ver = lobjDMD.getDatabaseProductVersion();
    if (gboolSystemOut) System.out.println(ver);

	return map;
}

/**
 * Opens a connection just for this lookup and closes it afterwards.
 */
public static String getDBTypeVersion(DBParamsBean bean) throws Exception {
	AMConnection amc = new AMConnection(bean);
	String str = getDBTypeVersion (amc.getConnection());
	amc.closeConnection();
	return str;
}

/**
 * Commits the caller's connection but leaves it open.
 */
public static String getDBTypeVersion (AMConnection aconn) throws  Exception  {
	String str = getDBTypeVersion (aconn.getConnection());
	aconn.commit();
	return str;
}
/**
 * Products other than DB2 return the upper-cased product name. DB2 returns "DB2.<major>.<minor>".
 * For example, "08.02.0000" gives the tokens "08" and "02", which become "DB2.8.2" because
 * parseInt drops leading zeros.
 */
public static String getDBTypeVersion (Connection conn) throws  Exception  {	
	String ostr = "";
	try {
		 DatabaseMetaData lobjDMD = conn.getMetaData();
		String prd = lobjDMD.getDatabaseProductName().toUpperCase(); 
		if (!prd.equals("DB2")) {
			return prd;
		}
	    String ver = lobjDMD.getDatabaseProductVersion();
		String smj = ""; String smn  = "";	
	    // dotted version, or a packed string with major/minor at fixed offsets
	    if(ver.indexOf(".") != -1){
	    	StringTokenizer tkn = new StringTokenizer(ver, ".");
	    	smj = (tkn.hasMoreTokens()) ?  tkn.nextToken() : "0";
	    	smn = (tkn.hasMoreTokens()) ?  tkn.nextToken() : "0";
	    }	
	    else if (ver.length() >= 8) {
	    	smj = ver.substring(3,5);
	    	smn = ver.substring(5,7);
	    }
		int mj = Integer.parseInt(smj);
		int mn = Integer.parseInt(smn);	
		
		ostr = lobjDMD.getDatabaseProductName().toUpperCase() + "." + mj +"." + mn;
	
	} catch (Exception ex){
		// Any failure rolls back and falls through to "DB2.7.1". If rollback itself fails, that
		// exception propagates instead.
		conn.rollback();
	}
	if (ostr.equals("")) ostr = "DB2.7.1";
	return ostr;	
}


/**
 * Wraps a connection that already exists. Auto-commit is switched off, and the bean is rebuilt
 * only from driver metadata, not from caller-supplied parameters.
 */
public AMConnection( Connection conn) throws AMConnectionException {
	this.gobjConn = conn;
	try {
		gobjConn.setAutoCommit(false);
	    gobjBean = new DBParamsBean();
	    DatabaseMetaData lobjDMD = gobjConn.getMetaData();
	    String lstrDBType = lobjDMD.getDatabaseProductName().toUpperCase();
	     
	    gobjBean.setDBType(lstrDBType);
	    try {
	    	gobjBean.setDBDriverType(String.valueOf(lobjDMD.getJDBCMajorVersion()));
	    } catch (Throwable ex) {
	    	gobjBean.setDBDriverType(String.valueOf(lobjDMD.getDriverMajorVersion()));	 
	    }   
	    gobjBean.setDBRelease(AMDBKnowledgeBase.parseDatabaseRelease(
				lobjDMD.getDatabaseProductName() , lobjDMD.getDatabaseProductVersion()));
	}catch (Exception ex)  { 
		 throw new AMConnectionException(ex);
	}  
}




/**
 * This constructor will create a connection which is
 * not an XAConnection
 *
 *@param iobjBean - The DBParamsAbstractBean containing database connection data.
 */

public AMConnection(DBParamsAbstractBean iobjBean) throws AMConnectionException {
	// The single flag stays false, so connect() draws from a pool.
	this (iobjBean, false);
}

/**
 * This constructor should be used to create the 
 * connection object.
 *
 *@param iobjBean - The DBParamsAbstractBean containing database connection data.
 * @param iisXAConnection - Primitive boolean which is true if this is an XAConnection
 */
public AMConnection(DBParamsAbstractBean iobjBean, boolean iisXAConnection) throws AMConnectionException {
		gbnIsXAConnection = iisXAConnection;
		try{
			gobjBean = (DBParamsAbstractBean)iobjBean.clone();
		}catch (Exception ex){
			throw new AMConnectionException(ex);
		}
}

/**
 * Commit the connection to db one batch of data.
 *
 */
public void commit() throws AMConnectionException {
	try{
		// getConnection may open or reopen the connection first. Commit is skipped in auto-commit
		// mode.
		gobjConn = getConnection();
		if (!gobjConn.getAutoCommit()) gobjConn.commit();
	} catch (SQLException ex) {
		throw new AMConnectionException(ex);
	} catch (Exception ex) {
		throw new AMConnectionException(ex);
	}
}

/**
 * Sets the auto-commit mode of the connection.
 *
 * @param autoCommit
 * @throws AMConnectionException
 */
public void setAutoCommit(boolean autoCommit) throws AMConnectionException {
	try{
		gobjConn = getConnection();
		gobjConn.setAutoCommit(autoCommit);
	} catch (SQLException ex) {
		throw new AMConnectionException(ex);
	} catch (Exception ex) {
		throw new AMConnectionException(ex);
	}
}

/**
 * Rollback the last batch of data sent to db.
 *
 */
public void rollback() throws AMConnectionException {
	try{
		// connect, not getConnection: the schema settings getConnection runs on DB2 and SQL Server
		// commit, which would leave nothing to roll back.
		connect();
		gobjConn.rollback();
	} catch (SQLException ex) {
		throw new AMConnectionException(ex);
	} catch (Exception ex) {
		throw new AMConnectionException(ex);
	}
}

/**
 * Gets the DBParamsAbstractBean for the data source
 *
 * @return DBParamsAbstractBean containing connection parameters
 */
public DBParamsAbstractBean getDBParamsBean(){
	return gobjBean;
}

/**
 * Sets this AMConnection to be a Single Connection.
 *
 * @param isSingleConnection  
 */
public void setIsSingleConnection(boolean isSingleConnection) {
	gbnIsSingleConnection = isSingleConnection;
}

/**
 * Gets if the AMConnection is a Single Connection.
 *
 * @return boolean is this a Single Connection
 */
public boolean getIsSingleConnection() {
	return gbnIsSingleConnection;
}

/**
 * Sets this AMConnection to be an XA Connection.
 *
 * @param isXAConnection  
 */
public void setIsXAConnection(boolean isXAConnection) {
	gbnIsXAConnection = isXAConnection;
}

/**
 * Gets if the AMConnection is an XA Connection.
 *
 * @return boolean is this an XA Connection
 */
public boolean getIsXAConnection() {
	return gbnIsXAConnection;
}

/**
 * Gets TMService to be used for transactions.  If a TMService has not been 
 * created yet it will be created.
 *
 * @return TMService
 */
public TMService getTMService() throws AMConnectionException{
	AMConnectionManager lobjAMCM = getConnectionManager();
	try{
		return lobjAMCM.getTMService();
	}catch (Exception ex){
		throw new AMConnectionException(ex);
	}
}

/**
 * Closes the Connection.
 *
 */
public void closeConnection(Connection iobjConnection){	
	try{
		if (iobjConnection != null){
			if (!iobjConnection.isClosed()) iobjConnection.close();			
		}
		this.gobjConn = null; 
	} catch (Exception ex){
		(new AMConnectionException(ex)).printStackTrace();
	}
}

public void closeConnection(){	
	if (this.gobjConn  != null){
		// Deregisters before closing, because remSchConn reads gobjConn and the close overload
		// nulls it.
		remSchConn(); 
	    closeConnection(this.gobjConn);
	} 
}

/**
 * Gets an instantiation of the AMConnectionManager
 *
 * @return AMConnectionManager
 */
protected static AMConnectionManager getConnectionManager(){
	AMConnectionManager AMCM = AMConnectionManager.newAMConnectionManager();
	return AMCM;
}

/**
 * Connects the AMConnection using a single, pooled or XA connection.
 *
 * @return true - if the AMConnection was instantiated
 */
public boolean connect() throws AMConnectionException {
	try{
		// Reuses an open connection. The single flag takes precedence over the XA flag.
		if (gobjConn != null && !gobjConn.isClosed()) return true;
		DBParamsAbstractBean lobjDbpb = gobjBean;	
		AMConnectionManager lobjAMCM = getConnectionManager();
		if (!gbnIsSingleConnection){
			if (!gbnIsXAConnection){
				gobjConn = lobjAMCM.getConnection(lobjDbpb);
			}else{
				gobjConn = lobjAMCM.getXAConnection(lobjDbpb);
			}
		}else{
			gobjConn = lobjAMCM.getSingleConnection(lobjDbpb);
		}
		// Every newly obtained connection starts with auto-commit off.
		gobjConn.setAutoCommit(false);
		return true;
	}catch (Exception ex){
		throw new AMConnectionException(ex);
	}
}

/**
 * Gets the connection
 *
 * @return Connection (java.sql.Connection
 */
public Connection getConnection() throws AMConnectionException {
	try{
		this.connect();
		try {
			// A setSchema failure is treated as a stale connection: it is deregistered, one
			// reconnect is tried and the stale one is closed after it, so a pool cannot hand it
			// back. A second failure propagates.
			AMDBSetting.setSchema (this, gobjConn);
		} catch (Exception aex)  {
			if (gboolSystemOut) System.out.println("AMConnection.getConnection reopen stale connection "
				+ this.getDBParamsBean().toString());
			Connection lobjStale = this.gobjConn;
			remSchConn();
			this.gobjConn = null;
			this.connect();
			try {
				lobjStale.close();
			} catch (Exception cex) {
				cex.printStackTrace();
			}
			AMDBSetting.setSchema (this, gobjConn);
			if (gboolSystemOut) System.out.println("AMConnection.getConnection reopen stale connection completed");
		}	
		// Runs on every call; the set ignores a connection that is already registered.
		addSchConn();	
		return this.gobjConn;
	} catch (AMConnectionException aex) {	
		throw aex;
	} catch (Exception ex){
		throw new AMConnectionException(ex);
	}
}

/**
 * Builds "HOST:SCHEMA", upper-cased and trimmed, so "dbhost" and "amhome" give "DBHOST:AMHOME".
 * When both parts are empty the result is null and the connection is not tracked.
 */
public static String getSchKey(DBParamsAbstractBean lobjDBBean) {
	String key = lobjDBBean.getDBHost()+":"+ lobjDBBean.getDBSchemaName();		
	if (key.trim().equals(":") ) return null;			
	key = key.toUpperCase().trim();	
	return key;
}

private void addSchConn() { 
		try { 
			String key = getSchKey(getDBParamsBean());
			if (key == null) return;
			Connection conn = this.gobjConn;
			HashSet cset = (HashSet)this.conMap.get(key);
			if (cset == null) {
				cset = new HashSet();
				this.conMap.put(key, cset);
			}
			if (!cset.contains(conn)) {
				boolean ok = cset.add(conn);
				if (ok) 
					if (gboolSystemOut) System.out.println("addSchConn adding "+key+" conn:"+conn);
			}			
		} catch (Exception ex){
			// Tracking errors are only printed, so they never make getConnection fail.
			ex.printStackTrace();
		}
}

private boolean remSchConn() { 
	boolean rem = false;
	try {		
		String key = getSchKey(getDBParamsBean());
		if (key == null) return rem;
		
		Connection conn = this.gobjConn;
		HashSet cset = (HashSet)this.conMap.get(key);
		if (cset != null) {
			rem = cset.remove(conn);	
			if (gboolSystemOut) System.out.println("remSchConn removing "+key+" conn:"+conn+" rc:"+rem);	
		}
	} catch (Exception ex){
		ex.printStackTrace();				
	}
	return rem;
}

/**
 * Commits and then closes every open connection registered under the bean's key, then drops the
 * key from conMap.
 */
public static boolean closeAllSchConn(DBParamsBean lobjDBBean) throws Exception {
	
	AMConnection.dumpAllSchConn();
	
	boolean rem = false;
	String key = getSchKey(lobjDBBean);
	if (key != null) {	
	
		if (gboolSystemOut) System.out.println("closeAllSchConn key:"+key);
		int cnt = 0;
		HashSet cset = (HashSet)AMConnection.conMap.get(key);
		if (cset != null) {			
			Iterator it = cset.iterator();
			while (it.hasNext()) {
				Connection conn = (Connection)it.next();
				cnt++;
				if (conn != null) {
					if (!conn.isClosed()) {
						try {
							try {
								conn.commit();
							} catch (SQLException cex) {
								cex.printStackTrace();
							}
							conn.close();							
							if (gboolSystemOut) System.out.println(cnt+")closeAllSchConn "+key+" "+" closing "+conn );
						} catch (Exception ex) {
														
						}
					}
				}
			}
			AMConnection.conMap.remove(key);
		}
	}
	return rem;
}

/**
 * Lists each key and its connections; the output appears only when gboolSystemOut is set.
 */
public static void dumpAllSchConn() throws Exception {
	
	Iterator it0 = AMConnection.conMap.keySet().iterator();
	while (it0.hasNext()) {
		String key = (String)it0.next();
		if (gboolSystemOut) System.out.println("dumpAllSchConn key:"+key);
		int cnt = 0;
		HashSet cset = (HashSet)AMConnection.conMap.get(key);
		Iterator it = cset.iterator();
		while (it.hasNext()) {
			Connection conn = (Connection)it.next();
			if (conn != null) 
				if (gboolSystemOut) System.out.println(cnt+") "+conn + " cls:"+conn.isClosed()); 
			cnt++;	
		}
	}
}


// testing only
public static void main(String[] args) throws Exception {

		String gstrUsername ="aspnet";
		String gstrPassword = "<password>";
		String gstrSID = "am49";

		String gstrHost = "localhost";
		String gstrPort = "6789";

		DBParamsAbstractBean lobjDBpb = new DBParamsBean("DB2",  "8", gstrUsername,
			 gstrPassword, gstrHost, gstrPort, gstrSID, "2");
		 lobjDBpb.setDBSchemaName("amhome");
		
		AMConnection lobjConn = new AMConnection(lobjDBpb);
		
		lobjConn = new AMConnection (lobjConn.getConnection());
		
		System.exit(1);
		
		
}
}
