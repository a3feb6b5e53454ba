package com.vallaza.amplatform.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;

public class AMRuntimeEnv
{
    /**
     * Add a path to the classpath for the current run only.
     * 
     * @param path - path to be added.
     */
	public static void addToClassPath (String path)
	{
		try
		{
			ClassPathExtender.addFile(path);
		}
		catch (IOException iex)
		{
			// invalid classpath entries are ignored
		}
	}
	
    /**
     * Show classpath.
     * 
     * @return classpath.
     */
	public static String getClassPath ()
	{
	    URL [] urls = getSystemURLs();
	    String classpath = "";
	    for (int i = 0; i < urls.length; i++)
	    {
	        // Entries are the URL file parts, joined with the platform separator and with no
	        // trailing separator. An empty loader gives "".
	        classpath += urls[i].getFile();
	        if (i < (urls.length - 1))
	        	classpath += File.pathSeparator;
	    }	
	    return classpath;
	}	
	
    /**
     * Is path on the classpath?
     * 
     * @param path - path to be checked.
     * @return true if path is on the classpath.
     */
	public static boolean isOnClassPath (String path)
	{
		// Windows paths compare case-insensitively. The argument must match the URL file part
		// exactly, with no normalisation.
		boolean bWindows = AMSysProperties.isWindows();
	    URL [] urls = getSystemURLs();
	    for (int i = 0; i < urls.length; i++)
	    {
	    	if (bWindows)
	    	{
	    		if (urls[i].getFile().equalsIgnoreCase(path))
	    			return true;
	    	}
	    	else
	    	{
	    		if (urls[i].getFile().equals(path))
	    			return true;	    			
	    	}
	    }	
	    return false;
	}	
	
    /**
     * The entries of the system class loader. Since Java 9 that loader is no URLClassLoader, so
     * the entries are then taken from java.class.path, made absolute.
     */
	private static URL [] getSystemURLs ()
	{
	    ClassLoader sysloader = ClassLoader.getSystemClassLoader();
	    if (sysloader instanceof URLClassLoader)
	    	return ((URLClassLoader) sysloader).getURLs();
	    StringTokenizer strTok = new StringTokenizer(System.getProperty("java.class.path", ""), File.pathSeparator);
	    URL [] urls = new URL[strTok.countTokens()];
	    try
	    {
	    	for (int i = 0; i < urls.length; i++)
	    		urls[i] = new File(strTok.nextToken()).getAbsoluteFile().toURI().toURL();
	    }
	    catch (java.net.MalformedURLException e)
	    {
	    	throw new IllegalStateException(e);
	    }
	    return urls;
	}

    /**
     *	Load the classpath.
     */
	public static void reloadClassPath ()
	{
		String envClassPath = AMEnvVar.getenv("CLASSPATH");
		if (envClassPath != null && envClassPath.length() > 0)
		{
			// Empty tokens are skipped. An unset or empty CLASSPATH adds nothing.
			StringTokenizer strTok = new StringTokenizer(envClassPath, File.pathSeparator);
			while (strTok.hasMoreTokens())
				addToClassPath(strTok.nextToken());
		}
	}
	
    /**
     *	Get the host name.
     */
	public static String getHostName()
	{
		String hostname = null;
		try
		{
			// Returns null when the local host cannot be resolved.
			InetAddress addr = InetAddress.getLocalHost();
			// Get hostname
			hostname = addr.getHostName();
		}
		catch (Exception ex) {}
		return hostname;
	}
	
	   /**
     *	Get the host IP address.
     */
	public static String getIpAddr()
	{
		String hostaddress = null;
		try
		{
			// Returns null when the local host cannot be resolved.
			InetAddress addr = InetAddress.getLocalHost();
			// Get IP Address
			hostaddress = addr.getHostAddress();
        }
		catch (Exception ex) {}
		return hostaddress;
	}
	
   /**
    *	Is this the local host
    *
    *  @param  hostname    Name of the host being checked against the local host
	* 
*  @return Boolean indicating if the local host is the specified host name
    */
   public static boolean isLocalHost(String hostname)
   {
       try
       {
           // Compares IP addresses against the one address getLocalHost returns, so another
           // address of this machine does not match. Resolution failures give false.
           InetAddress address = InetAddress.getByName(hostname);
           if(!address.equals(InetAddress.getLocalHost()))
           {
               //This is not the local host
               return false;
           }
           else
           {
               //This is the local host
               return true;
           }
       }
       catch (Exception ex)
       {
           return false;
       }
   }
	
	/* ----------------------------------------- */
	
	private String getClassName()
	{
	   return this.getClass().getName() ;
	} 
	
	static public String getVersion() throws Exception {
		return "3" ;
	}
} // end AMRuntimeEnv class
