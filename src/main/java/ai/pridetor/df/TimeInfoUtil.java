package ai.pridetor.df;

import ai.pridetor.utils.Constants;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.OffsetDateTime;
import java.util.TimeZone;

/**
 * Utility class to retrieve time-related device settings and server time differences.
 * Provides information on the device's timezone, auto-time settings, server time comparison,
 * and detection of clock changes during a session.
 */
public class TimeInfoUtil {

    /**
     * These are captured once when the class is initialized. The session measured by
     * detectClockChangeDuringSession starts at the first use of this class.
     */
    public static final long startWallClockMillis = System.currentTimeMillis();
    public static final long startElapsedRealtime = SystemClock.elapsedRealtime();

    /**
     * Retrieves the system's current timezone.
     *
     * @return The system's default timezone ID.
     */
    public static String getSystemTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Checks if the system's automatic time setting is enabled.
     *
     * @param context The application context.
     * @return {@code true} if automatic time is enabled, {@code false} otherwise.
     */
    public static boolean isAutoTimeEnabled(Context context) {
        try {
            // A missing setting is reported as disabled. Only the value 1 counts as enabled.
            int autoTime = Settings.Global.getInt(context.getContentResolver(),Settings.Global.AUTO_TIME);
            return autoTime == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks if the system's automatic time zone setting is enabled.
     *
     * @param context The application context.
     * @return {@code true} if automatic time zone is enabled, {@code false} otherwise.
     */
    public static boolean isAutoTimeZoneEnabled(Context context) {
        try {
            // A missing setting is reported as disabled. Only the value 1 counts as enabled.
            int autoZone = Settings.Global.getInt(context.getContentResolver(),Settings.Global.AUTO_TIME_ZONE);
            return autoZone == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * Calculates the time difference between the local system time and server time.
     *
     * @return The time difference in milliseconds, or {@code Long.MIN_VALUE} if an error occurs.
     */
    public static long getServerTimeDifference() {
        try {
            // This is a blocking network call. Connect and read each allow up to 5 s, so do not
            // call it on the main thread.
            URL url = new URL(Constants.TIME_SERVER_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) result.append(line);
            reader.close();
            conn.disconnect();

            String json = result.toString();
            int idx = json.indexOf("\"datetime\":\"");
            // Long.MIN_VALUE is the failure sentinel. Callers must check for it before treating
            // the result as a difference.
            if (idx == -1) return Long.MIN_VALUE;

            // Extract datetime string
            int start = idx + 12;
            int end = json.indexOf("\"", start);
            String utcTimeStr = json.substring(start, end);

            // Drop the fractional seconds if present
            if (utcTimeStr.contains(".")) {
                String beforeDot = utcTimeStr.substring(0, utcTimeStr.indexOf("."));
                // This keeps the offset from the '+' onward. For example, "hh:mm:ss.ffffff+00:00"
                // becomes "hh:mm:ss+00:00". An offset without '+' throws here and ends in
                // Long.MIN_VALUE.
                String afterPlus = utcTimeStr.substring(utcTimeStr.indexOf("+")); // +xx:xx
                utcTimeStr = beforeDot + afterPlus;
            }

            // Parse UTC time
            OffsetDateTime offsetDateTime = OffsetDateTime.parse(utcTimeStr);
            long serverTimeMillis = offsetDateTime.toInstant().toEpochMilli();

            // Get system UTC time
            long systemTimeMillis = System.currentTimeMillis();

            // Compute difference
            return systemTimeMillis - serverTimeMillis;

        } catch (Exception e) {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * Detects if there was a change in the device's clock during the session by comparing
     * wall-clock and elapsed real-time values.
     *
     * @return The difference between the start and current wall-clock times adjusted by real-time elapse.
     */
    public static long detectClockChangeDuringSession() {
        long wallNow = System.currentTimeMillis();
        long realNow = SystemClock.elapsedRealtime();

        long wallDiff = wallNow - startWallClockMillis;
        // elapsedRealtime counts sleep and ignores changes to the wall clock. The difference
        // between the two clocks stays near zero unless the wall clock was set.
        long realDiff = realNow - startElapsedRealtime;

        // Setting the clock 60 s forward during the session yields about +60000, and setting it
        // back yields a negative value.
        return wallDiff - realDiff;
    }
}
