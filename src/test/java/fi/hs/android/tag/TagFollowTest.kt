/*
 * Builds CheckedImageViewData for a tag against an in-memory UserTagsService. It checks that the
 * click listener toggles the tag's id in the service and that the follow flag tracks the service's
 * state. When an onClick handler is given, the click goes to that handler and the service is left
 * untouched.
 */
package fi.hs.android.tag

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.fenravo.snap.checkedimageview.CheckedImageViewData
import fi.hs.android.common.api.ResultCallback
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.providers.Tag
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A tag's checked image follows and unfollows the tag through the user tags service, and its
 * check mark follows the service's state.
 */
@RunWith(RobolectricTestRunner::class)
class TagFollowTest {

    /** Keeps the followed ids in memory, the way the tags service keeps its state. */
    private class Followed : UserTagsService {
        /**
         * The one source of truth: stateObservable, state and isSetObservable all read this
         * observable, so every set call reaches any observer of them.
         */
        private val ids = mutableObservable(emptySet<String>())
        override val stateObservable: Observable<Set<String>> = ids
        /**
         * Always active, so nothing in the tests waits on the service becoming available.
         */
        override val activeObservable: Observable<Boolean> = immutableObservable(true)
        override val state: Set<String> get() = ids.value
        override fun isSetObservable(id: String): Observable<Boolean> = ids.map { id in it }
        /**
         * The callback is never invoked. The tests only look at the state afterwards.
         */
        override fun set(ids: Set<String>, callback: ResultCallback?) {
            this.ids.value = ids
        }
        override fun set(id: String, value: Boolean, callback: ResultCallback?) {
            // Adding an id already present or removing an absent one leaves the set unchanged,
            // since set plus and minus ignore duplicates and misses.
            ids.value = if (value) ids.value + id else ids.value - id
        }
    }

    /**
     * One plain view serves as the click argument for every tap.
     */
    private val view = View(RuntimeEnvironment.getApplication())

    @Test
    fun tappingTheTagImageFollowsAndUnfollowsTheTag() {
        val service = Followed()
        val data = CheckedImageViewData.create(service, Tag.create(id = "18-123", title = "Talous"))
        assertFalse(data.follow.get())

        // First tap: the id was not followed, so it is added and follow turns true. The second tap
        // below reverses both.
        data.onClickListener.onClick(view)
        assertEquals(setOf("18-123"), service.state)
        assertTrue(data.follow.get())

        data.onClickListener.onClick(view)
        assertEquals(emptySet<String>(), service.state)
        assertFalse(data.follow.get())
    }

    @Test
    fun aGivenClickHandlerReplacesFollowing() {
        val service = Followed()
        var clicked: CheckedImageViewData? = null
        val data = CheckedImageViewData.create(service, Tag.create(id = "7"), onClick = { _, d -> clicked = d })

        data.onClickListener.onClick(view)

        // The handler receives the data object itself as its second argument, and the service's
        // state stays empty.
        assertEquals(data, clicked)
        assertEquals(emptySet<String>(), service.state)
    }
}
