/*
 * Builds one recommendations request per composition member and runs them all together, giving
 * back a map from member to its result. A member uses its customer requests when it has them, else
 * its product requests, and is dropped when it has neither. Each request goes through
 * RecommendationsProvider, and its failure becomes an empty result for that member alone, so one
 * failed call does not fail the whole map. fetchRecommendations must be called on the main thread.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.common.Assertions
import fi.selbenix.rxjava.Single

/**
 * Utility class to fetch composition recommendations and hide/skip the implementation details on what type are used and when
 * - Composition members without recommendation requests are skipped
 * - Composition members with both customer and product recommendations use the customer recommendations
 */
class CompositionRecommendationsFetch
(
    private val recommendationsProvider: RecommendationsProvider
) {

    fun fetchRecommendations(compositionMembers: List<CompositionMember>, etags: Map<CompositionMember, String>? = null): Single<Map<CompositionMember, RecommendationsResult>> {
        Assertions.assertMainThread()

        val requests = mutableListOf<Request>()
        // For example, a member with both request kinds becomes CUSTOMER, one with only product
        // requests becomes PRODUCT, and one with neither leaves this lambda through
        // return@forEach, so it gets no entry in the result map.
        compositionMembers.forEach { compositionMember ->
            val (requestsToDo, type) = compositionMember.customerRecommendations?.let { (it to RequestType.CUSTOMER) }
                    ?: compositionMember.productRecommendations?.let { (it to RequestType.PRODUCT) } ?: return@forEach
            // The etag is null when no map is passed or the member has no entry in it.
            requests.add(Request(compositionMember, requestsToDo, type, etags?.get(compositionMember)))
        }

        // This happens for an empty input list and when every member was skipped.
        if (requests.isEmpty()) {
            return Single.error(NoRequestsException())
        }

        val singles = mutableListOf<Single<Pair<CompositionMember, RecommendationsResult>>>()
        requests.forEach { request ->
            val single = when (request.type) {
                RequestType.CUSTOMER -> recommendationsProvider.customerRecommendations(request.requests, etag = request.etag)
                        .onErrorReturn { RecommendationsResult.empty() }
                        .map { request.member to it }

                RequestType.PRODUCT -> recommendationsProvider.productRecommendations(request.requests, etag = request.etag)
                        .onErrorReturn { RecommendationsResult.empty() }
                        .map { request.member to it }
            }
            singles.add(single)
        }

        // The zip combiner receives the results untyped, so each is cast back to a pair; associate
        // keeps the last pair if a member appears twice.
        return Single.zip(singles) { results ->
            results.associate { it as Pair<CompositionMember, RecommendationsResult> }
        }
    }

    class NoRequestsException : Exception()

    data class Request(val member: CompositionMember, val requests: RecommendationsRequests, val type: RequestType, val etag: String?)
    enum class RequestType { CUSTOMER, PRODUCT }

}
