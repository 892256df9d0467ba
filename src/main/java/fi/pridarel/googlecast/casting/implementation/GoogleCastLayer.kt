/*
 * Connects the app's player to a Chromecast receiver over one custom message namespace. init
 * stores the callbacks, builds the route selector, obtains the Cast session manager and starts
 * parsing incoming messages. startListeningCastSession attaches the session listener and, for an
 * already connected session, runs syncAndSetupCurrentCastSession. That method stores the session,
 * registers the receiver callback that feeds raw strings into messages, and requests a status.
 * Incoming JSON is parsed on a new thread and routed by its "type" field to the stored callbacks.
 * Outgoing commands built by GoogleCastEvents are sent only while a session is stored, and
 * failures go to googleCastExceptions instead of being thrown.
 */
package fi.pridarel.googlecast.casting.implementation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultTransform
import com.google.android.gms.common.api.Status
import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.core.base.utils.GoogleCastException
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.googlecast.R
import fi.pridarel.googlecast.mediaroute.PridarelMediaRouteDialogFactory
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.MediaIdentifier
import fi.pridarel.player2.players.domain.PlayerState
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.IOException

class GoogleCastLayer(val context: Context, val env: PridarelEnv, val isSupla: Boolean): RxLifecyclable() {

	companion object {
		// Custom message channel shared with the Chromecast receiver
		private const val MESSAGE_NAMESPACE = "urn:x-cast:fi.ruutu.chromecast"
	}

	/**
	 * Builds every outgoing message string; its results are only handed to sendMessage or
	 * sendMessageWithCallback.
	 */
	val events = GoogleCastEvents()
	/**
	 * As a BehaviorSubject it replays the latest receiver payload to each new subscriber, so a
	 * second subscription would parse that message again.
	 */
	val messages = BehaviorSubject.create<String>()

	private lateinit var mediaRouter: MediaRouter
	private lateinit var mediaRouteSelector: MediaRouteSelector

	/**
	 * These are assigned only in init, so invoking any of them before init throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var onStatus: ((CastStatus) -> Unit)
	lateinit var onError: ((JsonNode) -> Unit)
	lateinit var onPrerollsPlayed: (() -> Unit)
	lateinit var onStoppedCasting: (() -> Unit)
	lateinit var onNoContentOnChromecast: (() -> Unit)

	/**
	 * Set by syncAndSetupCurrentCastSession; while null, sendMessage drops messages and teardown
	 * does nothing.
	 */
	private var currentCastSession: CastSession? = null
	/**
	 * Stays null when Play services are unavailable or the Cast context fails, which turns
	 * startListeningCastSession into a no-op.
	 */
	private var sessionManager: SessionManager? = null
	/**
	 * Keeps the shared listener from being added to the session manager more than once.
	 */
	private var sessionManagerListenerAttached: Boolean = false
	private val googleCastSessionManagerListener = GoogleCastSessionManagerListener(this)

	val active = DefaultValueSubject.create(false)
	val googleCastExceptions = PublishSubject.create<GoogleCastException>()
	val googleCastGTMEvents = PublishSubject.create<Unit>()

	/**
	 * Needs initializeMediaRouter to have run first, or the lateinit mediaRouter throws.
	 */
	fun configureMediaSession(mediaSession: MediaSessionCompat) {
		mediaRouter.setMediaSessionCompat(mediaSession)
	}

	fun init(onError: (JsonNode) -> Unit,
			 onStatus: (CastStatus) -> Unit,
			 onPrerollsPlayed: () -> Unit,
			 onStoppedCasting: () -> Unit,
			 onNoContentOnChromecast: () -> Unit
	) {
		this.onStatus = onStatus
		this.onError = onError
		this.onPrerollsPlayed = onPrerollsPlayed
		this.onStoppedCasting = onStoppedCasting
		this.onNoContentOnChromecast = onNoContentOnChromecast
		this.initializeMediaRouter()
		this.initSessionManager()
		this.initBindMessages()
	}

	fun initBindMessages() {
		// Schedulers.newThread moves parsing off the receiver callback's thread, so the onStatus,
		// onError and other callbacks run on that background thread, not the main thread.
		unsubscribeOnDestroy(
			messages
				.observeOn(Schedulers.newThread())
				.subscribe {
					parseMessage(it)
				}
		)
	}

