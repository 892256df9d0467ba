/*
 * Plays content that needs no DRM, fetching a playlist token only for token-auth media that is
 * neither an audiobook nor a podcast. createMediaSource then takes its URL from that token, while
 * audiobooks and podcasts have their own source builders and audiobooks their own seek. No source
 * is cached: setLastMediaSourceToPlayer rebuilds one from latestLoadContext on each call.
 * createPlayerInstance keeps an existing player and only updates its volume. Position
 * discontinuities are forwarded with the current window index.
 */
package fi.pridarel.player2.players.content

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource

import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.players.PositionDiscontinuityEvent
import fi.pridarel.player2.players.businesslogic.PridarelPlayerErrorEvent
import fi.pridarel.player2.players.domain.LoadContext

import io.reactivex.Single

internal class NormalExoContentPlayer(context: Context,
                                      exoPlayerInitHelper: ExoPlayerInitHelper,
                                      pridarelEnv: PridarelEnv,
                                      private val gatlingRepository: GatlingRepository
) : AbstractExoContentPlayer(context, exoPlayerInitHelper, pridarelEnv) {

    override val tokenProvider: ContentPlayerTokenProvider = object : ContentPlayerTokenProvider {
        override fun reloadTokensForLoadContext(oldLoadContext: LoadContext): Single<out ContentPlayerTokenReloadResult> {
            // Invalid content fails immediately; valid content that needs no token, including
            // every audiobook and podcast, succeeds with the context unchanged and no network
            // call.
            return if(oldLoadContext.mediaXml.isValidContent()) {
                if (contentRequiresTokenProtection(oldLoadContext)) {
                    // Only the first emitted token is used; empty streams and errors map to
                    // Failed, and a valid token replaces streamToken in the copied context.
                    gatlingRepository.getPlaylistToken(oldLoadContext.mediaXml)
                            .firstOrError()
                            .flatMap { token ->
                                if (token.isValid)
                                    Single.just(ContentPlayerTokenReloadResult.Success(oldLoadContext.copy(streamToken = token)))
                                else
                                    Single.just(ContentPlayerTokenReloadResult.Failed)
                            }
                            .onErrorReturn { ContentPlayerTokenReloadResult.Failed }
                } else {
                    Single.just(ContentPlayerTokenReloadResult.Success(oldLoadContext))
                }
            } else Single.just(ContentPlayerTokenReloadResult.Failed)
        }

        // For example, an audiobook whose needsTokenAuth is true still gets false here.
        fun contentRequiresTokenProtection(context: LoadContext): Boolean {
            val mediaXml = context.mediaXml
            return mediaXml.needsTokenAuth() && !mediaXml.isAudioBook() && !mediaXml.isPodcast()
        }
    }

    override fun needToRefreshPlaybackTokens(): Boolean {
        // Podcasts never refresh; all other content does, even when no token is needed, in which
        // case the reload just passes the context through.
        return !latestLoadContext.mediaXml.isPodcast()
    }


    override fun resume() {
        DevLog.i(TAG(), "resume")

        // Read before setLastMediaToPlayerIfNeeded, so the live check sees the state from before
        // any media reset.
        val prog = progressNow()
        // Unlike the DRM player, the result is ignored, so the seek, view setup and play steps run
        // either way.
        setLastMediaToPlayerIfNeeded()
        // if live stream, check if window is seekable and if we were at default position
        if (prog.live && prog.max == 0L) {
            player?.seekToDefaultPosition()
        }

        // View setup is deferred through contentContainer.post and skipped entirely while
        // contentContainer is null.
        contentContainer?.post {
            initPlayerViewIfNeeded()
        }

        setVideoScaling(expandedState)
        if(player?.playWhenReady != true) {
            player?.playWhenReady = true
        }
    }


    override fun setLastMediaSourceToPlayer() {
        val loadContext = latestLoadContext
        if (loadContext.mediaXml.isValidContent()) {
            // A new source is built from latestLoadContext on every call.
            val mediaSource = createMediaSource(loadContext)
            preparePlayerWithMediaSource(mediaSource)
            player?.playWhenReady = true
            if (loadContext.mediaXml.isLive()) {
                seekLiveToStartTime(loadContext.startTime)
            } else if(loadContext.mediaXml.isAudioBook()) {
                // The audiobook seek takes the whole context rather than just startTime.
                seekSuplaPlusBookToStartTime(loadContext)
            } else {
                seekVodToStartTime(loadContext.startTime)
            }
        } else {
            errorEvents.onNext(PridarelPlayerErrorEvent(PlayerErrorEvent.Type.PlaybackError,
                    "No valid last media available"))
        }
    }

    override fun createMediaSource(loadContext: LoadContext): MediaSource {
        val mediaXml = loadContext.mediaXml
        val streamToken = loadContext.streamToken

        // The audiobook and podcast checks come first, so needsTokenAuth is only consulted for
        // other content.
        return if (mediaXml.isAudioBook()) {
            createSuplaPlusMediaSource(loadContext)
        } else if (mediaXml.isPodcast()) {
            createPodcastMediaSource(loadContext)
        } else {
            // With token auth the URL comes from streamToken, otherwise from playlistUrl; if auth
            // is needed but streamToken is null, mediaUrl is empty, so a PlaybackError is reported
            // and a source is still built from the parsed blank value.
            val mediaUrl = if (mediaXml.needsTokenAuth()) streamToken?.url ?: ""
            else mediaXml.playlistUrl
            if (mediaUrl.isBlank()) errorEvents.onNext(PridarelPlayerErrorEvent(PlayerErrorEvent.Type.PlaybackError,
                    "Playlist Url is blank"))
            val mediaUri = Uri.parse(mediaUrl)
            createMediaSource(loadContext, mediaUri, null)
        }
    }

    override fun preparePlayerWithMediaSource(mediaSource: MediaSource) {
        // The source is not stored; the true argument resets the playback position.
        player?.setMediaSource(mediaSource, true)
        player?.prepare()
    }

    override fun createPlayerInstance(loadContext: LoadContext) {
        val loadControl = if (isPlayingVideo()) videoLoadControl else audioLoadControl

        // An existing player is kept and only its volume changes, so repeated calls are allowed,
        // unlike in the DRM player.
        if (player == null) {
            player = SimpleExoPlayer.Builder(context, exoPlayerInitHelper.renderersFactory)
                    .setTrackSelector(exoPlayerInitHelper.trackSelector)
                    .setLoadControl(loadControl)
                    .build()

            player?.addListener(this)
        }

        //Set muted-state
        player?.volume = if(loadContext.muted) 0f else 1f
    }

    override fun onPositionDiscontinuity(reason: Int) {
        // The window index is -1 when no player exists.
        positionDiscontinuity.onNext(PositionDiscontinuityEvent(reason, player?.currentWindowIndex ?: -1))
    }
}
