package fi.hs.android.database

import fi.hs.android.common.api.network.pageParams

/**
 * The placeholders of a local news URL template: the chosen news area, the reader's segments
 * (comma separated, sorted) and how many articles to ask for.
 */
internal data class LocalNewsParams(val newsAreaId: Long, val segments: Set<String>, val limit: Int) :
    Set<Pair<String, String>> by pageParams(
        "{newsAreaId}" to newsAreaId,
        "{segments}" to segments.sorted().joinToString(","),
        "{limit}" to limit,
    )
