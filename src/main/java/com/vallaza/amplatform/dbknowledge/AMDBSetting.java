/*
 * Applies per-connection schema settings when a connection is set up, and tracks DB2 connections
 * in a shared static set so they can later be committed or closed together. setSchema skips Oracle
 * and gives an empty SQL Server schema the database name. For DB2 types it runs set schema, set
 * current sqlid and set current function path, then records the connection. commitDB2 keeps only
 * connections that committed; resetDB2 and resetDB2Exc commit and close all but the excluded ones,
 * then empty the set. The bulk methods and the add in setSchema lock on the class.
 */
package com.vallaza.amplatform.dbknowledge;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AMDBSetting
{
  private static ArrayList garr = new ArrayList();
  /**
   * Holds the connections on which setSchema ran the DB2 setup; may be replaced, or set to null
   * through setDb2Set, so users check for null.
   */
  private static HashSet db2Set = new HashSet();
  /**
   * Placed before amadmin in the DB2 function path; setUdfSchema keeps it ending in a comma.
   */
  private static String udfSchema="";


  public static void setSchema(AMConnection iobjConn,Connection conn) throws AMConnectionException
  {
    DBParamsBean lobjDBBean = (DBParamsBean)iobjConn.getDBParamsBean();
    // Oracle connections get no schema statement at all.
    if(lobjDBBean.getDBType().equalsIgnoreCase("ORACLE"))
    {
      return;
    }
    if(lobjDBBean.getDBType().equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
      String lstrSchemaName = lobjDBBean.getDBSchemaName();
      if(lstrSchemaName == null || lstrSchemaName.equals(""))
	  {
         // The bean itself is changed, so the database name becomes the schema from here on and
         // passes the empty check below.
         lobjDBBean.setDBSchemaName(lobjDBBean.getDBName());
      }
    }
	     String lstrDBKey = lobjDBBean.getDBUserid() + lobjDBBean.getURL()+iobjConn.toString() + iobjConn.getDBParamsBean().getDBSchemaName();
	     String lstrSchemaName = lobjDBBean.getDBSchemaName();

	     String lstrDBType = lobjDBBean.getDBType();
	     // With no schema no statement runs, whatever the DB type.
	     if(lstrSchemaName == null || lstrSchemaName.equals(""))
	       return;
	     lstrSchemaName = lstrSchemaName.trim();
		Statement ps = null;
		try{
		try{
	        String lstrSql = "";

			 // its db specific
	         if(lstrDBType.toLowerCase().indexOf("DB2".toLowerCase()) != -1)
	         {
               // set schema for every DB connection; check db2 version
               String dbTypeVer = AMConnection.getDBTypeVersion(conn);
               // One Statement serves all three DB2 commands and is closed in the finally block.
               ps = conn.createStatement();
               // A version string starting with "DB2.7" skips set schema but still runs the sqlid
               // and function path steps.
               if(!dbTypeVer.startsWith("DB2.7"))
               {
                 // only when dbTypeVer not equals DB2.7
                lstrSql = "set schema "+ lstrSchemaName;
                try{
                    ps.execute(lstrSql);
                }catch(Exception e2){
                    // Each DB2 step rolls back on failure and moves on, so one rejected command
                    // does not stop the rest.
                    conn.rollback();
                }
               }
                // The schema is quoted here, e.g. "APP" gives set current sqlid= 'APP'.
                lstrSql = "set current sqlid= \'" + lstrSchemaName+ "\'";

                try{
                  ps.execute(lstrSql);

                  conn.commit();
                 }catch(Exception ex1)
                 {
              	   conn.rollback();

                 }


                try{
                 // With udfSchema "MYUDF," the path is MYUDF,amadmin,sysfun,sysproc,sysibm; with
                 // the default "" it starts at amadmin.
                 lstrSql = "set current function path ="  + AMDBSetting.getUdfSchema() + "amadmin,sysfun,sysproc,sysibm";

                 ps.execute(lstrSql);

                  conn.commit();
                 }catch(Exception ex)
                 {
               	   conn.rollback();


                 }
               synchronized(AMDBSetting.class){
               // Added under the same class lock that commitDB2 and the reset methods hold.
               if(db2Set != null)
            	   db2Set.add(conn);
               }

            }else if(lstrDBType.toLowerCase().indexOf("MICROSOFT_SQL_SERVER".toLowerCase()) != -1)
	        {

             // Not guarded like the DB2 steps: a failure here goes to the rollback below and
             // surfaces as AMConnectionException.
             lstrSql = "use "+ lstrSchemaName;
             ps = conn.createStatement();
             ps.execute(lstrSql);

	         conn.commit();



	        }





		}catch(Exception ex)
		{
			// A SQLException from this rollback, or from close in the finally, is caught by the
			// outer handler instead.
			conn.rollback();

			throw new AMConnectionException(ex,"AMDBSetting throws error!");
		}finally{
	          if(ps != null)
	             ps.close();
		}
		}catch(SQLException ex)
		{
			throw new AMConnectionException(ex);
		}
  }




 public static synchronized void commitDB2()
 {
	  System.out.println("AMDBSetting.commitDB2 is called ");
	  int cnt = 1;
	  
	  // Only connections that commit are carried over, so a failed one drops out of tracking.
	  HashSet newSet = new HashSet();
	  if(db2Set != null)
	  {
		  Connection conn = null;
		  Iterator it = db2Set.iterator();
		  while(it.hasNext()){
			  conn = (Connection)it.next();
			  System.out.println(cnt + ")AMDBSetting.commitDB2 committing " + conn);
			  cnt ++;

			  try{
				   if(conn != null)
				   {
					//TODO need to check DB V3 & V4 driver
		            System.out.println("commitDB2 commit " + conn);
		            conn.commit();
					newSet.add(conn);
				   }
			   }catch(Exception ex)
			   {
				  System.out.println("commitDB2 exc " + conn);
			   }
		     }
		  db2Set = newSet;
		  }
  }




 public static synchronized void resetDB2(Connection myConn)
 {
	  System.out.println("AMDBSetting.resetDB2 is called ");
	  int cnt = 1;
	  if(db2Set != null)
	  {
		  Connection conn = null;
		  Iterator it = db2Set.iterator();
		  while(it.hasNext()){
			  conn = (Connection)it.next();
			  System.out.println(cnt + ")AMDBSetting.resetDB2 closing " + conn);
			  cnt ++;

			  try{
				   // The passed connection stays open but still leaves tracking, since the set is
				   // emptied below.
				   if(conn != null && conn != myConn)
				   {
					   // TODO need to check DB V3 & V4 driver

					   try{
					   conn.commit();
					   }finally{
					   // Close runs even when commit fails; either failure is ignored and the loop
					   // moves on.
					   conn.close();
					   }
				   }
			   }catch(Exception ex)
			   {
			   }
		     }
		 db2Set = new HashSet();
       }
  }


 public static synchronized void resetDB2Exc(HashSet set)
 {
	  System.out.println("AMDBSetting.resetDB2 is called ");
	  int cnt = 1;
	  if(db2Set != null)
	  {
	  Connection conn = null;
	  Iterator it = db2Set.iterator();
	  while(it.hasNext()){
		  conn = (Connection)it.next();
		  System.out.println(cnt + ")AMDBSetting.resetDB2 closing " + conn);
		  cnt ++;

           // Connections in the given set are left open; that set must not be null.
           if( !set.contains(conn) )
           {
		  try{

	       // TODO need to check DB V3 & V4 driver

		   try{
		   conn.commit();
		   }finally{
		   conn.close();
		   }
		  }catch(Exception ex)
		   {
		   }
           }

	     }

	 // Excluded connections are also forgotten, as the tracking set is replaced by an empty one.
	 db2Set = new HashSet();
     }
  }


public static HashSet getDb2Set() {
	return db2Set;
}


public static void setDb2Set(HashSet db2Set) {
	AMDBSetting.db2Set = db2Set;
}
	private String getClassName()
	{
		return this.getClass().getName();
	}
	public static String getVersion() throws Exception
	{
		return "29";
	}



public static String getUdfSchema() {
	return udfSchema;
}


/**
 * The argument must not be null; "UDF" is stored as "UDF," so it joins the function path directly
 * before amadmin.
 */
public static void setUdfSchema(String udfSchema) {
	AMDBSetting.udfSchema = udfSchema;
	if(!AMDBSetting.udfSchema.endsWith(",")){
		AMDBSetting.udfSchema = AMDBSetting.udfSchema + ",";
	}
}
}
