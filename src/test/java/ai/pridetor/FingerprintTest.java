/*
 * Robolectric tests of the fingerprint payload that Pridetor.configure gathers, checked through
 * Pridetor.getDeviceLogs and the body posted to /token on the mock server from ServerTestBase.
 * Each test sets up the device before configure, because configure takes the probe readings at
 * that point. The device state comes from shadows: a sticky battery broadcast, sensors, installed
 * packages, settings and system properties. The nested shadows DeniedBluetooth and CpuFiles
 * replace the Bluetooth state and the kernel file reads for the tests that name them in @Config.
 * The helpers install, apps and noNulls build package entries, decode the app lists and strip JSON
 * nulls before comparing.
 */
package ai.pridetor;

import ai.pridetor.df.CpuInformation;
import ai.pridetor.utils.Constants;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fingerprint payload, and the probe rules it rests on. */
public class FingerprintTest extends ServerTestBase {

    /** Every key logDeviceFingerprints(context) adds, in its order. */
    static final String KEYS = "board brand product hardware bootloader custom_rom gpu_info "
            + "detect_proxy dns_info network_interfaces debug_mode signature_info accelerometer gyroscope "
            + "magnetometer light_sensor proximity_sensor pressure_sensor temperature_sensor humidity_sensor "
            + "charging_status battery_state android_id detect_frida is_from_playStore is_verified_boot "
            + "system_timezone auto_time_enabled auto_timezone_enabled server_time_diff clock_drift_session "
            + "ex_storage mock_status app_path app_clone clone_env mock_app night_mode screen_brightness "
            + "power_saving dnd_mode volume_levels dual_sim bluetooth ampm_format lock_type sim_card_locked "
            + "call_status p_list d_type app_ln dev_mode rxd txd tz vpn model d_mf d_name b_name pc ln r_mode "
            + "b_fingerprint d_locale ad_ver api_level spl b_number base_ver vm root kernel opengl_es s_up_time "
            + "tb soc processor abi mips cp_gov cp_type core cp_use b_health b_level temp b_tech b_capacity sc "
            + "fs res dpi s_size r_rate operator n_type ip app_package_name app_name app_in_date app_up_date "
            + "app_ver_code app_ver_name app_state s_apps u_apps app_tamper_data";

