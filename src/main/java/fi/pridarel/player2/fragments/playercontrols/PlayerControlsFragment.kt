/*
 * Builds the video player's control overlay and keeps each of its widgets in step with a
 * PlayerControlsViewModel built from the hosting activity. onViewCreated creates the view model,
 * then bindControls wires every widget: user input (clicks, seek bar drags, taps, double taps,
 * pinches) is pushed into the view model's subjects, and the view model's observables are
 * subscribed on the main thread to set text, progress, checked state and animated visibility.
 * Every subscription is passed to unsubscribeOnDestroyView, and the pause and destroy callbacks
 * are forwarded to the view model. Double taps on the screen edges build up a 15 second per tap
 * rewind or skip, shown by a ripple and a label, and applied as a single seek once the taps stop.
 */
package fi.pridarel.player2.fragments.playercontrols

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import com.jakewharton.rxbinding2.view.RxView
import fi.pridarel.core.base.rx2.RxFragment
import fi.pridarel.core.base.rx2.RxUtils
import fi.pridarel.core.base.utils.logging.ExceptionHandler
import fi.pridarel.core.glide.setImageUrl
import fi.pridarel.player.R
import fi.pridarel.player2.data.SeekBarState
import fi.pridarel.player2.fragments.PlayerEnvironmentProvider
import fi.pridarel.player2.view.AdBreaksDrawable
import fi.pridarel.player2.view.AnimatedSeekBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * Open, like most of its bind methods, so a subclass can replace the view model source or any
 * single binding.
 */
open class PlayerControlsFragment : RxFragment() {

    /**
     * Set by initViewModel; every bind method reads it, so it must be set before bindControls
     * runs.
     */
    lateinit var viewModel: PlayerControlsViewModel

