// Stand-in for the host platform: date parsing and formatting ("yyyy-MM-dd").
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format;
    }

    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        return format().parse(text);
    }

    public static String formatDate(Date date) {
        return format().format(date);
    }

    /**
     * The same day at 00:00.
     */
    public static Date dateFormatDate(Date date) {
        try {
            return parseDate(formatDate(date));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
