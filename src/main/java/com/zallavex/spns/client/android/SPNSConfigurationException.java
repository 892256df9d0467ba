package com.zallavex.spns.client.android;

/**
 * Exception indicating that the property file has not been defined or parsed properly.
 */
public class SPNSConfigurationException extends SPNSException {

	/**
	 * Raised when the property file is missing or unreadable, or lacks the sender or the secret.
	 */
	public SPNSConfigurationException(final String message) {
		super(message);
	}

	public SPNSConfigurationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
