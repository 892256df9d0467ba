/*
 * Bridges a MediaSessionCompat and audio-focus changes to RxJava subjects, so callers subscribe to
 * resume, pause, stop and volume events instead of handling callbacks. initMediaSession must run
 * first: it stores the session, installs the callback that forwards play, pause and stop, and
 * looks up the AudioManager. Each focus change updates the private audioFocus state, and
 * handleAudioFocus then turns that state into either a pause event or a volume level.
 * giveUpAudioFocus abandons focus only from FOCUSED and resets the state on a granted result.
 */
package fi.pridarel.googlecast.mediasession

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat

import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.googlecast.service.PlayerControlService

import io.reactivex.subjects.PublishSubject

class NativeMediaManager {
    /**
     * PublishSubject delivers only to current subscribers, so events emitted before a subscription
     * are lost.
     */
    val mediaSessionResumeEvents = PublishSubject.create<Unit>()
    val mediaSessionPauseEvents = PublishSubject.create<Unit>()
    val mediaSessionStopEvents = PublishSubject.create<Unit>()
    val audioFocusSetVolumeEvents = PublishSubject.create<Float>()

    val TAG = NativeMediaManager::class.java.simpleName

    /**
     * Starts with no focus; it changes only through focus callbacks and a granted abandon.
     */
    private var audioFocus = MyAudioFocus.NO_FOCUS_NO_DUCK

    /**
     * Each call creates a new listener; only the one last stored in latestAudioFocusListener acts,
     * and the others return early.
     */
    fun audioFocusChangeListener(): AudioManager.OnAudioFocusChangeListener {
        return object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {

                if (this != latestAudioFocusListener) {
                    /* This is not the most recent listener, so this is an old one. */
                    return
                }

                // Other codes, such as a transient gain, leave the state unchanged but still reach
                // handleAudioFocus below.
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        DevLog.d(TAG, "lost audio focus")
                        audioFocus = MyAudioFocus.NO_FOCUS_NO_DUCK
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        DevLog.d(TAG, "lost audio focus, can duck")
                        audioFocus = MyAudioFocus.NO_FOCUS_CAN_DUCK
                    }
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        DevLog.d(TAG, "gained audio focus")
                        audioFocus = MyAudioFocus.FOCUSED
                        // Gain records FOCUSED and asks subscribers to resume; handleAudioFocus
                        // then also emits full volume 1.0.
                        mediaSessionResumeEvents.onNext(Unit)
                    }
                }
                handleAudioFocus()
            }
        }
    }
    private lateinit var latestAudioFocusListener: AudioManager.OnAudioFocusChangeListener

    private var audioManager: AudioManager? = null
    lateinit var mediaSession: MediaSessionCompat

    fun initMediaSession(context: PlayerControlService, mediaSessionCompat: MediaSessionCompat) {
        DevLog.d(TAG, "Initializing")
        mediaSession = mediaSessionCompat
        mediaSession.setCallback(initMediaSessionCallback())
        // The nullable cast leaves audioManager null if the service is unavailable, and
        // abandonAudioFocus then returns null.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    /**
     * Maps the state to one event: pause for NO_FOCUS_NO_DUCK, volume 0.1 for NO_FOCUS_CAN_DUCK,
     * and volume 1.0 for FOCUSED.
     */
    fun handleAudioFocus() {
        if (audioFocus == MyAudioFocus.NO_FOCUS_NO_DUCK) {
            /* If we don't have audio focus and can't duck, we have to pause */
            DevLog.d(TAG, "has no focus and hence will pause()")
            mediaSessionPauseEvents.onNext(Unit)
        } else {
            if (audioFocus == MyAudioFocus.NO_FOCUS_CAN_DUCK) {
                /* We'll be allowed to continue playing, but at a lower volume */
                DevLog.d(TAG, "playing with ducked volume because we don't have full focus")
                // For example, a loss that allows ducking followed by a gain emits 0.1 and then
                // 1.0.
                audioFocusSetVolumeEvents.onNext(0.1f)
            } else {
                /* Full focus: restore the normal volume */
                audioFocusSetVolumeEvents.onNext(1.0f)
            }
        }
    }

    fun giveUpAudioFocus() {
        DevLog.d(TAG, "giving up audio focus")
        val audioFocusState = audioFocus

        /* We can only give up focus if we have it */
        if (audioFocusState == MyAudioFocus.FOCUSED) {
            // With no AudioManager the result is null and the method returns without touching the
            // state.
            val focusResult: Int = abandonAudioFocus() ?: return

            // On any other result the state stays FOCUSED.
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResult) {
                audioFocus = MyAudioFocus.NO_FOCUS_NO_DUCK
                DevLog.d(TAG, "gave up audio focus")
            }
        }
    }

    @Suppress("DEPRECATION")
    fun abandonAudioFocus(): Int? {
        // A fresh listener is stored as the latest before abandoning, which silences every earlier
        // listener.
        val audioFocusChangeListener = audioFocusChangeListener()
        latestAudioFocusListener = audioFocusChangeListener
        return audioManager?.abandonAudioFocus(audioFocusChangeListener)
    }

    fun release() {
        DevLog.d(TAG, "Release")
        if (mediaSession != null) {
            mediaSession.release()
        }
        // This changes state only if focus is currently FOCUSED.
        giveUpAudioFocus()
    }

    /**
     * Session transport commands are only forwarded as events; subscribers do the actual playback
     * change.
     */
    fun initMediaSessionCallback(): MediaSessionCompat.Callback {
        return object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                mediaSessionResumeEvents.onNext(Unit)
            }

            override fun onPause() {
                mediaSessionPauseEvents.onNext(Unit)
            }

            override fun onStop() {
                mediaSessionStopEvents.onNext(Unit)
            }
        }
    }

    /* Represents the existing audio focus state. */
    enum class MyAudioFocus {
        NO_FOCUS_NO_DUCK,  // we don't have audio focus, and can't duck
        NO_FOCUS_CAN_DUCK, // we don't have focus, but can play at a low volume ("ducking")
        FOCUSED            // we have full audio focus
    }

}
