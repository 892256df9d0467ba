/*
 * Click handlers for audio playback controls; each takes a nullable View, and play also takes a
 * nullable PlaylistItem.
 */
package fi.hs.android.common.api.audio

import android.view.View

interface AudioServiceBindingHandler {

	fun onClickPrev(view: View?)
	fun onClickNext(view: View?)
	fun onClickRewind(view: View?)
	fun onClickFastForward(view: View?)
	fun onClickPlay(view: View?, content: PlaylistItem?)
	fun onTogglePlayPause(view: View?)

}
