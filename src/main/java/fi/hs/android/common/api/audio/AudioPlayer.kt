/*
 * Defines an audio player whose playback state is published through a mutable yaol observable,
 * with duration and position given as Duration values and seeking done by relative amounts or to
 * an absolute position.
 */
package fi.hs.android.common.api.audio

import com.fenravo.android.time.Duration

import info.ljungqvist.yaol.MutableObservable

interface AudioPlayer {

	enum class State {
		STOPPED, PREPARING, PLAYING, PAUSED, COMPLETED, ERROR, RELEASED
	}

	val stateObservable: MutableObservable<State>
	val duration: Duration
	val currentPosition: Duration

	fun play()
	fun pause()

	/**
	 * Fast forward by [amount]
	 */
	fun fastForward(amount: Duration)

	/**
	 * Rewind by [amount]
	 */
	fun rewind(amount: Duration)

	/**
	 * Seek to [position]
	 */
	fun seek(position: Duration)

	fun release()

	fun createAudioSource(): AudioSource

}
