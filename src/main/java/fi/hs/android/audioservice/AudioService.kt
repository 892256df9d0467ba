/*
 * Plays text-to-speech article playlists and podcast URLs as a media browser service, controlled
 * by Intents that carry a Command and its extras. onStartCommand turns each Intent into a Task and
 * submits it to one single-thread executor, in arrival order. Tasks write the shared
 * AudioServiceStatus (content, playlist, index, current item, status, media position) and drive
 * the AudioPlayer. Handlers subscribed in onCreate turn those changes into notification updates,
 * MediaSession state and metadata, and position polling. Player state changes come back as
 * StatusTasks, and each completion or error either moves to the next item or ends the playlist.
 * The top-level helpers trim, join and split text at word boundaries.
 */
package fi.hs.android.audioservice

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING
import android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR
import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED

import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.MediaBrowserServiceCompat

import com.fenravo.android.FenravoUtils
import com.fenravo.android.attrToColorAttrOrRes
import com.fenravo.android.colorResToColorAttrOrRes
import com.fenravo.android.extensions.getDrawableCompat
import com.fenravo.android.intentEnum
import com.fenravo.android.intentLong
import com.fenravo.android.intentParcelableOpt
import com.fenravo.android.intentString
import com.fenravo.android.intentStringOpt
import com.fenravo.android.map
import com.fenravo.android.runInUi
import com.fenravo.android.time.Duration
import com.fenravo.android.time.milliseconds
import com.fenravo.android.time.seconds

import fi.hs.android.common.NotificationAsyncPictureLoader
import fi.hs.android.common.SnapUtils
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.toEditionIdOpt
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.audio.ArticlePlaylistItem
import fi.hs.android.common.api.audio.AudioPlayer
import fi.hs.android.common.api.audio.AudioPlayerProvider
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.AudioServiceStatus.MediaPosition
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.audio.PodcastPlaylistItem
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.audio.Status.COMPLETED
import fi.hs.android.common.api.audio.Status.ERROR
import fi.hs.android.common.api.audio.Status.IDLE
import fi.hs.android.common.api.audio.Status.PAUSED
import fi.hs.android.common.api.audio.Status.PLAYING
import fi.hs.android.common.api.audio.Status.PREPARING
import fi.hs.android.common.api.audio.TtsContent
import fi.hs.android.common.api.audio.TtsEdition
import fi.hs.android.common.api.audio.TtsFeedPage
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.StyleType
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.database.Database
import fi.hs.android.database.EditionDatabase
import fi.hs.android.database.chain
import fi.hs.android.database.whenReady
import fi.hs.android.database.boa.Edition
import fi.hs.android.database.boa.toCrumbString

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.onChangeOnMain
import info.ljungqvist.yaol.lazyWrapper

import org.koin.android.ext.android.inject

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread
import mu.KotlinLogging

