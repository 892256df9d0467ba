/*
 * Turns decoded lane wrappers into the flat LaneItem list, and supplies the Moshi factories that
 * decode those wrappers. unwrapToLaneItems drops wrappers without a laneItem, then toLaneItems
 * merges each run of consecutive Ticker entries into one TickersModel. laneItemJsonFactories
 * returns two factories: a fallback that wraps the LaneItemWrapper adapter in a
 * DefaultOnDataMismatchAdapter, and a polymorphic factory that picks the subtype by the "type"
 * label.
 */
package fi.hs.android.database.boa

import com.fenravo.android.moshi.DefaultOnDataMismatchAdapter
import com.fenravo.android.throwIfDebug
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.model.LaneItem
import fi.hs.android.common.api.model.Ticker
import java.lang.reflect.Type

/**
 * When laneItem is null, the block given to throwIfDebug yields null, which mapNotNull then drops.
 */
fun List<LaneItemWrapper>.unwrapToLaneItems(): List<LaneItem> = mapNotNull { model ->
    (model.laneItem ?: throwIfDebug("unknown type in LaneItemWrapper") { null })
}.toLaneItems()

/**
 * Example: [Ticker a, Ticker b, teaser t, Ticker c] folds to [TickersModel(a, b), t,
 * TickersModel(c)].
 */
fun List<LaneItemRaw>.toLaneItems(): List<LaneItem> =
        fold(listOf()) { result: List<LaneItem>, laneItemRaw: LaneItemRaw ->
            when {
                // This check must come before the plain Ticker case, or every ticker would get its
                // own model. The earlier TickersModel is changed in place and the same list is
                // returned.
                result.lastOrNull() is TickersModel && laneItemRaw is Ticker -> {
                    (result.lastOrNull() as TickersModel).add(laneItemRaw)
                    result
                }
                // A ticker that follows a non-ticker, or that comes first, starts a new
                // single-entry TickersModel.
                laneItemRaw is Ticker -> result + listOf<LaneItem>(TickersModel(mutableListOf(laneItemRaw)))
                laneItemRaw is LaneItem -> result + laneItemRaw
                else -> throwIfDebug("laneItem is not a LaneItem or Ticker") { result }
            }
        }

val laneItemJsonFactories: List<JsonAdapter.Factory>
    get() {
        // A new UnknownModelWrapper is made on each access of this property and shared by every
        // fallback adapter that the returned factory builds.
        val defaultValue: Any? = UnknownModelWrapper()
        return listOf(
            // Wraps the LaneItemWrapper adapter so that data it cannot read falls back to an UnknownModelWrapper:
            object : JsonAdapter.Factory {
                val baseType: Type = LaneItemWrapper::class.java

                override fun create(requestedType: Type, annotations: Set<Annotation>, moshi: Moshi):
                        JsonAdapter<*>? = when {
                    // nextAdapter skips this factory, so the delegate must come from a factory
                    // registered after it, such as the polymorphic one below. Any other requested
                    // type returns null, which lets Moshi try later factories.
                    Util.typesMatch(baseType, requestedType) -> { moshi.nextAdapter<Any?>(this, baseType, annotations)?.let {
                            jsonAdapter -> DefaultOnDataMismatchAdapter(jsonAdapter, defaultValue)
                    } }
                    else -> null
                }
            },
            // Picks the wrapper subtype by the "type" label:
            PolymorphicJsonAdapterFactory.of(LaneItemWrapper::class.java, "type")
                    .withSubtype(TeaserModelWrapper::class.java, "teaser")
                    .withSubtype(TickerModelWrapper::class.java, "ticker")
                    .withSubtype(AdModelWrapper::class.java, "ad")
                    .withSubtype(LocalNewsBoxModelWrapper::class.java, "localNewsBox")
                    .withSubtype(SuggestedTagsModelWrapper::class.java, "suggestedTags")
                    .withSubtype(FollowedTagsModelWrapper::class.java, "followedTags")
                    .withSubtype(EditionCoverModelWrapper::class.java, "editionCover")
                    .withSubtype(TeaserListModelWrapper::class.java, "teaserList")
                    .withSubtype(StockTickerModelWrapper::class.java, "stockTicker")
        )
    }
