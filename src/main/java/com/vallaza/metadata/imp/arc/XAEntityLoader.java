/*
 * Loads an entity metadata XML export into database tables. At construction it scans the file's
 * raw text to choose between archive, subset and privacy handling, collects the listed entity ids
 * and deletes the rows already stored for them. parseDocument then runs a SAX parse with this
 * object as handler. startElement and endElement turn each element's column name/value pairs into
 * one INSERT. The pairs come from the element's XML attributes or from child tags named after it
 * plus an underscore, and each INSERT's prepared statement is cached per table and element label.
 * Table context comes from db_table_name attributes and a stack of open elements, and keys already
 * inserted into tracked AM_META tables are remembered so repeats are skipped.
 */
package com.vallaza.metadata.imp.arc;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMUtil;
import com.vallaza.metadata.imp.AbstractLoader;
import com.vallaza.metadata.imp.secure.XsEntityRemover;
import com.vallaza.metadata.imp.subset.SubsetRemover;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The object is both the SAX handler given to the parser and the owner of the JDBC work;
 * constructing it already deletes existing rows for the entities in the file, so an instance
 * should be created only when that file is about to be loaded.
 */
public class XAEntityLoader extends AbstractLoader
{
    /**
     * Label of the element whose XML attributes were captured, joined with the table name into the
     * statement cache key; updateRecords resets it to an empty string after each write, so records
     * built from child tags are cached under "table:".
     */
    private String gstrStatementLabel;
    /**
     * qName of the most recent element that was not a column child; endElement treats any tag
     * starting with this name plus an underscore as a column of it.
     */
    private String gstrCurrentElement;
    /**
     * Cache of PreparedStatementStructure keyed by "table:label", so each distinct INSERT is
     * prepared once per parse and later closed by closePstmtStructures.
     */
    private Hashtable gobjPstmtStructureTable;
    /**
     * Column name/value pairs for the pending record in document order; position i supplies both a
     * column of the INSERT and the value bound to parameter i+1, so the order must match the one
     * used when the cached statement was built.
     */
    private ArrayList gobjElementAttributes;
    /**
     * Set by the constructor before any parsing; when true, the pre-delete takes the short archive
     * path and startElement ignores attributes of elements under xa_entities.
     */
    private boolean isFileArchive = false;


    /**
     * PARAM: istrFilePath -- the file path of the xml that we will be parsing.
     *        iobjLogger -- the logger file to which we will log information
     *        iconnection -- the jdbc connection to be used
    */
    public XAEntityLoader(String istrFilePath, AMLogging iobjLogger, Connection iconnection)
    {
        super(istrFilePath, iobjLogger, iconnection);
        gobjPstmtStructureTable = new Hashtable();
        
        try {
                // The pre-delete runs inside the constructor, on the caller's connection with its
                // current auto-commit setting, before any XML is parsed.
                deleteExistingPfvData(istrFilePath,iobjLogger,iconnection);
            } catch (Exception e) {
                // Checked exceptions from file reading or the deletes are wrapped unchecked, so a
                // failure here means no loader is returned.
                throw new RuntimeException(e);
            }
            disableImport();
    }
    