	fun initializeMediaRouter() {
		mediaRouter = MediaRouter.getInstance(context.applicationContext)

		// Only routes that support the cast app id read from resources are offered.
		mediaRouteSelector = MediaRouteSelector.Builder().addControlCategory(
			CastMediaControlIntent.categoryForCast(
				context.resources.getString(
					R.string.google_cast_app_id)
			)
		).build()
	}

	fun configureMediaRouteButton(mediaRouteButton: MediaRouteButton) {
		// A button configured before init gets no selector but still gets the dialog factory and
		// click listener.
		if (this::mediaRouteSelector.isInitialized) {
			mediaRouteButton.setRouteSelector(mediaRouteSelector)
		}

		mediaRouteButton.dialogFactory = PridarelMediaRouteDialogFactory()
		mediaRouteButton.setOnClickListener {
			googleCastGTMEvents.onNext(Unit)
		}
	}

	fun startListeningCastSession() {
		// Does nothing until initSessionManager has obtained a manager.
		if (!sessionManagerListenerAttached && sessionManager != null) {
			sessionManager?.addSessionManagerListener(googleCastSessionManagerListener)
			this.sessionManagerListenerAttached = true
			with(sessionManager) {
				val session = sessionManager?.currentSession
				// A session already connected before the listener was attached is set up here
				// instead of waiting for a listener callback.
				if (session?.isConnected == true) {
					active.onNext(true)
					syncAndSetupCurrentCastSession()
				}
			}
		}
	}

	fun initSessionManager() {
		try {
			val playServiceStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)

			// Any status other than SUCCESS is reported, and sessionManager stays null.
			if (playServiceStatus == ConnectionResult.SUCCESS) {
				sessionManager = CastContext.getSharedInstance(context).sessionManager
			} else {
				googleCastExceptions.onNext(GoogleCastException("Google play services error $playServiceStatus", true))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			googleCastExceptions.onNext(GoogleCastException("Failed to initSessionManager", true, e))
		}
	}

	fun syncAndSetupCurrentCastSession() {
		currentCastSession = sessionManager?.currentCastSession

		currentCastSession?.let {
			setSessionMessageReceiver()

			// The status request goes out after the receiver callback is registered, so the reply
			// is not missed.
			sendStatusMessage()
		}
	}

	fun setSessionMessageReceiver() {
		try {
			currentCastSession?.setMessageReceivedCallbacks(MESSAGE_NAMESPACE) { _, _, message ->
				messages.onNext(message)
			}
		} catch (e: IOException) {
			// If the callback cannot be registered, the session is ended, because without it no
			// status would arrive.
			googleCastExceptions.onNext(GoogleCastException("Exception while setMessageReceiver", true, e))
			teardown()
		}
	}

	fun teardown() {
		if (currentCastSession != null) {
			// Posted to the main looper because teardown can be reached from the parsing thread,
			// and MediaRouter must be used on the main thread; currentCastSession itself is not
			// cleared here.
			Handler(Looper.getMainLooper()).post {
				sessionManager?.endCurrentSession(true)
				// Routing goes back to the default route before the app is told casting stopped.
				mediaRouter.selectRoute(mediaRouter.defaultRoute)
				onStoppedCasting.invoke()
			}
		}
	}

	fun parseMessage(messageString: String) {

		DevLog.v(TAG, "parseMessage: $messageString thread: ${Thread.currentThread()}")

		val mapper = ObjectMapper()
		try {
			val event = mapper.readTree(messageString)
			// A missing "type" reads as an empty string and falls into the unknown-type branch;
			// matching ignores case.
			val type = event.path("type").asText()

			when {
				"player-status".equals(type, true) -> parsePlayerStatus(event)
				"player-event".equals(type, true) -> 				parsePlayerEvent(event)
				"player-error".equals(type, true) -> {
					parseErrorEvent(event)
				}
				"player-change-media".equals(type, true) -> {
					parseChangeMediaEvent()
				}
				"preroll-played".equals(type, true) -> {
					parsePrerollPlayedEvent()
				}
				else -> {
					googleCastExceptions.onNext(GoogleCastException("Unknown type $type", true))
				}
			}
		} catch (e: IOException) {
			googleCastExceptions.onNext(GoogleCastException("Exception while parseMessage", true, e))
		}
	}

