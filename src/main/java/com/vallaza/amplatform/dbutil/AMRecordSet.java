/*
 * Copies rows of a JDBC ResultSet into an in-memory list of rows, each a TreeMap from the column
 * position (as a String) to a ColumnData holding the column name and its string value. With fetch
 * size zero the constructor loads every row at once. With a positive size nothing is loaded until
 * nextFetchSize is called, and each call replaces the list with the next batch, while next()
 * replaces it with just the current row. Callers then read values by 1-based row and column
 * through getValue, and column names are collected into gobjColumns on the first load.
 */
package com.vallaza.amplatform.dbutil;

import com.vallaza.amplatform.amdbstatement.AMDBException;
import com.vallaza.amplatform.util.AMStringUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class AMRecordSet implements Cloneable
{
  /**
   * Rows currently held; every load replaces the whole list, so it only ever holds the last batch
   * or single record.
   */
  private ArrayList gobjResults;
  private ResultSet gobjRS;
  private List gobjColumns = new ArrayList();
  /**
   * lintColumnCount is set only by the full load, so the batched and row-by-row paths leave it at
   * 0; lintRowCount is set by both transform paths but not by next().
   */
  private int lintRowCount = 0, lintColumnCount = 0;
  private int gintFetchSize = 0;
  private int cursorPosition = 1;
  private ResultSetMetaData gobjRsmd;
  private boolean hasNext;
  
  public AMRecordSet(ResultSet iobjResults, int iintFetchSize) throws Exception
  {
    gobjRS = iobjResults;
    gintFetchSize = iintFetchSize;
    // The fetch size is only a hint to the JDBC driver; with zero the driver keeps its default.
    if(gintFetchSize != 0) 
      gobjRS.setFetchSize(gintFetchSize);
    gobjRsmd = iobjResults.getMetaData();
    // Only the zero case loads eagerly; a positive size leaves reading to nextFetchSize so the
    // caller drives the batching.
    if(iintFetchSize == 0) transform(iobjResults, iintFetchSize);
  }
  
  public AMRecordSet(ResultSet iobjResults) throws Exception
  {
    this(iobjResults, 0);  
  }
  
  /**
   * Loads up to gintFetchSize further rows and reports whether any came back. Past the last row it
   * returns false without reading, and an empty batch also gives false: 8 rows with size 4 give
   * true, true, then an empty batch and false, while 10 rows give 4, 4, 2 and then false.
   */
  public boolean nextFetchSize() throws Exception
  {
    if(!gobjRS.isAfterLast())
    {
      hasNext = true;
    }
    else
    {
      hasNext = false;
    }
    if(hasNext == true)
    {
      transform(gobjRS, gintFetchSize);
      hasNext = gobjResults.size() > 0;
    }
    return hasNext;    
  } 
  
  /**
   * Advances one row and replaces the held rows with only that row, so getValue(1, col) reads the
   * current row.
   */
  public boolean next() throws Exception
  {
    if(gobjRS.next() && !gobjRS.isAfterLast())
    {
      hasNext = true;
    }
    else
    {
      hasNext = false;
    }
    if(hasNext == true)
    {
      getSingleRecord();
    }
    return hasNext;
  }  

  private void getSingleRecord() throws Exception
  {
    gobjResults = new ArrayList();
    // Once names are collected their count is used, so each row has as many cells as
    // getColumnNames lists; before the first row the metadata supplies it.
    int colCount = (gobjColumns.size() == 0) ? gobjRsmd.getColumnCount() : gobjColumns.size();
    int index = 0;
    TreeMap map = new TreeMap();    
    for(int i=0; i<colCount; i++)
    {
      ColumnData colData = new ColumnData();
      colData.lstrColumnName = gobjRsmd.getColumnName(i + 1);
      colData.lstrColumnValue = gobjRS.getString(i + 1);
      String key = String.valueOf(i);
      map.put(key, colData);
    }    
    gobjResults.add(index, map);
    if(gobjColumns.size() == 0) addColumnNames();
  }
  
  public void closeResultSet() throws AMDBException 
   {
            try
            {
                if(gobjRS != null) 
                    gobjRS.close();
            }    
            catch(SQLException ex)
            {
                throw new AMDBException(ex);
            } 
    }
	
   public ResultSet getJDBCResultSet() throws Exception
  {
	// first() puts the cursor back on row 1, which JDBC allows only on a scrollable result set;
	// the caller gets it positioned on a row, not before it.
	gobjRS.first();
    return gobjRS;
  }
  
  public int getRowCount()
  {
    return lintRowCount;     
  }
  
  public int getColumnCount()
  {
    return lintColumnCount;     
  }
    
  public int getIntValue(int iintRowIndex, int iintColIndex)
  {
    // Parses the string value, so a SQL NULL, which getValue turns into "", fails with
    // NumberFormatException.
    return new Integer(getValue(iintRowIndex, iintColIndex)).intValue();      
  }
    
  /**
   * Both indexes are 1-based and are shifted to the 0-based list position and map key; a SQL NULL
   * comes back as an empty string.
   */
  public String getValue(int iintRowIndex, int iintColIndex)
  {
    String lstrValue = null;
    TreeMap lobjMap = (TreeMap)gobjResults.get(iintRowIndex-1);    
    String key = String.valueOf(iintColIndex-1);
    lstrValue = ((ColumnData)lobjMap.get(key)).lstrColumnValue;     
    if(lstrValue == null)
    {
      lstrValue = "";
    }
    return lstrValue;
  }

  /**
   * Matches the name ignoring case and returns the first hit in key order; no match gives "", but
   * a matched NULL value comes back as null. Keys compare as strings, so with 12 columns key "10"
   * is visited before "2".
   */
  public String getValue(int iintRowIndex, String istrColName)
  {
    String lstrValue = "";
    TreeMap lobjMap = (TreeMap)gobjResults.get(iintRowIndex-1);
    Set keys = lobjMap.keySet();
    Iterator lobjItr = keys.iterator();
    while(lobjItr.hasNext())
    {
      String key = (String)lobjItr.next();
      ColumnData colData = ((ColumnData)lobjMap.get(key));
      if(colData.lstrColumnName.equalsIgnoreCase(istrColName))
      {
        lstrValue = colData.lstrColumnValue;
        break;  
      }  
    } 
    return lstrValue;
  }
  
  public String getConcatResults(String istrColName, String istrSeparator)
  {
    String lstrValue = "";
    for(int i=1; i<= getRowCount(); i++)
    {
      // Null and empty values are skipped, so no empty slots appear between separators.
      if(getValue(i, istrColName) != null && getValue(i, istrColName).length() > 0)
      {  
        lstrValue = lstrValue + istrSeparator + getValue(i, istrColName);   
      }  
    }
    if(lstrValue.length() > 0)
    {  
      // Each kept value was prefixed with the separator, so values a and b with "," build ",a,b",
      // which starts with the separator handed to ltrim.
      return AMStringUtil.ltrim(lstrValue, istrSeparator);
    }
    else 
    {
      return "";
    }   
  }    
 
  /**
   * Same as the name-based form but by 1-based column index; getValue by index never yields null,
   * so only the length is checked.
   */
  public String getConcatResults(int iintColIndex, String istrSeparator)
  {
    String lstrValue = "";
    for(int i=1; i<= getRowCount(); i++)
    {
      if(getValue(i, iintColIndex).length() > 0)
      {
        lstrValue = lstrValue + istrSeparator + getValue(i, iintColIndex);
      }  
    }
    if(lstrValue.length() > 0)
    {  
      return AMStringUtil.ltrim(lstrValue, istrSeparator);
    }
    else 
    {
      return "";
    }   
  }
  
  public List getColumnNames()
  {
    // Returns the field itself, so changes made by a caller change the column count later loads
    // use.
    return gobjColumns;
  }  
  
  /**
   * Appends without clearing, so the batched and single-row paths call it only while the list is
   * empty.
   */
  private void addColumnNames() throws Exception
  {
    try 
    {
	    ResultSetMetaData lobjRsmd = gobjRS.getMetaData();
        int colCount = lobjRsmd.getColumnCount();
        for(int idx=1; idx<=colCount; idx++)
        {
           gobjColumns.add(lobjRsmd.getColumnName(idx));
        }  
    }
    catch(Exception e) 
    {
      throw e;
    }
  }  
  
  private void transform(ResultSet iobjResultSet, int iintFetchSize)
                        throws Exception 
  {
    // Negative sizes are rejected and zero hands over to the full load.
    if(iintFetchSize < 0)
    {
      throw new Exception("FetchSize can not be less than 0!");
    }
    else if(iintFetchSize == 0)
    {
      transform(iobjResultSet);
      return;
    }  
    try 
    {
      gobjResults = new ArrayList();
      int colCount = (gobjColumns.size() == 0) ? gobjRsmd.getColumnCount() : gobjColumns.size();
      
      for(int index = 0; index < gintFetchSize; index++)
      {
        // Ends the batch early at the end of data; next() advances the same cursor, so both kinds
        // of call share one position.
        if(!iobjResultSet.next() || iobjResultSet.isAfterLast() == true) break;
        
        TreeMap map = new TreeMap();    
        
        for(int i=0; i<colCount; i++)
        {
          ColumnData colData = new ColumnData();
          colData.lstrColumnName = gobjRsmd.getColumnName(i + 1);
          colData.lstrColumnValue = iobjResultSet.getString(i + 1);
          String key = String.valueOf(i);
          map.put(key, colData);
        }     
        gobjResults.add(index, map);
      }
      lintRowCount = gobjResults.size();
      if(gobjColumns.size() == 0) addColumnNames();
    }
    
    catch(Exception ex) 
    {
      throw ex;
    }
  }
  
  /**
   * Reads every remaining row using the result set's own metadata and records both the row and
   * column counts.
   */
  private void transform(ResultSet iobjResultSet)
                        throws Exception 
  {
    try 
    {
      gobjResults = new ArrayList();
      ResultSetMetaData lobjRsmd = iobjResultSet.getMetaData();
      int colCount = lobjRsmd.getColumnCount();
      lintColumnCount = colCount;
      int index = 0;
      while(iobjResultSet.next())
      {
        TreeMap map = new TreeMap();    
        for(int i=0; i<colCount; i++)
        {
          ColumnData colData = new ColumnData();
          colData.lstrColumnName = lobjRsmd.getColumnName(i + 1);
          colData.lstrColumnValue = iobjResultSet.getString(i + 1);
          String key = String.valueOf(i);
          map.put(key, colData);
        }     
        gobjResults.add(index++, map);
      }
    lintRowCount = gobjResults.size();
    addColumnNames();
    }  
    catch(Exception e) 
    {
      throw e;
    }
  }

  /**
   * Takes a 0-based list index, unlike getValue's 1-based rows, and lowers the row count by one.
   */
  public void deleteRowData(int iintIndex)
  {
    lintRowCount--;
    gobjResults.remove(iintIndex);
  }

  /**
   * ArrayList.clone copies only the list, so the clone can delete rows on its own but shares the
   * row maps, the column name list and the ResultSet.
   */
  public Object clone() throws CloneNotSupportedException 
  {   
    AMRecordSet obj;
    obj = (AMRecordSet)super.clone();
    obj.gobjResults = (ArrayList)gobjResults.clone();
    return obj;
  }

  /**
   * One cell: the column name from the metadata and the value from getString, which is null for
   * SQL NULL.
   */
  class ColumnData
  { 
    String lstrColumnName;
    String lstrColumnValue;
  }
  private String getClassName()
   {
	  // Uses the runtime class, so a subclass reports its own name.
	  return this.getClass().getName();
   }
  public static String getVersion()
   {
	  return "8";
   }
}
