/*
 * Copies metadata rows from the am51schema schema into the ms52schema schema over one JDBC
 * connection, then replaces the am51schema tables with synonyms and views that read from
 * ms52schema. The installer entry Run resolves the schema names and two file paths, runs each file
 * as SQL, and calls the orchestrating run(Connection, ...), which clears ms52schema, copies
 * platform rows, copies XA and DD rows only when am51schema holds such tables, swaps in the
 * replacement objects, rebuilds sequences, recompiles invalid am51schema objects and registers one
 * program row. Most steps commit as soon as they finish, so a failure part way leaves the earlier
 * steps in place. The copy steps must run before the replace steps, because the replace steps drop
 * the am51schema tables the copies read from.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.amplatform.amdbstatement.AMDBStatement;
import com.vallaza.amplatform.amdbstatement.AMDBStatementStructure;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.db.ProcessSQL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Inherits getManifest and getLogger from StepPlugin; the installer path uses them to find the
 * database definition and to log each stage.
 */
public class MetaStudioFor51 extends StepPlugin {

	/**
	 * Prints the order of the five values that main names as its inputs: host:port:sid, user name,
	 * password, ms52shadow schema and am51 schema.
	 */
	private static void printUsage() {
		System.out.println("Invalid inputs");
		System.out
				.println("Usage: MetaStudioFor51 <host:port:sid> <system_username> <system_password> <ms52shadow schema_name> <am51 schemaname>");
	}

