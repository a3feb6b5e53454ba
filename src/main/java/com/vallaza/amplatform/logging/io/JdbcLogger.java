/*
 * Drains log records from a queue writer into database tables, on a background thread that the
 * constructor starts. Each pass of run sleeps briefly and makes sure the single AMConnection is
 * connected. It then pops records one at a time or in blocks and hands each to processRecord,
 * which finds the job's creating user id and dispatches on the message type to an insert or update
 * method. Work is committed to the database and then on the queue after more than 150 records and
 * at the end of each pass. On failure, recoverFailure decides whether the queue is rolled back,
 * and close stops the loop and waits for it before closing the connection.
 */
package com.vallaza.amplatform.logging.io;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.dbknowledge.DBLocation;
import com.vallaza.amplatform.dbparmbeans.DBParamsAbstractBean;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.logging.appender.AbstractQueueWriter;
import com.vallaza.amplatform.logging.appender.LogRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class JdbcLogger implements Runnable {
    
    /**
     * Milliseconds the worker sleeps before each pass over the queue.
     */
    private static final int SLEEP_INTERVAL     = 75;
    
    /**
     * A commit is issued once more than this many records have been processed since the last
     * commit.
     */
    private static final int COMMIT_INTERVAL    = 150;
    
    /**
     * Length of each piece a log message is cut into; every piece becomes its own row.
     */
    private static final int MAX_MESSAGE_SIZE   = 240;
    
    /**
     * Set true at the start of each pass that has a connection, and false when a commit fails or
     * recoverFailure finds the connection lost. While it is true, haveDbConnectivity does not try
     * to reconnect.
     */
    private boolean           bConnected;
    
    /**
     * Written by close on the caller's thread and polled by run on the worker thread; volatile so
     * the worker sees the change.
     */
    private volatile boolean  bTerminate;
    
    private AMDatabaseType             db          = null;
    
    private AMConnection           gobjAMConnection;
    
    private DBLocation          dbLoc       = null;
    
    private AbstractQueueWriter   que         = null;
    
    private QueryHelper       qh;
    
    private String            user;
    
    private String            password;
    
    private Thread            execThread;
    
    public JdbcLogger(AbstractQueueWriter queWriter, AMDatabaseType dbType, DBLocation dbLocation, String user,
                      String password) throws Exception {

        bConnected = false;
        bTerminate = false;
        
        que = queWriter;
        db = dbType;
        dbLoc = dbLocation;
        this.user = user;
        this.password = password;
        
        // Built once from the database type so that every update can ask it for a date expression
        // in the right dialect.
        qh = new QueryHelper(dbType);
  
        DBParamsAbstractBean lobjTargetDbpb = new DBParamsBean(db.getDatabaseName(), db.getDatabaseRelease(), this.user, this.password,
                dbLoc.getHostName(), (dbLoc.getPortNumber() + ""), dbLoc.getSysId(), db.getDatabaseDriverType(), dbLocation.getschemaName()); 
        
        // This one single-connection AMConnection is shared by every statement and commit the
        // worker runs. run calls its connect whenever the logger is not marked connected.
        gobjAMConnection = new AMConnection(lobjTargetDbpb, AMConnection.ConnectionType.singleConnection);    
        
        // The worker starts before the constructor returns, so every field it reads is assigned
        // above this line.
        execThread = new Thread(this);
        execThread.start();
        
        int priority = execThread.getPriority();

        // Priority is raised to the maximum after the thread has started, replacing the value read
        // just above.
        priority = java.lang.Thread.MAX_PRIORITY;
        execThread.setPriority(priority);
    }
    
    private boolean appendJobLog(LogRecord rec) throws SQLException, Exception {
        
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            String msg = rec.getMsg();
            // A null message inserts nothing and still reports success.
            if (msg != null) {
                msg = msg.replaceAll("\'", " "); // eliminate any embedded
                // single quotes
                int i = 0;
                String lstrQuery;
                String newMsg = "";
                int intOffset = 0;
                int intStart = 0;
                int maxMsgSize = MAX_MESSAGE_SIZE;
                conn = gobjAMConnection.getConnection();
                // Job and sequence numbers are concatenated into the SQL; only the message text is
                // bound, once per piece, on the same statement.
                lstrQuery = "insert INTO am_job_logs values (" + rec.getJobNumber() + "," + rec.getSeqNumber() + ", ?)";
                stmt = conn.prepareStatement(lstrQuery);
                int currentStringLength = 0;
                // Cuts msg into pieces of MAX_MESSAGE_SIZE characters: for a 500-character
                // message, i takes 0, 240 and 480, giving pieces of 240, 240 and 20 characters.
                // Because the loop runs while i <= length, a message whose length is a multiple of
                // 240 ends with an empty piece.
                for (i = 0; i <= msg.length(); i = i + maxMsgSize) {
                    newMsg = ""; // re-initialise
                    currentStringLength = msg.substring(i).length();                  
                    
                    // Fewer than 240 characters left from i means the rest is taken whole;
                    // otherwise exactly 240 are taken.
                    if (currentStringLength - (maxMsgSize) < 0) {
                        newMsg = msg.substring(i);                      
                    } else {
                        intStart = i;
                        intOffset = i + (maxMsgSize);
                        newMsg = msg.substring(intStart, intOffset);
                        
                    }
                    
                    // Skips pieces that are empty or all whitespace, so that trailing empty piece
                    // and an empty message insert no row.
                    if (newMsg.trim().length() > 0) {
                        stmt.setString(1, newMsg);
                      
                        stmt.execute();
                    }
                }
                stmt.close();
                
            }
            return true;
        } catch (SQLException sqe) {
           
            System.out.println("DB Paramters:" + gobjAMConnection.getDBParamsBean().toString());
            throw sqe;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }   

    /**
     * Sets STATUS_CODE on every rule-step row whose OCCURRENCE_ID equals the record's job number;
     * only the status is bound as a parameter.
     */
    private boolean updateOccurrenceRuleSteps(int uid, LogRecord rec) throws SQLException,
                                              Exception {

        Connection conn = null;

        PreparedStatement stmt = null;
        try {
            conn = gobjAMConnection.getConnection();
                       
            String lAmJobsQuery = "update AM_OCCURRENCE_RULE_STEPS set    STATUS_CODE= ? "
                + "where  OCCURRENCE_ID=" + rec.getJobNumber() + "";

            stmt = conn.prepareStatement(lAmJobsQuery);
            stmt.setString(1, rec.getStatusCode());
            stmt.execute();

        } catch (SQLException sqe) {
            throw sqe;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null)
                stmt.close();

        }
        return true;
    }

    private boolean updateOccurrence(int uid, LogRecord rec) throws SQLException,
                                              Exception {

        Connection conn = null;

        PreparedStatement stmt = null;
        try {
            conn = gobjAMConnection.getConnection();
                       
            // qh returns a ready SQL date expression (a TO_DATE call or a quoted string, by
            // database), so it is spliced into the statement without further quoting; the same
            // holds in updateProgram and updateScheduleJob.
            String current_date = qh.getDate(rec.getCurrentTime());
            String lAmJobsQuery = "update AM_OCCURRENCES set    STATUS_CODE= ?, "
                + "LAST_UPDATED_BY_AMUID =" + uid + ", " + "LAST_UPDATE_DATE =" + current_date + " "
                + "where  OCCURRENCE_ID=" + rec.getJobNumber() + "";

            stmt = conn.prepareStatement(lAmJobsQuery);
            stmt.setString(1, rec.getStatusCode());
            stmt.execute();

        } catch (SQLException sqe) {
            throw sqe;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null)
                stmt.close();

        }
        return true;
    }

    private boolean updateProgram(int uid, LogRecord rec) throws SQLException, Exception {
        
        Connection conn = null;
        PreparedStatement stmt = null;
        String strPercentCmplteUpdate = "";
        try {
            conn = gobjAMConnection.getConnection();
            
            String current_date = qh.getDate(rec.getCurrentTime());
            String lstrStatus = rec.getStatusCode();
            
            String lstrSeqment = null;
            // Status E stamps ERROR_DATE and leaves the percentage untouched. C stamps
            // COMPLETION_DATE and forces 100 percent. Any other status stamps START_DATE and
            // copies the record's percent complete.
            if (lstrStatus.equalsIgnoreCase("E")) {
                                
                lstrSeqment = " ERROR_DATE = " + current_date + ", ";
                strPercentCmplteUpdate = " ";
                                
            } else if (lstrStatus.equalsIgnoreCase("C")) {
               
                lstrSeqment = " COMPLETION_DATE = " + current_date + ", ";
                strPercentCmplteUpdate = ", CURRENT_PCT_COMPLETE=100 ";
                              
            } else {
                lstrSeqment = " START_DATE = " + current_date + ", ";
                strPercentCmplteUpdate  = ", CURRENT_PCT_COMPLETE=" + rec.getPercentComplete() + " ";
            }  
            
            // For status C this reads: update am_jobs set status_flag= ?, COMPLETION_DATE =
            // <date>, last_updated_by_amuid = <uid>, last_update_date = <date>,
            // CURRENT_PCT_COMPLETE=100 where job_id=<job>. The single space used for E keeps the
            // date apart from where.
            String lAmJobsQuery = "update am_jobs set" + "    status_flag= ?, " +
            					lstrSeqment +     
                                "       last_updated_by_amuid =" + uid + ", " + "       last_update_date ="  + current_date + 
                                strPercentCmplteUpdate + "where  job_id=" + rec.getJobNumber();

            stmt = conn.prepareStatement(lAmJobsQuery);
            stmt.setString(1, lstrStatus);
            stmt.execute(); 
                                        
            
        } catch (SQLException sqe) {
            throw sqe;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null){
                stmt.close();              
            }
        }
        return true;
    }
      
    /**
     * Sets the flag, plus NEXT_RUN_DATE when the record carries a positive one, on the schedule
     * definition that owns the schedule job whose id is the record's job number.
     */
    private boolean updateSchedule(int uid, LogRecord rec) throws SQLException, Exception {
        
        Connection conn = null;
        int parmCtr = 1;        
        PreparedStatement stmt = null;
        StringBuffer lAmJobsQuery = new StringBuffer();

        try {
            conn = gobjAMConnection.getConnection();
            
           
            lAmJobsQuery.append("update AM_SCHEDULE_DEFINITION set    SCHEDULE_FLAG = ? ");               
            
            if( rec.getNextRunDate() > 0)
                lAmJobsQuery.append(", " + "NEXT_RUN_DATE = ? ");
                
            lAmJobsQuery.append("WHERE SCHEDULE_ID IN (SELECT B.SCHEDULE_ID FROM AM_SCHEDULE_JOBS B WHERE B.SCHEDULE_JOB_ID = ? )" );

            stmt = conn.prepareStatement(lAmJobsQuery.toString());
                
            // parmCtr follows the placeholders: with a next run date the job number is bound
            // third, without one it is bound second, matching the optional clause appended above.
            stmt.setString(parmCtr++, rec.getStatusCode());
            
            if( rec.getNextRunDate() > 0)
                stmt.setTimestamp(parmCtr++, new Timestamp(rec.getNextRunDate()));
            
            
            stmt.setInt(parmCtr, rec.getJobNumber());
            
            stmt.executeUpdate();
                                                    
        } catch (SQLException sqe) {
            System.out.println("Error SQL: " + lAmJobsQuery);
            throw sqe;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null){
                stmt.close();
                
            }
        }
        return true;
    }
    
    private boolean updateScheduleJob(int uid, LogRecord rec) throws SQLException, Exception {
        
        Connection conn = null;
        PreparedStatement stmt = null;
        String lAmSchedJobsQueryBase = "";
        try {
        		 
            conn = gobjAMConnection.getConnection();
            
            String current_date = qh.getDate(rec.getCurrentTime());
            
            String code = rec.getStatusCode();
            
            // Here the user id is written as a quoted string literal, unlike in the other updates.
            lAmSchedJobsQueryBase = "UPDATE AM_SCHEDULE_JOBS "+
            						"SET STATUS_CODE = ?, " +
            						"LAST_UPDATED_BY_AMUID = '"+uid+"', "+
            						"LAST_UPDATE_DATE = "+ current_date + " ";
            
            // C adds COMPLETION_DATE and E adds ERROR_DATE, compared case-insensitively; other
            // codes update only the status and audit columns.
            if (code.equalsIgnoreCase("C")) {
            	lAmSchedJobsQueryBase += ", COMPLETION_DATE ="+ current_date + " ";
            } else if (code.equalsIgnoreCase("E")) {
            	lAmSchedJobsQueryBase += ", ERROR_DATE ="+ current_date + " ";
            }           
            
            String lAmSchedJobsQueryWhere = " WHERE SCHEDULE_JOB_ID  = " + rec.getJobNumber();
            lAmSchedJobsQueryBase += lAmSchedJobsQueryWhere;
            
            stmt = conn.prepareStatement(lAmSchedJobsQueryBase);
            stmt.setString(1, code);
            stmt.execute();
        } catch (SQLException sqe) {
            System.out.println("Error SQL: " + lAmSchedJobsQueryBase);
            System.out.println("DB Paramters:" + gobjAMConnection.getDBParamsBean().toString());
            throw sqe;
        } catch (Exception ex) {
            System.out.println("DB Paramters:" + gobjAMConnection.getDBParamsBean().toString());
            throw ex;
        } finally {
            if (stmt != null){
                stmt.close();
            }
        }
        return true;
    }
    
    /**
     * Returns CREATED_BY_AMUID of the job with the given id, or 0 when no row matches; if several
     * rows match, the loop keeps the last one.
     */
    private int getJobUid(int jobId) throws Exception {

        Connection conn = null;
        ResultSet rs = null;
        Statement stmt = null;
        int uid = 0;
        try {
            conn = gobjAMConnection.getConnection();
            stmt = conn.createStatement();
            String sqlQuery = "SELECT AJ.CREATED_BY_AMUID FROM AM_JOBS AJ WHERE AJ.JOB_ID = "
                + jobId;
            rs = stmt.executeQuery(sqlQuery);
            if (rs != null) {
                while (rs.next()) {
                    uid = rs.getInt(1);
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (stmt != null)
            	stmt.close();
            if (rs != null)
                rs.close();
        }
        return uid;
    }

    /**
     * Commits the database work first and only then the queue, so records are acknowledged on the
     * queue after their rows are committed. On any failure the queue is rolled back, the logger is
     * marked disconnected so the next pass reconnects, and the exception goes back to run.
     */
    private void commitChanges() throws SQLException, Exception {
        
        try {
            Connection conn = gobjAMConnection.getConnection();
            conn.commit();
            que.commit();
        } catch (Exception ex) {
            que.rollback();
            System.out.println("JDBCLogger: Failed to commit.");
            bConnected = false;
            throw ex;
        }
    }

    public boolean isConnected() {
        return bConnected;
    }
    
    /**
     * Lets the pass in progress finish (and commit), then closes the connection.
     */
    public void close() {
        bTerminate = true;
        try {
            execThread.join();
        } catch (InterruptedException ex) {
        }
        // If the join is interrupted, the interrupt is ignored and the connection is closed
        // anyway.
        gobjAMConnection.closeConnection();
    }
    
    /**
     * Accepts and ignores the value; commits are driven by COMMIT_INTERVAL and by the end of each
     * pass in run.
     */
    public void setCommit(String value) {
        /* not applicable */
    }
    
    /**
     * Resolves the creating user id for the record's job, then dispatches on the message type: 1
     * appends log text, 2 updates the schedule job, 3 the schedule definition, 4 the job, 5 the
     * occurrence and 6 its rule steps. Other types do nothing. A failure is printed with job, type
     * and connection parameters and rethrown so run can decide on recovery.
     */
    private int processRecord(HashMap uidHash, LogRecord rec) throws SQLException, Exception {
        
        try {
            if (rec != null) {
                // lookup UID from hashmap and if not in map yet,
                // then go to database to fetch it.
                Integer jobNum = new Integer(rec.getJobNumber());
                // uidHash lives for the whole of run and maps job number to uid, so a cache hit
                // saves a query.
                Integer uid = (Integer) uidHash.get(jobNum);
                if (uid == null) {
                    uid = new Integer(getJobUid(rec.getJobNumber()));
                    // Only positive ids are cached, so a job with no matching row is queried again
                    // on its next record; this time its 0 is still passed on.
                    if (uid.intValue() > 0) {
                        // The cache is bounded by emptying it entirely once it holds 10 entries,
                        // not by evicting single entries.
                        if (uidHash.size() >= 10) {
                            uidHash.clear();
                        }
                        uidHash.put(jobNum, uid);
                    }
                }
                // perform the transactions...
                if (rec.getMsgType() == 1) {
                    appendJobLog(rec);
                } else if (rec.getMsgType() == 2) {
                	updateScheduleJob(uid.intValue(), rec);
                } else if (rec.getMsgType() == 3) {
                	updateSchedule(uid.intValue(), rec);                      
                } else if(rec.getMsgType() == 4) {
                	updateProgram(uid.intValue(), rec);
                } else if (rec.getMsgType() == 5) {
                    updateOccurrence(uid.intValue(), rec);                
                } else if (rec.getMsgType() == 6) {
                    updateOccurrenceRuleSteps(uid.intValue(), rec);                    
                }
            }
        } catch (Exception ex) {
            System.out.println("JDBCLogger: Job=" + rec.getJobNumber() + "  Type=" + rec.getMsgType()
                + "\n" + ex.getMessage());
            System.out.println("DB Paramters:" + gobjAMConnection.getDBParamsBean().toString());
            throw ex;
        }
        // Returns the job number, which run does not use.
        return rec.getJobNumber();
    }
    
    private boolean haveDbConnectivity() {

        try {
            // Once bConnected is true, no reconnect is tried; a connect that throws counts as no
            // connectivity, and run skips the pass.
            return (bConnected || gobjAMConnection.connect());
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Tells a bad record from a lost connection. If the connection is still open, it returns 0 and
     * leaves the queue alone. If the connection is closed or cannot be fetched, it marks the
     * logger disconnected, rolls back the queue and returns -1.
     */
    private int recoverFailure() {

        boolean bLostConnection = false;

        try {
            Connection conn = gobjAMConnection.getConnection();
            bLostConnection = conn.isClosed();
        } catch (Exception ex) {
            bLostConnection = true;
        }
        if (bLostConnection) {
            bConnected = false;
            que.rollback();
            return -1;
        }
        return 0;
    }
    
    /**
     * Each pass sleeps for SLEEP_INTERVAL and is skipped without a connection; otherwise it drains
     * until the queue reports no records, counting processed records in xCount to trigger commits.
     */
    public void run() {
        ArrayList recList = null;
        HashMap uidHash = new HashMap();
        int uid = 0;
        LogRecord rec = null;

        while (!bTerminate) {
            try {
                Thread.sleep(SLEEP_INTERVAL);
            } catch (Exception ex) {
            }

            if (!haveDbConnectivity()) {
                continue;
            }
            try {
                int outstandingRecCount;
                int xCount;

                // Reached only after haveDbConnectivity succeeded, so the flag records a live
                // connection for later passes and for isConnected.
                bConnected = true;
                xCount = 0;
                outstandingRecCount = que.getCount();
                while (outstandingRecCount > 0) {
                    // More than 10 waiting records are fetched as one block from popBlk; 10 or
                    // fewer are popped one by one.
                    if (outstandingRecCount > 10) {
                        if (recList == null) {
                            recList = que.popBlk();
                        }
                        int i;
                        int loopCtr = recList.size();

                        outstandingRecCount = 0;
                        for (i = 0; i < loopCtr; i++, xCount++) {
                            try {
                                // Always works on the head of the list and removes it only after
                                // success, so when recoverFailure is consulted the head is still
                                // the failing record.
                                processRecord(uidHash, (LogRecord) recList.get(0));
                                recList.remove(0);
                            } catch (Exception e) {
                                // With the connection still open, the failing record is dropped
                                // from the list and the loop goes on; otherwise the loop stops.
                                if (recoverFailure() == 0) {
                                    // The connection is still open, so the failure is put down to
                                    // this record, which is taken off the list; the for header
                                    // still advances i and xCount.
                                    recList.remove(0); // remove bad record
                                    continue;
                                }
                                break; // quit loop
                            }
                        }
                        // The list is dropped after every block, finished or abandoned; after a
                        // break, recoverFailure has already rolled back the queue.
                        recList = null;
                    } else {
                        // A record whose processing threw is cleared from rec when the pass ends;
                        // after a queue rollback it is popped again, otherwise it is dropped.
                        if (rec == null) {
                            rec = que.pop();
                        }
                        processRecord(uidHash, rec);
                        xCount++;
                        outstandingRecCount--;
                        rec = null;
                    }               
                        
                    // Commits once more than COMMIT_INTERVAL records, that is 151 or more, have
                    // been processed since the last commit.
                    if (xCount > COMMIT_INTERVAL) {
                        commitChanges();
                        xCount = 0;
                    }
                    // When the last count read is used up, the queue is asked again, so records
                    // added during the pass are handled in the same pass.
                    if (outstandingRecCount == 0) {
                        outstandingRecCount = que.getCount();
                    }
                }
                // Commits whatever remains from this pass; a pass that processed nothing commits
                // nothing.
                if (xCount > 0) {
                    commitChanges();
                }
                xCount = 0;
            } catch (Exception ex) {
                // Any failure that reaches here, from a single record, a pop or a commit, goes
                // through recoverFailure. If the connection is still open, the queue is left as is
                // and the loop tries again after the next sleep.
                recoverFailure();
                rec = null;
            }
        }
    }
    
    /** Get the version # of this module **/
    public static String getVersion() throws Exception {
        return "39"; //$NON-NLS-1$
    }
    
}
