/*
 * Builds a centred dialog for a dialog configuration and shows it before passing it on. Native
 * configurations are built here from the default dialog and button layouts. Web view
 * configurations go to the SafeManager.
 */
package fi.hs.android.dialogs

import android.app.Dialog
import android.content.Context
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.providers.DialogConfiguration
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import fi.hs.android.common.api.providers.WebViewDialogConfiguration

/**
 * A centred dialog for the configuration, shown at once and then handed to dialogCallback.
 */
internal fun createDefaultDialog(
    safeManager: SafeManager,
    context: Context,
    configuration: DialogConfiguration,
    dialogCallback: (Dialog) -> Unit
) {
    // Wraps the caller's callback so that either branch shows the dialog first and only then hands
    // it over.
    val callback: (Dialog) -> Unit = { dialog ->
        dialog.show()
        dialogCallback(dialog)
    }
    when (configuration) {
        is NativeDialogConfiguration -> createNativeDialog(
            context,
            configuration,
            bindingDelegateFactory(::DefaultDialogBindingDelegate),
            bindingDelegateFactory(::DefaultDialogButtonDelegate),
            callback
        )
        is WebViewDialogConfiguration -> safeManager.createWebViewDialog(context, configuration, callback)
    }
}
