package com.vallaza.amplatform.metadata.partition;

import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.metadata.partition.bean.AMTableBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

public class MetaDataPartition extends MetaDataInterface {
    private static final String gstrIndexSelect = "SELECT COLUMN_NAME FROM USER_IND_COLUMNS WHERE TABLE_NAME=?";
    /**
     * The bound value is the escaped product prefix plus "_%", so every user table whose name
     * starts with that prefix and an underscore is selected.
     */
    private static final String gstrTableNamesSelect = "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME LIKE ? ESCAPE '\\'";
	/**
	 * Set by getColumnNames when it meets a LONG column and reset at the start of each
	 * getColumnNames call and after a successful delete-insert; only one LONG column name is kept,
	 * and a later one overwrites an earlier one.
	 */
	private boolean isThereLong=false;
	private String LongColName="";

    /**
     * Tables moved per product family version id; table names are compared ignoring case.
     */
    ArrayList garrTables = new ArrayList();


    public MetaDataPartition() {
        AMTableBean lobjTable1 = new AMTableBean();
        lobjTable1.setTableName("META_COLUMNS");
        lobjTable1.setPfvFlag(true);
        garrTables.add(lobjTable1);
        AMTableBean lobjTable2 = new AMTableBean();
        lobjTable2.setTableName("META_CONSTRAINTS");
        lobjTable2.setPfvFlag(true);
        garrTables.add(lobjTable2);
        AMTableBean lobjTable3 = new AMTableBean();
        lobjTable3.setTableName("META_CONS_COLUMNS");
        lobjTable3.setPfvFlag(true);
        garrTables.add(lobjTable3);
        AMTableBean lobjTable4 = new AMTableBean();
        lobjTable4.setTableName("META_TABLES");
        lobjTable4.setPfvFlag(true);
        garrTables.add(lobjTable4);
    }

    /**
     * Sets the connection used for all operations.
     * @param Conn
     */
    public void PrepareConnection(Connection Conn) {
        setConnection(Conn);
    }


    /**
     * Closes the connection, ignoring any error.
     */
    public void CloseConnection() {
        try {
            this.getLogger().info("Close Connection!");
            this.getConnection().close();
        }catch (Exception e) {}
    }

    /**
     * Closes the Statement Object
     * @param pstmt Statement
     */
    public void CloseCursor(Statement pstmt) {
        try {
            if (pstmt != null)
                pstmt.close();
        } catch(Exception ex) {
                /* Cursor Close error */
        }
    }

    /**
     * Closes the PreparedStatement Object
     * @param pstmt PreparedStatement
     */
    public void CloseCursor(PreparedStatement pstmt) {
         try {
            if (pstmt != null)
                pstmt.close();
        } catch(Exception ex) {
                /* Cursor Close error */
        }
    }

    /**
     * Helper method to drop table
     * @param pConn
     * @param pstrTable
     */
    private void dropTable(Connection pConn,String pstrTable) {
        AMLogging lobjlog = this.getLogger();
        Statement  lobjstmt = null;
        try {
            String lStmt = "DROP TABLE " + pstrTable;
            lobjstmt = pConn.createStatement();
            lobjstmt.execute(lStmt);
            lobjstmt.close();
        }catch(Exception e) {
            CloseCursor(lobjstmt);
            lobjlog.info("Error in dropping table [" + pstrTable + "] -- " + e.getMessage());
        }
    }

