package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.amconnection.AMConnectionException;
import com.vallaza.amplatform.dbutil.AMDbUtil;
import com.vallaza.amplatform.dbutil.AMSequence;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.preProcess.AMPreProcessFactory;
import com.vallaza.amplatform.preProcess.AMPreProcessorAbs;
import com.vallaza.amplatform.util.AMStringUtil;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

//**=== Class Definition ====================================================== **//

/**
 * The AMDBStatementManager class is the base for executing sql statements.
 * SQL strings are obtained by label from the statement repository or passed as static SQL,
 * and are executed with bind variables through PreparedStatements.
 *
 * <p>
 * An open call returns an AMDBStatementStructure which is used in subsequent
 * "set" calls to set the bind and substitution variable(s) for the sql statement and in the
 * call to execute. This allows multiple statement structures to be "open" at the same time.
 * </p>
 * <p>
 * Subclasses implement the execute method.
 * </p>
 */
public abstract class AMDBStatementManager {
  /*************************************************************************************/
  /*                            Private class variables                                */
  /*************************************************************************************/

  /** Instance variable to contain the default home connection for this manager. */
  private AMConnection gobjAMHomeConnection;

  /** Mutex for this class. */
  private static String gstrMutex = "m";

  /** The flag indicating whether statement timing is on. */
  private static boolean gboolStatementTiming = false;

  /** Name of the statement logger. */
  private static String gstrLoggerName = "platLog";

  /** The gobjStatementLogger instance for statement logging. */
  static AMLogging gobjStatementLogger = AMLogManager.createLogger(gstrLoggerName);

  /*************************************************************************************/
  /*                                 Accessor Methods                                  */
  /*************************************************************************************/

  /**
   * Sets the name of the statement logger and creates the logger of that name.
   * @param istrName is the string name of the logger
   */
  public static void setLoggerName(String istrName) {
    // The logger is static, so renaming it changes statement logging for every manager instance.
    gstrLoggerName = istrName;
    gobjStatementLogger = AMLogManager.createLogger(gstrLoggerName);
  }

  /**
   * Turns off statement level logging.
   * @throws AMDBException if the statement logger returns an exception
   */

  public static void setStatementDebugOff()
      throws AMDBException {
    try {
      // Level 0 turns statement logging off and level 5 turns full debugging on. Any logger
      // exception is rethrown as AMDBException.
      gobjStatementLogger.setLevel(0);
    } catch (Exception ex) {
      throw new AMDBException(ex);
    }
  }

  /**
   * Turns on statement level debugging.
   * @throws AMDBException if the statement logger returns an exception
   */

  public static void setStatementDebugOn()
      throws AMDBException {
    try {
      gobjStatementLogger.setLevel(5);
    } catch (Exception ex) {
      throw new AMDBException(ex);
    }
  }

  /**
   * Turns off the statement timing flag. Statement timing will not be logged.
   */

  public static void setStatementTimingOff() {
    // The timing flag is static and shared by all managers.
    gboolStatementTiming = false;
  }

  /**
   * Turns on the statement timing flag. Statement timing can be logged with the appropriated logger.
   * @see AMLogManager
   */

  public static void setStatementTimingOn() {
    gboolStatementTiming = true;
  }

  /**
   * Queries the status of the statement timing flag.
   * @return true if the statement timing flag is on; false if the flag is off
   */
  public static boolean getStatementTiming() {
    return gboolStatementTiming;
  }

  /**
   * Obtains the statement AMLogging object.
   * @return The instance of the logger used.
   */
  public static AMLogging getStatementLogger() {
    return gobjStatementLogger;
  }

  /*************************************************************************************/
  /*                                 Constructors                                      */
  /*************************************************************************************/


  /**
   * Constructs the manager instance to allow the base functionality provided by the
   * manager implementations.
   * @param iobjHomeConnection is the Connection used for by the manager
   * @throws AMDBException if the AMConnection returns an exception
   */

  public AMDBStatementManager(Connection iobjHomeConnection)
      throws AMDBException {
    try {
      // The raw JDBC Connection is wrapped here, and a wrapping failure surfaces as AMDBException.
      setAMHomeConnection(new AMConnection(iobjHomeConnection));
    } catch (AMConnectionException ex) {
      throw new AMDBException(ex);
    }
  }

  /**
   * Constructs the manager instance to allow the base functionality provided by the
   * manager implementations.
   * @param iobjHomeConnection is the AMConnection used for by the manager
   * @throws AMDBException if an exception is generated
   */

  public AMDBStatementManager(AMConnection iobjHomeConnection)
      throws AMDBException {
    setAMHomeConnection(iobjHomeConnection);
  }

   /*************************************************************************************/
   /*                                 Version                                           */
   /*************************************************************************************/

  /**
   * Returns the version string for this class.
   * @return version string
   * @throws Exception in the case of an problem
   */

  public static String getVersion() throws Exception {
    return "89";
  }

  /*************************************************************************************/
  /*                           Protected Accessor Methods                              */
  /*************************************************************************************/

  /**
   * Used by API writers to get the underlying structure.
   * <p>
   * This method is included for internal implemention extensibility of the Manager.
   * </p>
   * @param iobjStatementStructure is the single AMDBStatementStructure to be converted
   *
   * @return the resulting AMDBStatementStructure
   */

  protected AMDBStatementStructure getAMDBStatementStructure(AMDBStatementStructure iobjStatementStructure) {
    // The identity mapping is the hook that subclasses can override. Some accessors in this class
    // read the structure directly and do not pass through it.
    return iobjStatementStructure;
  }

