/*
 * Turns the server's tag list for this device into a set. buildUri adds the device secret to the
 * base tags URL, and getResultForSuccess parses the response body.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the tags registered for this device: GET tags/&lt;device secret&gt;, answered with
 * {"tags": [...]}, the same shape the registration call sends.
 */
public class SPNSTagsRetrieverApiCall extends SPNSApiCall<Set<String>>
{
	public SPNSTagsRetrieverApiCall(Context context, SPNSGlobalPreferences preferences) throws SPNSConfigurationException
	{
		super(context, preferences);
	}

	@Override
	public void buildUri(Uri.Builder uriBuilder) throws SPNSException
	{
		String deviceSecret = getDeviceSecret();
		// A null or empty secret throws here, so the bare tags/ path is never requested.
		if (TextUtils.isEmpty(deviceSecret))
			throw new SPNSException("Device secret is not available in Tags retriever API call.");
		uriBuilder.appendPath(deviceSecret);
	}

	@Override
	public Uri getBaseUri()
	{
		return Uri.parse(SPNSApiHelper.getInstance(getPreferences()).getUrl("tags/"));
	}

	@Override
	public Set<String> getResultForSuccess(String body) throws Exception
	{
		Set<String> tags = new HashSet<>();
		// An empty or null body gives an empty set rather than a parse error.
		if (TextUtils.isEmpty(body))
			return tags;
		// optJSONArray returns null when "tags" is missing or is not an array, so the set stays
		// empty; {"tags":["a","a","b"]} yields {a, b}, because the set drops duplicates.
		JSONArray array = new JSONObject(body).optJSONArray("tags");
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				tags.add(array.getString(i));
		return tags;
	}

	@Override
	public boolean shouldSetDirtyDataFlag()
	{
		// Fetching tags reports false here, unlike calls that change the registration.
		return false;
	}

	@Override
	public String getName()
	{
		return "Tags retriever";
	}
}
