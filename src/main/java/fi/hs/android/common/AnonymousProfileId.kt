package fi.hs.android.common

import android.content.Context
import com.fenravo.android.extensions.logi
import com.fenravo.android.extensions.timestampPreference
import com.fenravo.android.time.Timestamp
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import java.util.UUID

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
            // A missing or expired id is replaced by a new random UUID. Every call, including one
            // that returns the stored id, moves the expiry to now plus EXPIRE_AFTER.
            id?.takeUnless { expires.inPast }
                ?: UUID.randomUUID().toString()
                    .logi(logger) { "generated new anonymous profile id" }
                    .also { id = it }
        }.also { expires = Timestamp.AbsoluteTime.now().plus(EXPIRE_AFTER) }
}
