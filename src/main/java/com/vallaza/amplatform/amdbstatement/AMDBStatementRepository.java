/*
 * Serves SQL text by label, reading it from the AM_STATEMENTS, AM_PLATFORMS and AM_STATEMENT_TEXT
 * tables over a bean's connection and keeping each result in one static map shared by every
 * caller. createStatementRepository builds the single instance, and with it the map, so it must
 * run before any lookup. On a miss, each getStatementText overload picks a statement ID by
 * platform and release, joins that statement's text pieces in sequence order, rewrites the text
 * for SQL Server through validateSQL and stores it. The array overload repeats the two-argument
 * lookup once per label.
 */
package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * This class provides a <em>repository(en)</em> or <em>bodega(sp)</em> for SQL statements.
 * SQL statements are retrieved from the repository based on a <em>SQL Label</em>. An AMDBStatement is
 * created for execution based on a <em>SQL Label</em> from this repository.
 *
 * @see AMDBStatementManager
 * @see AMDBStatement
 * @see com.vallaza.amplatform.amdbcontext.AMDBContext
 */

public class AMDBStatementRepository implements AMDBStatementRepositoryI {
    /**
     * Cache of finished SQL text, keyed by label plus upper-cased DB type plus DB release. For
     * example, label "GET_USER" with type "oracle" and release "9" gives the key
     * "GET_USERORACLE9". The map is also the lock that every lookup holds, and it is created by
     * the constructor.
     */
    private static HashMap gobjHM;
    private static String gstrLoggerName = "platLog";
    /**
     * Shared logger named by gstrLoggerName, used for the SQL Server debug output and for warnings
     * about duplicate or empty statement text.
     */
    private static AMLogging gobjStatementLogger = AMLogManager.createLogger(gstrLoggerName);
    /**
     * The single instance handed out by createStatementRepository; it is null until the first
     * call.
     */
    private static AMDBStatementRepository gobjAMDbStatementRepository;

    /*----------------------------------------------------------------------------
    Function: getVersion()
        Description:    Get Version for this class
    Parameters:      none
    Returns:          sring
/*---------------------------------------------------------------------------*/
    public static String getVersion() throws Exception {
        return "31";
    }

    /*****************************************************************************
     Function: AMDBStatementRepository
     Description: Create a hash map that is used to store statement text within
                  the vm. Private constructor because we want only one instance
                  of this class.
     Parameters:  none
     Returns:      n/a
     *****************************************************************************/
    private AMDBStatementRepository() {
        // Because the map is created here, no lookup can run before createStatementRepository:
        // instance methods need the instance that only that method returns.
        gobjHM = new HashMap();
    }

    /*****************************************************************************
     Function: createStatementRepository
     Description: This function enforces the singleton pattern.
     Parameters:  none
     Returns:     AMDBStatementRepository object
     *****************************************************************************/
    public static synchronized AMDBStatementRepository createStatementRepository() {
        // The method lock makes the null check and the assignment one step, so concurrent first
        // callers all get the same instance and the map is built once.
        if (gobjAMDbStatementRepository == null) {
            gobjAMDbStatementRepository = new AMDBStatementRepository();
        }
        return gobjAMDbStatementRepository;
    }

    /*****************************************************************************
     Function: getStatementText
     Description: This function retrieves the statement text for specified sql labels
     Parameters:  istrLabels
                         SQL Labels associated to the SQL statement texts
     Returns:     ArrayList of SQL statement texts
     *****************************************************************************/
    public ArrayList getStatementText(String[] istrLabels, AMDBStatementBean iobjAMDBSB) throws AMDBException {
        ArrayList larrSqls = new ArrayList();
        // Results keep the order of istrLabels, so entry i holds the text for label i. An empty
        // array yields an empty list. The first label that fails ends the loop, and its
        // AMDBException propagates, so no partial list is returned.
        for (int i = 0; i < istrLabels.length; i++) {
            larrSqls.add(i, getStatementText(istrLabels[i], iobjAMDBSB));
        }
        return larrSqls;
    }

    /*****************************************************************************
     Function: validateSQL
     Description: This function correct the sql format to run into different vendors.
     Parameters:  iobjBean being used to understand the vendor
     Returns:     String of SQL statement text
     *****************************************************************************/
    public static String validateSQL(String istrSql, DBParamsBean iobjBean) {
        String lstrSql = "";
        // Only a DB type equal to MICROSOFT_SQL_SERVER, ignoring case, is rewritten:
        // AMStringUtil.replaceAll is asked to swap '||' for '+', as in "A || B" becoming "A + B".
        // Any other type returns the input string itself.
        if (iobjBean.getDBType().equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
            gobjStatementLogger.debug("Original query:" + istrSql);
            lstrSql = AMStringUtil.replaceAll(istrSql, "||", "+");
            gobjStatementLogger.debug("SQL Server query:" + lstrSql);
        } else {
            return istrSql;
        }
        return lstrSql;
    }

