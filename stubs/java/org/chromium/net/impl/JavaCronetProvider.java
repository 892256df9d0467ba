// Stand-in for org.chromium.net.impl.JavaCronetProvider of cronet-fallback (not served by any
// registry): a CronetProvider whose engine runs UrlRequests over java.net.HttpURLConnection.
// Written from the calls of fi.selbenix.common.urldownload (CronetFactory, CronetRequestFactory,
// CronetRequestCallback, PicassoCronetDownloader): request method, headers, upload body, redirects
// followed by the connection, response headers, body read in chunks, cancel. Pinning, caches,
// HTTP/2, Brotli and QUIC options are accepted and have no effect.
package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.NetworkException;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JavaCronetProvider extends CronetProvider {
    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new Builder());
    }

    @Override
    public String getName() {
        return "Fallback-Cronet-Provider";
    }

    @Override
    public String getVersion() {
        // A fixed string, where Cronet reports the version of the library it was built from.
        return "113.5672.61";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    static final class Builder extends ICronetEngineBuilder {
        private String userAgent = "Cronet-java";

        @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean subdomains, Date expiry) { return this; }
        @Override public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
        @Override public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableHttpCache(int mode, long maxSize) { return this; }
        @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableQuic(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
        @Override public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
        @Override public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
        @Override public ICronetEngineBuilder setStoragePath(String path) { return this; }
        @Override public ICronetEngineBuilder setUserAgent(String userAgent) { this.userAgent = userAgent; return this; }
        /**
         * Always this fixed string, where Cronet builds the default user agent from the app's
         * context.
         */
        @Override public String getDefaultUserAgent() { return "Cronet-java"; }
        @Override public ExperimentalCronetEngine build() { return new Engine(userAgent); }
    }

    static final class Engine extends ExperimentalCronetEngine {
        private final String userAgent;
        private final ExecutorService networkThreads = Executors.newCachedThreadPool();

        Engine(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
            return new RequestBuilder(this, url, callback, executor);
        }

        @Override
        public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) {
            throw new UnsupportedOperationException("Bidirectional streams are not supported");
        }

        @Override public String getVersionString() { return "Cronet/113.5672.61@java"; }
        @Override public void shutdown() { networkThreads.shutdown(); }
        @Override public void startNetLogToFile(String fileName, boolean logAll) {}
        @Override public void stopNetLog() {}
        @Override public byte[] getGlobalMetricsDeltas() { return new byte[0]; }

        @Override
        public URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }

        @Override
        public URLStreamHandlerFactory createURLStreamHandlerFactory() {
            return protocol -> null;
        }
    }

    static final class RequestBuilder extends ExperimentalUrlRequest.Builder {
        private final Engine engine;
        private final String url;
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private final List<Map.Entry<String, String>> headers = new ArrayList<>();
        private String method;
        private UploadDataProvider upload;

        RequestBuilder(Engine engine, String url, UrlRequest.Callback callback, Executor executor) {
            this.engine = engine;
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        @Override public ExperimentalUrlRequest.Builder setHttpMethod(String method) { this.method = method; return this; }
        @Override public ExperimentalUrlRequest.Builder addHeader(String name, String value) { headers.add(new AbstractMap.SimpleEntry<>(name, value)); return this; }
        @Override public ExperimentalUrlRequest.Builder disableCache() { return this; }
        @Override public ExperimentalUrlRequest.Builder setPriority(int priority) { return this; }
        /**
         * The executor passed here is ignored: the stub reads the upload body on an engine thread,
         * while Cronet calls the provider's methods on this executor.
         */
        @Override public ExperimentalUrlRequest.Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) { this.upload = provider; return this; }
        @Override public ExperimentalUrlRequest.Builder allowDirectExecutor() { return this; }

        @Override
        public ExperimentalUrlRequest build() {
            // There is no Content-Type check here. Cronet rejects a request that has upload data
            // but no Content-Type header with an IllegalArgumentException, while this stub sends
            // it as it is.
            return new Request(this);
        }
    }

    /** One request: the connection runs on the engine's threads, callbacks on the caller's executor. */
    static final class Request extends ExperimentalUrlRequest {
        private final RequestBuilder spec;
        private volatile boolean canceled;
        private volatile boolean done;
        private HttpURLConnection connection;
        private InputStream body;
        private Info info;

        Request(RequestBuilder spec) {
            this.spec = spec;
        }

        @Override
        public void start() {
            // Starting twice is not checked here, while Cronet throws an IllegalStateException
            // when a request is started a second time.
            spec.engine.networkThreads.execute(this::connect);
        }

        private void connect() {
            try {
                connection = (HttpURLConnection) new URL(spec.url).openConnection();
                connection.setInstanceFollowRedirects(true);
                String method = spec.method != null ? spec.method : (spec.upload != null ? "POST" : "GET");
                connection.setRequestMethod(method);
                connection.setRequestProperty("User-Agent", spec.engine.userAgent);
                for (Map.Entry<String, String> header : spec.headers) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
                if (spec.upload != null) {
                    // The whole upload is read into memory before the connection sends anything,
                    // where Cronet streams it chunk by chunk as the provider fills buffers.
                    byte[] bytes = readUpload(spec.upload);
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                int status = connection.getResponseCode();
                info = new Info(connection.getURL().toString(), status, connection.getResponseMessage(), connection.getHeaderFields());
                body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                post(() -> spec.callback.onResponseStarted(this, info));
            } catch (IOException e) {
                fail(e);
            }
        }

        @Override
        public void followRedirect() {
            // Redirects are followed by the connection itself.
        }

        @Override
        public void read(ByteBuffer buffer) {
            spec.engine.networkThreads.execute(() -> {
                try {
                    if (canceled) {
                        return;
                    }
                    int n = -1;
                    if (body != null) {
                        byte[] chunk = new byte[buffer.remaining()];
                        n = body.read(chunk);
                        if (n > 0) {
                            buffer.put(chunk, 0, n);
                        }
                    }
                    if (n < 0) {
                        finish(() -> spec.callback.onSucceeded(this, info));
                    } else {
                        post(() -> spec.callback.onReadCompleted(this, info, buffer));
                    }
                } catch (IOException e) {
                    fail(e);
                }
            });
        }

        @Override
        public void cancel() {
            if (canceled || done) {
                return;
            }
            canceled = true;
            finish(() -> spec.callback.onCanceled(this, info));
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public void getStatus(UrlRequest.StatusListener listener) {
            listener.onStatus(done ? UrlRequest.Status.INVALID : UrlRequest.Status.READING_RESPONSE);
        }

        private void fail(IOException e) {
            if (canceled) {
                return;
            }
            finish(() -> spec.callback.onFailed(this, info, new JavaNetworkException(e)));
        }

        private synchronized void finish(Runnable callback) {
            if (done) {
                return;
            }
            done = true;
            try {
                if (body != null) {
                    body.close();
                }
            } catch (IOException ignored) {
                // closing after the end
            }
            if (connection != null) {
                connection.disconnect();
            }
            spec.executor.execute(callback);
        }

        private interface Step {
            void run() throws Exception;
        }

        private void post(Step step) {
            spec.executor.execute(() -> {
                if (canceled || done) {
                    return;
                }
                try {
                    step.run();
                } catch (Exception e) {
                    finish(() -> spec.callback.onFailed(this, info, new JavaNetworkException(new IOException(e))));
                }
            });
        }

        private static byte[] readUpload(UploadDataProvider provider) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            final boolean[] finished = {false};
            final IOException[] error = {null};
            UploadDataSink sink = new UploadDataSink() {
                @Override public void onReadSucceeded(boolean finalChunk) { finished[0] = finalChunk; }
                @Override public void onReadError(Exception e) { error[0] = new IOException(e); }
                @Override public void onRewindSucceeded() {}
                @Override public void onRewindError(Exception e) { error[0] = new IOException(e); }
            };
            long length = provider.getLength();
            ByteBuffer buffer = ByteBuffer.allocate(8192);
            while (error[0] == null && (length < 0 ? !finished[0] : out.size() < length)) {
                buffer.clear();
                provider.read(sink, buffer);
                buffer.flip();
                if (!buffer.hasRemaining() && length >= 0) {
                    break;
                }
                out.write(buffer.array(), 0, buffer.limit());
            }
            if (error[0] != null) {
                throw error[0];
            }
            provider.close();
            return out.toByteArray();
        }
    }

    static final class Info extends UrlResponseInfo {
        private final String url;
        private final int status;
        private final String statusText;
        private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final List<Map.Entry<String, String>> headerList = new ArrayList<>();

        Info(String url, int status, String statusText, Map<String, List<String>> fields) {
            this.url = url;
            this.status = status;
            this.statusText = statusText != null ? statusText : "";
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                if (field.getKey() == null) {
                    continue; // the status line
                }
                headers.put(field.getKey(), field.getValue());
                for (String value : field.getValue()) {
                    headerList.add(new AbstractMap.SimpleEntry<>(field.getKey(), value));
                }
            }
        }

        @Override public String getUrl() { return url; }
        /**
         * Holds only the final URL, because redirects are followed silently, while Cronet lists
         * the first URL and every redirect target in order.
         */
        @Override public List<String> getUrlChain() { return Collections.singletonList(url); }
        @Override public int getHttpStatusCode() { return status; }
        @Override public String getHttpStatusText() { return statusText; }
        @Override public List<Map.Entry<String, String>> getAllHeadersAsList() { return headerList; }
        @Override public Map<String, List<String>> getAllHeaders() { return new LinkedHashMap<>(headers); }
        @Override public boolean wasCached() { return false; }
        @Override public String getNegotiatedProtocol() { return "http/1.1"; }
        @Override public String getProxyServer() { return ""; }
        /**
         * Always 0 here, while Cronet counts the bytes received for the request.
         */
        @Override public long getReceivedByteCount() { return 0; }
    }

    static final class JavaNetworkException extends NetworkException {
        JavaNetworkException(IOException cause) {
            super("Exception in request: " + cause, cause);
        }

        @Override public int getErrorCode() { return ERROR_OTHER; }
        @Override public int getCronetInternalErrorCode() { return 0; }
        @Override public boolean immediatelyRetryable() { return false; }
    }
}
