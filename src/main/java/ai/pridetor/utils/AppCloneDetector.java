package ai.pridetor.utils;

import android.content.Context;
import android.os.Process;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells whether the app runs as a clone: a second copy under another Android user (vendor
 * "dual apps", e.g. user 999) or inside a cloning/virtualisation app's own data directory.
 */
public class AppCloneDetector {

    /** Android gives each user a range of 100000 uids (UserHandle.PER_USER_RANGE). */
    public static final int PER_USER_RANGE = 100000;
    /** "/data/user/N/<package>" or "/data/data/<package>": group 2 is N, group 3 the first package. */
    public static final Pattern DATA_PATH = Pattern.compile("^/data/(user/(\\d+)|data)/([^/]+)");
    /** Data directory parts of well-known app cloners and virtual environments. */
    public static final String[] CLONER_MARKERS = {
            "com.lbe.parallel", "com.parallel.space", "com.excelliance.dualaid", "com.lody.virtual",
            "io.va.exposed", "com.bly.dkplat", "com.qihoo.magic", "com.dual.space", "/virtual/"};

    public final Context context;
    public final String appPath;

    public AppCloneDetector(Context context) {
        this.context = context;
        String dataDir = context.getApplicationInfo().dataDir;
        this.appPath = dataDir != null ? dataDir : context.getFilesDir().getParent();
    }

    public static AppCloneDetector create(Context context) {
        return new AppCloneDetector(context);
    }

    /** The app's private data directory, e.g. "/data/user/0/com.example". */
    public String getAppPath() {
        return appPath;
    }

    /**
     * From the data path: cloned when it lies under a user other than 0, under another package's
     * data directory, or under a known cloner's directory.
     */
    public boolean isAppCloned() {
        for (String marker : CLONER_MARKERS) {
            if (appPath.contains(marker)) return true;
        }
        Matcher matcher = DATA_PATH.matcher(appPath);
        if (matcher.find()) {
            String user = matcher.group(2);
            if (user != null && !"0".equals(user)) return true;
            return !context.getPackageName().equals(matcher.group(3));
        }
        return false;
    }

    /** Cloned by its path, or the process runs as an Android user other than the owner (0). */
    public boolean isRunningInClonedEnvironment() {
        return Process.myUid() / PER_USER_RANGE != 0 || isAppCloned();
    }
}
