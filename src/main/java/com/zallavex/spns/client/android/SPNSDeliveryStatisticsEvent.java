package com.zallavex.spns.client.android;

import java.util.Locale;

/**
 * Delivery statistics events. The name is the last path segment of the statistics call; intents
 * carry the ordinal.
 */
public enum SPNSDeliveryStatisticsEvent {
    RECEIVED,
    OPENED,
    DISMISSED,
    ACTION_1,
    ACTION_2,
    ACTION_OTHER;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
