package com.vallaza.amplatform.preProcess;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AppliAssert;

/**
 * AMPreProcessorAbs.
 * 
 * 
 */
public abstract class AMPreProcessorAbs {

    private static AMLogging gobjLog =
            AMLogManager.createLogger("platLog");

    /**
     * get version.
     * 
     * @return version
     * @exception Exception .
     */
    public static String getVersion() throws Exception {
        return "3";
    }

    /**
     * pre process SQL before executing.
     * 
     * @param SQLStr .
     * @return String .
     * @exception Exception.
     */
    public String preProcess(final String SQLStr) throws Exception {
        // The default leaves the SQL unchanged. AppliAssert.ASSERT is the only processing, and any
        // exception it throws is logged and passed on to the caller.
        try {
            AppliAssert.ASSERT(SQLStr);
            return SQLStr;
        } catch (Exception ex) {
            gobjLog.error("Method preProcess(String SQLStr) Failed!",
                ex.fillInStackTrace());
            throw ex;
        }

    }

    /**
     * Replace function in sql which connects with db.
     * 
     * @param istrSQL the input sql.
     * @param dbName db name for function.
     * @param prodSchema product schema.
     * @return the sql after replacing function.
     * @exception Exception.
     */
    public String replaceFunctionDbName(final String istrSQL,
            final String dbName, final String prodSchema) throws Exception {
        // This is also a pass-through: dbName and prodSchema are ignored here.
        // AMSQLServerpreProcessor overrides this method to qualify function calls with a database
        // name.
        try {
            AppliAssert.ASSERT(istrSQL);
            return istrSQL;
        } catch (Exception ex) {
            gobjLog.error("Method preProcess(String SQLStr) Failed!",
                ex.fillInStackTrace());
            throw ex;

        }
    }

    /**
     * main .
     * 
     * @param args
     */
    public static void main(String[] args) {
    }

}
