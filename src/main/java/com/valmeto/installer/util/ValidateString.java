package com.valmeto.installer.util;

/**
 * Tidies a value typed into a panel field before it is stored and checked for "".
 */
public class ValidateString {

  /**
   * Returns the value without leading and trailing white space, and "" for null, so a field
   * holding only blanks counts as empty.
   */
  public static String test(String value) {
    if (value == null) {
      return "";
    }
    return value.trim();
  }
}
