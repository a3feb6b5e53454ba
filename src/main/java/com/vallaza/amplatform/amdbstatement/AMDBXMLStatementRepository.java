package com.vallaza.amplatform.amdbstatement;

/**
 * Holds only a version and a class-name helper; it does not implement AMDBStatementRepositoryI.
 */
public class AMDBXMLStatementRepository
{

     private String getClassName() {
	return this.getClass().getName();
     }

     /*----------------------------------------------------------------------------
     Function: getVersion()
     Description:    Get Version for this class
     Parameters:      none
     Returns:          version string
     /*---------------------------------------------------------------------------*/
     public static String getVersion() throws Exception {
         return "1";
     }

}
