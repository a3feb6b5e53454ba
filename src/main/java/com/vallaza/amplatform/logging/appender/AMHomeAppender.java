package com.vallaza.amplatform.logging.appender;

import com.vallaza.amplatform.dbknowledge.AMDatabaseType;
import com.vallaza.amplatform.dbknowledge.DBLocation;

import java.util.HashMap;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Turns events whose text starts with "[job]" into LogRecords and pushes them onto the shared log
 * queue.
 */
public class AMHomeAppender extends AppenderSkeleton {
	public static final String COMMIT_OPTION = "commit";
	public static final String QUEUE_OPTION = "queue";
	private AbstractQueueWriter queLog = null;
	/**
	 * Maps each job number to the last sequence number used for it.
	 */
	private HashMap jobMap = new HashMap();

	public AMHomeAppender(
		AMDatabaseType dbType,
		DBLocation dbLoc,
		String user,
		String password)
		throws Exception {
		LogQueueFactory factory = LogQueueFactory.getInstance();
		// The factory keeps one queue per process, so all home appenders share it. open runs only
		// while the queue has no JdbcLogger.
		queLog = factory.getQueue(LogQueueFactory.FILE_QUEUE);
		if (!queLog.isConfigured())
			queLog.open(dbType, dbLoc, user, password);
	}

	public AbstractQueueWriter getQueue() {
		return queLog;
	}

	public void startJob(int jobNumber) throws Exception {
		// Job numbers must be positive and not already started. endJob frees a number for reuse.
		if (jobNumber <= 0)
			throw new Exception(
				"Job number " + jobNumber + " passed to startJob is invalid");
		Integer intJobNumber = new Integer(jobNumber);
		if (jobMap.get(intJobNumber) != null)
			throw new Exception(
				"Job number " + jobNumber + " was previously started");
		jobMap.put(intJobNumber, new Integer(0));
	}
	public void endJob( int jobNumber )
	{
		jobMap.remove(new Integer(jobNumber) );
	}
	/* (non-Javadoc)
	 * @see org.apache.log4j.AppenderSkeleton
	 * #append(org.apache.log4j.spi.LoggingEvent)
	 */
	protected void append(LoggingEvent logEvent) {
		
		String msg = this.layout.format(logEvent);
		int index, seqNumber;
		if (msg.startsWith("[")) {
			index = msg.indexOf("]");
			// The "]" must come before position 8, so job numbers have 1 to 6 digits. For example,
			// "[42] hello" gives job 42 and message "hello". A tag that is not numeric makes new
			// Integer throw, and the event is ignored.
			if (index != -1 && index != 1) {
				if (index < 8) {
					String sJob = msg.substring(1, index);
					Integer iJob;
					try {
						iJob = new Integer(sJob);
					} catch (NumberFormatException nfe) {
						return;
					}
					int jobNumber = iJob.intValue();
					Integer seq = (Integer) jobMap.get(iJob);
					if (seq == null)
						seq = Integer.valueOf("9999");
					seqNumber = seq.intValue() + 1;
					seq = new Integer(seqNumber);
					jobMap.put(iJob, seq);

					msg = msg.substring(Math.min(index + 2, msg.length()));
					queLog.push(new LogRecord(jobNumber, LogRecord.MSGTYPE_LOG, seqNumber, msg));
					String[] stackTrace = logEvent.getThrowableStrRep();
					if (stackTrace != null && stackTrace.length > 0) {
						for (int i = 0; i < stackTrace.length; i++) {

							// Stack trace lines are pushed with the same sequence number as their
							// message.
							queLog.push(new LogRecord(jobNumber, LogRecord.MSGTYPE_LOG, seqNumber, stackTrace[i]));
						}

					}
				}
			}
		}
	}
	public void finalize() {
		super.finalize();

	}

	/**
	 * We do not reads options. The activateOptions dosn't
	 * do anything for this appender
	 */
	public void activateOptions() {
	}

	/**
	 * AMHomeAppender does not create a layout .
	 */
	public boolean requiresLayout() {
		// append still formats through this.layout, so a layout must be set. setHomeAppender sets
		// one.
		return false;
	}

	/**
	 * Waits until the queue has been drained, stops the JdbcLogger writing it, then closes it.
	 */
	public void close() {
		
		// Polls every 500 ms. close does not return until something drains the queue to zero.
		while ( queLog.getCount() > 0 )
		{
			try
			{
				Thread.sleep(500);
			} catch ( InterruptedException ex )
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		queLog.closeQueueProcessor();
		queLog.close();
		
		
	}

	public String[] getOptionStrings() {
		return new String[] { COMMIT_OPTION, QUEUE_OPTION };
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.log4j.spi.OptionHandler#setOption(java.lang.String, java.lang.String)
	 */
	public void setOption(String _option, String _value) {
		if (_option == null || _value == null)
			return;
		_option = _option.trim();
		_value = _value.trim();
		if (_option.length() == 0 || _value.length() == 0)
			return;
		if (_option.equals(COMMIT_OPTION)) {
			// the commit option is accepted but ignored
		} else if (_option.equals(QUEUE_OPTION)) {
			LogQueueFactory factory = LogQueueFactory.getInstance();
			// The factory returns its existing queue if it has one, so this value counts only on
			// the factory's first call.
			queLog = factory.getQueue(_value);
		}

	}
	public static String getVersion() throws Exception {
		return "15" ;
	}

}
