/*
 * Builds SQL scripts for a Sybase database that drop and re-add the foreign-key constraints of
 * given tables, and reads index metadata to build CREATE and DROP INDEX statements.
 * generateScriptForConstraints looks up each table's 'RI' constraints and calls
 * getChildConstraints, which walks referenced tables recursively into one shared list and
 * seen-name set. It then hands that list to
 * generateScriptsToEnableDisableConstraintsAndWriteToFile, which writes into the two open streams.
 * getIndexDetailsForTables first issues a "use" statement on the connection, so the per-table
 * query in getIndexDetailsForTable runs against the chosen database. The two index script builders
 * turn one IndexBean into statement text without touching the database.
 */
package com.valmeto.installer.constraintManagement.dao.impl;

import com.valmeto.installer.constraintManagement.bean.ConstraintBean;
import com.valmeto.installer.constraintManagement.bean.IndexBean;
import com.valmeto.installer.constraintManagement.util.StringUtil;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Overrides the constraint and index methods of DBUtilsDAOImpl with queries against the Sybase
 * system tables sysobjects, sysconstraints, sysreferences, syscolumns and sysindexes.
 */
public class DBUtilsForSybaseDAOImpl extends DBUtilsDAOImpl {
        
    /**
     * Returns the referenced table, up to four referenced column names and the constraint name per foreign key ('RI')
     * of the named user table ('U'). Left joins make unused key slots come back null.
     */
    private static String FETCH_REF_TABLE_COL_SYBASE = ("select par.name  ReferencedTableName, "
                                                        + "pk1.name  Reference1, "
                                                        + "pk2.name  Reference2, "
                                                        + "pk3.name  Reference3, "
                                                        + "pk4.name  Reference4, "
                                                        + "fko.name  ConstraintName "
                                                        + "from  sysobjects      tab "
                                                        + "   join sysconstraints  con on tab.id        = con.tableid "
                                                        + "       join sysobjects      fko on con.constrid  = fko.id "
                                                        + "            join sysreferences   ref on con.constrid  = ref.constrid "
                                                        + "      join sysobjects      par on par.id        = ref.reftabid "
                                                        + " left join  syscolumns      fk1 on ref.fokey1    = fk1.colid and ref.tableid   = fk1.id "
                                                        + "       left join  syscolumns      pk1 on ref.refkey1   = pk1.colid and ref.reftabid  = pk1.id "
                                                        + "       left join syscolumns      fk2 on ref.fokey2    = fk2.colid and  ref.tableid   = fk2.id "
                                                        + "       left join syscolumns      pk2 on ref.refkey2   = pk2.colid and  ref.reftabid  = pk2.id "
                                                        + "       left join syscolumns      fk3 on ref.fokey3    = fk3.colid and ref.tableid   = fk3.id "
                                                        + "       left join syscolumns      pk3 on ref.refkey3   = pk3.colid and  ref.reftabid  = pk3.id "
                                                        + "       left join  syscolumns      fk4 on ref.fokey4    = fk4.colid and  ref.tableid   = fk4.id "
                                                        + "       left join  syscolumns      pk4 on ref.refkey4   = pk4.colid and ref.reftabid  = pk4.id "
                                                        + " where  tab.type = 'U'  "
                                                        +"    and   tab.name = ?"
                                                        + " and   fko.type = 'RI'");
    
