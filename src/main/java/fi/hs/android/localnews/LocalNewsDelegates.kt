package fi.hs.android.localnews

import fi.hs.android.news.databinding.NewsLocalNewsHeaderBinding
import fi.hs.android.news.databinding.NewsTeaserGroupDividerBinding
import fi.hs.android.news.databinding.NewsTeaserGroupTailBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate

/** The local news box's title row in the box's colour; the tag title opens the tag's feed. */
internal val localNewsHeaderDelegate =
    BindingDelegate.create<LocalNewsSegment.HeaderData, NewsLocalNewsHeaderBinding>(NewsLocalNewsHeaderBinding::inflate) { binding, data ->
        binding.setData(data)
        binding.localNewsTitle.setOnClickListener { view ->
            data.tag?.let { tag ->
                view.context.startActivity(data.componentProvider.createTagActivityIntent(view.context, tag.id))
            }
        }
    }

/** The line between two articles of the box. */
internal val dividerDelegate =
    BindingDelegate.create<LocalNewsSegment.NoData, NewsTeaserGroupDividerBinding>(NewsTeaserGroupDividerBinding::inflate) { binding, _ ->
        binding.setNegative(false)
        binding.setHighlight(false)
    }

/** Closes the box. */
internal val tailDelegate =
    BindingDelegate.create<LocalNewsSegment.NoData, NewsTeaserGroupTailBinding>(NewsTeaserGroupTailBinding::inflate) { binding, _ ->
        binding.setNegative(false)
    }