    /**
     * The key order is checked as well as the key set. Gson's JsonObject keeps members in
     * insertion order, so any probe that is reordered, dropped or added breaks the KEYS
     * comparison.
     */
    @Test
    public void payloadCarriesTheDeviceAndEveryKey() throws Exception {
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setManufacturer("Google");
        // Battery readings come from this sticky broadcast, which must be sent before configure
        // runs the probes.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly"));
        BatteryManager bm = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // 3,000,000 µAh is 3000 mAh of remaining charge, which the capacity check below scales by
        // the 75% level.
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3_000_000); // µAh
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 75);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Only the accelerometer and light sensor are registered, so the gyroscope and every other
        // sensor key must read "0".
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        install("com.user.bank", 0);
        install("com.android.settings", ApplicationInfo.FLAG_SYSTEM);
        // An updated system app keeps FLAG_SYSTEM: still a system app.
        install("com.google.android.gms", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Setting the Play Store as the installer should make is_from_playStore "1".
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "com.android.vending");
        // A "green" verified boot state should make is_verified_boot "1".
        ShadowSystemProperties.override("ro.boot.verifiedbootstate", "green");

        Pridetor.configure(app, true, "k");

        JsonObject logs = Pridetor.getDeviceLogs();
        assertEquals(KEYS, String.join(" ", logs.keySet()));
        assertEquals("Pixel 9", logs.get("model").getAsString());
        assertEquals("Pixel 9", logs.get("d_name").getAsString()); // no device name set: the model
        assertEquals("Google", logs.get("d_mf").getAsString());
        assertEquals("1", logs.get("charging_status").getAsString());
        assertEquals("Charging", logs.get("battery_state").getAsString());
        assertEquals("Overheat", logs.get("b_health").getAsString());
        // 45 / 50 × 100 = 90, so the level is scaled by EXTRA_SCALE rather than taken raw.
        assertEquals(90, logs.get("b_level").getAsInt()); // 45 of 50
        // 312 tenths of a degree / 10 = 31.2.
        assertEquals(31.2f, logs.get("temp").getAsFloat(), 0.001f); // tenths of a degree
        assertEquals("Li-poly", logs.get("b_tech").getAsString());
        // 3000 mAh / 0.75 = 4000 mAh for the full battery.
        assertEquals(4000, logs.get("b_capacity").getAsLong()); // 3000 mAh left at 75%
        assertEquals("1", logs.get("accelerometer").getAsString());
        assertEquals("1", logs.get("light_sensor").getAsString());
        assertEquals("0", logs.get("gyroscope").getAsString());
        assertEquals("1", logs.get("dev_mode").getAsString());
        assertEquals("1", logs.get("auto_time_enabled").getAsString());
        // Each from its own probe, not from detect_frida's.
        assertEquals(List.of("0", "1", "1"), List.of(logs.get("detect_frida").getAsString(),
                logs.get("is_from_playStore").getAsString(), logs.get("is_verified_boot").getAsString()));
        // The /time address answers the current UTC time, so the device clock and the server clock
        // should differ by well under a minute.
        assertTrue(Math.abs(Long.parseLong(logs.get("server_time_diff").getAsString())) < 60_000);
        // Nothing stored a version code before this configure, so the state is FIRST_INSTALL.
        assertEquals("FIRST_INSTALL", logs.get("app_state").getAsString());
        assertTrue(logs.get("app_tamper_data").getAsJsonObject().has("tampered"));
        // The app lists are checked as sets because apps() splits the text without keeping its
        // order.
        assertEquals(new HashSet<>(Arrays.asList("com.android.settings", "com.google.android.gms")), apps(logs, "s_apps"));
        // The test app's own package counts as a user app alongside com.user.bank.
        assertEquals(new HashSet<>(Arrays.asList("ai.pridetor", "com.user.bank")), apps(logs, "u_apps"));

        // The server gets the same payload (JSON null members aside: the converter may drop them).
        JsonObject sent = JsonParser.parseString(takeRequest("/token").getBody().readUtf8()).getAsJsonObject();
        // Both sides are stripped of nulls, so the comparison holds whether or not the request
        // converter writes null members.
        assertEquals(noNulls(logs), noNulls(sent));
    }

    @Test
    public void appStateComparesTheStoredVersionCodeBeforeInitStoresTheNewOne() {
        // Installed version 7 against a stored 5 must give UPDATE. The stored value reads 7
        // afterwards only if the comparison runs before configure writes the new code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(7);
        SessionManager.getInstance(app).preferences.edit().putLong("version_code", 5).commit();

        Pridetor.configure(app, true, "k");
        assertEquals("UPDATE", Pridetor.getDeviceLogs().get("app_state").getAsString());
        assertEquals(7, SessionManager.getInstance(app).preferences.getLong("version_code", -1));

        // After destroy, the stored code equals the installed one, so the next configure reports
        // LAUNCH.
        Pridetor.destroy(app);
        Pridetor.configure(app, true, "k");
        assertEquals("LAUNCH", Pridetor.getDeviceLogs().get("app_state").getAsString());
    }

    /**
     * Both probes fail here: isEnabled throws through DeniedBluetooth, and the time server answers
     * 404. Each key must still be present with its fallback value, in the same order.
     */
    @Test
    @Config(shadows = DeniedBluetooth.class)
    public void failingProbesLeaveTheirFallbackAndTheKeysAfterThem() {
        // /down has no entry in answers, so the dispatcher in ServerTestBase answers 404.
        Constants.TIME_SERVER_URL = server.url("/down").toString(); // answers 404

        Pridetor.configure(app, true, "k");

        JsonObject logs = Pridetor.getDeviceLogs();
        assertEquals("unavailable", logs.get("server_time_diff").getAsString());
        assertEquals("Unknown", logs.get("bluetooth").getAsString());
        assertEquals(KEYS, String.join(" ", logs.keySet()));
    }

    /**
     * instrumentedPackages makes Robolectric instrument ai.pridetor.df, so the CpuFiles shadow can
     * replace CpuInformation.readLines.
     */
    @Test
    @Config(shadows = CpuFiles.class, instrumentedPackages = "ai.pridetor.df")
    public void cpuUsageAndBogoMipsFallBackWhenTheKernelFilesSayNothing() {
        // An Arm /proc/cpuinfo without BogoMIPS; /proc/stat unreadable (as from Android 8).
        CpuFiles.cpuInfo = Arrays.asList("processor\t: 0", "Hardware\t: Qualcomm");
        // An empty stat deque makes every read of the stat file return an empty list, which is how
        // an unreadable file looks to the code.
        CpuFiles.stat.clear();

        Pridetor.configure(app, true, "k");

        JsonObject logs = Pridetor.getDeviceLogs();
        // With no BogoMIPS line, mips falls back to "0" and cp_use falls back to 30.
        assertEquals("0", logs.get("mips").getAsString());
        assertEquals(30, logs.get("cp_use").getAsInt());

        // With data: busy share of the jiffies between the two samples; x86 spells "bogomips".
        CpuFiles.cpuInfo = Arrays.asList("processor\t: 0", "bogomips\t: 4800.00");
        // Each read of the stat path takes the next sample from the deque, so these two lines are
        // the before and after samples.
        CpuFiles.stat.add(Arrays.asList("cpu  100 0 100 800 0 0 0 0"));
        CpuFiles.stat.add(Arrays.asList("cpu  150 0 150 880 20 0 0 0"));
        CpuInformation cpu = new CpuInformation(app);
        // First sample: busy 100+0+100 = 200, idle 800, total 1000. Second: busy 300, idle 880+20
        // = 900, total 1200. The deltas are 100 busy of 200 total, which gives 50%.
        assertEquals(50, cpu.getCpuUsageInPercentage()); // 100 busy of 200, iowait counted idle
        assertEquals("4800.00", cpu.getBogoMIPS());
    }

    /**
     * Adds a minimal package to the shadow package manager. Only the package name and the
     * ApplicationInfo flags are set, which is what the system/user split reads.
     */
    void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The "a, b" list a payload key holds, Base64 of GZIP. */
    static HashSet<String> apps(JsonObject logs, String key) throws Exception {
        // The key holds Base64 text of GZIP bytes. It is decoded, then unzipped as UTF-8, then
        // split on ", ".
        byte[] gzip = Base64.getDecoder().decode(logs.get(key).getAsString());
        String text = new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), "UTF-8");
        return new HashSet<>(Arrays.asList(text.split(", ")));
    }

    /**
     * Copies JSON objects recursively, leaving out members whose value is JSON null. Arrays and
     * primitives are returned unchanged, so nulls inside arrays are kept.
     */
    static JsonElement noNulls(JsonElement element) {
        if (!element.isJsonObject()) return element;
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
            if (!member.getValue().isJsonNull()) copy.add(member.getKey(), noNulls(member.getValue()));
        }
        return copy;
    }

    /** Bluetooth without its permission (API 30 and below without BLUETOOTH). */
    @Implements(BluetoothAdapter.class)
    public static class DeniedBluetooth extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean isEnabled() {
            // Throws the same SecurityException a device gives without the Bluetooth permission,
            // so the probe has to catch it and report "Unknown".
            throw new SecurityException("Need android.permission.BLUETOOTH");
        }
    }

    /** The kernel files CpuInformation reads, as a device would have them. */
    @Implements(CpuInformation.class)
    public static class CpuFiles {
        /**
         * Set by a test before CpuInformation reads the cpuinfo path. It is returned as given.
         */
        static List<String> cpuInfo;
        static final Deque<List<String>> stat = new ArrayDeque<>();

        @Implementation
        protected static List<String> readLines(String path) {
            if (path.equals(CpuInformation.CPU_INFO_PATH)) return cpuInfo;
            // poll removes the oldest sample, so successive reads walk through the samples in the
            // order they were added.
            if (path.equals(CpuInformation.CPU_STAT_PATH)) return stat.isEmpty() ? List.of() : stat.poll();
            // Any other path CpuInformation reads gets the single line "schedutil".
            return List.of("schedutil");
        }
    }
}
