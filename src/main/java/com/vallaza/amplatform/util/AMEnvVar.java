package com.vallaza.amplatform.util;

/**
 * Access to the environment variables of the process.
 */
public class AMEnvVar
{
	/**
	 * @param istrName the name of the variable
	 * @return its value, or null if it is not set
	 */
	public static String getenv(String istrName)
	{
		return System.getenv(istrName);
	}
}
