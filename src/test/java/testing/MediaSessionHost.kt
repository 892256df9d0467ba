package testing

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * What Android's media session service does and Robolectric does not: a media controller's transport
 * commands reach the callback of the session its token names, and the session's metadata and playback
 * state reach the controllers of its token (their callbacks, getMetadata and getPlaybackState). Tests and
 * the start harness that drive a player through its controls name the three shadows in their @Config.
 */
object MediaSessionHost {
    /** The app's sessions that take commands (those given a callback), newest last. */
    private val sessions = mutableListOf<MediaSession>()
    /** The controllers made for a session's token, newest last. */
    private val controllers = mutableListOf<MediaController>()

    @Implements(MediaSession::class)
    class Sessions : ShadowMediaSession() {
        @RealObject
        private lateinit var session: MediaSession

        @Implementation
        protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            synchronized(sessions) { sessions += session }
            reflector(SessionReflector::class.java, session).setCallback(callback, handler)
        }

        var latestMetadata: MediaMetadata? = null
        var latestState: PlaybackState? = null

        @Implementation
        protected fun setMetadata(metadata: MediaMetadata?) {
            reflector(SessionReflector::class.java, session).setMetadata(metadata)
            latestMetadata = metadata
            controllersOf(session).forEach { it.executeOnMetadataChanged(metadata) }
        }

        @Implementation
        protected fun setPlaybackState(state: PlaybackState?) {
            reflector(SessionReflector::class.java, session).setPlaybackState(state)
            latestState = state
            controllersOf(session).forEach { it.executeOnPlaybackStateChanged(state) }
        }

        private fun controllersOf(session: MediaSession) = synchronized(controllers) {
            controllers.filter { it.sessionToken == session.sessionToken }.map { Shadow.extract<ShadowMediaController>(it) }
        }

        @ForType(MediaSession::class)
        interface SessionReflector {
            @Direct
            fun setCallback(callback: MediaSession.Callback?, handler: Handler?)

            @Direct
            fun setMetadata(metadata: MediaMetadata?)

            @Direct
            fun setPlaybackState(state: PlaybackState?)
        }
    }

    /** A controller starts with its session's metadata and playback state, as it asks the session for them. */
    @Implements(MediaController::class)
    class Controllers : ShadowMediaController() {
        @RealObject
        private lateinit var controller: MediaController

        @Implementation
        override fun __constructor__(context: Context?, token: MediaSession.Token?) {
            super.__constructor__(context, token)
            synchronized(controllers) { controllers += controller }
            val session = synchronized(sessions) { sessions.lastOrNull { it.sessionToken == token } } ?: return
            Shadow.extract<Sessions>(session).let { setMetadata(it.latestMetadata); setPlaybackState(it.latestState) }
        }
    }

    @Implements(MediaController.TransportControls::class)
    class Controls {
        @RealObject
        private lateinit var controls: MediaController.TransportControls

        private fun send(command: String, vararg args: Any?) {
            val controller = controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls) as MediaController
            val session = synchronized(sessions) { sessions.lastOrNull { it.sessionToken == controller.sessionToken } } ?: return
            val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
            stub.javaClass.methods.first { it.name == command && it.parameterCount == args.size + 3 }
                .invoke(stub, RuntimeEnvironment.getApplication().packageName, 0, 0, *args)
        }

        @Implementation protected fun play() = send("onPlay")
        @Implementation protected fun pause() = send("onPause")
        @Implementation protected fun seekTo(position: Long) = send("onSeekTo", position)
        @Implementation protected fun sendCustomAction(action: String, args: Bundle?) = send("onCustomAction", action, args)
    }
}
