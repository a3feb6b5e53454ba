/*
 * Turns job, program, occurrence, schedule-definition and log-message events into LogRecord
 * entries pushed onto a shared queue writer. The second LogRecord argument marks the kind: 1
 * messages, 2 jobs, 3 schedule definitions, 4 programs, 5 occurrences, 6 occurrence rule steps.
 * Status updates are first checked against the known codes and return -1 when unknown. beginJob
 * and endJob bracket a job and also notify the named logger when one is set. Step counts set
 * beforehand turn step numbers into percentages. Every method that pushes to the queue is
 * synchronized on the instance.
 */
package com.vallaza.amplatform.logging;

import com.vallaza.amplatform.logging.appender.AbstractQueueWriter;
import com.vallaza.amplatform.logging.appender.LogRecord;

/**
 *	Program Log writing class.
 *  Pushes job, program, occurrence and schedule status records onto the log queue.
 *
 */
public class AMJobStamper {

    private AbstractQueueWriter queLog=null;
    private String loggerName=null;

    public static final String JOB_STATUS_TERMINATED="T";
    public static final String JOB_STATUS_RUNNING="R";
    public static final String JOB_STATUS_COMPLETE="C";
    public static final String JOB_STATUS_WARNING="W";
    public static final String JOB_STATUS_ERROR="E";
    public static final String JOB_STATUS_TERMINATING="X";
    public static final String JOB_STATUS_RESUME="?";
    public static final String JOB_STATUS_NOT_STARTED="N";
    public static final String JOB_STATUS_PAUSED="P";
    public static final String JOB_STATUS_IMMEDIATE_EXECUTION="I";
    public static final String JOB_STATUS_SCHEDULED="S";
    public static final String JOB_STATUS_NOT_EXECUTED="Z";
	
    /**
     * Index order matters: newJobCode 3 selects JOB_STATUS_RUNNING, the status beginJob pushes.
     */
    private static final String [] validStates = {JOB_STATUS_COMPLETE, JOB_STATUS_ERROR, JOB_STATUS_NOT_STARTED, JOB_STATUS_RUNNING, 
    											JOB_STATUS_TERMINATED, JOB_STATUS_WARNING, JOB_STATUS_TERMINATING, JOB_STATUS_RESUME, JOB_STATUS_PAUSED, 
    											JOB_STATUS_IMMEDIATE_EXECUTION, JOB_STATUS_SCHEDULED, JOB_STATUS_NOT_EXECUTED};
    
    private static final int newJobCode=3;

    private int jobNumber=-1;
    private int stepNumber=-1;

    /**
     * Both step counts are floats, so step / count divides in floating point; -1 means unset, and
     * the setters only ever store positive values.
     */
    private float stepCount=-1; // For use with a Job

    private float stepCountOfAProgram=-1;

    private int programNumber=-1;

    /**
     * AMLogManager creates one of these per logger that has a home appender, passing that
     * appender's queue.
     */
    protected AMJobStamper (String loggerName, AbstractQueueWriter que) {
        this.loggerName=loggerName;
        queLog = que;
    }
    /** Begin a schedule Job .
     *  Pushes a running status record for the job and starts the job on the logger.
     */
    public synchronized int beginJob(int job) throws Exception {
    	jobNumber=job;
    	stepNumber=0;

    	// The job record is pushed before the logger check, so a stamper with a null loggerName
    	// still records the start.
    	queLog.push(new LogRecord(jobNumber, 2, validStates[newJobCode], 0));
    
        if(loggerName == null) {
        	return 0;
        }
        AMLogging log=AMLogManager.getLogger(loggerName);
        log.startJob(job);
        log.info("Starting Schedule job "+job);
        
        return 0;
    }

   
   public synchronized int beginJob(int job, String loggerName) throws Exception {
	   this.loggerName = loggerName;
	   return beginJob(job);
   }

 
    /**  End a schedule Job.
     *  Pushes the final status record of the job and ends the job on the logger.
     */
    public synchronized void endJob(String status, int job) {
    	// The record and message use the stored jobNumber, while log.endJob gets the job argument;
    	// afterwards job and step reset to -1 as unset.
    	queLog.push(new LogRecord(jobNumber, 2, status, 0));
    	if(loggerName != null) {
            AMLogging log=AMLogManager.getLogger(loggerName);
            log.info("Ending Schedule job "+jobNumber);
            log.endJob(job);
    	}
        jobNumber=-1;
        stepNumber=-1;
	}
    
