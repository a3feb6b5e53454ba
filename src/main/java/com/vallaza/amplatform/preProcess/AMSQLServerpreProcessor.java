/*
 * Rewrites SQL for SQL Server by renaming and qualifying function calls. preProcess first splits
 * TO_CHAR and TO_DATE into one-argument and multi-argument names by counting top-level commas. It
 * then prefixes calls to the names in funcList with 'dbo.' and replaces SYSDATE with GETDATE().
 * replaceFunctionDbName runs that same pipeline and then further qualifies the 'dbo.'-prefixed
 * calls with a caller-supplied database name. The static lists are filled once when the class
 * loads and are only read by the code here.
 */
package com.vallaza.amplatform.preProcess;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MICROSOFT_SQL_SERVER preProcessor.
 * 
 *
 */
public class AMSQLServerpreProcessor extends AMPreProcessorAbs {

    private static AMLogging gobjLog =
            AMLogManager.createLogger("platLog");

    // functions that get prefixed with the DB owner
    private static List funcList = new ArrayList();
    static {
        // The names are handled in list order, each pass working on the previous pass's output.
        // The four TO_DATE_/TO_CHAR_ entries are the names replaceSpecialFunction produces, which
        // is how renamed TO_CHAR and TO_DATE calls receive the owner prefix.
        funcList.add("TO_DATE_INT"); // TO_DATE with one argument
        funcList.add("TO_DATE_CHAR"); // TO_DATE with more than one argument
        funcList.add("ADD_MONTHS");
        funcList.add("TO_CHAR_INT");
        funcList.add("TO_CHAR_DATE");
        funcList.add("TRUNC");
        funcList.add("TO_NUMBER");
        funcList.add("CEIL");
        funcList.add("MOD");
        funcList.add("SUBSTR");
        funcList.add("RPAD");
        funcList.add("LPAD");
        funcList.add("INITCAP");
        funcList.add("INSTR");
        funcList.add("CONCAT");
        funcList.add("NEXT_DAY");
        funcList.add("TO_YEAR");
    }

    private static List specialFuncList = new ArrayList();
    static {
        specialFuncList.add("TO_CHAR");
        specialFuncList.add("TO_DATE");
    }

    private static String functionPattern = "";

    /**
     * method preProcess.
     * 
     * @param iSQLStr .
     * @return String .
     * @exception Exception.
     */
    public String preProcess(final String iSQLStr) throws Exception {
        String lstrResultSQL = iSQLStr;
        // lstrDBOwner use to
        // replace functions in lstrResultSQL ,here we set the default DB owner
        // value as 'dbo'
        String lstrDBOwner = "dbo";
        // This step must come before replaceDBOwner. TO_CHAR and TO_DATE are not in funcList, so
        // they only get prefixed once renamed. Example: 'SELECT TO_CHAR(20), TO_DATE(20,20)'
        // becomes 'SELECT TO_CHAR_INT(20), TO_DATE_CHAR(20,20)' before qualification.
        lstrResultSQL =
                replaceSpecialFunction(lstrResultSQL, "TO_CHAR", "TO_CHAR_INT",
                    "TO_CHAR_DATE");
        lstrResultSQL =
                replaceSpecialFunction(lstrResultSQL, "TO_DATE", "TO_DATE_INT",
                    "TO_DATE_CHAR");
        // A call already preceded by a dot, as in dbo.MOD(, does not match replaceDBOwner's
        // pattern, so SQL that already names the owner is not prefixed twice.
        lstrResultSQL = replaceDBOwner(lstrResultSQL, lstrDBOwner);
        // SYSDATE is matched as a whole word; SYSDATE_COL does not match, because '_' is a word
        // character and leaves no boundary after SYSDATE.
        lstrResultSQL =
                replaceVariable(lstrResultSQL, "SYSDATE", "GETDATE()");
        return lstrResultSQL;
    }

    /**
     * method replaceVariable.
     * 
     * @param istrSQL .
     * @param originalVarName .
     * @param newVarname .
     * @return String .
     */
    private String replaceVariable(final String istrSQL,
            final String originalVarName, final String newVarname) {
        String lstrResultSQL = istrSQL;
        // The name goes into the pattern as-is, so it is read as regex syntax; the word boundaries
        // confine the match to the whole identifier.
        String Pattern = "\\b" + originalVarName + "\\b";
        lstrResultSQL =
                AMStringUtil.replaceRegexIgnoreCase(istrSQL, Pattern,
                    originalVarName, newVarname);
        return lstrResultSQL;
    }

