/*
 * Fetches the remote configuration JSON from "<secret>/configuration.json" with authentication,
 * accepting 200 and 304. getResultForSuccess walks the top-level object and skips unknown keys.
 * Location, delivery statistics and in-app entries are parsed for an enabled flag, and the
 * encryption entry also for publicKey. getCachedResultItem rebuilds the same structure from stored
 * preferences, which lets the caching base class serve it and send an ETag. Neither dirty-data
 * flag is touched.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

/**
 * Makes HTTP GET call to fetch the remote configuration.
 * <p/>
 */
public class SPNSConfigurationApiCall extends SPNSCachingApiCall<SPNSRemoteConfiguration> {

	public SPNSConfigurationApiCall(
			final Context context, final SPNSGlobalPreferences preferences
	) throws SPNSConfigurationException {
		super(context, preferences);
	}

	public final SPNSConfigurationItem parseConfigurationItem(final JsonReader jsonReader) {
		return parseItem(jsonReader, new SPNSConfigurationItem());
	}

	public final SPNSEncryptionConfigurationItem parseEncryptionItem(final JsonReader jsonReader) {
		// The cast holds because parseItem returns either the item it was given or null.
		return (SPNSEncryptionConfigurationItem) parseItem(jsonReader, new SPNSEncryptionConfigurationItem());
	}

	@Override
	public void buildUri(final Uri.Builder uriBuilder) throws SPNSException {
		try {
			String spnsSecret = getPreferences().getSpnsConfiguration().getSpnsSecret();
			// This SPNSException is not caught by the clause below, which wraps only the
			// SPNSConfigurationException from getSpnsConfiguration.
			if (TextUtils.isEmpty(spnsSecret)) {
				throw new SPNSException("Failed to create SPNS configuration url. Reason: Missing SPNS secret.");
			}
			uriBuilder.appendPath(spnsSecret);
			uriBuilder.appendPath("configuration.json");
		} catch (final SPNSConfigurationException e) {
			throw new SPNSException("Failed to create SPNS configuration url.", e);
		}
	}

	@Override
	public Uri getBaseUri() {
		return Uri.parse("https://client-config.example/configurations/");
	}

	/**
	 * Parses a configuration object into the given item.
	 *
	 * @return the item, or <code>null</code> if reading failed
	 */
	public final SPNSConfigurationItem parseItem(final JsonReader jsonReader,
	                                             final SPNSConfigurationItem item) {
		try {
			jsonReader.beginObject();
			// The runtime type of the item picks the parser: an encryption item reads enabled and
			// publicKey, any other item reads only enabled.
			if (item instanceof SPNSEncryptionConfigurationItem) {
				parseEncryptionFields(jsonReader, (SPNSEncryptionConfigurationItem) item);
			} else {
				parseEnabledFlag(jsonReader, item);
			}
			jsonReader.endObject();
		} catch (IOException e) {
			// Read failures give null, which getResultForSuccess stores as-is; a type mismatch
			// such as a string for "enabled" raises IllegalStateException instead, which is not
			// caught here.
			return null;
		}

		return item;
	}

	public final void parseEnabledFlag(
			final JsonReader jsonReader, final SPNSConfigurationItem item
	) throws IOException {
		while (jsonReader.hasNext()) {
			final String key = jsonReader.nextName();
			if ("enabled".equals(key)) {
				// A missing "enabled" key leaves the field at its default of false.
				item.setEnabled(jsonReader.nextBoolean());
			} else {
				// Unknown tag encountered. Ignoring it.
				jsonReader.skipValue();
			}
		}
	}

	/**
	 * @see SPNSCachingApiCall#getCachedResult(String)
	 */
	@Override
	public SPNSRemoteConfiguration getCachedResultItem() {
		final Boolean encryptionEnabled = getPreferences().isEncryptionEnabled();
		// The stored encryption flag is the only check: when it is null, no cached configuration
		// is built.
		if (encryptionEnabled == null) {
			return null;
		}
		final SPNSRemoteConfiguration remoteConfiguration = new SPNSRemoteConfiguration();
		remoteConfiguration.setLocationItem(new SPNSConfigurationItem(getPreferences().isLocationSendingEnabled()));
		remoteConfiguration.setDeliveryStatisticsItem(new SPNSConfigurationItem(getPreferences().isDeliveryStatisticsSendingEnabled()));
		remoteConfiguration.setInAppItem(new SPNSConfigurationItem(getPreferences().isInAppEnabled()));
		remoteConfiguration.setEncryptionItem(new SPNSEncryptionConfigurationItem(encryptionEnabled, getPreferences().getEncryptionRemotePublicKey()));
		return remoteConfiguration;
	}

	@Override
	public SPNSRemoteConfiguration getResultForSuccess(String resultString) throws Exception {
		if (TextUtils.isEmpty(resultString)) {
			// applyConfiguration treats this null as nothing to apply.
			return null;
		}
		final SPNSRemoteConfiguration remoteConfiguration = new SPNSRemoteConfiguration();
		JsonReader json = new JsonReader(new StringReader(resultString));
		// A body that is not a JSON object makes beginObject throw, and the exception goes to the
		// caller.
		json.beginObject();
		while (json.hasNext()) {
			final String key = json.nextName();
			switch (key) {
				case "location":
					remoteConfiguration.setLocationItem(parseConfigurationItem(json));
					break;
				case "deliveryStatistics":
					remoteConfiguration.setDeliveryStatisticsItem(parseConfigurationItem(json));
					break;
				case "inApp":
					remoteConfiguration.setInAppItem(parseConfigurationItem(json));
					break;
				case "encryption":
					remoteConfiguration.setEncryptionItem(parseEncryptionItem(json));
					break;
				default:
					json.skipValue();
					break;
			}
		}
		json.endObject();
		return remoteConfiguration;
	}

	public final void parseEncryptionFields(
			final JsonReader jsonReader, final SPNSEncryptionConfigurationItem encryptionItem
	) throws IOException {
		while (jsonReader.hasNext()) {
			final String key = jsonReader.nextName();
			if ("enabled".equals(key)) {
				encryptionItem.setEnabled(jsonReader.nextBoolean());
			} else if ("publicKey".equals(key)) {
				encryptionItem.setKey(jsonReader.nextString());
			} else {
				jsonReader.skipValue();
			}
		}
	}

	@Override
	public String getName() {
		return "Configuration";
	}

	@Override
	public boolean isResponseCodeAcceptable(final int responseCode) {
		// 304 is accepted because provideAdditionalHeaders may send If-None-Match with the stored
		// ETag.
		return responseCode == HttpURLConnection.HTTP_OK
				|| responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
	}

	@Override
	public boolean shouldClearDirtyDataFlagOnSuccess() {
		return false;
	}

	@Override
	public boolean shouldSetDirtyDataFlag() {
		return false;
	}

	@Override
	public boolean shouldUseAuthentication() {
		return true;
	}
}
