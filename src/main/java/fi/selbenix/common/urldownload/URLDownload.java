/*
 * Describes one HTTP request (GET, POST or DELETE) and carries both its settings (headers, upload
 * bytes, timeouts, resume offset, listener, body interceptor) and its result state (status code,
 * byte counts, response headers, body bytes or destination file). The transport layer fills the
 * result state through the setters and onProgressUpdate. Listener events are posted to
 * mCallbackExecutor, and each event is dropped if the download is canceled by the time it runs.
 * cancel() sets the flag under the object lock, cancels the attached network request and asks the
 * owning queue to drop the download. reset() clears only result state, so the same object can be
 * queued again.
 */
package fi.selbenix.common.urldownload;

import android.util.Base64;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.UiThreadExecutor;
import fi.selbenix.common.interfaces.Cancelable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

public class URLDownload implements ProgressListener, Cancelable {

    /**
     * These defaults are the baseline for hasCustomTimeout, so changing one changes which
     * downloads report needing a custom client.
     */
    public static final int DEFAULT_READ_TIME_OUT_IN_MS = 10000;
    public static final int DEFAULT_MAX_RETRY_COUNT = -1;
    public static final int DEFAULT_CONNECT_TIME_OUT_IN_MS = 10000;
    public static final int DEFAULT_CALL_TIME_OUT_IN_MS = 20000;

    private final URL mURL;

    private final File mDestinationFile;

    /**
     * Length of the current response body alone; a negative value means unknown and turns
     * getExpectedTotalContentLength into -1.
     */
    private long mExpectedContentLength = 0;
    private long mReceivedResponseLength = 0;
    private int mHttpStatusCode;
    private String mEtag;
    private boolean mIsCanceled;
    private byte[] mDownloadedBytes;
    private RequestMethod mRequestMethod;
    private Map<String, String> mRequestHeaders;
    private Map<String, String> mResponseHeaders;
    private int mReadTimeout = DEFAULT_READ_TIME_OUT_IN_MS;
    private int mMaxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private int mConnectTimeout = DEFAULT_CONNECT_TIME_OUT_IN_MS;
    private int mCallTimeout = DEFAULT_CALL_TIME_OUT_IN_MS;
    private String mContentType;
    private byte[] mBytesToUpload;
    private boolean mCheckForFullFileInNextRetry;
    private long mLastProgressUpdateTimestamp = 0;
    private boolean mCanTryResume;
    /**
     * Byte offset a resumed response starts from; it is added to lengths only while the status
     * code is 206.
     */
    private long mRangeBeginValue;

    @Nullable
    private URLDownloadQueue mQueue;
    @Nullable
    private Listener mListener;
    @Nullable
    private ResponseInterceptor mResponseInterceptor;
    private final Executor mCallbackExecutor;
    /**
     * Attached by the transport layer so that cancel() can abort the request in flight.
     */
    @Nullable
    private Cancelable mNetworkRequest;

    private boolean mDidTimeout;

    public URLDownload(URL url) {
        this(url, null);
    }

    public URLDownload(URL url, @Nullable File destinationFile) {
        this(url, destinationFile, UiThreadExecutor.INSTANCE);
    }

    public URLDownload(URL url, @Nullable File file, Executor executor) {
        mURL = url;
        mCallbackExecutor = executor;
        mRequestMethod = RequestMethod.GET;
        mCanTryResume = true;
        mDestinationFile = file;
        // Default rule: GET keeps a body only for 200 or 206, while other methods keep it for any
        // 2xx, so a 204 reply to POST passes but a 201 reply to GET does not.
        mResponseInterceptor = new ResponseInterceptor() {
            @Override
            public boolean shouldDownloadBody(int statusCode, RequestMethod requestMethod,
                                              Map<String, String> headers) {
                switch (requestMethod) {
                    case GET:
                        return statusCode == 200 || statusCode == 206;
                    default:
                        return statusCode / 100 == 2;
                }
            }
        };
    }

