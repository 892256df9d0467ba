/*
 * Dialog button callback that loads the web view again through the client, reusing the client's
 * current view type.
 */
package fi.hs.android.safe.web

import android.content.Context
import android.content.DialogInterface

class RetryLoadListener(private val client: SafeWebViewClient) :
    (Context, DialogInterface) -> Unit {
    override fun invoke(context: Context, dialog: DialogInterface) {
        client.loadWebView(client.viewType)
    }
}
