/*
 * Base class for article view delegates. Each delegate supplies a binding inflater and binds data
 * of type T into binding B, with optional hooks for attach, detach, recycle and initial binding
 * setup.
 */
package fi.hs.android.article

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

import fi.hs.android.common.api.model.Article

abstract class ArticleDelegate<T, B : ViewDataBinding> constructor(
    val inflater: (
        inflater: LayoutInflater,
        viewGroup: ViewGroup,
        attachToRoot: Boolean,
        bindingComponent: DataBindingComponent
    ) -> B,
    private val wrapper: Wrapper
) {
    interface ArticleData {
        val article: Article
    }

    interface FinishDataInit {
        fun finishInit(values: Map<Int, Any?>)
    }

    /**
     * Created on first access and then reused. It passes this delegate and its wrapper to
     * ArticleDataBindingComponentDelegate.
     */
    val delegate: ArticleDataBindingComponentDelegate<T, B> by lazy {
        ArticleDataBindingComponentDelegate(this, wrapper)
    }

    abstract fun onBindData(binding: B, data: T)

    open fun onViewAttachedToWindow(binding: B) {}
    open fun onViewDetachedFromWindow(binding: B) {}
    open fun onViewRecycled(binding: B) {}
    open fun initBinding(root: ViewGroup, binding: B) {}

    companion object {
        /**
         * Wraps a bare Article as ArticleData for callers that need only the article.
         */
        fun articleData(article: Article) = object : ArticleData {
            override val article: Article = article
        }
    }
}
