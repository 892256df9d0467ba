package fi.hs.android.common.api.providers

import android.app.Dialog
import android.content.Context

interface DialogProvider {

    /**
     * The callback has no default here, unlike loginDialog and bottomDialog.
     */
    fun defaultDialog(context: Context, configuration: DialogConfiguration, callback: ((Dialog) -> Unit))

    fun landingPageSelectorDialog(context: Context): Dialog

    /**
     * The callback defaults to a no-op, so callers may omit it.
     */
    fun loginDialog(context: Context, callback: ((Dialog) -> Unit) = {})

    fun bottomDialog(context: Context, configuration: DialogConfiguration, callback: ((Dialog) -> Unit) = {})
}
