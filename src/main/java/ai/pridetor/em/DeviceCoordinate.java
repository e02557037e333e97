/*
 * Reads the accelerometer once per start() call and keeps the last reliable sample in an instance
 * array and in the static string fields X, Y and Z, which start at "0". A single shared instance
 * comes from getInstance. onSensorChanged unregisters after the first reliable reading, so start()
 * must be called again for each fresh sample. It also reports screen orientation and whether a
 * gyroscope sensor exists.
 */
package ai.pridetor.em;

import ai.pridetor.utils.PridetorLogger;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.ref.WeakReference;

public class DeviceCoordinate implements SensorEventListener {
    public final float[] accelerometerValues = new float[3];
    /**
     * Static so callers can read the latest sample without the instance; each holds a float's
     * string form, such as "9.81".
     */
    public static String X = "0", Y = "0", Z = "0";
    public final WeakReference<Context> contextRef;
    public final SensorManager sensorManager;

    /**
     * Volatile so that a thread which sees it non-null also sees the fully built object.
     */
    public static volatile DeviceCoordinate instance; // Singleton instance

    // Lazily created singleton with double-checked locking
    public static DeviceCoordinate getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceCoordinate.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls ignore their argument.
                    instance = new DeviceCoordinate(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // Returns whether the device is in portrait or landscape mode
    public static String getDeviceOrientation(Context context) {
        int orientation =  context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "Portrait";
        } else {
            return "Landscape";
        }
    }

    // Holds the application context only through a WeakReference
    public DeviceCoordinate(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    // Checks if the device has a gyroscope sensor
    public boolean getGyroscopeSupport() {
        Context context = contextRef.get();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            PridetorLogger.d("GYROSCOPE supports");
            return true;
        } else {
            PridetorLogger.d("no GYROSCOPE supports");
            return false;
        }
    }

    public void start() {
        // Events arrive asynchronously, so values read right after this call may still be the
        // previous sample.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Unreliable samples are skipped, and the listener stays registered until a usable one
        // arrives.
        if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
            try {
                accelerometerValues[0] = event.values[0];
                accelerometerValues[1] = event.values[1];
                accelerometerValues[2] = event.values[2];
                X = event.values[0] + "";
                Y = event.values[1] + "";
                Z = event.values[2] + "";
                // Unregistering here makes each start() yield at most one stored sample.
                stop();
            } catch (Exception e) {
                PridetorLogger.e("Exception in Device Gyroscope : " + e.getMessage());
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // No-op
    }
}
