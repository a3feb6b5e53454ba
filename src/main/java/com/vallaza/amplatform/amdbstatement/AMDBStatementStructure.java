package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbutil.AMSequence;

import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * The <b>AMDBStatementStructure</b> class is made up of an <em>sql text string</em>, 
 * a <em>sql label string</em>, a <em>hashmap of sub variables</em>, a <em>hashmap of 
 * positioned bind variables</em>, and many other attributes.
 * <p>
 *
 * @see AMDBContext
 * @see AMDBStatementRepository
 * @see AMDBStatementManager
 *
 *
 */

public class AMDBStatementStructure {

    /**
     * Bind variables keyed by Integer position; setting a position again replaces the earlier
     * variable.
     */
    private HashMap ghmBindVariables;
    /**
     * Sub variables keyed by their label; a second one with the same label replaces the first.
     */
    private HashMap ghmSubVariables;
    private String gstrLabel;
    /**
     * Text as given at construction. gstrExecSql starts equal to it and is the text to run, so the
     * two differ only after setExecuteSQLString() is called.
     */
    private String gstrSql;
    private String gstrExecSql;
    /**
     * Stays 0 until setFetchSize() is called.
     */
    private int gintFetchSize = 0;
    private AMDBStatementManager gobjAMDBStatementManager;
    private int gintElapsedTime;
    private int gintReturnCode;
    private int gintNRows;
    private String gstrSequenceName;
    /**
     * Holds only the last value read by getSequenceValue().
     */
    private int gintSequenceValue;
    private String gstrErrorMessage;
    private PreparedStatement gobjPrepareStatement;
    /**
     * Per-batch bind maps keyed by Integer index.
     */
    private HashMap ghmBatchVarList;
    private boolean renewStatement = false;
    private AMConnection gobjExecConn;
    /*
     * Whether the current schema has been set for this statement.
     */
    private boolean hasSetSchemaFlag=false;

    /*----------------------------------------------------------------------------
    Function: getVersion()
    Description:    Get Version for this class
    Parameters:      none
    Returns:          sring
    /*---------------------------------------------------------------------------*/
    public static String getVersion() throws Exception {
        return "12";
    }

    /**
     * Leaves all three maps null, so their getters return null and their setters throw
     * NullPointerException. Only resetBindVariables() assigns a map here, and only the bind map.
     */
    AMDBStatementStructure() {
    }

    /*****************************************************************************
     Function: AMDBStatementStructure
     Description: This function creates an instance of sql statement structure.
     Parameters:  istrLabel - Argument associated with sql label as key
                  istrSql - Argument associated with sql text
                  iobjExecConn - Connection used to execute the statement

     Returns:     Object

     *****************************************************************************/
    AMDBStatementStructure(String istrLabel, String istrSql, AMConnection iobjExecConn) {
        // The original and the execute text both start as istrSql.
        this.setStatementLabel(istrLabel);
        this.setSQLString(istrSql);
        this.setExecuteSQLString(istrSql);
        this.setExecConnection(iobjExecConn);
        this.ghmBindVariables = new HashMap();
        this.ghmSubVariables = new HashMap();
        this.ghmBatchVarList = new HashMap();
    }
    /**
     * Marks that the current schema has been set.
     * */
    void setSchemaFlag(){
    	// One-way: nothing in this class clears the flag.
    	hasSetSchemaFlag=true;
    }
    
    /**
     * returns the boolean value of hasSetSchemaFlag
     * True Say we have set current schema.
     * False Say we have not set schema yet.
     * */
    boolean getSetSchemaFlag(){
    	return hasSetSchemaFlag;
    }
    
    /*****************************************************************************
     Function: getExecConnection
     Description: This function returns the Connection used to execute the given sql statement
     Parameters:  none
     Returns:     AMConnection

     *****************************************************************************/
    public AMConnection getExecConnection() {
        return gobjExecConn;
    }

    /*****************************************************************************
     Function: setExecConnection
     Description: This function sets the Connection to use.
     Parameters:  iobjConn - Argument of type AMConnection
     Returns:     none
     *****************************************************************************/
    void setExecConnection(AMConnection iobjConn) {
        this.gobjExecConn = iobjConn;
    }

    /*****************************************************************************
     Function: getGobjAMDBStatementManager
     Description: This function returns the sql manager object for this statement structure.
     Parameters:  none
     Returns:     AMDBStatementManager

     *****************************************************************************/
    AMDBStatementManager getGobjAMDBStatementManager() {
        return gobjAMDBStatementManager;
    }

    /*****************************************************************************
     Function: setGobjAMDBStatementManager
     Description: This function sets the sql manager object.
     Parameters:  gobjAMDBStatementManager - Argument as type AMDBStatementManager
     Returns:  none

     *****************************************************************************/
    void setGobjAMDBStatementManager(AMDBStatementManager gobjAMDBStatementManager) {
        this.gobjAMDBStatementManager = gobjAMDBStatementManager;
    }

