/*
 * Shows a horizontal strip of tag bubbles, one per Tag, optionally followed by a trailing item
 * that opens suggested tags. The position decides the view type: positions below tags.size bind a
 * checked-image tag view, and the position after them binds the more-tags view. The host fills in
 * topPartHeight, bottomPartHeight, componentProvider and analytics, and these are only read when
 * an item binds. Clicks build intents through componentProvider and send analytics events; a null
 * provider or intent starts nothing.
 */
package fi.hs.android.personal.tags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.extensions.toInt
import com.fenravo.snap.checkedimageview.CheckedImageViewData
import com.fenravo.snap.checkedimageview.ImageViewWithCheckMarkLinearLayout
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.common.utils.BindingViewHolder
import fi.hs.android.personal.databinding.PersonalCheckedItemViewBinding
import fi.hs.android.personal.databinding.PersonalMoreTagsItemBinding
import fi.hs.android.personal.interest.PersonalItemImageViewWithCheckMark
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class PersonalTagsAdapter(private val context: Context) : RecyclerView.Adapter<BindingViewHolder<*>>() {
    /**
     * Top margin given to every bound item, so the items clear the strip's top part;
     * PersonalTagsView sets it before attaching this adapter.
     */
    var topPartHeight: Int = 0
    var bottomPartHeight: Int = 0
    var componentProvider: ComponentProvider? = null
    var showAddTagsItem: Boolean = false
    var analytics: Analytics? = null
    /**
     * Replacing the list refreshes every item through notifyDataSetChanged, with no diffing of old
     * and new tags.
     */
    var tags: List<Tag> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // The trailing item is counted through showAddTagsItem, so it exists only when that flag
        // is set.
        return tags.size + showAddTagsItem.toInt()
    }

    /**
     * Stable ids are needed because PersonalTagsView enables them; tags use their own id and the
     * trailing item uses a fixed 1.
     */
    override fun getItemId(position: Int): Long {
        // first throws if no id matches, which cannot happen here because getItemViewType returns
        // only ids from ViewTypes.
        return when (ViewTypes.values().first { it.id == getItemViewType(position) }) {
            ViewTypes.NORMAL -> tags[position].id.toLong()
            ViewTypes.MORE_TAGS -> 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, with 3 tags and the trailing item shown, positions 0 to 2 are NORMAL and
        // position 3 is MORE_TAGS.
        return if (position < tags.size) ViewTypes.NORMAL.id else ViewTypes.MORE_TAGS.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<*> {
        return when (ViewTypes.values().first { it.id == viewType }) {
            ViewTypes.NORMAL -> {
                // The binding is inflated without a parent, so it has no layout params until
                // onBindViewHolder assigns them.
                val imageViewWithCheckMarkLinearLayout = PersonalCheckedItemViewBinding.inflate(LayoutInflater.from(context))
                PersonalTagsViewHolder(imageViewWithCheckMarkLinearLayout)
            }
            ViewTypes.MORE_TAGS -> {
                val moreTagsBinding = PersonalMoreTagsItemBinding.inflate(LayoutInflater.from(context))
                PersonalMoreTagsViewHolder(moreTagsBinding)
            }
        }
    }

    override fun onBindViewHolder(holder: BindingViewHolder<*>, position: Int) {
        // The "more tags" item sits past the end of the tag list
        logger.debug { "onBindViewHolder ${tags.getOrNull(position)}" }
        logger.debug { "onBindViewHolder $holder" }

        when (getItemViewType(position)) {
            ViewTypes.NORMAL.id -> {
                val tag = tags[position]
                (holder.binding as PersonalCheckedItemViewBinding).let {
                    it.data = CheckedImageViewData.create(tag)
                }

                (holder.binding.root as PersonalItemImageViewWithCheckMark).let {
                    it.setText(tag.title)

                    // The check mark and the colour are turned off, so the bubble shows only the
                    // image and the title.
                    it.showCheck = false
                    it.showColor = false
                    // New params are built on every bind, so a recycled view picks up the current
                    // top and bottom heights.
                    val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.topMargin = topPartHeight
                    params.bottomMargin = bottomPartHeight
                    it.layoutParams = params
                    // The listener is replaced on every bind so that a recycled view opens the tag
                    // it now shows, not an earlier one.
                    it.listener = (object : ImageViewWithCheckMarkLinearLayout.Listener {
                        override fun onCheckedImageClick(item: ImageViewWithCheckMarkLinearLayout) {
                            // The label carries the tag id, so a tag with id 42 sends
                            // "topic-follow-bubble/42"; this event is sent even if no activity
                            // starts.
                            analytics?.sendEvent("ui_action", "click", "topic-follow-bubble/${tag.id}")
                            componentProvider?.createTagActivityIntent(context, tag.id)?.let {
                                context.startActivity(it)
                            }
                        }

                    })
                }
            }
            ViewTypes.MORE_TAGS.id -> {
                val root = holder.binding.root
                // Inflate a regular tag item only to measure its height
                val itemBinding = PersonalCheckedItemViewBinding.inflate(LayoutInflater.from(context)).apply {
                    executePendingBindings()
                }
                // Unspecified specs give the item's natural height, which then becomes the height
                // of the more-tags item.
                itemBinding.root.measure(MeasureSpecBuilder.unspecified, MeasureSpecBuilder.unspecified)
                val itemHeight = itemBinding.root.measuredHeight
                val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.topMargin = topPartHeight
                params.bottomMargin = bottomPartHeight
                // The more-tags item gets the same height as a tag bubble, so the strip stays
                // level.
                params.height = itemHeight
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                root.layoutParams = params

                // Here the activity starts before the event is sent, which is the reverse of the
                // order used for tag clicks.
                root.setOnClickListener {
                    componentProvider?.createSuggestedTagsActivity(context)?.let {
                        context.startActivity(it)
                    }
                    analytics?.sendEvent("ui_action", "click", "topic-follow-bubble/show-more")
                }
            }
        }
    }
}
