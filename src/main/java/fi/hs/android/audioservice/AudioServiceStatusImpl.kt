/*
 * Holds the audio service's shared playback state: playlist, current index, current item, status,
 * TTS content and media position. Each value lives in a yaol MutableObservable, and a delegated
 * var reads and writes that same observable. A data-binding field is derived from it through
 * observableField() or primitive(), so layouts see the same value. The top-level functions turn
 * articles, teasers and podcast URLs into playlist items. They build styled Spannable titles with
 * playlistText and plain-string titles with notificationText, so one wording serves both the
 * playlist and notifications.
 */
package fi.hs.android.audioservice

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

import com.fenravo.android.time.Duration
import fi.hs.android.common.api.audio.ArticlePlaylistItem

import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.audio.PodcastPlaylistItem
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.audio.TtsContent
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.ui.spans.append

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.mutableObservable

internal class AudioServiceStatusImpl : AudioServiceStatus {

    override val playlistObservable: MutableObservable<List<PlaylistItem>> = mutableObservable(listOf<PlaylistItem>())

    override var playlist by playlistObservable

    override val playlistObservableField: ObservableField<List<PlaylistItem>> = playlistObservable.observableField()

    /**
     * Starts at -1, outside any list's index range, so it matches no position in the initially
     * empty playlist.
     */
    override val indexObservable: MutableObservable<Int> = mutableObservable(-1)

    override var index by indexObservable

    /**
     * primitive() gives an ObservableInt rather than an ObservableField<Int>, matching the Int
     * type of the index.
     */
    override val indexObservableField: ObservableInt = indexObservable.primitive()

    override val currentPlaylistItemObservable = mutableObservable<PlaylistItem?>(null)

    override var currentPlaylistItem by currentPlaylistItemObservable

    override val currentPlaylistItemObservableField = currentPlaylistItemObservable.observableField()

    override val statusObservable = mutableObservable(Status.IDLE)

    override var status by statusObservable

    override val statusObservableField = statusObservable.observableField()

    override val contentObservable = mutableObservable<TtsContent?>(null)

    override var content by contentObservable

    override val contentObservableField = contentObservable.observableField()

    override val mediaPositionObservable =
        mutableObservable(AudioServiceStatus.MediaPosition(Duration.ZERO, Duration.ZERO))

    override var mediaPosition by mediaPositionObservable

    val mediaPositionObservableField = mediaPositionObservable.observableField()
}

/**
 * Article variant: the section title becomes the category, and the styled title never carries the
 * diamond because playlistText's showDiamond defaults to false.
 */
fun createArticlePlaylistItem(context: Context, article: Article, index: Int) =
    ArticlePlaylistItem(
        id = article.id,
        category = SpannableStringBuilder().append(article.sectionTitle),
        title = context.playlistText(article.storyLogo, article.mainHeader),
        plainTextTitle = context.notificationText(article.storyLogo, article.mainHeader),
        date = article.date,
        pictureUrl = article.mainPicture?.url,
        index = index)

/**
 * Teaser variant: a null category becomes an empty Spannable, and the teaser's showDiamond flag
 * reaches only the styled title, never the plain-text one.
 */
fun createArticlePlaylistItem(context: Context, teaser: Teaser, index: Int) =
    ArticlePlaylistItem(
        id = teaser.id,
        category = SpannableStringBuilder().append(teaser.category ?: ""),
        title = context.playlistText(teaser.storyLogo, teaser.mainHeader, teaser.showDiamond),
        plainTextTitle = context.notificationText(teaser.storyLogo, teaser.mainHeader),
        date = teaser.date,
        pictureUrl = teaser.picture?.url,
        index = index)

/**
 * A null title or plainTextTitle becomes an empty string in the Spannable copies, while the raw
 * nullable plainTextTitle is also passed through unchanged.
 */
fun createPodcastPlaylistItem(
    url: String,
    title: String?,
    plainTextTitle: String?,
    index: Int
) =
    PodcastPlaylistItem(
        url,
        SpannableStringBuilder().append(title ?: ""),
        SpannableStringBuilder().append(plainTextTitle ?: ""),
        plainTextTitle,
        index)

/**
 * toString drops the styling spans, so storyLogo "X" and mainHeader "Y" give the plain string "X:
 * Y", never with the diamond.
 */
fun Context.notificationText(storyLogo: String?, mainHeader: String?) =
    playlistText(storyLogo, mainHeader)
        .toString()

/**
 * Appends, in order, a styled story-logo prefix, the header and an optional diamond; null parts
 * are skipped, so both null without the diamond gives an empty Spannable.
 */
fun Context.playlistText(storyLogo: String?, mainHeader: String?, showDiamond: Boolean = false): Spannable =
    SpannableStringBuilder()
        .apply {
            // The ": " separator is added only for a non-null storyLogo and carries the same
            // story-logo style as the logo itself.
            storyLogo?.plus(": ")?.let {
                append(this@playlistText, it, R.style.AudioService_TextAppearance_Playlist_StoryLogo, false, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            mainHeader?.let { append(it) }
            if (showDiamond) {
                // The diamond string resource is preceded by a space and styled as an icon.
                append(this@playlistText, " ${getString(R.string.diamond)}",
                    R.style.AudioService_TextAppearance_Playlist_Icon, false, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
