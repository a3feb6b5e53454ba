package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.util.AMStringUtil;
import com.vallaza.amplatform.util.AMUtil;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Class that parses SQL strings - ensuring that tokens are surrounded by spaces.
 */

public class AMSQLParse {

	/**
	 *  Determine if SQL string should be modified.
	 *
	 *@param  istrStmt  SQL string to determine if to modify
	 *@return           boolean whether to convert
	 */
	public boolean choose(String istrStmt) {
		// Both calls trim and lower-case first, so the match ignores case. Each prefix must be
		// followed by a space: "select*" is not chosen, and neither is a statement starting with a
		// newline unless it was cleaned first.
		boolean chosen = false;
		String stmt = istrStmt.trim().toLowerCase();
		if ((stmt.startsWith("drop table ")) || stmt.startsWith("create ") || stmt.startsWith("delete ") || stmt.startsWith("update ") || stmt.startsWith("insert into ") || stmt.startsWith("select ")) {
			chosen = true;
		}
		return chosen;
	}


	/**
	 *  Converts string to upper case except for the case of a platform percentage sign (&) and a single quote.
	 *
	 *@param  source  the original string
	 *@return         the converted string
	 */
	public static String getUCaseMSSQLStmt(String source) {

		if (source == null) {
			return source;
		}
		// Upper-cased copy. The loop below copies &-prefixed words and single-quoted runs back
		// into it in their original case.
		String istrUpperCase = source.toUpperCase();
		String dboPattern = "dbo.";
		// A statement starting with "java" is returned unchanged.
		if (!source.trim().startsWith("java")) {
			// Matches either an &word token or a run of single-quoted text. The trailing * lets
			// the pattern match an empty string.
			String amPercentPattern = "((\\&\\w*)|(\\'{1}(.[\\w\\s\\(\\)|_]*)\\'{1})*)";
			Matcher matcher = Pattern.compile(dboPattern, Pattern.CASE_INSENSITIVE).matcher(source);
			source = matcher.replaceAll("dbo.");
			matcher = Pattern.compile(amPercentPattern, Pattern.CASE_INSENSITIVE).matcher(source);
			while (matcher.find()) {
				String replaceStr = matcher.group();
				// Skips the empty matches the pattern produces between real tokens.
				if (replaceStr.trim().length() > 0) {
					// The upper-cased token is escaped because quoted text may hold ( ) | and
					// other regex characters.
					istrUpperCase = istrUpperCase.replaceAll(AMStringUtil.escapeRegexChars(replaceStr.toUpperCase()), replaceStr);
				}
			}
			// Forces the dbo prefix back to lower case in the upper-cased result.
			matcher = Pattern.compile(dboPattern, Pattern.CASE_INSENSITIVE).matcher(istrUpperCase);
			source = matcher.replaceAll(dboPattern);
		}
		// Returns the upper-cased text with literals and &tokens restored. A null input, or one
		// starting with "java", comes back as given.
		return source;
	}

	/**
	 * Expects text already spaced by cleanUp. Every token is followed by one space, so the result
	 * always ends with a trailing space.
	 */
	public String filter(String istrStmt) {
		String oStmt = new String(istrStmt);

		// Splits on single spaces. Runs of spaces left by cleanUp yield no empty tokens.
		StringTokenizer tkns = new StringTokenizer(oStmt, " ");
		StringBuffer sb = new StringBuffer();
		while (tkns.hasMoreTokens()) {
			String tkn = tkns.nextToken();
			// Tokens wrapped in single quotes are never shortened or upper-cased.
			if (!(tkn.startsWith("'") && tkn.endsWith("'"))) {
				if (tkn.length() > 18) {
					// Longer unquoted tokens are upper-cased and passed to AMUtil.shorten with a
					// limit of 18.
					tkn = AMUtil.shorten(tkn.toUpperCase(), 18);
				}
			}
			sb.append(tkn + " ");
		}
		oStmt = sb.toString();

		// Strip default sequence start clauses and normalise count(1)
		oStmt = AMStringUtil.replaceAll(oStmt, "start with 1", "");
		oStmt = AMStringUtil.replaceAll(oStmt, "start with -1", "");
		// These patterns only match because cleanUp spaced the parentheses: "count(1)" arrives as
		// "count ( 1 )".
		oStmt = AMStringUtil.replaceAll(oStmt, "count ( 1 )", "count ( * )");
		oStmt = AMStringUtil.replaceAll(oStmt, "COUNT ( 1 )", "count ( * )");

		// Undoes the ". " that cleanUp inserted, rejoining qualified names: "ES. step_order"
		// becomes "ES.step_order".
		oStmt = AMStringUtil.replaceAll(oStmt, ". ", ".");
		// cleanUp spaces every "=", which splits "<=" into "< ="; these three lines rejoin the
		// comparison operators.
		oStmt = oStmt.replaceAll("< =", "<=");
		oStmt = oStmt.replaceAll("> =", ">=");
		oStmt = oStmt.replaceAll("! =", "!=");
		return oStmt;
	}


