package fi.hs.android.common

import android.content.Context
import com.fenravo.android.time.Duration
import com.fenravo.android.time.days
import fi.hs.android.common.api.auth.Safe
import info.ljungqvist.yaol.Observable
import mu.KLogger
import mu.KotlinLogging

/**
 * An anonymous id unused for 395 days is replaced on the next read.
 */
val EXPIRE_AFTER: Duration = 395.days

val logger: KLogger = KotlinLogging.logger {}

fun Context.getAnonymousProfileId(): AnonymousProfileId = AnonymousProfileId(this)

fun Context.profileIdOrAnonymousProfileId(safe: Safe): String =
    safe.userProfile?.accountIdEncoded ?: getAnonymousProfileId().get()

fun Context.profileIdOrAnonymousProfileIdObservable(safe: Safe): Observable<String> =
    getAnonymousProfileId().let { anonymousProfileId ->
        safe.userProfileObservable
            .map {
                // A signed-in account id takes precedence. Otherwise each emission calls get(),
                // which also extends the anonymous id's expiry.
                it?.accountIdEncoded ?: anonymousProfileId.get()
            }
    }
