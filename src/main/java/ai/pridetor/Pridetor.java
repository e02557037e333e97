/*
 * Serves as the SDK's static entry point. configure() builds a single instance and registers
 * lifecycle callbacks, then immediately collects a large JSON snapshot of device, system, CPU,
 * battery, storage, network, sensor, time and app properties. That snapshot is sent through
 * MainViewModel when a network is available. Most state is static and shared by every method: the
 * last sent payload, the session manager holding the request token, the event queue, the user id,
 * the latest location and the compressed installed-app lists. Token lookups, location logins and
 * transactions can trigger a fresh snapshot whenever no token is stored yet. Most methods read
 * instance or the static managers, so configure() must run before them, and destroy() clears only
 * the instance and its callbacks.
 */
package ai.pridetor;

import ai.pridetor.data.MainViewModel;
import ai.pridetor.data.model.ClickEvent;
import ai.pridetor.data.model.Event;
import ai.pridetor.data.model.LocationInfo;
import ai.pridetor.df.AppInfo;
import ai.pridetor.df.BatteryInformation;
import ai.pridetor.df.CpuInformation;
import ai.pridetor.df.DeviceInformation;
import ai.pridetor.df.NetworkInformation;
import ai.pridetor.df.RootDetector;
import ai.pridetor.df.SensorInfo;
import ai.pridetor.df.StorageInformation;
import ai.pridetor.df.SystemInformation;
import ai.pridetor.df.TimeInfoUtil;
import ai.pridetor.em.DeviceCoordinate;
import ai.pridetor.em.EventQueueManager;
import ai.pridetor.em.LocationEvent;
import ai.pridetor.em.TrackAllEvents;
import ai.pridetor.utils.AppCloneDetector;
import ai.pridetor.utils.AppDataUsageHelper;
import ai.pridetor.utils.AppTamperingDetector;
import ai.pridetor.utils.Constants;
import ai.pridetor.utils.EncodeSecret;
import ai.pridetor.utils.PridetorLogger;
import ai.pridetor.utils.StringCompressor;
import ai.pridetor.utils.Utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

public class Pridetor {

    /**
     * Set only by the two configure() overloads and cleared by destroy(). Methods that read
     * instance.appContext directly throw NullPointerException while it is null, whereas
     * getInstance() throws PridetorError instead.
     */
    public static Pridetor instance;
    /**
     * Last payload handed to sendDeviceInformation(). It is replaced only when a network is
     * available, so an offline run keeps the previous snapshot, and it stays null until the first
     * send attempt. getDeviceFingerprints() edits this same object in place.
     */
    public static JsonObject deviceLogs;
    /**
     * Reassigned by every constructor call from SessionManager.getInstance(). Its preferences hold
     * the stored version code and call status, and its getUserToken() decides whether token
     * requests first trigger a new fingerprint.
     */
    public static SessionManager sessionManager;
    /**
     * Read from the package once, at construction. init() writes it to preferences only after the
     * app-state comparison has used the previously stored value.
     */
    public final long versionCode;
    public final String versionName;
    /**
     * Latest coordinates, from trackLocation(), a location fingerprint or getDeviceFingerprints().
     * locationLogEvent() reads it and returns all-empty fields while it is null.
     */
    public static LocationEvent locationEvent;
    /**
     * Shared with trackClickEvent(), which starts it and then copies its static X, Y and Z
     * readings into each click event.
     */
    public static DeviceCoordinate deviceCoordinate;
    /**
     * Created anew by each constructor call, so a configure() after destroy() replaces the queue
     * and its pending events. addEventInQueue(), flush() and getRequestTokenForLogin() all
     * dereference it, so they throw NullPointerException before the first configure().
     */
    public static EventQueueManager eventQueueManager;
    /**
     * Application context rather than an activity context. Static methods that receive no context
     * use instance.appContext.
     */
    public final Context appContext;
    /**
     * Caller-supplied user id attached to click events and transactions. It stays null until
     * setUID() is called.
     */
    public static String uid;
    /**
     * Compressed, comma-separated package names written by collectInstalledApps(). Each full
     * fingerprint refreshes them just before encoding them, and they remain null until a
     * compression succeeds.
     */
    public static byte[] userApps, systemApps;
    public final PridetorConfiguration configuration;
    /**
     * Free-form text from addApplicationLanguages(), copied into each payload as app_ln. Call it
     * before configure() to have it in the first payload, because init() collects one straight
     * away.
     */
    public static String appLanguages = "";
    /**
     * Both callback objects are kept so that destroy() can unregister the exact same instances it
     * registered.
     */
    public PridetorActivityLifecycleCallbacks activityLifecycleCallbacks;
    public PridetorAppLifecycleCallbacks appLifecycleCallbacks;

    /**
     * Only gathers dependencies and collects nothing. The static queue, coordinate and session
     * fields are overwritten on every construction, which is why configure() constructs only while
     * instance is null.
     */
    public Pridetor(Application application, PridetorConfiguration configuration) {
        this.appContext = application.getApplicationContext();
        this.versionCode = AppInfo.getAppVersionCode(application);
        this.versionName = AppInfo.getAppVersionName(application);
        eventQueueManager = new EventQueueManager(application.getApplicationContext());
        deviceCoordinate = DeviceCoordinate.getInstance(appContext);
        sessionManager = SessionManager.getInstance(appContext);
        this.configuration = configuration;
    }

    /**
     * Registers the callbacks, records the app state and then collects the first fingerprint on
     * the calling thread, so configure() does not return until every probe has answered. In the
     * plain fingerprint the tamper report is built outside its try, so a failure there propagates
     * out of init() and out of configure().
     */
    public final void init(Application application) {
        activityLifecycleCallbacks = new PridetorActivityLifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        appLifecycleCallbacks = new PridetorAppLifecycleCallbacks();
        // Both objects go through registerActivityLifecycleCallbacks, so each of them receives
        // every activity lifecycle event.
        application.registerActivityLifecycleCallbacks(appLifecycleCallbacks);

        // The stored code defaults to -1 when none was ever saved, so a first install compares -1
        // against the current code. This comparison must happen before the new code is written
        // below; otherwise the stored and current values would always be equal. The return value
        // is discarded here.
        AppInfo.getAppState(
                sessionManager.preferences.getLong("version_code", -1),
                versionCode
        );

        logDeviceFingerprints(application.getApplicationContext());

        // Each edit is committed synchronously, so both values are on disk before init() returns,
        // and the next launch compares against this version code.
        sessionManager.preferences.edit().putString("version_name", versionName).commit();
        sessionManager.preferences.edit().putLong("version_code", versionCode).commit();

    }

    /**
     * Re-collects and resends the plain, location-free fingerprint. It uses instance's context, so
     * the SDK must be configured first.
     */
    public static void reGenerateToken() {
        logDeviceFingerprints(instance.appContext);
    }

    /**
     * Returns the key as given in the configuration. Constants.SECRET_KEY holds the encoded form,
     * which both configure() overloads set.
     */
    public String getSecretKey() {
        return configuration.secretKey();
    }

