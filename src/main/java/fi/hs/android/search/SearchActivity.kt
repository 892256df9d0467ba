/*
 * Shows search results for a query carried as an intent extra. getDeepLinkIntent turns a deep
 * link's search data into that intent, or throws if the data is missing. onCreate passes the query
 * to SearchFragmentHandler. The handler builds a SearchFragment for the first search feed page in
 * the current remote config and puts it in contentLayout. createIntent starts the activity
 * directly with a known query.
 */
package fi.hs.android.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenravo.android.intentString
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.databinding.SnapDeepLinkBindActivity
import fi.hs.android.common.ui.FragmentHandler
import fi.hs.android.common.utils.getAppSearchData
import fi.hs.android.search.databinding.SearchActivityBinding
import info.ljungqvist.yaol.Observable
import org.koin.android.ext.android.inject

class SearchActivity : SnapDeepLinkBindActivity<SearchActivityBinding>() {
    val remoteConfigComponent: Observable<RemoteConfig> by inject()

    val fragmentHandler by lazy {
        SearchFragmentHandler(remoteConfigComponent, supportFragmentManager)
    }

    override val inflater: (LayoutInflater, ViewGroup?, Boolean) -> SearchActivityBinding = SearchActivityBinding::inflate

    override fun getDeepLinkIntent(context: Context, intent: Intent): Intent {
        // A null search query falls through to the exception, so a deep link without a query
        // cannot open this activity.
        return intent.getAppSearchData()?.let {
            logger.info { "Deep link search query: $it" }
            createIntent(context, it)
        } ?: throw RuntimeException("Deep link search query is missing")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // on a first launch the link went to the launch activity and this activity finishes
        if (!isFinishing) fragmentHandler.switchFragment(intent.searchQuery)
    }

    class SearchFragmentHandler(
        val remoteConfigComponent: Observable<RemoteConfig>,
        fragmentManager: FragmentManager
    ) : FragmentHandler<String>(fragmentManager) {

        /**
         * The config is read when the fragment is created, and first() throws if the config has no
         * search feed page.
         */
        override fun createFragment(query: String): Fragment =
                SearchFragment.createFragment(remoteConfigComponent.value.pages.feedPages(RemoteConfig.Page.FeedType.SEARCH).first().id, query)

        /**
         * With the query as the tag, each query gets its own fragment tag.
         */
        override fun getTag(query: String) = query

        override fun getLayoutId(query: String) = R.id.contentLayout
    }

    companion object {
        /**
         * The query is stored as a string extra on the intent, so it survives wherever the intent
         * goes.
         */
        var Intent.searchQuery by intentString()

        fun createIntent(context: Context, searchQuery: String) =
            Intent(context, SearchActivity::class.java).apply { this.searchQuery = searchQuery }
    }
}
