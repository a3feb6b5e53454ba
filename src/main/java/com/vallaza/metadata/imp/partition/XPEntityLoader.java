/*
 * Removes rows that an earlier load of an XML metadata file put in the database, then SAX-parses
 * the same file and inserts its rows. The constructor scans the raw file text for entity ids, the
 * entity kind and an archive marker. It then issues DELETE statements and calls the matching
 * remover classes. During parsing, startElement and endElement collect one row per element, taken
 * from its attributes or from child elements named parent_column. Each row is written through an
 * INSERT built once per table and element name and cached. Rows already seen for the tracked
 * AM_META tables are skipped, and parseDocument rolls the whole load back on any failure.
 */
package com.vallaza.metadata.imp.partition;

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
import java.sql.DatabaseMetaData;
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
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * conn, gobjLogger, gstrTableName, gstrDBType, tempVal, tagOpen and fileTagTableMap are not
 * declared here, so they come from AbstractLoader, which also supplies the SAX callbacks this
 * class overrides.
 */
public class XPEntityLoader extends AbstractLoader {

    /**
     * Set once by the constructor from checkIfFileAchive. startElement reads it to skip attribute
     * rows on elements under xp_entities in archive files.
     */
    private boolean isFileArchive = false;

    /**
     * Name of the element whose row is pending; with the table name it forms the statement cache
     * key, and updateRecords resets it to an empty string.
     */
    private String gstrStatementLabel;
    /**
     * Element currently collecting a row; a child element named this value plus "_" supplies one
     * column, so "metaTable_table_name" adds column table_name.
     */
    private String gstrCurrentElement;
    /**
     * INSERT statements keyed by "table:element". Each is kept open until closePstmtStructures.
     */
    private Hashtable<String, PreparedStatementStructure> gobjPstmtStructureTable;
    /**
     * Pending row as name/value pairs in document order; the position of each pair is its bind
     * position in the cached INSERT.
     */
    private List<Attribute> gobjElementAttributes;

    private static ArrayList<String> tablesToBeTracked = new ArrayList<String>();
    private static HashMap<String,String>keyColumnsMap = new HashMap<String, String>();
    private ArrayList<String> removedStartElements = new ArrayList<String>();
    private ArrayList<String> removedEndElements = new ArrayList<String>();

    /**
     * Key values already inserted by this loader, keyed by upper-case table name; trackTable fills
     * it and isKeyAlreadyInserted reads it.
     */
    private HashMap<String, ArrayList<String>> existingKeysMap=new HashMap<String, ArrayList<String> >();

    static
    {
      // Only these upper-case table names go through duplicate-key tracking in executeStructure.
      tablesToBeTracked.add("AM_META_SCHEMAS");
      tablesToBeTracked.add("AM_META_TABLES");
      tablesToBeTracked.add("AM_META_COLUMNS");
      tablesToBeTracked.add("AM_META_CONSTRAINTS");
      tablesToBeTracked.add("AM_META_CONS_COLUMNS");
      tablesToBeTracked.add("AM_META_APPLICATION_TABLES");

      // Key column per tracked table; AM_META_APPLICATION_TABLES has no entry and builds its own
      // composite key in executeStructure.
      keyColumnsMap.put("AM_META_SCHEMAS","META_SCHEMA_ID") ;
      keyColumnsMap.put("AM_META_TABLES","META_TABLE_ID") ;
      keyColumnsMap.put("AM_META_COLUMNS","META_COLUMN_ID") ;
      keyColumnsMap.put("AM_META_CONSTRAINTS","META_CONSTRAINT_ID") ;
      keyColumnsMap.put("AM_META_CONS_COLUMNS","META_CONS_COLUMN_ID") ;
    }

	/**
	 * Deletion runs here, before any parsing, so building a loader already changes the database; a
	 * checked failure surfaces as a RuntimeException and no loader is returned.
	 */
	public XPEntityLoader(String istrFilePath,
						   AMLogging iobjLogger,
						   Connection conn) {
		super(istrFilePath, iobjLogger, conn);
		gobjPstmtStructureTable = new Hashtable<String, PreparedStatementStructure>();
		try {
			deleteExistingPfvData(istrFilePath,iobjLogger,conn);			
		}
		catch(Exception exp) {
			throw new RuntimeException(exp);
		}
		disableImport();
	}


