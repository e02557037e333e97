package ai.pridetor.df;

import ai.pridetor.utils.PridetorLogger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class to gather detailed device information.
 * This class retrieves various details about the device such as manufacturer,
 * model number, board name, processor architecture, hardware info, serial number,
 * OS version, etc.
 *
 * Methods in this class retrieve specific pieces of information related to the
 * device's hardware, software, screen properties, network details, CPU architecture,
 * and system capabilities.
 */
public class DeviceInformation extends DeviceFingerprint {

    /**
     * String getters in this class never return null. A null from the base class or from a Build
     * field becomes "", so callers can concatenate or compare results without null checks.
     */
    public DeviceInformation(Context context) {
        super(context);
    }

   /**
    * Declared final, so further subclasses cannot change how these values are reported.
    */
   @Override
    public final int getScreenHeight() {
        return super.getScreenHeight();
    }

    @Override
    public final int getScreenWidth() {
        return super.getScreenWidth();
    }

    @Override
    public final int getSdkVersion() {
        return super.getSdkVersion();
    }

    @Override
    public final String getDisplayVersion() {
        String displayVersion = super.getDisplayVersion();
        return displayVersion != null ? displayVersion : "";
    }

    /**
     * Gets the operating system version
     *
     * @return OS version string
     */
    public final String getOSVersion() {
        return (Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
    }

    /**
     * Gets the device language
     *
     * @return Language code
     */
    public final String getLanguage() {
        return (Locale.getDefault().getLanguage() != null ? Locale.getDefault().getLanguage() : "");
    }

    /**
     * Gets the device locale
     *
     * @return Locale string
     */
    @Override
    public final String getDeviceLocale(Context context) {
        String deviceLocale = super.getDeviceLocale(context);
        return deviceLocale != null ? deviceLocale : "";
    }

    /**
     * Gets the device hardware name
     *
     * @return Hardware string
     */
    @Override
    public String getHardware() {
        String hardware = super.getHardware();
        return hardware != null ? hardware : "";
    }
    /**
     * Gets the device manufacturer
     *
     * @return Manufacturer string
     */
    @Override
    public String getDeviceManufacturer() {
        String manufacturer = super.getDeviceManufacturer();
        return manufacturer != null ? manufacturer : "";
    }
    /**
     * Gets the device brand
     *
     * @return Brand string
     */
    public String getBrand() {
        return Build.BRAND != null ? Build.BRAND : "";
    }
    /**
     * Gets the device product
     *
     * @return Product string
     */
    public String getProduct() {

        return Build.PRODUCT != null ? Build.PRODUCT : "";
    }
    /**
     * Gets the device name
     *
     * @return Device name string
     */
    @Override
    public final String getDeviceName() {
        String deviceName = super.getDeviceName();
        return deviceName != null ? deviceName : "";
    }

    /**
     * Gets the device build brand
     *
     * @return Build brand string
     */
    public final String getBuildBrand() {
        return (Build.BRAND != null ? Build.BRAND : "");
    }

    /**
     * Gets the device model
     *
     * @return Model string
     */
    public final String getModel() {
        return (Build.MODEL != null ? Build.MODEL : "");
    }

    /**
     * Gets the device fingerprint
     *
     * @return Fingerprint string
     */
    public final String getFingerprint() {
        return (Build.FINGERPRINT != null ? Build.FINGERPRINT : "");
    }

    /**
     * Gets the device code name
     *
     * @return Device string
     */
    public final String getDevice() {
        return (Build.DEVICE != null ? Build.DEVICE : "");
    }

    /**
     * Gets the serial number of the device
     *
     * @return serial number
     */
    @Override
    public final String getSerial() {
        String serial = super.getSerial();
        return serial != null ? serial : "";
    }
    /**
     * Gets the screen size of the device
     * <p>
     * This method calculates the diagonal of the screen in inches
     * from the real screen size and the DPI of the display.
     *
     * @return A string representing the screen diagonal in inches (e.g., "6.10").
     */
    public String getResolution() {
        // The diagonal in inches is the pixel width and height divided by the physical dpi on each
        // axis. For example, 1080x2400 px at 400 dpi gives 2.7 in and 6.0 in, so sqrt(7.29 + 36) ≈
        // 6.58, returned as "6.58".
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // These stay 0 if the getRealSize call fails, and then the method returns "0.00" rather
        // than throwing.
        int width = 0, height = 0;

        try {
            Point size = new Point();

            // Real size of the display, read through reflection
            Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
            // getRealSize fills the Point with the full physical size of the display. The size
            // getMetrics reports can leave out system decoration areas, so it is not used for
            // width and height here.
            getRealSize.invoke(display, size);

            width = size.x;
            height =  size.y;
        } catch (Exception e) {
            PridetorLogger.e("Exception in Screen Resolution >> " + e.getMessage());
        }

        // width is an int but xdpi is a float, so the division is done in floating point and the
        // fraction is kept.
        double x = Math.pow(width/metrics.xdpi,2);
        double y = Math.pow(height/metrics.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is, so the
        // string has the same shape on every device.
        return String.format(Locale.ENGLISH, "%.2f",screenInches);
    }
    /**
     * Gets the screen DPI of the device
     * <p>
     * This method retrieves the DPI of the screen
     *
     * @return A string representing the screen DPI (e.g., "440 DPI").
     */
    public String getDPI(){
        // density is a scale relative to DENSITY_DEFAULT, which is 160. For example, 2.75 × 160
        // gives 440, returned as "440 DPI". The int cast truncates any fraction.
        int densityDPI =(int)(context.getResources().getDisplayMetrics().density* DisplayMetrics.DENSITY_DEFAULT);
        return densityDPI + " DPI";
    }

    /**
     * Gets the screen refresh rate of the device
     * <p>
     * This method retrieves the refreshRate of the screen
     *
     * @return A string representing the screen refresh rate (e.g., "60.00Hz").
     */
    public final String getRefreshRate() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // This is the rate the default display reports when the call is made, so it can vary
        // between calls.
        float refreshRate = display.getRefreshRate();
        // Locale.ENGLISH keeps the '.' separator, so 60 Hz always formats as "60.00" before the
        // "Hz" suffix is added.
        String rateFormat = String.format(Locale.ENGLISH,"%.2f",refreshRate);
        return rateFormat + "Hz";
    }

    /**
     * Retrieves the current ringer mode of the device (Normal, Silent, or Vibrate).
     *
     * @return The ringer mode of the device as a string.
     */
    public final String getDeviceRingerMode() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String mode;
        // Any ringer value other than silent or vibrate, including values not listed here, is
        // reported as "Normal".
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                mode = "Silent";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                mode = "Vibrate";
                break;
            case AudioManager.RINGER_MODE_NORMAL:
            default:
                mode = "Normal";
                break;
        }
        return mode;
    }

    /**
     * Detects if the Frida instrumentation tool is running on the device by checking
     * for any Frida-related processes.
     *
     * @return {@code true} if Frida is detected; {@code false} otherwise.
     */
    public boolean detectFrida() {
        // A failure to start or read "ps" is reported the same way as finding nothing. A false
        // result therefore does not show that the process list was actually read.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // This is a plain substring match on each output line, and it returns on the first
                // line that matches.
                if (line.contains("frida") || line.contains("gum-js-loop")) {
                    return true; // Frida detected
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Destroying the process closes its streams, and with them the reader's.
            if (process != null) process.destroy();
        }
        return false; // No Frida detected
    }

    /**
     * Retrieves the device's Android ID.
     *
     * @param context The application context.
     * @return The Android ID as a String, or an empty string if it cannot be retrieved.
     */
    @Override
    public String getAndroidId(Context context) {
        String id = super.getAndroidId(context);
        return id != null ? id : "";
    }

    /**
     * Gets the processor architecture being used
     *
     * @return The processor architecture being used
     */
    public final String getProcessor() {
        // This is the architecture string of the running VM as a system property, not a value read
        // from Build.
        String arch = System.getProperty("os.arch");
        return (arch != null ? arch : "");
    }

    /**
     * Checks whether the device is running a verified boot state (locked bootloader).
     *
     * @return {@code true} if the device is running a verified boot state; {@code false} otherwise.
     */
    @Override
    public boolean isVerifiedBoot() {
        return super.isVerifiedBoot();
    }
    /**
     * Gets the bootloader version of the device.
     *
     * @return The bootloader version as a string, or an empty string if not available.
     */
    @Override
    public String getBootloader() {
        String bootloader = super.getBootloader();
        return bootloader != null ? bootloader : "";
    }

    /**
     * Gets the hardware board name.
     *
     * @return The board name as a string, or an empty string if not available.
     */
    public final String getBoard() {
        String board = Build.BOARD;
        return board != null ? board : "";
    }

    /**
     * Determines if the app was installed from the Google Play Store.
     *
     * @param context The application context.
     * @return {@code true} if the app is installed from Google Play; {@code false} otherwise.
     */
    @Override
    public boolean isFromPlayStore(Context context) {
        return super.isFromPlayStore(context);
    }
    /**
     * Determines if the device is emulator or real device
     *
     * @return {@code true} or {@code false}
     */
    @Override
    public boolean isEmulatorOrRealDevice() {
        return super.isEmulatorOrRealDevice();
    }
    /**
     * Determines if the developer mode of the device is enabled
     *
     * @return {@code true} or {@code false}
     */
    @Override
    public boolean isDeveloperModeEnabled() {
        return super.isDeveloperModeEnabled();
    }
