/*
 * Customises the library's player controls. It hides the fullscreen and top controls and drops the
 * title binding. It mirrors the view model's control visibility and program name onto the shared
 * VideoControls on the main thread.
 */
package fi.hs.android.video

import android.os.Bundle
import android.view.View
import fi.hs.android.video.koin.VideoControls
import fi.pridarel.player2.fragments.playercontrols.PlayerControlsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject

class SnapPlayerControlsFragment : PlayerControlsFragment() {

    private val videoControls by inject<VideoControls>()
    private var disposables = CompositeDisposable()

    override fun bindTitle(view: View) {
        // no op
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls skip layouts that lack these views.
        view.findViewById<View>(R.id.fullscreen)?.visibility = View.GONE
        view.findViewById<View>(R.id.topControls)?.visibility = View.GONE
        disposables += viewModel.controlsVisibleState.observeOn(AndroidSchedulers.mainThread()).subscribe {
            videoControls.visibility = it
        }
        // Clears any previous program name before the first emission arrives.
        videoControls.programName = ""

        disposables += viewModel.programName.observeOn(AndroidSchedulers.mainThread()).subscribe {
            videoControls.programName = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the subscriptions and keeps the container usable for later additions.
        disposables.clear()
    }
}
