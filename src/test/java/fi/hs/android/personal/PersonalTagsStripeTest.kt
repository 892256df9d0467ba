package fi.hs.android.personal

import org.robolectric.RuntimeEnvironment
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.personal.tags.PersonalTagsAdapter
import fi.hs.android.personal.tags.ViewTypes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J19: the personal tags stripe lists the user's tags and, in its suggested form, ends with the
 * "more tags" item; stable ids are the tag ids and 1 for that item.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalTagsStripeTest {

    private val tags = listOf(Tag.create(id = "11", title = "Kotimaa"), Tag.create(id = "12", title = "Urheilu"))

    @Test
    fun theSuggestedStripeEndsWithTheMoreTagsItem() {
        val adapter = PersonalTagsAdapter(RuntimeEnvironment.getApplication())
        adapter.showAddTagsItem = true
        adapter.tags = tags

        assertEquals(3, adapter.itemCount)
        assertEquals(listOf(ViewTypes.NORMAL.id, ViewTypes.NORMAL.id, ViewTypes.MORE_TAGS.id), (0..2).map(adapter::getItemViewType))
        assertEquals(listOf(11L, 12L, 1L), (0..2).map(adapter::getItemId))
    }

    @Test
    fun theFollowedStripeShowsTheTagsOnly() {
        val adapter = PersonalTagsAdapter(RuntimeEnvironment.getApplication())
        adapter.tags = tags

        assertEquals(2, adapter.itemCount)
        assertEquals(listOf(ViewTypes.NORMAL.id, ViewTypes.NORMAL.id), (0..1).map(adapter::getItemViewType))
    }
}