	 /**
	  * Works from the raw text, not the XML parser. It finds entity ids and the entity kind, then
	  * deletes their rows in the table set chosen by isFileArchive and the kind flags.
	  */
	 private void deleteExistingPfvData(String istrFilePath, AMLogging lobjLogger, Connection conn) throws Exception{

		 	boolean isArchiveEntity = false;
		 	// A file with neither entities marker counts as a subset file, so SubsetRemover runs
		 	// for it.
		 	boolean isSubsetEntity = true;
		 	boolean isPrivacyEntity = false;
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			ArrayList<Long> entityIds = new ArrayList<Long>();
			File file = new File(istrFilePath);

			isFileArchive = checkIfFileAchive(file);

			try {
		        fileReader = new FileReader(file);
		        bufferedReader = new BufferedReader(fileReader);
		        String line = null;
		        int lineCount = 0;
		        // Stops early only when the xs_entities marker is found, so entity lines after
		        // that marker are never collected.
		        while ((line = bufferedReader.readLine()) != null && ( lineCount <= 36)) {
		        	if(line.contains("<entities db_table_name=\"xs_entities\"")){
		        		isArchiveEntity = false;
		        		isPrivacyEntity = true;
		        		isSubsetEntity = false;
		        		break;
		        	}
		        	else if(line.contains("<entities db_table_name=\"xa_entities\"")){
		        		// No break here, so entity lines further on are still gathered for an
		        		// archive file.
		        		isArchiveEntity = true;
		        		isPrivacyEntity = false;
		        		isSubsetEntity = false;
		        	}
		        	if(line.startsWith("<entity entity_id=")){
		        		// Index 19 is just past the opening quote of `<entity entity_id="`, so
		        		// `<entity entity_id="42" entity_name="X">` yields substring(19, 21) =
		        		// "42"; a line with that prefix but no `" entity_name=` gives indexOf -1
		        		// and the substring call throws.
		        		entityIds.add(Long.parseLong(line.substring(19, line.indexOf("\" entity_name="))));
		        	}
		        }
		    } finally {
		    	if (bufferedReader != null) bufferedReader.close();
		        if (fileReader != null) fileReader.close();
		    }

			// The removers get the same JDBC connection wrapped in AMConnection.
			AMConnection amConn = new AMConnection(conn);
			XPEntityRemover xer = new XPEntityRemover(file.getAbsolutePath(),lobjLogger,amConn);

			ArrayList<String> deleteSqlList = new ArrayList<String>();
			// Archive files run the XML remover first and then clear only XP_ENTITY_CONSTRAINTS
			// for each id.
			if(isFileArchive){
				deleteSqlList.add("DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_ID = ?");

				lobjLogger.debug("Invoking XML EntityRemover for delete on file "+file.getName());

		        xer.xaXMLEntityRemove();

				PreparedStatement pstmt = null;
				String deleteSql = "";
				try {
					for(long entityId : entityIds){
						lobjLogger.debug("Deleting records for entityId="+entityId);
						for(String deleteSqltemp : deleteSqlList){
								deleteSql = deleteSqltemp;

								// One statement per DELETE per id, closed at once; the finally
								// clause closes the last one again if an exception left it open.
								pstmt = conn.prepareCall(deleteSql);
							    pstmt.setLong(1,entityId);
							    pstmt.executeUpdate();
							    pstmt.close();
						}
					}
				} catch (Exception e){
					// deleteSql still holds the last SQL tried, so the log names the statement
					// that was running when the failure happened.
					if (deleteSql != null ){
						lobjLogger.debug("Error occured while executing "+deleteSql);
					}
					throw e;
				} finally{
					if (pstmt != null ) pstmt.close();
					
				}
			}
			else{
				// XP_ENTITIES is deleted last, after the five tables that hold rows for the same
				// ENTITY_ID.
				deleteSqlList.add("DELETE FROM XP_ENTITY_TABLES WHERE ENTITY_ID = ?");
				deleteSqlList.add("DELETE FROM XP_ENTITY_BUSINESS_RULES WHERE ENTITY_ID = ?");
				deleteSqlList.add("DELETE FROM XP_ENTITY_CONSTRAINTS WHERE ENTITY_ID = ?");
				deleteSqlList.add("DELETE FROM XP_ENTITY_DIMENSION_RULES WHERE ENTITY_ID = ?");
				deleteSqlList.add("DELETE FROM XP_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID = ?");
				deleteSqlList.add("DELETE FROM XP_ENTITIES WHERE ENTITY_ID = ?");


				lobjLogger.debug("Invoking EntityRemover for delete on file "+file.getName());
				if(isArchiveEntity)
					xer.xaEntityRemove();
				
				PreparedStatement pstmt = null;
				String deleteSql = "";
				try {
					for(long entityId : entityIds){
						lobjLogger.debug("Deleting records for entityId="+entityId);
						for(String deleteSqltemp : deleteSqlList){
								deleteSql = deleteSqltemp;

								pstmt = conn.prepareCall(deleteSql);
							    pstmt.setLong(1,entityId);
							    pstmt.executeUpdate();
							    pstmt.close();
						}
					}
					// Cleared so that a failure in the removers below is not logged as a failed
					// DELETE.
					deleteSql = null;

					// The flags are always set together, so subset and privacy are never both true
					// and at most one of these removers runs.
					if(isSubsetEntity){
						SubsetRemover ser = new SubsetRemover(file.getAbsolutePath(), lobjLogger, amConn);
						ser.xaEntityRemove();
					}
					if(isPrivacyEntity){
						XsEntityRemover xsr = new XsEntityRemover(file.getAbsolutePath(), lobjLogger, amConn);
						xsr.xaEntityRemove();
					}
				} catch (Exception e){
					if (deleteSql != null ){
						lobjLogger.debug("Error occured while executing "+deleteSql);
					}
					throw e;
				} finally{
					if (pstmt != null ) pstmt.close();
				}
			}
		 }


