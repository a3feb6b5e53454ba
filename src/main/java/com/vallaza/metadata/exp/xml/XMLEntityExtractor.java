package com.vallaza.metadata.exp.xml;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AbstractExtractor;
import com.vallaza.metadata.exp.ExportSQLLib;

import java.io.BufferedWriter;
import java.util.ArrayList;

public class XMLEntityExtractor extends AbstractExtractor  {
    // instance members
    private Boolean ilmEnabled;

    /**
     * Constructor for the XMLEntityExtractor.
     * 
     * @param  istrFileDir directory where the XML file will be created
     * @param  iobjLogger  logger
     * @param  iobjAMConn  connection
     */
    public XMLEntityExtractor(String istrFileDir, AMLogging iobjLogger, AMConnection iobjAMConn) {
        super(istrFileDir, iobjLogger, iobjAMConn);
    }

    public XMLEntityExtractor(BufferedWriter iobjBWriter, AMLogging iobjLogger, AMConnection iobjConn) {
        super(iobjBWriter, iobjLogger, iobjConn);
    }

    /**
     * Determine whether or not ILM (product 18) is installed. The result is cached.
     * 
     * @return true if ILM is enabled, else false.
     * @exception  Exception  if some error occurs, an Exception will be thrown
     */
    public boolean isIlmEnabled() throws Exception {
        if (ilmEnabled==null) {
            String lstrSql=ExportSQLLib.getStatement("am_products")+" WHERE PRODUCT_ID = 18";
            ArrayList lobjProducts=getEntries(lstrSql);
            if (lobjProducts != null && lobjProducts.size() != 0) ilmEnabled = new Boolean(true);
            else ilmEnabled = new Boolean(false);
        }
        
        return ilmEnabled.booleanValue();
    }
    
    /**
     * @param  entityId  the XML entity id.
     * @return  an ArrayList containing the XML entity
     * @exception  Exception  if some error occurs, an Exception will be thrown
     */
    public ArrayList getXmlEntity(String entityId) throws Exception {
        String lstrSql=ExportSQLLib.getStatement("xml_entities")+" WHERE ENTITY_ID = "+entityId;        
        return getEntries(lstrSql);
    }
    
    /**
     * @param  entityId  the ID of the entity that is being exported.
     * @return  an ArrayList containing the parameters of the entity
     * @exception  Exception  if some error occurs, an Exception will be thrown
     */
    public ArrayList getEntityParams(String entityId) throws Exception {
        String lstrSql=ExportSQLLib.getStatement("xml_entity_params")+" WHERE ENTITY_ID = "+entityId;        
        return getEntries(lstrSql);
    }
    
    /**
     * @param  istrColumnsId  unique id of the columns whose XML lookups will be retrieved.
     * @return  an ArrayList containing the XML lookup(s)
     * @exception  Exception  if some error occurs, an Exception will be thrown
     */
    public ArrayList getXMLLkps(String istrColumnsId) throws Exception {
        String lstrSql=ExportSQLLib.getStatement("xml_lookups")+" WHERE META_COLUMN_ID = "+istrColumnsId;        
        return getEntries(lstrSql);
    }
    
    /**
     * @param  istrLkpId  unique id of the XML lookup whose XML lookup display columns will be retrieved.
     * @return  an ArrayList containing the XML lookup display columns
     * @exception  Exception  if some error occurs, an Exception will be thrown
     */
    public ArrayList getXMLLDCs(String istrLkpId) throws Exception {
        String lstrSql=ExportSQLLib.getStatement("xml_lookup_display_columns")+" WHERE LOOKUP_ID = "+istrLkpId;        
        return getEntries(lstrSql);
    }

}
