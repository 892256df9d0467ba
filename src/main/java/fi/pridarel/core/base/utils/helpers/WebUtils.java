/*
 * URL-encodes text and computes MD5 hex digests, both using UTF-8.
 */
package fi.pridarel.core.base.utils.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class WebUtils {
    private WebUtils() {
    }

    /** URL-encodes a value as UTF-8; null gives "". */
    public static String encodeUTF8(String value) {
        // A null value gives an empty string rather than the text "null".
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of value (null hashes as ""). */
    public static String md5(String value) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // b & 0xff gives a value from 0 to 255, so -1 prints as ff, and %02x pads 10 to 0a;
            // MD5's 16 bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
