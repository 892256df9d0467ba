package com.zallavex.spns.client.android;

import android.net.Uri;
import android.os.Build;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Push notification message sent to device.
 *
 */
public class SPNSMessageData implements SPNSMessage {

    public Long requestId;
    /**
     * The caller's map is stored by reference, not copied. It must be non-null because equals,
     * hashCode, getExtraData and toDataUri all dereference it.
     */
    public Map<String, String> extraData;

    public String title;
    public String subtitle;
    public String text;
    public String imageUrl;

    public int originalPriority;
    public int priority;
    public long sentTime;
    public int ttl;
    public boolean encrypted;

    /**
     * Create {@link SPNSMessageData} value object
     * @param requestId Request ID
     * @param extraData Extra data in Map format
     * @param title Message title
     * @param subtitle Message subtitle
     * @param text Message text
     * @param imageUrl Message image url
     * @param originalPriority Original message priority
     * @param priority Message priority
     * @param sentTime Time the message was sent
     * @param ttl Original message ttl
     * @param encrypted Whether the message was encrypted
     */
    public SPNSMessageData(Long requestId, Map<String, String> extraData, String title, String subtitle,
                           String text, String imageUrl, int originalPriority, int priority,
                           long sentTime, int ttl, boolean encrypted) {
        this.requestId = requestId;
        this.extraData = extraData;

        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.imageUrl = imageUrl;

        this.originalPriority = originalPriority;
        this.priority = priority;
        this.sentTime = sentTime;
        this.ttl = ttl;
        this.encrypted = encrypted;
    }

    public final boolean valuesEqual(Object lhs, Object rhs) {
        // Objects.equals exists only from API 19 (KitKat). The else branch gives the same
        // null-safe comparison on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.equals(lhs, rhs);
        }
        else {
            return lhs == rhs || (null != lhs && lhs.equals(rhs));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Accepts any SPNSMessage implementation and compares through the interface getters.
        if (!(o instanceof SPNSMessage)) return false;

        SPNSMessage that = (SPNSMessage) o;

        Map<String, String> thatExtraData = that.getExtraData();

        // Request ID, title, subtitle, text and extra data must match to equal values.
        return valuesEqual(requestId, that.getRequestId()) &&
                valuesEqual(title, that.getTitle()) &&
                valuesEqual(subtitle, that.getSubtitle()) &&
                valuesEqual(text, that.getText()) &&
                extraData.equals(thatExtraData);
    }

    /**
     * Returns the value of message text as String or <code>null</code> if it has not been set.
     * @return String value of the message text, or <code>null</code>.
     */
    @Override
    @Deprecated
    public String getAlertMessage() {
        return text;
    }

    /**
     * Returns an immutable view of the extra data of this message.
     * @return Immutable map of the extra data.
     */
    @Override
    public Map<String, String> getExtraData() {
        // This is a read-only view backed by the field, so later changes to the underlying map
        // still show through it.
        return Collections.unmodifiableMap(extraData);
    }

    /**
     * Returns the value of imageUrl or <code>null</code> if it has not been set.
     * @return String value of the imageUrl, or <code>null</code>.
     */
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the original priority of this message.
     * @return The original priority of this message.
     */
    @Override
    public int getOriginalPriority() { return originalPriority; }

    /**
     * Returns the priority of this message.
     * @return The priority of this message.
     */
    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the request ID or <code>null</code> if it has not been set.
     * @return Long value of the request ID, or <code>null</code>.
     */
    @Override
    public Long getRequestId() { return requestId; }

    /**
     * Returns the time this message was sent.
     * @return The time this message was sent.
     */
    @Override
    public long getSentTime() {
        return sentTime;
    }

    /**
     * Returns the value of subtitle of this message or <code>null</code> if it has not been set.
     * @return String value of the subtitle, or <code>null</code>.
     */
    @Override
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the value of text of this message or <code>null</code> if it has not been set.
     * @return String value of the text, or <code>null</code>.
     */
    @Override
    public String getText() {
        return text;
    }

    /**
     * Returns the value of title of this message or <code>null</code> if it has not been set.
     * @return String value of the title, or <code>null</code>.
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Get the time to live of the message.
     * @return The ttl of this message.
     */
    @Override
    public int getTtl() { return ttl; }

    @Override
    public int hashCode() {
        // requestId is left out of the hash but compared in equals. Equal objects still hash alike
        // because they share title, subtitle, text and extra data.
        int result = 17;
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (subtitle == null ? 0 : subtitle.hashCode());
        result = 31 * result + (text == null ? 0 : text.hashCode());
        result = 31 * result + extraData.hashCode();
        return result;
    }

    /**
     * Returns whether the message body was encrypted.
     * @return Whether the message was encrypted.
     */
    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Returns this SPNSMessage in immutable data: URI format.
     *
     * Only the message text and the extra data are included.
     */
    @Override
    public Uri toDataUri() {
        Uri.Builder builder = new Uri.Builder();
        if (text != null) {
            // Text goes first under SPNS-Message-Text, then extra data in map iteration order. An
            // extra key with the same name appears as a second parameter.
            builder.appendQueryParameter("SPNS-Message-Text", text);
        }
        for (Map.Entry<String, String> data: extraData.entrySet()) {
            builder.appendQueryParameter(data.getKey(), data.getValue());
        }
        // Uri.Builder percent-encodes each key and value, and the encoded query becomes the
        // payload after the comma.
        String query = builder.build().getEncodedQuery();
        return Uri.parse("data:application/x-www-form-urlencoded;charset=UTF-8," + (query == null ? "" : query));
    }
}
