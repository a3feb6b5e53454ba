/*
 * Static getters read JVM system properties, each taking System.getProperties() afresh and
 * returning the named property, or null where it is unset. The OS checks instead test OS_NAME,
 * read once when the class loads, by prefix: some ignore case and some do not. isUnix is derived
 * by exclusion, so any OS that is neither OS/2 nor Windows counts as Unix, Mac included. Other
 * code relies on isWindows, for example to choose case-insensitive classpath matching.
 */
package com.vallaza.amplatform.util;

import java.util.Properties;
import java.util.StringTokenizer;

public class AMSysProperties
{
	public static String getJavaHome()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.home");
	}
	
	public static String getJVMVendor()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.vendor");
	}	

	public static String getOSPatchLevel()
	{
		Properties p = System.getProperties();
		// This key is not set by every JVM, so callers must expect null here.
		return p.getProperty("sun.os.patch.level");
	}	
	
	public static String getCPUInfo()
	{
		Properties p = System.getProperties();
		return p.getProperty("os.arch");
	}		
	
	public static String getClassPath()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.class.path");
	}
    
	public static String getLibPath()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.library.path");
	}
	
	public static String getJavaVersion()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.version");
	}
	
	public static String getJavaVMName()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.vm.name");
	}
	
	public static String getJREVersion()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.runtime.version");
	}
	
	public static String getJREName()
	{
		Properties p = System.getProperties();
		return p.getProperty("java.runtime.name");
	}
	
	public static String getUserLanguage()
	{
		Properties p = System.getProperties();
		return p.getProperty("user.language");
	}	
	
	public static String getUserCountry()
	{
		Properties p = System.getProperties();
		return p.getProperty("user.country");
	}		

	public static String getUserTimeZone()
	{
		Properties p = System.getProperties();
		return p.getProperty("user.timezone");
	}		
        
    public static String getUserHome()
    {
        Properties p = System.getProperties();
        return p.getProperty("user.home");
    }   

    public static String getUserName()
    {
        Properties p = System.getProperties();
        return p.getProperty("user.name");
    }   
	
	public static String getOSVersion()
	{
		Properties p = System.getProperties();
		return p.getProperty("os.version");
	}
	
	public static String getOSName()
	{
		Properties p = System.getProperties();
		return p.getProperty("os.name");
	}
	
	public static String getOSShortName()
	{
		Properties p = System.getProperties();
		// Returns only the first whitespace-separated word, so "Windows 10" gives "Windows" and
		// "Mac OS X" gives "Mac". A null os.name makes the tokenizer throw NullPointerException,
		// and a blank one makes nextToken throw NoSuchElementException.
		StringTokenizer lstkOSName = new StringTokenizer(p.getProperty("os.name"));
		return lstkOSName.nextToken();
	}
	
	/*
    * The OS name, from <code>os.name</code>
    */
   public static final String OS_NAME = System.getProperty("os.name");

   /**
    * A null OS_NAME yields false rather than an exception, so every OS check built on these
    * helpers is false when os.name is unset.
    */
   private static boolean startsWith(String str, String prefix) {
      return (str != null && str.startsWith(prefix));
   }

   private static boolean startsWithIgnoreCase(String str, String prefix) {
   	   // Both sides are upper-cased, so "linux" and "LINUX" both match the prefix "Linux".
   	   return (str != null && str.toUpperCase().startsWith(prefix.toUpperCase()));
   }
   
   /**
    *  Is this OS FreeBSD?
    */
   public static boolean isFreeBsd() {
   		return startsWithIgnoreCase(OS_NAME, "FreeBSD");
   }
   
   /**
    *  Is this OS Linux?
    */
   public static boolean isLinux() {
   		return startsWithIgnoreCase(OS_NAME, "Linux");
   }
    
    /**
     *  Is this OS HPUX?
     */
    public static boolean isHPUX() {
            return startsWithIgnoreCase(OS_NAME, "HP-UX");
    }
   
    /**
     *  Is this OS AIX?
     */
    public static boolean isAIX() {
            return startsWithIgnoreCase(OS_NAME, "AIX");
    }
   
   /**
    *  Is this OS Sun Solaris?
    */
   public static boolean isSunOS() {
           return startsWithIgnoreCase(OS_NAME, "SunOS");
   }

  /**
    *  Is this OS an IBM OS/2?
    */
   public static boolean isOS2() {
           // This check is case-sensitive, unlike the FreeBSD, Linux, HP-UX, AIX and SunOS checks.
           return startsWith(OS_NAME, "OS/2");
   }
 
   /**
    *  Is this OS Apple OSX?
    */
   public static boolean isOSX() {
   	   // endsWith is only reached once startsWith has proved OS_NAME non-null. "Mac OS X" matches,
   	   // but a name such as "Mac OS" that lacks the trailing X does not.
   	   return startsWith(OS_NAME, "Mac") &&
   	   		  OS_NAME.endsWith("X");
   }

   /**
    *  Is this OS Windows?
    */
   public static boolean isWindows() {
           // Case-sensitive, so "windows 10" in lower case would not count as Windows.
           return startsWith(OS_NAME, "Windows");
   }

   /**
    *  Is this OS any UNIX?
    */
   public static boolean isUnix() {
           // A null OS_NAME makes both checks false, so isUnix returns true in that case.
           return !isOS2() && !isWindows() ;
   }
	
	/* ----------------------------------------- */
	
	private String getClassName()
	{
	   return this.getClass().getName() ;
	} 
	
	static public String getVersion() throws Exception {
		return "1" ;
	}
		
} // end AMSysProperties class
