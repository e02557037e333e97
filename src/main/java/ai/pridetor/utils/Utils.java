/*
 * Static helpers used across the program: a lazily built Gson that deserializes events, a
 * percentage calculation, a connectivity check and a UTC timestamp.
 */
package ai.pridetor.utils;

import ai.pridetor.data.model.ClickEvent;
import ai.pridetor.data.model.Event;
import ai.pridetor.data.model.ScreenChangeEvent;
import ai.pridetor.em.EventAdapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Handles the various utils and common functionalities. **/
public class Utils {

    public static SimpleDateFormat dateFormat;
    public static Gson gson;

    /**
     * Built on the first call and then reused. A single EventAdapter instance handles Event,
     * ScreenChangeEvent and ClickEvent.
     */
    public static Gson getGsonInstance() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            EventAdapter deserializer = new EventAdapter();
            gsonBuilder.registerTypeAdapter(Event.class, deserializer);
            gsonBuilder.registerTypeAdapter(ScreenChangeEvent.class, deserializer);
            gsonBuilder.registerTypeAdapter(ClickEvent.class, deserializer);
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * Multiplies before dividing so integer division keeps precision, so 25 of 200 gives 2500/200
     * = 12. A zero total returns 30.
     */
    public static int calculateCpuUsagePercentage(int cpuUsed, int cpuTotal) {
        if (cpuTotal != 0) {
            return (cpuUsed * 100 / cpuTotal);
        } else {
            return 30;
        }
    }

    public static boolean isNetworkAvailable(final Context context) {
        // Uses the application context to reach the connectivity service. Having no active network
        // counts as unavailable.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String getTimestamp() {
        Date currentDate = new Date();
        // The formatter is created once, in UTC with an English locale. The trailing Z is a
        // literal character, so the output reads like an ISO 8601 UTC instant to whole seconds.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("en"));
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(currentDate);
    }

}
