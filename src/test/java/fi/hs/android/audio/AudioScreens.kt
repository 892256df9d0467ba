/*
 * Sets up Koin for the audio screen tests. startAudioScreensKoin hands the audio service module
 * and one overriding test module to AudioTestKoin.start. That call either starts Koin with both
 * modules or loads only the test module into a Koin that is already running. The test module binds
 * settings, analytics and tooltips to AudioTestKoin's shared fakes. It also binds a component
 * provider that routes factory calls by method name to the real AudioService and screen factories,
 * and a segment provider that builds the sections, playlist and queue segments from Koin
 * definitions.
 */
package fi.hs.android.audio

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.fenravo.android.time.Duration

import fi.hs.android.audio.player.AudioPlayerFragment
import fi.hs.android.audio.playlist.AudioPlaylistActivity
import fi.hs.android.audio.playlist.PlaylistSegment
import fi.hs.android.audio.playlist.QueueSegment
import fi.hs.android.audio.sections.SectionsSegment
import fi.hs.android.audioservice.AudioService
import fi.hs.android.audioservice.koin.audioServiceModule
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.api.providers.TooltipProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.state.UserEntitlements

import info.ljungqvist.yaol.Observable

import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

import testing.fake
import testing.fakeBy

/**
 * Starts Koin with the definitions the audio screens inject, wired as the app wires them: the component
 * provider makes the same AudioService and activity intents as AppComponentProvider, and the
 * segment provider makes the audio segments as SegmentProviderModule does.
 */
fun startAudioScreensKoin(remoteConfig: Observable<RemoteConfig>) = AudioTestKoin.start(listOf(audioServiceModule.module), listOf(module(override = true) {
    // This is read while the module is being built, so the Robolectric application must already
    // exist when startAudioScreensKoin is called; the sections segment and the entitlements below
    // use this one context.
    val context: Context = RuntimeEnvironment.getApplication()
    // These three singles return AudioTestKoin's shared objects, so a test can read the recorded
    // analytics events through AudioTestKoin.events.
    single<Settings> { AudioTestKoin.settings }
    single<Analytics> { AudioTestKoin.analytics }
    single<TooltipProvider> { AudioTestKoin.tooltipProvider }
    single<ComponentProvider> {
        // Each factory call is answered by its method name, with the arguments cast by position.
        // For example, createAudioPageTtsPlayIntent takes a context, three strings, a nullable
        // PendingIntent and a nullable string. Any name not listed gets a bare Intent whose action
        // is that name. The get() calls inside resolve from Koin when the factory is called, not
        // when the module is built.
        fakeBy { name, args ->
            when (name) {
                "createAudioPlaylistActivityIntent" -> AudioPlaylistActivity.createIntent(args[0] as Context, get())
                "createAudioPlaylistFragment" ->
                    Class.forName("fi.hs.android.audio.playlist.AudioPlaylistFragment").getConstructor().newInstance() as Fragment
                "createAudioPageTtsPlayIntent" -> AudioService.createPageTtsPlayIntent(args[0] as Context, args[1] as String,
                    args[2] as String, args[3] as String?, args[4] as PendingIntent?, args[5] as String?)
                "createAudioPauseIntent" -> AudioService.createPauseIntent(args[0] as Context)
                "createAudioPlayIntent" -> AudioService.createPlayIntent(args[0] as Context)
                "createAudioSeekIntent" -> AudioService.createSeekIntent(args[0] as Context, args[1] as Duration)
                "createAudioPlayerFragment" -> AudioPlayerFragment.createFragment()
                "createAudioStopIntent" -> AudioService.createStopIntent(args[0] as Context)
                else -> Intent(name)
            }
        }
    }
    single<SegmentProvider> {
        // A new segment is built on each call, with its dependencies resolved from Koin at that
        // moment; unknown names return null. The sections segment gets the given remote config, a
        // saved-articles fake whose state is an empty set, a UrlUtils fake that wraps its first
        // argument as the final URL, and entitlements from a Safe that answers null to every call.
        // It also gets the caller's Boolean.
        val provider: SegmentProvider = fakeBy { name, args ->
            when (name) {
                "createAudioSectionsSegment" -> SectionsSegment(
                    get(), get(), get(), remoteConfig,
                    fake<SavedArticlesService>("getState" to emptySet<String>()),
                    fakeBy<UrlUtils> { _, a -> FinalUrl(a[0] as String) },
                    UserEntitlements.create(fakeBy<Safe> { _, _ -> null }, get(), context),
                    context, args[0] as Boolean)
                "createAudioPlaylistSegment" -> PlaylistSegment(get(), get<AudioServiceStatus>())
                "createAudioQueueSegment" -> QueueSegment(get(), get(), get<AudioServiceBindingHandler>())
                else -> null
            }
        }
        provider
    }
}))

/**
 * This is a getter, so each access reads the current Robolectric application instead of keeping
 * one from an earlier test.
 */
val application: Application get() = RuntimeEnvironment.getApplication()
