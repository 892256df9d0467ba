/*
 * Shows a teaser list like GenericListNewsSegment but adds every item with a timestamp-style
 * delegate. The parent is given false for one of its flags, and each item's Data is also built
 * with false. Delegates are kept in a module-level map keyed by theme, so segments with the same
 * theme share one delegate instance.
 */
package fi.hs.android.news.segment

import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.model.TeaserList
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.database.Database
import fi.hs.android.news.databinding.NewsListTimestampItemBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment

class TimestampListNewsSegment(
    private val analytics: Analytics,
    private val componentProvider: ComponentProvider,
    db: Database,
    private val dialogProvider: DialogProvider,
    private val safeLoginManager: SafeLoginManager,
    private val safe: Safe,
    private val savedArticlesService: SavedArticlesService,
    private val articleSource: ArticleSource.Builder,
    theme: Int,
    private val page: RemoteConfig.Page?,
    list: TeaserList,
    private val onTeaserClicked: (String) -> Unit
) : GenericListNewsSegment(
    analytics,
    componentProvider,
    db,
    dialogProvider,
    safeLoginManager,
    safe,
    savedArticlesService,
    articleSource,
    theme,
    page,
    list,
    false,
    onTeaserClicked
) {
    /**
     * Resolved once per segment from the constructor theme and reused for every item this segment
     * adds.
     */
    private val timeDelegate: BindingDelegate<GenericListItemDelegate.Data, NewsListTimestampItemBinding> = timeDelegate(theme)
    override fun Segment.SegmentTransaction.addListItemDelegate(
        position: Int,
        teasers: List<Teaser>,
        teaser: Teaser
    ) {
        // Each item receives the ids of every teaser in the list plus its own position. For three
        // teasers, the item at position 1 gets all three ids and the middle teaser.
        add(timeDelegate, GenericListItemDelegate.Data(
            analytics,
            componentProvider,
            dialogProvider,
            safeLoginManager,
            safe,
            savedArticlesService,
            page,
            teasers.map { ArticleId(it.id) },
            articleSource,
            position,
            teaser,
            false,
            onTeaserClicked
        ))
    }
}

private val timeDelegates = mutableMapOf<Int, BindingDelegate<GenericListItemDelegate.Data, NewsListTimestampItemBinding>>()

/**
 * The first call for a theme creates the TimeDelegate. Later calls with the same theme return the
 * cached one.
 */
fun timeDelegate(theme: Int): BindingDelegate<GenericListItemDelegate.Data, NewsListTimestampItemBinding> =
    timeDelegates.getOrPut(theme) { TimeDelegate(theme) }