    /**
     * The hosting activity must implement PlayerEnvironmentProvider, which supplies the player,
     * environment and repository; a failed cast is turned into an Error.
     */
    open fun initViewModel() {
        try {
            val provider = activity as PlayerEnvironmentProvider
            viewModel = PlayerControlsViewModel(provider.getPlayer(), provider.getEnvironment(), provider.getGatlingRepository())
        } catch (e: ClassCastException) {
            throw Error("Please implement PlayerEnvironmentProvider interface in your Activity")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.controls_overlay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before bindControls, since reading the lateinit viewModel before it is set
        // throws UninitializedPropertyAccessException.
        initViewModel()

        bindControls(view)
        // Runs only after all bindings have subscribed to the view model.
        viewModel.init()

        // The overlay starts with its controls hidden.
        viewModel.toggleControls(false)

        // Disable the play button state list animator
        val playButton = view.findViewById(R.id.playButton) as ToggleButton?

        playButton?.let {
            playButton.stateListAnimator = null
        }
    }

    override fun onPause() {
        super.onPause()

        // Controls are hidden on pause, before the view model is told about it.
        viewModel.toggleControls(false)
        viewModel.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.onDestroyView()
    }

    /**
     * Binds the standard and VPAID play buttons in the same way, then the indicators and labels,
     * then the visibility of the control groups, and the gesture handling last.
     */
    open fun bindControls(view: View) {
        val playButtonNormal = view.findViewById(R.id.playButton) as ToggleButton
        val playButtonVpaid = view.findViewById(R.id.vpaidPlayButton) as ToggleButton
        bindPlayButton(playButtonNormal)
        bindPlayButton(playButtonVpaid)
        bindLoadingIndicator(view)
        bindPlayButtonVisibility(view)
        bindFullScreenButton(view)
        bindSeekBar(view)
        bindSeekIndicator(view)
        bindTitle(view)
        bindProgress(view)
        bindWatched(view)
        bindLiveLabel(view)
        bindSponsoredText(view)
        bindAdIndicators(view)
        bindNextInSequenceIndicator(view)
        bindNextInSequenceClose(view)
        bindNextInSequenceClick(view)
        bindControlToggler(view)

        bindBottomControlsVisibility(view)
        bindTopControlsVisibility(view)
        bindNormalControlsVisibility(view)
        bindControlsBackgroundVisibility(view)
        bindVpaidControlsVisibility(view)

        bindGestures(view)
    }

    private fun bindNextInSequenceClick(view: View) {
        // Each click on the next-in-sequence banner is forwarded to the view model's banner click
        // subject.
        unsubscribeOnDestroyView(RxView.clicks(view.findViewById(R.id.nextInSequence))
                .observeOn(AndroidSchedulers.mainThread()).subscribe { viewModel.nextInSequenceBannerClicks.onNext(it) })
    }

    private fun bindNextInSequenceClose(view: View) {
        unsubscribeOnDestroyView(RxView.clicks(view.findViewById(R.id.nextInSequenceCloseButton))
                .observeOn(AndroidSchedulers.mainThread()).subscribe { viewModel.nextInSequenceCloseClicks.onNext(it) })
    }

    fun bindNextInSequenceIndicator(view: View) {
        val nextInSequence = view.findViewById(R.id.nextInSequence) as RelativeLayout
        val nextInSequenceThumbnail = view.findViewById(R.id.nextInSequenceThumbnail) as ImageView
        val nextInSequenceTitle = view.findViewById(R.id.nextInSequenceTitle) as TextView

        // Each emission is a pair: first says whether the banner shows (VISIBLE or GONE), second
        // holds the next program's image path and name. Errors are logged, not rethrown.
        unsubscribeOnDestroyView(viewModel.getNextInSequenceStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            nextInSequence.visibility = if (it.first) View.VISIBLE else View.GONE

            setImageUrl(nextInSequenceThumbnail.context,
                    nextInSequenceThumbnail, it.second.imagePath)
            nextInSequenceTitle.text = it.second.programName
        }, {
            ExceptionHandler.logUncategorizedError("error when showing next in sequence indicator", it)
        }))
    }

    open fun bindControlToggler(view: View) {
        val controlToggler = view.findViewById(R.id.controlToggler) as FrameLayout
        // Only ACTION_DOWN emits a tap and returns the result of performClick; every other action
        // returns false.
        controlToggler.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                viewModel.controlTogglerTaps.onNext(event)
                v.performClick()
            } else false
        }
        subscribeToggleVisibility(viewModel.controlTogglerVisibleState.subscribeOn(Schedulers.computation()), controlToggler)
    }

    open fun bindAdIndicators(view: View) {
        val adProgressBarInner = view.findViewById(R.id.adProgressBarInner) as ProgressBar
        val adProgressBarInnerShadow = view.findViewById(R.id.adProgressBarInnerShadow) as ProgressBar
        val adProgressBarOuter = view.findViewById(R.id.adProgressBarOuter) as ProgressBar
        val adProgressBarOuterShadow = view.findViewById(R.id.adProgressBarOuterShadow) as ProgressBar

        // All four ad bars share the same normal-ad visibility stream, each with its own
        // subscription.
        subscribeToggleVisibility(viewModel.normalAdVisible(), adProgressBarInner)
        subscribeToggleVisibility(viewModel.normalAdVisible(), adProgressBarInnerShadow)
        subscribeToggleVisibility(viewModel.normalAdVisible(), adProgressBarOuter)
        subscribeToggleVisibility(viewModel.normalAdVisible(), adProgressBarOuterShadow)

        // The outer bar and its shadow show progress through the current ad; the Long values are
        // cut to Int for ProgressBar.
        unsubscribeOnDestroyView(viewModel.currentAdTimeIndicatorProgress().observeOn(AndroidSchedulers.mainThread()).subscribe {
            adProgressBarOuter.max = it.max.toInt()
            adProgressBarOuter.progress = it.current.toInt()
            adProgressBarOuterShadow.max = it.max.toInt()
            adProgressBarOuterShadow.progress = it.current.toInt()
        })

        // The inner bar and its shadow show progress through the whole ad time.
        unsubscribeOnDestroyView(viewModel.totalAdTimeIndicatorProgress().observeOn(AndroidSchedulers.mainThread()).subscribe {
            adProgressBarInner.max = it.max.toInt()
            adProgressBarInner.progress = it.current.toInt()
            adProgressBarInnerShadow.max = it.max.toInt()
            adProgressBarInnerShadow.progress = it.current.toInt()
        })
    }

    open fun bindSponsoredText(view: View) {
        val sponsoredIndicator = view.findViewById(R.id.sponsoredIndicator) as TextView
        subscribeToggleVisibility(viewModel.sponsoredAdVisible(), sponsoredIndicator)
    }

    open fun bindLiveLabel(view: View) {
        val liveLabel = view.findViewById(R.id.liveLabel) as TextView
        subscribeToggleVisibility(viewModel.liveState(), liveLabel)

        // distinctUntilChanged keeps the background from being reset while the real-time flag
        // stays the same.
        unsubscribeOnDestroyView(viewModel.isRealTime().subscribeOn(Schedulers.computation()).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            setLiveLabel(it, liveLabel)
        })

        // Tapping the live label asks the view model to seek to the live point.
        liveLabel.setOnClickListener {
            viewModel.seekToLive()
        }
    }

    /**
     * Swaps the background between the live and not-live drawables; the text is left as it is.
     */
    private fun setLiveLabel(isLive: Boolean, liveLabel: TextView) {
        if (isLive) {
            liveLabel.setBackgroundResource(R.drawable.live_background)
        } else {
            liveLabel.setBackgroundResource(R.drawable.not_live_background)
        }
    }

    open fun bindWatched(view: View) {
        val lengthLabel = view.findViewById(R.id.lengthLabel) as TextView

        // The watched-time text and the remaining-time text in bindProgress share the same
        // progress visibility stream.
        unsubscribeOnDestroyView(viewModel.getFormattedCurrentlyWatched().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            lengthLabel.text = it
        })
        subscribeToggleVisibility(viewModel.isProgressVisible(), lengthLabel)
    }

    open fun bindProgress(view: View) {
        val progressLabel = view.findViewById(R.id.progressLabel) as TextView

        unsubscribeOnDestroyView(viewModel.getFormattedRemaining().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            progressLabel.text = it
        })
        subscribeToggleVisibility(viewModel.isProgressVisible(), progressLabel)
    }

    open fun bindTitle(view: View) {
        val titleLabel = view.findViewById(R.id.titleLabel) as TextView

        unsubscribeOnDestroyView(viewModel.programName.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            titleLabel.text = it
        })
    }

    open fun bindSeekIndicator(view: View) {
        val seekIndicator = view.findViewById(R.id.seekIndicator) as TextView
        val seekBar = view.findViewById(R.id.seekBar) as AnimatedSeekBar

        // While dragging, the indicator fades in from half its height lower and from scale 0, and
        // goes back the same way when the drag ends.
        unsubscribeOnDestroyView(viewModel.seekBarDrags().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            animateToggleVisibility(it, seekIndicator, 0.5f, 0f)
        })

        unsubscribeOnDestroyView(viewModel.getFormattedSeekBarState().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            seekIndicator.setText(it)
        })

        // Moves the seek indicator so its centre sits over the seek bar thumb; the filter drops
        // states with max 0, which would otherwise divide by zero below.
        unsubscribeOnDestroyView(viewModel.seekBarStates.subscribeOn(Schedulers.computation()).filter {
            it.max > 0
        }.map {
            // Check to which coordinates we need to translate the seek indicator to

            val windowXY = IntArray(2)
            // If the fragment has no view, windowXY stays [0, 0] and the seek bar's window
            // position is used as is.
            this.view?.getLocationInWindow(windowXY)

            val seekBarXY = IntArray(2)
            seekBar.getLocationInWindow(seekBarXY)

            val xSeekBarOffsetToParent = seekBarXY[0] - windowXY[0] + seekBar.paddingLeft
            val xSeekIndicatorOffsetToHalf = seekIndicator.width / 2

            // Example: seek bar at window x 40 with 16 px left padding, root at 0, and an
            // indicator 60 px wide give 40 + 16 - 30 = 26; progress 300 of 1200 on a 400 px bar
            // with 16 px padding each side adds 0.25 * 368 = 92, so translationX is 118.
            // Multiplying by 1f makes the division floating point.
            xSeekBarOffsetToParent - xSeekIndicatorOffsetToHalf + it.progress * 1f / it.max * (seekBar.width - seekBar.paddingStart - seekBar.paddingEnd)
        }.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            seekIndicator.translationX = it
        })
    }

    open fun bindLoadingIndicator(view: View) {
        val loadingIndicator = view.findViewById<View>(R.id.progressBar)
        subscribeToggleVisibility(viewModel.isPlayerStateLoading().subscribeOn(Schedulers.computation()), loadingIndicator)
    }

    /**
     * A multiplier of 0 means the background only fades and does not slide.
     */
    open fun bindControlsBackgroundVisibility(view: View) = subscribeToggleVisibility(viewModel.controlsBackgroundVisibility.subscribeOn(Schedulers.computation()),
            view.findViewById(R.id.controlsBackground), 0.0f)

    /**
     * Multiplier 1 slides the bottom controls down by their own height when hiding; the top
     * controls use -1 and slide up.
     */
    open fun bindBottomControlsVisibility(view: View) = subscribeToggleVisibility(viewModel.controlsVisibleState.subscribeOn(Schedulers.computation()),
            view.findViewById(R.id.bottomControls), 1.0f)

    open fun bindTopControlsVisibility(view: View) = subscribeToggleVisibility(viewModel.controlsVisibleState.subscribeOn(Schedulers.computation()),
            view.findViewById(R.id.topControls), -1.0f)

    open fun bindNormalControlsVisibility(view: View) {
        subscribeToggleVisibility(viewModel.normalControlsVisibility.subscribeOn(Schedulers.computation()),
                view.findViewById<View>(R.id.normalControls))
    }

    open fun bindVpaidControlsVisibility(view: View) {
        subscribeToggleVisibility(viewModel.vpaidControlsVisibility.subscribeOn(Schedulers.computation()),
                view.findViewById<View>(R.id.vpaidPlayButton))
    }

    open fun bindPlayButton(playButton: ToggleButton) {
        // Update play button clicks
        unsubscribeOnDestroyView(RxView.clicks(playButton).observeOn(AndroidSchedulers.mainThread()).subscribe { viewModel.playButtonClicks.onNext(it) })

        // Update play button states too
        playButton.setOnCheckedChangeListener { _, isChecked -> viewModel.playButtonCheckedStates.onNext(isChecked) }

        // Update play button look
        unsubscribeOnDestroyView(viewModel.isPlayerStateTryingToPlay().subscribeOn(Schedulers.computation()).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            playButton.isChecked = it
        })
    }

    open fun bindPlayButtonVisibility(view: View) {
        // The main play button shows only when the video is loaded and the controls are visible
        // and the VPAID ad stream is false, combined with RxUtils.and and RxUtils.not.
        subscribeToggleVisibility(RxUtils.and(viewModel.isPlayerStateVideoLoaded(),
                RxUtils.and(viewModel.controlsVisibleState, RxUtils.not(viewModel.vpaidAd()))),
                view.findViewById<ToggleButton>(R.id.playButton), 0.0f)
    }

    open fun bindFullScreenButton(view: View) {
        val fullscreenButton = view.findViewById(R.id.fullscreen) as ToggleButton

        unsubscribeOnDestroyView(viewModel.fullScreenState.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            fullscreenButton.isChecked = it
        })

        // Clicks only go to the view model; the checked state is set from fullScreenState, above.
        unsubscribeOnDestroyView(RxView.clicks(fullscreenButton).observeOn(AndroidSchedulers.mainThread()).subscribe { viewModel.fullScreenButtonClicks.onNext(it) })
    }

    open fun bindSeekBar(view: View) {
        val seekBar = view.findViewById(R.id.seekBar) as AnimatedSeekBar

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // CHANGE is sent for every progress change, whether it came from the user or from
                // setValues, and reads progress and max from the bar itself.
                viewModel.seekBarStates.onNext(SeekBarState(SeekBarState.Type.CHANGE, seekBar.progress.toLong(), seekBar.max.toLong()))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                val bar = seekBar as AnimatedSeekBar
                // Any running progress animation is stopped before the drag's START state is sent.
                bar.cancelProgressAnimation()
                viewModel.seekBarStates.onNext(SeekBarState(SeekBarState.Type.START, bar.progress.toLong(), bar.max.toLong()))
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.seekBarStates.onNext(SeekBarState(SeekBarState.Type.END, seekBar.progress.toLong(), seekBar.max.toLong()))
            }
        })

        // Each emission destructures into the seek bar values and a preventAutoJump flag, both
        // passed on to AnimatedSeekBar.setValues.
        unsubscribeOnDestroyView(viewModel.getSeekBarValues().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val (seekBarStatus, preventAutoJump) = it

            // The distance is measured from where the bar is now to the new position, so a large
            // jump gets the fast animation.
            val animationLength = if (isBigProgressChange(seekBarStatus.max, Math.abs(seekBar.progress - seekBarStatus.current))) {
                AnimatedSeekBar.FAST_ANIMATION
            } else {
                AnimatedSeekBar.NORMAL_ANIMATION
            }

            seekBar.setValues(seekBarStatus.current.toInt(), seekBarStatus.max.toInt(), preventAutoJump, animationLength)
        })

        unsubscribeOnDestroyView(viewModel.isPlayerStateSeekable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The seek bar takes touches only while the player state is seekable.
            seekBar.isEnabled = it
        })

        subscribeToggleVisibility(viewModel.isProgressVisible(), seekBar)

        // Ad break markers are drawn on the seek bar's progress drawable.
        initAdBreaks(seekBar)
    }

    open fun bindGestures(view: View) {
        val controlToggler = view.findViewById(R.id.controlToggler) as FrameLayout
        val detector = getDoubleTapRewindGestureDetector()
        val expandDetector = getExpandGestureDetector(context)

        // Every event goes to both detectors, and true is returned so the view keeps receiving the
        // rest of the gesture; GestureDetector needs the events after ACTION_DOWN to detect a
        // double tap.
        controlToggler.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            expandDetector.onTouchEvent(event)
            true
        }

        // One counter is shared by the ripple step, which increments it on each tap, and the seek
        // step, which reads it and resets it to 0.
        bindDoubleTapRewindEffect(AtomicInteger(0))
    }

    private fun getDoubleTapRewindGestureDetector(): GestureDetector {
        // Read once when the detector is built; the touch sides are measured against its width.
        val decorView = activity?.window?.decorView
        return GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                viewModel.controlTogglerTaps.onNext(e)
                // onSingleTapConfirmed fires only after the double-tap timeout, so a double tap
                // does not also toggle the controls.
                return super.onSingleTapConfirmed(e)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {

                // Taps in the middle 40% of the width match neither side and emit nothing.
                when {
                    isLeftSideTouch(e, decorView) ->
                        viewModel.rewinds.onNext(RewindTouches(e.x, e.y, Rewind.BACK))
                    isRightSideTouch(e, decorView) ->
                        viewModel.rewinds.onNext(RewindTouches(e.x, e.y, Rewind.FORWARD))
                }

                return super.onDoubleTap(e)
            }
        })
    }

    private fun getExpandGestureDetector(context: Context?): ScaleGestureDetector {
        return ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Each scale step passes its scale factor to the view model, and returning true
                // keeps the detector tracking.
                viewModel.onExpandGesture(detector.scaleFactor)
                return true
            }
        })

    }

    private fun bindDoubleTapRewindEffect(count: AtomicInteger) {
        // Each rewind effect from the view model runs the ripple and bumps the counter; the
        // results are buffered until the rewind stream has been quiet for 1000 ms, empty buffers
        // are dropped, and each remaining batch becomes one seek on the main thread.
        unsubscribeOnDestroyView(viewModel.getShowRewindEffect().subscribeOn(Schedulers.newThread())
                .map { animateRippleAndSetText(it, count) }.buffer(viewModel.rewinds.debounce(1000, TimeUnit.MILLISECONDS))
                .filter { x -> !x.isEmpty() }.observeOn(AndroidSchedulers.mainThread()).subscribe { seekDoubleClickRewind(it, count) })
    }

    /**
     * Uses the direction and wrapper of the first buffered tap, and the counter for the number of
     * taps.
     */
    private fun seekDoubleClickRewind(it: List<android.util.Pair<Rewind, ViewGroup?>>, count: AtomicInteger) {
        val direction = it[0].first
        val wrapper = it[0].second as ViewGroup

        val tapCount = count.get()

        val seekModifier = when {
            direction == Rewind.BACK -> -1L
            else -> 1L
        }

        // Example: three back taps give 15000 * -1 * 3 = -45000 ms.
        val rewindTime = TimeUnit.SECONDS.toMillis(15) * seekModifier * tapCount

        viewModel.seekDelta(rewindTime)

        // Resetting here makes the next series of taps start counting from one again.
        count.set(0)

        animateWrapper(wrapper)
    }

    private fun animateRippleAndSetText(it: RewindTouches, count: AtomicInteger): android.util.Pair<Rewind, ViewGroup?> {
        // The counter increases by one per tap, so the label shows the total for the current
        // series.
        val currentCount = count.incrementAndGet()

        val wrapperId = when {
            it.rewind == Rewind.BACK -> R.id.ripple_wrapper_back
            else -> R.id.ripple_wrapper_forward
        }

        // The ripple wrappers are looked up in the activity's view tree, not the fragment's.
        val wrapper = activity?.findViewById(wrapperId) as ViewGroup?

        setClipToOutline(wrapper)

        setRewindText(it, currentCount, wrapper)

        // Child 0 of the wrapper is taken as the ripple and child 1, in setRewindText, as the
        // label.
        val ripple = wrapper?.getChildAt(0)

        wrapper?.visibility = View.VISIBLE

        animateRipple(ripple, it)

        // The pair carries the direction and wrapper into the buffer that seekDoubleClickRewind
        // reads.
        return android.util.Pair.create(it.rewind, wrapper)
    }

    /**
     * Example: on a 1080 px wide window, x above 756 counts as right; with no decor view the width
     * is 0, so any positive x matches.
     */
    private fun isRightSideTouch(e: MotionEvent, decorView: View?) = e.x > (decorView?.width ?: 0) * 0.7

    /**
     * On the same 1080 px window, x below 324 counts as left.
     */
    private fun isLeftSideTouch(e: MotionEvent, decorView: View?) = e.x < (decorView?.width ?: 0) * 0.3

    private fun setClipToOutline(wrapper: View?) {
        wrapper?.clipToOutline = true
    }

    private fun setRewindText(it: RewindTouches, currentCount: Int, wrapper: ViewGroup?) {
        val textView = wrapper?.getChildAt(1) as TextView

        // Example: the third tap in a series shows 3 * 15 = 45 seconds.
        val rewindSeconds = currentCount * 15

        textView.text = when {
            it.rewind == Rewind.BACK -> getString(R.string.rewind_back, rewindSeconds)
            else -> getString(R.string.rewind_forward, rewindSeconds)
        }
    }

    private fun animateWrapper(wrapper: ViewGroup) {
        // Fades the wrapper out over 200 ms; when it ends, alpha is set back to 0.8 so the next
        // series shows, and both wrappers are made INVISIBLE.
        wrapper.animate().alpha(0.0f).setDuration(200).setInterpolator(LinearInterpolator()).setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        super.onAnimationEnd(animator)
                        animator.removeListener(this)
                        wrapper.alpha = 0.8f
                        activity?.findViewById<View>(R.id.ripple_wrapper_back)?.visibility = View.INVISIBLE
                        activity?.findViewById<View>(R.id.ripple_wrapper_forward)?.visibility = View.INVISIBLE
                        animator.removeListener(this)
                    }
                }
        ).start()
    }

    private fun animateRipple(ripple: View?, it: RewindTouches) {
        val rippleContainer = ripple?.parent as ViewGroup

        // Moves the ripple to the touch point by taking away its container's offset from the event
        // coordinates.
        ripple.x = it.x - rippleContainer.x
        ripple.y = it.y - rippleContainer.y

        // Grows the ripple 500 times over 500 ms, then sets its scale back to 1 so the next tap
        // starts small.
        ripple.animate().scaleX(500f).scaleY(500f).setDuration(500).setInterpolator(LinearInterpolator()).setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        animator.removeListener(this)
                        ripple.scaleX = 1f
                        ripple.scaleY = 1f
                    }
                }
        ).start()
    }

    /**
     * True only when the change is over 5% of max and over 10000 ms. Example: max 600000 and
     * change 40000 give 0.067 and 40000, so the fast animation is used.
     */
    fun isBigProgressChange(max: Long, change: Long): Boolean {
        return change.toFloat() / max > 0.05f && change > TimeUnit.SECONDS.toMillis(10)
    }

    /**
     * Scale stays 1, so these views only fade and, with a non-zero multiplier, slide; the returned
     * Disposable is the one passed to unsubscribeOnDestroyView.
     */
    fun subscribeToggleVisibility(observable: Observable<Boolean>, view: View, translateY: Float = 0.0f): Disposable {
        return this.unsubscribeOnDestroyView(observable.observeOn(AndroidSchedulers.mainThread()).subscribe { animateToggleVisibility(it, view, translateY, 1f) })
    }

    /**
     * The view's height times translationMultiplier is the offset used when hidden, and scale is
     * the hidden scale, so 1 means no scaling.
     */
    fun animateToggleVisibility(visible: Boolean, view: View, translationMultiplier: Float, scale: Float) {
        // Stops any running show or hide before starting the next one.
        view.animate().cancel()

        if (visible) {
            // Start values are reset only for a GONE view; a view that is visible or partly faded
            // animates from where it is.
            if (view.visibility == View.GONE) {
                view.visibility = View.VISIBLE
                view.translationY = translationMultiplier * view.height
                view.alpha = 0.0f
                view.scaleX = scale
                view.scaleY = scale
            }

            // Clearing the listener keeps the hide callback from setting the view GONE once this
            // show animation ends.
            view.animate().translationY(0.0f).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setListener(null)
        } else {
            view.animate()
                .translationY(translationMultiplier * view.height)
                .alpha(0.0f)
                .scaleX(scale)
                .scaleY(scale)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        // GONE is set only after the hide animation ends, so the view stays laid
                        // out while it fades.
                        view.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Acts only if the progress drawable is a LayerDrawable with an ad_breaks layer; otherwise
     * nothing is bound.
     */
    private fun initAdBreaks(seekBar: AnimatedSeekBar) {
        (seekBar.progressDrawable as? LayerDrawable)?.let {
            (it.findDrawableByLayerId(R.id.ad_breaks))?.run {
                // The existing layer is wrapped in an AdBreaksDrawable, which replaces it under
                // the same layer id.
                val decorated = AdBreaksDrawable(this)
                it.setDrawableByLayerId(R.id.ad_breaks, decorated)

                // The marker length is 8 dp in pixels, e.g. 21 px at a density of 2.625.
                decorated.setAdBreakLength(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).roundToInt())

                unsubscribeOnDestroyView(viewModel.getVisibleAdBreaks().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Each new list of visible ad breaks replaces the one being drawn.
                    decorated.adBreaks = it
                })
            }
        }
    }
}