    /**   
     * @param tables
     * @param schemaName
     * @param conn
     * @param constraintFileName
     * @throws Exception 
     */
    @Override
    public List<String> generateScriptForConstraints(List<String> tables,
            String schemaName, Connection conn,String constraintFileName)
            throws Exception {
        // Pairs each 'RI' object with the name of its owning table, filtered by object_id of the
        // bound table name; distinct drops repeated pairs.
        String sql = "select distinct o2.name table_name,"
                + " o1.name constraint_name"
                + " from sysobjects o1, sysobjects o2,"
                + " sysconstraints c"
                + " where o1.id = c.constrid"
                + " and o2.id = c.tableid"
                + " and o1.type = 'RI'"
                + " and c.tableid=object_id(?)";
                
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<ConstraintBean> lstConstraintBean = null;
        List<ConstraintBean> lstAllConstraintBeanOfTable = null;
        long start = Calendar.getInstance().getTimeInMillis();
        List<String> fileNames = new ArrayList<String>();
        // Example: constraintFileName "cons.sql" gives "enable_cons.sql" and "disable_cons.sql".
        // These names are added to the returned list only after both scripts have been written;
        // any exception propagates instead.
        String enableConstraintsFile = "enable_"+constraintFileName;
        String disableConstraintsFile = "disable_"+constraintFileName;
        
        FileOutputStream fosEnableCons = null;
        FileOutputStream fosDisableCons = null;
        
        try {
            fosEnableCons = createFileOutputStream(enableConstraintsFile);
            fosDisableCons = createFileOutputStream(disableConstraintsFile);
            // Both lists and the set of seen names span every table in the call.
            lstConstraintBean = new ArrayList<ConstraintBean>();
            lstAllConstraintBeanOfTable = new ArrayList<ConstraintBean>();
            Set<String> constraints = new HashSet<String>();
            // Prepared once and re-bound for each table in the loop.
            pstmt = conn.prepareStatement(sql);
            for (String tableName : tables) {
                pstmt.setString(1, tableName);
                ConstraintBean cb = null;
                String parentTableName = "";
                String parentColName = "";
                String constraintName = "";
    
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    cb = new ConstraintBean();
                    
                    // Overwrites the loop variable with the name stored in sysobjects; the
                    // parameter is already bound, so the running query is unaffected.
                    tableName = rs.getString(1);
                    constraintName = rs.getString(2);
   
                    
                    cb.setConstraintName(constraintName);
                    cb.setConstraintTableName(tableName);
                    cb.setConstraintOwner(schemaName);
                    // Every bean built in this class gets type 2 and, here, the caller's schema as
                    // owner.
                    cb.setConstraintType(2);
                    
                    // lstConstraintBean is not cleared between tables, so the loop below walks
                    // beans of earlier tables again. Example: table A yields fk1 and table B
                    // yields fk2; on B's pass fk1 is skipped by the seen set and only fk2 is
                    // expanded.
                    lstConstraintBean.add(cb);
    
                }
                
                for (ConstraintBean constraintBean : lstConstraintBean) {
                    
                    // Set.add returns false for a name already seen, so each constraint is
                    // expanded and listed at most once per call. Its referenced-table entries are
                    // added before the bean itself, so dependents come ahead of it in the list.
                    if (constraints.add(constraintBean.getConstraintName())) {
                        getChildConstraints(conn,
                                constraintBean.getConstraintTableName(),
                                 constraintBean.getConstraintName(),constraintBean.getConstraintOwner(),
                                lstAllConstraintBeanOfTable,constraints);
                        lstAllConstraintBeanOfTable.add(constraintBean);
                    }
                }
            }
            // Runs once after every table has been walked, so both scripts cover all tables of the
            // call.
            generateScriptsToEnableDisableConstraintsAndWriteToFile(
                    lstAllConstraintBeanOfTable,fosEnableCons,fosDisableCons);
            fileNames.add(enableConstraintsFile);
            fileNames.add(disableConstraintsFile);
        }finally{
            try {
                if(pstmt!= null)
                    pstmt.close();
                
            } catch (Exception e) {
               
            }
            
            try {
                if(rs != null)
                    rs.close(); 
                
            } catch (Exception e) {
               
            }
            
            try {
                // If createFileOutputStream failed, this stream is null; the resulting
                // NullPointerException is caught here, so the original exception still propagates.
                fosEnableCons.close();
            } catch (Exception e) {
                // Nothing can be done for this
            }
            
            try {
               fosDisableCons.close();
            } catch (Exception e) {
                // Nothing can be done for this
            }
        }
        return fileNames;
    }
    /**
     * Writes the scripts that drop and re-add the given constraints.
     * @throws Exception 
     */
    public void generateScriptsToEnableDisableConstraintsAndWriteToFile(
            List<ConstraintBean> lstConstraintBean, FileOutputStream fosEnableCons, 
            FileOutputStream fosDisableCons) throws Exception{
        String alterStatement = "";
        // Create Scripts for the statement "ALTER TABLE <Owner>.<Table Name> DROP CONSTRAINT <Constraint Name>"
       Collections.sort(lstConstraintBean);
       
        for (int i=0; i< lstConstraintBean.size(); i++) {
            
            // Example: owner dbo, table orders, constraint fk_cust gives ALTER TABLE dbo.orders
            // DROP CONSTRAINT "fk_cust". getBytes uses the platform default charset.
            alterStatement = "ALTER TABLE "+lstConstraintBean.get(i).getConstraintOwner()+"."+lstConstraintBean.get(i).getConstraintTableName()+" DROP CONSTRAINT "+'"'+lstConstraintBean.get(i).getConstraintName()+'"'; 
            fosDisableCons.write(alterStatement.getBytes());
            
        }
        
        // order by constraint type
        Collections.sort(lstConstraintBean, new Comparator<ConstraintBean>(){
            // Returns 0 only when the first bean's type is greater, otherwise 1; for two beans of
            // equal type, as all beans built here are (type 2), it returns 1.
            public int compare(ConstraintBean o1,
                    ConstraintBean o2) {
                if (o1.getConstraintType()>o2.getConstraintType()) {
                    return 0;
                }else{
                    return 1;
                }
               
            }
        });
        
        
        // Create Scripts for the statement "ALTER TABLE ... ADD CONSTRAINT ... FOREIGN KEY ... REFERENCES ...", last entry first
        for(int i= lstConstraintBean.size()-1 ; i >=0 ; i--){
           
            // The statement takes the table and constraint names and the rConstaintName and
            // rConstraintOwner fields, which getChildConstraints fills with the referenced table
            // name and its comma-joined referenced columns.
            alterStatement = "ALTER TABLE "+lstConstraintBean.get(i).getConstraintTableName()+" ADD CONSTRAINT "+'"'+lstConstraintBean.get(i).getConstraintName()+'"'+" FOREIGN KEY ("+lstConstraintBean.get(i).getrConstaintName()+") REFERENCES "+lstConstraintBean.get(i).getrConstaintName()+"("+lstConstraintBean.get(i).getrConstraintOwner()+")";
            
            fosEnableCons.write(alterStatement.getBytes());
            
        }        
        // Only flushes; closing the streams is left to the caller, which does it in its finally
        // block.
        fosEnableCons.flush();
        fosDisableCons.flush();
    }

    /**
     * 
     * @param conn
     * @param tableName
     * @param constraintName 
     * @param owner
     * @param lstAllConstraintBeanOfTable
     * @param constraints
     */
    public List<ConstraintBean> getChildConstraints(Connection conn, 
            String tableName, String constraintName, String owner, List<ConstraintBean> lstAllConstraintBeanOfTable,
            Set<String> constraints) throws SQLException {
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        String parentTableName = "";
        String parentColName = "";
        
        try {
            // Prepared anew on every call, including each recursive one, and closed in the finally
            // block before the method returns.
            pstmt = conn.prepareStatement(FETCH_REF_TABLE_COL_SYBASE);
            pstmt.setString(1, tableName);
            ConstraintBean cb = null;
    
        
            rs = pstmt.executeQuery(); 
            
            while(rs.next()){
                
                // Column 1 is the referenced table, columns 2 to 5 its key columns, column 6 the
                // foreign-key name.
                parentTableName = rs.getString(1);
                parentColName = rs.getString(2);
                
                
                // Example: a key on customers(region, id) returns Reference1 region and Reference2
                // id, with slots 3 and 4 null, so parentColName becomes "region,id".
                if (rs.getString(3) != null) {
                    parentColName = parentColName + "," + rs.getString(3);
                }
                
                if (rs.getString(4) != null) {
                    parentColName = parentColName + "," + rs.getString(4);
                }
                
                if (rs.getString(5) != null) {
                    parentColName = parentColName + "," + rs.getString(5);
                }
                
                cb = new ConstraintBean();
                
                // Each bean takes the name of the foreign key the row describes.
                cb.setConstraintName(rs.getString(6));
                // The bean's table is the table queried in this call, not the referenced one.
                cb.setConstraintTableName(tableName);
                
                cb.setrConstaintName(parentTableName);
                // The rConstraintOwner field holds the comma-joined referenced column list, not an
                // owner name.
                cb.setrConstraintOwner(parentColName);
                cb.setConstraintType(2);
                
                // Recursing before adding puts the referenced table's constraints ahead of this
                // one. A constraint already in the seen-names set is neither expanded nor listed
                // again.
                if(constraints.add(cb.getConstraintName())) {
                    // Recurses on the referenced table. Cycles between tables end because a
                    // constraint name already in the set is not expanded again.
                    getChildConstraints(conn, cb.getrConstaintName(),
                            cb.getConstraintName(),cb.getConstraintOwner(),lstAllConstraintBeanOfTable,constraints);
    
                    lstAllConstraintBeanOfTable.add(cb); 
                }
            }
        }finally{
            try {
                if(pstmt!= null)
                    pstmt.close();
            } catch (Exception e) {
                
            }
            
            try {
                if(rs != null)
                    rs.close(); 
            } catch (Exception e) {
                
            }
        }   
        // Returns the same list it was given; the callers in this class ignore the return value
        // and use the list they passed in.
        return lstAllConstraintBeanOfTable;    
    }
    
    /** 
     *This method is used to fetch the INDEX details for a
     * given table   
     * @return - List of IndexBean details
     */
    public List<IndexBean> getIndexDetailsForTable(Connection conn,
            String owner, String tableName){
        List<IndexBean> tableindexes = new ArrayList<IndexBean>();
        String sql = null;
        PreparedStatement pstmt = null;
        try{
            // The bound value is compared with the owner's user name, a dot and the table name;
            // only rows whose indid lies strictly between 0 and 255 are kept.
            sql = " SELECT I.name AS index_name, B.name 'index_owner' "
                            +"FROM sysindexes I, syssegments S, sysobjects O ," 
                            +" sysusers B  WHERE I.indid>0 "
                            +" AND I.indid<255 "
                            +" AND I.status2 & 2!=2"
                            +" AND I.segment=S.segment AND O.id=I.id "
                            +" AND B.uid = O.uid AND B.name + '.' + O.name =? ORDER BY O.name ";
            
            pstmt = conn.prepareStatement(sql);
            // Example: owner "salesdb.dbo" and table orders bind "dbo.orders"; owner "dbo" has no
            // dot, indexOf gives -1, substring(0) keeps "dbo", and the result is again
            // "dbo.orders".
            pstmt.setString(1, owner.substring(owner.indexOf(".") + 1) + "." + tableName);
            // Uses execute, so the loop below steps past results that are not result sets via
            // getMoreResults until one is found or none remain; a null rs leaves the list empty.
            pstmt.execute();
            
            ResultSet rs = pstmt.getResultSet();
            while (( rs == null ) && ( pstmt.getMoreResults() ))
                rs = pstmt.getResultSet();
            IndexBean index;
            while( (rs != null) && rs.next() ) {
                // Only the index name, table and owner are set here; the index columns are left
                // unset.
                index = new IndexBean();
                String indexName = rs.getString(1);
                String indexOwner = rs.getString(2);
                
                index.setIndexName(indexName);
                index.setTableName(tableName);
                index.setOwner(indexOwner);
                tableindexes.add(index);
            
            }
           }catch(Exception e) {
             
            // No exception is rethrown. A SQLException discards any indexes already gathered and
            // returns an empty list; other exceptions keep the partial list.
            if( e instanceof SQLException)
            {
                tableindexes = new ArrayList<IndexBean>();
            }
            }finally {
            
            try
            {
                if ( pstmt != null )
                {
                    //Closing resources
                    pstmt.close();
                }
            }
            catch(SQLException sqle)
            {
                //Do nothing
            }
        }
       return tableindexes; 
    }
    
    /** This method is used to fetch the INDEX details for all
     * tables in list   
     * @return - List of IndexBean details
     * @throws SQLException 
     */
    @Override
    public List<IndexBean> getIndexDetailsForTables(Connection conn, String owner,
            List<String> lstTableNames) throws SQLException{
        String sql = null;
        List<IndexBean> indexes = new ArrayList<IndexBean>();
        List<IndexBean> tableIndexes = new ArrayList<IndexBean>();
            
        // Example: "salesdb.dbo" gives "use salesdb", and "salesdb" gives "use salesdb". This
        // changes the current database of the connection for the rest of its use, including later
        // calls on it.
        if(owner.contains("."))
            
           sql = "use " + owner.substring(0, owner.indexOf("."));
        else
          sql = "use " + owner;
        PreparedStatement pstmt = null;
        try{
            pstmt = conn.prepareStatement(sql);
    
            pstmt.execute();
            // Fetching indexes for all tables
            for(String tableName : lstTableNames){
                // Passes the full owner string on; getIndexDetailsForTable never returns null, and
                // empty lists are skipped.
                tableIndexes = getIndexDetailsForTable(conn, owner, tableName);
                if(tableIndexes!=null && tableIndexes.size()>0) {
                    indexes.addAll(tableIndexes);
                }
            }
        }finally{
            try
            {
                if ( pstmt != null )
                {
                    //Closing resources
                    pstmt.close();
                }
            }
            catch(SQLException sqle)
            {
                //Do nothing
            }
        }
       return indexes;
    }
    
    /**
     * This method is used to build the CREATE INDEX script for
     *  the given index
     */
    @Override
    public String getCreateIndexScript(IndexBean indexBean, String schemaName) {
        
        // Example: index ix_cust, schema dbo, table orders, columns cust_id and region give "
        // CREATE  INDEX ix_cust ON dbo." followed by StringUtil.surroundWith's result for orders,
        // then ( "cust_id","region" ).
        StringBuffer createIndexBfr = new StringBuffer();
        createIndexBfr.append(" CREATE ");
        createIndexBfr.append(" INDEX ");
        createIndexBfr.append(indexBean.getIndexName());
        createIndexBfr.append(" ON ");
        // A null schema leaves the table name unqualified.
        if(schemaName!=null)
        {
            
            createIndexBfr.append(schemaName);
            
            createIndexBfr.append(".");
        }

        createIndexBfr.append(StringUtil.surroundWith(indexBean.getTableName(),"\""));
            
        createIndexBfr.append(" ( ");
           
        for(String columnName : indexBean.getIndexColumns()){
            createIndexBfr.append("\""+columnName);
            createIndexBfr.append("\",");
        }
        // Cuts the trailing comma after the last column. With no columns and no comma earlier in
        // the text, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        String createIndexScript = 
            createIndexBfr.substring(0, createIndexBfr.lastIndexOf(","));
        createIndexScript = createIndexScript +" )";
        return createIndexScript;
        
    }
    
    /**
     * This method is used to build the DROP INDEX script for
     *  the given index
     * 
     */
    @Override
    public String getDropIndexScript(IndexBean indexBean, String schemaName) {
        String dropIndexStmt = "";
        // Example: table orders and index ix_cust give "DROP INDEX orders.ix_cust", the
        // table.index form Sybase expects.
        dropIndexStmt = "DROP INDEX "+ indexBean.getTableName()+"."+
                                indexBean.getIndexName();
        return dropIndexStmt;
    }
    
}