	 /**
	  * Path of component_format.xsd inside SCHEMA_DIR.
	  */
	 protected String getSchemaFilePath(){
			return SCHEMA_DIR + File.separatorChar + "component_format.xsd";
		}

	/**
	 * Returns true on success and false after logging, rolling back and closing statements. It
	 * never commits, so the caller owns the commit.
	 */
	protected boolean parseDocument(SAXParser sp) {
	        try{
	            // The identity statement exists for the whole parse and is closed on both the
	            // success and the failure path.
	            createSQLIdentityStatement();
	            // With auto-commit off, every insert made by the handlers can be undone by the
	            // rollback below.
	            conn.setAutoCommit(false);
	            // An already-set lobjXMLFile takes priority over the path given to the
	            // constructor.
	            if(lobjXMLFile != null){
	               sp.parse(lobjXMLFile, this);
	             }else{
	               sp.parse(new File(gstrFilePath), this);
	             }
	            closeSQLIdentityStatement();

	            if(!closePstmtStructures()){
	                throw new Exception("Failed to close prepared Statements.");
	            }
	            return true;
	        }catch(Exception e){
	            gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
	            try{
	                // Undoes all inserts made during this parse; a rollback failure is only logged
	                // so cleanup can continue.
	                conn.rollback();
	            }catch(Exception rolEx){
	                gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument():Rollback failed. " + rolEx.getMessage());
	            }
	            try{
	                closeSQLIdentityStatement();
	            }catch(Exception closeEx){
	                gobjLogger.error("Error in " + this.getClass().getName() + ".parseDocument(): " + closeEx.getMessage());
	            }
	            closePstmtStructures();
	            return false;
	        }
	    }

	    /**
	     * Elements named after the current element plus "_" are column carriers. They are skipped
	     * here, never pushed on the stack, and handled only in endElement.
	     */
	    public void startElement(String uri, String localName,
	                             String qName, Attributes attributes) throws SAXException{
	    	tagOpen = true;
	        if(!qName.startsWith(gstrCurrentElement + "_")){
	            // A row still pending from the previous element is written before a new element starts.
	            if(gobjElementAttributes != null && gobjElementAttributes.size() > 0){
	                updateRecords();
	            }

	            // Before any element has started, gstrCurrentElement is null, so the prefix test
	            // above compares against "null_".
	            gstrCurrentElement = qName;
	        	tableNamestack.push(qName);
	            // A db_table_name attribute switches the current table for this and the following
	            // elements.
	            String lstrTableName = getTableName(attributes);
	            System.out.println("TableName:"+lstrTableName);

	            if(lstrTableName != null){
	                gstrTableName = lstrTableName;
	                // Records which tag introduced which table in the map inherited from
	                // AbstractLoader.
	                fileTagTableMap.put(qName, lstrTableName);
	            }else if(gstrTableName.equalsIgnoreCase("am_product_family") || 
	            		 gstrTableName.equalsIgnoreCase("am_product_family_versions") || 
	            		 gstrTableName.equalsIgnoreCase("am_meta_applications") || 
	            		 (isFileArchive && gstrTableName.equalsIgnoreCase("xp_entities"))  
	            		 ){
	            	// No processing required.
	            } else if(attributes != null && attributes.getLength() > 0){
	                // An element without its own table name holds a row
	                // for the current table in its attributes.
	                gstrStatementLabel = qName;
	                setAttributes(attributes);
	            }
	            // From here on only when a row is pending, either carried over from setAttributes
	            // or left uncleared.
	            if(gobjElementAttributes != null && gobjElementAttributes.size() > 0){
	            	
	            	// Rows for am_meta_constraints are logged in full at info level, one
	            	// "name=value" pair per attribute.
	            	if(gstrTableName.equals("am_meta_constraints")){
	            		
	            		String logString = "Tag: "+qName+" Attributes: ";
	            		for(Attribute attr : gobjElementAttributes){
	            			logString = logString + attr.getName()+"="+attr.getValue()+" ";
	            		}
	            		gobjLogger.info(logString);
	            	}
	            	// Runs when the tag's mapped table differs from the current table, including
	            	// tags with no entry in tagTableMap.
	            	if(!gstrTableName.equalsIgnoreCase(tagTableMap.get(qName))) {
	            		
	            		// Starts at the first position of the top name in the stack and walks
	            		// downward until a tag with a tagTableMap entry is found; at -1 the walk
	            		// stops.
	            		String topObj= tableNamestack.peek();
	            		int topIndex = tableNamestack.indexOf(topObj);
	            		String lastTableName = tagTableMap.get(tableNamestack.peek());
	            		while(lastTableName == null && topIndex != -1){
	            			lastTableName = tagTableMap.get(tableNamestack.get(topIndex));
	            			topIndex--;
	            		}
	            		// The current table is assigned only when it already equals the found
	            		// table.
	            		if(lastTableName!=null && gstrTableName.equals(lastTableName)){
	            			gstrTableName = lastTableName;
	            		}
	            	}
	                // The row is written when the element closes or when the next element starts.
	            }
	        }
	    }

