/*
 * Recreates the home data repository row. Run deletes every row of AM_DATA_REPOSITORY, then looks
 * up PLATFORM_ID in AM_PLATFORMS by the resolved database type and, when set, the driver type and
 * release. It then inserts one row with REP_ID 0 and that platform id, choosing the date
 * expression by database type. An unsupported type is rejected with return code 1 only after the
 * delete has run. On SQL Server the insert is wrapped in IDENTITY_INSERT ON and OFF.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class HomeInsertTarget extends StepPlugin {
    public static String getVersion() throws Exception {
        return "11";
	}
	
	   public int Run(String[] Args) {
		   // Args needs at least two entries, the resource name and the home SID.
		   final int RESOURCE = 0;
		   final int HOMESID = 1;
	
		   Connection conn = null;
			try {		
				String lstrResource = Args[RESOURCE];
				DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);		
				NameResolver nr = getManifest().getNameResolver();
				String dbType = nr.Resolve(dbDef.getType());
				// The platform branch below and the SQL Server identity handling both test the
				// resolved dbType.
				String type= dbType;
				String release= dbDef.getRelease();
				// Integer.parseInt throws on a null or non-numeric driver type, which the generic
				// handler turns into return code 1.
				int drivertype=Integer.parseInt(dbDef.getDriverType());
				String DBDriverType=dbDef.getDriverType();
				// Stays -1 when no platform row matches, and that -1 is then written as
				// PLATFORM_ID.
				int DBPlatformID=-1;
				@SuppressWarnings("unused")
				String homeSID = nr.Resolve(Args[HOMESID]);
				
				String lstrStatement;
				lstrStatement = "DELETE FROM AM_DATA_REPOSITORY";  
				conn = dbDef.getConnection();
				ProcessSQL processorSQL = new ProcessSQL();
				processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
				
			//to get PLATFORM_ID based on dbType, driver type and version
				AMDBStatement lobjStatement=new AMDBStatement(conn);
				// Builds the lookup with the upper-cased type, an unquoted driver type and a
				// quoted release, e.g. type oracle, driver 4 and release 12 add PLATFORM_NAME =
				// 'ORACLE', DRIVER_TYPE = 4 and VERSION = '12'.
				String sql="SELECT PLATFORM_ID FROM AM_PLATFORMS WHERE PLATFORM_NAME = '"+dbType.toUpperCase().replace("'", "''")+"' ";
				
				if(DBDriverType!=null && !DBDriverType.equals(""))
					sql=sql+" AND DRIVER_TYPE = "+DBDriverType;
				
				if(release!=null && !release.equals(""))
					sql=sql+" AND VERSION = '"+release.replace("'", "''")+"'";
				
				AMDBStatementStructure handle=lobjStatement.openStaticSql(sql);
				ResultSet rs=lobjStatement.executeQuery(handle);
				// Only the first matching row is used; any further matches are ignored.
				if(rs.next()){
					DBPlatformID=rs.getInt(1);

				}
				
				rs.close();
				lobjStatement.closePrepareStatement(handle);
                
                String dateCol = "";
                String name = "";
                String value = "";
   	            
                // For all three supported types the row gets REP_ID 0 explicitly; only the date
                // function differs.
                if("ORACLE".equalsIgnoreCase(type)){
                	getLogger().debug("ORACLE DATABASE");
                	getLogger().debug("TYPE="+type+"RELEASE="+release+"DRIVERTYPE="+drivertype+"DB_PLATFORM_ID="+DBPlatformID);
                	name = "REP_ID,";				
                	value = "0,";
                	dateCol = "SYSDATE";
    			}else if(type.startsWith("DB2")){
    				name = "REP_ID,";
    				value = "0,";
    				dateCol = "CURRENT TIMESTAMP";
    			}else if(type.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
    				name = "REP_ID,";
    				value = "0,";
    				dateCol = "GETDATE()";
    			} else {
    				getLogger().error("HomeInsertTarget error - unsupporded dbType; "+dbDef.getType());
    				return(1);
    			}
                lstrStatement = "INSERT INTO AM_DATA_REPOSITORY ("+ name + "PLATFORM_ID,PRODUCT_FAMILY_VERSION_ID,REP_NAME,REP_DESC,"
                		+ "CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID,REP_TYPE_ID,PRODUCT_ID)" +
                		" VALUES (" + value +  DBPlatformID + "," + 0 +  ",'" + "Vallaza Home" +  "',"+"'Vallaza Home Repository',"
                		+ dateCol + ", 0, " + dateCol+", 0," + 0 + "," + 0 +  ")";
                		

                getLogger().debug("Executing: " + lstrStatement);	
                
                if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
                	// REP_ID is an identity column on SQL Server, so explicit insert must be enabled
                	ProcessSQL.executeNOReturnValue(conn, "SET IDENTITY_INSERT AM_DATA_REPOSITORY ON");
    				processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
    				ProcessSQL.executeNOReturnValue(conn, "SET IDENTITY_INSERT AM_DATA_REPOSITORY OFF");
                
				}
				else
				{
					processorSQL.ProcessSQLStatement(conn,lstrResource,lstrStatement);
				}
				// Commits only when the connection is not in auto-commit mode, where each
				// statement would already be committed.
				if(!conn.getAutoCommit()){
				   conn.commit();
				}
			}catch (SQLException sqle) {
				getLogger().error("Error occured in HomeInsertTarget.  SQLSTATE code: " + sqle.getSQLState());
				getLogger().error("SQLException message: " + sqle.getMessage());
				return 1;
			} catch (Exception e) {
				getLogger().error("caught unknown exception in HomeInsertTarget: " + e.getMessage(), e);
				return 1;
			} finally{
				try {
					if (conn != null){
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
	    	return 0;
	   }
	}
