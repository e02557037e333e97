package ai.pridetor.utils;

/**
 * Server settings. Public and not final, so an app or a test can point them elsewhere.
 */
public class Constants {
    public static boolean SANDBOX = false;
    // The header form of the key (EncodeSecret), set by both Pridetor.configure overloads.
    public static String SECRET_KEY;
    // Base URLs must end in "/".
    public static String BASE_URL_LIVE = "https://api.pridetor.ai/";
    public static String BASE_URL_SANDBOX = "https://sandbox.api.pridetor.ai/";
    public static String TIME_SERVER_URL = "https://worldtimeapi.org/api/timezone/Etc/UTC";

    public static String getBaseUrl() {
        return SANDBOX ? BASE_URL_SANDBOX : BASE_URL_LIVE;
    }
}
