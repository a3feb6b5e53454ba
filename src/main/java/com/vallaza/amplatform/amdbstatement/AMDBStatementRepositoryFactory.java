package com.vallaza.amplatform.amdbstatement;

/**
 * A factory used to obtain a <em>repository(en)</em> or <em>bodega(sp)</em> for SQL statements.
 * SQL statements are retrieved from the repository based on a <em>SQL Label</em>. An AMDBStatement is
 * created for execution based on a <em>SQL Label</em> from this repository.
 * <p>
 *
 * @see AMDBContext
 * @see AMDBStatementManager
 * @see AMDBStatement
 */

public class AMDBStatementRepositoryFactory {
    /**
     * Default repository type; newStatementRepository() with no argument reads it at call time.
     */
    private static String gstrConfig = "dbms";
    /**
     * Only stored and returned in this class; nothing here reads it.
     */
    private static String gstrXMLFilePath = "";

    /*----------------------------------------------------------------------------
    Function: getVersion()
        Description:    Get Version for this class
    Parameters:      none
    Returns:          sring
/*---------------------------------------------------------------------------*/
    public static String getVersion() throws Exception {
        return "3";
    }

    /*****************************************************************************
     Function: setConfig
     Description: This function sets the type of repository to use
     Parameters:  istrConfig
                         dbms or xml
     Returns:     n/a
     *****************************************************************************/
    public static void setConfig(String istrConfig) {
        // Not validated; an unsupported value is rejected only when newStatementRepository() is
        // next called.
        gstrConfig = istrConfig;
    }

    /*****************************************************************************
     Function: getConfig
     Description: This function returns the type of repository in use
     Parameters:  n/a
     Returns:     dbms or xml
     *****************************************************************************/
    public static String getConfig() {
        return gstrConfig;
    }

    /*****************************************************************************
     Function: setXMLFilePath
     Description: This functions sets the XML file path
     Parameters:  istrXMLFilePath
     Returns:     n/a
     *****************************************************************************/
    public static void setXMLFilePath(String istrXMLFilePath) {
        gstrXMLFilePath = istrXMLFilePath;
    }

    /*****************************************************************************
     Function: getXMLFilePath
     Description: This functions returns the XML file path
     Parameters:  n/a
     Returns:     istrXMLFilePath
     *****************************************************************************/
    public static String getXMLFilePath() {
        return gstrXMLFilePath;
    }

    /*****************************************************************************
     Function: newStatementRepository
     Description: This function returns the statement repository for the given type
                  (dbms or xml)
     Parameters:  istrConfig
     Returns:     AMDBStatementRepositoryI object
     *****************************************************************************/
    public static AMDBStatementRepositoryI newStatementRepository(String istrConfig) throws AMDBException {
        AMDBStatementRepositoryI lobjRepository = null;

        // Matching is case-sensitive, so "DBMS" is rejected, and a null type throws
        // NullPointerException. The dbms branch returns the single shared repository, not a new
        // instance.
        if (istrConfig.equals("dbms")) {
            lobjRepository = AMDBStatementRepository.createStatementRepository();
        } else if (istrConfig.equals("xml")) {
            lobjRepository = AMXMLStatementRepository.createStatementRepository();
        } else {
            throw new AMDBException("StatementRepository type is not supported");
        }

        return lobjRepository;
    }

    /*****************************************************************************
     Function: newStatementRepository
     Description: This function returns the statement repository for the configured type
     Parameters:  n/a
     Returns:     AMDBStatementRepositoryI object
     *****************************************************************************/
    public static AMDBStatementRepositoryI newStatementRepository() throws AMDBException {
        return newStatementRepository(gstrConfig);
    }
}
