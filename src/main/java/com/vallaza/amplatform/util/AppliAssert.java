/*
 * Checks arguments for null through a static assertion that throws IllegalArgumentException, and
 * reports a fixed version string.
 */
package com.vallaza.amplatform.util;

public class AppliAssert
{
	
    public static void ASSERT(Object CheckObj)  throws IllegalArgumentException
    {
         // Only null fails here; empty strings, zero and other values pass.
         if(CheckObj == null) 
         {
            throw new IllegalArgumentException("Argument is null!");
         }
    }
    

    
	public  AppliAssert(){}
	
	
	 public String getClassName()
	    {
	        return getClass().getName();
	    }

	    public static String getVersion()
        	throws Exception
	    {
	        return "2";
	    }
	
	
	public static void main(String[] args) 
	{
	}

}