  /*************************************************************************************/
  /*                                 Accessor Methods                                  */
  /*************************************************************************************/

  /**
   * Used to obtain the home connection instance for the manager.
   *
   * @return the AMConnection instance of the manager
   */
  public AMConnection getAMHomeConnection() {
    return gobjAMHomeConnection;
  }

  /**
   * Sets the home connection.
   *
   * @param iobjAMHomeConnection is the AMConnection instance being set
   *
   * @throws AMDBException if there is an exception generated
   */

  public void setAMHomeConnection(AMConnection iobjAMHomeConnection)
      throws AMDBException {
    gobjAMHomeConnection = iobjAMHomeConnection;
  }

  /**
   * Used to set the connection used to execute this statement.
   *
   * @param iobjStatementStructure is the AMDBStatementStructure being updated for this Connection
   * @param iobjConn is the AMConnection being set
   *
   * @throws AMDBException if there is an exception generated
   */

  public void setExecConnection(AMDBStatementStructure iobjStatementStructure, AMConnection iobjConn)
      throws AMDBException {
    this.getAMDBStatementStructure(iobjStatementStructure).setExecConnection(iobjConn);
  }

  /**
   * Used to retrieve the Connection used to execute the statement.
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   *
   * @return the AMConnection set on the object
   */

  public AMConnection getExecConnection(AMDBStatementStructure iobjStatementStructure) {
    return this.getAMDBStatementStructure(iobjStatementStructure).getExecConnection();
  }

  /*************************************************************************************/
  /*                                 Public Methods                                    */
  /*************************************************************************************/

  /**
   * Opens a static SQL string on the home connection.
   * @param istrSql is the SQL string
   * @return the AMDBStatementStructure for the SQL
   * @throws AMDBException if the SQL is null or empty
   */
  public AMDBStatementStructure openStaticSql(String istrSql)
      throws AMDBException {
    return openStaticSql(istrSql, null);
  }

  /**
   * Opens a static SQL string on the given connection, or on the home connection if none is given.
   * @param istrSql is the SQL string
   * @param iobjExecConn is the AMConnection used to execute the statement
   * @return the AMDBStatementStructure for the SQL
   * @throws AMDBException if the SQL is null or empty
   */
  public AMDBStatementStructure openStaticSql(String istrSql, AMConnection iobjExecConn)
      throws AMDBException {
    // With no execution connection given, the home connection is used both to validate and to
    // execute.
    if (iobjExecConn == null) {
      iobjExecConn = gobjAMHomeConnection;
    }
    if (istrSql != null && istrSql.length() != 0) {
      AMDBStatementBean lobjAMDBSB = new AMDBStatementBean(gobjAMHomeConnection, iobjExecConn);
      // The SQL is validated against the database type of the execution connection before the
      // structure is built.
      istrSql = AMDBStatementRepository.validateSQL(istrSql, lobjAMDBSB.getDBType());
      // Static SQL has no repository label, so an empty label is stored.
      AMDBStatementStructure lobjAMStructure = new AMDBStatementStructure("", istrSql, iobjExecConn);
      return lobjAMStructure;
    }
    gobjStatementLogger.error("AMDBStatementStructure.openStaticSql conatins invalid SQL String");
    throw new AMDBException("NULL or Empty SQL string at AMDBStatementStructure.openStaticSql");
  }

  /**
   * Opens the statement of the given label on the home connection.
   * @param istrLabel is the statement label in the repository
   * @return the AMDBStatementStructure for the statement
   * @throws AMDBException if no SQL is found for the label
   */
  public AMDBStatementStructure open(String istrLabel)
      throws AMDBException {
    return open(istrLabel, null);
  }

  /**
   * Opens the statement of the given label on the given connection, or on the home connection
   * if none is given.
   * @param istrLabel is the statement label in the repository
   * @param iobjExecConn is the AMConnection used to execute the statement
   * @return the AMDBStatementStructure for the statement
   * @throws AMDBException if no SQL is found for the label
   */
  public AMDBStatementStructure open(String istrLabel, AMConnection iobjExecConn)
      throws AMDBException {
    if (iobjExecConn == null) {
      iobjExecConn = gobjAMHomeConnection;
    }
    AMDBStatementBean lobjAMDBSB = new AMDBStatementBean(gobjAMHomeConnection, iobjExecConn);
    String lstrSql = AMDBStatementRepositoryFactory.newStatementRepository().getStatementText(istrLabel, lobjAMDBSB);
    // A label that yields null or empty text is treated as not found.
    if (lstrSql != null && lstrSql.length() != 0) {
      AMDBStatementStructure lobjAMStructure = new AMDBStatementStructure(istrLabel, lstrSql, iobjExecConn);
      return lobjAMStructure;
    }
    gobjStatementLogger.error("AMDBStatementStructure.open conatins invalid SQL String");
    throw new AMDBException("NULL or Empty SQL for label " + istrLabel + " string at AMDBStatementStructure.open");
  }

