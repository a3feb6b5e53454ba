package com.vallaza.amplatform.preProcess;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

/**
 * DB2 preProcessor.
 * 
 * 
 */
public class AMDB2preProcessor extends AMPreProcessorAbs {

    private static AMLogging gobjLog =
            AMLogManager.createLogger("platLog");

    /**
     * get version.
     * 
     * @return version
     * @exception Exception.
     */
    public static String getVersion() throws Exception {
        return "4";
    }

    /**
     * main .
     * 
     * @param args
     */
    public static void main(String[] args) {

    }

    /**
     * pre process SQL before executing.
     * 
     * @param SQLStr .
     * @return String .
     */
    public String preProcess(String SQLStr) throws Exception {
        // Nothing here is DB2-specific. The base class checks the input with AppliAssert and
        // returns it unchanged, so the statement runs as written.
        return super.preProcess(SQLStr);
    }

}