class AudioService : MediaBrowserServiceCompat() {
    companion object {
        private const val NOTIFICATION_ID = 1

        /**
         * Each Intent property stores one extra through a delegate. url, pageId and pageName are
         * non-null, while the Opt variants allow a missing value to read as null.
         */
        private var Intent.url: String by intentString()
        private var Intent.title: String? by intentStringOpt()
        private var Intent.text: String? by intentStringOpt()

        private var Intent.pageId: String by intentString()
        private var Intent.pageName: String by intentString()
        private var Intent.articleId: String? by intentStringOpt()
        private var Intent.editionId: EditionId? by intentStringOpt().toEditionIdOpt()
        /**
         * The position is stored as a Long of milliseconds and mapped to a Duration both ways, so
         * a 90-second seek travels as 90000. A missing extra reads as zero.
         */
        private var Intent.position: Duration by intentLong(0L).map({ millis: Long -> millis.milliseconds }, { duration: Duration -> duration.toMilliseconds })
        /**
         * A missing duration extra reads as 15 seconds, which is 15000 ms before the mapping.
         */
        private var Intent.duration: Duration by intentLong(15.seconds.toMilliseconds).map({ millis: Long -> millis.milliseconds }, { duration: Duration -> duration.toMilliseconds })

        /**
         * Unlike the other extras, this one is public, so code outside the companion can read or
         * set it on an Intent.
         */
        var Intent.onPlaybackStartedPendingIntent: PendingIntent? by intentParcelableOpt()

        private var Intent.onPlaybackStartedBroadcastAction: String? by intentStringOpt()

        /**
         * onStartCommand maps each constant to exactly one Task type.
         */
        enum class Command {
            PLAY_ARTICLE,
            PLAY_PAGE,
            PLAY_EDITION,
            PLAY_PODCAST,
            PLAY,
            PAUSE,
            TOGGLE_PLAY_PAUSE,
            FAST_FORWARD,
            REWIND,
            NEXT,
            PREV,
            STOP,
            SEEK;
        }

        /**
         * The create* and *Intent functions only build Intents. The verb functions such as pause
         * and play also send them with startService.
         */
        fun createPlayIntent(context: Context): Intent = intent(context, Command.PLAY)
        fun createStopIntent(context: Context): Intent = intent(context, Command.STOP)
        fun createPauseIntent(context: Context): Intent = intent(context, Command.PAUSE)

        fun createSeekIntent(context: Context, position: Duration): Intent =
            intent(context, Command.SEEK).apply { this.position = position }

        fun createPodcastPlayIntent(context: Context, url: String, title: String?, text: String?): Intent =
            intent(context, Command.PLAY_PODCAST).apply {
                this.url = url
                this.title = title
                this.text = text
            }

        fun createArticleTtsPlayIntent(context: Context, articleId: String?): Intent =
            intent(context, Command.PLAY_ARTICLE).apply { this.articleId = articleId }

        /**
         * pageId must name a feed page in the remote config. If it does not, the PlayPageTask
         * constructor throws inside onStartCommand.
         */
        fun createPageTtsPlayIntent(context: Context, pageId: String, pageName: String, articleId: String?, onPlaybackStartedPendingIntent: PendingIntent?, onPlaybackStartedBroadcastAction: String?): Intent =
            intent(context, Command.PLAY_PAGE).apply {
                this.pageId = pageId
                this.pageName = pageName
                this.articleId = articleId
                this.onPlaybackStartedPendingIntent = onPlaybackStartedPendingIntent
                this.onPlaybackStartedBroadcastAction = onPlaybackStartedBroadcastAction
            }

        /**
         * A null id makes PlayEditionTask fall back to the papers page, chained through
         * PapersToEdition.
         */
        fun createEditionTtsPlayIntent(context: Context, id: EditionId?, pageName: String, articleId: String?, onPlaybackStartedPendingIntent: PendingIntent?, onPlaybackStartedBroadcastAction: String?): Intent =
            intent(context, Command.PLAY_EDITION).apply {
                this.editionId = id
                this.pageName = pageName
                this.articleId = articleId
                this.onPlaybackStartedPendingIntent = onPlaybackStartedPendingIntent
                this.onPlaybackStartedBroadcastAction = onPlaybackStartedBroadcastAction
            }

        fun pauseIntent(context: Context): Intent {
            return intent(context, Command.PAUSE)
        }

        fun pause(context: Context) {
            val intent = pauseIntent(context)
            send(intent, context)
        }

        fun playIntent(context: Context): Intent {
            return intent(context, Command.PLAY)
        }

        fun play(context: Context) {
            val intent = playIntent(context)
            send(intent, context)
        }

        /**
         * With an article id, PlayTask jumps to that article inside the current playlist instead
         * of resuming the player.
         */
        fun playIntent(context: Context, articleId: String): Intent {
            return intent(context, Command.PLAY).apply { this.articleId = articleId }
        }

        fun play(context: Context, articleId: String) {
            val intent = playIntent(context, articleId)
            send(intent, context)
        }

        fun prevIntent(context: Context): Intent {
            return intent(context, Command.PREV)
        }

        fun prev(context: Context) {
            val intent = prevIntent(context)
            send(intent, context)
        }

        fun nextIntent(context: Context): Intent {
            return intent(context, Command.NEXT)
        }

        fun next(context: Context) {
            val intent = nextIntent(context)
            send(intent, context)
        }

        fun fastForwardIntent(context: Context, duration: Duration): Intent {
            return intent(context, Command.FAST_FORWARD).apply { this.duration = duration }
        }

        fun fastForward(context: Context, duration: Duration) {
            val intent = fastForwardIntent(context, duration)
            send(intent, context)
        }

        fun rewindIntent(context: Context, duration: Duration): Intent {
            return intent(context, Command.REWIND).apply { this.duration = duration }
        }

        fun rewind(context: Context, duration: Duration) {
            val intent = rewindIntent(context, duration)
            send(intent, context)
        }

        fun togglePlayPauseIntent(context: Context): Intent {
            return intent(context, Command.TOGGLE_PLAY_PAUSE)
        }

        fun togglePlayPause(context: Context) {
            val intent = togglePlayPauseIntent(context)
            send(intent, context)
        }

        /**
         * Every factory goes through this function, so every Intent explicitly targets
         * AudioService and carries the command that onStartCommand reads.
         */
        private fun intent(context: Context, command: Command) =
            Intent(context, AudioService::class.java).apply { this.command = command }

        /**
         * This uses a plain startService. The service becomes foreground later, when PlayTask or
         * PlayPodcastTask calls startForeground.
         */
        private fun send(intent: Intent, context: Context) {
            context.startService(intent)
        }

        /**
         * Has no default value, and onStartCommand reads it from every incoming Intent.
         */
        var Intent.command: Command by intentEnum()
    }

    private var mediaPositionFuture: ScheduledFuture<*>? = null

    /**
     * Assigned in onCreate. It must not be touched before onCreate runs, or the lateinit access
     * throws.
     */
    private lateinit var mediaSession: MediaSessionCompat

