package ai.pridetor.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The secret key's header form: Base64 of its UTF-8 bytes. android.util.Base64 with NO_WRAP gives
 * the same text as java.util.Base64's standard encoder and also runs below API 26.
 */
public class EncodeSecret {

    public static String encodeSecret(String key) {
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