    /**
     * method replaceDBOwner.
     * 
     * @param istrSQL .
     * @param istrDBOwner .
     * @return String
     */
    private String replaceDBOwner(final String istrSQL,
            final String istrDBOwner) {
        String lstrOriginalSQL = istrSQL;
        StringBuffer lstrBuffer = new StringBuffer();
        String istrFunction;
        String functionPattern;
        // Each funcList name gets its own pattern, and the SQL returned by one pass is the input
        // to the next.
        Iterator iter = funcList.iterator();
        while (iter.hasNext()) {
            istrFunction = (String) iter.next();
            // Before the name, the pattern needs one character that is neither a dot nor a word
            // character. So a call at the very start of the string, an already qualified dbo.MOD,
            // or the tail of XMOD does not match. After the name, it needs one whitespace or '('
            // and then text up to the first ')'. Example: in 'SELECT MOD(a, 2)', the space before
            // MOD satisfies the first group and '(a, 2)' the rest.
            functionPattern =
                    "((([^\\.\\w]))" + istrFunction + "((\\s|\\(){1}([^\\)])*\\)))";
            // The pattern, the literal 'dbo.' and the bare function name are handed to
            // AMStringUtil.insertMatchBeforeRegex, and its result replaces the working SQL.
            lstrOriginalSQL =
                    AMStringUtil.insertMatchBeforeRegex(lstrOriginalSQL,
                        functionPattern, "dbo.", istrFunction);
        }
        return lstrOriginalSQL;
    }

    /**
     * method replaceFunctionDbName.
     * 
     * @param istrSQL .
     * @param dbName .
     * @param prodSchema .
     * @return String
     * @exception Exception.
     */
    public String replaceFunctionDbName(final String istrSQL,
            final String dbName, final String prodSchema) throws Exception {
        String istrResultSQL = istrSQL;
        // Running preProcess first means raw TO_CHAR/TO_DATE calls are already renamed and
        // 'dbo.'-prefixed when the loop looks for 'dbo.NAME'.
        istrResultSQL = preProcess(istrResultSQL);
        String functionPattern;
        String istrNewReplacement = null;
        Iterator iter = funcList.iterator();
        while (iter.hasNext()) {
            istrNewReplacement = (String) iter.next();
            // Unlike replaceDBOwner's pattern, this one requires 'dbo.' between the leading
            // non-word, non-dot character and the name. So only calls that preProcess has already
            // qualified match.
            functionPattern =
                    "(((([^\\.\\w]))(dbo.))" + istrNewReplacement + "((\\s|\\(){1}([^\\)])*\\)))";
            // The database name plus a dot is the text handed over for insertion; 'dbo.' plus the
            // function name is the text it is placed against.
            istrResultSQL =
                    AMStringUtil.insertMatchBeforeRegex(istrResultSQL,
                        functionPattern, dbName + ".", "dbo." +
                        istrNewReplacement);
            // Whole-word SYSADM is replaced by prodSchema. The call sits inside the loop, so it
            // runs once for every funcList entry.
            istrResultSQL =
                    replaceVariable(istrResultSQL, "SYSADM", prodSchema);
        }

        return istrResultSQL;
    }

