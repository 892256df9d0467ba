/*
 * Turns one raw article body element from the JSON feed into the app's typed body-part model. Each
 * element has a type string and a shared set of nullable fields, and bodyPart reads only the
 * fields its type needs. Blockquotes, factboxes and lists are nested, so conversion recurses into
 * their children. Any element without its needed fields becomes null, so callers must expect
 * nothing back.
 */
package fi.hs.android.database.boa

import com.fenravo.android.extensions.toUpperCaseUs
import com.fenravo.android.throwIfDebug
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.ArticleBodyPart.BlockQuote
import fi.hs.android.common.api.model.ArticleBodyPart.Citation
import fi.hs.android.common.api.model.ArticleBodyPart.FactBox
import fi.hs.android.common.api.model.ArticleBodyPart.Heading.Level1
import fi.hs.android.common.api.model.ArticleBodyPart.Heading.Level2
import fi.hs.android.common.api.model.ArticleBodyPart.IFrame
import fi.hs.android.common.api.model.ArticleBodyPart.Img
import fi.hs.android.common.api.model.ArticleBodyPart.Paragraph
import fi.hs.android.common.api.model.ArticleBodyPart.ParagraphList
import fi.hs.android.common.api.model.ArticleBodyPart.Video

/**
 * Moshi generates the adapter, and every kind of element shares this one flat shape, so most
 * fields are null for any given type.
 */
@JsonClass(generateAdapter = true)
data class ArticleBodyPartRaw(
    val type: String,
    val content: String?,
    val crumbs: List<CrumbModel>?,
    val title: String?,
    val body: List<ArticleBodyPartRaw>?,
    val img: BoaPictureModel?,
    val video: VideoModel?,
    val alignment: String?,
    val src: String?,
    val width: Int?,
    val height: Int?,
    val level: Int?,
    val quoteType: String?,
    val listContent: List<ArticleBodyPartRaw>?,
    val listType: String?,
    val iframeUrl: String?,
    val text: String?,
    val label: String?
) {
    /**
     * Chooses a branch by the exact lowercase type string and returns null when a needed field is
     * missing; an unknown type uses the null fallback given to throwIfDebug.
     */
    fun bodyPart(): ArticleBodyPart? = when (type) {
        "paragraph" -> {
            val crumb = required(crumbs, tag = "paragraph", field = "crumbs")
            crumb?.let { Paragraph(crumbs = it) }
        }
        "blockquote" -> {
            // Children are converted recursively, and any result that is not a Paragraph is
            // dropped through the null fallback, so a heading inside a blockquote disappears.
            val bodyParagraphs = body?.mapNotNull { it.bodyPart() }?.mapNotNull {
                it as? Paragraph
                    ?: throwIfDebug("${it.javaClass} is not Paragraph in blockquote body") { null }
            }
            // A non-null body wins even when it is empty; crumbs are used only when body is
            // absent, and they become a single paragraph.
            val paragraphs = bodyParagraphs ?: crumbs?.let { listOf(Paragraph(it)) }
            required(paragraphs, tag = "blockquote", field = "body/crumbs")?.let { BlockQuote(it) }
        }
        "heading" -> {
            val headingLevel =
                required(level, tag = "heading", field = "level") ?: return null
            val content =
                required(content, tag = "heading", field = "content") ?: return null
            // Unsupported levels fall back to a level 2 heading outside debug builds
            when (headingLevel) {
                // The constructor reference is chosen first and then called with content, so level
                // 3 gives Level2 through the fallback.
                1 -> ::Level1
                2 -> ::Level2
                else -> throwIfDebug("heading level '$headingLevel' is not supported") { ::Level2 }
            }.invoke(content)
        }
        "img" -> {
            val img = required(img, tag = "img", field = "img")
            // The name is upper-cased and must equal an Alignment constant exactly, so "left"
            // matches LEFT while an unknown name gives null.
            val alignment =
                required(
                    alignment?.toUpperCaseUs()?.let { alignmentName ->
                        ArticleBodyPart.Alignment.values().firstOrNull { it.name == alignmentName }
                    }, tag = "img", field = "alignment"
                )
            // Both values are required; a missing picture or alignment drops the whole image.
            if (img != null && alignment != null) {
                Img(img, alignment)
            } else {
                null
            }
        }
        "factbox" -> {
            // Children that cannot be converted are dropped, but an empty result still builds a
            // FactBox.
            val body =
                required(body, tag = "factbox", field = "body")
                    ?.mapNotNull { it.bodyPart() } ?: return null
            FactBox(label = label, title = title, body = body)
        }
        "list" -> {
            // The raw value is looked up in each ListType's markers, and the first constant that
            // holds it is used.
            val listType = required(
                listType?.let { marker ->
                    ArticleBodyPart.ListType.values()
                        .firstOrNull { marker in it.markers }
                }, tag = "list", field = "listType"
            )
            // Each list item uses only its crumbs and its own type is ignored; items without
            // crumbs are dropped.
            val listContent =
                required(listContent, tag = "list", field = "listContent")
                    ?.mapNotNull { bodyPart ->
                        required(
                            bodyPart.crumbs,
                            tag = "list.paragraph",
                            field = "crumbs"
                        )?.let { Paragraph(it) }
                    }
            if (listType != null && listContent != null) {
                ParagraphList(type = listType, list = listContent)
            } else {
                null
            }
        }
        "video" -> {
            required(video, tag = "Video", field = "video")?.let { Video(it) }
        }
        "livearticle" -> {
            // Live articles and iframes both become IFrame but read their URL from different
            // fields; width and height may stay null.
            required(iframeUrl, tag = "livearticle", field = "iframeUrl")?.let {
                IFrame(
                    src = it,
                    width = width,
                    height = height
                )
            }
        }
        "citation" -> {
            required(text, tag = "citation", field = "text")?.let {
                Citation(
                    text = it
                )
            }
        }
        "iframe" -> {
            required(src, tag = "iframe", field = "src")?.let {
                IFrame(
                    src = it,
                    width = width,
                    height = height
                )
            }
        }
        "articleadplaceholder" -> {
            // Ad placeholders need no fields, so this branch never returns null.
            ArticleBodyPart.AdPosition
        }
        else -> throwIfDebug("type '$type' is not valid") { null }
    }
}
