package ai.pridetor.example;

import ai.pridetor.Pridetor;
import ai.pridetor.utils.Constants;

import android.app.Application;

/**
 * The example app: points the SDK's sandbox at the server given as -Dpridetor.server (base URL
 * ending in "/") and configures it with the key given as -Dpridetor.key.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        String server = setting("pridetor.server");
        Constants.BASE_URL_SANDBOX = server.endsWith("/") ? server : server + "/";
        Constants.TIME_SERVER_URL = Constants.BASE_URL_SANDBOX + "api/timezone/Etc/UTC";
        Pridetor.configure(this, true, setting("pridetor.key"));
    }

    public static String setting(String name) {
        String value = System.getProperty(name);
        if (value == null) throw new IllegalStateException("Run with -D" + name + "=...");
        return value;
    }
}
