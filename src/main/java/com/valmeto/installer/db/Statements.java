/*
 * Holds the SQL text that the installer sends to set up and register its home schema on Oracle,
 * Microsoft SQL Server or DB2. Values reach the database in two ways: a "?" marker is bound
 * through a JDBC prepared statement, while an &name token is replaced in the text itself. A token
 * inside quotes, such as '&version', becomes a string literal; a bare one, such as &productId or
 * &startDateTime, must be a number or SQL expression. Many statements come in one variant per
 * database, differing in date functions, key generation and catalog views.
 */
package com.valmeto.installer.db;

/**
 * Holds different SQL statements involved in the code. Strings like
 * (&Str) are place holders that must be replaced with the proper values
 * before the SQL statements is sent.
 */
public class Statements 
{
    public static String PLATFORM_AM_PLATFORMS_SELECT =
        "select PLATFORM_ID from AM_PLATFORMS " +
        "WHERE PLATFORM_ID NOT IN(27)";

    /**
     * The single "?" is bound to a platform ID, so each call reads the name of one platform.
     */
    public static String PLATFORM_GET_AM_PLATFORM_NAME_BY_PROVIDING_ID_SELECT =
        "select PLATFORM_NAME from AM_PLATFORMS " +
        "WHERE PLATFORM_ID = ?";

    /**
     * Both sides are upper-cased, so a name or version typed in any case still matches the stored
     * row.
     */
    public static String PLATFORM_AM_PLATFORM_ID_SELECT = 
        "select PLATFORM_ID from AM_PLATFORMS " +
        "WHERE UPPER(PLATFORM_NAME) = UPPER('&platformName') " +
        "AND UPPER(VERSION) = UPPER('&version') AND DRIVER_TYPE = 4";
    
    /**
     * The four registration inserts below differ only in product ID, short name, displayed name
     * and flags, all with release 5.3. Running PLATFORM_GET_AM_PRODUCT_REGISTERED_SELECT first
     * shows whether an ID is already present, so a second row is not written for it.
     */
    public static String ARCHIVE_REGISTER_AM_PRODUCTS_INSERT = 
        "INSERT INTO AM_PRODUCTS(PRODUCT_ID, SHORT_NAME, " +
        "DISPLAYED_NAME, " +
        "UI_INSTALLABLE_FLAG, LICENSED_FLAG, FORM_ASSIGNABLE_FLAG, " +
        "RELEASE_NUMBER, " +
        "PATCH_NUMBER, METADATA_RELEASE_NUMBER, METADATA_PATCH_NUMBER, " +
        "DASHBOARD_FLAG, DEPLOY_FLAG) " +
        "VALUES(3, 'ARC', 'Data Archive', 'Y', 'Y', 'N', 5.3, " +
        "NULL,5.3, NULL, 'Y', 'Y')";

    public static String SUBSET_REGISTER_AM_PRODUCTS_INSERT = 
        "INSERT INTO AM_PRODUCTS(PRODUCT_ID, SHORT_NAME, " + 
        "DISPLAYED_NAME, " + 
        "UI_INSTALLABLE_FLAG, LICENSED_FLAG, FORM_ASSIGNABLE_FLAG, " +
        "RELEASE_NUMBER, " +
        "PATCH_NUMBER, METADATA_RELEASE_NUMBER, METADATA_PATCH_NUMBER, " +
        "DASHBOARD_FLAG, DEPLOY_FLAG) " +
        " VALUES(4, 'SUB', 'Data Subset', 'Y', 'Y', null, 5.3, " +
        "NULL,5.3, NULL, 'N', 'Y')";
    
