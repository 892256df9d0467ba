/*
 * Full-screen video activity that takes a video id from its intent, fetches that video's media XML
 * on the first resume and loads it into whichever player is current. A subject holds the current
 * player, which is either the local player or the cast manager, and it switches when cast state
 * changes, handing content and position across. Player error events become toast messages and log
 * entries. Lifecycle callbacks are pushed into a subject that other components read through the
 * provider interfaces. The toolbar slides in and out as the video controls' visibility changes.
 */
package fi.hs.android.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.Toast
import com.fenravo.android.intentInt
import fi.hs.android.common.databinding.SnapBindingActivity
import fi.hs.android.video.databinding.VideoActivityBinding
import fi.hs.android.video.koin.VideoControls
import fi.pridarel.core.base.rx2.ActivityLifecycleProvider
import fi.pridarel.core.base.rx2.ActivityLifecycleProvider.Lifecycle
import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.utils.PlayerErrorEvent
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.googlecast.casting.GoogleCastManager
import fi.pridarel.googlecast.casting.GoogleCastManagerProvider
import fi.pridarel.player2.fragments.PlayerEnvironmentProvider
import fi.pridarel.player2.players.domain.ContentStartTime
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.PridarelPlayer
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import org.koin.android.ext.android.inject

/**
 * Implements the three provider interfaces by returning its injected environment, repository and
 * cast manager, plus a player subject and the lifecycle stream.
 */