    /**
     * Classifies the file from its raw lines and deletes rows already stored for each entity id it
     * lists. The default is subset; an xs_entities table tag switches to privacy and an
     * xa_entities tag to archive entity. The archive-file check from checkIfFileAchive is separate
     * and takes precedence: when it is true, only ref-table and constraint rows are deleted, after
     * the XML entity remover runs.
     */
    private void deleteExistingPfvData(String istrFilePath, AMLogging lobjLogger, Connection conn) throws Exception{
       
        boolean isArchiveEntity = false;
        // Stays true when neither table tag is seen, so the subset remover runs after the generic
        // deletes.
        boolean isSubsetEntity = true;
        boolean isPrivacyEntity= false;
        FileReader fo = null;
        BufferedReader bfo = null;
        ArrayList<Long> entityIds = new ArrayList<Long>();
        File file = new File(istrFilePath); 
        isFileArchive = checkIfFileAchive(file);
        try
        {
            fo = new FileReader(file);
            bfo = new BufferedReader(fo);
            String line = null;
            int lineCount=0;
            // The scan reads raw text, not parsed XML, so a tag is found only when it appears on
            // the line exactly as matched, and the startsWith checks need it at the very start of
            // the line.
            while((line = bfo.readLine())!= null && lineCount<=36 )
            {
                // Privacy is decided on sight and the loop stops, so entity tags on later lines
                // are not collected and their ids are not deleted.
                if(line.contains("<entities db_table_name=\"xs_entities\""))
                {
                    isArchiveEntity = false;
                    isPrivacyEntity = true;
                    isSubsetEntity = false;
                    break;
                }
                // No break here, so scanning goes on to collect the entity ids that follow this
                // tag.
                if(line.contains("<entities db_table_name=\"xa_entities\""))
                {
                    isArchiveEntity = true;
                    isPrivacyEntity = false;
                    isSubsetEntity = false;
                }
                if(line.startsWith("<entity entity_id="))
                {
                    // The id lies between the 19-character prefix <entity entity_id=" and the
                    // quote before entity_name; for <entity entity_id="42" entity_name="X"> this
                    // yields 42. A line where entity_name does not follow the id directly makes
                    // indexOf return -1 and substring throw.
                    entityIds.add(Long.parseLong(line.substring(19,line.indexOf("\" entity_name="))));
                }
            }
        }finally{

            // Both readers are closed even when parsing an id throws.
            if(bfo!=null)
                bfo.close();
            if(fo!=null)
                fo.close();
        }
        
        // The raw connection is wrapped once and shared by every remover created below.
        AMConnection amConn  = new AMConnection(conn);
        // Created on both branches; which of its methods runs depends on the archive and entity
        // flags.
        XAEntityRemover xer = new XAEntityRemover(file.getAbsolutePath(),lobjLogger,amConn);
        ArrayList<String> deleteSqlList = new ArrayList<String>();
        // Archive files clear only the ref-table and constraint rows for each id; the other XA
        // tables are left in place.
        if(isFileArchive){
             deleteSqlList.add("DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID = ?");
             deleteSqlList.add("DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_ID = ?");
             lobjLogger.debug(new StringBuilder().append("Invoking XML EntityRemover for delete on file ").append(file.getName()).toString());
            
            // Runs before the per-id deletes, so it runs even when the file lists no entity ids.
            xer.xaXMLEntityRemove();
            
            PreparedStatement pstmt = null;
            String deleteSql = "";
            try{
                // Each SQL runs once per id, each statement taking the id as its only parameter;
                // an empty id list means no deletes run.
                for (long entityId : entityIds)
                {
                    lobjLogger.debug(new StringBuilder().append("Deleting records for entityId=").append(entityId).toString());
                    for (String deleteSqltemp : deleteSqlList)
                    {
                        deleteSql = deleteSqltemp;
                        // prepareCall returns a CallableStatement, which is a PreparedStatement,
                        // so setLong and executeUpdate apply; each statement is closed before the
                        // next is prepared.
                        pstmt = conn.prepareCall(deleteSql);
                        pstmt.setLong(1,entityId);
                        pstmt.executeUpdate();
                        pstmt.close();
                    }
                }
               }catch (Exception e) {
                // deleteSql holds the last statement started, so the log names the delete that
                // failed before the exception is rethrown unchanged.
                if(deleteSql !=null)
                lobjLogger.debug(new StringBuilder().append("Error occured while executing ").append(deleteSql).toString());                
                throw e;
            }finally{
                // Closes a statement left open when an exception interrupted the loop.
                if(pstmt !=null)
                    pstmt.close();
            
            }
            
        }else{
            // Order matters: each delete whose subquery reads XA_SQL_XREF_MAPPINGS, XA_INTERIMS,
            // XA_ENTITY_PARAMS, XA_ENTITY_STEPS or XA_ENTITY_TABLE_EXT_COLS runs before the delete
            // of that table, otherwise its subquery would find no rows to match.
            deleteSqlList.add("DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_XREF_MAPPING_ID IN (SELECT SQL_XREF_MAPPING_ID FROM XA_SQL_XREF_MAPPINGS xsxm, XA_INTERIMS xi WHERE xsxm.INTERIM_ID = xi.INTERIM_ID AND xi.ENTITY_ID = ?)");
             deleteSqlList.add("DELETE FROM XA_SQL_XREF_MAPPINGS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
             deleteSqlList.add("DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
             deleteSqlList.add("DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
             deleteSqlList.add("DELETE FROM XA_INTERIM_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
             // Runs only after the five deletes above whose subqueries select this entity's
             // interim ids.
             deleteSqlList.add("DELETE FROM XA_INTERIMS WHERE ENTITY_ID = ?");
             deleteSqlList.add("DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE ENTITY_PARAM_ID IN (SELECT ENTITY_PARAM_ID FROM XA_ENTITY_PARAMS XEP WHERE XEP.ENTITY_ID = ?)");
             deleteSqlList.add("DELETE FROM XA_ENTITY_STEP_API_PARAMS WHERE ENTITY_STEP_ID IN (SELECT ENTITY_STEP_ID FROM XA_ENTITY_STEPS XES WHERE XES.ENTITY_ID = ?)");             
             deleteSqlList.add("DELETE FROM XA_ENTITY_TABLES WHERE ENTITY_ID = ?");
             deleteSqlList.add("DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_ID = ?");
             deleteSqlList.add("DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID = ?");
             deleteSqlList.add("DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_ID IN (SELECT EXT_COL_ID FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = ?)");
             deleteSqlList.add("DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = ?");
             deleteSqlList.add("DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID = ?");
             // The entity row itself goes last, after every table keyed by its id.
             deleteSqlList.add("DELETE FROM XA_ENTITIES WHERE ENTITY_ID = ?");
        
        lobjLogger.debug(new StringBuilder().append("Invoking EntityRemover for delete on file ").append(file.getName()).toString());
            
            // Only archive-entity files call xaEntityRemove; subset and privacy files use their
            // own removers after the deletes.
            if(isArchiveEntity)
            xer.xaEntityRemove();
            PreparedStatement pstmt = null;
            String deleteSql = "";
            try{
                for (long entityId : entityIds)
                {
                    lobjLogger.debug(new StringBuilder().append("Deleting records for entityId=").append(entityId).toString());
                    for (String deleteSqltemp : deleteSqlList)
                    {
                        deleteSql = deleteSqltemp;
                        pstmt = conn.prepareCall(deleteSql);
                        pstmt.setLong(1,entityId);
                        pstmt.executeUpdate();
                        pstmt.close();
                    }
                }
                // Cleared so that a failure in the subset or privacy remover below is not logged
                // as a failed delete statement.
                deleteSql = null;
                // Subset is the default flag, so any file without an xa_entities or xs_entities
                // tag reaches this remover.
                if(isSubsetEntity){
                    SubsetRemover ser = new SubsetRemover(file.getAbsolutePath(),lobjLogger,amConn);
                    ser.xaEntityRemove();
                }
                // isPrivacyEntity and isSubsetEntity are never both true, so at most one of these
                // two removers runs.
                if(isPrivacyEntity){
                    XsEntityRemover xsr = new XsEntityRemover(file.getAbsolutePath(),lobjLogger,amConn);
                    xsr.xaEntityRemove();
                }
               }catch (Exception e) {
                if(deleteSql !=null)
                lobjLogger.debug(new StringBuilder().append("Error occured while executing ").append(deleteSql).toString());                
                throw e;
            }finally{
                if(pstmt !=null)
                    pstmt.close();
            
            }
        
        }
        
    }
    

    /**
     * Gets the schema file path.
     *
     * @return String The SchemaFilePath
    */
    protected String getSchemaFilePath()
    {
        // Joins SCHEMA_DIR and component_format.xsd with the platform separator, for example
        // schemas/component_format.xsd on a Unix-like system when SCHEMA_DIR is schemas.
        return new StringBuilder().append(SCHEMA_DIR).append(File.separatorChar).append("component_format.xsd").toString();
    }

    /**
     * Initializes components and parses the xml document.
     *
     * @param sp -- the SAXParser we will use to parse.
     * @return boolean true on success, false if parsing failed
    */
    protected boolean parseDocument(SAXParser sp)
	{
        // Statement setup, the parse and cache cleanup share one try, so a SAXException thrown
        // from updateRecords during the parse lands in the catch below and triggers the rollback.
        try
        {
            createSQLIdentityStatement();
            // Auto-commit is turned off so a failed parse can be rolled back; this method does not
            // commit on success.
            conn.setAutoCommit(false);


            // A preloaded lobjXMLFile takes precedence over opening gstrFilePath.
            if( lobjXMLFile != null )
                sp.parse(lobjXMLFile, this);
            else
                sp.parse(new File(gstrFilePath), this);
            
            closeSQLIdentityStatement();
            if( closePstmtStructures() == false )
                throw new Exception("Failed to close prepared Statements.");


            return true;
        }
        catch(Exception e)
        {
            gobjLogger.error(new StringBuilder().append("Error in ").append(getClass().getName()).append(".parseDocument(): ").append(e.getMessage()).toString(), e);
            try
            {
                // Undoes the inserts of this parse; the constructor's deletes are undone too only
                // if the caller had already turned auto-commit off, otherwise they were committed
                // as they ran.
                conn.rollback();
            }
            catch(Exception ex)
            {
                // A failed rollback is only logged, and the method still reports false.
                gobjLogger.error(new StringBuilder().append("Error in ").append(getClass().getName()).append(".parseDocument():Rollback failed. ").append(ex.getMessage()).toString());
            }
            // Statements are released on the failure path as well before returning false.
            closeSQLIdentityStatement();
            closePstmtStructures();
            return false;
        }
    }




    /**
     * Inherited DefaultHandler method. Called when the parser hits a start tag. Makes
     * the following checks:
     *  (i) if its a table name then changes the current table
     *  (ii) if its the start of an element. Note the end of an element has a tag name
     *       qualified by the name of the start tag of that element. Therefore what is
     *       to be done at the end of an element is determined in this method.
     *  (iii) if its a column
     *
     * @param String uri -- the namespace (end with :)
     * @param String localName -- the local name (without prefix), or the empty string if
     *        Namespace processing is not being performed.
     * @param String qName -- the qualified name
     * @param Attributes attributes -- the attributes attached to the element
     *
     * @return void
     * @exception SAXException
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        tagOpen = true;

        //handle attributes
        if(!qName.startsWith(new StringBuilder().append(gstrCurrentElement).append("_").toString()))
        {
            // Reached only for tags that are not column children of the current element; for
            // current element interim, interim_table_name is a column handled in endElement, while
            // steps starts a new element and is pushed onto the stack.
            gstrCurrentElement = qName;
            tableNamestack.push(qName);
            String lstrTableName = getTableName(attributes);
            // A db_table_name attribute switches the target table and marks the tag as a
            // container, so its attributes are not captured as a record.
            if( lstrTableName != null )
            {
                gstrTableName = lstrTableName;
                fileTagTableMap.put(qName, lstrTableName);
            }
            else if(gstrTableName.equalsIgnoreCase("am_product_family") || gstrTableName.equalsIgnoreCase("am_product_family_versions") || gstrTableName.equalsIgnoreCase("am_meta_applications"))
            {

            }
            else if(isFileArchive && gstrTableName.equalsIgnoreCase("xa_entities")){
            
            }
            else if( attributes != null && attributes.getLength() > 0 )
            {
                // Reached only when no db_table_name is given, the current table is not
                // am_product_family, am_product_family_versions or am_meta_applications, and, in
                // archive files, not xa_entities; elements in those tables have their attributes
                // ignored.
                gstrStatementLabel = qName;
                setAttributes(attributes);
            }
        
            // When setAttributes has just captured attributes, the record is written here at the
            // start tag rather than when the element closes.
            if(gobjElementAttributes != null && gobjElementAttributes.size() > 0) {
                
                // Constraint rows are logged in full at info level before being written, as
                // name=value pairs after the tag name.
                if (gstrTableName.equals("am_meta_constraints")) {
                    String logString = new StringBuilder().append("Tag: ").append(qName).append(" Attributes: ").toString();
                    for (Attribute attr : (ArrayList<Attribute>)gobjElementAttributes) {
                        logString = new StringBuilder().append(logString).append(attr.getName()).append("=")
                                    .append(attr.getValue()).append(" ").toString();
                    }
                    gobjLogger.info(logString);
                }
                // When the current table is not the one mapped to this tag, the open-element stack
                // is searched downward for a tag that has an entry in tagTableMap; a found table
                // is taken only when it names the current table.
                if(!gstrTableName.equalsIgnoreCase((String)tagTableMap.get(qName))){
                    String topObj= tableNamestack.peek();
                    // indexOf returns the first occurrence, so when the same tag name is open
                    // twice the search starts from the lower copy.
                    int topIndex = tableNamestack.indexOf(topObj);
                    String lastTableName= (String)tagTableMap.get(tableNamestack.peek());
                    
                    while(lastTableName==null && topIndex!=-1){
                        lastTableName= (String)tagTableMap.get(tableNamestack.get(topIndex));
                        topIndex--;
                    }
                    if(lastTableName!=null && gstrTableName.equals(lastTableName))
                    gstrTableName = lastTableName;
                    
                    
                }
                // Writes the captured row at once; a failure surfaces as a SAXException that stops
                // the parse.
                updateRecords();    
            }
            
        }
    
            
    }



    /**
     * Inherited DefaultHandler method. Called when the parser hits an end tag. Collects
     * child element values as attributes of the current element and writes the record
     * when the element closes.
     *
     * @param String uri -- the namespace (end with :)
     * @param String localName -- the local name (without prefix), or the empty string if
     *        Namespace processing is not being performed.
     * @param String qName -- the qualified name
     *
     * @return void
     * @exception SAXException
     */
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        tagOpen = false;
        
        // Only tags pushed by startElement are popped; column child tags never reach the stack, so
        // their end tags leave it unchanged.
        if(!tableNamestack.isEmpty() && qName.equals(tableNamestack.peek()))
        {
        tableNamestack.pop();
        }
        // restoreEnclosingTable is inherited and runs for every end tag, after any pop, with the
        // stack as it stands once this tag is closed.
        restoreEnclosingTable(qName, tableNamestack);

        // The text after the element name and underscore becomes the column name and the inherited
        // tempVal its value; under interim, interim_table_name gives column table_name.
        if(qName.startsWith(new StringBuilder().append(gstrCurrentElement).append("_").toString()))
        {
            String lstrAttrName = qName.substring(gstrCurrentElement.length()+1);
            gobjElementAttributes.add(new Attribute(lstrAttrName, tempVal));
        }
        else if (qName.equals(gstrCurrentElement) && gobjElementAttributes != null && gobjElementAttributes.size() > 0)
        {
            // Records built from child tags are written at the element's own end tag; an element
            // that wrote its attributes at start has an empty list here and is not written twice.
            updateRecords();
        }
    }






    //*******************************************************************************
    //Utility Methods for the XML Parser
    //*******************************************************************************

    /**
     * Sets Attributes of the current element during a startElement method
     *
     * @param Attributes iAttributes -- the attributes of the current element
     * @return void
    */
    private void setAttributes(Attributes iAttributes)
    {
        // A fresh list replaces the previous one, dropping leftover columns; column names are the
        // attributes' qualified names.
        gobjElementAttributes = new ArrayList();
        for(int i=0; i<iAttributes.getLength(); i++)
            gobjElementAttributes.add(new Attribute(iAttributes.getQName(i), iAttributes.getValue(i)));
    }

    /**
     * Searches the attributes of the currrent xml element for the "db_table_name"
     * and returns its value.
     *
     * @param Attributes iAttributes -- the Attributes of the current xml element
     * @return String qualified tablename. Null if it doesnt exist
    */
    private String getTableName(Attributes iAttributes)
    {
        String lstrTableName = null;
        if( iAttributes != null && iAttributes.getLength() > 0 )
        {
            // Null both when the element has no attributes and when db_table_name is absent;
            // startElement treats null as no table change.
            lstrTableName = iAttributes.getValue("db_table_name");
        }
        return lstrTableName;
    }

    /**
     * Closes every cached statement, continuing past failures, which are only logged; the result
     * is true in every case and the cache entries stay in the table.
     */
    private boolean closePstmtStructures()
    {
        Enumeration lobjPstmtStructures = gobjPstmtStructureTable.elements();
        while(lobjPstmtStructures.hasMoreElements())
        {
            try
            {
                ((PreparedStatementStructure)lobjPstmtStructures.nextElement()).getPreparedStatement().close();
            }
            catch(SQLException e)
            {
                gobjLogger.error(new StringBuilder().append("Failed to close all prepared statements: ").append(e.getMessage()).toString());
            }
        }
        return true;
    }

    /**
     * Fetches or builds the statement for the current table and label, binds and runs it, then
     * clears the pending columns and label so the next record starts empty. Any failure, including
     * unchecked ones from statement building, becomes a SAXException and leaves the pending
     * columns in place.
     */
    private void updateRecords() throws SAXException
    {
        try {
            PreparedStatementStructure lobjPstmtStructure = getPreparedStatementStructure();
            executeStructure(lobjPstmtStructure);

            gobjElementAttributes.clear();
            gstrStatementLabel = "";
        }catch (Exception e) {
            gobjLogger.error(new StringBuilder().append("update failed with exception: ").append(e.getMessage()).toString());
            throw new SAXException("update failed");
        }
    }


    /**
     * A cached entry is reused without checking the current columns, so every element sharing a
     * table and label must carry the same columns in the same order. Attributes schema_id and
     * schema_name on table xa_schemas with label schema build INSERT INTO
     * XA_SCHEMAS(SCHEMA_ID,SCHEMA_NAME) VALUES (?,?), cached under xa_schemas:schema.
     */
    private PreparedStatementStructure getPreparedStatementStructure()
    {

        PreparedStatementStructure lobjPstmtStructure = null;
        String lstrColNames = "";
        String lstrColValues = "";
        String lstrKey = new StringBuilder().append(gstrTableName).append(":").append(gstrStatementLabel).toString();

        if( (lobjPstmtStructure = (PreparedStatementStructure)gobjPstmtStructureTable.get(lstrKey)) != null )
        {
            return lobjPstmtStructure;
        }

        try
        {
            ArrayList lobjTableColumns = new ArrayList();

            // Names, placeholders and TableColumn entries are built in one pass so all three stay
            // in the same order.
            for(int i=0; i<gobjElementAttributes.size(); i++)
            {
                lobjTableColumns.add(new TableColumn(((Attribute)(gobjElementAttributes.get(i))).getName()));
                if(lstrColNames.equals(""))
                    lstrColNames = ((Attribute)(gobjElementAttributes.get(i))).getName();

                else
                    lstrColNames = new StringBuilder().append(lstrColNames).append(",").append(((Attribute)(gobjElementAttributes.get(i))).getName()).toString();

                if(lstrColValues.equals(""))
                    lstrColValues = "?";

                else
                    lstrColValues = new StringBuilder().append(lstrColValues).append(",?").toString();

            }
            // getTableColumnData is inherited; executeStructure relies on each TableColumn's class
            // name and data type for binding, so they must be filled before use.
            getTableColumnData(lobjTableColumns);

            // Table and column names are upper-cased in the SQL, while the structure keeps the
            // table name as given for the SQL Server identity switch.
            lobjPstmtStructure = new PreparedStatementStructure(conn.prepareStatement(new StringBuilder().append("INSERT INTO ").append(gstrTableName.toUpperCase()).append("(").append(lstrColNames.toUpperCase()).append(") VALUES (").append(lstrColValues).append(")").toString()), lobjTableColumns, gstrTableName);
            gobjPstmtStructureTable.put(lstrKey, lobjPstmtStructure);
            return lobjPstmtStructure;
        }
        catch(Exception e)
        {
            gobjLogger.error(new StringBuilder().append("Exception in getPreparedStatementStructure: ").append(e.getMessage()).toString());
            // Preparation failures are rethrown unchecked; updateRecords turns them into a
            // SAXException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds gobjElementAttributes by position onto the cached statement and executes it, unless a
     * tracked table reports the row's key as already inserted, in which case it returns before
     * executeUpdate and the row is skipped. On SQL Server, explicit identity insert is switched on
     * before binding and off in the finally block, also when the row is skipped or fails.
     */
    private void executeStructure(PreparedStatementStructure iobjPstmtStructure) throws Exception
    {

int keyColumnValue = Integer.MIN_VALUE;
        String keyColumnName="";
        
        /* SQL Server Support */
        if( gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER") )
            setExplicitIdentityInsertON(iobjPstmtStructure.getTableName());

        try
        {

            ArrayList lobjColumnList = (ArrayList)iobjPstmtStructure.getTableColumns();
            PreparedStatement pstmt = iobjPstmtStructure.getPreparedStatement();
// Holds the META_APPLICATION_ID value until META_TABLE_ID is reached, then becomes the composite
// key; this needs META_APPLICATION_ID to come first in the column order.
String applicationTableId ="";
            for(int i=0; i<lobjColumnList.size(); i++)
            {
                TableColumn tableColumn = (TableColumn)lobjColumnList.get(i);
                // Value i belongs to column i because both lists came from the attributes in the
                // same order when the statement was first prepared.
                String lstrColumnValue = ((Attribute)gobjElementAttributes.get(i)).getValue();
                
                /* Skips the record if its key was already inserted for a tracked table. */
                
                if(gstrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES"))
                    {
                    if(tableColumn.getColumnName().equalsIgnoreCase("META_APPLICATION_ID"))
                        applicationTableId = lstrColumnValue;
                    if(tableColumn.getColumnName().equalsIgnoreCase("META_TABLE_ID")){
                        // META_APPLICATION_ID 7 followed by META_TABLE_ID 120 gives key 7_120, so
                        // the same table can be linked to several applications without counting as
                        // a repeat.
                        applicationTableId = new StringBuilder().append(applicationTableId).append("_").append(lstrColumnValue).toString();
                        // Returning skips executeUpdate; parameters bound so far stay on the
                        // statement and are overwritten by the next record.
                        if(!trackTable(gstrTableName,tableColumn,applicationTableId))
                            return;
                    }
                       
                    }
                else if(gstrTableName!=null && i==0)
                {
                    // For other tables the first column's value is the tracking key, checked once
                    // per row.
                    if(!trackTable(gstrTableName,tableColumn,lstrColumnValue))
                        return;
                }
                
                // Null, empty strings and the text null in any case become SQL NULL; string
                // columns use VARCHAR, others their own JDBC type code.
                if(lstrColumnValue == null || lstrColumnValue.equalsIgnoreCase("null") || lstrColumnValue.equals(""))
                {
                    if(tableColumn.getColumnClassName().equals("java.lang.String"))
                        pstmt.setNull(i+1,Types.VARCHAR);
                    else
                        pstmt.setNull(i+1, tableColumn.getColumnDataType());
                    continue;
                }
                else if(tableColumn.getColumnClassName().equals("java.math.BigDecimal"))
                {
                        // Numeric values are parsed from text, so a malformed value throws and
                        // reaches the catch below, which logs and rethrows it.
                        pstmt.setBigDecimal(i+1, new BigDecimal(lstrColumnValue));
                }
                else if(tableColumn.getColumnClassName().equals("java.lang.Integer"))
                    pstmt.setInt(i+1, Integer.parseInt(lstrColumnValue));

                else if(tableColumn.getColumnClassName().equals("java.lang.Short"))
                    pstmt.setShort(i+1, Short.parseShort(lstrColumnValue));

                else if(tableColumn.getColumnClassName().equals("java.lang.Long"))
                    pstmt.setLong(i+1,Long.parseLong(lstrColumnValue));

                else if(tableColumn.getColumnClassName().equals("java.lang.Float"))
                    pstmt.setFloat(i+1, Float.parseFloat(lstrColumnValue));

                else if(tableColumn.getColumnClassName().equals("java.lang.String"))
                    pstmt.setString(i+1, lstrColumnValue);

                else if(tableColumn.getColumnClassName().equals("java.sql.Date"))
                    pstmt.setDate(i+1, AMUtil.getSQLDate(lstrColumnValue,"dd-MMM-yyyy"));

                else if(tableColumn.getColumnClassName().equals("java.sql.Timestamp"))
                    pstmt.setTimestamp(i+1,new Timestamp(AMUtil.getDate(lstrColumnValue,"dd-MMM-yyyy").getTime()));

                else
                    throw new Exception(new StringBuilder().append("Type of the column '").append(tableColumn.getColumnName()).append("'").append(" for class '").append(tableColumn.getColumnClassName()).append("'").append(" for table '").append(gstrTableName).append("' is not found.").toString());
            }

            // Runs once every column is bound; nothing is committed here.
            pstmt.executeUpdate();
        }
        catch(Exception e)
        {
            //A unique constraint violation on xa_schemas/xa_tables is skipped if the existing record matches
            if(e.getMessage().indexOf("unique") != -1 && (gstrTableName.equals("xa_schemas") || gstrTableName.equals("xa_tables")))
            {
                // A unique violation on xa_schemas or xa_tables is tolerated only when a row with
                // the same id and name already exists; the match on the lowercase word unique
                // depends on the driver's message text.
                if(!isXARecordValid(iobjPstmtStructure.getTableColumns()))
                {
                    gobjLogger.error(new StringBuilder().append("Exception in executeStructure for table '").append(gstrTableName).append("': ").append(e.getMessage()).toString());
                    throw e;
                }
                else
                {
                    // The stored row is kept and parsing continues with the next record.
                    gobjLogger.warn(new StringBuilder().append("Record in ").append(gstrTableName).append(" already exists. Skipping record.").toString());
                }
            }
            else
            {
                // Any other failure is logged with its table name and rethrown, which
                // updateRecords turns into a SAXException.
                gobjLogger.error(new StringBuilder().append("Exception in executeStructure for table '").append(gstrTableName).append("': ").append(e.getMessage()).toString());
                throw e;
            }
        }
        finally
        {
            /* SQL Server Support */
            if( gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER") )
                setExplicitIdentityInsertOFF(iobjPstmtStructure.getTableName());
        }

    }

    /**
     * Reads the pending row's id and name by column name, table_id and table_name or schema_id and
     * schema_name, matched case-sensitively, and returns true only if a stored row has both. A
     * missing id or name returns false without querying.
     */
    private boolean isXARecordValid(ArrayList iobjColumnList) throws SQLException
    {
        boolean result = false;
        if(!gstrTableName.equals("xa_tables") && !gstrTableName.equals("xa_schemas"))
            return result;
        String id="";
        String name="";
        for(int i=0; i<iobjColumnList.size(); i++)
        {
            TableColumn tableColumn = (TableColumn)iobjColumnList.get(i);
            String lstrColumnValue = ((Attribute)gobjElementAttributes.get(i)).getValue();
            if(gstrTableName.equals("xa_tables"))
            {
                if(tableColumn.getColumnName().equals("table_id"))
                    id = lstrColumnValue;
                else if(tableColumn.getColumnName().equals("table_name"))
                    name = lstrColumnValue;
            }
            else if(gstrTableName.equals("xa_schemas"))
            {
                if(tableColumn.getColumnName().equals("schema_id"))
                    id = lstrColumnValue;
                else if(tableColumn.getColumnName().equals("schema_name"))
                    name = lstrColumnValue;
            }
        }
        if(!id.equals("") && !name.equals(""))
        {
            PreparedStatement lobjPstmt = null;
            if(gstrTableName.equals("xa_tables"))
            {
                lobjPstmt = conn.prepareStatement("select table_id from xa_tables where table_id = ? and table_name = ?");
            }
            else if(gstrTableName.equals("xa_schemas"))
            {
                lobjPstmt = conn.prepareStatement("select schema_id from xa_schemas where schema_id = ? and schema_name = ?");
            }

            if(lobjPstmt == null)
                return false;

            ResultSet rs = null;
            try
            {
                // Both values are bound as strings whatever the column types are.
                lobjPstmt.setString(1, id);
                lobjPstmt.setString(2, name);
                rs = lobjPstmt.executeQuery();
                if(rs.next())
                {
                    result = true;
                }
            }
            finally
            {
                // The result set and statement are closed even if the query fails.
                if(rs != null)
                    rs.close();
                lobjPstmt.close();
            }

            // A matching row is logged with its id at warn level.
            if(result)
                gobjLogger.warn(new StringBuilder()
                                    .append("ID: ")
                                    .append(id)
                                    .toString());

            return result;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks and records keys for the tables in tablesToBeTracked: true lets the insert go ahead,
     * false means this loader already saw the key. The table comes from gstrTableName,
     * upper-cased, not from the tableName parameter. The first AM_META_TABLES row with key 120 is
     * recorded and inserted; a later row with 120 returns false.
     */
    private boolean trackTable(String tableName,TableColumn tableColumn,String lstrColumnValue) throws Exception{

        if(isTableToBeTracked(gstrTableName.toUpperCase()))
        {
            if(isKeyAlreadyInserted(gstrTableName,tableColumn,lstrColumnValue))
            {
                return false;
            }
            // A table's key list is created on its first tracked row.
            if(existingKeysMap.get(gstrTableName.toUpperCase()) ==null )
            {
                existingKeysMap.put(gstrTableName.toUpperCase(), new ArrayList<String>());
                existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
            }else{
                
                existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
                
            }   
        }
        return true;
    }
    
    /**
     * Exact match against upper-case names, so callers upper-case the table first.
     */
    private boolean isTableToBeTracked(String tableName)
    {
        return tablesToBeTracked.contains(tableName);
    }
    
    /**
     * Linear search in the table's key list; a table with no list yet has no keys seen.
     */
    private boolean isKeyAlreadyInserted(String tableName, TableColumn tableColObj, String keyValue)
    {
                String keyColForTable = getKeyForTable(gstrTableName);
                ArrayList<String> keyList = this.existingKeysMap.get(tableName.toUpperCase());
                if(keyList!=null)                
                if(keyList.contains(keyValue)){                    
                    return true;
                }
                
        return false;
    }

    /**
     * Returns the key column for the upper-cased table, or null for a table without an entry such
     * as AM_META_APPLICATION_TABLES.
     */
    private String getKeyForTable(String gstrTableName)
    {
        String keyColumnForTable = (String)this.keyColumnsMap.get(gstrTableName.toUpperCase());
        return keyColumnForTable;
    }

    /**
     * Shared by all instances and filled once at class loading; the keys seen are kept per
     * instance in existingKeysMap.
     */
    private static ArrayList<String> tablesToBeTracked = new ArrayList<String>();
    /**
     * AM_META_APPLICATION_TABLES has no entry because its key is built from two columns in
     * executeStructure.
     */
    private static HashMap<String,String> keyColumnsMap = new HashMap<String,String>();
    static
    {
        tablesToBeTracked.add("AM_META_SCHEMAS");
        tablesToBeTracked.add("AM_META_TABLES");
        tablesToBeTracked.add("AM_META_COLUMNS");
        tablesToBeTracked.add("AM_META_CONSTRAINTS");
        tablesToBeTracked.add("AM_META_CONS_COLUMNS");
        tablesToBeTracked.add("AM_META_APPLICATION_TABLES");
        keyColumnsMap.put("AM_META_SCHEMAS", "META_SCHEMA_ID");
        keyColumnsMap.put("AM_META_TABLES", "META_TABLE_ID");
        keyColumnsMap.put("AM_META_COLUMNS", "META_COLUMN_ID");
        keyColumnsMap.put("AM_META_CONSTRAINTS", "META_CONSTRAINT_ID");
        keyColumnsMap.put("AM_META_CONS_COLUMNS","META_CONS_COLUMN_ID");
    }
    
    
    /**
     * Runs one load against one database and file; constructing the loader already performs the
     * pre-delete, and the inherited runInsertParsing then starts the load.
     */
    public static void main(String[] args)
    {
         Connection conn = null;
        try
        {
            Class.forName("oracle.jdbc.OracleDriver");
            conn = DriverManager.getConnection("jdbc:oracle:thin:" +
                                               "@db-host.example:1521:DEHOME","db_user", "db_password");

            AMLogging lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");
            lobjLogger.addConsoleWriter();
            // Auto-commit is off before construction, so the constructor's deletes stay
            // uncommitted together with the later inserts.
            conn.setAutoCommit(false);
            XAEntityLoader parser = new XAEntityLoader("c:/EntityExtractor.xml", lobjLogger, conn);
            lobjLogger.info("running parse...");
            parser.runInsertParsing();
            lobjLogger.info("parse finished.");
        }
        catch (Exception e)
        {
            // Failures are printed rather than rethrown; the connection is closed in the finally
            // block either way.
            System.out.println(new StringBuilder().append("parse Failed...").append(e.getMessage()).toString());
        }
        finally
        {
            if(conn != null)
            {
                try
                {
                    conn.close();
                }
                catch(Exception e)
                {
                    System.out.println("Error closing connection.");
                }
            }
        }
    }
    //*******************************************************************************
    // Member Classes exclusively used by the XMLParser.
    //*******************************************************************************

    class PreparedStatementStructure
    {
        /**
         * The statement, its columns in binding order and the table it was built for travel
         * together, so a cached entry can be bound and its table named without the current parser
         * state.
         */
        private PreparedStatement gobjPstmt;
        private ArrayList gobjTableColumns;
        private String gstrTableName;

        public PreparedStatementStructure(	PreparedStatement iobjPstmt,
                                          ArrayList iobjTableColumns,
                                          String istrTableName)
        {
            gobjPstmt = iobjPstmt;
            gobjTableColumns = iobjTableColumns;
            gstrTableName = istrTableName;
        }

        public PreparedStatement getPreparedStatement()
        {
            return gobjPstmt;
        }
        public ArrayList getTableColumns()
        {
            return gobjTableColumns;
        }

        public String getTableName()
        {
            return gstrTableName;
        }
    }

    /**
     * qNames of open record and container elements, innermost on top; column child tags are never
     * pushed.
     */
    Stack<String> tableNamestack = new Stack<String>();
    
    class Attribute
    {
        /**
         * One column of the pending record: a name from an XML attribute or a child-tag suffix,
         * and a value that binds as NULL when null, empty or the text null.
         */
        private String attributeName;
        private String attributeValue;

        public Attribute(String iattributeName, String iattributeValue)
        {
            attributeName = iattributeName;
            attributeValue = iattributeValue;
        }

        public String getName()
        {
            return attributeName;
        }

        public String getValue()
        {
            return attributeValue;
        }
    }
    
    /**
     * Maps container tag names to table names for all instances; startElement reads it to find the
     * table of an open element, while fileTagTableMap is filled from db_table_name attributes.
     */
    private static HashMap<String,String> tagTableMap= new HashMap<String,String>();
    private ArrayList removedStartElements = new ArrayList();
    private ArrayList removedEndElements = new ArrayList();
    /**
     * Keys inserted so far per tracked table, under its upper-case name, for this loader only;
     * trackTable fills it and isKeyAlreadyInserted reads it.
     */
    private HashMap<String,ArrayList<String>> existingKeysMap = new HashMap<String,ArrayList<String>>();
    static
    {
        tagTableMap.put("annotations", "am_annotations");
        tagTableMap.put("entities", "xa_entities");
        tagTableMap.put("entityTables", "xa_entity_tables");
        tagTableMap.put("interimColumns", "xa_interim_columns");
        tagTableMap.put("interimDefaultColumns", "xa_interim_default_columns");
        tagTableMap.put("interimIndexes", "xa_interim_indexes");
        tagTableMap.put("interimSqlParamMappings", "xa_sql_param_mapping");
        tagTableMap.put("interimSqlXrefMappings", "xa_sql_xref_mappings");
        tagTableMap.put("interims", "xa_interims");
        tagTableMap.put("lovColumns", "am_lov_columns");
        tagTableMap.put("lovTables", "am_lov_tables");
        tagTableMap.put("lovs", "am_lovs");
        tagTableMap.put("metaApplicationTables", "am_meta_application_tables");
        tagTableMap.put("metaApplications", "am_meta_applications");
        tagTableMap.put("metaSchemas", "am_meta_schemas");
        tagTableMap.put("metaTableColumns", "am_meta_columns");
        tagTableMap.put("metaTableConstraintColumns", "am_meta_cons_columns");
        tagTableMap.put("metaTableConstraintProducts", "am_meta_constraint_products");
        tagTableMap.put("metaTableConstraints", "am_meta_constraints");
        tagTableMap.put("metaTables", "am_meta_tables");
        tagTableMap.put("parameters", "xa_entity_params");
        tagTableMap.put("productFamilies", "am_product_family");
        tagTableMap.put("productFamilyVersions", "am_product_family_versions");
        tagTableMap.put("securityTypes", "xa_security_parameter_xref");
        tagTableMap.put("statements", "am_meta_sql_statements");
        tagTableMap.put("steps", "xa_entity_steps");
        tagTableMap.put("externalCols", "xa_entity_table_ext_cols");
        tagTableMap.put("externalColsParams", "xa_entity_table_ext_col_par");
        tagTableMap.put("additionalDrivingTables", "xa_entity_driving_tables_ext");
        tagTableMap.put("entityRefTables","xa_entity_ref_tables");
        tagTableMap.put("entityConstraints","xa_entity_constraints");

    }
    
    /**
     * A file counts as an archive file when some line starts exactly with <entityRefTables, so an
     * indented tag does not match; it reads the file separately from the entity scan.
     */
    private boolean checkIfFileAchive(File file) throws Exception{
        
        FileReader fo = null;
        BufferedReader bfo = null;
        boolean isFileArchive = false;
        
        try
        {
            fo = new FileReader(file);
            bfo = new BufferedReader(fo);
            String line = null;
            int lineCount=0;
            while((line = bfo.readLine())!= null && lineCount<=20 ){
                if(line.startsWith("<entityRefTables")){
                    isFileArchive = true;
                    break;
                }else
                    continue;
            }
        
    }finally{

            if(bfo!=null)
                bfo.close();
            if(fo!=null)
                fo.close();
        }
        return isFileArchive;
    }
    
    /**
     * Runs at the end of the constructor, after the pre-delete, adding the ref column and ref
     * display column tag names to the two removed-element lists.
     */
    private void disableImport(){
            removedStartElements.add("xa_ref_display_columns");
            removedStartElements.add("xa_ref_columns");
            removedEndElements.add("refColumn");
            removedEndElements.add("refColumns");
            removedEndElements.add("refDisplayColumn");
            removedEndElements.add("refDisplayColumns");
    }

}
