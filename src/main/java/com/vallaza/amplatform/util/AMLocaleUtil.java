package com.vallaza.amplatform.util;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Builds locale-specific text from MessageFormat patterns kept in resource bundles under the
 * "resources." package prefix.
 */
public class AMLocaleUtil {
	/**
	 *
	 * applyFormat - For localizing a message given the message formatting resource.
	 *				 The pattern stored under the given key in the named resource
	 *				 bundle is formatted with the supplied arguments.
	 * 
	 * @param   iobjLocale			local context
	 * @param   istrResBundName		resource bundle name
	 * @param   istrKey				key of the message pattern in the resource bundle
	 * @param   iobjMessArg			arguments for the message pattern
	 *
	 * @return  formatted string
	 *
	 * @throws  Exception
	 *
	 */
	static public String applyFormat(Locale iobjLocale, String istrResBundName, String istrKey, Object[] iobjMessArg) throws Exception {
		Locale currentLocale;
		ResourceBundle messages;
		MessageFormat mf;

		// figure out the correct locale and resource bundle
		currentLocale = iobjLocale;
		// The bundle name gets the "resources." prefix, so pass the bare name. getBundle falls
		// back through the locale's candidates and throws MissingResourceException when no bundle
		// matches.
		messages = ResourceBundle.getBundle("resources." + istrResBundName, currentLocale);

		// set up the format and arguments
		Object[] messageArguments = iobjMessArg;
		// setLocale must run before applyPattern: number and date subformats are built from the
		// locale current at applyPattern time, and later locale changes do not affect them.
		mf = new MessageFormat("");
		mf.setLocale(currentLocale);
		mf.applyPattern(messages.getString(istrKey));

		// format the string and return the results
		String lstrOutput = mf.format(messageArguments);
		return lstrOutput;
	}

	//Supports locale specific number formatting.
	static public String applyNumberFormat(Locale iobjLocale, Object iobjMessArg, String istrFormatType) throws Exception{
		// Used when the type is null or not recognised. Matching ignores case, so "Currency"
		// selects the currency pattern.
		String lstrFormatType = "applyFormatPattern.number.none";

		if(istrFormatType != null){
			if(istrFormatType.equalsIgnoreCase("integer")){
				lstrFormatType = "applyFormatPattern.number.integer";
			}
			if(istrFormatType.equalsIgnoreCase("currency")){
				lstrFormatType = "applyFormatPattern.number.currency";
			}
			if(istrFormatType.equalsIgnoreCase("percent")){
				lstrFormatType = "applyFormatPattern.number.percent";
			}
		}
		// Looks the key up in resources.AMResources, so every applyFormatPattern.* key used here
		// must exist in that bundle.
		return applyFormat(iobjLocale, iobjMessArg, lstrFormatType);
	}
	
	
	//Supports locale specific date formatting.
	static public String applyDateFormat(Locale iobjLocale, Object iobjMessArg, String istrFormatType) throws Exception{
		String lstrFormatType = "applyFormatPattern.date.none";

		if(istrFormatType != null){
			if(istrFormatType.equalsIgnoreCase("short")){
				lstrFormatType = "applyFormatPattern.date.short";
			}
			if(istrFormatType.equalsIgnoreCase("medium")){
				lstrFormatType = "applyFormatPattern.date.medium";
			}
			if(istrFormatType.equalsIgnoreCase("long")){
				lstrFormatType = "applyFormatPattern.date.long";
			}
			if(istrFormatType.equalsIgnoreCase("full")){
				lstrFormatType = "applyFormatPattern.date.full";
			}
		}
		
		return applyFormat(iobjLocale, iobjMessArg, lstrFormatType);		
	}

	
	//Supports locale specific time formatting.
	static public String applyTimeFormat(Locale iobjLocale, Object iobjMessArg, String istrFormatType) throws Exception{
		String lstrFormatType = "applyFormatPattern.time.none";

		if(istrFormatType != null){			
			if(istrFormatType.equalsIgnoreCase("short")){
				lstrFormatType = "applyFormatPattern.time.short";
			}
			if(istrFormatType.equalsIgnoreCase("medium")){
				lstrFormatType = "applyFormatPattern.time.medium";
			}
			if(istrFormatType.equalsIgnoreCase("long")){
				lstrFormatType = "applyFormatPattern.time.long";
			}
			if(istrFormatType.equalsIgnoreCase("full")){
				lstrFormatType = "applyFormatPattern.time.full";
			}
		}
		
		return applyFormat(iobjLocale, iobjMessArg, lstrFormatType);		
	}
	
	
	//Supports locale specific date and time formatting together,
	//using the long date format followed by the long time format.
	static public String applyDateTimeFormat(Locale iobjLocale, String istrDateTime) throws Exception
	{
		Date lobjDate = AMUtil.getDate(istrDateTime);
		// Date and time are formatted separately from the same Date and joined with a single
		// space.
		String lstrDate = applyDateFormat(iobjLocale, lobjDate, "long");
		String lstrTime = applyTimeFormat(iobjLocale, lobjDate, "long");

		return lstrDate + " " + lstrTime;
	}

	
	/**
	 * Wraps the single value in a one-element array, so patterns must refer to it as {0}.
	 */
	static private String applyFormat(Locale iobjLocale, Object iobjMessArg, String istrFormatType) throws Exception {
		Locale currentLocale;
		ResourceBundle messages;
		MessageFormat mf;

		// figure out the correct locale and resource bundle
		currentLocale = iobjLocale;
		messages = ResourceBundle.getBundle("resources.AMResources",
				currentLocale);

		// set up the format and arguments
		Object[] messageArguments = { iobjMessArg };
		mf = new MessageFormat("");
		mf.setLocale(currentLocale);

		mf.applyPattern(messages.getString(istrFormatType));

		// format the string and return the results
		String lstrOutput = mf.format(messageArguments);
		return lstrOutput;
	}

	/* ----------------------------------------- */
	
	private String getClassName()
	{
	   return this.getClass().getName() ;
	} 
	
	static public String getVersion() throws Exception {
		return "2" ;
	}

} // end AMLocaleUtil class
