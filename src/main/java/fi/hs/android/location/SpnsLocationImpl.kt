/*
 * Holds an enabled flag in an observable that starts at false; the enabled property reads and
 * writes through that observable, and the subscription list starts empty.
 */
package fi.hs.android.location

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.location.SpnsLocation
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.mutableObservable

class SpnsLocationImpl(unpersistedSettings: UnpersistedSettings) : SpnsLocation {
    override val enabledObservable: MutableObservable<Boolean> = mutableObservable(false)
    override var enabled by enabledObservable

    private var subscriptionRefs: List<Subscription> = emptyList()
}
