/*
 * Turns a millisecond time into a SQL date expression in the dialect of the configured database.
 * The constructor finds the database name's position in the supported list once. getDate then
 * picks that dialect's template through a lookup table and fills in the calendar fields.
 */
package com.vallaza.amplatform.logging.io;

import com.vallaza.amplatform.dbknowledge.AMDatabaseType;

import java.util.Calendar;

public class QueryHelper {

    /**
     * Matched case-insensitively against the database name; the position found becomes index.
     */
    private static final String[] dbSupportedTypes   = { "ORACLE", "DB2",
                                                         "MICROSOFT_SQL_SERVER", "MYSQL" 
                                                        };  //$NON-NLS-1$

    /**
     * Templates with &-placeholders: Oracle gets a TO_DATE call, DB2 a dash-and-dot timestamp
     * string, and the last entry a space-separated string. Each template already carries its own
     * quotes.
     */
    private static final String[] dateStructure      = {
                                                         "TO_DATE('&MM/&DD/&YY &H24:&MN:&SEC','MM/DD/YYYY HH24:MI:SS')", //$NON-NLS-1$
                                                         "'&YY-&MM-&DD-&H24.&MN.&SEC'", //$NON-NLS-1$
                                                         "'&YY-&MM-&DD &H24:&MN:&SEC'" //$NON-NLS-1$
                                                        };
    
    /**
     * Parallel to dbSupportedTypes: each entry picks the dateStructure template for that database
     * (MySQL takes 'YYYY-MM-DD HH:MI:SS' like SQL Server).
     */
    private static final int[]    dateFormatLookup   = { 0, 1, 2, 2 };
       
    private AMDatabaseType             dbType;
    
    /**
     * Position of the database in dbSupportedTypes, or -1 if its name is not listed.
     */
    private int               index;

    public QueryHelper(AMDatabaseType dbType) {

        this.dbType = dbType;
        
        // locate the index first
        index = -1;
        for (int i = 0; i < dbSupportedTypes.length; i++) {
            if (dbSupportedTypes[i].equalsIgnoreCase(dbType
                .getDatabaseName())) {
                
                index = i;
                break;
            }
        }
    }

    /** Supply a formatted date set for insert into the DB **/
    public String getDate(long milliSeconds) {
        
        // Calendar.getInstance uses the default time zone, so the fields read below are local
        // time.
        Calendar d = Calendar.getInstance();
       
        d.setTimeInMillis(milliSeconds);
        
        String lstrMon;
        String lstrDay;
        String lstrHour;
        String lstrMin;
        String lstrSec;
        // An unlisted database gets null instead of a date expression.
        if (index == -1)
            return null;
        String returnDate = dateStructure[dateFormatLookup[index]];
        // Calendar months start at 0, hence the +1. Month, day, minute and second are left-padded
        // to two digits, so month index 2 becomes 03.
        lstrMon = String.valueOf(d.get(Calendar.MONTH) + 1);
        lstrMon = (lstrMon.length() == 1) ? "0" + lstrMon : lstrMon;
        returnDate = returnDate.replaceAll("&MM", String.valueOf(lstrMon));
        lstrDay = String.valueOf(d.get(Calendar.DAY_OF_MONTH));
        lstrDay = (lstrDay.length() == 1) ? "0" + lstrDay : lstrDay;
        returnDate = returnDate.replaceAll("&DD", String.valueOf(lstrDay));
        // The year is inserted as it is, without padding.
        returnDate = returnDate.replaceAll("&YY", String.valueOf(d
            .get(Calendar.YEAR)));
        lstrHour = String.valueOf(d.get(Calendar.HOUR));
        lstrHour = (lstrHour.length() == 1) ? "0" + lstrHour : lstrHour;
        returnDate = returnDate.replaceAll("&HH", String.valueOf(lstrHour));
        lstrMin = String.valueOf(d.get(Calendar.MINUTE));
        lstrMin = (lstrMin.length() == 1) ? "0" + lstrMin : lstrMin;
        returnDate = returnDate.replaceAll("&MN", String.valueOf(lstrMin));
        lstrSec = String.valueOf(d.get(Calendar.SECOND));
        lstrSec = (lstrSec.length() == 1) ? "0" + lstrSec : lstrSec;
        returnDate = returnDate.replaceAll("&SEC", lstrSec);
        returnDate = returnDate.replaceAll("&DI", (d
            .get(Calendar.AM_PM) == Calendar.PM) ? "AM" : "PM");
        // &H24 is filled last with HOUR_OF_DAY, unpadded, so hour 9 appears as 9 and hour 21 as
        // 21.
        returnDate = returnDate.replaceAll("&H24", String.valueOf(d
            .get(Calendar.HOUR_OF_DAY)));
        return returnDate;
    }
    
    /** Get the version # of this module **/
    public static String getVersion() throws Exception {
        return "6"; //$NON-NLS-1$
    }

}
