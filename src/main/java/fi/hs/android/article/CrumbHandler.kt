/*
 * Turns a paragraph of crumbs into styled Android text. Each crumb's type picks its link or
 * styling spans, and each of its marks adds more spans from marksMapping. Every span then covers
 * the whole crumb text. toSpanned defers the work until a Context is supplied, converts each crumb
 * with getSpanned, and concatenates the results with join. Colours and sizes come from that
 * Context's theme and resources, and the remote config search flag decides whether person links
 * get a clickable span.
 */
package fi.hs.android.article

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import com.fenravo.android.colorFromAttr
import com.fenravo.android.ifRelease
import com.fenravo.android.throwIfDebug
import com.fenravo.android.extensions.toUpperCaseAppLocale
import com.fenravo.android.function.Reader
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Crumb
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.spans.color
import fi.hs.android.common.ui.spans.ExtendedTextAppearanceSpan
import fi.hs.android.common.ui.spans.HighlightSpan
import fi.hs.android.common.ui.spans.UnderlineSpan
import info.ljungqvist.yaol.Observable

class CrumbHandler(
    componentProvider: ComponentProvider,
    remoteConfigComponent: Observable<out RemoteConfig>,
) {
    /**
     * Resolved from the given Context's theme on every call, so the result follows whichever theme
     * that Context carries.
     */
    fun getUnderlineColor(context: Context) = context.colorFromAttr(R.attr.snap_color_text_underline)

    fun getHighlightColor(context: Context) = context.colorFromAttr(R.attr.snap_color_text_body_highlight)

    fun getUnderlineWidth(context: Context) = context.resources.getDimension(R.dimen.article_underline_width)

    fun getUnderlineYOffset(context: Context) = context.resources.getDimension(R.dimen.article_underline_y_offset)

    /**
     * Mapped from the remote config observable; getSpanned reads it for each personLink crumb.
     */
    val isSearchEnabled: Boolean by remoteConfigComponent.map { it.isSearchEnabled }

    /**
     * The varargs go into a set, so arguments that are equal collapse into one entry.
     */
    fun spans(vararg spans: Any) = Spans(spans.toSet())

    /**
     * Every call builds a new span object, so each crumb gets its own underline instance.
     */
    fun spanLinkUnderline(context: Context) = UnderlineSpan.Builder()
            .color(getUnderlineColor(context))
            .width(getUnderlineWidth(context))
            .yOffset(getUnderlineYOffset(context))
            .build()

    fun highlightSpan(context: Context) = HighlightSpan.Builder()
            .color(getHighlightColor(context))
            .build()

    fun spanStrong(context: Context) = ExtendedTextAppearanceSpan(
        context,
        R.style.Snap_TextAppearance_Article_Strong,
        true
    )

    /**
     * Plain set of span objects; plus is a set union, so merging type spans with mark spans drops
     * equal duplicates.
     */
    data class Spans(val spans: Set<Any>) {
        operator fun plus(other: Spans) = Spans(spans = spans + other.spans)
    }

    /**
     * Values are factories taking a Context, so each crumb gets new span objects; "strong" and
     * "question" produce the same styling.
     */
    val marksMapping: Map<String, (Context) -> Spans> = mapOf(
        "leadin" to { context -> spans(ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_Leadin, true)) },
        "em" to { context -> spans(ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_Em, true)) },
        "strong" to { context -> spans(spanStrong(context)) },
        "endnote" to { context -> spans(ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_Endnote, true)) },
        "question" to { context -> spans(spanStrong(context)) },
        "highlight" to { context -> spans(highlightSpan(context)) },
        "location" to { context -> spans(ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_Location, true)) },
    )

    /**
     * Type spans and mark spans are merged, then applied over the whole crumb. Marks with no
     * mapping go through throwIfDebug to null, and mapNotNull drops them. For example, marks
     * ["em", "unknown"] contribute only the Em appearance. A link type missing its href or assetId
     * falls back to different spans instead of a link span.
     */
    val getSpanned: (Context, Crumb) -> Spanned = { context, crumb ->
        val typeSpans = when (crumb.type) {
            "tagLink" -> crumb.href
                ?.let { spans(TagLinkSpan(componentProvider, it), ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_GenericLink, true), spanLinkUnderline(context)) }
                ?: throwIfDebug("Crumb type tagLink without 'tagId'") { spans() }
            "externalLink" -> crumb.href
                ?.let { spans(ClickOnlyUrlSpan(it), ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_GenericLink, true), spanLinkUnderline(context)) }
                ?: throwIfDebug("Crumb type externalLink without 'href'") { spans() }
            "internalLink" -> crumb.assetId
                ?.let { spans(ArticleLinkSpan(componentProvider, it), ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_GenericLink, true), spanLinkUnderline(context)) }
                ?: spans("(missing assetId)", spanLinkUnderline(context))
            "personLink" -> spans(ExtendedTextAppearanceSpan(context, R.style.Snap_TextAppearance_Article_PersonLink, true))
                .let { personLinkSpans -> if(!isSearchEnabled) {
                    // With search off, a person link is only styled, not clickable.
                    personLinkSpans
                } else {
                    // With search on, the clickable span is built from the crumb's visible text,
                    // not from a link field.
                    spans(PersonLinkSpan(componentProvider, crumb.content)) + personLinkSpans
                } }
            "text" -> spans()
            "unexpected" -> ifRelease { spans() }.otherwise { spans(highlightSpan(context)) }
            else -> throwIfDebug("Unknown Crumb type '${crumb.type}'") { spans() }
        }

        val markSpans = crumb.marks
            .mapNotNull { mark ->
                marksMapping[mark]?.invoke(context)
                    ?: throwIfDebug<Spans?>("No mark mapping for mark '$mark'") { null }
            }
            .fold(spans(), Spans::plus)

        val allSpans = typeSpans + markSpans

        // Any text appearance asking for all caps upper-cases the whole crumb
        val isAllCaps = allSpans.spans
            .filterIsInstance<ExtendedTextAppearanceSpan>()
            .any { it.appearanceTextAllCaps == true }

        SpannableStringBuilder(
            crumb.content
                .takeUnless { isAllCaps }
                ?: crumb.content.toUpperCaseAppLocale(context)
        )
            .apply {
                // Each span runs from 0 to the crumb's content length with
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at either edge is not covered.
                allSpans.spans
                    .forEach { span ->
                        setSpan(span, 0, crumb.content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            }
    }

    /**
     * Appends each crumb's Spanned in list order, keeping their spans. An empty list gives an
     * empty string.
     */
    fun join(list: List<Spanned>): Spanned {
        var result = SpannableStringBuilder()
        list.forEach { result = result.append(it) }
        // Copies the builder into an immutable SpannedString, so callers cannot change the joined
        // text.
        return SpannedString(result)
    }

    /**
     * No span is built until the Reader is run with a Context; each run rebuilds every crumb.
     */
    fun toSpanned(paragraph: List<Crumb>): Reader<Context, CharSequence> = Reader { context ->
        paragraph.map { getSpanned(context, it) }
            .let(::join)
    }
}
