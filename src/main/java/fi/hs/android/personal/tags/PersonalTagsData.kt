/*
 * Carries one titled tag list together with the provider and analytics the adapter needs; the hash
 * uses only the title, so two lists with the same title hash alike.
 */
package fi.hs.android.personal.tags

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

data class PersonalTagsData(val title: String, val tags: List<Tag>, val componentProvider: ComponentProvider, val analytics: Analytics) : HashCode by hashCodeOf(title) {
    override fun hashCode(): Int {
        return hashCodeOf(title).hashCode()
    }
}
