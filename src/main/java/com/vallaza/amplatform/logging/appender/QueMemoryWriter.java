/*
 * Keeps log records in an in-memory list under the same queue contract, with nothing kept beyond
 * the process. pop walks forward through the list by index, commit drops the records popped so
 * far, and popBlk returns a copy of the records not yet popped.
 */
package com.vallaza.amplatform.logging.appender;

import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.dbknowledge.DBLocation;

import java.util.ArrayList;

public class QueMemoryWriter extends AbstractQueueWriter {
    private ArrayList logRecords;
    private int currentRecord;

    public QueMemoryWriter() {
        logRecords = new ArrayList();
        currentRecord = 0;
    }

    @Override
    public synchronized int open(AMDatabaseType dbType, DBLocation dbLoc, String user, String password) {
        if (!createQueueProcessor(dbType, dbLoc, user, password)) {
            return -1;
        }
        return 0;
    }

    @Override
    public void close() {

    }

    @Override
    public synchronized void push(LogRecord rec) {
        logRecords.add(rec);
    }

    @Override
    public synchronized LogRecord pop(){
        LogRecord log;
        // Popped records stay in the list until commit; popping past the end throws from
        // ArrayList.get.
        log = (LogRecord)logRecords.get(currentRecord);
        currentRecord++;
        return log;
    }

    @Override
    public synchronized ArrayList popBlk() {
        ArrayList tempList = new ArrayList();
        // The shallow copy is trimmed, so the list and currentRecord stay untouched, and a later
        // commit removes only records taken by pop.
        tempList = (ArrayList)logRecords.clone();
        if (currentRecord>0) {
            tempList.subList(0, currentRecord).clear();
        }
        return tempList;
    }


    @Override
    public synchronized int getCount() {
        // The count includes popped but uncommitted records.
        return logRecords.size();
    }

    @Override
    public synchronized void commit() throws Exception  {
        if (currentRecord>logRecords.size()) {
            throw new Exception("Corrupt QueMemoryWriter Queue.  Unable to commit");
        }

        for (int i=0; i<currentRecord; i++) {
            logRecords.remove(0);
        }
        currentRecord = 0;
    }

    @Override
    public synchronized void rollback() {

    }


    static public String getVersion() throws Exception {
        return "8";
    }
}
