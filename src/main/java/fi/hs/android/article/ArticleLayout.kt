/*
 * Maps each Article.LayoutModel value to the LayoutModelOptions used for it: an XML layout
 * resource, a boolean flag and, for two layouts, an ArticleTopStyle. The when is used as a value
 * and has no else branch, so every layout model needs its own branch for this to compile.
 */
package fi.hs.android.article

import fi.hs.android.common.api.model.Article

fun Article.LayoutModel.getOptions(): LayoutModelOptions {
    return when (this) {
        Article.LayoutModel.ARTICLE_LAYOUT_TOTALHTML -> LayoutModelOptions(R.xml.layout_model_total_html, true)
        Article.LayoutModel.ARTICLE_LAYOUT_L -> LayoutModelOptions(R.xml.layout_model_l, true)
        // XXL and XL picture-top are the only layouts that pass a top style; every other branch
        // leaves it to LayoutModelOptions' default.
        Article.LayoutModel.ARTICLE_LAYOUT_XXL -> LayoutModelOptions(R.xml.layout_model_xxl, true, ArticleTopStyle.TRANSPARENT)
        // Column and NYT layouts reuse the L resource instead of having their own.
        Article.LayoutModel.ARTICLE_LAYOUT_COLUMN -> LayoutModelOptions(R.xml.layout_model_l, true)
        Article.LayoutModel.ARTICLE_LAYOUT_XL_TITLE_TOP -> LayoutModelOptions(R.xml.layout_model_xl_title_top, true)
        Article.LayoutModel.ARTICLE_LAYOUT_XL_PICTURE_TOP -> LayoutModelOptions(R.xml.layout_model_xl_picture_top, true, ArticleTopStyle.NO_SPACE)
        // Advert is the only layout that passes false as the flag.
        Article.LayoutModel.ARTICLE_LAYOUT_ADVERT -> LayoutModelOptions(R.xml.layout_model_advert, false)
        Article.LayoutModel.ARTICLE_LAYOUT_CARTOON -> LayoutModelOptions(R.xml.layout_model_cartoon, true)
        Article.LayoutModel.ARTICLE_LAYOUT_NYT -> LayoutModelOptions(R.xml.layout_model_l, true)
        Article.LayoutModel.ARTICLE_LAYOUT_RECIPE -> LayoutModelOptions(R.xml.layout_model_recipe, true)
        Article.LayoutModel.ARTICLE_LAYOUT_EDITION -> LayoutModelOptions(R.xml.layout_model_edition, true)
    }
}