    /*****************************************************************************
     Function: setRenewStatement
     Description: This function toggles the boolean flag.
     Parameters:  boolean
     Returns:  none

     *****************************************************************************/
    void setRenewStatement(boolean ibnRenewStatement) {
        // Defaults to false.
        this.renewStatement = ibnRenewStatement;
    }

    /*****************************************************************************
     Function: getRenewStatement
     Description: This function returns the boolean flag.
     Parameters:  none
     Returns:  boolean

     *****************************************************************************/
    public boolean getRenewStatement() {
        return renewStatement;
    }

    /*****************************************************************************
     Function: setBatchBindVariableList
     Description: This function sets the bind variable hashmap to specified index.
     Parameters:  ihmBindVariables - Argument of type HashMap
                  iintIndex - Argument of type int
     Returns:  none

     *****************************************************************************/
    void setBatchBindVariableList(HashMap ihmBindVariables, int iintIndex) throws AMDBException {
        //update position of bind variables
        if (iintIndex < 0)
            throw new AMDBException("AMDBStatementStructure: Illegal index position");
        // Stores the caller's map itself, not a copy, and replaces any map already at that index.
        // Negative indexes are rejected above, but gaps are allowed.
        this.ghmBatchVarList.put(new Integer(iintIndex), ihmBindVariables);
    }

    /*****************************************************************************
     Function: getBatchBindVariableList
     Description: This function retrieves the bind variablte hashmap.
     Parameters:  none
     Returns:  HashMap

     *****************************************************************************/
    HashMap getBatchBindVariableList() {
        // Returns the live map, so changes by the caller alter this structure.
        return this.ghmBatchVarList;
    }

    /*****************************************************************************
     Function: setBindVariable
     Description: This function sets the bind variable object to specifed index
     Parameters:  iobjBindVar - Argument of type AMDBBindVariable
                  iintIndex - Argument of type int
     Returns:  none

     *****************************************************************************/
    void setBindVariable(AMDBBindVariable iobjBindVar, int iintIndex) throws AMDBException {
        //update position of bind variables
        if (iintIndex < 0)
            throw new AMDBException("AMDBStatementStructure: Illegal index position");
        // A repeated index replaces the earlier variable, and positions need not be contiguous.
        this.ghmBindVariables.put(new Integer(iintIndex), iobjBindVar);
    }

    /*****************************************************************************
     Function: setSubVariable
     Description: This function sets the sub variable object for this sql statement structure object with a key
     Parameters:  iobjSubVar - Argument of type AMDBSubVariable
     Returns:  none

     *****************************************************************************/
    void setSubVariable(AMDBSubVariable iobjSubVar) {
        // Keyed by the label at the time of the call; changing the label later does not move the
        // entry. A null argument throws NullPointerException.
        this.ghmSubVariables.put(iobjSubVar.getGstrLabel(), iobjSubVar);
    }

    /*****************************************************************************
     Function: setPreparedStatement
     Description: This function sets the prepared statement object for this
                  statement structure object.
     Parameters:  iobjPS - Argument of type PreparedStatement
     Returns:  none

     *****************************************************************************/
    void setPreparedStatement(PreparedStatement iobjPS) {
        // Only the reference is kept; this class never closes the statement.
        this.gobjPrepareStatement = iobjPS;
    }

    /*****************************************************************************
     Function: getPreparedStatement
     Description: This function returns the prepared statement object for this
                  statement structure object.
     Parameters:  none
     Returns:  PreparedStatement

     *****************************************************************************/
    public PreparedStatement getPreparedStatement() {
        return this.gobjPrepareStatement;
    }

    /*****************************************************************************
     Function: getFetchSize
     Description: This function returns the fetch size value defined for the statement structure object
     Parameters:  none
     Returns:  int

     *****************************************************************************/
    int getFetchSize() {
        return gintFetchSize;
    }

    /*****************************************************************************
     Function: setFetchSize
     Description: This function define a fetch size value for the statement structure object
     Parameters:  gintFetchSize - Argument of type integer
     Returns:  none

     *****************************************************************************/
    void setFetchSize(int gintFetchSize) {
        // The parameter shares the field's name, so the this. prefix is required.
        this.gintFetchSize = gintFetchSize;
    }

    /*****************************************************************************
     Function: setStatementLabel
     Description: This function assigns an sql label to this statement structure object
     Parameters:  istrLabel - Argument of type String
     Returns:  none

     *****************************************************************************/
    void setStatementLabel(String istrLabel) {
        this.gstrLabel = istrLabel;
    }

    /*****************************************************************************
     Function: getStatementLabel
     Description: This function returns the label for this statement structure object
     Parameters:  none
     Returns:  String

     *****************************************************************************/
    String getStatementLabel() {
        return this.gstrLabel;
    }

    String getSQLString() {
        return this.gstrSql;
    }

    /*****************************************************************************
     Function: setSQLString
     Description: This function assigns an sql statement string to this statement structure object
     Parameters:  istrSQL = Argument of type String
     Returns:  none

     *****************************************************************************/
    void setSQLString(String istrSQL) {
        this.gstrSql = istrSQL;
    }

