package fi.hs.android.tooltip

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.extensions.height
import com.fenravo.android.extensions.isFinishingOrDestroyed
import com.fenravo.android.extensions.isTrue
import com.fenravo.android.extensions.size
import com.fenravo.android.extensions.textOrGone
import com.fenravo.android.extensions.width
import com.fenravo.android.pass
import com.fenravo.android.runInUi
import com.fenravo.android.time.Duration
import com.fenravo.android.time.milliseconds
import fi.hs.android.common.ScreenUtils
import fi.hs.android.common.api.providers.Tooltip
import fi.hs.android.common.ui.dialog.snapDismiss
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * The tooltip dialog.
 *
 * Has two functionalities:
 * - align the tooltip on the screen
 * - swap the tooltip content view before and after the aligned view, so that we achieve a chat bubble
 *   effect the tooltip be below (with the arrow up) or above (with the arrow down) the aligned view
 *
 * @param tooltip tooltip ID (used for logging)
 * @param titleTextResId tooltip title resource ID
 * @param bodyTextResId tooltip text resource ID
 */
class TooltipDialog(activity: Activity, val tooltip: Tooltip, val titleTextResId: Int?, val bodyTextResId: Int?) :
  AppCompatDialog(activity, R.style.TooltipDialog) {

  /**
   * Weak reference to the parent activity, so that we can show ourselves
   * FIXME: Stop this madness, parent should be provided in show() and all the other methods here should be private
   */
  private val activityRef = WeakReference(activity)

  /**
   * Screen size
   * FIXME: Buggy when device is rotated, as it retains the value from when the dialog was created
   */
  private val screenSize: Point = activity.windowManager.defaultDisplay.size

  /**
   * Status bar height
   */
  private val statusBarHeight = ScreenUtils.getStatusBarHeight(activity)

  /**
   * Image view for the target snapshot
   */
  private var imageView: ImageView? = null

  /**
   * Target view; the app element whose location on the screen we will use to align the tooltip
   */
  private var targetView: View? = null

  /**
   * Timer that delays the alignment with the target view
   */
  private var tooltipTimer: Timer? = null

  /**
   * A flag that the tooltip has been aligned with the target view already
   */
  private var hasBeenAligned = false

  /**
   *  Flag which indicates that the dialog has been cancelled.
   */
  var isCancelled = false
    private set

  init {
    setOnCancelListener {
      logger.debug { "Cancelled ${tooltip.name}" }
      // Only this listener sets the flag; a dismiss without cancel leaves it false, and the
      // provider reads it to decide whether to mark the tooltip shown.
      isCancelled = true
    }
  }

  /**
   * On layout change listener that gets called whenever the layout of the target view changes
   * and restarts the layout timer
   */
  private val targetViewOnLayoutChangeListener =
    View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> startLayoutTimer() }

  ////////////////////// private

  /**
   * Calculates the views bitmap an applies it to the tooltip layout and measures it.
   * @param contentLayoutId [LayoutRes] of the target view.
   * @param targetView [View]
   *
   * @return [View]
   */
  private fun createContentView(
    @LayoutRes contentLayoutId: Int,
    targetView: View
  ): View {
    // Inflated without a parent, so it has no layout params; measure() sets the window size
    // explicitly.
    val contentView = LayoutInflater.from(context).inflate(contentLayoutId, null, false)
    contentView.findViewById<TextView>(R.id.tooltipTitle)?.textOrGone(titleTextResId)
    contentView.findViewById<TextView>(R.id.tooltipText)?.textOrGone(bodyTextResId)
    // Check if there is an image view for the bitmap available
    contentView.findViewById<ImageView>(R.id.tooltipTargetBitmap)?.apply {
      // Null when the target has zero width or height; then no snapshot is set, imageView stays as
      // it was and measure() is not called.
      val bitmap = getBitmapFromTargetView(targetView)
      if (bitmap != null) {
        setImageBitmap(bitmap)
        // Gives the image view the target's size, so measure() sees the target width in
        // imageView.width.
        layout(0, 0, targetView.width, targetView.height)
        imageView = this@apply
        measure(contentView)
      }
    }
    contentView.setOnClickListener { snapDismiss() }
    return contentView
  }


  /**
   * Measure the content view.
   */
  private fun measure(contentView: View) {
    // Set the max width to be at most smaller than the screen size
    val maxWidthPercent = context.resources.getInteger(R.integer.tooltip_max_width_percent) / 100f
    // Example: screen width 1080 and 90 percent give maxWidth 972.
    val maxWidth = (screenSize.width * maxWidthPercent).toInt()
    val imageViewWidth = imageView?.width ?: 0
    // Centers the label under a snapshot wider than maxWidth. Example: 1080 and 972 give 54.
    val leftPadding =
      if (imageViewWidth > maxWidth)
        (imageViewWidth - maxWidth) / 2
      else
        0
    val label = contentView.findViewById<View>(R.id.tooltipTextBackground)
    label?.layoutParams = LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
      leftMargin = leftPadding
    }
    // Uses the larger of the two widths so a wide snapshot is not clipped.
    val width = MeasureSpecBuilder.atMost(maxOf(imageViewWidth, maxWidth))
    val height = MeasureSpecBuilder.unspecified
    contentView.apply {
      measure(width, height)
      layout(0, 0, measuredWidth, measuredHeight)
    }
    window?.setLayout(contentView.measuredWidth, contentView.measuredHeight)
  }

  /**
   * Draw the target view to a bitmap.
   */
  private fun getBitmapFromTargetView(targetView: View): Bitmap? {
    return if (targetView.width > 0 && targetView.height > 0) {
      // ARGB_8888 takes 4 bytes per pixel, so a 1000x200 target needs about 800 KB.
      Bitmap.createBitmap(targetView.width, targetView.height, Bitmap.Config.ARGB_8888).also { bitmap ->
        val canvas = Canvas(bitmap)
        targetView.draw(canvas)
      }
    } else {
      null
    }
  }

  ////////////////////// API

  /**
   * Updates the tooltip to display and align itself with [view]
   */
  fun show(view: View) {
    activityRef.get().let { activity ->
      if (activity != null && !activity.isFinishingOrDestroyed) {
        // Only the first call sets the target; later calls with another view are ignored.
        if (this.targetView == null) {
          this.targetView = view
          startLayoutTimer()
        }
      }
    }
  }

  private fun cancelLayoutTimer() {
    tooltipTimer?.cancel()
    tooltipTimer = null
    // The listener is detached here and re-added on every restart, so it is never registered
    // twice.
    targetView?.removeOnLayoutChangeListener(targetViewOnLayoutChangeListener)
  }

  /**
   * Start a timer which will end in alignWithTargetView() via a post handler to wait for the
   * user to scroll to the targetView position
   */
  private fun startLayoutTimer() {
    // Each restart drops the pending task, so every layout change of the target pushes alignment
    // back by LAYOUT_DELAY_MS. Alignment runs only after the layout has stayed still that long.
    cancelLayoutTimer()
    targetView?.addOnLayoutChangeListener(targetViewOnLayoutChangeListener)
    tooltipTimer = Timer()
    tooltipTimer?.schedule(
      object : TimerTask() {
        override fun run() {
          // This runs on the Timer thread; alignWithTargetView posts its work to the UI thread
          // itself.
          alignWithTargetView()
          cancelLayoutTimer()
        }
      },
      LAYOUT_DELAY_MS.toMilliseconds
    )
  }

  /**
   * Align the tooltip on the screen:
   *  - Findout the postion of the targetView on the screen and
   *    calculates the vertical and horizontal center of view
   *  - swap the content (arrow up <-> arrow down) if needed
   */
  private fun alignWithTargetView() {
    runInUi {
      // Early exit if we don't have an activity to show ourselves in
      if (activityRef.get()?.isFinishingOrDestroyed.isTrue()) {
        pass
      } else {
        // Return early if we've already been aligned
        if (hasBeenAligned) {
          logger.warn { "${tooltip.name} has already been aligned" }
        } else {
          targetView?.let { targetView ->

            // Get the position of the app element views
            val location = IntArray(2).also { targetView.getLocationOnScreen(it) }
            val targetX = location[0]
            // Window y excludes the status bar, hence the statusBarHeight subtracted below.
            // Example: targetY 600 and status bar 63 give y 537.
            val targetY = location[1]

            // Pick the content view to use for the tooltip, main point here is to swap views between
            // "arrow up" (tooltip_below_target_view) and "arrow down" (tooltip_above_target_view)
            // in order to create the effect that the tooltip dialog is above or below the target view
            // on the screen.
            val margin = context.resources.getDimension(R.dimen.tooltip_screen_margin).toInt()

            /**
             * The tooltip view to display, and its y coordinate
             */
            data class ContentViewData(
              val view: View,
              val y: Int
            )

            var contentViewData = createContentView(R.layout.tooltip_below_target_view, targetView).let { contentView ->
              // measure the top and left if the tooltip would be below the target view; if the content height
              // exceeds the screen bottom; switch the orientation of the content view to have the tooltip on top
              if ((targetY + contentView.measuredHeight) - statusBarHeight > screenSize.height - margin)
                createContentView(R.layout.tooltip_above_target_view, targetView).let { aboveView ->
                  ContentViewData(
                    view = aboveView,
                    y = targetY + (imageView?.height ?: 0) - aboveView.measuredHeight - statusBarHeight
                  )
                }
              else
                ContentViewData(view = contentView, y = targetY - statusBarHeight)
            }

            // Must come before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Only a tap on the content (snapDismiss) or a cancel closes the tooltip.
            setCanceledOnTouchOutside(false)
            setContentView(contentViewData.view)

            // Shift the tooltip horizontally so that it stays within the screen margins
            var shift = 0
            // Example: targetX 100, target width 200, content width 600 gives 100 + 100 - 300 =
            // -100. With margin 32 the shift is 132, so the tooltip starts at x=32.
            val center = targetX + (targetView.width / 2) - (contentViewData.view.measuredWidth / 2)

            // Check if the label is overlapping the left edge on the screen
            if (center < margin) {
              shift = -center + margin
            } else {
              // Check if it is overlapping the right edge on the screen
              if (center + contentViewData.view.measuredWidth > screenSize.width - margin) {
                // Example: screen width 1080, margin 32, center 600, width 600 gives shift -152,
                // putting the right edge at 1048.
                shift = -(center + contentViewData.view.measuredWidth + margin - screenSize.width)
              }
            }

            // Same as center + shift.
            val mainX = targetX + (targetView.width / 2) - (contentViewData.view.measuredWidth / 2) + shift

            val tooltipArrow = findViewById<View>(R.id.tooltipArrow)
            tooltipArrow?.let {
              // Arrow needs to be pointing at the center of targetView, so adjust x pos here by difference
              val arrowPos = targetX + (targetView.width / 2) - mainX - (it.measuredWidth / 2)
              // Update the position of the tooltip arrow here
              it.x = arrowPos.toFloat()
            }

            imageView?.let {
              it.x = targetX + (targetView.width / 2).toFloat() - mainX - (it.width / 2).toFloat()
            }

            // Show and set the position of the tooltip
            show()
            setLocation(mainX, y = contentViewData.y)

            logger.debug { "Aligned ${tooltip.name} at x=$mainX, y=${contentViewData.y}" }

            // Later timer firings now only log a warning instead of showing and moving the dialog
            // again.
            hasBeenAligned = true
          }
        }
      }
    }
  }

  /**
   * Sets the position for the tooltip on the screen
   */
  private fun setLocation(x: Int, y: Int) {
    window?.run {
      attributes = attributes.apply {
        // TOP|START makes x and y offsets from the top-left corner instead of from the default
        // centered position.
        gravity = Gravity.TOP or Gravity.START
        this.x = x
        this.y = y
      }
    }
  }

  override fun dismiss() {
    // Stops a pending alignment, which would otherwise call show() after the dialog was dismissed.
    cancelLayoutTimer()
    super.dismiss()
  }
}

/**
 * How long the target view's layout must stay unchanged before the tooltip is aligned with it.
 */
internal val LAYOUT_DELAY_MS: Duration = 300.milliseconds