    /**
     * method replaceSpecialFunction.
     * 
     * @param istrSQL .
     * @param originalFunc .
     * @param funcOne .
     * @param funcTwo .
     * @return String
     * @exception Exception.
     */
    public String replaceSpecialFunction(final String istrSQL,
            final String originalFunc, final String funcOne,
            final String funcTwo) throws Exception {
        String istrReplace = funcOne;
        // Word boundaries stop TO_CHAR from matching inside TO_CHAR_DATE, so already-renamed calls
        // are skipped. CASE_INSENSITIVE lets a lowercase to_date match too; it is replaced by the
        // uppercase name.
        String funcPattern = "\\b" + originalFunc + "\\b";
        int numOfOpen = 0;
        String newSearchStr;
        int index = 0;
        int argNum = 1;
        StringBuffer sb = new StringBuffer();
        char nextCh;
        Pattern pattern = Pattern.compile(funcPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(istrSQL);
        String istrFound = null;
        while (matcher.find()) {
            istrFound = matcher.group();
            // The scan starts right after this match and may run over the rest of the whole
            // statement, not just up to the next match. That is how nested arguments are seen.
            newSearchStr = istrSQL.substring(matcher.end());
            numOfOpen = 0;
            argNum = 0;
            // count top-level commas up to the closing parenthesis of the call
            for (index = 0; index < newSearchStr.length(); index++) {
                nextCh = newSearchStr.charAt(index);

                if (nextCh == '(') {
                    numOfOpen++;
                }

                if (nextCh == ')') {
                    // The count falls back to zero at the parenthesis that closes the first one
                    // opened after the name, which ends the scan for this call.
                    if (--numOfOpen == 0) {
                        break;
                    }
                }

                // Only commas at depth 1 count, so commas inside nested calls are ignored. For
                // TO_CHAR(TO_DATE(MAX(20),304)), the comma sits at depth 2, argNum stays 0 and
                // TO_CHAR_INT is chosen. For TO_CHAR(20,304), the comma is at depth 1, argNum
                // becomes 1 and TO_CHAR_DATE is chosen.
                if ((nextCh == ',') && (numOfOpen == 1)) {
                    argNum++;
                }

            }

            // A top-level comma means more than one argument and selects funcTwo; a single
            // argument selects funcOne.
            istrReplace = (argNum > 0) ? funcTwo : funcOne;
            // appendReplacement copies the text since the previous match, then the new name. The
            // names preProcess passes contain no '$' or '\', so they go in literally.
            matcher.appendReplacement(sb, istrReplace);
        }
        // appendTail adds the text after the last match; with no match at all, the whole input is
        // copied unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * method getVersion.
     * 
     * @return String
     * @exception Exception.
     */
    public static String getVersion() throws Exception {
        return "17";
    }

    /**
     * the fake main entry.
     * 
     * @param args .
     */
    public static void main(String[] args) {
        // Manual check that prints sample statements before and after rewriting. The catch is
        // empty, so an exception ends the run without printing anything.
        AMSQLServerpreProcessor pros = new AMSQLServerpreProcessor();
        try {
            String lstrSQL = "";
            lstrSQL =
                    "SELECT REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE( TARGET_COLUMN_NAME+' '+DATA_TYPE+ ' ' +         CASE DATA_TYPE          WHEN 'DATE' THEN ' '          WHEN 'CHAR'  THEN '('+TO_CHAR(DATA_LENGTH)+')'          WHEN 'VARCHAR2' THEN '('+TO_CHAR(DATA_LENGTH)+')'          WHEN 'RAW' THEN '('+TO_CHAR(DATA_LENGTH)+')'          WHEN 'NUMBER' THEN              CASE LTRIM(TO_CHAR(DATA_PRECISION,1e9)) WHEN ' ' THEN ' '            WHEN '0' THEN ' '              ELSE '('+TO_CHAR(DATA_PRECISION)+               CASE LTRIM(TO_CHAR(DATA_SCALE))WHEN ' ' THEN ')'                 WHEN '0' THEN ')' ELSE ','+TO_CHAR(DATA_SCALE)+')'                          END            END   END +         CASE NULLABLE_FLAG            WHEN 'Y' THEN ' ' ELSE ' NOT NULL'           END ,  'VARCHAR2','CHARACTER VARYING'),  ' NUMBER(',' NUMERIC('), ' NUMBER ',' NUMERIC '),                    'sysdate','CURRENT_DATE'),'sysdate','CURRENT_DATE'),  ' ENABLE,',','),  ' ENABLE)',')'),'(,)',' ')            COLUMN_CLAUSE,  S.IDENTITY_COLUMN, S.DEPLOY_AS_NEGATIVE_SEQUENCE, COALESCE(S.START_WITH,1), S.SEQUENCE_NAME   FROM AM_TARGET_COLUMNS C LEFT OUTER JOIN AM_SEQUENCES S                                                       ON C.TARGET_TABLE_NAME = S.TABLE_NAME                                                                         AND C.TARGET_COLUMN_NAME = S.IDENTITY_COLUMN                                                                  WHERE C.TARGET_TABLE_ID=?                                                                                     ORDER BY TARGET_COLUMN_ORDER                                                                                  ";
            // Each assignment replaces the previous one, so only the statement set on the next
            // line reaches the prints below.
            lstrSQL = "SELECT TO_CHAR((10,1)), TO_CHAR(date, x+y)";
            lstrSQL =
                    "SELECT DISTINCT B.TABLESPACE_TYPE_NAME,TO_CHAR(A.PRODUCT_TABLESPACE_ID),                                                      A.DEFAULT_TABLESPACE_NAME  FROM                                                                                                AM_TARGET_PRODUCTS C,AM_TABLESPACE_TYPES B,                                                                                   AM_PRODUCT_TABLESPACES A     WHERE B.TABLESPACE_TYPE_ID = A.TABLESPACE_TYPE_ID                                                  AND C.PRODUCT_ID = A.PRODUCT_ID   AND C.ENABLED_FLAG ='Y'   AND A.ENABLED_FLAG ='Y'                                         AND B.LOCATION_TYPE = (CASE CAST(? AS INT) WHEN 0 THEN 'HOME' ELSE 'TARGET' END)                                               AND C.TARGET_ID =    CAST(? AS INT)  AND (A.PRODUCT_TABLESPACE_ID NOT IN                                                     ( SELECT D1.PRODUCT_TABLESPACE_ID   FROM AM_TARGET_TABLESPACE_PRODUCTS D1,AM_TARGET_TABLESPACES  C1,                           AM_TABLESPACE_TYPES    B1,   AM_PRODUCT_TABLESPACES A1                                                                         WHERE B1.TABLESPACE_TYPE_ID    = A1.TABLESPACE_TYPE_ID                                                                         AND B1.LOCATION_TYPE         = (CASE CAST(? AS INT) WHEN 0 THEN 'HOME' ELSE 'TARGET' END)                                      AND C1.TARGET_TABLESPACE_ID = D1.TARGET_TABLESPACE_ID                                                                         AND D1.PRODUCT_TABLESPACE_ID = A1.PRODUCT_TABLESPACE_ID                                                                         AND C1.TARGET_ID =    CAST(? AS INT)  )   OR B.MULTIPLE_FLAG = 'Y')                                                     UNION SELECT DISTINCT B.TABLESPACE_TYPE_NAME, TO_CHAR (A.PRODUCT_TABLESPACE_ID),                                              A.DEFAULT_TABLESPACE_NAME FROM AM_TABLESPACE_TYPES B, AM_PRODUCT_TABLESPACES A                                                 WHERE B.TABLESPACE_TYPE_ID = A.TABLESPACE_TYPE_ID                                                                              AND B.LOCATION_TYPE = (CASE CAST(? AS INT) WHEN 0 THEN 'HOME' ELSE 'TARGET' END)                                               AND A.PRODUCT_ID    = (CASE CAST(? AS INT) WHEN 0 THEN 0 ELSE -1 END)  AND A.ENABLED_FLAG  = 'Y'                                AND  CAST(? AS INT) > (CASE CAST(? AS INT) WHEN 0 THEN 0 ELSE -1 END)                                                           AND (A.PRODUCT_TABLESPACE_ID NOT IN ( SELECT D1.PRODUCT_TABLESPACE_ID                                                  FROM AM_TARGET_TABLESPACE_PRODUCTS D1, AM_TARGET_TABLESPACES  C1,  AM_TABLESPACE_TYPES    B1, AM_PRODUCT_TABLESPACES A1         WHERE B1.TABLESPACE_TYPE_ID    = A1.TABLESPACE_TYPE_ID                                                                          AND B1.LOCATION_TYPE         = (CASE CAST(? AS INT) WHEN 0 THEN 'HOME' ELSE 'TARGET' END)                                     AND C1.TARGET_TABLESPACE_ID = D1.TARGET_TABLESPACE_ID                                                                         AND D1.PRODUCT_TABLESPACE_ID = A1.PRODUCT_TABLESPACE_ID                                                                         AND C1.TARGET_ID =    CAST(? AS INT)  )  OR B.MULTIPLE_FLAG = 'Y')                                                                      ORDER BY 1                                                                                                   ";

            System.out.println("Before >> SQL = " + lstrSQL);
            System.out.println("After >>> SQL = " +
                    pros.replaceSpecialFunction(lstrSQL, "TO_CHAR",
                        "TO_CHAR_INT", "TO_CHAR_DATE"));

            // \bTO_CHAR\b cannot match inside TO_CHAR_DATE, so the special-function step leaves
            // this call alone; only the qualification step can change it.
            System.out.println(pros.preProcess(
                    "SELECT TEMP ME TO_CHAR_DATE(202)"));
            System.out.println(pros.preProcess("SELECT TO_CHAR(20), TO_DATE(20)"));
            System.out.println(pros.preProcess(
                    "SELECT TO_CHAR(20,304), TO_DATE(20,20)"));
            System.out.println(pros.preProcess(
                    "SELECT TO_CHAR(TO_DATE(MAX(20),304)), TO_DATE(20,20)"));

            // Tracing the counts: the outer TO_CHAR sees a depth-1 comma before to_date and
            // becomes TO_CHAR_DATE. TO_DATE(MAX(20,20),304) has one depth-1 comma and becomes
            // TO_DATE_CHAR. to_date(293) has none and becomes TO_DATE_INT.
            System.out.println(pros.preProcess(
                    "SELECT TO_CHAR(TO_DATE(MAX(20,20),304),to_date(293))), TO_DATE(20,20)"));

            // preProcess renames TO_DATE(20) to TO_DATE_INT and keeps the 'dbo.' in front, since
            // the dot is a word boundary. The preceding space then lets the 'dbo.' pattern match
            // for S2_AGENT.
            System.out.println(pros.replaceFunctionDbName(
                    "SELECT dbo.TO_DATE(20),", "S2_AGENT", "SYSADM"));
        } catch (Exception ex) {
        }
    }

}
