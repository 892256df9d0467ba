package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.recommendations.Recommendations

/** The recommendations of one composition member as saved on disk (JSON through Gson). */
internal class CachedRecommendations(val recommendations: List<Recommendations>)
