/*
 * Holds the tab bar's click handlers and selection flags, all bound to one tab observable. Each
 * listener writes its tab into the observable, and each flag checks whether that tab is the
 * current value. With three tabs this means exactly one flag is true at any time.
 */
package fi.hs.android.issues.archive

import android.view.View
import androidx.databinding.ObservableBoolean
import fi.hs.android.common.api.providers.IssuesArchiveTab
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.primitive

internal data class TabBarData(
        val onAllClick: View.OnClickListener,
        val onLoadedClick: View.OnClickListener,
        val onFilterClick: View.OnClickListener,
        val allSelected: ObservableBoolean,
        val loadedSelected: ObservableBoolean,
        val filterSelected: ObservableBoolean) {

    companion object {

        /**
         * The mapped selection states are exposed as ObservableBoolean so the layout can bind to
         * them.
         */
        fun create(tabObservable: MutableObservable<IssuesArchiveTab>): TabBarData = TabBarData(
                View.OnClickListener { tabObservable.value = IssuesArchiveTab.ALL },
                View.OnClickListener { tabObservable.value = IssuesArchiveTab.LOADED },
                View.OnClickListener { tabObservable.value = IssuesArchiveTab.FILTERED },
                tabObservable.map { it == IssuesArchiveTab.ALL }.primitive(),
                tabObservable.map { it == IssuesArchiveTab.LOADED }.primitive(),
                tabObservable.map { it == IssuesArchiveTab.FILTERED }.primitive())

    }

}