    public static void configure(Application application, boolean is_sandbox, String key) {
        // Once an instance exists, every later call returns without effect, even with a different
        // key or sandbox flag. destroy() must run first to reconfigure.
        if (instance==null) {
            // Only null is rejected here; an empty key is accepted, unlike the
            // PridetorConfiguration overload.
            if (key != null) {
                // The global constants are written before the instance is built, so the
                // constructor and init() already run with this sandbox flag and encoded key.
                Constants.SANDBOX = is_sandbox;
                Constants.SECRET_KEY = EncodeSecret.encodeSecret(key);
                // instance is assigned before init() is called, so getInstance() already succeeds
                // while init() collects and sends the first fingerprint.
                instance = new Pridetor(application, new PridetorConfiguration.Builder()
                        .secretKey(key)
                        .build());
                instance.init(application);
            } else
                throw new RuntimeException("Provide a valid Pridetor Secret and Property id while initializing the SDK.");
        }
    }

    /**
     * Returns the same fixed literal on every call and touches no state.
     */
    public static String getSecretKeyFromManifest() {
            return "auth_safe_secret_key";
    }

    /**
     * This overload sets Constants.SECRET_KEY and leaves Constants.SANDBOX untouched. It rejects a
     * null or empty secret key, and a null configuration throws before any check.
     */
    public static void configure(Application application, PridetorConfiguration configuration) {
        // Same single-configuration rule as the other overload: a call made while an instance
        // exists is ignored.
        if (instance==null) {
            if (configuration.secretKey() != null && !configuration.secretKey().equalsIgnoreCase("")) {
                // The key is encoded into the shared constant before construction, in the same
                // order as the other overload.
                Constants.SECRET_KEY = EncodeSecret.encodeSecret(configuration.secretKey());
                instance = new Pridetor(application, configuration);
                instance.init(application);
            } else {
                throw new RuntimeException("Provide a valid Pridetor Secret and Property id while initializing the SDK.");
            }
        }
    }

    /**
     * Replaces rather than appends. A null argument is accepted, and Gson then stores app_ln as a
     * JSON null.
     */
    public static void addApplicationLanguages(String languages){
        appLanguages = languages;
    }