	    /**
	     * Column carriers add their text as one more attribute here, and the element itself
	     * flushes the finished row when it closes.
	     */
	    public void endElement(String uri, String localName, String qName)	throws SAXException {
	    	tagOpen = false;
	    	// Each element pushed in startElement is popped when it closes.
	    	if(!tableNamestack.isEmpty() && qName.equals(tableNamestack.peek())){
            	// Only pops when the closing tag is the top entry, so closing column carriers,
            	// which were never pushed, leave the stack alone.
            	tableNamestack.pop();
	    	}
	    	// Given the stack after the pop, so the stack no longer holds the element that just
	    	// closed.
	    	restoreEnclosingTable(qName, tableNamestack);
	        if(qName.startsWith(gstrCurrentElement + "_")){
	        	// Strips the current element name and the underscore: "metaTable_table_name" with
	        	// current "metaTable" gives "table_name", valued with the collected text in
	        	// tempVal.
	        	String lstrAttrName = qName.substring(gstrCurrentElement.length() + 1);
	            gobjElementAttributes.add(new Attribute(lstrAttrName, tempVal));
	        }else if(qName.equals(gstrCurrentElement)){
	            if(gobjElementAttributes != null && gobjElementAttributes.size() > 0){
	                // Writes the row built from attributes and carriers; if the next element
	                // starts first, startElement writes it instead.
	                updateRecords();
	            }
	        }
	    }

	    /**
	     * Always starts a new list, so any unwritten pending row is dropped; attribute order is
	     * kept, and that order fixes the column order of the INSERT.
	     */
	    private void setAttributes(Attributes iAttributes){
	        gobjElementAttributes = new ArrayList<Attribute>();
	        for(int i = 0;i < iAttributes.getLength();i ++){
	            gobjElementAttributes.add(new Attribute(iAttributes.getQName(i),
	                                                    iAttributes.getValue(i)));
	        }
	    }

	    /**
	     * Returns null for elements with no attributes or no db_table_name attribute.
	     */
	    private String getTableName(Attributes iAttributes){
	        String lstrTableName = null;
	        if(iAttributes != null && iAttributes.getLength() > 0){
	            lstrTableName = iAttributes.getValue("db_table_name");
	        }
	        return lstrTableName;
	    }

	    /**
	     * A failure to close one statement is logged and the loop carries on with the rest; the
	     * cache itself is not emptied.
	     */
	    private boolean closePstmtStructures(){
	        Enumeration lobjPstmtStructures = gobjPstmtStructureTable.elements();
	        while(lobjPstmtStructures.hasMoreElements()){
	            try{
	                ((PreparedStatementStructure)lobjPstmtStructures.nextElement()).
	                    getPreparedStatement().close();
	            }catch(SQLException e){
	                gobjLogger.error("Failed to close all prepared statements: " + e.getMessage());
	            }
	        }
	        return true;
	    }

	    /**
	     * Any failure, including the RuntimeException from getPreparedStatementStructure, becomes
	     * a SAXException. That ends the parse and sends parseDocument into rollback.
	     */
	    private void updateRecords() throws SAXException{
	        try{
	            PreparedStatementStructure lobjPstmtStructure = getPreparedStatementStructure();
	            
	            executeStructure(lobjPstmtStructure);
	            // Cleared only after a successful insert, so the next element starts an empty row.
	            gobjElementAttributes.clear();
	            gstrStatementLabel = "";
	        }catch(Exception e){
	     		e.printStackTrace();
	            gobjLogger.error("update failed with exception: " + e.getMessage());
	            throw new SAXException("update failed");
	        }
	    }