	fun parseChangeMediaEvent() {

	}

	fun parsePlayerEvent(event: JsonNode) {

		// Numeric media ids are regular media; otherwise it is a podcast episode or a book id
		val eventDataObject = event.path("data")

		// Example: mediaId "123" gives MediaIdIdentifier(123); "abc" with mediaType open_podcast
		// gives a podcast episode id; a missing mediaId, or one beyond Int range such as
		// "3000000000", throws and becomes a book id.
		val mediaId = try {
			MediaIdentifier.MediaIdIdentifier(
				Integer.parseInt(
					eventDataObject.path("mediaId").asText("")
				)
			)
		} catch (nfe: NumberFormatException) {
			if (eventDataObject.path("mediaType").asText("") == "open_podcast") {
                MediaIdentifier.PodcastEpisodeIdIdentifier(eventDataObject.path("mediaId").asText(""))
			} else {
				MediaIdentifier.BookIdIdentifier(eventDataObject.path("mediaId").asText(""))
			}
		}
		val isLive: Boolean = eventDataObject.path("isLive").asBoolean(false)
		val state = eventDataObject.path("state").asText("")
		// Null when the adBreak type is absent, and that null is what marks the event as content
		// rather than an ad.
		val adBreakType = eventDataObject.path("adBreak").path("type").asText(null)
		val isAd = adBreakType != null

		// ENDED and SEEKING ignore the ad flag, and any unrecognised state is shown as paused.
		val playerState = when(state) {
			"PAUSED" -> {
				if (isAd) {
					PlayerState.PausedAd
				} else {
					PlayerState.PausedContent
				}
			}
			"PLAYING" -> {
                if (isAd) {
                    PlayerState.PlayingAd
                } else {
                    PlayerState.PlayingContent
                }
			}
			"ENDED" -> PlayerState.EndedContent
			"LOADING" -> {
                if (isAd) {
                    PlayerState.BufferingAd
                } else {
                    PlayerState.BufferingContent
                }
			}
			"SEEKING" -> PlayerState.BufferingContent
			else -> {
                if (isAd) {
                    PlayerState.PausedAd
                } else {
                    PlayerState.PausedContent
                }
			}
		}

		val duration = eventDataObject.path("duration").asDouble(0.0)
		// Clamped so progress never exceeds duration: currentTime 125.5 with duration 120 gives
		// 120, which becomes 120000 ms below.
		val currentTime = Math.min(eventDataObject.path("currentTime").asDouble(0.0), duration)

		// Seconds become truncated milliseconds, for example 12.3456 s becomes 12345.
		val progress = Progress(
			(currentTime * 1000).toLong(),
			(duration * 1000).toLong(),
			isLive
		)

		val ad = if (adBreakType != null) {
            // valueOf matches enum names exactly, so an unknown or differently cased type is
            // reported and falls back to preroll.
            var type = Ad.AdType.preroll
            try {
               type = Ad.AdType.valueOf(adBreakType)
            } catch (e: IllegalArgumentException) {
				googleCastExceptions.onNext(GoogleCastException("Exception while parseMessage", true, e))
            }

			// The id joins the type name and break index, such as "preroll0"; ad duration reuses
			// progress.max in ms, while total and played durations are whole seconds times 1000;
			// only sponsroll sets the sponsor flag.
			Ad(
                "${type.name}${eventDataObject.path("adBreak").path("index").asInt(0)}",
                type,
                progress.max.toInt(),
                eventDataObject.path("adBreak").path("totalDuration").asInt(0) * 1000,
                eventDataObject.path("adBreak").path("playedDuration").asInt(0) * 1000,
                false,
                type == Ad.AdType.sponsroll,
                true
            )
        } else {
            null
        }

		val status = CastStatus(
			mediaId,
			playerState,
			progress,
			ad
		)

		onStatus(status)
	}