    private val componentProvider: ComponentProvider by inject()
    private val audioPlayerProvider: AudioPlayerProvider by inject()
    internal val unpersistedSettings: UnpersistedSettings by inject()
    internal val settings: Settings by inject()
    private val remoteConfigComponent: Observable<RemoteConfig> by inject()
    private val remoteConfig: RemoteConfig by lazyWrapper { remoteConfigComponent }
    internal val statusService: AudioServiceStatus by inject()
    private val db: Database by inject()
    private val articleDb: ArticleDatabase by inject()
    internal val editionDb: EditionDatabase by inject()
    internal val userEntitlements: UserEntitlements by inject()
    internal val analytics: Analytics by inject()
    /**
     * Created on first use. onCreate hands it the media session before any subscription can post a
     * notification.
     */
    private val notificationHelper: AudioNotificationHelper by lazy { AudioNotificationHelper(this) }
    private val notificationManager: NotificationManagerCompat by lazy { NotificationManagerCompat.from(this) }
    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    /**
     * Created on first use, which happens in onCreate when the player's state observable is
     * subscribed.
     */
    internal val player: AudioPlayer by lazy { audioPlayerProvider.createAudioPlayer(this) }
    /**
     * Holds every subscription made in onCreate, so that onDestroy can close them all in one call.
     */
    private var subscriptions: Array<Subscription> = arrayOf()

    /**
     * Both placeholders are rendered from vector drawables once, on first use, and reused for
     * every later notification.
     */
    private val articleNotificationPlaceholderBitmap: Bitmap by lazy { getBitmapFromVectorDrawable(this, R.drawable.audio_article_notification_placeholder) }
    private val podcastNotificationPlaceholderBitmap: Bitmap by lazy { getBitmapFromVectorDrawable(this, R.drawable.audio_podcast_notification_placeholder) }

    /**
     * Tasks from onStartCommand, from player state changes and from AbstractPlayTask all queue
     * here. They run one after another in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Position polling uses its own scheduler, so a tick never waits behind queued tasks.
     */
    private val mediaPositionExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Both builders are reused for every update. setState overwrites the previous state, and
     * putString overwrites the previous value for the same key.
     */
    private val playbackStateBuilder: PlaybackStateCompat.Builder = PlaybackStateCompat.Builder()
    private val mediaMetadataBuilder: MediaMetadataCompat.Builder = MediaMetadataCompat.Builder()

    /**
     * Uses the same id as startForeground, so each notify replaces the content of the foreground
     * notification instead of adding a second one.
     */
    private fun notificationNotify(): Unit = notificationManager.notify(NOTIFICATION_ID, notificationHelper.createNotification())
    private fun notificationCancel(): Unit = notificationManager.cancel(NOTIFICATION_ID)

    /**
     * Loading runs on a new thread, so onReady is called on that thread and not on the main
     * thread.
     */
    private fun getBitmap(pictureUrl: String, onReady: (Bitmap?) -> Unit) {
        thread {
            val imageSizePx = resources.getDimensionPixelSize(R.dimen.audio_notification_image_size)
            // The pixel size from the dimension resource is passed into the remote-config URL
            // builder and also into the loader. Both therefore work at the same size.
            val pictureUrlWithSize: String = remoteConfig.picture.getFinalUrl(pictureUrl, imageSizePx)
            val notificationBitmap = NotificationAsyncPictureLoader.getNotificationBitmap(this, pictureUrlWithSize, imageSizePx)
            onReady(notificationBitmap)
        }
    }


    /**
     * The session is created and given to the notification helper before the subscriptions below,
     * because those can post notifications as soon as they are registered.
     */
    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSessionCompat(baseContext, AudioService::class.java.simpleName)
        notificationHelper.mediaSession = mediaSession

        // Each session callback goes through the companion helpers, which call startService on
        // this service. Media-button actions therefore pass through onStartCommand and the same
        // task queue as every other command.
        @Suppress("DEPRECATION")
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPause() {
                super.onPause()
                pause(this@AudioService)
            }

            override fun onPlay() {
                super.onPlay()
                play(this@AudioService)
            }

            override fun onSkipToNext() {
                super.onSkipToNext()
                next(this@AudioService)
            }

            override fun onSkipToPrevious() {
                super.onSkipToPrevious()
                prev(this@AudioService)
            }

            override fun onFastForward() {
                super.onFastForward()
                fastForward(this@AudioService, RW_FF_DURATION)
            }

