/*
 * Static helpers run single SQL strings through AMDBStatement on an AMConnection, with variants
 * that first check whether an object exists, check for an identity column, or wrap the statement
 * in auto-commit. Instance methods run a list of SQL strings over one JDBC Statement and keep a
 * return code for each position. Failures are gathered into errMap keyed by that position, and
 * execUpdate commits at the end while preview rolls back. errMap is replaced at the start of each
 * list run, so getError and getErrors describe only the latest run.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amdbstatement.AMDBException;
import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AMSQLExec
{
	protected HashMap errMap = new HashMap();
	public AMSQLExec()
	{
		
	}
	  /**
	   * The handle is closed in finally, so it is closed even when execute throws; otherwise the
	   * result of execute is returned.
	   */
	  public static int execute(String istrSQL, AMConnection iobjConn) 
      throws AMDBException
  {
    AMDBStatement lobjStmt = new AMDBStatement(iobjConn);
    AMDBStatementStructure lobjStepUpdateHandle = lobjStmt.openStaticSql(istrSQL);
    int lintRC;
    try {
      lintRC = lobjStmt.execute(lobjStepUpdateHandle);
    } finally {
       lobjStmt.closePrepareStatement(lobjStepUpdateHandle);
    }
   return lintRC;
  }
  /**
   * Runs strSql only when SQL Server's OBJECTPROPERTY reports that the named table has an identity
   * column, otherwise returns 0 without running it; any failure, including from the check, is
   * wrapped in AMDBException.
   */
  public static int setIdentity(String istrTableName, String strSql, AMConnection iobjConn)
  throws AMDBException
  {
    boolean hasIdentity = false;
    try
    {
      Connection conn = iobjConn.getConnection();
      // table name is bound as a parameter rather than concatenated into the SQL
      PreparedStatement stmt = conn.prepareStatement("Select OBJECTPROPERTY(OBJECT_ID(?), 'TableHasIdentity')");
      try {
      stmt.setString(1, istrTableName);
            ResultSet rs =  stmt.executeQuery();
            if  (rs.next())
        {
        if (rs.getInt(1) == 1){
              hasIdentity = true;
        }
        }
            rs.close();
      } finally {
        stmt.close();
      }
      if(!hasIdentity) return 0;                              
      return  execute(strSql, iobjConn);
    }
    catch(Exception ex)
    {
        throw new AMDBException(ex);
    }  
}
    
    
  /**
   * Turns auto-commit on so the statement commits by itself, and returns 0 without running it if
   * the connection cannot be read or switched. The finally then sets auto-commit to false whatever
   * it was before, so a connection that began in auto-commit mode ends without it.
   */
  public static int executeSingleTransaction(String istrSQL, AMConnection iobjConn)
      throws Exception
  {
  int lintRC = 0;
  try  {
    try  {
            if (iobjConn.getConnection().getAutoCommit() == false)
          iobjConn.setAutoCommit(true);
    }
    catch (Exception ex)  {
     return 0;
    }
    try {
      lintRC = execute(istrSQL, iobjConn);
    } finally {
      iobjConn.setAutoCommit(false);
    }
      return lintRC;
  }
  catch(Exception ex)
  {
    throw ex;
  }
  }
  public static void executeIfNotExist(String istrSelectStmt, String istrCreateStmt, AMConnection iobjConn, String istrDBType)
      throws Exception  
  {
  // The first column of the first row is read as a flag: only "Y", in any case, means the object
  // exists, and an empty result runs the create.
  String lstrResult = checkObjectExist(istrSelectStmt, iobjConn);
  if ("Y".equalsIgnoreCase(lstrResult))
    return;
  execute(istrCreateStmt, iobjConn);
  }
  public static void deleteIfExist(String istrSelectStmt, String istrDeleteStmt, AMConnection iobjConn, String istrDBType)
      throws Exception  
  {
  String lstrResult = checkObjectExist(istrSelectStmt, iobjConn);
  // The delete runs only when the check returns "Y", in any case.
  if ("Y".equalsIgnoreCase(lstrResult))
    execute(istrDeleteStmt, iobjConn);
}
public static int executeStmt(AMConnection iobjConn, String istrSQL, String istrDBType)
      throws Exception
{
  int lintRC = 0;
  // SQL Server statements go through the auto-commit wrapper; every other type runs directly.
  if (istrDBType.equalsIgnoreCase("MICROSOFT_SQL_SERVER"))
    lintRC = executeSingleTransaction(istrSQL, iobjConn);
  else
    lintRC = execute(istrSQL, iobjConn);
  return lintRC;
}
public static String checkObjectExist(String istrSQL, AMConnection iobjConn)
      throws Exception
  {
    // executeQuery hands over an open result set, so this method closes it; the statement is taken
    // first because JDBC rejects getStatement on a closed result set.
    ResultSet rs = executeQuery(istrSQL, iobjConn);
    try {
      if (rs.next())
        return rs.getString(1);
      return  "";
    } finally {
      Statement lobjJdbcStmt = rs.getStatement();
      rs.close();
      if (lobjJdbcStmt != null)
        lobjJdbcStmt.close();
    }
  }