	    /**
	     * Builds at most one INSERT per table and element pair and returns the cached one on later
	     * calls.
	     */
	    private PreparedStatementStructure getPreparedStatementStructure(){
	        PreparedStatementStructure lobjPstmtStructure = null;
	        String lstrColNames = "";
	        String lstrColValues = "";
	        // With table am_meta_tables and element metaTable the key is
	        // "am_meta_tables:metaTable".
	        String lstrKey = gstrTableName + ":" + gstrStatementLabel;

	        // Reuse the statement already built for this table and element name. The table and
	        // column checks below run only once per pair.
	        if((lobjPstmtStructure = (PreparedStatementStructure)gobjPstmtStructureTable.
	            get(lstrKey)) != null){
	            return lobjPstmtStructure;
	        }

	        try{
	            // A null column name asks isExistingColumn for any column of the table, so this
	            // checks only that the table exists.
	            if(gstrTableName == null || !isExistingColumn(gstrTableName, null)){
	                throw new SQLException("Table '" + gstrTableName + "' is not found.");
	            }
	            ArrayList<TableColumn> lobjTableColumns = new ArrayList<TableColumn>();
	            // Every attribute must name a real column, so an unknown attribute fails the whole
	            // row, and the whole load with it.
	            for(int i = 0;i < gobjElementAttributes.size();i ++){
	                String lstrAttrName = gobjElementAttributes.get(i).getName();
	                if(lstrAttrName == null || !isExistingColumn(gstrTableName, lstrAttrName)){
	                    throw new SQLException("Column '" + lstrAttrName + "' of table '" + gstrTableName + "' is not found.");
	                }
	                lobjTableColumns.add(new TableColumn(gobjElementAttributes.get(i).getName()));
	                if(lstrColNames.equals("")){
	                	lstrColNames = gobjElementAttributes.get(i).getName();
	                }else{
	                	lstrColNames += "," + gobjElementAttributes.get(i).getName();
	                }
	                if(lstrColValues.equals("")){
	                    lstrColValues = "?";
	                }else{
	                	lstrColValues += ",?";
	                }
	            }
	            System.out.println("ColumNames:"+lstrColNames);
	            System.out.println("Columvalues:"+lstrColValues);
	            // getTableColumnData receives the column list before the statement is built.
	            // executeStructure later reads each column's class name and SQL type from these
	            // same objects.
	            getTableColumnData(lobjTableColumns);

	            // Attributes META_TABLE_ID and TABLE_NAME on am_meta_tables give "INSERT INTO
	            // AM_META_TABLES(META_TABLE_ID,TABLE_NAME) VALUES (?,?)".
	            lobjPstmtStructure = new PreparedStatementStructure(conn.prepareStatement(
	                "INSERT INTO " + gstrTableName.toUpperCase() + "(" + lstrColNames.toUpperCase() +
	                ") VALUES (" + lstrColValues + ")"), lobjTableColumns,gstrTableName);

	            // Statements are cached by table and element name. Every element with the same
	            // name must carry the same attributes in the same order, because later rows bind
	            // values by position into the statement built for the first one.
	            gobjPstmtStructureTable.put(lstrKey, lobjPstmtStructure);
	            return lobjPstmtStructure;
	        }catch(Exception e){
	            gobjLogger.error("Exception in getPreparedStatementStructure: " + e.getMessage());
	            throw new RuntimeException(e);
	        }
	    }

	    /**
	     * Asks JDBC metadata for matching columns and then compares names exactly, ignoring case.
	     * The pattern still leaves room for other names, such as ones that differ only in case on
	     * databases that store mixed case.
	     */
	    private boolean isExistingColumn(String tableName, String columnName) throws SQLException{
	        DatabaseMetaData md = conn.getMetaData();
	        ResultSet rs = md.getColumns(null, null, toMetaDataPattern(md, tableName),
	                                     columnName == null ? null : toMetaDataPattern(md, columnName));
	        try{
	            while(rs.next()){
	                if(tableName.equalsIgnoreCase(rs.getString("TABLE_NAME")) &&
	                   (columnName == null || columnName.equalsIgnoreCase(rs.getString("COLUMN_NAME")))){
	                    return true;
	                }
	            }
	        }finally{
	            rs.close();
	        }
	        return false;
	    }

	    /**
	     * Folds the name to the case the database stores identifiers in, then escapes it so that
	     * "_" and "%" match literally rather than as wildcards.
	     */
	    private String toMetaDataPattern(DatabaseMetaData md, String name) throws SQLException{
	        if(md.storesLowerCaseIdentifiers()){
	            name = name.toLowerCase();
	        }else if(md.storesUpperCaseIdentifiers()){
	            name = name.toUpperCase();
	        }
	        String esc = md.getSearchStringEscape();
	        if(esc == null || esc.length() == 0){
	            return name;
	        }
	        // The escape string is doubled first so the escapes added after it are not doubled
	        // too. With escape "\\", "am_meta_tables" becomes "AM\\_META\\_TABLES" on an
	        // upper-case database.
	        return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
	    }

