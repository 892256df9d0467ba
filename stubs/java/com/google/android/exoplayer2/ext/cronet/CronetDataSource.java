// Stand-in for ExoPlayer's Cronet extension (com.google.android.exoplayer:extension-cronet, not
// served by any registry at 2.14.x): the data source factory loads over ExoPlayer's own
// DefaultHttpDataSource (HttpURLConnection) instead of Cronet; callbacks need no executor then.
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.concurrent.Executor;

public final class CronetDataSource {
    private CronetDataSource() {
    }

    public static final class Factory extends HttpDataSource.BaseFactory {
        private final DefaultHttpDataSource.Factory delegate = new DefaultHttpDataSource.Factory();

        public Factory(CronetEngineWrapper cronetEngineWrapper, Executor executor) {
        }

        @Override
        protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
            HttpDataSource dataSource = delegate.createDataSource();
            for (java.util.Map.Entry<String, String> property : defaultRequestProperties.getSnapshot().entrySet()) {
                dataSource.setRequestProperty(property.getKey(), property.getValue());
            }
            return dataSource;
        }
    }
}
