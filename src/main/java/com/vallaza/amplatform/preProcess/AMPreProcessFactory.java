/*
 * Turns a database type name into a preprocessor instance by looking up a class name and creating
 * that class by reflection, so callers get an AMPreProcessorAbs without naming the subclass. Each
 * call rebuilds the lookup table and returns a new instance. Any failure is logged and rethrown to
 * the caller.
 */
package com.vallaza.amplatform.preProcess;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AppliAssert;

import java.util.HashMap;

/**
 * PreProcessor factory.
 * 
 *
 */
public class AMPreProcessFactory {

    private static AMLogging gobjLog =
            AMLogManager.createLogger("platLog");

    /**
     * get PreProcessorAbs object .
     * 
     * @param DBType 
     * @return AMPreProcessorAbs
     * @exception Exception
     */
    public static AMPreProcessorAbs getPreProcessor(final String DBType) throws Exception {
        Class newclass = null;

        // map database types to the names of their preprocessor classes.
        HashMap map = new HashMap();

        // Keys are the exact type strings callers must pass. Each value must name a subclass of
        // AMPreProcessorAbs, or the cast on the return line fails.
        map.put("DB2", "com.vallaza.amplatform.preProcess.AMDB2preProcessor");
        map.put("DB27", "com.vallaza.amplatform.preProcess.AMDB27preProcessor");
        map.put("ORACLE", "com.vallaza.amplatform.preProcess.AMORApreProcessor");
        map.put("MICROSOFT_SQL_SERVER", "com.vallaza.amplatform.preProcess.AMSQLServerpreProcessor");
        try {
            AppliAssert.ASSERT(DBType);
            // Lookup is by exact key, so an unmapped or differently cased type such as 'oracle'
            // gives null here, and Class.forName then throws; the catch below logs and rethrows
            // that.
            String ClassName = (String) map.get(DBType);
            newclass = Class.forName(ClassName);
            // Class.newInstance needs an accessible no-argument constructor; the mapped subclasses
            // shown have only the implicit one.
            return (AMPreProcessorAbs) newclass.newInstance();

        } catch (Exception ex) {
            gobjLog.error("Factory getPreProcessor(AMConnection amconn) Failed!",
                ex);
            throw ex;
        }

    }

    /**
     * get version.
     * 
     * @return version
     * @exception Exception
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

}
