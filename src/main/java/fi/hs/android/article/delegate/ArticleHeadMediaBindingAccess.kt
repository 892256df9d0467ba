/*
 * Gives each of the three head-media binding classes one shared set of operations: reading the
 * play icon view and setting the article and media data-binding variables. One object per binding
 * class implements the interface. The delegate classes take these methods by Kotlin interface
 * delegation, each choosing the object whose type matches its binding. All writes go through
 * private extension properties that readWriteProperty builds from the binding's own
 * getArticle/setArticle and getMedia/setMedia references.
 */
package fi.hs.android.article.delegate

import android.widget.ImageView

import androidx.databinding.ViewDataBinding

import com.fenravo.android.readWriteProperty

import fi.hs.android.article.databinding.ArticleHeadMainMediaBinding
import fi.hs.android.article.databinding.ArticleHeadMainMediaXlBinding
import fi.hs.android.article.databinding.ArticleHeadMainMediaXxlBinding
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Media

interface ArticleHeadMediaBindingAccess<B : ViewDataBinding> {

    /**
     * Declared nullable, but all three objects return the binding's playIcon, which is typed
     * non-null.
     */
    fun B.getPlayIconView(): ImageView?

    fun B.setArticleVariable(value: Article?)

    fun B.setMediaVariable(value: Media?)

    /**
     * A stateless singleton, so the normal article delegate and the normal paywall delegate can
     * share it.
     */
    object ForNormal : ArticleHeadMediaBindingAccess<ArticleHeadMainMediaBinding> {

        override fun ArticleHeadMainMediaBinding.getPlayIconView(): ImageView =
            this.playIcon

        override fun ArticleHeadMainMediaBinding.setArticleVariable(value: Article?) {
            articleVariable = value
        }

        override fun ArticleHeadMainMediaBinding.setMediaVariable(value: Media?) {
            mediaVariable = value
        }

        // Without this JvmName, the property setter would compile to setArticleVariable(binding,
        // value), the same JVM signature as the member function above, and the object would not
        // compile.
        @set:JvmName("assignArticleVariable")
        private var ArticleHeadMainMediaBinding.articleVariable: Article? by readWriteProperty(
            ArticleHeadMainMediaBinding::getArticle,
            ArticleHeadMainMediaBinding::setArticle,
        )

        // Renamed to avoid the same JVM signature clash, here with setMediaVariable.
        @set:JvmName("assignMediaVariable")

        private var ArticleHeadMainMediaBinding.mediaVariable: Media? by readWriteProperty(
            ArticleHeadMainMediaBinding::getMedia,
            ArticleHeadMainMediaBinding::setMedia,
        )
    }

    /**
     * Follows the same pattern as ForNormal, typed for the Xl binding, and is used by both Xl
     * delegates.
     */
    object ForXl : ArticleHeadMediaBindingAccess<ArticleHeadMainMediaXlBinding> {

        override fun ArticleHeadMainMediaXlBinding.getPlayIconView(): ImageView =
            this.playIcon

        override fun ArticleHeadMainMediaXlBinding.setArticleVariable(value: Article?) {
            articleVariable = value
        }

        override fun ArticleHeadMainMediaXlBinding.setMediaVariable(value: Media?) {
            mediaVariable = value
        }

        @set:JvmName("assignArticleVariable")

        private var ArticleHeadMainMediaXlBinding.articleVariable: Article? by readWriteProperty(
            ArticleHeadMainMediaXlBinding::getArticle,
            ArticleHeadMainMediaXlBinding::setArticle,
        )

        @set:JvmName("assignMediaVariable")

        private var ArticleHeadMainMediaXlBinding.mediaVariable: Media? by readWriteProperty(
            ArticleHeadMainMediaXlBinding::getMedia,
            ArticleHeadMainMediaXlBinding::setMedia,
        )
    }

    /**
     * Follows the same pattern again for the Xxl binding; the Xxl delegates also resize this
     * binding's picture.
     */
    object ForXxl : ArticleHeadMediaBindingAccess<ArticleHeadMainMediaXxlBinding> {

        override fun ArticleHeadMainMediaXxlBinding.getPlayIconView(): ImageView =
            this.playIcon

        override fun ArticleHeadMainMediaXxlBinding.setArticleVariable(value: Article?) {
            articleVariable = value
        }

        override fun ArticleHeadMainMediaXxlBinding.setMediaVariable(value: Media?) {
            mediaVariable = value
        }

        @set:JvmName("assignArticleVariable")

        private var ArticleHeadMainMediaXxlBinding.articleVariable: Article? by readWriteProperty(
            ArticleHeadMainMediaXxlBinding::getArticle,
            ArticleHeadMainMediaXxlBinding::setArticle,
        )

        @set:JvmName("assignMediaVariable")

        private var ArticleHeadMainMediaXxlBinding.mediaVariable: Media? by readWriteProperty(
            ArticleHeadMainMediaXxlBinding::getMedia,
            ArticleHeadMainMediaXxlBinding::setMedia,
        )
    }
}
