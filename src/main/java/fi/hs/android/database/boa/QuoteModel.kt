/*
 * A quote's performance percentage, parsed by Moshi as a required Float.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Quote

@JsonClass(generateAdapter = true)
data class QuoteModel(
    override val performancePercent: Float,
) : Quote