/**
 * Leaves both the result set and its statement open; the caller must close them, as
 * checkObjectExist does.
 */
public static ResultSet executeQuery(String istrSQL, AMConnection iobjConn) 
      throws Exception
  {
    AMDBStatement lobjStmt = new AMDBStatement(iobjConn);
    AMDBStatementStructure lobjStepUpdateHandle = lobjStmt.openStaticSql(istrSQL);
    ResultSet lobjRS = lobjStmt.executeQuery(lobjStepUpdateHandle);
    return lobjRS;
  }

public String getError(int id) {
	// The key is the 0-based position in the last list run; positions without an error give null.
	String err = (String)errMap.get(new Integer(id));
	       return err;
}
	
public String getErrors() {
	  StringBuffer sb = new StringBuffer();
	    // HashMap order is unspecified, so messages need not follow list order; each ends with
	    // CRLF.
	    Iterator it = errMap.keySet().iterator();

		 while(it.hasNext()){
	      Integer key = (Integer) it.next();
	      String err =  (String)errMap.get(key);
	      sb.append(err + "\r\n");
		 }

      return sb.toString();
}

public int[] execUpdate(ArrayList list, Connection conn)  throws Exception  {
	errMap = new HashMap();
	int rcList[]  = new int[list.size()];
	Statement stmt = conn.createStatement();
	try {
	int i = 0;
	String sql;
	Iterator it = list.iterator();
	while (it.hasNext())  {
	     sql = (String)it.next();
	     // Every semicolon anywhere in the text becomes a space, so an entry ending in ";" runs as
	     // one statement.
	     sql = sql.replace(';', ' ');
		   try {
	           rcList[i] = stmt.executeUpdate(sql);
             }  
		   catch(Exception ex)  {
        	   // A failing DROP counts as 0 with no error entry, while other failures give -1 and
        	   // a "#i sql" message with the exception text; either way the next entry still runs.
        	   if (sql.toUpperCase().startsWith("DROP")) { 
        			  rcList[i] = 0;  
        		} else {
	              rcList[i] = -1;
                  errMap.put(new Integer(i), "#"+i+" "+sql + "\r\n" +
				  "|exc:" + ex.getMessage());
				   } 
           }
		  i++;
		}
	} finally {
		stmt.close();
	}

  // Commits once after the whole list, including statements that ran before or after a failure.
  conn.commit();
  return rcList;
}

/**
 * Runs the list as a trial and rolls it back, so only the return codes and errMap remain.
 */
public int[] preview(ArrayList list, Connection conn)  throws Exception  
{
		errMap = new HashMap();
		int rcList[]  = new int[list.size()];
		Statement stmt = conn.createStatement();
		try {
		int i = 0;
		boolean sqlTran = false;
		String sql;
		/** List of INSERT, UPDATES */
		Iterator it = list.iterator();
		while (it.hasNext())  
		{
            sql = (String)it.next();
            sql = sql.replace(';', ' ');
		    try 
		    {
        	  // DROP and COMMIT entries are never executed, so a preview cannot drop or commit
        	  // anything; they get 0.
        	  if (sql.toUpperCase().startsWith("DROP") || sql.toUpperCase().startsWith("COMMIT")) 
        	  { rcList[i] = 0; }	            
              else if (sql.toUpperCase().startsWith("BEGIN TRAN")) { 
        	           // Only the first BEGIN TRAN runs: [BEGIN TRAN, INSERT, BEGIN TRAN] gives
        	           // the first one's code, the insert's code, then 0.
        	           rcList[i] = (sqlTran == true) ? 0 : stmt.executeUpdate(sql);
                       sqlTran = true;
 	          }
              else rcList[i] = stmt.executeUpdate(sql); 
            }  
		    catch(Exception ex)  {
               rcList[i] = -1;
               errMap.put(new Integer(i), "#"+i+sql + "\r\n" +
			      "|exc:" + ex.getMessage());
			   }
		  i++;
		}
		} finally {
			stmt.close();
		}

  // Undoes whatever the executed statements did on conn since its last commit.
  conn.rollback();
  return rcList;
}
	

public String toString(ArrayList list) throws Exception {
	StringBuffer sb = new StringBuffer();
	int i = 0;
	String sql;
	Iterator it = list.iterator();
	while (it.hasNext())
	{
	      sql = (String)it.next();
	      // Each entry is followed by CRLF, the last one included.
	      sb.append(sql + "\r\n");
		  
	}
  return sb.toString();
}
    public static String getVersion()  throws Exception
   {
	  return "18";
   }
   public HashMap getErrMap() {
	// Returns the live map, so a caller's changes show in getError and getErrors.
	return errMap;
}
   public void setErrMap(HashMap errMap) {
	this.errMap = errMap;
}
}
