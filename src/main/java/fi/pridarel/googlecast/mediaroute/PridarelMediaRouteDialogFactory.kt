package fi.pridarel.googlecast.mediaroute

import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

/**
 * Makes the Cast button open the project's own controller dialog.
 */
class PridarelMediaRouteDialogFactory : MediaRouteDialogFactory() {
    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment =
        PridarelMediaRouteControllerDialogFragment()
}
