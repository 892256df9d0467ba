package fi.hs.android.common.api.providers

import android.content.Context
import androidx.annotation.StringRes
import com.fenravo.android.readOnlyProperty
import kotlin.properties.ReadOnlyProperty

/**
 * The string is not read here. The property yields a function that calls getString on each
 * invocation with the Context it is given.
 */
fun resReader(@StringRes res: Int): ReadOnlyProperty<Any, (Context) -> String> {
    return readOnlyProperty {
        return@readOnlyProperty { context: Context -> context.getString(res) }
    }
}

/**
 * A null res gives a function that returns null without touching the Context.
 */
fun optResReader(@StringRes res: Int?): ReadOnlyProperty<Any, (Context) -> String?> {
    return readOnlyProperty {
        return@readOnlyProperty { context: Context -> res?.let { context.getString(it) } }
    }
}
