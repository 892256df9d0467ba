/*
 * Maps teaser style strings to StyleType values through a lookup table built once from every
 * entry's accepted names.
 */
package fi.hs.android.common.api.model

import com.fenravo.android.orThrowIfDebug

/**
 * Each entry accepts one or more spellings; ARTICLE_TEASER_HIGHLIGHT accepts only one.
 */
enum class StyleType(vararg val styleNames: String) {
    ARTICLE_TEASER_XS("xs", "hs_xs"),
    ARTICLE_TEASER_S("s", "hs_s"),
    ARTICLE_TEASER_M("m", "hs_m"),
    ARTICLE_TEASER_L("l", "hs_l"),
    ARTICLE_TEASER_XL("xl", "hs_xl"),
    ARTICLE_TEASER_XXL("xxl", "hs_xxl"),
    ARTICLE_TEASER_K("k", "hs_k"),
    ARTICLE_TEASER_HIGHLIGHT("highlight"),
    ARTICLE_TEASER_CARTOON("cartoon", "hs_cartoon"),
    AD_NATIVE("advertorial", "hs_advertorial"),
    LOCAL_NEWS_ARTICLE("localnews_big", "hs_localnews-big"),
    LOCAL_NEWS_ARTICLE_SMALL("localnews_small", "hs_localnews-small");

    companion object {
        /**
         * A null or unmapped style gives a null lookup, which is passed to orThrowIfDebug with
         * ARTICLE_TEASER_M as the fallback supplier.
         */
        fun getStyleType(style: String?, id: String): StyleType =
            MAP[style].orThrowIfDebug(
                "Unknown style: $style in teaser pointing to article $id"
            ) { ARTICLE_TEASER_M }
    }
}

/**
 * Folds each name-to-entry pair into one map, and check throws IllegalStateException when two
 * entries share a name, for example if both listed "s".
 */
private val MAP: Map<String, StyleType> =
    StyleType.values()
        .flatMap { type -> type.styleNames.map { it to type } }
        .fold(mapOf()) { acc, (styleName, type) ->
            check(styleName !in acc) {
                "StyleType already contains mapping for ${type.styleNames.contentToString()}, type $type, new type ${acc[styleName]}"
            }
            acc + (styleName to type)
        }

fun Ticker.getTickerTheme(): TickerTheme = TickerTheme.getTheme(theme)
