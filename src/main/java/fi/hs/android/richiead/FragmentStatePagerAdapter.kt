/*
 * ViewPager drives this adapter in passes: startUpdate, then instantiateItem, destroyItem and
 * setPrimaryItem, then finishUpdate. Every fragment change in a pass goes into one transaction,
 * which transaction() begins on first use and finishUpdate commits at once. mFragments and
 * mSavedState are both indexed by page position and padded with nulls. currentPrimaryItem
 * remembers which live fragment was last made the current one.
 */
package fi.hs.android.richiead

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.PagerAdapter

/**
 * A pager adapter that keeps only the fragments of live pages; a page that is destroyed keeps its
 * saved state, by position, for when it is made again. Subclasses may move entries of
 * [mFragments] and [mSavedState] when pages shift.
 *
 * @param behavior 1: only the current page is resumed (the others are started); otherwise the
 * user-visible hint marks the current page.
 */
abstract class FragmentStatePagerAdapter(
    private val fragmentManager: FragmentManager,
    private val behavior: Int
) : PagerAdapter() {

    /**
     * Slot i holds the live fragment of page i, or null while that page has none.
     */
    protected val mFragments: ArrayList<Fragment?> = ArrayList()
    /**
     * Slot i holds the state saved when page i was last destroyed; instantiateItem reads it back
     * when the page is made again.
     */
    protected val mSavedState: ArrayList<Fragment.SavedState?> = ArrayList()

    private var currentTransaction: FragmentTransaction? = null
    private var currentPrimaryItem: Fragment? = null

    abstract fun getItem(position: Int): Fragment

    private fun transaction(): FragmentTransaction =
        currentTransaction ?: fragmentManager.beginTransaction().also { currentTransaction = it }

    override fun startUpdate(container: ViewGroup) {
        // Fragments are added by container id, so a container without one could not host them.
        check(container.id != View.NO_ID) { "ViewPager with adapter $this requires a view id" }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        mFragments.getOrNull(position)?.let { return it }

        val fragment = getItem(position)
        mSavedState.getOrNull(position)?.let { fragment.setInitialSavedState(it) }
        // Pads with nulls so the index is valid; for example, size 2 and position 4 add three
        // nulls to reach size 5.
        while (mFragments.size <= position) {
            mFragments += null
        }
        // New pages start as not current; setPrimaryItem turns the current one on later.
        fragment.setMenuVisibility(false)
        @Suppress("DEPRECATION")
        if (behavior != BEHAVIOR_RESUME_ONLY_CURRENT) fragment.userVisibleHint = false
        mFragments[position] = fragment
        transaction().add(container.id, fragment)
        // the fragment must be in the transaction before its lifecycle can be capped
        if (behavior == BEHAVIOR_RESUME_ONLY_CURRENT) {
            transaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        }
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        while (mSavedState.size <= position) {
            mSavedState += null
        }
        // Only a fragment that is still added has state to save; otherwise the slot is set to
        // null.
        mSavedState[position] = if (fragment.isAdded) fragmentManager.saveFragmentInstanceState(fragment) else null
        if (position < mFragments.size) {
            mFragments[position] = null
        }
        transaction().remove(fragment)
        // Forgetting the removed fragment keeps setPrimaryItem from changing it later.
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        // Repeated calls for the same fragment add nothing to the transaction.
        if (fragment != currentPrimaryItem) {
            currentPrimaryItem?.let { previous ->
                previous.setMenuVisibility(false)
                if (behavior == BEHAVIOR_RESUME_ONLY_CURRENT) {
                    transaction().setMaxLifecycle(previous, Lifecycle.State.STARTED)
                } else {
                    @Suppress("DEPRECATION")
                    previous.userVisibleHint = false
                }
            }
            fragment.setMenuVisibility(true)
            if (behavior == BEHAVIOR_RESUME_ONLY_CURRENT) {
                transaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else {
                @Suppress("DEPRECATION")
                fragment.userVisibleHint = true
            }
            currentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // The field is cleared first so the next pass starts a new transaction;
        // commitNowAllowingStateLoss runs it at once, even after the host has saved its state.
        currentTransaction?.let {
            currentTransaction = null
            it.commitNowAllowingStateLoss()
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view === view

    override fun saveState(): Parcelable? = null

    private companion object {
        const val BEHAVIOR_RESUME_ONLY_CURRENT = 1
    }
}
