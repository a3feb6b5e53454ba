package com.valmeto.installer.util;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Convenience class for getting system properties.
 */
public class AMSysProperties {

  /**
   * Get the java.home system property
   * @return java.home Value.
   */
  public static String getJavaHome() {
    // getProperty returns null when the property is unset, and the getters here pass that null on.
    Properties p = System.getProperties();
    return p.getProperty("java.home");
  }

/**
   * Get the java.vendor system property
   * @return java.vendor Value.
   */
  public static String getJVMVendor() {
    Properties p = System.getProperties();
    return p.getProperty("java.vendor");
}

/**
   * Get the sun.os.patch.level system property
   * @return sun.os.patch.level Value.
   */
  public static String getOSPatchLevel() {
    Properties p = System.getProperties();
    return p.getProperty("sun.os.patch.level");
  }

/**
   * Get the os.arch system property
   * @return os.arch Value.
   */
  public static String getCPUInfo() {
    Properties p = System.getProperties();
    return p.getProperty("os.arch");
  }
/**
   * Get the java.class.path system property
   * @return java.class.path Value.
   */
  public static String getClassPath() {
    Properties p = System.getProperties();
    return p.getProperty("java.class.path");
  }

/**
   * Get the java.library.path system property
   * @return java.library.path Value.
   */
  public static String getLibPath() {
    Properties p = System.getProperties();
    return p.getProperty("java.library.path");
  }

/**
   * Get the java.version system property
   * @return java.version Value.
   */
  public static String getJavaVersion() {
    Properties p = System.getProperties();
    return p.getProperty("java.version");
  }

/**
   * Get the java.vm.name system property
   * @return java.vm.name Value.
   */
  public static String getJavaVMName() {
    Properties p = System.getProperties();
    return p.getProperty("java.vm.name");
  }

/**
   * Get the java.runtime.version system property
   * @return java.runtime.version Value.
   */
  public static String getJREVersion() {
    Properties p = System.getProperties();
    return p.getProperty("java.runtime.version");
  }

/**
   * Get the java.runtime.name system property
   * @return java.runtime.name Value.
   */
  public static String getJREName() {
    Properties p = System.getProperties();
    return p.getProperty("java.runtime.name");
  }

  /**
   * Get the user.language system property
   * @return user.language Value.
   */
  public static String getUserLanguage() {
    Properties p = System.getProperties();
    return p.getProperty("user.language");
  }

  /**
   * Get the user.country system property
   * @return user.country Value.
   */
  public static String getUserCountry() {
    Properties p = System.getProperties();
    return p.getProperty("user.country");
  }

  /**
   * Get the user.timezone system property
   * @return user.timezone Value.
   */
  public static String getUserTimeZone() {
    Properties p = System.getProperties();
    return p.getProperty("user.timezone");
  }

  /**
   * Get the user.home system property
   * @return user.home Value.
   */
  public static String getUserHome() {
    Properties p = System.getProperties();
    return p.getProperty("user.home");
  }

  /**
   * Get the user.name system property
   * @return The user name.
   */
  public static String getUserName() {
    Properties p = System.getProperties();
    return p.getProperty("user.name");
  }

  /**
   * Get the OS Version.
   */
  public static String getOSVersion() {
    Properties p = System.getProperties();
    return p.getProperty("os.version");
  }

  /**
   * Get the OS name.
   * @return The OS name.
   */
  public static String getOSName() {
    // Read on every call, unlike OS_NAME.
    Properties p = System.getProperties();
    return p.getProperty("os.name");
  }

  /**
   * Get the OS name.
   * @return The leading (first) token of the full name.
   */
  public static String getOSShortName() {
    Properties  p = System.getProperties();
    // Splits on whitespace and keeps the first word. For example, "Windows 10" gives "Windows" and
    // "Mac OS X" gives "Mac". A blank name makes nextToken throw NoSuchElementException.
    StringTokenizer lstkOSName = new StringTokenizer(p.getProperty("os.name"));
    return lstkOSName.nextToken();
  }

