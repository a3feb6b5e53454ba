/*
 * Collects string constants for the constraint management code: path strings that locate metadata
 * elements and attributes, the literal values those attributes can hold, and names for caches,
 * operations, batch update fields, prefixes and executors. Every field is a static final String
 * set from a constant expression, so Java copies each value into the classes that read it at
 * compile time, and changing a value means recompiling those classes. The class has no state and
 * no methods.
 */
package com.valmeto.installer.constraintManagement.constants;

/**
 * MapgenStringConstants.java - String constants
 */
public class MapgenStringConstants {

	// metadata xpath string constants
	public static final String SOURCE_databasetype = "SOURCE@databasetype";
	/**
	 * Each path string reads as element names joined by slashes from the outer element inward,
	 * then @ and one attribute name; for example, SOURCE/SOURCEFIELD@name ends at the name
	 * attribute of SOURCEFIELD under SOURCE.
	 */
	public static final String SOURCE_SOURCEFIELD_name = "SOURCE/SOURCEFIELD@name";
	public static final String CONSTRAINT_name = "CONSTRAINT@name";
	public static final String ENTITY_ENTITYPARAMETER_name = "ENTITY/ENTITYPARAMETER@name";
	public static final String ENTITY_ENTITYSOURCE_dbdname = "ENTITY/ENTITYSOURCE@dbdname";
	public static final String ENTITY_ENTITYSOURCE_source = "ENTITY/ENTITYSOURCE@source";
	/**
	 * The SOURCECRITERIA and LIMITCRITERIA paths differ only in their last element, and both end
	 * at criterianame.
	 */
	public static final String ENTITY_ENTITYSOURCE_SOURCECRITERIA_criterianame = "ENTITY/ENTITYSOURCE/SOURCECRITERIA@criterianame";
	public static final String ENTITY_ENTITYSOURCE_LIMITCRITERIA_criterianame = "ENTITY/ENTITYSOURCE/LIMITCRITERIA@criterianame";
	public static final String ENTITY_name = "ENTITY@name";
	public static final String ENTITY_entitycriteria = "ENTITY@entitycriteria";

