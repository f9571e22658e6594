/*
 * Formats a date as yyyy-MM-dd HH:mm in the default time zone, one formatter per call.
 */
package app.deviceinfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date);
    }
}