    public static String PRIVACY_REGISTER_AM_PRODUCTS_INSERT = 
        "INSERT INTO AM_PRODUCTS(PRODUCT_ID, SHORT_NAME, " +
        "DISPLAYED_NAME, " +
        "UI_INSTALLABLE_FLAG, LICENSED_FLAG, FORM_ASSIGNABLE_FLAG, " +
        "RELEASE_NUMBER, " +
        "PATCH_NUMBER, METADATA_RELEASE_NUMBER, METADATA_PATCH_NUMBER, " +
        "DASHBOARD_FLAG, DEPLOY_FLAG) " +
        "    VALUES(20, 'SEC', 'Data Privacy', 'Y', 'Y', null, 5.3, " +
        "NULL,5.3, NULL, 'Y', 'Y')";

    public static String PLATFORM_REGISTER_AM_PRODUCTS_INSERT = 
        "INSERT INTO AM_PRODUCTS(PRODUCT_ID, SHORT_NAME, " +
        "DISPLAYED_NAME, " +
        "UI_INSTALLABLE_FLAG, LICENSED_FLAG, FORM_ASSIGNABLE_FLAG, " +
        "RELEASE_NUMBER, " +
        "PATCH_NUMBER, METADATA_RELEASE_NUMBER, METADATA_PATCH_NUMBER, " +
        "DASHBOARD_FLAG, DEPLOY_FLAG) " +
        "VALUES(0, 'AM', 'Platform', 'N', 'Y', NULL, 5.3, NULL,5.3," +
        "NULL, 'N', 'N')";
    
    /**
     * Counts only patches with status 'C', so a run that was inserted but never completed counts
     * as 0. For example, after the insert below the count is 0, and after the update it is 1.
     */
    public static String PLATFORM_AM_PRODUCT_PATCHES_SELECT = "SELECT COUNT(*) cnt FROM AM_PRODUCT_PATCHES " +
        "WHERE PATCH_NUMBER = '&patchNumber' AND PATCH_VERSION =  '&patchVersion' AND " +
        "PATCH_STATUS_FLAG='C' "    ;
    
    /**
     * Starts a patch record with status 'R' and a null end date. &startDateTime is unquoted, so it
     * must be a date expression valid for the target database.
     */
    public static String PLATFORM_REGISTER_AM_PRODUCT_PATCHES_INSERT = 
        "INSERT INTO AM_PRODUCT_PATCHES(PRODUCT_ID, PATCH_NUMBER, " +
        "PATCH_VERSION, PATCH_TYPE, PATCH_DESC, PATCH_START_DATE, " +
        "PATCH_END_DATE, PATCH_STEP_VALUE, PATCH_STATUS_FLAG, APPLIED_BY, " +
        "PATCH_OBJECTS, TOTAL_STEPS, ATTRIBUTE1, ATTRIBUTE2, ATTRIBUTE3, " +
        "ATTRIBUTE4, ATTRIBUTE5, COMPONENT_ID)     " +
        "VALUES(0, '&patchNumber', '&patchVersion', 'Release', '&patchDesctription', " +
        "&startDateTime, null, 0, 'R', 'Informatica ILM', 'Misc', " +
        "0, '', '', '', '', '', 0)";
    
    /**
     * Moves a patch from 'R' to 'C' and stamps its end date. Only rows still at 'R' change, so
     * running it twice leaves the first end date in place.
     */
    public static String PLATFORM_REGISTER_AM_PRODUCT_PATCHES_UPDATE = "UPDATE AM_PRODUCT_PATCHES SET " +
        "PATCH_END_DATE = &endDateTime , PATCH_STATUS_FLAG = 'C' " +
		"WHERE PATCH_NUMBER = '&patchNumber' AND PATCH_VERSION = '&patchVersion' AND PATCH_STATUS_FLAG = 'R'";
	
	/**
	 * &productId sits outside quotes, so it must be a bare number: replacing it with 3 gives
	 * "SELECT COUNT(*) FROM AM_PRODUCTS WHERE PRODUCT_ID = 3", which matches the row written by
	 * the archive insert.
	 */
	public static String PLATFORM_GET_AM_PRODUCT_REGISTERED_SELECT =
		"SELECT COUNT(*) FROM AM_PRODUCTS WHERE PRODUCT_ID = &productId";

