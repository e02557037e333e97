/*
 * Lazily creates one process-wide SessionManager backed by the private auth_safe_session
 * preferences file, and reads and writes the user token and device ID stored in it.
 */
package ai.pridetor;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    public static volatile SessionManager instance;
    public SharedPreferences preferences;

    public static SessionManager getInstance(Context context) {
        // Double-checked locking: once the volatile field is set the lock is skipped, and inside
        // the lock an instance made by another thread is reused rather than replaced.
        if (instance == null) {
            synchronized (SessionManager.class) {
                SessionManager manager = instance != null ? instance : new SessionManager();
                if (manager.preferences == null)
                    manager.preferences = context.getSharedPreferences("auth_safe_session", Context.MODE_PRIVATE);
                instance = manager;
            }
        }
        return instance;
    }

    public String getUserToken() {
        return preferences.getString("user_token", null);
    }

    public void setUserToken(String userToken) {
        preferences.edit().putString("user_token", userToken).commit();
    }

    public String getDeviceId() {
        return preferences.getString("device_id", null);
    }

    public void setDeviceId(String deviceId) {
        preferences.edit().putString("device_id", deviceId).commit();
    }

}
