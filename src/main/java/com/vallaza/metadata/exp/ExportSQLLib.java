/*
 * Builds and hands out SELECT statements for a fixed set of metadata tables, keyed by lowercase
 * table name. When the class loads, a static initializer fills one shared map with hand-written
 * column lists, and getStatement(String) only reads that map. getStatement(String, AMConnection)
 * instead asks the database for the table's columns through JDBC metadata, builds a fresh SELECT,
 * and writes it back into the same map, so later plain lookups of that name return the live column
 * list. getSelectStatement does the same through the metadata of an empty query. A map entry can
 * therefore change while the program runs, depending on which calls ran first.
 */
package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state plus three methods that read or rewrite it. All statements live in one
 * class-level map, so every caller in the process sees the same entries, including ones replaced
 * at run time by the connection-based lookups.
 */
public class ExportSQLLib {
	
/**
 * The constructor is private, so nothing outside the class can create an instance, and callers use
 * the static methods.
 */
private ExportSQLLib(){

}


	/**
	 * Maps a lowercase table name, sometimes with a suffix such as "_2", "-subset" or "-secure",
	 * to its full SELECT text. The static block fills it once, and both connection-based methods
	 * later put into it under tableName.toLowerCase(), replacing any hand-written entry of the
	 * same name. A put with a key that is already present replaces the old string, so for keys put
	 * more than once only the last put counts.
	 */
	private static Map<String, String> sqlStatements = new HashMap<String, String>();
	private static final String COMMA = ",";
	/**
	 * Both keywords carry their own padding spaces, so "SELECT " + "A, B" + " FROM " + "T " gives
	 * "SELECT A, B FROM T " and the pieces never run together.
	 */
	private static final String SELECT = "SELECT "; 
	private static final String FROM = " FROM "; 

