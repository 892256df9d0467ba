/*
 * Records the selected front page's id under the exception tracker's SELECTED_FRONT_PAGE key,
 * passing null for a null page.
 */
package fi.hs.android.front

import com.fenravo.android.state.ExceptionTracker
import com.fenravo.android.state.tracker
import fi.hs.android.common.api.config.RemoteConfig.Page

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityTrackSelectedPage(page: Page?) =
    tracker.setKey(ExceptionTracker.Keys.SELECTED_FRONT_PAGE, page?.id)
