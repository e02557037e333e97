package ai.pridetor.utils;

import ai.pridetor.df.AppInfo;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Signs that the running app is not the build its publisher shipped. A release build is never
 * debuggable and always signed, so a debuggable flag or a missing signing certificate counts as
 * tampering. The installer is reported beside the verdict: a sideload is a risk, not proof.
 */
public class AppTamperingDetector {

    /** Installers of the major stores. */
    public static final List<String> TRUSTED_INSTALLERS = Arrays.asList(
            "com.android.vending", "com.amazon.venezia", "com.sec.android.app.samsungapps",
            "com.huawei.appmarket", "com.xiaomi.market");

    /** The reasons the app counts as tampered; empty when it does not. */
    public static JSONArray getTamperReasons(boolean debuggable, String signature) {
        JSONArray reasons = new JSONArray();
        if (debuggable) reasons.put("debuggable");
        if (signature.isEmpty()) reasons.put("no_signature");
        return reasons;
    }

    /** True when the app counts as tampered (see the class comment). */
    public static boolean getAppTamperStatus(Context context) {
        try {
            return getTamperReasons(AppInfo.isDebugMode(context), AppInfo.getSignatureInfo(context)).length() > 0;
        } catch (Exception e) {
            PridetorLogger.e("Exception in App Tamper Status >> " + e.getMessage());
            return false;
        }
    }

    /**
     * The checks behind the verdict: debuggable, installer (null when unknown), trusted_installer,
     * signature (SHA-256 of the signing certificate), reasons and tampered.
     */
    public static JSONObject getTamperReport(Context context) {
        JSONObject report = new JSONObject();
        try {
            String installer = AppInfo.getInstallerPackageName(context);
            boolean debuggable = AppInfo.isDebugMode(context);
            String signature = AppInfo.getSignatureInfo(context);
            JSONArray reasons = getTamperReasons(debuggable, signature);
            report.put("debuggable", debuggable);
            report.put("installer", installer != null ? installer : JSONObject.NULL);
            report.put("trusted_installer", installer != null && TRUSTED_INSTALLERS.contains(installer));
            report.put("signature", signature);
            report.put("reasons", reasons);
            report.put("tampered", reasons.length() > 0);
        } catch (JSONException | RuntimeException e) {
            PridetorLogger.e("Exception in App Tamper Report >> " + e.getMessage());
        }
        return report;
    }
}
