/*
 * Shows the saved-articles page as a news feed with two extra overlays: a login prompt while the
 * user is logged out, and an empty-state view while logged in with no items. Both overlays follow
 * `safe.isLoggedInObservable`, and the empty state also follows the adapter's item count. They are
 * added in onViewCreated after the base class has set up its binding. Every load on this page runs
 * as forced.
 */
package fi.hs.android.saved

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.news.NewsFragment
import fi.hs.android.saved.databinding.SavedNoContentFragmentBinding
import fi.hs.android.saved.databinding.SavedNotLoggedInFragmentBinding
import info.ljungqvist.yaol.android.primitive
import org.koin.android.ext.android.inject

class SavedFragment : NewsFragment() {

    val safeLoginManager: SafeLoginManager by inject()

    companion object {
        fun createFragment(pageId: String) = NewsFragment.setArguments(SavedFragment(), pageId, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context
        val binding = binding
        // The overlays are added only when both context and binding exist; otherwise the page
        // shows the plain feed.
        if (context != null && binding != null) {
            addSavedInfoLayout(context, binding.frameInternalLayout, binding.swipeRefreshContent)
        }
    }

    fun addSavedInfoLayout(context: Context, frameInternalLayout: ViewGroup, swipeRefreshContent: ViewGroup) {
        val isLoggedInObservable = safe.isLoggedInObservable

        val stubBinding = SavedNotLoggedInFragmentBinding.inflate(layoutInflater, frameInternalLayout, false).apply {
            // The stub is visible exactly while the user is not logged in.
            showLogin = isLoggedInObservable.map { loggedIn -> !loggedIn }.primitive()
            loginButton.setOnClickListener { safeLoginManager.openLogin(context, SafeViewType.DirectLogin) }
        }
        // Index 0 puts the stub first among the children, above the list.
        frameInternalLayout.addView(stubBinding.root, 0)

        val contentStubBinding = SavedNoContentFragmentBinding.inflate(layoutInflater, swipeRefreshContent, false).apply {
            // With loggedIn true and 0 items the empty state shows; a logged-out user with 0 items
            // sees only the login stub.
            noSavedArticles = isLoggedInObservable.join(newsAdapter.itemCountObservable) { loggedIn, itemCount ->
                loggedIn && itemCount == 0
            }.primitive()
        }
        swipeRefreshContent.addView(contentStubBinding.root, 0)
    }

    override fun load(forced: Boolean) {
        // The forced argument is ignored, so every call loads as forced.
        super.load(true)
    }
}