  /**
   * Opens the statement of the given label for the home or the target platform.
   * @param istrLabel is the statement label in the repository
   * @param iobjHomeConn is the home AMConnection, also used to execute the statement
   * @param lobjTargetConn is the target AMConnection
   * @param istrPlatformType is "home" to open the home statement, otherwise the target statement is opened
   * @return the AMDBStatementStructure for the statement
   * @throws AMDBException if no SQL is found for the label
   */
  public AMDBStatementStructure open(String istrLabel, AMConnection iobjHomeConn, AMConnection lobjTargetConn,
      String istrPlatformType)
      throws AMDBException {
    // The platform type must not be null. Any value other than "home", compared ignoring case,
    // selects the target statement text.
    if (istrPlatformType.equalsIgnoreCase("home")) {
      return open(istrLabel, iobjHomeConn);
    }
    // Both beans use the home connection as their home, and the resulting structure still executes
    // on the home connection.
    AMDBStatementBean lobjAMDBSB = new AMDBStatementBean(iobjHomeConn, iobjHomeConn);
    AMDBStatementBean lobjAMDBTSB = new AMDBStatementBean(iobjHomeConn, lobjTargetConn);
    String lstrSql = AMDBStatementRepositoryFactory.newStatementRepository()
        .getStatementText(istrLabel, lobjAMDBSB, lobjAMDBTSB);
    if (lstrSql != null && lstrSql.length() != 0) {
      AMDBStatementStructure lobjAMStructure = new AMDBStatementStructure(istrLabel, lstrSql, iobjHomeConn);
      return lobjAMStructure;
    }
    gobjStatementLogger.error("AMDBStatementStructure.open conatins invalid SQL String");
    throw new AMDBException("NULL or Empty SQL for label " + istrLabel + " string at AMDBStatementStructure.open");
  }

  /**
   * Opens the statements of the given labels on the home connection.
   * @param istrLabels are the statement labels in the repository
   * @return the AMDBStatementStructures for the statements
   * @throws AMDBException if no SQL is found
   */
  public AMDBStatementStructure[] open(String[] istrLabels)
      throws AMDBException {
    return open(istrLabels, null);
  }

  /**
   * Opens the statements of the given labels on the given connection, or on the home connection
   * if none is given.
   * @param istrLabels are the statement labels in the repository
   * @param iobjExecConn is the AMConnection used to execute the statements
   * @return the AMDBStatementStructures for the statements
   * @throws AMDBException if no SQL is found
   */
  public AMDBStatementStructure[] open(String[] istrLabels, AMConnection iobjExecConn)
      throws AMDBException {
    // The array has one slot per label, and repository results are matched to labels by position.
    // Slots past the end of the returned list stay null.
    AMDBStatementStructure[] larrStatementStructures = new AMDBStatementStructure[istrLabels.length];
    if (iobjExecConn == null) {
      iobjExecConn = gobjAMHomeConnection;
    }
    AMDBStatementBean lobjAMDBSB = new AMDBStatementBean(gobjAMHomeConnection, iobjExecConn);
    ArrayList larrSqls = AMDBStatementRepositoryFactory.newStatementRepository()
        .getStatementText(istrLabels, lobjAMDBSB);
    // A null or empty result list fails the whole call, even when only some labels lack SQL.
    if (larrSqls != null && larrSqls.size() != 0) {
      for (int i = 0; i < larrSqls.size(); i++) {
        AMDBStatementStructure lobjAMStructure = new AMDBStatementStructure(istrLabels[i],
            (String) larrSqls.get(i), iobjExecConn);
        larrStatementStructures[i] = lobjAMStructure;
      }
      return larrStatementStructures;
    }
    throw new AMDBException("Sql not found");
  }

  /*************************************************************************************/
  /*                                Support Methods                                    */
  /*************************************************************************************/

  public void setBindVariable(AMDBStatementStructure iobjStatementStructure, int iintIndex, Object istrDBBindVariable)
      throws AMDBException {
    setBindVariable(iobjStatementStructure, iintIndex, new AMDBBindVariable(istrDBBindVariable));
  }

  public void setBindVariable(AMDBStatementStructure iobjStatementStructure, int iintIndex, String istrDBBindVariable)
      throws AMDBException {
    setBindVariable(iobjStatementStructure, iintIndex, new AMDBBindVariable(istrDBBindVariable));
  }

  public void setBindVariable(AMDBStatementStructure iobjStatementStructure, int iintIndex, int iintDBBindVariable)
      throws AMDBException {
    setBindVariable(iobjStatementStructure, iintIndex, new AMDBBindVariable(Integer.valueOf(iintDBBindVariable)));
  }

  public void setBindVariable(AMDBStatementStructure iobjStatementStructure, int iintIndex, float ifloatDBBindVariable)
      throws AMDBException {
    setBindVariable(iobjStatementStructure, iintIndex, new AMDBBindVariable(Float.valueOf(ifloatDBBindVariable)));
  }

  public void setBindVariable(AMDBStatementStructure iobjStatementStructure, int iintIndex, long ilongDBBindVariable)
      throws AMDBException {
    setBindVariable(iobjStatementStructure, iintIndex, new AMDBBindVariable(Long.valueOf(ilongDBBindVariable)));
  }

  /**
   * Sets the bind variable at the given index of the statement.
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   * @param iintIndex is the bind index
   * @param iobjBindVar is the bind variable
   * @throws AMDBException if the bind variable cannot be set
   */
  public void setBindVariable(AMDBStatementStructure iobjStatementStructure, int iintIndex,
      AMDBBindVariable iobjBindVar)
      throws AMDBException {
    this.getAMDBStatementStructure(iobjStatementStructure).setBindVariable(iobjBindVar, iintIndex);
  }

