package fi.hs.android.audio.sections

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fi.hs.android.audio.databinding.AudioPlaylistDividerBinding
import fi.hs.android.audio.databinding.AudioSectionsItemBinding
import fi.hs.android.common.api.audio.TtsContent
import fi.hs.android.common.api.audio.TtsDeeplink
import fi.hs.android.common.api.audio.TtsEdition
import fi.hs.android.common.api.audio.TtsFeedPage
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.BindingDelegate

private val dividerDelegate = BindingDelegate.create<Any, AudioPlaylistDividerBinding>(
    bindingF = {}
)

private val sectionDelegate = BindingDelegate.create<SectionData, AudioSectionsItemBinding>(
    bindingF = {
        root.setOnClickListener {
            data?.run {
                // Tapping the active row asks for a pause; any other row asks for playback, where
                // a deeplink opens directly and yields null.
                val intent = if (isActive.get() == true) statusService.pauseServiceIntent() else playlistServiceIntent(this.ttsContent, root.context, componentProvider, finishOnUserSelection)
                if (intent != null) {
                    // A failure to start the service is ignored, so a tap cannot crash the list.
                    try {
                        ContextCompat.startForegroundService(root.context, intent)
                    }
                    catch (ignored: Exception) {}
                    // No broadcast is sent here after a service intent; the play intent carries
                    // the kill action itself.
                    return@setOnClickListener
                }
                // Reached only when no intent was produced; just the active-row case closes the
                // sections screen here.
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
 * The kill action is passed to the play intent only when the sections screen should close after a
 * selection.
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
                    // Deeplinks never start playback, so no service intent is returned.
                    null
                }
            }
        }

/**
 * The request code is the current time in milliseconds cut to Int, so calls at different
 * milliseconds get separate PendingIntents rather than reusing one.
 */
fun Intent.toPendingIntent(context: Context): PendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), this, 0)