    public static String PLATFORM_GET_AM_ALL_PRODUCTS_REGISTERED_SELECT =
            "SELECT PRODUCT_ID, SHORT_NAME , DISPLAYED_NAME " +
			" FROM AM_PRODUCTS";
    
    /**
     * Returns the family version IDs that have no AM_PRODUCT_PFV row for the product bound to "?".
     * Under SQL NOT IN rules, a NULL ID in the subquery makes the result empty.
     */
    public static String PLATFORM_GET_UNREGISTERD_PFV =
            "select PRODUCT_FAMILY_VERSION_ID" +
					" from AM_PRODUCT_FAMILY_VERSIONS" +
                    " where PRODUCT_FAMILY_VERSION_ID not in" +
                    " (select distinct PRODUCT_FAMILY_VERSION_ID" +
                    " from AM_PRODUCT_PFV where PRODUCT_ID = ?)";

    /**
     * A count above zero means the menu row exists and is enabled.
     */
    public static String VISUALIZATION_INSTALLED =
        "select count(*) from AM_WEB_MENUS" +
        " where MENU_ID = 2141 and ENABLED_FLAG = 'Y'";
    
    /**
     * Asks the same question as PLATFORM_GET_AM_PRODUCT_REGISTERED_SELECT, but binds the ID
     * through "?" instead of text replacement.
     */
    public static String PLATFORM_GET_WHETHER_PRODUCT_REGISTERED_SELECT =
            "SELECT COUNT(*) FROM AM_PRODUCTS" +
			" WHERE PRODUCT_ID = ?";
    
/**************************************************************************************************\
 			***************** Oracle home Statements **********************
\*************************************************************************************************/            
	public static String  PLATFORM_ANALYZE_HOME_ORACLE = 
		"begin dbms_stats.gather_schema_stats(''||USER||'', " +
        "cascade=>true, estimate_percent=>10); END;";
	
	/**
	 * Creates the administrator as user 0, with a password change forced at first login. &encPwd
	 * must already hold the encrypted value, because the text is stored as given.
	 * DELETE_FROM_AM_USERS removes this same row, so the two can be run as a pair.
	 */
	public static String PLATFORM_CREATE_USER_ORACLE = 
	    "INSERT INTO am_users(user_id, user_name, full_name, " +
        "organization_name, " +
		"email_address, enabled_flag,start_date_active,encrypted_password, " +
        "require_password_change_flag,creation_date,created_by_amuid," +
		"last_update_date,last_updated_by_amuid )" +
        " VALUES " +
		"(0, 'AMADMIN', 'Administrator','Your Company Name'," +
		"'Your Company Email', 'Y',SYSDATE, '&encPwd', 'Y',SYSDATE," +
        " 0, SYSDATE,0)";
	
/******************************************************************************************************\
 *************************Microsoft SQL Server Statements ******************************
\***********************************************************************************************************/ 

	
	public static String PLATFORM_CREATE_USER_MICROSOFT_SQL_SERVER =
		"INSERT INTO AM_USERS(USER_ID, USER_NAME, FULL_NAME, " +
        "ORGANIZATION_NAME, " +
		"EMAIL_ADDRESS, ENABLED_FLAG,START_DATE_ACTIVE,ENCRYPTED_PASSWORD, " +
        "REQUIRE_PASSWORD_CHANGE_FLAG,CREATION_DATE,CREATED_BY_AMUID," +
		"LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID )" +
        " VALUES " +
		"(0, 'AMADMIN', 'Administrator','Your Company Name', " +
        "'Your Company Email', 'Y',GETDATE(), '&encPwd', 'Y',GETDATE(), " +
        "0, GETDATE(),0)";

/**************************************************************************************************************************\ 
 *************************************DB2 Statements User**************************************                            
\**************************************************************************************************************************/