	// metadata value string constants
	public static final String Inplace = "Inplace";
	/**
	 * These values keep their exact capitals and inner spaces, so String.equals finds Verbose Data
	 * and Verbose data to be different.
	 */
	public static final String Instream = "Instream";
	public static final String Bulk = "Bulk";
	public static final String Normal = "Normal";
	public static final String Terse = "Terse";
	public static final String Verbose_Data = "Verbose Data";
	public static final String Verbose_Initialization = "Verbose Initialization";
	public static final String Key_range = "Key range";
	public static final String Database = "Database";
	public static final String Round_Robin = "Round Robin";
	public static final String Pass_Through = "Pass Through";
	public static final String Hash_auto_keys = "Hash auto keys";
	public static final String Hash_user_keys = "Hash user keys";
	/**
	 * Although this sits among the values, it is a path string, as are the later GLOBALCONTROL and
	 * SOURCE entries that contain a slash or @.
	 */
	public static final String GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_PARTITION_type = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/PARTITION@type";
	public static final String JDBC_Connection = "JDBC Connection";
	public static final String GLOBALCONTROL_JDBCCONNECTION_driver = "GLOBALCONTROL/JDBCCONNECTION@driver";
	public static final String Dictionary = "Dictionary";
	public static final String Custom_Mapplet = "Custom Mapplet";
	public static final String Staging = "Staging";
	public static final String Teradata_ODBC = "Teradata ODBC";
	public static final String Source = "Source";
	public static final String Target = "Target";
	public static final String Storage = "Storage";
	public static final String SOURCE_SOURCEFIELD_ASSIGNMENT_name = "SOURCE/SOURCEFIELD/ASSIGNMENT@name";
	public static final String GLOBALCONTROL_CONNECTION_type = "GLOBALCONTROL/CONNECTION@type";
	public static final String SOURCE_SOURCEFIELD_ASSIGNMENT_maskingtype = "SOURCE/SOURCEFIELD/ASSIGNMENT@maskingtype";
	public static final String GLOBALCONTROL_DBDCONTROL_CONNECTION_type = "GLOBALCONTROL/DBDCONTROL/CONNECTION@type";
	public static final String Name = "Name";
	public static final String Variable = "Variable";
	public static final String GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_CONNECTION_type = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION@type";
	public static final String GLOBALCONTROL_CONNECTION_context = "GLOBALCONTROL/CONNECTION@context";
	public static final String GLOBALCONTROL_DBDCONTROL_CONNECTION_context = "GLOBALCONTROL/DBDCONTROL/CONNECTION@context";
	public static final String GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_CONNECTION_context = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/CONNECTION@context";
	public static final String SOURCE_SOURCEFIELD_datatype = "SOURCE/SOURCEFIELD@datatype";
	/**
	 * This is the deepest path here, four elements below GLOBALCONTROL before the attribute.
	 */
	public static final String GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_SOURCEFIELDCONTROL_CONNECTION_context = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL/CONNECTION@context";
	public static final String GLOBALCONTROL_DBDCONTROL_name = "GLOBALCONTROL/DBDCONTROL@name";
	public static final String GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_name = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL@name";
	public static final String GLOBALCONTROL_DBDCONTROL_SOURCECONTROL_SOURCEFIELDCONTROL_name = "GLOBALCONTROL/DBDCONTROL/SOURCECONTROL/SOURCEFIELDCONTROL@name";
	/**
	 * True and False hold capitalised text, not booleans. Boolean.parseBoolean ignores case and
	 * would read True as true, but an equals check against true would fail.
	 */
	public static final String True = "True";
	/**
	 * Ends in @* instead of an attribute name; in XPath, * after @ selects every attribute of the
	 * element, here ASSIGNMENTPARAMETERS.
	 */
	public static final String SOURCE_SOURCEFIELD_ASSIGNMENT_ASSIGNMENTPARAMETERS_ALL = "SOURCE/SOURCEFIELD/ASSIGNMENT/ASSIGNMENTPARAMETERS@*";
	public static final String False = "False";
	public static final String Replace = "Replace";
	public static final String Reuse = "Reuse";
	/**
	 * Ends in a bare @ with the attribute name left off, so GLOBALCONTROL_ATTRIBUTE_ + "name"
	 * gives GLOBALCONTROL/ATTRIBUTE@name.
	 */
	public static final String GLOBALCONTROL_ATTRIBUTE_ = "GLOBALCONTROL/ATTRIBUTE@";
	public static final String PLAN_name = "PLAN@name";
	public static final String EOF = "EOF";
	public static final String Direct = "Direct";
	public static final String SOURCE_SOURCEFIELD_precision = "SOURCE/SOURCEFIELD@precision";
	public static final String Indirect = "Indirect";
	public static final String SOURCE_FLATFILE_filetype = "SOURCE/FLATFILE@filetype";
	public static final String SOURCE_FLATFILE_delimited = "SOURCE/FLATFILE@delimited";
	public static final String SOURCE_FLATFILE_delimiters = "SOURCE/FLATFILE@delimiters";
	public static final String SOURCE_FLATFILE_skiprows = "SOURCE/FLATFILE@skiprows";
	public static final String SOURCE_SOURCEFIELD_scale = "SOURCE/SOURCEFIELD@scale";
	public static final String SOURCE_FLATFILE_consecdelimitersasone = "SOURCE/FLATFILE@consecdelimitersasone";
	public static final String SOURCE_FLATFILE_multidelimitersasand = "SOURCE/FLATFILE@multidelimitersasand";
	public static final String SOURCE_FLATFILE_striptrailingblanks = "SOURCE/FLATFILE@striptrailingblanks";
	public static final String Yes = "Yes";
	public static final String No = "No";
	public static final String SOURCE_FLATFILE_linesequential = "SOURCE/FLATFILE@linesequential";
	public static final String SOURCE_FLATFILE_keepescapechar = "SOURCE/FLATFILE@keepescapechar";
	public static final String SOURCE_name = "SOURCE@name";
	public static final String SOURCE_FLATFILE_shiftsensitivedata = "SOURCE/FLATFILE@shiftsensitivedata";
	public static final String SOURCE_FLATFILE_repeatable = "SOURCE/FLATFILE@repeatable";
	public static final String SOURCE_FLATFILE_padbytes = "SOURCE/FLATFILE@padbytes";
	public static final String SOURCE_FLATFILE_skiptrailingbytes = "SOURCE/FLATFILE@skiptrailingbytes";
	public static final String SOURCE_dbdname = "SOURCE@dbdname";
	public static final String None = "None";
	public static final String Single = "Single";
	/**
	 * Double here is a String field, so inside this class the simple name Double in an expression
	 * refers to the field, and java.lang.Double would need its full name.
	 */
	public static final String Double = "Double";
	public static final String SOURCE_FLATFILE_quotecharacter = "SOURCE/FLATFILE@quotecharacter";
	public static final String ASCII = "ASCII";
	public static final String Binary = "Binary";
	public static final String SOURCE_FLATFILE_nullchartype = "SOURCE/FLATFILE@nullchartype";
	public static final String SOURCE_FLATFILE_filename = "SOURCE/FLATFILE@filename";
	public static final String Major = "Major";
	public static final String Minor = "Minor";
	/**
	 * The CONSTRAINT paths come in pairs: dbdname and source match referenceddbd and
	 * referencedsource, and CONSTRAINTCOLUMN field matches referencedfield.
	 */
	public static final String CONSTRAINT_dbdname = "CONSTRAINT@dbdname";
	public static final String CONSTRAINT_source = "CONSTRAINT@source";
	public static final String CONSTRAINT_CONSTRAINTCOLUMN_field = "CONSTRAINT/CONSTRAINTCOLUMN@field";
	public static final String CONSTRAINT_referenceddbd = "CONSTRAINT@referenceddbd";
	public static final String CONSTRAINT_referencedsource = "CONSTRAINT@referencedsource";
	public static final String CONSTRAINT_CONSTRAINTCOLUMN_referencedfield = "CONSTRAINT/CONSTRAINTCOLUMN@referencedfield";
	public static final String Foreign_Key = "Foreign Key";
	public static final String Primary_Key = "Primary Key";
	public static final String Unique_Key = "Unique Key";
	public static final String Physical = "Physical";
	public static final String Logical = "Logical";
	public static final String CONSTRAINT_origin = "CONSTRAINT@origin";
	public static final String CONSTRAINT_type = "CONSTRAINT@type";
	public static final String CONSTRAINT_behavior = "CONSTRAINT@behavior";
	public static final String Update_as_Update = "Update as Update";
	public static final String Update_as_Insert = "Update as Insert";
	public static final String Update_else_Insert = "Update else Insert";