	/**
	 * Cleans up string by adding spaces around key tokens.
	 * @param stmt String
	 * @return String - the cleaned string.
	 */
	private String cleanUp(String stmt) {
		// Order matters here. Dots and "=" are spaced before whitespace is normalised, and the
		// collapse passes run last, so every inserted space is reduced.
		String ostmt = stmt;
		ostmt = AMStringUtil.replaceAll(ostmt, ".", ". ");
		// Character code 133 is turned into an ordinary space before tokenising.
		char spcl = 133;
		ostmt = ostmt.replace(spcl, ' ');
		ostmt = ostmt.replaceAll("=", " = ");
		ostmt = ostmt.replaceAll("\n", " ");
		ostmt = ostmt.replaceAll("\r", " ");
		ostmt = ostmt.replaceAll("\t", " ");
		ostmt = ostmt.replaceAll(",", " , ");
		ostmt = AMStringUtil.replaceAll(ostmt, "(", " ( ");
		ostmt = AMStringUtil.replaceAll(ostmt, ")", " ) ");
		// Passes replacing four, three, then two spaces shrink most runs to one. A run that
		// survives is still harmless, because filter tokenises on spaces.
		ostmt = ostmt.trim().replaceAll("    ", " ");
		ostmt = ostmt.replaceAll("   ", " ");
		ostmt = ostmt.replaceAll("  ", " ");
		ostmt = ostmt.replaceAll("  ", " ");
		ostmt = ostmt.replaceAll("  ", " ");

		return ostmt;
	}

	/**
	 * Cleans up string by adding spaces around key tokens, keeping newlines as tokens.
	 * @param stmt String
	 * @return String - the cleaned string.
	 */
	private String cleanUpNL(String stmt) {
		// Same steps as cleanUp, except that each newline is kept as a separate " \n " token.
		String ostmt = stmt;
		ostmt = AMStringUtil.replaceAll(ostmt, ".", ". ");
		char spcl = 133;
		ostmt = ostmt.replace(spcl, ' ');
		ostmt = ostmt.replaceAll("=", " = ");
		// filter splits only on spaces, so this newline survives as its own token.
		ostmt = ostmt.replaceAll("\n", " \n ");
		ostmt = ostmt.replaceAll("\r", " ");
		ostmt = ostmt.replaceAll("\t", " ");
		ostmt = ostmt.replaceAll(",", " , ");
		ostmt = AMStringUtil.replaceAll(ostmt, "(", " ( ");
		ostmt = AMStringUtil.replaceAll(ostmt, ")", " ) ");
		ostmt = ostmt.trim().replaceAll("    ", " ");
		ostmt = ostmt.replaceAll("   ", " ");
		ostmt = ostmt.replaceAll("  ", " ");
		ostmt = ostmt.replaceAll("  ", " ");
		ostmt = ostmt.replaceAll("  ", " ");

		return ostmt;
	}

	/**
	 *  Converts string to modified string, if applicable.
	 *
	 *@param  istrStmt  String to convert/possibly modify.
	 *@return          String - the converted (or possibly original) string.
	 */
	public String convert(String istrStmt) {
		// choose is tested on the cleaned text. When the statement is not chosen, the untouched
		// input is returned, not the cleaned form.
		String ostmt = cleanUp(istrStmt);
		if (!choose(ostmt)) {
			return istrStmt;
		}
		else {
			return filter(ostmt);
		}
	}

	/**
	*  Converts string to modified string preserving newline tokens, if applicable.
	*
	*@param  istrStmt  String to convert/possibly modify.
	*@return          String - the converted (or possibly original) string.
	*/
	public String convertNL(String istrStmt) {
		// Same as convert, but through cleanUpNL, so newlines remain in the output.
		String ostmt = cleanUpNL(istrStmt);
		if (!choose(ostmt)) {
			return istrStmt;
		}
		else {
			return filter(ostmt);
		}
	}

