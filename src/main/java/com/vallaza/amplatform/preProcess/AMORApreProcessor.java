/*
 * Preprocessor the factory creates for the ORACLE type. It adds no rewriting of its own, so
 * statements go through the base-class check and come back as given.
 */
package com.vallaza.amplatform.preProcess;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

/**
 * ORACLE preProcessor.
 * 
 * 
 */

public class AMORApreProcessor extends AMPreProcessorAbs {

    private static AMLogging gobjLog =
            AMLogManager.createLogger("platLog");

    /**
     * get version.
     * 
     * @return version
     * @exception Exception.
     */
    public static String getVersion() throws Exception {
        return "2";
    }

    /**
     * main .
     * 
     * @param args
     */
    public static void main(String[] args) {

    }

    /**
     * Delegates to the base class, which asserts the SQL and returns it unchanged.
     */
    public String preProcess(String SQLStr) throws Exception {
        return super.preProcess(SQLStr);
    }

}
