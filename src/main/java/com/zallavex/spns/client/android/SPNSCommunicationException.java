/*
 * Reports communication failures as an SPNSException, with an optional cause passed through.
 */
package com.zallavex.spns.client.android;

/**
 * Exception for communication failures.
 */
public class SPNSCommunicationException extends SPNSException {

	public SPNSCommunicationException(final String message) {
		super(message);
	}

	public SPNSCommunicationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