    /**
     * This method will capture the table names based on ProductPrefix and call ProcessTable(....) for all tables.Finally drop table.
     * @param PlatformPrefix
     * @param ProductPrefix
     * @param Update  If Update==true then UpdateWithIndexMetaData(...) will be called. If (Update==false) then  DeleteInsertWithIndexMetaData(...) will be called.
     * @return names of the processed tables, or an empty Vector on error.
     */
    public Vector moveProductTablesToPlatform(String PlatformPrefix,String ProductPrefix,boolean Update) {
        Connection lobjconn = this.getConnection();
        PreparedStatement  lobjpstmt = null;

        try {
            lobjpstmt = lobjconn.prepareStatement(gstrTableNamesSelect);
            // For example, prefix "prd" becomes the pattern "PRD\_%".
            lobjpstmt.setString(1,ProductPrefix.toUpperCase().replaceAll("([\\\\_%])", "\\\\$1") + "\\_%");
            ResultSet lobjrs = lobjpstmt.executeQuery();
            Vector laridxxol = new Vector();

            while(lobjrs.next()) {
                String lstrtablename = lobjrs.getString("TABLE_NAME");

                // Drops the prefix and its underscore: "PRD_META_TABLES" becomes
                // "META_TABLES"; ProcessTable then rebuilds both full names from it.
                if(!ProcessTable(lstrtablename.substring(ProductPrefix.length()+1,lstrtablename.length()),PlatformPrefix,ProductPrefix,Update)) {
                   // Stops at the first failed table; tables handled before it were already
                   // committed and dropped inside ProcessTable, yet the caller gets an empty
                   // Vector.
                   throw new Exception("ProcessTable: Failed in processing table - " + lstrtablename);
                }

                laridxxol.add(lstrtablename);
            }
            lobjpstmt.close();
            lobjconn.commit();

            // Holds the full product table names, in query order.
            return(laridxxol);
        } catch(Exception e) {
            e.printStackTrace();
            CloseCursor(lobjpstmt);
            Vector lvctNull = new Vector();
            return(lvctNull);
        }
    }


    /**
     * Helper method to generate Primary key join column
     * @param istrTable
     * @param istrSrcAlias
     * @param istrDesAlias
     * @return Primary key join column String
     * @exception Exception
     */
    private String getPKJoin(String istrTable,String istrSrcAlias,String istrDesAlias) throws Exception {
        String lstrSubQuery = "";
        ArrayList larrPKList = null;
        AMLogging lobjlog = this.getLogger();
        try {
            larrPKList = getPKColList(istrTable);
        }catch(Exception ex) {
            lobjlog.fatal("Error while getting PK Column List");
            lobjlog.fatal(ex.getMessage());
            throw ex;
        }

        int lintlen = larrPKList.size();
        for(int idx=0;idx<lintlen;idx++) {
            String lstrcolnme = (String)larrPKList.get(idx);
            // With key columns ID and VER and aliases A and B this builds "A.ID=B.ID AND
            // A.VER=B.VER".
            lstrSubQuery = lstrSubQuery + istrSrcAlias + "."+lstrcolnme + "=" + istrDesAlias + "." + lstrcolnme;
            if ((lintlen -1) != idx) {lstrSubQuery=lstrSubQuery+" AND ";}
        }
        // A table without index columns yields null instead of a join.
        if (lintlen ==0) {return null;}
        else {
            return(lstrSubQuery);
        }
    }

    /**
     * Helper method to get PK column list based on table name
     * @param istrTable
     * @return PK column list as ArrayList object
     * @exception Exception
     */
    private ArrayList getPKColList(String istrTable) throws Exception {
        ArrayList larrCols = new ArrayList();
        PreparedStatement  lobjpstmt = null;
        Connection lobjconn = this.getConnection();
        AMLogging lobjlog = this.getLogger();
        try {
            lobjpstmt = lobjconn.prepareStatement(gstrIndexSelect);
            // Columns come from every index on the table, in result order, not only from a primary
            // key.
            lobjpstmt.setString(1,istrTable.toUpperCase());
            ResultSet lobjrs = lobjpstmt.executeQuery();

            while(lobjrs.next()) {
               larrCols.add(lobjrs.getObject("COLUMN_NAME"));
            }
            lobjpstmt.close();
        } catch(Exception ex) {
           lobjlog.fatal("Error while getting PK Column list for table - " + istrTable);
           lobjlog.fatal(ex.getMessage());
           CloseCursor(lobjpstmt);
           throw ex;
        }
        return(larrCols);
    }

	/**
	 * Helper method to get the distinct product family version ids
	 * as int[] array
	 * @param istrTable
	 * @return product family version ids found in the table
	 * @throws Exception
	 */
	private int[] getPFVList(String istrTable) throws Exception {
		String lstrQuery = null;
		Connection lobjconn = this.getConnection();
		ResultSet lobjrs = null;
		Statement lobjstmt = null;

		// build the select statement
		lstrQuery = "SELECT PRODUCT_FAMILY_VERSION_ID FROM " + istrTable + " GROUP BY PRODUCT_FAMILY_VERSION_ID";

		// execute statement 
		lobjstmt = lobjconn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		try {
		// A scrollable cursor is needed so last() and first() can count the rows before the array
		// is sized.
		lobjrs = lobjstmt.executeQuery(lstrQuery);

		// move to last record and get the total record count
		lobjrs.last();
		// An empty table gives 0 and an empty array, so the per-id loops run zero times.
		int count = lobjrs.getRow();

		// move to first record
		lobjrs.first();
		int ids[] = new int[count]; 
		for (int i = 0; i < count; i++) {
			ids[i] = lobjrs.getInt(1);
			lobjrs.next();
		}
		lobjstmt.close();
		return ids;
		} finally {
			CloseCursor(lobjstmt);
		}
	}