	/**
	 * From here through ENABLE_CREATE each value equals its field name in upper case; VARIABLE is
	 * distinct from the mixed-case Variable above because string comparison is case-sensitive.
	 */
	public static final String ADVANCE = "ADVANCE";
	public static final String MAPPLET = "MAPPLET";
	public static final String INPUT = "INPUT";
	public static final String OUTPUT = "OUTPUT";
	public static final String VARIABLE = "VARIABLE";
	/**
	 * The eight cache names pair INDEX with DATA for lookup, joiner and aggregate, and add SORTER
	 * and DISTINCT_SORTER, which have no index and data split.
	 */
	public static final String LOOKUP_INDEX_CACHE = "LOOKUP_INDEX_CACHE";

	public static final String LOOKUP_DATA_CACHE = "LOOKUP_DATA_CACHE";
	public static final String JOINER_INDEX_CACHE = "JOINER_INDEX_CACHE";
	public static final String JOINER_DATA_CACHE = "JOINER_DATA_CACHE";
	public static final String AGGREGATE_INDEX_CACHE = "AGGREGATE_INDEX_CACHE";
	public static final String AGGREGATE_DATA_CACHE = "AGGREGATE_DATA_CACHE";

	public static final String SORTER_CACHE = "SORTER_CACHE";
	public static final String DISTINCT_SORTER_CACHE = "DISTINCT_SORTER_CACHE";
	public static final String DTM_BUFFER_CONSTANT = "DTM_BUFFER_CONSTANT";
	public static final String DEFAULT_BUFFER_BLOCK_SIZE = "DEFAULT_BUFFER_BLOCK_SIZE";
	public static final String CONSTRAINT = "CONSTRAINT";

