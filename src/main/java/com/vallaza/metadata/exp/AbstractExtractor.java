package com.vallaza.metadata.exp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;
import com.vallaza.amplatform.util.AMUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base for extractors that write XML text through bw. Subclasses use the shared connection, logger
 * and lazily created statement gobjStmt.
 */
public class AbstractExtractor {
	/**
	 * Day, month and year only, so formatted values carry no time of day.
	 */
	public static final String DATE_FORMAT			= "dd-MMM-yyyy";
	
	
    /**
     * Stays null until openFile runs or the writer constructor supplies one. fprintln, flushBuffer
     * and closeFile all assume it is set.
     */
    protected BufferedWriter bw         = null;
    protected AMConnection gobjAMConn;
    protected AMLogging gobjLogger;
    protected String gstrFileDir;
    protected Statement gobjStmt;
    
    /**
     * Constructor
     * @param   istrFileDir Path of the output file
     * @param   iobjLogger  Logger Object to use for logging information
     * @param   iobjConn    Database Connection this extractor will be using
     */
    protected AbstractExtractor(String istrFileDir, AMLogging iobjLogger, AMConnection iobjConn) {
        gobjAMConn = iobjConn;
        gobjLogger = iobjLogger;
        gstrFileDir = istrFileDir;
    }
    /**
     * Constructor
     * @param   iobjBWriter  BufferedWriter to use
     * @param   iobjLogger  Logger Object to use for logging information
     * @param   iobjConn    Database Connection this extractor will be using
     */
    protected AbstractExtractor(BufferedWriter iobjBWriter, AMLogging iobjLogger,
            AMConnection iobjConn) {
        gobjAMConn = iobjConn;
        gobjLogger = iobjLogger;
        bw = iobjBWriter;
    }
    /**
     * Open file at gstrFileDir for writing
     * 
     * @return true if file was opened successfully, false otherwise
     */
    protected boolean openFile(){
        // open file from File Dir for writing
        try {
            // Overwrites any existing file at gstrFileDir. The header comments below are the first
            // lines of every file opened here.
            bw = new BufferedWriter(new FileWriter(gstrFileDir));
            Date curDate = new Date();
            fprintln("<!-- (c) Copyright "
                    + AMUtil.getFormattedDate("yyyy", curDate) + " Example Software, Inc. All rights reserved. -->");
            fprintln("<!-- File Created "
                            + AMUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                                    curDate) + " -->");

            return true;
        }
        catch (IOException e) {
            gobjLogger.error("error opening file < "+gstrFileDir+" >: " + e.getMessage());
            return false;
        }
        catch (Exception e) {
            gobjLogger.error("error writing header to file < "+gstrFileDir+" >: " + e.getMessage());
            return false;
                
        } 
    }
    
    /**
     * print Text to file specified by gstrFileDir
     * 
     * @param   text    Text to write to file
     */
    protected void fprintln(String text) {
        try {
            // Lines always end with "\n", whatever the platform. Write errors are only logged, so
            // callers go on writing and cannot tell a line was lost.
            bw.write(text + "\n");
        }
        catch (IOException e) {
            gobjLogger.error("error writing to file ( " + text + " ): "
                    + e.getMessage());
        }
    }
    
    /**
     * Given an String containing a tag, this method returns that string
     * surrounded by < and >.
     * 
     * @param   tag String to be made into an XML tag
     */
    protected String tagStart(String tag) {
        return "<" + tag + ">";
    }
    
    /**
     * Given an String containing a tag, this method returns that string
     * surrounded by </ and >.
     * 
     * @param   tag String to be made into the end of an XML tag
     */
    protected String tagEnd(String tag) {
        return "</" + tag + ">";
    }
    
    /**
     * Flushes the current buffer of text ready to be output to the specified
     * file.
     * 
     */
    protected void flushBuffer() {
        try {
            // Pushes buffered text to the file. The writer stays open for more output.
            bw.flush();
        }
        catch (IOException e) {
            gobjLogger.error("error flushing Buffer: "+ e.getMessage());
        }	    
    }

    protected static String toNumericLiteral(String istrValue)
    {
        // Only a plain decimal number reaches the SQL text: BigDecimal rejects anything else with
        // NumberFormatException before the statement is built, and toPlainString never emits exponent
        // form, so " 1E+3 " becomes "1000" and "-7" stays "-7". A null argument throws
        // NullPointerException.
        return new java.math.BigDecimal(istrValue.trim()).toPlainString();
    }

    /**
     * Writes an opening wrapper tag to the file
     * 
     * @param istrOuterTagName -
     *            <I>string</I> the name of the wrapping tag
     * @param istrTableName -
     *            <I>string</I> the name of the table from which
     *            the data originated
     */
    protected void writeHeader(String istrOuterTagName, String istrTableName)
    {
        // The table name becomes the db_table_name attribute of the wrapping element.
        fprintln("<" + istrOuterTagName + " db_table_name=\"" + istrTableName + "\">");
    }

    /**
     * Writes the row at the given index as an open tag, or logs a
     * warning if the list has no such index
     * 
     * @param istrTagName -
     *            <I>string</I> the name of the tag for the record
     * @param iobjData -
     *            <I>List</I> the table data
     * @param iintIndex -
     *            <I>int</I> the index for which to write the row
     */
    protected void writeRow(String istrTagName, List iobjData, int iintIndex)
    {
        // An index past the end only logs a warning and writes nothing, but callers still print the
        // closing tag for that element.
        if (iobjData.size() > iintIndex)
        {
            writeRow(istrTagName, (Column[]) iobjData.get(iintIndex), false);
        }
        else
        {
            gobjLogger.warn("Couldn't write row for " + istrTagName + ": data list doesn't have index "
                    + iintIndex);
        }
    }

    /**
     * With endTag true the element is self-closing; with false it is left open, and the caller must
     * later print the matching closing tag. Each row is flushed as soon as it is written.
     */
    protected void writeRow(String istrTagName, Column[] iarrRow, boolean endTag)
    {
        String lstrRecord = "<" + istrTagName + " ";
        for (int rowIndex = 0; rowIndex < iarrRow.length; rowIndex++)
        {
            lstrRecord += iarrRow[rowIndex].getName() + "=\"" + iarrRow[rowIndex].getValue() + "\" ";
        }

        lstrRecord += endTag ? "/>" : ">";
        fprintln(lstrRecord);
        flushBuffer();
    }
    
    /**
     * Closes the currently open buffered writer
     * 
     */
    protected void closeFile() {
        try {
            // Closing also flushes what remains in the buffer. bw cannot be written to afterwards.
            bw.close();
        }
        catch (IOException e) {
            gobjLogger.error("error closing file: " + e.getMessage());
        }
    }
        
    /**
    * Closes the statement object gobjStmt 
    * 
    */
   protected void closeStatement()
   {
	   try 
	   {
		  if(gobjStmt!=null)
		  {
			  gobjStmt.close();	
		  }			  
	   } 
	   catch (Exception e) 
	   {
		   gobjLogger.error("error closing statement: "+ e.getMessage());
	   }
   }
   
   /**
    * Converts a result set to an ArrayList of Column arrays.  This is done 
    * to allow easier accessing of the result set data can be retrieved by 
    * column name as opposed to index.
    * 
    * @param   istrSQL String containing the SQL that will retrieve the result set
    * @return  ArrayList containing Column arrays representing the result set
    */
    protected ArrayList getEntries(String istrSQL) throws Exception {
        // Each entry is one Column[] per row, in the query's column order. Names are lower-cased
        // and values escaped the same way printTable escapes them.
        ArrayList result = new ArrayList();
        Column[] lstrarrRow;
        ResultSet rs = null;

       try {
           if (gobjStmt == null) {     
               // Scroll-insensitive only when this method creates the statement. If printTable
               // created it first, it is forward-only.
               gobjStmt = gobjAMConn.getConnection().createStatement(
                       ResultSet.TYPE_SCROLL_INSENSITIVE,
                       ResultSet.CONCUR_READ_ONLY);       
           }
           
           rs = gobjStmt.executeQuery(istrSQL);
           ResultSetMetaData rsmd = rs.getMetaData();
           while (rs.next()) {
               lstrarrRow = new Column[rsmd.getColumnCount()];
               for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                   Object lobj = rs.getObject(i);
                   String lstrValue = "";
                   if (lobj == null) {
                       lstrValue = "";
                   }
                   else if (lobj instanceof java.sql.Date) {
                       lstrValue = AMUtil.getFormattedDate(DATE_FORMAT,
                               (java.sql.Date) lobj);
                   }
                   else if (lobj instanceof Timestamp) {
                       lstrValue = AMUtil.getFormattedDate(DATE_FORMAT,
                               new java.sql.Date(((Timestamp) lobj).getTime()));
                   }
                   else {
                       lstrValue = String.valueOf(lobj);
                   }
                   
                   lstrValue = AMStringUtil.replaceAll(lstrValue, "&", "&amp;");
                   lstrValue = AMStringUtil.replaceAll(lstrValue, "<", "&lt;");
                   lstrValue = AMStringUtil.replaceAll(lstrValue, ">", "&gt;");
                   lstrValue = AMStringUtil.replaceAll(lstrValue, "\"",
                           "&quot;");
                   lstrValue = AMStringUtil.replaceAll(lstrValue, "\'",
                           "&apos;");
                   lstrarrRow[i-1] = new Column(rsmd.getColumnName(i).toLowerCase(),
                           lstrValue);
                   
               }
               result.add(lstrarrRow);
            }
            return result;
        }
       catch (SQLException e)
       {
           gobjLogger.error("SQLException in getEntries( " + istrSQL
                   + " ): " + e.getMessage());
           // Errors are logged with the SQL text and rethrown, unlike printTable, which returns
           // null.
           throw e;
       }
       catch (Exception e) {
            gobjLogger.error("Exception in getEntries( " + istrSQL + " ): "
                   + e.getMessage());
           throw e;
        }
       finally {
           if (rs != null) {
               try {
                   rs.close();
               }
               catch (SQLException e) {
                   gobjLogger.error("error closing result set: " + e.getMessage());
               }
           }
       }
    }
    
    /**
     * An inner, non-static class, so each Column needs an enclosing AbstractExtractor instance.
     */
    public class Column
    {
        private String columnName;
        private String columnValue;
        
        public Column (String istrColumnName, String istrColumnValue)
        {
            columnName = istrColumnName;
            columnValue = istrColumnValue;
        }
        
        public String getName()
        {
            return columnName;
        }
        
        public String getValue()
        {
            return columnValue;
        }
    }
    
}
