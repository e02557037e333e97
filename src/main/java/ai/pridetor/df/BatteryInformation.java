package ai.pridetor.df;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

/**
 * Battery details from the sticky ACTION_BATTERY_CHANGED broadcast, with BatteryManager where
 * the broadcast is missing. Numbers the device does not report come back as null, which
 * JsonObject.addProperty stores as JSON null.
 */
public class BatteryInformation {

    public final Context context;

    public BatteryInformation(Context context) {
        this.context = context;
    }

    /** The last sticky ACTION_BATTERY_CHANGED intent, null when the system has not sent one. */
    public Intent getBatteryIntent() {
        try {
            return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            return null;
        }
    }

    public BatteryManager getBatteryManager(Context context) {
        return (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    /** True while charging or full on a charger. */
    public boolean isPhoneCharging() {
        Intent intent = getBatteryIntent();
        if (intent == null) {
            BatteryManager bm = getBatteryManager(context);
            return bm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && bm.isCharging();
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** "Charging", "Discharging", "Not Charging", "Full" or "Unknown". */
    public String getBatteryState() {
        Intent intent = getBatteryIntent();
        int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not Charging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            default:
                return "Unknown";
        }
    }

    /** "Good", "Overheat", "Dead", "Over Voltage", "Failure", "Cold" or "Unknown". */
    public String getBatteryHealth() {
        Intent intent = getBatteryIntent();
        int health = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) : -1;
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Overheat";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over Voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Failure";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "Cold";
            default:
                return "Unknown";
        }
    }

    /** Charge level in percent (level / scale), else BatteryManager's capacity; null when unknown. */
    public Integer getBatteryPercent() {
        Intent intent = getBatteryIntent();
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) return level * 100 / scale;
        }
        int capacity = getIntProperty(context, BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return capacity >= 0 && capacity <= 100 ? capacity : null;
    }

    /** Battery temperature in degrees Celsius (the broadcast gives tenths); null when unknown. */
    public Float getBatteryTemperature() {
        Intent intent = getBatteryIntent();
        if (intent == null || !intent.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) return null;
        return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /** The battery chemistry, e.g. "Li-ion"; "" when unknown. */
    public String getBatteryTechnology() {
        Intent intent = getBatteryIntent();
        String technology = intent != null ? intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) : null;
        return technology != null ? technology : "";
    }

    /**
     * Estimated full capacity in mAh: the remaining charge (CHARGE_COUNTER, in µAh) scaled up by
     * the charge percentage (CAPACITY). Null when the device reports either as unavailable.
     */
    public Long getBatteryCapacity(Context context) {
        int chargeCounter = getIntProperty(context, BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int percent = getIntProperty(context, BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (chargeCounter <= 0 || percent <= 0 || percent > 100) return null;
        return chargeCounter * 100L / percent / 1000L;
    }

    /** A BatteryManager property, Integer.MIN_VALUE when there is no BatteryManager or it fails. */
    public int getIntProperty(Context context, int property) {
        try {
            BatteryManager bm = getBatteryManager(context);
            return bm != null ? bm.getIntProperty(property) : Integer.MIN_VALUE;
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }
}
