/*
 * Downloads an inbox item's ZIP archive with an HTTP GET and unpacks it into a directory under the
 * app's files directory named after the item's request id. SPNSInboxWebView later looks there for
 * index.html. A missing URL, a failed connection, a non-200 response or an IO error each surfaces
 * as SPNSCommunicationException.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SPNSInboxMessageFileDownloadApiCall extends SPNSBackgroundTask<Void> {
    public SPNSInboxItem inboxItem;

    public SPNSInboxMessageFileDownloadApiCall(Context context, SPNSGlobalPreferences preferences, SPNSInboxItem item) {
        super(context, preferences);
        this.inboxItem = item;
    }

    public final HttpURLConnection createConnection(URL url) throws IOException {
        if (SPNSLog.LOG_ENABLED) {
            String.format("Setting up HTTP connection for the SPNS API request at %s", url);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw e;
        }

        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(true);
        // With caches disabled, each call asks the network for the archive.
        connection.setUseCaches(false);

        return connection;
    }

    @Override
    public String getName() {
        return "Inbox message file downloader";
    }

    @Override
    public Void call() throws SPNSException {
        if (SPNSLog.LOG_ENABLED) {
            String.format("Performing the %s API call", getName());
        }

        URL zipFileUrl = inboxItem.getZipUrl();

        if (zipFileUrl == null) {
            throw new SPNSCommunicationException("URL not available for ZIP file.");
        }

        HttpURLConnection connection;

        try {
            connection = createConnection(zipFileUrl);
        } catch (IOException e) {
            throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call", e);
        }

        try {
            // getResponseCode sends the request; checking it before unpacking keeps an error
            // response from being unpacked as an archive.
            checkResponseCode(connection);
            // Example: request id 42 unpacks into <filesDir>/42.
            String destinationDirName = String.valueOf(inboxItem.getRequestId());
            SPNSIOUtil.unpackZip(connection, getContext().getFilesDir() + File.separator + destinationDirName);
        } catch (IOException e) {
            throw new SPNSCommunicationException("Error while performing SPNS API call.", e);
        } finally {
            // Runs on success and on every failure once the connection exists, releasing it.
            connection.disconnect();
        }

        return null;
    }

    public final void checkResponseCode(HttpURLConnection connection) throws IOException, SPNSCommunicationException {
        int responseCode = connection.getResponseCode();

        if (SPNSLog.LOG_ENABLED) {
            String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode);
        }

        // Only exactly 200 passes; 204, a 3xx left after redirects, or any error code throws.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            String msg = String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode);
            throw new SPNSCommunicationException(msg);
        }
    }
}