    /**
     * This method will first delete the records from Platform table based on PK then will insert the updated records from product table to platform table.
     * @param TableName, Name of the table.
     * @param PlatformPrefrix, Platform Prefix.
     * @param ProductPrefix, Product Prefix.
     * @return boolean If success true.If failure false.
     */
    public boolean DeleteInsertWithIndexMetaData(String TableName,String PlatformPrefrix,String ProductPrefix) {
        String lstrPlatTbl = PlatformPrefrix+"_"+TableName;
        String lstrProdTbl = ProductPrefix+"_"+TableName;
        int lobjcolum = 0;
        AMLogging lobjlog = this.getLogger();
        Connection lobjconn = this.getConnection();
        PreparedStatement  lobjpstmt = null;
		PreparedStatement  lobjDelStmt = null;

        try {
			
			// Result unused; the call only makes an index-lookup failure abort the method before
			// anything is deleted.
			getPKColList(lstrProdTbl);


			// build the sql statement
			StringBuffer sqldelete = new StringBuffer();
			String lstrAddClause = null;
			int[] pfvIds = null;

            int lintDeletedRows = 0, lintInsertedRows = 0;
            lobjlog.info("Number of Rows in " + lstrProdTbl + ": " + getTableCount(lstrProdTbl));

			// NOTE: 
			// ======
			// Tables listed in garrTables with the pfv flag (unless the platform
			// prefix starts with TICK) are deleted and inserted per product
			// family version id; all other tables use a single statement.

			// delete from <tablename> where ...
			sqldelete.append("DELETE /*+ PARALLEL (A, 4, 1) */ FROM " + lstrPlatTbl + " A where EXISTS ( SELECT 1 FROM " + lstrProdTbl + " B WHERE ");
			// A is the platform table, B the product table; the EXISTS subquery stays open until a
			// branch below closes it.
			sqldelete.append(getPKJoin(lstrProdTbl,"A","B"));



			/*
			 * Checking if need to do the special processing with family platform version ID
			 */
			boolean lbooSpecial = false;
			int lintLength = garrTables.size();
			for (int i = 0; i < lintLength; i++) {
				String lstrCurrTable = ((AMTableBean)this.garrTables.get(i)).getTableName();
				// The length check guards substring; platform tables starting with TICK in any
				// case always take the single-statement path.
				if ((TableName.compareToIgnoreCase(lstrCurrTable) == 0) && ((AMTableBean)this.garrTables.get(i)).isPfvFlag() && (lstrPlatTbl.length() >= 4) && (!lstrPlatTbl.substring(0, 4).equalsIgnoreCase("TICK"))) { 
					lbooSpecial = true;
					break;
				}
			}

			if (lbooSpecial) {
				pfvIds = getPFVList(lstrProdTbl);
				// Closes the EXISTS subquery; ROWNUM < 2 stops it at the first matching row, and
				// the outer filter limits the delete to one version id per run.
				lstrAddClause = " AND ROWNUM < 2 ) AND A.product_family_version_id = ? ";
				sqldelete.append(lstrAddClause);
				lobjlog.debug(sqldelete.toString());
				lobjDelStmt = lobjconn.prepareStatement(sqldelete.toString());
				for (int i = 0; i < pfvIds.length; i++) {
					lobjDelStmt.setInt(1, pfvIds[i]);
					lintDeletedRows = lintDeletedRows + lobjDelStmt.executeUpdate();					
					// Each version id is committed on its own, so a later failure cannot roll back
					// earlier ids.
					lobjconn.commit();
				}
			}else {
				// ) of delete..
				sqldelete.append(")");
				lobjDelStmt = lobjconn.prepareStatement(sqldelete.toString());
				lobjlog.debug(sqldelete.toString());
				lintDeletedRows = lobjDelStmt.executeUpdate();				
			}

            // Delete the records from the table
            
			lobjconn.commit();
			lobjlog.info(lstrPlatTbl + " Rows Deleted: " + lintDeletedRows);
            
            // Insert the records in the table
            
			// get the column list for the insert statement
            ArrayList larColNm = getColumnNames(lstrProdTbl);
            String colnames = getParsedColNames(larColNm,",");

			String sqlinsert = "INSERT /*+ APPEND */ INTO " + lstrPlatTbl + "(" + colnames + ") " +
				"(SELECT " + colnames +
				" FROM " + lstrProdTbl;
			if (lbooSpecial) {
				// build where clause
				lstrAddClause =	" WHERE product_family_version_id = ? )";
				sqlinsert = sqlinsert + lstrAddClause;
				lobjlog.debug(sqlinsert);
				lobjpstmt = lobjconn.prepareStatement(sqlinsert);
				for (int i = 0; i < pfvIds.length; i++) {
					lobjpstmt.setInt(1, pfvIds[i]);	
					lintInsertedRows = lintInsertedRows + lobjpstmt.executeUpdate();
					lobjconn.commit();		
				}
			}else {
				sqlinsert = sqlinsert + ")";
				lobjpstmt = lobjconn.prepareStatement(sqlinsert);
				lobjlog.info("Attempting Insert SQL: " + sqlinsert);
				lintInsertedRows =  lobjpstmt.executeUpdate();
			}
			int numcolsTotal=0;
				
				
				// The LONG column was left out of the INSERT on both paths and is filled row by
				// row here.
				if(isThereLong==true){
					//process Long column
					lobjconn.commit();
					// Closing again later has no effect, since JDBC ignores close on a closed
					// statement.
					lobjpstmt.close();
					ArrayList arryLngUpdtes = new ArrayList();
					ArrayList pkcols1 = getPKColList(lstrProdTbl);

					String cols1="";
					int arryLen = pkcols1.size();
					for(int ii=0; ii<arryLen; ii++){
						// The trailing comma lets the LONG column follow directly: key columns ID
						// and VER with LONG column DESCR give "SELECT ID,VER,DESCR FROM PRD_X".
						cols1 = cols1+(String)pkcols1.get(ii)+",";
						numcolsTotal++;
					}

					String SQLSelect="SELECT " + cols1 + getLongColName() + " FROM " + lstrProdTbl;
					String SQLUpdate;
					Statement stmt = lobjconn.createStatement();
					try {
					ResultSet rs = stmt.executeQuery(SQLSelect);
					while(rs.next()){
						String longCol = rs.getString(LongColName);
						if(longCol==null){
							// Rows whose LONG value is null get no UPDATE.
							lobjlog.info("Long Column: " + LongColName + " is Null for key: " + rs.getString(1));

						} else {


							SQLUpdate = "Update " + lstrPlatTbl + " SET " + LongColName;

							// escape single quotes for the SQL literal
							longCol = longCol.replaceAll("\'","\'\'");
							SQLUpdate=SQLUpdate + " = '"+ longCol + "'" + " WHERE ";
							for(int ii=0; ii<arryLen;ii++){
								// Key values are read as text and quoted: "ID='5' AND VER='2' AND ".
								SQLUpdate = SQLUpdate + (String)pkcols1.get(ii) + "=" + getKeyLiteral(rs, (String)pkcols1.get(ii)) + " AND ";
							}
							// Cuts the separator left after the last key column.
							if(SQLUpdate.endsWith(" AND ")){
								int jj = SQLUpdate.lastIndexOf(" AND ");
								SQLUpdate = SQLUpdate.substring(0, jj);
							}
							lobjlog.info("UPDATE for long column: " + SQLUpdate);
							// Updates are collected first so the select cursor is closed before
							// any of them runs.
							arryLngUpdtes.add(SQLUpdate);

						}
					}

					if(rs!=null) rs.close();
					if(stmt!=null) stmt.close();		

					} finally {
						CloseCursor(stmt);
					}
					int lenofArry = arryLngUpdtes.size();
					Statement stmtInner = lobjconn.createStatement();
					try {
					for (int ii=0; ii<lenofArry; ii++){
						stmtInner.executeUpdate((String)arryLngUpdtes.get(ii));
					}
					if(stmtInner!=null) stmtInner.close();
					} finally {
						CloseCursor(stmtInner);
					}
				}

			lobjlog.info(lstrPlatTbl + " Rows Inserted: " + lintInsertedRows);
			// Commits the insert and any LONG updates together.
			lobjconn.commit();
            lobjpstmt.close();
			lobjDelStmt.close();
			// Drop failures are only logged, so the method still returns true.
			dropTable(lobjconn, lstrProdTbl);

			// Clears LONG state so the next table does not inherit it; after a failure it is left
			// as it was.
			isThereLong = false;
			setLongColName("");

            return true;
        } catch(Exception e) {
            try{
                lobjconn.rollback();

                CloseCursor(lobjpstmt);
                CloseCursor(lobjDelStmt);
                lobjlog.fatal("Transaction Rollbacked!");
                lobjlog.fatal("Error while processing table - "+lstrProdTbl);
                lobjlog.fatal(e.getMessage());

            }catch(Exception ex) {
                /* Rollback error */
                lobjlog.fatal("Error: " + ex.getMessage());
                return false;
            }
            return false;
        }
    }

