/*
 * Closed set of blocks that make up an article body, so a when over it can cover every kind.
 */
package fi.hs.android.common.api.model

sealed class ArticleBodyPart {
    data class Paragraph(val crumbs: List<Crumb>) : ArticleBodyPart()
    data class Img(val picture: BoaPicture, val alignment: Alignment) : ArticleBodyPart()
    data class Video(val video: fi.hs.android.common.api.model.Video) : ArticleBodyPart()
    /**
     * Also implements the model IFrame interface, so it inherits the derived ratio.
     */
    data class IFrame(override val src: String, override val width: Int?, override val height: Int?) : ArticleBodyPart(), fi.hs.android.common.api.model.IFrame
    /**
     * Holds only paragraphs, not arbitrary parts.
     */
    data class BlockQuote(val body: List<Paragraph>) : ArticleBodyPart()
    data class Citation(val text: String) : ArticleBodyPart()
    data class ParagraphList(val type: ListType, val list: List<Paragraph>) : ArticleBodyPart()
    /**
     * Nests any body parts, including further fact boxes.
     */
    data class FactBox(val label: String?, val title: String?, val body: List<ArticleBodyPart>) : ArticleBodyPart()
    /**
     * Singleton with no data, so every occurrence is the same instance.
     */
    object AdPosition : ArticleBodyPart()

    sealed class Heading : ArticleBodyPart() {
        abstract val content: String
        data class Level1(override val content: String) : Heading()
        data class Level2(override val content: String) : Heading()
    }

    enum class Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Each type lists its markers; UNORDERED takes both "ul" and "dl".
     */
    enum class ListType(vararg markers: String) {
        ORDERED("ol"),
        UNORDERED("ul", "dl");

        val markers: Array<out String> = markers
    }
}
