/*
 * Wraps strings in an affix, with a shortcut for double quotes.
 */
package com.valmeto.installer.constraintManagement.util;

public class StringUtil {
	
	public static String surroundWith(String value, String affix){
		if (value == null) {
			return value;
		}
		boolean prefixExists = value.startsWith(affix);
		boolean suffixExists = value.endsWith(affix);
		// Only a value with the affix at neither end is wrapped: abc becomes "abc", while "abc
		// stays unchanged.
		if (!prefixExists && !suffixExists) {
			value = affix + value + affix;
		}

		return value;
	}
	public static String surroundStringWithQuotes(String str){
		String quotes = "\"";
		
		return surroundWith(str, quotes);
	}

}
