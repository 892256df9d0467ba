/*
 * Renders a blank spacer whose height and optional background color are set once, when the binding
 * is created, not per bound item. Subclasses choose the color resource and either a dimension
 * resource or a context-based height function.
 */
package fi.hs.android.article.delegate

import android.content.Context
import android.view.ViewGroup
import com.fenravo.android.extensions.setLayoutParamsHeight
import com.fenravo.android.getColorCompat
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleEmptyBinding

abstract class AbstractArticleEmptyDelegate(
  private val colorRes: Int?,
  private val heightRes: Int? = null,
  private val heightGetter: Context.() -> Int = { 0 },
  wrapper: Wrapper
) : ArticleDefaultDelegate<ArticleEmptyBinding>(ArticleEmptyBinding::inflate, wrapper) {

  // Nothing here varies per item, so binding data does nothing.
  override fun onBindData(binding: ArticleEmptyBinding, data: Data) = Unit

  override fun initBinding(root: ViewGroup, binding: ArticleEmptyBinding) {
    super.initBinding(root, binding)

    // Height comes from the dimension resource when given, otherwise from heightGetter
    val pixels = heightRes?.let { root.context.resources.getDimensionPixelOffset(it) }
      ?: heightGetter(root.context)
    // With neither heightRes nor heightGetter given, the default getter returns 0, so the spacer
    // is 0 px tall.
    binding.emptyView.setLayoutParamsHeight(pixels)

    // A null colorRes leaves the background as the layout defines it.
    colorRes?.let {
      binding.emptyView.setBackgroundColor(root.context.getColorCompat(it))
    }
  }
}
