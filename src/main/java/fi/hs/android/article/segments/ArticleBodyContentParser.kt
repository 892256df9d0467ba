/*
 * Turns an article's body into an ordered run of body parts and adds each one to a segment
 * transaction. Raw body parts are first mapped to display parts, with fact boxes expanded
 * recursively one wrapper level deeper. Aligned pictures then absorb the paragraphs that follow
 * them. Ad markers are then filled with configured ads or dropped, leaving only real parts. The
 * shared idCounter numbers spacers and ads, and getSpacing picks the dimension resource placed
 * between two neighbouring parts.
 */
package fi.hs.android.article.segments

import android.content.Context
import android.text.Spanned

import com.fenravo.android.extensions.takeUnlessBlank
import com.fenravo.android.function.Reader
import com.fenravo.android.pass

import fi.hs.android.article.ArticleReloadTrigger
import fi.hs.android.article.databinding.ArticleWrapperLevel1Binding
import fi.hs.android.article.CrumbHandler
import fi.hs.android.article.R
import fi.hs.android.article.Wrapper
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.Crumb
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable

import java.util.concurrent.atomic.AtomicInteger
import mu.KotlinLogging

class ArticleBodyContentParser(
    private val provider: ArticleDelegateProvider,
    private val safe: Safe,
    private val segmentProvider: SegmentProvider,
    private val urlUtils: UrlUtils,
    private val crumbHandler: CrumbHandler,
) {

    fun addDelegates(
        adProvider: AdProvider,
        fileChooserListener: EmbedWebView.FileChooserListener,
        remoteConfig: RemoteConfig,
        article: Article,
        isActive: Observable<Boolean>,
        articleOrigin: RemoteConfig.Ads.ArticleOrigin,
        reloadTrigger: ArticleReloadTrigger,
        segmentTransaction: Segment.SegmentTransaction,
        wrapper: Wrapper,
        idCounter: AtomicInteger,
    ) {
        // The order matters. fixAlignedPictures runs before addAds so that paragraphs already
        // absorbed into an aligned picture, and ad markers right after it, are gone before ads are
        // placed.
        article.getArticleBodyParts(reloadTrigger, wrapper = wrapper, idCounter = idCounter).let { parts ->
            fixAlignedPictures(parts)
        }.let { parts ->
            addAds(adProvider, remoteConfig, article, parts, articleOrigin, wrapper, idCounter)
        }.let { parts: List<RealBodyPart> ->
            // Needed to peek previous body part.
            var previousPart: RealBodyPart? = null

            for (bodyPart in parts) {
                // previousPart holds whichever part came before, of any type, not only a
                // Paragraph. It is null for the first part.
                bodyPart.add(
                    provider = provider,
                    segmentProvider = segmentProvider,
                    transaction = segmentTransaction,
                    fileChooserListener = fileChooserListener,
                    article = article,
                    isActive = isActive,
                    part = previousPart,
                )
                previousPart = bodyPart
            }
        }
    }

    /**
     * Recursive. The top-level call reads the article's whole body, and fact boxes call back in
     * with their own body and a deeper wrapper, so nested content is flattened into one list.
     */
    private fun Article.getArticleBodyParts(
        reloadTrigger: ArticleReloadTrigger,
        parts: List<ArticleBodyPart> = body,
        wrapper: Wrapper,
        idCounter: AtomicInteger,
    ): List<BodyPart> = parts.flatMap { part: ArticleBodyPart ->
        when (part) {
            is ArticleBodyPart.Paragraph -> part.crumbs.crumbsToSpanned(this@ArticleBodyContentParser)
                .let { Paragraph(provider, it, wrapper) }.asList()
            is ArticleBodyPart.Img -> part.picture
                .let { pic ->
                    when (part.alignment) {
                        // Only centred images become a plain Picture. Every other alignment yields
                        // an AlignedPicture, which fixAlignedPictures may later fill with
                        // paragraphs.
                        ArticleBodyPart.Alignment.CENTER -> Picture(provider, pic, wrapper)
                        else -> AlignedPicture(provider, pic, part.alignment, wrapper)
                    }
                }.asList()
            is ArticleBodyPart.Heading.Level1 -> SectionTitle10(provider, part.content, wrapper).asList()
            is ArticleBodyPart.Heading.Level2 -> SectionTitle20(provider, part.content, wrapper).asList()
            is ArticleBodyPart.IFrame -> Embedded(provider, urlUtils, part, reloadTrigger, wrapper).asList()
            is ArticleBodyPart.Video -> Video(provider, part.video, wrapper).asList()
            is ArticleBodyPart.BlockQuote -> part.body
                .map { it.crumbs.crumbsToSpanned(this@ArticleBodyContentParser) }
                .let { Blockquote(it, wrapper) }.asList()
            is ArticleBodyPart.Citation -> Citation(provider, part.text, wrapper).asList()
            is ArticleBodyPart.ParagraphList -> part
                .let { paragraphList ->
                    when (paragraphList.type) {
                        // A constructor reference is chosen here so both list kinds share the same
                        // crumb-to-spanned mapping below.
                        ArticleBodyPart.ListType.ORDERED -> ::OrderedList
                        ArticleBodyPart.ListType.UNORDERED -> ::UnorderedList
                    }
                }
                .let { fn -> part.list
                    .map { paragraph -> paragraph.crumbs.crumbsToSpanned(this@ArticleBodyContentParser) }
                    .let { fn(provider, it, wrapper) } }
                .asList()
            is ArticleBodyPart.FactBox -> {
                // The header, label, title, inner parts and footer all use this deeper wrapper,
                // while the leading spacer stays on the outer one.
                val factBoxWrapper = wrapper.nextLevel(ArticleWrapperLevel1Binding::inflate)

                // Yields, in order: spacer, header, optional label, optional title, the recursed
                // body, then the footer. Label or title entries that come out null are left out,
                // and the spacer takes the next id from idCounter.
                listOfNotNull(
                    Spacer(
                        wrapper = wrapper,
                        spaceRes = R.dimen.article_body_factbox_spacing,
                        id = idCounter.getAndIncrement(),
                    ),
                    FactBoxHeader(
                        provider = provider,
                        wrapper = factBoxWrapper,
                    ),
                    part.label?.takeUnlessBlank()?.let { text ->
                        FactBoxLabel(
                            provider = provider,
                            text = text,
                            wrapper = factBoxWrapper,
                        )
                    },
                    part.title?.takeUnlessBlank()?.let { text ->
                        SectionTitle10(
                            provider = provider,
                            content = text,
                            wrapper = factBoxWrapper,
                        )
                    }
                ) +
                        getArticleBodyParts(
                            reloadTrigger = reloadTrigger,
                            parts = part.body,
                            wrapper = factBoxWrapper,
                            idCounter = idCounter,
                        ) +
                        FactBoxFooter(
                            provider = provider,
                            wrapper = factBoxWrapper,
                        )
            }
            is ArticleBodyPart.AdPosition -> AdPosition.asList()
        }
    }

    /**
     * When the article may not carry adverts, ad markers are simply dropped. Otherwise eligible
     * ads are used in configuration order, and each is placed at the first marker reached once the
     * paragraph count has reached its position. Example with one paragraph per part and ads at
     * positions 2 and 5: for P, marker, P, marker, P, P, P, marker, the first marker is dropped
     * (count 1), the second gets the first ad (count 2), and the last gets the second ad (count
     * 5).
     */
    private fun addAds(
        adProvider: AdProvider,
        remoteConfig: RemoteConfig,
        article: Article,
        bodyParts: List<BodyPart>,
        articleOrigin: RemoteConfig.Ads.ArticleOrigin,
        wrapper: Wrapper,
        idCounter: AtomicInteger,
    ): List<RealBodyPart> {
        if (adProvider.canArticleHaveAdverts(article, remoteConfig)) {
            val inArticleAds = remoteConfig.ads.inArticleAds
            // Only ads shown for this article origin and not hidden for the user's entitlement
            // state are candidates.
            val availableAds = inArticleAds.ads.filter { ad ->
                ad.visibleIn(articleOrigin)
                        && !ad.isHiddenBySubscription(safe)
            }
            // A single iterator is used, so each eligible ad is placed at most once and in list
            // order.
            val adIterator = availableAds.iterator()

            fun nextInArticleAd(): RemoteConfig.Ads.InArticleAd? =
                if (adIterator.hasNext()) adIterator.next() else null

            var result = emptyList<RealBodyPart>()
            var ad = nextInArticleAd()
            // Counts paragraphs from real parts only, including parts emitted while an ad is
            // waiting for a marker.
            var paragraphCounter = 0
            for (bodyPart in bodyParts) {
                // An ad is placed at the first ad position once enough paragraphs have passed.
                ad?.takeIf { it.position <= paragraphCounter }?.let { currentAd ->
                    if (bodyPart == AdPosition) {
                        logger.debug { "Adding ad BodyPart $currentAd in position $paragraphCounter" }
                        result = result + AdSegmentPart(adProvider, currentAd.config, idCounter, wrapper)
                        // Moves to the next ad, so one marker never takes two ads.
                        ad = nextInArticleAd()
                    } else if (bodyPart is RealBodyPart) {
                        result = result + bodyPart
                        paragraphCounter += bodyPart.paragraphCount
                    }
                    // Makes the let block non-null, so the elvis branch below runs only when no ad
                    // is due or none remain.
                    Unit
                } ?: run {
                    // With no ad due, ad markers are discarded here and real parts pass through.
                    if (bodyPart is RealBodyPart) {
                        result = result + bodyPart
                        paragraphCounter += bodyPart.paragraphCount
                    } else {
                        pass
                    }
                }
            }
            return result
        } else {
            // Keeps only real parts, which drops every ad marker.
            return bodyParts.mapNotNull { bodyPart ->
                (bodyPart as? RealBodyPart)
            }
        }
    }

    companion object {
        /**
         * Lives in the companion, so the parser is passed in explicitly to reach its crumbHandler.
         */
        private fun List<Crumb>.crumbsToSpanned(parser: ArticleBodyContentParser): Reader<Context, CharSequence> {
            return parser.crumbHandler.toSpanned(this)
        }
    }
}

