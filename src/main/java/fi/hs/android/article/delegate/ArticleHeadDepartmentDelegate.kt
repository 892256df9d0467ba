package fi.hs.android.article.delegate

import com.fenravo.android.extensions.isNotNullOrEmpty
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadDepartmentBinding
import fi.hs.android.common.api.model.Article

/**
 * The section of the article above its title, shown when the article has one.
 */
class ArticleHeadDepartmentDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleHeadDepartmentBinding>(ArticleHeadDepartmentBinding::inflate, wrapper) {

    override fun data(article: Article, id: Any) = defaultData(article, id, article.sectionTitle.isNotNullOrEmpty())

    override fun onBindData(binding: ArticleHeadDepartmentBinding, data: Data) {
        binding.data = data
    }
}