	//Static Initialization of sql statements ...
	static {
		// One local variable is reused for every statement. Java strings are immutable, so
		// reassigning lstrSql after a put leaves the string already stored in the map unchanged.
		String lstrSql = "";

		// Worked example of the pattern used throughout: SELECT + column list + FROM + table name
		// gives "SELECT META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID, ORIGIN FROM
		// AM_META_APPLICATION_TABLES " with a trailing space, and that text is stored under the
		// lowercase key.
		lstrSql = SELECT +
			      "META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID, ORIGIN" +
		          FROM + "AM_META_APPLICATION_TABLES ";
			sqlStatements.put("am_meta_application_tables", lstrSql);

		lstrSql = SELECT +
			      "META_CONS_COLUMN_ID, META_COLUMN_NAME, POSITION, CONSTANT_VALUE, META_COLUMN_ID, META_CONSTRAINT_ID, META_OWNER, META_TABLE_NAME, PRODUCT_FAMILY_VERSION_ID, R_META_CONS_COLUMN_ID, ROW_SYNC_ID" +
		          FROM + "AM_META_CONS_COLUMNS ";
			sqlStatements.put("am_meta_cons_columns", lstrSql);

		lstrSql = SELECT +
			      "META_CONSTRAINT_PRODUCT_ID, META_CONSTRAINT_ID, PRODUCT_ID, PRODUCT_FAMILY_VERSION_ID, ENTITY_ID" +
		          FROM + "AM_META_CONSTRAINT_PRODUCTS ";
			sqlStatements.put("am_meta_constraint_products", lstrSql);

		lstrSql = SELECT +
			      "META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, STATUS, R_OWNER, R_TABLE_NAME, R_META_CONSTRAINT_NAME, R_META_CONSTRAINT_ID, R_CONCAT_CONS_COLS, SOURCE_TYPE_CODE, CONSTRAINT_CONDITION, SEARCH_CONDITION, CONCAT_CONS_COLS, META_CONSTRAINT_SUBTYPE_CODE, ROW_SYNC_ID, COMMENTS" +
		          FROM + "AM_META_CONSTRAINTS ";
			sqlStatements.put("am_meta_constraints", lstrSql);

		lstrSql = SELECT +
			      "META_COLUMN_ID, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_COLUMN_NAME, META_COLUMN_DESC, META_COLUMN_ORDER, PRIMARY_KEY_FLAG, META_TABLE_NAME, FUNCTION_MAPPING_ID, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE_FLAG, DB_COLUMN_ID, TRANS_METHOD, TRANS_COLUMN, AUDIT_FLAG, SNAPSHOT_FLAG, COMPARE_FLAG, FORM_FLAG, FILTER_FLAG, OA_SEQUENCE_NAME, ROW_SYNC_ID" +
		          FROM + "AM_META_COLUMNS ";
			sqlStatements.put("am_meta_columns", lstrSql);

		lstrSql = SELECT +
			      "META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, META_TABLE_DESC, PRIMARY_KEY_DESC, META_TABLE_ORDER, DATA_LEVEL_CODE, TABLE_TYPE_CODE, SEEDED_ROWS_RULE, ACCESS_ELEMENT_TYPE, ACCESS_ELEMENT_FK_VALUE_METHOD, ACCESS_ELEMENT_FK_COLUMN_ID, ROW_SYNC_ID" +
		          FROM + "AM_META_TABLES ";
		sqlStatements.put("am_meta_tables", lstrSql);

		lstrSql = SELECT +
			      "META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME, META_SCHEMA_DESC, TARGET_SCHEMA_EXPECTED_NAME, DEVELOPMENT_SCHEMA, ROW_SYNC_ID" +
		          FROM + "AM_META_SCHEMAS ";
			sqlStatements.put("am_meta_schemas", lstrSql);

		lstrSql = SELECT +
			      "PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME, PRODUCT_FAMILY_DESC, PROTECTED_FLAG" +
		          FROM + "AM_PRODUCT_FAMILY ";
			sqlStatements.put("am_product_family", lstrSql);

		lstrSql = SELECT +
			      "PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID, OA_COMPATIBILITY_ID, TARGET_NAME, PRODUCT_FAMILY_VERSION_DESC" +
		          FROM + "AM_PRODUCT_FAMILY_VERSIONS ";
			sqlStatements.put("am_product_family_versions", lstrSql);

		// Columns here are qualified with the alias ama that the FROM clause declares, so the text
		// stays unambiguous if another table is joined onto the end of it.
		lstrSql = SELECT +
				"ama.META_APPLICATION_ID, ama.PRODUCT_FAMILY_VERSION_ID, ama.META_APPLICATION_NAME, ama.META_APPLICATION_DESC, ama.OA_APPLICATION_ID, " +
				"ama.META_APPLICATION_VERSION, ama.ENABLED_FLAG, ama.ROW_SYNC_ID" + FROM + "AM_META_APPLICATIONS ama ";
		sqlStatements.put("am_meta_applications", lstrSql);		

		// Same table, alias and columns as the entry above, but the columns are unqualified. It is
		// stored under a separate key ending in "_2", so both forms are available to callers.
		lstrSql = SELECT +
				"META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME, META_APPLICATION_DESC, OA_APPLICATION_ID, " +
				"META_APPLICATION_VERSION, ENABLED_FLAG, ROW_SYNC_ID" + FROM + "AM_META_APPLICATIONS ama ";
		sqlStatements.put("am_meta_applications_2", lstrSql);		

		lstrSql = SELECT +
			      "APPLICATION_ID, APPLICATION_NAME, APPLICATION_DESCR, PRODUCT_FAMILY_VERSION_ID, " +
		          "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, " + 
		          "AM_META_APPLICATION_ID" +
		          FROM + "XA_APPLICATIONS xa ";
			sqlStatements.put("xa_applications", lstrSql);

		lstrSql = SELECT +
			      "ENTITY_ID, ENTITY_NAME, ENTITY_DESC, ENTITY_DRIVING_TABLE_ID, " +
		          "META_APPLICATION_ID, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, " + 
		          "LAST_UPDATED_BY_AMUID, ENTITY_TYPE" +
		          FROM + "XA_ENTITIES xe ";
			sqlStatements.put("xa_entities", lstrSql);

		// This key is put again a few statements further down with the same columns, and that
		// later string replaces this one in the map.
		lstrSql = SELECT +
			      "ENTITY_PARAM_ID, ENTITY_ID, PARAM_NAME, param_data_type, " +
		          "LOV_ID, SORT_ORDER, PROMPT, MANDATORY_FLAG, " + 
		          "DEPENDENT_ENTITY_PARAM_ID, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_ENTITY_PARAMS xep ";
			sqlStatements.put("xa_entity_params", lstrSql);

		// This key is also put again just below with the same text, so the map ends up holding one
		// string under this key.
		lstrSql = "select " +
			      "xsp.XREF_ID, xsp.ENTITY_PARAM_ID, xsp.SECURITY_ELEMENT_TYPE_ID, xsp.META_APPLICATION_ID, " +
			      "xsp.XREF_DESC from XA_SECURITY_PARAMETER_XREF xsp ";
			sqlStatements.put("xa_security_parameter_xref", lstrSql);

		lstrSql = SELECT +
			      "ENTITY_PARAM_ID, ENTITY_ID, PARAM_NAME, PARAM_DATA_TYPE, " +
		          "LOV_ID, SORT_ORDER, PROMPT, MANDATORY_FLAG, " + 
		          "DEPENDENT_ENTITY_PARAM_ID, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_ENTITY_PARAMS xep ";
			// This put replaces the xa_entity_params string stored earlier in the block. The two
			// differ only in the case of PARAM_DATA_TYPE, and SQL column names are not
			// case-sensitive unless quoted.
			sqlStatements.put("xa_entity_params", lstrSql);

		lstrSql = "select " +
				"xsp.XREF_ID, xsp.ENTITY_PARAM_ID, xsp.SECURITY_ELEMENT_TYPE_ID, xsp.META_APPLICATION_ID, " +
				"xsp.XREF_DESC from XA_SECURITY_PARAMETER_XREF xsp ";
				sqlStatements.put("xa_security_parameter_xref", lstrSql);

		lstrSql = SELECT +
			      "ENTITY_STEP_ID, ENTITY_ID, STEP_ID, INTERIM_ID, BUSINESS_RULE_ORDER, STEP_ORDER, " +
		          "ENABLED_FLAG, ENTITY_TABLE_ID, EXECUTABLE_NAME, CREATION_DATE, " + 
		          "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_ENTITY_STEPS xes ";
			sqlStatements.put("xa_entity_steps", lstrSql);

		// The column list ends with "LAST_UPDATED_BY_AMUID,META_TABLE_ID" with no space after the
		// comma. SQL does not need one, so this still parses as two columns.
		lstrSql = SELECT +
			      "ENTITY_TABLE_ID, ENTITY_ID, SELECT_COUNT_STMT, INSERT_ARCHIVE_STMT, " +
		          "DELETE_APPS_STMT, INSERT_ORDER, DELETE_ORDER, " + 
		          "ENABLED_FLAG, DRIVING_INTERIM_ID, CREATION_DATE, CREATED_BY_AMUID, " + 
		          "LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID,META_TABLE_ID" +
		          FROM + "XA_ENTITY_TABLES xet ";
			sqlStatements.put("xa_entity_tables", lstrSql);

		// One piece of this list starts with a space, and the columns around it read as separate
		// items either way, because SQL ignores extra whitespace between list items.
		lstrSql = SELECT +
			      "INTERIM_ID, ENTITY_ID, EQUIVALENT_ENTITY_TABLE_ID, INTERIM_NAME, INTERIM_DESC, " +
		          "SOURCE_FROM_CLAUSE, SOURCE_WHERE_CLAUSE, CREATION_DATE, " + 
		          "CREATED_BY_AMUID, LAST_UPDATE_DATE, " + 
		          " LAST_UPDATED_BY_AMUID , USE_SOURCE_SELECT_DISTINCT_FLG" +
		          FROM + "XA_INTERIMS xi ";
			sqlStatements.put("xa_interims", lstrSql);

		lstrSql = SELECT +
			      "ENTITY_REF_ID, ENTITY_ID, META_TABLE_ID, WHERE_CLAUSE, CREATION_DATE, " +
		          "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_ENTITY_REF_TABLES xert ";
			sqlStatements.put("xa_entity_ref_tables", lstrSql);

		lstrSql = SELECT +
			      "ENTITY_CONS_ID, ENTITY_ID, META_CONSTRAINT_ID, CREATION_DATE, " +
		          "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_ENTITY_CONSTRAINTS xec ";
			sqlStatements.put("xa_entity_constraints", lstrSql);

		    lstrSql = SELECT +
			      "EXT_COL_ID, ENTITY_ID, META_TABLE_ID, COLUMN_NAME,COLUMN_DESC,API_NAME," +
		          "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_ENTITY_TABLE_EXT_COLS xetec ";
			sqlStatements.put("xa_entity_table_ext_cols", lstrSql);
		    
		      // The double space before the alias does not change the statement, because SQL
		      // treats runs of whitespace as one separator.
		      lstrSql = SELECT +
			      "EXT_COL_PAR_ID,EXT_COL_ID,PARAM_ORDER,PARAM_NAME,COLUMN_NAME," +
		          "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_ENTITY_TABLE_EXT_COL_PAR  xetecp ";
			sqlStatements.put("xa_entity_table_ext_col_par", lstrSql);
		 
		// This entry selects the interim column definitions, including the condition text columns,
		// from XA_INTERIM_COLUMNS under the alias xic. It follows the same SELECT + list + FROM
		// pattern as the others.
		lstrSql = SELECT +
		  "INTERIM_COLUMN_ID, INTERIM_COLUMN_NAME, INTERIM_COLUMN_DESC, INTERIM_ID, " +
		  "BUSINESS_RULE_ORDER, EXCLUDE_FROM_SUM_FLAG, COLUMN_ORDER, " +
		  "EXTRA_PURGEABLE_CLAUSE, CONDITION_TYPE, CONDITION_STMT, CREATION_DATE, " +
		  "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		  FROM + "XA_INTERIM_COLUMNS xic ";
		sqlStatements.put("xa_interim_columns", lstrSql);

		lstrSql = SELECT +
			      "DEFAULT_COLUMN_ID, INTERIM_ID, COLUMN_NAME, COLUMN_TYPE, " +
		          "SOURCE_SELECT_VALUE, ENTITY_ID, COLUMN_ORDER, " +
		          "PRIMARY_KEY_COLUMN_FLAG" +
		          FROM + "XA_INTERIM_DEFAULT_COLUMNS xidc ";
			sqlStatements.put("xa_interim_default_columns", lstrSql);

		lstrSql = SELECT +
			      "INTERIM_INDEX_ID, INTERIM_ID, CREATE_INDEX_STMT, CREATION_DATE, " +
		          "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_INTERIM_INDEXES xii ";
			sqlStatements.put("xa_interim_indexes", lstrSql);

		lstrSql = SELECT +
			      "SQL_XREF_MAPPING_ID, ORIGIN, META_SQL_STATEMENT_ID, INTERIM_ID, PRODUCT_FAMILY_VERSION_ID, " +
		          "LITERAL, ORDER_NO, PRIMARY_SECONDARY_FLAG, " +
		          "CREATED_BY_AMUID, CREATION_DATE, " + 
		          "LAST_UPDATED_BY_AMUID, LAST_UPDATED_DATE" +
		          FROM + "XA_SQL_XREF_MAPPINGS XSXM ";
		    sqlStatements.put("xa_sql_xref_mappings", lstrSql);

		lstrSql = SELECT +
			      "SQL_PARAM_MAPPING_ID, ORIGIN, SQL_XREF_MAPPING_ID, INTERIM_ID, COLUMN_NAME, POSITION, " +
		          "CREATED_BY_AMUID, CREATION_DATE, " +
		          "LAST_UPDATED_BY_AMUID, LAST_UPDATE_DATE" +
		          FROM + "XA_SQL_PARAM_MAPPING XSPM ";
		    sqlStatements.put("xa_sql_param_mapping", lstrSql);

		lstrSql = SELECT +
			      "META_SQL_STATEMENT_ID, ORIGIN, SQL_LABEL, SQL_ORDER, PRODUCT_FAMILY_VERSION_ID, " +
		          "SQL_STATEMENT, " +
		          "CREATED_BY_AMUID, CREATION_DATE, " + 
		          "LAST_UPDATED_BY_AMUID, LAST_UPDATE_DATE" +
		          FROM + "AM_META_SQL_STATEMENTS AMSS ";
		    sqlStatements.put("am_meta_sql_statements", lstrSql);

		lstrSql = SELECT +
			      "PRODUCT_FAMILY_VERSION_ID, SCHEMA_ID, SCHEMA_NAME, CREATION_DATE, " +
		          "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +
		          FROM + "XA_SCHEMAS xs ";
			sqlStatements.put("xa_schemas", lstrSql);

		// The FROM list names two tables and this text carries no join condition. Run as it
		// stands, each XA_TABLES row pairs with each XA_ENTITY_TABLES row, and DISTINCT folds the
		// repeated xt columns back to one row per distinct table row.
		lstrSql = SELECT +
		  "DISTINCT xt.TABLE_ID, xt.SCHEMA_ID, xt.TABLE_NAME, xt.TABLE_DESC, " +
		  "xt.DERIVED_FROM_SYNONYM, xt.SRC_SYNONYM_NAME, xt.DES_SYNONYM_NAME, " +
		  "xt.INITIAL_SIZE, xt.NEXT_SIZE, xt.ATTRIBUTE1, xt.CREATION_DATE, " +
		  "xt.CREATED_BY_AMUID, xt.LAST_UPDATE_DATE, xt.LAST_UPDATED_BY_AMUID" +
		  FROM + "XA_TABLES xt, XA_ENTITY_TABLES xet ";
		sqlStatements.put("xa_tables", lstrSql);

		// Five tables are listed with aliases and only xs.SCHEMA_ID is selected. Without a WHERE
		// clause in this text, DISTINCT reduces the cross product to one row per schema id present
		// in XA_SCHEMAS, given that the other four tables have rows.
		lstrSql = SELECT +
			      "DISTINCT xs.SCHEMA_ID" +
			      FROM + "XA_ENTITY_TABLES xet, XA_TABLES xt, XA_SCHEMAS xs, XA_APPLICATIONS xa, XA_ENTITIES xe ";
				sqlStatements.put("xa_schema_id", lstrSql);

		lstrSql = SELECT +
			      "DISTINCT alt.LOV_TABLE_ID, alt.LOV_ID, alt.META_TABLE_ID, alt.TABLE_ALIAS, alt.TABLE_ORDER, alt.FROM_CLAUSE_FLAG" +
			      FROM + "AM_LOV_TABLES alt ";
				sqlStatements.put("am_lov_tables", lstrSql);

		// Written with lowercase "select", "distinct" and " from " instead of the shared
		// constants. SQL keywords are not case-sensitive, so the result matches the uppercase
		// form.
		lstrSql = "select " +
			      "distinct alc.LOV_COLUMN_ID, alc.LOV_ID, alc.COLUMN_NAME, alc.COLUMN_TITLE, alc.COLUMN_TYPE, alc.COLUMN_ORDER, alc.COLUMN_DATATYPE" +
			      " from " + "AM_LOV_COLUMNS alc ";
				sqlStatements.put("am_lov_columns", lstrSql);

		lstrSql = SELECT +
			      "distinct LOV_ID, LOV_NAME, LOV_TITLE, PRODUCT_ID, " +
		          "COMMENTS, WHERE_CLAUSE, PRODUCT_FAMILY_VERSION_ID, " +
		          "DB_PLATFORM_ID, BASE_LOV_ID" +
		          FROM + "AM_LOVS ";
			sqlStatements.put("am_lovs", lstrSql);

		lstrSql = SELECT +
			      "SECURITY_ELEMENT_TYPE_ID, SECURITY_ELEMENT_TYPE, SECURITY_ELEMENT_DESC, LOV_ID, PRODUCT_FAMILY_ID" +
		          FROM + "AM_SECURITY_ELEMENT_TYPES ";
			sqlStatements.put("am_security_element_types", lstrSql);

		// Stored under xml_entities, but the same key is put again further down with the same
		// column list in a different layout, and that later string is the one held once the block
		// finishes.
		lstrSql = SELECT +
				"ENTITY_ID, AVG_ROW_SIZE, ARCHIVE_ENTITY_ID, META_APPLICATION_ID, " + 
				"ENABLED_FLAG, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, " + 
				"LAST_UPDATED_BY_AMUID" + FROM + "XML_ENTITIES ";
							            sqlStatements.put("xml_entities", lstrSql);
            
		// This key is put again further down. The later string also selects REF_INTERIM_COLUMN_ID,
		// and it is the one held after the static block completes.
		lstrSql = "ENTITY_PARAM_ID, ENTITY_ID, PARAM_NAME, PARAM_DATA_TYPE, LOV_ID, SORT_ORDER, " + 
        		"PROMPT, MANDATORY_FLAG, DEPENDENT_ENTITY_PARAM_ID, CREATION_DATE, " + 
				"CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" + 
				FROM + "XML_ENTITY_PARAMS ";
		            sqlStatements.put("xml_entity_params", lstrSql);
	
		// Instead of the FROM constant, this entry spells out "FROM " after a piece that already
		// ends in a space, so the words still stay apart.
		lstrSql = SELECT +
				"SEARCH_COLUMN_ID, ENTITY_TABLE_ID, DISPLAY_COLUMN, SELECT_CLAUSE, WHERE_CLAUSE, " + 
				"COLUMN_ORDER, CREATED_BY_AMUID, CREATION_DATE, LAST_UPDATED_BY_AMUID, " + 
				"LAST_UPDATE_DATE " + 
		        "FROM XML_ENTITY_SEARCH_COLUMNS ";
		            sqlStatements.put("xml_entity_search_columns", lstrSql);	
		
		lstrSql = SELECT +
				"ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID, SELECT_WHERE_CLAUSE, DELETE_WHERE_CLAUSE, " + 
				"SELECT_ORDER, ENABLED_FLAG, DELETE_ORDER, CREATED_BY_AMUID, " + 
				"CREATION_DATE, LAST_UPDATED_BY_AMUID, LAST_UPDATE_DATE" +
		        FROM + "XML_ENTITY_TABLES ";
		            sqlStatements.put("xml_entity_tables", lstrSql);	
		
		lstrSql = SELECT +
				"LOOKUP_ID, META_COLUMN_ID, META_CONSTRAINT_ID, TABLE_ALIAS, PARENT_LOOKUP_ID, " + 
				"WHERE_CLAUSE, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, " + 
				"LAST_UPDATED_BY_AMUID" +
		        FROM + "xml_lookups ";
		            sqlStatements.put("xml_lookups", lstrSql);	
		
		lstrSql = SELECT +
				"LOOKUP_COLUMN_ID, LOOKUP_ID, META_COLUMN_ID, COLUMN_NAME, COLUMN_POSITION, " + 
				"CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID" +  
		        FROM + "XML_LOOKUP_DISPLAY_COLUMNS ";
		            sqlStatements.put("xml_lookup_display_columns", lstrSql);	
		
		lstrSql = SELECT +
				"ANNOTATION_ID, PARENT_TABLE_NAME, PARENT_ID, ANNOTATION" +
		        FROM + "AM_ANNOTATIONS ";
		            sqlStatements.put("am_annotations", lstrSql);	
		
		lstrSql = SELECT +
				"PRODUCT_ID, SHORT_NAME, DISPLAYED_NAME, UI_INSTALLABLE_FLAG, LICENSED_FLAG, " + 
			    "FORM_ASSIGNABLE_FLAG, RELEASE_NUMBER, PATCH_NUMBER, METADATA_RELEASE_NUMBER, " + 
			    "METADATA_PATCH_NUMBER, DASHBOARD_FLAG, DEPLOY_FLAG" +
		        FROM + "AM_PRODUCTS ";
		            sqlStatements.put("am_products", lstrSql);	
		     
		// Each column is a separate concatenated piece, some with leading spaces. Extra whitespace
		// is ignored by SQL, so this produces the same column list as the earlier xml_entities
		// entry it replaces.
		lstrSql = SELECT +
				"ENTITY_ID, " + 
				" AVG_ROW_SIZE, " + 
			    " ARCHIVE_ENTITY_ID , " + 
				" META_APPLICATION_ID , " + 
		        "ENABLED_FLAG, " + 
		        " CREATION_DATE, " +  
			    " CREATED_BY_AMUID, " +  
			    " LAST_UPDATE_DATE, " +  
			    " LAST_UPDATED_BY_AMUID" +
			    FROM + "XML_ENTITIES ";
			            sqlStatements.put("xml_entities", lstrSql);	
		   
		// This string replaces the earlier xml_entity_params entry. Its list ends with
		// REF_INTERIM_COLUMN_ID, and it spells out " FROM " directly instead of using the
		// constant.
		lstrSql = SELECT +
				"ENTITY_PARAM_ID, " +  
				" ENTITY_ID, " +  
                " PARAM_NAME, " +  
                " PARAM_DATA_TYPE, " +  
			    " LOV_ID, " +  
			    " SORT_ORDER, " +  
			    " PROMPT, " +  
			    " MANDATORY_FLAG, " +  
			    " DEPENDENT_ENTITY_PARAM_ID, " +  
			    " CREATION_DATE, " +  
			    " CREATED_BY_AMUID, " +  
			    " LAST_UPDATE_DATE, " +  
			    " LAST_UPDATED_BY_AMUID, " + 
			    " REF_INTERIM_COLUMN_ID " +  
			    " FROM " + "XML_ENTITY_PARAMS ";
							
			            sqlStatements.put("xml_entity_params", lstrSql);	

		// The last column piece ends with a space before the literal "FROM", which keeps the
		// column name and keyword apart. Removing that space would merge them into one identifier.
		lstrSql = SELECT +
				"DRIVING_META_TABLE_ID,  " + 
				"PRODUCT_FAMILY_VERSION_ID, " + 
			    "META_TABLE_OWNER, " + 
				"META_TABLE_NAME " + 
                "FROM DD_META_DRIVING_TABLES ";				
			            sqlStatements.put("dd_meta_driving_tables", lstrSql);	
		
		lstrSql = SELECT +
				 "META_TRUNCATE_TABLE_ID, " + 
				 "PRODUCT_FAMILY_VERSION_ID, " + 
				"META_TABLE_ID " + 
                "FROM DD_META_TRUNCATE_TABLES ";				
			            sqlStatements.put("dd_meta_truncate_tables", lstrSql);	
		           
		 // This entry starts its text with a space before SELECT. The leading whitespace does not
		 // affect execution.
		 lstrSql = 	" SELECT " +
					"META_FILTER_COLUMN_ID, " + 
					"PRODUCT_FAMILY_VERSION_ID, " + 
					"META_TABLE_ID, " + 
					"COLUMN_NAME " + 
					" FROM DD_META_FILTER_COLUMNS ";				
			            sqlStatements.put("dd_meta_filter_columns", lstrSql);	

		     lstrSql = 	" SELECT " +
					"DISABLE_CONSTRAINT_ID, " + 
					"PRODUCT_FAMILY_VERSION_ID, " + 
					"PARENT_META_TABLE_ID, " + 
					"CHILD_META_TABLE_ID " +	
					"FROM DD_META_DISABLE_CONSTRAINTS ";				
			            sqlStatements.put("dd_meta_disable_constraints", lstrSql);	

			// The "-subset" key and the "-secure" key below hold identical text over
			// AM_META_APPLICATIONS without an alias. They are kept apart only by their keys.
			lstrSql = SELECT +
				"META_APPLICATION_ID, " + 
				"PRODUCT_FAMILY_VERSION_ID, " + 
			    "META_APPLICATION_NAME, " + 
				"META_APPLICATION_DESC, " + 
				"OA_APPLICATION_ID, " + 
                "META_APPLICATION_VERSION, " + 
                "ENABLED_FLAG, " + 
                "ROW_SYNC_ID " + 
				"FROM AM_META_APPLICATIONS ";					
						            sqlStatements.put("am_meta_applications-subset", lstrSql);	 

		   lstrSql = SELECT +
					"META_APPLICATION_ID, " +
					"PRODUCT_FAMILY_VERSION_ID, " +
					"META_APPLICATION_NAME, " +
					"META_APPLICATION_DESC, " +
					"OA_APPLICATION_ID, " +
					"META_APPLICATION_VERSION, " +
					"ENABLED_FLAG, " +
					"ROW_SYNC_ID " +   
					"FROM AM_META_APPLICATIONS ";					
		           							sqlStatements.put("am_meta_applications-secure", lstrSql);	
							
		lstrSql = SELECT +
				    "DRIVING_META_COLUMN_ID , " + 
				    "DRIVING_META_TABLE_ID , " + 
				    "META_COLUMN_NAME , " + 
				    "DATA_TYPE , " + 
				    "LOV_ID " + 
					"FROM DD_META_DRIVING_COLUMNS ";					
									            sqlStatements.put("dd_meta_driving_columns", lstrSql);	 

		 // The table name is written in lowercase here. An unquoted identifier is matched without
		 // regard to case, so this reads the same table as the uppercase spelling would.
		 lstrSql = SELECT +
			 		"GRANT_ID , " + 
					"PRIVILEGE , " + 
					"PLATFORM_ID , " + 
					"USER_TYPE_ID  " + 
					"FROM am_grants ";					
  					            sqlStatements.put("am_grants", lstrSql);
  					            
		// Pieces end in " ," or "," with spaces only before the comma, and the final piece ends
		// with a space before the lowercase "from". Each column still parses as its own list item.
		lstrSql = SELECT +
				"PLATFORM_ID , " + 
				"PLATFORM_NAME ," +
				"VERSION ," + 
				"RELEASE_NUMBER ," +
				"DRIVER_TYPE ," +
				"DESCRIPTION ," +
				"DISPLAY_FLAG ," + 
				"DRIVER_NAME ," +
				"JDBC_URL " +
				"from AM_PLATFORMS ";					
					            sqlStatements.put("am_platforms", lstrSql);	
					
		 // Selects a single column, so no commas appear in the list.
		 lstrSql = SELECT +
		                 "LOCK_NAME  " + 
				 		 "from am_qrtz_locks ";					
  					             sqlStatements.put("am_qrtz_locks", lstrSql);	
   
    		lstrSql = SELECT +
    				   "OBJECT_TYPE_ID ,  " + 
    				   "SHORT_NAME ," + 
    				   "DISPLAYED_NAME ," +
    				   "META_TABLE_ID " + 
                       "from AM_OBJECT_TYPES ";					
    					           sqlStatements.put("am_object_types", lstrSql);	
    					           
    	 // Target tables carry the same descriptive columns as AM_META_TABLES plus target ids and
    	 // a row count, and they are selected here by name.
    	 lstrSql = SELECT +  
		     	"TARGET_TABLE_ID , " + 
		     	"TARGET_TABLE_NAME , " + 
			    "TARGET_TABLE_DESC , " + 
                "TARGET_ID , " + 
                "TARGET_SCHEMA_ID , " + 
                "META_TABLE_ID , " +
                "PRIMARY_KEY_DESC , " + 
                "DATA_LEVEL_CODE , " + 
                "TABLE_TYPE_CODE , " + 
                "SEEDED_ROWS_RULE , " + 
                "TARGET_ROW_COUNT , " + 
                "ROW_SYNC_ID " + 
    		    "FROM AM_TARGET_TABLES ";					
    				            sqlStatements.put("am_target_tables", lstrSql);
    				             
    	 lstrSql = SELECT +     
    	 		"TARGET_COLUMN_ID , " + 
			    "TARGET_COLUMN_NAME , " + 
			    "TARGET_COLUMN_DESC , " + 
			    "TARGET_TABLE_ID , " + 
                "TARGET_TABLE_NAME , " + 
                "TARGET_ID , " + 
                "META_COLUMN_ID , " + 
                "DATA_TYPE , " + 
                "DATA_LENGTH , " + 
                "DATA_PRECISION , " + 
                "DATA_SCALE , " + 
                "NULLABLE_FLAG , " + 
                "OA_SEQUENCE_NAME , " +
                "DB_COLUMN_ID , " + 
                "FUNCTION_MAPPING_ID , " + 
                "TRANS_METHOD , " +
                "TRANS_COLUMN , " + 
                "AUDIT_FLAG , " + 
                "SNAPSHOT_FLAG , " + 
                "COMPARE_FLAG , " + 
                "FORM_FLAG , " + 
                "FILTER_FLAG , " +
                "TARGET_COLUMN_ORDER , " + 
                "ROW_SYNC_ID " + 
			   "FROM AM_TARGET_COLUMNS ";					
			            sqlStatements.put("am_target_columns", lstrSql);	
			            
  // The indentation of this and the following entries does not matter to Java; each is still a
  // separate assignment followed by its own put.
  lstrSql = SELECT +
                 "TARGET_INDEX_ID , " + 
                 "TARGET_INDEX_NAME , " + 
                 "TARGET_TABLE_ID , " + 
                 "TARGET_ID , " + 
                 "CREATION_DDL " + 
				"FROM AM_TARGET_INDEXES ";					
			            sqlStatements.put("am_target_indexes", lstrSql);
	
  lstrSql = SELECT +     
                 "USER_TYPE_ID , " + 
                 "USER_TYPE_NAME , " + 
                 "USERNAME_ATTRIBUTE_ID " + 
				 "FROM AM_TARGET_USER_TYPES ";					
				            sqlStatements.put("am_target_user_types", lstrSql);
	
  lstrSql = SELECT +
                 "DG_GROUP_ID , " + 
                 "NAME , " + 
                 "DESCRIPTION  " + 
				"FROM DG_GROUP ";					
			            sqlStatements.put("dg_group", lstrSql);
			            
  lstrSql = SELECT +
        "DG_TREND_ID , " + 
        "DG_GROUP_ID , " + 
        "ENABLED_FLAG  " + 
		"FROM DG_GROUP_XREF ";					
	            sqlStatements.put("dg_group_xref", lstrSql);
	            			            
 lstrSql = SELECT +
       "DG_INSTANCE_ID , " + 
       "TARGET_INSTANCE_ID , " + 
       "MONITORING_ENABLED_FLAG  " + 
		"FROM DG_INSTANCE ";					
	        sqlStatements.put("dg_instance", lstrSql);
	        			            
 lstrSql = SELECT +
       "DG_INSTANCE_ID , " + 
       "DG_GROUP_ID , " + 
       "ENABLED_FLAG  " + 
		"FROM DG_INSTANCE_GROUP ";					
	        sqlStatements.put("dg_instance_group", lstrSql);
	        			            
 // A piece starts with a space before TOTAL_SPACE_MB. SQL ignores that whitespace, so the column
 // list is unchanged.
 lstrSql = SELECT +
       "SAMPLE_ID , " + 
       "DG_INSTANCE_ID , " + 
       "SAMPLE_DATE , " + 
       " TOTAL_SPACE_MB  " + 
		"FROM DG_SAMPLE ";					
	        sqlStatements.put("dg_sample", lstrSql);
	        			            
 lstrSql = SELECT +
       "SAMPLE_ID , " + 
       "DG_TREND_ID , " + 
       "DG_TABLE_ID , " + 
       " TABLE_SIZE_MB , " + 
       "INDEXES_SIZE_MB , " + 
       "LOB_SIZE_MB " + 
		"FROM DG_SAMPLE_TABLE ";					
	        sqlStatements.put("dg_sample_table", lstrSql);
	        			            
 lstrSql = SELECT +
       "SAMPLE_ID , " + 
       "DG_TREND_ID , " + 
       "DG_TABLE_ID , " + 
       "ALLOCATION_PERCENTAGE , " + 
       "ALLOCATED_TABLE_SIZE_MB , " + 
       "ALLOCATED_INDEXES_SIZE_MB , " + 
       "ALLOCATED_LOB_SIZE_MB , " + 
       "ARC_MANAGED_FLAG , " + 
       "SUB_MANAGED_FLAG , " + 
       "APS_MANAGED_FLAG " + 
		"FROM DG_SAMPLE_TABLE_XREF ";					
	        sqlStatements.put("dg_sample_table_xref", lstrSql);
	 			            
 lstrSql = SELECT +
       "SAMPLE_ID , " + 
       "DG_TREND_ID , " + 
       "MONTH_YYYY_MM , " + 
       "TALLY " + 
		"FROM DG_SAMPLE_TREND ";					
	        sqlStatements.put("dg_sample_trend", lstrSql);
	 			            
 lstrSql = SELECT +
       "SAMPLE_ID , " + 
       "DG_TREND_ID , " + 
       "TOTAL_TALLY " + 
		"FROM DG_SAMPLE_XREF ";					
	        sqlStatements.put("dg_sample_xref", lstrSql);
	 			            
 lstrSql = SELECT +
      "DG_TABLE_ID , " + 
      "OWNER , " + 
      "TABLE_NAME " + 
		"FROM DG_TABLE ";					
	        sqlStatements.put("dg_table", lstrSql);
 			            
 // "DG_TREND_ID ," has no space after the comma, but the next piece begins with a column name, so
 // the list still separates correctly.
 lstrSql = SELECT +
      "DG_TREND_ID ," + 
      "DG_TABLE_ID , " + 
      "ALLOCATION_PERCENTAGE , " + 
      "ARC_MANAGED_FLAG , " + 
      "SUB_MANAGED_FLAG , " + 
      "APS_MANAGED_FLAG " + 
		"FROM DG_TABLE_XREF ";					
	        sqlStatements.put("dg_table_xref", lstrSql);
 			            
 lstrSql = SELECT +
       "DG_TREND_ID ," + 
       "NAME , " + 
       "DESCRIPTION , " + 
       "DATA_TIME_DISTRIBUTION_SQL " + 
		"FROM DG_TREND ";					
	        sqlStatements.put("dg_trend", lstrSql);
 			            
 lstrSql = SELECT +
       "STATEMENT_ID ," + 
       "TEXT_SEQUENCE , " + 
       "TEXT " + 
		"FROM AM_STATEMENT_TEXT ";					
	        sqlStatements.put("am_statement_text", lstrSql);
		 			            
 lstrSql = SELECT +
       "PRODUCT_PROGRAM_ROLE_ID , " + 
       "PROGRAM_ID , " + 
       "PRODUCT_ROLE_ID " + 
		"FROM AM_PRODUCT_PROGRAMS_ROLES ";					
	        sqlStatements.put("am_product_programs_roles", lstrSql);
  			            
 lstrSql = SELECT +
       "PROGRAM_ID , " + 
       "PARAM_ID , " + 
       "SEQUENCE , " + 
       "TOKEN , " + 
       "TITLE , " + 
       "VALUE_TYPE , " + 
       "VALUE_LENGTH , " + 
       "MANDATORY_FLAG , " + 
       "DISPLAYED_FLAG , " + 
       "AUTO_HINT , " + 
       "LOV_ID , " + 
       "DEFAULT_VALUE , " + 
       "DEPENDENT_PARAM_ID  " + 
		"FROM AM_PRODUCT_PROGRAM_PARAMS ";					
	        sqlStatements.put("am_product_program_params", lstrSql);
 			            
 lstrSql = SELECT +
       "USER_ID , " + 
       "PROFILE_OPTION_ID , " + 
       "PROFILE_OPTION_VALUE , " + 
       "PROFILE_OPTION_DESC , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATED_BY_AMUID " + 
		"FROM AM_PROFILE_OPTION_VALUES ";					
	        sqlStatements.put("am_profile_option_values", lstrSql);
 			            
 lstrSql = SELECT +
       "ROLE_ID , " + 
       "ROLE_NAME , " + 
       "ROLE_DESCRIPTION " + 
		"FROM AM_ROLES ";					
	        sqlStatements.put("am_roles", lstrSql);
 			            
 lstrSql = SELECT +
       "RULE_OPERAND_DEPENDENCY_ID , " + 
       "RULE_TYPE_ID , " + 
       "CHILD_RULE_OPERAND_ID , " + 
       "PARENT_RULE_OPERAND_ID , " + 
       "PARENT_RULE_OPERAND_NAME " + 
		"FROM AM_RULE_OPERAND_DEPENDENCIES ";					
	        sqlStatements.put("am_rule_operand_dependencies", lstrSql);
		 			            
 lstrSql = SELECT +
       "SHARE_TYPE_ID , " + 
       "SHARE_MODE , " + 
       "PIECE , " + 
       "SQL_TEXT " + 
		"FROM AM_SHARE_SQL_STATEMENTS ";					
	        sqlStatements.put("am_share_sql_statements", lstrSql);
		 			            
 lstrSql = SELECT +
       "SQLSET_STATEMENT_ID , " + 
       "SQLSET_ID , " + 
       "SORT_ORDER , " + 
       "DESCRIPTION , " + 
       "IGNORE_ERROR_FLAG , " + 
       "SUPPRESS_SQL_IN_LOGFILE_FLAG , " + 
       "STATEMENT_LABEL " + 
		"FROM AM_SQLSET_STATEMENTS ";					
	        sqlStatements.put("am_sqlset_statements", lstrSql);
 			            
 lstrSql = SELECT +
       "STEP_TEMPLATE_ID , " + 
       "DEFINITION_TEMPLATE_ID , " + 
       "STEP_NAME , " + 
       "STEP_SHORT_NAME , " + 
       "STEP_ORDER , " + 
       "DEFAULT_STOPPOINT_FLAG , " + 
       "DEFAULT_SKIP_FLAG , " + 
       "DEFAULT_NOTIFY_FLAG , " + 
       "STORE_NOTIFICATION_FLAG , " + 
       "MANDATORY_FLAG , " + 
       "SKIP_ALLOWED_FLAG , " + 
       "PROGRAM_ID , " + 
       "PARENT_PROCESS_STEP_ID , " + 
       "RULE_TYPE_ID , " + 
       "NOTIFICATION_TYPE_ID , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATED_BY_AMUID " + 
		"FROM AM_STEP_TEMPLATES ";					
	        sqlStatements.put("am_step_templates", lstrSql);
 			            
 lstrSql = SELECT +
       "TABLESPACE_TYPE_ID , " + 
       "TABLESPACE_TYPE_NAME , " + 
       "EXTENT_MANAGEMENT , " + 
       "TEMPORARY_FLAG , " + 
       "STAGING_FLAG , " + 
       "LOCATION_TYPE , " + 
       "MULTIPLE_FLAG , " + 
       "ENABLED_FLAG , " + 
       "REQUIRED_FLAG " + 
		"FROM AM_TABLESPACE_TYPES ";					
	        sqlStatements.put("am_tablespace_types", lstrSql);
 			            
 lstrSql = SELECT +
       "MENU_ID , " + 
       "MENU_NAME , " + 
       "MENU_LEVEL , " + 
       "MENU_URL , " + 
       "MENU_DISPLAY_WIDTH , " + 
       "SUBMENU_FLAG , " + 
       "SUBMENU_DISPLAY_WIDTH , " + 
       "MENU_SORT_ORDER , " + 
       "PARENT_MENU_ID , " + 
       "PRODUCT_ROLE_ID , " + 
       "MENU_HOTKEY , " + 
       "ENABLED_FLAG , " + 
       "TOTAL_SUBMENUS " + 
		"FROM AM_WEB_MENUS ";					
	        sqlStatements.put("am_web_menus", lstrSql);
		 			            
 lstrSql = SELECT +
       "TABLE_NAME , " + 
       "SEQUENCE_NAME , " + 
       "PRODUCT_ID , " + 
       "DEPLOY_AS_NEGATIVE_SEQUENCE , " + 
       "IDENTITY_COLUMN , " + 
       "START_WITH " + 
		"FROM AM_SEQUENCES ";					
	        sqlStatements.put("am_sequences", lstrSql);
 			            
 lstrSql = SELECT +
       "TABLE_NAME , " + 
       "PRODUCT_ID , " + 
       "USER_TYPE_ID , " + 
       "DEPLOY_DATA , " + 
       "DEPLOY_WHERE_CLAUSE , " + 
       "DEPLOY_ORDER " + 
		"FROM AM_TABLE_DEPLOYMENT ";					
	        sqlStatements.put("am_table_deployment", lstrSql);
 			            
 lstrSql = SELECT +
       "SEED_VALUE_TYPE , " + 
       "SEED_VALUE , " + 
       "DISPLAYED_VALUE , " + 
       "PRODUCT_ID , " + 
       "DESCRIPTION , " + 
       "SORT_ORDER " + 
		"FROM AM_ATTRIBUTE_SEED_VALUES ";					
	        sqlStatements.put("am_attribute_seed_values", lstrSql);
 			            
 lstrSql = SELECT +
       "ATTRIBUTE_TYPE_ID , " + 
       "OBJECT_TYPE_ID , " + 
       "PRODUCT_ID , " + 
       "ATTRIBUTE_LABEL , " + 
       "ATTRIBUTE_LEVEL , " + 
       "DESCRIPTION , " + 
       "DEFAULT_VALUE , " + 
       "PROMPT , " + 
       "SORT_ORDER , " + 
       "SEED_VALUE_REQUIRED_FLAG , " + 
       "MANDATORY_FLAG , " + 
       "USER_ENTERABLE_FLAG , " + 
       "LOV_ID , " + 
       "ATTRIBUTE_DATATYPE , " + 
       "PRODUCT_FAMILY_ID , " + 
       "DATABASE_TYPE , " + 
       "INVALID_SPECIAL_CHARS , " + 
       "SQLSET_PARAM_NUMBER , " + 
       "SEED_VALUE_TYPE , " + 
       "PLATFORM_NAME " + 
		"FROM AM_ATTRIBUTE_TYPES ";					
	        sqlStatements.put("am_attribute_types", lstrSql);
 			            
 lstrSql = SELECT +
       "DEFINITION_TEMPLATE_ID , " + 
       "TEMPLATE_NAME , " + 
       "TEMPLATE_DESCRIPTION , " + 
       "PRODUCT_ID , " + 
       "ENABLED_FLAG , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATED_BY_AMUID " + 
		"FROM AM_DEFINITION_TEMPLATES ";					
	        sqlStatements.put("am_definition_templates", lstrSql);
 			            
 lstrSql = SELECT +
       "LOOKUP_TYPE , " + 
       "LOOKUP_CODE , " + 
       "PRODUCT_ID , " + 
       "MEANING , " + 
       "DESCRIPTION , " + 
       "ENABLED_FLAG , " + 
       "START_DATE_ACTIVE , " + 
       "END_DATE_ACTIVE , " + 
       "ATTRIBUTE1 , " + 
       "ATTRIBUTE2 , " + 
       "ATTRIBUTE3 , " + 
       "ATTRIBUTE4 , " + 
       "ATTRIBUTE5 " + 
		"FROM AM_LOOKUPS ";					
	        sqlStatements.put("am_lookups", lstrSql);
 			            
 lstrSql = SELECT +
       "NOTIFICATION_TYPE_ID , " + 
       "PRODUCT_ID , " + 
       "NOTIFICATION_TYPE_NAME , " + 
       "NOTIFICATION_TYPE_DESC , " + 
       "NOTIFICATION_TYPE_SHORT_NAME , " + 
       "NOTIFICATION_SOURCE_TYPE , " + 
       "NOTIFICATION_SOURCE , " + 
       "DEFINITION_PROMPT_TEXT , " + 
       "MENU_ID , " + 
       "NOTIFICATION_SQL_STMT , " + 
       "FUNCTION_GET_ROW_COUNT " +
		"FROM AM_NOTIFICATION_TYPES ";					
	         sqlStatements.put("am_notification_types", lstrSql);
 			            
 lstrSql = SELECT +
       "PRODUCT_ROLE_ID , " + 
       "PRODUCT_ID , " + 
       "ROLE_ID , " + 
       "PRODUCT_ROLE_DESCRIPTION , " + 
       "SORT_ORDER , " + 
       "FORM_ASSIGNABLE_FLAG , " + 
       "ENABLED_FLAG " + 
		"FROM AM_PRODUCTS_ROLES ";					
	         sqlStatements.put("am_products_roles", lstrSql);
		 			            
 lstrSql = SELECT +
       "PROGRAM_ID , " + 
       "PRODUCT_ID , " + 
       "PROGRAM_NAME , " + 
       "PROGRAM_TYPE , " + 
       "PROGRAM_CATEGORY , " + 
       "DESCRIPTION , " + 
       "SHORT_NAME , " + 
       "USER_FRIENDLY_NAME , " + 
       "PARAMETER_COUNT , " + 
       "ENABLED_FLAG , " + 
       "STANDARD_SUBMISSION_FLAG , " + 
       "JOB_RESUME_FLAG , " + 
       "TIME_TO_LIVE , " + 
       "CANCEL_ALLOWED_FLAG " +
		"FROM AM_PRODUCT_PROGRAMS ";					
	          sqlStatements.put("am_product_programs", lstrSql);
 			            
 lstrSql = SELECT +
       "PRODUCT_SQLSET_ID , " + 
       "PRODUCT_ID , " + 
       "SQLSET_TYPE , " + 
       "SQLSET_ID , " + 
       "SQLSET_EXECUTION_ORDER , " + 
       "SQLSET_DBLINK_ATTR_TYPE , " + 
       "TARGET_DB_USER_TYPE " +
		"FROM AM_PRODUCT_SQLSETS ";					
	         sqlStatements.put("am_product_sqlsets", lstrSql);
 			            
 lstrSql = SELECT +
       "PRODUCT_TABLESPACE_ID , " + 
       "TABLESPACE_TYPE_ID , " + 
       "PRODUCT_ID , " + 
       "DEFAULT_TABLESPACE_NAME , " + 
       "DEFAULT_SIZE_MB , " + 
       "DEFAULT_INITIAL_EXTENT_MB , " + 
       "DEFAULT_NEXT_EXTENT_MB , " + 
       "DEFAULT_MIN_EXTENT , " + 
       "DEFAULT_MAX_EXTENTS , " + 
       "DEFAULT_PCT_INCREASE , " + 
       "ENABLED_FLAG " +
		"FROM AM_PRODUCT_TABLESPACES ";					
	         sqlStatements.put("am_product_tablespaces", lstrSql);
 			            
 lstrSql = SELECT +
       "PROFILE_OPTION_ID , " + 
       "PRODUCT_ID , " + 
       "PROFILE_OPTION_NAME , " + 
       "PROFILE_OPTION_DESC , " + 
       "PROFILE_OPTION_LABEL , " + 
       "PROFILE_OPTION_TYPE , " + 
       "PROFILE_OPTION_DATATYPE , " + 
       "DEFAULT_VALUE , " + 
       "VALID_SPECIAL_CHARACTERS , " + 
       "SEED_VALUE_TYPE , " + 
       "SEED_VALUE_REQUIRED_FLAG , " + 
       "SORT_ORDER , " + 
       "MANDATORY_FLAG , " + 
       "USER_ENTERABLE_FLAG , " + 
       "LOV_ID " +
		"FROM AM_PROFILE_OPTIONS ";					
	         sqlStatements.put("am_profile_options", lstrSql);
 			            
 lstrSql = SELECT +
       "RULE_OPERATOR_ID , " + 
       "OPERATOR_DISP , " + 
       "NULLABLE_FLAG , " + 
       "COLUMN_DATA_TYPE , " + 
       "SQL_OPERATOR , " + 
       "USE_MATCH_CASE_FLAG , " + 
       "PRODUCT_ID , " + 
       "MATCH_CASE_DEFAULT_VALUE , " + 
       "ENTRY_HINT , " + 
       "ALLOW_IF_DYN_LOV_USED_FLAG , " + 
       "OPERATOR_DESCRIPTION , " + 
       "SORT_ORDER , " + 
       "FORCE_LOV_FLAG , " + 
       "ATTRIBUTE1 , " + 
       "ATTRIBUTE2 , " + 
       "ATTRIBUTE3 , " + 
       "ATTRIBUTE4 , " + 
       "ATTRIBUTE5 " +
		"FROM AM_RULE_OPERATORS ";					
	         sqlStatements.put("am_rule_operators", lstrSql);
 			            
 lstrSql = SELECT +
       "RULE_TYPE_ID , " + 
       "RULE_TYPE_NAME , " + 
       "RULE_TYPE_SHORT_NAME , " + 
       "RULE_TYPE_DESC , " + 
       "PRODUCT_ROLE_ID , " + 
       "PRODUCT_ID , " + 
       "ENABLED_FLAG , " + 
       "RULE_BASE_LOV_ID , " + 
       "OPERAND_LOV_ID " +
		"FROM AM_RULE_TYPES ";					
	         sqlStatements.put("am_rule_types", lstrSql);
 			            
 lstrSql = SELECT +
       "SCHEDULE_TYPE_ID , " + 
       "SCHEDULE_TYPE_NAME , " + 
       "SCHEDULE_TYPE_DESC , " + 
       "SCHEDULE_TYPE_SHORT_NAME , " + 
       "PRODUCT_ID , " + 
       "MENU_ID " +
		"FROM AM_SCHEDULE_TYPES ";					
	         sqlStatements.put("am_schedule_types", lstrSql);
 			            
 lstrSql = SELECT +
       "SHARE_TYPE_ID , " + 
       "SHARE_TYPE_NAME , " + 
       "SHARE_TYPE_DESC , " + 
       "SHARE_TYPE_SHORT_NAME , " + 
       "MENU_ID , " + 
       "VALIDATE_FLAG , " + 
       "PRODUCT_ID " +
		"FROM AM_SHARE_TYPES ";					
	         sqlStatements.put("am_share_types", lstrSql);
 			            
 lstrSql = SELECT +
       "STEP_ID , " + 
       "STEP_NAME , " + 
       "STEP_DESCRIPTION , " + 
       "STEP_ORDER , " + 
       "PARENT_STEP_ID , " + 
       "PRODUCT_ID " +
		"FROM AM_STEPS ";					
	         sqlStatements.put("am_steps", lstrSql);
 			            
 lstrSql = SELECT +
       "STATEMENT_ID , " + 
       "STATEMENT_LABEL , " + 
       "PLATFORM_ID , " + 
       "PRODUCT_ID , " + 
       "DESCRIPTION , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATED_BY_AMUID " +
		"FROM AM_STATEMENTS ";					
	         sqlStatements.put("am_statements", lstrSql);
 			            
 // The "xs_entities" key and the "xs_entities-secure" key further down store identical text, so
 // either key gives the same statement.
 lstrSql = SELECT +
       "ENTITY_ID , " + 
       "ENTITY_NAME , " + 
       "ENTITY_DESC , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATE_BY_AMUID , " + 
       "APPLICATION_ID " +
		"FROM XS_ENTITIES ";					
	         sqlStatements.put("xs_entities", lstrSql);
 			            
 lstrSql = SELECT +
       "ENTITY_ID , " + 
       "ENTITY_NAME , " + 
       "ENTITY_DESC , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATE_BY_AMUID , " + 
       "APPLICATION_ID " +
		"FROM XS_ENTITIES ";					
	       sqlStatements.put("xs_entities-secure", lstrSql);
 			            
 lstrSql = SELECT +
       "MASK_RULE_SET_ID , " + 
       "MASK_RULE_SET_NAME , " + 
       "MASK_RULE_SET_DESC , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATE_BY_AMUID , " + 
       "ENTITY_ID , " + 
       "PUBLISHED_FLAG " +
		"FROM XS_MASK_RULE_SETS ";					
	         sqlStatements.put("xs_mask_rule_sets", lstrSql);
 			            
 lstrSql = SELECT +
       "MASK_RULE_ID , " + 
       "MASK_RULE_NAME , " + 
       "MASK_RULE_DESC , " + 
       "ROW_QUALIFIER , " + 
       "COL_IS_UNIQUE , " + 
       "CREATION_DATE , " + 
       "CREATED_BY_AMUID , " + 
       "LAST_UPDATE_DATE , " + 
       "LAST_UPDATE_BY_AMUID , " + 
       "MASK_OPTION_ID , " + 
       "MASK_TYPE_ID , " + 
       "MASK_RULE_SET_ID , " + 
       "META_TABLE_ID , " + 
       "META_COLUMN_ID , " + 
       "MASK_RULE_ORDER_NUM , " + 
       "GROUP_BY " +  
		"FROM XS_MASK_RULES ";					
	         sqlStatements.put("xs_mask_rules", lstrSql);
 			            
 lstrSql = SELECT +
       "MASK_OPTION_PARAM_ID , " + 
       "PARAM_VALUE , " + 
       "MASK_RULE_ID " +
		"FROM XS_MASK_OPTION_PARAM_VALUES ";					
	         sqlStatements.put("xs_mask_option_param_values", lstrSql);
 			            
 lstrSql = SELECT +
       "MASK_CASCADE_ID , " + 
       "MASK_RULE_ID , " + 
       "META_TABLE_ID , " + 
       "META_COLUMN_ID , " + 
       "JOIN_CONDITION , " + 
       "CASCADE_ORDER , " + 
       "IS_DATABASE_CASCADE , " + 
       "VALUE_FORMATTER , " + 
       "CASCADE_TYPE " +  
		"FROM XS_MASK_CASCADES ";					
	         sqlStatements.put("xs_mask_cascades", lstrSql);
	 
		// Several column names are joined with commas and no spaces ("ATTR_ID,ATTR_NAME,...").
		// This is valid SQL and yields the same columns as spaced lists.
		lstrSql = SELECT +
				"ATTR_ID,ATTR_NAME,ATTR_PROMPT,ATTR_DATA_TYPE, " + 
				"DEFAULT_VALUE,  ATTR_DISPLAY_ELEMENT, " + 
				"CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, " + 
				"LAST_UPDATED_BY_AMUID " +
		        FROM + "AM_DATA_REP_ATTR ";
		            sqlStatements.put("am_data_rep_attr", lstrSql);
		
		lstrSql = SELECT +
				" REP_TYPE_ID, REP_TYPE_NAME," + 
				"CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, " + 
				"LAST_UPDATED_BY_AMUID " +
		        FROM + "AM_DATA_REP_TYPE ";
		            sqlStatements.put("am_data_rep_type", lstrSql);
		
		// The first piece ends with a comma, and the second is attached with a leading +, so the
		// two halves join as "...,OPERATOR_DESC,NULLABLE_FLAG,...".
		lstrSql = SELECT +
				"OPERATOR_ID, PRODUCT_ID,PLATFORM_ID,OPERATOR_DISPLAY,OPERATOR_DESC,"						
			    		+ "NULLABLE_FLAG,SORT_ORDER,USE_MATCH_CASE_FLAG,DATA_TYPE,SQL_OPERATOR,ENTRY_HINT " +
		        FROM + "AM_OPERATORS ";
		            sqlStatements.put("am_operators", lstrSql);
		            
			            lstrSql = SELECT +
							"SECURITY_GROUP_ID, REP_ID, NAME, DESCRIPTION, ENABLED_FLAG, " + 
						    "ASSIGNABLE_FLAG, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, " + 
						    "LAST_UPDATED_BY_AMUID " +
				        FROM + "AM_SECURITY_GROUPS ";	
				            sqlStatements.put("am_security_groups", lstrSql);			            
				            
				            // Uses SELECT *, so the columns returned are whatever the table
				            // defines when the query runs, not a fixed list in this class.
				            lstrSql = 
						            " SELECT * FROM AM_SECURITY_GROUP_ELEMENTS ";					            		            
					            		            
		   					            sqlStatements.put("am_security_group_elements", lstrSql);
	   	  	    			   	         
	   	   	lstrSql = SELECT +
						"SECURITY_GROUP_ELEMENT_TYPE_ID ," + 
					    "LOV_ID ," + 
					    "PRODUCT_FAMILY_VERSION_ID ," + 
					    "SECURITY_GROUP_ELEMENT_TYPE ," + 
					    "SECURITY_GROUP_ELEMENT_DESC ," + 
					    "CREATION_DATE ," + 
					    "CREATED_BY_AMUID ," + 
					    "LAST_UPDATE_DATE ," + 
					    "LAST_UPDATED_BY_AMUID " +
			        FROM + "AM_SECURITY_GROUP_ELEMENT_TYPE ";	
		            sqlStatements.put("am_security_group_element_type", lstrSql);
		    
		            	            lstrSql = SELECT +
			    			    			"STEP_ID , " +
									        "STEP_NAME, " + 
				    						"STEP_DESC, " + 
				  						    "ALLOW_DDL, " + 
				    						 "STEP_DESC, " + 
				    						 "CREATION_DATE, " +
				 							 "CREATED_BY_AMUID, " +
				    						 "LAST_UPDATE_DATE, " + 
				 							 "LAST_UPDATED_BY_AMUID, " + 
			 								 " STEP_TYPE " +
		        						  FROM + "XA_STEPS ";	
		           						sqlStatements.put("xa_steps", lstrSql);
		            
		            // Begins with a literal " SELECT " instead of the constant and still ends with
		            // the FROM constant, so the spacing around both keywords is kept.
		            lstrSql = " SELECT " +
		            		    "PROCESS_ID , " +
		            		    "PROCESS_NAME , " +
		            		    "PROCESS_DESC, " + 
		            		    "PRODUCT_ID, " + 
		            		    "ENABLED_FLAG, " + 
		            		    "CANCEL_ALLOWED_FLAG, " + 
		            		    "RESUME_ALLOWED_FLAG, " + 
		            		    "CREATION_DATE ," +
		            		    "CREATED_BY_AMUID, " + 
		            		    "LAST_UPDATE_DATE, " +
		            		    "LAST_UPDATED_BY_AMUID " +
					        FROM + "AM_PROCESS ";					            		            
		            		            
				            sqlStatements.put("am_process", lstrSql);
				            
				            lstrSql = " SELECT " +
				            		"PROCESS_STEP_ID, " + 		            		    
				            		"PROCESS_ID, " + 
				            		"STEP_SEQUENCE, " + 
				            		"PROGRAM_ID, " + 
				            		"ENABLED_FLAG, " + 
				            		"PAUSE_ALLOWED_FLAG, " + 
				            		"SKIP_ALLOWED_FLAG, " + 
				            		"ROWCOUNT_REPORT_ALLOWED_FLAG, " +
				            		"NOTIFY_ALLOWED_FLAG, " +
				            		"PRE_PROCESS_CMD_ALLOWED_FLAG, " + 
				            		"POST_PROCESS_CMD_ALLOWED_FLAG, " +
				            		"CREATION_DATE, " + 
				            		"CREATED_BY_AMUID, " +
				            		"LAST_UPDATE_DATE, " + 
				            		"LAST_UPDATED_BY_AMUID " +
					        FROM + "AM_PROCESS_STEPS ";					            		            
		            		            
				            sqlStatements.put("am_process_steps", lstrSql);
				            
				            lstrSql = SELECT +
				            		" PROGRAM_ID , " + 		
				            		"PROGRAM_NAME, " +
				            		"PROGRAM_DESC, " + 
				            		"PROGRAM_CMD, " + 
				            		"ENABLED_FLAG, " + 
				            		"CANCEL_ALLOWED_FLAG, " + 
				            		"RESUME_ALLOWED_FLAG, " + 
				            		"STANDARD_SUBMISSION_FLAG, " +
				            		"CREATION_DATE, " + 
				            		"CREATED_BY_AMUID, " +
				            		"LAST_UPDATE_DATE, " + 
				            		"LAST_UPDATED_BY_AMUID" +
					        FROM + "AM_PROGRAMS ";					            		            
		            		            
				            sqlStatements.put("am_programs", lstrSql);
				            
			            lstrSql = SELECT +
				            		" PROGRAM_PARAM_ID , " + 		
				            		"PROGRAM_ID, " +
				            		"PARAM_ORDER, " + 
				            		"PARAM_DATA_TYPE, " + 
				            		"PARAM_DATA_FORMAT, " + 
				            		"PARAM_NAME, " + 
				            		"PARAM_DESC, " + 
				            		"MANDATORY_FLAG, " +
				            		"LOV_ID, " +
				            		"DEFAULT_VALUE, " +
				            		"PARENT_PARAM_ID, " + 
				            		"CREATION_DATE, " + 
				            		"CREATED_BY_AMUID, " +
				            		"LAST_UPDATE_DATE, " + 
				            		"LAST_UPDATED_BY_AMUID" +
					        FROM + "AM_PROGRAM_PARAMS ";					            		            
				            sqlStatements.put("am_program_params", lstrSql);
			            
				            // This text carries one ? bind marker for TABLE_GROUP and already
				            // filters on ENABLED_FLAG = 'Y'. Running it needs a prepared statement
				            // with exactly one bound value; a plain Statement cannot supply it.
				            lstrSql = SELECT +
				            		" TABLE_NAME,"
				            		+"TABLE_KEY ,"+
				            		 "TABLE_GROUP,"+
				            		 "PARENT_TABLE_ID,"+ 
			                         "WHERE_CLAUSE"+
					        FROM + "AM_EXPORT_HOME_CONFIG"+
				            " WHERE ENABLED_FLAG = 'Y'"+
				            " AND TABLE_GROUP = ?";
					            		            
				            sqlStatements.put("am_export_home_config", lstrSql);
		
				            // The last column piece ends with a space, and a blank line follows
				            // before the FROM constant. Java joins the concatenation across lines,
				            // so this still forms a single string.
				            lstrSql = SELECT +
						            	" REF_COLUMN_ID," +	
					 					"META_COLUMN_ID," +
					 					"META_CONSTRAINT_ID," +
					 					"WHERE_CLAUSE," +
					 					"CREATION_DATE," +
					 					" CREATED_BY_AMUID, " +
					 					"LAST_UPDATE_DATE, "+
					 					"LAST_UPDATED_BY_AMUID, " +
					 					"PARENT_TABLE_ALIAS, " +
					 				    "REF_TABLE_ALIAS " +
							            		
							        FROM + "XA_REF_COLUMNS ";					            		            
				            sqlStatements.put("xa_ref_columns", lstrSql);
	
				            lstrSql = SELECT +
						            	" REF_DISPLAY_COLUMN_ID," +	
					 					"REF_COLUMN_ID," +
					 					"META_COLUMN_ID," +
					 					"COLUMN_NAME," +
					 					"COLUMN_POSITION," +
					 					"CREATION_DATE," +
					 					" CREATED_BY_AMUID, " +
					 				    "LAST_UPDATE_DATE, " +
					 					"LAST_UPDATED_BY_AMUID " +
							            		
							        FROM + "XA_REF_DISPLAY_COLUMNS ";					            		            
				            sqlStatements.put("xa_ref_display_columns", lstrSql);
		
				            lstrSql = SELECT +
				            		"MAP_DETAIL_ID,"+
				            		"REP_MAP_ID,"+
				            		"ATTR_ID,"+
				            		"MAP_ATTR_VALUE,"+
				            		"ATTR_ORDER,"+
				            		"CREATION_DATE, "+
				            		"CREATED_BY_AMUID, "+
				            		"LAST_UPDATE_DATE, "+
				            		"LAST_UPDATED_BY_AMUID ";
				            sqlStatements.put("am_data_rep_map_detail", lstrSql);
	
				            lstrSql = SELECT +
				            		"META_API_ID,"+
				            		"PLATFORM_ID,"+
				            		"PRODUCT_ID,"+
				            		"API_NAME,"+
				            		"API_DESC,"+
				            		"API_TYPE,"+
				            		"CREATION_DATE,"+
				            		"CREATED_BY_AMUID,"+
				            		"LAST_UPDATE_DATE,"+
				            		"LAST_UPDATED_BY_AMUID";
				            sqlStatements.put("am_meta_api", lstrSql);
	
				            lstrSql = SELECT +
				            		"META_API_TEXT_ID," +
             						 "META_API_ID," +
    								"API_TEXT," +
    								 "CREATION_DATE," +
     								"CREATED_BY_AMUID," +
     								"LAST_UPDATE_DATE," +
     								"LAST_UPDATED_BY_AMUID";
				            sqlStatements.put("am_meta_api_text", lstrSql);
			
				            lstrSql = SELECT +
				            		"STORAGE_ID," +
                                    "STORAGE_TYPE," +
                                    "STORAGE_DESC";
				            sqlStatements.put("am_storage_types", lstrSql);

				            lstrSql = SELECT +
				            		"META_TABLE_ID," +
                                    "TREND_COLUMN," +
                                    "WHERE_CLAUSE," +
				            		"CREATION_DATE," +
								    "CREATED_BY_AMUID," +
					 				"LAST_UPDATE_DATE," +
					 				"LAST_UPDATED_BY_AMUID";					            		            
				            sqlStatements.put("xa_meta_trend_cols", lstrSql);
	
				            lstrSql = SELECT +
				            		"TABLE_TYPE_ID," +
                                    "TYPE_NAME," +
                                    "TYPE_DESC," +
                                    "TYPE_OWNER," +
                                    "CREATE_ORDER," +
				            		"CREATION_DATE," +
								    "CREATED_BY_AMUID," +
					 				"LAST_UPDATE_DATE," +
					 				"LAST_UPDATED_BY_AMUID," +
								    "TOID_NOVALIDATE_FLAG," +
					 					"META_TABLE_ID";
				            sqlStatements.put("xa_table_types", lstrSql);

				            // This put uses a key already stored earlier in the block and replaces
				            // that string with this one.
				            lstrSql = SELECT +
						            	"MAP_DETAIL_ID, " + 
						            	"REP_MAP_ID," +
					 					"ATTR_ID," +
					 					"MAP_ATTR_VALUE," +	
					 					"ATTR_ORDER," +
					 					"CREATION_DATE," +
					 					"CREATED_BY_AMUID," +
					 					"LAST_UPDATE_DATE," +
					 					"LAST_UPDATED_BY_AMUID";
				            sqlStatements.put("am_data_rep_map_detail", lstrSql);

							// Ends with "FROM AM_META_TRIGGERS" and no trailing space, unlike most
							// entries built with the FROM constant.
							lstrSql = SELECT +
				            		"META_TRIGGER_ID, " + 
									"META_TABLE_ID, " + 
									"PRODUCT_FAMILY_VERSION_ID," +
									"OWNER, " +
						            "META_TRIGGER_NAME, " + 
									"META_TRIGGER_DESC, " + 
									"META_TRIGGER_TYPE, " + 
									"META_TRIGGERING_EVENT, " + 
									"META_TABLE_NAME, " + 
									"META_COLUMN_ID, " + 
									"META_COLUMN_NAME , " +
								    "STATUS " +
								    "FROM AM_META_TRIGGERS";					            		            
							sqlStatements.put("am_meta_triggers", lstrSql);

					lstrSql = SELECT +
				            		"META_TRIGGER_PRODUCT_ID, " +
				                    "META_TRIGGER_ID, " +
						            "PRODUCT_ID " +
						            "FROM AM_META_DISABLE_TRIGGERS";
					sqlStatements.put("am_meta_disable_triggers", lstrSql);

					lstrSql = SELECT +
								        "DRIVING_META_TABLE_ID, " +
								        "PROCESS_ID, " +
								        "SUPPORTED_FLAG " +
								       "FROM DD_META_PROCESS_DRIVING_TABLES";					            		            
					 sqlStatements.put("dd_meta_process_driving_tables", lstrSql);

					lstrSql = SELECT +
						            	"DRIVING_TABLE_EXT_ID, " +
						        	    "ENTITY_ID, " +
						         	    "EXT_META_TABLE_ID,  " +
						            	"TO_DRV_TABLE_WHERE_CLAUSE, " +
						            	"FROM_DRV_TABLE_WHERE_CLAUSE, " +
					 					"CREATION_DATE, " +
					 					" CREATED_BY_AMUID, " +
					 					"LAST_UPDATE_DATE, "+
					 					"LAST_UPDATED_BY_AMUID " +
						              		"FROM XA_ENTITY_DRIVING_TABLES_EXT";				            		            
		    					 sqlStatements.put("xa_entity_driving_tables_ext", lstrSql);

				  // A blank continuation line sits inside the concatenation. Java ignores it, so
				  // "REP_TYPE_ID " is followed directly by "FROM AM_PRODUCT_PFV ".
				  lstrSql = SELECT +
						            "PRODUCT_PFV_ID, " +
						        	 "PRODUCT_ID, " +
						             "PRODUCT_FAMILY_VERSION_ID, " +
						        	 "REP_TYPE_ID " +
														        	 
						            "FROM AM_PRODUCT_PFV ";					            		            
				   sqlStatements.put("am_product_pfv", lstrSql);		 

	} 

