@file:JvmName("ArticleBodyContentParserKt")

package fi.hs.android.article.segments

import fi.hs.android.article.R
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig

import mu.KotlinLogging

/**
 * Shared by every parser in the process and never reset here, so generated fact box names keep
 * counting up across articles.
 */
internal var factBoxCounter = 0

internal val logger = KotlinLogging.logger {}

/**
 * Lets an [AlignedPicture] take in the following paragraphs until it is full
 * and drops an [AdPosition] that directly follows it.
 */
fun fixAlignedPictures(articleBodyParts: List<BodyPart>): List<BodyPart> = articleBodyParts
    .fold(emptyList<BodyPart>()) { cooked, raw ->
        when {
            // A part the previous AlignedPicture took in, or an AdPosition it dropped, is left
            // out. The picture stays last, so it keeps absorbing paragraphs until addUnlessFull
            // fails. For example, [AlignedPicture, P1, AdPosition] keeps only the picture if P1
            // fits.
            consumePart(cooked.lastOrNull(), raw) -> cooked
            else -> cooked.plus(raw)
        }
    }

private fun consumePart(previous: BodyPart?, raw: BodyPart): Boolean =
    previous is AlignedPicture
            && when (raw) {
        is AdPosition -> true
        is Paragraph -> previous.addUnlessFull(raw.paragraph)
        else -> false
    }

internal fun BodyPart.asList(): List<BodyPart> = listOf(this)

internal fun RemoteConfig.Ads.InArticleAd.isHiddenBySubscription(safe: Safe): Boolean =
    this.isHiddenBySubscription(safe.hasNoEntitlements)

/**
 * Dimension resource of the space between [produce] and [consume], or null when none is added.
 */
internal fun getSpacing(
    produce: BodyPart?,
    consume: BodyPart?,
): Int? = when {
    // The first matching rule wins, so reordering changes spacing. For example, a FactBoxFooter
    // before an ad still gets fact box spacing.
    produce == null -> null

    produce is FactBoxFooter -> R.dimen.article_body_factbox_spacing
    consume is AdSegmentPart -> null

    produce is AdSegmentPart -> R.dimen.article_spacing_normal
    consume is FactBoxHeader || consume is FactBoxFooter || consume is FactBoxLabel -> null

    produce is Citation || consume is Citation -> R.dimen.article_body_citation_spacing
    produce is Blockquote || consume is Blockquote -> R.dimen.article_body_blockquote_spacing

    consume is SectionTitle10 -> R.dimen.article_body_section_title_10_top_spacing
    consume is SectionTitle20 -> R.dimen.article_body_section_title_20_top_spacing
    produce is SectionTitle10 -> R.dimen.article_body_section_title_10_bottom_spacing
    produce is SectionTitle20 -> R.dimen.article_body_section_title_20_bottom_spacing
    consume is Paragraph || consume is Picture || consume is AlignedPicture -> when (produce) {
        // No spacing after other section titles.
        is SectionTitle -> null
        else -> R.dimen.article_body_paragraph_spacing
    }

    else -> R.dimen.article_spacing_normal
}
