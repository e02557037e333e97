package ai.pridetor.df;

import ai.pridetor.utils.PridetorLogger;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Base of DeviceInformation, NetworkInformation, StorageInformation and SystemInformation: the
 * probes they report through {@code super.}. A probe that needs a missing permission or service
 * returns a fallback ("", 0, -1 or false) instead of throwing, so one failure does not drop the
 * keys after it in the fingerprint payload.
 */
public class DeviceFingerprint {

    public static final String MOCK_LOCATION_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION";

    public final Context context;

    public DeviceFingerprint(Context context) {
        this.context = context;
    }

    /** Screen width in pixels, 0 when the display metrics cannot be read. */
    public int getScreenWidth() {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Screen height in pixels, 0 when the display metrics cannot be read. */
    public int getScreenHeight() {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getDisplayVersion() {
        return Build.DISPLAY;
    }

    /** The first locale of the configuration, e.g. "en_US"; the JVM default when that fails. */
    public String getDeviceLocale(Context context) {
        try {
            Configuration config = context.getResources().getConfiguration();
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale).toString();
        } catch (Exception e) {
            return Locale.getDefault().toString();
        }
    }

    public String getHardware() {
        return Build.HARDWARE;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /** The user-visible device name from Settings.Global, else the model. */
    public String getDeviceName() {
        try {
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (name != null && !name.isEmpty()) return name;
        } catch (Exception e) {
            PridetorLogger.e("Exception in Device Name >> " + e.getMessage());
        }
        return Build.MODEL;
    }

    /** Build.getSerial() needs READ_PRIVILEGED_PHONE_STATE from API 29, so it usually gives "unknown". */
    public String getSerial() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return Build.UNKNOWN;
        }
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when the boot chain reports a verified ("green") boot state. */
    public boolean isVerifiedBoot() {
        return "green".equals(getSystemProperty("ro.boot.verifiedbootstate"));
    }

    public String getBootloader() {
        return Build.BOOTLOADER;
    }

    /** True when the Google Play Store installed this app. */
    public boolean isFromPlayStore(Context context) {
        return "com.android.vending".equals(AppInfo.getInstallerPackageName(context));
    }

    /** Emulator when the build fields carry the names the SDK emulators and Genymotion use. */
    public boolean isEmulatorOrRealDevice() {
        try {
            String fingerprint = String.valueOf(Build.FINGERPRINT);
            String model = String.valueOf(Build.MODEL);
            String product = String.valueOf(Build.PRODUCT);
            String hardware = String.valueOf(Build.HARDWARE);
            return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                    || fingerprint.contains("emulator") || model.contains("google_sdk")
                    || model.contains("Emulator") || model.contains("Android SDK built for")
                    || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                    || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                    || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")
                    || hardware.contains("goldfish") || hardware.contains("ranchu");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isDeveloperModeEnabled() {
        try {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Custom ROM: a build signed with test keys, or a property only custom ROMs set. */
    public boolean isCustomROM() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) return true;
        for (String key : new String[]{"ro.modversion", "ro.cm.version", "ro.lineage.version", "ro.crdroid.version"}) {
            if (!getSystemProperty(key).isEmpty()) return true;
        }
        return false;
    }

    /** True when the active network runs over a VPN transport (needs ACCESS_NETWORK_STATE). */
    public boolean isVpnConnected(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Before API 23 the device-wide setting; from API 23 on, whether an installed app holding
     * ACCESS_MOCK_LOCATION is allowed the mock location app-op (is the selected mock location app).
     */
    public boolean isMockLocationEnabled() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
            }
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            for (PackageInfo info : getPackagesRequesting(MOCK_LOCATION_PERMISSION)) {
                try {
                    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION,
                            info.applicationInfo.uid, info.packageName);
                    if (mode == AppOpsManager.MODE_ALLOWED) return true;
                } catch (Exception ignored) {
                    // An app whose op cannot be read counts as not selected.
                }
            }
        } catch (Exception e) {
            PridetorLogger.e("Exception in Mock Location >> " + e.getMessage());
        }
        return false;
    }

    /** The permissions the package requests, joined with ", "; "" when it cannot be read. */
    public String getManifestPermissions(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null ? String.join(", ", info.requestedPermissions) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Packages (visible to this app) requesting ACCESS_MOCK_LOCATION, joined with ", ". */
    public String getAppsWithMockPermission(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : getPackagesRequesting(MOCK_LOCATION_PERMISSION)) {
            names.add(info.packageName);
        }
        return String.join(", ", names);
    }

    public boolean getUsbHost(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** "Enabled", "Disabled" or "Undefined", from the night bits of the UI mode. */
    public String getNightModeStatus() {
        switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                return "Enabled";
            case Configuration.UI_MODE_NIGHT_NO:
                return "Disabled";
            default:
                return "Undefined";
        }
    }

