package ai.pridetor.df;

import ai.pridetor.utils.PridetorLogger;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class SystemInformation extends DeviceFingerprint{

    public SystemInformation(Context context) {
        super(context);
    }

    /**
     * Gets the operating system version
     *
     * @return OS version string
     */
    public final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gets the SDK version of the device
     *
     * @return API level
     */
    @Override
    public final int getSdkVersion() {
        return super.getSdkVersion();
    }

    /**
     * Gets whether the device is rooted or not
     *
     * @return true: root, false: non-root
     */
    public final boolean isDeviceRooted() {
        return RootDetector.isRooted();
    }


    /**
     * Gets the ringer mode info
     * <p>
     * This method retrieves the ringer mode of the device
     *
     * @return "Normal", "Silent" or "Vibrate"
     */
    public String getDeviceRingerMode() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String mode;
        // Ringer values other than silent or vibrate fall through to "Normal".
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
     * Gets the security patch version info
     *
     * @return security patch version of the android device.
     */
    public final String getSecurityPatchLevel() {

        StringBuilder newPatchLevel = new StringBuilder();
        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder().command("/system/bin/getprop")
                    .redirectErrorStream(true);

            process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            boolean isFound = false;
            // getprop output is collected line by line until the collected text first contains
            // "security_patch". At that point line holds the matching entry.
            while ( (line = reader.readLine()) != null) {
                newPatchLevel.append(line).append("\n");
                if (newPatchLevel.toString().contains("security_patch")) {
                    isFound = true;
                    break;
                }
            }

            if(isFound){
                // The matching line is split on ':' and the second part, without its spaces and
                // brackets, is returned only if there are exactly two parts. Otherwise, or when no
                // line matches, everything read so far is returned.
                String[] data = line.split(":");
                if (data.length == 2)
                    return data[1].trim().replace("[", "").replace("]", "");
            }
            reader.close();
        } catch (IOException e) {
            PridetorLogger.e("Exception in Security Patch Level >> " + e.getMessage());
        } finally {
            // Also on the early return: destroying the process closes its streams.
            if (process != null) process.destroy();
        }
        return newPatchLevel.toString();
    }
    /**
     * Gets the build host
     *
     * @return build host
     */
    public final String getBuildHost() {
        return Build.HOST;
    }
    /**
     * Gets the baseband version of the device
     * <p>
     * This method retrieves the baseband version of the device
     *
     * @return A string representing the baseband version of the device.
     */
    @Override
    public final String getBaseBandVersion() {
        return super.getBaseBandVersion();
    }

    /**
     * Gets the openGL version of the device
     * <p>
     * This method retrieves the openGL version of the device
     *
     * @param context The application context.
     * @return A string representing the openGL version of the device.
     */
    @Override
    public final String getOpenGlVersion(Context context) {
        return super.getOpenGlVersion(context);
    }

    /**
     * Retrieves the version of the virtual machine (VM) including name and version information.
     *
     * This method combines the name and version of the virtual machine into a single string,
     * separated by a space.
     *
     * @return A string representing the virtual machine name and version.
     */
    public String getVirtualMachine() {
        return (System.getProperty("java.vm.name")+" "+System.getProperty("java.vm.version"));
    }

    /**
     * Gets Kernel version as a string.
     *
     * @return Kernel version
     */
    public final String getKernelVersion() {
        return System.getProperty("os.version");
    }

    /**
     * Gets the system uptime
     *
     * @return The system uptime as "hh:mm:ss", or "mm:ss" below one hour
     */
    public final String getSystemUpTime() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // Uptime is rounded to whole seconds. It comes from uptimeMillis, which does not count
        // time spent in deep sleep.
        long roundedTimeInSeconds = Math.round((uptimeMillis / 1000.0));
        long hoursRem = 0, minutesRem = 0;
        // Example: 3,725 s is 1 hour and 125 s, then 2 minutes and 5 s, giving "01:02:05". Without
        // a full hour, 125 s gives "02:05".
        long hours = TimeUnit.SECONDS.toHours(roundedTimeInSeconds);
        if (hours > 0) {
            final long remainingSeconds = roundedTimeInSeconds - TimeUnit.HOURS.toSeconds(hours);
            hoursRem = hours;
            roundedTimeInSeconds = remainingSeconds;
        }
        if (roundedTimeInSeconds > 0) {
            final long minutes = TimeUnit.SECONDS.toMinutes(roundedTimeInSeconds);
            final long remainingSeconds = roundedTimeInSeconds - TimeUnit.MINUTES.toSeconds(minutes);
            minutesRem = minutes;
            roundedTimeInSeconds = remainingSeconds;
        }
        return hoursRem > 0 ? String.format("%02d:%02d:%02d", hoursRem, minutesRem, roundedTimeInSeconds): String.format("%02d:%02d", minutesRem, roundedTimeInSeconds);
    }

    /**
     * Gets the treble support
     *
     * @return "Supported" or "Not Supported"
     */
    public final String getTreble() {
        String treble = null;
        try {
            // SystemProperties is reached through reflection. If it cannot be loaded or called,
            // treble stays null and the result is "Not Supported".
            Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
            Method get = systemPropertyClazz.getMethod("get", String.class);
            treble = (String) get.invoke(null, "ro.treble.enabled");
        } catch (Exception e) {
            PridetorLogger.e("Exception in System Property >> " + e.getMessage());
        }
        // Only the exact string "true" counts as supported.
        return "true".equals(treble) ? "Supported" : "Not Supported";
    }
}
