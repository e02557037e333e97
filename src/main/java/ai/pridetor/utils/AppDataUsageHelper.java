package ai.pridetor.utils;

import android.content.Context;
import android.net.TrafficStats;

/**
 * This app's network traffic since boot, counted by its uid. Each getter gives
 * TrafficStats.UNSUPPORTED (-1) where the device does not count per-uid traffic.
 */
public class AppDataUsageHelper {

    public final int uid;

    public AppDataUsageHelper(Context context) {
        this.uid = context.getApplicationInfo().uid;
    }

    /** Bytes received by this app. */
    public long getReceivedDataUsage() {
        return TrafficStats.getUidRxBytes(uid);
    }

    /** Bytes sent by this app. */
    public long getTransmittedDataUsage() {
        return TrafficStats.getUidTxBytes(uid);
    }
}
