/*
 * Two row holders for the tags stripe: one wraps the binding of a checked tag item, the other the
 * binding of the "more tags" item.
 */
package fi.hs.android.personal.tags

import fi.hs.android.common.utils.BindingViewHolder
import fi.hs.android.personal.databinding.PersonalCheckedItemViewBinding
import fi.hs.android.personal.databinding.PersonalMoreTagsItemBinding

class PersonalTagsViewHolder(binding: PersonalCheckedItemViewBinding) : BindingViewHolder<PersonalCheckedItemViewBinding>(binding)

class PersonalMoreTagsViewHolder(binding: PersonalMoreTagsItemBinding) : BindingViewHolder<PersonalMoreTagsItemBinding>(binding)
