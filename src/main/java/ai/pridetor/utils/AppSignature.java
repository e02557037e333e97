package ai.pridetor.utils;

import ai.pridetor.Pridetor;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: Base64 (standard, padded) of HMAC-SHA256 over the endpoint name ("token",
 * "user_events", "transaction"), keyed with the raw secret key.
 */
public class AppSignature {

    /**
     * Returns "" when it cannot sign (SDK not configured, empty key); the server then refuses the
     * request.
     */
    public static String generateSignature(String name) {
        try {
            String key = Pridetor.getInstance().getSecretKey();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(name.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            PridetorLogger.e("Signature generation failed", e);
            return "";
        }
    }
}
