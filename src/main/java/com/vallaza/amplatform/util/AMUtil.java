package com.vallaza.amplatform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;

public class AMUtil
{
	
	
	protected static InputStream propStream=null;
	private static Properties p =new Properties();
	private static Properties amhomeSysProp =new Properties();
	private static String logFileName;
	private static String logFilePath;
	public static FileWriter	fw;
	public static PrintWriter 			out;
	public static final String OPEN = "([{";
	public static final String CLOSE = ")]}";
	
	/**
	 * This function returns true if the given expression is balanced. A
	 * balanced expression is one without any unmatched punctuation characters
	 * @param e the expression to be tested
	 * @return true if the expression is balanced ; otherwise returns false.
	 */
	public static boolean isBalanced(String e) 
	{
        Stack s = new Stack();
        boolean balanced = true;
        try {
            for(int i = 0; balanced && (i < e.length()); i++ ) {
                char nextCh = e.charAt(i);
                if( isOpen(nextCh) )
                    s.push(new Character(nextCh));
                else if( isClose(nextCh) ) {
                    char topCh = ((Character)s.pop()).charValue();
                    balanced = OPEN.indexOf(topCh) == CLOSE.indexOf(nextCh);
                }
            }
        } catch( EmptyStackException ex ) { balanced = false; }
        return balanced && s.empty();
    }

    /**
     * This function returns true if ch is an open-tag character; otherwise
     * returns false
     * @param ch the character to be tested
     * @return true if ch is an open-bracket character; otherwise returns false
     */
    public static boolean isOpen(char ch) {
        return OPEN.indexOf(ch) > -1;
    }

    /**
     * This function returns true if ch is a close-tag character; otherwise
     * returns false
     * @param ch the character to be tested
     * @return true if ch is a close-tag character; otherwise returns false
     */
    
    public static boolean isClose(char ch) {
        return CLOSE.indexOf(ch) > -1;
    }
	
	/**
	 *   Add pMonths to the current date and return the SQL date.
	 * pMonths The number of months to add to the current date.
	 * @return java.sql.Date
	 */
	public static Date addSQLDateMonths(int pMonths)
		throws Exception
	{
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(Calendar.MONTH, pMonths);
		return(new Date(currentDate.getTimeInMillis()));
	}

	/**
	 * 	Given a date string and the format, return the SQL date
	 *  pDateString The string representation of the date
	 *  pDateFormat The format of the string.  E.g. "MM/dd/yyyy"
	 *  @return java.sql.Date
	 */
	public static Date getSQLDate(String pDateString, String pDateFormat)
		throws Exception
	{
		return(new Date(getDate(pDateString, pDateFormat).getTime()));
	}
	
