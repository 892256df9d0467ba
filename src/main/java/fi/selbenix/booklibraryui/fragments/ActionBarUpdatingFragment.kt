/*
 * Shows or hides the custom action bar container in the fragment's layout. When the bar is shown,
 * it asks the controller's action bar provider to fill it with the subclass's id and title. The
 * bar is set up once when the view is created and again each time the controller calls the
 * registered listener. The listener is added in onViewCreated and removed only in onDestroy, so a
 * callback that arrives while there is no view does nothing.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.R

abstract class ActionBarUpdatingFragment : BookLibraryListeningFragment() {
    /**
     * Subclasses override this with true to set the container to GONE instead of handing it to the
     * provider.
     */
    open val isActionBarHidden = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateActionBar(view)
        BookLibraryController.addActionBarUpdateListener(actionBarUpdateListener)
    }

    override fun onDestroy() {
        BookLibraryController.removeActionBarUpdateListener(actionBarUpdateListener)
        super.onDestroy()
    }

    /**
     * This is the listener's entry point, and it does nothing while the fragment has no view.
     */
    private fun updateActionBar() {
        view?.let {
            updateActionBar(it)
        }
    }

    /**
     * If the layout has no view with the container id, neither branch changes anything.
     */
    private fun updateActionBar(view: View) {
        if (isActionBarHidden) {
            view.findViewById<ViewGroup>(R.id.booklibrary_custom_action_bar)?.let {
                it.visibility = View.GONE
            }
        } else {
            view.findViewById<ViewGroup>(R.id.booklibrary_custom_action_bar)?.let {
                it.visibility = View.VISIBLE
                // With no provider the container is still made visible, but nothing fills it.
                actionBarProvider?.actionBar(
                    actionBarId,
                    actionBarTitle,
                    it,
                    it.findViewById(R.id.booklibraryui_custom_action_bar),
                )
            }
        }
    }

    /**
     * Held in a field so that the same instance is given to both add and remove.
     */
    private val actionBarUpdateListener = object : ActionBarUpdateListener {
        override fun onShouldUpdateActionBar() {
            updateActionBar()
        }
    }

    /**
     * Looked up on every access, so a provider set later is used at the next update.
     */
    private val actionBarProvider: ActionBarProvider?
        get() = BookLibraryController.getActionBarProvider()

    abstract val actionBarId: Int?

    abstract val actionBarTitle: String?

    internal interface ActionBarUpdateListener {
        fun onShouldUpdateActionBar()
    }
}