    /**
     * This method will read  all the records including PK Columns from product table and update Platform table with those records based on PK.
     * @param TableName, Name of the table.
     * @param PlatformPrefrix, Platform Prefix.
     * @param ProductPrefix, Product Prefix.
     * @return boolean If success true.If failure false.
     */
    public boolean  UpdateWithIndexMetaData(String TableName,String PlatformPrefrix,String ProductPrefix) {
        String lstrPlatTbl = PlatformPrefrix+"_"+TableName;
        String lstrProdTbl = ProductPrefix+"_"+TableName;
        Statement  lobjstatement = null;
        ResultSet lobjrs = null;
        int lobjcolum = 0;
        AMLogging lobjlog = this.getLogger();
        Connection lobjconn = this.getConnection();
        PreparedStatement  lobjpstmt = null;

        try {
            lobjpstmt = lobjconn.prepareStatement(gstrIndexSelect);
            // The name is bound as given; ProcessTable has already upper-cased it.
            lobjpstmt.setString(1,lstrProdTbl);
            lobjrs = lobjpstmt.executeQuery();
            ArrayList laridxxol = new ArrayList();

            String lstrAddClause = null;
            int[] pfvIds = null;

            while(lobjrs.next()) {
                laridxxol.add(lobjrs.getObject("COLUMN_NAME"));
            }
            if (lobjrs != null) {lobjrs.close(); }
            lobjpstmt.close();

            ArrayList larColNm = getColumnNames(lstrProdTbl);
            int lintLenIndexCol = laridxxol.size();
            for (int idx=0;idx<lintLenIndexCol;idx++) {
               // Leaves only non-key columns for SET: columns ID, VER, NAME with index columns ID
               // and VER give "NAME".
               larColNm.remove(laridxxol.get(idx));
            }
            String colnames = getParsedColNames(larColNm,",");
            StringBuffer lstrbufUpdate = new StringBuffer();
            // Builds "UPDATE PLAT_X A SET(NAME)=(SELECT NAME FROM PRD_X B WHERE A.ID=B.ID) WHERE
            // EXISTS(SELECT 1 FROM PRD_X C WHERE A.ID=C.ID", with the EXISTS left open for a
            // branch below to close.
            lstrbufUpdate.append("UPDATE /*+ PARALLEL (A, 4, 1) */ " + lstrPlatTbl + " A ");
            lstrbufUpdate.append("SET(");
            lstrbufUpdate.append(colnames);
            lstrbufUpdate.append(")=(");
            lstrbufUpdate.append("SELECT ");
            lstrbufUpdate.append(colnames);
            lstrbufUpdate.append(" FROM " + lstrProdTbl +  " B WHERE ");
            lstrbufUpdate.append(getPKJoin(lstrProdTbl,"A","B"));
            lstrbufUpdate.append(")");
            lstrbufUpdate.append(" WHERE EXISTS");
            lstrbufUpdate.append("(SELECT 1 FROM " + lstrProdTbl + " C WHERE ");
            lstrbufUpdate.append(getPKJoin(lstrProdTbl,"A","C"));

            lobjlog.info("Number of Rows in " + lstrProdTbl + ": " + getTableCount(lstrProdTbl));
            lobjlog.info("Moving Product Data");


			/*
			 * Checking if need to do the special processing with family
			 * platform version ID
			 */
			int lintLength = garrTables.size();
			int lintRetRows = 0;
			boolean lbooSpecial = false;
			for (int i = 0; i < lintLength; i++) {
				String lstrCurrTable = ((AMTableBean)this.garrTables.get(i)).getTableName();
				// No TICK check here, unlike the delete-insert path.
				if ((TableName.compareToIgnoreCase(lstrCurrTable) == 0) && ((AMTableBean)this.garrTables.get(i)).isPfvFlag()) { 
					lbooSpecial = true;   
					break;				  
				}
			}

			if (lbooSpecial) {
				pfvIds = getPFVList(lstrProdTbl);
				// Closes the EXISTS subquery after adding the version id filter.
				lstrAddClause = " AND product_family_version_id = ? )";
				lstrbufUpdate.append(lstrAddClause);
				lobjlog.debug(lstrbufUpdate.toString());
				lobjpstmt = lobjconn.prepareStatement(lstrbufUpdate.toString());
				for (int i = 0; i < pfvIds.length; i++) {
					lobjpstmt.setInt(1, pfvIds[i]);
					lintRetRows = lintRetRows + lobjpstmt.executeUpdate();
					// Committed per version id, as in the delete-insert path.
					lobjconn.commit();
				}
			}else {
				lstrbufUpdate.append(")");
				lobjpstmt = lobjconn.prepareStatement(lstrbufUpdate.toString());
				lobjlog.debug(lstrbufUpdate.toString());
				lintRetRows = lobjpstmt.executeUpdate();
			}
			
			lobjconn.commit();
			lobjlog.debug(lstrPlatTbl + " Rows Updated: " + lintRetRows);
			lobjpstmt.close();
			dropTable(lobjconn,lstrProdTbl);
            return true;
        } catch(Exception e) {
            try{
                lobjconn.rollback();
                CloseCursor(lobjpstmt);
                CloseCursor(lobjstatement);
                lobjlog.fatal("Transaction Rollbacked!");
                lobjlog.fatal("Error while processing table - "+lstrProdTbl);
                lobjlog.fatal(e.getMessage());
                lobjlog.fatal(e.getStackTrace()[0]);

            }catch(Exception ex) {
                /* Rollback error */
                lobjlog.info(ex.getMessage());
                return false;
            }
            return false;
        }
    }

