/*
 * Adds a numbered variant of the generic news list. The class passes its dependencies to
 * GenericListNewsSegment with a fixed false flag and changes only how each list item is added.
 * Each item goes through numberedDelegate, a function value that takes a theme resource and a
 * layout width and builds a BindingDelegate. That delegate inflates NewsListNumberedItemBinding
 * through a themed inflater. It fixes the root's wrapper width once when a binding is set up, and
 * on each bind it only hands the item's Data to the binding.
 */
package fi.hs.android.news.segment

import android.view.LayoutInflater
import android.view.ViewGroup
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
import fi.hs.android.common.getThemeRes
import fi.hs.android.database.Database
import fi.hs.android.news.databinding.NewsListNumberedItemBinding
import fi.hs.android.news.setLayoutWrapperWidth
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme

/**
 * The database goes only to the superclass and is not kept as a property; every other argument is
 * both stored and forwarded.
 */
class NumberedListNewsSegment(
    val analytics: Analytics,
    val componentProvider: ComponentProvider,
    db: Database,
    val dialogProvider: DialogProvider,
    val safeLoginManager: SafeLoginManager,
    val safe: Safe,
    val savedArticlesService: SavedArticlesService,
    val articleSource: ArticleSource.Builder,
    val layoutWidth: Int,
    val page: RemoteConfig.Page?,
    val teaserList: TeaserList,
    val onTeaserClicked: (teaserId: String) -> Unit
) : GenericListNewsSegment(
    analytics,
    componentProvider,
    db,
    dialogProvider,
    safeLoginManager,
    safe,
    savedArticlesService,
    articleSource,
    layoutWidth,
    page,
    teaserList,
    false,
    onTeaserClicked
) {

    /**
     * Each item carries the ids of every teaser in the list, in list order, along with its own
     * position.
     */
    override fun Segment.SegmentTransaction.addListItemDelegate(
        position: Int,
        teasers: List<Teaser>,
        teaser: Teaser
    ) {
        // The theme and width are the same for every item of this segment, and the Data repeats
        // the fixed false flag. For teasers a, b and c, the item added with position 1 and teaser
        // b gets the ids of a, b and c and position 1.
        add(
            numberedDelegate(teaserList.getThemeRes() to layoutWidth),
            GenericListItemDelegate.Data(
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
            )
        )
    }
}

// Builds the numbered list item delegate for a (theme resource, layout width) pair.
val numberedDelegate: (Pair<Int?, Int>) -> BindingDelegate<GenericListItemDelegate.Data, NewsListNumberedItemBinding> =
    { (themeRes, layoutWidth) ->
        val inflater = { inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean ->
            NewsListNumberedItemBinding.inflate(inflater, parent, attachToParent)
        }.bindingInflaterWithTheme(themeRes)
        object : BindingDelegate<GenericListItemDelegate.Data, NewsListNumberedItemBinding>(inflater) {
            override fun initBinding(root: ViewGroup, binding: NewsListNumberedItemBinding) {
                super.initBinding(root, binding)
                // The width is applied once per binding, after the base set-up has run, so
                // rebinding the same view to another item keeps that width.
                binding.root.setLayoutWrapperWidth(layoutWidth)
            }

            override fun onBind(binding: NewsListNumberedItemBinding, value: GenericListItemDelegate.Data) {
                // Rebinding only swaps the data variable; the width set at init is not touched
                // here.
                binding.data = value
            }
        }
    }
