package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SPNSApiCall is used to make all API calls to the SPNS server.
 */
public abstract class SPNSApiCall<ResultType> extends SPNSBackgroundTask<ResultType> {

    /**
     * Request bodies are written and response bodies read as UTF-8, the same encoding used for the
     * application title in the User-Agent.
     */
    private static final Charset charset = Charset.forName("UTF-8");
    /**
     * 8 KiB, used as the reader and writer buffer size and as the chunk size for reading the
     * response.
     */
    private static final int bufferSize = 8 * 1024;
    private final String secret;

    /**
     * Creates a new {@code SPNSApiCall} instance using the given context and preferences.
     */
    public SPNSApiCall(final Context context, final SPNSGlobalPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
        secret = preferences.getSPNSSecret();
    }

    /**
     * Fails fast only when the connectivity service reports no connected network. Without
     * ACCESS_NETWORK_STATE the active network cannot be queried, so the check is skipped and the
     * call goes ahead.
     */
    private void checkNetworkConnection() throws SPNSCommunicationException {
        final Context context = getContext();
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (!isConnected) {
                throw new SPNSCommunicationException("No active network connection, not performing the API call");
            }
        } else {
            if (SPNSLog.LOG_ENABLED) {
                final String message = "Cannot check network connection, the %s permission is not granted";
                String.format(message, android.Manifest.permission.ACCESS_NETWORK_STATE);
            }
        }
    }

    /**
     * Produces for example "SPNS/2.9.2 My+App/1.4 (com.example.app/14) " followed by the
     * http.agent property. When package info is unavailable, the application part is left out.
     */
    private String generateUserAgent() {
        final String javaUserAgent = System.getProperty("http.agent");
        final StringBuilder result = new StringBuilder();
        result.append("SPNS");
        if (!TextUtils.isEmpty("2.9.2")) {
            result.append("/").append("2.9.2");
        }
        final String applicationContextId = getContext().getPackageName();
        final PackageManager pm = getContext().getPackageManager();
        final PackageInfo pi = SPNSCommonUtility.getPackageInfo(getContext());
        if (pi != null) {
            String applicationTitle = String.valueOf(pi.applicationInfo.loadLabel(pm));
            try {
                // URL-encoding turns spaces and slashes in the label into escapes, so they cannot
                // split the name/version token. If encoding fails, the raw label is used.
                applicationTitle = URLEncoder.encode(applicationTitle, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                if (SPNSLog.LOG_ENABLED) {
                    final String message = "Failed to get application's title for package %s";
                    String.format(message, applicationContextId);
                }
            }
            result.append(" ").append(applicationTitle);
            result.append("/").append(pi.versionName);
            result.append(" (").append(pi.packageName).append("/").append(SPNSCommonUtility.getAppVersionCode(pi)).append(")");
        }
        result.append(" ").append(javaUserAgent);
        return result.toString();
    }

    /**
     * The default buildUri puts this ID in every URL, so a call before registration throws
     * IllegalStateException. call() reports it as SPNSCommunicationException.
     */
    private String getRegistrationId() {
        final SPNSGlobalPreferences preferences = getPreferences();
        final String registrationId = preferences.getRegistrationId();
        if (registrationId == null || registrationId.length() == 0) {
            throw new IllegalStateException("The registration ID is not available.");
        }
        return registrationId;
    }

    private String getResponseBody(final HttpURLConnection connection) throws IOException {
        try {
            final int responseCode = connection.getResponseCode();
            final InputStream stream;
            // Codes of 400 and above must be read from the error stream, because getInputStream
            // throws for them. This only matters when isResponseCodeAcceptable is overridden to
            // accept such codes.
            if (responseCode < 400) {
                stream = connection.getInputStream();
            } else {
                stream = connection.getErrorStream();
            }

            final InputStreamReader streamReader = new InputStreamReader(stream, charset);
            final BufferedReader reader = new BufferedReader(streamReader, bufferSize);
            final CharBuffer buffer = CharBuffer.allocate(bufferSize);
            final StringBuilder builder = new StringBuilder();
            // flip limits the buffer to the characters just read so append copies only those.
            // clear makes the whole buffer writable again for the next read.
            while (reader.read(buffer) != -1) {
                buffer.flip();
                builder.append(buffer);
                buffer.clear();
            }
            final String responseBody = builder.toString();
            if (SPNSLog.LOG_ENABLED && responseBody.length() > 0) {
                String.format("Received response body: %s", responseBody);
            }
            return responseBody;
        } catch (final IOException e) {
            throw e;
        }
    }

    private ResultType processResultForSuccess(final String responseBody) throws Exception {
        try {
            return getResultForSuccess(responseBody);
        } catch (final Exception e) {
            throw e;
        }
    }

    /**
     * Runs only after a fully successful call. It clears the flag when the subclass opts in.
     * Otherwise it restores the value from before setDirtyDataFlag, so a success leaves the flag
     * as it found it.
     */
    private void resetDirtyDataFlag(final boolean previousDirtyData) {
        final SPNSGlobalPreferences preferences = getPreferences();
        final boolean clearDirtyFlag = shouldClearDirtyDataFlagOnSuccess();
        if (clearDirtyFlag) {
            preferences.setDirtyData(false);
        } else {
            if (SPNSLog.LOG_ENABLED && shouldSetDirtyDataFlag()) {
                String.format("Resetting the dirty data flag: %b", previousDirtyData);
            }
            preferences.setDirtyData(previousDirtyData);
        }
    }

    /**
     * A null or empty body sends nothing and leaves doOutput off, so the request goes out without
     * a body. setDoOutput must come before getOutputStream.
     */
    private void sendRequestBody(final HttpURLConnection connection) throws Exception {
        final String body;
        try {
            body = getPostBody();
        } catch (final Exception e) {
            throw e;
        }

        try {
            if (body != null && body.length() > 0) {
                if (SPNSLog.LOG_ENABLED) {
                    String.format("Setting the HTTP request body: %s", body);
                }
                connection.setDoOutput(true);
                final OutputStream stream = connection.getOutputStream();
                final OutputStreamWriter streamWriter = new OutputStreamWriter(stream, charset);
                final BufferedWriter writer = new BufferedWriter(streamWriter, bufferSize);
                writer.write(body);
                writer.flush();
            }
        } catch (final IOException e) {
            throw e;
        }
    }

    /**
     * Marks data dirty while the call runs. Only the success path restores it, so any failure
     * after this leaves the flag set.
     */
    private void setDirtyDataFlag() {
        final SPNSGlobalPreferences preferences = getPreferences();
        if (shouldSetDirtyDataFlag()) {
            preferences.setDirtyData(true);
        }
    }

    /**
     * Only configures the request. No network traffic happens until the body is written or the
     * response code is requested.
     */
    private HttpURLConnection setupConnection(final Uri url) throws IOException {
        if (SPNSLog.LOG_ENABLED) {
            String.format("Setting up HTTP connection for the SPNS API request at %s", url);
        }
        final URL javaUrl;
        try {
            javaUrl = new URL(url.toString());
        } catch (final MalformedURLException e) {
            throw e;
        }

        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) javaUrl.openConnection();
        } catch (final IOException e) {
            throw e;
        }

        try {
            connection.setRequestMethod(getRequestMethod());
        } catch (final ProtocolException | RuntimeException e) {
            throw e;
        }
        if (shouldUseAuthentication()) {
            // Basic authentication with the fixed user name "secret" and the SPNS secret as
            // password. NO_WRAP keeps the header value on one line.
            String auth = "secret:" + secret;
            String base64EncodedAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP).replaceAll("\\s", "");
            connection.setRequestProperty("Authorization", "Basic " + base64EncodedAuth);
        }

        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", generateUserAgent());

        // Applied after the default headers, and setRequestProperty replaces existing values. A
        // subclass can therefore override Content-Type, Accept or User-Agent here.
        final Map<String, String> headers = provideAdditionalHeaders(url.toString());
        if (headers != null && !headers.isEmpty()) {
            for (final Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        connection.setInstanceFollowRedirects(true);
        // Disables caching so every call that gets this far reaches the server. Local caching is
        // handled only through getCachedResult.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Rejects codes before any headers or body are read. The default accepts 200 to 299.
     */
    private void validateResponseCode(final HttpURLConnection connection) throws SPNSCommunicationException, IOException {
        final int responseCode = connection.getResponseCode();
        if (SPNSLog.LOG_ENABLED) {
            String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode);
        }
        if (!isResponseCodeAcceptable(responseCode)) {
            final String message = String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode);
            throw new SPNSCommunicationException(message);
        }
    }

    /**
     * Override this method to customize the URL, for example add additional path components.
     * Remember to call
     * {@code super.buildUri(builder)}
     */
    public void buildUri(final Uri.Builder builder) throws SPNSException {
        // Adds the registration ID as a path segment, e.g. ".../api/" becomes ".../api/<id>".
        // Segments that overriding classes add after calling super follow it.
        builder.appendPath(getRegistrationId());
    }

    /**
     * Calls the SPNS API to perform the call.
     */
    @Override
    public final ResultType call() throws SPNSCommunicationException {
        // Order matters: the cache lookup comes before the dirty flag and the network check, so a
        // cached result touches neither. Every failure is reported as SPNSCommunicationException,
        // and an opened connection is always disconnected.
        if (SPNSLog.LOG_ENABLED) {
            String.format("Performing the %s API call", getName());
        }

        final Uri url;
        try {
            url = getUrl();
        } catch (final SPNSException | RuntimeException e) {
            throw new SPNSCommunicationException("Failed to initialize URL for HTTP connection", e);
        }
        // The full URL string is the cache key.
        final ResultType cachedResult = getCachedResult(url.toString());
        if (cachedResult != null) {
            return cachedResult;
        }

        final SPNSGlobalPreferences preferences = getPreferences();
        // Must be read before setDirtyDataFlag, otherwise the restore on success would write back
        // true.
        final boolean previousDirtyData = preferences.hasDirtyData();
        setDirtyDataFlag();
        // Runs after the dirty flag is set, so having no network leaves the flag set.
        checkNetworkConnection();
        final HttpURLConnection connection;
        try {
            connection = setupConnection(url);
        } catch (final IOException | RuntimeException e) {
            throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call", e);
        }

        try {
            sendRequestBody(connection);
            // Only accepted responses reach parseHeaders and getResultForSuccess.
            validateResponseCode(connection);
            parseHeaders(url.toString(), connection.getHeaderFields());
            final String body = getResponseBody(connection);
            final ResultType result = processResultForSuccess(body);
            // Reached only when result parsing succeeded. An exception from getResultForSuccess
            // leaves the dirty flag set.
            resetDirtyDataFlag(previousDirtyData);
            return result;
        } catch (final Exception e) {
            throw new SPNSCommunicationException("Error while performing SPNS API call.", e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the base URL to be used for the API calls.
     *
     * @see #getUrl()
     */
    public Uri getBaseUri() {
        return Uri.parse(SPNSApiHelper.getInstance(getPreferences()).getBaseUrl());
    }

    /**
     * Returns the device secret stored in the preferences.
     * <p>
     * The returned value will be {@code null} if the secret is empty.
     */
    public String getDeviceSecret() {
        final String result = getPreferences().getDeviceSecret();
        // An empty stored secret is reported as null, so callers need only a null check.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return null;
    }

    /**
     * Constructs the Uri for this call.
     */
    public Uri getUrl() throws SPNSException {
        final Uri.Builder builder = getBaseUri().buildUpon();
        buildUri(builder);
        return builder.build();
    }

    /**
     * Override this if you're storing local state and can find the value based on uniqueHash
     * <p>
     * If returns non-null, then implementation will assume the HTTP call isn't needed and will skip it.
     */
    public ResultType getCachedResult(final String uniqueHash) {
        return null;
    }

    /**
     * Name of this operation, for display purposes
     *
     * @return a short, one-word name of this operation, used when logging this operation
     */
    @Override
    public abstract String getName();

    /**
     * Override this if you need to send some body to the REST API.
     */
    public String getPostBody() throws Exception {
        return null;
    }

    /**
     * By default GET is used. Override this to change the method.
     */
    public String getRequestMethod() {
        return "GET";
    }

    /**
     * Converts a response body String to a result object.
     * <p>
     * Converts the given string to the appropriate result object of this SPNSApiCall.
     * The string should usually be the body of the API call response.
     */
    public ResultType getResultForSuccess(final String body) throws Exception {
        return null;
    }

    /**
     * Examines the given response code to check whether processing of the response
     * should proceed. This method returns {@code true} if the response
     * code is between 200 and 299 by default. This behavior can be changed by
     * overriding this method.
     * <p>
     * You should override this if you need to return output from a 3xx response code
     */
    public boolean isResponseCodeAcceptable(final int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * Override to parse additional headers you are interested in
     *
     * @param callUrl calling URL that produced this headers set
     * @param headers a non-modifiable mapping from header field names to
     *                their values. Field names are case-insensitive. The status line
     *                has null field name.
     */
    public void parseHeaders(final String callUrl, final Map<String, List<String>> headers) {
    }

    /**
     * Override this if you want to send additional headers with the request.
     */
    public Map<String, String> provideAdditionalHeaders(final String callUrl) {
        return null;
    }

    /**
     * If true, then in case of successful processing of the call, the dirty data flag
     * is cleared.
     * <p>
     * Defaults to false.
     */
    public boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    /**
     * Returns true if the dirty data flag should be set while this call is performed.
     * <p>
     * Defaults to true.
     */
    public boolean shouldSetDirtyDataFlag() {
        return true;
    }

    /**
     * If true, then this request will set Authorization header using the SPNS secret as per
     * basic auth
     */
    public boolean shouldUseAuthentication() {
        return false;
    }
}
