/*
 * Parses API timestamps without an offset using Joda-Time and reads them as Europe/Helsinki local
 * time.
 */
package fi.pridarel.core.base.utils.helpers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

    public static final DateTimeZone TIME_ZONE = DateTimeZone.forID("Europe/Helsinki");
    /**
     * The pattern has no offset and no fractional seconds, so text carrying either fails to parse.
     */
    public static final DateTimeFormatter API_DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(TIME_ZONE);
    
    public static DateTime parseDateTime(String rawText) {
        try {            
            return API_DATE_TIME_FORMATTER.parseDateTime(rawText);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