    /*****************************************************************************
     Function: getExecuteSQLString
     Description: This function returns the sql string to execute for this statement structure object
     Parameters:  none
     Returns:  String

     *****************************************************************************/
    String getExecuteSQLString() {
        return this.gstrExecSql;
    }

    /*****************************************************************************
     Function: setExecuteSQLString
     Description: This function assigns an sql statement string to this statement structure object
     Parameters:  istrSQL - Argument of type String
     Returns:  none

     *****************************************************************************/
    void setExecuteSQLString(String istrSQL) {
        this.gstrExecSql = istrSQL;
    }

    /*****************************************************************************
     Function: getBindVariables
     Description: This function returns the hashmap storing the postioned bind variables
     Parameters:  none
     Returns:  HashMap

     *****************************************************************************/
    HashMap getBindVariables() {
        // Returns the live map, not a copy.
        return this.ghmBindVariables;
    }

    /*****************************************************************************
     Function: getSubVariables
     Description: This function returns the hash map storing the sub variables
     Parameters:  none
     Returns:  HashMap

     *****************************************************************************/
    HashMap getSubVariables() {
        return this.ghmSubVariables;
    }

    /*****************************************************************************
     Function: resetBindVariables
     Description: This function resets (empties) the bind variable hashmap
     Parameters:  none
     Returns:  none

     *****************************************************************************/
    void resetBindVariables() {
        // A new map replaces the old one instead of clearing it, so a map already returned by
        // getBindVariables() keeps its entries.
        this.ghmBindVariables = new HashMap();
    }

    /*****************************************************************************
     Function: getGintElapsedTime
     Description: This function returns the elapsed time of query execution for this statement structure object
     Parameters:  none
     Returns:  int

     *****************************************************************************/
    int getGintElapsedTime() {
        return this.gintElapsedTime;
    }

    /*****************************************************************************
     Function: setGintElapsedTime
     Description: This function sets the elapsed time of query execution
     Parameters:  iintElapsedTime
     Returns:  none
     *****************************************************************************/
    void setGintElapsedTime(int iintElapsedTime) {
        this.gintElapsedTime = iintElapsedTime;
    }

    /*****************************************************************************
     Function: setSequenceName
     Description: This function assigns a sequence for this statement structure object
     Parameters:  istrSequenceName - Argument of type String
     Returns:  none

     *****************************************************************************/
    void setSequenceName(String istrSequenceName) {
        this.gstrSequenceName = istrSequenceName;
    }

    /*****************************************************************************
     Function: getSequenceName
     Description: This function returns the sequence name used by this statement structure object
     Parameters:  none
     Returns:  String

     *****************************************************************************/
    public String getSequenceName() {
        return gstrSequenceName;
    }

    /*****************************************************************************
     Function: getSequenceValue
     Description: This function returns the current sequence value used by this
                  statement structure object.
     Parameters:  none
     Returns:  int

     *****************************************************************************/
    public int getSequenceValue() throws Exception {
        // Queries the sequence on every call through the execute connection; the field only keeps
        // the last result.
        this.gintSequenceValue = AMSequence.getSequenceCurrentValue(getSequenceName(), this.gobjExecConn);
        return this.gintSequenceValue;
    }

    /*****************************************************************************
     Function: getNRows
     Description: This function returns the number of rows updated, inserted,
                  affected, etc. by this statement structure object.
     Parameters:  none
     Returns:  int

     *****************************************************************************/
    public int getNRows() {
        return this.gintNRows;
    }

    /*****************************************************************************
     Function: setNRows
     Description: This function sets the number of rows updated, inserted,
                  affected, etc. used by this statement structure object.
     Parameters:  iintNRows - Argument of type int
     Returns:  none

     *****************************************************************************/
    void setNRows(int iintNRows) {
        this.gintNRows = iintNRows;
    }

    /*****************************************************************************
     Function: getGintReturnCode
     Description: This function returns the return code from call statement of stored procedure
     Parameters:  none
     Returns:  int

     *****************************************************************************/
    int getGintReturnCode() {
        return this.gintReturnCode;
    }

    /*****************************************************************************
     Function: setGintReturnCode
     Description: This function sets the return code from call statement of stored procedure
     Parameters:  iintReturnCode - Argument of type int
     Returns:  none

     *****************************************************************************/
    void setGintReturnCode(int iintReturnCode) {
        this.gintReturnCode = iintReturnCode;
    }

    /*****************************************************************************
     Function: getGstrErrorMessage
     Description: This function returns the text error message from call statement of
                  stored procedure
     Parameters:  none
     Returns:  String

     *****************************************************************************/
    String getGstrErrorMessage() {
        return this.gstrErrorMessage;
    }

    /*****************************************************************************
     Function: setGstrErrorMessage
     Description: This function sets the text error message from call statement of
                  stored procedure
     Parameters:  istrErrorMessage - Argument of type String
     Returns:  none

     *****************************************************************************/
    void setGstrErrorMessage(String istrErrorMessage) {
        this.gstrErrorMessage = istrErrorMessage;
    }

}
