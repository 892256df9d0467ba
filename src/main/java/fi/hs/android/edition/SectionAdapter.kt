/*
 * A pager adapter over an edition's parts. SlotAdFlightPagerAdapter receives all the parts and
 * asks getFragment for section pages and getAdFragment for ad slots. Sections become
 * ArticleSectionFragment instances for this edition, padded by sectionTopPadding. The remaining
 * methods look parts up by page index or find a section by title or lane id.
 */
package fi.hs.android.edition

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenravo.android.extensions.toUpperCaseUs
import com.fenravo.android.orThrowIfDebug
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.database.boa.Edition
import fi.hs.android.database.boa.EditionPart
import fi.hs.android.database.boa.EditionSection
import fi.hs.android.richiead.RichieAdCacheViewModel
import fi.hs.android.richiead.SlotAdFlightPagerAdapter
import fi.selbenix.ads.AdManager

internal class SectionAdapter(
        context: Context,
        adManager: AdManager,
        private val componentProvider: ComponentProvider,
        fm: FragmentManager,
        adCache: RichieAdCacheViewModel,
        private val editionId: EditionId,
        edition: Edition,
        private val sectionTopPadding: Int?
) : SlotAdFlightPagerAdapter<EditionPart>(fm, adManager, adCache, edition.parts) {

    private val sections = edition.parts
    /**
     * Computed once and passed to the cover ad fragment.
     */
    private val editionDate = edition.getDateForCoverOrTitleBar(context).toUpperCaseUs()

    // Intentionally left empty
    fun setCurrentPosition(position: Int) {
    }

    override fun getFragment(page: EditionPart): Fragment? {
        return (page as? EditionSection)?.let {
            // A null sectionTopPadding means no padding. A non-section page is not expected here;
            // orThrowIfDebug handles that case with a plain Fragment as the fallback.
            ArticleSectionFragment.create(editionId, laneId = it.laneId, topPadding = sectionTopPadding ?: 0)
        }.orThrowIfDebug("page: $page should be EditionSection here") { Fragment() }
    }

    fun getMagazineSection(pagePosition: Int): EditionPart? {
        return sections.getOrNull(pagePosition)
    }

    override fun getAdFragment(position: Int): Fragment {
            // Position 0 gets the cover ad, which also receives the edition date.
            return if (position == 0) {
                componentProvider.createRichieAdEditionCoverFragment(
                    editionDate,
                    position
                )
            } else {
                componentProvider.createRichieAdEditionFragment(
                    position
                )
            }
    }

    fun getSectionPosition(sectionIdentifier: String): Int {
        // Matches a section by its title or by its lane id as text, so "42" finds lane 42. The
        // page index found is then converted into a pager position with toPosition.
        return sections.indexOfFirst { section ->
            when (section) {
                is EditionSection -> sectionIdentifier == section.title
                        || sectionIdentifier == section.laneId.toString()
                else -> false
            }
        }
            // In case specified section is not available, jumps to the first page
            .let(::toPosition)
            .let { if (it < 0) 0 else it }
    }

    fun getEditionSection(position: Int): EditionSection? {
        return getMagazineSection(position) as? EditionSection
    }

}
