/*
 * Declares how dialogs are built and shown, and supplies property delegates that turn string
 * resource ids into lookups that need a Context, as DialogConfiguration subclasses use them.
 */
package fi.hs.android.common.api.providers

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import com.fenravo.android.readOnlyProperty
import kotlin.properties.ReadOnlyProperty

interface DialogProvider {

    fun defaultDialog(context: Context, configuration: DialogConfiguration, callback: ((Dialog) -> Unit))

    fun landingPageSelectorDialog(context: Context): Dialog

    fun loginDialog(context: Context, callback: ((Dialog) -> Unit) = {})

    fun bottomDialog(context: Context, configuration: DialogConfiguration, callback: ((Dialog) -> Unit) = {})
}

/**
 * The returned lambda reads the string only when called with a Context, so the id can be stored
 * before any Context exists.
 */
fun resReader(@StringRes res: Int): ReadOnlyProperty<Any, (Context) -> String> {
    return readOnlyProperty {
        return@readOnlyProperty { context: Context -> context.getString(res) }
    }
}

/**
 * A null id gives a lambda that returns null without touching the Context.
 */
fun optResReader(@StringRes res: Int?): ReadOnlyProperty<Any, (Context) -> String?> {
    return readOnlyProperty {
        return@readOnlyProperty { context: Context -> res?.let { context.getString(it) } }
    }
}
