/*
 * Wraps cloud messaging failures as an SPNSException, with an optional cause passed through.
 */
package com.zallavex.spns.client.android;

/**
 * Base class for cloud messaging exceptions.
 */
public class SPNSCloudMessagingException extends SPNSException {

	public SPNSCloudMessagingException(final String message) {
		super(message);
	}

	public SPNSCloudMessagingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
