/*
 * Checks AMLocaleUtil's number, date, time and date-time formatting for the US and German locales,
 * with and without a named style.
 */
package com.vallaza.amplatform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class AMLocaleUtilTest {

    @Test
    void formatsNumbersDatesAndTimesPerLocale() throws Exception {
        // getDate parses the same year-month-day hour:minute:second.fraction text that
        // applyDateTimeFormat takes below.
        Date d = AMUtil.getDate("2024-03-05 09:30:00.0");
        // A null style keeps all three fraction digits; only the grouping and decimal separators
        // change with the locale.
        assertEquals("1,234,567.891", AMLocaleUtil.applyNumberFormat(Locale.US, 1234567.891, null));
        assertEquals("1.234.567,891", AMLocaleUtil.applyNumberFormat(Locale.GERMANY, 1234567.891, null));
        // INTEGER rounds 1234.6 up to 1,235, and percent multiplies 0.25 by 100 to give 25%.
        assertEquals("1,235", AMLocaleUtil.applyNumberFormat(Locale.US, 1234.6, "INTEGER"));
        assertEquals("25%", AMLocaleUtil.applyNumberFormat(Locale.US, 0.25, "percent"));
        assertEquals("$1,234.50", AMLocaleUtil.applyNumberFormat(Locale.US, 1234.5, "currency"));
        assertEquals("March 5, 2024", AMLocaleUtil.applyDateFormat(Locale.US, d, "long"));
        assertEquals("5. März 2024", AMLocaleUtil.applyDateFormat(Locale.GERMANY, d, "long"));
        assertEquals("09:30", AMLocaleUtil.applyTimeFormat(Locale.GERMANY, d, "short"));
        String noon = AMLocaleUtil.applyDateTimeFormat(Locale.GERMANY, "2024-03-05 12:30:00.0");
        // startsWith leaves anything after the seconds unchecked.
        assertTrue(noon.startsWith("5. März 2024 12:30:00"), noon);
    }
}
