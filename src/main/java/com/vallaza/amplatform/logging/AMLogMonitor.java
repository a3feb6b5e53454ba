/*
 * Looks up the logging queue registered as "file" through the LogQueueFactory singleton; connect
 * returns true only when that queue exists and reports itself configured.
 */
package com.vallaza.amplatform.logging;

import com.vallaza.amplatform.logging.appender.AbstractQueueWriter;
import com.vallaza.amplatform.logging.appender.LogQueueFactory;

public class AMLogMonitor
{
    private AbstractQueueWriter queLog;

    public boolean connect(){
        LogQueueFactory factory = LogQueueFactory.getInstance();
        queLog=factory.getQueue("file");
        if (queLog!=null && queLog.isConfigured())
            return true;
        else
            return false;
    }

    /**    Gets the version of this file. */
    public static String getVersion()throws Exception{
        return "1";
    }
}
