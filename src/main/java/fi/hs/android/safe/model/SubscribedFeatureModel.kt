/*
 * Moshi model holding a single required active flag for a subscribed feature.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubscribedFeatureModel(
        val active: Boolean
)
