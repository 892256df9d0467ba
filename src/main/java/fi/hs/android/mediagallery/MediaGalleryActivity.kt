/*
 * Shows a full-screen swipeable gallery of media from an adapter built by the subclass's factory,
 * with caption, photographer credit, a position counter and previous/next buttons. On create it
 * registers itself as page listener, picks the start page from the intent's media id and fills
 * every overlay, and each later page selection repeats that refresh. Analytics come in pairs:
 * appear stores the start time and index, and the next selection or destroy sends disappear for
 * that stored index. Tapping a media fragment toggles the caption through the caption handler,
 * which is closed on destroy.
 */
package fi.hs.android.mediagallery

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenravo.android.FenravoUtils
import com.fenravo.android.extensions.visibleIf
import com.fenravo.android.intentString
import com.fenravo.android.intentStringOpt
import com.fenravo.android.throwIfDebug
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.databinding.SnapBindActivity
import fi.hs.android.mediagallery.databinding.MediaGalleryActivityBinding
import mu.KotlinLogging
import org.koin.android.ext.android.inject

private val logger = KotlinLogging.logger {}

abstract class MediaGalleryActivity : SnapBindActivity<MediaGalleryActivityBinding>(), ViewPager.OnPageChangeListener, MediaGalleryFragment.Parent {
    /**
     * Written only by an appear event; before the first one a disappear reports index 0 with a
     * null duration.
     */
    private var analyticsStartTimeStamp: Timestamp.RelativeTime? = null
    private var analyticsIndex: Int = 0

    val analytics: Analytics by inject()

    lateinit var captionHandler: MediaGalleryCaptionHandler

    protected abstract val mediaAdapterFactory: MediaAdapterFactory

    override val inflater = MediaGalleryActivityBinding::inflate

    /**
     * Created on first use, after construction, so the subclass's factory property is already
     * initialised.
     */
    protected val mediaAdapter: MediaAdapter by lazy {
        mediaAdapterFactory.mediaAdapter(supportFragmentManager)
    }

    val viewPager: CustomViewPager
        get() = binding.viewPager
    val caption: TextView
        get() = binding.caption
    private val photographer: TextView
        get() = binding.photographer
    val count: TextView
        get() = binding.count
    val previousButton: ImageView
        get() = binding.previousIcon
    val nextButton: ImageView
        get() = binding.nextIcon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        captionHandler = MediaGalleryCaptionHandler(
            viewFlipper = binding.captionFlipper
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        viewPager.addOnPageChangeListener(this)
        initWhenContentReady()
    }

    protected fun initWhenContentReady() {
        // A missing media id, or one the adapter cannot find (index below zero), opens the gallery
        // at index 0.
        val index = intent.mediaId?.let { mediaId ->
            logger.debug { "Got mediaId=$mediaId from the intent" }
            mediaAdapter.getIndexOf(mediaId).takeIf { it >= 0 }
        } ?: 0
        // An empty adapter makes even index 0 invalid, so the activity finishes instead of showing
        // an empty pager.
        if (index >= mediaAdapter.count) {
            val mediaCount = mediaAdapter.count
            val articleId = mediaAdapter.articleId
            val editionId = mediaAdapter.editionId
            throwIfDebug(IllegalArgumentException("Invalid index $index for $mediaCount media items, articleId=$articleId, editionId=$editionId"))
            finish()
            return
        }
        viewPager.adapter = mediaAdapter
        viewPager.currentItem = index
        setCaption(index)
        setPhotographer(index)
        setMediaCounter(index)
        setPageChangeClickListeners(index)
        sendAppearAnalyticsForCurrentItem(index)
    }

    override fun onDestroy() {
        FenravoUtils.close(mediaAdapter)
        captionHandler.close()
        // Records the viewing duration of the page still on screen when the gallery closes.
        sendDisappearAnalyticsForPreviousItem()
        super.onDestroy()
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    override fun onClickMediaFragment() {
        captionHandler.toggle()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Disappear must run first: it reads the old page's stored index and start time, which the
     * appear call then overwrites with the new position.
     */
    override fun onPageSelected(position: Int) {
        sendDisappearAnalyticsForPreviousItem()
        setCaption(position)
        setPhotographer(position)
        setMediaCounter(position)
        setPageChangeClickListeners(position)
        sendAppearAnalyticsForCurrentItem(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    protected abstract fun photographerText(photographer: String): String

    private fun setMediaCounter(position: Int) {
        // One-based, e.g. position 2 of 5 items shows "3/5"; the move buttons are hidden when
        // there is only one item.
        count.text = "${position + 1}/${mediaAdapter.count}"
        binding.moveButtons.visibleIf { mediaAdapter.count > 1 }
    }

    private fun setPageChangeClickListeners(position: Int) {
        // Each listener captures this position, so both are rebound on every page change; buttons
        // start hidden and show only when a neighbour exists, e.g. position 0 of 3 shows just
        // next, targeting 1.
        previousButton.visibility = View.INVISIBLE
        previousButton.setOnClickListener { viewPager.setCurrentItem(position - 1, true) }
        nextButton.visibility = View.INVISIBLE
        nextButton.setOnClickListener { viewPager.setCurrentItem(position + 1, true) }
        if (position > 0) {
            previousButton.visibility = View.VISIBLE
        }
        if (position < mediaAdapter.count - 1) {
            nextButton.visibility = View.VISIBLE
        }
    }

    private fun setCaption(index: Int) {
        val caption = mediaAdapter.getCaption(index)
        // A null caption hides the view but leaves its previous text in place.
        this.caption.visibleIf { caption != null }
        caption?.let { this.caption.text = it }
    }

    private fun setPhotographer(index: Int) {
        val photographer = mediaAdapter.getPhotographer(index)
        // Non-null credits are formatted by the subclass's photographerText.
        this.photographer.visibleIf { photographer != null }
        photographer?.let {
            this.photographer.text = photographerText(photographer = it)
        }
    }

    private fun sendAppearAnalyticsForCurrentItem(position: Int) {
        sendAnalytics(currentItem = position, appear = true)
    }

    private fun sendDisappearAnalyticsForPreviousItem() {
        sendAnalytics(currentItem = analyticsIndex, appear = false)
    }

    /**
     * The duration is the time since the stored appear; the caption is read only for the debug
     * log. Errors are logged rather than rethrown, so a failed send does not interrupt paging.
     */
    private fun sendAnalytics(currentItem: Int, appear: Boolean) {
        if (appear) {
            analyticsStartTimeStamp = Timestamp.RelativeTime.now()
            analyticsIndex = currentItem
        }
        try {
            val caption = mediaAdapter.getCaption(analyticsIndex)
            val duration = analyticsStartTimeStamp?.elapsed
            logger.debug { "sendAnalytics: caption='$caption', appear=$appear, elapsedMillis=$duration" }
            analytics.sendSectionView(
                activity = this,
                section = null,
                eventType = EventType.appear(isAppearing = appear),
                extras = null,
                sectionHierarchy = listOf("Sarjakuvat"),
                duration = duration
            )
        } catch (ex: Exception) {
            logger.error(ex) { "Sending analytics failed" }
        }
    }

    companion object {
        /**
         * mediaId may be absent, in which case the gallery opens at the first item.
         */
        internal var Intent.articleId by intentString()
        internal var Intent.mediaId by intentStringOpt()
    }
}