	/**
	*  Retrieves the DB2 tablespace if applicable, returning BLANK if non-applicable.
	*
	*@param  createClause  String DDL statement (ie Create Table)
	*@return          String - the table space retrieved, or BLANK.
	*/
	public String getTableSpaceName(String createClause) {

		String tableSpace = "";
		int pivot = -1;

		if (createClause == null || createClause.equals("")) { return tableSpace; }

		// TABLESPACE takes precedence over " IN "; either way, only the first word after the
		// keyword is returned. Example: "... TABLESPACE DB1.TS1 X" gives "DB1.TS1". With no
		// keyword, "" is returned.
		pivot = createClause.toUpperCase().indexOf("TABLESPACE");
		if (pivot != -1) {
			// 10 is the length of "TABLESPACE".
			tableSpace = createClause.substring(pivot + 10);
			tableSpace = tableSpace.trim();
			pivot = tableSpace.indexOf(" ");
			if (pivot != -1) {
				tableSpace = tableSpace.substring(0, pivot);
				tableSpace = tableSpace.trim();
			}
		}
		else {
			pivot = createClause.toUpperCase().indexOf(" IN ");
			if (pivot != -1) {
				// Offset 3 skips " IN"; the leading space left over is trimmed.
				tableSpace = createClause.substring(pivot + 3);
				tableSpace = tableSpace.trim();
				pivot = tableSpace.indexOf(" ");
				if (pivot != -1) {
					tableSpace = tableSpace.substring(0, pivot);
					tableSpace = tableSpace.trim();
				}
			}
		}

		return tableSpace;
	}

	/**
	*  Retrieves the DB2 database name if applicable, returning BLANK if non-applicable.
	*
	*@param  createClause  String DDL statement (ie Create Table)
	*@return          String - the database name retrieved, or BLANK.
	*/
	public String getDatabaseName(String createClause) {

		String database = "";
		int pivot = -1;

		if (createClause == null || createClause.equals("")) { return database; }

		database = getTableSpaceName(createClause);
		if (database.equals("")) { return database; }

		// Only the part before the first dot is kept: "DB1.TS1" gives "DB1". A tablespace with no
		// dot gives "".
		pivot = database.indexOf(".");
		if (pivot != -1) {
			database = database.substring(0, pivot);
		}
		else {
			database = "";
		}

		return database;
	}

	/**
		*  Retrieves the table name from the creation DDL
		*
		*@param  createClause  String DDL statement (ie Create Table)
		*@return          String - the table name retrieved, or BLANK.
		*/
	public String getTableName(String createClause) {

		String tableName = "";
		int pivot = -1;

		if (createClause == null || createClause.equals("")) { return tableName; }

		// The keyword is found case-insensitively, and offset 5 skips "TABLE". The name ends at
		// the first "(". Example: "CREATE TABLE T1 (A INT)" gives "T1". With no "(", the whole
		// remainder is returned.
		pivot = createClause.toUpperCase().indexOf("TABLE ");
		if (pivot != -1) {
			tableName = createClause.substring(pivot + 5);
			tableName = tableName.trim();
			pivot = tableName.indexOf("(");
			if (pivot != -1) {
				tableName = tableName.substring(0, pivot);
				tableName = tableName.trim();
			}
		}

		return tableName;
	}

	/**
			*  Retrieves the table name on which this index is applied
			*
			*@param  createClause  String DDL statement (ie Create Index)
			*@return          String - the table name retrieved, or BLANK.
			*/
	public String getIndexTableName(String createClause) {

		String tableName = "";
		int pivot = -1;

		if (createClause == null || createClause.equals("")) { return tableName; }

		// Uses the first "ON " that starts a word, found case-insensitively. Example: "CREATE
		// INDEX IX1 ON T1(A)" gives "T1".
		Matcher onMatcher = Pattern.compile("\\bON ", Pattern.CASE_INSENSITIVE).matcher(createClause);
		pivot = onMatcher.find() ? onMatcher.start() : -1;
		if (pivot != -1) {
			tableName = createClause.substring(pivot + 2);
			tableName = tableName.trim();
			pivot = tableName.indexOf("(");
			if (pivot != -1) {
				tableName = tableName.substring(0, pivot);
				tableName = tableName.trim();
			}
		}

		return tableName;
	}

