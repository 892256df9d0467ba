/*
 * Turns an article into read-aloud playback. Its text is assembled, stripped of HTML, optionally
 * truncated and then chunked, and each chunk becomes a readSpeakerHttpClient request. The player
 * queues the chunks followed by signal clips, chosen by the hard-paywall state and by whether this
 * is the playlist's last article.
 */
package fi.hs.android.audioservice

import com.fenravo.android.HtmlCompat

import fi.hs.android.common.api.model.Article

internal class PlayArticle(
    private val article: Article,
    private val service: AudioService
) : () -> Unit {
    override fun invoke() {
        // A blank logo is dropped; otherwise ": " is appended so the logo reads as a prefix.
        val storyLogo = article.storyLogo?.takeIf { it.isNotBlank() }?.plus(": ")
        // An empty joined text becomes null and the method does nothing; fromHtml turns the markup
        // into plain text.
        val articleText = joinParagraphs(storyLogo, article.mainHeader, article.ingress,
            *service.getBodyText(article.body).toTypedArray())
            .takeIf { it.isNotEmpty() }
            ?.let { HtmlCompat.fromHtml(it, 0).toString() }
        if (articleText != null) {
            val trimmedText = if (service.unpersistedSettings.limitTtsTextLength.value == true) {
                // With the limit on, a 1000-character text keeps only its first 301 characters.
                articleText.take(301)
            } else {
                articleText
            }
            // Hard-paywalled articles use 200-character chunks, so only a short excerpt is read.
            val maxReadSpeakerTextChunkSize = if (service.userEntitlements.shouldShowHardPaywall(article)) {
                200
            } else {
                30_000
            }
            val chunks = splitStringAtWordBoundary(trimmedText, maxReadSpeakerTextChunkSize)
                .let { if (service.userEntitlements.shouldShowHardPaywall(article)) {
                    // behind the hard paywall only the first chunk is read
                    it.take(1)
                } else {
                    it
                } }
                .map { readSpeakerHttpClient(service, it, service.settings) }
            with(service.player) {
                createAudioSource().apply {
                    chunks.forEach {
                        add(service, it, service.readSpeakerUri)
                    }
                    if (service.userEntitlements.shouldShowHardPaywall(article)) {
                        add(service, R.raw.audio_start_signal_long)
                        add(service, R.raw.audio_paywall)
                        if (service.isInPlaylistLastArticle()) {
                            // the paywall on the last article ends the playback
                        } else {
                            add(service, R.raw.audio_moving_to_next_article)
                        }
                        // This listener sends the paywall analytics event once the
                        // R.raw.audio_paywall clip starts.
                        onAudioSourcePlayStarted(PaywallPlayStartedListener(service))
                    } else if (service.isInPlaylistLastArticle()) {
                        // after playing the last article, playback should end
                    } else {
                        // Without a paywall, a non-last article ends with a short signal followed
                        // by a next-article announcement.
                        add(service, R.raw.audio_start_signal_short)
                        add(service, R.raw.audio_next_article)
                    }
                }.addOnNonFatalError(service, R.raw.audio_start_signal_short)
                    .addOnNonFatalError(service, R.raw.audio_next_article)
                    .play()
            }
        }
    }
}