	public static String PLATFORM_CREATE_USER_DB2 = 
        "INSERT INTO am_users(user_id, user_name, full_name, " +
        "organization_name, " +
		"email_address, enabled_flag,start_date_active,encrypted_password, " +
        "require_password_change_flag,creation_date,created_by_amuid," +
		"last_update_date,last_updated_by_amuid )" +
        " VALUES " +
		"(0, 'AMADMIN', 'Administrator','Your Company Name'," +
		"'Your Company Email', 'Y',CURRENT TIMESTAMP, '&encPwd', 'Y'," +
        "CURRENT TIMESTAMP, 0, CURRENT TIMESTAMP,0)";
		
    /**
     * SQL Server rejects explicit values for an identity column unless this is ON, and only one
     * table per session may have it ON. Pair each ON with SET_IDENTITY_INSERT_OFF for the same
     * table before moving to another.
     */
    public static String SET_IDENTITY_INSERT_ON =
        "SET IDENTITY_INSERT &tableName ON";

    public static String SET_IDENTITY_INSERT_OFF =
        "SET IDENTITY_INSERT &tableName OFF";
    
	public static String DELETE_FROM_AM_USERS = 
		"DELETE FROM AM_USERS WHERE  USER_ID = 0";
			
		/**
		 * Unlike PLATFORM_AM_PLATFORM_ID_SELECT, this compares the name exactly and ignores the
		 * version, so the case of &platformName must match the stored name.
		 */
		public static String PLATFORM_SELECT_PLATFORM_NAME_SELECT =
		    "SELECT PLATFORM_ID FROM AM_PLATFORMS WHERE " +
			"PLATFORM_NAME = '&platformName' " +
            "AND DRIVER_TYPE = 4";
		
		/**
		 * Writes the home repository as REP_ID 0. The attribute inserts below hard-code REP_ID 0,
		 * which ties them to this row. &dateCol appears twice, so every occurrence must be
		 * replaced, and it must be a date expression for the target database.
		 */
		public static String PLATFORM_DATA_REPOSITORY_INSERT =
		    "INSERT INTO AM_DATA_REPOSITORY (REP_ID,PLATFORM_ID,PRODUCT_FAMILY_VERSION_ID," +
			"REP_NAME,REP_DESC,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE," +
            "LAST_UPDATED_BY_AMUID,REP_TYPE_ID,PRODUCT_ID) " +
            "VALUES (0,&DBPlatformID,0,'Informatica ILM Home','Informatica ILM Home Repository'," +
			"&dateCol, 0, &dateCol, 0,0,0)" ;
		
		/**
		 * The Oracle variant takes the new key from a sequence. The first "?" is the attribute ID
		 * and the second is its value.
		 */
		public static String PLATFORM_INSERT_DATA_REP_ATTR_ORACLE =
		    "INSERT INTO AM_DATA_REP_ATTR_VALUES" +
			" (ATTR_VALUE_ID,ATTR_ID,REP_ID,ATTR_VALUE," +
		    "CREATION_DATE,CREATED_BY_AMUID," +
            "LAST_UPDATE_DATE," +
			"LAST_UPDATED_BY_AMUID)" +
            " VALUES (AM_DATA_REP_ATTR_VALUES_S.nextval, ? , 0,?,SYSDATE,0," +
			"SYSDATE,0)";
		
		/**
		 * The DB2 variant reads the same sequence with NEXT VALUE FOR and uses CURRENT TIMESTAMP
		 * for the dates.
		 */
		public static String PLATFORM_INSERT_DATA_REP_ATTR_DB2 =
		    "INSERT INTO AM_DATA_REP_ATTR_VALUES (ATTR_VALUE_ID,ATTR_ID,REP_ID,ATTR_VALUE," +
			"CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID) " +
			"VALUES (NEXT VALUE FOR AM_DATA_REP_ATTR_VALUES_S,?,0,?," +
            "CURRENT TIMESTAMP,0,CURRENT TIMESTAMP,0)";
		
