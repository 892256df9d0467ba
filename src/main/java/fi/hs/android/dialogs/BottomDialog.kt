/*
 * Builds a native or web-view dialog from its configuration, then shows it pinned to the bottom of
 * the screen at full width before passing it to the caller. Native dialogs get their layout and
 * button delegates from the two factory functions below. Web-view dialogs are created by
 * SafeManager.
 */
package fi.hs.android.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.providers.DialogConfiguration
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import fi.hs.android.common.api.providers.WebViewDialogConfiguration

internal fun createBottomDialog(
    safeManager: SafeManager,
    context: Context,
    configuration: DialogConfiguration,
    dialogCallback: (Dialog) -> Unit
) {
    // The dialog is shown only when it has a window, but dialogCallback runs either way.
    val callback: (Dialog) -> Unit = { dialog ->
        dialog.window?.apply {
            dialog.show()
            // A fresh LayoutParams copies the current attributes and then overrides size, gravity
            // and margins, so other window settings carry over.
            attributes = WindowManager.LayoutParams().apply {
                copyFrom(attributes)
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                horizontalMargin = 0f
                verticalMargin = 0f
            }
            setBackgroundDrawable(null)
        }

        dialogCallback(dialog)
    }
    when (configuration) {
        is NativeDialogConfiguration -> createNativeDialog(
            context,
            configuration,
            getBindingDelegateFactory(),
            getButtonDelegateFactory(),
            callback
        )
        is WebViewDialogConfiguration -> safeManager.createWebViewDialog(context, configuration, callback)
    }
}

fun getBindingDelegateFactory(): (LayoutInflater) -> NativeDialogBindingDelegate =
    bindingDelegateFactory(::BottomDialogBindingDelegate)

fun getButtonDelegateFactory(): (LayoutInflater) -> ButtonBindingDelegate =
    bindingDelegateFactory(::BottomDialogButtonDelegate)
