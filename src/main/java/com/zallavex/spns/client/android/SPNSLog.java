package com.zallavex.spns.client.android;

/**
 * A utility class for logging of messages to the Android LogCat.
 *
 */
public final class SPNSLog {

    /**
     * Whether logging is enabled in the current configuration.
     */
    public static boolean LOG_ENABLED = true;

    /**
     * Disables or enables library logging.
     *
     * @param logEnabled
     *        Determines whether all buffered log messages will be outputted to Android LogCat or not.
     */
    public static void initialize(boolean logEnabled) {
        // This only sets the static flag that the library checks before building log messages.
        LOG_ENABLED = logEnabled;
    }
}
