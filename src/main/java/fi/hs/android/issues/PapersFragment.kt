/*
 * Shows the papers page as a vertical list built by the papers segment, and swipe-to-refresh
 * forces a reload. The refresh spinner follows the database's loading flag through a subscription
 * held from view creation to view destruction. From resume to pause, a section-view analytics
 * event is sent as the page metadata and the remote-config papers page change.
 */
package fi.hs.android.issues

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.fenravo.android.FenravoUtils

import fi.hs.android.common.setup
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.database.Database
import fi.hs.android.issues.databinding.PapersLayoutBinding

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.onChangeOnMain

import org.koin.android.ext.android.inject

class PapersFragment : SnapFragment(), Loadable {
    private val db: Database by inject()
    private val analytics: Analytics by inject()
    val remoteConfigComponent: Observable<RemoteConfig> by inject()
    private val segment by papersSegment()
    private var analyticsSubscription: Subscription? = null
    /**
     * Pairs the papers page's analytics metadata with the first PAPERS feature page from remote
     * config. The pair is null while the metadata is missing, even if a page exists, and the page
     * inside the pair may itself be null.
     */
    val analyticsObservable by lazy {
        val pageObservable = remoteConfigComponent.map { it.pages.featurePages(RemoteConfig.Page.FeatureType.PAPERS).firstOrNull() }
        db.getPapersPage().observable { null }.map { it?.analyticsMetadata }
            .join(pageObservable) { metadata, page -> metadata?.let { it to page } }
    }
    private var isPageLoadingSubscription: Subscription? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = PapersLayoutBinding.inflate(inflater, container, false)

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@PapersFragment.context)
            adapter = segment.adapter(null)
        }

        binding.swipeRefresh.setup {
            load(force = true)
        }

        // This subscription is closed in onDestroyView, so it does not outlive the binding whose
        // refresh spinner it writes to.
        isPageLoadingSubscription =
            db.isPapersPageLoading().onChangeOnMain { isPageLoading ->
                binding.swipeRefresh.isRefreshing = isPageLoading
            }

        return binding.root
    }

    override fun onDestroyView() {
        FenravoUtils.close(isPageLoadingSubscription)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // This is subscribed on each resume and closed in onPause, so events are sent only while
        // the fragment is resumed. A null pair or a missing activity sends nothing.
        analyticsSubscription = analyticsObservable.runAndOnChange { pair ->
            val activity = lifecycleActivity
            if (pair != null && activity != null) {
                val (analyticsData, page) = pair
                analytics.sendSectionView(activity, analyticsData, EventType.Appear, page = page)
            }
        }
    }

    override fun onPause() {
        FenravoUtils.close(analyticsSubscription)
        super.onPause()
    }

    override fun load(force: Boolean) {
        segment.reload(force)
    }

    override fun smoothScrollToTop() {
    }

    companion object {
        fun createFragment(): PapersFragment {
            return PapersFragment()
        }
    }
}