		/**
		 * ATTR_VALUE_ID is left out here, so the SQL Server table must generate it. The two "?"
		 * markers shift one position earlier in the column list than in the other variants.
		 */
		public static String PLATFORM_INSERT_DATA_REP_ATTR_MICROSOFT_SQL_SERVER =
		    "INSERT INTO AM_DATA_REP_ATTR_VALUES " +
            "(ATTR_ID,REP_ID,ATTR_VALUE,CREATION_DATE," +
			"CREATED_BY_AMUID," +
            "LAST_UPDATE_DATE,LAST_UPDATED_BY_AMUID) " +
			"VALUES ( ?,0 ,?,GETDATE(),0,GETDATE(),0)";
		
/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ORACLE DB STATEMENTS~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/         
		
		public static String CREATE_TABLESPACE_ORACLE = 
			"CREATE TABLESPACE &tspaceName  DATAFILE '&datafileName' " +
		    "SIZE &tspaceSize M  " +
            " DEFAULT STORAGE ( INITIAL 1M  NEXT 1M MINEXTENTS 1 MAXEXTENTS " +
            " UNLIMITED PCTINCREASE 0 )";
		
		/**
		 * The password sits in double quotes, which in Oracle makes it a quoted identifier, so its
		 * case and special characters are kept.
		 */
		public static String CREATE_DBUSER_ORACLE = 
			"CREATE USER  &dbUserName IDENTIFIED BY  \"&dbpwd\"  " + 
			"DEFAULT TABLESPACE &defaultTablespace ";
		
		public static String GRANT_PRIVILEGES_ORACLE = 
			" GRANT CONNECT , ALTER SESSION, CREATE DATABASE LINK," +
            "CREATE PUBLIC DATABASE LINK,DROP PUBLIC DATABASE LINK," +
            " CREATE PROCEDURE, CREATE SESSION ,\tCREATE TABLE ,\t" +
			"CREATE TYPE ,\tCREATE VIEW, ON COMMIT REFRESH , CREATE SYNONYM ," +
			"CREATE SEQUENCE, CREATE TRIGGER  to &dbUserName";
		
		/**
		 * Without a quota on the tablespace, the new user could hold objects but not store rows in
		 * it.
		 */
		public static String GRANT_PRIVILEGES_ON_TABLESPACE_ORACLE = 
			" ALTER USER &dbUserName QUOTA UNLIMITED ON &tablespaceName";
		
		public static String GRANT_DEFAULT_ROLE_PRIVILEGES_ORACLE = 
			" ALTER USER &dbUserName DEFAULT ROLE ALL";
		
		/**
		 * The three Oracle existence checks return a row when the name exists in any case. A
		 * caller can test for an empty result before creating the user or tablespace. The
		 * dba_tablespaces view needs more privileges than user_tablespaces, which explains why
		 * both forms are kept.
		 */
		public static String DOES_DBSCHEMA_EXISTS_ORACLE = 
            "select USERNAME " +
			" from all_users " +
			" WHERE UPPER(USERNAME) = UPPER('&dbUserName')";
		
		public static String DOES_TABLESPACE_EXISTS_IN_DBA_TABLESPACES_ORACLE = 
			"SELECT tablespace_name " +
			" FROM dba_tablespaces " +
			" WHERE upper(tablespace_name) = UPPER('&tablespaceName')";				
		
		public static String DOES_TABLESPACE_EXISTS_IN_USER_TABLESPACES_ORACLE = 
			"SELECT tablespace_name " +
            " FROM user_tablespaces " +
			" WHERE upper(tablespace_name) = UPPER('&tablespaceName')";
		
/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~SQL SERVER Statements~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/                     
		public static String CREATE_DATABASE_MICROSOFT_SQL_SERVER = "CREATE DATABASE  &dbName";
		