    /*****************************************************************************
     Function: validateSQL
     Description: This function correct the sql format to run into different vendors.
     Parameters:  istrDBType being used to understand the vendor
     Returns:     String of SQL statement text
     *****************************************************************************/
    public static String validateSQL(String istrSql, String istrDBType) {
        String lstrSql = "";
        // Same rewrite as the DBParamsBean overload, for callers that hold only the type name; the
        // debug line is tagged (String,String) to tell the two overloads apart.
        if (istrDBType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
            gobjStatementLogger.debug("(String,String)Original query:" + istrSql);
            lstrSql = AMStringUtil.replaceAll(istrSql, "||", "+");
            gobjStatementLogger.debug("SQL Server query:" + lstrSql);
        } else {
            return istrSql;
        }
        return lstrSql;
    }

    /*****************************************************************************
     Function: getStatementText
     Description: This function retrieves the statement text associated with a specific db type.
     Parameters:  istrLabel;
                         SQL Label associated to the SQL statement text
                  lobjAMDBSB;
                         home database bean info
                  lobjAMDBTSB;
                         target database bean info
     Returns:     String of SQL statement text
     *****************************************************************************/
    public String getStatementText(String istrLabel, AMDBStatementBean lobjAMDBSB, AMDBStatementBean lobjAMDBTSB)
            throws AMDBException {
        String retStr = "";
        AMConnection lobjAMHomeConnection;
        DBParamsBean lobjHomeBean, lobjTargetBean;
        PreparedStatement lobjPstmt = null;
        PreparedStatement lobjPstmtText = null;
        Connection lobjHomeConnection = null;
        ResultSet lobjStatementTextRset = null;
        ResultSet lobjStatementRset = null;
        try {
            // Build Label from istrLabel,TargetDB Type, TargetDB Release
            String lstrLabel = istrLabel + lobjAMDBTSB.getDBType().toUpperCase() + lobjAMDBTSB.getDBRelease();
            // The whole miss path, both queries included, runs while holding the map's lock.
            // Lookups from all threads therefore run one at a time, and a second caller for the
            // same key waits and then finds it cached instead of querying again.
            synchronized (gobjHM) {
                if (gobjHM.containsKey(lstrLabel)) {
                    retStr = (String) gobjHM.get(lstrLabel);
                    // Only non-empty cached text is returned. Empty text is rejected before the
                    // put, so every stored entry is non-empty.
                    if (retStr.length() > 0) {
                        return retStr;
                    }
                }
                String lstrStatementText = "";
                // The home bean's AMConnection supplies the JDBC connection that reads the
                // repository tables. The target bean supplies the platform name, the release used
                // for matching and the SQL Server check.
                lobjAMHomeConnection = lobjAMDBSB.getAMConnection();
                lobjHomeBean = (DBParamsBean) lobjAMHomeConnection.getDBParamsBean();
                lobjTargetBean = (DBParamsBean) lobjAMDBTSB.getAMConnection().getDBParamsBean();
                lobjHomeConnection = lobjAMHomeConnection.getConnection();
                //Get Oracle version
                String lstrStatementSQL;
                String lstrRelease = lobjHomeBean.getDBRelease();
                // A null home release fails here. This AMDBException is caught by the catch below
                // and wrapped in another AMDBException.
                if (lstrRelease == null)
                    throw new AMDBException(
                            "AMDBStatementRepository throws error! Release from DBParamsBean is null!");
                // The decode form is chosen when the target type is ORACLE and the home release
                // contains an 8 anywhere. For example, "8.1.7" gives indexOf 0 and picks the
                // decode form, while "11.2" gives -1 and picks the CASE form. Both forms select
                // the same rows in the same order.
                if (lobjTargetBean.getDBType().equalsIgnoreCase("ORACLE") && lstrRelease.indexOf("8") != -1) {
                    // Selects rows for the label on platform 'ANY' or on the target type. The
                    // target's own platform sorts first, then rows that have a version, then
                    // versions in descending order.
                    lstrStatementSQL =
                            " SELECT    STAT.STATEMENT_ID," +
                                    "PLAT.VERSION " +
                                    "  FROM     AM_STATEMENTS STAT," +
                                    "    AM_PLATFORMS PLAT " +
                                    "  WHERE     STAT.STATEMENT_LABEL = ? " +
                                    "    and  STAT.PLATFORM_ID = PLAT.PLATFORM_ID " +
                                    "         and  PLAT.PLATFORM_NAME in ( 'ANY',?) " +
                                    "      order by decode(PLAT.PLATFORM_NAME,'ANY',2,1), decode(PLAT.VERSION,null,2,1), PLAT.VERSION desc ";
                } else {
                    // Portable form of the same query: CASE replaces decode, and COALESCE to ' '
                    // stands in for the null-version test.
                    lstrStatementSQL =
                            " SELECT STATEMENT_ID," +
                                    "PLAT.VERSION " +
                                    "  FROM AM_STATEMENTS STAT," +
                                    " AM_PLATFORMS PLAT " +
                                    "  WHERE STAT.STATEMENT_LABEL = ? " +
                                    "  AND  STAT.PLATFORM_ID = PLAT.PLATFORM_ID " +
                                    "      AND  PLAT.PLATFORM_NAME IN ( 'ANY',?) " +
                                    "    ORDER BY CASE PLAT.PLATFORM_NAME WHEN 'ANY' THEN 2 ELSE 1 END, " +
                                    "  CASE COALESCE(PLAT.VERSION,' ') WHEN ' ' THEN 2 ELSE 1 END, PLAT.VERSION DESC ";
                }
                // Fetches the pieces of one statement's text in TEXT_SEQUENCE order, to be joined
                // below.
                String lstrStatementTextSQL =
                        "SELECT TEXT, TEXT_SEQUENCE " +
                        " FROM AM_STATEMENT_TEXT " +
                        " WHERE  STATEMENT_ID = ? " +
                        " ORDER BY TEXT_SEQUENCE";
                // Both statements are prepared on the home connection and are closed in the
                // finally block.
                lobjPstmt = lobjHomeConnection.prepareStatement(lstrStatementSQL);
                lobjPstmt.setString(1, istrLabel);
                // The second parameter is the upper-cased target type, which is matched against
                // PLATFORM_NAME.
                lobjPstmt.setString(2, lobjAMDBTSB.getDBType().toUpperCase());
                lobjStatementRset = lobjPstmt.executeQuery();
                // The map is keyed by version in natural String order, so the SQL ordering matters
                // only when two rows share a key: the later row replaces the earlier one. A null
                // version is stored under "ANY", so rows on platform 'ANY' come after the target's
                // own rows and win a shared "ANY" key.
                TreeMap listVersion = new TreeMap();
                while (lobjStatementRset.next()) {
                    String lstrId = lobjStatementRset.getString(1);
                    String strVersion = lobjStatementRset.getString(2);
                    if (strVersion == null)
                        strVersion = "ANY";
                    listVersion.put(strVersion, lstrId);
                }
                String lstrId = "";
                // An exact match on the target release wins; otherwise the smallest key is taken.
                // For example, keys "10", "9" and "ANY" with release "11" give firstKey "10",
                // because '1' sorts before '9' and digits sort before letters. If there are no
                // rows at all, firstKey throws NoSuchElementException, which surfaces as
                // AMDBException.
                if (listVersion.containsKey(lobjAMDBTSB.getDBRelease()))
                    lstrId = (String) listVersion.get(lobjAMDBTSB.getDBRelease());
                else
                    lstrId = (String) listVersion.get(listVersion.firstKey());

                lobjPstmtText = lobjHomeConnection.prepareStatement(lstrStatementTextSQL);
                // STATEMENT_ID is read as a string and must parse as an int; otherwise the
                // NumberFormatException is wrapped as AMDBException.
                lobjPstmtText.setInt(1, Integer.parseInt(lstrId));
                lobjStatementTextRset = lobjPstmtText.executeQuery();
                //validate duplicate text_sequence
                ArrayList lobjTextSequences = new ArrayList();
                while (lobjStatementTextRset.next()) {
                    // Only the first row for each TEXT_SEQUENCE value is appended; later rows with
                    // the same value are logged and dropped. For example, (1,"SELECT * "),
                    // (2,"FROM T"), (2,"FROM U") yields "SELECT * FROM T".
                    if (!lobjTextSequences.contains((String) lobjStatementTextRset.getString(2))) {
                        lstrStatementText += lobjStatementTextRset.getString(1);
                        lobjTextSequences.add((String) lobjStatementTextRset.getString(2));
                    } else
                        gobjStatementLogger.warn("SQL text is duplicated. Review the following label " + lstrLabel);
                }
                //validate size
                lstrStatementText = validateSQL(lstrStatementText,
                        (DBParamsBean) lobjAMDBTSB.getAMConnection().getDBParamsBean());
                // Empty text, which comes from having no text rows, is logged and rejected so
                // nothing empty reaches the cache. The message shows the full key followed by the
                // type and release again.
                if (lstrStatementText.length() < 1) {
                    gobjStatementLogger.warn("SQL length is null. Review the following label " + lstrLabel);
                    throw new AMDBException("SQL Label: " + lstrLabel + " Not found for " +
                            lobjAMDBTSB.getDBType().toUpperCase() + lobjAMDBTSB.getDBRelease()
                    );
                }

                // Stores the text after the SQL Server rewrite, so later hits skip both queries
                // and the rewrite.
                gobjHM.put(lstrLabel, lstrStatementText);
                retStr = lstrStatementText;
            }

        } catch (Exception sqlEx) {
            // Every failure in the try block, including the AMDBExceptions thrown above, is
            // wrapped in a new AMDBException.
            throw new AMDBException(sqlEx);
        } finally {
            // Statements are closed before their result sets. Only these four objects are closed;
            // the JDBC connection taken from the AMConnection stays open. A close failure throws
            // from finally and replaces any exception already in flight.
            try {
                if (lobjPstmt != null) {
                    lobjPstmt.close();
                }
                if (lobjPstmtText != null) {
                    lobjPstmtText.close();
                }
                if (lobjStatementTextRset != null) {
                    lobjStatementTextRset.close();
                }
                if (lobjStatementRset != null) {
                    lobjStatementRset.close();
                }
            } catch (SQLException ex) {
                throw new AMDBException(ex);
            }
        }

        return retStr;
    }