class VideoActivity : SnapBindingActivity<VideoActivityBinding>(VideoActivityBinding::inflate), PlayerEnvironmentProvider,
    ActivityLifecycleProvider, GoogleCastManagerProvider {

    private val internalGatlingRepository: GatlingRepository by inject()

    private val castManager: GoogleCastManager by inject()

    private val pridarelEnv: PridarelEnv by inject()

    private val videoControls: VideoControls by inject()

    /**
     * Holds the error, cast-state and media subscriptions; cleared in onDestroy.
     */
    private var disposables = CompositeDisposable()
    /**
     * A plain field that is not saved in the bundle, so a recreated activity fetches the media
     * again.
     */
    private var mediaRequested = false
    /**
     * Starts at CREATE so early subscribers receive a state at once; onCreate pushes CREATE again,
     * which the distinctUntilChanged in getCustomLifeCycle suppresses.
     */
    private val lifecycleEvents: BehaviorSubject<Lifecycle> = BehaviorSubject.createDefault(Lifecycle.CREATE)

    /**
     * Created lazily on first use in onCreate; the activity itself is the first two constructor
     * arguments.
     */
    private val playerImpl by lazy {
        PridarelPlayerImpl(
            this,
            this,
            pridarelEnv,
            internalGatlingRepository
        )
    }

    /**
     * Starts as the local player; bindGoogleCastActive swaps it between castManager and
     * playerImpl, and onResume loads into whatever it holds.
     */
    private val currentPlayer: DefaultValueSubject<PridarelPlayer> by lazy {
        DefaultValueSubject.create(playerImpl)
    }

    /**
     * Falls back to 0 when there is no toolbar, so the hide animation then moves nothing.
     */
    private val toolbarHeight: Float
        get() = toolbar?.height?.toFloat() ?: 0F

    /**
     * Immersive sticky full screen; reapplied whenever the window regains focus.
     */
    private fun setSystemUiVisibility() {
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                .or(View.SYSTEM_UI_FLAG_FULLSCREEN).or(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            )
    }

    override val isCompactMode: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSystemUiVisibility()

        lifecycleEvents.onNext(Lifecycle.CREATE)

        // Containers are handed to the player before initialize() is called.
        binding.playerView.run {
            playerImpl.providePlayerContainers(adOverlay, contentContainer)
        }
        playerImpl.initialize()

        castManager.configureMediaRouteButton(binding.root, R.id.cast)

        // After recreation the fragment manager restores the controls fragment itself, so adding
        // it again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.controlsFragment, SnapPlayerControlsFragment())
                .commitNowAllowingStateLoss()
        }

        // Each change first cancels any running toolbar animation; a cancelled
        // ViewPropertyAnimator skips its end action, so a pending hide cannot run after a show.
        // Hiding happens only when the action bar is showing: the toolbar slides up by its height
        // and the bar hides when the slide ends.
        videoControls.visibilityObservable.runAndOnChangeOnMain { visible ->
            if (visible) {
                supportActionBar?.show()
                toolbar?.let {
                    it.animate().cancel()
                    it.animate().translationY(0F).start()
                }
            } else if (supportActionBar?.isShowing == true) {
                toolbar?.let {
                    it.animate()?.cancel()
                    it.animate()?.apply {
                        translationY(-toolbarHeight)
                        withEndAction {
                            supportActionBar?.hide()
                        }
                        start()
                    }
                }
            }
        }.closeOnDestroy(this)

        videoControls.programNameObservable.runAndOnChangeOnMain {
            // The program name becomes the toolbar's back title.
            useToolbarAsBack(it)
        }.closeOnDestroy(this)

        bindLogExceptions()
        bindGoogleCastActive()
    }

    private fun bindLogExceptions() {
        // switchMap drops the previous player's exceptions once the current player changes, so
        // errors come only from the active one. The error branch only logs, and the stream ends
        // after it.
        disposables += currentPlayer
            .asObservable()
            .switchMap { it.exceptions }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { error ->
                    showError(playerErrorToShownMessage(intent.videoId, error))
                },
                { e ->
                    logger.warn(e) { "player exception" }
                }
            )
    }

    private fun bindGoogleCastActive() {
        // On true the cast manager becomes current and receives the local content, and the local
        // video is released after that subscription is made. On false the local player becomes
        // current and takes over the cast content, if there is any.
        disposables += castManager.isActive()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it) {
                        currentPlayer.onNext(castManager)
                        loadCurrentAppMediaToChromecast()
                        playerImpl.releaseVideo()
                    } else {
                        currentPlayer.onNext(playerImpl)
                        loadGoogleCastMediaToApp()
                    }
                },
                { e ->
                    logger.warn(e) { "castManager.isActive exception" }
                }
            )
    }

    private fun loadCurrentAppMediaToChromecast() {
        // take(1) on both streams makes combineLatest emit once, after each has produced a value.
        // That emission loads the cast device from the local progress's current value.
        disposables += Observables.combineLatest(
            playerImpl.currentContent.take(1),
            playerImpl.currentContentProgress.take(1)
        )
            .subscribe(
                { (mediaXml, progress) ->
                    castManager.load(
                        LoadContext(
                            mediaXml,
                            ContentStartTime.DateTimeTimestamp(progress.current)
                        )
                    )
                },
                { e -> logger.warn(e) { "loadCurrentAppMediaToChromecast exception" } }
            )
    }

    private fun loadGoogleCastMediaToApp() {
        // When there is no cast status (null) nothing changes; otherwise the local player loads it
        // and the cast manager releases its video.
        castManager.getLatestContentStatus()?.let {
            playerImpl.load(it)
            castManager.releaseVideo()
        }
    }

    override fun onResume() {
        super.onResume()

        castManager.startListening()

        lifecycleEvents.onNext(Lifecycle.RESUME)

        // Runs on the first resume only, so the media is fetched and loaded once. videoId is -1
        // when the intent lacks the extra.
        if (mediaRequested) return
        mediaRequested = true
        // For videoId 123, the path segment 123 and the query v=3 are added to the configured base
        // URL.
        val gatlingUrl = Uri.parse(getString(R.string.video_media_xml_url)).buildUpon()
            .appendPath(intent.videoId.toString())
            .appendQueryParameter("v", "3")
            .build().toString()

        // Loads into currentPlayer.value, so content fetched while casting goes to the cast
        // manager. Playback starts at offset 0 and begins automatically.
        disposables += internalGatlingRepository.getMediaXml(gatlingUrl)
            .subscribe(
                { content ->
                    currentPlayer.value.load(
                        LoadContext(
                            content,
                            ContentStartTime.OffsetFromStart(0L),
                            autostart = true
                        )
                    )
                },
                { e -> logger.warn(e) { "getMediaXml exception" } }
            )
    }

    override fun onPause()
    {
        // The local player is paused before the superclass call; the cast player is not paused
        // here.
        lifecycleEvents.onNext(Lifecycle.PAUSE)
        playerImpl.pause()
        super.onPause()
    }

    override fun onDestroy()
    {
        super.onDestroy()

        // Subscriptions are cleared before the player is released, and DESTROY is the last
        // lifecycle event sent.
        disposables.clear()
        playerImpl.release()
        lifecycleEvents.onNext(Lifecycle.DESTROY)
    }

    override fun onStop()
    {
        lifecycleEvents.onNext(Lifecycle.STOP)
        super.onStop()
    }

    override fun onStart()
    {
        super.onStart()
        lifecycleEvents.onNext(Lifecycle.START)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?)
    {
        super.onCreate(savedInstanceState, persistentState)
        // Covers the persistable-state variant of onCreate, which also reports CREATE.
        lifecycleEvents.onNext(Lifecycle.CREATE)
    }

    override fun onRestart()
    {
        super.onRestart()
        lifecycleEvents.onNext(Lifecycle.RESTART)
    }

    /**
     * Every branch logs the cause together with the videoId. Forbidden and NotFound share the
     * network-load text. Geoblocked shows the event's own message, or an empty toast when that
     * message is null. Any other type gets the generic text.
     */
    private fun playerErrorToShownMessage(videoId: Int, event: PlayerErrorEvent): String =
        when (event.type) {
            PlayerErrorEvent.Type.Forbidden -> {
                logger.error(event.cause) { "Forbidden, videoId: $videoId" }
                getString(R.string.generic_contentNetworkLoadError_description)
            }
            PlayerErrorEvent.Type.NotFound -> {
                logger.error(event.cause) { "Not found, videoId: $videoId" }
                getString(R.string.generic_contentNetworkLoadError_description)
            }
            PlayerErrorEvent.Type.Geoblocked -> {
                logger.error(event.cause) { "Geoblocked, videoId: $videoId, message: ${event.message}" }
                event.message ?: ""
            }
            else -> {
                logger.error(event.cause) { "Player error ${event.type}, videoId: $videoId, message: ${event.message}" }
                getString(R.string.generic_error_description)
            }
        }

    private fun showError(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    companion object {
        // Extension property stored as an int extra on the Intent; it reads -1 when the extra is
        // absent.
        var Intent.videoId by intentInt(-1)

        fun createIntent(context: Context, videoId: Int) =
            Intent(context, VideoActivity::class.java).apply {
                this.videoId = videoId
                // NEW_TASK lets the intent start the activity from a context that is not an
                // activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }

    override fun getGoogleCastManager(): GoogleCastManager = castManager

    override fun getEnvironment(): PridarelEnv = pridarelEnv

    override fun getPlayer(): DefaultValueSubject<PridarelPlayer> = DefaultValueSubject.create(playerImpl)

    /**
     * Repeated equal events, such as the double CREATE, reach subscribers once.
     */
    override fun getCustomLifeCycle(): Observable<Lifecycle> = lifecycleEvents.distinctUntilChanged()

    override fun getGatlingRepository(): GatlingRepository = internalGatlingRepository

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied because the system can clear immersive flags while another window holds focus.
        if (hasFocus)
            setSystemUiVisibility()
    }

    override fun onLongBackground() {
        super.onLongBackground()
        // Finishes the activity when the base class reports a long background.
        finish()
    }
}
