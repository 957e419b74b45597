/*
 * Formats a Date as a timestamp and durations as mm:ss text.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    private static final ThreadLocal<SimpleDateFormat> defaultFormat = new ThreadLocal<>();

    public static String formatDateTime(Date date) {
        // Uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * 将milliseconds转成mm:ss格式的字符串
     */

    public static String formatMillisDuration(long milliseconds) {
        // Sub-second parts are dropped and minutes do not wrap at 60: 3,725,000 ms gives 62:05.
        long totalSeconds = milliseconds / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Same layout from whole seconds: 59 gives 00:59 and 600 gives 10:00.
     */
    public static String formatSecondsAsMinutes(long totalSeconds) {
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

}
