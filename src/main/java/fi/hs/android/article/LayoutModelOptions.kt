/*
 * Holds the layout XML resource id parsed by getLayoutModelConfiguration, plus display options.
 */
package fi.hs.android.article

data class LayoutModelOptions(
  val config: Int,
  val canBeSaved: Boolean,
  val topStyle: ArticleTopStyle = ArticleTopStyle.SPACE
)