	/**
		*  Retrieves the index type (the text between CREATE and INDEX)
		*
		*@param  createClause  String DDL statement (ie Create Index)
		*@return          String - the index type retrieved, or BLANK.
		*/
	public String getIndexType(String createClause) {

		String indexType = "";
		int pivot = -1;

		if (createClause == null || createClause.equals("")) { return indexType; }

		pivot = createClause.toUpperCase().indexOf("CREATE ");
		if (pivot != -1) {
			// CREATE and "INDEX " are both found case-insensitively. Offset 6 skips
			// "CREATE". Example: "CREATE UNIQUE INDEX IX1 ON T1(A)" gives "UNIQUE".
			if (createClause.toUpperCase().indexOf("INDEX ") != -1) {
				indexType = createClause.substring(pivot + 6, createClause.toUpperCase().indexOf("INDEX "));
				indexType = indexType.trim();
			}
			else {
				indexType = "";
			}
		}

		return indexType;
	}

	/**
	*  Retrieves the index name from the creation DDL
	*
	*@param  createClause  String DDL statement (ie Create Index)
	*@return          String - the index name retrieved, or BLANK.
	*/
	public String getIndexName(String createClause) {

		String indexName = "";
		int pivot = -1;

		if (createClause == null || createClause.equals("")) { return indexName; }

		// Offset 5 skips "INDEX". The name ends at the first " ON", which is matched
		// case-insensitively. Example: "CREATE INDEX IX1 ON T1(A)" gives "IX1".
		pivot = createClause.toUpperCase().indexOf("INDEX ");
		if (pivot != -1) {
			indexName = createClause.substring(pivot + 5);
			indexName = indexName.trim();
			pivot = indexName.toUpperCase().indexOf(" ON");
			if (pivot != -1) {
				indexName = indexName.substring(0, pivot);
				indexName = indexName.trim();
			}
		}

		return indexName;
	}

	/**
		*  Inserts the indextype into the creation DDL, if applicable
		*
		*@param  createClause  String DDL statement (ie Create Index)
		*@param  indexType     String index type to insert
		*@return          String - the original string updated with the index type - or original string if no update.
		*/
	public String insertIndexType(String createClause, String indexType) {

		String result = createClause;
		int pivot = -1;

		// A null or empty clause or type returns the clause unchanged. So does a clause without
		// CREATE or "INDEX ".
		if (createClause == null || createClause.equals("") || indexType == null || indexType.equals("")) { return result; }

		pivot = createClause.toUpperCase().indexOf("CREATE ");
		if (pivot != -1) {
			if (createClause.toUpperCase().indexOf("INDEX ") != -1) {
				// Everything up to and including CREATE is kept. Example: "CREATE INDEX IX1 ON
				// T1(A)" with "UNIQUE" gives "CREATE UNIQUE INDEX IX1 ON T1(A)".
				result = createClause.substring(0, pivot + 6) + " " + indexType + " " + createClause.substring(pivot + 6).trim();
			}
			else {
				return result;
			}
		}

		return result;
	}


