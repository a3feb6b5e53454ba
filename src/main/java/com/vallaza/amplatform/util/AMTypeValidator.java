package com.vallaza.amplatform.util;

import java.io.File;

public class AMTypeValidator
{
    public static boolean isEmailAddress(String value)
    {
        // A null value throws NullPointerException. Surrounding whitespace is ignored.
        value = value.trim();
        if(value.length() <= 0)
           return false;
        int atSign = 0;
        int dotSign = 0;
        if ( ( (atSign = value.indexOf('@')) > 0)
           && ((dotSign = value.lastIndexOf('.')) > 0)
           && (dotSign > atSign + 1)
           && (dotSign < value.length() - 1)
           )
           return true;
	    else
	       return false;
    }  
    
    public static boolean isInteger(String value)
    {
        try
        {
        	// Values outside the int range, such as "3000000000", give false, and so does null.
        	Integer.parseInt(value);
            return true;
        }
        catch( NumberFormatException nfe ) // Catches both floating point and actual non-valid numbers
        {
            return false;
        }
    }  
  
    public static boolean isFloat(String value)
    {
        try
        {
        	// Accepts Java float syntax, so "1e3", "2f", "NaN" and "Infinity" pass. Null gives
        	// false.
        	Float.valueOf(value).floatValue();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }  

    /*
     * 	Validates a Windows Directory
     *	Conditions:
     *		Letter Drive
     *		Colon
     *		Backslash
     *		Names of letters, digits, dashes, dots, spaces or underscores
     */
	public static boolean isWindowsDirectory(String lstrSrcDir)
	{
		// Paths longer than 255 characters are rejected.
		if(lstrSrcDir.length() > 255)
		{
			return false;
		}
		//Get the Colon Position
		int lintColonPos = lstrSrcDir.indexOf(':');
		// Requires a "X:\" prefix with a letter drive.
		if(lintColonPos == 1)
		{
			//Get the first slash position
			int lintSlashPos = lstrSrcDir.indexOf('\\');
			if(lintSlashPos == 2)
			{
				//Make sure the Drive is a Letter Drive
				if((lstrSrcDir.charAt(0) >= 'a' && lstrSrcDir.charAt(0) <= 'z') ||
								(lstrSrcDir.charAt(0) >= 'A' && lstrSrcDir.charAt(0) <= 'Z'))
				{
					boolean bContinue = true;
					int lintPos = 2;
					String lstrTemp;
					while(bContinue)
					{
						// Each pass starts on a backslash. Empty segments match the * pattern, so
						// "C:\" and "C:\a\\b" pass.
						if(lstrSrcDir.charAt(lintPos) != '\\')
						{
							return false;
						}
						lintPos++;
						//Find next slash
						lintSlashPos = lstrSrcDir.indexOf('\\', lintPos);
						if(lintSlashPos == -1)
						{
							bContinue = false;
							lintSlashPos = lstrSrcDir.length();
						}
						//Get the string between the Slashes
						lstrTemp = lstrSrcDir.substring(lintPos, lintSlashPos);
						//Ensure it only contains letters, digits, dashes, dots, spaces and underscores
						if(!lstrTemp.matches("^[-a-zA-Z0-9. _]*$"))
						{
							return false;
						}
						// The next pass starts on the slash just found.
						lintPos = lintSlashPos;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}

    /*
     * 	Validates a Unix Directory
     *	Conditions:
     *		Slash
     */
	public static boolean isUnixDirectory(String lstrSrcDir)
	{
		if(lstrSrcDir.length() > 255)
		{
			return false;
		}
		//Find the Slash position
		int lintSlashPos = lstrSrcDir.indexOf('/');
		// Only the leading '/' is checked; the rest of the path is not inspected.
		if(lintSlashPos == 0)
		{
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
    /*
     * 	Validates directory based on underlying OS.
     */
	public static boolean isDirectory(String lstrSrcDir)
	{
		File x;
		// Relative paths are resolved against the working directory first. On non-Windows systems
		// this always yields a leading '/', so only the length check can fail.
		x = new File(lstrSrcDir);
        int lintWindows;                
		// Matches "Windows" anywhere in os.name, unlike the prefix test in
		// AMSysProperties.isWindows.
		lintWindows = AMSysProperties.getOSName().indexOf("Windows");
        if (lintWindows != -1)
        {
        	return isWindowsDirectory(x.getAbsolutePath());
	    }
		else
			return isUnixDirectory(x.getAbsolutePath());
	}
	
    /*
     * 	Validates either a Unix or Windows directory.	Used in the case
     *  of cross platform validation.
     */
	public static boolean isAnyDirectory(String value)
	{
		// Tries the Windows rules first, then the Unix rules.
		if (isWindowsDirectory(value))
			return true;

		if (isUnixDirectory(value))
			return true;
		
		return false;
	}
 	/* ----------------------------------------- */
	
	private String getClassName()
	{
	   return this.getClass().getName() ;
	} 

	static public String getVersion() throws Exception {
		return "1" ;
	}

} // end AMTypeValidator class
