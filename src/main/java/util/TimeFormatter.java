package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * The time in milliseconds in a SimpleDateFormat pattern of the default locale.
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A forecast date as the weather service sends it ("2024-03-05") shown as month, day and
     * weekday ("03-05 Tue"); text in another form is returned as it is.
     */
    public static String formatDate(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("MM-dd EEE", Locale.getDefault()).format(day);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * One number of a "HH:mm" time: field 0 is the hour, field 1 the minute ("07:30", 1 gives 30).
     */
    public static int getTimeField(String time, int field) {
        return Integer.parseInt(time.split(":")[field].trim());
    }
}