	    /**
	     * Binds the pending row's values by position into the cached statement and runs it. A
	     * tracked duplicate returns before the insert, and the finally clause still runs.
	     */
	    private void executeStructure(PreparedStatementStructure iobjPstmtStructure) throws Exception{
	    	
	        int keyColumnValue = Integer.MIN_VALUE;
	        String keyColumnName = "";

	        // On SQLSERVER, explicit identity insert is switched on for the table before binding
	        // and switched off in the finally clause, on every exit path.
	        if((gstrDBType != null) && gstrDBType.equalsIgnoreCase("SQLSERVER"))
	        {
	            setExplicitIdentityInsertON(iobjPstmtStructure.getTableName());
	        }
	        
	        try{
	       
	            ArrayList<TableColumn> lobjColumnList = iobjPstmtStructure.getTableColumns();

	            PreparedStatement pstmt = iobjPstmtStructure.getPreparedStatement();
	            TableColumn tableColumn;
	            String lstrColumnValue;
	            String applicationTableId = "";
	            for(int i = 0;i < lobjColumnList.size();i ++)
	            {
	                tableColumn = (TableColumn)lobjColumnList.get(i);

	                // Value i is bound to column i, so this relies on the attribute order matching
	                // the order used when the statement was first built.
	                lstrColumnValue = (String)gobjElementAttributes.get(i).getValue();
	               
	                // The key here is META_APPLICATION_ID and META_TABLE_ID joined by "_". With
	                // values 5 and 12 it is "5_12", which needs META_APPLICATION_ID to come before
	                // META_TABLE_ID in the row.
	                if(gstrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES")){

	                	if(tableColumn.getColumnName().equalsIgnoreCase("META_APPLICATION_ID"))
	                		applicationTableId = lstrColumnValue;
	                	if(tableColumn.getColumnName().equalsIgnoreCase("META_TABLE_ID")){
	                		applicationTableId += "_" + lstrColumnValue;
	                		if(!trackTable(gstrTableName, tableColumn, applicationTableId))
	                			return;
	                	}
	                }
	                else if(gstrTableName!=null && i==0){
	                	// For the other tables the value in the first column is the key, so a
	                	// tracked table's key column must come first in its elements.
	                	if(!trackTable(gstrTableName, tableColumn, lstrColumnValue))
	                		return;
	                }
	               System.out.println("TableColumn:"+tableColumn.getColumnName()+" "+lstrColumnValue);
                   // A missing value, the text "null" in any case, or an empty string all bind SQL
                   // NULL; String columns use VARCHAR, other columns the type from metadata.
                   if( (lstrColumnValue == null) ||
                            lstrColumnValue.equalsIgnoreCase("null") || lstrColumnValue.equals("")){
                        if(tableColumn.getColumnClassName().equals("java.lang.String")){
                            pstmt.setNull(i + 1, Types.VARCHAR);
                        }else{                        
                            pstmt.setNull(i + 1, tableColumn.getColumnDataType());
                        }
                    }
                    else if(tableColumn.getColumnClassName().equals("java.math.BigDecimal")){
                        pstmt.setBigDecimal(i + 1, new BigDecimal(lstrColumnValue));
                    }else if(tableColumn.getColumnClassName().equals("java.lang.Integer")){
                        pstmt.setInt(i + 1, Integer.parseInt(lstrColumnValue));
                    }else if(tableColumn.getColumnClassName().equals("java.lang.Short")){
                        pstmt.setShort(i + 1, Short.parseShort(lstrColumnValue));
                    }else if(tableColumn.getColumnClassName().equals("java.lang.Long")){
                        pstmt.setLong(i + 1, Long.parseLong(lstrColumnValue));
                    }else if(tableColumn.getColumnClassName().equals("java.lang.Float")){
                        pstmt.setFloat(i + 1, Float.parseFloat(lstrColumnValue));
                    }else if(tableColumn.getColumnClassName().equals("java.lang.String")){
                        pstmt.setString(i + 1, lstrColumnValue);
                    }else if(tableColumn.getColumnClassName().equals("java.sql.Date")){
                        // Date values must be in the "dd-MMM-yyyy" pattern. Timestamp columns
                        // parse the same pattern and convert the result through its millisecond
                        // value.
                        pstmt.setDate(i + 1, AMUtil.getSQLDate(lstrColumnValue,"dd-MMM-yyyy"));
                    }else if(tableColumn.getColumnClassName().equals("java.sql.Timestamp")){
                        pstmt.setTimestamp(i + 1, new Timestamp(AMUtil.getDate(lstrColumnValue,"dd-MMM-yyyy").getTime()));
                    }else{
                        // A column class not listed above fails the row and so the load.
                        throw new Exception("Type of the column '" + tableColumn.getColumnName() + "'" +
                                            " for class '" + tableColumn.getColumnClassName() + "'" +
                                            " for table '" + gstrTableName + "'"+
                                            " is not found.");
                    }
	            }

	            pstmt.executeUpdate();
	        }catch(Exception e){
	        	System.out.println("Error:"+e.getMessage());
	            // A unique-constraint error on xa_schemas or xa_tables is treated as "already
	            // loaded" only when a row with the same id and name already exists. Any other
	            // error is logged and rethrown.
	            if(((e.getMessage().indexOf("unique")!=-1)) && ((gstrTableName.equals("xa_schemas")) || (gstrTableName.equals("xa_tables")))){
	                  if(!isXARecordValid(iobjPstmtStructure.getTableColumns())){
	                	  gobjLogger.error("Exception in executeStructure for table '" + gstrTableName + "': " + e.getMessage());
	     	            throw e;
	                  }
	     	         gobjLogger.warn("Record in " + gstrTableName + " already exists. Skipping record.");
	            }
	            else {
	     	            gobjLogger.error("Exception in executeStructure for table '" + gstrTableName + "': " + e.getMessage());
	     	            throw e;
	     	        }
	            }finally{
	        if((gstrDBType != null) && gstrDBType.equalsIgnoreCase("SQLSERVER"))
	        {
	            setExplicitIdentityInsertOFF(iobjPstmtStructure.getTableName());
	        }
	            }
	    
	    }

