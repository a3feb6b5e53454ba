/*
 * Keeps a persistent FIFO queue of log records in a temporary file, so records survive a crash
 * until they are committed. The file starts with a 32-byte header of four longs: record count,
 * insert position, read position and commit point. writeRecInfo rewrites and syncs this header
 * after every change, and push appends records after it. pop and popBlk advance the read position,
 * commit moves the commit point up to it, and rollback moves the read position back to the commit
 * point. open must be called before the other methods, since it opens the file and replays
 * uncommitted records from other queue files left in the temp directory.
 */
package com.vallaza.amplatform.logging.appender;

import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.dbknowledge.DBLocation;
import com.vallaza.amplatform.util.AMIoHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class QueFileWriter extends AbstractQueueWriter {

    /**
     * Temp files get this prefix and a ".queue" extension, and open passes the same suffix to the
     * directory scan that finds leftover queues.
     */
    private static final String queuePrefix = "ApplTmp",queueSuffix = "queue";

    /**
     * Header offsets are 0 for the count, 8 for the insert position, 16 for the read position and
     * 24 for the commit point, so data starts at 32. Writing -1 into the count slot marks a file
     * as finished. Compression is tried once the file exceeds 104857 bytes and the commit point is
     * past 52428.
     */
    private static final long PROCESSED_FILE_MARKER=-1, lowFilePos=32, maxQueueSize=104857, compressionComparisonPt=maxQueueSize/2,
    commitPtindicatorPos=24, MAX_POPBLK_SIZE=1024*384;
    /**
     * A record is job int (4), type int (4), time long (8), next-run long (8), sequence or percent
     * int (4) and a 2-byte UTF length, which makes 30 bytes before the string text; popBlk and
     * countRecords rely on this to step over records.
     */
    private static final int MAX_POP_COUNT=512, COMPRESS_BLKSIZE=4096, REC_FIXED_PORTION_LEN = 30;


    private File ioFile;
    private RandomAccessFile raf;
    /**
     * currentRowPos is where the next pop reads and currentInsertPos where the next push writes;
     * commitPos mirrors the last non-zero commit point written to a header, and recCount counts
     * records between the read and insert positions.
     */
    private long currentRowPos, currentInsertPos, commitPos;
    private int recCount;

    /**
     * Creates the backing file in the default temp directory with every position at the start of
     * the data area; a creation failure is swallowed and leaves ioFile null.
     */
    public QueFileWriter() {
        try {
            ioFile = File.createTempFile(queuePrefix, "." + queueSuffix);
            currentRowPos=lowFilePos; currentInsertPos=lowFilePos; commitPos=currentRowPos;
            recCount=0;
        } catch (Exception ex) {
        }

    }


    @Override
    public synchronized int open(AMDatabaseType dbType, DBLocation dbLoc, String user, String password) {
        try {
            // A failed processor setup returns -1 before the file is opened, so raf stays null.
            if (!createQueueProcessor(dbType, dbLoc, user, password)) {
                return -1;
            }


            // Find queue files left in the temp directory
            String directory = ioFile.getAbsolutePath();
            // Keeps the path up to and including the last separator, e.g. /tmp/ApplTmp123.queue
            // gives /tmp/, the directory scanned for leftover queues.
            directory = directory.substring(0, directory.lastIndexOf(java.io.File.separatorChar) + 1);
            String[] previousQueues = AMIoHelper.getDirFiles(directory, "queue", true);

            // Open this queue and write its initial header
            raf = new RandomAccessFile(ioFile, "rw");
            // The header is written before recovery because recoverQueue pushes recovered records
            // into this file.
            writeRecInfo(raf, 0, currentInsertPos, currentRowPos, currentRowPos);


            if (previousQueues.length > 0) {
                for (int i = 0; i < previousQueues.length; i++) {
                    // The scan also finds this writer's own new file, which is skipped so it isn't
                    // replayed into itself.
                    if (!previousQueues[i].equals(ioFile.getAbsolutePath())) {
                        System.out.println("Recovering queue found.  File=" + previousQueues[i]);
                        recoverQueue(previousQueues[i]);
                    }
                }
            }
        } catch (Exception ex) {
            return -1;
        }
        return 0;
    }

    @Override
    public synchronized void close() {
        try {
            raf.seek(0);
            // Writing -1 over the record count marks the file processed, so if the delete fails a
            // later open discards it instead of replaying it.
            raf.writeLong(PROCESSED_FILE_MARKER);
            raf.close();
            ioFile.delete();
        } catch (Exception ex) {
        }
    }

    /* Compression: copy everything from the commit point (stored at offset 24) back to the
       start of the data area (offset 32) one block at a time, then shift the queue pointers
       by the same distance and truncate the file. */
    private synchronized void compress() {
        byte[] blk = new byte[COMPRESS_BLKSIZE];
        try {
            System.gc();
            long fromPos, toPos=lowFilePos, offset;
            int byteCount;

            // Read the commit point; copying starts there
            raf.seek(commitPtindicatorPos);
            fromPos = raf.readLong();
            // offset is how far the reader has moved past the commit point, and it is kept after
            // the move; e.g. commit point 60000 and read position 60100 give a new read position
            // of 132.
            offset = currentRowPos - fromPos;

            // Loop through the file grabbing a block size at a time
            //   and write it out starting at toPos=32
            raf.seek(fromPos);
            // The destination trails the source by a fixed distance, so each write covers only
            // bytes that were already read.
            while ((byteCount=raf.read(blk)) != -1) {

                // Write the block that was read and advance both positions.
                raf.seek(toPos);
                raf.write(blk, 0, byteCount);
                toPos += byteCount;
                fromPos += byteCount;

                // Issue a sync to assure that the file is synchronized with the disk.
                raf.getFD().sync();
                raf.seek(fromPos);
            }

            // Copying runs to end of file, so toPos is 32 plus the bytes from the commit point on;
            // e.g. length 110000 with commit point 60000 gives insert position 50032.
            currentInsertPos = toPos;
            currentRowPos = lowFilePos + offset;

            // Now set file length and update queue pointers
            raf.setLength(toPos);
            writeRecInfo(raf, recCount, currentInsertPos, currentRowPos, lowFilePos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*  Method to write Rec Info to the beginning of the file.  Layout is as follows (long length=8 bytes)
      recCount, insertPos, currentRowPos, commitPoint (only written when non-zero)  */
    private void writeRecInfo(RandomAccessFile r, long count, long iPosition, long rPosition, long commitPoint) {
        try {
            r.seek(0);
            r.writeLong(count);
            r.writeLong(iPosition);
            r.writeLong(rPosition);
            // Callers pass 0 to leave the stored commit point and commitPos unchanged; a real
            // commit point is never below 32, so 0 can't be mistaken for one.
            if (commitPoint != 0) {
                r.writeLong(commitPoint);
                commitPos = commitPoint;
            }
            // Syncing after each header write keeps the on-disk pointers consistent with the data
            // for recovery after a crash.
            r.getFD().sync();

            // Sanity check: the read pointer must not pass the insert pointer
            if (rPosition > iPosition) {
                throw new Exception("Read pointer passed insert pointer");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public synchronized void push(LogRecord rec){
        try {
            int _int = rec.getJobNumber();
            long index = raf.length();
            // Compaction runs before the write, so the record goes to the insert position as moved
            // by compress.
            if (index > maxQueueSize && commitPos>compressionComparisonPt) {
                compress();
            }

            // Fields are written in the order that pop, popBlk and recoverQueue read them back.
            raf.seek(currentInsertPos);
            raf.writeInt(_int);

            _int = rec.getMsgType();
            raf.writeInt(_int);

            long lng = rec.getCurrentTime();
            raf.writeLong(lng);

            lng = rec.getNextRunDate();
            raf.writeLong(lng);

            String _value;
            // _int still holds the message type: type 1 stores a sequence number and message text,
            // and any other type stores percent complete and a status code.
            if (_int == 1) {
                _value = rec.getMsg();
                _int = rec.getSeqNumber();
                raf.writeInt(_int);
                raf.writeUTF(_value);
            } else {
               _int = rec.getPercentComplete();
                raf.writeInt(_int);
                _value = rec.getStatusCode();
                raf.writeUTF(_value);
            }

            // The pointer after writeUTF marks the end of this record and the start of the next.
            currentInsertPos = raf.getFilePointer();

            // Save the # records in the queue and the insertion & row position pointers
            recCount++;
            writeRecInfo(raf, recCount, currentInsertPos, currentRowPos, 0);

        } catch (Exception ex) {
            // If a write fails, currentInsertPos and the header stay as they were, so the partial
            // bytes are overwritten by the next push.
            ex.printStackTrace();
        }
    }


    @Override
    public synchronized LogRecord pop(){
        LogRecord rtrnRecord;
        int job=0,type, seq=0, percentageComplete=0;
        String _value=null, statusCode=null;
        try {
            // An empty queue returns null, the same as a read failure.
            if (recCount == 0) {
                return null;
            }

            raf.seek(currentRowPos);
            job = raf.readInt();
            type = raf.readInt();
            long time = raf.readLong();
            long nextRunDate = raf.readLong();
            if (type == 1) {
                seq = raf.readInt();
                _value = raf.readUTF();
            } else {
                percentageComplete = raf.readInt();
                statusCode = raf.readUTF();
            }

            currentRowPos = raf.getFilePointer();

            // Save the # records in the queue and the insertion & row position pointers
            recCount--;
            // Only the read position moves and the commit point stays, so rollback can return this
            // record until commit.
            writeRecInfo(raf, recCount, currentInsertPos, currentRowPos, 0);

            // Build the record read from the queue
            if (type == 1) {
                rtrnRecord = new LogRecord(job, type, seq, _value, time);
            } else {
                rtrnRecord = new LogRecord(job, type, statusCode, percentageComplete, time);
                // The next run date is restored only for non-message records.
                rtrnRecord.setNextRunDate(nextRunDate);
            }

            return rtrnRecord;
        } catch (Exception io){
            return null;
        }
    }

    /**
     * Decodes four big-endian bytes, matching RandomAccessFile.writeInt; e.g. 00 00 01 02 gives
     * 258.
     */
    private int arr2int(byte[] b, int start) {
        int l;
        l = 0;
        l |= (b[start+0] & 0xff);
        l <<= 8;
        l |= (b[start+1] & 0xff);
        l <<= 8;
        l |= (b[start+2] & 0xff);
        l <<= 8;
        l |= (b[start+3] & 0xff);
        return l;
    }

    /**
     * Decodes two big-endian bytes; popBlk masks the result with 0xffff so lengths above 32767
     * stay positive.
     */
    private short arr2short(byte[] arr, int start) {
        int high = arr[start]&0xff;
        int low = arr[start+1]&0xff;
        return (short)(high<<8 | low);
    }

    /**
     * Copies the eight bytes at start and combines them from the last byte at shift 0, which is
     * the big-endian order of writeLong; e.g. seven zero bytes then 05 give 5.
     */
    private long arr2long(byte[] arr, int start) {
        int i=0, len=8, cnt=0;
        byte[] tmp = new byte[len];
        for (i = start; i < start + len; i++) {
            tmp[cnt] = arr[i];
            cnt++;
        }

        long accum = 0;
        i = len;
        for ( int shiftBy = 0; shiftBy < 64; shiftBy += 8 ) {
            accum |= ( (long)( tmp[i-1] & 0xff ) ) << shiftBy;
            i--;
        }
        return accum;
    }

    @Override
    public synchronized ArrayList popBlk(){
        // Returns an empty list when the queue is empty or the read comes up short, and null on an
        // I/O error.
        ArrayList queElements = new ArrayList();
        int type,job,offset=0, byteCount;
        String _value=null;
        try {
            if (recCount == 0) {
                return queElements;
            }

            // Set pointer to row offset and get max size allowed.
            raf.seek(currentRowPos);
            // A string holds at most 65535 encoded bytes, so one record is at most 65565 bytes and
            // a full 393216-byte block holds at least one complete record.
            long deltaSize = currentInsertPos-currentRowPos;
            if (deltaSize > MAX_POPBLK_SIZE) {
                deltaSize = MAX_POPBLK_SIZE;
            }

            byte[] storage = new byte[(int)deltaSize];
            byteCount = raf.read(storage);
            if (byteCount != deltaSize) return queElements;

            // Fields are taken straight from the buffer at offsets 0 job, 4 type, 8 time, 16 next
            // run, 24 sequence or percent and 28 string length.
            while (offset+REC_FIXED_PORTION_LEN<=deltaSize) {
                LogRecord rec = null;

                job = arr2int(storage, offset);
                type = arr2int(storage, offset+4);
                long time = arr2long(storage, offset+8);
                long nextRunTime = arr2long(storage, offset+16);
                int nextInt = arr2int(storage, offset+24);
                int len = arr2short(storage, offset+28) & 0xffff;
                // A record cut off by the end of the block stops parsing; it stays in the file and
                // is read by the next call.
                if (offset+len+REC_FIXED_PORTION_LEN>deltaSize) break;
                // Starting two bytes back lets readUTF consume the length prefix with the text, so
                // it decodes exactly what writeUTF wrote.
                _value = new DataInputStream(new ByteArrayInputStream(storage, offset+REC_FIXED_PORTION_LEN-2, len+2)).readUTF();

                if (type == 1) {
                    rec = new LogRecord(job, type, nextInt, _value, time);
                } else {
                    rec = new LogRecord(job, type, _value, nextInt, time);
                    rec.setNextRunDate(nextRunTime);
                }
                queElements.add(rec);
                offset += len + REC_FIXED_PORTION_LEN;
                recCount--;
            }

            // Seek to the end of the batched record set
            raf.seek(currentRowPos + offset);
            currentRowPos = raf.getFilePointer();

            // Save the # records in the queue and the insertion & row position pointers
            writeRecInfo(raf, recCount, currentInsertPos, currentRowPos, 0);
            return queElements;
        } catch (Exception io){
            return null;
        }
    }



    @Override
    public synchronized int getCount() {
        return recCount;
    }


    @Override
    public synchronized void commit() throws Exception {
        // The current read position becomes the commit point, so rollback and recovery of this
        // file no longer return the records read so far.
        writeRecInfo(raf, recCount, currentInsertPos, currentRowPos, currentRowPos);
    }


    @Override
    public synchronized void rollback() {
        try {
            // The commit point is read from the header, not from commitPos.
            raf.seek(commitPtindicatorPos);
            long commitPt = raf.readLong();
            // The read pointer is restored and the rewound records are counted again.
            recCount += (int) countRecords(raf, commitPt, currentRowPos);
            currentRowPos = commitPt;
            writeRecInfo(raf, recCount, currentInsertPos, currentRowPos, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks records by skipping the 28 bytes before each string length, reading that unsigned
     * short and skipping the text; both bounds must fall on record boundaries.
     */
    private long countRecords(RandomAccessFile r, long from, long to) throws IOException {
        long count = 0;
        r.seek(from);
        while (r.getFilePointer() < to) {
            r.seek(r.getFilePointer() + REC_FIXED_PORTION_LEN - 2);
            int len = r.readUnsignedShort();
            r.seek(r.getFilePointer() + len);
            count++;
        }
        return count;
    }

    /**
     * Replays a leftover file's records from its commit point into this queue, then marks the file
     * processed and deletes it; errors are swallowed so open continues.
     */
    private void recoverQueue(String queFile) {
        String _value=null, statusCode=null;
        try {
            File fileObj = new File(queFile);
            // A file no longer than the 32-byte header holds no records and is only deleted.
            if (fileObj.length() > lowFilePos) {
                RandomAccessFile doaFile = new RandomAccessFile(fileObj, "rw");
                try {

                doaFile.seek(0);
                long fileRecCount = doaFile.readLong();
                long fileInsPos = doaFile.readLong();
                // Skip the row position; recovery restarts from the commit point
                doaFile.readLong();
                long fileCommitPt = doaFile.readLong();

                /* A flag of -1 indicates the que has been operated on */
                if (fileRecCount != PROCESSED_FILE_MARKER) {
                    // The count bounds the loop, so reading stops at the saved insert position
                    // rather than at end of file.
                    long totalRecs = countRecords(doaFile, fileCommitPt, fileInsPos);
                    doaFile.seek(fileCommitPt);

                    int seq=0, percentageComplete=0;
                    long remainingRecs = totalRecs;
                    for (int i=0; i<totalRecs; i++) {
                        int job = doaFile.readInt();
                        int type = doaFile.readInt();
                        long time = doaFile.readLong();
                        long nextRunDate = doaFile.readLong();
                        if (type == 1) {
                            seq = doaFile.readInt();
                            _value = doaFile.readUTF();
                        } else {
                            percentageComplete = doaFile.readInt();
                            statusCode = doaFile.readUTF();
                        }
                        LogRecord recoverRec;
                        if (type == 1) {
                            recoverRec = new com.vallaza.amplatform.logging.appender.LogRecord(job, type, seq, _value, time);
                        } else {
                            recoverRec = new com.vallaza.amplatform.logging.appender.LogRecord(job, type, statusCode, percentageComplete, time);
                            recoverRec.setNextRunDate(nextRunDate);
                        }

                        // Update remaining rec counter
                        remainingRecs -= 1;

                        // Record the restart point in the recovered file so that a failed
                        //   recovery resumes at the next record.
                        long restartPosition = doaFile.getFilePointer();
                        push(recoverRec);
                        writeRecInfo(doaFile, remainingRecs, fileInsPos, restartPosition, restartPosition);
                        // writeRecInfo leaves the pointer inside the header, so it must seek back
                        // before the next record is read.
                        doaFile.seek(restartPosition);
                    }
                    doaFile.seek(0);
                    doaFile.writeLong(PROCESSED_FILE_MARKER);
                }
                } finally { doaFile.close(); }
            }
            // Files already marked processed skip the replay and are only deleted here.
            fileObj.delete();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the fixed string "16".
     */
    static public String getVersion() throws Exception {
        return "16";
    }
}
