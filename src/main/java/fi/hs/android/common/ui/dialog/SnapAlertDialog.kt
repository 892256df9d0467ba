package fi.hs.android.common.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.fenravo.android.extensions.getActivity
import com.fenravo.android.extensions.isFinishingOrDestroyed
import com.fenravo.android.extensions.traverseViewTree
import fi.hs.android.common.R
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Creates an [AlertDialog] with the Snap alert dialog theme.
 */
fun Context.alertDialogBuilder(
    build: AlertDialog.Builder.() -> AlertDialog.Builder = { this }
): AlertDialog = AlertDialog.Builder(this, R.style.Theme_Snap_AlertDialog)
    .build()
    .create()

/**
 * The listener is skipped when the builder's context wraps a finishing or destroyed Activity.
 */
fun AlertDialog.Builder.setPositiveButtonSnap(
    textResId: Int,
    listener: (context: Context, dialog: DialogInterface) -> Unit
): AlertDialog.Builder = setPositiveButton(textResId) { dialog, _ ->
    invokeButtonCallback(dialog, listener)
}

/**
 * Without a listener, the button only dismisses the dialog.
 */
fun AlertDialog.Builder.setPositiveButtonSnap(
    textResId: Int
): AlertDialog.Builder = setPositiveButton(textResId) { dialog, _ ->
    dialog.snapDismiss()
}

fun AlertDialog.Builder.setNegativeButtonSnap(
    textResId: Int,
    listener: (context: Context, dialog: DialogInterface) -> Unit
): AlertDialog.Builder = setNegativeButton(textResId) { dialog, _ ->
    invokeButtonCallback(dialog, listener)
}

fun AlertDialog.Builder.setNegativeButtonSnap(
    textResId: Int
): AlertDialog.Builder = setNegativeButton(textResId) { dialog, _ ->
    dialog.snapDismiss()
}

/**
 * Runs [callback] with the builder's context if the context is valid.
 */
private fun AlertDialog.Builder.invokeButtonCallback(
    dialog: DialogInterface,
    callback: (Context, DialogInterface) -> Unit
) = runIfValidContext {
    callback(it, dialog)
}

/**
 * Runs [callback] only if the dialog's context is valid.
 */
private fun AlertDialog.Builder.runIfValidContext(callback: (Context) -> Unit) {
    context.runIfValidContext(callback)
}

/**
 * To make sure that Snap theme is applied to the dialog,
 * the dialog should be instantiated with [AlertDialog.Builder]
 * with the context wrapped with Snap theme.
 *
 * Here we make sure that dialog is not shown if the context
 * is not valid.
 */
fun AlertDialog.snapShow(viewTreeCallback: View.() -> Unit = {}) {
    context.runIfValidContext {
        // The dialog is shown before the tree is visited, so its content views exist when the
        // callback runs.
        show()
        window?.decorView?.run {
            traverseViewTree { it.viewTreeCallback() }
        }
    }
}

/**
 * Helper function to run [callback] only if the context is valid.
 *
 */
private fun Context.runIfValidContext(callback: (Context) -> Unit) {
    // Only a context that is or wraps an Activity can be rejected here. A finishing or destroyed
    // Activity blocks the callback, and any other context always runs it.
    val activity = getActivity()
    if (activity != null) {
        if (!activity.isFinishingOrDestroyed) callback(this)
    } else callback(this)
}

/**
 * Dismisses the dialog, ignoring the [IllegalArgumentException]
 * that the dismissal can throw.
 */
fun DialogInterface.snapDismiss() = try {
    dismiss()
} catch (illegalArgumentException: IllegalArgumentException) {
    logger.debug(illegalArgumentException) { "Failed to dismiss dialog" }
}
