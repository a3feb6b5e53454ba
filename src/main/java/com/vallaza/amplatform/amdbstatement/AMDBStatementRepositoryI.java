/*
 * Lookup contract for SQL text by label: one label with a single bean, one label with home and
 * target beans, or an array of labels.
 */
package com.vallaza.amplatform.amdbstatement;

import java.util.ArrayList;

public interface AMDBStatementRepositoryI {

    public String getStatementText(String istrLabel, AMDBStatementBean iobjAMDBSB) throws AMDBException;

    public String getStatementText(String istrLabel, AMDBStatementBean iobjAMDBSB, AMDBStatementBean iobjAMDBTSB) throws AMDBException;

    public ArrayList getStatementText(String[] istrLabels, AMDBStatementBean iobjAMDBSB) throws AMDBException;

}
