/*
 * Looks up SQL text by label in an XML file whose path comes from
 * AMDBStatementRepositoryFactory.getXMLFilePath. Each single-label lookup reopens and parses the
 * file, selects the stat element whose label attribute matches, and returns its CDATA. The array
 * overload runs that lookup once per label. One shared instance is created on first call to the
 * synchronized createStatementRepository. The statement bean argument plays no part in the lookup.
 */
package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.xml.AMXML;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AMXMLStatementRepository implements AMDBStatementRepositoryI
{
   private static HashMap gobjHM;
   private static String gstrLoggerName = "platLog";
   

   private static AMLogging gobjStatementLogger = AMLogManager.createLogger(gstrLoggerName);
   private static AMXMLStatementRepository gobjAMXMLStatementRepository;

   /**
    * Private, so the only way to get an instance is createStatementRepository; it resets the
    * static map each time it runs.
    */
   private AMXMLStatementRepository(){
                gobjHM = new HashMap();
   }

   public ArrayList getStatementText(String[] istrLabels,AMDBStatementBean iobjAMDBSB)throws AMDBException{
          ArrayList larrSqls = new ArrayList();
          // Results keep the label order, so index i of the list holds the SQL for istrLabels[i];
          // an empty array gives an empty list, and the first failing label aborts the whole call.
          for(int i=0;i<istrLabels.length;i++){
              larrSqls.add(i,getStatementText(istrLabels[i],iobjAMDBSB));
           }
       return larrSqls;
   }

   public String getStatementText(String istrLabel,AMDBStatementBean iobjAMDBSB)throws AMDBException{
        String lstrText = "";
        try{
            String lstrFilePath = AMDBStatementRepositoryFactory.getXMLFilePath();
            // An empty path is rejected before any file is opened; this exception is caught below
            // and wrapped again.
            if(lstrFilePath.equals("")){
                throw new AMDBException("AMXMLStatementRepository getStatementText xml file path is empty!");
            }
            AMXML lobjAMXML = new AMXML(new FileInputStream(lstrFilePath));
            // The label is placed inside single quotes in the XPath, e.g. label "getUser" selects
            // /sql/stat[@label='getUser'].
            lstrText = lobjAMXML.getCData(lobjAMXML.selectSingleNode("/sql/stat[@label='"+istrLabel+"']"));
        }catch(Exception ex){
            throw new AMDBException(ex,"AMXMLStatementRepository getStatementText fail!");
        }
        return lstrText;
   }

   public String getStatementText(String istrLabel,AMDBStatementBean iobjAMDBSB,AMDBStatementBean iobjAMDBTSB)throws AMDBException
   {
           return null;
   }

   /**
    * Synchronized so that concurrent first calls cannot build two instances.
    */
   public static synchronized AMXMLStatementRepository createStatementRepository(){
     if(gobjAMXMLStatementRepository == null){
        gobjAMXMLStatementRepository = new AMXMLStatementRepository();
     }
     return gobjAMXMLStatementRepository;
   }
   private String getClassName()
   {
	     return this.getClass().getName();
   }
   public static String getVersion() throws Exception
   {
	     return "4";
   }
}
