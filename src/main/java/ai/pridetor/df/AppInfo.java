package ai.pridetor.df;

import ai.pridetor.utils.PridetorLogger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Information about the host app itself: version, names, dates, signing and launch state. */
public class AppInfo {

    public static final String FIRST_INSTALL = "FIRST_INSTALL";
    public static final String UPDATE = "UPDATE";
    public static final String LAUNCH = "LAUNCH";

    /** The state the last getAppState call worked out; null before the first call. */
    public static String appState;

    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    /** The version code (with its major part from API 28), 0 when the package cannot be read. */
    public static long getAppVersionCode(Context context) {
        try {
            PackageInfo info = getPackageInfo(context, 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            PridetorLogger.e("Exception in App Version Code >> " + e.getMessage());
            return 0;
        }
    }

    /** The version name, "" when unset or unreadable. */
    public static String getAppVersionName(Context context) {
        try {
            String name = getPackageInfo(context, 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's label as the launcher shows it. */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    /** First install time as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String appInstallDate(Context context) {
        try {
            return formatDate(getPackageInfo(context, 0).firstInstallTime);
        } catch (Exception e) {
            return "";
        }
    }

    /** Last update time as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String appUpdateDate(Context context) {
        try {
            return formatDate(getPackageInfo(context, 0).lastUpdateTime);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    /** True when the running app is built debuggable (FLAG_DEBUGGABLE). */
    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * SHA-256 of the first signing certificate, as lowercase hex; "" when the app has no
     * readable signature. From API 28 the current signer of GET_SIGNING_CERTIFICATES is used.
     */
    public static String getSignatureInfo(Context context) {
        try {
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = getPackageInfo(context, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (signingInfo == null) return "";
                signatures = signingInfo.hasMultipleSigners()
                        ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
                // The history runs oldest first, so after a key rotation the last entry is the current signer.
                if (!signingInfo.hasMultipleSigners() && signatures != null && signatures.length > 0) {
                    signatures = new Signature[]{signatures[signatures.length - 1]};
                }
            } else {
                signatures = getPackageInfo(context, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            PridetorLogger.e("Exception in Signature Info >> " + e.getMessage());
            return "";
        }
    }

    /**
     * The package that installed this app ("com.android.vending" for Google Play), null when
     * unknown (e.g. installed through adb).
     */
    public static String getInstallerPackageName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works out and keeps the launch state: FIRST_INSTALL when no version code was stored (-1),
     * UPDATE when the stored code is lower than the current one, else LAUNCH.
     */
    public static String getAppState(long storedCode, long currentCode) {
        if (storedCode == -1) {
            appState = FIRST_INSTALL;
        } else if (storedCode < currentCode) {
            appState = UPDATE;
        } else {
            appState = LAUNCH;
        }
        return appState;
    }

    /** The state the last getAppState call kept. */
    public static String logAppState() {
        return appState;
    }
}
