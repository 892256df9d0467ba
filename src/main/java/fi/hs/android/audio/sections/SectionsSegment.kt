/*
 * Turns the remote config's audio sources into section rows and handles row clicks.
 * SectionsSegment rebuilds the rows on each config emission. A click on the active row sends a
 * pause intent; on any other row it asks playlistServiceIntent for a play intent and starts it as
 * a foreground service. Page and edition play intents carry the kill action when
 * finishOnUserSelection is set, while deeplink rows open a view activity and yield no intent.
 */
package fi.hs.android.audio.sections

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fi.hs.android.audio.R
import fi.hs.android.audio.databinding.AudioPlaylistDividerBinding
import fi.hs.android.audio.databinding.AudioSectionsItemBinding
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.TtsContent
import fi.hs.android.common.api.audio.TtsDeeplink
import fi.hs.android.common.api.audio.TtsEdition
import fi.hs.android.common.api.audio.TtsFeedPage
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable

private val dividerDelegate = BindingDelegate.create<Any, AudioPlaylistDividerBinding>(
    bindingF = {}
)

/**
 * The click listener is set once, when the binding is created, and reads data at click time, so a
 * recycled view acts on the row currently bound to it.
 */
private val sectionDelegate = BindingDelegate.create<SectionData, AudioSectionsItemBinding>(
    bindingF = {
        root.setOnClickListener {
            data?.run {
                // Example: tapping the playing row gives the pause intent, while tapping another
                // row builds its play intent, which for a deeplink is null.
                val intent = if (isActive.get() == true) componentProvider.createAudioPauseIntent(root.context) else playlistServiceIntent(this.ttsContent, root.context, componentProvider, finishOnUserSelection)
                if (intent != null) {
                    try {
                        ContextCompat.startForegroundService(root.context, intent)
                    }
                    catch (ignored: Exception) {}
                    // No broadcast is sent here after a play intent; the play intent carries
                    // the kill action itself.
                    if (isActive.get() != true) return@setOnClickListener
                }
                // Reached after a pause intent or when no intent was produced; just the active-row
                // case closes the sections screen here.
                root.context.let { context ->
                    if (isActive.get() == true) {
                        if (finishOnUserSelection) {
                            context.let { LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(BROADCAST_ACTION_KILL_SECTIONS_ACTIVITY)) }
                        }
                    }
                }
            }
        }
    },
    onBindF = { _, data, binding ->
        binding.data = data
    }
)

/**
 * The kill action name is passed to the play intent builders only when finishOnUserSelection is
 * true; when it is false they receive null. The playlist pending intent is built before the
 * content type is checked.
 */
fun playlistServiceIntent(content: TtsContent, context: Context, provider: ComponentProvider, finishOnUserSelection: Boolean): Intent? = (if (finishOnUserSelection) BROADCAST_ACTION_KILL_SECTIONS_ACTIVITY else null)
        .let { broadcast ->
            val playlistIntent = provider.createAudioPlaylistActivityIntent(context).toPendingIntent(context)

            when (content) {
                is TtsFeedPage    -> provider.createAudioPageTtsPlayIntent(context, content.id, content.name, null, playlistIntent, broadcast)
                is TtsEdition     -> provider.createAudioEditionTtsPlayIntent(context, null, content.name, null, playlistIntent, broadcast)
                is TtsDeeplink    -> {
                    // Deeplinks are opened directly instead of being played
                    content.url?.takeIf { it.value.isNotEmpty() }?.let { url ->
                        context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                    }
                    // Returning null makes the click handler skip starting the service.
                    null
                }
            }
        }

/**
 * The request code is the current time cut to an Int, so intents made at different milliseconds
 * usually get distinct codes.
 */
fun Intent.toPendingIntent(context: Context): PendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), this, 0)

/**
 * The audio sections that the remote config lists, one row each with dividers between them. An
 * edition is disabled without access to editions, saved articles while none are saved; pages
 * missing from the config and unknown sources are left out.
 */
class SectionsSegment(
    private val analytics: Analytics,
    private val statusService: AudioServiceStatus,
    private val componentProvider: ComponentProvider,
    remoteConfigComponent: Observable<out RemoteConfig>,
    private val savedArticlesService: SavedArticlesService,
    private val urlUtils: UrlUtils,
    private val userEntitlements: UserEntitlements,
    private val context: Context,
    private val finishOnUserSelection: Boolean,
) : Segment<RemoteConfig>() {

    // map { it } only narrows Observable<out RemoteConfig> to the Observable<RemoteConfig> type
    // this override declares.
    override val observable: Observable<RemoteConfig> = remoteConfigComponent.map { it }

    override val update: Segment.SegmentTransaction.(RemoteConfig) -> Unit = { remoteConfig ->
        remoteConfig.audio.sources
            .mapNotNull { sectionData(remoteConfig, it) }
            .forEachIndexed { index, data ->
                if (index > 0) add(dividerDelegate, Unit)
                add(sectionDelegate, data)
            }
    }

    // Page and SavedArticles both look up source.id in the config's feed pages and play a
    // TtsFeedPage; they differ only in how disabled is set.
    private fun sectionData(remoteConfig: RemoteConfig, source: RemoteConfig.Audio.Source): SectionData? =
        when (source) {
            is RemoteConfig.Audio.Source.Edition ->
                sectionData(source.name, TtsEdition(source.name), !userEntitlements.canAccessEdition)
            is RemoteConfig.Audio.Source.Deep ->
                sectionData(source.name, TtsDeeplink(urlUtils.getUrl(source.url), source.name), false)
            is RemoteConfig.Audio.Source.Page ->
                remoteConfig.pages.feedPage(source.id)?.let { sectionData(it.name, TtsFeedPage(it.id, it.name), false) }
            is RemoteConfig.Audio.Source.SavedArticles ->
                remoteConfig.pages.feedPage(source.id)
                    ?.let { sectionData(it.name, TtsFeedPage(it.id, it.name), savedArticlesService.state.isEmpty()) }
            RemoteConfig.Audio.Source.Unknown -> null
        }

    // No base subtitle is given, so a row shows a subtitle only while it is the active content and
    // the status is PREPARING.
    private fun sectionData(title: String, content: TtsContent, disabled: Boolean) =
        SectionData(
            title, null, context.getString(R.string.audio_sections_preparing), disabled,
            content, statusService, componentProvider, analytics, finishOnUserSelection
        )
}
