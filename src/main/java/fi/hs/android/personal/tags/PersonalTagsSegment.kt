/*
 * Feeds the user's personal tags from the database into a segmented RecyclerView as at most one
 * row. The personalTags query is mapped to PersonalTagsData and trimmed to maxNumberOfItems, and
 * update adds a row through the delegate chosen by suggestedTags. While the segment is attached,
 * any change in the user-tags state reloads the query, and load lets the host force a reload.
 */
package fi.hs.android.personal.tags

import com.fenravo.android.FenravoUtils
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.database.Database
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.SegmentAdapter
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription

open class PersonalTagsSegment(
    private val analytics: Analytics,
    componentProvider: ComponentProvider,
    db: Database,
    maxNumberOfItems: Int = Int.MAX_VALUE,
    personalTagsUrl: String,
    private val suggestedTags: Boolean = false,
    private val title: String,
    private val userTagsService: UserTagsService,
) : Segment<PersonalTagsData?>(), Loadable {

    val personalTags: Observable<DbResult<List<Tag>>> = db.getPersonalTags(personalTagsUrl)
    /**
     * When the mapped list is null the data is null and update adds nothing; otherwise the list is
     * cut down, so 12 tags with a maximum of 8 keeps the first 8.
     */
    override val observable: Observable<PersonalTagsData?> = personalTags.observable { null }.map { list ->
        list?.run {
            PersonalTagsData(title, this.take(maxNumberOfItems), componentProvider, analytics)
        }
    }
    override val update: Segment.SegmentTransaction.(PersonalTagsData?) -> Unit = { data: PersonalTagsData? ->
        data?.let {
            // The delegate is chosen on every update from suggestedTags, which is fixed at
            // construction.
            val delegate = if (suggestedTags) DelegateWithSuggestedTags else DelegateWithoutSuggestedTags
            add(delegate, it)
        }
    }

    private var userTagsObservableSubscription: Subscription? = null

    override fun onAttach(adapter: SegmentAdapter, indexGetter: () -> Int) {
        super.onAttach(adapter, indexGetter)
        // The subscription is kept so that onDetach can close it; reload(false) asks for an
        // unforced reload on each state change.
        userTagsObservableSubscription = userTagsService.stateObservable.onChange { personalTags.reload(false) }
    }

    override fun onDetach(adapter: SegmentAdapter) {
        // The subscription is closed before super.onDetach, so no reload is triggered after the
        // segment leaves the adapter.
        FenravoUtils.close(userTagsObservableSubscription)
        super.onDetach(adapter)
    }

    override fun load(forced: Boolean) = personalTags.reload(forced)

}
