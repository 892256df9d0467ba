/*
 * Holds the sender ID, SPNS secret and debug flag loaded from a properties file in the app's
 * assets. fromProperties opens the asset and createConfigurationFromProperties fills the fields,
 * rejecting input that lacks either string. Any failure, including a missing file, surfaces as
 * SPNSConfigurationException. Equality and hashing use all three fields only when both strings are
 * non-empty; otherwise equals returns false and hashCode falls back to the identity hash.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * SPNS configuration.
 */
@SuppressWarnings("WeakerAccess")
public class SPNSConfiguration implements Serializable {

	private static final long serialVersionUID = -5521236030365168785L;

	private String gcmSender;
	private String spnsSecret;
	private boolean debug;

	public static SPNSConfiguration createConfigurationFromProperties(final Properties properties)
			throws SPNSConfigurationException {
		SPNSConfiguration configuration = new SPNSConfiguration();
		configuration.setGcmSender(properties.getProperty("gcmSender", null));
		configuration.setSpnsSecret(properties.getProperty("spnsSecret", null));
		// parseBoolean gives true only for "true" in any case; a missing or other value gives
		// false.
		configuration.setDebug(Boolean.parseBoolean(properties.getProperty("debug")));
		if (TextUtils.isEmpty(configuration.getGcmSender())
				|| TextUtils.isEmpty(configuration.getSpnsSecret())) {
			throw new SPNSConfigurationException(
					"Property file does not contain the GCM Sender ID or the SPNS Secret!"
			);
		}
		return configuration;
	}

	public static SPNSConfiguration fromProperties(final Context context,
	                                               final String filename)
			throws SPNSConfigurationException {
		try (InputStream in = context.getAssets().open(filename)) {
			final Properties properties = new Properties();
			properties.load(in);
			return createConfigurationFromProperties(properties);
		} catch (Exception e) {
			throw new SPNSConfigurationException(
					String.format("The configuration file %s is missing or invalid", filename), e
			);
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (null == o) {
			return false;
		} else if (!(o instanceof SPNSConfiguration)) {
			return false;
		} else if (TextUtils.isEmpty(gcmSender) || TextUtils.isEmpty(spnsSecret)) {
			return false;
		} else {
			SPNSConfiguration other = (SPNSConfiguration) o;
			return gcmSender.equals(other.getGcmSender())
					&& spnsSecret.equals(other.getSpnsSecret())
					&& debug == other.isDebug();
		}
	}

	public String getGcmSender() {
		return gcmSender;
	}

	public String getSpnsSecret() {
		return spnsSecret;
	}

	@Override
	public int hashCode() {
		if (TextUtils.isEmpty(gcmSender) || TextUtils.isEmpty(spnsSecret)) {
			return super.hashCode();
		} else {
			// The usual 17/31 combination mixes the same three fields that equals compares.
			int result = 17;
			result = 31 * result + gcmSender.hashCode();
			result = 31 * result + spnsSecret.hashCode();
			result = 31 * result + Boolean.valueOf(debug).hashCode();
			return result;
		}
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setGcmSender(String gcmSender) {
		this.gcmSender = gcmSender;
	}

	public void setSpnsSecret(final String secret) {
		this.spnsSecret = secret;
	}
}
