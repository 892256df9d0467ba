/*
 * Sends customer and product recommendation requests to their own RecommendationsNetworking,
 * either of which may be null; customerRecommendations and productRecommendations differ only in
 * which one they pass on.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.rxjava.Single

class RecommendationsProvider
(
        private val customerRecommendationsNetworking: RecommendationsNetworking?,
        private val productRecommendationsNetworking: RecommendationsNetworking?
) {
    fun customerRecommendations(recommendations: RecommendationsRequests, etag: String? = null): Single<RecommendationsResult> {
        return recommendations(customerRecommendationsNetworking, recommendations, etag)
    }

    fun productRecommendations(recommendations: RecommendationsRequests, etag: String? = null): Single<RecommendationsResult> {
        return recommendations(productRecommendationsNetworking, recommendations, etag)
    }

    private fun recommendations(networking: RecommendationsNetworking?, recommendations: RecommendationsRequests, etag: String?): Single<RecommendationsResult> {
        // A missing networking gives a failed Single instead of throwing, and
        // CompositionRecommendationsFetch turns that failure into an empty result.
        return networking?.recommendations(recommendations, etag) ?: Single.error(Exception("no networking available for recommendations"))
    }
}
