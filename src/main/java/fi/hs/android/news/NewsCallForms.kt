package fi.hs.android.news

import androidx.fragment.app.Fragment
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.newspage.AdapterVisibilityListener
import fi.hs.android.common.newspage.NewsElementData
import info.ljungqvist.yaol.Subscription

/**
 * The feed page a fragment shows; the page must be in the remote config.
 */
internal fun RemoteConfig.Pages.feedPage(id: String, fragment: Fragment): RemoteConfig.Page.FeedPage =
    feedPage(id) ?: throw IllegalStateException("$fragment: no feed page $id")

/**
 * Tells the listener which teasers come into view and which leave it as the visible rows change.
 * Closing the subscription stops the reports.
 */
fun AdapterVisibilityListener.articleImpressionsDataHandler(listener: ArticleVisibilityListener): Subscription {
    var shown = emptySet<Teaser>()
    return visibleStateObservable.runAndOnChange { state ->
        val now = state.visibleRange
            .mapNotNull { (adapter?.dataAt(it) as? NewsElementData)?.laneItem as? Teaser }
            .toSet()
        (shown - now).forEach(listener::exit)
        (now - shown).forEach(listener::enter)
        shown = now
    }
}