    /**
     * Gets column names of particular table and returns ArrayList.
     * LONG columns are left out and remembered in LongColName.
     * @param ProdTbl String Type
     * @return ArrayList
     */

    private ArrayList getColumnNames(String ProdTbl) {
        ArrayList larRet = new ArrayList();
        java.sql.PreparedStatement lobjpstmt = null;
        AMLogging lobjlog = this.getLogger();
        try {
            // WHERE 1=0 returns no rows, so only the column metadata is read.
            String sql = "SELECT * FROM " + ProdTbl + " WHERE 1=0";

            isThereLong=false;
            LongColName="";
            lobjpstmt = this.getConnection().prepareStatement(sql);
            ResultSet lobjrs = lobjpstmt.executeQuery();
            ResultSetMetaData lobjrsmdplat = lobjrs.getMetaData();

            int idx = 0;
            int lintcolcnt = 0;
            lintcolcnt = lobjrsmdplat.getColumnCount();
            for(idx=1;idx<=lintcolcnt;idx++) {
                if(lobjrsmdplat.getColumnTypeName(idx).compareToIgnoreCase("LONG") != 0) {
                    larRet.add(lobjrsmdplat.getColumnName(idx));
                }else {
                    lobjlog.info("LONG column found: " + lobjrsmdplat.getColumnName(idx));
					isThereLong=true;
					setLongColName(lobjrsmdplat.getColumnName(idx));
                }
            }

           lobjpstmt.close();
           return larRet;

        } catch(Exception e) {

            CloseCursor(lobjpstmt);
            lobjlog.fatal("Error in private ArrayList getColumnNames(String ProdTbl)");
            lobjlog.fatal(e.getMessage());
            lobjlog.fatal(e.getStackTrace()[0]);
            ArrayList lobjNullList = new ArrayList();
            // On error the list holds a single null element, which getParsedColNames turns into
            // the text "null".
            lobjNullList.add(null);
            return lobjNullList;
        }
    }