  /**
   * Stores the current bind variables in the batch list at the given position and resets them.
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   * @param position is the position in the batch list
   * @throws AMDBException if the batch variables cannot be set
   */
  public void setBatchBindVariableList(AMDBStatementStructure iobjStatementStructure, int position)
      throws AMDBException {
    AMDBStatementStructure lobjAMDBStatementStructure = this.getAMDBStatementStructure(iobjStatementStructure);
    // The current bind map is stored at the given position before the bindings are reset.
    // Reversing these two steps would store the reset bindings.
    HashMap lhmBindVar = this.getBindVariables(lobjAMDBStatementStructure);
    lobjAMDBStatementStructure.setBatchBindVariableList(lhmBindVar, position);
    lobjAMDBStatementStructure.resetBindVariables();
  }

  public void setSubVariable(AMDBStatementStructure iobjStatementStructure, String istrSubLabel, String istrValue) {
    setSubVariable(iobjStatementStructure, new AMDBSubVariable(istrSubLabel, istrValue));
  }

  /**
   * Sets a substitution variable; the prepared statement is renewed on the next use.
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   * @param iobjDBSubVariable is the substitution variable
   */
  public void setSubVariable(AMDBStatementStructure iobjStatementStructure, AMDBSubVariable iobjDBSubVariable) {
    AMDBStatementStructure lobjAMDBStatementStructure = this.getAMDBStatementStructure(iobjStatementStructure);
    lobjAMDBStatementStructure.setSubVariable(iobjDBSubVariable);
    // Substitution happens only when the statement is prepared, so the statement is marked for
    // renewal to apply the new value.
    lobjAMDBStatementStructure.setRenewStatement(true);
  }

  public int getFetchSize(AMDBStatementStructure iobjStatementStructure) {
    return this.getAMDBStatementStructure(iobjStatementStructure).getFetchSize();
  }

  public void setFetchSize(AMDBStatementStructure iobjStatementStructure, int iintFetchSize) {
    this.getAMDBStatementStructure(iobjStatementStructure).setFetchSize(iintFetchSize);
  }

  public HashMap getBatchBindVariables(AMDBStatementStructure iobjStatementStructure) {
    return iobjStatementStructure.getBatchBindVariableList();
  }

  public HashMap getBindVariables(AMDBStatementStructure iobjStatementStructure) {
    return iobjStatementStructure.getBindVariables();
  }

  public HashMap getSubVariables(AMDBStatementStructure iobjStatementStructure) {
    return this.getAMDBStatementStructure(iobjStatementStructure).getSubVariables();
  }

  public String getStatementLabel(AMDBStatementStructure iobjStatementStructure) {
    return this.getAMDBStatementStructure(iobjStatementStructure).getStatementLabel();
  }

  /**
   * Obtains the static SQL string given a reference to an AMDBStatementStructure.
   * <p>
   * This is public but should not generally be used.
   * </p>
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   * @return the actual static string
   */
  public String getSQLString(AMDBStatementStructure iobjStatementStructure) {
    return this.getAMDBStatementStructure(iobjStatementStructure).getSQLString();
  }

  /**
   * Sets the static SQL string of an AMDBStatementStructure.
   * <p>
   * This is public but should not generally be used.
   * </p>
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   * @param istrSQL is the SQL String to be used as the base
   */

  public void setSQLString(AMDBStatementStructure iobjStatementStructure, String istrSQL) {
    // Marked for renewal so the next prepare rebuilds the execute string from the new SQL.
    iobjStatementStructure.setRenewStatement( true );
    this.getAMDBStatementStructure(iobjStatementStructure).setSQLString(istrSQL);
  }
  
  /**
   * Obtains the execute SQL string (used internally to execute the statement) given a reference to 
   * an AMDBStatementStructure.
   * <p>
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   * @return SQL string
   */
  public String getExecuteSQLString(AMDBStatementStructure iobjStatementStructure) {
    return this.getAMDBStatementStructure(iobjStatementStructure).getExecuteSQLString();
  }
  /**
   * sets the execute SQL string
   * <p>
   * @param iobjStatementStructure is the AMDBStatementStructure of interest
   * @param istrSQL is the SQL string to execute
   */
  protected void setExecuteSQLString(AMDBStatementStructure iobjStatementStructure, String istrSQL) {
	  this.getAMDBStatementStructure(iobjStatementStructure).setExecuteSQLString(istrSQL);
  }


  /*************************************************************************************/
  /**
   * Builds the execute SQL string with substitution variables and keywords replaced
   * for the database type of the execution connection. Note:  any bind variables must
   * still be present and must be bound after this routine is called.
   *
   * @param iobjStatementStructure is the AMDBStatementStructure being updated for this Connection
   * @throws AMDBException in the event of a failure
   */

