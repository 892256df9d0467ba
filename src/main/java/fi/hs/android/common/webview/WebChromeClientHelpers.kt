/*
 * Holds a shared logger and builds the consent dialog used before WebView permission requests,
 * showing it immediately and returning it so callers can dismiss it later.
 */
package fi.hs.android.common.webview

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import fi.hs.android.common.R
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.setNegativeButtonSnap
import fi.hs.android.common.ui.dialog.setPositiveButtonSnap
import fi.hs.android.common.ui.dialog.snapShow
import mu.KLogger
import mu.KotlinLogging

val logger: KLogger = KotlinLogging.logger { }

fun showConsentDialog(
    context: Context,
    @StringRes message: Int,
    onDecline: (Context) -> Unit,
    onAccept: (Context) -> Unit
): AlertDialog =
    alertDialogBuilder(context) {
        // Not cancelable, so back or outside taps cannot close it without the user picking accept
        // or decline.
        setCancelable(false)
          .setMessage(message)
          .setPositiveButtonSnap(R.string.web_view_permission_concent_accept) { c, _ -> onAccept(c) }
          .setNegativeButtonSnap(R.string.web_view_permission_concent_decline) { c, _ -> onDecline(c) }
    }.also { it.snapShow() }
