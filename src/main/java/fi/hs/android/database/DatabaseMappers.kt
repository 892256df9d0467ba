/*
 * Small function objects that turn query results into model types; the stateless ones are
 * singletons, and WeatherTodayMapper carries the location it was created with.
 */
package fi.hs.android.database

import fi.hs.android.common.api.location.NamedLocation
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.database.boa.ArchiveAvailability
import fi.hs.android.database.boa.ArchiveAvailabilityRaw
import fi.hs.android.database.boa.Papers
import fi.hs.android.database.boa.PapersArchive
import fi.hs.android.database.boa.PapersRaw
import fi.hs.android.database.boa.TagListWrapper
import fi.hs.android.database.boa.WeatherForecasts
import fi.hs.android.database.boa.WeatherForecastsAndLocation

/**
 * Turn the parsed JSON of a query into what Database hands out; they run through dbMap on every
 * successful result.
 */
internal object ArchiveAvailabilityMapper : (ArchiveAvailabilityRaw) -> ArchiveAvailability? {
    /**
     * The only mapper here whose result may be null.
     */
    override fun invoke(raw: ArchiveAvailabilityRaw): ArchiveAvailability? = raw.toArchiveAvailability()
}

internal object ArchivePageMapper : (PapersRaw) -> PapersArchive {
    /**
     * Same PapersRaw input as PapersPageMapper, but turned into a PapersArchive.
     */
    override fun invoke(raw: PapersRaw): PapersArchive = raw.toArchive()
}

internal object PapersPageMapper : (PapersRaw) -> Papers {
    override fun invoke(raw: PapersRaw): Papers = raw.toPapers()
}

internal object PersonalTagsMapper : (TagListWrapper) -> List<Tag> {
    /**
     * Unwraps the tag list from its wrapper object.
     */
    override fun invoke(wrapper: TagListWrapper): List<Tag> = wrapper.tags
}

internal object SuggestedTagsMapper : (TagListWrapper) -> List<Tag> {
    /**
     * Same unwrapping as PersonalTagsMapper.
     */
    override fun invoke(wrapper: TagListWrapper): List<Tag> = wrapper.tags
}

/**
 * Today's forecasts are paired with the location they were asked for.
 */
internal class WeatherTodayMapper(private val location: NamedLocation) : (WeatherForecasts) -> WeatherForecastsAndLocation {
    /**
     * Only the forecasts list is carried over, paired with the location given at construction.
     */
    override fun invoke(forecasts: WeatherForecasts): WeatherForecastsAndLocation =
        WeatherForecastsAndLocation(forecasts.forecasts, location)
}
