/*
 * Turns strings into numbers and compares dotted release strings one numeric component at a time.
 * It returns 1, 0 or -1 in the way the comment on releaseCompare describes.
 */
package com.vallaza.amplatform.util;

import java.util.StringTokenizer;

public class AMTypeUtil
{
    public static int toNum(String value) throws NumberFormatException
    {
    	return Integer.parseInt(value);
    }  
    
    /*
     * 	Compare two dotted releases (value1 and value2).
     *	The following values can be returned:
     *	value1 > value2 ==> 1
     *	value1 == value2 ==> 0
     *	value1 < value2 ==> -1
     */
	public static int releaseCompare(String Value1, String Value2) throws Exception
    {
		int lintNum1 = 0;
		int lintNum2 = 0;
		
		StringTokenizer lstrRel1 = new StringTokenizer(Value1, ".");
		StringTokenizer lstrRel2 = new StringTokenizer(Value2, ".");

		while (lstrRel1.hasMoreTokens() && lstrRel2.hasMoreTokens() )
		{
			try
			{
				// Both tokens are parsed before any comparison, so "1.02" equals "1.2". Any
				// non-numeric component, such as "1.a", is rethrown as a plain Exception.
				lintNum1 = Integer.parseInt(lstrRel1.nextToken());
				lintNum2 = Integer.parseInt(lstrRel2.nextToken());
			}
			catch (NumberFormatException nfe)
			{
				throw new Exception("Error in validating release." +
					"  Invalid release specification");
			}
			if (lintNum1 > lintNum2)
				return 1 ;
			if (lintNum1 < lintNum2)
				return -1 ;
		}
	
		// When the shared components are equal, the longer release wins even if its extra parts
		// are zero. For example, "1.2.0" against "1.2" gives 1. Two empty strings have no tokens
		// and give 0.
		if (lstrRel1.hasMoreTokens())
			return 1 ;
		
		if (lstrRel2.hasMoreTokens())
			return -1 ;
		
		return 0 ;
	}
 
	/* ----------------------------------------- */
	
	private String getClassName()
	{
	   return this.getClass().getName() ;
	} 
		
	static public String getVersion() throws Exception {
		return "1" ;
	}
} // end AMTypeUtil class
