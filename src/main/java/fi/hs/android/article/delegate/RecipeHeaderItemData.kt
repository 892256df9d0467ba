/*
 * Holds one recipe header row: title, text and icon resource.
 */
package fi.hs.android.article.delegate

data class RecipeHeaderItemData(
    val title: Int,
    val text: String,
    val iconRes: Int
)
