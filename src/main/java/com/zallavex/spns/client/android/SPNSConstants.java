/*
 * Holds shared timing intervals and the registration IDs that are treated as invalid.
 */
package com.zallavex.spns.client.android;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SPNSConstants {

	public static final long PING_INHIBIT_INTERVAL_MILLISECONDS = TimeUnit.HOURS.toMillis(12);

	public static final long FULL_SYNC_INTERVAL_MILLISECONDS = TimeUnit.DAYS.toMillis(7);

	public static final long FULL_SYNC_INHIBIT_AFTER_RECEIVE_INTERVAL_MILLISECONDS =
			TimeUnit.MINUTES.toMillis(3);

	public static final long LOCATION_LONG_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(15);

	public static final long LOCATION_FASTEST_INTERVAL_MILLISECONDS = TimeUnit.MINUTES.toMillis(5);

	/**
	 * SPNSCloudMessagingClient.register returns an empty string for these tokens instead of
	 * storing them; Arrays.asList makes a fixed-size list.
	 */
	public static final List<String> INVALID_REGISTRATION_IDS = Arrays.asList("MESSENGER", "AP");

	public static final long INBOX_MESSAGE_UPDATE_AGE = TimeUnit.MINUTES.toMillis(15);

	public static final TimeUnit INBOX_MESSAGE_UPDATE_REPEAT_INTERVAL_TIME_UNIT
			= TimeUnit.MINUTES;
}
