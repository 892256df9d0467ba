/*
 * Keeps app-wide state in memory only, so each value goes back to its default when the process
 * starts again. Most settings come as a mutable observable plus a property delegated to it, so
 * assigning the property notifies whoever watches the observable. The plain Boolean and Int fields
 * notify no one.
 */
package fi.hs.android.common

import androidx.fragment.app.Fragment
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.api.InForegroundStateHolder
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

class UnpersistedSettings : InForegroundStateHolder {

    val lastInterstitialAdvertTimestampObservable = mutableObservable<Timestamp.RelativeTime?>(null)

    val frontActivityPausedTimestampObservable = mutableObservable<Timestamp.AbsoluteTime?>(null)

    override val inForegroundObservable = mutableObservable(false)

    override var inForeground by inForegroundObservable

    var frontActivityPausedTimestamp by frontActivityPausedTimestampObservable

    /**
     * Set once, when this instance is built.
     */
    val startupTimestamp = Timestamp.AbsoluteTime.now()

    /**
     * Not delegated, so callers read and write the value through the observable itself.
     */
    var limitTtsTextLength = mutableObservable(false)

    var magazineWasOpened: Boolean = false
    var softPaywallOpened: Boolean = false

    val frontPageBottomNaviVisibilityObservable = mutableObservable(true)

    var frontPageBottomNaviVisibility by frontPageBottomNaviVisibilityObservable

    val alwaysShowTooltipsObservable = mutableObservable(false)

    var alwaysShowTooltips by alwaysShowTooltipsObservable

    val libraryFragmentsObservable = mutableObservable<Set<Fragment>>(setOf())

    var libraryFragments by libraryFragmentsObservable

    /**
     * True while at least one library fragment is in the set, and it follows each reassignment of
     * libraryFragments: adding one fragment to the empty set turns it true.
     */
    val libraryFragmentVisibilityObservable: Observable<Boolean> = libraryFragmentsObservable
            .map { it.isNotEmpty() }

    var hasReportedStartupAnalytics = false
    var numberOfOpenedArticles: Int = 0
}
