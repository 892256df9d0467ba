/*
 * Maps pager pages to fragments for a pager that also carries ad slots, leaving subclasses to
 * decide which article fragment class renders an article id.
 */
package fi.hs.android.article

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenravo.android.orThrowIfDebug
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.Id
import fi.hs.android.richiead.RichieAdCacheViewModel
import fi.hs.android.richiead.SlotAdFlightPagerAdapter
import fi.selbenix.ads.AdManager

abstract class AbstractArticleViewPagerAdapter(
    fm: FragmentManager,
    adManager: AdManager,
    adCache: RichieAdCacheViewModel,
    articleIds: List<Id>
) : SlotAdFlightPagerAdapter<Id>(fm, adManager, adCache, articleIds) {

    override fun getFragment(page: Id): Fragment {
        // A page that is not an ArticleId yields null here, which orThrowIfDebug handles with the
        // given message and an empty Fragment as the fallback.
        return (page as? ArticleId)
            ?.let { createFragment(it) }
            .orThrowIfDebug("page $page should be ArticleId here") { Fragment() }
    }

    /**
     * Called only for pages that are ArticleId instances; the returned fragment becomes that
     * page's content.
     */
    abstract fun createFragment(articleId: ArticleId): AbstractArticleViewFragment
}