	/**
	 * Standalone entry that takes its connection and schema values from local literals rather than
	 * from args, and runs only the sequence rebuild through the private run(String, ...). It
	 * prints any exception, prints Done and ends the JVM with status 0 whether or not the work
	 * succeeded.
	 */
	public static void main(String args[]) throws Exception {
		// The branch body is empty, so a short args array does not stop the run.
		if (args.length < 5) {
		}

		// These values form the thin-driver URL as jdbc:oracle:thin:@ followed by host:port:sid,
		// for example a value "h:1521:S" gives jdbc:oracle:thin:@h:1521:S.
		String hostPortSid = "192.168.141.76:1521:QA10G";
		String username = "system";
		String password = "PASSWORD_PLACEHOLDER";
		String ms52schema = "Q5_MS52_25_AMHOME";
		String am51schema = "Q5_MS51_25_AMHOME";

		// connect to the DB
		String dburl = "jdbc:oracle:thin:@" + hostPortSid;
		String dbDriver = "oracle.jdbc.driver.OracleDriver";
		// Any exception from the sequence rebuild is printed here and does not change the exit
		// status.
		try {
			new MetaStudioFor51().run(dburl, dbDriver, username, password,
					ms52schema, am51schema);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("Done");

		// Exits with status 0 even after a caught failure, so a caller cannot tell success from
		// failure by the status alone.
		System.exit(0);
	}

	/**
	 * Loads the driver, opens a connection with autocommit off and runs alterSequences alone. No
	 * commit is issued here because alterSequences commits after each table it handles.
	 */
	private void run(String dburl, String dbDriver, String username,
			String password, String ms52schema, String am51schema)
			throws Exception {

		// Loading the driver class by name registers it with DriverManager before getConnection
		// looks for a driver that accepts the URL.
		Class.forName(dbDriver);
		Connection conn = DriverManager.getConnection(dburl, username, password);
		conn.setAutoCommit(false);

		alterSequences(conn, ms52schema, am51schema);
	}

	/**
	 * Installer entry: returns 0 when every step succeeds and 1 after logging any exception. sArgs
	 * holds, by index, the resource name, the am51 schema, the ms52 schema, the spec file path and
	 * the body file path; an array shorter than five elements throws
	 * ArrayIndexOutOfBoundsException, which the generic handler turns into 1.
	 */
	public int Run(String sArgs[]) {
		final int RESOURCE = 0;
		final int AM51SCHEMA = 1;
		final int MS52SCHEMA = 2;
		final int PUSHENTITY_PACKAGESPEC = 3;
		final int PUSHENTITY_PACKAGEBODY = 4;

		try {
			String lstrResource = sArgs[RESOURCE];
			DatabaseDef dbDef = getManifest().getDatabaseDef(lstrResource);
			NameResolver nr = getManifest().getNameResolver();
			nr.Resolve(dbDef.getType());
			String sql = "";
			// Schema names are upper-cased because later steps compare them with the owner columns
			// of all_tables, all_views, all_sequences and all_objects, where Oracle stores
			// unquoted names in upper case; a lower-case value would match no rows.
			String ms52schema = nr.Resolve(sArgs[MS52SCHEMA]).toUpperCase();
			String am51schema = nr.Resolve(sArgs[AM51SCHEMA]).toUpperCase();
			// Trimming keeps stray spaces around the resolved paths out of the File constructor in
			// compileObject.
			String pushEntitySpec = nr
					.Resolve(sArgs[PUSHENTITY_PACKAGESPEC]).trim();
			String pushEntityBody = nr.Resolve(sArgs[PUSHENTITY_PACKAGEBODY])
					.trim();

			this.getLogger().info("Installing MetaStudio");
			// The connection comes from the database definition and is shared by every step below,
			// so all statements run in the same session.
			Connection conn = dbDef.getConnection();

			@SuppressWarnings("unused")
			ProcessSQL psql = new ProcessSQL();
			// The old autocommit setting is kept so it can be put back after the final commit; it
			// is restored only on the success path.
			boolean autocommit = conn.getAutoCommit();

			// Autocommit is off so each step decides when to commit; DDL statements such as drop,
			// truncate and create still commit implicitly in Oracle.
			conn.setAutoCommit(false);

			// Compile the push entity
			this.getLogger().info(
					"Installing the push entity spec " + pushEntitySpec);
			// The spec file is run before the body file; each is sent as one statement after
			// compileObject substitutes the am51schema name into it.
			compileObject(conn, ms52schema, am51schema, pushEntitySpec);			
			this.getLogger().info(
					"Installing the push entity body " + pushEntityBody);
			compileObject(conn, ms52schema, am51schema, pushEntityBody);			
			
			// Runs the whole migration; it commits after most steps itself, so the commit below
			// only covers statements issued since its last commit.
			run(conn, ms52schema, am51schema);

			conn.commit();

			conn.setAutoCommit(autocommit);
		} catch (SQLException sqle) {
			// Logs the SQLSTATE and message and returns 1; no rollback is issued and the
			// autocommit setting is left off on this path.
			this.getLogger().error(
					"Error occured in MetaStudioFor51.  SQLSTATE code: "
							+ sqle.getSQLState());
			this.getLogger().error(
					"SQLException message: " + sqle.getMessage());
			return 1;
		} catch (Exception e) {
			// Any other exception, including the entity sequence check from alterSequences and a
			// missing input file, is logged with its stack trace and mapped to 1.
			this.getLogger().error(
					"caught unknown exception in MetaStudioFor51: "
							+ e.getMessage(), e);
			return 1;
		}
		return 0;
	}

	/**
	 * Runs the migration stages in a fixed order: clear and copy platform rows, conditionally copy
	 * archive and subset rows, replace the copied am51schema tables, rebuild sequences, recompile,
	 * then register the program. Each replace stage depends on its copy stage having finished
	 * first.
	 */
	private void run(Connection conn, String ms52schema, String am51schema)
			throws Exception {
		String sql = "";
		ResultSet rs = null;
		AMDBStatement lobjStatement = null;
		// The two flags remember which optional copies ran, so the matching replace stages only
		// drop am51schema tables whose rows were already copied.
		boolean isArchive = false;
		boolean isSubset = false;

		try {
			getLogger().info("Installing the MetaStudio Objects");
			lobjStatement = new AMDBStatement(conn);

			// Now go migrate.
			// All the platform tables..

			getLogger().debug("Moving Platform.");

			// Must run first: it truncates or drops every table in ms52schema, including the XA
			// and DD tables that the archive and subset copies later fill.
			runPlatform(conn, ms52schema, am51schema);

			// Now xa tables..

			sql = "select table_name from all_tables where table_name like 'XA%' and owner='"
					+ am51schema + "'";
			// Looks for any am51schema table whose name starts with XA; one row is enough to
			// decide that the archive copy is needed.
			AMDBStatementStructure handle = lobjStatement
					.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);
			// For example, if am51schema owns XA_TABLES the query returns at least one row,
			// runArchive runs and isArchive becomes true; with no XA tables both the copy and the
			// later archive replacement are skipped.
			if (rs.next()) {
				getLogger().debug("Moving Archive.");

				runArchive(conn, ms52schema, am51schema);
				isArchive = true;
			}

			// The result set and its handle are closed before the handle variable is reused for
			// the DD query.
			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// Now dd tables..

			sql = "select table_name from all_tables where table_name like 'DD%' and owner='"
					+ am51schema + "'";
			// Same presence test for tables starting with DD, which decides whether runSubset and
			// replace51SubsetObjects run.
			handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);
			if (rs.next()) {
				getLogger().debug("Moving Subset.");

				runSubset(conn, ms52schema, am51schema);
				isSubset = true;
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// Now replace all the original 51 tables with views and synonyms to 52

			getLogger().debug("Replacing Platform Objects.");

			// Runs only after every copy, because it drops the am51schema platform tables that the
			// archive copy also reads, such as am_meta_tables and am_meta_schemas.
			replace51PlatformObjects(conn, ms52schema, am51schema);

			// runArchive's entity update reads am51schema.xa_exclude_restore_entities, which this
			// replacement drops, so the order of copy then replace is required.
			if (isArchive) {
				getLogger().debug("Replacing Archive Objects.");

				replace51ArchiveObjects(conn, ms52schema, am51schema);
			}

			if (isSubset) {
				getLogger().debug("Replacing Subset Objects.");

				replace51SubsetObjects(conn, ms52schema, am51schema);
			}

			// Now adjust the sequences.

			getLogger().debug("Altering Sequences.");

			// Runs after the copies so that each new sequence starts above the largest id now
			// stored in ms52schema.
			alterSequences(conn, ms52schema, am51schema);

			// Now recompile all the invalids and mark the invalids.

			getLogger().debug("Recompiling Invalid Objects.");

			// Dropping tables and creating synonyms and views leaves dependent am51schema views
			// and packages invalid, so they are recompiled only after all replacements are in
			// place.
			recompileInvalids(conn, ms52schema, am51schema);

			// Now insert the programs for the push entity

			getLogger().debug("Inserting Push Entity Program.");

			// Writes to am51schema program tables; its ids come from the current maximum values
			// there.
			createPushEntityJob(conn, ms52schema, am51schema);
		} finally {
			// On the normal path the result sets are already closed; this catches the one left
			// open when a step throws.
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Clears ms52schema and then fills its platform tables from am51schema with insert-select
	 * statements, committing after each table. Three tables keep some seed rows during the clear,
	 * and the later copies of those tables skip the same rows so they are not inserted twice.
	 */
	private void runPlatform(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		ResultSet rs = null;
		AMDBStatement lobjStatement = null;
		String sql = "";

		try {
			// Tables named here are truncated so their structure stays; any other ms52schema
			// table, apart from the three handled by the delete branches, is dropped. For example
			// AM_USERS is truncated and is never refilled here, while an unlisted table such as
			// FOO would be dropped.
			String[] msTables = { "AM_LOOKUPS", "AM_LOVS", "AM_LOV_COLUMNS",
					"AM_LOV_TABLES", "AM_META_APPLICATIONS",
					"AM_META_APPLICATION_TABLES", "AM_META_COLUMNS",
					"AM_META_CONSTRAINTS", "AM_META_CONSTRAINT_PRODUCTS",
					"AM_META_CONS_COLUMNS", "AM_META_SCHEMAS",
					"AM_META_SQL_STATEMENTS", "AM_META_TABLES", "AM_PRODUCTS",
					"AM_PRODUCT_FAMILY", "AM_PRODUCT_FAMILY_VERSIONS",
					"AM_SECURITY_ELEMENT_TYPES", "AM_USERS", "AM_ANNOTATIONS",
					"XA_APPLICATIONS", "XA_ENTITIES", "XA_ENTITY_PARAMS",
					"XA_ENTITY_STEPS", "XA_ENTITY_TABLES", "XA_INTERIMS",
					"XA_INTERIM_COLUMNS", "XA_INTERIM_DEFAULT_COLUMNS",
					"XA_INTERIM_INDEXES", "XA_SCHEMAS",
					"XA_SECURITY_PARAMETER_XREF", "XA_SQL_PARAM_MAPPING",
					"XA_SQL_XREF_MAPPINGS", "XA_STEPS", "XA_TABLES",
					"DD_META_DISABLE_CONSTRAINTS", "DD_META_DRIVING_TABLES",
					"DD_META_DRIVING_COLUMNS", "DD_META_FILTER_COLUMNS",
					"DD_META_TRUNCATE_TABLES", "AM_ASSOCIATION_TREE",
					"AM_ASSOCIATIONS" };

			// delete the table objects in the amhome

			sql = "select table_name from all_tables where owner = '"
					+ ms52schema + "'";
			// The statement helper is created once and reused for every query in this method; each
			// query gets its own handle that is closed before the next.
			lobjStatement = new AMDBStatement(conn);
			AMDBStatementStructure handle = lobjStatement
					.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);
			getLogger().debug("Checking objects of metastudio schema.");
			// Each table name from all_tables picks one of three actions: delete with a filter,
			// truncate, or drop; the statement is run at once inside the loop.
			while (rs.next()) {
				String dbTableName = rs.getString(1);
				// AM_PLATFORMS keeps only rows whose platform_name is ANY or ORACLE, and the two
				// product family tables keep only id 0; these rows survive because no later
				// statement here reinserts them.
				if ("AM_PLATFORMS".equalsIgnoreCase(dbTableName)) {
					sql = "delete " + ms52schema + "."
							+ dbTableName
							+ " where platform_name not in ('ANY', 'ORACLE')";
				} else if ("AM_PRODUCT_FAMILY".equalsIgnoreCase(dbTableName)) {
					// AM_PRODUCT_FAMILY is also in msTables, but this branch is tested first, so
					// it is filtered rather than truncated.
					sql = "delete " + ms52schema + "."
							+ dbTableName
							+ " where product_family_id not in (0)";
				} else if ("AM_PRODUCT_FAMILY_VERSIONS"
						.equalsIgnoreCase(dbTableName)) {
					sql = "delete " + ms52schema + "."
							+ dbTableName
							+ " where product_family_version_id not in (0)";
				} else {
					// Case-insensitive linear search of msTables for the current table name.
					boolean matched = false;

					for (int i = 0; i < msTables.length; i++) {
						if (msTables[i].equalsIgnoreCase(dbTableName)) {
							matched = true;
							break;
						}
					}

					// For example AM_LOOKUPS is listed and becomes "truncate table S.AM_LOOKUPS"
					// for a schema S; a table missing from the list becomes "drop table S.<name>".
					if (matched) {
						sql = "truncate table " + ms52schema + "."
								+ dbTableName;
					} else {
						sql = "drop table " + ms52schema + "."
								+ dbTableName;
					}
				}

				// Truncate and drop are DDL, so each commits on its own as it runs.
				executeUpdate(conn, sql);
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// drop the view objects in the amhome

			getLogger().debug("Dropping views of metastudio schema.");

			sql = "select view_name from all_views where owner = '"
					+ ms52schema + "'";
			// Every view owned by ms52schema is dropped so that no old view depends on the tables
			// being refilled.
			handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);
			while (rs.next()) {
				sql = "drop view " + ms52schema + "."
						+ rs.getString(1);
				executeUpdate(conn, sql);
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// Marks the end of the clearing phase before the copies start.
			conn.commit();

			// AM_META_APPLICATIONS

			getLogger().debug("Working on am_meta_applications");

			// Each copy names its columns on both sides, so the statement works even if the two
			// tables list their columns in different orders.
			sql = "insert into "
					+ ms52schema
					+ ".am_meta_applications "
					+ " (meta_application_id, product_family_version_id, meta_application_name, "
					+ " meta_application_desc, oa_application_id, meta_application_version, "
					+ " enabled_flag, row_sync_id)" + " (select "
					+ " meta_application_id, product_family_version_id, meta_application_name, "
					+ " meta_application_desc, oa_application_id, meta_application_version, "
					+ " enabled_flag, row_sync_id " + " from " + am51schema
					+ ".am_meta_applications)";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_META_COLUMNS
			getLogger().debug("Working on am_meta_columns");

			// Column-for-column copy of am_meta_columns; the target table must accept every listed
			// column.
			sql = "insert into "
					+ ms52schema
					+ ".am_meta_columns "
					+ " (meta_column_id,meta_table_id,product_family_version_id,meta_column_name,"
					+ "meta_column_desc,  "
					+ "meta_column_order,primary_key_flag,meta_table_name,function_mapping_id,data_type,data_length,data_precision,data_scale,"
					+ "nullable_flag,db_column_id,trans_method,trans_column,audit_flag,snapshot_flag,"
					+ "compare_flag,form_flag,filter_flag,oa_sequence_name,row_sync_id)"
					+ " (select meta_column_id,meta_table_id,product_family_version_id,meta_column_name,"
					+ "meta_column_desc,  "
					+ "meta_column_order,primary_key_flag,meta_table_name,function_mapping_id,data_type,data_length,data_precision,data_scale,"
					+ "nullable_flag,db_column_id,trans_method,trans_column,audit_flag,snapshot_flag,"
					+ "compare_flag,form_flag,filter_flag,oa_sequence_name,row_sync_id"
					+ " from " + am51schema + ".am_meta_columns)";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_META_CONS_COLUMNS
			getLogger().debug("Working on am_meta_cons_columns");

			sql = "insert into "
					+ ms52schema
					+ ".am_meta_cons_columns "
					+ " (meta_cons_column_id,meta_column_name,position,constant_value,meta_column_id,meta_constraint_id,"
					+ "meta_owner,meta_table_name,product_family_version_id,r_meta_cons_column_id,row_sync_id)"
					+ " (select meta_cons_column_id, meta_column_name, position, constant_value, meta_column_id, meta_constraint_id,"
					+ " meta_owner, meta_table_name, product_family_version_id, r_meta_cons_column_id, row_sync_id"
					+ " from " + am51schema
					+ ".am_meta_cons_columns)";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_LOOKUPS

			getLogger().debug("Working on am_lookups");

			// Copies all lookups, including any DEF_COLUMN_DATA_TYPE rows, before the count below
			// decides whether to add the four data type rows.
			sql = "insert into "
					+ ms52schema
					+ ".am_lookups (lookup_type, lookup_code, product_id, meaning, description, enabled_flag,"
					+ " start_date_active, end_date_active, attribute1, attribute2, attribute3, attribute4, attribute5)"
					+ " (select lookup_type, lookup_code, product_id, meaning, description, enabled_flag,"
					+ " start_date_active, end_date_active, attribute1, attribute2, attribute3, attribute4, attribute5"
					+ " from " + am51schema
					+ ".am_lookups)";

			executeUpdate(conn, sql);

			// Counts DEF_COLUMN_DATA_TYPE lookups now in ms52schema after the copy.
			sql = "select count(*) from "
					+ ms52schema
					+ ".am_lookups where lookup_type = 'DEF_COLUMN_DATA_TYPE'";

			handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);

			// Add the lookups to the table even for AM.
			boolean insertMetastudioLookups = true;

			// If the count is less than 2 then leave it insert.
			if (rs.next() && rs.getInt(1) > 1) {
				// The four rows are skipped only when more than one such lookup exists: a count of
				// 0 or 1 leads to the inserts, so with exactly one existing row the four are added
				// alongside it.
				insertMetastudioLookups = false;
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// Adds CHAR, DATE, NUMBER and VARCHAR2 under DEF_COLUMN_DATA_TYPE, each with
			// product_id 3 and start date sysdate.
			if (insertMetastudioLookups) {
				sql = "insert into "
						+ ms52schema
						+ ".am_lookups (lookup_type, lookup_code, product_id, meaning, description, enabled_flag,"
						+ "start_date_active, end_date_active, attribute1, attribute2, attribute3, attribute4, attribute5) "
						+ "values ('DEF_COLUMN_DATA_TYPE', 'CHAR', 3, 'Char', "
						+ "'Char', 'Y', sysdate, null, null, null, null, null, null)";
				executeUpdate(conn, sql);

				sql = "insert into "
						+ ms52schema
						+ ".am_lookups (lookup_type, lookup_code, product_id, meaning, description, enabled_flag,"
						+ "start_date_active, end_date_active, attribute1, attribute2, attribute3, attribute4, attribute5) "
						+ "values ('DEF_COLUMN_DATA_TYPE', 'DATE', 3, 'Date', "
						+ "'Date', 'Y', sysdate, null, null, null, null, null, null)";
				executeUpdate(conn, sql);

				sql = "insert into "
						+ ms52schema
						+ ".am_lookups (lookup_type, lookup_code, product_id, meaning, description, enabled_flag,"
						+ "start_date_active, end_date_active, attribute1, attribute2, attribute3, attribute4, attribute5) "
						+ "values ('DEF_COLUMN_DATA_TYPE', 'NUMBER', 3, 'Number', "
						+ "'Number', 'Y', sysdate, null, null, null, null, null, null)";
				executeUpdate(conn, sql);

				sql = "insert into "
						+ ms52schema
						+ ".am_lookups (lookup_type, lookup_code, product_id, meaning, description, enabled_flag,"
						+ "start_date_active, end_date_active, attribute1, attribute2, attribute3, attribute4, attribute5) "
						+ "values ('DEF_COLUMN_DATA_TYPE', 'VARCHAR2', 3, 'Varchar2', "
						+ "'Varchar2', 'Y', sysdate, null, null, null, null, null, null)";
				executeUpdate(conn, sql);
			}

			conn.commit();

			// AM_LOV_COLUMNS
			getLogger().debug("Working on am_lov_columns");

			sql = "insert into "
					+ ms52schema
					+ ".am_lov_columns "
					+ " (lov_column_id, lov_id, column_name, column_title, column_type, column_order, column_datatype)"
					+ " (select "
					+ " lov_column_id, lov_id, column_name, column_title, column_type, column_order, column_datatype"
					+ " from " + am51schema
					+ ".am_lov_columns)";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_LOV_TABLES
			getLogger().debug("Working on am_lov_tables");

			sql = "insert into "
					+ ms52schema
					+ ".am_lov_tables "
					+ " (lov_table_id, lov_id, meta_table_id, table_alias, table_order, from_clause_flag)"
					+ " (select lov_table_id, lov_id, meta_table_id, table_alias, table_order, from_clause_flag "
					+ "from " + am51schema
					+ ".am_lov_tables " + " )";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_PRODUCTS
			getLogger().debug("Working on am_products");

			sql = "insert into "
					+ ms52schema
					+ ".am_products "
					+ " (product_id, short_name, displayed_name, ui_installable_flag, licensed_flag, "
					+ "form_assignable_flag, release_number, patch_number, "
					+ "metadata_release_number, metadata_patch_number, dashboard_flag, deploy_flag)"
					+ " (select product_id, short_name, displayed_name, ui_installable_flag, licensed_flag, "
					+ "form_assignable_flag, release_number, patch_number, "
					+ "metadata_release_number, metadata_patch_number, dashboard_flag, deploy_flag from "
					+ am51schema + ".am_products "
					+ " )";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_PRODUCT_FAMILY
			getLogger().debug("Working on am_product_family");

			// Source row id 0 is skipped because the clearing step kept ms52schema's own row 0.
			sql = "insert into "
					+ ms52schema
					+ ".am_product_family "
					+ " (product_family_id, product_family_name, product_family_desc, protected_flag)"
					+ " (select product_family_id, product_family_name, product_family_desc, protected_flag from "
					+ am51schema + ".am_product_family where product_family_id not in (0)"
					+ " )";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_SECURITY_ELEMENT_TYPES
			getLogger().debug("Working on am_security_element_types");

			sql = "insert into "
					+ ms52schema
					+ ".am_security_element_types "
					+ " (security_element_type_id, security_element_type, security_element_desc, lov_id, product_family_id)"
					+ " (select security_element_type_id, security_element_type, security_element_desc, lov_id, product_family_id"
					+ " from " + am51schema
					+ ".am_security_element_types)";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_META_CONSTRAINTS
			getLogger().debug("Working on am_meta_constraints");

			// Constraints are copied before am_meta_constraint_products, whose insert reads this
			// table in ms52schema.
			sql = "insert into "
					+ ms52schema
					+ ".am_meta_constraints "
					+ " (meta_constraint_id,meta_constraint_name,meta_constraint_type,owner,meta_table_name,"
					+ "meta_table_id,product_family_version_id,status,r_owner,r_table_name,r_meta_constraint_name,"
					+ "r_meta_constraint_id,r_concat_cons_cols,source_type_code,constraint_condition,search_condition,"
					+ "concat_cons_cols,meta_constraint_subtype_code,row_sync_id) "
					+ " (select meta_constraint_id,meta_constraint_name,meta_constraint_type,owner,meta_table_name,meta_table_id,"
					+ "product_family_version_id,status,r_owner,r_table_name,r_meta_constraint_name,r_meta_constraint_id,"
					+ "r_concat_cons_cols,source_type_code,constraint_condition,search_condition,concat_cons_cols,"
					+ "meta_constraint_subtype_code,row_sync_id"
					+ " from " + am51schema + ".am_meta_constraints)";

			executeUpdate(conn, sql);

			conn.commit();

			// Replace sequence on am_meta_constraint_products

			sql = "DROP SEQUENCE " + ms52schema
					+ ".am_meta_constraint_products_s";

			// The sequence is dropped and recreated starting at 1 so that the product rows below
			// are numbered 1, 2, 3 and so on; the drop expects the sequence to exist already.
			executeUpdate(conn, sql);

			sql = "CREATE SEQUENCE " + ms52schema
					+ ".am_meta_constraint_products_s  START WITH 1 INCREMENT BY 1 NOMAXVALUE "
					+ "MINVALUE 1 NOCYCLE CACHE 20 NOORDER";

			// alterSequences later drops this sequence again and recreates it from the largest id
			// in the table.
			executeUpdate(conn, sql);

			// AM_META_CONSTRAINT_PRODUCTS
			sql = "insert into "
					+ ms52schema
					+ ".am_meta_constraint_products "
					+ " (meta_constraint_product_id, meta_constraint_id, product_id, "
					+ "product_family_version_id, entity_id)"
					+ " (select "
					+ ms52schema
					+ ".am_meta_constraint_products_s"
					+ ".nextval, meta_constraint_id, 4, product_family_version_id, '' "
					+ "from " + ms52schema
					+ ".am_meta_constraints)";

			// Builds one product row per constraint now in ms52schema.am_meta_constraints, writing
			// the literal 4 as product_id and '' for entity_id, which Oracle stores as NULL.
			executeUpdate(conn, sql);

			conn.commit();

			// AM_PRODUCT_FAMILY_VERSIONS
			getLogger().debug
					("Working on am_product_family_versions");

			// Skips source id 0 for the same reason as the product family copy.
			sql = "insert into "
					+ ms52schema
					+ ".am_product_family_versions "
					+ " (product_family_version_id, product_family_version_name, "
					+ "product_family_id, oa_compatibility_id, target_name)"
					+ " (select product_family_version_id, product_family_version_name, "
					+ "product_family_id, oa_compatibility_id, target_name from "
					+ am51schema + ".am_product_family_versions where product_family_version_id not in (0)"
					+ " )";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_LOVS
			getLogger().debug("Working on am_lovs");

			// Each LOV takes its product_family_version_id from the largest one among am51schema
			// meta tables sharing its meta_table_id; with no match the value is NULL. comments
			// becomes NULL, db_platform_id 1 and base_lov_id the LOV's own id.
			sql = "insert into "
					+ ms52schema
					+ ".am_lovs "
					+ " (lov_id, lov_name, lov_title, product_id, comments, where_clause, product_family_version_id, db_platform_id, base_lov_id)"
					+ " (select lov_id, lov_name, lov_title, product_id, '', where_clause, "
					+ "(select max(product_family_version_id) from "
					+ am51schema
					+ ".am_meta_tables where "
					+ am51schema
					+ ".am_lovs.meta_table_id = "
					+ am51schema
					+ ".am_meta_tables.meta_table_id), 1, lov_id"
					+ " from "
					+ am51schema + ".am_lovs)";

			executeUpdate(conn, sql);

			conn.commit();

			// AM_META_SCHEMAS
			getLogger().debug("Working on am_meta_schemas");

			// Keeps one schema per name and product family version, the one with the smallest id.
			// For example schemas 5 and 9 both named X for version 2 copy only 5.
			sql = "insert into "
					+ ms52schema
					+ ".am_meta_schemas "
					+ " (meta_schema_id, product_family_version_id, meta_application_id, meta_schema_name, "
					+ "meta_schema_desc, target_schema_expected_name, development_schema, row_sync_id)"
					+ " (select meta_schema_id, product_family_version_id, meta_application_id, meta_schema_name, "
					+ "meta_schema_desc, target_schema_expected_name, development_schema, row_sync_id"
					+ " from "
					+ am51schema
					+ ".am_meta_schemas where meta_schema_id in (select min(meta_schema_id) from "
					+ am51schema
					+ ".am_meta_schemas group by meta_schema_name, product_family_version_id))";

			executeUpdate(conn, sql);
			
			// Adds a fixed schema row with id 1, version 0, application 0 and name AM after the
			// copied rows.
			sql = "insert into "
				+ ms52schema
				+ ".am_meta_schemas "
				+ " (meta_schema_id, product_family_version_id, meta_application_id, meta_schema_name, "
				+ "meta_schema_desc, target_schema_expected_name, development_schema, row_sync_id)"
				+ " values ("
				+ 1
				+ ", 0, 0, 'AM', 'Platform', 'Unknown', 'Unknown', '')";

			executeUpdate(conn, sql);

			conn.commit();
			
			// AM_META_APPLICATION_TABLES
			sql = "insert into "
				+ ms52schema
				+ ".am_meta_application_tables "
				+ " (meta_application_id, product_family_version_id, meta_table_id)"
				+ " (select ams.meta_application_id, amt.product_family_version_id, amt.meta_table_id "
				+ " from "
				+ am51schema + ".am_meta_schemas ams, " + am51schema + ".am_meta_tables amt "  
				+ " where ams.meta_schema_id = amt.meta_schema_id)";

			// Links each am51schema table to the application of the schema it belongs to, joining
			// the two source tables on meta_schema_id.
			executeUpdate(conn, sql);

			conn.commit();
			
			// AM_META_TABLES
			getLogger().debug("Working on am_meta_tables");
			
			// Copies tables with arc_managed_flag and sub_managed_flag set to NULL; runArchive and
			// runSubset fill them when they run.
			sql = "insert into "
					+ ms52schema
					+ ".am_meta_tables "					
					+ " (meta_table_id,meta_schema_id,product_family_version_id,meta_table_name,meta_table_desc,"
					+ "primary_key_desc,meta_table_order,data_level_code,table_type_code,seeded_rows_rule,access_element_type,"
					+ "access_element_fk_value_method,access_element_fk_column_id,row_sync_id, arc_managed_flag, sub_managed_flag)"
					+ " (select meta_table_id,meta_schema_id,product_family_version_id,meta_table_name,meta_table_desc,"
					+ "primary_key_desc,meta_table_order,data_level_code,table_type_code,seeded_rows_rule,access_element_type,"
					+ "access_element_fk_value_method,access_element_fk_column_id,row_sync_id, '', ''"
					+ " from " + am51schema
					+ ".am_meta_tables amt)";
			
			executeUpdate(conn, sql);
			
			conn.commit();
			
			// Repoints tables whose schema id was dropped by the de-duplication. For table rows
			// referencing schema 9 (not in ms52schema but in am51schema, named X), the name X and
			// the table's version find the kept schema row, so meta_schema_id becomes 5.
			sql = "update  " + ms52schema
				+ ".am_meta_tables amt set meta_schema_id = (select meta_schema_id from "
				+ ms52schema
				+ ".am_meta_schemas where meta_schema_name = (select meta_schema_name from "
				+ am51schema
				+ ".am_meta_schemas where meta_schema_id = amt.meta_schema_id) and product_family_version_id = amt.product_family_version_id) where meta_schema_id not in (select meta_schema_id from "
				+ ms52schema
				+ ".am_meta_schemas) and meta_schema_id in (select meta_schema_id from "
				+ am51schema + ".am_meta_schemas)";
			
			executeUpdate(conn, sql);
			
			conn.commit();
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Copies the archive tables from am51schema into ms52schema, reshaping several of them, and
	 * rebuilds the function, mapping and parameter data as SQL statements, cross-reference
	 * mappings and parameter mappings. Temporary helper functions are created and dropped within
	 * the method.
	 */
	private void runArchive(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		ResultSet rs = null;
		AMDBStatement lobjStatement = null;
		PreparedStatement pstmt = null;
		String sql = "";

		try {
			// One statement helper serves the interim-column presence check and the interim loop
			// below.
			lobjStatement = new AMDBStatement(conn);

			// XA_Applications
			getLogger().debug("Working on xa_applications");

			// Each archive copy names its target columns and commits right after.
			sql = "insert into "
					+ ms52schema
					+ ".xa_applications "
					+ " (application_id, application_name, application_descr, product_family_version_id, am_meta_application_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
					+ " (select application_id, application_name, application_descr, "
					+ "product_family_version_id, am_meta_application_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from "
					+ am51schema + ".xa_applications"
					+ ")";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_schemas
			getLogger().debug("Working on xa_schemas");

			sql = "insert into "
					+ ms52schema
					+ ".xa_schemas "
					+ " (product_family_version_id, schema_id, schema_name, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
					+ " (select product_family_version_id, schema_id, schema_name, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from "
					+ am51schema + ".xa_schemas"
					+ ")";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_ENTITY_STEPS
			getLogger().debug("Working on xa_entity_steps");

			sql = "insert into "
					+ ms52schema
					+ ".xa_entity_steps "
					+ " (entity_step_id, entity_id, step_id, interim_id, update_subset_id, step_order, enabled_flag, "
					+ "entity_table_id, executable_name, creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
					+ " (select entity_step_id, entity_id, step_id, interim_id, update_subset_id, step_order, enabled_flag, "
					+ "entity_table_id, executable_name, creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from "
					+ am51schema + ".xa_entity_steps" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_ENTITY_TABLES
			getLogger().debug("Working on xa_entity_tables");

			// No target column list is given, so this insert depends on the target's column order
			// matching the select list; nvl turns a NULL insert_order into -1.
			sql = "insert into "
					+ ms52schema
					+ ".xa_entity_tables"
					+ " (select entity_table_id, entity_id, table_id, select_count_stmt, "
					+ "insert_archive_stmt, delete_apps_stmt, nvl(insert_order, -1), "
					+ "delete_order, enabled_flag, "
					+ "driving_interim_id, creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from "
					+ am51schema + ".xa_entity_tables" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_INTERIM_INDEXES
			getLogger().debug("Working on xa_interim_indexes");

			sql = "insert into "
					+ ms52schema
					+ ".xa_interim_indexes "
					+ " (interim_index_id, interim_id, create_index_stmt, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
					+ " (select interim_index_id, interim_id, create_index_stmt, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from "
					+ am51schema + ".xa_interim_indexes" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_SECURITY_PARAMETER_XREF
			getLogger().debug("Working on xa_security_parameter_xref");

			sql = "insert into "
					+ ms52schema
					+ ".xa_security_parameter_xref "
					+ " (xref_id, entity_param_id, security_element_type_id, meta_application_id, xref_desc)"
					+ " (select xref_id, entity_param_id, security_element_type_id, "
					+ "meta_application_id, xref_desc"
					+ " from "
					+ am51schema + ".xa_security_parameter_xref" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_TABLES
			getLogger().debug("Working on xa_tables");

			sql = "insert into "
					+ ms52schema
					+ ".xa_tables "
					+ " (table_id, schema_id, table_name, table_desc, derived_from_synonym, src_synonym_name, des_synonym_name, "
					+ "initial_size, next_size, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
					+ " (select table_id, schema_id, table_name, table_desc, derived_from_synonym, "
					+ "src_synonym_name, des_synonym_name, initial_size, next_size, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from "
					+ am51schema + ".xa_tables" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_ENTITIES
			getLogger().debug("Working on xa_entities");

			// Every entity gets exclude_from_restore_flag N and entity_type A; the update below
			// then sets the flag.
			sql = "insert into "
					+ ms52schema
					+ ".xa_entities "
					+ " (entity_id, entity_name, entity_desc, entity_driving_table_id, application_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid, "
					+ "exclude_from_restore_flag, entity_type)"
					+ " (select entity_id, entity_name, entity_desc, entity_driving_table_id, "
					+ "application_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid, "
					+ "'N', 'A'"
					+ " from "
					+ am51schema + ".xa_entities" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// Sets the flag to Y for each entity listed in am51schema.xa_exclude_restore_entities;
			// that table still exists here because replace51ArchiveObjects drops it later.
			sql = "update "
					+ ms52schema
					+ ".xa_entities set exclude_from_restore_flag = 'Y' "
					+ "where exists (select 1 from "
					+ am51schema
					+ ".xa_exclude_restore_entities "
					+ "where "
					+ ms52schema
					+ ".xa_entities.entity_id = xa_exclude_restore_entities.entity_id)";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_ENTITY_PARAMS
			getLogger().debug("Working on xa_entity_params");

			sql = "insert into "
					+ ms52schema
					+ ".xa_entity_params "
					+ " (entity_param_id, entity_id, param_name, param_data_type, lov_id, sort_order, prompt, "
					+ "mandatory_flag, dependent_entity_param_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid, param_format)"
					+ " (select entity_param_id, entity_id, param_name, param_data_type, lov_id, "
					+ "sort_order, prompt, mandatory_flag, dependent_entity_param_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid, ''"
					+ " from "
					+ am51schema + ".xa_entity_params" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// For parameters of type T, lov_id takes the value of dependent_entity_param_id; the
			// am51schema view built later for xa_entity_params reports a NULL lov_id for type T.
			sql = "update  " + ms52schema
					+ ".xa_entity_params set lov_id = dependent_entity_param_id "
					+ "where param_data_type = 'T'";

			executeUpdate(conn, sql);

			conn.commit();

			// XA_INTERIM_COLUMNS
			sql = "select COLUMN_NAME from all_tab_columns where upper(owner)= '"
					+ am51schema
					+ "' and table_name='XA_INTERIM_COLUMNS' and column_name='DATA_TYPE'";
			// True when am51schema.xa_interim_columns has a DATA_TYPE column, which selects the
			// insert that also copies data_type.
			boolean hasDataType = false;

			AMDBStatementStructure handle = lobjStatement
					.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);

			if (rs.next()) {
				hasDataType = true;
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			getLogger().debug("Working on xa_interim_columns");

			// Both inserts are identical apart from the data_type column.
			if (hasDataType) {
				sql = "insert into "
						+ ms52schema
						+ ".xa_interim_columns "
						+ " (interim_column_id, interim_column_name, data_type,interim_column_desc, interim_id, update_subset_id, exclude_from_sum_flag, column_order, "
						+ "extra_purgeable_clause, condition_type, condition_stmt, "
						+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
						+ " (select interim_column_id, interim_column_name, data_type,interim_column_desc,"
						+ " interim_id, update_subset_id, "
						+ "exclude_from_sum_flag, column_order, "
						+ "extra_purgeable_clause, condition_type, condition_stmt, "
						+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
						+ " from " + am51schema
						+ ".xa_interim_columns" + ")";

			} else {
				sql = "insert into "
						+ ms52schema
						+ ".xa_interim_columns "
						+ " (interim_column_id, interim_column_name, interim_column_desc, interim_id, update_subset_id, exclude_from_sum_flag, column_order, "
						+ "extra_purgeable_clause, condition_type, condition_stmt, "
						+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
						+ " (select interim_column_id, interim_column_name, interim_column_desc,"
						+ " interim_id, update_subset_id, "
						+ "exclude_from_sum_flag, column_order, "
						+ "extra_purgeable_clause, condition_type, condition_stmt, "
						+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
						+ " from " + am51schema
						+ ".xa_interim_columns" + ")";

			}

			executeUpdate(conn, sql);

			conn.commit();

			// XA_STEPS
			getLogger().debug("Working on xa_steps");

			// Every step is copied with allow_ddl set to Y.
			sql = "insert into "
					+ ms52schema
					+ ".xa_steps "
					+ " (step_id, step_name, step_desc, process_preview_flag, process_finalize_flag, "
					+ "process_archive_flag, process_purge_flag, allow_ddl, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid)"
					+ " (select step_id, step_name, step_desc, process_preview_flag, "
					+ "process_finalize_flag, "
					+ "process_archive_flag, process_purge_flag, 'Y', "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from "
					+ am51schema + ".xa_steps" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			getLogger().debug("Working on am_meta_tables for arc_managed_flag");
			
			// Sets arc_managed_flag to 1 when at least one archive table with the same name
			// belongs to an archive schema of the same product family version, otherwise 0. For
			// example a count of 3 gives 1 and a count of 0 gives 0.
			sql = "update  " + ms52schema
			   + ".am_meta_tables amt set arc_managed_flag=decode((select count(*) from "
			   + am51schema
			   + ".xa_tables xt, "
			   + am51schema
			   + ".xa_schemas xs where xt.schema_id = xs.schema_id and xs.product_family_version_id = amt.product_family_version_id and xt.table_name = amt.meta_table_name), 0, 0, 1)";

			executeUpdate(conn, sql);
	
			conn.commit();

			// Note: Create a cursor loop and for each lov in xa_entity_params which is not
			// associated to the pfv of its application,
			// create entries in am_lov for that pfv, also in am_lov_columns, am_lov_tables and get a
			// new lov_id.
			// In xa_entity_params update the ms52schema entity param table with this new lov_id.

			getLogger().debug("Working on am_lovs for PFV");

			// For each entity parameter whose (application version, lov_id) pair is missing from
			// ms52schema.am_lovs, the block clones the LOV for that version. Rows are ordered by
			// lov_id then version, so one clone serves consecutive rows with the same pair: two
			// parameters both on version 7 with LOV 12 get one new LOV id N and both are updated
			// to N. The new LOV id is the current maximum plus 1; column and table ids are the
			// current maximum plus rownum, so with a maximum of 100 and three columns they become
			// 101, 102 and 103.
			sql = "	 declare "
					+ " l_product_family_version_id number; "
					+ " l_entity_id number; "
					+ " l_entity_param_id number; "
					+ " l_lov_id number; "
					+ " l_prev_pfv_id number :=0; "
					+ " l_prev_lov_id number :=0; "
					+ " l_new_lov_id number; "
					+ " cursor c_get_missing_pfv_lovs is "
					+ " select product_family_version_id, lov_id, entity_id, entity_param_id from "
					+ " ( "
					+ " select xa.product_family_version_id product_family_version_id, "
					+ " xep.lov_id lov_id, xep.entity_id entity_id, xep.entity_param_id entity_param_id from "
					+ ms52schema
					+ ".xa_applications xa, "
					+ ms52schema
					+ ".xa_entities xe, "
					+ ms52schema
					+ ".xa_entity_params xep "
					+ " where xa.application_id = xe.application_id "
					+ " and xe.entity_id = xep.entity_id "
					+ " ) "
					+ " where (product_family_version_id, lov_id) not in (select product_family_version_id, lov_id from "
					+ ms52schema + ".am_lovs) order by lov_id,product_family_version_id;"
					+ " begin"
					+ " 	open c_get_missing_pfv_lovs;"
					+ " 	loop"
					+ " 	fetch c_get_missing_pfv_lovs into l_product_family_version_id, l_lov_id, l_entity_id, l_entity_param_id;"
					+ " 	exit when c_get_missing_pfv_lovs%notfound;"
					+ " 	 "
					+ "         if (l_prev_lov_id <> l_lov_id or l_prev_pfv_id <> l_product_family_version_id) then "
					+ "                l_prev_lov_id := l_lov_id;      "
					+ "                l_prev_pfv_id :=  l_product_family_version_id;"
					+ " 	        select nvl(max(lov_id), 0) + 1 into l_new_lov_id from "
					+ ms52schema
					+ ".am_lovs;"
					+ "                insert into "
					+ ms52schema
					+ ".am_lovs (lov_id, lov_name, lov_title, product_id, comments, where_clause, product_family_version_id, db_platform_id, base_lov_id) "
					+ "   	            (select l_new_lov_id, lov_name, lov_title, product_id, '', where_clause, l_product_family_version_id, 1, l_new_lov_id"
					+ "                     from "
					+ ms52schema
					+ ".am_lovs where lov_id = l_lov_id);"
					+ "                insert into "
					+ ms52schema
					+ ".am_lov_columns (lov_column_id, lov_id, column_name, column_title, column_type, column_order, column_datatype) "
					+ "                     (select (select nvl(max(lov_column_id), 0) from "
					+ ms52schema
					+ ".am_lov_columns) + rownum , l_new_lov_id, column_name, column_title, column_type, column_order, column_datatype"
					+ "                     from "
					+ ms52schema
					+ ".am_lov_columns where lov_id = l_lov_id);"
					+ "                insert into "
					+ ms52schema
					+ ".am_lov_tables (lov_table_id, lov_id, meta_table_id, table_alias, table_order, from_clause_flag) "
					+ "                     (select (select nvl(max(lov_table_id), 0) from "
					+ ms52schema
					+ ".am_lov_tables) + rownum , l_new_lov_id, (select nvl(decode(amt3.product_family_version_id, 0, amt3.meta_table_id, (select amt1.meta_table_id from "
					+ ms52schema
					+ ".am_meta_tables amt1, "
					+ ms52schema
					+ ".am_meta_tables amt2 where amt1.meta_table_name = amt2.meta_table_name and amt1.product_family_version_id = l_product_family_version_id and amt2.meta_table_id = alt.meta_table_id)), amt3.meta_table_id) from "
					+ ms52schema
					+ ".am_meta_tables amt3 where amt3.meta_table_id = alt.meta_table_id) , table_alias, table_order, from_clause_flag from "
					+ ms52schema
					+ ".am_lov_tables alt where lov_id = l_lov_id);"
					+ "           end if;"
					+ "          update "
					+ ms52schema
					+ ".xa_entity_params set lov_id = l_new_lov_id where entity_param_id = l_entity_param_id and entity_id = l_entity_id;"
					+ " 	end loop;"
					+ " 	close c_get_missing_pfv_lovs;"
					+ " "
					+ " end;";

			// The PL/SQL block is sent as a single statement through prepareStatement.
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			pstmt.close();

			conn.commit();

			// XA_INTERIMS
			getLogger().debug("Working on xa_interims");

			// The four clause columns are written as NULL here; their contents are split into
			// xa_interim_default_columns below and rebuilt by the am51schema view.
			// use_source_select_distinct_flg is Y only when DISTINCT starts the select clause, so
			// a leading space, as in " DISTINCT a", gives position 2 and N.
			sql = "insert into "
					+ ms52schema
					+ ".xa_interims "
					+ " (interim_id, entity_id, equivalent_entity_table_id, interim_name, interim_desc, "
					+ "create_default_columns, insert_default_columns, create_index_stmt, source_select_clause, "
					+ "source_from_clause, source_where_clause, primary_key_columns, "
					+ "function_mapping_id, creation_date, created_by_amuid, last_update_date, "
					+ "last_updated_by_amuid, use_source_select_distinct_flg)"
					+ " (select interim_id, entity_id, equivalent_entity_table_id, interim_name, "
					+ "interim_desc, '', '', "
					+ "create_index_stmt, '', "
					+ "source_from_clause, source_where_clause, '', "
					+ "function_mapping_id, creation_date, created_by_amuid, last_update_date, "
					+ "last_updated_by_amuid, "
					+ "decode(instr(upper(source_select_clause), "
					+ "'DISTINCT'), 1 , 'Y', 'N')"
					+ " from "
					+ am51schema + ".xa_interims" + ")";

			executeUpdate(conn, sql);

			conn.commit();

			// Now dismantle the interim default columns.

			sql = "select create_default_columns, insert_default_columns, source_select_clause,"
					+ " primary_key_columns, interim_id, entity_id from "
					+ am51schema
					+ ".xa_interims";

			// Reads the original clause texts from am51schema, since the ms52schema copy stored
			// them as NULL.
			handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);

			// Row numbering runs across all interims and starts at 1; alterSequences later starts
			// the default column sequence above the largest value.
			int rowId = 0;

			// Each clause is split on commas outside parentheses, so a function call with
			// arguments stays one entry.
			while (rs.next()) {
				ArrayList lstCdc = parseTextWithFunctions(rs.getString(1), ",");
				ArrayList lstIdc = parseTextWithFunctions(rs.getString(2), ",");
				ArrayList lstSsc = parseTextWithFunctions(rs.getString(3), ",");
				String primaryKeyColumns = rs.getString(4);
				int order = 1;

				// One default column row is written for each entry of create_default_columns,
				// numbered from 1 within the interim by order.
				for (int i = 0; i < lstCdc.size(); i++) {
					String strCdc = (String) lstCdc.get(i);
					// An entry is split at its first space into name and type. For example
					// "CUST_ID NUMBER(10)" gives CUST_ID and NUMBER(10); an entry without a space
					// becomes a name with an empty type.
					int sep = strCdc.indexOf(" ");
					String columnName = "";
					String columnType = "";
					String primaryColumn = "N";
					String sourceSelectValue = "";

					if (sep > -1) {
						columnName = strCdc.substring(0, sep).trim();
						columnType = strCdc.substring(strCdc.indexOf(" ") + 1)
								.trim();
					} else {
						columnName = strCdc;
					}

					// The source value is matched by position: the column's index in the insert
					// list picks the entry at the same index in the select list. With insert list
					// [A, B] and select list [x.a, nvl(x.b,0)], column B gets nvl(x.b,0); a column
					// not in the insert list gets an empty value.
					if (lstIdc.contains(columnName)
							&& lstSsc.size() > lstIdc.indexOf(columnName)) {
						sourceSelectValue = (String) lstSsc.get(lstIdc
								.indexOf(columnName));
					}

					// The key flag uses a case-insensitive substring test, so a name such as ID is
					// flagged when primary_key_columns contains CUST_ID.
					if (primaryKeyColumns != null
							&& primaryKeyColumns.toUpperCase().indexOf(
									columnName.toUpperCase()) > -1) {
						primaryColumn = "Y";
					}

					// Line breaks become spaces so each value stays on one line of the built
					// statement.
					columnName = columnName.replaceAll("\r\n", " ");
					columnName = columnName.replaceAll("\n", " ");

					columnType = columnType.replaceAll("\r\n", " ");
					columnType = columnType.replaceAll("\n", " ");

					sourceSelectValue = sourceSelectValue.replaceAll("\r\n",
							" ");
					sourceSelectValue = sourceSelectValue
							.replaceAll("\n", " ");
					// Single quotes are doubled because the value is placed inside a quoted SQL
					// literal; o'k becomes o''k.
					sourceSelectValue = sourceSelectValue.replaceAll("'", "''");

					rowId++;
					// interim_id and entity_id are taken from result columns 5 and 6 as text and
					// written unquoted.
					sql = "insert into "
							+ ms52schema
							+ ".xa_interim_default_columns "
							+ " (default_column_id, interim_id, column_name, column_type, source_select_value, entity_id, "
							+ "column_order, primary_key_column_flag)"
							+ " values (" + rowId + ", " + rs.getString(5)
							+ ",'" + columnName + "','" + columnType + "','"
							+ sourceSelectValue + "'," + rs.getString(6) + ","
							+ order + ",'" + primaryColumn + "')";

					order++;

					// Each row gets its own statement, closed before the next.
					pstmt = conn.prepareStatement(sql);
					pstmt.executeUpdate();
					pstmt.close();
				}
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			conn.commit();

			// Now go copy am_functions and am_function_text in 51 to am_meta_sql_statements in 52

			getLogger().debug("Working on am_functions");

			// Each function becomes one SQL statement row that keeps the function id, taking only
			// text piece 1 through the outer join. A function with no text gets a single space,
			// and a NULL product_id becomes 3.
			sql = "insert into "
					+ ms52schema
					+ ".am_meta_sql_statements "
					+ " (meta_sql_statement_id, origin, product_family_version_id, sql_label, sql_order, sql_statement, "
					+ "created_by_amuid, creation_date, last_updated_by_amuid, last_update_date, product_id)"
					+ " (select distinct af.function_id, 0, af.product_family_version_id, af.function_name, 1, "
					+ "nvl(aft.text_piece, ' '), 0, sysdate, 0, sysdate, nvl(product_id, 3)"
					+ " from "
					+ am51schema
					+ ".am_functions af, "
					+ am51schema
					+ ".am_function_text aft"
					+ " where af.function_id = aft.function_id (+) and aft.text_sequence (+) = 1)";

			executeUpdate(conn, sql);

			conn.commit();

			// Now the xref mappings.
			sql = "alter table " + ms52schema
					+ ".xa_sql_xref_mappings add function_mapping_id number";
			// A function_mapping_id column is added to the target for this insert and dropped
			// again three statements later.
			executeUpdate(conn, sql);

			// Mapping ids are numbered 1, 2, 3 by rownum, one per join of function, function
			// mapping and interim whose function_mapping_id matches.
			sql = "insert into "
					+ ms52schema
					+ ".xa_sql_xref_mappings "
					+ " (sql_xref_mapping_id, function_mapping_id, origin, product_family_version_id, meta_sql_statement_id, "
					+ "interim_id, order_no, literal, primary_secondary_flag, "
					+ "created_by_amuid, creation_date, last_updated_by_amuid, last_updated_date)"
					+ " (select rownum, afm.function_mapping_id, 0, af.product_family_version_id, af.function_id,"
					+ " xa.interim_id, 0, afm.display_name, 0, 0, sysdate, 0, sysdate"
					+ " from " + am51schema + ".am_functions af, "
					+ am51schema + ".am_function_mappings afm, "
					+ am51schema
					+ ".xa_interims xa"
					+ " where af.function_id = afm.function_id and xa.function_mapping_id = afm.function_mapping_id)";

			executeUpdate(conn, sql);

			// Make the function mapping column as null
			sql = "update " + ms52schema
					+ ".xa_interims xi set function_mapping_id = null"
					+ " where function_mapping_id is not null";
			// Clears the interim mapping ids; the am51schema xa_interims view later reports the
			// smallest cross-reference mapping id of each interim instead.
			executeUpdate(conn, sql);

			sql = "alter table " + ms52schema
					+ ".xa_sql_xref_mappings drop column function_mapping_id";
			executeUpdate(conn, sql);

			// Create the functions for the parameter mappings.

			sql = "create or replace function "
					+ ms52schema
					+ ".get_param_name "
					+ "(l_interim_id number, l_param_order number) "
					+ "return varchar2 is "
					+ "  cursor c_get_cols is "
					+ "select column_name from (select column_name, rownum param_order from "
					+ ms52schema
					+ ".xa_interim_default_columns xidc where "
					+ "xidc.primary_key_column_flag = 'Y' and "
					+ "xidc.interim_id = l_interim_id order by column_order) "
					+ "where param_order = l_param_order ; "
					+ "  l_column_name varchar2(4000); "
					+ "begin "
					+ " "
					+ "	l_column_name := ' '; "
					+ "	open c_get_cols ; "
					+ "	fetch c_get_cols into l_column_name; "
					+ "	close c_get_cols; " + "	return l_column_name;" + "end get_param_name; ";

			// get_param_name returns the primary key default column at a given position in column
			// order for an interim, or a single space when none exists.
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			pstmt.close();

			// get_param_order gives a parameter's position among its function's parameters ordered
			// by param_order then function_param_id, or -1 when not found. For example ids 10 and
			// 11 with param_order 2 and 1 give id 11 position 1 and id 10 position 2.
			sql = "create or replace function "
					+ ms52schema
					+ ".get_param_order "
					+ "(l_function_id number, l_function_param_id number) "
					+ "return varchar2 is "
					+ "  cursor c_get_params is "
					+ "select param_order from (select function_param_id, rownum param_order from (select function_param_id from "
					+ am51schema
					+ ".am_function_params afp where "
					+ "afp.function_id = l_function_id order by afp.param_order, afp.function_param_id)) "
					+ "where function_param_id = l_function_param_id ; "
					+ "  l_param_order number; "
					+ "begin "
					+ " "
					+ "	l_param_order := -1; "
					+ "	open c_get_params ; "
					+ "	fetch c_get_params into l_param_order; "
					+ "	close c_get_params; " + "	return l_param_order;" + "end get_param_order; ";

			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			pstmt.close();

			// Writes one parameter mapping per function parameter per cross-reference mapping of
			// that function; position comes from get_param_order and column_name from
			// get_param_name at that position.
			sql = "insert into "
					+ ms52schema
					+ ".xa_sql_param_mapping "
					+ " (sql_param_mapping_id, origin, sql_xref_mapping_id, interim_id, position, "
					+ "column_name, created_by_amuid, creation_date, "
					+ "last_updated_by_amuid, last_update_date)"
					+ " (select rownum, 0, xsxm.sql_xref_mapping_id , xsxm.interim_id , "
					+ ms52schema + ".get_param_order"
					+ "(af.function_id, afp.function_param_id), "
					+ ms52schema + ".get_param_name"
					+ "(xsxm.interim_id, "
					+ ms52schema + ".get_param_order"
					+ "(af.function_id, afp.function_param_id)), 0, sysdate, 0, sysdate"
					+ " from " + am51schema + ".am_functions af, "
					+ am51schema + ".am_function_params afp, "
					+ ms52schema
					+ ".xa_sql_xref_mappings xsxm"
					+ " where af.function_id = afp.function_id "
					+ "and af.function_id = xsxm.meta_sql_statement_id)";

			executeUpdate(conn, sql);

			sql = "drop function " + ms52schema
					+ ".get_param_order";
			// The helpers are dropped once used; get_param_order reads
			// am51schema.am_function_params, which replace51ArchiveObjects later drops.
			executeUpdate(conn, sql);

			sql = "drop function " + ms52schema
					+ ".get_param_name";
			executeUpdate(conn, sql);

			conn.commit();

		} finally {
			if (rs != null) {
				rs.close();
			}

			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	// Utility method to split the text as interims to the map the proper columns.
	private ArrayList parseTextWithFunctions(String istrText,
			String istrDelimiters) throws Exception {
		// Splits a comma list into trimmed entries while keeping text inside parentheses together;
		// when the text contains DISTINCT, only the part after its first occurrence is split. For
		// example "a, nvl(b,0), c" gives [a, nvl(b,0), c].
		String lstrTemp = "";
		ArrayList lobjResult = new ArrayList();

		// A NULL column value yields an empty list, so the callers' loops and index checks work
		// unchanged.
		if (istrText == null) {
			return lobjResult;
		}

		// The offset 8 is the length of the word DISTINCT, so "DISTINCT a, b" becomes "a, b" after
		// trimming.
		if (istrText.toUpperCase().indexOf("DISTINCT") != -1) {
			lstrTemp = lstrTemp.trim();
			lstrTemp = istrText.substring(
					istrText.toUpperCase().indexOf("DISTINCT") + 8, istrText
							.length()).trim();
		} else {
			lstrTemp = istrText;
		}

		// With no delimiters given, a space is used as the only separator.
		if (istrDelimiters == null) {
			istrDelimiters = " ";
		}

		// brktCount tracks parenthesis depth; lintPreviousIndex marks where the current entry
		// starts.
		boolean lblnFuncFlag = false;
		int lintPreviousIndex = 0;
		int brktCount = 0;

		// A delimiter splits only at depth 0, and the final entry is added when the last character
		// is reached.
		for (int i = 0; i < lstrTemp.length(); i++) {
			char lchLetter = lstrTemp.charAt(i);

			// An opening parenthesis raises the depth and marks that the scan is inside a call.
			if (lchLetter == '(') {
				brktCount++;
				lblnFuncFlag = true;
			} else if (lchLetter == ')' && i != (lstrTemp.length() - 1)) {
				// A closing parenthesis lowers the depth unless it is the last character; in that
				// case it falls through to the final-entry branch and is kept.
				brktCount--;
				lblnFuncFlag = false;
			} else if (lblnFuncFlag && i != (lstrTemp.length() - 1)
					&& brktCount != 0) {
				// Characters inside a call are skipped while the depth is above zero and the call
				// flag is set.
				continue;
			} else if (istrDelimiters.indexOf(lchLetter) != -1
					&& brktCount == 0) {
				// Blank entries, such as from a doubled comma, are not added.
				if (!lstrTemp.substring(lintPreviousIndex, i).trim().equals("")) {
					lobjResult.add(lstrTemp.substring(lintPreviousIndex, i)
							.trim());
				}

				lintPreviousIndex = i + 1;
			} else if (i == (lstrTemp.length() - 1)) {
				// The last entry runs to the end of the text; a trailing delimiter is handled by
				// the delimiter branch instead.
				if (!lstrTemp.substring(lintPreviousIndex, i + 1).trim()
						.equals("")) {
					lobjResult.add(lstrTemp.substring(lintPreviousIndex,
							i + 1).trim());
				}
			}
		}

		return lobjResult;
	}

	/**
	 * Copies the DD tables and the two association tables with explicit column lists, committing
	 * after each, then sets sub_managed_flag on every ms52schema meta table.
	 */
	private void runSubset(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		ResultSet rs = null;
		AMDBStatement lobjStatement = null;
		String sql = "";

		try {
			// The statement helper is created but every statement here runs through executeUpdate.
			lobjStatement = new AMDBStatement(conn);

			// DD_META_DISABLE_CONSTRAINTS
			getLogger().debug("Moving dd_meta_disable_constraints");

			sql = "insert into "
					+ ms52schema
					+ ".DD_META_DISABLE_CONSTRAINTS "
					+ " (DISABLE_CONSTRAINT_ID, PRODUCT_FAMILY_VERSION_ID, PARENT_META_TABLE_ID,CHILD_META_TABLE_ID) "
					+ " (select DISABLE_CONSTRAINT_ID, PRODUCT_FAMILY_VERSION_ID, PARENT_META_TABLE_ID,CHILD_META_TABLE_ID"
					+ " from " + am51schema
					+ ".DD_META_DISABLE_CONSTRAINTS)";
			executeUpdate(conn, sql);

			conn.commit();

			// DD_META_DRIVING_TABLES
			getLogger().debug("Moving dd_meta_driving_tables");

			sql = "insert into "
					+ ms52schema
					+ ".DD_META_DRIVING_TABLES "
					+ " (DRIVING_META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_OWNER,META_TABLE_NAME) "
					+ " (select DRIVING_META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_OWNER,META_TABLE_NAME"
					+ " from " + am51schema
					+ ".DD_META_DRIVING_TABLES)";
			executeUpdate(conn, sql);

			conn.commit();

			// DD_META_DRIVING_COLUMNS
			getLogger().debug("Moving dd_meta_driving_columns");

			sql = "insert into "
					+ ms52schema
					+ ".DD_META_DRIVING_COLUMNS "
					+ " (DRIVING_META_COLUMN_ID, DRIVING_META_TABLE_ID, META_COLUMN_NAME,DATA_TYPE,LOV_ID) "
					+ " (select DRIVING_META_COLUMN_ID, DRIVING_META_TABLE_ID, META_COLUMN_NAME,DATA_TYPE,LOV_ID "
					+ "from " + am51schema
					+ ".DD_META_DRIVING_COLUMNS)";
			executeUpdate(conn, sql);

			conn.commit();

			// DD_META_FILTER_COLUMNS
			getLogger().debug("Moving dd_meta_filter_columns");

			sql = "insert into "
					+ ms52schema
					+ ".DD_META_FILTER_COLUMNS "
					+ " (META_FILTER_COLUMN_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID,COLUMN_NAME) "
					+ " (select META_FILTER_COLUMN_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID,COLUMN_NAME"
					+ " from " + am51schema
					+ ".DD_META_FILTER_COLUMNS)";
			executeUpdate(conn, sql);

			conn.commit();

			// DD_META_TRUNCATE_TABLES
			getLogger().debug("Moving dd_meta_truncate_tables");

			sql = "insert into "
					+ ms52schema
					+ ".DD_META_TRUNCATE_TABLES "
					+ " (META_TRUNCATE_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID) "
					+ " (select META_TRUNCATE_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID"
					+ " from " + am51schema
					+ ".DD_META_TRUNCATE_TABLES)";
			executeUpdate(conn, sql);

			conn.commit();

			// am_associations
			getLogger().debug("Moving am_associations");

			sql = "insert into "
					+ ms52schema
					+ ".am_associations "
					+ " (CHILD_META_TABLE_ID, PARENT_META_TABLE_ID, DRIVING_META_TABLE_ID, ASSOCIATION_LEVEL) "
					+ " (select CHILD_META_TABLE_ID, PARENT_META_TABLE_ID, DRIVING_META_TABLE_ID, ASSOCIATION_LEVEL "
					+ " from " + am51schema
					+ ".am_associations)";
			executeUpdate(conn, sql);

			conn.commit();

			// am_association_tree
			getLogger().debug("Moving am_association_tree");

			sql = "insert into "
					+ ms52schema
					+ ".am_association_tree "
					+ " (ASSOCIATION_TREE_ID, DRIVING_META_TABLE_ID, ASSOCIATION_TREE_NODE, ASSOCIATION_TREE_LEVEL, PARENT_META_TABLE_ID, CHILD_META_TABLE_ID) "
					+ " (select ASSOCIATION_TREE_ID, DRIVING_META_TABLE_ID, ASSOCIATION_TREE_NODE, ASSOCIATION_TREE_LEVEL, PARENT_META_TABLE_ID, CHILD_META_TABLE_ID "
					+ " from " + am51schema
					+ ".am_association_tree)";
			executeUpdate(conn, sql);

			conn.commit();
			
			getLogger().debug("Working on am_meta_tables for sub_managed_flag");
			
			// sub_managed_flag becomes 1 when am51schema.am_meta_constraints has any row for the
			// same table and version, else 0; it reads am51schema before replace51PlatformObjects
			// turns that table into a synonym.
			sql = "update  " + ms52schema
			   + ".am_meta_tables amt set sub_managed_flag=decode((select count(*) from "
			   + am51schema
			   + ".am_meta_constraints amc where amc.product_family_version_id = amt.product_family_version_id and amc.meta_table_id = amt.meta_table_id), 0, 0, 1)";

			executeUpdate(conn, sql);
	
			conn.commit();
			
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * For each copied platform table, drops the am51schema table and creates an am51schema synonym
	 * with the same name that reads ms52schema. Three tables become views instead, rebuilding the
	 * am51schema column layout from ms52schema data, and am_users runs the other way round.
	 */
	private void replace51PlatformObjects(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		String sql = "";

		PreparedStatement pstmt = null;
		try {
			// Each drop precedes its synonym because a synonym cannot share its name with an
			// existing table in the same schema.
			sql = "drop table " + am51schema + ".am_meta_applications";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_meta_applications for "
					+ ms52schema + ".am_meta_applications";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_meta_columns";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_meta_columns for "
					+ ms52schema + ".am_meta_columns";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_meta_cons_columns";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_meta_cons_columns for "
					+ ms52schema + ".am_meta_cons_columns";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_lookups";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_lookups for "
					+ ms52schema + ".am_lookups";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_lov_columns";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_lov_columns for "
					+ ms52schema + ".am_lov_columns";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_lov_tables";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_lov_tables for "
					+ ms52schema + ".am_lov_tables";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_products";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_products for "
					+ ms52schema + ".am_products";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_product_family";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_product_family for "
					+ ms52schema + ".am_product_family";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_security_element_types";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_security_element_types for "
					+ ms52schema + ".am_security_element_types";

			executeUpdate(conn, sql);

			// Reverses direction: ms52schema's am_users, truncated earlier and never refilled, is
			// dropped and replaced by a synonym for am51schema's am_users.
			sql = "drop table " + ms52schema + ".am_users";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + ms52schema + ".am_users for "
					+ am51schema + ".am_users";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_meta_constraints";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_meta_constraints for "
					+ ms52schema + ".am_meta_constraints";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_product_family_versions";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".am_product_family_versions for "
					+ ms52schema + ".am_product_family_versions";

			executeUpdate(conn, sql);

			// am_lovs becomes a view because its ms52schema form lacks columns the am51schema
			// layout has.
			sql = "drop table " + am51schema + ".am_lovs";

			executeUpdate(conn, sql);

			// meta_table_id is the largest linked LOV table id, or -1 when the LOV has none;
			// return, display and sort column names come from the first LOV column of type R, D or
			// S with column_order 1. The other removed columns are returned as NULL, and
			// distinct_flag as Y.
			sql = "create or replace view "
					+ am51schema
					+ ".am_lovs as "
					+ " (select lov_id, lov_name, "
					+ "lov_title, product_id, "
					+ "nvl((select max(meta_table_id) from "
					+ ms52schema
					+ ".am_lov_tables alt where al.lov_id = alt.lov_id), -1) meta_table_id, "
					+ "'' comments, '' return_meta_column_id, "
					+ "(select column_name from "
					+ ms52schema
					+ ".am_lov_columns alc "
					+ "where alc.lov_id = al.lov_id "
					+ "and column_type='R' and column_order=1 and rownum < 2) return_column_name, "
					+ "'' display_meta_column_id, "
					+ "(select column_name from "
					+ ms52schema
					+ ".am_lov_columns alc "
					+ "where alc.lov_id = al.lov_id "
					+ "and column_type='D' and column_order=1 and rownum < 2) display_column_name, "
					+ "'' sort_meta_column_id, "
					+ "(select column_name from "
					+ ms52schema
					+ ".am_lov_columns alc "
					+ "where alc.lov_id = al.lov_id and column_type='S' "
					+ "and column_order=1 and rownum < 2) sort_column_name, "
					+ "'' meta_column_prefix, where_clause, '' value_heading, '' descr1_heading, '' descr2_heading, "
					+ "'Y' distinct_flag" + " from " + ms52schema
					+ ".am_lovs al)";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_meta_schemas";

			executeUpdate(conn, sql);

			// Create a function returning a meta schema column for an application,
			// falling back to the product family version.

			sql = " create or replace function " + ms52schema + ".get_am_meta_schemas "
					+ "(p_column_name varchar2, p_product_family_version_id number, p_meta_application_id number)"
					+ " return varchar2" + " as"
					+ " l_am_meta_schemas am_meta_schemas%rowtype;"
					+ " cursor c_get_schema_for_appl is" + " select * from "
					+ ms52schema
					+ ".am_meta_schemas where "
					+ "PRODUCT_FAMILY_VERSION_ID = p_product_family_version_id and "
					+ "META_APPLICATION_ID =P_META_APPLICATION_ID;" + " "
					+ " cursor c_get_schema_for_pfv is" + " select * from "
					+ ms52schema
					+ ".am_meta_schemas where "
					+ "PRODUCT_FAMILY_VERSION_ID = p_product_family_version_id;" + " "
					+ " begin" + " 	open c_get_schema_for_appl;"
					+ " 	fetch c_get_schema_for_appl into l_am_meta_schemas;"
					+ " 	close c_get_schema_for_appl;" + " "
					+ " if (l_am_meta_schemas.meta_schema_id is null) then"
					+ " 	open c_get_schema_for_pfv;"
					+ " 	fetch c_get_schema_for_pfv into l_am_meta_schemas;"
					+ " 	close c_get_schema_for_pfv;" + " end if;" + " "
					+ " if (upper(p_column_name) = 'META_SCHEMA_NAME') then"
					+ " 	return l_am_meta_schemas.meta_schema_name;"
					+ " elsif (upper(p_column_name) = 'META_SCHEMA_DESC') then"
					+ " 	return l_am_meta_schemas.meta_schema_desc; "
					+ " elsif (upper(p_column_name) = 'TARGET_SCHEMA_EXPECTED_NAME') then"
					+ " 	return l_am_meta_schemas.target_schema_expected_name; "
					+ " elsif (upper(p_column_name) = 'DEVELOPMENT_SCHEMA') then"
					+ " 	return l_am_meta_schemas.development_schema; " + " end if;" + " "
					+ " end get_am_meta_schemas;";

			// The function is created before the view below, which calls it for four of its
			// columns.
			pstmt = conn.prepareStatement(sql);

			pstmt.executeUpdate();

			pstmt.close();

			// One row per application whose version has at least one ms52schema schema;
			// meta_schema_id is set to the application id, which matches how the am_meta_tables
			// view reports meta_schema_id, so joins between the two views still line up.
			sql = "create or replace view "
					+ am51schema
					+ ".am_meta_schemas as "
					+ " (select ama.meta_application_id meta_schema_id, ama.product_family_version_id product_family_version_id, ama.meta_application_id meta_application_id, "
					+ ms52schema
					+ ".get_am_meta_schemas"
					+ "('META_SCHEMA_NAME', ama.product_family_version_id, ama.meta_application_id) meta_schema_name, "
					+ ms52schema
					+ ".get_am_meta_schemas"
					+ "('META_SCHEMA_DESC', ama.product_family_version_id, ama.meta_application_id) meta_schema_desc, "
					+ ms52schema
					+ ".get_am_meta_schemas"
					+ "('TARGET_SCHEMA_EXPECTED_NAME', ama.product_family_version_id, ama.meta_application_id) target_schema_expected_name, "
					+ ms52schema
					+ ".get_am_meta_schemas"
					+ "('DEVELOPMENT_SCHEMA', ama.product_family_version_id, ama.meta_application_id) development_schema, ama.row_sync_id row_sync_id"
					+ " from "
					+ ms52schema
					+ ".am_meta_applications ama where "
					+ "ama.product_family_version_id in (select ams.product_family_version_id from "
					+ ms52schema + ".am_meta_schemas ams))";

			executeUpdate(conn, sql);

			// am_meta_tables becomes a view for the same reason as am_lovs.
			sql = "drop table " + am51schema + ".am_meta_tables";

			executeUpdate(conn, sql);

			// The outer join keeps tables that have no application link; their meta_schema_id is
			// NULL.
			sql = "create or replace view "
					+ am51schema
					+ ".am_meta_tables as "
					+ " (select amt.meta_table_id, amat.meta_application_id meta_schema_id, amt.product_family_version_id, amt.meta_table_name, amt.meta_table_desc, amt.primary_key_desc, amt.meta_table_order, amt.data_level_code, amt.table_type_code, "
					+ "amt.seeded_rows_rule, amt.access_element_type, amt.access_element_fk_value_method, amt.access_element_fk_column_id, amt.row_sync_id"
					+ " from "
					+ ms52schema
					+ ".am_meta_tables amt, "
					+ ms52schema
					+ ".am_meta_application_tables amat"
					+" where amt.meta_table_id = amat.meta_table_id (+) and amt.product_family_version_id = amat.product_family_version_id (+))";

			executeUpdate(conn, sql);

		} finally {
			if (pstmt != null) {
				pstmt.close();
			}

		}
	}

	/**
	 * Replaces each copied archive table in am51schema with a synonym or view over ms52schema,
	 * creates the helper that rebuilds interim clause text, and drops the four function tables in
	 * favour of views over the SQL statement and mapping data.
	 */
	private void replace51ArchiveObjects(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		String sql = "";
		PreparedStatement pstmt = null;

		try {
			sql = "drop table " + am51schema + ".xa_applications";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_applications for "
					+ ms52schema + ".xa_applications";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_schemas";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_schemas for "
					+ ms52schema + ".xa_schemas";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_entity_steps";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_entity_steps for "
					+ ms52schema + ".xa_entity_steps";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_entity_tables";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_entity_tables for "
					+ ms52schema + ".xa_entity_tables";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_interim_indexes";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_interim_indexes for "
					+ ms52schema + ".xa_interim_indexes";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_security_parameter_xref";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_security_parameter_xref for "
					+ ms52schema + ".xa_security_parameter_xref";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_tables";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_tables for "
					+ ms52schema + ".xa_tables";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_entities";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_entities for "
					+ ms52schema + ".xa_entities";

			executeUpdate(conn, sql);

			// The exclusion table becomes a view listing entities whose flag is Y, with their
			// application ids.
			sql = "drop table " + am51schema + ".xa_exclude_restore_entities";

			executeUpdate(conn, sql);

			sql = "create or replace view " + am51schema
					+ ".xa_exclude_restore_entities as" + " (select " + ms52schema
					+ ".xa_entities.entity_id entity_id, " + ms52schema
					+ ".xa_applications.application_id application_id" + " from "
					+ ms52schema + ".xa_entities, " + ms52schema
					+ ".xa_applications" + " where " + ms52schema
					+ ".xa_entities.application_id = " + ms52schema
					+ ".xa_applications.application_id " + " and " + ms52schema
					+ ".xa_entities.exclude_from_restore_flag = 'Y'" + "	"
					+ ")";
			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_entity_params";

			executeUpdate(conn, sql);

			// Returns NULL lov_id for type T parameters, undoing for am51schema readers the copy
			// made in runArchive.
			sql = "create or replace view " + am51schema
					+ ".xa_entity_params as" + " (select entity_param_id, "
					+ "entity_id, param_name, param_data_type,"
					+ "decode(param_data_type, 'T', null,lov_id) lov_id, sort_order, prompt, mandatory_flag, "
					+ "dependent_entity_param_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid" + " from "
					+ ms52schema + ".xa_entity_params)";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_interim_columns";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_interim_columns for "
					+ ms52schema + ".xa_interim_columns";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".xa_steps";

			executeUpdate(conn, sql);

			sql = "create or replace synonym " + am51schema + ".xa_steps for "
					+ ms52schema + ".xa_steps";

			executeUpdate(conn, sql);

			// xa_interims becomes a view whose clause columns are rebuilt by the function created
			// next.
			sql = "drop table " + am51schema + ".xa_interims";

			executeUpdate(conn, sql);

			// Rebuilds one clause from the default column rows of an interim in column_order.
			// CREATE_DEFAULT_COLUMNS joins "name type" with ", "; INSERT_DEFAULT_COLUMNS lists
			// names that have a source value; SOURCE_SELECT_CLAUSE lists those values, prefixed by
			// DISTINCT when the flag is Y; PRIMARY_KEY_COLUMNS joins flagged names as A ||', '||
			// B. In Oracle '' is NULL, so the first value is added with no separator.
			sql = "create or replace function " + ms52schema
					+ ".get_xa_interim_default_columns"
					+ " (l_interim_id number, l_distinct_flag varchar2, l_column_name varchar2) "
					+ "return varchar2 is "
					+ "  l_default_columns xa_interim_default_columns%ROWTYPE; "
					+ "  l_return_value varchar2(4000); "
					+ "  l_column_value varchar2(4000); "
					+ "  cursor c_get_cols is select * from "
					+ ms52schema
					+ ".xa_interim_default_columns where interim_id = l_interim_id "
					+ "order by column_order; "
					+ "begin "
					+ " "
					+ "	l_return_value := ''; "
					+ "   l_column_value := ''; "
					+ "	open c_get_cols ; "
					+ "	loop "
					+ "	fetch c_get_cols into l_default_columns; "
					+ "	exit when c_get_cols%NOTFOUND; "

					+ " l_column_value := null;"
					+ "		if (l_column_name = 'CREATE_DEFAULT_COLUMNS') then "
					+ " 			l_column_value  := l_default_columns.column_name || ' ' || l_default_columns.column_type;"
					+ "     elsif (l_column_name = 'INSERT_DEFAULT_COLUMNS') then "
					+ "             if (l_default_columns.source_select_value is not null) then "
					+ "                    l_column_value := l_default_columns.column_name;   "
					+ "    end if; "
					+ "    elsif (l_column_name = 'SOURCE_SELECT_CLAUSE') then "
					+ "                 l_column_value := l_default_columns.source_select_value; "
					+ "    elsif (l_column_name = 'PRIMARY_KEY_COLUMNS') then "
					+ "             if (l_default_columns.primary_key_column_flag = 'Y') then "
					+ "                    l_column_value := l_default_columns.column_name;   "
					+ "    end if; "
					+ "        end if; "
					+ "   		if (l_column_value is not null) then  "
					+ "    if (l_return_value is not null) then "
					+ "            if (l_column_name = 'PRIMARY_KEY_COLUMNS') then "
					+ "               	l_return_value := l_return_value || ' ||'', ''|| ';"
					+ "            else "
					+ "               l_return_value := l_return_value || ', ';"
					+ "            end if;"
					+ "    end if;" + " 		l_return_value := l_return_value || l_column_value; "
					+ "   end if; " + "  end loop; " + "  close c_get_cols; " + "  "
					+ "if (l_column_name = 'SOURCE_SELECT_CLAUSE') then "
					+ "         if (l_distinct_flag = 'Y') then "
					+ "		     l_return_value := 'DISTINCT ' || l_return_value; "
					+ "         end if; "
					+ "end if; "
					+ " return l_return_value;"
					+ " end get_xa_interim_default_columns; ";

			// Must exist before the xa_interims view, which calls it.
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			pstmt.close();

			// equivalent_entity_table_id falls back to the smallest entity table id of the entity,
			// and function_mapping_id to the smallest cross-reference mapping id. The unqualified
			// xa_entity_tables resolves in am51schema, where it is by now a synonym for the
			// ms52schema table.
			sql = "create or replace view " + am51schema
					+ ".xa_interims as " + " (select "
					+ "interim_id, entity_id, nvl(equivalent_entity_table_id,(select min(entity_table_id) from "
					+ "xa_entity_tables where entity_id=xi.entity_id)) equivalent_entity_table_id, interim_name, interim_desc, "
					+ ms52schema
					+ ".get_xa_interim_default_columns"
					+ "(interim_id, use_source_select_distinct_flg,'CREATE_DEFAULT_COLUMNS') create_default_columns, "
					+ ms52schema
					+ ".get_xa_interim_default_columns"
					+ "(interim_id, use_source_select_distinct_flg,'INSERT_DEFAULT_COLUMNS') insert_default_columns, "
					+ "create_index_stmt, " + ms52schema
					+ ".get_xa_interim_default_columns"
					+ "(interim_id, use_source_select_distinct_flg,'SOURCE_SELECT_CLAUSE') source_select_clause, "
					+ "source_from_clause, source_where_clause, " + ms52schema
					+ ".get_xa_interim_default_columns"
					+ "(interim_id, use_source_select_distinct_flg,'PRIMARY_KEY_COLUMNS') primary_key_columns, "
					+ "(select min(sql_xref_mapping_id) from " + ms52schema
					+ ".xa_sql_xref_mappings xsxm where xsxm.interim_id = xi.interim_id) function_mapping_id, "
					+ "creation_date, created_by_amuid, last_update_date, last_updated_by_amuid"
					+ " from " + ms52schema + ".xa_interims xi)";

			executeUpdate(conn, sql);

			// The function tables are dropped only after runArchive read them and dropped the
			// helper functions that referred to them.
			sql = "drop table " + am51schema + ".am_functions";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_function_text";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_function_params";

			executeUpdate(conn, sql);

			sql = "drop table " + am51schema + ".am_function_mappings";

			executeUpdate(conn, sql);

			// Each parameter mapping is shown as a parameter of type C, with its position as
			// param_order and its column as param_name.
			sql = "create or replace view " + am51schema
					+ ".am_function_params as " + " (select "
					+ "xspm.sql_param_mapping_id function_param_id, "
					+ "(select min(xsxm.meta_sql_statement_id) from " + ms52schema
					+ ".xa_sql_xref_mappings xsxm where xsxm.sql_xref_mapping_id"
					+ " =xspm.sql_xref_mapping_id) function_id, "
					+ "column_name param_name, 'C' param_data_type, position param_order, '' param_test_value, '' row_sync_id"
					+ " from " + ms52schema + ".xa_sql_param_mapping xspm)";

			executeUpdate(conn, sql);

			// Each cross-reference mapping is shown as a function mapping whose display name is
			// its literal.
			sql = "create or replace view " + am51schema
					+ ".am_function_mappings as "
					+ " (select xsxm.sql_xref_mapping_id function_mapping_id, literal display_name, "
					+ "meta_sql_statement_id function_id, '' row_sync_id" + " from " + ms52schema
					+ ".xa_sql_xref_mappings xsxm)";

			executeUpdate(conn, sql);

			// function_name is the SQL label with spaces changed to underscores. param_type_list
			// pads a single space with 'C,' up to twice the parameter count, so 3 parameters give
			// " C,C,C". It reads the am_function_params view just created, so that view must come
			// first.
			sql = "create or replace view " + am51schema
					+ ".am_functions as " + " (select "
					+ "meta_sql_statement_id function_id, product_id, "
					+ "replace(sql_label ,' ','_') function_name, '' function_desc, "
					+ "product_family_version_id, ( select rpad (' ', (count(*) * 2), 'C,') from " + am51schema
					+ ".am_function_params where function_id =  amss.meta_sql_statement_id) param_type_list, "
					+ "'' assign_select_code, '' create_stmt_stored_flag, '' create_error_text, '' test_return_value, "
					+ "'' dynamic_sql_flag, '' row_sync_id" + " from " + ms52schema
					+ ".am_meta_sql_statements amss)";

			executeUpdate(conn, sql);

			// Each SQL statement is shown as one text piece with sequence 1.
			sql = "create or replace view " + am51schema
					+ ".am_function_text as " + " (select "
					+ "meta_sql_statement_id function_id, 1 text_sequence, sql_statement text_piece, '' row_sync_id"
					+ " from " + ms52schema + ".am_meta_sql_statements amss)";

			executeUpdate(conn, sql);

		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Drops every sequence owned by ms52schema, then for each listed table present there creates
	 * <TABLE>_S starting one above the table's largest id. When am51schema has a sequence of the
	 * same name, it is dropped and replaced by a synonym for the new one, so both schemas draw
	 * from the same sequence.
	 */
	private void alterSequences(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		String sql = null;
		ResultSet rs = null;
		AMDBStatement lobjStatement = null;
		// Holds the entity range error so the loop can finish every table before the exception is
		// thrown.
		String customEntityError = null;

		// tables[i] pairs with columns[i], the id column whose maximum sets the start; both arrays
		// hold 30 entries and must stay aligned.
		String[] tables = { "AM_LOVS", "AM_LOV_COLUMNS", "AM_LOV_TABLES",
				"AM_META_APPLICATIONS", "AM_META_COLUMNS",
				"AM_META_CONSTRAINTS", "AM_META_CONSTRAINT_PRODUCTS",
				"AM_META_CONS_COLUMNS", "AM_META_SCHEMAS", "AM_META_TABLES",
				"AM_PRODUCT_FAMILY", "AM_PRODUCT_FAMILY_VERSIONS",
				"AM_SECURITY_ELEMENT_TYPES", "XA_APPLICATIONS", "XA_ENTITIES",
				"XA_ENTITY_PARAMS", "XA_ENTITY_STEPS", "XA_ENTITY_TABLES",
				"XA_INTERIMS", "XA_INTERIM_COLUMNS",
				"XA_INTERIM_DEFAULT_COLUMNS", "XA_INTERIM_INDEXES",
				"XA_SCHEMAS", "XA_SECURITY_PARAMETER_XREF", "XA_TABLES",
				"DD_META_DISABLE_CONSTRAINTS", "DD_META_FILTER_COLUMNS",
				"DD_META_TRUNCATE_TABLES", "AM_ANNOTATIONS",
				"DD_META_DRIVING_COLUMNS"};
		String[] columns = { "LOV_ID", "LOV_COLUMN_ID", "LOV_TABLE_ID",
				"META_APPLICATION_ID", "META_COLUMN_ID",
				"META_CONSTRAINT_ID", "META_CONSTRAINT_PRODUCT_ID",
				"META_CONS_COLUMN_ID", "META_SCHEMA_ID", "META_TABLE_ID",
				"PRODUCT_FAMILY_ID", "PRODUCT_FAMILY_VERSION_ID",
				"SECURITY_ELEMENT_TYPE_ID", "APPLICATION_ID", "ENTITY_ID",
				"ENTITY_PARAM_ID", "ENTITY_STEP_ID", "ENTITY_TABLE_ID",
				"INTERIM_ID", "INTERIM_COLUMN_ID", "DEFAULT_COLUMN_ID",
				"INTERIM_INDEX_ID", "SCHEMA_ID", "XREF_ID", "TABLE_ID",
				"DISABLE_CONSTRAINT_ID", "META_FILTER_COLUMN_ID",
				"META_TRUNCATE_TABLE_ID", "ANNOTATION_ID",
				"DRIVING_META_COLUMN_ID"
				};

		try {
			lobjStatement = new AMDBStatement(conn);

			// First drop all the sequences in the 52schema

			sql = "select sequence_name from all_sequences where sequence_owner = '"
					+ ms52schema + "'";
			// Every ms52schema sequence goes, including am_meta_constraint_products_s made in
			// runPlatform; a listed table missing from ms52schema ends with no sequence.
			AMDBStatementStructure handle = lobjStatement
					.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);

			// Each drop is DDL and commits on its own.
			while (rs.next()) {
				String sequenceName = rs.getString(1);
				sql = "DROP SEQUENCE " + ms52schema + "."
						+ sequenceName;

				executeUpdate(conn, sql);
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// A table absent from ms52schema is skipped, which happens for the XA and DD tables
			// when their copy stage did not run and the clearing step dropped them.
			for (int i = 0; i < tables.length; i++) {
				sql = "select table_name from all_tables where table_name ='"
						+ tables[i] + "' and owner='" + ms52schema + "'";
				handle = lobjStatement.openStaticSql(sql);
				rs = lobjStatement.executeQuery(handle);

				getLogger().debug("Checking sequence for table " + tables[i]);

				boolean workOnTable = false;

				if (rs.next()) {
					workOnTable = true;
				}

				rs.close();
				lobjStatement.closePrepareStatement(handle);

				if (workOnTable) {
					sql = "select max(" + columns[i] + ") from "
							+ ms52schema + "." + tables[i];
					handle = lobjStatement.openStaticSql(sql);
					rs = lobjStatement.executeQuery(handle);

					int currentValue = 0;

					// An empty table gives NULL for max, which getInt reads as 0, so the sequence
					// starts at 1; a maximum of 57 gives 58.
					if (rs.next()) {
						currentValue = rs.getInt(1);
					}

					rs.close();
					lobjStatement.closePrepareStatement(handle);

					int sequenceValue = currentValue + 1;

					getLogger().debug("Working on sequence for table " + tables[i]);

					// Entity ids start at 6001 or higher: a maximum of 120 gives 6001, a maximum
					// of 6500 gives 6501, and a maximum of 12000 gives 12001 and records the
					// error, which is thrown after all tables are done.
					if ("XA_ENTITIES".equalsIgnoreCase(tables[i])) {
						if (sequenceValue < 6001) {
							sequenceValue = 6001;
						}

						if (sequenceValue > 10000) {
							customEntityError = "Entity Sequence Value is greather than 10000";
						}
					}

					// Sequences are named after the table plus _S, which is the name the
					// am51schema check below looks for.
					sql = "CREATE SEQUENCE " + ms52schema + "."
							+ tables[i].toUpperCase() + "_S  START WITH "
							+ sequenceValue + " INCREMENT BY 1 NOMAXVALUE "
							+ "MINVALUE 1 NOCYCLE CACHE 20 NOORDER";

					executeUpdate(conn, sql);

					// if synonym : alter every sequence in 51 and make it point to that in 52

					sql = "select sequence_name from all_sequences where sequence_owner ='"
							+ am51schema
							+ "' and sequence_name='"
							+ tables[i].toUpperCase() + "_S'";
					// Checks whether am51schema owns a sequence with the same name.
					handle = lobjStatement.openStaticSql(sql);
					rs = lobjStatement.executeQuery(handle);

					if (rs.next()) {
						sql = "DROP SEQUENCE " + am51schema + "."
								+ tables[i].toUpperCase() + "_S";

						executeUpdate(conn, sql);

						// After the drop, code in am51schema that calls the sequence by its old
						// name reaches the ms52schema sequence through this synonym.
						sql = "create or replace synonym " + am51schema + "."
								+ tables[i].toUpperCase() + "_S for "
								+ ms52schema + "." + tables[i].toUpperCase() + "_S";

						executeUpdate(conn, sql);
					}

					rs.close();
					lobjStatement.closePrepareStatement(handle);

					// Committed per table, so sequences made before a later failure remain.
					conn.commit();
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		// Thrown only after the finally block, so every table has been processed and committed; in
		// run it stops the recompile and program steps from running.
		if (customEntityError != null) {
			throw new Exception(customEntityError);
		}
	}

	/**
	 * Replaces the five DD tables and the two association tables in am51schema with synonyms for
	 * the ms52schema copies, each drop coming just before its synonym.
	 */
	private void replace51SubsetObjects(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		String sql = "";

		sql = "drop table " + am51schema + ".DD_META_DISABLE_CONSTRAINTS";

		executeUpdate(conn, sql);

		sql = "create or replace synonym " + am51schema + ".DD_META_DISABLE_CONSTRAINTS for "
				+ ms52schema + ".DD_META_DISABLE_CONSTRAINTS";

		executeUpdate(conn, sql);

		sql = "drop table " + am51schema + ".DD_META_DRIVING_TABLES";

		executeUpdate(conn, sql);

		sql = "create or replace synonym " + am51schema + ".DD_META_DRIVING_TABLES for "
				+ ms52schema + ".DD_META_DRIVING_TABLES";

		executeUpdate(conn, sql);

		sql = "drop table " + am51schema + ".DD_META_DRIVING_COLUMNS";

		executeUpdate(conn, sql);

		sql = "create or replace synonym " + am51schema + ".DD_META_DRIVING_COLUMNS for "
				+ ms52schema + ".DD_META_DRIVING_COLUMNS";

		executeUpdate(conn, sql);

		sql = "drop table " + am51schema + ".DD_META_FILTER_COLUMNS";

		executeUpdate(conn, sql);

		sql = "create or replace synonym " + am51schema + ".DD_META_FILTER_COLUMNS for "
				+ ms52schema + ".DD_META_FILTER_COLUMNS";

		executeUpdate(conn, sql);

		sql = "drop table " + am51schema + ".DD_META_TRUNCATE_TABLES";

		executeUpdate(conn, sql);

		sql = "create or replace synonym " + am51schema + ".DD_META_TRUNCATE_TABLES for "
				+ ms52schema + ".DD_META_TRUNCATE_TABLES";

		executeUpdate(conn, sql);

		sql = "drop table " + am51schema + ".AM_ASSOCIATIONS";

		executeUpdate(conn, sql);

		sql = "create or replace synonym " + am51schema + ".AM_ASSOCIATIONS for "
				+ ms52schema + ".AM_ASSOCIATIONS";

		executeUpdate(conn, sql);

		sql = "drop table " + am51schema + ".AM_ASSOCIATION_TREE";

		executeUpdate(conn, sql);

		sql = "create or replace synonym " + am51schema + ".AM_ASSOCIATION_TREE for "
				+ ms52schema + ".AM_ASSOCIATION_TREE";

		executeUpdate(conn, sql);
	}

	/**
	 * Recompiles invalid am51schema views, then package specs, then package bodies, logging and
	 * skipping any that fail, runs the Java loading procedure, and finally logs every object still
	 * invalid; compile failures never raise an exception out of this method.
	 */
	private void recompileInvalids(Connection conn, String ms52schema, String am51schema)
			throws Exception {
		String sql = "";
		ResultSet rs = null;
		AMDBStatement lobjStatement = null;

		try {
			lobjStatement = new AMDBStatement(conn);

			// Views come first, in their own pass, before the package specs and bodies.
			sql = "select object_name from all_objects where owner = '" + am51schema
					+ "' and status != 'VALID' and object_type = 'VIEW'";
			AMDBStatementStructure handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);

			// A failure on one object is logged with its name and the loop moves to the next
			// object.
			while (rs.next()) {
				try {
					sql = "alter view " + am51schema + "."
							+ rs.getString(1) + " compile";
					executeUpdate(conn, sql);
				} catch (Exception se) {
					getLogger().error
							("Exception " + se.getMessage()
									+ " occured while recompiling view "
									+ rs.getString(1));
				}
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// Specs are compiled before bodies because a body is compiled against its spec.
			sql = "select object_name from all_objects where owner = '" + am51schema
					+ "' and status != 'VALID' and object_type = 'PACKAGE'";
			handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);

			while (rs.next()) {
				try {
					sql = "alter package " + am51schema + "."
							+ rs.getString(1) + " compile specification";
					executeUpdate(conn, sql);
				} catch (Exception se) {
					getLogger().error
								("Exception " + se.getMessage()
										+ " occured while recompiling package spec "
										+ rs.getString(1));
				}
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			sql = "select object_name from all_objects where owner = '" + am51schema
					+ "' and status != 'VALID' and object_type = 'PACKAGE BODY'";
			handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);

			while (rs.next()) {
				try {
					sql = "alter package " + am51schema + "."
							+ rs.getString(1) + " compile body";
					executeUpdate(conn, sql);
				} catch (Exception se) {
					getLogger().error
								("Exception " + se.getMessage()
										+ " occured while recompiling package body "
										+ rs.getString(1));
					
				}
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			// Execute the loadjavaclass package.

			try {
				// Calls am_javautil_pkg.loadjavaclass with NULL inside an anonymous block; a
				// failure is only logged.
				sql = "declare begin " + am51schema + ".am_javautil_pkg.loadjavaclass(NULL); end;";
				executeUpdate(conn, sql);
			} catch (Exception se) {
				getLogger().error(					
							"Exception " + se.getMessage()
							+ " occured while loading the java class");
			}

			conn.commit();

			// Objects still invalid after the passes are listed, ordered by name and type, at
			// error level; with none, a debug line is written instead.
			sql = "select object_name from all_objects where owner = '" + am51schema
					+ "' and status != 'VALID' and object_type in ('PACKAGE','PACKAGE BODY', 'VIEW') "
					+ "order by object_name,object_type";
			handle = lobjStatement.openStaticSql(sql);
			rs = lobjStatement.executeQuery(handle);
			ArrayList lstInvalids = new ArrayList();

			while (rs.next()) {
				lstInvalids.add(rs.getString(1));
			}

			rs.close();
			lobjStatement.closePrepareStatement(handle);

			if (lstInvalids.size() > 0) {
				getLogger().error("Invalid Objects");

				for (int i = 0; i < lstInvalids.size(); i++) {
					getLogger().error("    " + (String) lstInvalids.get(i));
				}
			} else {
				getLogger().debug("No invalid packages, package body, views.");
			}

			conn.commit();
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/*
	 * Registers the push entity program, its role and its parameter.
	 */
	private void createPushEntityJob(Connection conn, String ms52schema,
			String am51schema) throws Exception {
		String sql = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// insert into am_product_programs
			sql = "select max(program_id) from " + am51schema
					+ ".AM_PRODUCT_PROGRAMS";
			// Each new id is the table's current maximum plus 1; the next program id is used for
			// the program, its role row and its parameter row. For example a maximum program_id of
			// 41 gives 42 in all three rows.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			// getString tells a NULL maximum from a real 0, because getInt reads NULL as 0; an
			// empty table gives id 1.
			Integer programId = new Integer(0);
			if (rs.next() && rs.getString(1) != null) {
				programId = new Integer(rs.getInt(1));
			}

			rs.close();
			pstmt.close();

			// The program row is written with product_id 3, type PROCESS, one parameter, enabled
			// and standard submission flags Y, and cancel flag N.
			sql = "INSERT INTO "
					+ am51schema
					+ ".AM_PRODUCT_PROGRAMS (PROGRAM_ID, "
					+ "PRODUCT_ID, PROGRAM_NAME,PROGRAM_TYPE, PROGRAM_CATEGORY, DESCRIPTION,SHORT_NAME, "
					+ "USER_FRIENDLY_NAME, PARAMETER_COUNT,ENABLED_FLAG, STANDARD_SUBMISSION_FLAG, "
					+ "JOB_RESUME_FLAG,TIME_TO_LIVE, CANCEL_ALLOWED_FLAG)" + " VALUES ("
					+ (programId.intValue() + 1)
					+ " ," + "3 ,"
					+ "'xa_deploy52_pkg.push_entity_data' ," + "'PROCESS' ," + "null ,"
					+ "'Push Entity' ," + "'PUSH_ENTITY' ," + "'Archive: Push Entity' ,"
					+ 1 + " ," + "'Y' ,"
					+ "'Y' ," + "null ," + "null ," + "'N' " + ")";
			executeUpdate(conn, sql);

			// insert into am_product_programs_roles
			sql = "select max(PRODUCT_PROGRAM_ROLE_ID) from " + am51schema
					+ ".AM_PRODUCT_PROGRAMS_ROLES";
			// The role id uses the same max plus 1 rule; the role row links the new program to
			// product role 7.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			Integer programRoleId = new Integer(0);
			if (rs.next() && rs.getString(1) != null) {
				programRoleId = new Integer(rs.getInt(1));
			}

			rs.close();
			pstmt.close();

			sql = "INSERT INTO "
					+ am51schema
					+ ".AM_PRODUCT_PROGRAMS_ROLES ( PRODUCT_PROGRAM_ROLE_ID, PROGRAM_ID,PRODUCT_ROLE_ID ) "
					+ " VALUES ( " + (programRoleId.intValue() + 1) + ", "
					+ (programId.intValue() + 1) + ", 7)";
			executeUpdate(conn, sql);

			// insert into am_product_program_params
			sql = "select max(param_id) from " + am51schema
					+ ".AM_PRODUCT_PROGRAM_PARAMS";
			// The parameter id uses the same max plus 1 rule.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			Integer paramId = new Integer(0);
			if (rs.next() && rs.getString(1) != null) {
				paramId = new Integer(rs.getInt(1));
			}

			rs.close();
			pstmt.close();

			// One mandatory, displayed parameter at sequence 1 with token V_TARGET_ID, value type
			// N of length 10 and lov_id 1101.
			sql = "INSERT INTO "
					+ am51schema
					+ ".AM_PRODUCT_PROGRAM_PARAMS ( PROGRAM_ID, PARAM_ID, SEQUENCE, "
					+ "TOKEN, TITLE, VALUE_TYPE,VALUE_LENGTH, MANDATORY_FLAG, "
					+ "DISPLAYED_FLAG, AUTO_HINT, LOV_ID, DEFAULT_VALUE,DEPENDENT_PARAM_ID )"
					+ " VALUES (" + (programId.intValue() + 1) + ", "
					+ (paramId.intValue() + 1) + ", " + 1 + ", " + "'V_TARGET_ID', "
					+ "'Instance', " + "'N', " + 10 + ", "
					+ "'Y', " + "'Y', " + "'Instance', " + 1101 + ", "
					+ "NULL, " + "NULL)";
			executeUpdate(conn, sql);

			// The three inserts are committed together here.
			conn.commit();
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/*
	 * Utility method to populate database schema compile the file
	 * 
	 */
	private void compileObject(Connection conn, String ms52schema, String am51schema, String fileName)
			throws Exception {
		// The debug lines record the path and whether the file exists; a missing file makes the
		// FileReader constructor throw FileNotFoundException.
		File lobjFile = new File(fileName);
		this.getLogger().debug("Filename: " + lobjFile.toString());
		this.getLogger().debug("Path: " + lobjFile.getPath());
		this.getLogger().debug("Exists: " + lobjFile.exists());
		BufferedReader lobjBufRdr = null;
		FileReader lobjFileRdr = null;

		try {
			lobjFileRdr = new FileReader(lobjFile);
			lobjBufRdr = new BufferedReader(lobjFileRdr);

			String lstrText = null;
			StringBuffer lstrFile = new StringBuffer();

			// Lines are joined with "\n" into one string that is sent as a single statement, so
			// the file must hold one statement the driver accepts.
			while ((lstrText = lobjBufRdr.readLine()) != null) {
			
			// Only the first &am51schema on each line is replaced. For example "&am51schema.a,
			// &am51schema.b" with schema S becomes "S.a, &am51schema.b".
			if (lstrText.indexOf("&am51schema")>-1)
                lstrText = lstrText.substring(0,lstrText.indexOf("&am51schema")) + am51schema + lstrText.substring(lstrText.indexOf("&am51schema")+"&am51schema".length());
				
				lstrFile.append(lstrText + "\n");

				
			}
		
			// The file contents run through executeUpdate, so a compile error surfaces as a
			// SQLException to Run.
			executeUpdate(conn, lstrFile.toString());
		} finally {
			// Closing the BufferedReader also closes the FileReader; the second close is then
			// harmless.
			if (lobjBufRdr != null) {
				lobjBufRdr.close();
			}

			if (lobjFileRdr != null) {
				lobjFileRdr.close();
			}
		}
	}

	/**
	 * Runs DML, DDL and PL/SQL blocks alike with no bind parameters and closes the statement even
	 * when execution fails; exceptions go to the caller.
	 */
	private void executeUpdate(Connection conn, String sql) throws Exception {
		PreparedStatement pstmt = null;

		try {
			pstmt = conn.prepareStatement(sql);

			pstmt.executeUpdate();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Returns the constant "5" without touching the database.
	 */
	public static String getVersion() throws Exception {
		return "5";
	}
}
