/*
 * Plays Widevine-protected streams through ExoPlayer. A token from gatlingRepository.getDrmToken
 * supplies a license URL for an HttpMediaDrmCallback. That callback and a FrameworkMediaDrm build
 * a DefaultDrmSessionManager, which createMediaSource passes along with the token's
 * mediaLocatorUrl. The callback, session manager and last prepared source live across calls and
 * are all cleared in releaseVideo. The session manager exists only after createPlayerInstance has
 * run with a context that carries a drmToken, so createMediaSource hands over null before that.
 * resume reuses the cached source through setLastMediaSourceToPlayer rather than rebuilding it.
 */
package fi.pridarel.player2.players.content

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.players.businesslogic.PridarelPlayerErrorEvent
import fi.pridarel.player2.players.domain.LoadContext

import io.reactivex.Single

internal class DRMExoContentPlayer(context: Context,
                                   exoPlayerInitHelper: ExoPlayerInitHelper,
                                   pridarelEnv: PridarelEnv,
                                   private val gatlingRepository: GatlingRepository
) : AbstractExoContentPlayer(context, exoPlayerInitHelper, pridarelEnv) {

    /**
     * Reports true while either the cached source or the session manager is missing; releaseVideo
     * clears both, so after any release this is true again.
     */
    override fun needToRefreshPlaybackTokens(): Boolean {
        return currentMediaSource == null || drmSessionManager == null
    }

    override val tokenProvider: ContentPlayerTokenProvider = object : ContentPlayerTokenProvider {
        override fun reloadTokensForLoadContext(oldLoadContext: LoadContext): Single<out ContentPlayerTokenReloadResult> {
            // Invalid content fails at once without contacting gatlingRepository.
            if(!oldLoadContext.mediaXml.isValidContent()) {
                return Single.just(ContentPlayerTokenReloadResult.Failed)
            }
            // Only the first emitted token is used; an empty stream or any error becomes Failed
            // through onErrorReturn, so the Single never errors, and a valid token is copied in
            // with only drmToken replaced.
            return gatlingRepository.getDrmToken(oldLoadContext.mediaXml)
                    .firstOrError()
                    .flatMap { drmToken ->
                        if (drmToken.isValid)
                            Single.just(ContentPlayerTokenReloadResult.Success(oldLoadContext.copy(drmToken = drmToken)))
                        else Single.just(ContentPlayerTokenReloadResult.Failed)
                    }
                    .onErrorReturn { ContentPlayerTokenReloadResult.Failed }
        }
    }

    /**
     * Built in createPlayerInstance and released in releaseVideo; createMediaSource hands it to
     * each DRM source it builds.
     */
    private var drmSessionManager: DefaultDrmSessionManager? = null
    /**
     * Bound to the license URL of the drmToken seen when it was created, and rebuilt only after
     * releaseVideo nulls it, so a newer token's URL is not picked up before that.
     */
    private var drmCallback: HttpMediaDrmCallback? = null
    /**
     * The last source given to preparePlayerWithMediaSource, reused by setLastMediaSourceToPlayer
     * instead of rebuilding.
     */
    private var currentMediaSource: MediaSource? = null

    override fun createPlayerInstance(loadContext: LoadContext) {
        val loadControl = if (isPlayingVideo()) videoLoadControl else audioLoadControl

        // A second call without releaseVideo in between reports an error and leaves the existing
        // player untouched.
        if (player != null) {
            errorEvents.onNext(PridarelPlayerErrorEvent(
                    PlayerErrorEvent.Type.PlaybackError,
                    "Reinitializing same DRM player again. Release contentplayer before calling this again"))
            return
        }

        if (drmCallback == null) {
            // The !! requires the load context to carry a drmToken here; the user agent falls back
            // to an empty string when the http.agent property is unset.
            val drmLicenseUrl = loadContext.drmToken!!.widevineLicenseUrl
            drmCallback = HttpMediaDrmCallback(drmLicenseUrl, DefaultHttpDataSourceFactory(System.getProperty("http.agent") ?: ""))
        }

        // On devices without Widevine the exception is reported and the method returns before any
        // player is built, so player stays null.
        val mediaDRM = try {
            FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)
        } catch (unsupportedEx: UnsupportedDrmException) {
            errorEvents.onNext(PridarelPlayerErrorEvent(
                    PlayerErrorEvent.Type.PlaybackError,
                    "Failed to init DRM scheme. Device is not capable of playing Widevine.",
                    unsupportedEx))
            null
        } ?: return

        // The property is set on the same instance the provider lambda below returns, so the
        // forced level applies to the sessions the manager opens.
        if (pridarelEnv.options.videoCompatibilityForceDRMLevel3) {
            mediaDRM.setPropertyString("securityLevel", "L3")
        }

        if (drmSessionManager == null) {
            drmSessionManager = DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID) { mediaDRM }
                    .setSessionKeepaliveMs(350000)
                    .build(drmCallback!!)
            // The release call in releaseVideo is the counterpart of this prepare.
            drmSessionManager?.prepare()
        }

        val renderersFactory = exoPlayerInitHelper.renderersFactory
        player = SimpleExoPlayer.Builder(context, renderersFactory)
                .setLoadControl(loadControl)
                .setTrackSelector(exoPlayerInitHelper.trackSelector)
                .build()
        player?.addListener(this)

        //Set muted-state
        player?.volume = if(loadContext.muted) 0f else 1f

        DevLog.i(TAG(), "Player instance ready")
    }

    override fun resume() {
        DevLog.i(TAG(), "resume")

        // Read before setLastMediaToPlayerIfNeeded, so the live check sees the state from before
        // any media reset.
        val prog = progressNow()
        // When this returns true the remaining steps are skipped; only on false does resume seek a
        // live stream, set up the view and scaling, and start playback.
        if(!setLastMediaToPlayerIfNeeded()) {
            // if live stream, check if window is seekable and if we were at default position
            if (prog.live && prog.max == 0L) {
                player?.seekToDefaultPosition()
            }
            initPlayerViewIfNeeded()
            setVideoScaling(expandedState)
            if(player?.playWhenReady != true) {
                player?.playWhenReady = true
            }
        }
    }


    override fun setLastMediaSourceToPlayer() {
        DevLog.i(TAG(), "Resetting mediasource")
        val loadContext = latestLoadContext
        // There are three cases. A cached source with valid content is prepared again as is.
        // Otherwise, a drmToken lets a fresh source be built, reported as NonFatal. With neither,
        // a PlaybackError is sent. For example, right after releaseVideo currentMediaSource is
        // null, so a context with a drmToken takes the second branch.
        if(currentMediaSource != null && loadContext.mediaXml.isValidContent()) {
            val mediaSource = currentMediaSource!!
            preparePlayerWithMediaSource(mediaSource)
            player?.playWhenReady = true

            if(loadContext.mediaXml.isLive()) {
                seekLiveToStartTime(loadContext.startTime)
            } else {
                seekVodToStartTime(loadContext.startTime)
            }
        } else if(loadContext.drmToken != null) {
            errorEvents.onNext(PridarelPlayerErrorEvent(PlayerErrorEvent.Type.NonFatal,
                    "DRM: Falling back to possibly invalid mediasource"))
            // This uses the current drmSessionManager, which is null if createPlayerInstance has
            // not run since releaseVideo.
            val mediaSource = createMediaSource(loadContext)
            preparePlayerWithMediaSource(mediaSource)
            player?.playWhenReady = true

            if(loadContext.mediaXml.isLive()) {
                seekLiveToStartTime(loadContext.startTime)
            } else {
                seekVodToStartTime(loadContext.startTime)
            }
        } else {
            errorEvents.onNext(PridarelPlayerErrorEvent(PlayerErrorEvent.Type.PlaybackError,
                    "DRM: No valid last media available"))
        }
    }

    override fun releaseVideo() {
        // super runs first, then the DRM state is dropped so the next createPlayerInstance builds
        // a new callback and session manager from the token it is then given.
        super.releaseVideo()
        currentMediaSource = null
        drmCallback = null
        drmSessionManager?.release()
        drmSessionManager = null
    }

    override fun createMediaSource(loadContext: LoadContext): MediaSource {
        // Requires a drmToken; its mediaLocatorUrl is the stream address.
        val mediaUri = Uri.parse(loadContext.drmToken!!.mediaLocatorUrl)
        return createMediaSource(loadContext, mediaUri, this.drmSessionManager)
    }

    override fun preparePlayerWithMediaSource(mediaSource: MediaSource) {
        // Stored before preparing so setLastMediaSourceToPlayer can reuse it; the true argument
        // resets the playback position.
        currentMediaSource = mediaSource
        player?.setMediaSource(currentMediaSource!!, true)
        player?.prepare()
        DevLog.i(TAG(), "mediasource ready")
    }
}