 public void replaceSubVar( AMDBStatementStructure iobjStatementStructure )
  throws AMDBException {

    // The statement is always rebuilt from the base SQL string and written to the separate execute
    // string. Repeated calls therefore start from the unreplaced text and do not compound earlier
    // replacements.
    String lstrSQL = this.getSQLString(iobjStatementStructure);
    String lstrType = this.getExecConnection( iobjStatementStructure ).getDBParamsBean().getDBType();
    String lstrSequenceKeyword = "&getSequenceNextVal";
    String lstrCurrentUserKeyword = "&current_user";
    String lstrCurrentDateKeyword = "&current_date";
    String lstrUpperCurrentDateKeyword = "&CURRENT_DATE";
    String lstDualKeyword = "&dual";
    String lstrFirstRowOnly = "&first_row_only";
    String lstrSubType = "";

    // replace all sub variables with provided values.
    HashMap lhmSubVars = this.getSubVariables(iobjStatementStructure);
    // HashMap iteration order is not fixed. A label that is a prefix of another label, such as "a"
    // and "ab", can be replaced in either order.
    Set lobjKeySet = lhmSubVars.keySet();
    Iterator i = lobjKeySet.iterator();
    String lobjKey = null;
    try{
      while (i.hasNext()){
        lobjKey = (String) i.next();
        AMDBSubVariable lobjSubVar= (AMDBSubVariable) lhmSubVars.get(lobjKey);
        lstrSQL = AMStringUtil.replaceAll(lstrSQL, "&" + lobjSubVar.getGstrLabel(), lobjSubVar.getGstrValue() );
      }
      // The DB2 version lookup sits inside the try so that its failures are rethrown as
      // AMDBException. Subtype "7" is only set when the version text starts with "DB2.7".
      if ( lstrType.toUpperCase().indexOf("DB2") >= 0 ) {
        String dbTypeVer = AMConnection.getDBTypeVersion(this.getExecConnection(iobjStatementStructure).getConnection());
        if ( dbTypeVer.startsWith("DB2.7") ) {
          lstrSubType = "7";
        }
      }
    }
    catch( Exception ex ){
      throw new AMDBException(ex);
    }
    // replace all keywords given in upper case with the lower case keywords

    if( lstrSQL.indexOf(lstrSequenceKeyword.toUpperCase()) >= 0 ){
      lstrSQL = lstrSQL.replaceAll( lstrSequenceKeyword.toUpperCase(), lstrSequenceKeyword );
    }
    if( lstrSQL.indexOf(lstrCurrentUserKeyword.toUpperCase()) >= 0 ){
      lstrSQL = lstrSQL.replaceAll( lstrCurrentUserKeyword.toUpperCase(), lstrCurrentUserKeyword );
    }
    if( lstrSQL.indexOf(lstDualKeyword.toUpperCase()) >= 0 ){
        lstrSQL = lstrSQL.replaceAll( lstDualKeyword.toUpperCase(), lstDualKeyword );
      }
    if( lstrSQL.indexOf(lstrFirstRowOnly.toUpperCase()) >= 0 ){
      lstrSQL = lstrSQL.replaceAll( lstrFirstRowOnly.toUpperCase(), lstrFirstRowOnly );
    }

     // The current-date keyword is replaced by the text that AMDbUtil gives for the execution
     // connection's database parameters.
     if(lstrSQL.indexOf(lstrCurrentDateKeyword)>=0) {
      lstrSQL = lstrSQL.replaceAll(lstrCurrentDateKeyword,
              AMDbUtil.getCurrentDateKeyword(iobjStatementStructure.getExecConnection().getDBParamsBean()));
    }

   if(lstrSQL.indexOf(lstrUpperCurrentDateKeyword)>=0) {
          lstrSQL = lstrSQL.replaceAll(lstrUpperCurrentDateKeyword,
              AMDbUtil.getCurrentDateKeyword(iobjStatementStructure.getExecConnection().getDBParamsBean()));
        }

   // Runs after the uppercase form was normalized above, so both spellings of the current-user
   // keyword become the literal 0.
   if(lstrSQL.indexOf(lstrCurrentUserKeyword)>=0) {
	          lstrSQL = lstrSQL.replaceAll(lstrCurrentUserKeyword, "0");
	        }


    // replace the sequence with the db related sequence.

    if(lstrSQL.indexOf(lstrSequenceKeyword)>=0){
      // Only the argument of the first sequence keyword is resolved.
      // "&getSequenceNextVal('AM_DEFINITIONS')" gives lstrSequenceArgs "'AM_DEFINITIONS'" and
      // lstrSequenceArg "AM_DEFINITIONS". The argument must be quoted and must contain no ")".
      int lintBeg = lstrSQL.indexOf(lstrSequenceKeyword);
      lintBeg = lstrSQL.indexOf('(',lintBeg)+1;
      int lintEnd = lstrSQL.indexOf(')',lintBeg);
      String lstrSequenceArgs = lstrSQL.substring(lintBeg, lintEnd);
      lintBeg = lstrSequenceArgs.indexOf("'")+1;
      lintEnd = lstrSequenceArgs.indexOf("'",lintBeg);
      String lstrSequenceArg = lstrSequenceArgs.substring(lintBeg, lintEnd);
      // The clause is used as a regular expression, so the parentheses around the argument are
      // escaped.
      String lstrSequenceClause = lstrSequenceKeyword+"*\\("+lstrSequenceArgs+"\\)";
      String lstrSequence = "";

      try {
        lstrSequence = AMSequence.getSequenceName(lstrSequenceArg);
      }
      catch( Exception ex ){
        throw new AMDBException( ex.fillInStackTrace() );
      }
      if( lstrType.equalsIgnoreCase("ORACLE") ){
        lstrSQL = lstrSQL.replaceAll( lstrSequenceClause, (lstrSequence+".nextval"));
      } else if ( lstrType.toUpperCase().indexOf("DB2") >= 0 ) {
        // On DB2 the keyword becomes DEFAULT, so the column's default supplies the value.
        lstrSQL = lstrSQL.replaceAll( lstrSequenceClause, "DEFAULT" );
      } else if ( lstrType.toUpperCase().indexOf("MICROSOFT_SQL_SERVER") >= 0 ) {
    	// remove the sequence column and its value from the insert
    	lstrSequenceClause = lstrSequenceKeyword +"(" +lstrSequenceArgs +")";
    	// The call is collapsed to the bare keyword first so that its closing parenthesis does not
    	// end the column-list or value-list scan below.
    	lstrSQL = AMStringUtil.replaceAll( lstrSQL, lstrSequenceClause, lstrSequenceKeyword);
    	// The column list is taken as the text between the first "(" and the first ")". The value
    	// list runs from the second "(" to the last ")". Example: "INSERT INTO T (ID, NAME) VALUES
    	// (&getSequenceNextVal, ?)" gives columns "ID, NAME" and values "&getSequenceNextVal, ?".
    	String lstrColumn = lstrSQL.substring(lstrSQL.indexOf("(")+1, lstrSQL.indexOf(")"));
    	String lstrValue = lstrSQL.substring(lstrSQL.indexOf("(", lstrSQL.indexOf("(")+1)+1, lstrSQL.lastIndexOf(")"));
    	// Splitting on commas assumes that no column or value holds a comma of its own. Column and
    	// value positions pair up by index, so the matching column is removed at the same index as
    	// the sequence value.
    	ArrayList larrColumns = new ArrayList(Arrays.asList(lstrColumn.split(",")));
    	ArrayList larrValues = new ArrayList(Arrays.asList(lstrValue.split(",")));
    	for(int k=0;k<larrValues.size();k++){
    		if((((String)larrValues.get(k)).indexOf(lstrSequenceKeyword))!=-1){
    			larrColumns.remove(k);
    			larrValues.remove(k);
    			break;
    	    }
    	}
    	StringBuffer lobjSB = new StringBuffer();
    	// ArrayList.toString gives "[ NAME]", and the substring drops the brackets. For the
    	// example above the result is "INSERT INTO T ( NAME) VALUES ( ?)".
    	lobjSB.append(larrColumns);
    	lstrSQL = AMStringUtil.replaceAll(lstrSQL, lstrColumn, lobjSB.substring(1,lobjSB.length()-1));
    	lobjSB = new StringBuffer();
    	lobjSB.append(larrValues);
    	lstrSQL = AMStringUtil.replaceAll(lstrSQL, lstrValue, lobjSB.substring(1,lobjSB.length()-1));
      }

      // The resolved name is recorded for every database type, including the case where the clause
      // was removed from the insert.
      iobjStatementStructure.setSequenceName( lstrSequence );
    }

    // replace &dual with the dummy table of the database.
      if(lstrSQL.indexOf(lstDualKeyword)>=0){
        if( lstrType.equalsIgnoreCase("ORACLE") ){
          lstrSQL = lstrSQL.replaceAll(lstDualKeyword, "dual" );
        } else if ( lstrType.toUpperCase().indexOf("DB2") >= 0 ) {
          lstrSQL = lstrSQL.replaceAll( lstDualKeyword, "sysibm.sysdummy1" );
        } else if ( lstrType.toUpperCase().indexOf("MICROSOFT_SQL_SERVER") >= 0 ) {
        	// On SQL Server the whole "from &dual" clause is removed, matching case-insensitively,
        	// across lines and with any spaces between the two words.
        	String lstrFromDual = AMStringUtil.indexOf(lstrSQL, "(?i)(?s)(from( )*\\&dual)")[1];
        	lstrSQL = lstrSQL.replaceAll( lstrFromDual, "" );
        }
      }

      // replace &first_row_only
      if(lstrSQL.indexOf(lstrFirstRowOnly)>=0){
      if(lstrType.equalsIgnoreCase("ORACLE")){
        // Checks for "where" anywhere in the lowercased statement, subqueries included. If it is
        // found, " and rownum=1" is used, otherwise " where rownum=1".
        String lstrOracleStr = (lstrSQL.toLowerCase().indexOf("where")>=0?" and rownum=1":" where rownum=1");
        lstrSQL = lstrSQL.replaceAll( lstrFirstRowOnly, lstrOracleStr );
      }else if(lstrType.equalsIgnoreCase("DB2")){
        lstrSQL = lstrSQL.replaceAll( lstrFirstRowOnly, " fetch first 1 rows only" );
      }else if(lstrType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
          // The search starts at the last "(SELECT" in the uppercased statement.
          ArrayList larr= AMStringUtil.parseStringByRegExp(lstrSQL, lstrSQL.toUpperCase().lastIndexOf("(SELECT"),
        		  "(?i)select (.)*", "(?i)\\&first_row_only");
          for(int n=0; n < larr.size(); n++){
          String lstrOld = (String) larr.get(n);
          // Adding 7 skips "SELECT" and the character after it. "select a from t" becomes "select
          // top 1 a from t".
          String lstrNew = "select top 1 " + lstrOld.substring(lstrOld.toUpperCase().indexOf("SELECT") + 7);
          lstrSQL = AMStringUtil.replaceAll( lstrSQL, lstrOld, lstrNew);
          }
          // The keyword itself is then removed, since top 1 already limits the rows.
          lstrSQL = AMStringUtil.replaceAll(lstrSQL,lstrFirstRowOnly,"");
      }
      }

      try{
        AMPreProcessorAbs preProcessAbs = null;
        // The preprocessor is chosen by type plus subtype. For example, type "DB2" on a version
        // starting "DB2.7" selects "DB27".
        preProcessAbs = AMPreProcessFactory.getPreProcessor(lstrType+lstrSubType);
        lstrSQL = preProcessAbs.preProcess(lstrSQL);
      }
      catch(Exception ex){
        throw new AMDBException(ex);
      }
      this.setExecuteSQLString(iobjStatementStructure, lstrSQL);
  }

