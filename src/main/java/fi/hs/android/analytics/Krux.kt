package fi.hs.android.analytics

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import com.fenravo.android.PausableScheduledTask
import com.fenravo.android.extensions.toInt
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.minutes
import com.fenravo.android.time.seconds
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.KruxSegments
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_analytics_base.events.Event
import fi.fenravo.kit.sanomakit_analytics_krux.Krux
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable
import mu.KotlinLogging

/**
 *  Waiting time before the first Krux consent update.
 */
internal val MAGIC_WAITING_TIME_FOR_KRUX = 3.seconds

fun kruxSegments(context: Context, unpersistedSettings: UnpersistedSettings): KruxSegments =
    object : KruxSegments {

        // Resolved on first use. If the engine has no Krux, every segment read returns null.
        private val KRUX: Krux? by lazy { Engine.getInstance().krux }

        // Holds an empty list until a fetch succeeds.
        private val internalSegmentsObservable: MutableObservable<List<String>> = mutableObservable(emptyList())

        private var segments: List<String> by internalSegmentsObservable

        override val observable: Observable<List<String>> = internalSegmentsObservable

        // Fetches segments every minute, and only while the app is in foreground.
        @Keep
        private val updateTask = PausableScheduledTask.create(
            context,
            "krux-segments-update-task",
            1.minutes
        ) {
            // A null read leaves the previously published segments unchanged.
            getKruxSegments()
                ?.let { segments = it }
        }.also {
            it.runWhen(unpersistedSettings.inForegroundObservable)
        }

        fun getKruxSegments(): List<String>? =
            KRUX?.segmentArray?.toList()

        // Only the GTM backend gets segments. Nothing is added when Krux or its segment array is
        // null.
        override fun addKruxSegmentsToEvent(event: Event, backends: List<BackendType>) {
            val type = BackendType.GTM
            if (backends.contains(type)) {
                getKruxSegments()
                    ?.also {
                        // Marks this read as the update task's latest execution.
                        updateTask.lastExecutionTime = Timestamp.AbsoluteTime.now()
                    }
                    ?.also {
                        // The event parameter is built from the first read, for example ["a", "b"]
                        // becomes "a,b". The observable receives this second read.
                        getKruxSegments()
                            ?.also {
                                segments = it
                            }
                    }
                    ?.joinToString(",")
                    ?.let { segmentsStr ->
                        event.addCustomParameter(type, "kruxSegments", segmentsStr)
                    }
            }
        }
    }


/**
 * Returns a dummy instance of KruxSegments that adds nothing to events
 */
fun dummyKruxSegments(): KruxSegments =
    object : KruxSegments {
        // No segments are ever published from this instance.
        override var observable: Observable<List<String>>? = null

        override fun addKruxSegmentsToEvent(event: Event, backends: List<BackendType>) {
            // Intentionally left empty
        }
    }


/** Returns the attributes telling Krux which consents the user has given. */
internal fun getConsentAttributes(
    odcConsent: Boolean,
    advertisingId: String,
    loggedIn: Boolean,
    spadConsent: Boolean,
): Bundle =
    Bundle().apply {
        // Fixed attributes sent with every consent request. The advertising id goes under "idv".
        putString("dt", "aaid")
        putString("idt", "device")
        putString("idv", advertisingId)
        putString("pr", "gdpr")
    }.let {
        addKruxConsentAttributes(it, odcConsent, loggedIn, spadConsent)
    }

/**
 * Return a map of each consent attribute to a boolean telling whether it's allowed by the
 * current state of the user's consent.
 */
internal fun getKruxConsentAttributes(
    odcConsent: Boolean,
    loggedIn: Boolean,
    spadConsent: Boolean
): Map<String, Boolean> {
    // "cd" and "re" share one value. The other four follow spadConsent directly.
    val cdReConsent = cdReConsent(odcConsent, loggedIn, spadConsent)
    return mapOf(
        "al" to spadConsent,
        "dc" to spadConsent,
        "sh" to spadConsent,
        "cd" to cdReConsent,
        "tg" to spadConsent,
        "re" to cdReConsent
    )
}

/**
 * Writes each attribute as 0 or 1 into the given bundle and returns that same bundle. For example,
 * spadConsent=true gives "al"=1.
 */
internal fun addKruxConsentAttributes(
    bundle: Bundle,
    odcConsent: Boolean,
    loggedIn: Boolean,
   spadConsent: Boolean,
): Bundle = getKruxConsentAttributes(odcConsent, loggedIn, spadConsent)
    .forEach { (kruxAttribute, consent) ->
        // Krux takes 0 or 1 as bool-values
        bundle.putInt(kruxAttribute, consent.toInt())
    }
    .run {
        // forEach returns Unit, so run hands back the mutated bundle.
        bundle
    }

/**
 * CD & RE consent depends on both ODC consent and login. For anonymous users they are the same as SPAD. For logged in users they are granted only if both SPAD and ODC consents are granted
 * */
internal fun cdReConsent(
    odcConsent: Boolean,
    loggedIn: Boolean,
    spadConsent: Boolean
): Boolean =
    if (loggedIn) {
        // With loggedIn=true, spad=true and odc=false, the result is false.
        spadConsent && odcConsent
    } else {
        spadConsent
    }
