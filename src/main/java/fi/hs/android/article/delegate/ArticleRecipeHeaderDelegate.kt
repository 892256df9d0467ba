/*
 * Lists a recipe's facts as text lines with icons. items builds the list from the article's
 * optional portion size, cooking time and calories. data uses the list's non-emptiness as its
 * flag, and onBindData rebuilds the lines from the same list on each bind.
 */
package fi.hs.android.article.delegate

import android.widget.TextView
import fi.hs.android.article.R
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleRecipeHeaderBinding
import fi.hs.android.common.api.model.Article

/**
 * The facts of a recipe (portions, cooking time, calories), one line each; shown when a recipe has any.
 */
class ArticleRecipeHeaderDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleRecipeHeaderBinding>(ArticleRecipeHeaderBinding::inflate, wrapper) {

    override fun data(article: Article, id: Any) = defaultData(article, id, items(article).isNotEmpty())

    override fun onBindData(binding: ArticleRecipeHeaderBinding, data: Data) {
        binding.data = data
        val context = binding.root.context
        // A recycled row still holds the lines of the article it showed before, so the lines are
        // cleared first; without this they would pile up on every bind.
        binding.recipeItems.removeAllViews()
        items(data.article).forEach { item ->
            binding.recipeItems.addView(TextView(context).apply {
                // title is a string resource id resolved through the row's context. For example, a
                // portion size "4" becomes the portion label, a colon, a space and "4".
                text = "${context.getString(item.title)}: ${item.text}"
                setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
            })
        }
    }

    /**
     * listOfNotNull drops each missing fact. With only calories set the list has one entry; with
     * none set it is empty.
     */
    private fun items(article: Article): List<RecipeHeaderItemData> = listOfNotNull(
        article.portionSize?.let { RecipeHeaderItemData(R.string.article_recipe_portion_size, it, R.drawable.article_recipe_icon) },
        article.cookingDuration?.let { RecipeHeaderItemData(R.string.article_recipe_cooking_duration, it, R.drawable.article_recipe_icon) },
        article.calories?.let { RecipeHeaderItemData(R.string.article_recipe_calories, it, R.drawable.article_recipe_icon) },
    )
}
