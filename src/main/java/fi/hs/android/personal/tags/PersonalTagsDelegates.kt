package fi.hs.android.personal.tags

import fi.hs.android.personal.databinding.PersonalTagsStripeBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate

/**
 * The tags stripe with a last "more tags" item that opens the suggested tags.
 */
object DelegateWithSuggestedTags : PersonalTagsDelegate(showAddTagsItem = true)

/**
 * The tags stripe with the tags only.
 */
object DelegateWithoutSuggestedTags : PersonalTagsDelegate(showAddTagsItem = false)

/**
 * Shows the title and hands the tags to the stripe's adapter; the flag is set before the tags,
 * since only assigning the tags notifies the adapter.
 */
open class PersonalTagsDelegate(private val showAddTagsItem: Boolean) :
    BindingDelegate<PersonalTagsData, PersonalTagsStripeBinding>(PersonalTagsStripeBinding::inflate) {

    override fun onBind(binding: PersonalTagsStripeBinding, value: PersonalTagsData) {
        binding.topPart.text = value.title
        (binding.root as PersonalTagsView).adapter.let {
            it.componentProvider = value.componentProvider
            it.analytics = value.analytics
            it.showAddTagsItem = showAddTagsItem
            it.tags = value.tags
        }
    }
}
