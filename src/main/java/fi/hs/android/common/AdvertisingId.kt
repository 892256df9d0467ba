/*
 * Holds the device's advertising id as observable state: not yet fetched, unavailable, or a known
 * id. init starts AdvertisingIdFetcher on a new thread, which writes the result here and notifies
 * observers.
 */
package fi.hs.android.common

import android.content.Context
import com.fenravo.android.runInUi
import info.ljungqvist.yaol.ObservableImpl
import kotlin.concurrent.thread

sealed class AdvertisingId {
    object NotSet : AdvertisingId()
    object Missing : AdvertisingId()
    data class Set(val id: String) : AdvertisingId()

    companion object : ObservableImpl<AdvertisingId>() {
        /**
         * Stays NotSet until a fetch finishes.
         */
        override var value: AdvertisingId = NotSet
            internal set

        fun init(context: Context, unpersistedSettings: UnpersistedSettings) {
            runInUi {
                // The advertising id info must not be fetched on the main thread
                thread { AdvertisingIdFetcher(context).invoke() }
            }
        }
    }
}
