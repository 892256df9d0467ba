/*
 * Supplies the player pager with one fragment per playlist item: an article fragment for
 * ArticlePlaylistItem and a podcast fragment for PodcastPlaylistItem. The count and the items come
 * from the list the adapter takes when it is built.
 */
package fi.hs.android.audio.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.audio.ArticlePlaylistItem
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.audio.PodcastPlaylistItem

class AudioPlayerPagerAdapter(
    fm: FragmentManager,
    statusService: AudioServiceStatus
) : FragmentStatePagerAdapter(fm) {

    /**
     * Taken once from statusService.playlist when the adapter is built; the property is not read
     * again.
     */
    private var items: List<PlaylistItem> = statusService.playlist

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment {
        val item = items[position]

        // Article items pass their id wrapped as an ArticleId, while podcast items pass their
        // title, playlist text and picture URL directly.
        return when (item) {
            is ArticlePlaylistItem -> AudioPlayerArticleFragment.createFragment(ArticleId(item.id))
            is PodcastPlaylistItem -> AudioPlayerPodcastFragment.createFragment(item.title.toString(), item.playlistText.toString(), item.pictureUrl)
        }
    }
}