            override fun onRewind() {
                super.onRewind()
                rewind(this@AudioService, RW_FF_DURATION)
            }
        })

        @Suppress("DEPRECATION")
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        // The session starts with no state, at position 0 and normal speed. Only play/pause and
        // skip to next or previous are advertised as actions.
        playbackStateBuilder.setState(STATE_NONE, 0L, 1.0f)
        playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
        mediaSession.isActive = true
        mediaSession.setPlaybackState(playbackStateBuilder.build())
        mediaSession.setMetadata(mediaMetadataBuilder.build())
        // Publishing the token lets browser clients connect to this session.
        sessionToken = mediaSession.sessionToken

        subscriptions = subscriptions +
            statusService.statusObservable.onChangeOnMain {
                // PREPARING counts as playing, so the notification shows the playing state while a
                // source is still loading.
                notificationHelper.data.isPlaying = when (it) {
                    PREPARING, PLAYING -> true
                    IDLE, PAUSED, ERROR, COMPLETED -> false
                }
                when (it) {
                    // Only PLAYING, PAUSED and ERROR repost the notification. After StopTask
                    // cancels the notification and sets COMPLETED, it is not posted again.
                    PLAYING, PAUSED, ERROR -> notificationNotify()
                    PREPARING, IDLE, COMPLETED -> Unit
                }
            } +
                statusService.statusObservable.onChangeOnMain {
                    val state = when (it) {
                        IDLE, COMPLETED -> STATE_STOPPED
                        PREPARING -> STATE_CONNECTING
                        PAUSED -> STATE_PAUSED
                        PLAYING -> STATE_PLAYING
                        ERROR -> STATE_ERROR
                    }
                    // The session always gets position 0. The live position is published only
                    // through statusService.mediaPosition.
                    playbackStateBuilder.setState(state, 0L, 1.0f)
                    mediaSession.setPlaybackState(playbackStateBuilder.build())
                } +
                statusService.currentPlaylistItemObservable.onChangeOnMain {
                    // A null item gives an empty title. The artist is always the app name.
                    mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, it?.title?.toString() ?: "")
                    mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name))
                    mediaSession.setMetadata(mediaMetadataBuilder.build())
                } +
                statusService.currentPlaylistItemObservable.onChangeOnMain {
                    // Article items get notification text and open the playlist activity. Podcast
                    // items clear the text and open the player activity.
                    when (it) {
                        is ArticlePlaylistItem -> {
                            notificationHelper.data.logoBackgroundColor = attrToColorAttrOrRes(R.attr.snap_color_brand_1)
                            notificationHelper.data.title = it.title.toString()
                            notificationHelper.data.text = it.notificationText ?: ""
                            notificationHelper.data.contentIntent = componentProvider.createAudioPlaylistActivityIntent(this)
                            notificationNotify()
                        }
                        is PodcastPlaylistItem -> {
                            notificationHelper.data.logoBackgroundColor = colorResToColorAttrOrRes(R.color.silver)
                            notificationHelper.data.title = it.title.toString()
                            notificationHelper.data.text = null
                            notificationHelper.data.contentIntent = componentProvider.createAudioPlayerActivityIntent(this)
                            notificationNotify()
                        }
                        null -> Unit
                    }
                } +
                statusService.currentPlaylistItemObservable.onChangeOnMain {
                    // When the item has a picture URL, the notification is posted once with its
                    // current bitmap and again when the loader calls back. The bitmap may be null.
                    // Items without a URL get the placeholder for their type.
                    if (it != null && it.pictureUrl != null) {
                        getBitmap(it.pictureUrl!!) { bitmap ->
                            notificationHelper.data.bitmap = bitmap
                            notificationNotify()
                        }
                    } else {
                        when (it) {
                            is ArticlePlaylistItem -> {
                                notificationHelper.data.bitmap = articleNotificationPlaceholderBitmap
                                notificationNotify()
                            }
                            is PodcastPlaylistItem -> {
                                notificationHelper.data.bitmap = podcastNotificationPlaceholderBitmap
                                notificationNotify()
                            }
                            null -> Unit
                        }
                    }
                } +
                statusService.indexObservable.onChangeOnMain {
                    // For a playlist of size 3, index 1 enables both buttons and index 2 disables
                    // next. Index -1, the value left by resetStatus, disables prev and skips the
                    // notify.
                    notificationHelper.data.nextButtonEnabled = it < statusService.playlist.size - 1
                    notificationHelper.data.prevButtonEnabled = it > 0
                    if (it != -1) {
                        notificationNotify()
                    }
                } +
                player.stateObservable.onChange {
                    // STOPPED, COMPLETED and RELEASED map to null, so they queue no StatusTask.
                    // The COMPLETED status comes only from resetStatus or from the empty-playlist
                    // path.
                    val status: Status? =
                        when (it) {
                            AudioPlayer.State.PREPARING -> PREPARING
                            AudioPlayer.State.PLAYING -> PLAYING
                            AudioPlayer.State.PAUSED -> PAUSED
                            AudioPlayer.State.ERROR -> ERROR
                            AudioPlayer.State.STOPPED, AudioPlayer.State.COMPLETED, AudioPlayer.State.RELEASED -> null
                        }
                    if (status != null) {
                        executor.submit(StatusTask(status))
                    }
                    // Errors advance the playlist just like completion does. For a playlist of
                    // size 4, index 3 queues PlaylistCompletedTask, while index 1 queues
                    // AutoNextTask, which plays index 2.
                    if (it == AudioPlayer.State.COMPLETED || it == AudioPlayer.State.ERROR) {
                        val task: Task =
                            if (statusService.index == statusService.playlist.size - 1) {
                                PlaylistCompletedTask()
                            } else {
                                AutoNextTask()
                            }
                        executor.submit(task)
                    }
                } +
                player.stateObservable.onChangeOnMain {
                    // Polling runs only while the player is PLAYING. On completion the position
                    // resets to zero, and the known duration is kept.
                    when (it) {
                        AudioPlayer.State.PLAYING -> startMediaPositionPoll()
                        AudioPlayer.State.COMPLETED -> {
                            stopMediaPositionPoll()
                            val mediaPosition: MediaPosition = statusService.mediaPosition
                            statusService.mediaPosition = MediaPosition(Duration.ZERO, mediaPosition.duration)
                        }

                        AudioPlayer.State.PAUSED, AudioPlayer.State.ERROR, AudioPlayer.State.STOPPED, AudioPlayer.State.RELEASED -> stopMediaPositionPoll()
                        AudioPlayer.State.PREPARING -> Unit
                    }
                } +
                statusService.statusObservable.onChange {
                    logger.debug { "Status: $it" }
                } +
                statusService.currentPlaylistItemObservable.onChange {
                    logger.debug { "Current playlist item: ${it?.id}" }
                }
    }

    @Synchronized
    private fun startMediaPositionPoll() {
        // Cancelling first means repeated PLAYING events restart the poll instead of stacking a
        // second one.
        stopMediaPositionPoll()
        // The first tick runs at once (delay 0), then one runs every poll interval. Each tick
        // moves to the UI thread before reading the player position.
        mediaPositionFuture = mediaPositionExecutor.scheduleAtFixedRate({
            logger.debug { "poll" }
            runInUi {
                val mediaPosition: MediaPosition = statusService.mediaPosition
                when (statusService.status) {
                    PLAYING -> {
                        statusService.mediaPosition = MediaPosition(player.currentPosition, mediaPosition.duration)
                    }
                    // A COMPLETED status pins the position to the full duration. For a 120-second
                    // item, that becomes 120 s of 120 s.
                    COMPLETED -> {
                        statusService.mediaPosition = MediaPosition(mediaPosition.duration, mediaPosition.duration)
                    }
                    PREPARING, PAUSED, IDLE, ERROR -> Unit
                }
            }
        }, 0, MEDIA_POSITION_POLL_INTERVAL.toMilliseconds, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun stopMediaPositionPoll() {
        // cancel(false) lets a tick that is already running finish, without interrupting it.
        mediaPositionFuture?.cancel(false)
        mediaPositionFuture = null
    }

    /**
     * The browse tree is empty: every parent gets a null result.
     */
    override fun onLoadChildren(parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(null)
    }

    /**
     * Every client gets the root "/". That lets clients connect and reach the session token.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) =
        MediaBrowserServiceCompat.BrowserRoot("/", null)

    /**
     * The article id must be in the current playlist for the lookup to give a valid index.
     */
    private fun play(articleId: String) {
        statusService.index = statusService.playlist.indexOfFirst { it.id == articleId }
        statusService.currentPlaylistItem = statusService.playlist[statusService.index]
        play()
    }

    /**
     * A drawable with no intrinsic size (a negative width or height) gives a 1x1 bitmap, and so
     * does a missing drawable. Otherwise the drawable is drawn at its intrinsic size.
     */
    private fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap =
        context.getDrawableCompat(drawableId)?.let { drawable ->
            val bitmap = if (drawable.intrinsicWidth < 0 || drawable.intrinsicHeight < 0) Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) else {
                Bitmap.createBitmap(drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888)
            }
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            bitmap
        }
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /**
     * shutdownNow stops polling at once. Subscriptions are closed so that no handler fires
     * afterwards. shutdown still lets tasks already queued on the executor run.
     */
    override fun onDestroy() {
        super.onDestroy()

        mediaPositionExecutor.shutdownNow()
        FenravoUtils.close(*subscriptions)
        subscriptions = arrayOf()
        executor.shutdown()
        mediaSession.release()
    }

    /**
     * The service returns START_NOT_STICKY, so after being killed it is not restarted with a null
     * Intent. A null Intent is rejected here.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            throw IllegalArgumentException("Intent must be set")
        }
        logger.info { "onStartCommand: ${intent.action}, $intent" }

        val task: Task = when (intent.command) {
            Command.PLAY_ARTICLE -> {
                intent.articleId?.let {
                    // Cancel a notification that may be shown for the article about to be played.
                    notificationManager.cancel(SnapUtils.articleNotificationId(it))
                }

                PlayArticleTask(intent.articleId, intent.onPlaybackStartedPendingIntent, intent.onPlaybackStartedBroadcastAction)
            }
            // This constructor reads the remote config and can throw on the calling thread, before
            // anything is queued.
            Command.PLAY_PAGE -> PlayPageTask(intent.pageId, intent.pageName, intent.articleId, intent.onPlaybackStartedPendingIntent, intent.onPlaybackStartedBroadcastAction)
            Command.PLAY_EDITION -> PlayEditionTask(intent.editionId, intent.pageName, intent.articleId, intent.onPlaybackStartedPendingIntent, intent.onPlaybackStartedBroadcastAction)
            Command.PLAY_PODCAST -> PlayPodcastTask(intent.url, intent.title, intent.text)
            Command.PLAY -> PlayTask(intent.articleId)
            Command.PAUSE -> PauseTask()
            Command.TOGGLE_PLAY_PAUSE -> ToggleTask()
            Command.FAST_FORWARD -> FastForwardTask(intent.duration)
            Command.REWIND -> RewindTask(intent.duration)
            Command.NEXT -> UserNextTask()
            Command.PREV -> PrevTask()
            Command.STOP -> StopTask()
            Command.SEEK -> SeekTask(intent.position)
        }

        // Every command is queued rather than run inline. A command therefore waits for earlier
        // commands and player events to finish.
        executor.submit(task)

        return START_NOT_STICKY
    }

    /**
     * The index is set to -1 before the playlist is emptied and the status changes. The
     * notification handler skips -1 and the prev/next buttons turn off.
     */
    private fun resetStatus(status: Status, content: TtsContent?) {
        statusService.run {
            this.content = content
            index = -1
            currentPlaylistItem = null
            playlist = emptyList()
            this.status = status
            mediaPosition = MediaPosition(Duration.ZERO, Duration.ZERO)
        }
    }

    /**
     * The playlist must not be empty. AbstractPlayTask checks this first, and PlayPodcastTask
     * always builds a one-item list.
     */
    private fun playFirst() {
        statusService.index = 0
        statusService.currentPlaylistItem = statusService.playlist[0]
        play()
    }

    /**
     * At the last item this does nothing: the index stays the same and nothing new plays.
     */
    private fun playNext() {
        if (statusService.index < statusService.playlist.size - 1) {
            statusService.index++
            statusService.currentPlaylistItem = statusService.playlist[statusService.index]
            play()
        }
    }

    private fun playPrev() {
        if (statusService.index > 0) {
            statusService.index--
            statusService.currentPlaylistItem = statusService.playlist[statusService.index]
            play()
        }
    }

    /**
     * The previous source is released before the next one starts. An article is loaded
     * asynchronously from articleDb, and only a successful load is played.
     */
    private fun play() {
        player.release()
        when (val playlistItem: PlaylistItem? = statusService.currentPlaylistItem) {
            is ArticlePlaylistItem -> {
                val articleId: String = playlistItem.id
                articleDb.getArticle(articleId).whenReady {
                    when (it) {
                        is DbResult.Success -> play(it.value)
                        is DbResult.Failure -> Unit
                    }
                }
            }
            is PodcastPlaylistItem -> {
                // The id of a podcast item is its url
                val url: String = playlistItem.id
                playUrl(url)
            }
            null -> Unit
        }
    }

    /**
     * Builds a new source for the URL, adds it and starts playback in one chain.
     */
    private fun playUrl(url: String) {
        player.createAudioSource()
            .add(this, url)
            .play()
    }

    /**
     * PlayArticle gets the article and this service, and runs on the UI thread.
     */
    private fun play(article: Article) {
        runInUi(PlayArticle(article, this))
    }

    /**
     * Status writes run on the executor, so they are ordered with every other task.
     */
    private inner class StatusTask(private val status: Status) : Task() {
        override fun execute() {
            statusService.status = status
        }
    }

    /**
     * The subclasses differ only in their analytics label. The event is sent after the move, so it
     * carries the new current item's id, or "null" when there is none.
     */
    private abstract inner class NextTask : Task() {
        override fun execute() {
            playNext()
        }
    }

    private inner class UserNextTask : NextTask() {
        override fun execute() {
            super.execute()

            analytics.sendEvent("audio", "next-article", statusService.currentPlaylistItem?.id.toString())
        }
    }

    private inner class AutoNextTask : NextTask() {
        override fun execute() {
            super.execute()

            analytics.sendEvent("audio", "move-to-next-article", statusService.currentPlaylistItem?.id.toString())
        }
    }

    /**
     * The id is read after the move. At the first item it is still that first item's id.
     */
    private inner class PrevTask : Task() {
        override fun execute() {
            playPrev()

            analytics.sendEvent("audio", "prev-article", statusService.currentPlaylistItem?.id.toString())
        }
    }

    /**
     * After starting or resuming playback, the service is promoted to foreground with a fresh
     * notification.
     */
    private inner class PlayTask(val articleId: String?) : AsyncTask() {
        override fun execute() {
            articleId?.let { play(it) } ?: player.play()
            runInUi { startForeground(NOTIFICATION_ID, notificationHelper.createNotification()) }
        }
    }

    /**
     * stopForeground(false) keeps the notification visible after a pause, so playback can be
     * resumed from it.
     */
    private inner class PauseTask : AsyncTask() {
        override fun execute() {
            player.pause()
            runInUi { stopForeground(false) }
        }
    }

    /**
     * IDLE, PREPARING and PLAYING pause, and ERROR and PAUSED resume. COMPLETED seeks to zero
     * first, so the current item restarts from its beginning.
     */
    private inner class ToggleTask : Task() {
        override fun execute() {
            when (statusService.status) {
                IDLE, PREPARING, PLAYING -> {
                    stopForeground(false)
                    player.pause()
                }
                ERROR, PAUSED -> {
                    notificationNotify()
                    player.play()
                }
                COMPLETED -> {
                    notificationNotify()
                    player.seek(Duration.ZERO)
                    player.play()
                }
            }
        }
    }

    private inner class FastForwardTask(val duration: Duration) : Task() {
        override fun execute() {
            player.fastForward(duration)
            analytics.sendEvent("audio", "+15s", "success")
        }
    }

    private inner class RewindTask(val duration: Duration) : Task() {
        override fun execute() {
            player.rewind(duration)
            analytics.sendEvent("audio", "-15s", "success")
        }
    }

    /**
     * The steps run in order: status reset to COMPLETED, player released, stop requested,
     * notification cancelled, foreground removed along with its notification.
     */
    private inner class StopTask : AsyncTask() {
        override fun execute() {
            resetStatus(COMPLETED, null)
            player.release()
            stopSelf()
            notificationCancel()
            runInUi { stopForeground(true) }
        }
    }

    /**
     * The seek itself is run on the UI thread.
     */
    private inner class SeekTask(val position: Duration) : AsyncTask() {
        override fun execute() {
            runInUi { player.seek(position) }
        }
    }

    /**
     * The podcast becomes a one-item playlist at index 0 and plays at once.
     */
    private inner class PlayPodcastTask(val url: String, val title: String?, val text: String?) : AsyncTask() {
        override fun execute() {
            statusService.playlist = listOf(createPodcastPlaylistItem(url, title, text, 0))
            playFirst()
            runInUi { startForeground(NOTIFICATION_ID, notificationHelper.createNotification()) }
        }
    }

    /**
     * Flattens an article body into spoken text parts. Paragraphs and headings each give one part,
     * and list items are joined with spaces into a single part. A fact box gives its title, if
     * any, followed by its own body parsed recursively. Images, video, iframes, quotes, citations
     * and ad slots give nothing. For example, a fact box titled T holding two paragraphs yields T,
     * p1, p2.
     */
    internal fun getBodyText(articleBody: List<ArticleBodyPart>): List<String> =
        articleBody.flatMap { articleBodyPart ->
            when (articleBodyPart) {
                is ArticleBodyPart.Paragraph -> articleBodyPart.crumbs.toCrumbString().asList()
                is ArticleBodyPart.Heading -> articleBodyPart.content.asList()
                is ArticleBodyPart.Img -> listOf()
                is ArticleBodyPart.Video -> listOf()
                is ArticleBodyPart.IFrame -> listOf()
                is ArticleBodyPart.BlockQuote -> listOf()
                is ArticleBodyPart.Citation -> listOf()
                is ArticleBodyPart.ParagraphList -> articleBodyPart.list.joinToString(" ") { it.crumbs.toCrumbString() }.asList()
                is ArticleBodyPart.FactBox -> listOfNotNull(articleBodyPart.title) + getBodyText(articleBodyPart.body)
                is ArticleBodyPart.AdPosition -> listOf()
            }
        }

    private fun String.asList(): List<String> =
        listOf(this)

    /**
     * Also true after resetStatus, because index -1 >= 0 - 1.
     */
    internal fun isInPlaylistLastArticle(): Boolean =
        statusService.index >= statusService.playlist.size - 1

    /**
     * The URI is parsed again from the string resource on every read.
     */
    internal val readSpeakerUri: Uri get() =
        Uri.parse(getString(R.string.audio_readspeaker_request_url))

    /**
     * Shared flow for page, edition and article playback. The status is set to PREPARING, then the
     * data is fetched. When the data is ready, the callbacks fire and a playlist is built and
     * started.
     */
    private inner abstract class AbstractPlayTask<T>(val articleId: String?, val onPlaybackStartedPendingIntent: PendingIntent?, val onPlaybackStartedBroadcastAction: String?) : AsyncTask() {
        override fun execute() {
            resetStatus(PREPARING, ttsContent)

            fetchFromDb()?.whenReady { result ->
                onPlaybackStartedPendingIntent?.let {
                    // A cancelled PendingIntent is only logged, and the playlist is still built.
                    try {
                        it.send()
                    } catch (e: PendingIntent.CanceledException) {
                        logger.debug { "Pending intent cancelled" }
                    }
                }
                onPlaybackStartedBroadcastAction?.let {
                    localBroadcastManager.sendBroadcast(Intent(it))
                }

                // Resetting again means the playlist built below replaces whatever the status held
                // when the data arrived.
                resetStatus(PREPARING, ttsContent)
                when (result) {
                    is DbResult.Success -> {
                        statusService.playlist = getPlaylist(result.value)
                        if (statusService.playlist.isNotEmpty()) {
                            playFirst()
                        } else {
                            // Nothing to play
                            executor.submit(StatusTask(COMPLETED))
                            statusService.mediaPosition = MediaPosition(Duration.ZERO, statusService.mediaPosition.duration)
                        }
                    }
                    is DbResult.Failure -> {
                        executor.submit(StatusTask(ERROR))
                        statusService.mediaPosition = MediaPosition(Duration.ZERO, statusService.mediaPosition.duration)
                    }
                }
            }
        }

        abstract fun fetchFromDb(): Observable<DbResult<T>>?
        abstract fun getPlaylist(data: T): List<PlaylistItem>
        abstract val ttsContent: TtsContent
    }

    private inner class PlayArticleTask(articleId: String?, onPlaybackStartedPendingIntent: PendingIntent?, onPlaybackStartedBroadcastAction: String?) : AbstractPlayTask<Article>(articleId, onPlaybackStartedPendingIntent, onPlaybackStartedBroadcastAction) {
        /**
         * With no article id there is nothing to fetch.
         */
        override fun fetchFromDb(): Observable<DbResult<Article>>? = articleId?.let { articleDb.getArticle(it) }
        override val ttsContent: TtsContent
            get() = TtsFeedPage("ARTICLE", "")

        override fun getPlaylist(data: Article): List<ArticlePlaylistItem> = listOf(
            createArticlePlaylistItem(this@AudioService, data, 0)
        )
    }

    private inner class PlayPageTask(val pageId: String, val pageName: String, articleId: String?, onPlaybackStartedPendingIntent: PendingIntent?, onPlaybackStartedBroadcastAction: String?) : AbstractPlayTask<Feed>(articleId, onPlaybackStartedPendingIntent, onPlaybackStartedBroadcastAction) {
        /**
         * This is resolved when the task is built, inside onStartCommand, so an unknown page
         * throws before the task is submitted.
         */
        private val feedPage: RemoteConfig.Page.FeedPage =
            remoteConfig.pages.feedPage(pageId) ?: throw IllegalArgumentException("Given page with id $pageId must be feed page")

        override fun fetchFromDb(): Observable<DbResult<Feed>> =
            db.getFeed(feedPage.url)

        override val ttsContent: TtsContent
            get() = TtsFeedPage(pageId, pageName)

        /**
         * Native ads are dropped and each teaser is followed by its links. Indexes run across the
         * flattened list: teasers A (links a1, a2), an ad, then B give A, a1, a2, B at indexes 0
         * to 3.
         */
        override fun getPlaylist(data: Feed): List<ArticlePlaylistItem> =
            data.items.filterIsInstance<Teaser>()
                .filter { it.styleType != StyleType.AD_NATIVE }
                .flatMap { listOf(it) + it.links }
                .mapIndexed { index, value ->
                    createArticlePlaylistItem(this@AudioService, value, index)
                }
    }

    private inner class PlayEditionTask(val editionId: EditionId?, val pageName: String, articleId: String?, onPlaybackStartedPendingIntent: PendingIntent?, onPlaybackStartedBroadcastAction: String?) : AbstractPlayTask<Edition>(articleId, onPlaybackStartedPendingIntent, onPlaybackStartedBroadcastAction) {
        /**
         * A given edition id is loaded directly. Otherwise the papers page is chained through
         * PapersToEdition.
         */
        override fun fetchFromDb(): Observable<DbResult<Edition>> =
            editionId?.let { editionDb.getEdition(it) }
                ?: db.getPapersPage().chain(PapersToEdition(this@AudioService))

        /**
         * Articles keep their section order, and the indexes run across all sections.
         */
        override fun getPlaylist(data: Edition) =
            data.editionSections.flatMap { section -> section.items.map { it.article } }
                .mapIndexed { index, value -> createArticlePlaylistItem(this@AudioService, value, index) }

        override val ttsContent: TtsContent
            get() = TtsEdition(pageName)
    }

    /**
     * The status is reset to COMPLETED, and stopForeground(false) leaves the notification visible.
     */
    private inner class PlaylistCompletedTask : AsyncTask() {
        override fun execute() {
            resetStatus(COMPLETED, null)
            runInUi { stopForeground(false) }
        }
    }
}

