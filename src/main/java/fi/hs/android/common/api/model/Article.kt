/*
 * Full article model that extends the shared base with body parts, metadata, media, lanes and
 * recipe fields, and defines the layouts an article can take.
 */
package fi.hs.android.common.api.model

import com.fenravo.android.extensions.toLowerCaseUs
import fi.hs.android.common.api.providers.Tag

interface Article : ArticleBase {

    /**
     * Each layout carries the raw keys that name it: ARTICLE_LAYOUT_L answers to both "l" and "m",
     * while ARTICLE_LAYOUT_EDITION has no keys, so no key can match it.
     */
    enum class LayoutModel(vararg keys: String) {
        ARTICLE_LAYOUT_TOTALHTML("totalhtml"),
        ARTICLE_LAYOUT_L("l", "m"),
        ARTICLE_LAYOUT_XXL("xxl"),

        ARTICLE_LAYOUT_COLUMN("column"),
        ARTICLE_LAYOUT_XL_TITLE_TOP("xl_titletop"),
        ARTICLE_LAYOUT_XL_PICTURE_TOP("xl_picturetop"),
        ARTICLE_LAYOUT_ADVERT("advert"),
        ARTICLE_LAYOUT_CARTOON("cartoon"),
        ARTICLE_LAYOUT_NYT("nyt"),
        ARTICLE_LAYOUT_RECIPE("recipe"),
        ARTICLE_LAYOUT_EDITION;

        /**
         * Keys are passed through toLowerCaseUs once, when each constant is built.
         */
        val keys: List<String> = keys.map { it.toLowerCaseUs() }
    }

    val body: List<ArticleBodyPart>
    val externalUrl: String?
    val sectionId: Long?
    val sectionTitle: String?
    val byLine: String?
    val publishDate: Long
    val modifiedDate: Long
    val ingress: String?
    val mainTag: Tag?
    val tags: List<Tag>
    val mainPicture: BoaPicture?
    val adMetadata: AdMetadata
    val modified: Boolean
    val liveArticle: LiveArticle?
    val shareUrl: String?
    val mainVideo: Video?
    val links: List<Link>
    val listTitle: String?
    val topLaneItems: List<LaneItem>
    val bottomLaneItems: List<LaneItem>
    val calories: String?
    val portionSize: String?
    val cookingDuration: String?
    val analyticsMetadata: AnalyticsMetadata
    val layoutModel: LayoutModel?
}
