package ai.pridetor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/** GZIP and Base64 helpers for the installed-app lists of the fingerprint payload. */
public class StringCompressor {

    /** The UTF-8 bytes of the text, GZIP-compressed. */
    public static byte[] compressString(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Standard Base64 with padding; "" for null (nothing was compressed). */
    public static String encodeBase64(byte[] data) {
        return data != null ? Base64.getEncoder().encodeToString(data) : "";
    }
}