    /*****************************************************************************
     Function: getStatementText
     Description: This function retrieves the statement text for specified sql label
     Parameters:  istrLabel
                         SQL Label associated to the SQL statement text
     Returns:     String of SQL statement text
     *****************************************************************************/
    public String getStatementText(String istrLabel, AMDBStatementBean iobjAMDBSB) throws AMDBException {
        String retStr = "";
        AMConnection lobjAMHomeConnection;
        DBParamsBean lobjHomeBean;
        Connection lobjHomeConnection = null;
        PreparedStatement lobjPstmt = null;
        PreparedStatement lobjPstmtText = null;
        ResultSet lobjStatementTextRset = null;
        ResultSet lobjStatementRset = null;
        try {
            // Build Label from istrLabel,TargetDB Type, TargetDB Release
            String lstrLabel = istrLabel + iobjAMDBSB.getDBType().toUpperCase() + iobjAMDBSB.getDBRelease();
            synchronized (gobjHM) {
                if (gobjHM.containsKey(lstrLabel)) {
                    retStr = (String) gobjHM.get(lstrLabel);
                    if (retStr.length() > 0) {
                        return retStr;
                    }
                }
                String lstrStatementText = "";
                lobjAMHomeConnection = iobjAMDBSB.getAMConnection();
                lobjHomeBean = (DBParamsBean) lobjAMHomeConnection.getDBParamsBean();
                lobjHomeConnection = lobjAMHomeConnection.getConnection();
                //Get Oracle version
                String lstrStatementSQL;
                String lstrRelease = lobjHomeBean.getDBRelease();
                if (lstrRelease == null)
                    throw new AMDBException(
                            "AMDBStatementRepository throws error! Release from DBParamsBean is null!");
                // Here the ORACLE test reads this bean's own type; for example, type oracle with
                // release 8.1.7 picks the decode form.
                if (lobjHomeBean.getDBType().equalsIgnoreCase("ORACLE") && lstrRelease.indexOf("8") != -1) {
                    lstrStatementSQL =
                            " SELECT    STAT.STATEMENT_ID," +
                                    "PLAT.VERSION " +
                                    "  FROM     AM_STATEMENTS STAT," +
                                    "    AM_PLATFORMS PLAT " +
                                    "  WHERE     STAT.STATEMENT_LABEL = ? " +
                                    "    and  STAT.PLATFORM_ID = PLAT.PLATFORM_ID " +
                                    "         and  PLAT.PLATFORM_NAME in ( 'ANY',?) " +
                                    "      order by decode(PLAT.PLATFORM_NAME,'ANY',2,1), decode(PLAT.VERSION,null,2,1), PLAT.VERSION desc ";
                } else {
                    lstrStatementSQL =
                            " SELECT STATEMENT_ID," +
                                    "PLAT.VERSION " +
                                    "  FROM AM_STATEMENTS STAT," +
                                    " AM_PLATFORMS PLAT " +
                                    "  WHERE STAT.STATEMENT_LABEL = ? " +
                                    "  AND  STAT.PLATFORM_ID = PLAT.PLATFORM_ID " +
                                    "      AND  PLAT.PLATFORM_NAME IN ( 'ANY',?) " +
                                    "    ORDER BY CASE PLAT.PLATFORM_NAME WHEN 'ANY' THEN 2 ELSE 1 END, " +
                                    "  CASE COALESCE(PLAT.VERSION,' ') WHEN ' ' THEN 2 ELSE 1 END, PLAT.VERSION DESC ";
                }
                String lstrStatementTextSQL =
                        "SELECT TEXT, TEXT_SEQUENCE " +
                        " FROM AM_STATEMENT_TEXT " +
                        " WHERE  STATEMENT_ID = ? " +
                        " ORDER BY TEXT_SEQUENCE";
                lobjPstmt = lobjHomeConnection.prepareStatement(lstrStatementSQL);
                lobjPstmt.setString(1, istrLabel);
                lobjPstmt.setString(2, iobjAMDBSB.getDBType().toUpperCase());
                lobjStatementRset = lobjPstmt.executeQuery();
                TreeMap listVersion = new TreeMap();
                while (lobjStatementRset.next()) {
                    String lstrId = lobjStatementRset.getString(1);
                    String strVersion = lobjStatementRset.getString(2);
                    if (strVersion == null)
                        strVersion = "ANY";
                    listVersion.put(strVersion, lstrId);
                }
                String lstrId = "";
                // Same pick as the three-argument overload: an exact release match, or else the
                // smallest key in String order, with no rows ending in AMDBException.
                if (listVersion.containsKey(iobjAMDBSB.getDBRelease()))
                    lstrId = (String) listVersion.get(iobjAMDBSB.getDBRelease());
                else
                    lstrId = (String) listVersion.get(listVersion.firstKey());

                lobjPstmtText = lobjHomeConnection.prepareStatement(lstrStatementTextSQL);
                lobjPstmtText.setInt(1, Integer.parseInt(lstrId));
                lobjStatementTextRset = lobjPstmtText.executeQuery();
                //validate duplicate text_sequence
                ArrayList lobjTextSequences = new ArrayList();
                while (lobjStatementTextRset.next()) {
                    // Duplicate TEXT_SEQUENCE rows are skipped after the first, as in the
                    // three-argument overload.
                    if (!lobjTextSequences.contains((String) lobjStatementTextRset.getString(2))) {
                        lstrStatementText += lobjStatementTextRset.getString(1);
                        lobjTextSequences.add((String) lobjStatementTextRset.getString(2));
                    } else
                        gobjStatementLogger.warn("SQL text is dublicated. Review the following label " + lstrLabel);
                }
                //validate size
                lstrStatementText = validateSQL(lstrStatementText,
                        (DBParamsBean) iobjAMDBSB.getAMConnection().getDBParamsBean());
                // Empty text throws here, and the catch below wraps it again.
                if (lstrStatementText.length() < 1) {
                    gobjStatementLogger.warn("SQL length is null. Review the following label " + lstrLabel);
                    throw new AMDBException("SQL Label: " + lstrLabel + " Not found for " +
                            iobjAMDBSB.getDBType().toUpperCase() + iobjAMDBSB.getDBRelease()
                    );
                }

                // Cached under the key built from this bean's type and release, which the
                // three-argument overload also uses when home and target are the same.
                gobjHM.put(lstrLabel, lstrStatementText);
                retStr = lstrStatementText;
            }

        } catch (Exception sqlEx) {
            throw new AMDBException(sqlEx);
        } finally {
            try {
                if (lobjPstmt != null) {
                    lobjPstmt.close();
                }
                if (lobjPstmtText != null) {
                    lobjPstmtText.close();
                }
                if (lobjStatementTextRset != null) {
                    lobjStatementTextRset.close();
                }
                if (lobjStatementRset != null) {
                    lobjStatementRset.close();
                }
            } catch (SQLException ex) {
                throw new AMDBException(ex);
            }
        }

        return retStr;
    }
}
