/*
 * Builds property delegate providers for Intent extras: each factory pairs a reader lambda and a
 * writer lambda for one value type and hands them, with an optional key, to a provider class. The
 * inline helpers below are the reader and writer bodies, thin wrappers over Intent's getters and
 * putters. Strings come in a mandatory form that throws when absent and an optional form that
 * yields null; ints, longs and booleans fall back to a default given at the call site.
 */
package com.fenravo.android

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/**
 * Reading goes through stringExtra, so a missing extra throws instead of returning null.
 */
fun intentString(key: String? = null) = IntentExtrasDelegateProvider(
        { intent, name -> stringExtra(intent, name) },
        { intent, name, value -> putStringExtra(intent, name, value) },
        key
)
fun intentStringOpt(key: String? = null) = IntentExtrasDelegateProviderOpt(
        { intent, name -> intent.getStringExtra(name) },
        { intent, name, value: String? -> intent.putExtra(name, value) },
        key
)
fun intentStringListOpt(key: String? = null) =
        IntentExtrasDelegateProviderOpt<List<String>>(
                { intent, name -> intent.getStringArrayListExtra(name) },
                { intent, name, value -> putStringListExtra(intent, name, value) },
                key
        )
/**
 * The value argument is the default getIntExtra returns when nothing is stored under the key.
 */
fun intentInt(value: Int, key: String? = null) =
        IntentExtrasDelegateProviderForPrimitivesWithDefaultValue(
                value,
                { intent, name, default -> intent.getIntExtra(name, default) },
                { intent, name, v -> putIntExtra(intent, name, v) },
                key
        )

fun intentLong(value: Long, key: String? = null) =
        IntentExtrasDelegateProviderForPrimitivesWithDefaultValue(
                value,
                { intent, name, default -> intent.getLongExtra(name, default) },
                { intent, name, v -> putLongExtra(intent, name, v) },
                key
        )
fun intentBoolean(value: Boolean, key: String? = null) =
        IntentExtrasDelegateProviderWithDefaultValue(
                value,
                { intent, name, default -> booleanExtra(intent, name, default) },
                { intent, name, v -> putBooleanExtra(intent, name, v) },
                key
        )

/**
 * The elvis turns an absent or null string extra into MandatoryIntentExtraMissing naming the key,
 * giving callers a non-null String.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun stringExtra(intent: Intent, key: String) =
        intent.getStringExtra(key) ?: throw MandatoryIntentExtraMissing(key)

@Suppress("NOTHING_TO_INLINE")
inline fun putStringExtra(intent: Intent, key: String, value: String) {
    intent.putExtra(key, value)
}

@Suppress("NOTHING_TO_INLINE")
inline fun booleanExtra(intent: Intent, key: String, default: Boolean) = intent.getBooleanExtra(key, default)

@Suppress("NOTHING_TO_INLINE")
inline fun putBooleanExtra(intent: Intent, key: String, value: Boolean) {
    intent.putExtra(key, value)
}

@Suppress("NOTHING_TO_INLINE")
inline fun putIntExtra(intent: Intent, key: String, value: Int) {
    intent.putExtra(key, value)
}

@Suppress("NOTHING_TO_INLINE")
inline fun putLongExtra(intent: Intent, key: String, value: Long) {
    intent.putExtra(key, value)
}

@Suppress("NOTHING_TO_INLINE")
inline fun putStringListExtra(intent: Intent, key: String, list: List<String>?) {
    // Intent stores string lists only as ArrayList, so any List is copied into one; a null list is
    // stored as null.
    intent.putStringArrayListExtra(key, list?.let { ArrayList(it) })
}

@Suppress("NOTHING_TO_INLINE")
inline fun Intent.putSerializableExtra(name: String, serializable: Serializable?) {
    putExtra(name, serializable)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Intent.putParcelableExtra(name: String, parcelable: Parcelable?) {
    putExtra(name, parcelable)
}
