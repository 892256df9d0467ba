/*
 * Shows the teasers of one section of an edition as a news list, where the section is the one
 * whose laneId matches this fragment's. The edition comes from EditionDatabase as an observable
 * result. sectionObservable narrows it to the matching EditionSection, newsSegment turns that
 * section's teasers into a feed, and segment supplies the list adapter. onCreateView subscribes to
 * the database result and switches between the list and a status text, and onDestroyView closes
 * that subscription. The arguments must be set through create() before the view is created,
 * because the lazy members read them on first use.
 */
package fi.hs.android.edition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenravo.android.FenravoUtils
import com.fenravo.android.extensions.argumentBoolean
import com.fenravo.android.extensions.argumentInt
import com.fenravo.android.extensions.argumentLong
import com.fenravo.android.extensions.argumentString
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.providers.DataBindingComponentsProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.api.toEditionId
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.database.EditionDatabase
import fi.hs.android.database.boa.Edition
import fi.hs.android.database.boa.EditionSection
import fi.hs.android.edition.databinding.EditionSectionFragmentBinding
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.observableSegment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import info.ljungqvist.yaol.immutableObservable
import mu.KotlinLogging
import org.koin.android.ext.android.inject

private val logger = KotlinLogging.logger {}

internal class ArticleSectionFragment : SnapFragment(), Loadable {
    val db: EditionDatabase by inject()
    val segmentProvider: SegmentProvider by inject()
    val bindingComponentsProvider: DataBindingComponentsProvider by inject()

    /**
     * Read and written through the argument delegates, so it holds whatever create() stored. The
     * edition id passes through a string and is converted back with toEditionId.
     */
    var editionId: EditionId by argumentString().toEditionId()

    var laneId: Long by argumentLong()
    var forceHideSectionTitle: Boolean by argumentBoolean(false)
    var topPadding: Int by argumentInt(0)

    /**
     * Lazy, so the database query runs on first use, after create() has set editionId.
     * onCreateView and sectionObservable share this one observable.
     */
    val editionDbEntry: Observable<DbResult<Edition>> by lazy {
        db.getEdition(editionId)
    }

    val sectionObservable by lazy {
        // A result that is not a success becomes null. Example: with parts [ad, section lane 7,
        // section lane 9] and laneId 9, the value is the lane 9 section; with laneId 8 nothing
        // matches and the value is null.
        editionDbEntry
            .observable { null }
            .map { edition ->
                // The section of this fragment's lane within the edition
                edition?.parts
                    ?.filterIsInstance<EditionSection>()
                    ?.firstOrNull { it.laneId == laneId }
            }
    }

    val newsSegment: Segment<*> by lazy {
        segmentProvider.createNewsSegment(
            observable = sectionObservable.map {
                // A missing section gives an empty feed rather than null, so the list renders
                // empty.
                Feed.ofItems(it?.teasers ?: emptyList())
            },
            page = immutableObservable(null),
            articleSource = ArticleSource.Builder.MAGAZINE,
            position = R.dimen.match_parent,
            onTeaserClicked = { }
        )
    }

    val segment by lazy {
        sectionObservable.observableSegment { newsSegment }
    }

    /**
     * Set in onCreateView and closed in onDestroyView, so each view lifetime has its own
     * subscription.
     */
    private var subscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dataBindingComponent = bindingComponentsProvider.createForEdition(editionId)
        val binding = EditionSectionFragmentBinding.inflate(
            inflater, container, false,
            dataBindingComponent
        ).apply {
            with(section) {
                // Only the top padding is replaced; left, right and bottom keep the layout's
                // values.
                setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
            }
            sectionNews.layoutManager = LinearLayoutManager(inflater.context)

            // Placeholder text that stays until the first Success hides it.
            text.text = "NEWS -- Section: <$editionId>"
        }
        // Runs for the current result and again on every change. Each Success assigns segment's
        // adapter to the list again. Results that are neither Success nor Failure leave the view
        // as it is.
        subscription = editionDbEntry.runAndOnChangeOnMain { result ->
                when (result) {
                    is DbResult.Success -> {
                        binding.apply {
                            sectionNews.adapter = segment.adapter(dataBindingComponent)
                            sectionNews.isVisible = true
                            text.isGone = true
                        }
                    }
                    is DbResult.Failure -> {
                        binding.apply {
                            // On failure the text shows the result itself and the list is hidden.
                            text.text = "NEWS -- Section: <$editionId> \n\n$result"
                            sectionNews.isGone = true
                            text.isVisible = true
                        }
                        logger.error { "Loading section of edition $editionId failed: $result" }
                    }
                    else -> Unit
                }
            }
        return binding.root
    }

    override fun onDestroyView() {
        // Closed before super so no callback touches the binding of a destroyed view. Clearing the
        // field lets the next onCreateView store a new subscription.
        FenravoUtils.close(subscription)
        subscription = null
        super.onDestroyView()
    }

    /**
     * There is nothing to reload here, because the content follows the database observable.
     */
    override fun load(force: Boolean) {
        logger.debug { "load does nothing" }
    }

    override fun smoothScrollToTop() {
        logger.debug("scrollToTop does nothing")
        //do nothing
    }

    companion object {
        /**
         * Use this instead of the constructor, because it stores all four values as arguments
         * before the fragment is added.
         */
        fun create(
            editionId: EditionId,
            laneId: Long,
            topPadding: Int = 0,
            forceHideSectionTitle: Boolean = false
        ): ArticleSectionFragment =
            ArticleSectionFragment().apply {
                this.editionId = editionId
                this.laneId = laneId
                // The value is applied as the section's top padding in onCreateView.
                this.topPadding = topPadding
                this.forceHideSectionTitle = forceHideSectionTitle
            }
    }

}
