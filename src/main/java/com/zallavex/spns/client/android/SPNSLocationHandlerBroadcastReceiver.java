package com.zallavex.spns.client.android;

/**
 * A {@code BroadcastReceiver} for receiving device location-related changes; all handling is
 * inherited from {@link SPNSLocationProcessingBroadcastReceiver}.
 */
public class SPNSLocationHandlerBroadcastReceiver extends SPNSLocationProcessingBroadcastReceiver {

}
