/*
 * Base screen for a list of tags, where subclasses supply the segment that owns the tag data and
 * adapter, and decide how tags are refreshed. onCreateView inflates the layout, binds the
 * logged-in and has-tags flags as primitive observables, and wires the login and no-tags buttons.
 * The binding is held only between onCreateView and onDestroyView. Each onResume attaches a fresh
 * adapter from the segment and then refreshes, and each onPause detaches the segment, so the
 * segment is attached only while the fragment is resumed.
 */
package fi.hs.android.tag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenravo.android.runInUi
import com.fenravo.android.extensions.ifContext
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.database.Database
import fi.hs.android.tag.databinding.TagFragmentBinding
import fi.hs.android.tag.koin.DelegateProvider
import info.ljungqvist.yaol.android.primitive
import org.koin.android.ext.android.inject

abstract class AbstractTagsFragment : SnapFragment() {
    private var binding: TagFragmentBinding? = null

    val componentProvider: ComponentProvider by inject()

    val db: Database by inject()
    val delegateProvider: DelegateProvider by inject()
    val safeLoginManager: SafeLoginManager by inject()
    val safe: Safe by inject()

    abstract val tagsSegment: AbstractTagsSegment

    abstract fun refreshTags()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = TagFragmentBinding.inflate(inflater, container, false)

        // The flags and listeners are set only inside the ifContext block, but the binding is
        // stored and its root returned whether or not that block runs.
        ifContext { context ->
            binding.run {
                loggedIn = safe.isLoggedInObservable.primitive()
                hasTags = tagsSegment.hasTags.primitive()
                // The check uses is, so it also holds inside any subclass of
                // SuggestedTagsActivity.
                inSuggestedTagsActivity = activity is SuggestedTagsActivity

                loginButton.setOnClickListener {
                    safeLoginManager.openLogin(context, SafeViewType.DirectLogin)
                }
                noTagsButton.setOnClickListener {
                    // The segment is reloaded with false before the suggested tags screen is
                    // opened, and that start is handed to runInUi rather than made directly.
                    tagsSegment.reload(false)

                    runInUi {
                        context.startActivity(componentProvider.createSuggestedTagsActivity(context))
                    }
                }
                recyclerView.apply {
                    layoutManager = LinearLayoutManager(context)
                    addItemDecoration(DividerDecoration(context))
                }
            }
        }

        this.binding = binding
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        binding?.run {
            // A new adapter is requested on every resume, to match the detach done in onPause.
            recyclerView.adapter = tagsSegment.adapter()
        }
        refreshTags()
    }

    override fun onPause() {
        tagsSegment.detach()
        super.onPause()
    }

    override fun onDestroyView() {
        // Dropping the binding here releases the destroyed view hierarchy.
        binding = null
        super.onDestroyView()
    }

    override fun smoothScrollToTop() {
        // Does nothing while there is no view: before onCreateView stores a binding or after
        // onDestroyView clears it.
        binding?.recyclerView?.smoothScrollToPosition(0)
    }
}
