@file:JvmName("ArticleActivityKt")

package fi.hs.android.article

import fi.hs.android.common.api.AdId
import fi.hs.android.common.api.Id
import mu.KotlinLogging

val logger = KotlinLogging.logger {}

// Inserts an ad page between any two consecutive non-ad pages.
fun List<Id>.addAds(): List<Id> {
    val emptyArticleId = emptyList<Id>()
    // Seeded with an empty group so the first id gets no ad before it, e.g. [a, b, Ad, c] -> [a,
    // Ad, b, Ad, c].
    return this.fold(listOf(emptyArticleId)) { acc, id ->
        val last = acc.last()

        val next = if (last.isNotEmpty() && last.last() !is AdId && id !is AdId) {
            listOf(AdId("page"), id)
        } else {
            listOf(id)
        }
        acc + listOf(next)
    }.flatten()
}
