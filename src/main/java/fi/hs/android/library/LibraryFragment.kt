/*
 * Fragment that hosts the book library interface inside its own layout through an injected
 * controller. createFragment stores the title and initial tab through argument delegates. Later,
 * onCreateView reads them to show the library in the inflated container, using the child fragment
 * manager. While the fragment is started, it is registered in the shared settings. Back presses
 * and activity restores are handed to the controller.
 */
package fi.hs.android.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.fenravo.android.extensions.BackPressedHandler
import com.fenravo.android.extensions.argumentEnum
import com.fenravo.android.extensions.argumentString
import com.fenravo.android.extensions.findParent

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.library.databinding.LibraryViewBinding
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.Tab

import org.koin.android.ext.android.inject

class LibraryFragment: SnapFragment(), BackPressedHandler {
    val controller: BookLibraryController by inject()
    val library: Library by inject()
    val unpersistedSettings: UnpersistedSettings by inject()

    var title by argumentString()
    var initialTab: ComponentProvider.LibraryInitialTab by argumentEnum()

    companion object {
        fun createFragment(
            title: String,
            initialTab: ComponentProvider.LibraryInitialTab,
        ): Fragment = LibraryFragment().also {
            // Set straight after construction, before the fragment is attached or its view is
            // created, which is when onCreateView reads them.
            it.title = title
            it.initialTab = initialTab
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs on every attach, before onCreateView asks the controller to show the library.
        library.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // If no AppCompatActivity is found among the context's parents, the controller is not
        // called and the container stays empty.
        val binding = LibraryViewBinding.inflate(inflater, container, false)
        val libraryFragmentContainer = binding.layout

        (inflater.context.findParent { this is AppCompatActivity } as? AppCompatActivity)
            ?.let { activity ->
                controller.showLibraryInView(
                    activity = activity,
                    containerView = libraryFragmentContainer,
                    fragmentManager = childFragmentManager,
                    initialTab = mapToRichieTab(initialTab),
                    uiConfiguration = BookLibraryUiConfiguration(
                        title = title,
                    ),
                )
            }
        // The container is returned whether or not the library was shown in it.
        return libraryFragmentContainer
    }

    /**
     * The `when` covers every enum value without an else branch, so adding a new initial tab will
     * not compile until it is mapped here. For example, SEARCH maps to Tab.SEARCH.
     */
    fun mapToRichieTab(initialTab: ComponentProvider.LibraryInitialTab): Tab =
        when (initialTab) {
            ComponentProvider.LibraryInitialTab.FEATURED -> Tab.FEATURED
            ComponentProvider.LibraryInitialTab.LIBRARY -> Tab.LIBRARY
            ComponentProvider.LibraryInitialTab.PODCASTS -> Tab.PODCASTS
            ComponentProvider.LibraryInitialTab.ALL_BOOKS -> Tab.ALL_BOOKS
            ComponentProvider.LibraryInitialTab.SEARCH -> Tab.SEARCH
        }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so the settings hold this fragment only between start
        // and stop.
        unpersistedSettings.libraryFragments += this
    }

    override fun onStop() {
        super.onStop()
        unpersistedSettings.libraryFragments -= this
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controller.verifyViewStateAfterActivityRestore()
    }

    override fun onBackPressed(): Boolean {
        // The controller's answer is returned unchanged, so the caller sees whether the library
        // consumed the back press.
        return controller.handleBackPressed()
    }
}
