/*
 * Supplies the edition pager's pages. Article pages are EditionArticleViewFragment instances tied
 * to the edition id given to the constructor. Ad pages come from the component provider's edition
 * ad fragment. The fragment manager, ad manager, ad cache and id list go to the base adapter.
 */
package fi.hs.android.edition.article

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.hs.android.article.AbstractArticleViewFragment
import fi.hs.android.article.AbstractArticleViewPagerAdapter
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.Id
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.richiead.RichieAdCacheViewModel
import fi.selbenix.ads.AdManager

class EditionArticleViewPagerAdapter(fm: FragmentManager, adManager: AdManager,
                                     private val componentProvider: ComponentProvider,
                                     adCache: RichieAdCacheViewModel,
                                     articleIds: List<Id>,
                                     private val editionId: EditionId) :
        AbstractArticleViewPagerAdapter(fm, adManager, adCache, articleIds) {

    /**
     * Every article fragment gets the same editionId, so each one looks up its article in this one
     * edition.
     */
    override fun createFragment(articleId: ArticleId): AbstractArticleViewFragment =
            EditionArticleViewFragment.createFragment(articleId, editionId)

    /**
     * The position is passed unchanged to the provider's edition ad fragment.
     */
    override fun getAdFragment(position: Int): Fragment = componentProvider.createRichieAdEditionFragment(position)
}
