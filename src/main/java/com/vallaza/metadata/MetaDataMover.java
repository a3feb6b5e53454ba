package com.vallaza.metadata;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.exp.AMMetaDataExtractor;
import com.vallaza.metadata.exp.arc.XAEntityExtractor;
import com.vallaza.metadata.exp.secure.SecureExtractor;
import com.vallaza.metadata.exp.subset.SubSetExtractor;
import com.vallaza.metadata.imp.AMMetaDataLoader;
import com.vallaza.metadata.imp.arc.XAEntityLoader;
import com.vallaza.metadata.imp.arc.XAEntityRemover;
import com.vallaza.metadata.imp.secure.XsEntityRemover;
import com.vallaza.metadata.imp.subset.SubsetRemover;

import java.util.List;

/**
 * Static entry points that each build one extractor or loader per call and return its boolean
 * result. Imports turn any exception into a logged false, while exports let exceptions reach the
 * caller.
 */
public class MetaDataMover {
	
	//MetaData Extract Origin options
	public static final int ORIGIN_STANDARD = 1;
	public static final int ORIGIN_CUSTOM = 2;
	public static final int ORIGIN_ALL = 3;	
	
	//MetaData Compatibility options
	public static final int COMP_ARCHIVE = 2;
	public static final int COMP_ALL = 3;		
	
	//AMORIGIN value for Standard items
	public static final String STANDARD_ORIGIN = "0";
	
	
	
	
	/**
     * Arc MetaData Export
     * @param iintApplicationId Id of the Application being Extracted
     * @param arcEntities - list of entities to extract
     * @param istrFilePath -  Path where the export file will be created
     * @param originOption - indicates which entities should be extracted based on origin 
     *        as follows: Standard only, Custom only, or All. (Constants ORIGIN_*)
     * @param compOption - determines which hub entities are extracted, can specify all
     *                     defined hub entities COMP_ALL option or only those used by the hub
     *                     COMP_ARCHIVE
     * @param iobjLogger - logger
     * @param iobjConn   - connection
     */
    public static boolean exportEntities(int iintApplicationId ,
                                          List arcEntities,
                                          String istrFilePath,
                                          int originOption,
                                          int compOption,
                                          AMLogging iobjLogger,
                                          AMConnection iobjConn,
                                          boolean xmlArchiveEntity,
                                          String xmlFilePath){
    	
    	XAEntityExtractor xa = new XAEntityExtractor(istrFilePath, 
    			                                     iobjLogger, 
    			                                     originOption, 
    			                                     compOption, 
    			                                     iobjConn,
    			                                     xmlArchiveEntity,
    			                                     xmlFilePath);
    	// The extractor takes the application id as text, so the int is converted here; 42 becomes
    	// "42".
    	return (xa.xaEntityUnload(String.valueOf(iintApplicationId), arcEntities));
    } 
    
    
    
    /**
     * Arc Entity Import
     * @param istrFilePath - Path where the import file is located
     * @param iobjLogger - logger
     * @param iobjConn   - connection
     */
    public static boolean importEntities(String istrFilePath, 
    		                             AMLogging iobjLogger,
    		                             AMConnection iobjConn){
    	// The loader is built before anything is removed, so a failure in getConnection or in the
    	// loader constructor ends the import before removal starts.
    	try {
    	    XAEntityLoader parser = new XAEntityLoader(istrFilePath, iobjLogger,
    	    		                                   iobjConn.getConnection());

    	    XAEntityRemover xer = new XAEntityRemover(istrFilePath, iobjLogger, iobjConn);
    	    // Removal must report success before the file is parsed for inserts. On false, this
    	    // method returns false without inserting anything.
    	    if (!xer.xaEntityRemove()) {
    	    	return false;
    	    }

    	    return parser.runInsertParsing();

    	  } catch (Exception e) {
    	    // Only the message is logged, not the stack trace, and the caller just sees false.
    	    iobjLogger.error("importEntities failed in MetaDataMover class. "+e.getMessage());
    	  }
    	  return false;              
    }
    
