/*
 * Acts as one tab's container page: it shows the tab's root fragment, and any pages opened later,
 * in its child fragment manager, remembering the back-stack id of the first stacked replace as the
 * point to pop back to. create builds it with the root fragment and the tab id in its arguments,
 * onCreate reads the id back, and onCreateView places the root fragment. Back presses are offered
 * to visible nested TabFragments first, then pop this tab's own stack.
 */
package fi.selbenix.common.ui.tabbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import fi.selbenix.common.R

open class TabFragment : Fragment(), TabVisibility {
    private var fragment: Fragment? = null
    private var rootId: Int? = null
    var tabId: Int? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when no arguments were set.
        tabId = arguments?.getInt(arg_tab)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.richie_tab_fragment, container, false)
        fragment?.let {
            // The root page is placed without the back stack, so popping never removes it; the
            // field is set only by create and is not saved, so a page re-created by the system
            // skips this.
            replaceFragment(it, false)
        }

        return view
    }

    /**
     * @param addToBackStack Whether the fragment replace should be added to the back stack.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.tab_fragment_container, fragment)
        if (addToBackStack) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.addToBackStack(null)
        }
        // commit returns a back-stack id only when addToBackStack was called and a negative value
        // otherwise. For example, placing the root returns -1 and is ignored, while the first
        // openFragment then returns an id that becomes rootId.
        val rootId = transaction.commit()
        if (this.rootId == null && rootId >= 0) {
            this.rootId = rootId
        }
    }

    fun popToRoot() {
        val rootId = rootId ?: return
        // The inclusive pop removes the root entry and everything above it, leaving the root page;
        // clearing rootId lets the next stacked replace record a new root.
        childFragmentManager.popBackStackImmediate(rootId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        this.rootId = null
    }

    /**
     * This method will try to see if any of the pages in the tab will handle the back press
     * first.
     */
    fun onBackPressed(): Boolean {
        val fragmentManager = childFragmentManager
        if (handleBackPressed(fragmentManager)) {
            return true
        }
        if (userVisibleHint && fragmentManager.backStackEntryCount > 0) {
            // Popping the last entry returns to the root page, so no root id remains to pop to.
            if (fragmentManager.backStackEntryCount == 1) {
                rootId = null
            }
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    override fun onTabDidBecomeVisible() {
        // Use the first nested fragment of the tab
        val fragment = try {
            // Falls back to the stored root fragment if reading the child fragments throws.
            childFragmentManager.fragments.firstOrNull()
        } catch (e: Exception) {
            // Fall back to the root page
            this.fragment
        }
        (fragment as? TabVisibility)?.onTabDidBecomeVisible()
        fragment?.onResume()
    }

    override fun onDestroy() {
        fragment = null
        super.onDestroy()
    }

    companion object {
        private const val arg_tab = "tab"

        // Lets visible tab fragments handle a back button press
        fun handleBackPressed(fragmentManager: FragmentManager): Boolean {
            // Back presses are left unhandled while LibraryVisibilityTracker.isLibraryVisible is
            // false.
            if (!LibraryVisibilityTracker.isLibraryVisible) return false
            for (fragment in fragmentManager.fragments) {
                if (fragment == null || !fragment.isVisible) continue
                // Each visible TabFragment's onBackPressed first calls this on its own child
                // manager, so the innermost visible tab gets the first chance to handle the press.
                if (fragment is TabFragment && fragment.onBackPressed()) {
                    return true
                }
            }
            return false
        }

        fun create(fragment: Fragment, tab: ITab): TabFragment {
            val tabFragment = TabFragment()
            tabFragment.fragment = fragment
            val tabBundle = Bundle()
            tabBundle.putInt(arg_tab, tab.id)
            tabFragment.arguments = tabBundle
            return tabFragment
        }
    }
}
