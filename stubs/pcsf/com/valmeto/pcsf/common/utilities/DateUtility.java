/*
 * Stand-in for the domain framework's date helpers com.valmeto.pcsf.common.utilities.DateUtility:
 * parses the date text its callers format with "yyyy-MMM-dd HH:mm:ss" in Locale.US.
 */
package com.valmeto.pcsf.common.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtility {

    private DateUtility() {
    }

    /** Parses e.g. "2030-Jan-31 23:59:59". */
    public static Date toDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US).parse(text);
    }
}
