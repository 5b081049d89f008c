/* Replacement of the shared treasury library: date formatting and day counts. */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Whole days from start to end. */
    public static int getDiffDays(Date start, Date end) {
        return (int) Math.round((end.getTime() - start.getTime()) / 86400000d);
    }
}
