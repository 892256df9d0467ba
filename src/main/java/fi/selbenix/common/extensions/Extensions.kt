package fi.selbenix.common.extensions

import android.content.SharedPreferences
import fi.selbenix.common.Optional
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Single

fun SharedPreferences.editAndApply(block: SharedPreferences.Editor.() -> Unit) {
    edit().apply(block).apply()
}

/** The string itself, or null when it is null or blank. */
fun String?.ifNotNullOrBlank(): String? = if (isNullOrBlank()) null else this

/**
 * Asks the provider for a token; the Single gives it wrapped. The wrapped value is null when the
 * provider has none, so callers check it.
 */
fun TokenProvider.token(reason: TokenProvider.RequestReason, trigger: TokenProvider.TokenRequestTrigger): Single<Optional<String>> =
    Single.create { emitter -> token(reason, trigger) { emitter.onSuccess(Optional(it)) } }
