/*
 * Builds the cast route controller dialog from the hosting activity, which must implement
 * GoogleCastManagerProvider or the unchecked cast throws. Subclasses can swap the dialog through
 * the factory method.
 */
package fi.pridarel.googlecast.mediaroute

import android.content.Context
import android.os.Bundle

import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment

import fi.pridarel.googlecast.casting.GoogleCastManagerProvider

open class PridarelMediaRouteControllerDialogFragment : MediaRouteControllerDialogFragment() {

    override fun onCreateControllerDialog(context: Context,
                                          savedInstanceState: Bundle?): MediaRouteControllerDialog {

        val dialog = onCreatePridarelRouteControllerDialog(
            context,
            lifecycleActivity as GoogleCastManagerProvider
        )
        // This runs after the factory call, so volume control stays off even for dialogs returned
        // by overrides.
        dialog.setVolumeControlEnabled(false)

        return dialog
    }

    /**
     * The default passes the provider's cast manager and compact-mode flag to the dialog.
     */
    open fun onCreatePridarelRouteControllerDialog(context: Context,
                                                  googleCastManagerProvider: GoogleCastManagerProvider)
        : PridarelMediaRouteControllerDialog {

        return PridarelMediaRouteControllerDialog(
            context,
            googleCastManagerProvider.getGoogleCastManager(),
            googleCastManagerProvider.isCompactMode
        )
    }

}
