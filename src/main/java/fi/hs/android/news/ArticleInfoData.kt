/*
 * Builds the values an article info view binds to: the category title, a formatted date, the saved
 * state and a click listener for saving. Each value comes from the optional article and the
 * saved-articles service, so a null article gives empty or false defaults instead of failing.
 * Saving needs a login; otherwise a login dialog is shown.
 */
package fi.hs.android.news

import android.content.Context
import android.view.View
import androidx.databinding.ObservableBoolean
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.model.ArticleBase
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.database.DatabaseUtils
import info.ljungqvist.yaol.android.primitive

data class ArticleInfoData(
    val dialogProvider: DialogProvider,
    val safeLoginManager: SafeLoginManager,
    val safe: Safe,
    val savedArticlesService: SavedArticlesService,
    val data: ArticleBase?) {

    /**
     * Null unless the article is a Teaser whose category has a non-blank character.
     */
    val departmentTitle: String? =
        (data as? Teaser)?.category?.takeIf(CharSequence::isNotBlank)

    val saveArticleActive: ObservableBoolean =
        savedArticlesService.activeObservable.primitive()

    /**
     * Gives an empty string when there is no article.
     */
    fun articleDate(context: Context): String =
        (data?.let {
            DatabaseUtils.formattedArticleDate(
                context,
                it.date)
        } ?: "")

    /**
     * Without an article this is a fresh, always-false observable, so the bound save state stays
     * off.
     */
    fun isSaved(): ObservableBoolean =
        data?.let { savedArticlesService.isSetObservable(it.id) }?.primitive() ?: ObservableBoolean(false)

    val toggleSavedOnClickListener
        get() = View.OnClickListener { view ->
            if (safe.isLoggedIn) {
                // When logged in but no article is set, the click does nothing.
                data?.let { savedArticlesService.toggle(it.id) }
            } else {
                dialogProvider.loginDialog(view.context)
            }
        }
}
