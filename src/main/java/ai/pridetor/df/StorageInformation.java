/*
 * Reports internal storage usage from the total and available sizes supplied by the
 * DeviceFingerprint superclass, either as a whole percentage or as binary-unit text built by the
 * static formatBytes. isOnExternalStorage separately decides where the app is installed, first
 * from its package flags and then from its files path.
 */
package ai.pridetor.df;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.StringCharacterIterator;

public class StorageInformation extends DeviceFingerprint {

    public StorageInformation(final Context context) {
        super(context);

    }

    /**
     * Multiplying by 100 before dividing keeps whole-percent precision: a total of 64 with 16
     * available gives 48*100/64 = 75. A zero total returns 30 instead of dividing by zero.
     */
    public final long getUsedMemoryInPercentage() {
        long usedSize = super.getTotalInternalMemorySize() - super.getAvailableInternalMemorySize();
        long totalSize = super.getTotalInternalMemorySize();
        if (totalSize != 0) {
            return (usedSize * 100) / totalSize;
        } else {
            return 30;
        }
    }

    public final String getReadableAvailableInternalMemorySize() {
        long availableSpace = super.getAvailableInternalMemorySize();
        return formatBytes(availableSpace);
    }

    public final String getReadableTotalInternalMemorySize() {
        long totalSpace = super.getTotalInternalMemorySize();
        return formatBytes(totalSpace);
    }

    public static String formatBytes(long bytes) {
        // Math.abs leaves Long.MIN_VALUE negative, so it is mapped to Long.MAX_VALUE. Below 1024
        // the signed value prints as plain bytes, so 500 gives "500 B".
        final long absBytes = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absBytes < 1024) {
            return bytes + " B";
        }

        // CharacterIterator to iterate over the characters in a string
        StringCharacterIterator ci = new StringCharacterIterator("KMGTPE");
        long previousUnit = absBytes;
        // Each pass shifts the magnitude down by 1024 and advances the unit letter. Units start at
        // K because the division by 1024.0 below adds one more step, and Long.signum then restores
        // the sign.
        for (int i = 40; i >= 0 && absBytes > (0xfffccccccccccccL >> i); i -= 10) {
            previousUnit >>= 10;
            ci.next();
        }
        previousUnit *= Long.signum(bytes);
        final Double formattedValue = previousUnit / 1024.0;

        // Format the bytes according to the locale
        final Character prefix = ci.current();
        return String.format("%.1f %ciB", formattedValue, prefix);
    }

    /** The method is to check whether the application is installed on the internal memory or the external memory. */
    public boolean isOnExternalStorage(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo;
                if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)== ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    return true;
                } else {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e1) {
                // Fall back to checking the path of the files directory
            }
        }
        // This is the fallback when the flag lookup is skipped or fails. A files path under /data/
        // counts as internal, and one containing /mnt/ or /sdcard/ counts as external. Any other
        // path, or any exception, also counts as internal.
        try {
            String appPath = context.getFilesDir().getAbsolutePath();
            if (appPath.startsWith("/data/")) {
                return false;
            } else if (appPath.contains("/mnt/")) {
                return true;
            } else if (appPath.contains("/sdcard/")) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
}
