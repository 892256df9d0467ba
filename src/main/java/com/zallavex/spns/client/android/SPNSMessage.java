package com.zallavex.spns.client.android;

import android.net.Uri;

import java.util.Map;

/**
 * Push notification message sent to device.
 */
public interface SPNSMessage {

    /**
     * Returns the request ID or <code>null</code> if it has not been set.
     *
     * @return Long value of the request ID, or <code>null</code>
     */
    Long getRequestId();

    /**
     * Returns the value of message title as String or <code>null</code> if it has not been set.
     * @return String value of the message title, or <code>null</code>.
     */
    String getTitle();

    /**
     * Returns the value of message subtitle as String or <code>null</code> if it has not been set.
     * @return String value of the message subtitle, or <code>null</code>.
     */
    String getSubtitle();

    /**
     * Returns the value of message text as String or <code>null</code> if it has not been set.
     * @return String value of the message text, or <code>null</code>.
     */
    String getText();

    /**
     * Returns the value of image url as String or <code>null</code> if it has not been set.
     * @return String value of the url of image possibly included in the message, or <code>null</code>.
     */
    String getImageUrl();

    /**
     * Returns the value of message alert as String or <code>null</code> if it has not been set.
     * @return String value of the message alert, or <code>null</code>.
     * @deprecated Replaced by {@link #getText}
     */
    @Deprecated
    String getAlertMessage();

    /**
     * Returns an immutable map of the additional custom key-value -pairs associated with the message.
     *
     * @return Immutable map of custom key-value -pairs associated with the message.
     *         It is empty if no values have been set.
     *
     */
    Map<String, String> getExtraData();

    /**
     * Returns the original priority of the message.
     *
     * @return The original priority of the message.
     *
     */
    int getOriginalPriority();

    /**
     * Returns the priority of the message.
     * @return The priority of the message.
     */
    int getPriority();

    /**
     * Returns the time this message was sent.
     *
     * @return The time this message was sent.
     */
    long getSentTime();

    /**
     * Returns the ttl of the message or <code>0</code> if it was not set.
     * @return The ttl of this message
     */
    int getTtl();

    /**
     * Returns the message text and extra data of this message as a form-urlencoded data: URI.
     */
    Uri toDataUri();

    /**
     * Returns whether the message body was encrypted.
     * @return Whether the message was encrypted.
     */
    boolean isEncrypted();
}
