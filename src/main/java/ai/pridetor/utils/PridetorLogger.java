package ai.pridetor.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag. A null message is logged as "null".
 */
public class PridetorLogger {
    public static final String TAG = "Pridetor";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
