/*
 * Calls VideoUtils' static helpers with hand-built Video objects and a plain activity. It checks
 * the intents they return, the section views sent through a fake Analytics, and the offline toast.
 * The fake records the second argument of every sendSectionView call into sent, so an empty list
 * shows nothing was reported.
 */
package fi.hs.android.video

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.model.Video
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.video.VideoActivity.Companion.videoId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.fakeBy

/**
 * How an article's video is opened (VideoUtils.openVideo): the in-app player with the video's
 * crossbow id, nothing for ids the player can't use, and a toast with no intent when offline.
 */
@RunWith(RobolectricTestRunner::class)
class VideoUtilsTest {

    private val sent = mutableListOf<String>()
    /**
     * fakeBy routes every Analytics call through this lambda. Only sendSectionView is recorded, by
     * its argument at index 1, and every call returns null.
     */
    private val analytics = fakeBy<Analytics> { name, args ->
        if (name == "sendSectionView") sent += args[1].toString()
        null
    }

    /**
     * Only crossbowId and url vary between tests. The id, thumbnail and title are fixed.
     */
    private fun video(crossbowId: String?, url: String? = null) = object : Video() {
        override val id = "v1"
        override val crossbowId = crossbowId
        override val thumbnail: BoaPicture? = null
        override val title = "Maalin hetki"
        override val url = url
    }

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun anArticleVideoOpensTheInAppPlayerWithItsCrossbowId() {
        val intent = VideoUtils.openVideo(activity, video("3301234"), analytics)!!

        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals(3301234, intent.videoId)
        // Masks the flags so only NEW_TASK is compared, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // the opening is reported as a section view named after the video and the video section
        assertEquals(listOf("Maalin hetki - ${activity.getString(R.string.video_main_title)}"), sent)
    }

    @Test
    fun aZeroMissingOrNonNumericCrossbowIdGivesNoPlayerIntent() {
        // A zero, null or non-numeric id gives no intent. openVideo with a null id also sends no
        // section view.
        assertNull(VideoUtils.getRuutuPlayerIntent(activity, video("0")))
        assertNull(VideoUtils.getRuutuPlayerIntent(activity, video(null)))
        assertNull(VideoUtils.getRuutuPlayerIntent(activity, video("abc")))
        assertNull(VideoUtils.openVideo(activity, video(null), analytics))
        assertEquals(emptyList<String>(), sent)
    }

    @Test
    fun theExternalPlayerGetsAVideoTypeOnlyForMp4Urls() {
        val mp4 = VideoUtils.getExternalAppIntent(video(null, "http://127.0.0.1/v/clip.mp4"))!!
        assertEquals(Intent.ACTION_VIEW, mp4.action)
        assertEquals("video/*", mp4.type)
        val page = VideoUtils.getExternalAppIntent(video(null, "http://127.0.0.1/v/clip"))!!
        assertNull(page.type)
        assertEquals("http://127.0.0.1/v/clip", page.dataString)
        assertNull(VideoUtils.getExternalAppIntent(video(null, null)))
    }

    @Test
    fun offlineTheVideoIsNotOpenedAndAToastTellsWhy() {
        // Airplane mode on in Settings.Global is the offline condition here. openVideo must then
        // return null, show the toast and report nothing.
        Settings.Global.putInt(activity.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)

        assertNull(VideoUtils.openVideo(activity, video("3301234"), analytics))
        assertEquals(activity.getString(R.string.generic_noNetworkConnectionWhenPlayingVideo_description), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), sent)
    }
}