	/**
	 * Builds "SELECT col1,col2,... FROM tableName" from the columns the database reports for an
	 * empty query on the table, then stores it under tableName.toLowerCase(). That replaces any
	 * hand-written entry of the same name for all later lookups. It returns nothing, so callers
	 * read the result back through getStatement.
	 */
	public void getSelectStatement(String tableName,
			AMConnection amConnection) throws Exception {

		StringBuffer selectStatementBuffer = null;
		String lstrSql = "";
		// The condition 1=2 is false for every row, so the query returns no rows but still yields
		// result-set metadata that lists each column of the table. The table name is placed into
		// the SQL text as given.
		String sqlStr = "SELECT * FROM " + tableName + " WHERE 1=2";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			selectStatementBuffer = new StringBuffer("SELECT ");
			// A new Statement is created on the JDBC connection held by the AMConnection. The
			// finally block closes it, so it is not left open whether the query succeeds or fails.
			stmt = amConnection.getConnection().createStatement();
			rs = stmt.executeQuery(sqlStr);
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			// JDBC column indexes start at 1, so the loop runs from 1 through getColumnCount()
			// inclusive. For a table with columns A and B, the buffer becomes "SELECT A,B," before
			// the trailing comma is removed.
			for (int i = 1; i <= columnCount; i++)
			{				
				selectStatementBuffer.append(rsmd.getColumnName(i));
				selectStatementBuffer.append(",");
				
			}
			// drop the trailing comma after the last column
			selectStatementBuffer.deleteCharAt(selectStatementBuffer.lastIndexOf(","));
			selectStatementBuffer.append(" FROM ");
			selectStatementBuffer.append(tableName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Result set and statement are closed in that order, each only if it was created. A
			// failure while closing propagates out of the method, because the finally block has no
			// catch of its own.
			if(rs!=null)
			{
				rs.close();
			}
			if(stmt!=null)
			{
				stmt.close();
			}
		}
		
		// Concatenating the buffer with an empty string calls its toString, producing the finished
		// statement text. Example: for "AM_LOVS" with columns A and B, the text "SELECT A,B FROM
		// AM_LOVS" is stored under the key "am_lovs".
		lstrSql = selectStatementBuffer + "";
		sqlStatements.put(tableName.toLowerCase(), lstrSql);

	}