	public static final String INDEX = "INDEX";
	public static final String CONSTRAINT_AND_INDEX = "CONSTRAINT_AND_INDEX";
	public static final String DISABLE_DROP = "DISABLE_DROP";
	public static final String ENABLE_CREATE = "ENABLE_CREATE";
	public static final String SEQUENCE_NEXTVAL_PORT = "NEXTVAL";

	/**
	 * Unlike NEXTVAL above, this value is STGCURRVAL rather than CURRVAL, so the two port values
	 * do not follow one pattern.
	 */
	public static final String SEQUENCE_CURRVAL_PORT = "STGCURRVAL";
	/**
	 * startIndex and endIndex are camel-case, unlike the upper-case strings around them; SRC_ROWID
	 * differs from ROWID below only by its SRC_ prefix.
	 */
	public static final String BATCH_UPDATE_SQL_STARTINDEX_FIELD = "startIndex";
	public static final String BATCH_UPDATE_SQL_ENDINDEX_FIELD = "endIndex";
	public static final String BATCH_UPDATE_SRC_ROW_ID = "SRC_ROWID";

	public static final String BATCH_UPDATE_SQL_ERROR_FIELD = "SQLError";
	/**
	 * The three constants after this one are built from it at compile time, giving TDM__STGALIAS,
	 * TDM__SRCALIAS and TDM__ itself, so editing this value changes all four.
	 */
	public static final String BATCH_UPDATE_STAGING_PK_PREFIX = "TDM__";	
	public static final String BATCH_UPDATE_STAGINGTABLE_ALIAS =  BATCH_UPDATE_STAGING_PK_PREFIX + "STGALIAS";
	public static final String BATCH_UPDATE_SOURCETABLE_ALIAS =  BATCH_UPDATE_STAGING_PK_PREFIX + "SRCALIAS";
	public static final String BATCH_UPDATE_STAGINTABLE_PREFIX = BATCH_UPDATE_STAGING_PK_PREFIX;
	public static final String  ROWID = "ROWID";
	
	/**
	 * A one-character string holding a double quote, written with a backslash escape in the Java
	 * literal.
	 */
	public static final String NAME_DOUBLE_QUOTE = "\"";
	/**
	 * INSERT and UPDATE hold the mixed-case text Insert and Update, even though their field names
	 * are upper case.
	 */
	public static final String INSERT = "Insert";
	public static final String UPDATE = "Update";
	/**
	 * The value is the literal text %port%, with both percent signs.
	 */
	public static final String UDT_PORT = "%port%";

	public static final String IMS_SOURCE_SEPERATOR = ":";

	/**
	 * The field name is SCIPT_EXECUTOR, while the value spells ScriptExecutor in full; references
	 * must use the field name as written.
	 */
	public static final String SCIPT_EXECUTOR = "ScriptExecutor";
	public static final String RECURSIVE_EXECUTOR = "recexec";
	public static final String CONSTRAINT_INDEX_MANAGER = "cmim";
	/**
	 * This has the same text as BATCH_UPDATE_STAGING_PK_PREFIX but is a separate literal, so
	 * changing one leaves the other at TDM__.
	 */
	public static final String TDM_RULE_PREFIX = "TDM__";
	
	/**
	 * Once Java unescapes the double backslash, Pattern reads this as [^\w]+: one or more
	 * characters that are not ASCII letters, digits or underscore. For example, replaceAll with
	 * "_" turns "a-b c" into "a_b_c".
	 */
	public static final String ALL_SPECIAL_CHARACTERS = "[^\\w]+";
	/**
	 * The text 0, not the number zero; Integer.parseInt is needed to get the number.
	 */
	public static final String ZERO = "0";

	/**
	 * Both values are names ending in ThreadPoolCount rather than numbers, so no count is stored
	 * in this class.
	 */
	public static final String JMF_THREADPOOL_COUNT = "JMFThreadPoolCount";
	public static final String MAPGEN_UPLOAD_THREADPOOL_COUNT = "MapgenUploadThreadPoolCount";
}
