/*
 * Pager adapter that makes each article page an ArticleViewFragment and each ad page a Richie ad
 * fragment from the component provider. The fragment manager, ad manager, ad cache and id list go
 * to the base class.
 */
package fi.hs.android.article

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.Id
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.richiead.RichieAdCacheViewModel
import fi.selbenix.ads.AdManager

@Suppress("DEPRECATION")
class ArticleViewPagerAdapter(
    fm: FragmentManager,
    adManager: AdManager,
    private val componentProvider: ComponentProvider,
    adCache: RichieAdCacheViewModel,
    articleIds: List<Id>
) : AbstractArticleViewPagerAdapter(fm, adManager, adCache, articleIds) {

    override fun createFragment(articleId: ArticleId): AbstractArticleViewFragment {
        return ArticleViewFragment.createFragment(articleId)
    }

    /**
     * The pager position goes unchanged to createRichieAdFragment.
     */
    override fun getAdFragment(position: Int): Fragment {
        return componentProvider.createRichieAdFragment(position)
    }
}
