/*
 * Shows a tag list from the database through an AbstractTagsSegment and draws a divider line under
 * each row of a RecyclerView. The fragment chooses which tags to load from the activity hosting
 * it, and refreshTags forces the segment to reload them.
 */
package fi.hs.android.tag

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.providers.Tag

import info.ljungqvist.yaol.Observable

import org.koin.android.ext.android.inject

/**
 * The followed tags (the FOLLOWED_TAGS page), or, inside SuggestedTagsActivity, the suggested
 * tags to follow.
 */
class TagsFragment : AbstractTagsFragment() {
    private val userTagsService: UserTagsService by inject()
    private val remoteConfigComponent: Observable<RemoteConfig> by inject()

    override val tagsSegment: AbstractTagsSegment by lazy {
        object : AbstractTagsSegment(componentProvider, userTagsService) {
            /**
             * Checked when loadTags is first called, which AbstractTagsSegment does lazily.
             * Personal tags are read for the URL of the first FOLLOWED_TAGS feed page, and first()
             * throws if the config lists none.
             */
            override fun loadTags(): Observable<DbResult<List<Tag>>> =
                if (activity is SuggestedTagsActivity) db.getSuggestedTags()
                else db.getPersonalTags(
                    remoteConfigComponent.value.pages.feedPages(RemoteConfig.Page.FeedType.FOLLOWED_TAGS).first().url
                )
        }
    }

    override fun refreshTags() {
        // Passes force = true on to the database result's reload.
        tagsSegment.reload(true)
    }

    companion object {
        fun createFragment(): TagsFragment = TagsFragment()
    }
}

/** A one-pixel line under every tag row. */
internal class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.news_divider) }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child: View = parent.getChildAt(i)
            // Drawn over the children, one pixel high from each child's bottom edge across its
            // width; only children currently attached to the RecyclerView get a line.
            canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom + 1f, paint)
        }
    }
}