internal var factBoxCounter = 0

internal val logger = KotlinLogging.logger {}

/**
 * Lets an [AlignedPicture] take in the following paragraphs until it is full
 * and drops an [AdPosition] that directly follows it.
 */
fun fixAlignedPictures(articleBodyParts: List<BodyPart>): List<BodyPart> = articleBodyParts
    .fold(emptyList<BodyPart>()) { cooked, raw ->
        when {
            // Only the last kept part is checked, so absorption continues only while an aligned
            // picture is still at the end of the result.
            consumePart(cooked.lastOrNull(), raw) -> cooked
            else -> cooked.plus(raw)
        }
    }

/**
 * Returns true when raw should be swallowed. A paragraph is absorbed while addUnlessFull accepts
 * it; once it is refused, the paragraph is kept and ends the run. An ad marker is swallowed
 * whenever an aligned picture is last.
 */
private fun consumePart(previous: BodyPart?, raw: BodyPart): Boolean =
    previous is AlignedPicture
            && when (raw) {
        is AdPosition -> true
        is Paragraph -> previous.addUnlessFull(raw.paragraph)
        else -> false
    }

/**
 * Wraps a single part so every branch of the body mapping returns a list for flatMap.
 */
internal fun BodyPart.asList(): List<BodyPart> = listOf(this)