  /**
   * Holds the value of the system property 'os.name'.
   */
  public static final String OS_NAME = System.getProperty("os.name");

  /**
   * Tests if a string starts with a given prefix.
   * <p>
   * @param value The string to test.
   * @param prefix The prefix to look for.
   * @return <tt>true</tt> if the test string is not null and lexically starts with the supplied prefix.
   */
  private static boolean startsWith(String value, String prefix) {
    // A null value gives false rather than a NullPointerException.
    return ((value != null) && value.startsWith(prefix));
  }

  /**
   * Tests if a string starts with a given prefix while ignoring the case.
   * <p>
   * @param value The string to test.
   * @param prefix The prefix to look for.
   * @return <tt>true</tt> if the test string is not null and starts with the supplied prefix, ignoring case.
   */
  private static boolean startsWithIgnoreCase(String value, String prefix) {
    // Both strings are upper-cased in the default locale before comparing. A null value gives
    // false instead of throwing.
    return ((value != null) && value.toUpperCase().startsWith(prefix.toUpperCase()));
  }

  /**
   * Determines whether this is <code>FreeBSD</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is FreeBSD.
   */
  public static boolean isFreeBsd() {
    // The isXxx checks use OS_NAME, which is fixed when the class loads. A later change to os.name
    // reaches getOSName but not these tests. Matching here ignores case.
    return startsWithIgnoreCase(OS_NAME, "FreeBSD");
  }

  /**
   * Determines whether this is <code>Linux</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is Linux.
   */
  public static boolean isLinux() {
    return startsWithIgnoreCase(OS_NAME, "Linux");
  }

  /**
   * Determines whether this is <code>HP-UX</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is HP-UX.
   */
  public static boolean isHPUX() {
    return startsWithIgnoreCase(OS_NAME, "HP-UX");
  }

  /**
   * Determines whether this is <code>AIX</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is AIX.
   */
  public static boolean isAIX() {
    return startsWithIgnoreCase(OS_NAME, "AIX");
  }

  /**
   * Determines whether this is <code>SunOS</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is SunOS.
   */
  public static boolean isSunOS() {
    return startsWithIgnoreCase(OS_NAME, "SunOS");
  }

  /**
   * Determines whether this is <code>OS/2</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is OS/2.
   */
  public static boolean isOS2() {
    // Case-sensitive prefix, unlike the FreeBSD through SunOS checks.
    return startsWith(OS_NAME, "OS/2");
  }


  /**
   * Determines whether this is <code>OS X</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is OS X.
   */
  public static boolean isOSX() {
    // The null check in startsWith short-circuits, so endsWith is never called on a null OS_NAME.
    // "Mac OS X" matches; a Mac name ending in another letter does not. Case is significant.
    return startsWith(OS_NAME, "Mac") && OS_NAME.endsWith("X");
  }

  /**
   * Determines whether this is <code>Windows</code>.
   * <p>
   * @return <code>true</code> if we think the current platform is Windows.
   */
  public static boolean isWindows() {
    // Case-sensitive, so "windows" would not match.
    return startsWith(OS_NAME, "Windows");
  }

  /**
   * Determines whether this is a Unix style operating system.
   * <p>
   * Every operating system that is neither OS/2 nor Microsoft Windows counts as Unix style.
   * @return <code>true</code> if we think the current platform is Unix.
   */
  public static boolean isUnix() {
    // An unknown or null os.name also counts as Unix, since both tests return false for it.
    return !isOS2() && !isWindows();
  }


  /**
   * Get the name of this class.
   * <p>
   * @return The fully qualified class name.
   */
  private String getClassName() {
    return this.getClass().getName();
  }
  

  /**
   * Standard bean accessor.
   * <p>
   * @return A bean version number that can be used to track consistency.
   */
  public static String getVersion() throws Exception {
    // Tracks this class only, separate from the version in AMInstallSqlBean.
    return "1";
  }
  
  
} // end of class
