/*
 * Sends the full registration as a PUT to the sync endpoint. The body carries the push token, the
 * push and in-app flags, any tags and, when encryption is enabled, the public key and auth secret.
 * Both HTTP 200 and 201 count as success. parseHeaders stores a device secret from the response,
 * and getResultForSuccess records the app version and the full-sync date, which turns off two of
 * the triggers in SPNSSynchronizationTask.needsSynchronization.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPNSRegistrationApiCall extends SPNSSynchronizationApiCall<Void>
{

	public SPNSRegistrationApiCall(Context context, SPNSPreferences preferences)
			throws SPNSConfigurationException
	{
		super(context, preferences);
	}

	@Override
	public String getPostBody() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		SPNSPreferences preferences = (SPNSPreferences) getPreferences();

		String registrationId = preferences.getRegistrationId();
		jsonObject.put("token", registrationId);
		// push_enabled is reported true only when push is on and a registration token exists.
		jsonObject.put("push_enabled", preferences.isPushEnabled() && !TextUtils.isEmpty(registrationId));
		jsonObject.put("in_app_enabled", preferences.isInAppEnabled());

		// Add tags
		Set<String> tags = preferences.getTags();
		// When there are no tags the "tags" key is left out entirely.
		if (tags.size() > 0)
		{
			jsonObject.put("tags", new JSONArray(tags));
		}

		// encryption
		if (SPNSEngineUtility.isEncryptionEnabled(getContext()))
		{
			String publicKeyStr = SPNSEncryptionHelper.getPublicKeyStr(getContext());
			String authSecretStr = SPNSEncryptionHelper.getAuthSecretStr(getContext());
			// The keys are sent only as a pair; if either one is missing, neither is sent.
			if (publicKeyStr != null && authSecretStr != null) {
				jsonObject.put("public_key", publicKeyStr);
				jsonObject.put("auth_secret", authSecretStr);
			}
		}

		return jsonObject.toString();
	}

	@Override
	public boolean isResponseCodeAcceptable(int responseCode)
	{
		return super.isResponseCodeAcceptable(responseCode) || responseCode == HttpURLConnection.HTTP_CREATED;
	}

	@Override
	public void parseHeaders(String responseBody, Map<String, List<String>> headerFields)
	{
		shouldUseAuthentication();

		if (headerFields == null || headerFields.isEmpty())
			return;

		List<String> secrets = headerFields.get("X-SPNS-Device-Secret");
		if (secrets == null || secrets.isEmpty())
			return;

		// Only the first header value is used.
		String deviceSecret = secrets.get(0);
		if (TextUtils.isEmpty(deviceSecret))
			return;

		SPNSPreferences preferences = (SPNSPreferences) getPreferences();
		preferences.setDeviceSecret(deviceSecret);
		
		// The advertising id is stored only after a device secret arrives, and an empty id keeps
		// the value already stored.
		final String advertisingId = SPNSEngineUtility.getAdvertisingId(getContext());
        if (!TextUtils.isEmpty(advertisingId))
            preferences.setAdvertisingId(advertisingId);
	}

	@Override
	public boolean shouldUseAuthentication()
	{
		String deviceSecret = ((SPNSPreferences) getPreferences()).getDeviceSecret();
		// True only while no device secret is stored; once parseHeaders saves one, this becomes
		// false.
		return TextUtils.isEmpty(deviceSecret);
	}

	@Override
	public Void getResultForSuccess(String responseBody) throws Exception
	{
		Void result = super.getResultForSuccess(responseBody);
		SPNSPreferences preferences = (SPNSPreferences) getPreferences();
		// Storing the current version code stops the "app updated" trigger, and the sync date
		// restarts the full-sync interval.
		preferences.setAppVersion(SPNSCommonUtility.getAppVersionCode(getContext()));
        preferences.setLastFullSyncDate();
		
		return result;
	}

	@Override
	public String getName()
	{
		return "Registration";
	}

}
