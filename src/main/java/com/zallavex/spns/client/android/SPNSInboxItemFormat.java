/*
 * Maps an inbox item's format text to one of two constants.
 */
package com.zallavex.spns.client.android;

import androidx.annotation.NonNull;

/**
 * Enumerator class for specifying the format of the inbox item
 */
public enum SPNSInboxItemFormat {
    FULLSCREEN("fullscreen"),
    BANNER("banner");

    private String value;

    SPNSInboxItemFormat(String val) {
        this.value = val;
    }

    @NonNull
    public static SPNSInboxItemFormat parse(String string) {
        for (SPNSInboxItemFormat val : SPNSInboxItemFormat.values()) {
            if (val.value.equals(string)) return val;
        }
        // Unmatched text, null included, falls back to FULLSCREEN, so parse never returns null;
        // matching is case-sensitive.
        return FULLSCREEN;
    }
}
