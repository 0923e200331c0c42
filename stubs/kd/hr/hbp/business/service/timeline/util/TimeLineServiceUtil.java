// Stand-in for the host platform: the timeline's open end date.
package kd.hr.hbp.business.service.timeline.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeLineServiceUtil {
    public static Date getMaxEffEndDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
