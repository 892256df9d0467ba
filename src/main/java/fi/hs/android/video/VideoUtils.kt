/*
 * Picks how a video is opened: a network check comes first, then a resource flag chooses between
 * the in-app player (keyed by a numeric crossbow id) and an external VIEW intent (keyed by the
 * video URL). When an intent is built, an analytics section view is sent. When no intent can be
 * built, an error is logged and a dialog is shown. When offline, a toast is shown and null is
 * returned.
 */
package fi.hs.android.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.fenravo.android.extensions.isAirplaneModeOn
import com.fenravo.android.extensions.isNetworkConnectionAvailable
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.model.Video
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.snapShow
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

internal object VideoUtils {
    /**
     * Delegates to openVideo, so it also shows the toast or dialog and sends analytics, not just
     * builds an intent.
     */
    fun createOpenVideoIntent(activity: Activity, video: Video, analytics: Analytics) = openVideo(activity, video, analytics)

    fun isConnectedToNetwork(context: Context) = !context.isAirplaneModeOn() && context.isNetworkConnectionAvailable()

    fun openVideo(activity: Activity, video: Video, analytics: Analytics): Intent? {
        // Counts as online only when airplane mode is off and a network connection is available.
        return if (isConnectedToNetwork(activity)) {
            getVideoIntent(activity, video)
                ?.apply { sendOpenVideoEvent(activity, analytics, video.title.orEmpty()) }
                .also { intent -> if (intent == null) {
                    logger.error { "Could not create intent for video $video" }
                    alertDialogBuilder(activity) {
                        setTitle(R.string.video_main_title)
                        setPositiveButton(android.R.string.ok, null)
                    }.snapShow()
                } }
        } else {
            Toast.makeText(activity, R.string.generic_noNetworkConnectionWhenPlayingVideo_description, Toast.LENGTH_LONG).show()
            // Returns null after the toast, so the caller has nothing to start.
            null
        }
    }

    fun getVideoIntent(context: Context, video: Video) =
        when (useRuutuPlayer(context)) {
            true -> getRuutuPlayerIntent(context, video)
            false -> getExternalAppIntent(video)
        }

    fun getRuutuPlayerIntent(context: Context, video: Video): Intent? =
        video.crossbowId.crossbowIdToInt()?.let { VideoActivity.createIntent(context, it) }

    fun getExternalAppIntent(video: Video) =
        video.url?.let {
            Intent(Intent.ACTION_VIEW)
                .apply {
                    if (it.contains(".mp4")) {
                        setDataAndType(Uri.parse(it), "video/*")
                    } else data = Uri.parse(it)
                }
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    // Zero is not a valid crossbow id
    fun String?.crossbowIdToInt(): Int? = this?.toIntOrNull()?.takeIf { it != 0 }

    fun sendOpenVideoEvent(activity: Activity, analytics: Analytics, videoTitle: String) {
        val sectionTitle = activity.getString(R.string.video_main_title)
        // The screen name is "<title> - <section>", so an empty title yields " - <section>". The
        // section list always has one element.
        analytics.sendSectionView(activity, "$videoTitle - $sectionTitle", EventType.Appear, null, listOfNotNull(sectionTitle))
    }

    fun useRuutuPlayer(context: Context) = context.resources.getBoolean(R.bool.use_ruutu_player)
}
