package testing

import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * What Android's media session service does and Robolectric does not: a media controller's transport
 * commands reach the callback of the session its token names. Tests and the start harness that drive a
 * player through its controls name both shadows in their @Config.
 */
object MediaSessionHost {
    /** The app's sessions that take commands (those given a callback), newest last. */
    private val sessions = mutableListOf<MediaSession>()

    @Implements(MediaSession::class)
    class Sessions : ShadowMediaSession() {
        @RealObject
        private lateinit var session: MediaSession

        @Implementation
        protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            synchronized(sessions) { sessions += session }
            reflector(SessionReflector::class.java, session).setCallback(callback, handler)
        }

        @ForType(MediaSession::class)
        interface SessionReflector {
            @Direct
            fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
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
