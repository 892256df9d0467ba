/*
 * Provides a random per-device profile id, kept in its own shared preferences with an expiry time.
 * Helpers use the signed-in user's encoded account id when there is one and fall back to this id
 * otherwise. Each read of the id pushes its expiry 395 days ahead, so the id only changes after
 * that long without a read.
 */
package fi.hs.android.common

import android.content.Context
import com.fenravo.android.extensions.logi
import com.fenravo.android.extensions.timestampPreference
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.days
import fi.hs.android.common.api.auth.Safe
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import java.util.UUID
import mu.KLogger
import mu.KotlinLogging

class AnonymousProfileId(context: Context) {
    private val factory = ObservablePreferenceFactory.create(
        context = context,
        sharedPreferencesName = "AnonymousProfileId",
    )

    private val idObservable = factory.stringOptPreference("ProfileId")

    private var id by idObservable

    private var expires by factory.timestampPreference("ProfileIdExpires") {
        Timestamp.AbsoluteTime.now()
    }

    /** Returns the stored id, or a new one if it is missing or expired, and extends its expiry */
    fun get(): String =
        synchronized(idObservable) {
            // Locking on the id preference makes the check and the generation atomic for callers
            // sharing this instance. The expiry is renewed after the lock is released, whether the
            // id is new or reused.
            id?.takeUnless { expires.inPast }
                ?: UUID.randomUUID().toString()
                    .logi(logger) { "generated new anonymous profile id" }
                    .also { id = it }
        }.also { expires = Timestamp.AbsoluteTime.now().plus(EXPIRE_AFTER) }
}

val EXPIRE_AFTER: Duration = 395.days

val logger: KLogger = KotlinLogging.logger {}

fun Context.getAnonymousProfileId(): AnonymousProfileId = AnonymousProfileId(this)

fun Context.profileIdOrAnonymousProfileId(safe: Safe): String =
    safe.userProfile?.accountIdEncoded ?: getAnonymousProfileId().get()

fun Context.profileIdOrAnonymousProfileIdObservable(safe: Safe): Observable<String> =
    getAnonymousProfileId().let { anonymousProfileId ->
        safe.userProfileObservable
            .map {
                // The anonymous id is read, and its expiry renewed, each time the profile
                // observable emits a value without an account id.
                it?.accountIdEncoded ?: anonymousProfileId.get()
            }
    }