	/**
	 * Plain lookup in the shared map. The name is lowercased first, so "AM_LOVS" and "am_lovs"
	 * find the same entry, and a name with no entry returns null. A null name throws
	 * NullPointerException from toLowerCase.
	 */
	public static String getStatement(String istrStatementTable) {
		return sqlStatements.get(istrStatementTable.toLowerCase());
	}
	/**
	 * Builds a SELECT from the live column list that JDBC reports for the table, caches it under
	 * the lowercase name, and returns it. When the database reports no columns, or the lookup
	 * throws, it returns the existing map entry instead (which may be null) and stores nothing.
	 */
	public static String getStatement(String istrStatementTable, AMConnection amConnection) throws Exception{

		StringBuffer selectStatementBuffer = null;
		String lstrSql = "";
		ResultSet rs = null;
		try
		{
			selectStatementBuffer = new StringBuffer("SELECT ");
			DatabaseMetaData md = amConnection.getConnection().getMetaData();
			// The owner chooses the schema whose columns are read: the configured schema name,
			// uppercased, when one is set, otherwise the login user id, uppercased. For example, a
			// schema name of "archiver" searches schema "ARCHIVER".
			String owner = null;
			if(amConnection.getDBParamsBean().getDBSchemaName()!=null)
			{
				owner = amConnection.getDBParamsBean().getDBSchemaName().toUpperCase();
			}
			else
			{
				owner =amConnection.getDBParamsBean().getDBUserid().toUpperCase();
			}
			// DatabaseMetaData.getColumns takes catalog, schema pattern, table-name pattern and
			// column-name pattern. A null catalog and null column pattern leave those
			// unrestricted. The table name is used as given, with no case change, and "_" and "%"
			// in it act as LIKE-style wildcards.
			rs = md.getColumns(null,owner, istrStatementTable, null);
			int columnCount = 0;
			// Column 4 of a getColumns row is COLUMN_NAME. JDBC orders these rows by catalog,
			// schema, table and ordinal position, so for a single matching table the SELECT lists
			// columns in table order. The counter records whether any row came back.
			while (rs.next()) {
				  selectStatementBuffer.append(rs.getString(4));
				  selectStatementBuffer.append(",");
				  columnCount++;
			  }
			// No matching columns, for example when the name's case does not match how the
			// database stores it, falls back to the hand-written map entry for the name. In that
			// case the map is not changed.
			if (columnCount == 0)
			{
				return sqlStatements.get(istrStatementTable.toLowerCase());
			}
			// At least one column was appended, so the buffer ends in a comma, and deleting its
			// last character removes it. With columns A and B, "SELECT A,B," becomes "SELECT A,B"
			// before " FROM " and the table name are added.
			selectStatementBuffer.deleteCharAt(selectStatementBuffer.length()-1);
			selectStatementBuffer.append(" FROM ");
			selectStatementBuffer.append(istrStatementTable);
		}
		catch(Exception e)
		{
			// Failures are printed and not rethrown. The method then stores nothing and returns
			// the entry already held for the name, or null. Only an exception from closing the
			// result set leaves the method.
			e.printStackTrace();
			return sqlStatements.get(istrStatementTable.toLowerCase());
		}
		finally
		{
			// Only the result set is closed here, whether the method leaves normally or through
			// one of its early returns.
			if(rs!=null)
			{
				rs.close();
			}
		}
		
		lstrSql = selectStatementBuffer + "";
		// The finished statement is printed to standard output on each successful build, before it
		// is cached.
		System.out.println("lstrSql="+lstrSql);
		// Caching under the lowercase name makes later getStatement(name) calls return this live
		// list instead of the hand-written one, until another put replaces it.
		sqlStatements.put(istrStatementTable.toLowerCase(), lstrSql);
		return lstrSql;
		
	}

}
