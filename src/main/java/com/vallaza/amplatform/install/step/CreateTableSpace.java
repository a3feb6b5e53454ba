/*
 * Creates a tablespace in an Oracle or DB2 database only when a catalog query shows it is not
 * already there, picking the branch from the resolved type of the resource's database definition.
 * Args are positional: resource name, tablespace name, file or container path, size in megabytes,
 * bufferpool, page size and home user, and every one except the resource is passed through the
 * name resolver. A handled type returns the result of createIfNotExist, any other type returns 0,
 * and any exception returns 1. After creating, the DB2 branch also grants the home user use of the
 * tablespace when that user's schema exists.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ExecSQL;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.SQLException;

/**
 * This object was created to run a statement if an object does not exist in a database.
 */
public class CreateTableSpace extends StepPlugin
{
	/**
	 * Constructor for CreateTableSpace.
	 */
	public CreateTableSpace()
	{
		super();
	}
	
	/*
	 * This is the entry point to the program
	 * @return int
	 */
	public int Run(final String[] Args)
	{
		// Positional indexes into Args: Oracle reads slots 0 to 3 and DB2 reads slots 0 to 6, so
		// DB2 needs at least seven arguments; slot 2 is the Oracle data file path and also the DB2
		// container path.
		final int RESOURCE   = 0;
		final int TSNAME     = 1;
		final int PAGESIZE   = 5;
		int FILENAME   = 2;
		int CONTAINER  = 2;
		final int FILESIZE   = 3;
		final int BUFFERPOOL = 4;
		final int HOMEUSER   = 6;
		try
		{
			String lstrResource = Args[RESOURCE];
			// The resource name is used unresolved, both as the key for the database definition
			// and as the target for the ExecSQL calls below.
			final DatabaseDef dbDef  = this.getManifest().getDatabaseDef(lstrResource);
			final NameResolver nr    = this.getManifest().getNameResolver();
			
			String dbType     = nr.Resolve(dbDef.getType());
			// The type test ignores case; a type other than ORACLE or DB2 runs no SQL and reaches
			// the return 0 below.
			if(dbType.equalsIgnoreCase("ORACLE"))
			{
				final String lcstrInitial     = "1M";
				final String lcstrNext        = "1M";
				final String lcstrMinExtents  = "1";
				final String lcstrMaxExtents  = "UNLIMITED";
				final String lcstrPctIncrease = "0";
				String       lstrStatement    = "";
				final String lstrTSName       = nr.Resolve(Args[TSNAME]);
				String       lstrFilename     = "";
				final String lstrSize         = nr.Resolve(Args[FILESIZE]);
				final String lstrCheckStatement = "SELECT tablespace_name "+
				              " FROM dba_tablespaces "+
				              " WHERE tablespace_name = UPPER('"+lstrTSName+"')";
				lstrFilename      = nr.Resolve(Args[FILENAME]);
				// The size argument must be a bare number because " M" is appended; for example
				// name TS1, file /data/ts1.dbf and size 100 give CREATE TABLESPACE TS1 DATAFILE
				// '/data/ts1.dbf' SIZE 100 M DEFAULT STORAGE ( INITIAL 1M ...).
				final String st = "CREATE TABLESPACE "+lstrTSName+" DATAFILE '"+lstrFilename+"'"+
				" SIZE "+lstrSize+" M"+
				" DEFAULT STORAGE ("+
				" INITIAL "+lcstrInitial+
				" NEXT "+lcstrNext+
				" MINEXTENTS "+lcstrMinExtents+
				" MAXEXTENTS "+lcstrMaxExtents+
				" PCTINCREASE "+lcstrPctIncrease+" )"; 

				lstrStatement = st;
				ExecSQL sqlProcessor = new ExecSQL();
				this.getLogger().debug("Executing: "+lstrStatement+"\nif not: "+lstrCheckStatement);
				// createIfNotExist receives both the check query and the create statement, and its
				// int result becomes the step's return value.
				return sqlProcessor.createIfNotExist(lstrResource, lstrCheckStatement, lstrStatement);
			}
			if(dbType.equalsIgnoreCase("DB2"))
			{
				// These storage settings are fixed; only the name, page size, container, size and
				// bufferpool come from the arguments.
				final String lcstrPartitionGroup = "IBMDEFAULTGROUP";
				final String lcstrManager        = "DATABASE";
				final String lcstrExtentSize     = "16";
				final String lcstrPrefetchSize   = "16";
				final String lcstrOverhead       = "10.500000";
				final String lcstrTransferRate   = "0.140000";
				String       lstrStatement       = "";

				final String lstrBufferpool     = nr.Resolve(Args[BUFFERPOOL]);
				final String lstrTSName         = nr.Resolve(Args[TSNAME]);
				final String lstrPageSize       = nr.Resolve(Args[PAGESIZE]);
				final String lstrContainer      = nr.Resolve(Args[CONTAINER]);
				final String lstrFileSize       = nr.Resolve(Args[FILESIZE]);
				final String lstrHomeUser       = nr.Resolve(Args[HOMEUSER]);
				// As in the Oracle check, the name is upper-cased because DB2 stores unquoted
				// identifiers in upper case.
				String lstrCheckStatement ="SELECT tbspace "+
				" FROM sysibm.systablespaces "+
				" WHERE tbspace=UPPER('"+lstrTSName+"')"; 
				// For example name TS1, page size 4096, container /db2/ts1, size 50 and bufferpool
				// BP1 produce ... PAGESIZE 4096 MANAGED BY DATABASE USING (FILE '/db2/ts1' 50M)
				// ... BUFFERPOOL BP1 ...
				final String st                 = "CREATE REGULAR TABLESPACE "+lstrTSName+
				" IN DATABASE PARTITION GROUP "+lcstrPartitionGroup+
				" PAGESIZE "+lstrPageSize+" MANAGED BY "+lcstrManager+
				" USING (FILE '"+lstrContainer+"' "+
				lstrFileSize+"M)"+
				" EXTENTSIZE "+lcstrExtentSize+
				" PREFETCHSIZE "+lcstrPrefetchSize+
				" BUFFERPOOL "+lstrBufferpool+
				" OVERHEAD "+lcstrOverhead+
				" TRANSFERRATE "+lcstrTransferRate;
				lstrStatement = st;
				ExecSQL sqlProcessor = new ExecSQL();
				this.getLogger().debug("Executing: "+lstrStatement+"\nif not: "+lstrCheckStatement);
				// The create result is kept here, so the optional grant below does not change what
				// the step returns; the grant is tried whether the tablespace was just created or
				// already existed.
				int reultInt = sqlProcessor.createIfNotExist(lstrResource, lstrCheckStatement, lstrStatement);
				// grant the home user use of the tablespace if its schema exists
				if ((lstrHomeUser != null) && (lstrHomeUser.trim().length() > 0))
				{
					lstrCheckStatement = "select count(*) from sysibm.sysschemata where name = '"+lstrHomeUser+"'";
					// The schema count runs on the definition's own connection rather than through
					// the resource name, and the grant is issued only when the count is above
					// zero.
					int hasSchema = ProcessSQL.countResult(dbDef.getConnection(), lstrCheckStatement);
					if (hasSchema > 0)
					{
						lstrStatement = "GRANT USE OF TABLESPACE " + lstrTSName + " TO USER " + lstrHomeUser;
						sqlProcessor.ProcessSQLStatement(lstrResource, lstrStatement, true, true);
					}
				}
				return reultInt;
			}//end db2
			return 0;
		}
		catch(SQLException sqle)
		{
			// After logging the SQL state and message, control falls through to the return 1
			// below.
			getLogger().error("Error occured in CreateTableSpace.  SQLSTATE code: " + sqle.getSQLState());
			getLogger().error("SQLException message: " + sqle.getMessage());
			final int errorCode = 1;
		}
		catch(final Exception e)
		{
			this.getLogger().error("caught exception in CreateTableSpace: "+e.getMessage(), e);
		}
		// Reached only after one of the exceptions above.
		return 1;
	}
	
	/**
	 	 * Return the current version of this module.
	 	 * @return version
	 */
	public static String getVersion() throws Exception
	{
		// Version string this module reports for itself.
		return "12";
	}
}