    /**
     * Matching ignores case, so "c" passes as complete. A match logs at info and returns true at
     * once, while an unknown code logs an error and returns false. The Step part of the message
     * appears only when stepCount is neither 0 nor -1, and a null status throws
     * NullPointerException.
     */
    private boolean validateStatusCode(String status) {
    	boolean valid=false;
    	for(int i=0;i<validStates.length; i++) {
    		if(status.equalsIgnoreCase(validStates[i])) {
            	if(loggerName != null) {
                	AMLogging log=AMLogManager.getLogger(loggerName);
                    log.info("AMJobStamper:  Attempt to update job status. "
                    		+"Job="+jobNumber
                    		+"  ProgramNumber="+programNumber
                    		+((stepCount != 0 && stepCount != -1) ? " Step="+stepCount : "")
                    		+"  Status Code="+status
                    		);
            		
            	}
    			return true;
    		}
    	}
    	if(loggerName != null) {
        	AMLogging log=AMLogManager.getLogger(loggerName);
            log.error("AMJobStamper:  Attempt to update job status with an invalid status. "
            		+"Job="+jobNumber
            		+"  ProgramNumber="+programNumber
            		+((stepCount != 0 && stepCount != -1) ? " Step="+stepCount : "")
            		+"  Status Code="+status
            		);
    		
    	}
    	return valid;
    }
    
	/**
	 * Counts of zero or below are ignored and the previous value stays, so percentages remain 0
	 * until a positive count is set.
	 */
	public void setStepOfProgramCount(int count) {
		if(count > 0) {
			this.stepCountOfAProgram = count;
    	}
	}

	public void setStepCount(int count) {
		if(count > 0) {
			this.stepCount = count;
    	}
	}

    public synchronized int updateJobLogs(int iintProgramId, int iintSeq, String istrMessage) {
    	programNumber=iintProgramId;
    	queLog.push(new LogRecord(iintProgramId, 1, iintSeq, istrMessage));
    	return 0;
    }
    /**
     *  updateProgramStatus
     *  Pushes the program status with the percentage of program steps done.
     */
    public synchronized int updateProgramStatus(int iintProgramId, int step, String istrStatus) {
    	programNumber=iintProgramId;

    	if(!validateStatusCode(istrStatus)) {
    		return -1;
    	}

    	// Example: with 8 program steps, step 3 gives 3/8*100 = 37.5, truncated to 37; without a
    	// positive count the percentage is 0.
    	float percent=0;
    	if(stepCountOfAProgram > 0)
    		percent = (step / stepCountOfAProgram)*100;
    	int perc = (int)percent;
    			
    	queLog.push(new LogRecord(iintProgramId, 4, istrStatus, perc));
    	return 0;
    }
    
    /** updateOccurrenceRuleStepStatus
     *   Pushes the status of an occurrence rule step.
     */
    public synchronized int updateOccurrenceRuleStepStatus(int iintOccurrenceId, String istrStatus) {
    	// The occurrence id is stored in programNumber so that validation log messages name it.
    	programNumber = iintOccurrenceId;
    	if(!validateStatusCode(istrStatus)) {
    		return -1;
    	}
    	queLog.push(new LogRecord(iintOccurrenceId, 6, istrStatus, 0));
    	return 0;
    }
	/* *** OCCURRENCE *******************************************************************************
	 * Pushes the status of an occurrence.
	 */
    public synchronized int updateOccurrenceStatus(int iintOccurrenceId, String istrStatus) {
    	programNumber = iintOccurrenceId;
    	if(!validateStatusCode(istrStatus)) {
    		return -1;
    	}
    	queLog.push(new LogRecord(iintOccurrenceId, 5, istrStatus, 0));
    	return 0;
    }
    

    public synchronized int updateScheduleJobStatus(int iintJobNumber, int step, String status) {
    	if(!validateStatusCode(status)) {
    		return -1;
    	}
    	float percent=0;
    	// Same percentage rule using the job's stepCount; for example, step 5 of 20 gives 25.
    	if(stepCount > 0)
    		percent = (step / stepCount)*100;
    	int perc = (int)percent;
    	queLog.push(new LogRecord(iintJobNumber, 2, status, perc));
    	return 0;
    }

    public synchronized int updateScheduleDefinition(int iintDefinitionId, long ilnNextRundate, String status) {
    	if(!validateStatusCode(status)) {
    		return -1;
    	}
    	LogRecord lobjLogRecord = new LogRecord(iintDefinitionId, 3, status, 0);
    	// Only a positive next run date is set on the record; zero or a negative value leaves it
    	// unset.
    	if (ilnNextRundate > 0)
    		lobjLogRecord.setNextRunDate(ilnNextRundate);
    	queLog.push(lobjLogRecord);
    	
    	return 0;
    }


	/**	Gets the version of this file. */
	public static String getVersion()throws Exception{
		return "18";
	}


}
