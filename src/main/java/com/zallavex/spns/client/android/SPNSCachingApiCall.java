/*
 * Adds response caching to SPNSApiCall by storing each URL's HTTP headers in
 * SPNSGlobalPreferences. parseHeaders saves the headers of a response with a timestamp.
 * getCachedResult reads them back and returns the subclass's getCachedResultItem until the
 * Cache-Control max-age has passed since that timestamp. After that, provideAdditionalHeaders
 * sends the stored ETag as If-None-Match, but only while the subclass still has a cached item.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for caching REST API (HTTP) calls.
 */
public abstract class SPNSCachingApiCall<L> extends SPNSApiCall<L> {

	public SPNSCachingApiCall(final Context context, final SPNSGlobalPreferences preferences)
			throws SPNSConfigurationException {
		super(context, preferences);
	}

	public final String parseMaxAge(final String cacheControl) {
		// Only the first "max-age=<digits>" match is used, so "public, max-age=300" yields "300";
		// a value with no such directive yields null.
		Matcher m = Pattern.compile("max-age=(\\d+)").matcher(cacheControl);
		if (m.find() && m.groupCount() > 0) {
			return m.group(1);
		}
		return null;
	}

	/**
	 * @return Cached result value or <code>null</code> to make an HTTP GET call
	 */
	public abstract L getCachedResultItem();

	/**
	 * {@inheritDoc}
	 * Returns the cached item while the stored Cache-Control max-age has not elapsed.
	 */
	@Override
	public L getCachedResult(final String url) {
		final SPNSHTTPHeaderCache cachedHeaders = getPreferences().getSPNSHTTPHeaderCache(url);
		if (cachedHeaders == null) {
			return null;
		}
		// The -1 stays when there is no max-age directive, so the freshness test below fails and
		// null is returned.
		int maxAgeInSeconds = -1;
		final String cacheControl = getFirstHeaderValue(cachedHeaders.getHeaderFields(),
				"Cache-Control");
		if (TextUtils.isEmpty(cacheControl)) {
			return null;
		}
		final String maxAge = parseMaxAge(cacheControl);
		if (!TextUtils.isEmpty((maxAge))) {
			// A digit run too large for an int makes parseInt throw NumberFormatException.
			maxAgeInSeconds = Integer.parseInt(maxAge);
		}
		final Date currentDate = new Date();
		final Date lastRequestTime = cachedHeaders.getLastRequestTime();
		// The bound is inclusive: with max-age=300 and a request made 200 s ago, 200000 <= 300000
		// ms returns the cached item, and at 301 s the result is null; max-age=0 never serves from
		// cache.
		if (maxAgeInSeconds > 0
				&& (currentDate.getTime() - lastRequestTime.getTime() <= TimeUnit.SECONDS.toMillis(maxAgeInSeconds))) {
			return getCachedResultItem();
		}
		return null;
	}

	public final String getFirstHeaderValue(final Map<String, List<String>> headerFields,
	                                        final String key) {
		final List<String> headerValues = headerFields.get(key);
		if (headerValues != null && !headerValues.isEmpty()) {
			// Only the first value of a repeated header is used.
			return headerValues.get(0);
		}
		return null;
	}

	@Override
	public void parseHeaders(final String url, final Map<String, List<String>> headerFields) {
		// An empty URL or header map returns early and keeps the entry stored earlier for that
		// URL.
		if (TextUtils.isEmpty(url) || headerFields == null || headerFields.isEmpty()) {
			return;
		}

		final SPNSHTTPHeaderCache headerCache = new SPNSHTTPHeaderCache(url,
				new LinkedHashMap<String, List<String>>(headerFields), new Date());

		getPreferences().setSPNSHTTPHeaderCache(headerCache);
	}

	@Override
	public Map<String, String> provideAdditionalHeaders(final String url) {
		final SPNSHTTPHeaderCache cachedHeaders = getPreferences().getSPNSHTTPHeaderCache(url);
		final L cachedResult = getCachedResultItem();
		// Without a cached item there is nothing to reuse on a Not Modified reply, so no
		// conditional header is sent.
		if (cachedResult == null) {
			return null;
		}
		if (cachedHeaders == null) {
			return null;
		}
		final String etag = getFirstHeaderValue(cachedHeaders.getHeaderFields(), "ETag");
		if (TextUtils.isEmpty(etag)) {
			return null;
		}
		// singletonMap returns an immutable one-entry map.
		return Collections.singletonMap("If-None-Match", etag);
	}
}