	/**
	 *  DEBUG harness
	 *
	 *@param  argv        String[]
	 *@exception  Exception
	 */
	public static void main(String argv[]) throws Exception {
		String del_stmt = "DELETE AMAGENT.AM_ATTRIBUTE_VALUES WHERE ATTRIBUTE_VALUE_ID = ? and RAPID_UPDATE_NOT_SUBMITTED = ?";
		String drop_stmt = "DROP TABLE &tableName";
		String upd_stmt = "UPDATE am_target_tablespaces    SET status_code = ? WHERE target_tablespace_id = ?";
		String crt_stmt = "CREATE TABLE AM_ATTRIBUTE_VALUES\n" +
				"(ATTRIBUTE_VALUE_ID NUMERIC (10) NOT NULL GENERATED BY DEFAULT AS IDENTITY ( start with 1 increment by 1)," +
				"OBJECT_ID NUMERIC (10) NOT NULL," +
				"ATTRIBUTE_TYPE_ID NUMERIC (10) NOT NULL," +
				"ATTRIBUTE_LABEL CHARACTER VARYING (30) NOT NULL," +
				"PRODUCT_ID NUMERIC (3) NOT NULL," +
				"OBJECT_TYPE_ID NUMERIC (10) NOT NULL," +
				"ATTRIBUTE_VALUE CHARACTER VARYING (240) ," +
				"CREATION_DATE DATE   NOT NULL," +
				"CREATED_BY_AMUID NUMERIC (10) NOT NULL," +
				"LAST_UPDATE_DATE DATE   NOT NULL," +
				"LAST_UPDATED_BY_AMUID NUMERIC (10) NOT NULL)";

		String idc_stmt = "CREATE TABLE AM_STATEMENTS ( STATEMENT_ID NUMERIC ( 10 ) NOT NULL GENERATED BY DEFAULT AS IDENTITY ( start with 1 increment by 1 ) , STATEMENT_LABEL CHARACTER VARYING ( 240 ) NOT NULL , PLATFORM_ID NUMERIC ( 10 ) GENERATED BY DEFAULT AS IDENTITY ( start with -1 increment by -1 ), PRODUCT_ID NUMERIC ( 10 ) NOT NULL , DESCRIPTION CHARACTER VARYING ( 100 ) NOT NULL , CREATION_DATE DATE NOT NULL , CREATED_BY_AMUID NUMERIC ( 10 ) NOT NULL , LAST_UPDATE_DATE DATE NOT NULL , LAST_UPDATED_BY_49 NUMERIC ( 10 ) NOT NULL )";

		String sel_stmt = " SELECT distinct ENT.entity_id, " +
				" ET.entity_table_id, " +
				" I.interim_name, " +
				" ST.step_name, " +
				" ES.update_subset_id, " +
				" TAB.table_name, " +
				" ES.interim_id, " +
				" ES.executable_name, " +
				" ES.Step_order, " +
				" CE.cycle_entity_id, " +
				" C.target_id, " +
				" C.archive_flag, ST.allow_ddl " +
				"FROM   XA_STEPS ST, " +
				" XA_ENTITIES ENT, " +
				" XA_TARGET_CYCLES C, " +
				" XA_TARGET_CYCLE_ENTITIES CE, " +
				" XA_TARGET_CYCLE_ENTITY_JOBS CEJ, " +
				"\tXA_ENTITY_STEPS ES left outer join XA_INTERIMS I ON I.interim_id = ES.interim_id " +
				"\t " +
				"\tleft outer join XA_ENTITY_TABLES ET left outer join XA_TABLES TAB " +
				"\ton TAB.table_id = ET.table_id   " +
				"\tON ET.entity_table_id = ES.entity_table_id\t " +
				" WHERE CEJ.job_id = 1 " +
				" AND CEJ.cycle_entity_job_id = 1 " +
				" AND CE.cycle_entity_id = CEJ.cycle_entity_id " +
				" AND C.cycle_id = CE.cycle_id " +
				" AND ENT.entity_id = CE.entity_id " +
				" AND ES.entity_id = ENT.entity_id " +
				" AND ES.step_order > COALESCE(cej.step_order, 0) " +
				" AND ES.step_id = ST.step_id " +
				" AND ES.enabled_flag = 'Y' " +
				" AND COALESCE(ST.process_preview_flag,'N') = (CASE CEJ.job_type WHEN 'Generate Candidates' THEN 'Y' ELSE 'N' END) " +
				" AND  ( COALESCE(ST.process_archive_flag,'N') = (CASE CEJ.job_type WHEN 'Process Archive/Purge' THEN   " +
				" (CASE C.archive_flag WHEN 'A' THEN 'Y' WHEN 'B' THEN 'Y' ELSE 'N' END)   " +
				" ELSE 'N' END)    " +
				" OR COALESCE(ST.process_purge_flag,'N') = (CASE CEJ.job_type WHEN 'Process Archive/Purge' THEN   " +
				" (CASE C.archive_flag WHEN 'P' THEN 'Y' WHEN 'B'THEN 'Y' ELSE 'N' END)    " +
				" ELSE 'N' END)) " +
				" ORDER BY ES.step_order";

		String ins_stmt = "INSERT INTO AM_META_INDEXES11111222(UNRESOLVED_EXCEPTION, " +
				"USE_SOURCE_SELECT_DISTINCT_FLG," +
				"META_INDEX_ID,  META_TABLE_ID, " +
				"PRODUCT_FAMILY_VERSION_ID, META_INDEX_NAME, CREATION_DDL " +
				") VALUES (1,2,&getSequenceNextVal('AM_META_COLUMNS'), " +
				"?, ?, ?, ?)";

		// Prints each sample, then its converted form, for visual comparison.
		AMSQLParse par = new AMSQLParse();

		System.out.println(idc_stmt + "\r\n" + par.convert(idc_stmt) + "\r\n");
		System.out.println(crt_stmt + "\r\n" + par.convert(crt_stmt) + "\r\n");
		System.out.println(del_stmt + "\r\n" + par.convert(del_stmt) + "\r\n");
		System.out.println(drop_stmt + "\r\n" + par.convert(drop_stmt) + "\r\n");
		System.out.println(upd_stmt + "\r\n" + par.convert(upd_stmt) + "\r\n");
		System.out.println(sel_stmt + "\r\n" + par.convert(sel_stmt) + "\r\n");
		System.out.println(ins_stmt + "\r\n" + par.convert(ins_stmt) + "\r\n");


	}
}
