package com.zallavex.spns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 *  Parses SPNS message from push message data.
 */
public class SPNSMessageParser {

    /**
     * Decodes the value stored under <code>key</code> as if it were encoded using an algorithm akin to <code>application/x-www-form-urlencoded</code> (including both '+' and '%20' to denote whitespace).
     * Returns <code>null</code> if the value is missing or invalid.
     */
    public static String decodeValue(String key, String value) {
        if(value == null) {
            return null;
        }

        try {
            // URLDecoder turns '+' into a space as well as decoding %XX escapes. A malformed
            // escape such as "%G1" throws IllegalArgumentException, which is caught as a
            // RuntimeException.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | RuntimeException e) {
            // The message is formatted but not output anywhere.
            if (SPNSLog.LOG_ENABLED) String.format("Invalid URL encoded format of extra data '%s': %s", key, value);
        }
        return null;
    }

    public static String getAndRemoveDecodedValue(Map<String, String> data, String key) {
        // The key is removed even when decoding fails, so an undecodable value is dropped instead
        // of passing into extra data.
        return decodeValue(key, data.remove(key));
    }

    public static String getDecodedValue(Map<String, String> data, String key) {
        return decodeValue(key, data.get(key));
    }

    @SuppressLint("NewApi")
    public static SPNSMessageData parseMessage(Context context, Map<String, String> jsonObject, int originalPriority, int priority, long sentTime, int ttl) throws SPNSException {
        boolean encrypted = false;
        Map<String, String> jsonData = jsonObject;
        // Without decryption, the received map itself is used, and the removals below change it in
        // place.
        if (SPNSEngineUtility.isEncryptionEnabled(context) && SPNSEncryptionHelper.isPayloadEncrypted(jsonObject)) {
            encrypted = true;
            jsonData = SPNSEncryptionHelper.decryptFromJwt(context, jsonObject);
        }

        // Parse request id.
        Long requestId = null;
        if (jsonData.containsKey("SPNS-Request-Id")) {
            String requestIdStr = jsonData.get("SPNS-Request-Id");
            // Request ID must be non-empty.
            if (!TextUtils.isEmpty(requestIdStr)) {
                try {
                    requestId = Long.valueOf(requestIdStr);
                    // The key is removed only after parsing succeeds. Empty or non-numeric IDs
                    // stay in the map and end up in extra data.
                    jsonData.remove("SPNS-Request-Id");
                } catch (NumberFormatException e) {
                    requestId = null;
                }
            }
        }

        // Parse message title
        String title = getAndRemoveDecodedValue(jsonData, "SPNS-Message-Title");
        // Parse message subtitle
        String subtitle = getAndRemoveDecodedValue(jsonData, "SPNS-Message-Subtitle");
        // Parse message image url
        String imageUrl = getAndRemoveDecodedValue(jsonData, "SPNS-Image-URL");
        // Parse message text.
        String text = null;
        // SPNS-Message-Text takes precedence. When it exists, a legacy alert key stays in the map
        // and passes into extra data.
        if (jsonData.containsKey("SPNS-Message-Text")) {
            text = getAndRemoveDecodedValue(jsonData, "SPNS-Message-Text");
        } else if (jsonData.containsKey("alert")) {
            // Support legacy message/notification "alert" field.
            text = getAndRemoveDecodedValue(jsonData, "alert");
        }

        // Parse custom data
        Map<String, String> extraData = new HashMap<>(jsonData.size());
        // This runs after the known keys have been removed, so only the remaining keys become
        // extra data. Values that fail to decode are skipped.
        for (String jsonKey: jsonData.keySet()) {
            String jsonValue = getDecodedValue(jsonData, jsonKey);
            if (jsonValue != null) {
                extraData.put(jsonKey, jsonValue);
            }
        }

        return new SPNSMessageData(requestId, extraData,
                title, subtitle, text, imageUrl, originalPriority, priority, sentTime, ttl, encrypted);
    }
}