  /**
   * Binds the given variables to the PreparedStatement and returns it.
   */


  protected PreparedStatement bindStatement(HashMap iobjParams, AMDBStatementStructure iobjStatementStructure, PreparedStatement iobjPs)
    throws AMDBException {
    Set iobjKeys = iobjParams.keySet();
    Iterator i = iobjKeys.iterator();
    Integer lobjKey = null;
    try{
    while (i.hasNext()) {
      lobjKey = (Integer) i.next();
      AMDBBindVariable lobjBindVar= (AMDBBindVariable) iobjParams.get(lobjKey);
      Object lobj = lobjBindVar.getStrValue();
      int lintK = lobjKey.intValue();

      // Bind values are mapped to SQL NULL by content as well as by null: an empty string, an
      // Integer or Long of -9999, a Double of -99.99, a Float of -99.99f, and a Date or Timestamp
      // at epoch zero are all bound as NULL. These values therefore can never be stored as
      // ordinary values through this method.
      if ( lobj == null ) {
        iobjPs.setNull(lintK, java.sql.Types.VARCHAR);
      }else if (lobj instanceof String){
          if(((String)lobj).equals("")){
            iobjPs.setNull(lintK, java.sql.Types.VARCHAR);
          }else{
            iobjPs.setString(lintK, (String) lobj);
          }
       }else if(lobj instanceof Clob){
            if (lobj == null) {
                iobjPs.setNull(lintK, java.sql.Types.CLOB);
            } else {
                iobjPs.setClob(lintK, (Clob) lobj);
            }
      }else if (lobj instanceof Integer){
          if(((Integer)lobj).intValue()==-9999){
            iobjPs.setNull(lintK, java.sql.Types.INTEGER);
          }else{
            int ii = ((Integer) lobj).intValue();
            iobjPs.setInt(lintK, ii);
          }
      }else if (lobj instanceof Double){
          if(((Double)lobj).doubleValue()==-99.99){
            iobjPs.setNull(lintK, java.sql.Types.DOUBLE);
          }else{
            iobjPs.setDouble(lintK,((Double)lobj).doubleValue());
          }
      }else if (lobj instanceof Float){
          if(((Float)lobj).floatValue()==-99.99f){
            iobjPs.setNull(lintK, java.sql.Types.FLOAT);
          }else{
            iobjPs.setFloat(lintK,((Float)lobj).floatValue());
          }
      }else if (lobj instanceof Long){
          if(((Long)lobj).longValue()==-9999){
            iobjPs.setNull(lintK, java.sql.Types.INTEGER);
          }else{
            iobjPs.setLong(lintK,((Long)lobj).longValue());
          }
      }else if (lobj instanceof Date){
          if(!(((Date)lobj).equals(new Date(0)))){
            iobjPs.setDate(lintK,(Date)lobj);
          }else{
            iobjPs.setNull(lintK, java.sql.Types.DATE);
          }
      }else if (lobj instanceof Timestamp){
          if(!((Timestamp)lobj).equals(new Timestamp(0))){
            iobjPs.setTimestamp(lintK,(Timestamp)lobj);
          }else{
            iobjPs.setNull(lintK, java.sql.Types.TIMESTAMP);
          }
      }else{
          iobjPs.setObject(lintK, lobj);
      }
    }
    }catch( SQLException ex ) {
      throw new AMDBException( ex );
    }
    return iobjPs;
  }