	/**
	 * 	Given a date string and the format, return the date object
	 *  pDateString The string representation of the date
	 *  pDateFormat The format of the string.  E.g. "MM/dd/yyyy"
	 *  @return java.util.Date
	 */
	public static java.util.Date getDate(String pDateString, String pDateFormat)
		throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
		return(sdf.parse(pDateString));
	}

	/**
	 * 	Given a date string and the format, return the date object
	 *  shifted from the local zone offset to the given time zone's offset
	 *  pDateString The string representation of the date
	 *  pDateFormat The format of the string.  E.g. "MM/dd/yyyy"
	 *  pTimeZone   The time zone id
	 *  @return java.util.Date
	 */
	public static java.util.Date getDate(String pDateString, String pDateFormat, String pTimeZone)
		throws Exception
	{
	
		TimeZone tz  = TimeZone.getTimeZone(pTimeZone);
		int timezoneOffset = tz.getOffset(AMUtil.getDate(pDateString, pDateFormat).getTime());
		if(tz.inDaylightTime(AMUtil.getDate(pDateString, pDateFormat))){
		}
        
		SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
		java.util.Date localDt = sdf.parse(pDateString);

		java.util.Date localDate = localDt;
		long localTime = localDate.getTime();
		Calendar c = Calendar.getInstance();
		long localOffset = c.getTimeZone().getOffset(localTime);
		java.util.Date tzDate = new java.util.Date(localTime + (localOffset - timezoneOffset));
		
		return(tzDate);
	}
	
	/**
	 * 	Given a date string and use predefined formats MM/dd/yyyy hh:mm and
	 *  yyyy-MM-dd HH:mm:ss.S (a SQL timestamp, 24-hour), return the date object.
	 *
	 *  pDateString The string representation of the date
	 *  @return java.util.Date
	 */
	public static java.util.Date getDate(String pDateString)
		throws Exception
	{
		if (pDateString==null) return null;
		String[] selector = {"MM/dd/yyyy hh:mm","yyyy-MM-dd HH:mm:ss.S"};
		String pDateFormat = pDateString.indexOf('/')!=-1 ? 
							selector[0]:selector[1];
		SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
		return(sdf.parse(pDateString));
	}
	
	
	/**
		 * 	Given a date string and use predefined 24-hour formats
		 *  MM/dd/yyyy HH:mm and yyyy-MM-dd HH:mm:ss.S, return the date object
		 *  pDateString The string representation of the date
		 *  @return java.util.Date
		 */
	public static java.util.Date getDate24(String pDateString)
	throws Exception
	{
		if (pDateString==null) return null;
		String[] selector = {"MM/dd/yyyy HH:mm","yyyy-MM-dd HH:mm:ss.S"};
		String pDateFormat = pDateString.indexOf('/')!=-1 ? 
							selector[0]:selector[1];
		SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
		return(sdf.parse(pDateString));
	}

	

	/*
	* This is a util function which would produce a formatted
	* date
	* pattern      string defining the output date format
	* When only date string passed the format must be any of the
	* predefined formats defined in 'getDate' function.
	*
	* date            date string or java.util.Date object to be formatted
	* @ return String 
	*/
	public static String getFormattedDate
	(String pattern, java.util.Date date)                                         
	throws Exception                                                                  
	{                              

		SimpleDateFormat formatter = new SimpleDateFormat(pattern);                   
		// Apply the specified pattern to the injected date                           
		formatter.applyPattern(pattern);                                              
		// Generate the formatted date                                                
		return formatter.format(date);                                                
	}   
                                                                                      
	public static String getFormattedDate                                                
	(String pattern, String dateStr)                                                  
	throws Exception                                                                  
	{                                                                                 
		if (dateStr==null)                                                            
			return null;                                                              
		java.util.Date date = null;                                                   
		/* Try first predefined formats to get date */                                
		if (pattern.indexOf("HH")!=-1)    
			date = getDate24(dateStr);                                         
		else                                                                                              
			date = getDate(dateStr);                                                  
		return getFormattedDate(pattern,date);                                        
	}                      
	
	
	                                               
	/*                                                                                
	* This is a util function to compute a formatted date for strings                
	* without any predefined date format                                             
	*                                                                                
	* toPattern       string defining the output date format                         
	* fromPattern     string defining the format of the date string                  
	* dateStr         date string to be formatted                                    
	* @ return String                                                                
	*/                                                                               
	public static String getFormattedDate(String toPattern,                                 
	String fromPattern,String dateStr)                    
	throws Exception                                                                 
	{                                          

		java.util.Date date = getDate(dateStr,fromPattern);                          
		// Generate the formatted date                                               
		return getFormattedDate(toPattern,date);                                     
	}                          
	private static String getDateStamp()
	{
		String dateBuffer= new String();
		SimpleDateFormat dateFormatter;
		dateFormatter=new SimpleDateFormat("MM/dd/yyyy k:mm:ss z");
		java.util.Date currentDate = new java.util.Date();
		dateBuffer=dateFormatter.format(currentDate);
		return dateBuffer;
	}
	
	public static String getSecToHHMMSS(long iLongSecs){
			String time = "";
			long   seconds = 0;
			long hours = iLongSecs / 3600;
			if (hours > 0)
					time = hours + " Hrs ";
			iLongSecs = iLongSecs % 3600;
			long   minutes = iLongSecs/60;
			if ((minutes) > 0) {
					time = time + minutes + " Min ";
			}
			seconds = iLongSecs % 60;
			if (seconds > 0){
				time = time + seconds + " Seconds ";
			}
			return time;
	}
	
	public static boolean urlExists(String istrUrl){

		MultiThreadedHttpConnectionManager lobjConnMgr = new MultiThreadedHttpConnectionManager();
		HttpClient client = new HttpClient(lobjConnMgr);
		client.setConnectionTimeout(100); 
		if (istrUrl == null)
		{
			return false;
		} else
		{
			// Check for invalid URL
			GetMethod get = new GetMethod( istrUrl );
			get.setFollowRedirects(false);
			try{
				int iGetResultCode = client.executeMethod( get );
				if(iGetResultCode>=404){
					return false;
				}
				else{
					return true;
				}

			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				get.releaseConnection();
				lobjConnMgr.shutdown();
			}

			return false;

		}

	}
	
	public static String getCurrentDate()
	{
		Calendar cal = Calendar.getInstance();
		String sHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		String sMin = String.valueOf(cal.get(Calendar.MINUTE));
		String sSec = String.valueOf(cal.get(Calendar.SECOND));
		String sMonth="0"+String.valueOf(cal.get(Calendar.MONTH)+1);
		String sDay="0"+String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String sYear=String.valueOf(cal.get(Calendar.YEAR));
		String sDate=sMonth.substring(sMonth.length()-2, 
													  sMonth.length()) 
										   +"/"+
										   sDay.substring(sDay.length()-2, 
								                                                    sDay.length()) +
										   "/"+sYear;

		sDate=sDate+" "+sHour+":"+(sMin.length()<2 ? "0"+sMin : sMin);
		return sDate;
	}
	public static String getCurrentYear()
	{
		Calendar cal = Calendar.getInstance();
		String sYear=String.valueOf(cal.get(Calendar.YEAR));

		return sYear;
	}
	/*
	* iboolDateFlag  flag to specify whether date part of the
	* 				 current date needs to be obtained
	* @return String   date or time part of the current date
	*/ 
	public static String getCurrentDateTime
	(boolean iboolDateFlag)  
	{
		Calendar cal = Calendar.getInstance();
		String sHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		String sMin = String.valueOf(cal.get(Calendar.MINUTE));
		String sSec = String.valueOf(cal.get(Calendar.SECOND));
		//Month starts from zero in Calendar classs
		String sMonth="0"+String.valueOf(cal.get(Calendar.MONTH)+1);
		String sDay="0"+String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String sYear=String.valueOf(cal.get(Calendar.YEAR));
		String sDate;
		if(iboolDateFlag)
			sDate = sMonth.substring(sMonth.length()-2, 
								   sMonth.length()) +"/"+
								   sDay.substring(sDay.length()-2, 
								                  sDay.length()) +"/"+sYear;
		else
			sDate=sHour+":"+(sMin.length()<2 ? "0"+sMin : sMin);
		
		return sDate;
	}

	/**
	 * The technique is adapted to the data type & operator combination.
	 * 
	 * @param istrOperator
	 * @param istrValue
	 * @param istrDatatype
	 * @return
	 */
	public static String getOperatorValueStmt(String istrOperator,String istrValue,String istrDatatype){
		String	lstrOperatorValueStmt = "";
		
		if (istrDatatype.equalsIgnoreCase("CHR") || istrDatatype.equalsIgnoreCase("STR")){
			istrValue = istrValue.replaceAll("'", "''");
			if (istrOperator.equalsIgnoreCase("EQ")){
				lstrOperatorValueStmt = " = '" + istrValue + "'";
			}else if (istrOperator.equalsIgnoreCase("NE")){
				lstrOperatorValueStmt = " <> '" + istrValue + "'";
			}else if (istrOperator.equalsIgnoreCase("SW")){
				lstrOperatorValueStmt = " LIKE '" + istrValue + "%'";
			}else if (istrOperator.equalsIgnoreCase("EW")){
				lstrOperatorValueStmt = " LIKE '%" + istrValue + "'";
			}else if (istrOperator.equalsIgnoreCase("CT")){
				lstrOperatorValueStmt = " LIKE '%" + istrValue + "%'";
			}else if (istrOperator.equalsIgnoreCase("NC")){
				lstrOperatorValueStmt = " NOT LIKE '%" + istrValue + "%'";
			} else if (istrOperator.equalsIgnoreCase("II")){
				lstrOperatorValueStmt = " IN " + getFormattedValue(istrDatatype,istrValue);
			}else if (istrOperator.equalsIgnoreCase("NI")){
				lstrOperatorValueStmt = " NOT IN " + getFormattedValue(istrDatatype,istrValue);
			}
		}else if (istrDatatype.equalsIgnoreCase("NUM")){
			if (istrOperator.equalsIgnoreCase("EQ")){
				lstrOperatorValueStmt = " = " + istrValue ;
			} else if (istrOperator.equalsIgnoreCase("LT")){
				lstrOperatorValueStmt = " < " + istrValue;
			}else if (istrOperator.equalsIgnoreCase("LE")){
				lstrOperatorValueStmt = " <= " + istrValue ;
			}else if (istrOperator.equalsIgnoreCase("GT")){
				lstrOperatorValueStmt = " > " + istrValue ;
			}else if (istrOperator.equalsIgnoreCase("GE")){
				lstrOperatorValueStmt = " >= " + istrValue ;
			} else if (istrOperator.equalsIgnoreCase("NE")){
				lstrOperatorValueStmt = " <> " + istrValue ;
			} else if (istrOperator.equalsIgnoreCase("II")){
				lstrOperatorValueStmt = " IN " + getFormattedValue(istrDatatype,istrValue);
			}else if (istrOperator.equalsIgnoreCase("NI")){
				lstrOperatorValueStmt = " NOT IN " + getFormattedValue(istrDatatype,istrValue);
			}
		}else if (istrDatatype.equalsIgnoreCase("DATE")){
			if (istrOperator.equalsIgnoreCase("EQ")){
				lstrOperatorValueStmt = " = " + istrValue ;
			} else if (istrOperator.equalsIgnoreCase("LT")){
				lstrOperatorValueStmt = " < " + istrValue;
			}else if (istrOperator.equalsIgnoreCase("LE")){
				lstrOperatorValueStmt = " <= " + istrValue ;
			}else if (istrOperator.equalsIgnoreCase("GT")){
				lstrOperatorValueStmt = " > " + istrValue ;
			}else if (istrOperator.equalsIgnoreCase("GE")){
				lstrOperatorValueStmt = " >= " + istrValue ;
			} else if (istrOperator.equalsIgnoreCase("NE")){
				lstrOperatorValueStmt = " <> " + istrValue ;
			} else if (istrOperator.equalsIgnoreCase("II")){
				lstrOperatorValueStmt = " IN " + getFormattedValue(istrDatatype,istrValue);
			}else if (istrOperator.equalsIgnoreCase("NI")){
				lstrOperatorValueStmt = " NOT IN " + getFormattedValue(istrDatatype,istrValue);
			}
		}
		return lstrOperatorValueStmt;
	}
	/**
	 * 
	 * @param istrOperator
	 * @param istrDatatype
	 * @return
	 */
	public static String getOperatorStmtValBindVar(String istrOperator,String istrDatatype){
		String	lstrOperatorValueStmt = "";
		
		if (istrDatatype.equalsIgnoreCase("CHR") || istrDatatype.equalsIgnoreCase("STR")){
			if (istrOperator.equalsIgnoreCase("EQ")){
				lstrOperatorValueStmt = " = ?";
			}else if (istrOperator.equalsIgnoreCase("NE")){
				lstrOperatorValueStmt = " <> ?";
			}else if (istrOperator.equalsIgnoreCase("SW")){
				lstrOperatorValueStmt = " LIKE ? || '%'";
			}else if (istrOperator.equalsIgnoreCase("EW")){
				lstrOperatorValueStmt = " LIKE '%' || ?";
			}else if (istrOperator.equalsIgnoreCase("CT")){
				lstrOperatorValueStmt = " LIKE '%' || ? || '%'";
			}else if (istrOperator.equalsIgnoreCase("NC")){
				lstrOperatorValueStmt = " NOT LIKE '%' || ? || '%'";
			} else if (istrOperator.equalsIgnoreCase("II")){
				lstrOperatorValueStmt = " IN (?)";
			}else if (istrOperator.equalsIgnoreCase("NI")){
				lstrOperatorValueStmt = " NOT IN (?)";
			}
		}else if (istrDatatype.equalsIgnoreCase("NUM")){
			if (istrOperator.equalsIgnoreCase("EQ")){
				lstrOperatorValueStmt = " = ?";
			} else if (istrOperator.equalsIgnoreCase("LT")){
				lstrOperatorValueStmt = " < ?";
			}else if (istrOperator.equalsIgnoreCase("LE")){
				lstrOperatorValueStmt = " <= ?";
			}else if (istrOperator.equalsIgnoreCase("GT")){
				lstrOperatorValueStmt = " > ?";
			}else if (istrOperator.equalsIgnoreCase("GE")){
				lstrOperatorValueStmt = " >= ?";
			} else if (istrOperator.equalsIgnoreCase("NE")){
				lstrOperatorValueStmt = " <> ?";
			} else if (istrOperator.equalsIgnoreCase("II")){
				lstrOperatorValueStmt = " IN " + getFormattedValue(istrDatatype,"?");
			}else if (istrOperator.equalsIgnoreCase("NI")){
				lstrOperatorValueStmt = " NOT IN " + getFormattedValue(istrDatatype,"?");
			}
		}else if (istrDatatype.equalsIgnoreCase("DATE")){
			if (istrOperator.equalsIgnoreCase("EQ")){
				lstrOperatorValueStmt = " BETWEEN ? AND ?";
			} else if (istrOperator.equalsIgnoreCase("LT")){
				lstrOperatorValueStmt = " < ?";
			}else if (istrOperator.equalsIgnoreCase("LE")){
				lstrOperatorValueStmt = " <= ?";
			}else if (istrOperator.equalsIgnoreCase("GT")){
				lstrOperatorValueStmt = " > ?";
			}else if (istrOperator.equalsIgnoreCase("GE")){
				lstrOperatorValueStmt = " >= ?";
			} else if (istrOperator.equalsIgnoreCase("NE")){
				lstrOperatorValueStmt = " NOT BETWEEN ? AND ?" ;
			} else if (istrOperator.equalsIgnoreCase("II")){
				lstrOperatorValueStmt = " IN " + getFormattedValue(istrDatatype,"?");
			}else if (istrOperator.equalsIgnoreCase("NI")){
				lstrOperatorValueStmt = " NOT IN " + getFormattedValue(istrDatatype,"?");
			}
		}
		return lstrOperatorValueStmt;
	}
	
	/**
	 * 
	 * @param istrType
	 * @param istrValue
	 * @return
	 */
	public static String getFormattedValue(String istrType, String istrValue) {
		String lstrValue = istrValue;
		StringBuffer lstrBuff = new StringBuffer();;
		if (istrType.equalsIgnoreCase("CHR") || 
				istrType.equalsIgnoreCase("STR")
				|| istrType.equalsIgnoreCase("DATE")
		) { 
			lstrValue = lstrValue.replaceAll(",", "','");
			lstrBuff = new StringBuffer("('" +lstrValue + "')");
		}else if (istrType.equalsIgnoreCase("NUM")){
			lstrBuff = new StringBuffer("(" +lstrValue + ")");
		}
		
		lstrValue = lstrBuff.toString();
		return lstrValue;
	}

	/**
	 * This function will be used to save the input stream
	 * from startup procedure.
	 * @param spStream
	 * @throws Exception
	 */
	public static void saveInputStream(InputStream spStream) throws Exception{
		propStream = spStream;
	 }
	 
	/**
	 * This function allows a shared jar to decide if 
	 * input stream has been set.
	 * @return true if the input stream has been set.
	 */
	public static boolean haveInputStream(){
		return (propStream != null);
	}
	 
	/**
	 * This function allows a shared jar to read read the system
	 * property from the global property file.
	 * @param propName Name of the Property
	 * @return String Containing system part of the property value.
	 * @throws Exception
	 */	
	 public static String readAMProperty(String propName) 
	   throws Exception{
	 	
	 	amhomeSysProp.load(propStream);
	 	
	 	String lstr = amhomeSysProp.getProperty(propName);
	 	if(lstr == null)
			lstr = ""; 
	 	return lstr;
	 }
	
	 
	/**
	 * This function replaces the passed set of parameter values with 
	 * the token values in the passed query
	 * @param istrSqlTemplate sql query string
	 * @param istrParameterId parameter identifier
	 * @param istrParameterValue value of the parameter identifier
	 * @exception Exception in case of exception
	 */
	public static String setParameterValues(String istrSqlTemplate, String istrParameterId, String istrParameterValue) throws Exception{
		String lstrFinalSql = istrSqlTemplate.replaceAll("\\{"+istrParameterId+"\\}",
		Matcher.quoteReplacement(istrParameterValue));
		return lstrFinalSql;
	}
	
	/**
	 	 * This function converts the the given file into a bytes array
	 *
	 * @param File iobjFile file to be converted
	 * @return byte[] image
	 * @throws IoException
	 * @Exception
	 */									
		public static byte[] getBytesFromFile(File iobjFile)throws IOException,Exception {
		// Open the file
		InputStream iObjInpStream = new FileInputStream(iobjFile);
		try {

		// Get the size of the file
		long length = iobjFile.length();
		// Create the byte array to hold the data
		byte[] bytes = new byte[(int)length];
		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while ((offset < bytes.length)
		&& ((numRead=iObjInpStream.read(bytes, offset, bytes.length-offset)) >= 0)) {
		offset += numRead;
		}
		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
		throw new IOException("Could not completely read file " + iobjFile.getName());
		}
		return bytes;
		} finally {
			iObjInpStream.close();
		}
	}


	/**
	 * This function replaces the passed set of parameter values with 
	 * the token values in the passed query
	 * @param istrSqlTemplate sql query string
	 * @param iMapParameters map of parameter identifer and its value
	 * @exception Exception in case of exception
	 */
	public static String setParameterValues(String istrSqlTemplate, Map iMapParameters) throws Exception{
		String lstrFinalSql = null;
		Set lsetKeys = iMapParameters.keySet();
		Iterator lsetIterator = null;
		Integer lIntegerKey = null;
		lstrFinalSql = istrSqlTemplate;
		lsetIterator = lsetKeys.iterator();
		while(lsetIterator.hasNext()){
			lIntegerKey = (Integer)lsetIterator.next();
			lstrFinalSql = lstrFinalSql.replaceAll("\\{"+lIntegerKey.toString()+"\\}",
															Matcher.quoteReplacement((String)iMapParameters.get(lIntegerKey)));
		}

		return lstrFinalSql;
	}
	
	/**
	 * This function involkes the java method name given the parameter list
	 * @param istrJavaMethodName java method name to invoke
	 * @param iarlstMethodParameters a list of method() parameters
	 * @throws Exception in case of exception
	 */
	public static void invokeJavaMethod(String istrJavaMethodName, ArrayList iarlstMethodParameters) throws Exception
	{
		String 			lstrClassName 		= istrJavaMethodName.substring
							(0, istrJavaMethodName.lastIndexOf("."));
				
				if(lstrClassName.length() > 6 && lstrClassName.substring(0,4).trim().toUpperCase().
						equals("java".toUpperCase()) && lstrClassName.charAt(4) != '.'
						&& !Character.isJavaIdentifierPart(lstrClassName.charAt(4))){
					lstrClassName = lstrClassName.substring(6);
				}

		String 			lstrMethodName   	= istrJavaMethodName.substring
							(istrJavaMethodName.lastIndexOf(".")+1,istrJavaMethodName.length());
		Class 			lobjClass 			= Class.forName(lstrClassName);
		Class[]			lobjParTypes 		= new Class[iarlstMethodParameters.size()];
		Object[] 		lobjArgList 		= new Object[iarlstMethodParameters.size()];
		Method 			lobjMethod;
			
		for (int i = 0; i < iarlstMethodParameters.size(); i++) {
			if(iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.String")){
				lobjParTypes[i] = String.class;
				lobjArgList[i] = (String)iarlstMethodParameters.get(i);
			}else if(iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.Integer")){
				lobjParTypes[i] = Integer.TYPE;
				lobjArgList[i] = (Integer)iarlstMethodParameters.get(i);
			}else if(iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.Float")){
				lobjParTypes[i] = Float.TYPE;
				lobjArgList[i] = (Float)iarlstMethodParameters.get(i);
			}else if(iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.Long")){
				lobjParTypes[i] = Long.TYPE;
				lobjArgList[i] = (Long)iarlstMethodParameters.get(i);
			}else if(iarlstMethodParameters.get(i).getClass().getName().equals("java.sql.Date")){
				lobjParTypes[i] = Date.class;
				lobjArgList[i] = (Date)iarlstMethodParameters.get(i);
			}else if(iarlstMethodParameters.get(i).getClass().getName().equals("Object")){
				lobjParTypes[i] = Object.class;
				lobjArgList[i] = (Integer)iarlstMethodParameters.get(i);
			}
		}
		
		//obtain a Method instance
		 lobjMethod = lobjClass.getMethod(lstrMethodName, lobjParTypes);
		// execute the method
		lobjMethod.invoke(lobjClass, lobjArgList);
	}

    /**
     * Capitalizes the first letter of every word in the <code>in</code> string
     *
     * @param in  the string to capitalize
     * @return    a capitalized string
     */
    public static String initCap(String in) {

        if (in == null || in.length() == 0) {
            return in;
        }

        boolean capitalize = true;

        char[] data = in.toCharArray();

        for (int i = 0; i < data.length; i++) {

            if (data[i] == ' ' || Character.isWhitespace(data[i])) {
                capitalize = true;
            } else if (capitalize) {
                data[i] = Character.toUpperCase(data[i]);
                capitalize = false;
            } else {
                data[i] = Character.toLowerCase(data[i]);
            }
        }
        return new String(data);
    }
	
	public static void delay(long ilongms) throws Exception
	{
		try 
		{
				Thread.sleep(ilongms);
		}
		catch (InterruptedException ie) 
		{
				throw ie;
		}
	}
	
	  /**
     * This function truncates the given Tableref or creatitem if it's 
     * length exceeds the limit by cutting off its end and appending
     * the last two hex digits of its hash code.
     * @param istrName The original  name to be shortened
     * @param iintMaxLen The max length allowed
     * @return String The truncated name
     */
	public static String shorten(String istrName,int iintMaxLen){
		int idx=0;
		String prefix="";
		String out=istrName;
		idx = istrName.indexOf(".");
		if(idx != -1)
		{
			prefix=istrName.substring(0,idx+1);
			out=istrName.substring(idx+1);
		}
		if(out.length() > iintMaxLen)
		{
			int hash = out.hashCode();
			String id=Integer.toHexString(hash);
			int len=id.length();
			id=id.substring(len-2,len);
			out=out.substring(0,iintMaxLen-2)+id;
		}
		return (prefix+out).toUpperCase();
	}
	

	private static String getClassName()
    {
        return AMUtil.class.getName();
    }
    
    private static String getVersion() {
        return "25";
    }

}