    /**
     * Builds the plain, location-free fingerprint and sends it. The probes after sim_card_locked
     * share only the outer try, so the first exception there drops every later key, yet the
     * partial object is still sent. For example, if getResolution() threw, then res, dpi, s_size
     * and every key after them, including app_package_name and both app lists, would be missing.
     */
    public static void logDeviceFingerprints(Context context) {
        DeviceInformation deviceInformation = new DeviceInformation(context);
        SystemInformation systemInformation = new SystemInformation(context);
        CpuInformation cpuInformation = new CpuInformation(context);
        BatteryInformation batteryInformation = new BatteryInformation(context);
        StorageInformation storageInformation = new StorageInformation(context);
        NetworkInformation networkInformation = new NetworkInformation(context);
        AppDataUsageHelper appDataUsageHelper = null;
        // Keys are added in a fixed order. That order matters only for the unguarded section,
        // where it decides which keys survive a failure.
        JsonObject jsonObject = new JsonObject();

        try {
            // Each guarded probe has its own try, so a throw only replaces that one key with the
            // fallback in its catch, and collection moves on to the next probe.
            try {
                jsonObject.addProperty("board", deviceInformation.getBoard());
            } catch (Exception e) {
                jsonObject.addProperty("board", "");
            }
            try {
                jsonObject.addProperty("brand", deviceInformation.getBrand());
            } catch (Exception e) {
                jsonObject.addProperty("brand", "");
            }
            try {
                jsonObject.addProperty("product", deviceInformation.getProduct());
            } catch (Exception e) {
                jsonObject.addProperty("product", "");
            }
            try {
                jsonObject.addProperty("hardware", deviceInformation.getHardware());

            } catch (Exception e) {
                jsonObject.addProperty("hardware", "");
            }
            try {
                jsonObject.addProperty("bootloader", deviceInformation.getBootloader());

            } catch (Exception e) {
                jsonObject.addProperty("bootloader", "");
            }
            try {
                // Boolean probes are sent as the strings "1" and "0", not as JSON booleans. Their
                // fallback is "0", so a failed probe and a false result look identical in the
                // payload.
                jsonObject.addProperty("custom_rom", deviceInformation.isCustomROM()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("custom_rom", "0");
            }
            try {
                jsonObject.addProperty("gpu_info", deviceInformation.getGpuInfo());

            } catch (Exception e) {
                jsonObject.addProperty("gpu_info", "");
            }
            try {
                // The proxy, DNS and interface probes pass on whatever their helpers return, and
                // fall back to an empty string when they throw.
                jsonObject.addProperty("detect_proxy", networkInformation.detectProxy());

            } catch (Exception e) {
                jsonObject.addProperty("detect_proxy", "");
            }
            try {
                jsonObject.addProperty("dns_info", networkInformation.getDnsInfo());

            } catch (Exception e) {
                jsonObject.addProperty("dns_info", "");
            }
            try {
                jsonObject.addProperty("network_interfaces", networkInformation.getNetworkInterfacesInfo());

            } catch (Exception e) {
                jsonObject.addProperty("network_interfaces", "");
            }
            try {
                jsonObject.addProperty("debug_mode", AppInfo.isDebugMode(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("debug_mode", "0");
            }
            try {
                jsonObject.addProperty("signature_info", AppInfo.getSignatureInfo(context));

            } catch (Exception e) {
                jsonObject.addProperty("signature_info", "");
            }
            try {
                jsonObject.addProperty("accelerometer", SensorInfo.isAccelerometerAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("accelerometer", "0");
            }
            try {
                jsonObject.addProperty("gyroscope", SensorInfo.isGyroscopeAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("gyroscope", "0");
            }
            try {
                jsonObject.addProperty("magnetometer", SensorInfo.isMagnetometerAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("magnetometer", "0");
            }
            try {
                jsonObject.addProperty("light_sensor", SensorInfo.isLightSensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("light_sensor", "0");
            }
            try {
                jsonObject.addProperty("proximity_sensor", SensorInfo.isProximitySensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("proximity_sensor", "0");
            }
            try {
                jsonObject.addProperty("pressure_sensor", SensorInfo.isPressureSensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("pressure_sensor", "0");
            }
            try {
                jsonObject.addProperty("temperature_sensor", SensorInfo.isTemperatureSensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("temperature_sensor", "0");
            }
            try {
                jsonObject.addProperty("humidity_sensor", SensorInfo.isHumiditySensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("humidity_sensor", "0");
            }
            try {
                jsonObject.addProperty("charging_status", batteryInformation.isPhoneCharging()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("charging_status", "0");
            }
            try {
                // This fallback and the one for android_id are "Unknown" rather than empty, so
                // consumers must treat both forms as missing.
                jsonObject.addProperty("battery_state", batteryInformation.getBatteryState());

            } catch (Exception e) {
                jsonObject.addProperty("battery_state", "Unknown");
            }
            try {
                jsonObject.addProperty("android_id", deviceInformation.getAndroidId(context));

            } catch (Exception e) {
                jsonObject.addProperty("android_id", "Unknown");
            }
            try {
                jsonObject.addProperty("detect_frida", deviceInformation.detectFrida()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("detect_frida", "0");
            }
            try {
                jsonObject.addProperty("is_from_playStore", deviceInformation.isFromPlayStore(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("is_from_playStore", "0");
            }
            try {
                jsonObject.addProperty("is_verified_boot", deviceInformation.isVerifiedBoot()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("is_verified_boot", "0");
            }
            try {
                jsonObject.addProperty("system_timezone", TimeInfoUtil.getSystemTimeZone());

            } catch (Exception e) {
                jsonObject.addProperty("system_timezone", "unknown");
            }
            try {
                // auto_time_enabled appears only in this plain fingerprint; the location variant
                // collects auto_timezone_enabled but not this key.
                jsonObject.addProperty("auto_time_enabled", TimeInfoUtil.isAutoTimeEnabled(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("auto_time_enabled", "0");
            }
            try {
                jsonObject.addProperty("auto_timezone_enabled", TimeInfoUtil.isAutoTimeZoneEnabled(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("auto_timezone_enabled", "0");
            }
            try {
                // Long.MIN_VALUE marks a missing server time. Both that sentinel and an exception
                // become "unavailable", and any other value is sent as its decimal text, for
                // example -1500 becomes "-1500".
                long diff = TimeInfoUtil.getServerTimeDifference();
                jsonObject.addProperty("server_time_diff", diff == Long.MIN_VALUE ? "unavailable" : String.valueOf(diff));

            } catch (Exception e) {
                jsonObject.addProperty("server_time_diff", "unavailable");
            }
            try {
                // String.valueOf turns the result into text, so this key does not follow the
                // "1"/"0" convention of the surrounding flags. A boolean result would read "true"
                // or "false", and a thrown exception gives "unavailable".
                jsonObject.addProperty("clock_drift_session", String.valueOf(TimeInfoUtil.detectClockChangeDuringSession()));

            } catch (Exception e) {
                jsonObject.addProperty("clock_drift_session", "unavailable");
            }
            try {
                jsonObject.addProperty("ex_storage", storageInformation.isOnExternalStorage(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("ex_storage", "0");
            }
            try {
                jsonObject.addProperty("mock_status", deviceInformation.isMockLocationEnabled()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("mock_status", "0");
            }

            try {
                // Each of the three clone checks calls AppCloneDetector.create() separately, so
                // each builds its own detector and a failure in one leaves the other two
                // untouched.
                jsonObject.addProperty("app_path", AppCloneDetector.create(context).getAppPath());

            } catch (Exception e) {
                jsonObject.addProperty("app_path", "");
            }

            try {
                jsonObject.addProperty("app_clone", AppCloneDetector.create(context).isAppCloned()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("app_clone", "0");
            }

            try {
                jsonObject.addProperty("clone_env", AppCloneDetector.create(context).isRunningInClonedEnvironment()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("clone_env", "0");
            }

            try {
                jsonObject.addProperty("mock_app", deviceInformation.getAppsWithMockPermission(context));

            } catch (Exception e) {
                jsonObject.addProperty("mock_app", "");
            }

            try {
                jsonObject.addProperty("night_mode", deviceInformation.getNightModeStatus());

            } catch (Exception e) {
                jsonObject.addProperty("night_mode", "");
            }

            try {
                jsonObject.addProperty("screen_brightness", deviceInformation.getScreenBrightness());

            } catch (Exception e) {
                jsonObject.addProperty("screen_brightness", "");
            }

            try {
                // Unlike the other flags, this fallback is an empty string, so power_saving can be
                // "1", "0" or "".
                jsonObject.addProperty("power_saving", deviceInformation.isPowerSavingModeEnabled(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("power_saving", "");
            }

            try {
                jsonObject.addProperty("dnd_mode", deviceInformation.isDNDModeEnabled(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("dnd_mode", "0");
            }

            try {
                jsonObject.addProperty("volume_levels", deviceInformation.getAllVolumeLevelsInfo());

            } catch (Exception e) {
                jsonObject.addProperty("volume_levels", "");
            }

            try {
                jsonObject.addProperty("dual_sim", deviceInformation.isDualSim(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("dual_sim", "0");
            }

            try {
                jsonObject.addProperty("bluetooth", deviceInformation.checkBluetoothStatus());

            } catch (Exception e) {
                jsonObject.addProperty("bluetooth", "");
            }

            try {
                jsonObject.addProperty("ampm_format", deviceInformation.getAMPMFormat(context));

            } catch (Exception e) {
                jsonObject.addProperty("ampm_format", "");
            }

            try {
                jsonObject.addProperty("lock_type", deviceInformation.getLockTypeString(context));

            } catch (Exception e) {
                jsonObject.addProperty("lock_type", "");
            }

            try {
                jsonObject.addProperty("sim_card_locked", deviceInformation.isSimCardLocked(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("sim_card_locked", "0");
            }

            // From here on the probes are unguarded. An exception in this constructor or any call
            // below jumps to the outer catch, and every key after the failing one is left out.
            appDataUsageHelper = new AppDataUsageHelper(context);

            // Reads call_status from preferences with a null default. When it is absent, Gson
            // stores the key as a JSON null rather than omitting it.
            jsonObject.addProperty("call_status", SessionManager.getInstance(context).preferences.getString("call_status", null));
            // Lists the manifest permissions of this app's own package, looked up by its package
            // name.
            jsonObject.addProperty("p_list", deviceInformation.getManifestPermissions(context.getPackageName()));
            jsonObject.addProperty("d_type", deviceInformation.isEmulatorOrRealDevice()?"Emulator":"Physical Device");
            jsonObject.addProperty("app_ln", appLanguages);
            jsonObject.addProperty("dev_mode", deviceInformation.isDeveloperModeEnabled()?"1":"0");
            // rxd and txd both come from the single helper created just above.
            jsonObject.addProperty("rxd", appDataUsageHelper.getReceivedDataUsage());
            jsonObject.addProperty("txd", appDataUsageHelper.getTransmittedDataUsage());
            // tz is the default time-zone offset in hours, separate from the system_timezone
            // identifier collected earlier.
            jsonObject.addProperty("tz", deviceInformation.getDefaultTimeZoneOffsetInHours());
            jsonObject.addProperty("vpn", deviceInformation.isVpnConnected(context)?"1":"0");

            jsonObject.addProperty("model", deviceInformation.getModel());
            jsonObject.addProperty("d_mf", deviceInformation.getDeviceManufacturer());
            jsonObject.addProperty("d_name", deviceInformation.getDeviceName());
            jsonObject.addProperty("b_name", deviceInformation.getBuildBrand());
            jsonObject.addProperty("pc", deviceInformation.getProcessor());
            jsonObject.addProperty("ln", deviceInformation.getLanguage());
            jsonObject.addProperty("r_mode", deviceInformation.getDeviceRingerMode());
            jsonObject.addProperty("b_fingerprint", deviceInformation.getFingerprint());
            jsonObject.addProperty("d_locale", deviceInformation.getDeviceLocale(context));

            jsonObject.addProperty("ad_ver", systemInformation.getOSVersion());
            jsonObject.addProperty("api_level", systemInformation.getSdkVersion());
            jsonObject.addProperty("spl", systemInformation.getSecurityPatchLevel());
            jsonObject.addProperty("b_number", systemInformation.getBuildHost());
            jsonObject.addProperty("base_ver", systemInformation.getBaseBandVersion());
            jsonObject.addProperty("vm", systemInformation.getVirtualMachine());
            // The root result uses the same "1"/"0" encoding as the guarded flags, but a throw
            // here has no fallback and ends the section.
            if(RootDetector.isRooted()){
                jsonObject.addProperty("root", "1");
            }
            else {
                jsonObject.addProperty("root", "0");
            }
            jsonObject.addProperty("kernel", systemInformation.getKernelVersion());
            jsonObject.addProperty("opengl_es", systemInformation.getOpenGlVersion(context));
            jsonObject.addProperty("s_up_time", systemInformation.getSystemUpTime());
            jsonObject.addProperty("tb", systemInformation.getTreble());

            jsonObject.addProperty("soc", cpuInformation.getSOC());
            jsonObject.addProperty("processor", cpuInformation.getProcessor());
            jsonObject.addProperty("abi", cpuInformation.getCpuAbi());
            // getBogoMIPS() is called twice. An empty result is sent as "0"; otherwise the
            // returned string is sent unchanged.
            if(cpuInformation.getBogoMIPS().isEmpty()){
                jsonObject.addProperty("mips", "0");
            }else {
                jsonObject.addProperty("mips", cpuInformation.getBogoMIPS());
            }
            // Only the governor of core index 0 is reported, not one per core.
            jsonObject.addProperty("cp_gov", cpuInformation.getCPUGovernor(0));
            jsonObject.addProperty("cp_type", cpuInformation.getCpuArchitecture());
            jsonObject.addProperty("core", cpuInformation.getCpuNumOfCores());
            jsonObject.addProperty("cp_use", cpuInformation.getCpuUsageInPercentage());

            jsonObject.addProperty("b_health", batteryInformation.getBatteryHealth());
            jsonObject.addProperty("b_level", batteryInformation.getBatteryPercent());
            jsonObject.addProperty("temp", batteryInformation.getBatteryTemperature());
            jsonObject.addProperty("b_tech", batteryInformation.getBatteryTechnology());
            jsonObject.addProperty("b_capacity", batteryInformation.getBatteryCapacity(context));

            jsonObject.addProperty("sc", storageInformation.getReadableTotalInternalMemorySize());
            jsonObject.addProperty("fs", storageInformation.getReadableAvailableInternalMemorySize());

            jsonObject.addProperty("res", deviceInformation.getResolution());
            jsonObject.addProperty("dpi", deviceInformation.getDPI());
            // Width and height are joined as text with an x, for example 1080 and 2400 give
            // "1080x2400".
            jsonObject.addProperty("s_size", deviceInformation.getScreenWidth()+"x"+deviceInformation.getScreenHeight());
            jsonObject.addProperty("r_rate", deviceInformation.getRefreshRate());

            jsonObject.addProperty("operator", networkInformation.getOperator());
            // n_type holds whatever connection description the helper returns for the current
            // network.
            jsonObject.addProperty("n_type", networkInformation.isConnectedToWifiOrMobile(context));
            jsonObject.addProperty("ip", networkInformation.getLocalIpAddress());

            // The app fields are read through AppInfo with the passed context, not from the fields
            // stored on the instance.
            jsonObject.addProperty("app_package_name", AppInfo.getPackageName(context));
            jsonObject.addProperty("app_name", AppInfo.getApplicationName(context));
            jsonObject.addProperty("app_in_date", AppInfo.appInstallDate(context));
            jsonObject.addProperty("app_up_date", AppInfo.appUpdateDate(context));
            jsonObject.addProperty("app_ver_code", AppInfo.getAppVersionCode(context));
            jsonObject.addProperty("app_ver_name", AppInfo.getAppVersionName(context));
            jsonObject.addProperty("app_state", AppInfo.logAppState());
            // Refreshes the static compressed lists, which are read immediately below. If
            // compression failed, the statics keep their earlier contents.
            collectInstalledApps(context);
            // The app lists are added only on API 26 (Oreo) and later; older devices get no s_apps
            // or u_apps keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jsonObject.addProperty("s_apps", StringCompressor.encodeBase64(systemApps));
                jsonObject.addProperty("u_apps", StringCompressor.encodeBase64(userApps));
            }
        } catch (Exception exception) {
            // Only the message is logged. Keys gathered before the failure are kept, and the
            // partial object continues on to be sent.
            PridetorLogger.e("Device Logs Json Exception >> "+exception.getMessage());
        }
        // Parsing the serialized text produces a separate tree. Later edits to payload, such as
        // the tamper data below or changes made through deviceLogs, therefore do not reach
        // jsonObject.
        JsonObject payload = JsonParser.parseString(jsonObject.toString()).getAsJsonObject();
        PridetorLogger.d("JsonObject : "+payload);

        // This tamper step sits outside the try, so an exception here propagates to the caller,
        // whereas the location variant catches it. The return value of getAppTamperStatus() is
        // discarded before the report is read.
        AppTamperingDetector.getAppTamperStatus(context);
        // The report is round-tripped through its string form and must parse as a JSON object, or
        // getAsJsonObject() throws.
        payload.add("app_tamper_data", JsonParser.parseString(AppTamperingDetector.getTamperReport(context).toString()).getAsJsonObject());
        // Without a network nothing is sent and deviceLogs keeps its earlier value, so this
        // snapshot is dropped. Nothing here retries later.
        if (Utils.isNetworkAvailable(context)){
            sendDeviceInformation(context, payload);
            // deviceLogs is set as soon as the send is started, not when the server answers, so it
            // holds this payload even if the request fails.
            deviceLogs = payload;
        }else{
            PridetorLogger.e("Please check your Network.");
        }
    }

    /**
     * For Location login
     */
    public static void logDeviceFingerprints(Context context, double lat, double lng){
        // Performs the same collection as the plain variant, with three differences: it has no
        // auto_time_enabled key, it adds a token key, and it adds a loc object. Here the tamper
        // report is built inside the try, so a failure there is logged and the payload is still
        // sent.
        DeviceInformation deviceInformation = new DeviceInformation(context);
        SystemInformation systemInformation = new SystemInformation(context);
        CpuInformation cpuInformation = new CpuInformation(context);
        BatteryInformation batteryInformation = new BatteryInformation(context);
        StorageInformation storageInformation = new StorageInformation(context);
        NetworkInformation networkInformation = new NetworkInformation(context);
        AppDataUsageHelper appDataUsageHelper = null;
        JsonObject jsonObject = new JsonObject();

        try {
            // The guarded probes mirror the plain variant key for key, with the same fallbacks, so
            // both payload shapes stay comparable.
            try {
                jsonObject.addProperty("board", deviceInformation.getBoard());
            } catch (Exception e) {
                jsonObject.addProperty("board", "");
            }
            try {
                jsonObject.addProperty("brand", deviceInformation.getBrand());
            } catch (Exception e) {
                jsonObject.addProperty("brand", "");
            }
            try {
                jsonObject.addProperty("product", deviceInformation.getProduct());
            } catch (Exception e) {
                jsonObject.addProperty("product", "");
            }
            try {
                jsonObject.addProperty("hardware", deviceInformation.getHardware());

            } catch (Exception e) {
                jsonObject.addProperty("hardware", "");
            }
            try {
                jsonObject.addProperty("bootloader", deviceInformation.getBootloader());

            } catch (Exception e) {
                jsonObject.addProperty("bootloader", "");
            }
            try {
                jsonObject.addProperty("custom_rom", deviceInformation.isCustomROM()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("custom_rom", "0");
            }
            try {
                jsonObject.addProperty("gpu_info", deviceInformation.getGpuInfo());

            } catch (Exception e) {
                jsonObject.addProperty("gpu_info", "");
            }
            try {
                jsonObject.addProperty("detect_proxy", networkInformation.detectProxy());

            } catch (Exception e) {
                jsonObject.addProperty("detect_proxy", "");
            }
            try {
                jsonObject.addProperty("dns_info", networkInformation.getDnsInfo());

            } catch (Exception e) {
                jsonObject.addProperty("dns_info", "");
            }
            try {
                jsonObject.addProperty("network_interfaces", networkInformation.getNetworkInterfacesInfo());

            } catch (Exception e) {
                jsonObject.addProperty("network_interfaces", "");
            }
            try {
                jsonObject.addProperty("debug_mode", AppInfo.isDebugMode(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("debug_mode", "0");
            }
            try {
                jsonObject.addProperty("signature_info", AppInfo.getSignatureInfo(context));

            } catch (Exception e) {
                jsonObject.addProperty("signature_info", "");
            }
            try {
                jsonObject.addProperty("accelerometer", SensorInfo.isAccelerometerAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("accelerometer", "0");
            }
            try {
                jsonObject.addProperty("gyroscope", SensorInfo.isGyroscopeAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("gyroscope", "0");
            }
            try {
                jsonObject.addProperty("magnetometer", SensorInfo.isMagnetometerAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("magnetometer", "0");
            }
            try {
                jsonObject.addProperty("light_sensor", SensorInfo.isLightSensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("light_sensor", "0");
            }
            try {
                jsonObject.addProperty("proximity_sensor", SensorInfo.isProximitySensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("proximity_sensor", "0");
            }
            try {
                jsonObject.addProperty("pressure_sensor", SensorInfo.isPressureSensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("pressure_sensor", "0");
            }
            try {
                jsonObject.addProperty("temperature_sensor", SensorInfo.isTemperatureSensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("temperature_sensor", "0");
            }
            try {
                jsonObject.addProperty("humidity_sensor", SensorInfo.isHumiditySensorAvailable(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("humidity_sensor", "0");
            }
            try {
                jsonObject.addProperty("charging_status", batteryInformation.isPhoneCharging()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("charging_status", "0");
            }
            try {
                jsonObject.addProperty("battery_state", batteryInformation.getBatteryState());

            } catch (Exception e) {
                jsonObject.addProperty("battery_state", "Unknown");
            }
            try {
                jsonObject.addProperty("android_id", deviceInformation.getAndroidId(context));

            } catch (Exception e) {
                jsonObject.addProperty("android_id", "Unknown");
            }
            try {
                jsonObject.addProperty("detect_frida", deviceInformation.detectFrida()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("detect_frida", "0");
            }
            try {
                jsonObject.addProperty("is_from_playStore", deviceInformation.isFromPlayStore(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("is_from_playStore", "0");
            }
            try {
                jsonObject.addProperty("is_verified_boot", deviceInformation.isVerifiedBoot()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("is_verified_boot", "0");
            }
            try {
                jsonObject.addProperty("system_timezone", TimeInfoUtil.getSystemTimeZone());

            } catch (Exception e) {
                jsonObject.addProperty("system_timezone", "unknown");
            }
            // Only the auto time zone flag is collected here; the plain variant also sends
            // auto_time_enabled.
            try {
                jsonObject.addProperty("auto_timezone_enabled", TimeInfoUtil.isAutoTimeZoneEnabled(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("auto_timezone_enabled", "0");
            }
            try {
                long diff = TimeInfoUtil.getServerTimeDifference();
                jsonObject.addProperty("server_time_diff", diff == Long.MIN_VALUE ? "unavailable" : String.valueOf(diff));

            } catch (Exception e) {
                jsonObject.addProperty("server_time_diff", "unavailable");
            }
            try {
                jsonObject.addProperty("clock_drift_session", String.valueOf(TimeInfoUtil.detectClockChangeDuringSession()));

            } catch (Exception e) {
                jsonObject.addProperty("clock_drift_session", "unavailable");
            }
            try {
                jsonObject.addProperty("ex_storage", storageInformation.isOnExternalStorage(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("ex_storage", "0");
            }
            try {
                jsonObject.addProperty("mock_status", deviceInformation.isMockLocationEnabled()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("mock_status", "0");
            }

            try {
                jsonObject.addProperty("app_path", AppCloneDetector.create(context).getAppPath());

            } catch (Exception e) {
                jsonObject.addProperty("app_path", "");
            }

            try {
                jsonObject.addProperty("app_clone", AppCloneDetector.create(context).isAppCloned()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("app_clone", "0");
            }

            try {
                jsonObject.addProperty("clone_env", AppCloneDetector.create(context).isRunningInClonedEnvironment()?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("clone_env", "0");
            }

            try {
                jsonObject.addProperty("mock_app", deviceInformation.getAppsWithMockPermission(context));

            } catch (Exception e) {
                jsonObject.addProperty("mock_app", "");
            }

            try {
                jsonObject.addProperty("night_mode", deviceInformation.getNightModeStatus());

            } catch (Exception e) {
                jsonObject.addProperty("night_mode", "");
            }

            try {
                jsonObject.addProperty("screen_brightness", deviceInformation.getScreenBrightness());

            } catch (Exception e) {
                jsonObject.addProperty("screen_brightness", "");
            }

            try {
                jsonObject.addProperty("power_saving", deviceInformation.isPowerSavingModeEnabled(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("power_saving", "");
            }

            try {
                jsonObject.addProperty("dnd_mode", deviceInformation.isDNDModeEnabled(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("dnd_mode", "0");
            }

            try {
                jsonObject.addProperty("volume_levels", deviceInformation.getAllVolumeLevelsInfo());

            } catch (Exception e) {
                jsonObject.addProperty("volume_levels", "");
            }

            try {
                jsonObject.addProperty("dual_sim", deviceInformation.isDualSim(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("dual_sim", "0");
            }

            try {
                jsonObject.addProperty("bluetooth", deviceInformation.checkBluetoothStatus());

            } catch (Exception e) {
                jsonObject.addProperty("bluetooth", "");
            }

            try {
                jsonObject.addProperty("ampm_format", deviceInformation.getAMPMFormat(context));

            } catch (Exception e) {
                jsonObject.addProperty("ampm_format", "");
            }

            try {
                jsonObject.addProperty("lock_type", deviceInformation.getLockTypeString(context));

            } catch (Exception e) {
                jsonObject.addProperty("lock_type", "");
            }

            try {
                jsonObject.addProperty("sim_card_locked", deviceInformation.isSimCardLocked(context)?"1":"0");

            } catch (Exception e) {
                jsonObject.addProperty("sim_card_locked", "0");
            }

            // As in the plain variant, everything from this point until the loc object is
            // unguarded, and one exception drops all later keys.
            appDataUsageHelper = new AppDataUsageHelper(context);

            // A missing call_status is stored as a JSON null, as in the plain variant.
            jsonObject.addProperty("call_status", SessionManager.getInstance(context).preferences.getString("call_status", null));
            jsonObject.addProperty("p_list", deviceInformation.getManifestPermissions(context.getPackageName()));
            jsonObject.addProperty("app_ln", appLanguages);
            jsonObject.addProperty("d_type", deviceInformation.isEmulatorOrRealDevice()?"Emulator":"Physical Device");
            jsonObject.addProperty("dev_mode", deviceInformation.isDeveloperModeEnabled()?"1":"0");
            // getRequestToken() may itself collect and send a plain fingerprint when no token is
            // stored. If the token is still missing after that, the literal text "null" is stored
            // under token.
            jsonObject.addProperty("token", getRequestToken());
            jsonObject.addProperty("rxd", appDataUsageHelper.getReceivedDataUsage());
            jsonObject.addProperty("txd", appDataUsageHelper.getTransmittedDataUsage());
            jsonObject.addProperty("tz", deviceInformation.getDefaultTimeZoneOffsetInHours());
            jsonObject.addProperty("vpn", deviceInformation.isVpnConnected(context)?"1":"0");

            jsonObject.addProperty("model", deviceInformation.getModel());
            jsonObject.addProperty("d_mf", deviceInformation.getDeviceManufacturer());
            jsonObject.addProperty("d_name", deviceInformation.getDeviceName());
            jsonObject.addProperty("b_name", deviceInformation.getBuildBrand());
            jsonObject.addProperty("pc", deviceInformation.getProcessor());
            jsonObject.addProperty("ln", deviceInformation.getLanguage());
            jsonObject.addProperty("r_mode", deviceInformation.getDeviceRingerMode());
            jsonObject.addProperty("b_fingerprint", deviceInformation.getFingerprint());
            jsonObject.addProperty("d_locale", deviceInformation.getDeviceLocale(context));

            jsonObject.addProperty("ad_ver", systemInformation.getOSVersion());
            jsonObject.addProperty("api_level", systemInformation.getSdkVersion());
            jsonObject.addProperty("spl", systemInformation.getSecurityPatchLevel());
            jsonObject.addProperty("b_number", systemInformation.getBuildHost());
            jsonObject.addProperty("base_ver", systemInformation.getBaseBandVersion());
            jsonObject.addProperty("vm", systemInformation.getVirtualMachine());
            if(RootDetector.isRooted()){
                jsonObject.addProperty("root", "1");
            }
            else {
                jsonObject.addProperty("root", "0");
            }
            jsonObject.addProperty("kernel", systemInformation.getKernelVersion());
            jsonObject.addProperty("opengl_es", systemInformation.getOpenGlVersion(context));
            jsonObject.addProperty("s_up_time", systemInformation.getSystemUpTime());
            jsonObject.addProperty("tb", systemInformation.getTreble());

            jsonObject.addProperty("soc", cpuInformation.getSOC());
            jsonObject.addProperty("processor", cpuInformation.getProcessor());
            jsonObject.addProperty("abi", cpuInformation.getCpuAbi());

            // An empty BogoMIPS string becomes "0"; otherwise the text is passed through.
            if(cpuInformation.getBogoMIPS().isEmpty()){
                jsonObject.addProperty("mips", "0");
            }else {
                jsonObject.addProperty("mips", cpuInformation.getBogoMIPS());
            }
            jsonObject.addProperty("cp_gov", cpuInformation.getCPUGovernor(0));
            jsonObject.addProperty("cp_type", cpuInformation.getCpuArchitecture());
            jsonObject.addProperty("core", cpuInformation.getCpuNumOfCores());
            jsonObject.addProperty("cp_use", cpuInformation.getCpuUsageInPercentage());

            jsonObject.addProperty("b_health", batteryInformation.getBatteryHealth());
            jsonObject.addProperty("b_level", batteryInformation.getBatteryPercent());
            jsonObject.addProperty("temp", batteryInformation.getBatteryTemperature());
            jsonObject.addProperty("b_tech", batteryInformation.getBatteryTechnology());
            jsonObject.addProperty("b_capacity", batteryInformation.getBatteryCapacity(context));

            jsonObject.addProperty("sc", storageInformation.getReadableTotalInternalMemorySize());
            jsonObject.addProperty("fs", storageInformation.getReadableAvailableInternalMemorySize());

            jsonObject.addProperty("res", deviceInformation.getResolution());
            jsonObject.addProperty("dpi", deviceInformation.getDPI());
            jsonObject.addProperty("s_size", deviceInformation.getScreenWidth()+"x"+deviceInformation.getScreenHeight());
            jsonObject.addProperty("r_rate", deviceInformation.getRefreshRate());

            jsonObject.addProperty("operator", networkInformation.getOperator());
            jsonObject.addProperty("n_type", networkInformation.isConnectedToWifiOrMobile(context));
            jsonObject.addProperty("ip", networkInformation.getLocalIpAddress());

            jsonObject.addProperty("app_package_name", AppInfo.getPackageName(context));
            jsonObject.addProperty("app_name", AppInfo.getApplicationName(context));
            jsonObject.addProperty("app_in_date", AppInfo.appInstallDate(context));
            jsonObject.addProperty("app_up_date", AppInfo.appUpdateDate(context));
            jsonObject.addProperty("app_ver_code", AppInfo.getAppVersionCode(context));
            jsonObject.addProperty("app_ver_name", AppInfo.getAppVersionName(context));

            // Overwrites the shared locationEvent, so locationLogEvent() later reports these
            // coordinates. Geocoding below uses instance.appContext, not the passed context, so a
            // configured instance is required.
            locationEvent = new LocationEvent(lat, lng);
            JsonObject locObj = new JsonObject();
            JsonArray llArray = new JsonArray();
            // country, region and city are geocoded names, while ll keeps the raw coordinates.
            locObj.addProperty("country", locationEvent.getCountryName(instance.appContext));
            locObj.addProperty("region", locationEvent.getStateName(instance.appContext));
            locObj.addProperty("city", locationEvent.getCityName(instance.appContext));
            // ll holds latitude first and longitude second, for example [12.97, 77.59].
            llArray.add(locationEvent.getLatitude());
            llArray.add(locationEvent.getLongitude());
            locObj.add("ll", llArray);
            jsonObject.add("loc", locObj);
            // The app lists are refreshed only after loc has been added, so a failure in them
            // still leaves the location in the payload.
            collectInstalledApps(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jsonObject.addProperty("s_apps", StringCompressor.encodeBase64(systemApps));
                jsonObject.addProperty("u_apps", StringCompressor.encodeBase64(userApps));
            }
            AppTamperingDetector.getAppTamperStatus(context);
            // Because this runs inside the try, a failure here only drops app_tamper_data, and the
            // rest of the payload is still sent.
            jsonObject.add("app_tamper_data", JsonParser.parseString(AppTamperingDetector.getTamperReport(context).toString()).getAsJsonObject());
        } catch (Exception exception) {
            PridetorLogger.e("Device Logs Json Exception >> "+exception.getMessage());
        }
        // The reparsed copy is what gets sent and cached, separate from the working object.
        JsonObject payload = JsonParser.parseString(jsonObject.toString()).getAsJsonObject();
        PridetorLogger.d("JsonObject : "+payload);

        // The same rule as the plain variant applies: without a network nothing is sent and
        // deviceLogs is unchanged.
        if (Utils.isNetworkAvailable(context)){
            sendDeviceInformation(context, payload);
            deviceLogs = payload;
        }else{
            PridetorLogger.e("Please check your Network.");
        }

    }

    /**
     * Returns the live cached object, not a copy. A caller's edits therefore change what
     * getDeviceFingerprints() later encodes.
     */
    public static JsonObject getDeviceLogs(){
        return deviceLogs;
    }

    /**
     * Method to return Device Information
     */
    public static String getDeviceFingerprints(double lat, double lng) {
        // Works on the cached deviceLogs in place. It adds or replaces loc and removes s_apps and
        // u_apps, so those keys stay gone from getDeviceLogs() until the next fingerprint is sent.
        try {
            String jsonString;
            // Also replaces the shared locationEvent that locationLogEvent() reads.
            locationEvent = new LocationEvent(lat, lng);
            JsonObject locObj = new JsonObject();
            JsonArray llArray = new JsonArray();
            locObj.addProperty("country", locationEvent.getCountryName(instance.appContext));
            locObj.addProperty("region", locationEvent.getStateName(instance.appContext));
            locObj.addProperty("city", locationEvent.getCityName(instance.appContext));
            llArray.add(locationEvent.getLatitude());
            llArray.add(locationEvent.getLongitude());
            locObj.add("ll", llArray);
            // If no fingerprint has been cached yet, deviceLogs is null, this line throws, and the
            // catch below returns an empty string.
            deviceLogs.add("loc", locObj);
            if (deviceLogs.has("s_apps")) {
                deviceLogs.remove("s_apps");
            }
            if (deviceLogs.has("u_apps")) {
                deviceLogs.remove("u_apps");
            }

            jsonString = deviceLogs.toString();
            PridetorLogger.d("DF jsonString : "+jsonString);
            // The JSON is encoded as UTF-8 bytes and then as standard-alphabet Base64, for example
            // {} becomes "e30=".
            byte[] bytes = jsonString.getBytes(StandardCharsets.UTF_8);
            // Below API 26 the method returns null after the cached object has already been
            // modified; java.util.Base64 exists only from API 26.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return null;
            }
            return Base64.getEncoder().encodeToString(bytes);
        }catch (Exception e){
            PridetorLogger.e("DF Error : "+e.getMessage());
            e.printStackTrace();
            // Any error gives an empty string, which differs from the null returned on older API
            // levels.
            return "";
        }

    }

    public static void sendDeviceInformation(Context context, JsonObject jsonObject){
        // Creates a new MainViewModel on every call from the application context, so the context
        // passed in must belong to an Application.
        MainViewModel mainViewModel = new MainViewModel((Application) context.getApplicationContext());
        // The result is observed with observeForever. The callback only logs and stores nothing
        // itself.
        mainViewModel.sendDeviceInformationToServer(jsonObject).observeForever(dataResponse -> {
            // Success requires all three conditions: a non-null response, status 200 and non-null
            // data. Anything else only logs a warning.
            if (dataResponse != null && dataResponse.getStatus()==200 && dataResponse.getData() != null) {
                PridetorLogger.d("Pridetor Request Token Status :> "+dataResponse.getData().getAstk());
            } else {
                PridetorLogger.w("Token response is null or incomplete");
            }
        });
    }

    /**
     * Queues a click event with the current device orientation and accelerometer readings
     */
    public static void trackClickEvent() {
        // Runs only while a click is pending (see getClickStatus()). The display coordinates are
        // always "0","0". uid may be null.
        if (TrackAllEvents.getClickStatus()) {
            // start() is called just before the static readings are copied, so the captured values
            // are whatever DeviceCoordinate holds at that instant.
            deviceCoordinate.start();
            // Readings become strings by concatenation, for example a float 0.5 becomes "0.5".
            ClickEvent.GyroscopCord cord = new ClickEvent.GyroscopCord(DeviceCoordinate.X + "",
                    DeviceCoordinate.Y + "", DeviceCoordinate.Z + "");
            ClickEvent.DisplayCord displayCord = new ClickEvent.DisplayCord("0", "0");

            // getInstance() throws PridetorError when the SDK is not configured.
            ClickEvent.EventData eventData = new ClickEvent.EventData(DeviceCoordinate.getDeviceOrientation(getInstance().appContext),
                    "View", cord, displayCord);
            ClickEvent clickEvent = new ClickEvent(uid, eventData);
            // The click event is only queued here. It is sent when the queue manager sends its
            // events, for example through flush().
            addEventInQueue(clickEvent);
        }
    }

    /**
     * Mutates the caller's object by adding request_token and user_id before sending. With no uid
     * set, user_id is the text "null", because null concatenated with "" gives that string.
     * Fetching the token can first send a whole plain fingerprint.
     */
    public static void trackTransactionEvent(JsonObject requestBody){
        requestBody.addProperty("request_token", getRequestToken());
        requestBody.addProperty("user_id", getUID()+"");
        PridetorLogger.d("Transaction Log : "+requestBody);
        // Reads instance directly, so calling this before configure() throws NullPointerException.
        // The response is only logged.
        MainViewModel mainViewModel = new MainViewModel((Application) instance.appContext.getApplicationContext());
        mainViewModel.pushTransaction(requestBody).observeForever(dataResponse -> {
            PridetorLogger.d("Pridetor Transaction :> ");
        });

    }

    public static void trackClickEvent(MotionEvent event) {
        // Forwards the event to TrackAllEvents with the configured app context, so instance must
        // be set.
        TrackAllEvents.logClickEvent(event, instance.appContext);
    }

    public static void trackClickEvent(View view) {
        // setOnTouchListener replaces any touch listener the view already had, so an earlier
        // listener on this view stops receiving events.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                TrackAllEvents.logClickEvent(event, instance.appContext);
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // (its click) receives the event too.
                return false;
            }
        });
    }

    /**
     * Delegates to the queue created by the constructor, which is null before configure().
     */
    public static void addEventInQueue(Event event) {
        eventQueueManager.add(event);
    }

    /**
     * Token lookup with a side effect. With no stored token it first collects and sends a plain
     * fingerprint, then reads the token again. If the token is still absent, the method returns
     * the four-letter string "null", not a null reference.
     */
    public static String getRequestToken() {
        if (sessionManager.getUserToken() == null){
            logDeviceFingerprints(instance.appContext);
        }
        if (getInstance() != null) {
            if (sessionManager.getUserToken() != null) {
                return sessionManager.getUserToken();
            } else {
                return "null";
            }
        } else {
            throw new PridetorError("Pridetor SDK must be configured before calling this method");
        }
    }

    /**
     * For Location Login
     */
    public static String getRequestTokenForLogin(double latitude, double longitude) {
        // With no token, a location fingerprint is sent first. The queued events are then flushed,
        // and a second location fingerprint is sent in every case. Each location fingerprint's own
        // token lookup can add a plain fingerprint, so one call with no token can start up to four
        // sends.
        if (sessionManager.getUserToken() == null){
            logDeviceFingerprints(instance.appContext, latitude, longitude);
        }
        // Flushes queued events between the two fingerprints, on every call.
        eventQueueManager.logEventsToServer();
        if (getInstance() != null) {
            // Runs even when a token already exists, so every login call collects at least one
            // location fingerprint.
            logDeviceFingerprints(instance.appContext, latitude, longitude);
            if (sessionManager.getUserToken() != null) {
                return sessionManager.getUserToken();
            } else {
                return "null";
            }
        } else {
            throw new PridetorError("Pridetor SDK must be configured before calling this method");
        }
    }

    /**
     * Only stores the coordinates. Nothing is geocoded or sent until locationLogEvent() or a
     * fingerprint reads them.
     */
    public static void trackLocation(double lat, double lng) {
        locationEvent = new LocationEvent(lat, lng);
    }

    public static LocationInfo locationLogEvent(Context context) {
        if (locationEvent == null) {
            // All seven fields are empty strings when no location has been recorded.
            return new LocationInfo("", "", "", "", "", "", "");
        }
        String latitude = "";
        String longitude = "";
        String cityName = "";
        String stateName = "";
        String countryName = "";
        String addressLine = "";
        String postalCode = "";
        // NaN coordinates stay as empty strings. Any other value uses Double's text form, for
        // example 12.5 gives "12.5".
        if(!Double.isNaN(locationEvent.getLatitude())){
            latitude = String.valueOf(locationEvent.getLatitude());
        }
        if(!Double.isNaN(locationEvent.getLongitude())){
            longitude = String.valueOf(locationEvent.getLongitude());
        }

        // Each geocoded value is fetched twice, once for the null check and once for the value. A
        // null result leaves the field as an empty string.
        if (locationEvent.getCityName(context)!=null){
            cityName = locationEvent.getCityName(context);
        }
        if (locationEvent.getStateName(context)!=null){
            stateName = locationEvent.getStateName(context);
        }

        if (locationEvent.getCountryName(context)!=null){
            countryName = locationEvent.getCountryName(context);
        }

        if (locationEvent.getAddressLine(context)!=null){
            addressLine = locationEvent.getAddressLine(context);
        }
        if (locationEvent.getPostalCode(context)!=null){
            postalCode = locationEvent.getPostalCode(context);
        }
        return new LocationInfo(latitude, longitude,
                cityName, stateName, countryName, addressLine, postalCode);
    }

    /**
     * Sorts every package returned by getInstalledPackages(0) into user and system lists by
     * FLAG_SYSTEM and joins the names with ", ". It then compresses each string and stores the
     * bytes in the statics. For example, user packages a.b and c.d give "a.b, c.d", and no
     * packages give an empty string before compression.
     */
    public static void collectInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        StringBuilder userAppsBuilder = new StringBuilder();
        StringBuilder systemAppsBuilder = new StringBuilder();

        try {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                String packageName = packageInfo.packageName;
                // A package counts as a user app only when the FLAG_SYSTEM bit is clear.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // The separator goes before every name except the first, so the list has no
                    // leading or trailing comma.
                    if (userAppsBuilder.length() > 0) {
                        userAppsBuilder.append(", ");
                    }
                    userAppsBuilder.append(packageName);
                } else {
                    if (systemAppsBuilder.length() > 0) {
                        systemAppsBuilder.append(", ");
                    }
                    systemAppsBuilder.append(packageName);
                }
            }
        } catch (Exception e) {
            // A failure mid-loop keeps the names collected so far, and those partial lists are
            // still compressed below.
            PridetorLogger.e("Some error while getting installed app list");
        }

        String userApps = userAppsBuilder.toString();
        String systemApps = systemAppsBuilder.toString();
        try {
            // If compression throws, the statics keep their previous contents. When the first
            // succeeds and the second fails, userApps is fresh while systemApps is left over from
            // an earlier run.
            Pridetor.userApps = StringCompressor.compressString(userApps);
            Pridetor.systemApps = StringCompressor.compressString(systemApps);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any previous id, and null clears it. The new id applies to later click events and
     * transactions.
     */
    public static void setUID(String uid) {
        Pridetor.uid = uid;
    }

    public static String getUID() {
        if (uid != null){
            return uid;
        }
        return null;
    }

    /**
     * Throws PridetorError instead of returning null when the SDK is not configured.
     */
    public static Pridetor getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new PridetorError("Pridetor SDK must be configured before calling this method");
    }

    /**
     * Sends the queued events now; before configure() the queue is null.
     */
    public static void flush() {
        eventQueueManager.logEventsToServer();
    }

    /**
     * Unregisters both callback objects and clears instance, so configure() can run again. The
     * static queue, session manager, cached deviceLogs, uid, location and Constants values stay as
     * they are until a new configure() replaces some of them.
     */
    public static void destroy(Application application) {
        if (instance != null) {
            application.unregisterActivityLifecycleCallbacks(instance.activityLifecycleCallbacks);
            application.unregisterActivityLifecycleCallbacks(instance.appLifecycleCallbacks);
            instance = null;
        }
    }
}
