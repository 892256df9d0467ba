/*
 * Binds a tag card layout to a TagCard.Handler. The handler's static data is set once, while the
 * checked-image data follows the handler's tag observable through a subscription that onBind opens
 * and onViewRecycled closes. The checked image itself is made neither clickable nor focusable.
 */
package fi.hs.android.tag

import com.fenravo.snap.checkedimageview.CheckedImageViewData
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.tag.databinding.TagCardBinding
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

class TagCardDelegate(private val userTagsService: UserTagsService) :
    BindingDelegate<TagCard.Handler, TagCardBinding>(TagCardBinding::inflate) {

    /**
     * Holds the listener opened by the latest onBind, and onViewRecycled closes it and resets it
     * to null.
     */
    private var subscription: Subscription? = null

    override fun onBind(binding: TagCardBinding, value: TagCard.Handler) {
        binding.data = value.data

        binding.checkedImageView.checkedImageView.isClickable = false
        binding.checkedImageView.checkedImageView.isFocusable = false

        // A null tag model maps to CheckedImageViewData.dummy, so the binding is never given null
        // here.
        subscription = value.tagObservable.runAndOnChangeOnMain(false) { tagModel ->
            binding.checkedImageViewData = (tagModel?.let {
                CheckedImageViewData.create(
                    userTagsService, it
                )
            } ?: CheckedImageViewData.dummy)
        }
    }

    override fun onViewRecycled(binding: TagCardBinding) {
        super.onViewRecycled(binding)

        // Closing stops tag updates from reaching a binding that may be reused for another item.
        subscription?.close()
        subscription = null
    }
}