   /*
    * Joins the list into a string separated by SepChar.
    */
   private String getParsedColNames(ArrayList ColNames,String SepChar) {
       int idx = 0;

       StringBuffer lstrRet = new StringBuffer();
       AMLogging lobjlog = this.getLogger();

       try {
            int lintLenArr = ColNames.size();
            for(idx=0;idx<lintLenArr;idx++) {
                lstrRet.append(ColNames.get(idx));
                // For example ["ID","NAME"] with "," gives "ID,NAME"; an empty list gives "".
                if((lintLenArr-1) != idx) {lstrRet.append(SepChar);}
            }

           return(lstrRet.toString());

       }catch(Exception e) {
            lobjlog.fatal("Error in private String getParsedColNames(ArrayList ColNames,String SepChar)");
            lobjlog.fatal(e.getMessage());
            lobjlog.fatal(e.getStackTrace()[0]);
            return((new StringBuffer()).toString());
       }
   }


    /**
     * Get the row count from specified table.
     * @param TableName
     * @return String total row number of specified table.
     */
    private String getTableCount(String TableName) {

        AMLogging lobjlog = this.getLogger();
        try {
            String sql = "SELECT /*+ PARALLEL(A, 4, 1) */ COUNT(*) FROM " +  TableName + " A ";
            Statement lobjstmt = this.getConnection().createStatement();
            try {
            ResultSet lobjrs = lobjstmt.executeQuery(sql);
            lobjrs.next();
            int lintRet = lobjrs.getInt(1);
            return String.valueOf(lintRet);
            } finally {
                CloseCursor(lobjstmt);
            }

        }catch(Exception e) {
            lobjlog.fatal("Error in private String getTableCount(String TableName)");
            lobjlog.fatal(e.getMessage());
            lobjlog.fatal(e.getStackTrace()[0]);
            // Returns an empty string on error; the result is only logged.
            return "";
        }
    }


