package com.zallavex.spns.client.android;

/**
 * Default receiver for the boot completed notification.
 */
public class SPNSBootHandlerReceiver extends SPNSBootCompletedReceiver {
}
