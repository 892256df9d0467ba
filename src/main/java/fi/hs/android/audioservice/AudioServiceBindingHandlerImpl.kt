package fi.hs.android.audioservice

import android.view.View

import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.PlaylistItem

/**
 * The player controls of the playlist and player screens: each click sends its command to
 * [AudioService]. A click without a view has no context and does nothing.
 */
internal class AudioServiceBindingHandlerImpl : AudioServiceBindingHandler {

    override fun onClickPrev(view: View?) {
        view?.context?.let { AudioService.prev(it) }
    }

    override fun onClickNext(view: View?) {
        view?.context?.let { AudioService.next(it) }
    }

    override fun onClickRewind(view: View?) {
        view?.context?.let { AudioService.rewind(it, RW_FF_DURATION) }
    }

    override fun onClickFastForward(view: View?) {
        view?.context?.let { AudioService.fastForward(it, RW_FF_DURATION) }
    }

    /**
     * With an item, playback jumps to it in the current playlist; without one, playback resumes.
     */
    override fun onClickPlay(view: View?, content: PlaylistItem?) {
        view?.context?.let { context ->
            content?.let { AudioService.play(context, it.id) } ?: AudioService.play(context)
        }
    }

    override fun onTogglePlayPause(view: View?) {
        view?.context?.let { AudioService.togglePlayPause(it) }
    }
}