    /**
     * Moves one product table into the platform table, by update or by delete and insert.
     * @param TableName
     * @param PlatformPrefix
     * @param ProductPrefix
     * @param Update
     * @return true on success, false on failure
     */
    public boolean ProcessTable(String TableName, String PlatformPrefix, String ProductPrefix,boolean Update) {
        AMLogging lobjlog = this.getLogger();
        // Upper-cases the names so the rebuilt table names match the upper-case lookup patterns
        // and names the other methods use.
        String lstrTable = TableName.toUpperCase();
        String lstrPlatPrefix = PlatformPrefix.toUpperCase();
        String lstrProdPrefix = ProductPrefix.toUpperCase();
        try {
            if(Update) {
                return(UpdateWithIndexMetaData(lstrTable,lstrPlatPrefix,lstrProdPrefix));
            }else {
                return(DeleteInsertWithIndexMetaData(lstrTable,lstrPlatPrefix,lstrProdPrefix));
            }

        } catch (Exception e){
            lobjlog.fatal("Error in ProcessTable(String TableName, String PlatformPrefix, String ProductPrefix,boolean Update)");
            lobjlog.fatal(e.getMessage());
            lobjlog.fatal(e.getStackTrace()[0]);
            return false;
        }
    }
        /**
         * Returns the name of the class.
         * @return
         */
        private String getClassName(){
            return getClass().getName();
        }

        /**
         * Returns the version number.
         * @return
         * @throws Exception
         */
        public static String getVersion() throws Exception {
           // Hides the static getVersion of MetaDataInterface; the call resolves by the declared
           // type, giving "4" there and "12" here.
           return "12";
        }

	/**
	 * Returns the column value of the current row as a quoted SQL literal, or NULL.
	 */
	private String getKeyLiteral(ResultSet rs, String col) throws Exception {
		String val = rs.getString(col);
		if (val == null) return "NULL";
		return "'" + val.replaceAll("'", "''") + "'";
	}

	public String getLongColName() {
		return LongColName;
	}

	/**
	 * Declares Exception, so callers must handle it even though the assignment alone does not
	 * throw.
	 */
	public void setLongColName(String longColName) throws Exception {
	        AMLogging lobjlog = this.getLogger();

        	try {

			LongColName = longColName;

		}catch(Exception ex){
            		lobjlog.error(getClass().getName(), ex.fillInStackTrace());
            		throw ex;
		}
	}
	        
}