/**
 * The split markers are a literal space, a plus and an encoded %20, so text in encoded form also
 * splits at words. The marker itself starts the next part.
 */
internal val spaces = arrayOf("+", "%20", " ")
/**
 * Used as the fixed period of the position poll.
 */
internal val MEDIA_POSITION_POLL_INTERVAL = 1.seconds
internal val logger = KotlinLogging.logger {}

/**
 * Nulls are dropped, the rest are trimmed and joined with a blank line. For example, " a ", null,
 * "b" gives "a\n\nb".
 */
internal fun joinParagraphs(vararg paragraphs: String?) =
    paragraphs
        .filterNotNull()
        .joinToString("\n\n", transform = { it.trim() })

/**
 * Splits text into parts of at most maxPartLength characters, cutting at the last marker in each
 * window. "hello world foo" with length 8 gives "hello", " world", " foo". The first window "hello
 * wo" is cut at index 5, the next window " world f" at index 6, and " foo" is last and is kept
 * whole.
 */
internal fun splitStringAtWordBoundary(text: String, maxPartLength: Int): List<String> {
    // The capacity is a ceiling division: 15 characters at length 8 reserve 2. maxPartLength must
    // be positive, because zero divides by zero here.
    val parts = ArrayList<String>((text.length + maxPartLength - 1) / maxPartLength)
    var partIndex = 0
    while (partIndex < text.length) {
        // first part of string of maximum length
        val subSequence = text.substring(
            partIndex,
            (partIndex + maxPartLength).coerceAtMost(text.length)
        )
        // adjust length of substring to a previous whitespace if present
        val builder = StringBuilder(subSequence)
        // the last part is kept whole
        if (builder.length + partIndex < text.length) {
            // Picks the latest of the three markers. A missing marker counts as -1.
            val maxIndexOfSplitChar = spaces
                .map(builder::lastIndexOf)
                .maxOrNull()
            // the deleted leftover starts the next part
            if (maxIndexOfSplitChar != null && maxIndexOfSplitChar > 0) {
                builder.delete(maxIndexOfSplitChar, builder.length)
            }
        }
        parts.add(builder.toString())
        // Moves past exactly the characters kept, so the characters that were cut off start the
        // next window.
        partIndex += builder.length
    }
    return parts
}

/**
 * How far the notification's rewind and fast-forward buttons move.
 */
internal val RW_FF_DURATION = 15.seconds
