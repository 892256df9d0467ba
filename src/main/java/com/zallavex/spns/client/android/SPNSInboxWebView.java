/*
 * Web view that shows an inbox item's HTML, preferring an unpacked local copy in the app's files
 * directory and otherwise loading the item's extracted URL.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class SPNSInboxWebView extends WebView {
    public SPNSInboxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpnsInboxWebViewActionListener(SPNSInboxWebViewActionListener listener) {

    }

    /**
     * fileList names the entries of the files directory, so this matches the directory named after
     * the request id, such as "42".
     */
    public final boolean hasLocalContent(SPNSInboxItem inboxItem) {
        String[] localFiles = getContext().fileList();
        List<String> fileList = Arrays.asList(localFiles);
        return fileList.contains(String.valueOf(inboxItem.getRequestId()));
    }

    public void load(SPNSInboxItem inboxItem) {
        if (hasLocalContent(inboxItem)) {
            String path = getContext().getFilesDir()
                    + File.separator
                    + inboxItem.getRequestId()
                    + File.separator
                    + "index.html";

            String localUrl = "file://" + path;
            loadUrl(localUrl);
        } else {
            URL extractedUrl = inboxItem.getExtractedUrl();
            if (extractedUrl != null) {
                String url = extractedUrl.toString();
                loadUrl(url);
            }
        }
    }

    public interface SPNSInboxWebViewActionListener {

    }
}
