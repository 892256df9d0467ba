/*
 * Shows one podcast's title, text and picture URL in an inflated binding. createFragment stores
 * the three values in delegated properties before the view exists, and onCreateView later copies
 * them into the binding.
 */
package fi.hs.android.audio.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenravo.android.extensions.argumentStringOpt

import fi.hs.android.audio.databinding.AudioPlayerPodcastFragmentBinding
import fi.hs.android.common.fragments.SnapFragment

internal class AudioPlayerPodcastFragment : SnapFragment() {

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Qualified references are needed because inside apply the bare names would resolve to the
        // binding's own title, text and pictureUrl.
        val binding = AudioPlayerPodcastFragmentBinding.inflate(inflater, container, false).apply {
            title = this@AudioPlayerPodcastFragment.title
            text = this@AudioPlayerPodcastFragment.text
            pictureUrl = this@AudioPlayerPodcastFragment.pictureUrl
        }
        return binding.root
    }

    /**
     * Nullable, so a podcast missing any of these values simply leaves that binding field null.
     */
    var title by argumentStringOpt()
    var text by argumentStringOpt()
    var pictureUrl by argumentStringOpt()

    companion object {
        fun createFragment(
            title: String?,
            text: String?,
            pictureUrl: String?
        ) = AudioPlayerPodcastFragment().apply {
            this.title = title
            this.text = text
            this.pictureUrl = pictureUrl
        }
    }

    override fun smoothScrollToTop() {
    }
}
