/*
 * Reports which hardware sensors the device offers, each as a yes/no value. Every named check
 * passes one platform sensor type constant to isSensorAvailable, which asks the system sensor
 * service for that type's default sensor. The methods are static and hold no state, so they can be
 * called in any order.
 */
package ai.pridetor.df;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorInfo {

    //Sensor Information
    //Accelerometer
    public static boolean isAccelerometerAvailable(Context context) {
        return isSensorAvailable(context,Sensor.TYPE_ACCELEROMETER);
    }
    //Gyroscope
    public static boolean isGyroscopeAvailable(Context context) {
        return isSensorAvailable(context,Sensor.TYPE_GYROSCOPE);
    }
    //Magnetometer
    public static boolean isMagnetometerAvailable(Context context) {
        return isSensorAvailable(context,Sensor.TYPE_MAGNETIC_FIELD);
    }
    //Light Sensor
    public static boolean isLightSensorAvailable(Context context) {
        return isSensorAvailable(context,Sensor.TYPE_LIGHT);
    }
    //Proximity Sensor
    public static boolean isProximitySensorAvailable(Context context) {
        return isSensorAvailable(context,Sensor.TYPE_PROXIMITY);
    }
    //Pressure Sensor
    public static boolean isPressureSensorAvailable(Context context) {
        return isSensorAvailable(context,Sensor.TYPE_PRESSURE);
    }
    //Temperature Sensor
    public static boolean isTemperatureSensorAvailable(Context context) {
        // Only the ambient temperature sensor type is checked here.
        return isSensorAvailable(context,Sensor.TYPE_AMBIENT_TEMPERATURE);
    }
    //Humidity Sensor
    public static boolean isHumiditySensorAvailable(Context context) {
        return isSensorAvailable(context,Sensor.TYPE_RELATIVE_HUMIDITY);
    }

    /**
     * Returns false both when the sensor service is missing and when the device has no default
     * sensor for the type. It returns true only when both are present.
     */
    public static boolean isSensorAvailable(Context context, int sensorType) {
        // A null context throws NullPointerException here, before any check is made.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(sensorType) != null;
    }


}