	fun parsePlayerStatus(event: JsonNode) {
		// Only an explicit JSON null counts; an absent mediaId is a missing node whose isNull is
		// false.
		val mediaId = event.path("mediaId")
		if (mediaId.isNull) {
			onNoContentOnChromecast()
		}
	}

	fun parsePrerollPlayedEvent() {
		onPrerollsPlayed()
	}

	fun parseErrorEvent(event: JsonNode) {
		onError(event)
	}

    fun load(parameters: LoadContext) {
        try {
			sendMessage(
				events.loadEvent(
					parameters,
					env,
					isSupla
				)
			)
        } catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while load", true, e))
        }
    }

	fun sendRemoveAndTearDown() {
		try {
			// teardown runs once the remove send succeeds, fails or cannot be sent; sendRemove
			// also invokes the callback itself when it throws.
			sendRemove {
				teardown()
			}
		} catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while stopPlayback", true, e))
			teardown()
		}
	}

	fun sendMessage(message: String) {
		// Without a stored session the message is dropped without any report.
		if (currentCastSession != null) {
			DevLog.d(TAG, "sendMessage: $message")
			try {
				val pendingResult = sendMessageWithCallback(message)

				// Only a delivered but unsuccessful status is reported here; the transformed
				// result is discarded.
				pendingResult?.then(object : ResultTransform<Status, Result>() {
					override fun onSuccess(status: Status): PendingResult<Result>? {
						if (!status.isSuccess) {
							googleCastExceptions.onNext(GoogleCastException("Exception sendMessage failed", true))
						}
						return null
					}
				})

			} catch (e: Exception) {
				googleCastExceptions.onNext(GoogleCastException("Exception while sendMessage ", true, e))
			}
		}
	}

	fun sendMessageWithCallback(message: String): PendingResult<Status>? {
		return currentCastSession?.sendMessage(MESSAGE_NAMESPACE, message)
	}

	fun sendStatusMessage() {
		try {
			sendMessage(events.statusEvent())
		} catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while status", true, e))
		}
	}

	fun sendResume() {
		try {
			sendMessage(events.resumeEvent())
		} catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while resume", true, e))
		}
	}

	fun sendPause() {
		try {
			sendMessage(events.pauseEvent())
		} catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while pause", true, e))
		}
	}

	fun sendRemove(callback: () -> Unit) {
		try {
			val event = events.removeEvent()
			// Add callback specifically for remove event
			val pendingResult = sendMessageWithCallback(event)

			DevLog.d(TAG, "Send remove $event")

			// With no session there is nothing to wait for, so the callback runs at once.
			if (pendingResult == null) {
				callback()
				return
			}

			pendingResult.then(object : ResultTransform<Status, Result>() {
				override fun onSuccess(status: Status): PendingResult<Result>? {
					// Report a failed send, then run the callback either way
					if (!status.isSuccess) {
						googleCastExceptions.onNext(GoogleCastException("Failed to send remove event. Chromecast will be forcefully closed.", true))
					}
					callback()
					return null
				}

				// A failed send still runs the callback, so the session is torn down either way.
				override fun onFailure(status: Status): Status {
					googleCastExceptions.onNext(GoogleCastException("Failed to send remove event. Chromecast will be forcefully closed.", true))
					callback()
					return super.onFailure(status)
				}

			})
		} catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while sendRemove", true, e))
			// Run the callback in any case
			callback()
		}
	}

	fun sendSeek(seekTargetMs: Long) {
		try {

			// Milliseconds become whole seconds by truncation: 90500 becomes 90.
			sendMessage(events.seekEvent(seekTargetMs / 1000))
		} catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while sendSeek", true, e))
		}
	}

	fun sendSeekDelta(position: Long, delta: Long) {
		// No clamping is done: 5000 plus -10000 sends -5000 ms, which becomes -5 seconds.
		sendSeek(position + delta)
	}

	fun sendSeekToLive() {
		try {
			sendMessage(events.seekToLiveEvent())
		} catch (e: Exception) {
			googleCastExceptions.onNext(GoogleCastException("Exception while sendSeekToLive", true, e))
		}
	}

	fun getSessionName(): String {
		// Empty when there is no session or no cast device.
		return currentCastSession?.castDevice?.friendlyName ?: ""
	}
}