  protected PreparedStatement bindStatement(AMDBStatementStructure iobjStatementStructure, PreparedStatement iobjPs)
    throws AMDBException {
    HashMap lhmBindVars = this.getBindVariables(iobjStatementStructure);
    return bindStatement(lhmBindVars, iobjStatementStructure, iobjPs);
  }

  protected PreparedStatement bindStatement(AMDBStatementStructure iobjStatementStructure)
    throws AMDBException {
    HashMap lhmBindVars = this.getBindVariables(iobjStatementStructure);
    // May return the cached statement, in which case the new values overwrite the earlier bindings
    // on it.
    PreparedStatement lobjPS = newPreparedStatement(iobjStatementStructure);
    return bindStatement(lhmBindVars, iobjStatementStructure, lobjPS);
  }

  /**
   * Used for internal support, to set the PreparedStatement in AMDBStatementStructure
   */
  protected void setPreparedStatement(AMDBStatementStructure iobjStatementStructure,PreparedStatement lobjPS){
    this.getAMDBStatementStructure(iobjStatementStructure).setPreparedStatement(lobjPS);
  }

   /**
    * Returns the PreparedStatement by the AMDBStatementStructure object.
   * @param iobjStatementStructure is the AMDBStatementStructure used to prepare the PreparedStatement
   * @return the PreparedStatement bound to the AMDBStatementStructure
    */
  public PreparedStatement getPreparedStatement(AMDBStatementStructure iobjStatementStructure){
    return iobjStatementStructure.getPreparedStatement();
  }

  /**
   * Returns the prepared statement to use.  The prepared statement
   * is new only when there is none yet or the statement is marked for renewal.
   * @param iobjStatementStructure is the AMDBStatementStructure used to prepare the PreparedStatement
   *
   * @return the PreparedStatement new or cached for use based on the statement
   * @throws AMDBException if problems occur with the statement
   */

