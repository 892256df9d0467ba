package fi.hs.android.audioservice

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri

import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds

import fi.hs.android.audio.AudioTestKoin
import fi.hs.android.audioservice.koin.audioServiceModule
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.audio.AudioPlayer
import fi.hs.android.common.api.audio.AudioPlayerProvider
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.AudioSource
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.state.UserEntitlements

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import standin.server.StandInServer

import testing.awaitMain
import testing.fakeBy

/**
 * An article read aloud. The service is started the way the article's listen button starts it,
 * reads the article through ArticleDatabase, asks ReadSpeaker (the stand-in server) for the speech
 * of its text, and the status and notification follow the player; pause and seek go through
 * intents. The player is a recording one, so no sound is played.
 */
@RunWith(RobolectricTestRunner::class)
class AudioServiceTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Plays nothing: it keeps the sources it is given and moves its state as a player would. */
    private class RecordingPlayer : AudioPlayer {
        override val stateObservable: MutableObservable<AudioPlayer.State> = mutableObservable(AudioPlayer.State.STOPPED)
        override val duration: Duration = 30.seconds
        override var currentPosition: Duration = Duration.ZERO
        val speech = mutableListOf<Pair<OkHttpClient, Uri>>()
        val clips = mutableListOf<Int>()

        override fun play() { stateObservable.value = AudioPlayer.State.PLAYING }
        override fun pause() { stateObservable.value = AudioPlayer.State.PAUSED }
        override fun fastForward(amount: Duration) { currentPosition += amount }
        override fun rewind(amount: Duration) { currentPosition -= amount }
        override fun seek(position: Duration) { currentPosition = position }
        override fun release() { speech.clear(); clips.clear() }

        override fun createAudioSource(): AudioSource = object : AudioSource {
            var started: (Int) -> Unit = {}
            override fun add(context: Context, resId: Int): AudioSource = apply { clips += resId }
            override fun add(context: Context, path: String): AudioSource = this
            override fun add(context: Context, okHttpClient: OkHttpClient, uri: Uri): AudioSource =
                apply { speech += okHttpClient to uri }
            override fun addOnNonFatalError(context: Context, resId: Int): AudioSource = this
            override fun onAudioSourcePlayStarted(callback: (Int) -> Unit): AudioSource = apply { started = callback }
            override fun play() {
                this@RecordingPlayer.play()
                clips.forEach(started)
            }
        }
    }

    private val player = RecordingPlayer()

    private var paidType: String? = null

    private var ingress = "Lyhyt ingressi."

    private val article: Article = fakeBy { name, _ ->
        when (name) {
            "getId" -> "art-1"
            "getSectionTitle" -> "Kotimaa"
            "getMainHeader" -> "Kunnat säästävät"
            "getIngress" -> ingress
            "getBody" -> listOf(ArticleBodyPart.Heading.Level2("Väliotsikko"))
            "getDate", "getPublishDate" -> 0L
            "getShowPaywall" -> paidType != null
            "getPaidType" -> paidType
            else -> null
        }
    }

    @Before
    fun setUp() {
        StandInServer.start()
        AudioTestKoin.start(listOf(audioServiceModule.module), listOf(module(override = true) {
            single<AudioPlayerProvider> { object : AudioPlayerProvider { override fun createAudioPlayer(context: Context?) = player } }
            single<ArticleDatabase> {
                fakeBy { name, _ -> if (name.startsWith("getArticle")) immutableObservable(DbResult.Success(article) { }) else null }
            }
            single { UnpersistedSettings() }
            single<Settings> { AudioTestKoin.settings }
            single<Analytics> { AudioTestKoin.analytics }
            single<ComponentProvider> { AudioTestKoin.intentNamingComponentProvider() }
            single { UserEntitlements.create(fakeBy<Safe> { _, _ -> null }, get(), context) }
        }))
    }

    @After
    fun tearDown() = AudioTestKoin.stop()

    private val status: AudioServiceStatus get() = GlobalContext.get().get()

    private fun notifications(): List<Notification> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun listenToArticleReadsItAloudAndPauseAndSeekFollow() {
        val service = Robolectric.buildService(AudioService::class.java, AudioService.createArticleTtsPlayIntent(context, "art-1"))
            .create().startCommand(0, 1)

        awaitMain { status.status == Status.PLAYING }
        assertEquals(listOf("art-1"), status.playlist.map { it.id })
        assertEquals(0, status.index)

        // The speech of the whole text comes from ReadSpeaker as audio.
        val (client, uri) = player.speech.single()
        assertEquals(context.getString(R.string.audio_readspeaker_request_url), uri.toString())
        client.newCall(Request.Builder().url(uri.toString()).build()).execute().use { response ->
            assertEquals("audio/wav", response.header("Content-Type"))
            assertTrue(response.body!!.bytes().size > 44)
        }
        // A single article is the last one: no "next article" clips follow its speech.
        assertEquals(emptyList<Int>(), player.clips)

        awaitMain { notifications().any { it.extras.getString(Notification.EXTRA_TITLE) == "Kotimaa" } }
        val playing = notifications().last()
        assertEquals("Kunnat säästävät", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.drawable.media_pause_button, playing.actions.single().icon)

        service.withIntent(AudioService.pauseIntent(context)).startCommand(0, 2)
        awaitMain { status.status == Status.PAUSED }
        awaitMain { notifications().last().actions.single().icon == R.drawable.media_play_button }

        service.withIntent(AudioService.createSeekIntent(context, 7.seconds)).startCommand(0, 3)
        awaitMain { player.currentPosition == 7.seconds }

        service.withIntent(AudioService.fastForwardIntent(context, 15.seconds)).startCommand(0, 4)
        awaitMain { player.currentPosition == 22.seconds }
        awaitMain { "audio/+15s/success" in AudioTestKoin.events }
    }

    @Test
    fun behindTheHardPaywallOnlyTheStartIsReadAndThePaywallClipFollows() {
        // A paid article and a reader without its permission: the hard paywall applies.
        paidType = "paid"
        ingress = "sana ".repeat(200)
        Robolectric.buildService(AudioService::class.java, AudioService.createArticleTtsPlayIntent(context, "art-1"))
            .create().startCommand(0, 1)

        awaitMain { status.status == Status.PLAYING }
        // Only the first chunk of at most 200 characters is spoken...
        val (client, uri) = player.speech.single()
        // (the stand-in ReadSpeaker answers a third of a second of audio a word: 16 000 / 3 bytes).
        val spokenWords = client.newCall(Request.Builder().url(uri.toString()).build()).execute()
            .use { (it.body!!.bytes().size - 44) / (16_000 / 3) }
        // ...then the long signal and the paywall clip; the article is the last one, so no
        // "moving to the next article" clip follows.
        assertEquals(listOf(R.raw.audio_start_signal_long, R.raw.audio_paywall), player.clips)
        assertTrue("$spokenWords words", spokenWords in 30..45)
        awaitMain { "audio/audio-paywall/art-1" in AudioTestKoin.events }
    }

    @Test
    fun textIsCutIntoChunksAtWordBoundaries() {
        val text = (1..130).joinToString(" ") { "sana$it" }
        val parts = splitStringAtWordBoundary(text, 300)
        assertEquals(text, parts.joinToString(""))
        assertTrue(parts.all { it.length <= 300 })
        // Every cut is made before a space, so no word is split.
        assertTrue(parts.drop(1).all { it.startsWith(" ") })
        assertEquals(listOf<String>(), splitStringAtWordBoundary("", 300))
    }
}