	    /**
	     * Finds the id and name values in the pending row and looks for an existing row with both.
	     * Any table other than xa_tables or xa_schemas, or a missing id or name, gives false.
	     */
	    private boolean isXARecordValid(ArrayList iobjColumnList)throws SQLException{
	        boolean result = false;

	        if (gstrTableName.equals("xa_tables") || gstrTableName.equals("xa_schemas")) {
	            TableColumn tableColumn;
	            String lstrColumnValue;
	            String id = "";
	            String name = "";
	            for (int i = 0; i < iobjColumnList.size(); i++) {
	                tableColumn = (TableColumn) iobjColumnList.get(i);
	                lstrColumnValue = (String)
	                        gobjElementAttributes.get(i).getValue();
	                if (gstrTableName.equals("xa_tables")){
	                    if (tableColumn.getColumnName().equals("table_id")){
	                        id = lstrColumnValue;
	                    }
	                    else if (tableColumn.getColumnName().equals("table_name")){
	                        name = lstrColumnValue;
	                    }
	                }
	                else if (gstrTableName.equals("xa_schemas")) {
	                    if (tableColumn.getColumnName().equals("schema_id")) {
	                        id = lstrColumnValue;
	                    }
	                    else if (tableColumn.getColumnName().equals("schema_name")) {
	                        name = lstrColumnValue;
	                    }
	                }
	            }
	            // A missing id or name column leaves its value empty, which counts as not valid,
	            // so the error is rethrown.
	            if (id.equals("") || name.equals("")) return false;

	            PreparedStatement lobjPstmt = null;
	            if (gstrTableName.equals("xa_tables"))
	                lobjPstmt = conn.prepareStatement("select table_id from xa_tables " +
	                                                  "where table_id = ? and " +
	                                                  "table_name = ?");
	            else if (gstrTableName.equals("xa_schemas"))
	                lobjPstmt = conn.prepareStatement("select schema_id from xa_schemas " +
	                                                  "where schema_id = ? and " +
	                                                  "schema_name = ?");
	            if (lobjPstmt == null) return false;
	            try{
	            lobjPstmt.setString(1, id);
	            lobjPstmt.setString(2, name);
	            ResultSet rs = lobjPstmt.executeQuery();
	            // One matching row is enough to treat the failed insert as a duplicate to skip.
	            if(rs.next()) result = true;
	            rs.close();
	            }finally{
	            lobjPstmt.close();
	            }
	            if(result){
	            	gobjLogger.warn("ID: "+id);
	            } 
	        }
	        return result;
	    }

	    /**
	     * Always works on gstrTableName, not the tableName argument. It returns false for a key
	     * already seen, so the caller skips the row, and otherwise records the key and returns
	     * true.
	     */
	    private boolean trackTable(String tableName, TableColumn tableColumn,String lstrColumnValue) throws Exception{

	    	 if(isTableToBeTracked(gstrTableName.toUpperCase()))
		     {

		    	  if(isKeyAlreadyInserted(gstrTableName,tableColumn,lstrColumnValue))
		    	  {
		    	      return false;
		    	  }
		    	  else
		    	  {
		    		  // The list for a table is created on its first key, so the map only holds
		    		  // tables that have had at least one row.
		    		  if(existingKeysMap.get(gstrTableName.toUpperCase())==null){
		    			  existingKeysMap.put(gstrTableName.toUpperCase(), new ArrayList<String>());
		    			  existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
		    		  }
		    		  else
		    		  {
		    			  existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
		    		  }
		    	  }

		     }
	    	return true;
	    }
	    /**
	     * Compared exactly, so callers pass the upper-case table name.
	     */
	    private boolean isTableToBeTracked(String tableName)
	    {
	    	return tablesToBeTracked.contains(tableName);
	    }
	    /**
	     * True only when this loader has already recorded keyValue for the table; a table with no
	     * list yet gives false.
	     */
	    private boolean isKeyAlreadyInserted(String tableName, TableColumn tableColObj, String keyValue)
	    {
	    	String keyColumnName=getKeyForTable(gstrTableName);

	    	ArrayList<String> keyList=existingKeysMap.get(tableName.toUpperCase());

	    	if(keyList!=null)
	    	{

	    		if(keyList.contains(keyValue))
	    		{

	    			return true;
	    		}
	    		else
	    		{
	    			return false;
	    		}
	    	}
	    	else
	    	{
	    	    return false;
	    	}

	    }
	    /**
	     * Returns null for tables missing from keyColumnsMap.
	     */
	    private String getKeyForTable(String gstrTableName)
	    {
          String keyColumnForTable=keyColumnsMap.get(gstrTableName.toUpperCase());
          return keyColumnForTable;
	    }

