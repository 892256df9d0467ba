// Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp, not
// served by any registry at 2.14.x): an HttpDataSource that loads over an OkHttp Call.Factory.
// Only the members the players call; GET requests with byte ranges.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;
        private final RequestProperties defaultRequestProperties = new RequestProperties();
        private String userAgent;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> properties) {
            defaultRequestProperties.clearAndSet(properties);
            return this;
        }

        @Override
        public RequestProperties getDefaultRequestProperties() {
            return defaultRequestProperties;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
        }
    }

    private final Call.Factory callFactory;
    private final String userAgent;
    private final RequestProperties defaultRequestProperties;
    private final RequestProperties requestProperties = new RequestProperties();
    private DataSpec dataSpec;
    private Response response;
    private InputStream stream;
    private long bytesToRead;
    private long bytesRead;
    private boolean opened;

    private OkHttpDataSource(Call.Factory callFactory, String userAgent, RequestProperties defaultRequestProperties) {
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        transferInitializing(dataSpec);
        // Always a GET, unlike the real extension, which sends the DataSpec's HTTP method and
        // body; this stub ignores both.
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        Map<String, String> headers = new HashMap<>(defaultRequestProperties.getSnapshot());
        headers.putAll(requestProperties.getSnapshot());
        headers.putAll(dataSpec.httpRequestHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            builder.header("Range", range);
        }
        // The real extension adds "Accept-Encoding: identity" unless the DataSpec allows gzip;
        // this stub never sets that header.
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        try {
            response = callFactory.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        ResponseBody body = response.body();
        int code = response.code();
        if (code < 200 || code > 299) {
            Map<String, List<String>> responseHeaders = response.headers().toMultimap();
            closeQuietly();
            throw new InvalidResponseCodeException(code, response.message(), responseHeaders, dataSpec);
        }
        stream = body.byteStream();
        // A 200 answer to a range request holds the whole resource: skip to the position.
        long skip = code == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        try {
            while (skip > 0) {
                long skipped = stream.skip(skip);
                // Stops skipping quietly, unlike the real extension, which fails with an
                // end-of-file error when the body ends before the requested position.
                if (skipped <= 0) break;
                skip -= skipped;
            }
        } catch (IOException e) {
            closeQuietly();
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = body.contentLength();
            bytesToRead = contentLength != -1 ? contentLength - (code == 200 ? dataSpec.position : 0) : C.LENGTH_UNSET;
        }
        opened = true;
        transferStarted(dataSpec);
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        if (readLength == 0) return 0;
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) return C.RESULT_END_OF_INPUT;
            readLength = (int) Math.min(readLength, remaining);
        }
        try {
            int read = stream.read(buffer, offset, readLength);
            if (read == -1) return C.RESULT_END_OF_INPUT;
            bytesRead += read;
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    @Override
    public void close() {
        if (opened) {
            opened = false;
            transferEnded();
        }
        closeQuietly();
    }

    private void closeQuietly() {
        if (response != null) {
            response.close();
            response = null;
        }
        stream = null;
    }
}