/**
     * Determines if the device is a custom ROM.
     *
     * @return {@code true} if the device is a custom ROM, {@code false} otherwise.
     */

    @Override
    public boolean isCustomROM() {
        return super.isCustomROM();
    }
    /**
     * Checks if any VPN is connected to the device
     *
     * @return {@code true} or {@code false}
     */
    @Override
    public boolean isVpnConnected(Context context) {
        return super.isVpnConnected(context);
    }

    /**
     * Gets the raw offset of the default time zone
     *
     * @return The time zone offset in hours
     */
    public float getDefaultTimeZoneOffsetInHours() {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving time, so the result is the zone's standard
        // offset even during summer time.
        int offsetMillis = tz.getRawOffset();
        // Milliseconds are divided by 3,600,000 in float, so fractional zones are kept. For
        // example, 19,800,000 ms gives 5.5.
        return offsetMillis / (1000f * 60 * 60);
    }

    /**
     * Checks if the device is mocking the location.
     *
     * @return true if the device is mocking the location, false otherwise.
     */
    @Override
    public boolean isMockLocationEnabled() {
        return super.isMockLocationEnabled();
    }

    /**
     * Extract All Manifest permissions from app
     *
     * @return The list of all permissions from app in string format
     */
    @Override
    public String getManifestPermissions(String packageName) {
        String permissionsList = super.getManifestPermissions(packageName);
        return permissionsList != null ? permissionsList : "";
    }

    /**
     * Gets the apps having the mock location permission
     * @return the apps as a string
     */
    @Override
    public String getAppsWithMockPermission(Context context) {
        String apps = super.getAppsWithMockPermission(context);
        return (apps != null ? apps : "");
    }

    /**
     * Gets the USB Host
     * @return usb host supported or not
     */
    @Override
    public boolean getUsbHost(Context context) {
        return super.getUsbHost(context);
    }

    /**
     * Gets the USB Host Feature Supported or not
     * @return usb host supported or not
     */

    public final String isUsbHostSupported(Context context) {

        String usbStatus = "";
        // This maps the boolean from getUsbHost to the two fixed labels that are reported.
        if (getUsbHost(context)) {
            usbStatus = "Supported";
        } else {
            usbStatus = "Not Supported";
        }
        return usbStatus;
    }

    /**
     * Gets the phone type of the device
     *
     * @param context The application context.
     * @return "GSM", "CDMA" or "Unknown"
     */
    public final String getPhoneType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Phone types other than GSM and CDMA, such as SIP or none, are all reported as "Unknown".
        switch (manager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            default:
                return "Unknown";
        }
    }

    /**
     * Gets the carriers info
     *
     * @return The Carrier details
     */
    public final String getOperator() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        // The SIM operator name is used when the network operator name is null or empty.
        if (carrierName == null || carrierName.isEmpty()) carrierName = manager.getSimOperatorName();
        return (carrierName != null ? carrierName : "");
    }


    /**
     * Gets the device orientation
     * <p>
     * This method retrieves the orientation of the device
     *
     * @return A string representing the device orientation ("Portrait" or "Landscape").
     */
    public String getDeviceOrientation(Context context) {
        // Every orientation other than portrait, including undefined, is reported as "Landscape".
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape";
    }

    /**
     * Checks the status of night mode
     *
     * @return The night mode in string format
     */
    @Override
    public String getNightModeStatus() {
        String nightModeStatus = super.getNightModeStatus();
        return (nightModeStatus != null ? nightModeStatus : "");
    }

    /**
     * Retrieves the current screen brightness level.
     *
     * @return The screen brightness level.
     */
    @Override
    public int getScreenBrightness() {
        return super.getScreenBrightness();
    }

    /**
     * Checks if power-saving mode (also known as battery saver mode) is enabled on the device.
     *
     * @return true if power-saving mode is enabled; false otherwise.
     */
    @Override
    public boolean isPowerSavingModeEnabled(Context context) {
        return super.isPowerSavingModeEnabled(context);
    }

    /**
     * Get all volume level info of the device
     *
     * @return The returns volume level of the device in string format
     */
    @Override
    public String getAllVolumeLevelsInfo() {
        String deviceVolume = super.getAllVolumeLevelsInfo();
        return (deviceVolume != null ? deviceVolume : "");
    }

    /**
     * Checking the Do Not Disturb status in the device
     *
     * @return The returns the dnd mode in boolean format
     */
    @Override
    public boolean isDNDModeEnabled(Context context) {
        return super.isDNDModeEnabled(context);
    }

    /**
     * Checking the status of dual sim in the device
     *
     * @return The returns the dual sim status in boolean format
     */
    @Override
    public boolean isDualSim(Context context) {
        return super.isDualSim(context);
    }

    /**
     * Checks the status of bluetooth
     *
     * @return BluetoothStatus in string format
     */
    @Override
    public String checkBluetoothStatus() {
        String bluetoothStatus = super.checkBluetoothStatus();
        return (bluetoothStatus != null ? bluetoothStatus : "");
    }

    /**
     * Gets the AM PM format
     *
     * @return the AM PM format in string format
     */
    @Override
    public String getAMPMFormat(Context context) {
        String amPm = super.getAMPMFormat(context);
        return (amPm != null ? amPm : "");
    }

    /**
     * Gets the Lock Type
     *
     * @return Lock Type in string format
     */
    @Override
    public String getLockTypeString(Context context) {
        String lockType = super.getLockTypeString(context);
        return lockType != null ? lockType : "";
    }

    /**
     * Gets the sim card locked or not
     *
     * @return The sim locked status of device in boolean format
     */
    @Override
    public boolean isSimCardLocked(Context context) {
        return super.isSimCardLocked(context);
    }


}
