/*
 * Abstract base for player errors; subclasses pass one Type category plus a message and optional
 * cause.
 */
package fi.pridarel.core.base.utils

abstract class PlayerErrorEvent(val type: Type, message: String, e: Throwable?) : Throwable(message, e) {
	enum class Type {
		NotFound,
		StreamNotReady,
		Forbidden,
		BadRequest,
		Geoblocked,
		MidStreamCheckStopPlayback,
		PlaybackError,
		NonFatal,
		RecoverableDataSourceError,
		BufferingForLongTime,
		Casting
	}
}
