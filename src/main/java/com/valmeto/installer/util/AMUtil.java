package com.valmeto.installer.util;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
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

/**
 * <p>The <code>AMUtil</code> class provides some utility methods.</p>
 * 
 * <p>These utility methods:</p> 
 * <li>Handle SQL date type conversions,</li> 
 * <li>Test whether a URL exists,</li>
 * <li>Get current date and format,</li>
 * <li>Create SQL operator/value comparison statements based on input operator, value and datatype,</li>
 * <li>Read the properties stream to get environment information,</li>
 * <li>Set unique parameter values for the SQLs, and</li>
 * <li>Invoke Java APIs based on given Java API and its parameters.</li>
 */
public class AMUtil
{
    // The stream from which to read properties.
    protected static InputStream propStream = null;
    
    // The amhomeSysProp reference holds the properties read from propStream
    private static Properties p = new java.util.Properties();
    private static Properties amhomeSysProp = new Properties();

    // The name of the log file in debug mode.
    private static String logFileName;
    
    // The directory in which to put the log file in debug mode.
    private static String logFilePath;
    
    // The file writer reference
    public static FileWriter fw;
    
    // The print writer used to print debuging log messages.
    public static PrintWriter out;

    /**
     * Verifies that all pairs of open and closed braces ("{}"), parentheses
     * ("()"), and square brackets ("[]") are at least balanced within the
     * <code>String</code>.
     * 
     * @param expression - the expression to be tested for balanced braces or
     *  parentheses
     * @return true if all opening braces or parentheses are matched by closing
     *  braces or parentheses
     */
    public static boolean isBalanced(String expression)
    {
        Stack s = new Stack();
        boolean balanced = true;
        try
        {
            for (int index = 0; balanced && (index < expression.length()); index++)
            {
                char nextCh = expression.charAt(index);
                if (isOpen(nextCh))
                    s.push(new Character(nextCh));
                else
                    if (isClose(nextCh))
                    {
                        char topCh = ((Character)s.pop()).charValue();
                        balanced = (OPEN.indexOf(topCh) == CLOSE.indexOf(nextCh));
                    }
            }
        }
        catch (EmptyStackException ex)
        {
            balanced = false;
        }

        return balanced && s.empty();
    }
    public static final String OPEN = "([{"; //$NON-NLS-1$
    public static final String CLOSE = ")]}"; //$NON-NLS-1$
    public static boolean isOpen(char ch)
    {
        return OPEN.indexOf(ch)  > -1;
    }

    public static boolean isClose(char ch)
    {
        return CLOSE.indexOf(ch) > -1;
    }

    
    /**
     * Returns a <code>SQL Date</code> object specified months before or after the current date.
     * @param pMonths an int representing months before/after the current date
     * @return java.sql.Date object - new Date specified months after the current date
     */
    public static Date addSQLDateMonths(int pMonths) throws Exception
    {
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.MONTH, pMonths);
        
