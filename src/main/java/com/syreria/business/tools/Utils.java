/*
 * Formats today's date from the device clock as a four-digit year, then month and day, each with
 * two digits.
 */
package com.syreria.business.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
