package com.vallaza.amplatform.amdbstatement;

/**
 * The <b>AMDBSubVariable</b> class holds a <em>key and string value</em> associated to 
 * a statement with a given <em>SQL Label</em>.
 * <p>
 *
 * @see AMDBStatement
 * @see AMDBContext
 * @see AMDBStatementRepository
 */

public class AMDBSubVariable {
    /**
     * Used as the key in AMDBStatementStructure's sub variable map when the variable is added.
     */
    private String gstrLabel;
    private String gstrValue;

    /*****************************************************************************
     Function: AMDBSubVariable
     Description: This function creates an instance of sub variable object
     Parameters:  istrLabel - Argument of type string to access value
                  istrValue - Argument of String value
     Returns:  Object

     *****************************************************************************/
    public AMDBSubVariable(String istrLabel, String istrValue) {
        super();
        setGstrLabel(istrLabel);
        setGstrValue(istrValue);
    }

    /*----------------------------------------------------------------------------
    Function: getVersion()
    Description:    Get Version for this class
    Parameters:      none
    Returns:          version as sring
    /*---------------------------------------------------------------------------*/
    public static String getVersion() throws Exception {
        return "2";
    }

    /*****************************************************************************
     Function: getGstrLabel
     Description: This function returns the key for this sql variable
     Parameters:  none
     Returns:  String

     *****************************************************************************/
    public String getGstrLabel() {
        return gstrLabel;
    }

    /*****************************************************************************
     Function: setGstrLabel
     Description: This function defines the key for this sql variable
     Parameters:  istrLabel
                         a label to be associated to this sql variable
     Returns:  none
     *****************************************************************************/
    public void setGstrLabel(String istrLabel) {
        // Changing the label after the variable was added to an AMDBStatementStructure leaves it
        // stored under the old key.
        this.gstrLabel = istrLabel;
    }

    /*****************************************************************************
     Function: getGstrValue
     Description: This function retrieves the value associated to this sql variable
     Parameters:  none
     Returns:  String

     *****************************************************************************/
    public String getGstrValue() {
        return gstrValue;
    }

    /*****************************************************************************
     Function: setGstrValue
     Description: This function defines a string value to be associated to this sql variable
     Parameters:  istrValue
                         a string value to be associated to this sql variable
     Returns:  none
     *****************************************************************************/
    public void setGstrValue(String istrValue) {
        // Stored as given; null is accepted.
        this.gstrValue = istrValue;
    }

}
