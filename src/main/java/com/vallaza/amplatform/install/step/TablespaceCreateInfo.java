/*
 * Records one tablespace for target 0 in the repository tables, then links it to a product and
 * stores its name as an attribute value. For DB2 the schema is set first. The tablespace is looked
 * up by its upper-cased name and, if missing, copied from the database's own catalog
 * (dba_tablespaces, sysibm.systablespaces or sysfilegroups); its id is then read back. That id
 * drives a delete-then-insert of the product association and the adding of a datafile row when
 * none exists. Last comes an update-or-insert of the attribute value named by the label argument.
 * All writes share one connection from the database definition, closed in the outer finally, while
 * reads go through ProcessSQL's resource-only call.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TablespaceCreateInfo extends StepPlugin {

	public static String getVersion() throws Exception {
		return "15";
	}

	/**
	 * Args hold seven entries in the order of these constants, and every entry but the resource
	 * passes through the name resolver before use.
	 */
	public int Run(String[] Args) {

		final int RESOURCE = 0;
		final int TSNAME = 1;
		final int TSTYPEID = 2;
		final int TSATTRIBUTELABEL = 3;
		final int PRODUCTID = 4;
		final int DATAFILENAME=5;
		final int DATAFILESIZE=6;
		
		
		Connection conn = null;


		try {


			String lstrResource = Args[RESOURCE];
			DatabaseDef dbDef = this.getManifest().getDatabaseDef(lstrResource);
			NameResolver nr = this.getManifest().getNameResolver();
			String dbType = nr.Resolve(dbDef.getType());
			getLogger().info("Registering tablespace information with Vallaza Home");

			String lstrTSTypeID = nr.Resolve(Args[TSTYPEID]);
			String lstrTSName = nr.Resolve(Args[TSNAME]);
			String lstrProductID = nr.Resolve(Args[PRODUCTID]);
			String lstrAttributeLabel = nr.Resolve(Args[TSATTRIBUTELABEL]);
			String lstrDatafileName = nr.Resolve(Args[DATAFILENAME]);
			String lstrDatafileSize = nr.Resolve(Args[DATAFILESIZE]);
			
			// The connection is opened before any write and closed only in the outer finally, so
			// each early return below, including the ones returning 0, still releases it.
			conn = dbDef.getConnection();
			ProcessSQL processorSQL = new ProcessSQL();

			// Only a type equal to DB2, ignoring case, sets the schema, which is taken from the
			// database definition and resolved. A failure here returns 1 before any tablespace SQL
			// runs.
			if ( dbType.equalsIgnoreCase("DB2")) {
				try {
					String lstrSchemaStatement;
					String lstrSchema = nr.Resolve(dbDef.getSchema());	
					lstrSchemaStatement = "set schema "+lstrSchema;
					processorSQL.ProcessSQLStatement(conn, lstrResource, lstrSchemaStatement);
				}
				catch (Exception e){
					getLogger().error("Error setting schema in CreateObjects.");
					return 1;
				}
			}	
			// Define a statement to check if the tablespace is defined
			String lstrStatement = "SELECT target_tablespace_id" +
			" FROM am_target_tablespaces " +
			" WHERE tablespace_name=UPPER('"+lstrTSName+"') " +
			" AND target_id=0";



			// The lookup is scoped to target_id 0, and UPPER is applied to the literal, so an
			// argument of users matches a stored USERS.
			processorSQL.ProcessSQLStatement(lstrResource, lstrStatement);
			// For a missing tablespace, Oracle takes its id from a sequence and divides the
			// catalog's initial and next extents by 1024. DB2 and SQL Server omit the id column
			// and copy only the name into both name and description.
			if (processorSQL.getRowCount() <= 0) {	
				// If no rows are returned, than the name is not used so process an insert
				if (dbType.equalsIgnoreCase("ORACLE")) {
					lstrStatement = "INSERT INTO am_target_tablespaces(target_tablespace_id, target_id, tablespace_name, tablespace_desc, " +
					"initial_extent_mb, next_extent_mb, min_extent, max_extents," +
					"pct_increase, creation_date, created_by_amuid," +
					"last_update_date, last_updated_by_amuid, status_code)  " +
					"SELECT am_target_tablespaces_s.nextval, 0," +
					"tablespace_name, tablespace_name, (initial_extent/1024)," +
					"(next_extent/1024), min_extents, max_extents," +
					"pct_increase, SYSDATE, 0, SYSDATE, 0, 'C' " +
					"FROM dba_tablespaces " +
					" WHERE tablespace_name = UPPER('" + lstrTSName + "')";

				}
				else if (dbType.equalsIgnoreCase("DB2")) {
					lstrStatement = "INSERT INTO am_target_tablespaces(target_id, tablespace_name, tablespace_desc, " +
					"creation_date, created_by_amuid,  " +
					"last_update_date, last_updated_by_amuid, status_code) " +
					"SELECT 0, tbspace, tbspace, " +
					"CURRENT TIMESTAMP, 0, CURRENT TIMESTAMP, 0, 'C' " +
					"FROM sysibm.systablespaces " +
					"WHERE tbspace=UPPER('" + lstrTSName + "')";
				}
				else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
					lstrStatement = "INSERT INTO am_target_tablespaces(target_id, tablespace_name, tablespace_desc, " +
					"creation_date, created_by_amuid,  " +
					"last_update_date, last_updated_by_amuid, status_code) " +
					"SELECT 0,  groupname, groupname,  "+
					"GETDATE(), 0,  GETDATE(), 0, 'C'  FROM sysfilegroups " +
					" WHERE groupname=UPPER('" + lstrTSName + "')";

				}
				else {
					// An unrecognised database type ends the step with 0 before any tablespace,
					// association or attribute row is written.
					return 0;

				}
				// If the catalog has no tablespace of that name, the INSERT ... SELECT adds
				// nothing. The re-read below then finds no id, and the product and datafile steps
				// are skipped.
				processorSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);

			}

			// The table is queried again so that an id is found whether the row already existed or
			// was just inserted.
			lstrStatement = "SELECT target_tablespace_id FROM am_target_tablespaces " +
			"WHERE tablespace_name = UPPER('"+lstrTSName + "') "+
			" AND target_id=0";

			processorSQL.ProcessSQLStatement(lstrResource, lstrStatement);
			System.out.println("RowCount : " +processorSQL.getRowCount());

			ResultSet lobjTSRS = processorSQL.getResultSet();

			String lstrnewTSID = "";
			try {


				// Assign the appropriate column value with the tablespace key

				lobjTSRS.beforeFirst();
				// Only the first row's id is used. If reading it fails, the error is logged, the
				// id stays empty and the association steps are skipped, but the attribute step
				// still runs.
				if ( lobjTSRS.next() ) {
					lstrnewTSID = String.valueOf(lobjTSRS.getInt(1));

				}

			}
			catch(Exception e) {
				getLogger().error("caught unknown exception in TablespaceCreateInfo: "+ e.getMessage(),e);
			}
			finally {
				lobjTSRS.close();
			}



			// lstrnewTSID starts as an empty string and is never null, so the length check alone
			// decides whether an id was found.
			if(lstrnewTSID != null && lstrnewTSID.length() > 0 ) {

				// Remove any duplicate associations of the current product to the
				// tablespace that was just created

				lstrStatement = "DELETE FROM am_target_tablespace_products " +
				" WHERE target_tablespace_id=" + lstrnewTSID +
				" AND product_id=" + lstrProductID;


				// Deleting first makes the association idempotent, so repeated runs for the same
				// product and tablespace leave a single row.
				processorSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);

				// Insert the new product-tablespace association for the product id
				if (dbType.equalsIgnoreCase("ORACLE")) {
					lstrStatement = "INSERT INTO am_target_tablespace_products(target_tablespace_id, product_tablespace_id, product_id,  " +
					"creation_date, created_by_amuid, last_update_date, last_updated_by_amuid) " +
					" VALUES (" + lstrnewTSID + ", "+
					lstrTSTypeID + ", " + lstrProductID + ", " +
					" SYSDATE, 0, SYSDATE, 0)";
				}
				else if (dbType.equalsIgnoreCase("DB2")) {
					lstrStatement = "INSERT INTO am_target_tablespace_products(target_tablespace_id, product_tablespace_id, product_id,  " +
					"creation_date, created_by_amuid, last_update_date, last_updated_by_amuid) " +
					" VALUES (" + lstrnewTSID + ", "+
					lstrTSTypeID + ", " + lstrProductID + ", " +
					" CURRENT TIMESTAMP, 0, CURRENT TIMESTAMP, 0)";
				}
				else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
					lstrStatement = "INSERT INTO am_target_tablespace_products(target_tablespace_id, product_tablespace_id, product_id,  " +
					"creation_date, created_by_amuid, last_update_date, last_updated_by_amuid) " +
					" VALUES (" + lstrnewTSID + ", "+
					lstrTSTypeID + ", " + lstrProductID + ", " +
					" GETDATE(), 0, GETDATE(), 0)";
				}
				else {
					// This branch is reached when the tablespace already existed. The step then
					// returns 0 after the delete above, leaving no association for the product.
					return 0;
				}
				processorSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);
				
				// Check if a datafile has been added for the tablespace
				lstrStatement = "SELECT * FROM am_target_tablespace_datafiles " +
				"WHERE target_tablespace_id = "+lstrnewTSID;
				// Datafile rows are checked per tablespace id, so a tablespace that already has
				// any datafile row gets none added.
				processorSQL.ProcessSQLStatement(lstrResource, lstrStatement);
				// If there is no rows than add the tablespace datafile
				if(processorSQL.getRowCount()<=0){
					// Oracle inserts one row per catalog file, with size in MB from
					// bytes/1024/1024, so 104857600 bytes gives 100. DB2 and SQL Server insert a
					// single row from the datafile name and size arguments, and the size is placed
					// unquoted, so it must be numeric text.
					if (dbType.equalsIgnoreCase("ORACLE")) {
						lstrStatement = "INSERT INTO am_target_tablespace_datafiles(target_tablespace_datafile_id, target_tablespace_id, " +
						"file_name, size_mb, creation_date, created_by_amuid, last_update_date, last_updated_by_amuid, status_code) "+
						"SELECT AM_TARGET_TS_DATAFILES_S.nextval, "+lstrnewTSID+", file_name, "+
						"bytes/1024/1024, SYSDATE, 0, "+
						"SYSDATE, 0, 'C' " +
						" FROM dba_data_files" +
						" WHERE tablespace_name = UPPER('"+lstrTSName+"')";
	
					}
					else if (dbType.equalsIgnoreCase("DB2")) {
						lstrStatement = "INSERT INTO am_target_tablespace_datafiles(target_tablespace_id, file_name, size_mb, " +
						"creation_date, created_by_amuid, last_update_date, last_updated_by_amuid, status_code) values ( " +
						lstrnewTSID+", '"+ lstrDatafileName +"', "+ lstrDatafileSize +", CURRENT TIMESTAMP, 0, "+
						"CURRENT TIMESTAMP, 0, 'C') ";
	
					}
					else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
						lstrStatement = "INSERT INTO am_target_tablespace_datafiles(target_tablespace_id, file_name, size_mb, " +
						"creation_date, created_by_amuid, last_update_date, last_updated_by_amuid, status_code) values ( " +
						lstrnewTSID+", '"+ lstrDatafileName +"', "+ lstrDatafileSize +", GETDATE(), 0, "+
						"GETDATE(), 0, 'C') ";
	
					}
					else {
						return 0;
					}
						processorSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);

				}	
			}




			// Attribute values are looked up by label at object_id 0 alone, without the product
			// id.
			lstrStatement = "SELECT attribute_label FROM am_attribute_values " +
			" WHERE attribute_label = '"+ lstrAttributeLabel + "' AND object_id = 0";
			processorSQL.ProcessSQLStatement(lstrResource, lstrStatement);

			// Update the attribute value if it exists, otherwise insert it
			if ( processorSQL.getRowCount() > 0 ) {
				lstrStatement = "UPDATE am_attribute_values " +
				"SET attribute_value = '"+lstrTSName+"'" +
				" WHERE attribute_label = '"+ lstrAttributeLabel +"' AND " +
				" object_id = 0";
				processorSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);
			}
			else {
				if (dbType.equalsIgnoreCase("ORACLE")) {
					lstrStatement = "INSERT INTO am_attribute_values(attribute_value_id, object_id, attribute_type_id," +
					"attribute_label, product_id, object_type_id, attribute_value, creation_date, created_by_amuid, " +
					"last_update_date, last_updated_by_amuid) " +
					"SELECT AM_ATTRIBUTE_VALUES_S.NEXTVAL, 0, attribute_type_id, attribute_label, " +
					"product_id, object_type_id, '"+lstrTSName+"'," +
					"SYSDATE, 0," +
					"SYSDATE, 0" +
					" FROM am_attribute_types " +
					" WHERE attribute_label = '"+ lstrAttributeLabel +"'" +
					" AND product_id = "+lstrProductID;
				}
				else if (dbType.equalsIgnoreCase("DB2")) {
					lstrStatement = "INSERT INTO am_attribute_values(object_id, attribute_type_id," +
					"attribute_label, product_id, object_type_id, attribute_value, creation_date, created_by_amuid, " +
					"last_update_date, last_updated_by_amuid) " +
					"SELECT 0, attribute_type_id, attribute_label, " +
					"product_id, object_type_id, '"+lstrTSName+"'," +
					"CURRENT TIMESTAMP, 0," +
					"CURRENT TIMESTAMP, 0" +
					" FROM am_attribute_types " +
					" WHERE attribute_label = '"+ lstrAttributeLabel +"'" +
					" AND product_id = "+lstrProductID;
				}
				else if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
					lstrStatement = "INSERT INTO am_attribute_values(object_id, attribute_type_id," +
					"attribute_label, product_id, object_type_id, attribute_value, creation_date, created_by_amuid, " +
					"last_update_date, last_updated_by_amuid) " +
					"SELECT 0, attribute_type_id, attribute_label, " +
					"product_id, object_type_id, '"+lstrTSName+"', " +
					"GETDATE(), 0," +
					"GETDATE(), 0" +
					" FROM am_attribute_types " +
					" WHERE attribute_label = '"+ lstrAttributeLabel +"'" +
					" AND product_id = "+lstrProductID;
				}
				else {
					return 0;
				}
				processorSQL.ProcessSQLStatement(conn, lstrResource, lstrStatement);
			}

			return 0;

		}
		catch (SQLException sqle) {
			// Both catches return 1, and the connection is still closed by the finally below.
			getLogger().error("Error occured in TableSpaceCreateInfo.  SQLSTATE code: "+ sqle.getSQLState());

			getLogger().error("SQLException message: "+ sqle.getMessage());
			return 1;
		}
		catch(Exception e) {
			getLogger().error("caught unknown exception in TableSpaceCreateInfo: "+ e.getMessage(),e);
			return 1;
		}
		finally {
			// A failure to close is only printed and leaves the returned status unchanged.
			if ( conn != null ) {
				try
				{
					conn.close();
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
			}

		}
	}
}
