/*
 * A singleton usable as a (binding, data) function. It binds a tag row, opens the tag's screen on
 * a row tap, and toggles that tag in the user tag service when the toggle is tapped.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.context
import fi.hs.android.article.databinding.ArticleTagsItemBinding

object TagItemBinder : (ArticleTagsItemBinding, TagItemData) -> Unit {

    override fun invoke(binding: ArticleTagsItemBinding, data: TagItemData) {
        with(binding) {
            this.data = data
            tagContainer.setOnClickListener {
                context.startActivity(data.componentProvider.createTagActivityIntent(context, data.tag.id))
            }
            toggle.setOnClickListener {
                data.userTagsService.toggle(data.tag.id)
            }
        }
    }
}
