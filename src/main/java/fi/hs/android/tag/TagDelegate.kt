/*
 * Binds a tag row whose checked image combines two sources: whether the tag id is in the
 * clickedTags set, and whether UserTagsService reports the tag as set. Clicking the image adds the
 * id to clickedTags. Tapping the title starts the tag's own page from an intent built by
 * ComponentProvider.
 */
package fi.hs.android.tag

import com.fenravo.snap.checkedimageview.CheckedImageViewData
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.tag.databinding.TagItemBinding
import info.ljungqvist.yaol.MutableObservable

/**
 * Segment delegate for rendering tag items.
 */
class TagDelegate(
    private val componentProvider: ComponentProvider,
    private val userTagsService: UserTagsService
) : BindingDelegate<TagDelegate.Data, TagItemBinding>(TagItemBinding::inflate) {

    /**
     * clickedTags holds tag ids, and each bound row maps it to whether its own id is present.
     */
    data class Data(
        val tag: Tag,
        val clickedTags: MutableObservable<Set<String>>
    )

    override fun onBind(binding: TagItemBinding, value: Data) {
        val tag = value.tag

        /**
         * For example, the image shows checked if the id is in clickedTags or the service reports
         * it set. The click handler only adds the id, and adding an id already in the set leaves
         * it unchanged, so nothing here unchecks it.
         */
        binding.data = CheckedImageViewData.create(
            userTagsService,
            tag,
            value.clickedTags.map { value.tag.id in it }
                .join(userTagsService.isSetObservable(tag.id)) { clicked, isSet -> clicked || isSet },
            { _, _ -> value.clickedTags.value += tag.id }
        )

        binding.tagTitle.setOnClickListener { view ->
            view.context.startActivity(
                componentProvider.createTagActivityIntent(
                    view.context,
                    tag.id
                )
            )
        }

        /**
         * showColor is turned off and the image is made non-clickable after the data is bound.
         */
        binding.checkedView.checkedImageView.showColor = false
        binding.checkedView.checkedImageView.isClickable = false
    }
}
