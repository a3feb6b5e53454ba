/*
 * Preprocessor the factory creates for the DB27 type. Unlike its siblings, it does not defer to
 * the base class: it hands the SQL to AMSQLParse.convert, logs the converted statement and returns
 * it.
 */
package com.vallaza.amplatform.preProcess;

import com.vallaza.amplatform.dbutil.AMSQLParse;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;

/**
 * DB27 preProcessor.
 * 
 * 
 */
public class AMDB27preProcessor extends AMPreProcessorAbs {
    private static AMLogging gobjLog =
            AMLogManager.createLogger("platLog");

    /**
     * get version.
     * 
     * @return version
     * @exception Exception.
     */
    public static String getVersion() throws Exception {
        return "1";
    }

    /**
     * main .
     * 
     * @param args
     */
    public static void main(String[] args) {
    }

    /**
     * A new AMSQLParse is built on every call, so no parser instance is shared between calls. The
     * logged text is the converted SQL, not the input.
     */
    public String preProcess(String SQLStr) throws Exception {
        AMSQLParse par = new AMSQLParse();
        String ostmt;
        ostmt = par.convert(SQLStr);
        gobjLog.info("db2:preProcess sql:" + ostmt);
        return ostmt;

    }

}