/**
 * Passes the entitlement flag from safe to the config-side check.
 */
internal fun RemoteConfig.Ads.InArticleAd.isHiddenBySubscription(safe: Safe): Boolean =
    this.isHiddenBySubscription(safe.hasNoEntitlements)

/**
 * Dimension resource of the space between [produce] and [consume], or null when none is added.
 */
internal fun getSpacing(
    produce: BodyPart?,
    consume: BodyPart?,
): Int? = when {
    // The first matching branch wins, so order decides conflicts. A FactBoxFooter before an ad
    // gets factbox spacing, since that rule precedes the ad rule. An ad before a Citation gets
    // normal spacing, not citation spacing.
    produce == null -> null

    produce is FactBoxFooter -> R.dimen.article_body_factbox_spacing
    consume is AdSegmentPart -> null

    produce is AdSegmentPart -> R.dimen.article_spacing_normal
    // Parts starting or closing a fact box get no spacing from what precedes them.
    consume is FactBoxHeader || consume is FactBoxFooter || consume is FactBoxLabel -> null

    produce is Citation || consume is Citation -> R.dimen.article_body_citation_spacing
    produce is Blockquote || consume is Blockquote -> R.dimen.article_body_blockquote_spacing

    // Titles are checked as the following part first, so a title after a paragraph gets the
    // title's top spacing.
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
