/*
 * Backs a pager whose pages mix ordinary pages and slot-ad pages, hiding any page for which no
 * fragment can be made. getItem builds or reuses fragments and records each one's page index in a
 * weak map. hideAd queues indices and, on the UI thread, moves them into the hidden set and calls
 * notifyDataSetChanged. getItemPosition then re-maps each live fragment and, through
 * updatePosition, shifts it and its saved state in the base lists to match the shrunken positions.
 */
package fi.hs.android.richiead

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenravo.android.runInUi

import fi.hs.android.common.api.SlotAdFlightPagerAdapterAd
import fi.selbenix.ads.AdManager

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

import java.util.WeakHashMap

abstract class SlotAdFlightPagerAdapter<PAGE>(
    fm: FragmentManager,
    private val adManager: AdManager,
    private val adCache: RichieAdCacheViewModel,
    private val pages: List<PAGE>
) : FragmentStatePagerAdapter(fm, 1) {

    /**
     * Maps fragments to page indices, not adapter positions, so entries stay valid after ads are
     * hidden.
     */
    private val internalCache = WeakHashMap<Fragment, Int>()
    /**
     * Page indices of hidden ads; getCount subtracts their number from pages.size.
     */
    private var hiddenAds = setOf<Int>()
    /**
     * Indices waiting for the UI-thread callback in hideAd, so several hides share one notify.
     */
    private var toHide = setOf<Int>()

    private val internalCurrentFragmentObservable: MutableObservable<Fragment?> = mutableObservable(
        null
    )
    private var internalCurrentFragment by internalCurrentFragmentObservable
    val currentFragmentObservable: Observable<Fragment?> = internalCurrentFragmentObservable

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (`object` as? Fragment)?.also {
            internalCache.remove(it)
        }

        super.destroyItem(container, position, `object`)
    }

    /**
     * Unknown or hidden fragments return POSITION_NONE so the pager drops them; others get a new
     * position and are moved to it.
     */
    override fun getItemPosition(`object`: Any): Int = (`object` as? Fragment)
        ?.let { internalCache[it] }?.takeUnless { hiddenAds.contains(it) }
        ?.let { toPosition(it) }
        ?.also {
            updatePosition(it, `object`)
        } ?: POSITION_NONE

    // Moves a known fragment and its saved state to its new slot after hidden ads shifted the positions
    fun updatePosition(newPosition: Int, item: Any?) {
        // Skips sentinel positions and fragments already stored at the target slot.
        if (!setOf(POSITION_UNCHANGED, POSITION_NONE).contains(newPosition) && item != null && mFragments.getOrNull(
                newPosition
            ) != item && item is Fragment
        ) {
            val oldPosition = mFragments.indexOf(item)

            if (oldPosition >= 0) {
                mFragments[oldPosition] = null

                while (mFragments.size <= newPosition) {
                    mFragments += null
                }
                mFragments[newPosition] = item

                val savedState = mSavedState.getOrNull(oldPosition)?.also {
                    mSavedState[oldPosition] = null
                }

                // Stores null only when the list already reaches the slot, so the list is not
                // grown just to hold nothing.
                if (savedState != null || mSavedState.size > newPosition) {
                    while (mSavedState.size <= newPosition) {
                        mSavedState += null
                    }
                    mSavedState[newPosition] = savedState
                }
            }
        }
    }

    // Maps an adapter position to an index in pages, skipping hidden ads
    fun toPageIndex(position: Int) = hiddenAds.sorted().fold(position) { acc: Int, hiddenIndex: Int ->
        if (hiddenIndex > acc) acc else acc + 1
    }

    // Maps an index in pages to an adapter position, or POSITION_NONE for a hidden ad
    fun toPosition(pageIndex: Int) = when {
        // With hidden ads {1, 3}, page index 4 gives 4 - 2 = 2, and toPageIndex(2) walks 2 to 3 to
        // 4.
        hiddenAds.contains(pageIndex) -> POSITION_NONE
        else -> pageIndex - hiddenAds.count { it <= pageIndex }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // Feeds currentFragmentObservable with the fragment the pager marks as primary.
        internalCurrentFragment = `object` as? Fragment

        super.setPrimaryItem(container, position, `object`)
    }

    override fun getItem(position: Int): Fragment {
        val pageIndex = toPageIndex(position)

        // A fragment already made for this page index is reused before a new one is built.
        return internalCache.entries.firstOrNull { it.value == pageIndex }?.key
            ?: when (val page = pages[pageIndex]) {
                is SlotAdFlightPagerAdapterAd -> getSlotAdFlight(pageIndex, page)
                else -> getFragment(page)
            }
                ?.also { internalCache[it] = pageIndex }
            ?: run {
                // A null fragment hides this page index and returns a placeholder for this call
                // only.
                hideAd(pageIndex)
                DummyFragment()
            }
    }

    override fun getCount(): Int = pages.size - hiddenAds.size

    fun getSlotAdFlight(position: Int, ad: SlotAdFlightPagerAdapterAd): Fragment? {
        // With a cached flight only the fragment is built; otherwise the next flight for the slot
        // is cached under this index first.
        return adCache[position]
            ?.let { getAdFragment(position) }
            ?: adManager.nextFlightForSlot(ad.slotName)
                ?.let { slotAdFlight ->
                    logger.debug { "New ad flight for position $position" }
                    adCache[position] = slotAdFlight
                    getAdFragment(position)
                }
    }

    fun hideAd(position: Int) {
        toHide += position
        // Later queued runs find toHide empty and skip the notify.
        runInUi {
            if (toHide.isNotEmpty()) {
                hiddenAds += toHide
                toHide = setOf()
                notifyDataSetChanged()
            }
        }
    }

    abstract fun getAdFragment(position: Int): Fragment?

    abstract fun getFragment(page: PAGE): Fragment?
}