        return new Date((currentDate.getTimeInMillis()));
    }

    
    /**
     * Returns a <code>java.sql.Date</code> object for the given date string with the given format.
     * @param pDateString - the given date string
     * @param pDateFormat - the date format to used
     */
    public static Date getSQLDate(String pDateString, String pDateFormat) throws Exception
    {
        return new Date(getDate(pDateString, pDateFormat).getTime());
    }


    /**
     * Returns a <code>java.util.Date</code> object for the given date string with the given format.
     * @param pDateString - the given date string
     * @param pDateFormat - the date format to used
     * @return <code>util.Date</code> object
     */
    public static java.util.Date getDate(String pDateString, String pDateFormat) throws Exception
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        return sdf.parse(pDateString);
    }


    /**
     * Returns a <code>java.util.Date</code> object for the given date string with the given format and time shift.
     * @param pDateString - the given date string
     * @param pDateFormat - the date format to used
     * @param pTimeZone - the timeshift to be added to the date
     * @return <code>util.Date</code> object
     */
    public static java.util.Date getDate(String pDateString, String pDateFormat, String pTimeZone) throws Exception
    {
        TimeZone tz = TimeZone.getTimeZone(pTimeZone);
        int timezoneOffset = tz.getOffset(getDate(pDateString, pDateFormat).getTime());
        
        // To check if the date is in DST (no adjustment is made)
        if (tz.inDaylightTime(getDate(pDateString, pDateFormat)))
            ;
        
        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        java.util.Date localDt = sdf.parse(pDateString);
        
            
        long localTime = localDt.getTime();
        
        // Calculate the local offset
        Calendar c = Calendar.getInstance();
        long localOffset = TimeZone.getDefault().getOffset(localTime);
        
        // Now create GMT 
        return new java.util.Date(localTime + localOffset - timezoneOffset);
    }
    
    /**
     * Returns a <code>java.util.Date</code> object of String in MM/dd/yyyy hh:mm format for Web application.
     * @param pDateString - the given date string
     * @return <code>util.Date</code> object
     */
    public static java.util.Date getDate(String pDateString) throws Exception
    {
        if(pDateString == null) return null;
    	
        String[] selector = new String[2];
        String pDateFormat;
        
        selector[0] = "MM/dd/yyyy hh:mm";      //uses twelve-hour clock for browser applications
        selector[1] = "yyyy-MM-dd HH:mm:ss.S";  //uses twenty-four hour clock for SQL dates

        pDateFormat = (pDateString.indexOf('/') != -1) ? selector[0] : selector[1];

        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        return sdf.parse(pDateString); 
    }



    /**
     * Returns a <code>java.util.Date</code> object of String in MM/dd/yyyy HH:mm format for Java application.
     * @param pDateString - the given date string
     * @return <code>util.Date</code> object
     */
    public static java.util.Date getDate24(String pDateString) throws Exception
    {
        if(pDateString == null) return null;
    	
        String[] selector = new String[2];
        String pDateFormat;
        
        selector[0] = "MM/dd/yyyy HH:mm";      //uses twenty-four hour clock for Java applications
        selector[1] = "yyyy-MM-dd HH:mm:ss.S"; //uses twenty-four hour clock for SQL dates

        pDateFormat = (pDateString.indexOf('/') != -1) ? selector[0] : selector[1];

        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        return sdf.parse(pDateString); 
    }
    
    
    
    /**
     * Returns a <code>String</code> representing the given date in the given format. Applicable to
     * getting formatted date from java.util.Date and will generate the exception java.lang.IllegalArgumentException
     * with invalid format.
     * @param pattern the format to be converted into
     * @param date The input date
     * @return <code>String</code> containing formatted date
     */

    public static String getFormattedDate(String pattern, java.util.Date date) throws Exception
    {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.applyPattern(pattern); 
        return formatter.format(date);
     }
     
    public static String getFormattedDate(String pattern, String dateStr) throws Exception
    {
        if(dateStr == null) return null;
    	
    	java.util.Date date = null;
        if(pattern.indexOf("HH") != -1) date = getDate24(dateStr);
        else date = getDate(dateStr);
        
        return getFormattedDate(pattern, date);
    }


    /**
     * Returns a <code>String</code> representing the given date in the given format. Applicable to
     * getting formatted date from java.util.Date only.
     * @param toPattern the format to be converted into
     * @param fromPattern The input date String format
     * @param dateStr The input date String
     * @return <code>String</code> representing the given date in the given format.
     */
    public static String getFormattedDate(String toPattern, String fromPattern, String dateStr) throws Exception
    {
        java.util.Date date = getDate(dateStr, fromPattern);
        return getFormattedDate(toPattern, date);
     }

     
    /**
     * Get a date stamp for the current time.
     * 
     * @return the date stamp - includes the date and time down to seconds.
     */
    private static String getDateStamp()
    {
                
        String dateBuffer = new String();
        SimpleDateFormat dateFormatter = 
            new SimpleDateFormat("MM/dd/yyyy k:mm:ss z");

        java.util.Date currentDate = new java.util.Date();
        dateBuffer = dateFormatter.format(currentDate);

        
        return dateBuffer;
    }

    
    /**
     * Convert seconds to hours, minutes and seconds
     * 
     * @param iLongSecs The number of seconds to convert
     * @return A string of form "h Hrs m Min s Seconds ", leaving out zero parts
     *
     */
    public static String getSecToHHMMSS( long iLongSecs )
    {
        String time = "";
        long hours   = iLongSecs / 3600;
        if ( hours > 0 ) time = hours + " Hrs ";
            
        long remainder = iLongSecs % 3600;
            
        long minutes = remainder / 60;
        if ( minutes > 0 ) time = time + minutes + " Min ";
            
        long seconds = remainder % 60;
        if ( seconds > 0 ) time = time + seconds + " Seconds ";
        
        return time;
    }
    
    
    
    /**
     * Returns a <code>boolean</code> to indicate the existence/validity of a URL.
     * @param istrUrl - String representing a URL
     * @return boolean 
     */
    public static boolean urlExists(String istrUrl)
    {
        MultiThreadedHttpConnectionManager lobjConnMgr = new MultiThreadedHttpConnectionManager();
        HttpClient client = new HttpClient(lobjConnMgr);
        client.setConnectionTimeout(100);
        if (istrUrl == null)
        {
            lobjConnMgr.shutdown();
            return false;
        }
        GetMethod get = new GetMethod(istrUrl);
        get.setFollowRedirects(false);
        try
        {
            int iGetResultCode = client.executeMethod(get);
            if (iGetResultCode >= 404)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            get.releaseConnection();
            lobjConnMgr.shutdown();
        }
    }
    
    
    /**
     * Returns a <code>String</code> to indicate the current date
     * @return String current date
     */
    public static String getCurrentDate()
    {
        Calendar cal = Calendar.getInstance();
        String sHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String sMin = String.valueOf(cal.get(Calendar.MINUTE));
        String sSec = String.valueOf(cal.get(Calendar.SECOND));
        String sMonth = "0" +  String.valueOf(cal.get(Calendar.MONTH) + 1);
        String sDay = "0" +  String.valueOf(cal.get(Calendar.DATE));
        String sYear = String.valueOf(cal.get(Calendar.YEAR));
        String sDate = sMonth.substring((sMonth.length() -2 ), sMonth.length()) + "/" + sDay.substring((sDay.length() - 2), sDay.length()) + "/" + sYear;
        sDate =  sDate + " " + sHour + ":" + (sMin.length()<2 ? "0"+sMin : sMin);
        return sDate;
    }   
    
    
    /**
     * Returns a <code>String</code> to indicate the current year
     * @return String current year
     */
    public static String getCurrentYear()
    {
        Calendar cal = Calendar.getInstance();
        String sYear = String.valueOf(cal.get(Calendar.YEAR));
        return sYear;
    }
  
    
    /**
     * Returns a <code>String</code> to indicate the current date/time
     * @return String current date/time
     */
    public static String getCurrentDateTime(boolean iboolDateFlag)
    {
        Calendar cal = Calendar.getInstance();
        String sHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String sMin = String.valueOf(cal.get(Calendar.MINUTE));
        String sSec = String.valueOf(cal.get(Calendar.SECOND));
        String sMonth = "0" +  String.valueOf(cal.get(Calendar.MONTH) + 1);
        String sDay = "0" +  String.valueOf(cal.get(Calendar.DATE));
        String sYear = String.valueOf(cal.get(Calendar.YEAR));
        String sDate = (iboolDateFlag)?sMonth.substring((sMonth.length() -2 ), sMonth.length()) + "/" + sDay.substring((sDay.length() - 2), sDay.length()) + "/" + sYear: sHour + ":" + (sMin.length()<2 ? "0"+sMin : sMin);
        
        return sDate;
    }   
    
    
    
    /**
     * Build a SQL Operator with Value(s) for the WHERE clause based on the Operator, Value and Datatype for field of interest
     * @param istrOperator The input Operator and valid values for this function are: EQ, NE (all data types),
     * LT, LE, GT, GE (NUM, DATE), SW, EW, CT, NC (CHR, STR), and II, NI (input contains multiple comma separated values).
     * @param istrValue The current Value of the field of interest
     * @param istrDatatype The data type for this field of interest (i.e CHR, STR, NUM, DATE)
     */
    public static String getOperatorValueStmt(String istrOperator, String istrValue, String istrDatatype)
    {
        String lstrOperatorValueStmt = "";
        
        if (istrDatatype.equalsIgnoreCase("CHR") || istrDatatype.equalsIgnoreCase("STR"))
        {
            if (istrValue != null) istrValue = istrValue.replace("'", "''");
            if (istrOperator.equalsIgnoreCase("EQ"))
            {
                lstrOperatorValueStmt = " = '" + istrValue + "'";
            }
            else if (istrOperator.equalsIgnoreCase("NE"))
            {
                lstrOperatorValueStmt = " <> '" + istrValue + "'";
            }
            else if (istrOperator.equalsIgnoreCase("SW"))
            {
                lstrOperatorValueStmt = " LIKE '" + istrValue + "%'";
            }
            else  if (istrOperator.equalsIgnoreCase("EW"))
            {
                lstrOperatorValueStmt = " LIKE '%" + istrValue + "'";
            }
            else  if (istrOperator.equalsIgnoreCase("CT"))
            {
                lstrOperatorValueStmt = " LIKE '%" + istrValue + "%'";
            }
            else  if (istrOperator.equalsIgnoreCase("NC"))
            {
                lstrOperatorValueStmt = " NOT LIKE '%" + istrValue + "%'";
            }
            else  if (istrOperator.equalsIgnoreCase("II"))
            {
                lstrOperatorValueStmt = " IN " + AMUtil.getFormattedValue(istrDatatype, istrValue);
            }
            else  if (istrOperator.equalsIgnoreCase("NI"))
            {
                lstrOperatorValueStmt = " NOT IN " + AMUtil.getFormattedValue(istrDatatype, istrValue);
            }
        }
        else if (istrDatatype.equalsIgnoreCase("NUM"))
        {
            if (istrOperator.equalsIgnoreCase("EQ"))
            {
                lstrOperatorValueStmt = " = " +istrValue;
            }
            else if (istrOperator.equalsIgnoreCase("LT"))
            {
                lstrOperatorValueStmt = " < " + istrValue;
            }
            else   if (istrOperator.equalsIgnoreCase("LE"))
            {
                lstrOperatorValueStmt = " <= " + istrValue;
            }
            else   if (istrOperator.equalsIgnoreCase("GT"))
            {
                lstrOperatorValueStmt = " > " + istrValue;
            }
            else  if (istrOperator.equalsIgnoreCase("GE"))
            {
                lstrOperatorValueStmt = " >= " + istrValue;
            }
            else   if (istrOperator.equalsIgnoreCase("NE"))
            {
                lstrOperatorValueStmt = " <> " + istrValue;
            }
            else  if (istrOperator.equalsIgnoreCase("II"))
            {
                lstrOperatorValueStmt = " IN " + AMUtil.getFormattedValue(istrDatatype, istrValue);
            }
            else  if (istrOperator.equalsIgnoreCase("NI"))
            {
                lstrOperatorValueStmt = " NOT IN " + AMUtil.getFormattedValue(istrDatatype, istrValue);
            }
        }
        else if (istrDatatype.equalsIgnoreCase("DATE"))
        {
            if (istrOperator.equalsIgnoreCase("EQ"))
            {
                lstrOperatorValueStmt = " = " +istrValue;
            }
            else if (istrOperator.equalsIgnoreCase("LT"))
            {
                lstrOperatorValueStmt = " < " + istrValue;
            }
            else   if (istrOperator.equalsIgnoreCase("LE"))
            {
                lstrOperatorValueStmt = " <= " + istrValue;
            }
            else   if (istrOperator.equalsIgnoreCase("GT"))
            {
                lstrOperatorValueStmt = " > " + istrValue;
            }
            else  if (istrOperator.equalsIgnoreCase("GE"))
            {
                lstrOperatorValueStmt = " >= " + istrValue;
            }
            else   if (istrOperator.equalsIgnoreCase("NE"))
            {
                lstrOperatorValueStmt = " <> " + istrValue;
            }
            else  if (istrOperator.equalsIgnoreCase("II"))
            {
                lstrOperatorValueStmt = " IN " + AMUtil.getFormattedValue(istrDatatype, istrValue);
            }
            else  if (istrOperator.equalsIgnoreCase("NI"))
            {
                lstrOperatorValueStmt = " NOT IN " + AMUtil.getFormattedValue(istrDatatype, istrValue);
            }
        }
        return lstrOperatorValueStmt;
    }
    
    /**
     * Build a SQL Operator with bind variable placeholder(s) for the WHERE clause based on the Operator and Datatype for field of interest
     * @param istrOperator The input Operator and valid values for this function are: EQ, NE (all data types),
     * LT, LE, GT, GE (NUM, DATE), SW, EW, CT, NC (CHR, STR), and II, NI (input contains multiple comma separated values).
     * @param istrDatatype The data type for this field of interest (i.e CHR, STR, NUM, DATE)
     */
    public static String getOperatorStmtValBindVar(String istrOperator, String istrDatatype)
    {
        String lstrOperatorValueStmt = "";
        
        if (istrDatatype.equalsIgnoreCase("CHR") || istrDatatype.equalsIgnoreCase("STR"))
        {
            if (istrOperator.equalsIgnoreCase("EQ"))
            {
                lstrOperatorValueStmt = " = ?";
            }
            else if (istrOperator.equalsIgnoreCase("NE"))
            {
                lstrOperatorValueStmt = " <> ?";
            }
            else if (istrOperator.equalsIgnoreCase("SW"))
            {
                lstrOperatorValueStmt = " LIKE ? || '%'";
            }
            else  if (istrOperator.equalsIgnoreCase("EW"))
            {
                lstrOperatorValueStmt = " LIKE '%' || ?";
            }
            else  if (istrOperator.equalsIgnoreCase("CT"))
            {
                lstrOperatorValueStmt = " LIKE '%' || ? || '%'";
            }
            else  if (istrOperator.equalsIgnoreCase("NC"))
            {
                lstrOperatorValueStmt = " NOT LIKE '%' || ? || '%'";
            }
            else  if (istrOperator.equalsIgnoreCase("II"))
            {
                lstrOperatorValueStmt = " IN (?)";
            }
            else  if (istrOperator.equalsIgnoreCase("NI"))
            {
                lstrOperatorValueStmt = " NOT IN (?)";
            }
        }
        else if (istrDatatype.equalsIgnoreCase("NUM"))
        {
            if (istrOperator.equalsIgnoreCase("EQ"))
            {
                lstrOperatorValueStmt = " = ?";
            }
            else if (istrOperator.equalsIgnoreCase("LT"))
            {
                lstrOperatorValueStmt = " < ?";
            }
            else   if (istrOperator.equalsIgnoreCase("LE"))
            {
                lstrOperatorValueStmt = " <= ?";
            }
            else   if (istrOperator.equalsIgnoreCase("GT"))
            {
                lstrOperatorValueStmt = " > ?";
            }
            else  if (istrOperator.equalsIgnoreCase("GE"))
            {
                lstrOperatorValueStmt = " >= ?";
            }
            else   if (istrOperator.equalsIgnoreCase("NE"))
            {
                lstrOperatorValueStmt = " <> ?";
            }
            else  if (istrOperator.equalsIgnoreCase("II"))
            {
                lstrOperatorValueStmt = " IN " + AMUtil.getFormattedValue(istrDatatype, "?");
            }
            else  if (istrOperator.equalsIgnoreCase("NI"))
            {
                lstrOperatorValueStmt = " NOT IN " + AMUtil.getFormattedValue(istrDatatype, "?");
            }
        }
        else if (istrDatatype.equalsIgnoreCase("DATE"))
        {
            if (istrOperator.equalsIgnoreCase("EQ"))
            {
            	lstrOperatorValueStmt = " BETWEEN ? AND ?";
            }
            else if (istrOperator.equalsIgnoreCase("LT"))
            {
                lstrOperatorValueStmt = " < ?";
            }
            else   if (istrOperator.equalsIgnoreCase("LE"))
            {
                lstrOperatorValueStmt = " <= ?";
            }
            else   if (istrOperator.equalsIgnoreCase("GT"))
            {
                lstrOperatorValueStmt = " > ?";
            }
            else  if (istrOperator.equalsIgnoreCase("GE"))
            {
                lstrOperatorValueStmt = " >= ?";
            }
            else   if (istrOperator.equalsIgnoreCase("NE"))
            {
                lstrOperatorValueStmt = " NOT BETWEEN ? AND ?";
            }
            else  if (istrOperator.equalsIgnoreCase("II"))
            {
                lstrOperatorValueStmt = " IN " + AMUtil.getFormattedValue(istrDatatype, "?");
            }
            else  if (istrOperator.equalsIgnoreCase("NI"))
            {
                lstrOperatorValueStmt = " NOT IN " + AMUtil.getFormattedValue(istrDatatype, "?");
            }
        }
        return lstrOperatorValueStmt;
    }
    
    
    /**
     * Returns a <code>String</code> to indicate the formatted value from the input parameter values
     * @param istrType The input Type and valid values for this function are: CHR, STR, DATE, NUM
     * @param istrValue The input value that needs to be formatted based on the input values for Type
     * @return String the formatted value list, or an empty string for other types
     */
    public static String getFormattedValue(String istrType, String istrValue)
    {
        String  lstrValue = istrValue;
        StringBuffer lstrBuff = new StringBuffer();
        
        if (istrType.equalsIgnoreCase("CHR") || istrType.equalsIgnoreCase("STR") || istrType.equalsIgnoreCase("DATE"))
        {
            // Character values in the list of values must be surrounded by single quotes or we will get errors from SQL (invalid column name)
            lstrValue = lstrValue.replaceAll(",", "','");
            lstrBuff = new StringBuffer("('" + lstrValue + "')");
        }
        else
        {
            if(istrType.equalsIgnoreCase("NUM"))
                lstrBuff = new StringBuffer("(" + lstrValue + ")");
        }
        lstrValue = lstrBuff.toString();
        return lstrValue;
    }

    
    /**
     * Saving the input stream
     * @param spStream The input stream for the properties file
     */
    public static void saveInputStream(InputStream spStream) throws Exception
    {
        propStream = spStream;
    }
    
    
    /**
     * To determine if we have input stream
     * @return true = we have stream, false = we don't
     */
    public static boolean haveInputStream() {
        return (propStream != null);
    }


    /**
     * To read the given property from the saved properties stream
     * @return String property value for the passed in property, or an empty string if not set
     */
    public static String readAMProperty(String propName) throws Exception
    {
        amhomeSysProp.load(propStream);
        String lstr = amhomeSysProp.getProperty(propName);
        if(lstr == null) lstr = "";
        return lstr;
    }


    /**
     * Replace parameterId tag, <code>'{'+parameterId+'}'</code> with values as in the passed SQL template
     * @param istrSqlTemplate The input SQL template
     * @param istrParameterId The parameter tag Id to be replaced with a value
     * @param istrParameterValue The value to be replaced in the parameterized SQL
     * @return String representing the parameterized SQL
     */
    public static String setParameterValues(String istrSqlTemplate, String istrParameterId, String istrParameterValue) throws Exception
    {
        return istrSqlTemplate.replaceAll("\\{" + istrParameterId + "\\}", Matcher.quoteReplacement(istrParameterValue));
    }

    /**
     * Reads the given file into a byte array
     * @param iobjFile The input file to be read
     * @exception java.io.IOException Could not completely read file!
     * @exception java.lang.Exception
     * @return byte[]
     */
    public static byte[] getBytesFromFile(File iobjFile) throws IOException, Exception
    {
        InputStream iObjInpStream = new FileInputStream(iobjFile);
        try
        {
        long length = iobjFile.length();
        
        byte[] bytes = new byte[(int) length];
        
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead=iObjInpStream.read(bytes, offset, bytes.length-offset)) >= 0) 
        {
            offset += numRead;
        }
        
        if (offset < bytes.length) 
        {
            throw new IOException("Could not completely read file "+iobjFile.getName());
        }
        
        return bytes;
        }
        finally
        {
            iObjInpStream.close();
        }
    }
    
    /**
     * Replace parameterId tag, <code>'{'+parameterId+'}'</code> with values as in the passed SQL template
     * @param istrSqlTemplate The input SQL template
     * @param iMapParameters The input 'key value' pairs of Integer parameter IDs and their associative 
     * parameter values to replace in the passed in SQL
     * @return String representing the parameterized SQL
     */
    public static String setParameterValues(String istrSqlTemplate, Map iMapParameters) throws Exception
    {
        Set lsetKeys = iMapParameters.keySet();
        String lstrFinalSql = istrSqlTemplate;
        Integer lIntegerKey;


        for (Iterator lsetIterator = lsetKeys.iterator(); lsetIterator.hasNext();) 
        {
            lIntegerKey = (Integer) lsetIterator.next();
            lstrFinalSql = 
                lstrFinalSql.replaceAll("\\{" + lIntegerKey.toString() + "\\}", Matcher.quoteReplacement((String) iMapParameters.get(lIntegerKey)));
        }
        return lstrFinalSql;
    }

    
    /**
     * Invoke a specific public static Java method with given parameter objects
     * 
     * @param istrJavaMethodName            The full name of the method, using the convention: class_name.method_name
     * @param iarlstMethodParameters        List of Java parameter objects which define the parameter types and values passed into the
     *                                      specific method.
     * @exception java.lang.Exception Something went wrong when invoking the Java method
     */
    public static void invokeJavaMethod(String istrJavaMethodName, ArrayList iarlstMethodParameters) throws Exception
    {
        String lstrClassName = 
            istrJavaMethodName.substring(0, istrJavaMethodName.lastIndexOf("."));
        
        // Strip a leading "java" prefix, checked case insensitively
        if(lstrClassName.length() > 6 && lstrClassName.substring(0,4).trim().toUpperCase().equals("java".toUpperCase())
            && lstrClassName.charAt(4) != '.' && !Character.isJavaIdentifierPart(lstrClassName.charAt(4)))
            lstrClassName = lstrClassName.substring(6);
            
        String lstrMethodName = 
            istrJavaMethodName.substring(istrJavaMethodName.lastIndexOf(".") + 1, istrJavaMethodName.length());
        Class lobjClass = Class.forName(lstrClassName);

        Class[] lobjParTypes = new Class[iarlstMethodParameters.size()];
        Object[] lobjArgList = new Object[iarlstMethodParameters.size()];
        
        for (int i=0; i<iarlstMethodParameters.size(); i++)
        {
            if (iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.String"))
            {
                lobjParTypes[i] = String.class;
                lobjArgList[i] = (String) iarlstMethodParameters.get(i);
            }
            else if (iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.Integer"))
            {
                lobjParTypes[i] = int.class;
                lobjArgList[i] = (Integer) iarlstMethodParameters.get(i);
            }

            else if (iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.Float"))
            {
                lobjParTypes[i] = float.class;
                lobjArgList[i] = (Float) iarlstMethodParameters.get(i);
            }

            else if (iarlstMethodParameters.get(i).getClass().getName().equals("java.lang.Long"))
            {
                lobjParTypes[i] = long.class;
                lobjArgList[i] = (Long) iarlstMethodParameters.get(i);
            }

            else if (iarlstMethodParameters.get(i).getClass().getName().equals("java.sql.Date"))
            {
                lobjParTypes[i] = Date.class;
                lobjArgList[i] = (Date) iarlstMethodParameters.get(i);
            }

            else if (iarlstMethodParameters.get(i).getClass().getName().equals("Object"))
            {
                lobjParTypes[i] = Object.class;
                lobjArgList[i] = (Integer) iarlstMethodParameters.get(i);
            }
        }
        Method lobjMethod = lobjClass.getMethod(lstrMethodName, lobjParTypes);

        lobjMethod.invoke(lobjClass, lobjArgList);
    }

    /**
     * Capitalizes the first character of each 'word' within the specified String
     * and lower-cases the rest of each word.
     *
     * @param in the <code>String</code> to capitalize.
     * @return the string capitalized
     */
    public static String initCap(String in)
    {
        if ((in == null) || (in.length() == 0)) return in;

        boolean capitalize = true;

        char[] data = in.toCharArray();

        for (int i=0; i<data.length; i++) 
        {
            if ((data[i] == ' ') || Character.isWhitespace(data[i])) 
                capitalize = true;
            else 
                if (capitalize)
                {
                    data[i] = Character.toUpperCase(data[i]);
                    capitalize = false;
                }
                else 
                    data[i] = Character.toLowerCase(data[i]);
        }
        return new String(data);
    }
        
    /**
     * Causes current thread to sleep for milliseconds given
     * @param ilongms
     * @exception java.lang.Exception
     */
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
     * Upper-cases the name and, if the part after the first dot is longer than
     * the given length, truncates it and appends two hex digits of its hash code.
     */
    public static String shorten(String istrName, int iintMaxLen)
    {
        String prefix = "";
        String lstrOutName = istrName;
        int idx = istrName.indexOf(".");
        if (idx != -1)
        {
            prefix = istrName.substring(0, idx + 1);
            lstrOutName = istrName.substring(idx + 1);
        }
        if (lstrOutName.length() > iintMaxLen)
        {
            int hash = lstrOutName.hashCode();
            String id = Integer.toHexString(hash);
            int len = id.length();
            id = id.substring(len - 2, len);
            lstrOutName = lstrOutName.substring(0, (iintMaxLen - 2)) + id;
        }
        return (prefix + lstrOutName).toUpperCase();
    }

    private static String getClassName()
    {
        return AMUtil.class.getName();
    }
    
    private static String getVersion()
    {
        return "25";
    }

    /**
    method to sort a String array passed in
    the sorting is case insensitive on the name without its extension;
    names without an extension come first
    */
    public static void sort(final String[] list)
    {      
        //sort the list using the comparator
        Arrays.sort(list, new Comparator<String>() {
            public int compare(String o1, String o2) 
            {             int f1dot = o1.lastIndexOf(".");
                int f2dot = o2.lastIndexOf(".");
                if (f1dot == -1 && f2dot == -1)
                {
                  String s1 = o1.substring(f1dot+1);
                  String s2 = o2.substring(f2dot+1);
                  return s1.compareToIgnoreCase(s2);
                }
                else if (f1dot != -1 && f2dot != -1)
                {
                  String s1 = o1.substring(0, f1dot);
                  String s2 = o2.substring(0, f2dot);
                  return s1.compareToIgnoreCase(s2);
                }
                else if (f1dot == -1)
                  return -1;
                else
                  return 1;
            }
        });
    }
}