	/**
	 * One cached INSERT, the column list in bind order, and the table name current when it was
	 * built, which executeStructure uses for the SQLSERVER identity switch.
	 */
	class PreparedStatementStructure {
		private PreparedStatement gobjPstmt;
		private ArrayList<TableColumn> gobjTableColumns;
		private String gstrTableName;
		
		public PreparedStatementStructure(PreparedStatement iobjPstmt,ArrayList<TableColumn> iobjTableColumns,String istrTableName){
			gobjPstmt = iobjPstmt;
			gobjTableColumns  = iobjTableColumns;
			gstrTableName = istrTableName;
		}
		
		public PreparedStatement getPreparedStatement(){
			return gobjPstmt;
		}
		
		public ArrayList<TableColumn> getTableColumns(){
			return gobjTableColumns;
		}
		
		public String getTableName(){
			return gstrTableName;
		}
	}
	
	/**
	 * One column name and its text value for the pending row.
	 */
	class Attribute{
		
		 private String attributeName;
         private String attributeValue;
         
         public Attribute(String iattributeName,String iattributeValue){
             attributeName = iattributeName;
             attributeValue = iattributeValue;
         }
         
         public String getName(){
             return attributeName;
         }
         
         public String getValue(){
             return attributeValue;
         }
	}


    	/**
    	 * Standalone run against an Oracle database. Constructing the loader already deletes the
    	 * file's earlier data, and no commit is issued before the connection closes.
    	 */
    	public static void main(String[] args) {


    		Connection conn = null;

    		try {
    			Class.forName("oracle.jdbc.OracleDriver");
    			conn = DriverManager.getConnection(
    				   "jdbc:oracle:thin:@localhost:1521:ORCL", "DB_USER", "DB_PASSWORD");
    			
    			AMLogging lobjLogger;

    			lobjLogger = AMLogManager.createLogger("METADATA_MOVER_LOGGER");

    			lobjLogger.addConsoleWriter();
    			// Auto-commit is off before the constructor runs, so its deletes are part of the
    			// same uncommitted work.
    			conn.setAutoCommit(false);

    	    	XPEntityLoader parser = new XPEntityLoader(
    	    				"c://Users/demo_user/Desktop/TEST/Copy Of 1DEM.xml",
    					lobjLogger,
    					conn);

    	    	lobjLogger.info("running parse...");

    			
    			// runInsertParsing is inherited from AbstractLoader.
    			parser.runInsertParsing();

    			lobjLogger.info("parse finished.");

    		}

    		catch (Exception e) {
    			System.out.println("parse Failed..." + e.getMessage());
    			} 
    		
    		finally {
    			if (conn != null) {
    			    try {conn.close();} catch (Exception e) {System.out.println("Error closing connection.");}

    			}
    		}


    	}

    	/**
    	 * Names of the open elements that are not column carriers, pushed in startElement and
    	 * popped in endElement.
    	 */
    	Stack<String> tableNamestack = new Stack<String>();

    	/**
    	 * Maps container tag names to the lower-case table each one stands for; startElement
    	 * compares these with the current table.
    	 */
    	private static HashMap<String,String> tagTableMap = new HashMap<String,String>();
    	static{
    		tagTableMap.put("annotations", "am_annotations");
    		tagTableMap.put("entities", "xp_entities");
    		tagTableMap.put("entityTables", "xp_entity_tables");
    		tagTableMap.put("entityConstraints", "xp_entity_constraints");
    		tagTableMap.put("businessRules", "xp_entity_business_rules");
    		tagTableMap.put("entityDimensions", "xp_entity_dimension_rules");
    		tagTableMap.put("additionalDrivingTables", "xp_entity_driving_tables_ext");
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
    		tagTableMap.put("productFamilies", "am_product_family");
    		tagTableMap.put("productFamilyVersions", "am_product_family_versions");
    		tagTableMap.put("statements", "am_meta_sql_statements");

    	}


	/**
	 * True as soon as any line starts with "<entityRefTables", otherwise false once the file has
	 * been read; the local flag hides the field, which the constructor sets from the return value.
	 */
	private boolean checkIfFileAchive(File file) throws Exception {


    	FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		boolean isFileArchive = false;

		try {
	        fileReader = new FileReader(file);
	        bufferedReader = new BufferedReader(fileReader);
	        String line = null;
	        int lineCount = 0;

	        	while ((line = bufferedReader.readLine()) != null && ( lineCount <= 20)) {

	        		if(line.startsWith("<entityRefTables")){
	        			isFileArchive = true;

	        			return isFileArchive;
	        		}
	        	}

	    } finally {
	    	if (bufferedReader != null) bufferedReader.close();
	        if (fileReader != null) fileReader.close();
	    }
		return isFileArchive;
	}

	private void disableImport() {


	}



}
