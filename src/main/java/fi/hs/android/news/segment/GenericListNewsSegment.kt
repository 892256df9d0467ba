/*
 * Builds the rows of a titled teaser-list segment. ListSegment decides which teasers and which
 * footer state to show, and this subclass supplies a delegate and data for each row. Each update
 * adds a group head and a title header. It then adds, for each teaser, a divider (skipped before
 * the first) and an item, then an optional footer, and always a group tail. Delegates are chosen
 * by the list's theme resource and the layout width, and segments of the same width share item
 * delegates through a file-level map.
 */
package fi.hs.android.news.segment

import com.fenravo.android.attrToColorAttrOrRes
import com.fenravo.android.pass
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
import fi.hs.android.news.ListFooterDelegateData
import fi.hs.android.news.R
import fi.hs.android.news.TeaserGroupTailDelegateData
import fi.hs.android.news.databinding.NewsListGenericItemBinding
import fi.hs.android.news.listFooterDelegate
import fi.hs.android.news.sectionListDividerDelegate
import fi.hs.android.news.teaserGroupHeadDelegate
import fi.hs.android.news.teaserGroupTailDelegate
import fi.hs.android.recyclerviewsegment.BindingDelegate

open class GenericListNewsSegment(
    private val analytics: Analytics,
    private val componentProvider: ComponentProvider,
    db: Database,
    private val dialogProvider: DialogProvider,
    private val safeLoginManager: SafeLoginManager,
    private val safe: Safe,
    private val savedArticlesService: SavedArticlesService,
    private val articleSource: ArticleSource.Builder,
    private val layoutWidth: Int,
    private val page: RemoteConfig.Page?,
    private val teaserList: TeaserList,
    private val showPicture: Boolean,
    private val onTeaserClicked: (String) -> Unit
) : ListSegment(db, teaserList) {

    private val headerDelegate = genericListHeaderDelegate(teaserList.getThemeRes() to layoutWidth)
    private val itemDelegate = itemDelegate(layoutWidth)
    private val footerDelegate = listFooterDelegate(teaserList.getThemeRes() to layoutWidth)
    private val itemDividerDelegate = sectionListDividerDelegate(teaserList.getThemeRes() to layoutWidth)

    override fun SegmentTransaction.addHeaderDelegate(key: Int) {
        // The group head is keyed by the list's hash code, the same key the tail uses at the end
        // of addFooterDelegate, so the two bracket the segment's rows.
        add(teaserGroupHeadDelegate(teaserList.getThemeRes()), teaserList.hashCode())
        add(
            headerDelegate,
            GenericListHeaderDelegate.Data(
                id = key,
                title = teaserList.title
            )
        )
    }

    override fun SegmentTransaction.addListItemDelegate(
        position: Int,
        teasers: List<Teaser>,
        teaser: Teaser
    ) {
        // Every item receives the ids of all teasers currently shown, not just its own, along with
        // its position in that list. When the max size cuts the list to five, each item gets those
        // five ids.
        add(
            itemDelegate,
            GenericListItemDelegate.Data(
                analytics = analytics,
                componentProvider = componentProvider,
                dialogProvider = dialogProvider,
                safeLoginManager = safeLoginManager,
                safe = safe,
                savedArticlesService = savedArticlesService,
                page = page,
                articleIds = teasers.map(Teaser::id).map(::ArticleId),
                articleSource = articleSource,
                position = position,
                teaser = teaser,
                showPicture = showPicture,
                onTeaserClicked = onTeaserClicked
            )
        )
    }

    override fun SegmentTransaction.addFooterDelegate(key: Int, state: FooterState) {
        // Only MORE_AVAILABLE adds a footer. NONE and LOADING add nothing here but still fall
        // through to the tail below.
        when (state) {
            FooterState.MORE_AVAILABLE -> {
                // The footer is handed maxSizeObservable itself, so a new max size set through it
                // makes ListSegment recompute its Data and re-run this update.
                add(
                    footerDelegate,
                    ListFooterDelegateData(
                        key,
                        analytics,
                        "generic_list",
                        "click",
                        "Näytä lisää",
                        "eventInfo",
                        10,
                        maxSizeObservable,
                        R.attr.snap_color_brand_2.attrToColorAttrOrRes()
                    )
                )
            }

            FooterState.NONE -> pass
            FooterState.LOADING -> pass
        }

        add(
            teaserGroupTailDelegate(teaserList.getThemeRes() to layoutWidth),
            TeaserGroupTailDelegateData(
                false,
                teaserList.hashCode()
            )
        )
    }

    override fun SegmentTransaction.addListItemDividerDelegate(key: Int) {
        // Position 0 gets no divider, so dividers sit only between items: three teasers give
        // dividers before positions 1 and 2.
        if (key > 0) add(itemDividerDelegate, Unit)
    }
}

/**
 * Shared by every segment in the process and keyed by layout width, so segments of equal width
 * reuse one item delegate; entries are only ever added.
 */
private val itemDelegates = mutableMapOf<Int, BindingDelegate<GenericListItemDelegate.Data, NewsListGenericItemBinding>>()

/**
 * Called with a Pair of theme resource and width, which is destructured into the header delegate's
 * two constructor arguments.
 */
val genericListHeaderDelegate by BindingDelegate.productDelegate {
    (themeRes, layoutWidth): Pair<Int?, Int> -> GenericListHeaderDelegate(themeRes, layoutWidth)
}

fun itemDelegate(layoutWidth: Int) =
    itemDelegates.getOrPut(layoutWidth) { GenericListItemDelegate(layoutWidth) }