		/**
		 * Creates the server login with &dbName as its default database, so the database must
		 * exist first. ADD_USER_TO_DATABASE, SET_DEFAULT_SCHEMA and GRANT_ROLE_DBOWNER then act
		 * inside the current database, which SET_CURRENT_DATABASE selects.
		 */
		public static String CREATE_USER_LOGIN_MICROSOFT_SQL_SERVER = 
			"sp_addlogin @loginame =  '&userName', " +
            "@passwd = '&dbPwd', " +
            "@defdb = '&dbName'";
		
		public static String ADD_USER_TO_DATABASE_MICROSOFT_SQL_SERVER = "sp_adduser  &userName";

		public static String SET_DEFAULT_SCHEMA_MICROSOFT_SQL_SERVER = 
            "ALTER USER &userName WITH DEFAULT_SCHEMA = [dbo]";	
		
		public static String GRANT_ROLE_DBOWNER_TO_USER_MICROSOFT_SQL_SERVER =
            "sp_addrolemember 'db_owner', '&userName'";
				
		public static String SET_CURRENT_DATABASE_MICROSOFT_SQL_SERVER = "use &dbName";
		
		public static String DOES_DBSCHEMA_EXISTS_MICROSOFT_SQL_SERVER =
            "select name " +
			"from master.dbo.sysdatabases " +
			"where UPPER(name) = UPPER('&dbName')";
		
		
		/**
		 * The database is named in the text after "Use master", so the filegroup is added while
		 * master is current.
		 */
		public static String CREATE_FILEGROUP_MICROSOFT_SQL_SERVER =
            "Use master " +
            "Alter database &dbName add filegroup &fileGroupName";
		
		/**
		 * &fileGroupName appears twice, as the logical file name and as the target filegroup, so
		 * every occurrence must be replaced. &fileSize is in megabytes.
		 */
		public static String CREATE_DATAFILE_MICROSOFT_SQL_SERVER =
            "Alter database &dbName ADD FILE( NAME= '&fileGroupName', " +
			"FILENAME= '&fileLocation', SIZE=  &fileSize MB)TO FILEGROUP " +
			"&fileGroupName";
		
		/**
		 * &dbName forms the first part of a three-part name: replacing it with ILMDB gives
		 * "ILMDB.dbo.sysfilegroups", so the query can run from any current database.
		 */
		public static String DOES_FILEGROUP_EXISTS_MICROSOFT_SQL_SERVER =
            "SELECT groupname " +
			"from &dbName.dbo.sysfilegroups " +
			"where  UPPER(groupname) = UPPER('&fileGroupName')";
		
		/**
		 * Looks up the data file by the filegroup name, which matches
		 * CREATE_DATAFILE_MICROSOFT_SQL_SERVER naming the file after its filegroup.
		 */
		public static String DOES_DATAFILE_EXISTS_MICROSOFT_SQL_SERVER  = 
            "SELECT name " +
			"from &dbName.dbo.sysfiles " +
			"where  UPPER(name) = UPPER('&fileGroupName')";
			
         /**
          * There is no WHERE clause, so every row in AM_PRODUCTS receives the same patch number
          * and release.
          */
         public static String UPDATE_AM_PRODUCTS_VERSION_AND_PATCHNUMBER = 
           "UPDATE AM_PRODUCTS  set PATCH_NUMBER = '&patchNumber' , " +
           "RELEASE_NUMBER = '&patchVersion'";
         
         /**
          * Sorted newest first, so the first row read holds the most recent patch number.
          */
         public static String SELECT_AM_PRODUCTS = 
        	     "select PATCH_NUMBER from AM_PRODUCT_PATCHES order by PATCH_START_DATE desc";
         
         /**
          * Keeps only patch numbers starting with 'ILM Engine'. The first row is therefore the
          * latest engine patch.
          */
         public static String SELECT_ENGINE_VERSION =
             "SELECT PATCH_NUMBER FROM AM_PRODUCT_PATCHES " + 
             "WHERE PATCH_NUMBER LIKE 'ILM Engine%' ORDER BY PATCH_START_DATE DESC";
                  
