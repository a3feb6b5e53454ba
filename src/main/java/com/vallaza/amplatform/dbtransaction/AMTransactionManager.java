package com.vallaza.amplatform.dbtransaction;

import org.objectweb.jotm.Jotm;
import org.objectweb.transaction.jta.TMService;

/**
 * Process-wide holder for the transaction manager factory. It holds no state, and each createTM
 * call returns a new service.
 */
public class AMTransactionManager {

    private static AMTransactionManager gobjAMTM = null;

    private AMTransactionManager() {
    }

    /**
     * This factory method uses the Singleton pattern to ensure that only one AMTransactionManager object is created per
     * process instance.
     */
    public static synchronized AMTransactionManager newInstance() {
        if (gobjAMTM == null)
            gobjAMTM = new AMTransactionManager();
        return gobjAMTM;
    }

    /**
     * This factory method creates and returns a TMService instance. It builds a Jotm object with the constructor
     * invoked with the boolean flags "true, false" which specify that the created object is meant to work in
     * non-distributed mode without using RMI.
     */
    public TMService createTM() throws Exception {
        return new Jotm(true, false);
    }
}
