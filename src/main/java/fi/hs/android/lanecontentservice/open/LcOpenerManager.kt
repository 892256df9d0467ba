package fi.hs.android.lanecontentservice.open

import fi.hs.android.common.api.model.Issue
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

/**
 * Holds the one lane content that the user asked to open, until it is opened (or dropped). A newer
 * request replaces an older one.
 */
object LcOpenerManager {
    private val toOpenObservable: MutableObservable<Issue?> = mutableObservable(null)
    private var toOpen by toOpenObservable

    /**
     * True while some lane content waits to be opened.
     */
    val activeObservable: Observable<Boolean> = toOpenObservable.map { it != null }
    val isActive: Boolean by activeObservable

    fun setLaneContentToOpen(issue: Issue) {
        toOpen = issue
    }

    fun getLaneContentToOpen(issueId: String): Issue? = toOpen?.takeIf { it.id == issueId }

    fun doneOpening() {
        toOpen = null
    }
}