    @Nullable
    public static URL getUrlFromString(final String urlStr) {
        try {
            return new URL(urlStr);
        } catch (MalformedURLException ex) {
            Log.error(ex);
            return null;
        }
    }

    public void setCanTryResume(final boolean canTryResume) {
        mCanTryResume = canTryResume;
    }

    public boolean canTryResume() {
        return mCanTryResume;
    }

    /**
     * Only the three timeouts decide this; headers, method and retries have no effect.
     */
    public boolean needsCustomClient() {
        return hasCustomTimeout();
    }

    public long getRangeBeginValue() {
        return mRangeBeginValue;
    }

    public void setRangeBeginValue(long rangeBeginValue) {
        this.mRangeBeginValue = rangeBeginValue;
    }

    public void setExpectedContentLength(final long expectedContentLength) {
        mExpectedContentLength = expectedContentLength;
    }

    @NonNull
    public URL getURL() {
        return mURL;
    }

    public void setBytesToUpload(final byte[] bytesToUpload) {
        mBytesToUpload = bytesToUpload;
    }

    public byte[] getBytesToUpload() {
        return mBytesToUpload;
    }

    /**
     * The map is created on first use; a null value removes the key, so passing null clears a
     * header set earlier.
     */
    public void setRequestHeader(final String key, @Nullable final String value) {
        if (mRequestHeaders == null) {
            mRequestHeaders = new HashMap<>();
        }
        if (value != null) {
            mRequestHeaders.put(key, value);
        } else {
            mRequestHeaders.remove(key);
        }
    }

    @Nullable
    public String getRequestHeader(String key) {
        if (mRequestHeaders == null) {
            return null;
        }
        return mRequestHeaders.get(key);
    }

    @Nullable
    public ResponseInterceptor getResponseInterceptor() {
        return mResponseInterceptor;
    }

