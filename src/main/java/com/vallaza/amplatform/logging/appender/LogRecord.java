/*
 * Holds one queued entry: a job number, message type and timestamp, plus either a sequence number
 * with message text or a status code with percent complete. Most fields are set only through
 * private setters inside the constructors, so after construction only the time and next run date
 * can change.
 */
package com.vallaza.amplatform.logging.appender;

public class LogRecord
{
    /**
     * Codes stored in msgType; AMHomeAppender builds its log lines with MSGTYPE_LOG.
     */
    public static final int MSGTYPE_LOG = 1;
    public static final int MSGTYPE_JOBSTAMP = 2;
    public static final int MSGTTYPE_SCHEDULE_DEFINITION_STAMP = 3;
    public static final int MSGTYPE_PROGRAM_STAMP = 4;
    public static final int MSGTYPE_OCCURRENCE = 5;
    public static final int MSGTYPE_OCCURRENCE_RULE_STEP = 6;
    
    private int jobNumber; 
    /**
     * Stays 0 for records built with the status constructors.
     */
    private int seqNumber = 0;
    private int percentComplete;
    private int msgType;
    private long currentTime;
    private String msg;
    private String statusCode;
    /**
     * Stays 0 unless setNextRunDate is called.
     */
    private long nextRunDate = 0;

    /**
     * Status form with the time set to now; setMsg(msg) passes the field back to itself, so msg
     * stays null here.
     */
    public LogRecord(int job, int msgType, String status, int percentComplete)
    {
        this.setCurrentTime(0);
        this.setJobNumber(job);
        this.setStatusCode(status);
        this.setPercentComplete(percentComplete);
        this.setMsgType(msgType);
        this.setMsg(msg);        
    }
    /**
     * Same as the status form above, but with a given time; a time of 0 or less still gives now.
     */
    public LogRecord(int job, int msgType, String status, int percentComplete, long time)
    {
        this.setCurrentTime(time);
        this.setJobNumber(job);
        this.setStatusCode(status);
        this.setPercentComplete(percentComplete);
        this.setMsgType(msgType);
        this.setMsg(msg);        
    }
    /**
     * Log-line form used by AMHomeAppender; percentComplete stays 0 and statusCode stays null.
     */
    public LogRecord(int job, int msgType, int seq, String msg)
    {
        this.setCurrentTime(0);
        this.setJobNumber(job);
        this.setSeqNumber(seq);
        this.setMsgType(msgType);
        this.setMsg(msg);
    }

    public LogRecord(int job, int msgType, int seq, String msg, long time)
    {
        this.setCurrentTime(time);
        this.setJobNumber(job);
        this.setSeqNumber(seq);
        this.setMsgType(msgType);
        this.setMsg(msg);
    }

    /**
     * @return Returns the nextRunDate.
     */
    public long getNextRunDate() {
        return nextRunDate;
    }
    /**
     * @param istrNextRunDate The nextRunDate to set.
     */
    public void setNextRunDate(long istrNextRunDate) {
        this.nextRunDate = istrNextRunDate;
    }
    public long getCurrentTime()
    {
        return currentTime;
    }

    // a non-positive time means "now"
    public void setCurrentTime(long time)
    { 
        // For example, 0 or -5 store System.currentTimeMillis() at construction, while 1500 is
        // kept as given.
        if (time <= 0)
        {
	        this.currentTime = System.currentTimeMillis();
        } 
        else
        {
            this.currentTime = time;
        }
    }


    public int getJobNumber()
    {
        return jobNumber;
    }

    /**
     * Private, so the job number can only come from a constructor.
     */
    private void setJobNumber(int jobNumber)
    {
        this.jobNumber = jobNumber;
    }

    public String getMsg()
    {
        return msg;
    }

    private void setMsg(String msg)
    {
        this.msg = msg;
    }

    public int getSeqNumber()
    {
        return seqNumber;
    }

    private void setSeqNumber(int seqNumber)
    {
        this.seqNumber = seqNumber;
    }

    public static
     String getVersion()
     throws Exception
     {
	    return "12" ;
     }

    public int getMsgType()
    {
        return msgType;
    }

    private void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }
    /**
     * @return Returns the percentComplete.
     */
    public int getPercentComplete() {
        return percentComplete;
    }
    /**
     * @param percentComplete The percentComplete to set.
     */
    private void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    /**
     * @return Returns the statusCode.
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode The statusCode to set.
     */
    private void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