    /** Screen brightness setting (0-255 on most devices), -1 when it is not set. */
    public int getScreenBrightness() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    public boolean isPowerSavingModeEnabled(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    /** Current/max volume of each stream, e.g. "Ring: 5/7, Media: 8/15, ...". */
    public String getAllVolumeLevelsInfo() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return "";
        String[] names = {"Ring", "Media", "Alarm", "Notification", "Call", "System"};
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
                AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM};
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < streams.length; i++) {
            levels.add(names[i] + ": " + am.getStreamVolume(streams[i]) + "/" + am.getStreamMaxVolume(streams[i]));
        }
        return String.join(", ", levels);
    }

    /** Do Not Disturb is on when the interruption filter lets less than everything through. */
    public boolean isDNDModeEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        int filter = nm.getCurrentInterruptionFilter();
        return filter != NotificationManager.INTERRUPTION_FILTER_ALL
                && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
    }

    /** More than one modem (SIM slot) active; needs no permission. */
    public boolean isDualSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        int count = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? tm.getActiveModemCount() : tm.getPhoneCount();
        return count > 1;
    }

    /** "Enabled", "Disabled", "Not Supported" (no adapter) or "Unknown" (no permission). */
    public String checkBluetoothStatus() {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            if (adapter == null) return "Not Supported";
            return adapter.isEnabled() ? "Enabled" : "Disabled";
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /** "24 Hour" or "12 Hour", as the user's time format setting says. */
    public String getAMPMFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? "24 Hour" : "12 Hour";
    }

    /** "PIN/Pattern/Password" when the device is secured by one of them, else "None". */
    public String getLockTypeString(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null) return "Unknown";
        boolean secure = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? km.isDeviceSecure() : km.isKeyguardSecure();
        return secure ? "PIN/Pattern/Password" : "None";
    }

    /** True when the SIM waits for a PIN, PUK or network unlock. */
    public boolean isSimCardLocked(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return false;
        int state = tm.getSimState();
        return state == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || state == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || state == TelephonyManager.SIM_STATE_NETWORK_LOCKED;
    }

    /** DNS servers of the active network, joined with ", " (needs ACCESS_NETWORK_STATE). */
    public String getDnsInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            LinkProperties link = network != null ? cm.getLinkProperties(network) : null;
            if (link == null) return "";
            List<String> servers = new ArrayList<>();
            for (InetAddress dns : link.getDnsServers()) {
                servers.add(dns.getHostAddress());
            }
            return String.join(", ", servers);
        } catch (Exception e) {
            PridetorLogger.e("Exception in DNS Info >> " + e.getMessage());
            return "";
        }
    }

    /** Interfaces that are up, each as "name[address, ...]", joined with "; ". */
    public String getNetworkInterfacesInfo() {
        List<String> result = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                List<String> addresses = new ArrayList<>();
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
                result.add(ni.getName() + "[" + String.join(", ", addresses) + "]");
            }
        } catch (Exception e) {
            PridetorLogger.e("Exception in Network Interfaces >> " + e.getMessage());
        }
        return String.join("; ", result);
    }

    /** Size of the data partition in bytes, 0 when it cannot be read. */
    public long getTotalInternalMemorySize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Free bytes of the data partition available to apps, 0 when it cannot be read. */
    public long getAvailableInternalMemorySize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The radio firmware version ("gsm.version.baseband"), "" when the device has none. */
    public String getBaseBandVersion() {
        return getSystemProperty("gsm.version.baseband");
    }

    /** The OpenGL ES version the device supports, e.g. "3.2"; "" when it cannot be read. */
    public String getOpenGlVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.getDeviceConfigurationInfo().getGlEsVersion();
        } catch (Exception e) {
            return "";
        }
    }

    /** The EGL/GPU driver name ("ro.hardware.egl", e.g. "mali" or "adreno"), "" when absent. */
    public String getGpuInfo() {
        return getSystemProperty("ro.hardware.egl");
    }

    /**
     * Reads a system property through android.os.SystemProperties by reflection; "" when the
     * property is unset or the class cannot be called.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
            Method get = systemPropertyClazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value != null ? value : "";
        } catch (Exception e) {
            PridetorLogger.e("Exception in System Property >> " + e.getMessage());
            return "";
        }
    }

    /** Installed packages (as far as package visibility shows them) requesting the permission. */
    public List<PackageInfo> getPackagesRequesting(String permission) {
        List<PackageInfo> result = new ArrayList<>();
        try {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                if (info.requestedPermissions == null) continue;
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        result.add(info);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            PridetorLogger.e("Exception in Installed Packages >> " + e.getMessage());
        }
        return result;
    }
}