    public void setResponseInterceptor(@Nullable final ResponseInterceptor responseInterceptor) {
        mResponseInterceptor = responseInterceptor;
    }

    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }

    public void setMaxRetryCount(final int maxRetryCount) {
        mMaxRetryCount = maxRetryCount;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(final int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public void setConnectTimeout(final int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public int getCallTimeout() {
        return mCallTimeout;
    }

    public void setCallTimeout(final int callTimeout) {
        mCallTimeout = callTimeout;
    }

    public boolean checkForFullFileInNextRetry() {
        return mCheckForFullFileInNextRetry;
    }

    public void setCheckForFullFileInNextRetry(final boolean checkForFullFileInNextRetry) {
        mCheckForFullFileInNextRetry = checkForFullFileInNextRetry;
    }

    private long getExpectedContentLength() {
        return mExpectedContentLength;
    }

    /**
     * Example: resuming at byte 1000 with a 206 reply of 500 bytes gives 1500; a 200 reply ignores
     * the offset and gives 500.
     */
    public long getExpectedTotalContentLength() {
        final long expectedContentLength = getExpectedContentLength();
        if (expectedContentLength < 0) {
            return -1;
        }
        if (getHttpStatusCode() == 206) {
            return expectedContentLength + mRangeBeginValue;
        }
        return expectedContentLength;
    }

    public void setQueue(final URLDownloadQueue mURLDownloadQueue) {
        mQueue = mURLDownloadQueue;
    }

    public void setRequestMethod(final RequestMethod requestMethod) {
        mRequestMethod = requestMethod;
    }

    public RequestMethod getRequestMethod() {
        return mRequestMethod;
    }

    public void setListener(@Nullable final Listener listener) {
        mListener = listener;
    }

    @Nullable
    public File getDestinationFile() {
        return mDestinationFile;
    }

    @Override
    public synchronized boolean isCanceled() {
        return mIsCanceled;
    }

    @Override
    public synchronized void cancel() {
        if (isCanceled()) {
            return;
        }

        mIsCanceled = true;
        if (mNetworkRequest != null) {
            mNetworkRequest.cancel();
        }

        if (mQueue != null) {
            mQueue.cancelDownload(this);
        }
    }

    /**
     * Same offset rule as the expected total: offset 1000 plus 300 bytes under 206 gives 1300.
     */
    public long getReceivedTotalLength() {
        long length = mReceivedResponseLength;
        if (getHttpStatusCode() == 206) {
            length += mRangeBeginValue;
        }
        return length;
    }

    /**
     * Clears only the byte count; status code, range offset and headers are kept.
     */
    public void resetResponseLengthForResume() {
        mReceivedResponseLength = 0;
    }

    public long getReceivedResponseLength() {
        return mReceivedResponseLength;
    }

    /**
     * Throws when a destination file is set, because getDownloadedBytes does; with no body it
     * returns an empty string.
     */
    @NonNull
    public String getResponseAsUTF8String() {
        final byte[] bytes = getDownloadedBytes();
        return new String(bytes, Charset.forName("UTF-8"));
    }

    public void setHttpStatusCode(int code) {
        mHttpStatusCode = code;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public void setDownloadedBytes(byte[] downloadedBytes) {
        mDownloadedBytes = downloadedBytes;
    }

    @NonNull
    public byte[] getDownloadedBytes() {
        if (mDestinationFile != null) {
            throw new IllegalStateException("Downloaded bytes shouldn't be accessed when destination file has been set.");
        }

        // A missing body is returned as an empty array rather than null.
        return mDownloadedBytes != null ? mDownloadedBytes : new byte[] {};
    }

    /**
     * Clears the canceled flag as well, which lets a canceled download be queued again; URL,
     * method, headers, timeouts, etag, listener and interceptor are kept.
     */
    public void reset() {
        mReceivedResponseLength = 0;
        mHttpStatusCode = 0;
        mIsCanceled = false;
        mDownloadedBytes = null;
        mLastProgressUpdateTimestamp = 0;
        mExpectedContentLength = 0;
        mRangeBeginValue = 0;
        mResponseHeaders = null;
        mDidTimeout = false;
    }

    public void setEtag(String etag) {
        mEtag = etag;
    }

    @Nullable
    public String getEtag() {
        return mEtag;
    }

    @Nullable
    public Cancelable getNetworkRequest() {
        return mNetworkRequest;
    }

    public void setNetworkRequest(final Cancelable networkRequest) {
        mNetworkRequest = networkRequest;
    }

    @Override
    @NonNull
    public String toString() {
        return "URLDownload@" + Integer.toHexString(super.hashCode()) + "{" +
                "mURL=" + mURL +
                '}';
    }

    @Override
    public void onProgressUpdate(long downloadedTotal, long totalSizeToDownload) {
        mReceivedResponseLength = downloadedTotal;
        mExpectedContentLength = totalSizeToDownload;
        long now = System.currentTimeMillis();
        if (now - mLastProgressUpdateTimestamp > 100) {
            notifyListenerOnDownloadProgress();
            mLastProgressUpdateTimestamp = now;
        }
    }

    public void setDidTimeout(boolean didTimeout) {
        mDidTimeout = didTimeout;
    }

    public boolean didTimeout() {
        return mDidTimeout;
    }

    public boolean hasCustomTimeout() {
        // True when any one of the three timeouts differs from its default.
        return !(mConnectTimeout == DEFAULT_CONNECT_TIME_OUT_IN_MS && mReadTimeout == DEFAULT_READ_TIME_OUT_IN_MS && mCallTimeout == DEFAULT_CALL_TIME_OUT_IN_MS);
    }

    /**
     * Cancellation is checked when the task runs, not when it is posted. A listener must be set
     * before any notify method is called, or the assertion fails.
     */
    public void notifyListenerOnDownloadComplete(final boolean success, final Exception error) {
        Log.verbose("notifyListenerOnDownloadComplete, success: %s", success);
        mCallbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) {
                    Log.warn("download already canceled, event ignored");
                    return;
                }

                Assertions.assertTrue(mListener != null);
                mListener.onCompletion(URLDownload.this, success, error);
            }
        });
    }

    /**
     * Same posting and cancellation check as the other notify methods, without a log line.
     */
    public void notifyListenerOnReceivedResponse() {
        mCallbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) {
                    return;
                }

                Assertions.assertTrue(mListener != null);
                mListener.onReceivedResponse(URLDownload.this);
            }
        });
    }

    public void notifyListenerOnDownloadProgress() {
        mCallbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) {
                    Log.warn("download canceled, event ignored");
                    return;
                }

                Assertions.assertTrue(mListener != null);
                mListener.onDownloadProgress(URLDownload.this);
            }
        });
    }

    public void notifyListenerOnStart() {
        mCallbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) {
                    return;
                }

                Assertions.assertTrue(mListener != null);
                mListener.onStart(URLDownload.this);
            }
        });
    }

    @NonNull
    public String requestMethodString() {
        // Any enum constant without a case here throws.
        switch (mRequestMethod) {
            case POST:
                return "POST";
            case GET:
                return "GET";
            case DELETE:
                return "DELETE";
            default:
                throw new IllegalStateException("Unsupported request method " + mRequestMethod);
        }
    }

    @Nullable
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(final String contentType) {
        mContentType = contentType;
    }

    public void setBasicAuthentication(@Nullable final String username, @Nullable final String password) {
        setBasicAuthentication(username, password, Charset.forName("UTF-8"));
    }

    /**
     * Only the case where both values are null is skipped; a single null half is written by
     * String.format as the text null. NO_WRAP keeps line breaks out of the header value.
     */
    public void setBasicAuthentication(@Nullable final String username, @Nullable final String password, final Charset charset) {
        if (username == null && password == null) {
            Log.warn("Username or password is nil");
            return;
        }

        final String credentials = String.format("%s:%s", username, password);
        final String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(charset), Base64.NO_WRAP);
        setRequestHeader("Authorization", basicAuth);
    }

    /**
     * Shares the Authorization key, so it replaces any Basic value set earlier and the reverse.
     */
    public void setBearerToken(@NonNull final String bearerToken) {
        final String bearer = "Bearer " + bearerToken;
        setRequestHeader("Authorization", bearer);
    }

    @Nullable
    public Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }

    public void setResponseHeaders(@Nullable final Map<String, String> responseHeaders) {
        mResponseHeaders = responseHeaders;
    }

    @Nullable
    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }

    @Nullable
    public String getResponseHeader(@NonNull final String key) {
        if (mResponseHeaders == null) {
            return null;
        }

        for (final Map.Entry<String, String> entry : mResponseHeaders.entrySet()) {
            final String k = entry.getKey();

            if (k == null) {
                continue;
            }

            final String lowerCaseKey = k.toLowerCase(Locale.US);
            if (lowerCaseKey.equals(key.toLowerCase(Locale.US))) {
                return entry.getValue();
            }
        }

        return null;
    }

    private long getNumBytesToSend() {
        return mBytesToUpload != null ? mBytesToUpload.length : 0;
    }

    /**
     * Every callback has an empty default, so subclasses override only the events they need.
     */
    @MainThread
    public static abstract class Listener {

        public void onStart(@NonNull final URLDownload download) {}

        public void onCompletion(@NonNull final URLDownload download, final boolean success, @Nullable final Exception error) {}

        /**
         * Called when received response from server.
         */
        public void onReceivedResponse(@NonNull final URLDownload download) {}

        /**
         * Called when data is being downloaded. This method is customized to decrease listener call
         * rate so that the listener is not notified more often than 10 times per second.
         */
        public void onDownloadProgress(@NonNull final URLDownload download) {}
    }

    public enum RequestMethod {
        GET, POST, DELETE
    }

    /**
     * Consulted with the status code, method and response headers to decide whether the body is
     * kept.
     */
    public interface ResponseInterceptor {
        /**
         * Should the body from the server be downloaded and saved for access.
         */
        boolean shouldDownloadBody(int statusCode, RequestMethod requestMethod, Map<String, String> headers);
    }
}