  public PreparedStatement newPreparedStatement(AMDBStatementStructure iobjStatementStructure)
    throws AMDBException {

    AMDBStatementStructure lobjAMDBStatementStructure = this.getAMDBStatementStructure(iobjStatementStructure);
    AMConnection lobjConn = null;
    PreparedStatement lobjPS = lobjAMDBStatementStructure.getPreparedStatement();

    // A cached prepared statement is reused until it is marked for renewal by setSubVariable,
    // setSQLString or closePrepareStatement. Changing only bind values never causes a new prepare.
    if(lobjPS == null || lobjAMDBStatementStructure.getRenewStatement()) {

      // The flag is cleared only once the new statement has been prepared.
      replaceSubVar(iobjStatementStructure);
       //get connection from the structure and prepare the statement on it
      lobjConn = getExecConnection(iobjStatementStructure);

      if (lobjPS != null) {
        try {
          lobjPS.close();
        } catch (SQLException ex) {
          throw new AMDBException(ex);
        }
      }
      lobjPS = AMPrepareStatementFactory.getPreparedStatement(lobjConn,getExecuteSQLString(iobjStatementStructure));

      setPreparedStatement(iobjStatementStructure,lobjPS);
      lobjAMDBStatementStructure.setRenewStatement(false);
    }

    return lobjPS;
  }

  /**
   * Closes the prepared statement.
   *
   * @param iobjStatementStructure is the AMDBStatementStructure to be closed
   *
   * @throws AMDBException thrown as a result of a problem in closing the statement
   */

  public void closePrepareStatement(AMDBStatementStructure iobjStatementStructure)
    throws AMDBException {
    // A null structure is ignored, so this may be called unconditionally in cleanup.
    if(iobjStatementStructure == null ) {
      return;
    }
    try{
      AMDBStatementStructure lobjAMDBStatementStructure = this.getAMDBStatementStructure(iobjStatementStructure);
      PreparedStatement lobjPS = lobjAMDBStatementStructure.getPreparedStatement();
      // The statement is marked for renewal before closing, so the next newPreparedStatement
      // prepares a fresh one even if close throws.
      lobjAMDBStatementStructure.setRenewStatement(true);
      if (lobjPS != null) {
        lobjPS.close();
      }

    }
    catch(SQLException ex){
      throw new AMDBException(ex);
    }
  }

  /*************************************************************************************/
  /*                                 Public Methods                                    */
  /*************************************************************************************/
  public static void main( String[] arg ) {
   String lstrSQL = "INSERT INTO AM_DEFINITIONS  "
        +"(DEFINITION_ID, DEFINITION_TEMPLATE_ID, DEFINITION_NAME,"
        +" DEFINITION_DESC, PRODUCT_ID,  TARGET_ID,"
        +" ENABLED_FLAG, FREEZE_FLAG, STATUS_CODE,"
        +" LAST_RUN_DATE,   LAST_LOAD_DATE, CREATION_DATE,"
        +" CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID)"
        +" VALUES "
        +"(&getSequenceNextVal('AM_DEFINITIONS'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
        +" &current_date, &current_user, &current_date,"
        +" &current_user)";

        lstrSQL = AMStringUtil.replaceAll(lstrSQL,"&getSequenceNextVal('AM_DEFINITIONS')","&getSequenceNextVal");
        ArrayList larr = AMStringUtil.parseString(lstrSQL,"(",")",null);
        String lstrColumn = (String)larr.get(0);
        ArrayList larrColumns = new ArrayList(Arrays.asList(lstrColumn.substring(1,lstrColumn.length()-1).split(",")));
        String lstrValue = (String)larr.get(1);
        ArrayList larrValues = new ArrayList(Arrays.asList(lstrValue.substring(1,lstrValue.length()-1).split(",")));for(int k=0;k<larrValues.size();k++){
          if((((String)larrValues.get(k)).indexOf("&getSequenceNextVal"))!=-1){
              larrColumns.remove(k);
              larrValues.remove(k);
              break;
          }
        }
        StringBuffer lobjSB = new StringBuffer();
        lobjSB.append(larrColumns);
        lstrSQL = AMStringUtil.replaceAll(lstrSQL, lstrColumn, "("+lobjSB.substring(1,lobjSB.length()-1)+")");
        lobjSB = new StringBuffer();
        lobjSB.append(larrValues);
        lstrSQL = AMStringUtil.replaceAll(lstrSQL, lstrValue, "("+lobjSB.substring(1,lobjSB.length()-1)+")");

  }


  /*************************************************************************************/
  /*                            Public Abstract Methods                                */
  /*************************************************************************************/
  /**
   * Executes the Statement Structure statement, using the current parameters and
   * statements.
   *
   * @param iobjStatementStructure is the AMDBStatementStructure to be executed
   *
   * @throws AMDBException in the cases when something happens to make this fail
   * @return the result of the execution
   */

  public abstract int execute(AMDBStatementStructure iobjStatementStructure)throws AMDBException;

  /**
   * Closes the home connection, if any.
   *
   */

  public void closeHomeConnection() {
    // The field is nulled after closing, so a second call does nothing. Later opens without an
    // explicit connection will then receive a null home connection.
    if(gobjAMHomeConnection!=null){
	    gobjAMHomeConnection.closeConnection();
	    gobjAMHomeConnection = null;
	  }
  }


}//AMDBStatmentManager class
