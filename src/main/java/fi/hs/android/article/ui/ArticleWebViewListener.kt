package fi.hs.android.article.ui

import android.content.Context

import fi.hs.android.article.WebInterface
import fi.hs.android.common.api.providers.ComponentProvider

internal class ArticleWebViewListener(
        private val componentProvider: ComponentProvider,
        private val context: Context
): WebInterface.Listener {
    /**
     * Scroll-consumption notifications are ignored.
     */
    override fun onIsConsumingBothScrollEvents() = Unit

    override fun onIsNotConsumingScrollEvents() {
    }

    /**
     * Does nothing without a podcast url. The playback service is started before the player
     * screen opens. Title and description may be null.
     */
    override fun onPodcast(title: String?, description: String?, url: String?) {
        url?.let {
            context.startService(componentProvider.createAudioPodcastPlayIntent(context, url, title, description))
            context.startActivity(componentProvider.createAudioPlayerActivityIntent(context))
        }
    }
}
