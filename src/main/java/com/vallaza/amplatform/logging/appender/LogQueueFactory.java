/*
 * Process-wide singleton that hands every caller the same queue writer, built on first request as
 * a memory or file queue.
 */
package com.vallaza.amplatform.logging.appender;

public class LogQueueFactory {
	
   private static LogQueueFactory factory = new LogQueueFactory() ;
   public static final String MEMORY_QUEUE = "memory" ;
   public static final String FILE_QUEUE = "file" ;
   private AbstractQueueWriter writerQ = null ; 
	
   private LogQueueFactory()
   {
   }	
   
   public static LogQueueFactory getInstance() 
   {
   	 return factory ;
   }
   
   public synchronized 
   AbstractQueueWriter getQueue(String type )
   {
   	// The first successful call fixes the type; later calls return that queue whatever type they
   	// pass.
   	if ( writerQ == null )
   	{
	   	if ( type.equals(MEMORY_QUEUE) )
	   		 writerQ = new QueMemoryWriter() ;
	    else if ( type.equals(FILE_QUEUE) )
	    	         writerQ = new QueFileWriter() ;
	    else return null ;
   	}
   	return writerQ ;	
   }
   public static
   String getVersion() 
   throws Exception
   {
      return "4" ;	
   }
}
