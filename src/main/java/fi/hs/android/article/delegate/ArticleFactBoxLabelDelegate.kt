/*
 * Binds the label text of a fact box into the binding's text variable; the id is carried in Data
 * but is not used when binding.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleFactBoxLabelBinding

/**
 * The label of a fact box.
 */
class ArticleFactBoxLabelDelegate(wrapper: Wrapper) :
    ArticleDelegate<ArticleFactBoxLabelDelegate.Data, ArticleFactBoxLabelBinding>(ArticleFactBoxLabelBinding::inflate, wrapper) {

    /**
     * As a data class, two labels with equal text differ only through id.
     */
    data class Data(val text: String, val id: Any)

    override fun onBindData(binding: ArticleFactBoxLabelBinding, data: Data) {
        binding.text = data.text
    }
}
