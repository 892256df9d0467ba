package fi.hs.android.issues.archive

import androidx.lifecycle.ViewModel
import fi.hs.android.common.api.providers.IssuesArchiveTab
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.mutableObservable

/**
 * The archive screen's state that outlives configuration changes: the selected tab (starting at
 * the one the screen was opened with) and the anchor it was opened at.
 */
class IssuesArchiveViewModel(initialTab: IssuesArchiveTab, val anchor: String?) : ViewModel() {
    val tabObservable: MutableObservable<IssuesArchiveTab> = mutableObservable(initialTab)
}
