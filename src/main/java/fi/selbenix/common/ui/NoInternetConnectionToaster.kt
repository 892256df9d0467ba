/*
 * Runs one of two actions depending on network availability. When offline, it shows a long toast
 * with the given message before running runElse.
 */
package fi.selbenix.common.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import fi.selbenix.common.R
import fi.selbenix.common.networking.NetworkStateProvider

fun runIfInternet(context: Context?, @StringRes fallBackMessageId: Int = R.string.ui_richie_no_internet_connection, run: () -> Unit, runElse: () -> Unit) {
    context?.let { ctx ->
        if (NetworkStateProvider.isInternetConnectionAvailable(ctx)) {
            run()
        } else {
            Toast.makeText(
                ctx,
                fallBackMessageId,
                Toast.LENGTH_LONG
            ).show()
            runElse()
        }
    } ?: run()
}