    public static boolean importSecureEntities(String istrFilePath, 
            AMLogging iobjLogger,
            AMConnection iobjConn){
		try {
		XAEntityLoader parser = new XAEntityLoader(istrFilePath, iobjLogger,
		iobjConn.getConnection());
		
		// Same order as importEntities, with XsEntityRemover doing the removal step.
		XsEntityRemover xs= new XsEntityRemover(istrFilePath, iobjLogger, iobjConn);
		if (!xs.xaEntityRemove()) {
		return false;
		}
		
		return parser.runInsertParsing();
		
		} catch (Exception e) {
		iobjLogger.error("importEntities failed in MetaDataMover class. "+e.getMessage());
		}
		return false;
}
    
    public static boolean importSubsetEntities(String istrFilePath, 
            AMLogging iobjLogger,
            AMConnection iobjConn){
		try {
			XAEntityLoader parser = new XAEntityLoader(istrFilePath, iobjLogger,
					iobjConn.getConnection());

			// Same remove-then-insert order, with SubsetRemover doing the removal step.
			SubsetRemover sRemover = new SubsetRemover(istrFilePath, iobjLogger, iobjConn);
			if (!sRemover.xaEntityRemove()) {
				return false;
			}

			return parser.runInsertParsing();

		} catch (Exception e) {
			iobjLogger.error("importEntities failed in MetaDataMover class. "+e.getMessage());
		}
		return false;
    }    
    
    
    
    
    /**
     * AM MetaData Export
     * @param iintProductFamilyVersionId id of product family version for which meta data ids generated
     * @param istrFilePath - Path where the export file will be created
     * @param originOption - indicates which entities should be extracted based on origin 
     *        as follows: Standard only, Custom only, or All. (Constants ORIGIN_*)
     * @param iobjLogger - logger
     * @param iobjConn   - connection
     */
    public static boolean exportMetaData(int iintProductFamilyVersionId, 
    			                         String istrFilePath,
    			                         int originOption,
    			                         AMLogging iobjLogger,
    			                         AMConnection iobjConn, 
    			                         String directoryName){
    	
    	AMMetaDataExtractor mde = new AMMetaDataExtractor(istrFilePath, originOption, iobjLogger, iobjConn, directoryName);
    	return(mde.extractMetaData(iintProductFamilyVersionId));
    }    
    
    public static boolean importMetaData(String istrFilePath, 
            							 AMLogging iobjLogger,
				                         AMConnection iobjConn){

    	//using default max row number of 500
    	return(importMetaData(istrFilePath, 500, iobjLogger, iobjConn));
    }        
    
    /**
     * iintMaxRowNumber is handed to the loader as given, with no range check here.
     */
    public static boolean importMetaData(String istrFilePath,
    		                             int iintMaxRowNumber,
    		                             AMLogging iobjLogger,
			                             AMConnection iobjConn){

		try{	
			AMMetaDataLoader mdLoader = new AMMetaDataLoader(istrFilePath, 
					                                         iintMaxRowNumber, 
					                                         iobjLogger, 
					                                         iobjConn.getConnection());
			
			return(mdLoader.runInsertParsing());
		}
		catch (Exception e) {
            // Any exception, including one from getConnection, ends up here and is reported as
            // false.
            iobjLogger.error("importMetaData failed in MetaDataMover class. "+e.getMessage());
        }
		
		return (false); 
    }
    
    
    /**
     * Unlike exportSecureComponent, the application id is passed on as text without being parsed.
     */
    public static boolean exportSubsetComponent(String istrApplicationId,String pfv,
				   								String istrFilePath,
				   								int originOption,
				   								int compOption,
				   								AMLogging iobjLogger,
				   								AMConnection iobjConn){
    	
	SubSetExtractor extractor = new SubSetExtractor(istrFilePath,
							  		  					  	iobjLogger,
							  		  					  	originOption,
							  		  					  	compOption,
							  		  					  	iobjConn);
	
	
		return extractor.subsetUnload(istrApplicationId,pfv);
	
    }
    
    public  static boolean exportSecureComponent(String appId,List<Integer> secureEntities,
			String istrFilePath,int originOption,int compOption,
			AMLogging iobjLogger,AMConnection iobjConn){

			SecureExtractor extractor = new SecureExtractor(istrFilePath, 
							iobjLogger, 
							originOption, 
							compOption, 
							iobjConn);
									
			// Parsed only after the extractor is built. A null or non-numeric appId throws
			// NumberFormatException, which is not caught here.
			int intAppId = Integer.parseInt(appId);
							
			return extractor.secureApplicationUnload(intAppId,secureEntities);
			
		}
   
}
