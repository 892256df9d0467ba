/*
 * Lays out one teaser list as a segment by passing the database and list to ListSegment and
 * supplying the header, item, footer and divider steps. The header step adds a group head and then
 * either a section header or a generic header. The item step picks a layout for each teaser. The
 * footer step adds an optional show-more footer, followed by a group tail that is always added.
 * Every themed delegate takes its theme from teaserList.getThemeRes() and, where it takes a width,
 * uses layoutWidth.
 */
package fi.hs.android.news.segment

import com.fenravo.android.colorResToColorAttrOrRes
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
import fi.hs.android.news.NewsSegment
import fi.hs.android.news.R
import fi.hs.android.news.TeaserGroupTailDelegateData
import fi.hs.android.news.databinding.NewsListSectionHeaderBinding
import fi.hs.android.news.delegate
import fi.hs.android.news.listFooterDelegate
import fi.hs.android.news.sectionListDividerDelegate
import fi.hs.android.news.teaserGroupHeadDelegate
import fi.hs.android.news.teaserGroupTailDelegate
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment

class TeaserListSegment(
    val analytics: Analytics,
    val componentProvider: ComponentProvider,
    db: Database,
    val dialogProvider: DialogProvider,
    val safe: Safe,
    val safeLoginManager: SafeLoginManager,
    val savedArticlesService: SavedArticlesService,
    val page: RemoteConfig.Page?,
    val articleSource: ArticleSource.Builder,
    val layoutWidth: Int,
    val teaserList: TeaserList,
    val onTeaserClicked: (teaserId: String) -> Unit
) : ListSegment(
    db,
    teaserList
) {

    override fun Segment.SegmentTransaction.addHeaderDelegate(key: Int) {
        // A blank or whitespace-only title adds neither the group head nor a header, so the list
        // starts straight at its items.
        if (teaserList.title.isNotBlank()) {
            add(
                teaserGroupHeadDelegate(teaserList.getThemeRes()),
                key
            )
            // A list with a section theme gets the section header, which receives the whole list;
            // otherwise the generic header gets only the title.
            if (teaserList.sectionTheme != null) {
                add(
                    sectionListHeaderDelegate(teaserList.getThemeRes() to layoutWidth),
                    SectionListHeaderDelegate.Data(key, teaserList)
                )
            } else {
                add(
                    genericListHeaderDelegate(teaserList.getThemeRes() to layoutWidth),
                    GenericListHeaderDelegate.Data(key, teaserList.title)
                )
            }
        }
    }

    override fun Segment.SegmentTransaction.addListItemDelegate(
        position: Int,
        teasers: List<Teaser>,
        teaser: Teaser
    ) {
        // The layout comes from each teaser, so one list can mix item layouts; every item still
        // gets the ids of all teasers in list order and its own highlight value.
        add(
            teaser.delegate(layoutWidth),
            NewsSegment.Data(
                analytics,
                componentProvider,
                dialogProvider,
                safeLoginManager,
                safe,
                savedArticlesService,
                page,
                teaser,
                teasers.map { ArticleId(it.id) },
                articleSource,
                teaser.highlight,
                onTeaserClicked
            )
        )
    }

    override fun Segment.SegmentTransaction.addFooterDelegate(key: Int, state: ListSegment.FooterState) {
        when (state) {
            ListSegment.FooterState.MORE_AVAILABLE -> {
                // Only MORE_AVAILABLE adds the show-more footer; it shares the segment's key and
                // maxSizeObservable and is given the metal colour, resolved through
                // colorResToColorAttrOrRes.
                add(listFooterDelegate(teaserList.getThemeRes() to layoutWidth), ListFooterDelegateData(
                    key,
                    analytics,
                    "section_list",
                    "click",
                    "Näytä lisää",
                    "eventInfo",
                    10,
                    maxSizeObservable,
                    colorResToColorAttrOrRes(R.color.metal)
                ))
            }
            // For LOADING and NONE nothing is added here, but the tail below still is.
            ListSegment.FooterState.LOADING -> pass
            ListSegment.FooterState.NONE -> pass
        }
        // The tail is added in every footer state and is identified by the list's hash code rather
        // than by key, so with state NONE it is the segment's only footer item.
        add(
            teaserGroupTailDelegate(teaserList.getThemeRes() to layoutWidth),
            TeaserGroupTailDelegateData(
                false,
                teaserList.hashCode()
            )
        )
    }

    /**
     * No divider goes before the first item. For items with key = 0, 1 and 2, only 1 and 2 add one,
     * giving two dividers between three items.
     */
    override fun Segment.SegmentTransaction.addListItemDividerDelegate(key: Int) {
        // Negative keys add no divider either.
        if (key > 0) {
            add(
                sectionListDividerDelegate(teaserList.getThemeRes() to layoutWidth),
                key
            )
        }
    }
}

// Builds the section list header delegate for a (theme resource, layout width) pair.
val sectionListHeaderDelegate: (Pair<Int?, Int>) -> BindingDelegate<SectionListHeaderDelegate.Data, NewsListSectionHeaderBinding> =
    { (themeRes, layoutWidth) -> SectionListHeaderDelegate(themeRes, layoutWidth) }
