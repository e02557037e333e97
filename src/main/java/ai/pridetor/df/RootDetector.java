package ai.pridetor.df;

import java.io.File;

/** The one root check: the payload's "root" and SystemInformation.isDeviceRooted() both use it. */
public class RootDetector {

    public static boolean isRooted() {
        // Root is reported as soon as any one of these paths exists. Only existence is checked,
        // not whether the file can be run.
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
