/*
 * Row value pairing an ad result with an id; HashCode is delegated to hashCodeOf(id) alone.
 */
package fi.hs.android.appnexus

import fi.hs.android.common.api.providers.AppNexusProvider
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

data class AdViewHolder(
    val adResult: AppNexusProvider.AdResult,
    val id: Int
) : HashCode by hashCodeOf(id)
