package com.vallaza.amplatform.amdbstatement;

/**
 * AMDBBindVariable is class used for creating binding variables.
 */
public class AMDBBindVariable
{
	/**
	 * Holds any Object when built with the one-argument constructor, but setValue only accepts a
	 * String.
	 */
	private Object gobjValue;
	/**
	 * Stays null when built with the one-argument constructor.
	 */
	private String gstrType;
	
	public static String getVersion()throws Exception {
		return "2";
	}
	

	/**
	 * Constructor for setting the value of the bind variable
	 *
	 * @param iobjValue - the value for binding variable
	 */

	AMDBBindVariable(Object iobjValue)
	{
		gobjValue = iobjValue;
	}

	/**
	 * Constructor for setting value and type (based on JDBC data types) of the
	 * bind variable
	 *
	 * @param istrValue - the value for binding variable
	 * @param istrType - the type of bind variable
	 */
	AMDBBindVariable(String istrValue, String istrType)
	{
		setType(istrType);
		setValue(istrValue);
	}

	/**
	 * Method for returning the value of the bind variable
	 *
	 * @return Object - Value of the bind variable
	 */
	Object getStrValue()
	{
		// Returns the stored Object as is; it is a String only when set through setValue or the
		// two-argument constructor.
		return gobjValue;
	}

	/**
	 * Method for setting the type of the object (bind variables) based on JDBC
	 * data types
	 *
	 * @param istrType - the type for the bind variable
	 */
	void setType(String istrType)
	{
		gstrType = istrType;
	}

	/**
	 * Method for getting the type of the bind variable
	 *
	 * @return String - the type of bind variable
	 */
	String getType()
	{
		return gstrType;
	}

	/**
	 * Method for setting the value of the bind variable
	 *
	 * @param iobjValue - the value for binding variable
	 */
	void setValue(String iobjValue)
	{
		gobjValue = iobjValue;
	}
}