         /**
          * The table name bound to "?" is compared exactly, while the owner is upper-cased, so the
          * caller must pass the table name in its stored case.
          */
         public static String SELECT_DOES_TABLE_EXISTS_ORACLE = 
        		 "SELECT COUNT(*) " + 
           		 "FROM ALL_TABLES " + 
           		 "WHERE TABLE_NAME= ? " +
        		 "AND OWNER = UPPER('&schemaName')";
           
         /**
          * &schemaName here names the database that holds the sys.tables view, following the same
          * three-part naming as the filegroup checks.
          */
         public static String SELECT_DOES_TABLE_EXISTS_SQL_SERVER = 
        		 "SELECT COUNT(*) FROM &schemaName.sys.tables " +
        		 "WHERE name = ?";
         
         public static String SELECT_DOES_TABLE_EXISTS_DB2 = 
        		 "SELECT COUNT(*) " + 
        		 "FROM SYSIBM.SYSTABLES " + 
        		 "WHERE NAME = ? " +
        		 "AND CREATOR = UPPER('&schemaName')";

         /**
          * For example, a file location /db/ilm01 and a size of 500 give "USING (FILE '/db/ilm01'
          * 500 M)".
          */
         public static String CREATE_TABLESPACE_DB2 =
             "CREATE REGULAR TABLESPACE &tablespaceName MANAGED BY DATABASE " +
             "USING (FILE '&fileLocation' &fileSize M)";

         public static String GRANT_PRIVILEGES_DB2 =
             "GRANT CREATETAB, BINDADD, CONNECT ON DATABASE TO USER &dbUserName";

         public static String GRANT_USE_OF_TABLESPACE_DB2 =
             "GRANT USE OF TABLESPACE &tablespaceName TO USER &dbUserName";

         /**
          * &dbUserName appears twice, as the schema name and as its owner, so every occurrence
          * must be replaced.
          */
         public static String CREATE_SCHEMA_DB2 =
             "CREATE SCHEMA &dbUserName AUTHORIZATION &dbUserName";
         
         public static String CREATE_DATAFILE_DB2 =
             "ALTER TABLESPACE &fileGroupName " + 
     		 "ADD (FILE '&fileLocation' &fileSize M)";
         
         /**
          * Unlike most checks, this compares TBSPACE exactly, so &tablespaceName must be given in
          * the case DB2 stored it.
          */
         public static String DOES_TABLESPACE_EXIST_DB2 = 
        		 "select * from SYSIBM.SYSTABLESPACES where TBSPACE = '&tablespaceName'";
         
         public static String DOES_DATAFILE_DB2 = 
         	"SELECT CONTAINER_NAME AS name " + 
         	"from SYSIBMADM.CONTAINER_UTILIZATION " + 
         	"where  UPPER(TBSP_NAME) = UPPER('&fileGroupName')" ;
         
         /**
          * All four values are bound in order: start date, creation date, last update date, then
          * product ID. Every role row of that product receives the same dates.
          */
         public static String UPDATE_AM_PRODUCT_USER_ROLES_DATE_FIELDS = 
        		 "UPDATE AM_PRODUCT_USER_ROLES  " +
        		 "SET START_DATE = ?, " +
        		 "CREATION_DATE = ? ," +
        		 "LAST_UPDATE_DATE = ?" +  
                 "     WHERE PRODUCT_ID = ?";

         /**
          * Returns a count rather than rows: 0 means the schema is absent. The match is exact, so
          * &schemaName must be in stored case.
          */
         public static String DOES_DBSCHEMA_EXISTS_DB2 =
         	"select COUNT(*) " +
         	"from syscat.schemata " +
         	"where SCHEMANAME='&schemaName'";

    }
