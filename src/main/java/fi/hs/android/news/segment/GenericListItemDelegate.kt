/*
 * Binds a clickable list row for one teaser, optionally showing its picture, inside a wrapper
 * whose width comes from a dimension resource. On click, Data builds a NewsSegment.Data through
 * newsElementData and hands it, with the analytics instance, to onArticleClickAction.
 */
package fi.hs.android.news.segment

import android.view.ViewGroup
import androidx.annotation.DimenRes
import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.setLayoutParamsWidth
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.news.NewsSegment
import fi.hs.android.news.databinding.NewsListGenericItemBinding
import fi.hs.android.news.onArticleClickAction
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

class GenericListItemDelegate(@DimenRes private val layoutWidth: Int) : BindingDelegate<GenericListItemDelegate.Data, NewsListGenericItemBinding>(NewsListGenericItemBinding::inflate) {

    override fun initBinding(root: ViewGroup, binding: NewsListGenericItemBinding) {
        super.initBinding(root, binding)
        // Width is applied once per created binding, not on every bind.
        binding.layoutWrapper.setLayoutParamsWidth(binding.context.resources.getDimensionPixelSize(layoutWidth))
    }

    override fun onBind(binding: NewsListGenericItemBinding, value: Data) {
        binding.showPicture = value.showPicture
        binding.data = value

        // Setting the listener on each bind replaces the previous one, so a recycled row opens the
        // teaser it currently shows.
        binding.layoutWrapper.setOnClickListener {
            onArticleClickAction(it.context, value.analytics, value.newsElementData())
        }
    }

    /**
     * The hash sums the teaser's hash and the position: a teaser hashing to 100 gives 100 at
     * position 0 and 102 at position 2.
     */
    class Data(
        val analytics: Analytics,
        private val componentProvider: ComponentProvider,
        private val dialogProvider: DialogProvider,
        private val safeLoginManager: SafeLoginManager,
        private val safe: Safe,
        private val savedArticlesService: SavedArticlesService,
        private val page: RemoteConfig.Page?,
        private val articleIds: List<ArticleId>?,
        private val articleSource: ArticleSource.Builder?,
        position: Int,
        val teaser: Teaser,
        val showPicture: Boolean,
        private val onTeaserClicked: (teaserId: String) -> Unit
    ) : HashCode by hashCodeOf(teaser.hashCode() + position) {
        /**
         * One-based text of the position: position 0 gives "1" and position 9 gives "10".
         */
        val index = (position + 1).toString()

        /**
         * Builds a new object on every call. The article source is always an OTHER builder that
         * keeps only the incoming page id, which is null when articleSource is null. The last
         * lambda ignores its first two arguments and sends a generic_list event with the index it
         * receives.
         */
        fun newsElementData() = NewsSegment.Data(
            analytics,
            componentProvider,
            dialogProvider,
            safeLoginManager,
            safe,
            savedArticlesService,
            page,
            teaser,
            articleIds,
            ArticleSource.Builder.OTHER(articleSource?.pageId, true, ""),
            teaser.highlight,
            onTeaserClicked
        ) { _, _, index -> analytics.sendEvent("generic_list", "open_article_from_list", index, "eventInfo") }
    }
}
